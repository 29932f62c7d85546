package app.cynovan;

import app.ui.TextHelpers;
import k.ApiSession;

import java.util.Set;

public final class RealDebridCallback extends g2.i_2 implements f2.l_2 {

    public final int kind;
    public final String torrentId;
    public final f2.p_2 logger;
    public final ApiSession state;

    public RealDebridCallback(String torrentId, LogForwarder logger, ApiSession state, int kind) {
        super(1);
        this.kind = kind;
        this.torrentId = torrentId;
        this.logger = logger;
        this.state = state;
    }

    public final String runRequest(String accept) {
        ApiSession state = this.state;
        f2.p_2 logger = this.logger;
        String torrentId = this.torrentId;
        switch (this.kind) {
            case 0:
                t1.f_2.F(accept, "it");
                Set<Integer> set = RealDebridApi.ERROR_STATUSES;
                return RealDebridApi.post("https://api.real-debrid.com/rest/1.0/torrents/addMagnet", accept, torrentId, logger, state);
            case 2:
                t1.f_2.F(accept, "it");
                Set<Integer> set2 = RealDebridApi.ERROR_STATUSES;
                String url = "https://api.real-debrid.com/rest/1.0/torrents/info/" + torrentId;
                String body = null;
                t1.b_2 pair = RealDebridApi.httpRequest("GET", url, accept, null);
                int i = ((Number) pair.a).intValue();
                String str = (String) pair.b;
                state.statusCode = i;
                if (i != 401) {
                    if (200 <= i && i < 300) {
                        body = str;
                    } else if (logger != null) {
                        logger.c("WARN", TextHelpers.concatIntStrings("RD GET ", i, " : ", n2.s_2.Q2(200, str)));
                    }
                }
                return body;
            default:
                t1.f_2.F(accept, "it");
                Set<Integer> set3 = RealDebridApi.ERROR_STATUSES;
                return RealDebridApi.post("https://api.real-debrid.com/rest/1.0/unrestrict/link", accept, torrentId, logger, state);
        }
    }


    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return runRequest((String) obj);
            case 1:
                String accept = (String) obj;
                t1.f_2.F(accept, "it");
                Set<Integer> set = RealDebridApi.ERROR_STATUSES;
                t1.b_2 pair = RealDebridApi.httpRequest("DELETE", "https://api.real-debrid.com/rest/1.0/torrents/delete/" + this.torrentId, accept, null);
                int i = ((Number) pair.a).intValue();
                String str = (String) pair.b;
                this.state.statusCode = i;
                boolean deleted;
                if (200 <= i && i < 300 || i == 204) {
                    deleted = true;
                } else {
                    f2.p_2 logger = this.logger;
                    if (logger != null) {
                        logger.c("WARN", TextHelpers.concatIntStrings("RD DELETE ", i, " : ", n2.s_2.Q2(120, str)));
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
