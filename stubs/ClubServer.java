/*
 * Stand-in for the club's data server, which can't be had here. It serves the sample club in
 * stubs/<club slug>/ over HTTPS with the certificate in stubs/server.p12 (the one the app's trust
 * store res/raw/certstore holds): settings and league data (gzip bytes without a
 * Content-Encoding header), placeholder images, the news feed, the live ticker, result upload,
 * visitor registration and push registration, as the app's callers expect them.
 *
 * Start:  java stubs/ClubServer.java [port]   (default 8443, also -Dclub.port; from the project root)
 * Tests:  ClubServer.start() once per JVM (returns the base URL), stop() makes the server
 *         unreachable, failWith(status) makes it answer every request with that status
 *         (0 = normal again), state() holds what clients sent (its "ticker_open" overrides
 *         server.json's), moveGame(id, date) serves an upcoming game at another date.
 * A busy port is waited for (several test runs share this machine), up to -Dclub.wait seconds (600).
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings("unchecked")
public class ClubServer {

    private static final String PASSWORD = "clubserver";
    private static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
    /** "+3 17:00" in the data files: 17:00 three days from today. */
    private static final Pattern DAY_OFFSET = Pattern.compile("([+-]\\d+) (\\d{1,2}):(\\d{2})");
    private static final int[] COLOURS = {0x1565C0, 0x2E7D32, 0xC62828, 0xEF6C00, 0x6A1B9A, 0x00838F, 0x4E342E, 0x9E9D24};

    public static void main(String[] args) throws Exception {
        if (args.length > 0)
            System.setProperty("club.port", args[0]);
        shared().put("log", true);
        System.out.println("Club server (stand-in) at " + start() + "/cronenbergertg/ - data in " + root().getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---- running it (tests: one server per JVM, even across Robolectric's class loaders) -------

    /** JVM-wide: kept in the system properties, holding JDK types only. */
    private static Map<String, Object> shared() {
        Properties p = System.getProperties();
        synchronized (p) {
            Object m = p.get(ClubServer.class.getName());
            if (m == null)
                p.put(ClubServer.class.getName(), m = new ConcurrentHashMap<String, Object>());
            return (Map<String, Object>) m;
        }
    }

    /** What clients sent, by kind: ticker, tickerRequests, scores, visits, push, stats. */
    public static Map<String, Object> state() {
        return (Map<String, Object>) shared().computeIfAbsent("state", k -> new ConcurrentHashMap<String, Object>());
    }

    private static Map<String, Object> table(String name) {
        return (Map<String, Object>) state().computeIfAbsent(name, k -> new ConcurrentHashMap<String, Object>());
    }

    /** Starts the server unless it runs; returns its base URL, e.g. https://localhost:8443 */
    public static String start() throws Exception {
        Map<String, Object> s = shared();
        synchronized (s) {
            ServerSocket running = (ServerSocket) s.get("socket");
            if (running == null || running.isClosed()) {
                int port = Integer.getInteger("club.port", 8443);
                ServerSocket socket = bind(port);
                s.put("socket", socket);
                s.put("url", "https://localhost:" + port);
                Thread t = new Thread(() -> accept(socket), "club-server");
                t.setDaemon(true);
                t.start();
            }
            return (String) s.get("url");
        }
    }

    public static void stop() throws IOException {
        ServerSocket socket = (ServerSocket) shared().remove("socket");
        if (socket != null)
            socket.close();
    }

    public static void failWith(int status) {
        shared().put("fail", status);
    }

    /** The league data serves the upcoming game with this "id" at date (as in data.json, "+5 18:00"). */
    public static void moveGame(String id, String date) {
        table("moved").put(id, date);
    }

    private static File root() {
        String dir = System.getProperty("club.stubs");
        if (dir != null)
            return new File(dir);
        return new File("stubs/server.p12").isFile() ? new File("stubs") : new File(".");
    }

    private static ServerSocket bind(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(root(), "server.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        // the first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters the
        // JDK's own TLS can't use once Conscrypt is installed
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        long deadline = System.nanoTime() + Long.getLong("club.wait", 600) * 1_000_000_000L;
        while (true) {
            ServerSocket socket = tls.getServerSocketFactory().createServerSocket();
            try {
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                return socket;
            } catch (BindException busy) {
                socket.close();
                if (System.nanoTime() > deadline)
                    throw busy;
                System.out.println("Club server: port " + port + " is busy, waiting for it...");
                Thread.sleep(2000);
            }
        }
    }

    private static void accept(ServerSocket socket) {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "club-server-request");
            t.setDaemon(true);
            return t;
        });
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
        pool.shutdown();
    }

    // ---- HTTP/1.1, one request per connection (own code: the score upload needs its own reason phrase)

    private static final class Request {
        String method, path, host;
        Map<String, String> query, form;
    }

    private static final class Response {
        final int status;
        final String reason, type;
        final byte[] body;

        Response(int status, String reason, String type, byte[] body) {
            this.status = status;
            this.reason = reason;
            this.type = type;
            this.body = body;
        }
    }

    private static void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, matched = 0;
            while (matched < 4 && (b = in.read()) >= 0) {
                head.write(b);
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            String[] start = lines[0].split(" ");
            if (start.length < 2)
                return;
            Map<String, String> headers = new LinkedHashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0)
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Request r = new Request();
            r.method = start[0];
            int q = start[1].indexOf('?');
            r.path = q < 0 ? start[1] : start[1].substring(0, q);
            r.query = form(q < 0 ? "" : start[1].substring(q + 1));
            r.form = form(new String(body, StandardCharsets.UTF_8));
            r.host = headers.getOrDefault("host", "localhost");
            Response res;
            try {
                res = handle(r);
            } catch (Exception e) {
                e.printStackTrace();
                res = message(500, e.toString());
            }
            if (Boolean.TRUE.equals(shared().get("log")))
                System.out.println(r.method + " " + start[1] + " -> " + res.status);
            OutputStream out = c.getOutputStream();
            out.write(("HTTP/1.1 " + res.status + " " + res.reason + "\r\nContent-Type: " + res.type
                    + "\r\nContent-Length: " + res.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(res.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or did not trust the certificate
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 202: return "Accepted";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 422: return "Unprocessable Entity";
            case 429: return "Too Many Requests";
            case 500: return "Internal Server Error";
            default: return "Status " + status;
        }
    }

    private static Response json(int status, Object body) {
        return new Response(status, reason(status), "application/json; charset=utf-8", toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The visitor registration's reply shape, also used for plain errors: {"message": ..., "data": ...} */
    private static Response message(int status, Object message, Object... data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", String.valueOf(message));
        if (data.length > 0)
            m.put("data", data[0]);
        return json(status, m);
    }

    private static Response handle(Request r) throws Exception {
        Object fail = shared().get("fail");
        if (fail instanceof Integer && (Integer) fail > 0)
            return message((Integer) fail, "failure requested by a test");
        String[] parts = r.path.split("/");
        File club = parts.length == 3 ? new File(root(), parts[1]) : null;
        if (club == null || !new File(club, "settings.json").isFile())
            return message(404, "unknown address " + r.path);
        String base = "https://" + r.host;
        boolean post = r.method.equals("POST");
        switch (parts[2]) {
            case "settings":
                return gzip(settings(club, base));
            case "data":
                return gzip(data(club, r));
            case "files":
                return file(club, r.query.getOrDefault("name", ""));
            case "news":
                return news(club, base);
            case "ticker":
                synchronized (state()) {
                    return post ? tickerPost(club, r.form) : tickerGet(club, r.query);
                }
            case "score":
                synchronized (state()) {
                    return post ? score(club, r.form) : message(405, "POST only");
                }
            case "visitors":
                synchronized (state()) {
                    return post ? visit(club, r.query, r.form) : message(405, "POST only");
                }
            case "notifications":
                return post ? push(r.query, r.form) : message(405, "POST only");
            default:
                return message(404, "unknown address " + r.path);
        }
    }

    // ---- settings, league data, files, news ----------------------------------------------------

    private static Object read(File club, String name) throws IOException {
        return parseJson(new String(Files.readAllBytes(new File(club, name).toPath()), StandardCharsets.UTF_8));
    }

    /** Changes whenever settings.json does, so the app fetches the settings again. */
    private static String settingsStamp(File club) {
        return String.valueOf(new File(club, "settings.json").lastModified() / 1000);
    }

    private static Map<String, Object> settings(File club, String base) throws IOException {
        String text = new String(Files.readAllBytes(new File(club, "settings.json").toPath()), StandardCharsets.UTF_8);
        Map<String, Object> settings = (Map<String, Object>) parseJson(text.replace("{base}", base));
        ((Map<String, Object>) settings.get("s")).put("settings_last_modified", settingsStamp(club));
        return settings;
    }

    private static Map<String, Object> data(File club, Request r) throws IOException {
        if (!r.query.isEmpty())
            synchronized (state()) {
                ((List<Object>) state().computeIfAbsent("stats", k -> new ArrayList<Object>())).add(new LinkedHashMap<>(r.query));
            }
        Map<String, Object> data = (Map<String, Object>) read(club, "data.json");
        for (Object league : ((Map<String, Object>) data.get("l")).values())
            for (Object game : (List<Object>) ((Map<String, Object>) league).get("sc"))
                ((Map<String, Object>) game).computeIfPresent("d", (k, d) -> table("moved").getOrDefault(((Map<String, Object>) game).get("id"), d));
        data = (Map<String, Object>) datesOf(data);
        data.put("s", settingsStamp(club));
        return data;
    }

    private static Object datesOf(Object o) {
        if (o instanceof Map)
            ((Map<String, Object>) o).replaceAll((k, v) -> datesOf(v));
        else if (o instanceof List)
            ((List<Object>) o).replaceAll(ClubServer::datesOf);
        else if (o instanceof String && DAY_OFFSET.matcher((String) o).matches())
            return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX").format(dateOf((String) o));
        return o;
    }

    private static ZonedDateTime dateOf(String offset) {
        Matcher m = DAY_OFFSET.matcher(offset);
        m.matches();
        return LocalDate.now(ZONE).plusDays(Integer.parseInt(m.group(1)))
                .atTime(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).atZone(ZONE);
    }

    private static Response gzip(Object json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(bytes)) {
            z.write(toJson(json).getBytes(StandardCharsets.UTF_8));
        }
        return new Response(200, "OK", "application/octet-stream", bytes.toByteArray());
    }

    /** Files the settings list ("f") or the data name as images ({"f": name, "l": stamp}): plain PNGs. */
    private static Response file(File club, String name) throws IOException {
        List<String> known = new ArrayList<>(((Map<String, Object>) settings(club, "").get("f")).keySet());
        imageNames(read(club, "data.json"), known);
        if (!known.contains(name))
            return message(404, "no file " + name);
        boolean background = name.startsWith("bg");
        return new Response(200, "OK", "image/png", png(background ? 360 : 480, background ? 640 : 240,
                COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)]));
    }

    private static void imageNames(Object o, List<String> names) {
        if (o instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (m.get("f") instanceof String && m.containsKey("l"))
                names.add((String) m.get("f"));
            m.values().forEach(v -> imageNames(v, names));
        } else if (o instanceof List)
            ((List<Object>) o).forEach(v -> imageNames(v, names));
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished())
            packed.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(w);
        ihdr.writeInt(h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** RSS 2.0 with the item tags news/RssNewsParser reads, dated in the settings' feed format. */
    private static Response news(File club, String base) throws IOException {
        Map<String, Object> s = (Map<String, Object>) settings(club, base).get("s");
        SimpleDateFormat format = new SimpleDateFormat((String) s.get("news_feed_date_format"), new Locale((String) s.get("news_feed_date_locale")));
        format.setTimeZone(TimeZone.getTimeZone(ZONE));
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\""
                + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\" xmlns:app=\"" + base + "/rss-app\">\n<channel>\n");
        rss.append("<title>").append(xml((String) s.get("app_name"))).append("</title>\n<link>").append(xml(base)).append("</link>\n<description>News</description>\n");
        for (Object o : (List<Object>) read(club, "news.json")) {
            Map<String, Object> item = (Map<String, Object>) o;
            rss.append("<item>\n");
            tag(rss, "guid", xml((String) item.get("guid")));
            tag(rss, "title", xml((String) item.get("title")));
            String d = (String) item.get("d"); // a "d" that is no day offset is sent as it stands (a malformed date)
            tag(rss, "pubDate", DAY_OFFSET.matcher(d).matches() ? format.format(Date.from(dateOf(d).toInstant())) : xml(d));
            tag(rss, "author", xml((String) item.get("author")));
            tag(rss, "description", cdata((String) item.get("description")));
            tag(rss, "content:encoded", cdata((String) item.get("content")));
            tag(rss, "link", xml((String) item.get("link")));
            tag(rss, "app:linkText", xml((String) item.get("linkText")));
            tag(rss, "app:category", xml((String) item.get("category")));
            tag(rss, "app:sponsor", xml((String) item.get("sponsor")));
            rss.append("</item>\n");
        }
        rss.append("</channel>\n</rss>\n");
        return new Response(200, "OK", "application/rss+xml; charset=utf-8", rss.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void tag(StringBuilder rss, String tag, String text) {
        if (text != null && !text.isEmpty())
            rss.append('<').append(tag).append('>').append(text).append("</").append(tag).append(">\n");
    }

    private static String xml(String text) {
        return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String cdata(String text) {
        return text == null || text.isEmpty() ? null : "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    // ---- games ----------------------------------------------------------------------------------

    /** A game of the data file: its JSON, "result", the league's "teams" and the club side's squad. */
    private static Map<String, Object> game(File club, String leagueId, String gameId) throws IOException {
        Map<String, Object> data = (Map<String, Object>) read(club, "data.json");
        Map<String, Object> league = (Map<String, Object>) ((Map<String, Object>) data.get("l")).get(leagueId);
        if (league == null || gameId == null)
            return null;
        for (String list : new String[]{"r", "sc"}) {
            for (Object o : (List<Object>) league.get(list)) {
                Map<String, Object> game = (Map<String, Object>) o;
                if (!gameId.equals(game.get("id")))
                    continue;
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("json", game);
                g.put("result", list.equals("r"));
                g.put("teams", league.get("t"));
                Map<String, Object> settings = settings(club, "");
                List<Object> leagues = (List<Object>) settings.get("l");
                for (Object group : (List<Object>) settings.get("g")) {
                    for (Object l : (List<Object>) ((Map<String, Object>) group).get("l")) {
                        Object index = ((Map<String, Object>) l).get("p");
                        Map<String, Object> inLeague = (Map<String, Object>) leagues.get(((Long) index).intValue());
                        if (!leagueId.equals(inLeague.get("i")))
                            continue;
                        Object clubName = inLeague.get("cn") != null ? inLeague.get("cn") : ((Map<String, Object>) settings.get("s")).get("own_club_name");
                        Map<String, Object> team = (Map<String, Object>) ((Map<String, Object>) data.get("g")).get(((Map<String, Object>) group).get("i"));
                        if (team != null && team.get("sq") instanceof Map) {
                            Map<String, Object> teams = (Map<String, Object>) league.get("t");
                            g.put("squad", team.get("sq"));
                            g.put("side", clubName.equals(teams.get(game.get("tH"))) ? "h" : clubName.equals(teams.get(game.get("tG"))) ? "g" : null);
                        }
                    }
                }
                return g;
            }
        }
        return null;
    }

    private static Map<String, Object> serverSettings(File club) throws IOException {
        return (Map<String, Object>) read(club, "server.json");
    }

    private static int number(String text) {
        return Integer.parseInt(text.trim());
    }

    // ---- live ticker ----------------------------------------------------------------------------

    private static final int GOAL = 1, YELLOW = 2, RED = 3, TWO_MIN = 4, HALFTIME = 7, END = 8, YELLOW_RED = 12,
            PENALTY_GOAL = 15, PENALTY_MISSED = 16, PENALTY_PARRIED = 17, BLUE = 19, CORNER_GOAL = 23;

    private static Map<String, Object> ticker(String leagueId, String gameId) {
        return (Map<String, Object>) table("ticker").computeIfAbsent(leagueId + "/" + gameId, k -> {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("events", new ArrayList<Object>());
            t.put("viewers", new LinkedHashMap<String, Object>());
            return t;
        });
    }

    private static boolean mayTick(File club, String client) throws IOException {
        Map<String, Object> request = (Map<String, Object>) table("tickerRequests").get(client);
        return Boolean.TRUE.equals(state().getOrDefault("ticker_open", serverSettings(club).get("ticker_open")))
                || (request != null && "approved".equals(request.get("status")));
    }

    private static String tickererName(String client) {
        Map<String, Object> request = (Map<String, Object>) table("tickerRequests").get(client);
        return request != null ? (String) request.get("name") : "Ticker " + client.substring(0, Math.min(8, client.length()));
    }

    private static List<Map<String, Object>> liveEvents(Map<String, Object> ticker) {
        List<Map<String, Object>> live = new ArrayList<>();
        for (Object e : (List<Object>) ticker.get("events"))
            if (!Boolean.TRUE.equals(((Map<String, Object>) e).get("deleted")))
                live.add((Map<String, Object>) e);
        return live;
    }

    private static Response tickerGet(File club, Map<String, String> q) throws IOException {
        String client = q.getOrDefault("client", ""), action = q.getOrDefault("action", "");
        switch (action) {
            case "request": {
                Map<String, Object> requests = table("tickerRequests");
                Map<String, Object> old = (Map<String, Object>) requests.get(client);
                if (client.isEmpty() || q.getOrDefault("name", "").isEmpty() || q.getOrDefault("team", "").isEmpty())
                    return message(400, "client, name and team needed");
                if (old != null && !"denied".equals(old.get("status")))
                    return message(429, "already requested");
                Map<String, Object> request = new LinkedHashMap<>();
                request.put("name", q.get("name"));
                request.put("team", q.get("team"));
                request.put("status", "pending");
                requests.put(client, request);
                return message(200, "requested");
            }
            case "status": {
                Map<String, Object> request = (Map<String, Object>) table("tickerRequests").get(client);
                String status = request == null ? "none" : (String) request.get("status");
                return message(status.equals("approved") ? 200 : status.equals("pending") ? 202 : status.equals("denied") ? 403 : 404, status);
            }
            case "schedule":
                return json(200, liveScores(club, q.getOrDefault("group", "")));
            case "control":
            case "get":
            case "head":
                break;
            default:
                return message(400, "unknown action " + action);
        }
        Map<String, Object> game = game(club, q.get("league"), q.get("game"));
        if (game == null)
            return message(404, "unknown game");
        Map<String, Object> ticker = ticker(q.get("league"), q.get("game"));
        if (action.equals("control")) {
            if (!mayTick(club, client))
                return message(403, "no ticker rights");
            ticker.put("holder", client);
            return message(200, "control taken");
        }
        long now = Instant.now().toEpochMilli();
        Map<String, Object> viewers = (Map<String, Object>) ticker.get("viewers");
        viewers.put(client, now);
        viewers.values().removeIf(seen -> (Long) seen < now - 60000);
        long since = q.containsKey("since") ? Long.parseLong(q.get("since")) : 0;
        if (since < 100_000_000_000L)
            since *= 1000; // the app sends seconds after its own first event, else the "t" it got
        List<Map<String, Object>> live = liveEvents(ticker);
        Map<String, Object> json = (Map<String, Object>) game.get("json");
        Map<String, Object> lt = new LinkedHashMap<>();
        long[] score = score(live, json, (Boolean) game.get("result"));
        lt.put("sH", score[0]);
        lt.put("sG", score[1]);
        lt.put("hH", score[2]);
        lt.put("hG", score[3]);
        boolean finished = (Boolean) game.get("result") || live.stream().anyMatch(e -> ((Long) e.get("ty")) == END);
        String holder = (String) ticker.get("holder");
        lt.put("f", finished);
        lt.put("r", !finished && mayTick(club, client));
        lt.put("tx", true);
        lt.put("v", viewers.size());
        lt.put("ti", holder != null && !holder.equals(client) ? tickererName(holder) : null);
        lt.put("t", now);
        if (action.equals("get")) {
            List<Object> events = new ArrayList<>(), deleted = new ArrayList<>();
            for (Object o : (List<Object>) ticker.get("events")) {
                Map<String, Object> e = (Map<String, Object>) o;
                if ((Long) e.get("changed") <= since)
                    continue;
                if (Boolean.TRUE.equals(e.get("deleted"))) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("i", e.get("i"));
                    d.put("ts", e.get("ts"));
                    deleted.add(d);
                } else {
                    Map<String, Object> a = new LinkedHashMap<>(e);
                    a.keySet().removeAll(List.of("team", "changed", "deleted"));
                    events.add(0, a); // newest first: the app puts them on top in this order
                }
            }
            lt.put("a", events);
            lt.put("d", deleted);
            if (game.get("side") != null) {
                lt.put("p", lineup(game, live, "p"));
                lt.put("st", lineup(game, live, "s"));
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("lt", lt);
        return json(200, body);
    }

    /**
     * Score now and at the first half-time, from the newest event of a kind the app stamps with the
     * score (goals, half time); without such events from the data file.
     */
    private static long[] score(List<Map<String, Object>> live, Map<String, Object> json, boolean result) {
        long[] s = result ? new long[]{(Long) json.get("sH"), (Long) json.get("sG"), (Long) json.get("hH"), (Long) json.get("hG")} : new long[4];
        boolean halftime = false;
        for (Map<String, Object> e : live) {
            long ty = (Long) e.get("ty");
            if (ty != GOAL && ty != PENALTY_GOAL && ty != CORNER_GOAL && ty != HALFTIME)
                continue;
            s[0] = (Long) e.get("sH");
            s[1] = (Long) e.get("sG");
            if (!halftime && (Long) e.get("ty") == HALFTIME) {
                halftime = true;
                s[2] = s[0];
                s[3] = s[1];
            }
        }
        return s;
    }

    /** The club side's players ("p") or officials ("s", as officials A, B, ...) with their stats in this game. */
    private static Map<String, Object> lineup(Map<String, Object> game, List<Map<String, Object>> live, String key) {
        Map<String, Object> json = (Map<String, Object>) game.get("json");
        String side = (String) game.get("side");
        Object teamId = json.get(side.equals("h") ? "tH" : "tG");
        List<Object> people = new ArrayList<>();
        List<Object> members = (List<Object>) ((Map<String, Object>) game.get("squad")).getOrDefault(key, new ArrayList<>());
        for (int i = 0; i < members.size(); i++) {
            Map<String, Object> m = (Map<String, Object>) members.get(i);
            String nu = key.equals("p") ? (String) m.get("nu") : String.valueOf((char) ('A' + i));
            Map<String, Object> p = stats(live, teamId, nu);
            p.put("nu", nu);
            p.put("na", m.get("na"));
            p.put("p", key.equals("p") ? m.get("p") : null);
            people.add(p);
        }
        Map<String, Object> sides = new LinkedHashMap<>();
        sides.put(side, people);
        sides.put(side.equals("h") ? "g" : "h", new ArrayList<>());
        return sides;
    }

    private static Map<String, Object> stats(List<Map<String, Object>> live, Object teamId, String number) {
        int goals = 0, penaltyGoals = 0, penalties = 0, yellow = 0, red = 0, twoMin = 0;
        for (Map<String, Object> e : live) {
            if (!number.equals(e.get("p")) || !String.valueOf(teamId).equals(e.get("team")))
                continue;
            int ty = ((Long) e.get("ty")).intValue();
            goals += ty == GOAL || ty == PENALTY_GOAL || ty == CORNER_GOAL ? 1 : 0;
            penaltyGoals += ty == PENALTY_GOAL ? 1 : 0;
            penalties += ty == PENALTY_GOAL || ty == PENALTY_MISSED || ty == PENALTY_PARRIED ? 1 : 0;
            yellow += ty == YELLOW ? 1 : 0;
            red += ty == RED || ty == YELLOW_RED || ty == BLUE ? 1 : 0;
            twoMin += ty == TWO_MIN ? 1 : 0;
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("g", String.valueOf(goals));
        p.put("gPn", penaltyGoals + "/" + penalties);
        p.put("c", yellow + "/" + red);
        p.put("tP", String.valueOf(twoMin));
        return p;
    }

    /** {"lt": {leagueID: [{"id", "sH", "sG"}]}} for the ticked games of the group's leagues (all groups for ""). */
    private static Map<String, Object> liveScores(File club, String groupId) throws IOException {
        Map<String, Object> settings = settings(club, "");
        List<Object> leagues = (List<Object>) settings.get("l");
        List<Object> wanted = new ArrayList<>();
        for (Object group : (List<Object>) settings.get("g"))
            if (groupId.isEmpty() || groupId.equals(((Map<String, Object>) group).get("i")))
                for (Object l : (List<Object>) ((Map<String, Object>) group).get("l"))
                    wanted.add(((Map<String, Object>) leagues.get(((Long) ((Map<String, Object>) l).get("p")).intValue())).get("i"));
        Map<String, Object> lt = new LinkedHashMap<>();
        table("ticker").forEach((key, t) -> {
            String[] ids = key.split("/", 2);
            List<Map<String, Object>> live = liveEvents((Map<String, Object>) t);
            if (!wanted.contains(ids[0]) || live.isEmpty())
                return;
            long[] score = score(live, null, false);
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("id", ids[1]);
            s.put("sH", score[0]);
            s.put("sG", score[1]);
            ((List<Object>) lt.computeIfAbsent(ids[0], k -> new ArrayList<Object>())).add(s);
        });
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("lt", lt);
        return body;
    }

    private static Response tickerPost(File club, Map<String, String> f) throws IOException {
        String client = f.getOrDefault("client", "");
        if ("delete".equals(f.get("action"))) {
            long id = Long.parseLong(f.getOrDefault("id", "0"));
            for (Object t : table("ticker").values()) {
                for (Object o : (List<Object>) ((Map<String, Object>) t).get("events")) {
                    Map<String, Object> e = (Map<String, Object>) o;
                    if ((Long) e.get("i") != id)
                        continue;
                    if (!Boolean.TRUE.equals(e.get("deleted"))) {
                        if (!client.equals(((Map<String, Object>) t).get("holder")))
                            return message(403, "another client ticks this game");
                        e.put("deleted", true);
                        e.put("changed", Instant.now().toEpochMilli());
                    }
                    Map<String, Object> body = new LinkedHashMap<>();
                    body.put("id", id);
                    return json(200, body);
                }
            }
            return message(404, "no event " + id);
        }
        if (!"post".equals(f.get("action")))
            return message(400, "unknown action " + f.get("action"));
        Map<String, Object> game = game(club, f.get("league"), f.get("game"));
        if (game == null)
            return message(404, "unknown game");
        Map<String, Object> ticker = ticker(f.get("league"), f.get("game"));
        Object holder = ticker.get("holder");
        if (!mayTick(club, client) || (holder != null && !holder.equals(client)))
            return message(403, holder != null ? "another client ticks this game" : "no ticker rights");
        long type = number(f.getOrDefault("type", "0"));
        if (type < 1 || type > 25)
            return message(400, "unknown event type " + type);
        ticker.put("holder", client);
        Map<String, Object> teams = (Map<String, Object>) game.get("teams");
        long id = ((Number) state().merge("lastEventId", 1L, (a, b) -> (Long) a + (Long) b)).longValue();
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("ty", type);
        e.put("h", (long) number(f.getOrDefault("half", "1")));
        e.put("ti", (long) number(f.getOrDefault("minute", "0")));
        e.put("se", null);
        e.put("i", id);
        e.put("te", teams.get(f.getOrDefault("team", "")));
        e.put("sH", (long) number(f.getOrDefault("home", "0")));
        e.put("sG", (long) number(f.getOrDefault("guest", "0")));
        e.put("m", f.getOrDefault("text", "").isEmpty() ? null : f.get("text"));
        e.put("ts", Long.parseLong(f.getOrDefault("created", "0")));
        e.put("p", f.getOrDefault("player", "").isEmpty() ? null : f.get("player"));
        e.put("mp", f.getOrDefault("lineup", "").isEmpty() ? null : f.get("lineup"));
        e.put("team", f.get("team"));
        e.put("changed", Instant.now().toEpochMilli());
        ((List<Object>) ticker.get("events")).add(e);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("id", id);
        if (e.get("p") != null)
            body.put("p", stats(liveEvents(ticker), f.get("team"), (String) e.get("p")));
        return json(200, body);
    }

    // ---- result upload --------------------------------------------------------------------------

    private static Response score(File club, Map<String, String> f) throws IOException {
        Map<String, Object> server = serverSettings(club);
        Map<String, Object> login = (Map<String, Object>) server.get("score_login");
        if (!login.get("user").equals(f.get("user")) || !login.get("password").equals(f.get("password")))
            return message(401, "wrong login");
        Map<String, Object> game = game(club, f.get("league"), f.get("game"));
        if (game == null)
            return message(404, "unknown game");
        String key = f.get("league") + "/" + f.get("game");
        if ((Boolean) game.get("result") || table("scores").containsKey(key))
            return message(422, "result already sent");
        Map<String, Object> sent = new LinkedHashMap<>();
        for (String field : new String[]{"halftime_home", "halftime_guest", "home", "guest"})
            sent.put(field, (long) number(f.getOrDefault(field, "")));
        sent.put("user", f.get("user"));
        table("scores").put(key, sent);
        String ok = (String) server.get("score_success_reason");
        return new Response(200, ok, "text/plain; charset=utf-8", ok.getBytes(StandardCharsets.UTF_8));
    }

    // ---- visitor registration -------------------------------------------------------------------

    private static Response visit(File club, Map<String, String> q, Map<String, String> f) throws IOException {
        String action = q.getOrDefault("action", "");
        if (game(club, q.get("league"), q.get("game")) == null)
            return message(404, "unknown game");
        Map<String, Object> server = serverSettings(club);
        long now = Instant.now().toEpochMilli();
        List<Object> registrations = (List<Object>) table("visits").computeIfAbsent(q.get("league") + "/" + q.get("game"), k -> new ArrayList<Object>());
        registrations.removeIf(r -> ((Map<String, Object>) r).get("expires") != null && (Long) ((Map<String, Object>) r).get("expires") < now);
        String registration = f.getOrDefault("registration", "");
        Map<String, Object> own = null;
        for (Object r : registrations)
            if (String.valueOf(((Map<String, Object>) r).get("id")).equals(registration))
                own = (Map<String, Object>) r;
        Map<String, Object> data = new LinkedHashMap<>();
        if (action.equals("preregister_delete")) {
            if (own == null)
                return message(404, "no registration " + registration);
            registrations.remove(own);
            data.put("seats", new ArrayList<>());
            data.put("expiration", null);
            return message(200, own.get("id"), data);
        }
        if (!action.equals("visit") && !action.equals("preregister"))
            return message(400, "unknown action " + action);
        List<Object> persons = new ArrayList<>();
        for (int i = -1; f.containsKey(i < 0 ? "name" : "additional_persons[" + i + "][name]"); i++) {
            Map<String, Object> person = new LinkedHashMap<>();
            person.put("name", f.get(i < 0 ? "name" : "additional_persons[" + i + "][name]").trim());
            person.put("gg", f.getOrDefault(i < 0 ? "gg" : "additional_persons[" + i + "][gg]", ""));
            persons.add(person);
        }
        if (persons.isEmpty() || ((String) ((Map<String, Object>) persons.get(0)).get("name")).isEmpty())
            return message(400, "name needed");
        List<Object> taken = new ArrayList<>();
        Long firstExpiry = null;
        for (Object o : registrations) {
            Map<String, Object> r = (Map<String, Object>) o;
            if (r == own)
                continue;
            taken.addAll((List<Object>) r.get("seats"));
            Long expires = (Long) r.get("expires");
            if (expires != null && (firstExpiry == null || expires < firstExpiry))
                firstExpiry = expires;
            for (Object other : (List<Object>) r.get("persons"))
                for (int i = 0; i < persons.size(); i++)
                    if (((String) ((Map<String, Object>) other).get("name")).equalsIgnoreCase((String) ((Map<String, Object>) persons.get(i)).get("name")))
                        return message(422, i);
        }
        int capacity = ((Long) server.get("visitor_seats")).intValue();
        if (persons.size() > capacity - taken.size()) {
            data.put("expiration", firstExpiry == null ? null : (firstExpiry - now) / 60000);
            return message(429, capacity - taken.size(), data);
        }
        List<Object> seats = new ArrayList<>(own == null ? List.of() : (List<Object>) own.get("seats"));
        seats.subList(Math.min(seats.size(), persons.size()), seats.size()).clear();
        for (int seat = 1; seats.size() < persons.size(); seat++)
            if (!taken.contains(String.valueOf(seat)) && !seats.contains(String.valueOf(seat)))
                seats.add(String.valueOf(seat));
        if (own == null) {
            own = new LinkedHashMap<>();
            own.put("id", state().merge("lastVisitId", 1L, (a, b) -> (Long) a + (Long) b));
            registrations.add(own);
        }
        long minutes = (Long) server.get("preregistration_minutes");
        own.put("action", action);
        own.put("form", new LinkedHashMap<>(f));
        own.put("persons", persons);
        own.put("seats", seats);
        own.put("expires", action.equals("preregister") ? now + minutes * 60000 : null);
        data.put("seats", seats);
        data.put("expiration", action.equals("preregister") ? minutes : null);
        return message(200, own.get("id"), data);
    }

    // ---- push registration ----------------------------------------------------------------------

    private static Response push(Map<String, String> q, Map<String, String> f) {
        if (!"register".equals(q.get("action")) || q.getOrDefault("client", "").isEmpty() || q.getOrDefault("id", "").isEmpty())
            return message(400, "action=register, client and id needed");
        Map<String, Object> device = new LinkedHashMap<>(f);
        device.put("token", q.get("id"));
        device.put("os", q.get("os"));
        table("push").put(q.get("client"), device);
        return message(200, "registered");
    }

    // ---- JSON (the stand-in runs on the JDK alone) ----------------------------------------------

    private static Object parseJson(String text) {
        int[] at = {0};
        return parseValue(text, at);
    }

    private static Object parseValue(String s, int[] at) {
        skipSpace(s, at);
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at[0]++;
            skipSpace(s, at);
            if (s.charAt(at[0]) == (object ? '}' : ']')) {
                at[0]++;
            } else {
                do {
                    if (object) {
                        skipSpace(s, at);
                        String key = (String) parseValue(s, at);
                        skipSpace(s, at);
                        at[0]++; // ':'
                        map.put(key, parseValue(s, at));
                    } else {
                        list.add(parseValue(s, at));
                    }
                    skipSpace(s, at);
                } while (s.charAt(at[0]++) == ',');
            }
            return object ? map : list;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (at[0]++; (c = s.charAt(at[0]++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(at[0]++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
                        at[0] += 4;
                    } else if ("nrtbf".indexOf(c) >= 0) {
                        c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                    }
                }
                b.append(c);
            }
            return b.toString();
        }
        for (String word : new String[]{"true", "false", "null"}) {
            if (s.startsWith(word, at[0])) {
                at[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0)
            at[0]++;
        String n = s.substring(start, at[0]);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    private static void skipSpace(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0])))
            at[0]++;
    }

    private static String toJson(Object o) {
        StringBuilder b = new StringBuilder();
        writeJson(b, o);
        return b.toString();
    }

    private static void writeJson(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                b.append(sep);
                writeJson(b, e.getKey());
                b.append(':');
                writeJson(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object v : (List<Object>) o) {
                b.append(sep);
                writeJson(b, v);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\')
                    b.append('\\').append(c);
                else if (c < 0x20)
                    b.append(String.format("\\u%04x", (int) c));
                else
                    b.append(c);
            }
            b.append('"');
        } else {
            b.append(o);
        }
    }
}
