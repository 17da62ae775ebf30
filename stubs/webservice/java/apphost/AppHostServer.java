/*
 * A small replacement of the app's web service, for tests and local runs; it is NOT the real server.
 * It answers the app's requests by path (/services/*.php, /comment/*.php, /images/<file>), whatever the
 * Host header, from an in-memory store that starts as a copy of a seed file (same shape as data()).
 * What the app posts is stored, and every reply is computed from the store. Lists are paged
 * (page number from 1, PAGE_SIZE rows, newest first).
 *
 * Seed: argument / start(port, path), else system property apphost.seed, else stubs/webservice/seed.json;
 * seed images are read from the "images" folder beside the seed file.
 * Start (from the project root):
 *   javac -cp <android-all jar> -d /tmp/apphost stubs/webservice/java/apphost/AppHostServer.java
 *   java -cp /tmp/apphost:<android-all jar> apphost.AppHostServer [port (8080; 0 = free)] [seed.json]
 * It prints two ports. Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<first>
 * -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<second>, and have it trust the replacement's certificate
 * (for both host names) with -Djavax.net.ssl.trustStore=stubs/webservice/apphost.keystore
 * -Djavax.net.ssl.trustStorePassword=apphost. The second port answers a proxy CONNECT and joins the
 * connection to the same service over TLS, whatever host the CONNECT names.
 */
package apphost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * In-memory replacement of the app's web service (see the comment at the top of this file).
 */
public class AppHostServer {

    public static final int PAGE_SIZE = 5;
    private static final String IMAGES_URL = "http://app-host.example/images/";
    private static final List<String> CANDIDATES = Arrays.asList("duterte", "binay", "grace", "mar", "miriam");
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private static final String KEYSTORE = "stubs/webservice/apphost.keystore";
    private static final char[] KEYSTORE_PASSWORD = "apphost".toCharArray();

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    private final JSONObject store;
    private final File imageDir;
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** Answers every request, plain or over TLS; a test may put another in front of it. */
    public volatile HttpHandler handler = this::handle;

    private AppHostServer(int port, File seed) throws IOException {
        try {
            store = new JSONObject(new String(Files.readAllBytes(seed.toPath()), UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seed, e);
        }
        imageDir = new File(seed.getAbsoluteFile().getParentFile(), "images");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer each : new HttpServer[] { server, tlsServer }) {
            each.createContext("/", ex -> handler.handle(ex));
            each.setExecutor(executor);
            each.start();
        }
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::acceptTunnels);
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, KEYSTORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("cannot read " + KEYSTORE, e);
        }
    }

    public static AppHostServer start(int port, String seedPath) throws IOException {
        if (seedPath == null) {
            seedPath = System.getProperty("apphost.seed", "stubs/webservice/seed.json");
        }
        return new AppHostServer(port, new File(seedPath));
    }

    public static void main(String[] args) throws IOException {
        AppHostServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println(server.getPort());
        System.out.println(server.getTunnelPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The port for https.proxyPort. */
    public int getTunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    /** The live store: users, categories, videos, ratings, views, votes, boards, comments, albums, photos, ... */
    public synchronized JSONObject data() {
        return store;
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers a proxy CONNECT, then pipes the connection to and from the TLS server. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket tls = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // The CONNECT request's head ends with an empty line.
            for (int ends = 0, b; ends < 4 && (b = in.read()) >= 0; ) {
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
            executor.execute(() -> pipe(tls, c));
            pipe(c, tls);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, p, files);
            } else {
                parseForm(new String(body, UTF_8), p);
            }
            Object reply;
            synchronized (this) {
                reply = answer(path, p, files);
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            } else {
                send(ex, 200, reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        reply.toString().getBytes(UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object answer(String path, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        switch (path) {
            case "/services/fb.php": return login(p);
            case "/services/view_video_categories_new.php": return categories(p);
            case "/services/view_more_videos_new.php": return videos(p.get("category_id"), p.get("user_id"), p.get("count"));
            case "/services/update_view_count.php": return viewVideo(p);
            case "/services/rate_video.php": return rate(p);
            case "/services/vote_new.php": return vote(p);
            case "/services/update_long_lat.php": return position(p);
            case "/services/view_message_boards.php": return boards(p);
            case "/services/message_board_info.php": return boardInfo(p);
            case "/services/more_comments.php": return moreComments(p);
            case "/services/add_comment.php": return addComment(p);
            case "/services/view_albums.php": return albums(p);
            case "/services/view_photos_new.php": return photos(p);
            case "/services/album_list.php": return albumList();
            case "/services/upload_photo.php": return upload(p, files);
            case "/comment/photo_comment.php": return commentsPage("photo_comments", "photo_id", p.get("photo_id"));
            case "/comment/video_comment.php": return commentsPage("video_comments", "video_id", p.get("video_id"));
            default: return null;
        }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(name);
        }
        File file = new File(imageDir, name);
        if (bytes == null && name.matches("\\w[\\w.-]*") && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            p.put(URLDecoder.decode(key, UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    /** Every part goes into files by name; parts without a filename also go into p as text. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(ISO_8859_1);
        // A leading CRLF lets the first delimiter match like the others.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) break;
            int next = indexOf(data, delimiter, start);
            int head = indexOf(data, headEnd, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(data, start, head - start, UTF_8);
            Matcher m = PART_NAME.matcher(headers);
            if (m.find()) {
                byte[] content = Arrays.copyOfRange(data, head + headEnd.length, next);
                files.put(m.group(1), content);
                if (!headers.contains("filename=")) p.put(m.group(1), new String(content, UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- store helpers

    private JSONArray table(String key) throws JSONException {
        if (!store.has(key)) store.put(key, new JSONArray());
        return store.getJSONArray(key);
    }

    /** Rows of a table whose field equals value (all rows when field is null). */
    private List<JSONObject> rows(String key, String field, String value) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = table(key);
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.getJSONObject(i);
            if (field == null || row.optString(field).equals(value)) list.add(row);
        }
        return list;
    }

    private JSONObject find(String key, String field, String value) throws JSONException {
        List<JSONObject> list = rows(key, field, value == null ? "" : value);
        return list.isEmpty() ? null : list.get(0);
    }

    private int nextId(String key, String idField) throws JSONException {
        int max = 0;
        for (JSONObject row : rows(key, null, null)) max = Math.max(max, row.optInt(idField));
        return max + 1;
    }

    /** Sorts newest first: by the date field (if any), then by id. */
    private static List<JSONObject> newest(List<JSONObject> list, String dateField, String idField) {
        Comparator<JSONObject> byDate = Comparator.comparing(o -> dateField == null ? "" : o.optString(dateField));
        list.sort(byDate.thenComparingInt((JSONObject o) -> o.optInt(idField)).reversed());
        return list;
    }

    private static List<JSONObject> page(List<JSONObject> list, String number) {
        int from = (Math.max(1, toInt(number)) - 1) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String url(String image) {
        return image.isEmpty() || image.startsWith("http") ? image : IMAGES_URL + image;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return now().substring(0, 10);
    }

    private static JSONObject fail(String key, String message) throws JSONException {
        return new JSONObject().put(key, false).put("message", message);
    }

    // ---------------------------------------------------------------- users, votes, positions

    private JSONObject login(Map<String, String> p) throws JSONException {
        String facebookId = p.getOrDefault("facebookID", "");
        if (facebookId.isEmpty()) return fail("status", "Missing facebookID");
        JSONObject user = find("users", "facebookID", facebookId);
        if (user == null) {
            user = new JSONObject().put("user_id", nextId("users", "user_id")).put("facebookID", facebookId).put("canUpload", false);
            table("users").put(user);
        }
        for (String key : new String[] {"email", "first_name", "last_name", "imagePath"}) {
            user.put(key, p.getOrDefault(key, user.optString(key)));
        }
        return new JSONObject().put("status", true).put("user_id", user.getInt("user_id"))
                .put("voted", hasVoted(user.optString("user_id"), today()) ? 1 : 0)
                .put("canUpload", user.optBoolean("canUpload"));
    }

    private boolean hasVoted(String userId, String date) throws JSONException {
        for (JSONObject vote : rows("votes", "vote_date", date)) {
            if (vote.optString("user_id").equals(userId)) return true;
        }
        return false;
    }

    /** Each candidate's share of the date's votes in whole percent, as strings. */
    private JSONObject tallies(String date) throws JSONException {
        List<JSONObject> votes = rows("votes", "vote_date", date);
        JSONObject reply = new JSONObject();
        for (String candidate : CANDIDATES) {
            int count = 0;
            for (JSONObject vote : votes) {
                if (vote.optString("vote").equals(candidate)) count++;
            }
            reply.put(candidate, votes.isEmpty() ? "0" : String.valueOf(Math.round(count * 100.0 / votes.size())));
        }
        return reply;
    }

    private JSONObject vote(Map<String, String> p) throws JSONException {
        String userId = p.getOrDefault("user_id", "");
        String date = p.getOrDefault("vote_date", "").isEmpty() ? today() : p.get("vote_date");
        String candidate = p.getOrDefault("vote", "");
        boolean voted = hasVoted(userId, date);
        if ("check".equals(p.get("action"))) {
            return (voted ? tallies(date) : new JSONObject()).put("result", true).put("voted", voted);
        }
        if (candidate.isEmpty()) return tallies(date).put("result", true);
        if (find("users", "user_id", userId) == null) return fail("result", "Unknown user");
        if (!CANDIDATES.contains(candidate)) return fail("result", "Unknown candidate");
        if (voted) return fail("result", "You have already voted on " + date);
        table("votes").put(new JSONObject().put("user_id", toInt(userId)).put("vote", candidate).put("vote_date", date)
                .put("latitude", toDouble(p.getOrDefault("latitude", ""))).put("longitude", toDouble(p.getOrDefault("longitude", "")))
                .put("time", now()));
        return tallies(date).put("result", true);
    }

    private JSONObject position(Map<String, String> p) throws JSONException {
        String userId = p.getOrDefault("user_id", "");
        if (find("users", "user_id", userId) == null) return fail("status", "Unknown user");
        JSONObject position = find("positions", "user_id", userId);
        if (position == null) {
            position = new JSONObject().put("user_id", toInt(userId));
            table("positions").put(position);
        }
        position.put("latitude", toDouble(p.getOrDefault("latitude", ""))).put("longitude", toDouble(p.getOrDefault("longitude", "")))
                .put("time", now());
        return new JSONObject().put("status", true);
    }

    // ---------------------------------------------------------------- videos

    private JSONArray categories(Map<String, String> p) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject category : page(newest(rows("categories", null, null), null, "category_id"), p.get("count"))) {
            reply.put(new JSONObject().put("category_id", category.getInt("category_id"))
                    .put("category_name", category.optString("category_name"))
                    .put("videos", videos(category.optString("category_id"), p.get("user_id"), "1")));
        }
        return reply;
    }

    private JSONArray videos(String categoryId, String userId, String count) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject video : page(newest(rows("videos", "category_id", categoryId), "date_published", "video_id"), count)) {
            boolean hasRated = false;
            for (JSONObject rating : rows("ratings", "video_id", video.optString("video_id"))) {
                hasRated |= rating.optString("user_id").equals(userId);
            }
            reply.put(new JSONObject().put("video_id", video.getInt("video_id")).put("video_title", video.optString("video_title"))
                    .put("date_published", video.optString("date_published")).put("description", video.optString("description"))
                    .put("thumbnail_path", url(video.optString("thumbnail_path"))).put("video_path", video.optString("video_path"))
                    .put("has_rated", hasRated).put("rating", average(video.optString("video_id"))).put("type", video.optString("type")));
        }
        return reply;
    }

    /** Average rating to one decimal, e.g. "4.5"; "0.0" when unrated. */
    private String average(String videoId) throws JSONException {
        List<JSONObject> ratings = rows("ratings", "video_id", videoId);
        double sum = 0;
        for (JSONObject rating : ratings) sum += rating.optDouble("rating");
        return String.valueOf(ratings.isEmpty() ? 0.0 : Math.round(sum * 10 / ratings.size()) / 10.0);
    }

    private JSONObject viewVideo(Map<String, String> p) throws JSONException {
        String videoId = p.getOrDefault("video", "");
        if (find("videos", "video_id", videoId) == null) return fail("status", "Unknown video");
        table("views").put(new JSONObject().put("video_id", toInt(videoId)).put("time", now()));
        return new JSONObject().put("status", true).put("views", rows("views", "video_id", videoId).size());
    }

    private JSONObject rate(Map<String, String> p) throws JSONException {
        String userId = p.getOrDefault("user_id", "");
        String videoId = p.getOrDefault("video_id", "");
        double rating = toDouble(p.getOrDefault("rating", ""));
        if (find("videos", "video_id", videoId) == null) return fail("status", "Unknown video");
        if (find("users", "user_id", userId) == null) return fail("status", "Unknown user");
        if (rating < 1 || rating > 5) return fail("status", "Rating must be from 1 to 5");
        for (JSONObject old : rows("ratings", "video_id", videoId)) {
            if (old.optString("user_id").equals(userId)) return fail("status", "You have already rated this video");
        }
        table("ratings").put(new JSONObject().put("user_id", toInt(userId)).put("video_id", toInt(videoId)).put("rating", rating));
        return new JSONObject().put("status", true).put("rating", average(videoId));
    }

    // ---------------------------------------------------------------- message boards

    private JSONArray boards(Map<String, String> p) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject board : page(newest(rows("boards", null, null), "date_published", "board_id"), p.get("count"))) {
            JSONObject row = new JSONObject().put("board_id", board.getInt("board_id")).put("board_name", board.optString("board_name"))
                    .put("date_published", board.optString("date_published").substring(0, 10))
                    .put("cover_photo", url(board.optString("cover_photo"))).put("type", board.optString("type"));
            if ("video".equals(board.optString("type"))) row.put("video_link", board.optString("video_link"));
            reply.put(row);
        }
        return reply;
    }

    private JSONArray comments(String boardId, String pageNumber) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject comment : page(newest(rows("comments", "board_id", boardId), "time", "comment_id"), pageNumber)) {
            JSONObject user = find("users", "user_id", comment.optString("user_id"));
            if (user == null) user = new JSONObject();
            reply.put(new JSONObject().put("user_id", comment.getInt("user_id")).put("comment_id", comment.getInt("comment_id"))
                    .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"))
                    .put("comment", comment.optString("comment")).put("time", comment.optString("time"))
                    .put("imagePath", url(user.optString("imagePath"))));
        }
        return reply;
    }

    private JSONObject boardInfo(Map<String, String> p) throws JSONException {
        JSONObject board = find("boards", "board_id", p.get("message_id"));
        if (board == null) return fail("status", "Message not found");
        return new JSONObject().put("status", true).put("title", board.optString("board_name"))
                .put("date_published", board.optString("date_published")).put("content", board.optString("content"))
                .put("image_path", url(board.optString("cover_photo"))).put("comments", comments(board.optString("board_id"), "1"));
    }

    private JSONObject moreComments(Map<String, String> p) throws JSONException {
        JSONObject board = find("boards", "board_id", p.get("message_id"));
        if (board == null) return fail("status", "Message not found");
        return new JSONObject().put("status", true).put("comments", comments(board.optString("board_id"), p.get("page_num")));
    }

    private JSONObject addComment(Map<String, String> p) throws JSONException {
        JSONObject board = find("boards", "board_id", p.get("message_id"));
        String text = p.getOrDefault("comment", "").trim();
        if (board == null) return fail("status", "Message not found");
        if (find("users", "user_id", p.get("user_id")) == null) return fail("status", "Unknown user");
        if (text.isEmpty()) return fail("status", "Comment is empty");
        int id = nextId("comments", "comment_id");
        table("comments").put(new JSONObject().put("comment_id", id).put("board_id", board.getInt("board_id"))
                .put("user_id", toInt(p.get("user_id"))).put("comment", text).put("time", now()));
        return new JSONObject().put("status", true).put("comment_id", id);
    }

    // ---------------------------------------------------------------- albums and photos

    private JSONArray albums(Map<String, String> p) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject album : page(newest(rows("albums", null, null), "date_published", "album_id"), p.get("count"))) {
            reply.put(new JSONObject().put("album_id", album.getInt("album_id")).put("album_name", album.optString("album_name"))
                    .put("cover_photo", url(album.optString("cover_photo"))).put("date_published", album.optString("date_published")));
        }
        return reply;
    }

    private JSONArray photos(Map<String, String> p) throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject photo : page(newest(rows("photos", "album_id", p.get("album_id")), null, "photo_id"), p.get("count"))) {
            reply.put(new JSONObject().put("photo_id", photo.getInt("photo_id")).put("path", url(photo.optString("path"))));
        }
        return reply;
    }

    private JSONArray albumList() throws JSONException {
        JSONArray reply = new JSONArray();
        for (JSONObject album : newest(rows("albums", null, null), "date_published", "album_id")) {
            reply.put(new JSONObject().put("album_id", album.getInt("album_id")).put("album_name", album.optString("album_name")));
        }
        return reply;
    }

    private JSONObject upload(Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        byte[] photo = files.get("album_photo");
        if (photo == null || photo.length == 0) return fail("result", "No photo was uploaded");
        String albumId = p.getOrDefault("album_id", "");
        JSONObject album;
        if ("0".equals(albumId)) {
            String name = p.getOrDefault("name", "").trim();
            byte[] cover = files.get("cover_photo");
            if (name.isEmpty()) return fail("result", "Album name is empty");
            if (cover == null || cover.length == 0) return fail("result", "No cover photo was uploaded");
            album = new JSONObject().put("album_id", nextId("albums", "album_id")).put("album_name", name)
                    .put("cover_photo", keep(cover)).put("date_published", today());
            table("albums").put(album);
        } else if ((album = find("albums", "album_id", albumId)) == null) {
            return fail("result", "Album not found");
        }
        table("photos").put(new JSONObject().put("photo_id", nextId("photos", "photo_id"))
                .put("album_id", album.getInt("album_id")).put("path", keep(photo)));
        return new JSONObject().put("result", true);
    }

    /** Keeps uploaded image bytes, served under /images/; returns the file name. */
    private String keep(byte[] image) {
        boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        String name = "upload_" + (uploads.size() + 1) + (png ? ".png" : ".jpg");
        uploads.put(name, image);
        return name;
    }

    // ---------------------------------------------------------------- comment pages (WebViews)

    private String commentsPage(String key, String idField, String id) throws JSONException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Comments</title></head><body>");
        List<JSONObject> comments = newest(rows(key, idField, id == null ? "" : id), "time", "comment_id");
        if (comments.isEmpty()) html.append("<p>No comments yet.</p>");
        for (JSONObject comment : comments) {
            JSONObject user = find("users", "user_id", comment.optString("user_id"));
            String name = user == null ? "" : user.optString("first_name") + " " + user.optString("last_name");
            html.append("<div class=\"comment\"><b>").append(escape(name)).append("</b> <small>")
                    .append(escape(comment.optString("time"))).append("</small><p>").append(escape(comment.optString("comment")))
                    .append("</p></div>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
