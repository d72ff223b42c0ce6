package com.galtevik.lightcastledata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtevik.lightcastledata.eventbus.event.LoginSuccessfulEvent;
import com.galtevik.lightcastledata.stub.StubBackend;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test rule shared by the app's tests: starts the stand-in backend on a free loopback port and
 * points the app's "lightcastledata.server" setting at it, signs a user up and in, starts screens
 * (closing them afterwards, so that none stays registered on the EventBus), and waits for jobs that
 * run on the job queue's own threads.
 */
public class AppTestSupport extends ExternalResource {

    public static final String EMAIL = "rahim@example.com";
    public static final String PASSWORD = "secret123";

    public StubBackend backend;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        backend = StubBackend.start(0);
        System.setProperty("lightcastledata.server", backend.baseUrl());
        TemporaryStorage storage = TemporaryStorage.getInstance();
        storage.setContext(context());
        storage.setPublicSurveyList(new ArrayList<>());
        storage.setPrivateSurveyList(new ArrayList<>());
        storage.setCompletedSurveyList(new ArrayList<>());
        storage.setSharableSurvey(null);
    }

    @Override
    protected void after() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself may refuse a second destroy
            }
        }
        ShadowLooper.idleMainLooper();
        backend.stop();
        System.clearProperty("lightcastledata.server");
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers EMAIL/PASSWORD (male, born 12-5-1990) at the backend, as RegisterJob does. */
    public void signUp() throws Exception {
        DataSource.register("Rahim", "Uddin", "01711111111", EMAIL, PASSWORD, 1, 12, 5, 1990);
    }

    /** Signs up, logs in and stores the token under "access_token", as LoginActivity does. */
    public String signIn() throws Exception {
        signUp();
        String token = token(EMAIL, PASSWORD);
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("access_token", token).commit();
        return token;
    }

    /** The token that DataSource.loginAndGetToken posts, "" when the server refuses. */
    public static String token(String email, String password) throws Exception {
        TokenCatcher catcher = new TokenCatcher();
        EventBus.getDefault().register(catcher);
        try {
            DataSource.loginAndGetToken(email, password);
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
        return catcher.token;
    }

    public static class TokenCatcher {
        public String token;

        public void onEvent(LoginSuccessfulEvent event) {
            token = event.token;
        }
    }

    /**
     * Starts a screen that the manifest declares as the system would (create, start, resume,
     * visible); it is closed after the test.
     */
    public <T extends Activity> T open(Class<T> type, Intent intent) {
        try {
            context().getPackageManager().getActivityInfo(new ComponentName(context(), type), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError("the manifest does not declare " + type.getName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        T activity = controller.setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(context(), type));
    }

    /** Starts the screen that the app started last: it must be of the given type. */
    public <T extends Activity> T follow(Class<T> type) {
        return open(type, nextStarted(type));
    }

    /** The next activity the app started, which must be one of the given type. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(context()).getNextStartedActivity();
        assertStarts(intent, type);
        return intent;
    }

    public static void assertStarts(Intent intent, Class<? extends Activity> type) {
        assertTrue("expected a start of " + type.getSimpleName() + ", got " + intent,
                intent != null && intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(type.getName()));
    }

    /**
     * Idles the main looper (so EventBus delivers onEventMainThread) until the condition holds. The
     * limit outlasts the job queue's 15 s consumer keep-alive: a job added just as an idle consumer
     * goes to wait can sit until that consumer wakes.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(final Activity activity, final String text) throws Exception {
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> shown(activity).contains(text));
    }

    /** Every text a person sees on the screen, one per line. */
    public static String shown(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Picks a date (month 0 to 11) in the picker that a tap on the field opens, and presses OK. */
    public static void pickDate(Activity activity, View field, int year, int month, int day) {
        field.performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(year, month, day);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a dialog, presses its button (DialogInterface.BUTTON_*) and returns its message. */
    public static String answerDialog(int button) throws Exception {
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    /** Chooses an item of the screen's options menu, in its toolbar. */
    public static void chooseMenuItem(Activity activity, int item) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue("no menu item " + item, toolbar.getMenu().findItem(item) != null);
        toolbar.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Taps an item of the screen's navigation drawer. */
    public static void chooseDrawerItem(Activity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertTrue("drawer item hidden: " + item, drawer.getMenu().findItem(item).isVisible());
        drawer.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
