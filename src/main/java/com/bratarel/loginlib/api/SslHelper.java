package com.bratarel.loginlib.api;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS for the HTTPS stack. Certificates are verified (SDKApiClient.isSSLVerify) against the
 * platform's trusted roots.
 */
class SslHelper {

    static SSLSocketFactory buildSSLSocketFactory(Context context) throws GeneralSecurityException {
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        return sslContext.getSocketFactory();
    }
}
