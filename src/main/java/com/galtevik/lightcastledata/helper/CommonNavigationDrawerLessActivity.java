package com.galtevik.lightcastledata.helper;

/**
 * Base screen for a screen with no navigation drawer: the options menu only, and the default back
 * key.
 */
public class CommonNavigationDrawerLessActivity extends CommonMenuActivity {
}
