/*
 * Checks server chains by passing them to an X509TrustManager built from a given KeyStore, and
 * keeps the leaf certificate of the last chain that passed. setTrustStore has to run before any
 * handshake, because checkServerTrusted calls that delegate directly.
 */
package com.dranotia.android;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts servers whose chain verifies against the SDK's CA store, and remembers the server's
 * certificate for the hello/auth exchange.
 */
class MistTrustManager implements X509TrustManager {
    private KeyStore keyStore;
    private X509TrustManager storeTrustManager;
    private X509Certificate serverCertificate;

    void setTrustStore(KeyStore keyStore) throws KeyStoreException, NoSuchAlgorithmException {
        this.keyStore = keyStore;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // If the factory returns several X509 managers, the last one is kept.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                storeTrustManager = (X509TrustManager) trustManager;
            }
        }
    }

    KeyStore getKeyStore() {
        return keyStore;
    }

    Certificate getServerCertificate() {
        return serverCertificate;
    }

    /**
     * The subject of the server's certificate.
     */
    String getServerDNInformation() {
        // Returns an empty string until a server chain has passed.
        return serverCertificate != null ? serverCertificate.getSubjectX500Principal().getName() : "";
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Refuses every client chain.
        throw new CertificateException("Client certificates are not accepted");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A rejected chain throws here, before the assignment, so a failed check leaves the
        // previously stored certificate in place.
        storeTrustManager.checkServerTrusted(chain, authType);
        serverCertificate = chain[0];
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array until setTrustStore has run.
        return storeTrustManager != null ? storeTrustManager.getAcceptedIssuers() : new X509Certificate[0];
    }
}
