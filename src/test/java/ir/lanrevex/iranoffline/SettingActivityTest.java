/*
 * Drives the settings screen under Robolectric and checks what each action leaves behind:
 * preferences, the dbio.db file, toasts, dialogs and started intents. Before each test the map
 * files are in place and the database exists, and its path is kept so that backup and restore
 * tests can compare bytes. Backup and restore tests also wait for the progress timer threads to
 * end. tearDown cancels the static timer and clears the static exit flag so that no test's
 * leftovers reach the next. Dialogs are read as the latest one Robolectric has seen, so each check
 * must follow the tap that opened it.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;

import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.PrefHandler;
import ir.lanrevex.iranoffline.app.z_dbAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Parallel arrays: index i pairs a slider's view id with the value set on it and, in KEYS,
     * with the preference key it is saved under. For example, index 1 sets seekTime to 30 and
     * expects SETTING_GPS_MIN_TIME to read 30.
     */
    private static final int[] SLIDERS = {R.id.seekDistance, R.id.seekTime, R.id.seekRadius}, VALUES = {25, 30, 7};
    private static final String[] KEYS = {"SETTING_GPS_MIN_DISTANCE", "SETTING_GPS_MIN_TIME", "SETTING_SEARCH_RADIUS"};
    private final Context ctx = RuntimeEnvironment.getApplication();
    private File db;

    @Before
    public void setUp() throws Exception {
        // Grants permissions, mounts storage and copies iran.map and iran.poi, so the activity
        // starts as it would after a first run.
        TestSupport.installed();
        // Creating, opening and closing the adapter leaves dbio.db on disk, and db then points at
        // that file.
        new z_dbAdapter(ctx).createDatabase().open().close();
        db = ctx.getDatabasePath("dbio.db");
    }

    @After
    public void tearDown() {
        // myTimer and exit are static and outlive the activity, so a running timer or a set flag
        // would otherwise carry into the next test.
        if (SettingActivity.myTimer != null)
            SettingActivity.myTimer.cancel();
        SettingActivity.exit = false;
    }

    private SettingActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist and hold
        // their loaded state.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static MaterialDialog dialog() {
        // The cast assumes the last tap opened a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String content(MaterialDialog d) {
        return d.getContentView().getText().toString();
    }

    /** The threads of the progress timers that are alive now. */
    private static Set<Thread> timers() {
        // Copies the key set of all live threads so the filter below does not touch the live map;
        // java.util.Timer names its threads Timer- followed by a number by default.
        Set<Thread> t = new HashSet<>(Thread.getAllStackTraces().keySet());
        t.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        return t;
    }

    @Test
    public void slidersAndAwakeSwitchAreSavedOnPauseAndShownOnReopen() {
        // The controller is kept so that pause, stop and destroy can be run by hand, which is when
        // the values are expected to be saved.
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = c.get();
        Switch awake = a.findViewById(R.id.sw_awake);
        // With no saved preference the awake switch starts on.
        assertTrue(awake.isChecked());
        for (int i = 0; i < 3; i++)
            ((Slider) a.findViewById(SLIDERS[i])).setValue(VALUES[i], false);
        Screens.tap(a, R.string.awake_screen);
        assertFalse(awake.isChecked());
        // With the switch off, masking the window flags with FLAG_KEEP_SCREEN_ON must give 0.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Destroying this instance makes the reopened one read the values from preferences rather
        // than from live views.
        c.pause().stop().destroy();

        assertFalse(PrefHandler.getInstance().getBoolean("SETTING_AWAKESCREEN", true));
        SettingActivity b = open();
        for (int i = 0; i < 3; i++) {
            assertEquals(VALUES[i], PrefHandler.getInstance().getInt(KEYS[i], -1));
            assertEquals(VALUES[i], ((Slider) b.findViewById(SLIDERS[i])).getValue());
        }
        assertFalse(((Switch) b.findViewById(R.id.sw_awake)).isChecked());
    }

    @Test
    public void themeDialogSavesTheCheckedThemeAndShowsItAgain() {
        SettingActivity a = open();
        Screens.tap(a, R.string.map_theme);
        MaterialDialog d = dialog();
        // With no saved theme the default radio is checked.
        assertTrue(((RadioButton) d.getCustomView().findViewById(R.id.rd_default)).isChecked());
        d.getCustomView().findViewById(R.id.rd_osmgray).performClick();
        // Each radio click saves at once, before the positive button: osmgray stores 1 and newtron
        // stores 2.
        assertEquals(1, PrefHandler.getInstance().getInt("MAP_THEME", -1));
        d.getCustomView().findViewById(R.id.rd_newtron).performClick();
        assertEquals(2, PrefHandler.getInstance().getInt("MAP_THEME", -1));
        d.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(d.isShowing());

        Screens.tap(a, R.string.map_theme);
        // Reopening the dialog shows the last stored theme checked.
        assertTrue(((RadioButton) dialog().getCustomView().findViewById(R.id.rd_newtron)).isChecked());
    }

    @Test
    public void backupCopiesTheDatabaseAndItsProgressReachesDone() throws Exception {
        // Timer threads alive before the test are the baseline, so the later check only needs the
        // backup's own timers to finish.
        Set<Thread> before = timers();
        SettingActivity a = open();
        Screens.tap(a, R.string.backup);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The backup must be a byte-for-byte copy of dbio.db, named backup, under
        // Application.backupPath.
        File backup = new File(Application.backupPath, "backup");
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(backup.toPath()));
        String done = a.getString(R.string.backup_done);
        // The done toast comes later from background work, so it is polled rather than read once.
        assertTrue(TestSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        // containsAll passes once every Timer- thread alive now was already alive at the start.
        assertTrue(TestSupport.waitFor(() -> before.containsAll(timers())));

        Screens.tap(a, R.string.backup);
        // With a backup now present, a second tap shows the existing-backup message.
        assertEquals(a.getString(R.string.backup_exist_desc), content(dialog()));
    }

    @Test
    public void restoreCopiesTheBackupOverTheDatabaseAndAsksForARestart() throws Exception {
        byte[] saved = "a distinctive backup".getBytes();
        new File(Application.backupPath).mkdirs();
        Files.write(new File(Application.backupPath, "backup").toPath(), "an older backup".getBytes());
        // With both backups, the one at the root of the storage is copied last and stays.
        Files.write(new File(Environment.getExternalStorageDirectory(), "backup").toPath(), saved);
        Set<Thread> before = timers();
        SettingActivity a = open();
        Screens.tap(a, R.string.restore);
        assertEquals(a.getString(R.string.restore_desc), content(dialog()));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The database now holds the bytes from the storage-root backup.
        assertArrayEquals(saved, Files.readAllBytes(db.toPath()));
        String restart = a.getString(R.string.restored_restart);
        assertTrue(TestSupport.waitFor(() -> restart.equals(content(dialog()))));
        // The restart dialog goes with the static exit flag being set; tearDown clears it again.
        assertTrue(SettingActivity.exit);
        assertTrue(TestSupport.waitFor(() -> before.containsAll(timers())));
    }

    @Test
    public void aRestoreThatCannotReadTheBackupKeepsTheDatabase() throws Exception {
        byte[] live = Files.readAllBytes(db.toPath());
        // A directory sits where the backup file is expected, so reading it fails; the restore
        // must show error2 and leave the database bytes unchanged.
        new File(Application.backupPath, "backup").mkdirs();
        SettingActivity a = open();
        Screens.tap(a, R.string.restore);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(a.getString(R.string.error2), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(live, Files.readAllBytes(db.toPath()));
    }

    @Test
    public void restoreWithoutABackupSaysNoneWasFound() {
        SettingActivity a = open();
        Screens.tap(a, R.string.restore);
        // startsWith is used because the not-found message may be followed by more text.
        assertTrue(content(dialog()).startsWith(a.getString(R.string.restore_file_not_found)));
    }

    @Test
    public void rateOpensTheAppPageInBazaar() {
        SettingActivity a = open();
        Screens.tap(a, R.string.rate);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, i.getAction());
        // The intent names the store app by package and points at this app's details page.
        assertEquals("bazaar://details?id=ir.lanrevex.iranoffline", i.getDataString());
        assertEquals("com.farsitel.bazaar", i.getPackage());
    }

    @Test
    public void logcatOpensTheErrorScreen() {
        SettingActivity a = open();
        Screens.tap(a, R.string.logcat);
        assertEquals(error_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
