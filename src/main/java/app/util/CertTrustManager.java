/*
 * Builds the platform's default TrustManagerFactory from the given key store, keeps the
 * X509TrustManager it yields, and forwards every check and the accepted-issuer list to it.
 */
package app.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Trusts the certificates that the given key store holds, and nothing else. */
public class CertTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;

    public CertTrustManager(KeyStore trusted) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trusted);
        X509TrustManager found = null;
        // There is no break, so if the factory returns several X509 managers, the last one is
        // kept.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
            }
        }
        // Throwing here means an instance never exists without a delegate.
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager for the key store");
        }
        this.delegate = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the delegate reaches the caller unchanged.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
