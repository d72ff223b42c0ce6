package com.galtevik.lightcastledata.helper;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.galtevik.lightcastledata.R;

/**
 * Base screen with the options menu R.menu.main, whose items open the company's pages in a
 * browser.
 */
public class CommonMenuActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_facebook) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplecompany"));
            startActivity(browserIntent);
        } else if (id == R.id.action_twitter) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplecompany"));
            startActivity(browserIntent);
        } else if (id == R.id.action_linkedin) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/example-company"));
            startActivity(browserIntent);
        } else if (id == R.id.action_blog) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/blog"));
            startActivity(browserIntent);
        } else if (id == R.id.action_developed_by) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
            startActivity(browserIntent);
        }

        return super.onOptionsItemSelected(item);
    }
}
