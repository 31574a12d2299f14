/*
 * Builds an SSLSocketFactory and its matching X509TrustManager from the platform's default trust
 * store. Both are computed once in the constructor and exposed through getters.
 */
package com.evterel.component.network;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslConfig {
    private SSLSocketFactory socketFactory;
    private X509TrustManager trustManager;

    private Context context;
    private String baseUrl;

    public SslConfig(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;

        try {
            // 生成 sslsocket 生成器
            trustManager = (X509TrustManager) createTrustManagers()[0];
            // The first manager of the default factory is the one kept as the X509 trust manager;
            // the context is initialized from a second factory call, with no key managers passed.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, createTrustManagers(), new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Security setup failures become unchecked exceptions, so construction fails instead
            // of leaving the fields half built.
            throw new RuntimeException(e);
        }
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    // 使用系统默认的证书校验
    private TrustManager[] createTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }
}
