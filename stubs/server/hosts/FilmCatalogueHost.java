// FilmCatalogueHost: the plain local catalogue behind the four film-site stand-ins (FrenchStreamHost,
// CineStreamHost, MovixHost, DuLourdHost). It reads data/film-sites.json once (films, series and
// mangas with title, year, genres, actors, poster URL, the sites that carry them and their hoster
// links, shared or one site's own; series with seasons and episodes) and gives the site stand-ins
// the search filter, the listings and the paging they share.
//   img.example   each title's poster URL: a placeholder PNG (colour from the title); other paths 404
// Admin (straight to the stand-in): /__admin/film-catalogue/titles[?q=...&site=...].
package stubs.server.hosts;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class FilmCatalogueHost implements StubServer.Host {

    public static final String FRENCH_STREAM = "french-stream", CINESTREAM = "cinestream", MOVIX = "movix", DULOURD = "dulourd";

    public static final class Hoster {
        /** site: the one site that has this link; blank when every site carrying the title has it. */
        public final String name, lang, url, site;

        Hoster(Map<String, Object> m) {
            name = str(m.get("name"));
            lang = str(m.get("lang"));
            url = str(m.get("url"));
            site = str(m.get("site"));
        }
    }

    public static final class Episode {
        public final int number;
        public final String title;
        public final List<Hoster> hosters = new ArrayList<>();

        Episode(Map<String, Object> m) {
            number = num(m.get("number"));
            title = str(m.get("title"));
            for (Object h : list(m.get("hosters"))) hosters.add(new Hoster(map(h)));
        }
    }

    public static final class Season {
        public final Title series;
        public final int number;
        public final String added;
        public final List<Episode> episodes = new ArrayList<>();

        Season(Title series, Map<String, Object> m) {
            this.series = series;
            number = num(m.get("number"));
            added = m.get("added") == null ? series.added : str(m.get("added"));
            for (Object e : list(m.get("episodes"))) episodes.add(new Episode(map(e)));
        }

        public Episode episode(int n) {
            for (Episode e : episodes) if (e.number == n) return e;
            return null;
        }

        /** The title a site gives this season when it lists seasons on their own ("X - Saison 2"). */
        public String title() {
            return series.title + " - Saison " + number;
        }
    }

    public static final class Title {
        /** Position in the data file, from 1; the sites build their ids from it. */
        public final int index;
        public final String id, kind, title, poster, added, slug;
        public final int year;
        public final Integer boxOffice;
        public final List<String> genres = new ArrayList<>(), actors = new ArrayList<>(), sites = new ArrayList<>();
        public final List<Hoster> hosters = new ArrayList<>();
        public final List<Season> seasons = new ArrayList<>();

        Title(int index, Map<String, Object> m) {
            this.index = index;
            id = str(m.get("id"));
            kind = m.get("kind") == null ? "film" : str(m.get("kind"));
            title = str(m.get("title"));
            year = num(m.get("year"));
            poster = str(m.get("poster"));
            added = str(m.get("added"));
            boxOffice = m.get("boxOffice") == null ? null : num(m.get("boxOffice"));
            for (Object o : list(m.get("genres"))) genres.add(str(o));
            for (Object o : list(m.get("actors"))) actors.add(str(o));
            for (Object o : list(m.get("sites"))) sites.add(str(o));
            for (Object o : list(m.get("hosters"))) hosters.add(new Hoster(map(o)));
            for (Object o : list(m.get("seasons"))) seasons.add(new Season(this, map(o)));
            slug = slug(title);
        }

        public boolean isFilm() {
            return kind.equals("film");
        }

        public boolean on(String site) {
            return sites.isEmpty() || sites.contains(site);
        }

        /** The title's links on one site: the shared ones and that site's own. */
        public List<Hoster> hosters(String site) {
            List<Hoster> out = new ArrayList<>();
            for (Hoster h : hosters) if (h.site.isEmpty() || h.site.equals(site)) out.add(h);
            return out;
        }

        public Season season(int n) {
            for (Season s : seasons) if (s.number == n) return s;
            return null;
        }

        public boolean hasActor(String name) {
            for (String a : actors) if (norm(a).equals(norm(name))) return true;
            return false;
        }
    }

    public static final class Catalogue {
        public final int pageSize;
        public final Map<String, String> genres = new LinkedHashMap<>();
        public final List<Title> titles = new ArrayList<>();

        @SuppressWarnings("unchecked")
        Catalogue(Map<String, Object> data) {
            pageSize = data.get("pageSize") == null ? 18 : num(data.get("pageSize"));
            for (Object o : list(data.get("genres"))) genres.put(str(map(o).get("slug")), str(map(o).get("name")));
            int i = 1;
            for (Object o : list(data.get("titles"))) titles.add(new Title(i++, map(o)));
        }

        /** Titles a site carries that pass the filter, latest additions first. */
        public List<Title> latest(String site, Predicate<Title> filter) {
            List<Title> out = new ArrayList<>();
            for (Title t : titles) if (t.on(site) && filter.test(t)) out.add(t);
            out.sort(Comparator.comparing((Title t) -> t.added).reversed());
            return out;
        }

        /** Titles a site carries whose title matches the query (see matches). */
        public List<Title> search(String site, String query) {
            return latest(site, t -> matches(t.title, t.year, query));
        }

        public Title byId(String id) {
            for (Title t : titles) if (t.id.equals(id)) return t;
            return null;
        }

        public Title bySlug(String site, String slug) {
            for (Title t : titles) if (t.on(site) && t.slug.equals(slug)) return t;
            return null;
        }

        public Title byIndex(int index) {
            return index >= 1 && index <= titles.size() ? titles.get(index - 1) : null;
        }
    }

    private static final Map<String, Catalogue> loaded = new LinkedHashMap<>();

    /** The catalogue of this data directory, read once. */
    @SuppressWarnings("unchecked")
    public static synchronized Catalogue load(StubServer.Context ctx) throws Exception {
        String key = ctx.dataDir.toAbsolutePath().toString();
        Catalogue c = loaded.get(key);
        if (c == null) {
            c = new Catalogue((Map<String, Object>) ctx.readJson("film-sites.json"));
            loaded.put(key, c);
        }
        return c;
    }

    /** Lower case, no accents, every run of other characters a single space. */
    public static String norm(String s) {
        String d = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return d.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ").trim();
    }

    public static String slug(String s) {
        return norm(s).replace(' ', '-');
    }

    /**
     * The site search: every word of the query is found in the title (accents and case ignored),
     * a four-digit word may also be the year. A blank query matches nothing.
     */
    public static boolean matches(String title, int year, String query) {
        String q = norm(query);
        if (q.isEmpty()) return false;
        String t = " " + norm(title) + " ";
        for (String w : q.split(" ")) {
            if (!t.contains(w) && !w.equals(String.valueOf(year))) return false;
        }
        return true;
    }

    /** Page n (from 1) of a list; null when the page lies past the end (page 1 always exists). */
    public static <T> List<T> page(List<T> all, int n, int size) {
        int from = (n - 1) * size;
        if (n < 1 || (n > 1 && from >= all.size())) return null;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    public static String esc(String s) {
        return StubServer.escapeHtml(s == null ? "" : s);
    }

    public static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(str(o).trim());
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : List.of();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Map.of();
    }

    // ── the catalogue as a host: the posters, an admin listing ──────────

    public static final String POSTERS = "img.example";

    private Catalogue catalogue;

    @Override
    public String id() {
        return "film-catalogue";
    }

    @Override
    public List<String> names() {
        return List.of(POSTERS);
    }

    @Override
    public void init(StubServer.Context context) throws Exception {
        catalogue = load(context);
    }

    @Override
    public Response handle(Request request) {
        for (Title t : catalogue.titles) {
            if (t.poster.equals("https://" + POSTERS + request.path)) return Response.bytes("image/png", IptvHost.placeholderPng(t.title, 100, 150));
        }
        return Response.text(404, "not found");
    }

    @Override
    public Response admin(String action, Request r) {
        if (!action.equals("titles")) return null;
        String q = r.query().get("q");
        String site = r.query().get("site");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Title t : catalogue.titles) {
            if (q != null && !matches(t.title, t.year, q)) continue;
            if (site != null && !t.on(site)) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.id);
            m.put("kind", t.kind);
            m.put("title", t.title);
            m.put("year", t.year);
            m.put("sites", t.sites);
            out.add(m);
        }
        return Response.json(Map.of("ok", true, "titles", out));
    }
}
