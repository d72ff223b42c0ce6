package com.galtevik.lightcastledata.helper;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.Toast;

import com.galtevik.lightcastledata.R;

/**
 * Base screen for the drawer screens: the options menu, and a back key that closes an open drawer,
 * warns on the first press and leaves the app on the second.
 */
public class CommonAllActivity extends CommonMenuActivity {

    /**
     * Counts back presses for the "press again to close" behaviour.
     */
    int backKeyPressCounter = 0;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // An open drawer takes the back press, and the counter is not advanced.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            backKeyPressCounter++;

            if (backKeyPressCounter == 1) {
                Toast.makeText(getApplicationContext(), "Press again to close the app", Toast.LENGTH_LONG).show();
            } else if (backKeyPressCounter >= 2) {
                moveTaskToBack(true);
                finish();
            }
        }
    }
}
