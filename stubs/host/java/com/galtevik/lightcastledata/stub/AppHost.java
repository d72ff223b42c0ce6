package com.galtevik.lightcastledata.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the device: Robolectric is the app's host on these machines. This starts the
 * stand-in backend on 127.0.0.1 (port from the property "lightcastledata.port", else a free one),
 * points the app's "lightcastledata.server" setting at it, starts the app's launcher activity as a
 * launcher would, and writes what the screen shows to target/screen.png. It is run by the README's
 * start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        StubBackend backend = StubBackend.start(Integer.getInteger("lightcastledata.port", 0));
        System.setProperty("lightcastledata.server", backend.baseUrl());
        System.out.println("Stand-in backend at " + backend.baseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
            Class<? extends Activity> activityClass =
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
            ShadowLooper.idleMainLooper();

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(launcher.activityInfo.name + " is shown: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }
}
