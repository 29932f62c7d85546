// MovixHost: a plain local stand-in for the Movix site (https://movix.bet/), served by StubServer
// from the shared catalogue data/film-sites.json (see FilmCatalogueHost).
//   GET /search/<query>               result cards: a link, the poster (data-src, alt = title), the
//                                     year in a <span>, the kind ("Movie" or "TV") in span.ml-auto
//   GET /movie/<slug>                 film page: h1, the "Acteurs :" line and the players in currentVersionVideos()
//   GET /tv-show/<slug>               series page: h1, the "Acteurs :" line and its "Saison N" links
//   GET /episode/<slug>/<s>-<e>       episode page: h1 "Saison S épisode E - title" and its players;
//                                     an episode past the end is a 404 page whose h1 says 404
// Hoster links are the catalogue's (https://hoster.example/e/<id>), served by another stand-in.
package stubs.server.hosts;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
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

public final class MovixHost implements StubServer.Host {

    public static final String HOST = "movix.bet";
    static final Pattern EPISODE = Pattern.compile("^/episode/([^/]+)/(\\d+)-(\\d+)/?$");

    private Catalogue catalogue;

    @Override
    public String id() {
        return "movix";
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
        String path = r.path;
        if (path.equals("/")) return listPage("Movix", catalogue.latest(FilmCatalogueHost.MOVIX, t -> true), null);
        if (path.startsWith("/search/")) {
            // The app encodes only the spaces; a client may encode more, so the path is decoded.
            String q = URLDecoder.decode(path.substring("/search/".length()).replace("+", "%2B"), StandardCharsets.UTF_8);
            return listPage("Recherche : " + q, catalogue.search(FilmCatalogueHost.MOVIX, q), q);
        }
        if (path.startsWith("/movie/")) {
            Title t = catalogue.bySlug(FilmCatalogueHost.MOVIX, strip(path.substring("/movie/".length())));
            return t == null || !t.isFilm() ? notFound() : moviePage(t);
        }
        if (path.startsWith("/tv-show/")) {
            Title t = catalogue.bySlug(FilmCatalogueHost.MOVIX, strip(path.substring("/tv-show/".length())));
            return t == null || t.isFilm() ? notFound() : showPage(t);
        }
        Matcher m = EPISODE.matcher(path);
        if (m.matches()) {
            Title t = catalogue.bySlug(FilmCatalogueHost.MOVIX, m.group(1));
            Season s = t == null ? null : t.season(Integer.parseInt(m.group(2)));
            Episode e = s == null ? null : s.episode(Integer.parseInt(m.group(3)));
            return e == null ? notFound() : episodePage(t, s, e);
        }
        return notFound();
    }

    private static String strip(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    private StringBuilder head(String title) {
        return new StringBuilder("<!DOCTYPE html>\n<html lang=\"fr\"><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body class=\"bg-black\">\n<header><a href=\"/\">Movix</a></header>\n<main>\n");
    }

    private Response page(StringBuilder b) {
        return Response.html(200, b.append("</main>\n</body></html>\n").toString());
    }

    private Response listPage(String heading, List<Title> titles, String query) {
        StringBuilder b = head(heading + " - Movix");
        b.append("<h2>").append(esc(heading)).append("</h2>\n");
        if (titles.isEmpty()) b.append("<p class=\"text-gray-400\">Aucun résultat pour « ").append(esc(query)).append(" »</p>\n");
        b.append("<div class=\"grid grid-cols-6 gap-4\">\n");
        for (Title t : titles) {
            b.append("<div class=\"group relative overflow-hidden\">\n <a href=\"/").append(t.isFilm() ? "movie/" : "tv-show/").append(t.slug).append("\">\n")
                    .append("  <img class=\"lazy\" data-src=\"").append(esc(t.poster)).append("\" alt=\"").append(esc(t.title)).append("\">\n </a>\n")
                    .append(" <div class=\"flex text-xs\"><span>").append(t.year).append("</span><span class=\"ml-auto\">")
                    .append(t.isFilm() ? "Movie" : "TV").append("</span></div>\n</div>\n");
        }
        b.append("</div>\n");
        return page(b);
    }

    private void players(StringBuilder b, List<Hoster> hosters) {
        b.append("<script>\nfunction currentVersionVideos() {\n  return [");
        for (int i = 0; i < hosters.size(); i++) {
            Hoster h = hosters.get(i);
            b.append(i == 0 ? "" : ",").append("\n    {\"name\":\"").append(h.name).append("\",\"version\":\"").append(h.lang)
                    .append("\",\"link\":\"").append(h.url.replace("/", "\\/")).append("\"}");
        }
        b.append("\n  ];\n}\n</script>\n");
    }

    private Response moviePage(Title t) {
        StringBuilder b = head(t.title + " - Movix");
        b.append("<h1>").append(esc(t.title)).append("</h1>\n<img src=\"").append(esc(t.poster)).append("\" alt=\"\">\n<p>")
                .append(t.year).append("</p>\n<div id=\"player\"></div>\n");
        b.append("<p>Acteurs : ").append(esc(String.join(", ", t.actors))).append("</p>\n");
        players(b, t.hosters(FilmCatalogueHost.MOVIX));
        return page(b);
    }

    private Response showPage(Title t) {
        StringBuilder b = head(t.title + " - Movix");
        b.append("<h1>").append(esc(t.title)).append("</h1>\n<img src=\"").append(esc(t.poster)).append("\" alt=\"\">\n<p>")
                .append(t.year).append("</p>\n<p>Acteurs : ").append(esc(String.join(", ", t.actors))).append("</p>\n<div class=\"seasons\">\n");
        for (Season s : t.seasons) {
            b.append("<a href=\"/episode/").append(t.slug).append('/').append(s.number).append("-1\">Saison ").append(s.number).append("</a>\n");
        }
        b.append("</div>\n");
        return page(b);
    }

    private Response episodePage(Title t, Season s, Episode e) {
        StringBuilder b = head(t.title + " - Saison " + s.number + " épisode " + e.number + " - Movix");
        b.append("<h1>Saison ").append(s.number).append(" épisode ").append(e.number).append(" - ").append(esc(e.title)).append("</h1>\n")
                .append("<p><a href=\"/tv-show/").append(t.slug).append("\">").append(esc(t.title)).append("</a></p>\n<div id=\"player\"></div>\n");
        players(b, e.hosters);
        return page(b);
    }

    private Response notFound() {
        return Response.html(404, "<!DOCTYPE html>\n<html><head><title>404 - Movix</title></head><body><h1>404 - Page introuvable</h1></body></html>\n");
    }
}
