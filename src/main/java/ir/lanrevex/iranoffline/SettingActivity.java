/*
 * Settings screen for GPS and search sliders, a keep-screen-on switch, a map theme picker, and
 * database backup and restore. init reads saved values from PrefHandler into the widgets, and
 * onPause writes them back. A backup or restore copies the database file in one call. Meanwhile a
 * shared Timer drives Timer_Tick on the UI thread, and Timer_Tick animates a CircleProgress from
 * shared fields: progress, isBackup and the two finished flags, all set by copy and copyR. A
 * finished restore sets the static exit flag, and the screen then ends the process.
 */
package ir.lanrevex.iranoffline;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.rey.material.widget.Slider;
import com.rey.material.widget.Switch;

import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.Constantss;
import ir.lanrevex.iranoffline.app.PrefHandler;
import ir.lanrevex.iranoffline.app.z_dataBaseHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends AppCompatActivity {

    private static final String TAG = "drive-quickstart";
    Slider seekbarDistance;
    Slider seekbarTime;
    Slider radiusBar;
    CircleProgress circle_progress_backup;
    CircleProgress circle_progress_restore;
    Switch sw_awake;
    /**
     * Backup target inside Application.backupPath. Backup writes only here, while restore reads it
     * first.
     */
    File dst = new File(Application.backupPath + File.separator + "backup");
    /**
     * File named backup at the external storage root. Restore also accepts it, but backup never
     * writes it.
     */
    File dst2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "backup");
    String DB_PATH;
    /**
     * Static so that startTimer can cancel whatever timer is still running, even one started by an
     * earlier instance of this screen.
     */
    public static Timer myTimer;
    /**
     * Set once a restore completes. onResume and onBackPressed then call System.exit(0), and
     * onCreate clears it for a fresh screen.
     */
    public static boolean exit;
    boolean isuploading = false;
    boolean isdownloading = false;
    boolean backupfinished = false;
    /**
     * Percentage shown on the active circle, 0 to 100. The value -1 marks a run as finished, so
     * later ticks do nothing.
     */
    int progress = 0;
    boolean isBackup;

    /**
     * Runs every 100 ms on the UI thread. It climbs 5 per tick up to 80, holds there until the
     * matching finished flag is set, then climbs to 100 and ends the run. For example, from 0 it
     * takes 16 ticks (1.6 s) to reach 80, and after the flag is set, 4 more ticks reach 100.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            if (isuploading)
                return;
            if (progress == -1)
                return;
            if (progress < 80) {
                Log.i("ppppp", "80 > progress + 5 = " + progress);
                progress += 5;
                // isBackup, set by copy or copyR on their first chunk, picks which of the two
                // circles moves.
                if (isBackup)
                    circle_progress_backup.setProgress(progress);
                else
                    circle_progress_restore.setProgress(progress);

            } else if ((backupfinished || restoreFinished)) {
                // Either flag lets the final climb start, so a finished flag left over from the
                // other operation counts too.
                progress += 5;
                Log.i("ppppp", "progress + 5 = " + progress);
                // Clamps the value so the circle never shows more than 100.
                if (progress >= 100)
                    progress = 100;
                if (isBackup)
                    circle_progress_backup.setProgress(progress);
                else
                    circle_progress_restore.setProgress(progress);

            }
            // This check runs in the same tick that reaches 100, so the completion message follows
            // the last step with no delay.
            if (progress >= 100) {
                if (isBackup) {
                    circle_progress_backup.setProgress(0);
                    backupfinished = false;
                    Log.i("ppppp", "backed up");
                    Application.toast_short(getString(R.string.backup_done));
                } else {
                    circle_progress_restore.setProgress(0);
                    restoreFinished = false;
                    // Raised before the dialog appears, so leaving or resuming the screen also
                    // ends the process, even without pressing OK.
                    exit = true;
                    new MaterialDialog.Builder(SettingActivity.this)
                            .title(R.string.restore_title)
                            .autoDismiss(false)
                            .titleGravity(Constantss.AppGravity)
                            .contentGravity(Constantss.AppGravity)
                            .content(R.string.restored_restart)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialogc, @NonNull DialogAction which) {
                                    System.exit(0);
                                }
                            }).canceledOnTouchOutside(false)
                            .show();
                }
                // Marks the run as finished so that any tick already queued before cancel returns
                // at once.
                progress = -1;
                myTimer.cancel();
                Log.i("ppppp", "progress = " + progress);

            }
        }
    };
    boolean restoreFinished = false;


    /**
     * Reads the whole stream in 4096-byte chunks into memory. It returns null for a null stream,
     * for an empty stream (bos.size() is 0) or when a read throws. The finally block closes the
     * buffered wrapper in every case.
     */
    byte[] is2Bytes(final InputStream is) {
        if (is != null) {
            byte[] buf = null;
            byte[] tmp = null;
            BufferedInputStream bis = null;
            try {
                int i;
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bis = new BufferedInputStream(is);
                tmp = new byte[4096];
                while ((i = bis.read(tmp)) >= 0) {
                    bos.write(tmp, 0, i);
                }
                if (bos.size() > 0) {
                    buf = bos.toByteArray();
                }
            } catch (final Exception ignored) {
                // a failed read hands back null
                buf = null;
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (final Exception ignored) {
                    }
                }
            }
            return buf;
        } else {
            return null;
        }
    }

    /**
     * Sets the whole window's layout direction to left-to-right. The SDK check keeps the call off
     * devices below API 17, where setLayoutDirection does not exist.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.activity_setting);

         // The static flag outlives the activity, so it is cleared here. Without this, a new
         // screen would exit on its first onResume.
         exit = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor("#303f9f"));
        toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.setting));

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (exit)
            System.exit(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (exit)
            System.exit(0);
    }


    /**
     * Binds the widgets and loads each saved setting, falling back to a default when nothing is
     * stored. The radius default is the map's constant divided by 1000: a constant of 5000 gives
     * 5.
     */
    private void init() {
        seekbarDistance = (Slider) findViewById(R.id.seekDistance);
        seekbarTime = (Slider) findViewById(R.id.seekTime);
        radiusBar = (Slider) findViewById(R.id.seekRadius);
        circle_progress_backup = (CircleProgress) findViewById(R.id.circle_progress_backup);
        circle_progress_restore = (CircleProgress) findViewById(R.id.circle_progress_restore);


        int defaultSearchRadius = (int) (MainActivity.DEFAULT_SEARCH_RADIUS / 1000);
        defaultSearchRadius = PrefHandler.getInstance().getInt("SETTING_SEARCH_RADIUS", defaultSearchRadius);
        int gpsMinDistance = PrefHandler.getInstance().getInt("SETTING_GPS_MIN_DISTANCE", 10);
        int gpsMinTime = PrefHandler.getInstance().getInt("SETTING_GPS_MIN_TIME", 10);
        boolean awaked = PrefHandler.getInstance().getBoolean("SETTING_AWAKESCREEN", true);
        PrefHandler.getInstance().getBoolean("SETTING_VIBRATE", true);


        seekbarDistance.setValue(gpsMinDistance, true);
        radiusBar.setValue(defaultSearchRadius, true);
        seekbarTime.setValue(gpsMinTime, false);


        sw_awake = (Switch) findViewById(R.id.sw_awake);
        sw_awake.setChecked(awaked);
        // Applies the stored keep-screen-on choice to the window now, not only to the switch, so
        // it takes effect while this screen is open.
        if (awaked)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }


    public void radius_know_more(View v) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .contentGravity(Constantss.AppGravity)
                .content(R.string.setting_radius_knowmore)
                .positiveText(R.string.gotit)
                .show();
    }


    /**
     * Opens this app's details page with an ACTION_EDIT intent limited to a single store package.
     * If that app is missing, startActivity throws and the exception is swallowed, so nothing
     * happens.
     */
    public void rateme(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=" + getApplicationContext().getPackageName()));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        } catch (Exception e) {
        }

    }

    /**
     * Shows a dialog with three map themes. The stored MAP_THEME (0, 1 or 2) preselects a radio
     * button and its preview image. Any other value leaves nothing checked.
     */
    public void theme(View view) {


        int theme = PrefHandler.getInstance().getInt("MAP_THEME", 0);

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .autoDismiss(false)
                .customView(R.layout.dialog_setting_change_theme, true)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })

                .show();
        View mView = dialog.getCustomView();

        final ImageView iv_theme = (ImageView) mView.findViewById(R.id.iv_theme);


        final RadioButton rd_default = (RadioButton) mView.findViewById(R.id.rd_default);
        final RadioButton rd_osmgray = (RadioButton) mView.findViewById(R.id.rd_osmgray);
        final RadioButton rd_newtron = (RadioButton) mView.findViewById(R.id.rd_newtron);


        // The checks come before the listeners are attached, so preselecting a button does not
        // write the preference again.
        if (theme == 0) {
            rd_default.setChecked(true);
            iv_theme.setBackgroundResource(R.drawable.theme_default);
        }
        if (theme == 1) {
            rd_osmgray.setChecked(true);
            iv_theme.setBackgroundResource(R.drawable.theme_gray);

        }
        if (theme == 2) {
            rd_newtron.setChecked(true);
            iv_theme.setBackgroundResource(R.drawable.theme_newtron);
        }


        // Each listener saves its theme index as soon as its button is checked. OK only dismisses
        // the dialog, and closing the dialog by any route keeps the last choice.
        rd_default.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iv_theme.setBackgroundResource(R.drawable.theme_default);
                    PrefHandler.getInstance().setPreference("MAP_THEME", 0);
                }
            }
        });
        rd_osmgray.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iv_theme.setBackgroundResource(R.drawable.theme_gray);
                    PrefHandler.getInstance().setPreference("MAP_THEME", 1);

                }
            }
        });
        rd_newtron.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    iv_theme.setBackgroundResource(R.drawable.theme_newtron);
                    PrefHandler.getInstance().setPreference("MAP_THEME", 2);

                }
            }
        });
    }

    /**
     * Toggles the switch from a click on its row and updates the window flag to match. The new
     * state is saved later, in onPause.
     */
    public void awake(View v) {
        sw_awake.setChecked(!sw_awake.isChecked());
        if (sw_awake.isChecked()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Offers a restore when either backup location holds a file. Otherwise it explains that no
     * backup was found.
     */
    public void restore(View v) {
        if (dst.exists() || dst2.exists()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.restore_title)
                    .titleGravity(Constantss.AppGravity)
                    .contentGravity(Constantss.AppGravity)
                    .content(R.string.restore_desc)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialogc, @NonNull DialogAction which) {
                            restoreDataBase();
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .contentGravity(Constantss.AppGravity)
                    .content(getString(R.string.restore_file_not_found) + "\n\n" + getString(R.string.restore_note))
                    .positiveText(R.string.ok)
                    .show();
        }

    }

    /**
     * Moves the live database aside as .old, copies the backup over its path, then deletes .old.
     * Any exception puts .old back in place and shows an error toast, so a failed copy leaves the
     * previous database.
     */
    private void restoreDataBase() {
        try {
            DB_PATH = getDatabasePath(z_dataBaseHelper.DB_NAME).getPath();


            File f = new File(DB_PATH);
            if (f.exists()) {
                // The live file is moved aside before the copy replaces it, and comes back if the
                // copy fails.
                f.renameTo(new File(DB_PATH + ".old"));
            }

            // When both backups exist, both are copied in turn. The second copy overwrites the
            // first, so the root-level file wins.
            if (dst.exists()) {
                copyR(dst, f);
            }
            if (dst2.exists()) {
                copyR(dst2, f);

            }
            // Runs only if every copy succeeded, because an exception jumps straight to the catch
            // block.
            new File(DB_PATH + ".old").delete();


        } catch (Exception e) {
            // Rolls back by renaming .old over the database path, which also replaces the partial
            // file the failed copy left.
            new File(DB_PATH + ".old").renameTo(new File(DB_PATH));
            restoreFinished = false;
            Toast.makeText(this, getResources().getString(R.string.error2), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Asks for confirmation, then backs up. Both branches run the same copy, and only the message
     * differs, warning in the first case that the existing backup will be overwritten.
     */
    public void backup(View v) {
        // Cleared so that Timer_Tick is not blocked when this run starts.
        isuploading = false;

        if (dst.exists()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.backup_title)
                    .titleGravity(Constantss.AppGravity)
                    .contentGravity(Constantss.AppGravity)
                    .content(R.string.backup_exist_desc)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialogc, @NonNull DialogAction which) {
                            copyNewDataBase(false);
                        }
                    })
                    .show();
        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.backup_title)
                    .titleGravity(Constantss.AppGravity)
                    .contentGravity(Constantss.AppGravity)
                    .content(R.string.backup_desc)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialogc, @NonNull DialogAction which) {
                            copyNewDataBase(false);
                        }
                    })
                    .show();
        }

    }

    /**
     * Backs up the live database to dst, first creating the app and backup folders when missing.
     * The autobackup flag only adds a please-wait toast, and both callers here pass false.
     */
    private void copyNewDataBase(boolean autobackup) {
        // This timer starts while progress may still be -1 from an earlier run. Progress and the
        // flags are only reset once copy() reads its first chunk, whose timer replaces this one.
        startTimer();


        DB_PATH = getDatabasePath(z_dataBaseHelper.DB_NAME).getPath();

        File dir = new File(Application.appPath);
        File dir2 = new File(Application.backupPath);

        boolean d = true, d2 = true;
        // mkdir creates only the last path element, so a missing parent makes it return false.
        if (!dir.exists()) d = dir.mkdir();
        if (!dir2.exists()) d2 = dir2.mkdir();
        // If either folder could not be created, nothing is copied, no message is shown, and the
        // timer started above keeps ticking.
        if (d && d2) {
            try {
                if (autobackup)
                    Application.toast_short(getString(R.string.please_wait));
                // copy sets backupfinished only after a complete write, and it restarts the timer
                // at the first chunk.
                copy(new File(DB_PATH), dst);
            } catch (Exception e) {
                backupfinished = false;
                Application.toast_short(getString(R.string.error1));
            }
        }
    }


    private void startTimer() {

        // Timer runs on its own thread; TimerMethod hands each tick to the UI thread so the views
        // can be touched. An earlier timer is cancelled, so only one ever ticks.
        if (myTimer != null)
            myTimer.cancel();
        myTimer = new Timer();
        // The first tick fires immediately, then one every 100 ms until the run cancels the timer.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }

        }, 0, 100);
    }


    private void TimerMethod() {
        this.runOnUiThread(Timer_Tick);
    }


    /**
     * Copies the live database file to the backup path through FileChannel.transferFrom, the same
     * direction as exportDB. It does this only when the external storage root is writable, and
     * otherwise does nothing and shows no message.
     */
    private void importDB() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                // The path is resolved under Environment.getDataDirectory(), so it points at this
                // package's databases folder.
                String currentDBPath = "//data//" + getPackageName() + "//databases//" + z_dataBaseHelper.DB_NAME;
                String backupDBPath = Application.backupPath + File.separator + "backup";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(backupDBPath);

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // Transfers src.size() bytes from position 0, which is the whole file in a single
                // call.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                Toast.makeText(getApplicationContext(), "Import Successful!", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), "Import Failed!", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Matches importDB step for step, copying the live database to the backup path, and differs
     * only in its toast texts.
     */
    private void exportDB() {

        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//" + getPackageName() + "//databases//" + z_dataBaseHelper.DB_NAME;
                String backupDBPath = Application.backupPath + File.separator + "backup";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(backupDBPath);

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                Toast.makeText(getApplicationContext(), "Backup Successful!",
                        Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), "Backup Failed!", Toast.LENGTH_SHORT)
                    .show();

        }
    }


    /**
     * Restore copy in 1024-byte chunks from f1 over f2. FileOutputStream empties f2 as soon as it
     * is opened. restoreFinished becomes true only if no exception escapes, and that releases the
     * progress animation.
     */
    public void copyR(File f1, File f2) throws IOException {
        InputStream in = new FileInputStream(f1);
        OutputStream out = new FileOutputStream(f2);

        byte[] buf = new byte[1024];
        int len;
        int chunks = 0;
        try {
            while ((len = in.read(buf)) > 0) {
                chunks++;
                // The first non-empty chunk resets the shared progress state and starts a fresh
                // timer on the restore circle. For an empty source this never runs, yet
                // restoreFinished is still set.
                if (chunks == 1) {
                    restoreFinished = false;
                    backupfinished = false;
                    progress = 0;
                    isBackup = false;
                    startTimer();
                }
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        // Set after the finally block, so a failed write or close skips it and leaves the
        // animation held at 80.
        restoreFinished = true;

    }

    /**
     * Backup counterpart of copyR. It resets the state on the first chunk, sets isBackup to true
     * so the backup circle moves, and sets backupfinished only once the copy and both closes
     * succeed.
     */
    public void copy(File f1, File f2) throws IOException {
        InputStream in = new FileInputStream(f1);
        OutputStream out = new FileOutputStream(f2);

        byte[] buf = new byte[1024];
        int len;
        int chunks = 0;
        try {
            while ((len = in.read(buf)) > 0) {

                chunks++;
                if (chunks == 1) {
                    restoreFinished = false;
                    backupfinished = false;
                    progress = 0;
                    isBackup = true;
                    startTimer();
                }
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        // This lets Timer_Tick climb past 80 and show the backup-done toast.
        backupfinished = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Saves the slider values and the switch state every time the screen loses focus. These are
     * the values init reads back on the next visit.
     */
    @Override
    protected void onPause() {
        PrefHandler.getInstance().setPreference("SETTING_GPS_MIN_DISTANCE", seekbarDistance.getValue());
        PrefHandler.getInstance().setPreference("SETTING_GPS_MIN_TIME", seekbarTime.getValue());
        PrefHandler.getInstance().setPreference("SETTING_AWAKESCREEN", sw_awake.isChecked());
        PrefHandler.getInstance().setPreference("SETTING_SEARCH_RADIUS", radiusBar.getValue());
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Opens the screen that shows the error log.
     */
    public void logcat(View view) {
        Intent intent = new Intent(SettingActivity.this, error_Activity.class);
        startActivity(intent);
    }
}
