package api;

import app.cynovan.LogForwarder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * One Real-Debrid session: the bearer token, how to get a new one, and what the last call left
 * behind (HTTP status, API error code).
 */
public final class ApiSession {

    public String token;
    /** Gives a fresh token after a 401, or null when the session has no way to renew it. */
    public Function0<String> refreshToken;
    public final LogForwarder logger;
    /** Status of the last request, 0 before any, -1 after a transport failure. */
    public int statusCode;
    /** "error" field of the last refused API answer. */
    public String lastError;

    public ApiSession(String token, LogForwarder logger) {
        this.token = token;
        this.logger = logger;
    }

    /**
     * Runs block with the current token. When it gives nothing because of a 401 and a different,
     * non-blank token can be obtained, the token is replaced and block runs once more.
     */
    public final String request(Function1<? super String, String> block) {
        statusCode = 0;
        String result = block.invoke(token);
        if (result == null && statusCode == 401 && refreshToken != null) {
            String newToken = refreshToken.invoke();
            if (newToken != null && !newToken.trim().isEmpty() && !newToken.equals(token)) {
                if (logger != null) logger.log("INFO", "RD token rafraîchi (401)");
                token = newToken;
                statusCode = 0;
                result = block.invoke(newToken);
            }
        }
        return result;
    }
}
