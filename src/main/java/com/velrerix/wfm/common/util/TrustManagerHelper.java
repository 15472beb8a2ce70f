/*
 * Builds a TrustManagerFactory whose only trust anchor is the given certificate, returning null
 * when the certificate is null or a step fails, so callers must check the result.
 */
package com.velrerix.wfm.common.util;

import com.velrerix.wfm.common.logging.LogF;

import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManagerFactory;

public class TrustManagerHelper {

    private static final String TAG = "TrustManagerHelper";

    public static TrustManagerFactory getTrustManagerFactory(Certificate certificate) {
        TrustManagerFactory trustManagerFactory = null;
        if(certificate ==null){
            LogF.e(TAG,"Certificate is null! Cannot instantiate TrustManagerFactory.");
            return null;
        }
        try {
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and password creates an empty in-memory store.
            keyStore.load(null, null);
            // This single entry, under alias "ca", becomes the only root the resulting trust
            // managers accept.
            keyStore.setCertificateEntry("ca", certificate);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(keyStore);
        } catch (Exception exception) {
            // Failures are logged rather than thrown.
            LogF.e(TAG,"getTrustManagerFactory", exception);
        }
        return trustManagerFactory;
    }
}
