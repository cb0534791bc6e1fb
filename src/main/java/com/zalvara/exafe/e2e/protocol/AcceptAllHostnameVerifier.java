/*
 * Hostname check that hands each call to HttpsURLConnection's default verifier and returns its
 * answer unchanged.
 */
package com.zalvara.exafe.e2e.protocol;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
