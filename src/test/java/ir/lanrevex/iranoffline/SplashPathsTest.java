/*
 * Walks the splash screen's branches: too little free space, refused permissions, the routing
 * chain, a show request passed in the launch intent, and a second start that finds both files
 * present. resetStatics runs both before and after each test because MainActivity's routing, show
 * and id fields and Application.appLaunched are static and would otherwise carry over. Helpers
 * launch the splash, poll for the activity it starts, and read or press the latest MaterialDialog.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.lanrevex.iranoffline.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SplashPathsTest {

    @Before
    @After
    public void resetStatics() {
        MainActivity.hasRouting = false;
        MainActivity.showdisplay = false;
        MainActivity.id = -1;
        Application.appLaunched = false;
    }

    private static SplashActivityAIO launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivityAIO.class, intent).setup().get();
    }

    private static Intent started(SplashActivityAIO s) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, because
        // getNextStartedActivity consumes it.
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(s).getNextStartedActivity()) != null));
        return next[0];
    }

    private static String content() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static void press(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
    }

    @Test
    public void lowSpaceAsksToFreeMemoryAndLeaves() {
        TestSupport.device();
        // Only 1000 of 1,000,000 blocks are free, too few for the copy, so the splash asks to free
        // memory and copies nothing.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000, 1000);
        SplashActivityAIO s = launch(null);
        assertEquals(s.getString(R.string.clear_memory_for_map), content());
        assertFalse(new File(Application.appPath, "iran.map").exists());
        // The activity stays open until the dialog's positive button is pressed.
        assertFalse(s.isFinishing());
        press(DialogAction.POSITIVE);
        assertTrue(s.isFinishing());
    }

    @Test
    public void deniedStorageOffersToQuitOrOpenTheAppSettings() {
        // Storage is mounted, but device() is not called, so no permission is granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivityAIO s = launch(null);
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Request code 1 with both permissions denied simulates the user refusing the prompt.
        s.onRequestPermissionsResult(1, perms, denied);
        assertEquals(s.getString(R.string.exit_app_because_of_permission), content());
        // Negative opens this app's page in the system settings and keeps the splash alive; a
        // second refusal below checks that positive quits.
        press(DialogAction.NEGATIVE);
        Intent settings = shadowOf(s).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:ir.lanrevex.iranoffline", settings.getDataString());
        assertFalse(s.isFinishing());

        s.onRequestPermissionsResult(1, perms, denied);
        press(DialogAction.POSITIVE);
        assertTrue(s.isFinishing());
    }

    @Test
    public void withRoutingTheChainGoesThroughEveryRoutingStepBeforeTheMap() throws Exception {
        TestSupport.device();
        // With hasRouting set, the splash shows the copy counter and runs the routing steps before
        // opening the map.
        MainActivity.hasRouting = true;
        SplashActivityAIO s = launch(null);
        TextView counter = s.findViewById(R.id.tv_copy_counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals(MainActivity.class.getName(), started(s).getComponent().getClassName());
        // The assets hold no routing files: each routing step is tried, copies nothing, and hands
        // on to the next, so the counter ends on the last of the ten steps.
        assertEquals(s.getString(R.string.s1010), counter.getText().toString());
        assertTrue(new File(Application.appPath, "iran.poi").length() > 0);
        assertFalse(new File(Application.appPath, "edges").exists());
    }

    @Test
    public void showRequestIsPassedOnToTheMap() {
        // show and id from the launch intent must land in MainActivity's static fields.
        launch(new Intent().putExtra("show", true).putExtra("id", 7L));
        assertTrue(MainActivity.showdisplay);
        assertEquals(7L, MainActivity.id);
    }

    @Test
    public void secondRunWithBothFilesOpensTheMapAfterTwoSecondsWithoutCopying() throws Exception {
        TestSupport.device();
        // Waiting for the first launch's started intent means both files have been copied.
        started(launch(null));
        File poi = new File(Application.appPath, "iran.poi");
        // Overwriting the POI file with marker text shows whether the second start copies it
        // again.
        Files.write(poi.toPath(), "kept".getBytes());

        SplashActivityAIO s = launch(null);
        // Nothing is started at 1.9 s, and the map is started by 2.1 s, which places the delay
        // between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(s).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());
        assertEquals(View.GONE, s.findViewById(R.id.tv_copy_counter).getVisibility());
        assertEquals("kept", new String(Files.readAllBytes(poi.toPath())));
    }
}
