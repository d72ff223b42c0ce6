/*
 * Starts a local HTTP server on a free port before each test, points the "lightcastledata.server"
 * property at it and registers an Events collector on the default EventBus. run then stores the
 * JSON to serve in the reply field, gives the job a context and calls its onRun directly on the
 * test thread. Each job fetches from that server, and the test reads back what the job posted
 * through Events.only and what it stored through TemporaryStorage. The reply field is shared
 * between the test thread and the server's handler, so each run must set it before the job makes
 * its request.
 */
package com.galtevik.lightcastledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtevik.lightcastledata.eventbus.event.CompletedSurveyLoadedEvent;
import com.galtevik.lightcastledata.eventbus.event.PrivateSurveyLoadedEvent;
import com.galtevik.lightcastledata.eventbus.event.PublicSurveyLoadedEvent;
import com.galtevik.lightcastledata.eventbus.event.SingleSurveyLoadedEvent;
import com.galtevik.lightcastledata.eventbus.job.GetCompletedSurveysJob;
import com.galtevik.lightcastledata.eventbus.job.GetPrivateSurveyJob;
import com.galtevik.lightcastledata.eventbus.job.GetPublicSurveysJob;
import com.galtevik.lightcastledata.eventbus.job.GetSurveyByIdJob;
import com.galtevik.lightcastledata.model.question.CheckBoxQuestion;
import com.galtevik.lightcastledata.model.question.Question;
import com.galtevik.lightcastledata.model.question.Survey;
import com.path.android.jobqueue.Job;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The survey jobs' parsers, run through each job's onRun against a server that replies with the
 * given JSON: "data" as an object and as an array, the "Error" reply, and a malformed survey that
 * is left out while the others load.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyParsersTest {

    private HttpServer server;
    /**
     * The test thread writes this in run and the server's handler thread reads it; volatile lets
     * the handler see the JSON set for the current run.
     */
    private volatile String reply;
    private final Events events = new Events();

    /**
     * Public and static so that other tests can reuse it. The de.greenrobot EventBus finds
     * subscriber methods named onEvent and picks one by the event's type, so each survey event
     * type needs its own overload here.
     */
    public static class Events {
        /**
         * Holds the events in the order they were posted; only() empties it after each check.
         */
        public final List<Object> posted = new ArrayList<>();

        public void onEvent(PublicSurveyLoadedEvent event) {
            posted.add(event);
        }

        public void onEvent(PrivateSurveyLoadedEvent event) {
            posted.add(event);
        }

        public void onEvent(SingleSurveyLoadedEvent event) {
            posted.add(event);
        }

        public void onEvent(CompletedSurveyLoadedEvent event) {
            posted.add(event);
        }

        /** The one event the job posted. */
        <T> T only(Class<T> type) {
            // Exactly one event per run: a job that posts nothing, or posts twice, fails here. The
            // clear below lets the next run in the same test start from an empty list.
            assertEquals(1, posted.size());
            // Throws ClassCastException if the single event is one of the other three types.
            T event = type.cast(posted.get(0));
            posted.clear();
            return event;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for a free port; the second 0 takes the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The reply is read when the request arrives, so the one handler serves whatever run
            // stored last. The length sent is the UTF-8 byte count, which differs from the string
            // length for non-ASCII text.
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            // Closing the body stream ends the exchange, so the job's read completes.
            out.close();
        });
        server.start();
        // The context "/" answers every path, so whichever endpoint under /api/v1/ a job calls, it
        // gets the same reply.
        System.setProperty("lightcastledata.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/");
        TemporaryStorage.getInstance().setContext(RuntimeEnvironment.getApplication());
        // JUnit builds a new test instance, and so a new Events, for each test; registering here
        // and unregistering in tearDown keeps older collectors off the default bus.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Clears the server setting so that later tests do not call this stopped server.
        EventBus.getDefault().unregister(events);
        System.clearProperty("lightcastledata.server");
        server.stop(0);
    }

    /**
     * Builds one survey whose fields all derive from sid: for example, sid 2 gives "_id" "a2",
     * title "Survey 2", message "Thanks 2" and points 20. Its three questions are a header (type
     * 99), a type 50 the app does not take, and a checkbox whose type comes as the string "4" with
     * maxans 0. From these, assertTwoSurveys expects two questions, the second read as a
     * CheckBoxQuestion with maxAns 99.
     */
    private static String survey(String id, int sid) {
        return "{\"_id\": \"" + id + "\", \"sid\": " + sid + ", \"title\": \"Survey " + sid + "\", \"description\": \"About " + sid
                + "\", \"category\": \"Cat\", \"message\": \"Thanks " + sid + "\", \"points\": " + (sid * 10)
                + ", \"end_date\": \"1893455999\", \"question\": ["
                + "{\"id\": 1, \"question_type\": 99, \"header\": \"Head\", \"headerdescription\": \"Desc\"},"
                // A type that the app does not take is left out, not the whole survey.
                + "{\"id\": 3, \"question_type\": 50, \"question\": \"Later\"},"
                + "{\"id\": 2, \"question_type\": \"4\", \"question\": \"Pick\", \"isrequired\": true, \"helptext\": \"h\","
                + " \"option\": [\"a\", \"b\"], \"maxans\": 0, \"minans\": 1, \"other\": 1}]}";
    }

    /** A survey whose radio question lacks "isrequired": it can't be built. */
    private static final String MALFORMED = "{\"_id\": \"bad\", \"sid\": 9, \"title\": \"Bad\", \"description\": \"d\","
            + " \"category\": \"c\", \"message\": \"m\", \"points\": 1, \"end_date\": \"1\", \"question\": ["
            + "{\"id\": 1, \"question_type\": 3, \"question\": \"Q\", \"helptext\": \"h\", \"option\": [\"x\"]}]}";

    /**
     * The malformed survey sits between the two good ones, so getting surveys 1 and 2 back shows
     * that parsing goes on past it.
     */
    private static final String ARRAY = "{\"data\": [" + survey("a1", 1) + ", " + MALFORMED + ", " + survey("a2", 2) + "]}";
    /**
     * The same three surveys keyed k1 to k3; the checks expect them in the order the keys are
     * sent.
     */
    private static final String OBJECT = "{\"data\": {\"k1\": " + survey("a1", 1) + ", \"k2\": " + MALFORMED + ", \"k3\": "
            + survey("a2", 2) + "}}";
    /**
     * Carries both an "Error" object and a top-level "message".
     */
    private static final String ERROR = "{\"Error\": {\"message\": \"Invalid token\"}, \"message\": \"Invalid token\"}";

    /**
     * The job is never handed to a job queue here, so its applicationContext field is set to the
     * Robolectric application by reflection before onRun is called directly.
     */
    private void run(Job job, String json) throws Throwable {
        reply = json;
        ReflectionHelpers.setField(Job.class, job, "applicationContext", RuntimeEnvironment.getApplication());
        job.onRun();
    }

    /** Surveys 1 and 2, in the order sent, with all that the lists and the survey screen use. */
    private static void assertTwoSurveys(List<Survey> surveys, boolean withDescription) {
        // Three surveys are sent and two are expected: the malformed one is dropped.
        assertEquals(2, surveys.size());
        for (int i = 0; i < 2; i++) {
            Survey survey = surveys.get(i);
            int sid = i + 1;
            assertEquals("a" + sid, survey.getId());
            assertEquals(sid, survey.getSid());
            assertEquals("Survey " + sid, survey.getTitle());
            // Private surveys sent as an array come back with an empty description instead of
            // "About 1".
            assertEquals(withDescription ? "About " + sid : "", survey.getDescription());
            assertEquals("Thanks " + sid, survey.getMessage());
            assertEquals(sid * 10, survey.getPoints());
            // end_date is kept as the string that was sent.
            assertEquals("1893455999", survey.getEndDate());
            List<Question> questions = survey.getQuestions();
            // The type 50 question is left out, leaving the header and the checkbox.
            assertEquals(2, questions.size());
            // The header question's text comes from its "header" field.
            assertEquals("Head", questions.get(0).getQuestionString());
            CheckBoxQuestion checkBox = (CheckBoxQuestion) questions.get(1);
            // "maxans": 0 is read as 99, "minans": 1 is taken as given, and "other": 1 turns the
            // other option on.
            assertEquals(99, checkBox.getMaxAns());
            assertEquals(1, checkBox.getMinAns());
            assertTrue(checkBox.isOthersEnabled());
        }
    }

    @Test
    public void publicSurveys() throws Throwable {
        TemporaryStorage storage = TemporaryStorage.getInstance();
        // Both "data" forms must give the same result; assertSame checks that the stored list is
        // the very list the event carried.
        for (String json : new String[]{ARRAY, OBJECT}) {
            run(new GetPublicSurveysJob("t"), json);
            ArrayList<Survey> surveys = events.only(PublicSurveyLoadedEvent.class).surveys;
            assertTwoSurveys(surveys, true);
            assertSame(surveys, storage.getPublicSurveyList());
        }

        // The public job has no "Error" branch: the reply fails the run, and the list already
        // loaded stays in place with no event.
        ArrayList<Survey> loaded = storage.getPublicSurveyList();
        try {
            run(new GetPublicSurveysJob("t"), ERROR);
            fail("an Error reply has no data to list");
        } catch (Throwable expected) {
            // the job does not rerun it
        }
        assertTrue(events.posted.isEmpty());
        assertSame(loaded, storage.getPublicSurveyList());
    }

    @Test
    public void privateSurveys() throws Throwable {
        TemporaryStorage storage = TemporaryStorage.getInstance();
        // The array form reads no description.
        run(new GetPrivateSurveyJob("t", "test"), ARRAY);
        ArrayList<Survey> surveys = events.only(PrivateSurveyLoadedEvent.class).surveys;
        assertTwoSurveys(surveys, false);
        assertSame(surveys, storage.getPrivateSurveyList());

        // The object form of the same surveys does keep the descriptions.
        run(new GetPrivateSurveyJob("t", "test"), OBJECT);
        surveys = events.only(PrivateSurveyLoadedEvent.class).surveys;
        assertTwoSurveys(surveys, true);
        assertSame(surveys, storage.getPrivateSurveyList());

        // "Error": the screens get null, the stored list is emptied.
        run(new GetPrivateSurveyJob("t", "test"), ERROR);
        assertNull(events.only(PrivateSurveyLoadedEvent.class).surveys);
        assertTrue(storage.getPrivateSurveyList().isEmpty());
    }

    @Test
    public void surveyById() throws Throwable {
        // A single survey comes as the "data" object itself, neither keyed nor in an array.
        run(new GetSurveyByIdJob("t", "a2"), "{\"data\": " + survey("a2", 2) + "}");
        Survey survey = events.only(SingleSurveyLoadedEvent.class).survey;
        assertNotNull(survey);
        assertEquals("a2", survey.getId());
        assertEquals(2, survey.getSid());
        assertEquals("Thanks 2", survey.getMessage());
        // Again two questions, with the type 50 one dropped.
        assertEquals(2, survey.getQuestions().size());

        // A survey that can't be built still ends the wait, with null.
        run(new GetSurveyByIdJob("t", "bad"), "{\"data\": " + MALFORMED + "}");
        assertNull(events.only(SingleSurveyLoadedEvent.class).survey);
    }

    @Test
    public void completedSurveys() throws Throwable {
        // The completed list uses its own field names: mongo_id becomes the id, survey_id the sid,
        // and created_at what getEndDate returns.
        String first = "{\"title\": \"Survey 1\", \"mongo_id\": \"a1\", \"points\": 10, \"survey_id\": 1, \"created_at\": \"2026-01-02 10:00:00\"}";
        // Here points and survey_id come as strings, yet the checks below still expect the numbers
        // 20 and 2.
        String second = "{\"title\": \"Survey 2\", \"mongo_id\": \"a2\", \"points\": \"20\", \"survey_id\": \"2\", \"created_at\": \"2026-01-03 11:00:00\"}";
        for (String json : new String[]{"{\"data\": [" + first + ", " + second + "]}",
                "{\"data\": {\"x\": " + first + ", \"y\": " + second + "}}"}) {
            run(new GetCompletedSurveysJob("t"), json);
            ArrayList<Survey> surveys = events.only(CompletedSurveyLoadedEvent.class).surveys;
            assertEquals(2, surveys.size());
            assertEquals("Survey 1", surveys.get(0).getTitle());
            assertEquals("a1", surveys.get(0).getId());
            assertEquals(10, surveys.get(0).getPoints());
            assertEquals(1, surveys.get(0).getSid());
            assertEquals("2026-01-02 10:00:00", surveys.get(0).getEndDate());
            assertEquals(20, surveys.get(1).getPoints());
            assertEquals(2, surveys.get(1).getSid());
        }

        // With "Error", the completed screens get a null list.
        run(new GetCompletedSurveysJob("t"), ERROR);
        assertNull(events.only(CompletedSurveyLoadedEvent.class).surveys);
    }
}
