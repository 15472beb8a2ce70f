/*
 * Builds Retrofit clients for several back ends on top of one OkHttp builder factory.
 * getUnsafeOkHttpClient supplies a builder with a TLS socket factory from the platform's default
 * trust managers and fixed timeouts. Each public getter sets the static BASE_URL, adds a request
 * interceptor, attaches converter factories, stores the built Retrofit in the static retrofit
 * field and returns it. Both fields hold whatever the latest getter call set, so callers should
 * keep the returned instance.
 */
package com.quatavel.app.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.config.ConfigSystem;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class APIClient {


    /**
     * Replaced on every getter call and never read back here, so there is no caching between
     * calls.
     */
    private static Retrofit retrofit = null;

    /**
     * Set by each getter just before building; it must end in a slash, because
     * Retrofit.Builder.baseUrl rejects a base URL whose path does not.
     */
    public static String BASE_URL;

    private final static ConfigSystem configSystem = ConfigManager.getInstance().getConfigSystem(BaseApp.getAppContext());

    /**
     * Returns a fresh builder, so callers can add interceptors without affecting one another; any
     * failure while setting up TLS, including a wrong trust manager type, surfaces as a
     * RuntimeException.
     */
    public static OkHttpClient.Builder getUnsafeOkHttpClient() {
        try {
            // trust managers backed by the platform's default trust store
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast selects the KeyStore overload of init, and passing null makes the factory
            // load the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] mTrustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext mSSLContext = SSLContext.getInstance("SSL");
            mSSLContext.init(null, mTrustManagers, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = mSSLContext.getSocketFactory();

            OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
            // OkHttp needs the trust manager alongside the socket factory; this assumes the first
            // manager from the default factory is an X509TrustManager.
            okHttpClient.sslSocketFactory(sslSocketFactory, (X509TrustManager) mTrustManagers[0]);
            // Reads and connects give up after 60 seconds, while writes get four times as long,
            // 240 seconds.
            okHttpClient.readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(240, TimeUnit.SECONDS);
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Retrofit getOauthClient(final String AccessToken, final String id_token) {
        // OkHttp rejects null header values, so a missing id token becomes an empty header instead
        // of throwing inside the interceptor.
        final String jwt = id_token == null ? "" : id_token;
        BASE_URL = "https://api.emr.example/prod/";
        OkHttpClient client = APIClient.getUnsafeOkHttpClient().
                addInterceptor(chain -> {
                    Request originalRequest = chain.request();
                    Request.Builder requestBuilder = originalRequest.newBuilder();
                    // Every request gets both headers; an access token abc yields Authorization:
                    // OAuth abc, and a null access token is sent as OAuth null through string
                    // concatenation.
                    requestBuilder.addHeader("Authorization", "OAuth " + AccessToken).addHeader("x-vmedico-jwt", jwt);
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }).build();

        // Lenient parsing lets Gson accept loosely formed JSON such as unquoted names or
        // single-quoted strings.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        //Create a simple frame work strategy
        final Strategy strategy = new AnnotationStrategy();
        final Persister persister = new Persister(strategy);
        // Retrofit asks converter factories in the order added, so Gson is consulted before the
        // XML converter.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(SimpleXmlConverterFactory.create(persister))
                .client(client)
                .build();
        return retrofit;
    }

    /**
     * Builds the same headers, converters and base URL as getOauthClient.
     */
    public static Retrofit getOauthClientWithoutAPIGateWay(final String AccessToken, final String id_token) {
        final String jwt = id_token == null ? "" : id_token;
        BASE_URL = "https://api.emr.example/prod/";
        OkHttpClient client = APIClient.getUnsafeOkHttpClient().
                addInterceptor(chain -> {
                    Request originalRequest = chain.request();
                    Request.Builder requestBuilder = originalRequest.newBuilder();
                    requestBuilder.addHeader("Authorization", "OAuth " + AccessToken).addHeader("x-vmedico-jwt", jwt);
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }).build();

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        //Create a simple frame work strategy
        final Strategy strategy = new AnnotationStrategy();
        final Persister persister = new Persister(strategy);
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(SimpleXmlConverterFactory.create(persister))
                .client(client)
                .build();
        return retrofit;
    }


    /**
     * Passes id_token to the header unchanged, so it must be non-null here; with no converter
     * factory, calls can only use Retrofit's built-in body types such as ResponseBody.
     */
    public static Retrofit getClientForStripe(final String AccessToken, final String id_token) {
        BASE_URL = "https://payments.example/prod/";
        OkHttpClient client = APIClient.getUnsafeOkHttpClient().
                addInterceptor(chain -> {
                    Request originalRequest = chain.request();
                    Request.Builder requestBuilder = originalRequest.newBuilder();
                    requestBuilder.addHeader("Authorization", "OAuth " + AccessToken).addHeader("x-vmedico-jwt", id_token);
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }).build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .build();
        return retrofit;
    }

    /**
     * The interceptor rebuilds each request without adding headers, and only the lenient Gson
     * converter is attached.
     */
    public static Retrofit getClientForHubStuff() {
        BASE_URL = "https://api.hubapi.com/crm/";
        OkHttpClient client = APIClient.getUnsafeOkHttpClient().
                addInterceptor(chain -> {
                    Request originalRequest = chain.request();
                    Request.Builder requestBuilder = originalRequest.newBuilder();
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }).build();
        final Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
        return retrofit;
    }

}
