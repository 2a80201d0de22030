/*
 * Stand-in for the app's two backend servers (live-stream.example and fitness.example), which
 * can't be reached here. A small HTTP server on the JDK's own server, with its data loaded from a
 * JSON file (stubs/backend-data.json): users, tokens that expire, the next live stream, workout
 * types, recorded workouts and each user's favorites. Every reply is HTTP 200 with a JSON body
 * shaped like the app's response classes: status, errorCode and data.
 */
package com.valnorex.live.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    public static final int ERROR_TOKEN_EXPIRED = 101;
    public static final int ERROR_REFUSED = 1;

    private static final String PREFIX = "/stream/live";

    private final JsonObject mData;
    private final File mImage;
    private final HttpServer mServer;
    private final Map<String, String> mUserByToken = new HashMap<>();
    private final Map<String, Long> mIssuedAtByToken = new HashMap<>();
    private final Map<String, Set<String>> mFavoritesByUser = new HashMap<>();

    /**
     * Loads the data file and listens on 127.0.0.1 at port (0 for a free one). The placeholder
     * image for every workout is placeholder.png beside the data file.
     */
    public StubServer(File dataFile, int port) throws IOException {
        mData = new Gson().fromJson(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        mImage = new File(dataFile.getParentFile(), "placeholder.png");
        for (JsonElement user : mData.getAsJsonArray("users")) {
            Set<String> favorites = new HashSet<>();
            for (JsonElement id : user.getAsJsonObject().getAsJsonArray("favorites")) {
                favorites.add(id.getAsString());
            }
            mFavoritesByUser.put(user.getAsJsonObject().get("name").getAsString(), favorites);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        mServer.start();
    }

    /** Scheme, host and port, as Constants.setServers takes them. */
    public String getAddress() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            send(exchange, "image/png", Files.readAllBytes(mImage.toPath()));
            return;
        }
        String call = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        String body = readBody(exchange.getRequestBody());
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (call.equals("/login")) {
            Map<String, String> form = parseForm(body);
            String user = form.get("logName");
            for (JsonElement known : mData.getAsJsonArray("users")) {
                JsonObject u = known.getAsJsonObject();
                if (u.get("name").getAsString().equals(user)
                        && u.get("password").getAsString().equals(form.get("logPwd"))) {
                    reply(exchange, success(issueToken(user)));
                    return;
                }
            }
            reply(exchange, error(ERROR_REFUSED, "Wrong user name or password"));
            return;
        }
        String user = token == null ? null : mUserByToken.get(token);
        if (user == null) {
            reply(exchange, error(ERROR_REFUSED, "Unknown token"));
            return;
        }
        if (call.equals("/renew/token")) {
            mUserByToken.remove(token);
            mIssuedAtByToken.remove(token);
            reply(exchange, success(issueToken(user)));
            return;
        }
        long lifetimeMillis = mData.get("tokenLifetimeSeconds").getAsLong() * 1000;
        if (System.currentTimeMillis() - mIssuedAtByToken.get(token) >= lifetimeMillis) {
            reply(exchange, error(ERROR_TOKEN_EXPIRED, "Token expired"));
            return;
        }
        reply(exchange, answer(call, body, user));
    }

    private JsonObject answer(String call, String body, String user) {
        Set<String> favorites = mFavoritesByUser.get(user);
        switch (call) {
            case "/next/live":
                return success(mData.get("nextLive"));
            case "/url/live":
                return success(mData.get("liveUrl"));
            case "/workout/types":
                return success(mData.get("workoutTypes"));
            case "/my/workouts/favorites":
                JsonArray favoriteList = new JsonArray();
                for (JsonElement workout : mData.getAsJsonArray("workouts")) {
                    if (favorites.contains(id(workout))) {
                        favoriteList.add(withUserFields(workout, favorites));
                    }
                }
                return success(favoriteList);
            case "/search/recorded/workouts":
                return success(search(new Gson().fromJson(body, JsonObject.class), favorites));
            default:
                String[] parts = call.split("/");
                // /recorded/workout/{id}, /add/favorites/{id}, /remove/favorites/{id}
                JsonElement workout = parts.length == 4 ? findWorkout(parts[3]) : null;
                if (workout == null) {
                    return error(ERROR_REFUSED, "Unknown call or workout: " + call);
                } else if (call.startsWith("/recorded/workout/")) {
                    return success(withUserFields(workout, favorites));
                } else if (call.startsWith("/add/favorites/")) {
                    favorites.add(parts[3]);
                    return success(null);
                } else if (call.startsWith("/remove/favorites/")) {
                    favorites.remove(parts[3]);
                    return success(null);
                }
                return error(ERROR_REFUSED, "Unknown call: " + call);
        }
    }

    /**
     * search_string is matched in the title, ignoring case; sort_by is date, length or name and
     * sort_mode ASC or DESC.
     */
    private JsonArray search(JsonObject query, Set<String> favorites) {
        String text = query.get("search_string").getAsString().toLowerCase(Locale.ROOT);
        final String sortBy = query.get("sort_by").getAsString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement workout : mData.getAsJsonArray("workouts")) {
            JsonObject w = withUserFields(workout, favorites);
            if (w.get("title").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(w);
            }
        }
        Comparator<JsonObject> order = sortBy.equals("length")
                // "45:00" and "1:05:00" compare as numbers once the colons are gone.
                ? Comparator.comparingInt((JsonObject w) -> Integer.parseInt(w.get("length").getAsString().replace(":", "")))
                : Comparator.comparing((JsonObject w) -> w.get(sortBy.equals("name") ? "title" : "date").getAsString());
        found.sort("DESC".equals(query.get("sort_mode").getAsString()) ? order.reversed() : order);
        JsonArray result = new JsonArray();
        for (JsonObject w : found) {
            result.add(w);
        }
        return result;
    }

    private JsonElement findWorkout(String id) {
        for (JsonElement workout : mData.getAsJsonArray("workouts")) {
            if (id(workout).equals(id)) {
                return workout;
            }
        }
        return null;
    }

    private static String id(JsonElement workout) {
        return workout.getAsJsonObject().get("id").getAsString();
    }

    /** A copy with this user's favorite state and an image URL on this server. */
    private JsonObject withUserFields(JsonElement workout, Set<String> favorites) {
        JsonObject copy = workout.getAsJsonObject().deepCopy();
        copy.addProperty("favorite", favorites.contains(id(workout)));
        copy.addProperty("image_url", getAddress() + "/images/" + id(workout) + ".png");
        return copy;
    }

    private JsonElement issueToken(String user) {
        String token = UUID.randomUUID().toString();
        mUserByToken.put(token, user);
        mIssuedAtByToken.put(token, System.currentTimeMillis());
        return new JsonPrimitive(token);
    }

    private static JsonObject success(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("errorCode", 0);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int errorCode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("message", message);
        return reply;
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return form;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
