/*
 * Function1 lambda whose kind selects one call to the Real-Debrid REST API for a torrent or link
 * id. Kind 0 posts to addMagnet, kind 1 deletes the torrent, kind 2 fetches torrent info, and any
 * other kind posts to unrestrict/link. The invoked argument is handed straight to RealDebridApi.
 * Every request records its HTTP status in the shared ApiSession, and non-success replies are
 * reported as WARN lines through the optional logger.
 */
package app.cynovan;

import app.ui.TextHelpers;
import api.ApiSession;

import java.util.Set;

public final class RealDebridCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public final int kind;
    public final String torrentId;
    /**
     * May be null; every logging call checks it first.
     */
    public final kotlin.jvm.functions.Function2 logger;
    public final ApiSession state;

    public RealDebridCallback(String torrentId, LogForwarder logger, ApiSession state, int kind) {
        super(1);
        this.kind = kind;
        this.torrentId = torrentId;
        this.logger = logger;
        this.state = state;
    }

    /**
     * Kinds 0 and 2 and any unlisted kind come here. The POST kinds leave status handling to
     * RealDebridApi.post.
     */
    public final String runRequest(String accept) {
        ApiSession state = this.state;
        kotlin.jvm.functions.Function2 logger = this.logger;
        String torrentId = this.torrentId;
        switch (this.kind) {
            case 0:
                app.shared.StreamHelpers.checkParameterNotNull(accept, "it");
                Set<String> set = RealDebridApi.ERROR_STATUSES;
                return RealDebridApi.post("https://api.real-debrid.com/rest/1.0/torrents/addMagnet", accept, torrentId, logger, state);
            case 2:
                app.shared.StreamHelpers.checkParameterNotNull(accept, "it");
                Set<String> set2 = RealDebridApi.ERROR_STATUSES;
                String url = "https://api.real-debrid.com/rest/1.0/torrents/info/" + torrentId;
                String body = null;
                kotlin.Pair pair = RealDebridApi.httpRequest("GET", url, accept, null);
                int i = ((Number) pair.getFirst()).intValue();
                String str = (String) pair.getSecond();
                // Written before the status is checked, so callers can read the outcome, 401
                // included, from the session after a null body.
                state.statusCode = i;
                // A 401 yields null without a log line. Other non-2xx statuses log a WARN message
                // built from the status and the response body, and also yield null.
                if (i != 401) {
                    if (200 <= i && i < 300) {
                        body = str;
                    } else if (logger != null) {
                        logger.invoke("WARN", TextHelpers.concatIntStrings("RD GET ", i, " : ", app.text.StringTruncator.Q2(200, str)));
                    }
                }
                return body;
            default:
                app.shared.StreamHelpers.checkParameterNotNull(accept, "it");
                Set<String> set3 = RealDebridApi.ERROR_STATUSES;
                return RealDebridApi.post("https://api.real-debrid.com/rest/1.0/unrestrict/link", accept, torrentId, logger, state);
        }
    }


    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return runRequest((String) obj);
            // The only kind handled inline. It returns a Boolean that is true for any 2xx status.
            case 1:
                String accept = (String) obj;
                app.shared.StreamHelpers.checkParameterNotNull(accept, "it");
                Set<String> set = RealDebridApi.ERROR_STATUSES;
                kotlin.Pair pair = RealDebridApi.httpRequest("DELETE", "https://api.real-debrid.com/rest/1.0/torrents/delete/" + this.torrentId, accept, null);
                int i = ((Number) pair.getFirst()).intValue();
                String str = (String) pair.getSecond();
                this.state.statusCode = i;
                boolean deleted;
                if (200 <= i && i < 300 || i == 204) {
                    deleted = true;
                } else {
                    kotlin.jvm.functions.Function2 logger = this.logger;
                    if (logger != null) {
                        // Reports the failing status and the response body as a WARN line; the
                        // call still returns false.
                        logger.invoke("WARN", TextHelpers.concatIntStrings("RD DELETE ", i, " : ", app.text.StringTruncator.Q2(120, str)));
                    }
                    deleted = false;
                }
                return deleted;
            case 2:
                return runRequest((String) obj);
            default:
                return runRequest((String) obj);
        }
    }
}
