/*
 * Checks SplashActivity's launch with the main looper's clock advanced by hand. With its
 * permissions granted beforehand it requests nothing and starts MainActivity between 1.5 s and 2.1
 * s, then finishes. Without them it requests SplashActivity.PERMISSIONS under code 1 and starts
 * nothing until the result arrives; a refusal shows a toast, and the same delay then runs from the
 * result.
 */
package com.alreren.yeshiw.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alreren.yeshiw.TestSupport;
import com.alreren.yeshiw.ui.activity.MainActivity;
import com.alreren.yeshiw.ui.activity.SplashActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /** With the permissions granted and no ad, MainActivity follows after 2 s, not before. */
    @Test
    public void launchGoesToMainAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so it has nothing to request.
        shadowOf(app).grantPermissions(SplashActivity.PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNull(shadowOf(splash).getLastRequestedPermission());
        // Idling 1500 ms then 600 more brackets the 2 s delay: nothing started at 1.5 s,
        // MainActivity by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    /** Missing permissions are asked for first; a refusal toasts and the launch goes on all the same. */
    @Test
    public void missingPermissionsAreAskedThenLaunchGoesOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(SplashActivity.PERMISSIONS, request.requestedPermissions);
        // Takes the permission dialog's start off the queue so later null checks see only the
        // splash's own starts.
        shadowOf(splash).getNextStartedActivity(); // the system's permission dialog
        // Even 3 s on, nothing is launched while the request is unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());

        int[] denied = new int[SplashActivity.PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission refused.
        splash.onRequestPermissionsResult(1, SplashActivity.PERMISSIONS, denied);
        assertEquals("请开启手机相关权限", ShadowToast.getTextOfLatestToast());
        // The 2 s delay counts from the permission result, not from launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TestSupport.follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }
}
