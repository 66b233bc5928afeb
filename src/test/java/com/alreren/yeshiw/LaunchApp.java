/*
 * Walks the app's start-up chain under Robolectric. It starts from the package's launcher intent
 * and builds that activity. It then runs the main looper until the activity asks to start another,
 * and repeats with that request until a MainActivity exists. Then it waits for the shelf grid to
 * get items and draws the window into a bitmap.
 */
package com.alreren.yeshiw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.alreren.yeshiw.ui.activity.MainActivity;
import com.alreren.yeshiw.ui.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (run with {@code mvn -B test -Dtest=LaunchApp}): the launcher activity,
 * then each activity it starts, until MainActivity shows its shelf; saves target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestSupport.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        // SplashActivity's permissions are granted up front, so the activity finds them already
        // held.
        shadowOf(app).grantPermissions(SplashActivity.PERMISSIONS);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (!(activity instanceof MainActivity)) {
            // The class named by the intent is loaded by name and checked to be an Activity before
            // it is built.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(next, intent).setup().get();
            // The looper runs for up to 50 steps of 100 ms, so 5 s of looper time, and stops as
            // soon as the activity has asked to start another.
            for (int i = 0; i < 50 && (intent = shadowOf(activity).getNextStartedActivity()) == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        final GridView shelf = activity.findViewById(R.id.gridView);
        TestSupport.waitUntil(() -> shelf.getCount() > 0);
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size from the layout done by setup.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Paths are relative to the working directory; mkdirs creates the folder when missing.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
