/*
 * Builds form-encoded requests for sign-in, registration, profile update, survey lists and survey
 * submission, sends them with HttpURLConnection and reads each reply whole as UTF-8 text. Each
 * call encodes its fields with form, then goes through send, which opens the connection and writes
 * any body, and read, which collects the reply and disconnects; get and post chain those two.
 * Sign-in, registration, profile update and submission post their replies as EventBus events,
 * while the list calls return the JSON string. A failed submission is stored through the DAO
 * session of TemporaryStorage's context, so that context must be set before submitSurvey runs.
 */
package com.galtevik.lightcastledata;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galtevik.lightcastledata.eventbus.event.LoginSuccessfulEvent;
import com.galtevik.lightcastledata.eventbus.event.PostSurveyResponseSuccessfulEvent;
import com.galtevik.lightcastledata.eventbus.event.ProfileUpdateSuccessEvent;
import com.galtevik.lightcastledata.eventbus.event.RegisterSuccessEvent;
import com.galtevik.lightcastledata.utils.Util;
import com.galtevik.ligthcastledata.dao.OfflineSurvey;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Talks to the survey backend over HTTP. Every path lies under one base address, the system
 * property "lightcastledata.server", or the production backend when it is not set. Replies are
 * returned as JSON strings for the jobs to parse, or posted on the EventBus.
 */
public class DataSource {

    private static final String TAG = "DataSource";
    /**
     * Used when the system property is absent; it already ends in a slash, so getServerUrl returns
     * it unchanged.
     */
    private static final String DEFAULT_SERVER = "https://www.survey-backend.example/api/v1/";

    public static String getServerUrl() {
        String server = System.getProperty("lightcastledata.server", DEFAULT_SERVER);
        // Adds a missing trailing slash so relative paths join cleanly: a server value ending in
        // ".../api" becomes ".../api/", and "user/login" then gives ".../api/user/login".
        return server.endsWith("/") ? server : server + "/";
    }

    /**
     * Posts LoginSuccessfulEvent with the token, or with an empty token when the server refuses
     * the email and password.
     */
    public static void loginAndGetToken(String email, String password) throws IOException {
        // The credentials go in the POST body, not in the URL.
        String json = post("user/login", form("email", email, "password", password));
        // A reply object without "access_token" gives null here, which becomes the empty token; a
        // reply that isn't a JSON object makes getAsJsonObject throw, so no event is posted.
        JsonElement token = new JsonParser().parse(json).getAsJsonObject().get("access_token");
        EventBus.getDefault().post(new LoginSuccessfulEvent(token == null ? "" : token.getAsString()));
    }

    public static void register(String firstName, String lastName, String phone, String email, String password,
                                int gender, int day, int month, int year) throws IOException {
        // The int fields are sent as their decimal text through String.valueOf in form, and the
        // raw reply goes to the event for the screen to read.
        String json = post("user/register", form("first_name", firstName, "last_name", lastName, "phone", phone,
                "email", email, "password", password, "gender", gender, "day", day, "month", month, "year", year));
        EventBus.getDefault().post(new RegisterSuccessEvent(json));
    }

    public static void profileupdate(String firstname, String lastname, int gender, int marital_status, int day,
                                     int month, int year, int education_level, int current_occupation, int location,
                                     String areaofresidence, int income_level, int source, String access_token)
            throws IOException {
        // The token travels as a body field named "token", and areaofresidence is sent under the
        // key "residence_area".
        String json = post("user/profileupdate", form("token", access_token, "first_name", firstname,
                "last_name", lastname, "gender", gender, "marital_status", marital_status, "day", day,
                "month", month, "year", year, "education_level", education_level,
                "current_occupation", current_occupation, "location", location, "residence_area", areaofresidence,
                "income_level", income_level, "source", source));
        EventBus.getDefault().post(new ProfileUpdateSuccessEvent(json));
    }

    public static String getProfileJson(String token) throws IOException {
        // The token goes in the query string, URL-encoded by form.
        return get("user/profile", form("token", token));
    }

    public static String getAvailableSurveys(String token) throws IOException {
        return get("surveys/public", form("token", token));
    }

    /**
     * Keeps the reply under "private_survey_json" so that GetPrivateSurveyJob can read it offline.
     */
    public static String getPrivateSurveysJson(String token, Context context) throws IOException {
        // The cache is written only after a successful read, because get throws first on failure,
        // so a failed request leaves the previous copy in place.
        String json = get("surveys/private", form("token", token));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("private_survey_json", json).apply();
        return json;
    }

    public static String getSurveyById(String token, String id) throws IOException {
        // Both token and id are URL-encoded, so an id containing spaces or '&' stays a single
        // value.
        return get("surveys/single", form("token", token, "id", id));
    }

    public static String getCompletedSurveysJson(String token) throws IOException {
        return get("user/completedsurveys", form("token", token));
    }

    /**
     * Sends the answers of one survey as a single form. Each slot holds what its fragment returned:
     * a SparseArray or HashMap of question keys to values, a list of ready "key=value" strings
     * (checkbox, grid and open grid), or null (header). When the server can't be reached, the form is
     * kept as an OfflineSurvey for InternetConnectedReceiver to send later.
     */
    public static void submitSurvey(String token, String mongoId, int sid, Object[] answers) throws IOException {
        // The fixed fields come first and each answer pair is appended after an '&', so the body
        // keeps form's key=value&key=value shape.
        StringBuilder body = new StringBuilder(form("token", token, "mongo_id", mongoId, "sid", sid));
        // Slots of any other type, including the null of a header, add nothing to the body.
        for (Object answer : answers) {
            if (answer instanceof SparseArray) {
                SparseArray<?> sparse = (SparseArray<?>) answer;
                for (int i = 0; i < sparse.size(); i++) {
                    // SparseArray keys are ints, so each question key is sent as its decimal text.
                    body.append('&').append(form(sparse.keyAt(i), sparse.valueAt(i)));
                }
            } else if (answer instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) answer).entrySet()) {
                    body.append('&').append(form(entry.getKey(), entry.getValue()));
                }
            } else if (answer instanceof ArrayList) {
                for (Object pair : (ArrayList<?>) answer) {
                    // Splitting at the first '=' only keeps later '=' signs in the value: "q5=a=b"
                    // gives key "q5" and value "a=b", and a string without '=' gives an empty
                    // value.
                    String[] keyValue = pair.toString().split("=", 2);
                    body.append('&').append(form(keyValue[0], keyValue.length > 1 ? keyValue[1] : ""));
                }
            }
        }
        // Only failures inside send are caught; a failure while reading the reply below reaches
        // the caller and nothing is stored offline.
        HttpURLConnection connection;
        try {
            connection = send("POST", "user/submitsurvey", body.toString());
        } catch (IOException e) {
            Log.e(TAG, "Server unreachable, keeping the survey for later: " + e);
            OfflineSurvey offlineSurvey = new OfflineSurvey();
            // The whole encoded body is kept, so a later send needs no rebuilding from the
            // answers.
            offlineSurvey.setParams(body.toString());
            offlineSurvey.setProcessed(false);
            // Needs TemporaryStorage's context; the screens shown set it in onCreate.
            Util.getDaoSession(TemporaryStorage.getInstance().getContext()).getOfflineSurveyDao().insert(offlineSurvey);
            return;
        }
        // Sticky: the end screen may open only after the reply has come.
        EventBus.getDefault().postSticky(new PostSurveyResponseSuccessfulEvent(read(connection)));
    }

    /**
     * Form-encodes alternating keys and values: form("a", 1, "b", "x y") gives "a=1&b=x+y".
     */
    private static String form(Object... keysAndValues) throws IOException {
        StringBuilder builder = new StringBuilder();
        // Keys sit at even indexes and values at the following odd ones; String.valueOf turns a
        // null into the text "null".
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // An '&' goes before every pair but the first.
            if (i > 0) {
                builder.append('&');
            }
            // URLEncoder turns spaces into '+' and encodes '&' and '=', so no value can split into
            // extra fields.
            builder.append(URLEncoder.encode(String.valueOf(keysAndValues[i]), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
        }
        return builder.toString();
    }

    private static String get(String path, String query) throws IOException {
        // The query is appended after '?' as it is, so it must already be encoded, as form does.
        return read(send("GET", path + "?" + query, null));
    }

    private static String post(String path, String body) throws IOException {
        // The body is sent form-encoded and the reply is read in full before returning.
        return read(send("POST", path, body));
    }

    /**
     * Opens the connection and sends the request; the reply is read separately.
     */
    private static HttpURLConnection send(String method, String path, String body) throws IOException {
        // path may carry a query string; it's appended to the base address unchanged.
        HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // A connection that doesn't open within 15 s, or a read that waits over 30 s, fails with
        // an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // GET requests pass null, so they write no body.
        if (body != null) {
            byte[] bytes = body.getBytes("UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is taken from the UTF-8 bytes, which can exceed body.length() when the
            // text has non-ASCII characters.
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
        }
        // getResponseCode makes the request happen and waits for the status, so an unreachable
        // server fails here, inside send.
        Log.d(TAG, method + " " + path + ": " + connection.getResponseCode());
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // getInputStream throws for a status of 400 or above, so such replies surface as
        // IOException and their body isn't read.
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            // Runs even when reading fails, so the stream is closed and the connection released
            // either way.
            in.close();
            connection.disconnect();
        }
    }
}
