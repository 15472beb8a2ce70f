package com.velrerix.wfm.common.util;

import com.velrerix.wfm.common.logging.LogF;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Accepts a server chain if either the platform trust store or the single given certificate
 * validates it.
 */
public class MyTrustManager implements X509TrustManager {
	private static final String TAG = "TrustManagerHelper";

	private X509TrustManager localTrustManager;
	private X509TrustManager defaultTrustManager;
	private X509Certificate[] acceptedIssuers;

	/**
	 * Initialize the trust managers with the default and local tm's.
	 * @param cert Certificate trusted by the local trust manager.
	 */
	public MyTrustManager(Certificate cert) {
		// If this fails, defaultTrustManager stays null and every server check throws.
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			// Only the first manager is used. It is assumed to be an X509TrustManager.
			defaultTrustManager = (X509TrustManager)factory.getTrustManagers()[0];
			LogF.d(TAG, "Initialized default TrustManager");
		} catch (Exception e) {
			LogF.e(TAG, "Failed to initialize default TrustManager! ", e);
		}

		// Build the local trust manager from the given certificate.
		TrustManagerFactory trustManagerFactory = TrustManagerHelper.getTrustManagerFactory(cert);
		// localTrustManager stays null when the factory or its managers are missing, and every
		// server check then throws.
		if(null != trustManagerFactory) {
			TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
			if(trustManagers.length > 0) {
				localTrustManager = (X509TrustManager)trustManagers[0];
				LogF.d(TAG, "Initialized local TrustManager");
			}
			else {
				LogF.e(TAG, "No trust managers found!");
			}
		}
		else {
			LogF.e(TAG, "TrustManagerFactory failed to initialize!");
		}

	}

	/**
	 * Checks the server's X.509 certificate chain, first with the default
	 * trust manager and then with the local one.
	 *
	 * @param chain: Server's X.509 certificate chain.
	 * @param authType: Key Exchange Algorithm name.
	 * @throws CertificateException
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {

		// Both managers must exist. Otherwise the chain is rejected rather than checked by one of
		// them alone.
		if (localTrustManager != null && defaultTrustManager != null) {
			// Try the default first.
			try {
				defaultTrustManager.checkServerTrusted(chain, authType);
			}

			// Default failed, now use the local.
			catch(CertificateException e) {
				// An exception from the local manager propagates, so the chain is rejected only
				// when both managers refuse it.
				localTrustManager.checkServerTrusted(chain, authType);
			}
		} else {
			throw new CertificateException("Cannot checkServerTrusted(). TrustManagers are not initialized!");
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
