/*
 * Checks that a survey response posted while the server is unreachable is stored as an unprocessed
 * OfflineSurvey row, then sent once a connectivity broadcast arrives. The test points the
 * lightcastledata.server property at a stopped stub, queues a PostSurveyResponseJob through a
 * JobManager and waits for the stored row. It then points the property back at the rule's backend,
 * broadcasts CONNECTIVITY_ACTION, and waits until the completed surveys list the expected title.
 * kept() reads the rows again on every call, so the processed flag is seen as it is stored at that
 * moment.
 */
package com.galtevik.lightcastledata;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.SparseArray;

import com.galtevik.lightcastledata.eventbus.job.PostSurveyResponseJob;
import com.galtevik.lightcastledata.stub.StubBackend;
import com.galtevik.lightcastledata.utils.Util;
import com.galtevik.ligthcastledata.dao.OfflineSurvey;
import com.path.android.jobqueue.JobManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.galtevik.lightcastledata.AppTestSupport.context;
import static com.galtevik.lightcastledata.AppTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10: answers that cannot reach the server are kept, and sent once a connection comes. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAnswersTest {

    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void answersKeptOfflineAreSentWhenTheConnectionComesBack() throws Exception {
        String token = app.signIn();
        // A stub that is started and stopped at once gives a base URL with nothing listening, so
        // the job's post cannot reach a server.
        StubBackend gone = StubBackend.start(0);
        gone.stop();
        System.setProperty("lightcastledata.server", gone.baseUrl());
        // The answers follow question order with the first slot null; the second slot maps key 5
        // to the value "2".
        SparseArray<Object> earners = new SparseArray<>();
        earners.put(5, "2");
        Object[] answers = {null, earners};
        new JobManager(context()).addJobInBackground(new PostSurveyResponseJob(token, "5f1a2b3c4d5e6f7081920b02", 202, 1, answers));

        waitUntil("the answers kept offline", () -> kept().size() == 1);
        assertFalse(kept().get(0).getProcessed());

        // The property is pointed back at the live backend only after the row is stored; the
        // broadcast is what the test expects to start the resend.
        System.setProperty("lightcastledata.server", app.backend.baseUrl());
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the kept answers at the backend", () -> DataSource.getCompletedSurveysJson(token).contains("Household Budget"));
        assertTrue(kept().get(0).getProcessed());
    }

    /** The rows as stored now, read through a new session as each of the app's parts does. */
    private static List<OfflineSurvey> kept() {
        return Util.getDaoSession(context()).getOfflineSurveyDao().loadAll();
    }
}
