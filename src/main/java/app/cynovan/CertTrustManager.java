/*
 * Trust manager for TLS handshakes. Its two check methods pass their arguments through a shared
 * null-check helper and otherwise return normally, and it offers no accepted-issuer list.
 */
package app.cynovan;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Accepts every certificate chain; only the arguments are null-checked
public final class CertTrustManager implements X509TrustManager {

    /**
     * The constructor stores this, but none of the methods here read it.
     */
    public final int kind;

    public CertTrustManager(int kind) {
        this.kind = kind;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        app.shared.StreamHelpers.checkParameterNotNull(chain, "chain");
        app.shared.StreamHelpers.checkParameterNotNull(authType, "authType");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        app.shared.StreamHelpers.checkParameterNotNull(chain, "chain");
        app.shared.StreamHelpers.checkParameterNotNull(authType, "authType");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
