/*
 * Builds TLS objects from the platform defaults and wraps any setup failure in a RuntimeException.
 */
package net;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {
    /**
     * Returns the platform's default hostname verifier unchanged.
     */
    public static HostnameVerifier createAllowAllVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();

    }


    public static SSLSocketFactory createTrustAllSocketFactory() {
        SSLContext sc;
        try {
            // Creates the context with no key managers, the trust managers built below, and a new
            // SecureRandom.
            sc = SSLContext.getInstance("SSL");
            sc.init(null, createTrustAllManagers(), new java.security.SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public static TrustManager[] createTrustAllManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
}
