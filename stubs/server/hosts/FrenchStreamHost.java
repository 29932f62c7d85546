// FrenchStreamHost: a plain local stand-in for the French-Stream site (https://french-stream.one/,
// a DataLife Engine site), served by StubServer from the shared catalogue data/film-sites.json
// (see FilmCatalogueHost). Each film is a news page "<newsId>-<slug>.html", each season of a
// series or manga a news page "<newsId>-<slug>-saison-<n>.html" titled "<title> - Saison <n>".
//   GET  /                         home: dle_login_hash in an inline script, latest "short" cards,
//                                  the "Par Genre" block (films/<genre>/ links)
//   POST /engine/ajax/search.php   query, user_hash (must be the home page's hash): AJAX results,
//                                  one <a> per matching news with a .searchheading title
//   GET  /films/ /series/ /box-office/ /films/<genre>/ /series/<genre>/ /xfsearch/actors/<NAME>/
//        each with /page/<N>/: listings of pageSize "short" cards; a page past the end is a 404
//   GET  /<newsId>-<slug>.html     news page: players as [data-url][data-lang] and an iframe
//   GET  /engine/ajax/controller.php?mod=episodes&news_id=ID  {"vf":{ep:{player:url}},"vostfr":…,"info":{ep:{title}}}
// Hoster links are the catalogue's (https://hoster.example/e/<id>), served by another stand-in.
package stubs.server.hosts;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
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

public final class FrenchStreamHost implements StubServer.Host {

    public static final String HOST = "french-stream.one";
    static final String BASE = "https://" + HOST + "/";
    static final Pattern PAGED = Pattern.compile("^(.*/)page/(\\d+)/?$");
    static final Pattern NEWS = Pattern.compile("^/(\\d+)-[^/]*\\.html$");

    /** One news page of the site: a film, or one season of a series. */
    static final class News {
        final int id;
        final Title title;
        final Season season;

        News(int id, Title title, Season season) {
            this.id = id;
            this.title = title;
            this.season = season;
        }

        String name() {
            return season == null ? title.title : season.title();
        }

        String url() {
            return BASE + id + "-" + title.slug + (season == null ? "" : "-saison-" + season.number) + ".html";
        }

        String added() {
            return season == null ? title.added : season.added;
        }
    }

    private Catalogue catalogue;
    private final List<News> news = new ArrayList<>();
    private final Map<Integer, News> byId = new LinkedHashMap<>();
    private String loginHash;

    @Override
    public String id() {
        return "french-stream";
    }

    @Override
    public List<String> names() {
        return List.of(HOST);
    }

    @Override
    public void init(StubServer.Context context) throws Exception {
        catalogue = FilmCatalogueHost.load(context);
        for (Title t : catalogue.titles) {
            if (!t.on(FilmCatalogueHost.FRENCH_STREAM)) continue;
            if (t.isFilm()) add(new News(15100000 + t.index, t, null));
            else for (Season s : t.seasons) add(new News(15200000 + t.index * 100 + s.number, t, s));
        }
        news.sort(Comparator.comparing(News::added).reversed());
        byte[] b = new byte[20];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        loginHash = sb.toString();
    }

    private void add(News n) {
        news.add(n);
        byId.put(n.id, n);
    }

    @Override
    public Response handle(Request r) {
        String path = r.path;
        if (path.equals("/") || path.equals("/index.php")) return home();
        if (path.equals("/engine/ajax/search.php")) return search(r);
        if (path.equals("/engine/ajax/controller.php") && "episodes".equals(r.query().get("mod"))) return episodes(r.query().get("news_id"));
        Matcher m = NEWS.matcher(path);
        if (m.matches()) return newsPage(byId.get(Integer.parseInt(m.group(1))));
        return listing(path);
    }

    // ── pages ───────────────────────────────────────────────────────────

    private Response home() {
        StringBuilder b = head("French-Stream - Films et séries en streaming");
        b.append("<div class=\"content\"><h2 class=\"sect-title\">Derniers ajouts</h2>\n<div class=\"sect-content\">\n");
        List<News> latest = FilmCatalogueHost.page(filter(n -> true), 1, catalogue.pageSize);
        for (News n : latest) card(b, n);
        b.append("</div></div>\n");
        genreBlock(b, "films");
        return Response.html(200, foot(b));
    }

    private StringBuilder head(String title) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html lang=\"fr\"><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title>\n<script>\nvar dle_root = '/';\nvar dle_login_hash = '")
                .append(loginHash).append("';\nvar dle_skin = 'French-Stream';\n</script></head><body>\n")
                .append("<header><a class=\"logo\" href=\"/\">French-Stream</a><nav><a href=\"/films/\">Films</a> ")
                .append("<a href=\"/series/\">Séries</a> <a href=\"/box-office/\">Box office</a></nav></header>\n");
        return b;
    }

    private String foot(StringBuilder b) {
        return b.append("<footer>French-Stream</footer>\n</body></html>\n").toString();
    }

    private void genreBlock(StringBuilder b, String category) {
        b.append("<aside><div class=\"side-block\"><div class=\"side-title\">Par Genre</div>\n<ul class=\"side-genres\">\n");
        for (Map.Entry<String, String> g : catalogue.genres.entrySet()) {
            b.append("<li><a href=\"/").append(category).append('/').append(g.getKey()).append("/\">")
                    .append(esc(g.getValue())).append("</a></li>\n");
        }
        b.append("</ul></div></aside>\n");
    }

    private void card(StringBuilder b, News n) {
        b.append("<div class=\"short\">\n <a class=\"short-poster img-box\" href=\"").append(n.url()).append("\">")
                .append("<img src=\"").append(esc(n.title.poster)).append("\" alt=\"").append(esc(n.name())).append("\"></a>\n")
                .append(" <div class=\"short-title\">").append(esc(n.name())).append("</div>\n")
                .append(" <span class=\"film-year\">").append(n.title.year).append("</span>\n</div>\n");
    }

    private List<News> filter(Predicate<News> p) {
        List<News> out = new ArrayList<>();
        for (News n : news) if (p.test(n)) out.add(n);
        return out;
    }

    /** films/, series/, box-office/, films|series/<genre>/, xfsearch/actors/<NAME>/, each paged. */
    private Response listing(String path) {
        int page = 1;
        Matcher m = PAGED.matcher(path);
        if (m.matches()) {
            path = m.group(1);
            page = Integer.parseInt(m.group(2));
        }
        if (!path.endsWith("/")) path = path + "/";
        String[] parts = path.substring(1).split("/");
        List<News> items;
        String heading;
        boolean seriesGenres = false;
        if (parts.length == 1 && parts[0].equals("films")) {
            items = filter(n -> n.season == null);
            heading = "Films";
        } else if (parts.length == 1 && parts[0].equals("series")) {
            items = filter(n -> n.season != null);
            heading = "Séries";
            seriesGenres = true;
        } else if (parts.length == 1 && parts[0].equals("box-office")) {
            items = filter(n -> n.season == null && n.title.boxOffice != null);
            items.sort(Comparator.comparing(n -> n.title.boxOffice));
            heading = "Box office";
        } else if (parts.length == 2 && (parts[0].equals("films") || parts[0].equals("series")) && catalogue.genres.containsKey(parts[1])) {
            boolean series = parts[0].equals("series");
            String genre = parts[1];
            items = filter(n -> (n.season != null) == series && n.title.genres.contains(genre));
            heading = (series ? "Séries " : "Films ") + catalogue.genres.get(genre);
        } else if (parts.length == 3 && parts[0].equals("xfsearch") && parts[1].equals("actors")) {
            String actor = URLDecoder.decode(parts[2], StandardCharsets.UTF_8);
            items = filter(n -> n.title.hasActor(actor));
            heading = "Acteur : " + actor;
        } else {
            return notFound();
        }
        List<News> shown = FilmCatalogueHost.page(items, page, catalogue.pageSize);
        if (shown == null) return notFound();
        StringBuilder b = head(heading + " - French-Stream");
        b.append("<div class=\"content\"><h1 class=\"sect-title\">").append(esc(heading)).append("</h1>\n<div id=\"dle-content\">\n");
        for (News n : shown) card(b, n);
        b.append("</div>\n<div class=\"navigation\">");
        int pages = Math.max(1, (items.size() + catalogue.pageSize - 1) / catalogue.pageSize);
        for (int p = 1; p <= pages; p++) {
            if (p == page) b.append("<span>").append(p).append("</span> ");
            else b.append("<a href=\"").append(path).append(p == 1 ? "" : "page/" + p + "/").append("\">").append(p).append("</a> ");
        }
        b.append("</div></div>\n");
        if (seriesGenres) genreBlock(b, "series");
        return Response.html(200, foot(b));
    }

    private Response newsPage(News n) {
        if (n == null) return notFound();
        Title t = n.title;
        StringBuilder b = head(n.name() + " - French-Stream");
        b.append("<article class=\"full\" data-newsid=\"").append(n.id).append("\">\n<h1 id=\"s-title\">").append(esc(n.name())).append("</h1>\n")
                .append("<img class=\"full-poster\" src=\"").append(esc(t.poster)).append("\" alt=\"").append(esc(n.name())).append("\">\n")
                .append("<ul class=\"full-info\"><li><span>Année :</span> ").append(t.year).append("</li>\n<li><span>Genre :</span> ");
        for (int i = 0; i < t.genres.size(); i++) {
            String g = t.genres.get(i);
            b.append(i == 0 ? "" : ", ").append("<a href=\"/").append(n.season == null ? "films" : "series").append('/').append(g).append("/\">")
                    .append(esc(catalogue.genres.getOrDefault(g, g))).append("</a>");
        }
        b.append("</li>\n<li><span>Acteurs :</span> ");
        for (int i = 0; i < t.actors.size(); i++) {
            String a = t.actors.get(i);
            b.append(i == 0 ? "" : ", ").append("<a href=\"/xfsearch/actors/").append(java.net.URLEncoder.encode(a, StandardCharsets.UTF_8))
                    .append("/\">").append(esc(a)).append("</a>");
        }
        b.append("</li></ul>\n");
        if (n.season == null) {
            b.append("<div class=\"player-list\">\n");
            List<Hoster> hosters = t.hosters(FilmCatalogueHost.FRENCH_STREAM);
            for (Hoster h : hosters) {
                b.append(" <div class=\"player-option\" data-url=\"").append(esc(h.url)).append("\" data-lang=\"")
                        .append(h.lang.toLowerCase(Locale.ROOT)).append("\">").append(esc(h.name)).append("</div>\n");
            }
            b.append("</div>\n");
            if (!hosters.isEmpty()) b.append("<div class=\"fplayer\"><iframe src=\"").append(esc(hosters.get(0).url)).append("\" allowfullscreen></iframe></div>\n");
        } else {
            // The episodes are loaded by the page script from controller.php?mod=episodes.
            b.append("<div id=\"episodes-list\" data-newsid=\"").append(n.id).append("\"></div>\n<div class=\"other-seasons\">");
            for (Season s : t.seasons) {
                for (News o : news) if (o.season == s) b.append("<a href=\"").append(o.url()).append("\">Saison ").append(s.number).append("</a> ");
            }
            b.append("</div>\n");
        }
        b.append("</article>\n");
        return Response.html(200, foot(b));
    }

    // ── AJAX ────────────────────────────────────────────────────────────

    private Response search(Request r) {
        if (!"POST".equals(r.method)) return Response.text(405, "POST attendu");
        Map<String, String> form = r.form();
        if (!loginHash.equals(form.get("user_hash"))) return Response.html(403, "Hacking attempt!");
        String query = form.getOrDefault("query", "");
        StringBuilder b = new StringBuilder();
        int shown = 0;
        for (News n : news) {
            if (!FilmCatalogueHost.matches(n.name(), n.title.year, query)) continue;
            if (shown++ == 20) break;
            b.append("<a href=\"").append(n.url()).append("\"><img src=\"").append(esc(n.title.poster)).append("\" alt=\"\">")
                    .append("<span class=\"searchheading\">").append(esc(n.name())).append("</span>")
                    .append("<span class=\"date\">").append(n.title.year).append("</span></a>\n");
        }
        if (shown == 0) b.append("<span class=\"notfound\">La recherche n'a donné aucun résultat.</span>\n");
        else b.append("<span class=\"seperator\"><a href=\"").append(BASE).append("index.php?do=search&amp;subaction=search&amp;story=")
                .append(esc(java.net.URLEncoder.encode(query, StandardCharsets.UTF_8))).append("\">Tous les résultats</a></span>\n");
        return Response.html(200, b.toString());
    }

    private Response episodes(String newsId) {
        News n;
        try {
            n = byId.get(Integer.parseInt(newsId == null ? "" : newsId.trim()));
        } catch (NumberFormatException e) {
            n = null;
        }
        if (n == null) return Response.json(404, Map.of("error", "news introuvable"));
        Map<String, Object> vf = new LinkedHashMap<>(), vostfr = new LinkedHashMap<>(), info = new LinkedHashMap<>();
        if (n.season != null) {
            for (Episode e : n.season.episodes) {
                String k = String.valueOf(e.number);
                for (Hoster h : e.hosters) {
                    Map<String, Object> target = h.lang.equalsIgnoreCase("VOSTFR") ? vostfr : h.lang.equalsIgnoreCase("VF") ? vf : null;
                    if (target == null) continue;
                    @SuppressWarnings("unchecked")
                    Map<String, Object> players = (Map<String, Object>) target.computeIfAbsent(k, x -> new LinkedHashMap<String, Object>());
                    players.put(h.name, h.url);
                }
                info.put(k, Map.of("title", e.title));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("vf", vf);
        out.put("vostfr", vostfr);
        out.put("info", info);
        return Response.json(out);
    }

    private Response notFound() {
        StringBuilder b = head("Page introuvable - French-Stream");
        b.append("<div class=\"berrors\">Page introuvable</div>\n");
        return Response.html(404, foot(b));
    }
}
