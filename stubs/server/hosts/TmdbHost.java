// TmdbHost: a plain local stand-in for the TMDB calls the app makes (TmdbSearchTask, DispatchTask,
// MenuDismissHandler, AppUtils.parsePersonResults/parseCollectionResults, DeviceInfo.fetchTmdb*),
// served by StubServer from the small data set data/tmdb.json. The api_key is not checked.
//   api.themoviedb.org /3/search/{person,collection,movie,tv}?query=   filtered by the query
//                      /3/collection/{id}, /3/person/{id}[/movie_credits|/tv_credits],
//                      /3/movie/{id}, /3/tv/{id} (append_to_response=credits adds the credits)
//   image.tmdb.org     /t/p/{size}/{file}: a placeholder PNG (colour from the file name)
// An unknown id gets TMDB's 404 {success:false, status_code:34}. Admin: /__admin/tmdb/searches.
package stubs.server.hosts;

import java.text.Normalizer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.StubServer;
import stubs.server.StubServer.Request;
import stubs.server.StubServer.Response;

public final class TmdbHost implements StubServer.Host {

    public static final String API = "api.themoviedb.org";
    public static final String IMAGES = "image.tmdb.org";
    static final Pattern ID_PATH = Pattern.compile("^/3/(collection|person|movie|tv)/(\\d+)(/movie_credits|/tv_credits)?$");

    private final Map<Integer, Map<String, Object>> people = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> collections = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> movies = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> tv = new LinkedHashMap<>();
    private final Deque<String> searches = new ArrayDeque<>();

    @Override
    public String id() {
        return "tmdb";
    }

    @Override
    public List<String> names() {
        return List.of(API, IMAGES);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void init(StubServer.Context context) throws Exception {
        Map<String, Object> data = (Map<String, Object>) context.readJson("tmdb.json");
        load(data, "people", people);
        load(data, "collections", collections);
        load(data, "movies", movies);
        load(data, "tv", tv);
    }

    @SuppressWarnings("unchecked")
    private static void load(Map<String, Object> data, String key, Map<Integer, Map<String, Object>> into) {
        for (Object o : (List<Object>) data.getOrDefault(key, List.of())) {
            Map<String, Object> m = (Map<String, Object>) o;
            into.put(((Number) m.get("id")).intValue(), m);
        }
    }

    @Override
    public Response handle(Request r) {
        if (r.host.equals(IMAGES)) {
            return r.path.startsWith("/t/p/") ? Response.bytes("image/png", IptvHost.placeholderPng(r.path.substring(r.path.lastIndexOf('/')), 100, 150)) : null;
        }
        if (!r.path.startsWith("/3/")) return notFound();
        String query = r.query().getOrDefault("query", "");
        switch (r.path) {
            case "/3/search/person":
                log("person " + query);
                return page(search(people.values(), query, "name", "name", null, null), this::personResult);
            case "/3/search/collection":
                log("collection " + query);
                return page(search(collections.values(), query, "name", "name", null, null), this::collectionResult);
            case "/3/search/movie":
                log("movie " + query);
                return page(search(movies.values(), query, "title", "original_title", "release_date", r.query().get("year")), this::movieResult);
            case "/3/search/tv":
                log("tv " + query);
                return page(search(tv.values(), query, "name", "original_name", "first_air_date", r.query().get("first_air_date_year")), this::tvResult);
            default:
                break;
        }
        Matcher m = ID_PATH.matcher(r.path);
        if (!m.matches()) return notFound();
        int id = Integer.parseInt(m.group(2));
        String sub = m.group(3);
        boolean credits = r.query().getOrDefault("append_to_response", "").contains("credits");
        switch (m.group(1)) {
            case "collection":
                return collections.containsKey(id) ? Response.json(collection(collections.get(id))) : notFound();
            case "person": {
                Map<String, Object> p = people.get(id);
                if (p == null) return notFound();
                if (sub == null) return Response.json(personResult(p));
                return Response.json(personCredits(id, sub.equals("/movie_credits")));
            }
            case "movie":
                return movies.containsKey(id) && sub == null ? Response.json(details(movies.get(id), false, credits)) : notFound();
            default:
                return tv.containsKey(id) && sub == null ? Response.json(details(tv.get(id), true, credits)) : notFound();
        }
    }

    // ── search ──────────────────────────────────────────────────────────

    /** Items whose name (or original name) holds every word of the query, most popular first. */
    private static List<Map<String, Object>> search(Iterable<Map<String, Object>> items, String query, String nameKey, String originalKey,
                                                    String dateKey, String year) {
        List<Map<String, Object>> out = new ArrayList<>();
        String[] words = fold(query).split("[^a-z0-9]+");
        boolean any = false;
        for (String w : words) any |= !w.isEmpty();
        if (!any) return out;
        for (Map<String, Object> item : items) {
            String hay = fold(str(item.get(nameKey)) + " " + str(item.get(originalKey)));
            boolean all = true;
            for (String w : words) if (!w.isEmpty() && !hay.contains(w)) all = false;
            if (all && year != null && !year.isBlank() && dateKey != null && !str(item.get(dateKey)).startsWith(year.trim())) all = false;
            if (all) out.add(item);
        }
        out.sort(Comparator.comparingDouble((Map<String, Object> i) -> num(i.get("popularity"))).reversed());
        return out;
    }

    /** Lower case, accents dropped. */
    static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private Response page(List<Map<String, Object>> found, java.util.function.Function<Map<String, Object>, Map<String, Object>> shape) {
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> f : found) results.add(shape.apply(f));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("page", 1);
        m.put("results", results);
        m.put("total_pages", results.isEmpty() ? 0 : 1);
        m.put("total_results", results.size());
        return Response.json(m);
    }

    // ── shapes ──────────────────────────────────────────────────────────

    private Map<String, Object> personResult(Map<String, Object> p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("adult", false);
        m.put("id", p.get("id"));
        m.put("known_for_department", p.get("known_for_department"));
        m.put("name", p.get("name"));
        m.put("original_name", p.get("name"));
        m.put("popularity", p.get("popularity"));
        m.put("profile_path", p.get("profile_path"));
        List<Object> knownFor = new ArrayList<>();
        int id = ((Number) p.get("id")).intValue();
        for (Map<String, Object> mv : movies.values()) {
            if (knownFor.size() < 3 && castIds(mv).contains(id)) {
                Map<String, Object> k = movieResult(mv);
                k.put("media_type", "movie");
                knownFor.add(k);
            }
        }
        m.put("known_for", knownFor);
        return m;
    }

    private Map<String, Object> collectionResult(Map<String, Object> c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("adult", false);
        m.put("backdrop_path", c.get("backdrop_path"));
        m.put("id", c.get("id"));
        m.put("name", c.get("name"));
        m.put("original_language", "en");
        m.put("original_name", c.get("name"));
        m.put("overview", c.get("overview"));
        m.put("poster_path", c.get("poster_path"));
        return m;
    }

    private Map<String, Object> movieResult(Map<String, Object> mv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("adult", false);
        m.put("id", mv.get("id"));
        m.put("title", mv.get("title"));
        m.put("original_title", mv.get("original_title"));
        m.put("release_date", mv.get("release_date"));
        m.put("overview", mv.get("overview"));
        m.put("poster_path", mv.get("poster_path"));
        m.put("popularity", mv.get("popularity"));
        return m;
    }

    private Map<String, Object> tvResult(Map<String, Object> t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("adult", false);
        m.put("id", t.get("id"));
        m.put("name", t.get("name"));
        m.put("original_name", t.get("original_name"));
        m.put("first_air_date", t.get("first_air_date"));
        m.put("overview", t.get("overview"));
        m.put("poster_path", t.get("poster_path"));
        m.put("popularity", t.get("popularity"));
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> collection(Map<String, Object> c) {
        Map<String, Object> m = collectionResult(c);
        m.remove("adult");
        m.remove("original_language");
        m.remove("original_name");
        List<Object> parts = new ArrayList<>();
        for (Object id : (List<Object>) c.getOrDefault("parts", List.of())) {
            Map<String, Object> mv = movies.get(((Number) id).intValue());
            if (mv != null) parts.add(movieResult(mv));
        }
        m.put("parts", parts);
        return m;
    }

    private Map<String, Object> personCredits(int personId, boolean films) {
        List<Object> cast = new ArrayList<>();
        for (Map<String, Object> item : (films ? movies : tv).values()) {
            if (!castIds(item).contains(personId)) continue;
            Map<String, Object> c = films ? movieResult(item) : tvResult(item);
            c.put("character", "");
            c.put("credit_id", (films ? "m" : "t") + item.get("id") + "-" + personId);
            cast.add(c);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cast", cast);
        m.put("crew", List.of());
        m.put("id", personId);
        return m;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> details(Map<String, Object> item, boolean series, boolean withCredits) {
        Map<String, Object> m = series ? tvResult(item) : movieResult(item);
        List<Object> genres = new ArrayList<>();
        int g = 1;
        for (Object name : (List<Object>) item.getOrDefault("genres", List.of())) genres.add(Map.of("id", g++, "name", name));
        m.put("genres", genres);
        if (series) {
            List<Object> creators = new ArrayList<>();
            for (Object name : (List<Object>) item.getOrDefault("created_by", List.of())) creators.add(Map.of("name", name));
            m.put("created_by", creators);
        }
        if (withCredits) {
            List<Object> cast = new ArrayList<>();
            int order = 0;
            for (int pid : castIds(item)) {
                Map<String, Object> p = people.get(pid);
                if (p == null) continue;
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", pid);
                c.put("name", p.get("name"));
                c.put("character", "");
                c.put("profile_path", p.get("profile_path"));
                c.put("order", order++);
                cast.add(c);
            }
            List<Object> crew = new ArrayList<>();
            if (item.get("director") != null) crew.add(Map.of("name", item.get("director"), "job", "Director", "department", "Directing"));
            Map<String, Object> credits = new LinkedHashMap<>();
            credits.put("cast", cast);
            credits.put("crew", crew);
            m.put("credits", credits);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> castIds(Map<String, Object> item) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : (List<Object>) item.getOrDefault("cast", List.of())) ids.add(((Number) o).intValue());
        return ids;
    }

    private static Response notFound() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("status_code", 34);
        m.put("status_message", "The resource you requested could not be found.");
        return Response.json(404, m);
    }

    private synchronized void log(String search) {
        searches.addLast(search);
        while (searches.size() > 200) searches.removeFirst();
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    @Override
    public synchronized Response admin(String action, Request r) {
        if (action.equals("searches")) return Response.json(Map.of("ok", true, "searches", new ArrayList<>(searches)));
        return null;
    }
}
