/*
 * Stand-in for the three outside services the app calls, which can't be reached here: the
 * air-quality feed, the IP-to-city lookup and the geocoding service. Every answer is computed
 * from stubs/places.json and the request; nothing is canned. Point the app at it with the
 * system property rtaqi.api=http://127.0.0.1:PORT.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** Data file, relative to the working directory (the project root). */
    static final String DATA_FILE = "stubs/places.json";
    private static final String NUMBER = "(-?\\d+(?:\\.\\d+)?)";
    private static final Pattern FEED_GEO = Pattern.compile("/feed/geo:" + NUMBER + ";" + NUMBER + "/?");
    private static final Pattern FEED_NAME = Pattern.compile("/feed/([^/]+)/?");
    private static final Pattern ADDRESS = Pattern.compile("(?:^|&)address=([^&]*)");
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final List<JsonObject> places = new ArrayList<>();
    private final JsonObject ips; // remote address -> place name

    private StubServer(HttpServer server, JsonObject data) {
        this.server = server;
        for (JsonElement place : data.getAsJsonArray("places")) {
            places.add(place.getAsJsonObject());
        }
        this.ips = data.getAsJsonObject("ip");
    }

    /** Binds 127.0.0.1 on port (0 picks a free one) and starts serving. */
    public static StubServer start(int port) {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            JsonObject data = GSON.fromJson(reader, JsonObject.class);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            StubServer stub = new StubServer(http, data);
            http.createContext("/", stub::handle);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Only GET is served; any other method falls through to 404.
        String path = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getPath() : "";
        Matcher geo = FEED_GEO.matcher(path);
        Matcher name = FEED_NAME.matcher(path);
        if (geo.matches()) {
            feed(exchange, nearest(Double.parseDouble(geo.group(1)), Double.parseDouble(geo.group(2))));
        } else if (name.matches()) {
            feed(exchange, byName(name.group(1)));
        } else if (path.equals("/json")) {
            ipLookup(exchange);
        } else if (path.equals("/maps/api/geocode/json")) {
            geocode(exchange);
        } else {
            send(exchange, 404, json("status", "error", "data", "Not found"));
        }
    }

    /** Air-quality feed for place, or 404 when it is null. */
    private void feed(HttpExchange exchange, JsonObject place) throws IOException {
        if (place == null) {
            send(exchange, 404, json("status", "error", "data", "Unknown station"));
            return;
        }
        JsonArray geo = new JsonArray(); // the real feed sends [latitude, longitude]
        geo.add(place.get("lat"));
        geo.add(place.get("lng"));
        JsonObject iaqi = new JsonObject();
        for (Map.Entry<String, JsonElement> reading : place.getAsJsonObject("readings").entrySet()) {
            iaqi.add(reading.getKey(), json("v", reading.getValue()));
        }
        JsonObject data = json("aqi", place.get("aqi"), "idx", places.indexOf(place) + 1,
                "city", json("name", place.get("name"), "geo", geo),
                "dominentpol", place.get("dominentpol"), "iaqi", iaqi);
        send(exchange, 200, json("status", "ok", "data", data));
    }

    /** City of the place configured in "ip" for the caller's address. */
    private void ipLookup(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        JsonObject place = ips.has(address) ? byName(ips.get(address).getAsString()) : null;
        if (place == null) {
            send(exchange, 200, json("status", "fail", "message", "unknown address"));
        } else {
            send(exchange, 200, json("status", "success", "city", place.get("name"),
                    "lat", place.get("lat"), "lon", place.get("lng")));
        }
    }

    /** Every place whose name the address equals or contains, ignoring case. */
    private void geocode(HttpExchange exchange) throws IOException {
        Matcher query = ADDRESS.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
        String address = query.find() ? URLDecoder.decode(query.group(1), "UTF-8").toLowerCase(Locale.ROOT) : "";
        JsonArray results = new JsonArray();
        for (JsonObject place : places) {
            if (address.contains(place.get("name").getAsString().toLowerCase(Locale.ROOT))) {
                JsonObject location = json("lat", place.get("lat"), "lng", place.get("lng"));
                results.add(json("formatted_address", place.get("name"), "geometry", json("location", location)));
            }
        }
        send(exchange, 200, json("status", results.size() > 0 ? "OK" : "ZERO_RESULTS", "results", results));
    }

    /** The place closest to lat, lng by squared distance in degrees. */
    private JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject place : places) {
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLng = place.get("lng").getAsDouble() - lng;
            if (dLat * dLat + dLng * dLng < bestDistance) {
                bestDistance = dLat * dLat + dLng * dLng;
                best = place;
            }
        }
        return best;
    }

    /** The place named name, ignoring case, or null. */
    private JsonObject byName(String name) {
        for (JsonObject place : places) {
            if (place.get("name").getAsString().equalsIgnoreCase(name)) {
                return place;
            }
        }
        return null;
    }

    /** Builds an object from key, value pairs; a value is a JsonElement, a string or a number. */
    private static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return object;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
