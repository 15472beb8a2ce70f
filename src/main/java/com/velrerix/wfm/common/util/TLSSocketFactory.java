/*
 * Wraps an SSL socket factory so that every socket it hands out is limited to TLS 1.1 and 1.2. The
 * constructor picks the inner factory: either a plain TLS SSLContext with default key and trust
 * material, or, when the flag is set, Android's SSLCertificateSocketFactory. That second factory
 * has a session cache, a 25-second handshake timeout and a trust manager that delegates each check
 * to the platform default, logging failures before rethrowing them. Every override forwards to the
 * inner factory, and each createSocket variant passes its result through enableTLSOnSocket.
 */
package com.velrerix.wfm.common.util;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.logging.LogF;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TLSSocketFactory extends SSLSocketFactory {

    private static final String TAG = "TLSSocketFactory";

    /**
     * Assigned in the constructor and used by every override.
     */
    private SSLSocketFactory internalSSLSocketFactory;


    public TLSSocketFactory(boolean sameGoogleTrustStore) {
        SSLContext context;

        try {
            context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            context.init(null, null, null);
        } catch (KeyManagementException | NoSuchAlgorithmException exception) {
            LogF.e(TAG, "Failed to initialize SSLContext! Cannot establish an SSL socket.", exception);
            return;
        }

        if (sameGoogleTrustStore) {
            LogF.w(TAG, "TLSSocketFactory: Overriding TrustManager!");

            TrustManagerFactory factory;
            try {
                factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore loads the system's default trusted CAs.
                factory.init((KeyStore) null);
            } catch (NoSuchAlgorithmException exception) {
                LogF.e(TAG, "NoSuchAlgorithmException: " + exception.getMessage());
                // If the default trust store cannot be built, use the plain TLS context's factory
                // without the wrapped trust manager.
                internalSSLSocketFactory = context.getSocketFactory();
                return;
            } catch (KeyStoreException exception) {
                LogF.e(TAG, "KeyStoreException: " + exception.getMessage());
                internalSSLSocketFactory = context.getSocketFactory();
                return;
            }

            // The first trust manager of the default factory is cast to X509TrustManager; the
            // wrapper below delegates every call to it.
            final X509TrustManager origTrustmanager = (X509TrustManager) factory.getTrustManagers()[0];
            TrustManager[] wrappedTrustManagers = new TrustManager[]{
                    new X509TrustManager() {
                        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                            return origTrustmanager.getAcceptedIssuers();
                        }

                        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                            try {
                                origTrustmanager.checkClientTrusted(certs, authType);
                            } catch (CertificateException exception) {
                                // The exception is rethrown after logging, so a client chain the
                                // default manager rejects still fails.
                                LogF.e(TAG, "Ignoring CertificateException: " + exception.getMessage(), exception);

                                throw exception;
                            }
                        }

                        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                            // If this method does not raise an exception then the cert is trusted.
                            try {
                                origTrustmanager.checkServerTrusted(certs, authType);
                            } catch (CertificateException exception) {
                                // Rethrown after logging, so a server certificate the default
                                // manager rejects still fails the handshake.
                                LogF.e(TAG, "Ignoring CertificateException: " + exception.getMessage(), exception);

                                throw exception;
                            }
                        }
                    }
            };

            // 25000 ms handshake timeout. The session cache, built on the application context,
            // lets later connections resume TLS sessions.
            SSLCertificateSocketFactory sslSocketFactory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(25000, new SSLSessionCache(BaseApp.getAppContext()));

            internalSSLSocketFactory = sslSocketFactory;
            // The field and this local are the same object, so setting the trust managers after
            // the assignment still reaches the field.
            sslSocketFactory.setTrustManagers(wrappedTrustManagers);
        } else {
            internalSSLSocketFactory = context.getSocketFactory();
        }
    }


    @Override
    public String[] getDefaultCipherSuites() {
        return internalSSLSocketFactory.getDefaultCipherSuites();
    }


    @Override
    public String[] getSupportedCipherSuites() {
        return internalSSLSocketFactory.getSupportedCipherSuites();
    }


    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket; the protocol list set here applies once it connects.
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket());
    }


    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
        // Layers TLS over an already connected socket to host s, port i; b decides whether closing
        // the TLS socket also closes the underlying one.
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(socket, s, i, b));
    }


    @Override
    public Socket createSocket(String s, int i) throws IOException, UnknownHostException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, i));
    }


    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i2) throws IOException, UnknownHostException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, i, inetAddress, i2));
    }


    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(inetAddress, i));
    }


    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(inetAddress, i, inetAddress2, i2));
    }


    private Socket enableTLSOnSocket(Socket socket) {
        // Non-SSL sockets and null pass through unchanged. The explicit list replaces whatever
        // protocols the inner factory enabled, so TLS 1.0 and SSLv3 are off and TLS 1.3 is not
        // offered.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket)socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

}
