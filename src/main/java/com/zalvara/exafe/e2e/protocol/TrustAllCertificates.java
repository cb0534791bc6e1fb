/*
 * An X509 trust manager that forwards each check to the platform's default X509 trust manager, so
 * certificates pass or fail exactly as they would under the default.
 */
package com.zalvara.exafe.e2e.protocol;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllCertificates implements X509TrustManager {

    // Checks are delegated to the platform's default trust manager
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            // A new factory is built on every call; initializing it with a null KeyStore loads the
            // system's default trust anchors, and the first X509TrustManager it returns is used.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Factory errors are rethrown as CertificateException, so the check methods keep their
            // declared exception type.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        defaultTrustManager().checkClientTrusted(certs, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        defaultTrustManager().checkServerTrusted(certs, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        try {
            return defaultTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // getAcceptedIssuers cannot throw CertificateException, so a failed lookup returns an
            // empty array.
            return new X509Certificate[0];
        }
    }
}
