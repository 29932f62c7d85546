// StubServer: a plain local stand-in for the app's own sign-in/device service and, host by host,
// the other servers the app calls (none of which can be reached here). It is no real proxy: it
// forwards nothing anywhere. The JVM's proxy settings (http.proxyHost/Port, https.proxyHost/Port)
// send the app's HttpURLConnection and jsoup requests here; plain-http requests (also those to the
// fixed IP addresses the code names, e.g. http://203.0.113.10/...) arrive in absolute form and are
// answered as the host they stand for; https requests arrive as CONNECT, and the TLS is ended here
// with a certificate made by keytool (one local CA, one server certificate naming every served
// host), the CA being written to a trust store the test or start JVM uses (javax.net.ssl.trustStore).
//
// Hosts: each served host is one small class in hosts/ (package stubs.server.hosts) implementing
// StubServer.Host, its data in data/. Run from source, this file compiles itself with hosts/*.java;
// in a test the classes are already on the class path. See README.md beside this file.
//
//   java stubs/server/StubServer.java [--port 8089] [--out DIR] [--root DIR] [--max-seconds N] [--key value ...]
//
// JDK 17, no dependencies, loopback only. State is kept in memory.
package stubs.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

public final class StubServer {

    /** Password of the key stores and of the trust store written to the out directory. */
    public static final String STORE_PASSWORD = "changeit";
    public static final int DEFAULT_PORT = 8089;
    private static final int IDLE_TIMEOUT_MS = 30_000;
    private static final int MAX_THREADS = 64;
    private static final int MAX_LOG = 500;

    // ─────────────────────────────────────────────────────────────────────
    // What a host is
    // ─────────────────────────────────────────────────────────────────────

    /** One served host (or group of host names). Classes in hosts/ implement it, with a public no-arg constructor. */
    public interface Host {
        /** Short id, used in the admin paths /__admin/&lt;id&gt;/... */
        String id();

        /** Host names and IP literals this host answers for (they all go into the server certificate). */
        List<String> names();

        /** Whether this host serves the path under that name (several hosts may share one IP). */
        default boolean serves(String host, String path) {
            return true;
        }

        /** Called once before serving: load data, read options. */
        default void init(Context context) throws Exception {
        }

        Response handle(Request request) throws Exception;

        /** Admin requests made straight to the stand-in: /__admin/&lt;id&gt;/&lt;action&gt;. Null = not found. */
        default Response admin(String action, Request request) throws Exception {
            return null;
        }
    }

    /** What a host gets at start: its data directory, the command-line options, a log and a timer. */
    public static final class Context {
        public final Path dataDir;
        public final Map<String, String> options;
        public final ScheduledExecutorService timer;
        private final StubServer server;

        Context(StubServer server, Path dataDir, Map<String, String> options, ScheduledExecutorService timer) {
            this.server = server;
            this.dataDir = dataDir;
            this.options = options;
            this.timer = timer;
        }

        /** Reads data/&lt;name&gt; as JSON (objects are Maps, arrays Lists). */
        public Object readJson(String name) throws IOException {
            return Json.parse(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
        }

        public String option(String key, String fallback) {
            String v = options.get(key);
            return v == null ? fallback : v;
        }

        public void log(String message) {
            server.log(message);
        }
    }

    /** One request, as the host it was meant for received it. */
    public static final class Request {
        public final String method;
        public final String scheme;
        /** The host name (or IP literal) the request was addressed to, lower case, no port. */
        public String host;
        public final int port;
        public final String path;
        public final String rawQuery;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String scheme, String host, int port, String path, String rawQuery, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.scheme = scheme;
            this.host = host;
            this.port = port;
            this.path = path;
            this.rawQuery = rawQuery;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; null when it is not one. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> jsonObject() {
            try {
                Object o = Json.parse(text());
                return o instanceof Map ? (Map<String, Object>) o : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        public Map<String, String> query() {
            return decodeForm(rawQuery);
        }

        /** Form fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return decodeForm(text());
        }

        /** A query parameter, else a form field, else null. */
        public String param(String name) {
            String v = query().get(name);
            if (v == null && !"GET".equals(method)) v = form().get(name);
            return v;
        }

        public String url() {
            return scheme + "://" + host + path + (rawQuery == null ? "" : "?" + rawQuery);
        }
    }

    /** One answer. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) {
            return json(200, value);
        }

        public static Response json(int status, Object value) {
            return new Response(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(int status, String html) {
            return new Response(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String contentType, byte[] body) {
            return new Response(200, contentType, body);
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Start and stop
    // ─────────────────────────────────────────────────────────────────────

    private final Path root;
    private final Path out;
    private final Map<String, String> options;
    private final List<Host> hosts = new ArrayList<>();
    private final Deque<Map<String, Object>> requestLog = new ArrayDeque<>();
    private final ScheduledExecutorService timer;
    private final ThreadPoolExecutor workers;
    private ServerSocket serverSocket;
    private SSLSocketFactory tlsFactory;
    private volatile boolean running;
    private boolean quiet;

    private StubServer(Path root, Path out, Map<String, String> options) {
        this.root = root.toAbsolutePath().normalize();
        this.out = out.toAbsolutePath().normalize();
        this.options = options;
        this.quiet = "true".equals(options.get("quiet"));
        this.timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stub-timer"));
        this.workers = new ThreadPoolExecutor(0, MAX_THREADS, 30, TimeUnit.SECONDS, new SynchronousQueue<>(), r -> daemon(r, "stub-conn"));
    }

    /**
     * Starts the stand-in on 127.0.0.1:port (0 = any free port), with the hosts of root/hosts and
     * the data of root/data, writing its key material and trust store into out.
     */
    public static StubServer start(int port, Path root, Path out, Map<String, String> options) throws Exception {
        StubServer s = new StubServer(root, out, options == null ? Map.of() : options);
        s.loadHosts();
        s.tlsFactory = s.makeTls();
        s.serverSocket = new ServerSocket();
        s.serverSocket.setReuseAddress(true);
        s.serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        s.running = true;
        s.writeProxyProperties();
        Thread acceptor = new Thread(s::acceptLoop, "stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        s.log("listening on 127.0.0.1:" + s.port() + " for " + s.servedNames());
        return s;
    }

    /** Starts with the defaults: root = the directory holding this source (stubs/server), out = root/out. */
    public static StubServer start(int port) throws Exception {
        Path root = findRoot(null);
        return start(port, root, root.resolve("out"), Map.of("quiet", "true"));
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public Path trustStore() {
        return out.resolve("truststore.p12");
    }

    public Path caPem() {
        return out.resolve("ca.pem");
    }

    /** The JVM properties that send a JVM's HTTP(S) through this stand-in and make it trust its certificate. */
    public Properties proxyProperties() {
        Properties p = new Properties();
        p.setProperty("http.proxyHost", "127.0.0.1");
        p.setProperty("http.proxyPort", String.valueOf(port()));
        p.setProperty("https.proxyHost", "127.0.0.1");
        p.setProperty("https.proxyPort", String.valueOf(port()));
        p.setProperty("javax.net.ssl.trustStore", trustStore().toString());
        p.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        p.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return p;
    }

    /** Sets proxyProperties() on this JVM (before its first https connection, for the trust store). */
    public StubServer useAsProxy() {
        proxyProperties().forEach((k, v) -> System.setProperty((String) k, (String) v));
        return this;
    }

    /** The host object of that class, to read or change its state from a test. */
    public <T extends Host> T host(Class<T> type) {
        for (Host h : hosts) if (type.isInstance(h)) return type.cast(h);
        throw new IllegalArgumentException("no host " + type.getName());
    }

    public Host host(String id) {
        for (Host h : hosts) if (h.id().equals(id)) return h;
        return null;
    }

    /** The last requests served (method, url, status, host), oldest first. */
    public List<Map<String, Object>> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
        timer.shutdownNow();
        log("stopped");
    }

    // ─────────────────────────────────────────────────────────────────────
    // Command line
    // ─────────────────────────────────────────────────────────────────────

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (!a.startsWith("--")) throw new IllegalArgumentException("unexpected argument " + a);
            String key = a.substring(2);
            String value = "true";
            int eq = key.indexOf('=');
            if (eq >= 0) {
                value = key.substring(eq + 1);
                key = key.substring(0, eq);
            } else if (i + 1 < args.length && !args[i + 1].startsWith("--")) {
                value = args[++i];
            }
            opts.put(key, value);
        }
        if (opts.containsKey("help")) {
            System.out.println("java stubs/server/StubServer.java [--port 8089] [--out DIR] [--root DIR] [--max-seconds N] [--quiet] [--<host option> value]");
            return;
        }
        Path root = findRoot(opts.get("root"));
        Path out = Path.of(opts.getOrDefault("out", root.resolve("out").toString()));
        ClassLoader own = StubServer.class.getClassLoader();
        if (own != null && own.getClass().getName().contains("MemoryClassLoader")) {
            // Run from source: compile this file with hosts/*.java and run that build.
            relaunchCompiled(root, args);
            return;
        }
        int port = Integer.parseInt(opts.getOrDefault("port", String.valueOf(DEFAULT_PORT)));
        StubServer s = start(port, root, out, opts);
        System.out.println("stand-in ready on 127.0.0.1:" + s.port());
        System.out.println("trust store: " + s.trustStore() + " (password " + STORE_PASSWORD + "), CA for curl: " + s.caPem());
        System.out.println("JVM properties (also in " + s.out.resolve("proxy.properties") + "):");
        System.out.println("  " + s.proxyProperties().entrySet().stream().map(e -> "-D" + e.getKey() + "=" + e.getValue()).sorted().collect(Collectors.joining(" ")));
        System.out.flush();
        long max = Long.parseLong(opts.getOrDefault("max-seconds", "0"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        if (max > 0) {
            Thread.sleep(max * 1000);
            System.exit(0);
        } else {
            Thread.currentThread().join();
        }
    }

    private static Path findRoot(String given) {
        if (given != null) return Path.of(given).toAbsolutePath().normalize();
        for (Path p : List.of(Path.of("stubs/server"), Path.of("."), Path.of("/work/main/stubs/server"))) {
            if (Files.isRegularFile(p.resolve("StubServer.java"))) return p.toAbsolutePath().normalize();
        }
        throw new IllegalStateException("cannot find stubs/server (pass --root DIR)");
    }

    private static void relaunchCompiled(Path root, String[] args) throws Exception {
        Path classes = Files.createTempDirectory("stubserver-classes");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                deleteTree(classes);
            } catch (IOException ignored) {
            }
        }));
        List<String> sources = new ArrayList<>();
        sources.add(root.resolve("StubServer.java").toString());
        sources.addAll(hostSources(root).stream().map(Path::toString).collect(Collectors.toList()));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<String> javacArgs = new ArrayList<>(List.of("-nowarn", "-encoding", "UTF-8", "-d", classes.toString()));
        javacArgs.addAll(sources);
        int rc = javac.run(null, null, null, javacArgs.toArray(new String[0]));
        if (rc != 0) throw new IllegalStateException("compiling the stand-in's hosts failed (rc=" + rc + ")");
        URLClassLoader loader = new URLClassLoader(new URL[]{classes.toUri().toURL()}, ClassLoader.getPlatformClassLoader());
        Thread.currentThread().setContextClassLoader(loader);
        Method main = loader.loadClass(StubServer.class.getName()).getMethod("main", String[].class);
        main.invoke(null, (Object) args);
    }

    private static List<Path> hostSources(Path root) throws IOException {
        Path dir = root.resolve("hosts");
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.getFileName().toString().endsWith(".java")).sorted().collect(Collectors.toList());
        }
    }

    private void loadHosts() throws Exception {
        Path data = root.resolve("data");
        Context ctx = new Context(this, data, options, timer);
        for (Path src : hostSources(root)) {
            String simple = src.getFileName().toString().replaceFirst("\\.java$", "");
            Class<?> c = Class.forName("stubs.server.hosts." + simple, true, StubServer.class.getClassLoader());
            Host h = (Host) c.getDeclaredConstructor().newInstance();
            h.init(ctx);
            hosts.add(h);
        }
        if (hosts.isEmpty()) throw new IllegalStateException("no hosts in " + root.resolve("hosts"));
    }

    private Set<String> servedNames() {
        Set<String> names = new TreeSet<>();
        for (Host h : hosts) for (String n : h.names()) names.add(n.toLowerCase(Locale.ROOT));
        return names;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Certificates (keytool): one CA kept across runs, one server certificate for all names
    // ─────────────────────────────────────────────────────────────────────

    private SSLSocketFactory makeTls() throws Exception {
        Files.createDirectories(out);
        Path ca = out.resolve("ca.p12"), caPem = out.resolve("ca.pem"), trust = out.resolve("truststore.p12");
        Path server = out.resolve("server.p12"), csr = out.resolve("server.csr"), crt = out.resolve("server.crt");
        Path namesFile = out.resolve("server-names.txt");
        String wanted = String.join("\n", servedNames());
        try (FileChannel ch = FileChannel.open(out.resolve(".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock ignored = ch.lock()) {
            if (!Files.exists(ca) || !Files.exists(caPem) || !Files.exists(trust)) {
                for (Path p : List.of(ca, caPem, trust, server, namesFile)) Files.deleteIfExists(p);
                keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=CeryStream local stand-in CA", "-ext", "bc:c", "-keystore", ca.toString(),
                        "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
                keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", ca.toString(), "-storepass", STORE_PASSWORD, "-file", caPem.toString());
                keytool("-importcert", "-noprompt", "-alias", "stub-ca", "-file", caPem.toString(), "-keystore", trust.toString(),
                        "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
            }
            boolean fresh = Files.exists(server) && Files.exists(namesFile) && Files.readString(namesFile).equals(wanted);
            if (!fresh) {
                for (Path p : List.of(server, csr, crt, namesFile)) Files.deleteIfExists(p);
                String san = servedNames().stream().map(n -> (isIpLiteral(n) ? "ip:" : "dns:") + n).collect(Collectors.joining(","));
                String cn = servedNames().stream().filter(n -> !isIpLiteral(n)).findFirst().orElse("localhost");
                keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "825",
                        "-dname", "CN=" + cn, "-keystore", server.toString(), "-storetype", "PKCS12",
                        "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
                keytool("-certreq", "-alias", "server", "-keystore", server.toString(), "-storepass", STORE_PASSWORD, "-file", csr.toString());
                keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", ca.toString(), "-storepass", STORE_PASSWORD,
                        "-infile", csr.toString(), "-outfile", crt.toString(), "-validity", "825",
                        "-ext", "SAN=" + san, "-ext", "EKU=serverAuth", "-ext", "KU=digitalSignature,keyEncipherment");
                keytool("-importcert", "-noprompt", "-alias", "ca", "-file", caPem.toString(), "-keystore", server.toString(), "-storepass", STORE_PASSWORD);
                keytool("-importcert", "-noprompt", "-alias", "server", "-file", crt.toString(), "-keystore", server.toString(), "-storepass", STORE_PASSWORD);
                Files.writeString(namesFile, wanted);
                log("made a server certificate for " + servedNames());
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(server)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        // Under Robolectric, a test runs with Conscrypt as the first security provider, and SunJSSE
        // classes first used then fail to start (their EC groups go through Conscrypt). So: started
        // inside a test, the TLS end is Conscrypt's; started before (e.g. in @BeforeClass), it is
        // SunJSSE's, its classes started here at once, while the provider list is still the JDK's.
        Provider first = Security.getProviders()[0];
        SSLContext ctx = first.getName().equals("Conscrypt") ? SSLContext.getInstance("TLS", first) : SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine().getSession();
        return ctx.getSocketFactory();
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            p.destroy();
            throw new IOException("keytool " + args[0] + " failed: " + output);
        }
    }

    private static boolean isIpLiteral(String name) {
        return name.matches("\\d{1,3}(\\.\\d{1,3}){3}") || name.contains(":");
    }

    private void writeProxyProperties() throws IOException {
        StringBuilder sb = new StringBuilder("# JVM properties for the stand-in on port " + port() + "\n");
        proxyProperties().entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).sorted().forEach(l -> sb.append(l).append('\n'));
        Files.writeString(out.resolve("proxy.properties"), sb.toString());
    }

    // ─────────────────────────────────────────────────────────────────────
    // HTTP
    // ─────────────────────────────────────────────────────────────────────

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                try {
                    workers.execute(() -> serve(s));
                } catch (RuntimeException busy) {
                    s.close();
                }
            } catch (IOException e) {
                if (running) log("accept failed: " + e);
            }
        }
    }

    private static final class Head {
        String method, target, version;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    private void serve(Socket socket) {
        Socket sock = socket;
        try {
            sock.setSoTimeout(IDLE_TIMEOUT_MS);
            // Unbuffered until a CONNECT is answered, so no byte of the TLS handshake is read ahead.
            InputStream in = sock.getInputStream();
            OutputStream outStream = new BufferedOutputStream(sock.getOutputStream());
            String tunnelHost = null;
            int tunnelPort = 0;
            while (running) {
                Head head = readHead(in);
                if (head == null) return;
                if (tunnelHost == null && "CONNECT".equals(head.method)) {
                    String hp = head.target;
                    int colon = hp.lastIndexOf(':');
                    String host = (colon > 0 ? hp.substring(0, colon) : hp).toLowerCase(Locale.ROOT).replace("[", "").replace("]", "");
                    int port = colon > 0 ? Integer.parseInt(hp.substring(colon + 1)) : 443;
                    if (!servedNames().contains(host)) {
                        record("CONNECT", "https://" + hp, 502, null);
                        log("CONNECT " + hp + " -> 502 (no stand-in for this host)");
                        writeRaw(outStream, "HTTP/1.1 502 No stand-in for " + host + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                        return;
                    }
                    writeRaw(outStream, "HTTP/1.1 200 Connection Established\r\n\r\n");
                    SSLSocket tls = (SSLSocket) tlsFactory.createSocket(sock, host, port, true);
                    tls.setUseClientMode(false);
                    tls.startHandshake();
                    sock = tls;
                    in = new BufferedInputStream(tls.getInputStream());
                    outStream = new BufferedOutputStream(tls.getOutputStream());
                    tunnelHost = host;
                    tunnelPort = port;
                    continue;
                }
                if ("100-continue".equalsIgnoreCase(head.headers.get("expect"))) {
                    writeRaw(outStream, "HTTP/1.1 100 Continue\r\n\r\n");
                }
                byte[] body = readBody(in, head.headers);
                Response resp = dispatch(head, body, tunnelHost, tunnelPort);
                String conn = head.headers.getOrDefault("connection", head.headers.getOrDefault("proxy-connection", ""));
                boolean keepAlive = "HTTP/1.1".equals(head.version) ? !"close".equalsIgnoreCase(conn) : "keep-alive".equalsIgnoreCase(conn);
                writeResponse(outStream, resp, keepAlive, "HEAD".equals(head.method));
                if (!keepAlive) return;
            }
        } catch (SocketTimeoutException | EOFException | SocketException ignored) {
            // idle keep-alive connection, or the client went away
        } catch (IOException e) {
            log("connection error: " + e);
        } finally {
            try {
                sock.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Response dispatch(Head head, byte[] body, String tunnelHost, int tunnelPort) {
        String target = head.target;
        String scheme, uriHost, pathAndQuery;
        int port;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI u = URI.create(target);
            scheme = u.getScheme();
            uriHost = u.getHost() == null ? "" : u.getHost();
            port = u.getPort() > 0 ? u.getPort() : ("https".equals(scheme) ? 443 : 80);
            pathAndQuery = u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath();
            if (u.getRawQuery() != null) pathAndQuery += "?" + u.getRawQuery();
        } else {
            scheme = tunnelHost != null ? "https" : "http";
            uriHost = tunnelHost != null ? tunnelHost : "";
            port = tunnelHost != null ? tunnelPort : 80;
            pathAndQuery = target;
        }
        int q = pathAndQuery.indexOf('?');
        String path = q >= 0 ? pathAndQuery.substring(0, q) : pathAndQuery;
        String rawQuery = q >= 0 ? pathAndQuery.substring(q + 1) : null;
        String hostHeader = stripPort(head.headers.getOrDefault("host", ""));

        Request req = new Request(head.method, scheme, uriHost.toLowerCase(Locale.ROOT), port, path, rawQuery, head.headers, body);
        Response resp;
        String servedBy = null;
        try {
            if (tunnelHost == null && uriHost.isEmpty() && path.startsWith("/__admin")) {
                req.host = "127.0.0.1";
                servedBy = "admin";
                resp = admin(path, req);
            } else {
                resp = null;
                Set<String> candidates = new LinkedHashSet<>();
                if (!hostHeader.isEmpty()) candidates.add(hostHeader);
                if (!uriHost.isEmpty()) candidates.add(uriHost.toLowerCase(Locale.ROOT));
                outer:
                for (String c : candidates) {
                    for (Host h : hosts) {
                        if (h.names().contains(c) && h.serves(c, path)) {
                            req.host = c;
                            servedBy = h.id();
                            resp = h.handle(req);
                            break outer;
                        }
                    }
                }
                if (servedBy == null) {
                    // A host nothing stands in for is unreachable (502); a known host's unknown path is a 404.
                    boolean known = candidates.stream().anyMatch(servedNames()::contains);
                    resp = Response.text(known ? 404 : 502, "no stand-in for " + String.join(", ", candidates) + path);
                }
            }
        } catch (Exception e) {
            resp = Response.json(500, Map.of("ok", false, "error", String.valueOf(e)));
            log("handler error for " + req.url() + ": " + e);
        }
        if (resp == null) resp = Response.json(404, Map.of("ok", false, "error", "not found: " + path));
        record(head.method, req.url(), resp.status, servedBy);
        log(head.method + " " + req.url() + " -> " + resp.status + (servedBy == null ? " (no stand-in)" : " [" + servedBy + "]"));
        return resp;
    }

    private Response admin(String path, Request req) throws Exception {
        String rest = path.substring("/__admin".length());
        if (rest.isEmpty() || rest.equals("/")) {
            List<Object> list = new ArrayList<>();
            for (Host h : hosts) list.add(Map.of("id", h.id(), "names", h.names()));
            return Response.json(Map.of("ok", true, "port", port(), "hosts", list, "trustStore", trustStore().toString()));
        }
        if (rest.equals("/requests")) return Response.json(Map.of("ok", true, "requests", requests()));
        String[] parts = rest.substring(1).split("/", 2);
        Host h = host(parts[0]);
        if (h == null) return null;
        return h.admin(parts.length > 1 ? parts[1] : "", req);
    }

    private static String stripPort(String host) {
        String h = host.trim().toLowerCase(Locale.ROOT);
        if (h.startsWith("[")) {
            int end = h.indexOf(']');
            return end > 0 ? h.substring(1, end) : h;
        }
        int colon = h.lastIndexOf(':');
        return colon > 0 && h.indexOf(':') == colon ? h.substring(0, colon) : h;
    }

    private static Head readHead(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in);
        if (line == null) return null;
        String[] parts = line.split(" ");
        if (parts.length < 3) throw new IOException("bad request line: " + line);
        Head h = new Head();
        h.method = parts[0].toUpperCase(Locale.ROOT);
        h.target = parts[1];
        h.version = parts[2];
        for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
            int c = l.indexOf(':');
            if (c > 0) h.headers.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
        }
        return h;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
            if (b.size() > 65536) throw new IOException("header line too long");
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.getOrDefault("transfer-encoding", ""))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) throw new EOFException();
                int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
                        // trailers are ignored
                    }
                    return b.toByteArray();
                }
                b.write(in.readNBytes(size));
                readLine(in);
            }
        }
        String len = headers.get("content-length");
        if (len == null) return new byte[0];
        int n = Integer.parseInt(len.trim());
        byte[] body = in.readNBytes(n);
        if (body.length < n) throw new EOFException();
        return body;
    }

    private static void writeRaw(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static void writeResponse(OutputStream out, Response r, boolean keepAlive, boolean head) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
        if (r.contentType != null) sb.append("Content-Type: ").append(r.contentType).append("\r\n");
        sb.append("Content-Length: ").append(r.body.length).append("\r\n");
        for (Map.Entry<String, String> e : r.headers.entrySet()) sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        sb.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!head) out.write(r.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 410: return "Gone";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            default: return "Status";
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Small helpers
    // ─────────────────────────────────────────────────────────────────────

    private void record(String method, String url, int status, String host) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("time", LocalTime.now().format(DateTimeFormatter.ISO_LOCAL_TIME));
        e.put("method", method);
        e.put("url", url);
        e.put("status", status);
        e.put("host", host);
        synchronized (requestLog) {
            requestLog.addLast(e);
            while (requestLog.size() > MAX_LOG) requestLog.removeFirst();
        }
    }

    void log(String message) {
        if (!quiet) System.out.println("[stub " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")) + "] " + message);
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Collections.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    public static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException bad) {
                m.put(k, v);
            }
        }
        return m;
    }

    public static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ─────────────────────────────────────────────────────────────────────
    // JSON (objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double)
    // ─────────────────────────────────────────────────────────────────────

    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        public static Object parse(String text) {
            Json p = new Json(text);
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.error("trailing characters");
            return v;
        }

        public static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof String) {
                quote(sb, (String) v);
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof Iterable) {
                sb.append('[');
                boolean first = true;
                for (Object o : (Iterable<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else {
                quote(sb, v.toString());
            }
        }

        private static void quote(StringBuilder sb, String str) {
            sb.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }

        private RuntimeException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            if (i >= s.length()) throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (peek('}')) return m;
                do {
                    ws();
                    if (s.charAt(i) != '"') throw error("expected a key");
                    String k = string();
                    ws();
                    expect(':');
                    ws();
                    m.put(k, value());
                    ws();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (peek(']')) return l;
                do {
                    ws();
                    l.add(value());
                    ws();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw error("unexpected character");
            if (num.matches("-?\\d+")) return Long.parseLong(num);
            return Double.parseDouble(num);
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw error("expected '" + c + "'");
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c < 0x20) throw error("control character in string");
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }
    }
}
