/*
 * Drives the signed-in app through its navigation paths under Robolectric, using the
 * AppTestSupport rule to sign in, open screens and read the activities they start. Each test acts
 * on a screen, then checks the next started activity, a toast or whether the screen is finishing.
 * The drawer test walks every drawer item from the public list and one item from each other screen
 * that has the drawer, then logs out. The menu test checks the view intents behind the external
 * links and the double back press, and the last test checks the router service's manifest entry
 * and its refusal to bind.
 */
package com.galtevik.lightcastledata;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.galtevik.lightcastledata.activity.CompletedSurveyActivity;
import com.galtevik.lightcastledata.activity.DraftSurveyActivity;
import com.galtevik.lightcastledata.activity.LoginActivity;
import com.galtevik.lightcastledata.activity.PrivateSurveyActivity;
import com.galtevik.lightcastledata.activity.ProfileActivity;
import com.galtevik.lightcastledata.activity.PromptStartSurveyActivity;
import com.galtevik.lightcastledata.activity.PublicSurveyActivity;
import com.galtevik.lightcastledata.activity.StartSurveyActivity;
import com.galtevik.lightcastledata.activity.UserManualActivity;
import com.galtevik.lightcastledata.service.LightCastleRouterService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galtevik.lightcastledata.AppTestSupport.chooseDrawerItem;
import static com.galtevik.lightcastledata.AppTestSupport.chooseMenuItem;
import static com.galtevik.lightcastledata.AppTestSupport.context;
import static com.galtevik.lightcastledata.AppTestSupport.latestToast;
import static com.galtevik.lightcastledata.AppTestSupport.nextStarted;
import static com.galtevik.lightcastledata.AppTestSupport.shown;
import static com.galtevik.lightcastledata.AppTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 to 15: the user manual, the drawer, the options menu and back key, the router service. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The rule runs around each test and provides the helpers the tests call through it, such as
     * signIn, open and backend.
     */
    @Rule
    public final AppTestSupport app = new AppTestSupport();

    @Test
    public void userManualShowsItsGuide() throws Exception {
        app.signIn();
        // The shown text is also the assertion message, so a failing run prints what the screen
        // actually held.
        String shown = shown(app.open(UserManualActivity.class));
        assertTrue(shown, shown.contains("User Manual") && shown.contains("1. LOG IN TO YOUR ACCOUNT"));
    }

    @Test
    public void drawerOpensEachScreenFromEveryScreenThatHasItAndLogsOut() throws Exception {
        app.signIn();
        PublicSurveyActivity list = app.open(PublicSurveyActivity.class);
        // Waits for a title from the loaded list, so the drawer is only used once the list has
        // arrived.
        waitForText(list, "Daily Commute");
        // items and screens are parallel arrays: the drawer item at index i must start the
        // activity at the same index, e.g. nav_profile at index 3 starts ProfileActivity.
        int[] items = {R.id.nav_private_surveys, R.id.nav_draft_surveys, R.id.nav_completed_surveys, R.id.nav_profile, R.id.nav_user_manual};
        Class<?>[] screens = {PrivateSurveyActivity.class, DraftSurveyActivity.class, CompletedSurveyActivity.class, ProfileActivity.class, UserManualActivity.class};
        for (int i = 0; i < items.length; i++) {
            chooseDrawerItem(list, items[i]);
            // asSubclass narrows each entry of the wildcard Class array to a Class of Activity for
            // nextStarted, and throws if an entry is not an Activity.
            nextStarted(screens[i].asSubclass(Activity.class));
        }
        // Choosing the public list while already on it must start nothing, so the next started
        // intent read straight from the shadow must be null.
        chooseDrawerItem(list, R.id.nav_public_surveys);
        assertNull(shadowOf(context()).getNextStartedActivity());

        // Each screen is opened with the extra the test gives it: index 0 for the prompt screen
        // and sid 101 for the start screen; the profile and the manual get none.
        Activity[] others = {
                app.open(PromptStartSurveyActivity.class, new Intent(context(), PromptStartSurveyActivity.class).putExtra("index", 0)),
                app.open(StartSurveyActivity.class, new Intent(context(), StartSurveyActivity.class).putExtra("sid", 101)),
                app.open(ProfileActivity.class),
                app.open(UserManualActivity.class)};
        for (Activity other : others) {
            chooseDrawerItem(other, R.id.nav_completed_surveys);
            nextStarted(CompletedSurveyActivity.class);
        }
        // others[3] is the user manual; logging out from it must return to sign-in and leave the
        // access token stored as an empty string, since a removed key would read back as the null
        // default.
        chooseDrawerItem(others[3], R.id.nav_logout);
        nextStarted(LoginActivity.class);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context()).getString("access_token", null));
    }

    @Test
    public void optionsMenuOpensEachLinkAndBackPressedTwiceLeaves() throws Exception {
        app.signIn();
        // Each chosen menu item must start an ACTION_VIEW intent whose data string is the entry at
        // the same index in links.
        UserManualActivity manual = app.open(UserManualActivity.class);
        int[] items = {R.id.action_facebook, R.id.action_twitter, R.id.action_linkedin, R.id.action_blog, R.id.action_developed_by};
        String[] links = {"https://www.facebook.com/examplecompany", "https://twitter.com/examplecompany",
                "https://www.linkedin.com/company/example-company", "http://www.company.example/blog", "http://www.developer.example"};
        for (int i = 0; i < items.length; i++) {
            chooseMenuItem(manual, items[i]);
            Intent view = shadowOf(context()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }

        // The first back press only shows the warning toast and keeps the screen open; the second,
        // straight after, finishes it.
        manual.onBackPressed();
        assertEquals("Press again to close the app", latestToast());
        assertFalse(manual.isFinishing());
        manual.onBackPressed();
        assertTrue(manual.isFinishing());
    }

    @Test
    public void routerServiceIsDeclaredAndRefusesBinding() throws Exception {
        // getServiceInfo throws NameNotFoundException when the service is not in the manifest, so
        // this call alone checks the declaration.
        context().getPackageManager().getServiceInfo(new ComponentName(context(), LightCastleRouterService.class), 0);
        // create() runs the service's onCreate; onBind is then called directly and must throw
        // UnsupportedOperationException.
        LightCastleRouterService service = Robolectric.buildService(LightCastleRouterService.class).create().get();
        assertThrows(UnsupportedOperationException.class, () -> service.onBind(new Intent(context(), LightCastleRouterService.class)));
    }
}
