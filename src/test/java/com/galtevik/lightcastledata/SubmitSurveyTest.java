/*
 * Checks the urlencoded form that DataSource.submitSurvey builds from fragment answers, as a local
 * HttpServer receives it, and that the same body is stored as an OfflineSurvey when nothing
 * listens. The server records each request's method, path, content type and body, and replies with
 * a JSON message. Replies collects that message from each PostSurveyResponseSuccessfulEvent on the
 * EventBus. Both DataSource.submitSurvey and a PostSurveyResponseJob run against the server and
 * must send identical requests, and tearDown unregisters Replies and clears the server property so
 * other tests keep their default.
 */
package com.galtevik.lightcastledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.SparseArray;

import com.galtevik.lightcastledata.eventbus.event.PostSurveyResponseSuccessfulEvent;
import com.galtevik.lightcastledata.eventbus.job.PostSurveyResponseJob;
import com.galtevik.lightcastledata.utils.Util;
import com.galtevik.ligthcastledata.dao.OfflineSurvey;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The form that DataSource.submitSurvey posts from the answers the fragments return, as the
 * backend receives it, and the same form kept as an OfflineSurvey when the backend can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitSurveyTest {

    /**
     * EventBus finds the handler by its public onEvent name and event type, so both must stay as
     * they are for events to arrive.
     */
    public static class Replies {
        public final List<String> messages = new ArrayList<>();

        public void onEvent(PostSurveyResponseSuccessfulEvent event) {
            messages.add(event.message);
        }
    }

    private final Replies replies = new Replies();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(replies);
        System.clearProperty("lightcastledata.server");
    }

    /** One answer of each form a fragment returns, in question order. */
    private static Object[] answers() {
        // Each slot is one answer shape: a SparseArray entry gives key=value, a HashMap entry
        // gives its key=value, and an ArrayList holds ready-made pairs sent as they stand, as
        // EXPECTED shows.
        SparseArray<Object> plain = new SparseArray<>();
        plain.put(1, "near the bus stand & market");
        HashMap<String, Object> radio = new HashMap<>();
        radio.put("2", 3);
        HashMap<String, Object> radioOther = new HashMap<>();
        radioOther.put("other3", "by boat");
        // "other4=a=b" has a second = inside the value; decode splits on the first = only, so it
        // reads back as key other4 with value a=b.
        ArrayList<String> checkBox = new ArrayList<>(Arrays.asList("4[]=0", "4[]=2", "other4=a=b"));
        ArrayList<String> grid = new ArrayList<>(Arrays.asList("5_1[]=5_1_0", "5_1[]=5_1_2"));
        // Trailing and lone spaces must survive encoding: "6_0[1]= " keeps a single space as its
        // value.
        ArrayList<String> openGrid = new ArrayList<>(Arrays.asList("6_0[0]=12 ", "6_0[1]= "));
        SparseArray<Object> rank = new SparseArray<>();
        rank.put(7, "2,0,1");
        // The header's slot stays null.
        return new Object[]{null, plain, radio, radioOther, checkBox, grid, openGrid, rank};
    }

    /**
     * The first three pairs come from the submitSurvey arguments in order, token, mongo_id and
     * sid, with the token's space encoded and decoded back.
     */
    private static final List<String> EXPECTED = Arrays.asList("token=tok en", "mongo_id=m1", "sid=42",
            "1=near the bus stand & market", "2=3", "other3=by boat", "4[]=0", "4[]=2", "other4=a=b",
            "5_1[]=5_1_0", "5_1[]=5_1_2", "6_0[0]=12 ", "6_0[1]= ", "7=2,0,1");

    /**
     * The body is split on & before decoding, so an & inside a value must arrive percent-encoded;
     * "bus stand & market" tests that.
     */
    private static List<String> decode(String body) throws Exception {
        List<String> pairs = new ArrayList<>();
        for (String pair : body.split("&")) {
            // A limit of 2 keeps everything after the first = in the value.
            String[] keyValue = pair.split("=", 2);
            pairs.add(URLDecoder.decode(keyValue[0], "UTF-8") + "=" + URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        return pairs;
    }

    @Test
    public void formHoldsEveryAnswerAndIsKeptOfflineWhenTheServerIsDown() throws Throwable {
        TemporaryStorage.getInstance().setContext(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(replies);
        final List<String> received = new ArrayList<>();
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before answering, so the recorded form is complete.
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8"));
            byte[] reply = "{\"message\": \"recorded\"}".getBytes("UTF-8");
            // The declared length matches the reply bytes, and closing the stream ends the
            // exchange.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        try {
            System.setProperty("lightcastledata.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1");
            DataSource.submitSurvey("tok en", "m1", 42, answers());
            // A queued post sends the answers it was given, though another survey's answers were
            // stored since.
            TemporaryStorage.getInstance().setAnswersJson(new Object[]{null});
            new PostSurveyResponseJob("tok en", "m1", 42, -7, answers()).onRun();
        } finally {
            server.stop(0);
        }
        assertEquals(2, received.size());
        // The two requests must match in method, path, content type and body, so the job and the
        // direct call build the same form.
        assertEquals(received.get(0), received.get(1));
        String[] request = received.get(0).split("\n", 2);
        assertEquals("POST /api/v1/user/submitsurvey application/x-www-form-urlencoded", request[0]);
        String body = request[1];
        assertEquals(EXPECTED, decode(body));
        assertEquals(Arrays.asList("{\"message\": \"recorded\"}", "{\"message\": \"recorded\"}"), replies.messages);

        // Nothing listens on the port any more: the same form waits as an unprocessed OfflineSurvey.
        ServerSocket free = new ServerSocket(0);
        int closedPort = free.getLocalPort();
        free.close();
        System.setProperty("lightcastledata.server", "http://127.0.0.1:" + closedPort + "/api/v1/");
        DataSource.submitSurvey("tok en", "m1", 42, answers());
        List<OfflineSurvey> kept = Util.getDaoSession(RuntimeEnvironment.getApplication()).getOfflineSurveyDao().loadAll();
        assertEquals(1, kept.size());
        // The stored params equal the encoded body the server received, and the reply count stays
        // at 2, so a failed post raises no success event.
        assertEquals(body, kept.get(0).getParams());
        assertFalse(kept.get(0).getProcessed());
        assertEquals(2, replies.messages.size());
    }
}
