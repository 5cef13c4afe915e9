/*
 * Runs the splash screen with storage and location granted and a large amount of free space. It
 * checks that a first start copies the bundled map and POI files and hands off to the map. It also
 * checks that a map copy whose writes fail leaves no file behind.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import ir.lanrevex.iranoffline.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityAIOTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1,000,000 total, free and available blocks for the storage root, so the
        // free-space check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
    }

    @Test
    public void firstRunCopiesTheFilesAndOpensTheMap() throws Exception {
        SplashActivityAIO splash = Robolectric.buildActivity(SplashActivityAIO.class).setup().get();
        Intent next = null;
        // The copy runs off the main thread, so the loop polls up to 500 times, 10 ms apart (about
        // 5 s), idling the main looper so that posted results run.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(Application.appPath, "iran.map").length() > 0);
        assertTrue(new File(Application.appPath, "iran.poi").length() > 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Building MainActivity from the splash's intent must set its static instance.
        assertNotNull(MainActivity.instance());
    }

    @Test
    public void aMapCopyThatFailsLeavesNoFileSoTheNextStartCopiesAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivityAIO splash = Robolectric.buildActivity(SplashActivityAIO.class).setup().get();
        File map = new File(Application.appPath, "iran.map");
        map.getParentFile().mkdirs();
        // Storage that is full: every write to the map fails.
        Files.createSymbolicLink(map.toPath(), Paths.get("/dev/full"));
        // Calls the task body directly on the test thread, so its outcome is settled when it
        // returns; no partial map may remain to pass as a complete one on the next start.
        splash.new CopyMapTask().doInBackground();
        assertFalse(map.exists());
    }
}
