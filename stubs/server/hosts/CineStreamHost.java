// CineStreamHost: a plain local stand-in for the CineStream site (https://cinestream.info/), served
// by StubServer from the shared catalogue data/film-sites.json (see FilmCatalogueHost).
//   GET /search?q=…          results: one link holding the poster img (alt = title) per matching
//                            title, in a card with its year
//   GET /film/<id>-<slug>    film page: tmdbId in a script, "Version:" label, the "Acteurs :" line,
//                            one <button id="…" class="playerbuttons"> per player
//   GET /serie/<id>-<slug>   series page (the "Acteurs :" line, seasons listed, no players)
//   GET /player/<id>/<n>     the n-th player (from 0): an iframe on the hoster link
// The id is the title's stand-in TMDB id (900000 + its place in the catalogue). Hoster links are
// the catalogue's (https://hoster.example/e/<id>), served by another stand-in.
package stubs.server.hosts;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;
import stubs.server.hosts.FilmCatalogueHost.Catalogue;
import stubs.server.hosts.FilmCatalogueHost.Hoster;
import stubs.server.hosts.FilmCatalogueHost.Season;
import stubs.server.hosts.FilmCatalogueHost.Title;

import static stubs.server.hosts.FilmCatalogueHost.esc;

public final class CineStreamHost implements StubServer.Host {

    public static final String HOST = "cinestream.info";
    static final String BASE = "https://" + HOST + "/";
    static final int TMDB_BASE = 900000;
    static final Pattern PAGE = Pattern.compile("^/(film|serie)/(\\d+)-[^/]*$");
    static final Pattern PLAYER = Pattern.compile("^/player/(\\d+)/(\\d+)/?$");

    private Catalogue catalogue;

    @Override
    public String id() {
        return "cinestream";
    }

    @Override
    public List<String> names() {
        return List.of(HOST);
    }

    @Override
    public void init(StubServer.Context context) throws Exception {
        catalogue = FilmCatalogueHost.load(context);
    }

    @Override
    public Response handle(Request r) {
        if (r.path.equals("/search")) return search(r.query().getOrDefault("q", ""));
        if (r.path.equals("/")) return home();
        Matcher m = PAGE.matcher(r.path);
        if (m.matches()) {
            Title t = title(Integer.parseInt(m.group(2)));
            if (t == null || t.isFilm() != m.group(1).equals("film")) return notFound();
            return t.isFilm() ? filmPage(t) : seriesPage(t);
        }
        m = PLAYER.matcher(r.path);
        if (m.matches()) return player(title(Integer.parseInt(m.group(1))), Integer.parseInt(m.group(2)));
        return notFound();
    }

    private Title title(int tmdbId) {
        Title t = catalogue.byIndex(tmdbId - TMDB_BASE);
        return t != null && t.on(FilmCatalogueHost.CINESTREAM) ? t : null;
    }

    static String url(Title t) {
        return BASE + (t.isFilm() ? "film/" : "serie/") + (TMDB_BASE + t.index) + "-" + t.slug;
    }

    /** The players CineStream shows: French versions only. */
    static List<Hoster> players(Title t) {
        List<Hoster> out = new ArrayList<>();
        for (Hoster h : t.hosters(FilmCatalogueHost.CINESTREAM)) if (h.lang.equalsIgnoreCase("VF") || h.lang.equalsIgnoreCase("VOSTFR")) out.add(h);
        return out;
    }

    private StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html>\n<html lang=\"fr\"><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body>\n<header><a href=\"/\" class=\"logo\"><img src=\"/static/img/logo.png\" alt=\"CineStream\"></a>")
                .append("<form action=\"/search\"><input name=\"q\"></form></header>\n");
    }

    private void cards(StringBuilder b, List<Title> titles) {
        b.append("<div class=\"grid\">\n");
        for (Title t : titles) {
            b.append("<div class=\"card\"><a href=\"").append(url(t)).append("\"><img src=\"").append(esc(t.poster))
                    .append("\" alt=\"").append(esc(t.title)).append("\"></a><h3 class=\"title\">").append(esc(t.title))
                    .append("</h3><span class=\"meta\">").append(t.isFilm() ? "Film" : "Série").append(" · ").append(t.year).append("</span></div>\n");
        }
        b.append("</div>\n");
    }

    private Response home() {
        StringBuilder b = head("CineStream");
        b.append("<h2>Nouveautés</h2>\n");
        List<Title> latest = catalogue.latest(FilmCatalogueHost.CINESTREAM, t -> true);
        cards(b, latest.subList(0, Math.min(latest.size(), catalogue.pageSize)));
        return Response.html(200, b.append("</body></html>\n").toString());
    }

    private Response search(String q) {
        StringBuilder b = head("Recherche : " + q + " - CineStream");
        List<Title> found = catalogue.search(FilmCatalogueHost.CINESTREAM, q);
        b.append("<h1>Résultats pour « ").append(esc(q)).append(" »</h1>\n");
        if (found.isEmpty()) b.append("<p class=\"empty\">Aucun résultat.</p>\n");
        else cards(b, found);
        b.append("<nav><a href=\"/search?q=").append(esc(java.net.URLEncoder.encode(q, java.nio.charset.StandardCharsets.UTF_8)))
                .append("&amp;page=1\">1</a></nav>\n");
        return Response.html(200, b.append("</body></html>\n").toString());
    }

    private Response filmPage(Title t) {
        List<Hoster> players = players(t);
        boolean onlyVostfr = !players.isEmpty() && players.stream().allMatch(h -> h.lang.equalsIgnoreCase("VOSTFR"));
        StringBuilder b = head(t.title + " - CineStream");
        b.append("<script>window.__MOVIE__ = { tmdbId: \"").append(TMDB_BASE + t.index).append("\", title: \"")
                .append(esc(t.title)).append("\" };</script>\n")
                .append("<h1>").append(esc(t.title)).append("</h1>\n<img src=\"").append(esc(t.poster)).append("\" alt=\"\">\n")
                .append("<div class=\"infos\"><span>Année:</span> <span>").append(t.year).append("</span>\n")
                .append("<span>Version:</span> <span>").append(onlyVostfr ? "VOSTFR" : "VF").append("</span></div>\n")
                .append("<p>Acteurs : ").append(esc(String.join(", ", t.actors))).append("</p>\n<div class=\"players\">\n");
        // A button is named after its player, "-vostfr" added for a VOSTFR one, a number for a repeat.
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < players.size(); i++) {
            Hoster h = players.get(i);
            String id = h.name + (h.lang.equalsIgnoreCase("VOSTFR") ? "-vostfr" : "");
            for (int k = 2; !ids.add(id); k++) id = h.name + (h.lang.equalsIgnoreCase("VOSTFR") ? "-vostfr" : "") + "-" + k;
            b.append("<button id=\"").append(esc(id)).append("\" class=\"playerbuttons\" data-index=\"").append(i).append("\">")
                    .append(esc(h.name)).append("</button>\n");
        }
        return Response.html(200, b.append("</div>\n</body></html>\n").toString());
    }

    private Response seriesPage(Title t) {
        StringBuilder b = head(t.title + " - CineStream");
        b.append("<h1>").append(esc(t.title)).append("</h1>\n<img src=\"").append(esc(t.poster)).append("\" alt=\"\">\n")
                .append("<p>Acteurs : ").append(esc(String.join(", ", t.actors))).append("</p>\n<ul class=\"seasons\">\n");
        for (Season s : t.seasons) b.append("<li>Saison ").append(s.number).append(" (").append(s.episodes.size()).append(" épisodes)</li>\n");
        return Response.html(200, b.append("</ul>\n</body></html>\n").toString());
    }

    private Response player(Title t, int n) {
        if (t == null || !t.isFilm()) return notFound();
        List<Hoster> players = players(t);
        if (n < 0 || n >= players.size()) return notFound();
        return Response.html(200, "<!DOCTYPE html>\n<html><head><script src=\"https://cinestream.info/static/js/player.js\"></script></head>"
                + "<body style=\"margin:0\"><iframe src=\"" + esc(players.get(n).url) + "\" width=\"100%\" height=\"100%\" allowfullscreen></iframe></body></html>\n");
    }

    private Response notFound() {
        return Response.html(404, "<!DOCTYPE html>\n<html><head><title>404 - CineStream</title></head><body><h1>404</h1><p>Page introuvable.</p></body></html>\n");
    }
}
