/*
 * Stand-in for the app's backends, on this machine (127.0.0.1, the port that the app's strings
 * name): the offers API (see Api) and its search suggestions, the event tracker and the CIM backend (settings, push tokens,
 * advertising ids, favourite stores' messages), and the images that the API's entities name. It keeps what it receives and
 * answers from the data in stubs/server/data. Tests and the launcher start it in their own
 * process.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final int PORT = 18080;
    public static final String URL = "http://127.0.0.1:" + PORT;
    /** The API credentials, as the app's strings hold them. */
    private static final String API_AUTHORIZATION = "Basic " + java.util.Base64.getEncoder()
            .encodeToString("android:android-secret".getBytes(StandardCharsets.UTF_8));
    private static final java.util.Set<String> API = new java.util.HashSet<>(java.util.Arrays.asList(
            "cities", "companies", "industries", "keywords", "offers", "stores", "users", "trackings"));

    private static StandInServer sInstance;

    private final Gson mGson = new Gson();
    private final Api mApi = new Api();
    private final List<Map<String, Object>> mTracks = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** Push token by device uuid. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    /** User names by user id; a user's id is its index + 1. */
    private final List<String> mUsers = Collections.synchronizedList(new ArrayList<String>());
    /** Each user's favourites (store id and the rest of the favourite) by favourite id. */
    private final Map<Long, Map<String, Map<String, String>>> mFavorites = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicLong mFavoriteIds = new java.util.concurrent.atomic.AtomicLong();
    /** Trackings received (action, object type and id, source, target). */
    private final List<Map<String, String>> mTrackings = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Whether the device wants messages about its favourite stores, by device uuid. */
    private final Map<String, Boolean> mStoreNotifications = new ConcurrentHashMap<>();
    private volatile boolean mRefuseTracks;
    private volatile int mRefusedSubmits;
    private final java.util.concurrent.atomic.AtomicInteger mDefinitionsRequests = new java.util.concurrent.atomic.AtomicInteger();

    private StandInServer() throws IOException {
    }

    /**
     * Starts the server on first use; it then runs for the life of the process.
     */
    public static synchronized StandInServer start() throws IOException {
        if (sInstance == null) {
            StandInServer server = new StandInServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", exchange -> {
                try {
                    server.handle(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    server.send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            });
            http.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }));
            http.start();
            sInstance = server;
        }
        return sInstance;
    }

    /**
     * Forgets what the server has received, as a fresh backend.
     */
    public void reset() {
        mTracks.clear();
        mTokens.clear();
        mStoreNotifications.clear();
        mUsers.clear();
        mFavorites.clear();
        mTrackings.clear();
        mRefuseTracks = false;
        mRefusedSubmits = 0;
        mDefinitionsRequests.set(0);
    }

    /**
     * Whether the tracker endpoint refuses the events it is sent (with 503).
     */
    public void setRefuseTracks(boolean refuse) {
        mRefuseTracks = refuse;
    }

    public int refusedSubmits() {
        return mRefusedSubmits;
    }

    /** How often the geo campaign definitions were asked for. */
    public int definitionsRequests() {
        return mDefinitionsRequests.get();
    }

    /**
     * The events received so far, each with the metadata of its submit under "meta".
     */
    public List<Map<String, Object>> tracks() {
        synchronized (mTracks) {
            return new ArrayList<>(mTracks);
        }
    }

    public String token(String uuid) {
        return mTokens.get(uuid);
    }

    /** The store ids of the user's favourites. */
    public List<Long> favoriteStores(long userId) {
        List<Long> stores = new ArrayList<>();
        for (Map<String, String> favorite : mFavorites.getOrDefault(userId, Collections.<String, Map<String, String>>emptyMap()).values()) {
            stores.add(Long.parseLong(favorite.get("store_id")));
        }
        return stores;
    }

    public List<Map<String, String>> trackings() {
        synchronized (mTrackings) {
            return new ArrayList<>(mTrackings);
        }
    }

    public Boolean storeNotifications(String uuid) {
        return mStoreNotifications.get(uuid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String resource = path.split("/").length > 1 ? path.split("/")[1] : "";
        if (API.contains(resource)) {
            if (!API_AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"api\"");
                send(exchange, 401, "text/plain", "");
                return;
            }
            if (resource.equals("users") || resource.equals("trackings")) {
                try {
                    handleUsersAndTrackings(exchange, path.substring(1).split("/"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
            String answer;
            try {
                answer = mApi.get(path, parseQuery(exchange.getRequestURI().getRawQuery()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "Not found: " + path);
            } else {
                send(exchange, 200, "application/xml", answer);
            }
        } else if (path.startsWith("/share/")) {
            // The web page of the shared offer or store, e.g. /share/products/1001 gives
            // {URL}/web/products/1001.
            send(exchange, 200, "text/plain", URL + "/web/" + path.substring("/share/".length()));
        } else if (path.startsWith("/images/")) {
            sendImage(exchange, path.substring("/images/".length()));
        } else if (path.equals("/tracks/submit")) {
            submitTracks(exchange);
        } else if (path.equals("/mobile/andr_settings")) {
            send(exchange, 200, "application/json", data("andr_settings.json"));
        } else if (path.equals("/mobile/save_token")) {
            mTokens.put(cookie(exchange, "uuid"), query.get("token"));
            send(exchange, 200, "text/plain", "");
        } else if (path.equals("/api/store_notifications")) {
            mStoreNotifications.put(query.get("uuid"), Boolean.valueOf(query.get("subscribed")));
            send(exchange, 200, "text/plain", "");
        } else if (path.equals("/lbs/beacon_definitions")) {
            mDefinitionsRequests.incrementAndGet();
            send(exchange, 200, "application/json", beaconDefinitions(Double.parseDouble(query.get("lat")),
                    Double.parseDouble(query.get("lon"))));
        } else if (path.equals("/search/suggest")) {
            Map<String, Object> found = Collections.<String, Object>singletonMap("suggestion", mApi.terms(query.get("spellcheck.q")));
            send(exchange, 200, "application/json", mGson.toJson(Collections.singletonMap("spellcheck",
                    Collections.singletonMap("suggestions", java.util.Arrays.asList(query.get("spellcheck.q"), found)))));
        } else if (path.startsWith("/notifications/")) {
            send(exchange, 200, "application/json", notifications());
        } else if (path.equals("/mobile/set_asid")) {
            send(exchange, 200, "text/plain", "");
        } else {
            send(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    /**
     * The notification centre's feed, the same for each user: the data set's notifications, each
     * dated its "x_hours_ago" before now.
     */
    private String notifications() throws IOException {
        List<Map<String, Object>> notifications = mGson.fromJson(data("notifications.json"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.GERMANY);
        for (Map<String, Object> notification : notifications) {
            long hoursAgo = ((Number) notification.remove("x_hours_ago")).longValue();
            notification.put("date", format.format(new java.util.Date(System.currentTimeMillis() - hoursAgo * 3600000L)));
        }
        return mGson.toJson(notifications);
    }

    /**
     * The geo campaigns for the position: the data set's conditions within its radius of it, and
     * the actions of those conditions.
     */
    private String beaconDefinitions(double latitude, double longitude) throws IOException {
        Map<String, Object> geo = mGson.fromJson(data("geo.json"), new TypeToken<Map<String, Object>>() {
        }.getType());
        double radiusKm = ((Number) geo.remove("radius_km")).doubleValue();
        List<Map<String, Object>> conditions = new ArrayList<>();
        java.util.Set<Object> near = new java.util.HashSet<>();
        for (Map<String, Object> condition : (List<Map<String, Object>>) geo.get("geo_conditions")) {
            if (Api.distanceKm(latitude, longitude, ((Number) condition.get("latitude")).doubleValue(),
                    ((Number) condition.get("longitude")).doubleValue()) <= radiusKm) {
                conditions.add(condition);
                near.add(condition.get("id"));
            }
        }
        List<Map<String, Object>> actions = new ArrayList<>();
        for (Map<String, Object> action : (List<Map<String, Object>>) geo.get("geo_actions")) {
            if (!java.util.Collections.disjoint(near, (List<?>) action.get("conditions"))) {
                actions.add(action);
            }
        }
        geo.put("geo_conditions", conditions);
        geo.put("geo_actions", actions);
        return mGson.toJson(geo);
    }

    private void submitTracks(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
        if (mRefuseTracks) {
            mRefusedSubmits++;
            send(exchange, 503, "text/plain", "");
            return;
        }
        Map<String, Object> meta = mGson.fromJson(form.get("meta"), new TypeToken<Map<String, Object>>() {
        }.getType());
        List<Map<String, Object>> tracks = mGson.fromJson(form.get("tracks"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        for (Map<String, Object> track : tracks) {
            track.put("meta", meta);
            mTracks.add(track);
        }
        send(exchange, 200, "text/plain", "");
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    List<HttpCookie> cookies = HttpCookie.parse(part.trim());
                    if (!cookies.isEmpty() && cookies.get(0).getName().equals(name)) {
                        return cookies.get(0).getValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Users and their favourites (/users, /users/{id}, /users/{id}/favorites[/{id}]) and the
     * trackings of offers and stores (/trackings, /trackings/collection).
     */
    private void handleUsersAndTrackings(HttpExchange exchange, String[] segments) throws Exception {
        String method = exchange.getRequestMethod();
        org.w3c.dom.Element body = method.equals("POST") ? javax.xml.parsers.DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement() : null;
        if (segments[0].equals("trackings")) {
            org.w3c.dom.NodeList trackings = body.getElementsByTagName("tracking");
            for (int i = 0; i < (body.getTagName().equals("tracking") ? 1 : trackings.getLength()); i++) {
                org.w3c.dom.Element tracking = body.getTagName().equals("tracking") ? body : (org.w3c.dom.Element) trackings.item(i);
                Map<String, String> received = new LinkedHashMap<>();
                for (String field : new String[]{"action", "type", "id", "page", "source", "target"}) {
                    org.w3c.dom.NodeList values = tracking.getElementsByTagName(field);
                    received.put(field, values.getLength() > 0 ? values.item(0).getTextContent() : null);
                }
                mTrackings.add(received);
            }
            send(exchange, 201, "application/xml", "");
        } else if (segments.length == 1 && method.equals("POST")) {
            mUsers.add(Api.text(body, "username"));
            exchange.getResponseHeaders().set("Location", URL + "/users/" + mUsers.size());
            send(exchange, 303, "text/plain", "");
        } else if (segments.length == 2 && Long.parseLong(segments[1]) <= mUsers.size()) {
            send(exchange, 200, "application/xml", "<user id=\"" + segments[1] + "\"><username>"
                    + mUsers.get(Integer.parseInt(segments[1]) - 1) + "</username></user>");
        } else if (segments.length >= 3 && segments[2].equals("favorites") && Long.parseLong(segments[1]) <= mUsers.size()) {
            Map<String, Map<String, String>> favorites = mFavorites.computeIfAbsent(Long.parseLong(segments[1]),
                    user -> new ConcurrentHashMap<String, Map<String, String>>());
            if (method.equals("POST")) {
                Map<String, String> favorite = new LinkedHashMap<>();
                for (String field : new String[]{"store_id", "messaging_enabled", "latitude", "longitude"}) {
                    favorite.put(field, Api.text(body, field));
                }
                String id = String.valueOf(mFavoriteIds.incrementAndGet());
                favorites.put(id, favorite);
                send(exchange, 201, "application/xml", favoriteXml(id, favorite));
            } else if (segments.length == 4 && favorites.containsKey(segments[3])) {
                Map<String, String> favorite = method.equals("DELETE") ? favorites.remove(segments[3]) : favorites.get(segments[3]);
                send(exchange, 200, "application/xml", favoriteXml(segments[3], favorite));
            } else {
                send(exchange, 404, "text/plain", "");
            }
        } else {
            send(exchange, 404, "text/plain", "");
        }
    }

    private static String favoriteXml(String id, Map<String, String> favorite) {
        StringBuilder xml = new StringBuilder("<favorite id=\"" + id + "\">");
        for (Map.Entry<String, String> field : favorite.entrySet()) {
            xml.append('<').append(field.getKey()).append('>').append(field.getValue())
                    .append("</").append(field.getKey()).append('>');
        }
        return xml.append("</favorite>").toString();
    }

    /**
     * A PNG image "{id}_{width}x{height}[_fill...].png" of one colour that its id chooses, at most
     * 1000 pixels a side.
     */
    private void sendImage(HttpExchange exchange, String name) throws IOException {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(\\d+)_(\\d+)x(\\d+).*").matcher(name);
        if (!matcher.matches()) {
            send(exchange, 404, "text/plain", "Not found: " + name);
            return;
        }
        int id = Integer.parseInt(matcher.group(1));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(
                Math.max(1, Math.min(1000, Integer.parseInt(matcher.group(2)))),
                Math.max(1, Math.min(1000, Integer.parseInt(matcher.group(3)))), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.getHSBColor((id * 0.618034f) % 1f, 0.5f, 0.9f));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, out.size());
        try (OutputStream body = exchange.getResponseBody()) {
            out.writeTo(body);
        }
    }

    /** The query's values, a list per repeated parameter. */
    static Map<String, List<String>> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, List<String>> values = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : parseForm(query).entrySet()) {
            values.put(entry.getKey(), java.util.Arrays.asList(entry.getValue().split("\u0000")));
        }
        return values;
    }

    static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> values = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
                String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                values.merge(key, value, (first, next) -> first + "\u0000" + next);
            }
        }
        return values;
    }

    static String data(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name)) {
            return new String(read(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
