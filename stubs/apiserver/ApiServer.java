// Replacement for the app's API server (not the real service): a small HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver) that answers every request ApiClient makes, computed from the data
// file stubs/apiserver/data.json (channels, dramas and their episodes in a few countries, client
// settings, launch defaults). JSON is read and written with org.json (from android-all on the
// class path). Paths:
//   launchSync (POST uuid, country)       -> favorites and recent plays last synced for uuid,
//                                            else the data's defaults for the country
//   sync (POST uuid, favorites, recentPlays) -> stores them for uuid
//   getClientSettings?country=            -> the data's settings with the country's overrides
//   getChannels?country=&tab=channels|dramas[&version=] -> the country's sections, flat:
//                                            divider, banner carousel (if any), channel items;
//                                            a version's own sections where the data has them
//   getVector (POST type=playlist&id= | type=channel&category=&ref=) -> the channel's episodes
//   searchVideo?q=&page=[&country=]       -> channels whose title, subTitle or tags hold every
//                                            word of q, 10 a page, pages from 0
//   tvapp/... (the code's placeholder log and push hosts) -> {"ok":true}, counted per path
//   thumbs/<name>.png, pages/<name>.html  -> a plain generated picture or page
// Data strings starting with "pages/" (settings URLs) are answered as URLs on this server.
// A channel item gets mainTitle = title, thumbnail thumbs/<id>.png, order 1 (oldest episode on
// top) unless the data says 0, a "Live" tag when live, else the data's own "tag" if any; an
// episode [ref, title, seconds] becomes
// {_id: <channel id>-<n>, f: ref, ref, title, thumbnail thumbs/<ref>.png, tm: seconds}.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ApiServer {
    static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> channelsById = new LinkedHashMap<>();
    private final Map<String, JSONObject> channelsByRef = new HashMap<>();
    private final Map<String, JSONObject> synced = new ConcurrentHashMap<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    private ApiServer(JSONObject data, int port) throws IOException, JSONException {
        this.data = data;
        JSONArray channels = data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            channelsById.put(c.getString("id"), c);
            channelsByRef.put(c.getString("ref"), c);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port with stubs/apiserver/data.json from the working directory. */
    public static ApiServer start() throws IOException {
        Path dataFile = Paths.get("stubs/apiserver/data.json");
        try {
            String json = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
            return new ApiServer(new JSONObject(json), 0);
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** How many requests came for a placeholder path such as "tvapp/channelPlay". */
    public int count(String path) {
        Integer n = counts.get(path);
        return n == null ? 0 : n;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(ex.getRequestMethod())) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host + "/" : baseUrl();
            if (path.startsWith("thumbs/")) {
                send(ex, 200, "image/png", thumbnail(path));
            } else if (path.startsWith("pages/")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + path + "</title></head><body><h1>"
                        + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("tvapp/")) {
                counts.merge(path, 1, Integer::sum);
                sendJson(ex, 200, new JSONObject().put("ok", true));
            } else {
                JSONObject answer = answer(path, params, base);
                if (answer == null) {
                    sendJson(ex, 404, new JSONObject().put("error", "unknown path: " + path));
                } else {
                    sendJson(ex, 200, new JSONObject().put(path, answer));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The body under the path's own key, or null for an unknown path. */
    JSONObject answer(String path, Map<String, String> params, String base) throws JSONException {
        String country = country(params.get("country"));
        switch (path) {
            case "launchSync":
                return launchSync(params.get("uuid"), country, base);
            case "sync":
                return sync(params);
            case "getClientSettings":
                return settings(country, base);
            case "getChannels":
                return new JSONObject().put("items", sections(country, "dramas".equals(params.get("tab")) ? "dramas" : "channels", params.get("version"), base));
            case "getVector":
                return vector(params, base);
            case "searchVideo":
                return search(params.get("q"), params.get("page"), params.get("country"), base);
            default:
                return null;
        }
    }

    /** A known country (lower case), else the data's default country. */
    String country(String asked) {
        String cc = asked == null ? "" : asked.toLowerCase(Locale.ROOT);
        return data.optJSONObject("countries").has(cc) ? cc : data.optString("defaultCountry");
    }

    private JSONObject launchSync(String uuid, String country, String base) throws JSONException {
        JSONObject stored = uuid == null ? null : synced.get(uuid);
        if (stored != null) {
            return stored;
        }
        JSONObject defaults = data.getJSONObject("launchDefaults").optJSONObject(country);
        JSONObject answer = new JSONObject();
        answer.put("favorites", items(defaults == null ? null : defaults.optJSONArray("favorites"), base));
        answer.put("recentPlays", items(defaults == null ? null : defaults.optJSONArray("recentPlays"), base));
        return answer;
    }

    private JSONObject sync(Map<String, String> params) throws JSONException {
        String uuid = params.get("uuid");
        if (uuid == null) {
            return new JSONObject().put("ok", false);
        }
        JSONObject stored = new JSONObject();
        stored.put("favorites", new JSONArray(params.getOrDefault("favorites", "[]")));
        stored.put("recentPlays", new JSONArray(params.getOrDefault("recentPlays", "[]")));
        synced.put(uuid, stored);
        return new JSONObject().put("ok", true);
    }

    private JSONObject settings(String country, String base) throws JSONException {
        JSONObject settings = new JSONObject(data.getJSONObject("settings").toString());
        JSONObject overrides = data.getJSONObject("settingsByCountry").optJSONObject(country);
        if (overrides != null) {
            for (Iterator<String> keys = overrides.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, overrides.get(key));
            }
        }
        return (JSONObject) resolvePages(settings, base);
    }

    /** Strings starting with "pages/" become URLs on this server, at any depth. */
    private static Object resolvePages(Object value, String base) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                o.put(key, resolvePages(o.get(key), base));
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, resolvePages(a.get(i), base));
            }
        } else if (value instanceof String && ((String) value).startsWith("pages/")) {
            return base + value;
        }
        return value;
    }

    /**
     * The country's sections of a tab, flat: divider, banner carousel if any, channel items. A
     * version (may be null) that the country's "versions" give this tab has its own sections.
     */
    JSONArray sections(String country, String tab, String version, String base) throws JSONException {
        JSONObject tabs = data.getJSONObject("countries").getJSONObject(country);
        JSONObject versions = tabs.optJSONObject("versions");
        JSONObject versioned = version == null || versions == null ? null : versions.optJSONObject(version);
        JSONArray sections = versioned != null && versioned.has(tab) ? versioned.getJSONArray(tab) : tabs.getJSONArray(tab);
        JSONArray out = new JSONArray();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            JSONArray ids = section.getJSONArray("items");
            out.put(new JSONObject().put("type", "divider").put("title", section.getString("title"))
                    .put("sectionItemLimit", section.optInt("limit", ids.length())));
            if (section.has("banner")) {
                out.put(new JSONObject().put("type", "carousel").put("style", "banner")
                        .put("items", items(section.getJSONArray("banner"), base)));
            }
            JSONArray channels = items(ids, base);
            for (int j = 0; j < channels.length(); j++) {
                out.put(channels.get(j));
            }
        }
        return out;
    }

    private JSONArray items(JSONArray ids, String base) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject c = channelsById.get(ids.getString(i));
            if (c != null) {
                out.put(item(c, base));
            }
        }
        return out;
    }

    /** A channel of the data as the app's channel item JSON. */
    static JSONObject item(JSONObject c, String base) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("type", c.getString("type"));
        item.put("id", c.getString("id"));
        item.put("alternateId", "");
        item.put("ref", c.getString("ref"));
        item.put("title", c.getString("title"));
        item.put("mainTitle", c.getString("title"));
        item.put("subTitle", c.optString("subTitle"));
        item.put("thumbnail", base + "thumbs/" + c.getString("id") + ".png");
        item.put("source", c.getString("source"));
        item.put("category", c.optString("category"));
        item.put("order", c.optInt("order", 1));
        item.put("live", c.optBoolean("live"));
        item.put("tags", c.optJSONArray("tags") == null ? new JSONArray() : c.getJSONArray("tags"));
        if (c.optBoolean("live")) {
            item.put("tag", new JSONObject().put("text", "Live").put("color", "#E53935"));
        } else if (c.has("tag")) {
            item.put("tag", c.getJSONObject("tag"));
        }
        item.put("extras", c.has("extras") ? new JSONObject(c.getJSONObject("extras").toString()) : new JSONObject());
        return item;
    }

    /** The episodes of the channel with the asked ref (playlists ask by id, channels by ref). */
    private JSONObject vector(Map<String, String> params, String base) throws JSONException {
        boolean playlist = "playlist".equals(params.get("type"));
        String ref = playlist ? params.get("id") : params.get("ref");
        JSONObject c = ref == null ? null : channelsByRef.get(ref);
        JSONObject answer = new JSONObject();
        if (playlist) {
            answer.put("_id", ref);
        }
        answer.put("ref", ref);
        JSONObject extras = c == null ? null : c.optJSONObject("extras");
        answer.put("style", extras == null ? "" : extras.optString("style"));
        answer.put("userAgent", new JSONObject().put("android", ""));
        answer.put("playFirstIfNotViewed", false);
        JSONArray items = new JSONArray();
        JSONArray episodes = c == null ? new JSONArray() : c.getJSONArray("episodes");
        for (int i = 0; i < episodes.length(); i++) {
            JSONArray e = episodes.getJSONArray(i);
            items.put(new JSONObject()
                    .put("_id", c.getString("id") + "-" + (i + 1))
                    .put("f", e.getString(0))
                    .put("ref", e.getString(0))
                    .put("title", e.getString(1))
                    .put("thumbnail", base + "thumbs/" + e.getString(0) + ".png")
                    .put("tm", e.getInt(2)));
        }
        answer.put("items", items);
        return answer;
    }

    /**
     * Channels holding every word of q (case-insensitive) in title, subTitle or tags, in data order
     * (only the country's sections when a known country is asked), PAGE_SIZE a page from page 0.
     */
    JSONObject search(String q, String page, String country, String base) throws JSONException {
        List<String> words = new ArrayList<>();
        for (String w : (q == null ? "" : q).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        List<JSONObject> candidates = new ArrayList<>();
        if (country != null && data.getJSONObject("countries").has(country.toLowerCase(Locale.ROOT))) {
            JSONObject tabs = data.getJSONObject("countries").getJSONObject(country.toLowerCase(Locale.ROOT));
            for (String tab : new String[] {"channels", "dramas"}) {
                JSONArray sections = tabs.getJSONArray(tab);
                for (int i = 0; i < sections.length(); i++) {
                    JSONArray ids = sections.getJSONObject(i).getJSONArray("items");
                    for (int j = 0; j < ids.length(); j++) {
                        JSONObject c = channelsById.get(ids.getString(j));
                        if (c != null && !candidates.contains(c)) {
                            candidates.add(c);
                        }
                    }
                }
            }
        } else {
            candidates.addAll(channelsById.values());
        }
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject c : candidates) {
            StringBuilder text = new StringBuilder(c.optString("title") + " " + c.optString("subTitle"));
            JSONArray tags = c.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                text.append(' ').append(tags.getString(i));
            }
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            boolean all = !words.isEmpty();
            for (String w : words) {
                all &= haystack.contains(w);
            }
            if (all) {
                matches.add(c);
            }
        }
        int p = 0;
        try {
            p = Math.max(0, Integer.parseInt(page));
        } catch (NumberFormatException e) {
            // no page or a bad one: the first page
        }
        JSONArray items = new JSONArray();
        for (int i = p * PAGE_SIZE; i < Math.min(matches.size(), (p + 1) * PAGE_SIZE); i++) {
            items.put(item(matches.get(i), base));
        }
        return new JSONObject().put("items", items);
    }

    /** A 160x90 PNG of one colour picked from the name. */
    private static byte[] thumbnail(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 160; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
