/*
 * Robolectric tests that drive SplashActivity through launch, the runtime-permission request and
 * its result, the splash ad's show, fail and dismiss callbacks, pause and resume, key presses and
 * destruction, checking when it starts LoadSoActivity and finishes. Each test first grants a
 * chosen subset of four permissions and then builds the activity through launch. Where the ad
 * should end, it advances the main looper past the stub ad's fetch timeout so the stub posts
 * onAdDismissed. Callbacks are detected by their exact log messages under tag "zzz".
 */
package com.Elritor.school.bus.org;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ActivityController<SplashActivity> launch(String... granted) {
        // Grants are made before setup(), which runs create, start and resume, so the activity's
        // lifecycle already sees them; grants on the shared application also persist across
        // launches within one test.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private ActivityController<SplashActivity> launchGranted() {
        return launch(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, WRITE_CALENDAR, ACCESS_FINE_LOCATION);
    }

    private static void passFetchTimeout() {
        // Runs main-looper tasks due within 3000 ms, which covers the stub's dismissal only while
        // the activity's fetch timeout is at most 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    private static void assertLoadSoStarted(SplashActivity activity) {
        // Robolectric removes the intent it returns, and gives null when nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadSoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("zzz").stream().anyMatch(log -> log.msg.equals(msg));
    }

    @Test
    public void launchShowsAdThenLoadSo() {
        SplashActivity activity = launchGranted().get();
        // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES.
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(logged("onAdShow"));
        // The ad is showing but nothing starts before its dismissal.
        assertNull(shadowOf(activity).getNextStartedActivity());
        passFetchTimeout();
        assertLoadSoStarted(activity);
    }

    @Test
    public void asksForMissingPermissionsOnly() {
        SplashActivity activity = launch(READ_PHONE_STATE, WRITE_CALENDAR).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the two permissions not granted are requested, in this order, with request code
        // 100.
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        assertEquals(100, request.requestCode);
        assertFalse(logged("onAdShow"));
    }

    @Test
    public void permissionResult() {
        SplashActivity activity = launch(READ_PHONE_STATE).get();
        // Cleared so the null check below cannot pass or fail on an earlier intent.
        shadowOf(activity).clearNextStartedActivities();
        // -1 is PERMISSION_DENIED; a result with code 101 changes nothing.
        activity.onRequestPermissionsResult(101, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(100, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        // Only a substring is matched, so the toast may carry more text.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("READ_PHONE_STATE、WRITE_EXTERNAL_STORAGE"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.Elritor.school.bus.org", settings.getDataString());
        assertTrue(activity.isFinishing());
        assertFalse(logged("onAdShow"));

        // READ_PHONE_STATE from the first launch is still granted, so this launch lacks
        // WRITE_CALENDAR and ACCESS_FINE_LOCATION.
        activity = launch(WRITE_EXTERNAL_STORAGE).get();
        // 0 is PERMISSION_GRANTED; refusing only location still lets the ad show.
        activity.onRequestPermissionsResult(100, new String[] {WRITE_CALENDAR, ACCESS_FINE_LOCATION}, new int[] {0, -1});
        assertTrue(logged("onAdShow"));
        passFetchTimeout();
        assertLoadSoStarted(activity);
    }

    @Test
    public void dismissWhilePausedWaitsForResume() {
        ActivityController<SplashActivity> controller = launchGranted().pause();
        // The dismissal fires while paused, and the start must wait for resume.
        passFetchTimeout();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertLoadSoStarted(controller.resume().get());
    }

    @Test
    public void adFailedGoesOnAtOnce() {
        SplashActivity activity = launchGranted().get();
        activity.onAdFailed("no fill");
        assertLoadSoStarted(activity);
    }

    @Test
    public void swallowsBackAndHome() {
        SplashActivity activity = launchGranted().get();
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_A}) {
            // BACK and HOME are consumed (true); any other key, here A, returns false.
            assertEquals(key != KeyEvent.KEYCODE_A, activity.onKeyDown(key, new KeyEvent(0, key)));
        }
    }

    @Test
    public void destroyedSplashStartsNothing() {
        ActivityController<SplashActivity> controller = launchGranted().pause().stop().destroy();
        // The timeout passes only after destroy, so neither a dismissal log nor a started activity
        // may follow.
        passFetchTimeout();
        assertFalse(logged("onAdDismissed"));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
