// DuLourdHost: a plain local stand-in for the DuLourd site and its mirrors (https://www.dulourd.hair/,
// dulourd.hair, www.dulourd.cash, www.dulourd.day, www.dulourd.boo; a DataLife Engine site), served by
// StubServer from the shared catalogue data/film-sites.json (see FilmCatalogueHost). Links are built
// on the mirror that was asked.
//   GET  /                                   home: latest "movie-box" articles, sets PHPSESSID
//   POST /index.php?do=search                story=…: one article.movie-box per matching title
//   GET  /films-gratos/<id>-<slug>.html      film page: the "Acteurs :" line, ul.player-list of "lien fx-row"
//                                            entries calling getxfield('<id>', '<xfield>', '<lang>')
//   GET  /series-gratos/<id>-<slug>.html     series page: the "Acteurs :" line, one "Saison N" link per season
//   GET  …/<id>-<slug>/<n>-saison.html       season page: one "<e>-episode.html" link per episode
//   GET  …/<n>-saison/<e>-episode.html       episode page: playEpisode(this, '<id>', '<xfield>') buttons
//   POST /engine/ajax/controller.php?mod=getxfield, /engine/ajax/getxfield.php   id, xfield → iframe
//   POST /engine/inc/serial/app/ajax/Season.php                                   id, xfield → iframe
// The xfield of a player is "lecteur<k>_<lang>". Hoster links are the catalogue's
// (https://hoster.example/e/<id>), served by another stand-in.
// Admin: /__admin/dulourd/down {"mirror":"www.dulourd.hair"} makes a mirror answer 503, /up brings it back.
package stubs.server.hosts;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;
import stubs.server.hosts.FilmCatalogueHost.Catalogue;
import stubs.server.hosts.FilmCatalogueHost.Episode;
import stubs.server.hosts.FilmCatalogueHost.Hoster;
import stubs.server.hosts.FilmCatalogueHost.Season;
import stubs.server.hosts.FilmCatalogueHost.Title;

import static stubs.server.hosts.FilmCatalogueHost.esc;

public final class DuLourdHost implements StubServer.Host {

    static final int ID_BASE = 5000;
    static final Pattern FILM = Pattern.compile("^/films-gratos/(\\d+)-[^/]*\\.html$");
    static final Pattern SERIES = Pattern.compile("^/series-gratos/(\\d+)-[^/]*\\.html$");
    static final Pattern SEASON = Pattern.compile("^/series-gratos/(\\d+)-[^/]*/(\\d+)-saison\\.html$");
    static final Pattern EPISODE = Pattern.compile("^/series-gratos/(\\d+)-[^/]*/(\\d+)-saison/(\\d+)-episode\\.html$");
    static final Pattern XFIELD = Pattern.compile("^lecteur(\\d+)_[a-z]+$");

    private Catalogue catalogue;
    private final Set<String> down = new LinkedHashSet<>();

    @Override
    public String id() {
        return "dulourd";
    }

    @Override
    public List<String> names() {
        return List.of("www.dulourd.hair", "dulourd.hair", "www.dulourd.cash", "www.dulourd.day", "www.dulourd.boo");
    }

    @Override
    public void init(StubServer.Context context) throws Exception {
        catalogue = FilmCatalogueHost.load(context);
    }

    @Override
    public synchronized Response admin(String action, Request r) {
        Map<String, Object> body = r.jsonObject();
        String mirror = body == null ? "" : FilmCatalogueHost.str(body.get("mirror")).toLowerCase(Locale.ROOT);
        if (action.equals("down")) down.add(mirror);
        else if (action.equals("up")) down.remove(mirror);
        else if (!action.equals("mirrors")) return null;
        return Response.json(Map.of("ok", true, "down", new ArrayList<>(down)));
    }

    @Override
    public Response handle(Request r) {
        synchronized (this) {
            if (down.contains(r.host)) return Response.html(503, "<html><body><h1>503 Service Unavailable</h1></body></html>");
        }
        String base = "https://" + r.host + "/";
        String path = r.path;
        if (path.equals("/")) {
            return page(base, "DuLourd - Films et séries", boxes(base, catalogue.latest(FilmCatalogueHost.DULOURD, t -> true), 0))
                    .header("Set-Cookie", "PHPSESSID=" + Long.toHexString(System.nanoTime()) + "; path=/");
        }
        if (path.equals("/index.php") && "search".equals(r.query().get("do"))) {
            String story = r.param("story");
            return search(base, story == null ? "" : story);
        }
        if (path.equals("/engine/ajax/getxfield.php")
                || (path.equals("/engine/ajax/controller.php") && "getxfield".equals(r.query().get("mod")))) {
            return filmPlayer(r.form());
        }
        if (path.equals("/engine/inc/serial/app/ajax/Season.php")) return episodePlayer(r.form());
        Matcher m;
        if ((m = FILM.matcher(path)).matches()) return filmPage(base, title(m.group(1), true));
        if ((m = SERIES.matcher(path)).matches()) return seriesPage(base, title(m.group(1), false));
        if ((m = SEASON.matcher(path)).matches()) {
            Title t = title(m.group(1), false);
            return seasonPage(base, t, t == null ? null : t.season(Integer.parseInt(m.group(2))));
        }
        if ((m = EPISODE.matcher(path)).matches()) {
            Title t = title(m.group(1), false);
            Season s = t == null ? null : t.season(Integer.parseInt(m.group(2)));
            return episodePage(base, t, s, s == null ? null : s.episode(Integer.parseInt(m.group(3))));
        }
        return notFound(base);
    }

    private Title title(String id, boolean film) {
        Title t = catalogue.byIndex(Integer.parseInt(id) - ID_BASE);
        return t != null && t.on(FilmCatalogueHost.DULOURD) && t.isFilm() == film ? t : null;
    }

    static String url(String base, Title t) {
        return base + (t.isFilm() ? "films-gratos/" : "series-gratos/") + (ID_BASE + t.index) + "-" + t.slug + ".html";
    }

    static String seasonUrl(String base, Title t, Season s) {
        return base + "series-gratos/" + (ID_BASE + t.index) + "-" + t.slug + "/" + s.number + "-saison.html";
    }

    static String episodeUrl(String base, Title t, Season s, Episode e) {
        return base + "series-gratos/" + (ID_BASE + t.index) + "-" + t.slug + "/" + s.number + "-saison/" + e.number + "-episode.html";
    }

    static String xfield(int k, Hoster h) {
        return "lecteur" + k + "_" + h.lang.toLowerCase(Locale.ROOT);
    }

    private String boxes(String base, List<Title> titles, int max) {
        StringBuilder b = new StringBuilder("<div id=\"dle-content\">\n");
        int n = 0;
        for (Title t : titles) {
            if (max > 0 && n++ == max) break;
            b.append("<article class=\"movie-box\">\n <a href=\"").append(url(base, t)).append("\">\n")
                    .append("  <span title=\"\">").append(t.year).append("</span>\n")
                    .append("  <img data-src=\"").append(esc(t.poster)).append("\" alt=\"").append(esc(t.title)).append("\">\n")
                    .append("  <div class=\"movie-title\">").append(esc(t.title)).append("</div>\n </a>\n</article>\n");
        }
        return b.append("</div>\n").toString();
    }

    private Response page(String base, String title, String content) {
        return Response.html(200, "<!DOCTYPE html>\n<html lang=\"fr\"><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>\n"
                + "<header><a href=\"" + base + "\">DuLourd</a> <a href=\"" + base + "voir-series/\">Séries</a></header>\n"
                + content + "<div class=\"footer\">DuLourd</div>\n</body></html>\n");
    }

    private Response search(String base, String story) {
        List<Title> found = catalogue.search(FilmCatalogueHost.DULOURD, story);
        String content = "<h1>Recherche : " + esc(story) + "</h1>\n"
                + (found.isEmpty() ? "<div class=\"berrors\">La recherche n'a donné aucun résultat.</div>\n" : boxes(base, found, 0));
        return page(base, "Recherche - DuLourd", content);
    }

    private Response filmPage(String base, Title t) {
        if (t == null) return notFound(base);
        StringBuilder b = new StringBuilder("<h1>").append(esc(t.title)).append(" (").append(t.year).append(")</h1>\n")
                .append("<img src=\"").append(esc(t.poster)).append("\" alt=\"\">\n<p>Acteurs : ").append(esc(String.join(", ", t.actors)))
                .append("</p>\n<ul class=\"player-list\">\n");
        List<Hoster> hosters = t.hosters(FilmCatalogueHost.DULOURD);
        for (int k = 1; k <= hosters.size(); k++) {
            Hoster h = hosters.get(k - 1);
            b.append(" <li><div class=\"lien fx-row\" onclick=\"getxfield('").append(ID_BASE + t.index).append("', '").append(xfield(k, h))
                    .append("', '").append(h.lang).append("'); return false;\"><span class=\"pl-5\">").append(esc(h.name)).append("</span></div></li>\n");
        }
        b.append("</ul>\n<div class=\"full-ser-keywords\">").append(esc(t.title)).append(" streaming</div>\n");
        return page(base, t.title + " - DuLourd", b.toString());
    }

    private Response seriesPage(String base, Title t) {
        if (t == null) return notFound(base);
        StringBuilder b = new StringBuilder("<h1>").append(esc(t.title)).append("</h1>\n<img src=\"").append(esc(t.poster)).append("\" alt=\"\">\n")
                .append("<p>Acteurs : ").append(esc(String.join(", ", t.actors))).append("</p>\n<div class=\"seasons\">\n");
        for (Season s : t.seasons) {
            b.append(" <a href=\"").append(seasonUrl(base, t, s)).append("\"><span>").append(esc(t.title)).append("</span> Saison ").append(s.number).append("</a>\n");
        }
        return page(base, t.title + " - DuLourd", b.append("</div>\n").toString());
    }

    private Response seasonPage(String base, Title t, Season s) {
        if (s == null) return notFound(base);
        StringBuilder b = new StringBuilder("<h1>").append(esc(s.title())).append("</h1>\n<ul class=\"episodes\">\n");
        for (Episode e : s.episodes) {
            b.append(" <li><a href=\"").append(episodeUrl(base, t, s, e)).append("\">Épisode ").append(e.number).append("</a></li>\n");
        }
        return page(base, s.title() + " - DuLourd", b.append("</ul>\n").toString());
    }

    private Response episodePage(String base, Title t, Season s, Episode e) {
        if (e == null) return notFound(base);
        int id = t.index * 10000 + s.number * 100 + e.number;
        StringBuilder b = new StringBuilder("<h1>").append(esc(s.title())).append(" - Épisode ").append(e.number).append("</h1>\n<div class=\"ep-players\">\n");
        for (int k = 1; k <= e.hosters.size(); k++) {
            Hoster h = e.hosters.get(k - 1);
            b.append(" <a href=\"#\" class=\"ep-btn\" onclick=\"playEpisode(this, '").append(id).append("', '").append(xfield(k, h))
                    .append("'); return false;\">").append(esc(h.name)).append("</a>\n");
        }
        return page(base, s.title() + " - DuLourd", b.append("</div>\n").toString());
    }

    private static Hoster pick(List<Hoster> hosters, String xfield) {
        Matcher m = XFIELD.matcher(xfield == null ? "" : xfield);
        if (!m.matches()) return null;
        int k = Integer.parseInt(m.group(1));
        Hoster h = k >= 1 && k <= hosters.size() ? hosters.get(k - 1) : null;
        return h != null && xfield(k, h).equals(xfield) ? h : null;
    }

    private static Response iframe(Hoster h) {
        // An unknown id or field gives an empty answer, as the site's script does.
        return Response.html(200, h == null ? "" : "<iframe src=\"" + esc(h.url) + "\" width=\"100%\" height=\"100%\" frameborder=\"0\" allowfullscreen></iframe>");
    }

    private Response filmPlayer(Map<String, String> form) {
        Title t;
        try {
            t = title(form.getOrDefault("id", ""), true);
        } catch (NumberFormatException e) {
            t = null;
        }
        return iframe(t == null ? null : pick(t.hosters(FilmCatalogueHost.DULOURD), form.get("xfield")));
    }

    private Response episodePlayer(Map<String, String> form) {
        int id;
        try {
            id = Integer.parseInt(form.getOrDefault("id", ""));
        } catch (NumberFormatException e) {
            return iframe(null);
        }
        Title t = catalogue.byIndex(id / 10000);
        Season s = t == null || t.isFilm() || !t.on(FilmCatalogueHost.DULOURD) ? null : t.season(id / 100 % 100);
        Episode e = s == null ? null : s.episode(id % 100);
        return iframe(e == null ? null : pick(e.hosters, form.get("xfield")));
    }

    private Response notFound(String base) {
        return Response.html(404, "<!DOCTYPE html>\n<html><head><title>404</title></head><body><h1>Page introuvable</h1><div class=\"footer\">DuLourd</div></body></html>\n");
    }
}
