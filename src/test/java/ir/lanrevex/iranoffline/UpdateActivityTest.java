/*
 * Tests the update screen against update details stored in the UserInfo preferences. It checks
 * that the screen shows the stored name and description. Install must hand the stored file to the
 * package installer and mark it installed, while Cancel must record the refusal and open the map.
 * The menu must open, close, give way to Back, and lead to the location settings.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private SharedPreferences prefs;
    private UpdateActivity a;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are saved before the activity is built and
        // reads them.
        prefs.edit().putString("KEY_UPDATE_NAME", "نسخه 2.0").putString("KEY_UPDATE_DESCRIPTION", "نقشه تازه")
                .putString("KEY_UPDATE_FILE_PATH", "/sdcard/iranOffline/update.apk").commit();
        a = Robolectric.buildActivity(UpdateActivity.class).setup().get();
    }

    @Test
    public void showsTheDownloadedUpdate() {
        assertEquals("نسخه 2.0", ((TextView) a.findViewById(R.id.updateNameTextView)).getText().toString());
        assertEquals("نقشه تازه", ((TextView) a.findViewById(R.id.updateDescriptionTextView)).getText().toString());
    }

    @Test
    public void installHandsTheApkToTheInstallerAndMarksItInstalled() {
        a.findViewById(R.id.installButton).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The stored path becomes a file URI with the package-archive MIME type.
        assertEquals("file:///sdcard/iranOffline/update.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue(prefs.getBoolean("KEY_UPDATE_INSTALLED", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void cancelRemembersTheRefusalAndOpensTheMap() {
        a.findViewById(R.id.cancelButton).performClick();
        assertTrue(prefs.getBoolean("KEY_DO_NOT_INSTALL_UPDATE", false));
        // Cancelling must not also mark the update as installed.
        assertFalse(prefs.getBoolean("KEY_UPDATE_INSTALLED", false));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuButtonTogglesTheMenuAndBackClosesItFirst() {
        View menu = a.findViewById(R.id.mainMenuLayout);
        // assertNotEquals is used because the hidden menu may be either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, menu.getVisibility());
        Screens.tap(a, R.string.menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        Screens.tap(a, R.string.menu);
        assertNotEquals(View.VISIBLE, menu.getVisibility());

        Screens.tap(a, R.string.menu);
        // Back with the menu open closes the menu and leaves the activity running.
        a.onBackPressed();
        assertNotEquals(View.VISIBLE, menu.getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void gpsItemOpensTheLocationSettings() {
        Screens.tap(a, R.string.menu);
        // The GPS item is tapped only after the menu has been opened.
        Screens.tap(a, R.string.enable_gps);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}
