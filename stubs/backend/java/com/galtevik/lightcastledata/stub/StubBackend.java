// Stand-in for the survey backend, which can't be had here: a small HTTP server on 127.0.0.1 that
// keeps users, profiles, tokens and survey submissions in memory and serves the surveys of
// stub-surveys.json, under the same paths as the app's DataSource uses (base http://127.0.0.1:PORT/api/v1/).
package com.galtevik.lightcastledata.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class StubBackend {

    public static final String BASE_PATH = "/api/v1/";
    /** The texts that ProfileActivity maps back to the "source" spinner's positions 1 to 4. */
    private static final String[] SOURCES = {"", "Social Media", "Friends", "Volunteer for Bangladesh", "Youth Opportunities"};

    private final HttpServer server;
    private final JsonArray publicSurveys;
    private final JsonArray privateSurveys;
    /** email -> {"password", "profile"} */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** token -> email */
    private final Map<String, String> tokens = new HashMap<>();
    /** each: {"email", "title", "mongo_id", "points", "survey_id", "created_at", "answers"} */
    private final JsonArray submissions = new JsonArray();

    private StubBackend(int port) throws IOException {
        InputStream in = StubBackend.class.getResourceAsStream("/stub-surveys.json");
        if (in == null) {
            throw new IOException("stub-surveys.json is not on the class path");
        }
        JsonObject surveys = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        in.close();
        publicSurveys = surveys.getAsJsonArray("public");
        privateSurveys = surveys.getAsJsonArray("private");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE_PATH, exchange -> handle(exchange));
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static StubBackend start(int port) throws IOException {
        StubBackend backend = new StubBackend(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give the app as its "lightcastledata.server" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in survey backend at " + backend.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        Map<String, JsonElement> form = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), form);
        parseForm(readBody(exchange.getRequestBody()), form);
        JsonObject reply;
        int status = 200;
        synchronized (this) {
            reply = route(path, form);
        }
        if (reply == null) {
            status = 404;
            reply = error("No such path: " + path);
        }
        byte[] bytes = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject route(String path, Map<String, JsonElement> form) {
        switch (path) {
            case "user/register":
                return register(form);
            case "user/login":
                return login(form);
        }
        String email = tokens.get(text(form, "token"));
        if (email == null) {
            return error("Invalid or missing token");
        }
        switch (path) {
            case "user/profile":
                JsonObject reply = new JsonObject();
                reply.add("profileinfo", users.get(email).get("profile"));
                return reply;
            case "user/profileupdate":
                updateProfile(users.get(email).getAsJsonObject("profile"), form);
                return message("Your profile has been updated.");
            case "surveys/public":
                return data(publicSurveys);
            case "surveys/private":
                // The private list is keyed by survey id, the object form of "data".
                JsonObject keyed = new JsonObject();
                for (JsonElement survey : privateSurveys) {
                    keyed.add(survey.getAsJsonObject().get("_id").getAsString(), survey);
                }
                return data(keyed);
            case "surveys/single":
                JsonObject survey = findSurvey(text(form, "id"));
                return survey == null ? error("No survey with this id") : data(survey);
            case "user/submitsurvey":
                return submit(email, form);
            case "user/completedsurveys":
                JsonArray completed = new JsonArray();
                for (JsonElement element : submissions) {
                    JsonObject submission = element.getAsJsonObject();
                    if (submission.get("email").getAsString().equals(email)) {
                        JsonObject entry = new JsonObject();
                        for (String key : new String[]{"title", "mongo_id", "points", "survey_id", "created_at"}) {
                            entry.add(key, submission.get(key));
                        }
                        completed.add(entry);
                    }
                }
                return data(completed);
            default:
                return null;
        }
    }

    private JsonObject register(Map<String, JsonElement> form) {
        String email = text(form, "email").trim().toLowerCase();
        if (email.isEmpty() || text(form, "password").isEmpty()) {
            return error("Email and password are required.");
        }
        if (users.containsKey(email)) {
            return message("An account with this email already exists.");
        }
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "gender", "marital_status", "residence_area", "source"}) {
            profile.addProperty(key, "");
        }
        for (String key : new String[]{"age_gruop", "education_level", "current_occupation", "location", "income_level"}) {
            profile.addProperty(key, "0");
        }
        updateProfile(profile, form);
        profile.addProperty("phone", text(form, "phone"));
        JsonObject user = new JsonObject();
        user.addProperty("password", text(form, "password"));
        user.add("profile", profile);
        users.put(email, user);
        return message("Thank you for signing up, " + text(form, "first_name") + "!");
    }

    private JsonObject login(Map<String, JsonElement> form) {
        String email = text(form, "email").trim().toLowerCase();
        JsonObject user = users.get(email);
        if (user == null || !user.get("password").getAsString().equals(text(form, "password"))) {
            return error("Wrong email or password.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        JsonObject reply = message("Signed in.");
        reply.addProperty("access_token", token);
        return reply;
    }

    /** Copies the fields the form holds; the date of birth becomes unix seconds (noon UTC). */
    private static void updateProfile(JsonObject profile, Map<String, JsonElement> form) {
        for (String key : new String[]{"first_name", "last_name", "gender", "marital_status", "education_level",
                "current_occupation", "location", "residence_area", "income_level"}) {
            if (form.containsKey(key)) {
                profile.addProperty(key, text(form, key));
            }
        }
        if (form.containsKey("source")) {
            int source = Integer.parseInt(text(form, "source"));
            profile.addProperty("source", source > 0 && source < SOURCES.length ? SOURCES[source] : "");
        }
        int year = form.containsKey("year") ? Integer.parseInt(text(form, "year")) : 0;
        if (year > 0) {
            Calendar birth = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            birth.clear();
            birth.set(year, Integer.parseInt(text(form, "month")) - 1, Integer.parseInt(text(form, "day")), 12, 0);
            profile.addProperty("age_gruop", String.valueOf(birth.getTimeInMillis() / 1000));
        }
    }

    private JsonObject submit(String email, Map<String, JsonElement> form) {
        JsonObject survey = findSurvey(text(form, "mongo_id"));
        if (survey == null || !survey.get("sid").getAsString().equals(text(form, "sid"))) {
            return error("No survey with this id and sid");
        }
        JsonObject answers = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : form.entrySet()) {
            if (!entry.getKey().equals("token") && !entry.getKey().equals("mongo_id") && !entry.getKey().equals("sid")) {
                answers.add(entry.getKey(), entry.getValue());
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject submission = new JsonObject();
        submission.addProperty("email", email);
        submission.add("title", survey.get("title"));
        submission.add("mongo_id", survey.get("_id"));
        submission.add("points", survey.get("points"));
        submission.add("survey_id", survey.get("sid"));
        submission.addProperty("created_at", format.format(new Date()));
        submission.add("answers", answers);
        submissions.add(submission);
        return message("Thank you! Your answers to \"" + survey.get("title").getAsString() + "\" are recorded. You earned "
                + survey.get("points").getAsInt() + " points.");
    }

    /** Finds a public or private survey by its "_id", or by its sid. */
    private JsonObject findSurvey(String id) {
        for (JsonArray list : new JsonArray[]{publicSurveys, privateSurveys}) {
            for (JsonElement element : list) {
                JsonObject survey = element.getAsJsonObject();
                if (survey.get("_id").getAsString().equals(id) || survey.get("sid").getAsString().equals(id)) {
                    return survey;
                }
            }
        }
        return null;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    private static JsonObject message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        return reply;
    }

    /** {"Error": {"message": ...}, "message": ...}: the jobs look for "Error", the screens show "message". */
    private static JsonObject error(String message) {
        JsonObject reply = message(message);
        reply.add("Error", message(message));
        return reply;
    }

    private static String text(Map<String, JsonElement> form, String key) {
        JsonElement value = form.get(key);
        return value == null ? "" : value.isJsonArray() ? value.getAsJsonArray().get(0).getAsString() : value.getAsString();
    }

    /** Adds "a=1&b=x+y" to the map; a key sent more than once (e.g. "3[]") gets an array of its values. */
    private static void parseForm(String encoded, Map<String, JsonElement> form) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            String key = URLDecoder.decode(keyValue[0], "UTF-8");
            String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
            JsonElement old = form.get(key);
            if (old == null) {
                form.put(key, new JsonPrimitive(value));
            } else {
                JsonArray values = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                if (!old.isJsonArray()) {
                    values.add(old);
                }
                values.add(value);
                form.put(key, values);
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
