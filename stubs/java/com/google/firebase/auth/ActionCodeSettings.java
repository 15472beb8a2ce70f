/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which Maven Central
 * does not serve (Google's own repository only). A plain stand-in: users live in memory and sign
 * in only with the password, Google ID token or SMS code they were created with. Own code,
 * written from the app's calls.
 */
package com.google.firebase.auth;

/** Settings of an email sign-in link; the stand-in sends no mail, so only the URL is kept. */
public final class ActionCodeSettings {
    private final String mUrl;

    private ActionCodeSettings(String url) {
        mUrl = url;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return mUrl;
    }

    public static final class Builder {
        private String mUrl;

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        /**
         * Ignored here, as is setAndroidPackageName; the library keeps both in the settings sent
         * with the link.
         */
        public Builder setHandleCodeInApp(boolean handleCodeInApp) {
            return this;
        }

        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            return this;
        }

        public ActionCodeSettings build() {
            return new ActionCodeSettings(mUrl);
        }
    }
}
