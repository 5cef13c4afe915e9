/*
 * Gets the app's offline data in place before the main screen opens. It asks for storage and
 * location permission, checks free external space, and copies bundled asset files into
 * Application.appPath. A storage grant, either already held in onCreate or reported later through
 * the EasyPermissions callbacks, leads to startUsingIranOffline. That method opens MainActivity at
 * once when the map and poi files exist; otherwise it starts a chain of AsyncTasks, each copying
 * one asset and then, in onPostExecute, starting the next copy or opening MainActivity. The tasks
 * share the activity's progressBar, tv_copy_counter and tv_waite views, and the static
 * activityStarted and ac fields tie the running instance to onCreate and onDestroy.
 */
package ir.lanrevex.iranoffline;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wang.avi.AVLoadingIndicatorView;

import ir.lanrevex.iranoffline.Extra.BigHelper;
import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.Constantss;
import ir.lanrevex.iranoffline.app.PrefHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so that EasyPermissions can report the outcome of the request
 * made in onCreate back to this activity, through onRequestPermissionsResult.
 */
public class SplashActivityAIO extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Both permissions are asked for in one request, but only the storage one decides whether
     * startup goes on, since both callbacks test for WRITE_EXTERNAL_STORAGE alone.
     */
    String []perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request code passed to EasyPermissions.requestPermissions and handed back to the callbacks;
     * neither callback looks at it, so its value does not steer anything in this class.
     */
    private final int RC_STORAGE = 1;
    /**
     * Busy indicator shown while waiting to open MainActivity. Every copy starter removes it with
     * GONE, and the low-space path hides it with INVISIBLE.
     */
    AVLoadingIndicatorView avi;
    /**
     * Lengths of the asset being copied, read from InputStream.available() and used as the divisor
     * for the percentage. Only CopyMapTask sets mapLength; CopyPoiTask sets poiLength and each
     * routing task overwrites it in turn, which works because the tasks run one after another.
     */
    long mapLength=0,poiLength=0;
    /**
     * Shared by every copy task; each task assigns it in onPreExecute before any onProgressUpdate
     * reads it.
     */
    MaterialProgressBar progressBar ;
    /**
     * tv_copy_counter names the copy step being run: init gives it its first text and each
     * onPostExecute replaces it before starting the next copy. tv_waite is the status line that
     * the copy starters switch to the initializing text.
     */
    TextView tv_copy_counter,tv_waite;
    /**
     * Static link to the instance that last ran init; onDestroy compares against it so that only
     * that instance clears activityStarted.
     */
    public static Activity ac;

    /**
     * Deletes depth first, children before their directory, because File.delete only removes a
     * directory once it is empty. A plain file skips the loop and is deleted directly. The result
     * of delete is not checked, so anything that can't be removed stays without notice.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // Each child is handled by the same method, so nested folders are emptied from the
            // deepest level up.
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }

        fileOrDirectory.delete();

    }

    /**
     * Rejects a second launch, binds the views, then either continues straight away when both
     * permissions are held or asks for them and leaves the next step to the EasyPermissions
     * callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance started with FLAG_ACTIVITY_REORDER_TO_FRONT while activityStarted is
        // still true closes at once, before it binds views or touches permissions, so the running
        // instance keeps its copy chain.
        if (activityStarted && getIntent() != null && (getIntent().getFlags() &
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Set only after the duplicate check so that the first instance gets through it.
        activityStarted = true;
        Application.displayAd = false;
        setContentView(R.layout.activity_splash_aio);
        // init must run before startUsingIranOffline, because that method and the copy starters
        // use avi, tv_waite and tv_copy_counter, which init assigns.
        init();
        // hasPermissions is true only when every entry of perms is held; if just one is held, the
        // request is made again for both.
        if(EasyPermissions.hasPermissions(this,perms)) {
            startUsingIranOffline();
        }
        else {
            EasyPermissions.requestPermissions(this,getString(R.string.ask_for_storage_and_location_permission),RC_STORAGE,perms);

        }
    }

    /**
     * Called with the permissions granted in this round. Only a granted WRITE_EXTERNAL_STORAGE
     * continues startup; a grant of location alone leaves the splash waiting. Entries are full
     * names such as android.permission.WRITE_EXTERNAL_STORAGE, so contains matches on the short
     * name.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        for(int i=0;i<list.size();i++) {
            if (list.get(i).contains("WRITE_EXTERNAL_STORAGE"))
                startUsingIranOffline();
        }
    }

    /**
     * Called with the permissions refused in this round. A refused storage permission shows a
     * dialog whose positive button closes the activity and whose negative button opens this app's
     * page in system settings; a refused location permission alone shows nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        for(int i=0;i<list.size();i++) {
            if (list.get(i).contains("WRITE_EXTERNAL_STORAGE"))
                new MaterialDialog.Builder(this).title( R.string.exit_app ).
                        titleGravity(Constantss.AppGravity).
                        contentGravity(Constantss.AppGravity).content(  R.string.exit_app_because_of_permission ).
                        positiveText( R.string.ok ).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }).negativeText( R.string.openSetting ).
                        onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Builds an ACTION_APPLICATION_DETAILS_SETTINGS intent whose data
                                // is a package URI made from getPackageName, which tells the
                                // settings app which app's details page to open. The splash
                                // activity stays open behind it.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
        }
    }

    /**
     * Adds nothing to the superclass; startup work is driven from onCreate and the permission
     * callbacks only.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag lets a later launch pass the duplicate check in onCreate and run the
        // full startup again.
        super.onDestroy();
        // A duplicate that closed at once never set ac, so it leaves the flag to the open one.
        if (ac == this)
            activityStarted = false;
    }

    /**
     * Forwards the system's result to EasyPermissions, which sorts each permission into granted or
     * denied and calls onPermissionsGranted and onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
    }


    /**
     * Picks one of three outcomes: stop with a low-space dialog, open MainActivity because the map
     * and poi files are already in Application.appPath, or begin copying whichever of them is
     * missing. It runs either from onCreate or from onPermissionsGranted.
     */
    private void startUsingIranOffline() {
        // Compared against Constantss.free_space_needed_for_map, so both values must use the same
        // unit for the check to mean anything.
        double freeSpaceLong = BigHelper.getAvailableExternalMemorySize();
        // A reading from 0 to free_space_needed_for_map inclusive counts as too little room. A
        // negative reading skips this check and goes on to the files.
        if(freeSpaceLong>=0&&freeSpaceLong<=Constantss.free_space_needed_for_map)
        {
            // Hides the progress and waiting views so that only the dialog remains on screen. This
            // is a local lookup; the progressBar field is left untouched.
            MaterialProgressBar progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.INVISIBLE);
            avi.setVisibility(View.INVISIBLE);
            tv_waite.setVisibility(View.INVISIBLE);
            // autoDismiss(false) keeps the dialog up after a press, and onAny sends every button,
            // here only OK, to finish, so the user cannot go on without freeing space and starting
            // again.
            new MaterialDialog.Builder(this).contentGravity(Constantss.AppGravity).
                    content(R.string.clear_memory_for_map).positiveText(R.string.ok).autoDismiss(false).
                    onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }).show();
        }
        else
        {
            // Both target paths sit in Application.appPath, the same folder the copy tasks create
            // and write to.
            File mapFile = new File(Application.appPath +  File.separator  + "iran.map");
            File poiFile = new File(Application.appPath +  File.separator  + "iran.poi");
            // Whatever is under the iranOffline folder at the root of external storage is deleted
            // on every pass through this branch, before the data files are checked.
            String dir=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"iranOffline"+File.separator;
            File folder=new File(dir);
            if(folder.exists())
            {
                DeleteRecursive(folder);
            }

            // on the first run of this build, delete the copied map files so they are copied again
            if(PrefHandler.getInstance().getBoolean("FIRSTRUN" + 168,true))
            {
                // The key is the string FIRSTRUN joined with the int 168, giving FIRSTRUN168. With
                // its default of true, the deletes below run once for an install, after which the
                // stored false skips them.
                PrefHandler.getInstance().setPreference("FIRSTRUN" + 168,false);
                mapFile.delete();
                poiFile.delete();
            }
            // Only these two files are tested here; routing files are looked at only from
            // CopyPoiTask onward, so with both present MainActivity opens whatever the state of
            // the routing files.
            if(mapFile.exists()&&poiFile.exists())
            {
                // When Application.appLaunched is false, the splash stays up for 2000 ms with avi
                // spinning before MainActivity opens; otherwise it switches at once.
                if(!Application.appLaunched){
                    progressBar = findViewById(R.id.material_progressbar);
                    progressBar.setVisibility(View.INVISIBLE);
                    avi.show();
                    // A Handler built with no argument uses the calling thread's Looper, the main
                    // thread here, so the Runnable runs on the UI thread. Calling finish before
                    // startActivity still works because finish only schedules the close.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));

                        }
                    },2000);

                }
                else
                {
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                }

            }
            else {
                // The step counter appears only when both files are missing, that is when the
                // chain starts at the map; a poi-only copy runs without it.
                if ((!mapFile.exists()) && (!poiFile.exists()))
                    tv_copy_counter.setVisibility(View.VISIBLE);
                // The map comes first: when it is missing, CopyMapTask runs and its onPostExecute
                // starts the poi copy if that file is missing too, so one call covers both. When
                // only the poi is missing, the chain starts there.
                if (!mapFile.exists())
                    copyMapToDevice();
                else if (!poiFile.exists())
                    copyPoiToDevice();
            }
        }

    }
    /**
     * True from the first onCreate that gets past the duplicate check until that instance's
     * onDestroy. Being static, it belongs to the process rather than to one activity object.
     */
    private static boolean activityStarted;
    /**
     * Binds the views, applies the titr font from assets to the three text views and gives
     * tv_copy_counter a first text that depends on MainActivity.hasRouting. It also reads the
     * launch intent, and it must run before any copy starter, since those use the views bound
     * here.
     */
    private void init() {
        avi=findViewById(R.id.avii);
        Typeface typeface=Typeface.createFromAsset(this.getAssets(), "fonts/titr.TTF");
        TextView tv1=findViewById(R.id.tv_main);
        TextView tv2=findViewById(R.id.tv_main1);
        tv_copy_counter=findViewById(R.id.tv_copy_counter);
        if(MainActivity.hasRouting)
            tv_copy_counter.setText(getString(R.string.s110));
        else
            tv_copy_counter.setText(getString(R.string.s12));
        tv_waite=findViewById(R.id.tv_waite);
        tv1.setTypeface(typeface);
        tv2.setTypeface(typeface);
        tv_waite.setTypeface(typeface);
        // With the show extra set and an id extra of 0 or more, MainActivity.id is stored and
        // MainActivity.showdisplay is set. The default id of -1 stores -1 and leaves showdisplay
        // as it was.
        if(getIntent().getBooleanExtra("show",false))
        {
            MainActivity.id=getIntent().getLongExtra("id",-1);
            if(MainActivity.id>=0)
                MainActivity.showdisplay=true;

        }
        // ac is assigned last, once the views are bound, and onDestroy relies on it to decide who
        // clears activityStarted.
        ac=this;

    }
    /**
     * Copies the iran.map asset into Application.appPath on a worker thread, shows the percentage
     * on the shared progressBar, then moves on to the poi file or to MainActivity. AsyncTask runs
     * onPreExecute, onProgressUpdate and onPostExecute on the main thread and doInBackground on
     * the worker, so view access stays in those main-thread methods.
     */
    public class CopyMapTask extends AsyncTask<Void, Void, Void> {
        /**
         * Last percentage computed on the worker thread and read by onProgressUpdate on the main
         * thread; publishProgress passes no values, so this field carries the number.
         */
        int prec = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The field is assigned here because the copy path of startUsingIranOffline never sets
            // it.
            progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            // Runs on the main thread for each publishProgress call and shows whatever prec holds
            // at that moment.
            progressBar.setProgress(prec);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String extstore = Environment.getExternalStorageState();
            // With storage not mounted the copy is skipped and null returned; onPostExecute still
            // runs and moves the chain on without this file.
            if (!extstore.equals(Environment.MEDIA_MOUNTED)) return null;
            InputStream istr;
            OutputStream ostr;

            // Creates Application.appPath and any missing parent folders before FileOutputStream
            // opens a file inside it.
            File dir = new File(Application.appPath);
            if (!dir.exists())
                dir.mkdirs();
            // Open the binary as a stream
            AssetManager assetManager = getAssets();
            try {
                istr = assetManager.open("iran.map");
                ostr = new FileOutputStream(Application.appPath +  File.separator  + "iran.map");
                // The value from available() on the asset stream is taken as the whole length of
                // the asset.
                mapLength = istr.available();
                // Copies in chunks of up to 1024 bytes; a read may return fewer, and only the
                // bytes read are written.
                byte[] buffer = new byte[1024];
                int read;
                long spent = 0;
                while (true) {
                    read = istr.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    ostr.write(buffer, 0, read);
                    // Percent uses the bytes written before this chunk: for a 10240-byte asset the
                    // first chunk gives 0 and the tenth gives 9216*100/10240 = 90. spent is a
                    // long, so spent*100 is computed in long arithmetic. If available() reported 0
                    // while data remained, the division would throw ArithmeticException, which the
                    // catch handles like any other failure.
                    prec = (int) ((spent * 100) / mapLength);
                    publishProgress();
                    spent += read;
                }
                istr.close();
                // Make sure the data goes all the way out to the file
                ostr.flush();
                ostr.close();
            } catch (Exception generic) {
                // String.valueOf turns a null message into the text null, so logging itself can't
                // throw here.
                Log.e("tag", String.valueOf(generic.getMessage()));
                // A failed copy leaves no partial file behind, so the next start copies it again.
                new File(Application.appPath +  File.separator  + "iran.map").delete();
            }

            return null;
        }

        /**
         * Runs after doInBackground whether or not the copy worked. If the poi file is missing, it
         * switches the counter to the next step's text, chosen by hasRouting, and starts
         * CopyPoiTask; if it exists, MainActivity opens without any check of the routing files.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if(!(new File(Application.appPath +  File.separator  + "iran.poi")).exists()) {
                if(MainActivity.hasRouting)
                    tv_copy_counter.setText(getString(R.string.s210));
                else
                    tv_copy_counter.setText(getString(R.string.s22));
                copyPoiToDevice();
            }
            else{
                finish();
                startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));
            }
        }
    }
    /**
     * Same copy loop as CopyMapTask, for iran.poi, with its length held in poiLength. Its
     * onPostExecute decides whether the routing files follow, which happens only when
     * MainActivity.hasRouting is set.
     */
    public class CopyPoiTask extends AsyncTask<Void, Void, Void> {
        int prec = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            progressBar.setProgress(prec);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String extstore = Environment.getExternalStorageState();
            // An unmounted storage skips the copy, and onPostExecute still decides the next step.
            if (!extstore.equals(Environment.MEDIA_MOUNTED)) return null;
            InputStream istr;
            OutputStream ostr;

            File dir = new File(Application.appPath);
            if (!dir.exists())
                dir.mkdirs();
            // Open the binary as a stream
            AssetManager assetManager = getAssets();
            try {
                istr = assetManager.open("iran.poi");
                ostr = new FileOutputStream(Application.appPath +  File.separator  + "iran.poi");
                // The value from available() is again used as the full length for the percentage
                // below.
                poiLength = istr.available();
                byte[] buffer = new byte[1024];
                int read;
                long spent = 0;
                while (true) {
                    read = istr.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    ostr.write(buffer, 0, read);
                    // Same percentage rule as the map copy: bytes already written times 100 over
                    // poiLength, long arithmetic.
                    prec = (int) ((spent * 100) / poiLength);
                    publishProgress();
                    spent += read;
                }
                istr.close();
                // Make sure the data goes all the way out to the file
                ostr.flush();
                ostr.close();
            } catch (Exception generic) {
                Log.e("tag", String.valueOf(generic.getMessage()));
                // Removes any partial poi file so that the existence check in
                // startUsingIranOffline treats it as missing on the next launch.
                new File(Application.appPath +  File.separator  + "iran.poi").delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The edges file is copied only when it is missing and hasRouting is true; otherwise
            // MainActivity opens, so without routing the chain always ends here.
            if(!(new File(Application.appPath +  File.separator  + "edges")).exists() && MainActivity.hasRouting) {
                tv_copy_counter.setText(getString(R.string.s310));
                copyRT1ToDevice();
            }
            else{
                finish();
                startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));
            }
        }
    }
    /**
     * Copies the edges asset, the first routing file, reusing poiLength for its length; by this
     * point the poi copy has finished, since only CopyPoiTask.onPostExecute starts this task. Its
     * onPostExecute continues with geometry.
     */
    public class CopyRT1Task extends AsyncTask<Void, Void, Void> {
        int prec = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            progressBar.setProgress(prec);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String extstore = Environment.getExternalStorageState();
            if (!extstore.equals(Environment.MEDIA_MOUNTED)) return null;
            InputStream istr;
            OutputStream ostr;

            File dir = new File(Application.appPath);
            if (!dir.exists())
                dir.mkdirs();
            // Open the binary as a stream
            AssetManager assetManager = getAssets();
            try {
                istr = assetManager.open("edges");
                ostr = new FileOutputStream(Application.appPath +  File.separator  + "edges");
                poiLength = istr.available();
                byte[] buffer = new byte[1024];
                int read;
                long spent = 0;
                while (true) {
                    read = istr.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    ostr.write(buffer, 0, read);
                    prec = (int) ((spent * 100) / poiLength);
                    publishProgress();
                    spent += read;
                }
                istr.close();
                // Make sure the data goes all the way out to the file
                ostr.flush();
                ostr.close();
            } catch (Exception generic) {
                Log.e("tag", String.valueOf(generic.getMessage()));
                // A failed copy leaves no partial edges file, so a later run through the chain
                // copies it again.
                new File(Application.appPath +  File.separator  + "edges").delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Each routing step checks only the next file: if geometry already exists,
            // MainActivity opens and the files after it are not checked.
            if(!(new File(Application.appPath +  File.separator  + "geometry")).exists()) {
                tv_copy_counter.setText(getString(R.string.s410));
                copyRT2ToDevice();
            }
            else{
                finish();
                startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));
            }
        }
    }
    /**
     * Copies the geometry asset with the same loop and length handling, then goes on to
     * location_index or opens MainActivity.
     */
    public class CopyRT2Task extends AsyncTask<Void, Void, Void> {
        int prec = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            progressBar.setProgress(prec);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String extstore = Environment.getExternalStorageState();
            if (!extstore.equals(Environment.MEDIA_MOUNTED)) return null;
            InputStream istr;
            OutputStream ostr;

            File dir = new File(Application.appPath);
            if (!dir.exists())
                dir.mkdirs();
            // Open the binary as a stream
            AssetManager assetManager = getAssets();
            try {
                istr = assetManager.open("geometry");
                ostr = new FileOutputStream(Application.appPath +  File.separator  + "geometry");
                poiLength = istr.available();
                byte[] buffer = new byte[1024];
                int read;
                long spent = 0;
                while (true) {
                    read = istr.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    ostr.write(buffer, 0, read);
                    prec = (int) ((spent * 100) / poiLength);
                    publishProgress();
                    spent += read;
                }
                istr.close();
                // Make sure the data goes all the way out to the file
                ostr.flush();
                ostr.close();
            } catch (Exception generic) {
                Log.e("tag", String.valueOf(generic.getMessage()));
                // A failed geometry copy deletes the partial file; the chain still moves on in
                // onPostExecute.
                new File(Application.appPath +  File.separator  + "geometry").delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Continues only when location_index is missing, updating the counter to that step's
            // text first.
            if(!(new File(Application.appPath +  File.separator  + "location_index")).exists()) {
                tv_copy_counter.setText(getString(R.string.s510));
                copyRT3ToDevice();
            }
            else{
                finish();
                startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));
            }
        }
    }
    /**
     * Copies the location_index asset with the same loop, then goes on to names or opens
     * MainActivity.
     */
    public class CopyRT3Task extends AsyncTask<Void, Void, Void> {
        int prec = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            progressBar.setProgress(prec);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String extstore = Environment.getExternalStorageState();
            if (!extstore.equals(Environment.MEDIA_MOUNTED)) return null;
            InputStream istr;
            OutputStream ostr;

            File dir = new File(Application.appPath);
            if (!dir.exists())
                dir.mkdirs();
            // Open the binary as a stream
            AssetManager assetManager = getAssets();
            try {
                istr = assetManager.open("location_index");
                ostr = new FileOutputStream(Application.appPath +  File.separator  + "location_index");
                poiLength = istr.available();
                byte[] buffer = new byte[1024];
                int read;
                long spent = 0;
                while (true) {
                    read = istr.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    ostr.write(buffer, 0, read);
                    prec = (int) ((spent * 100) / poiLength);
                    publishProgress();
                    spent += read;
                }
                istr.close();
                // Make sure the data goes all the way out to the file
                ostr.flush();
                ostr.close();
            } catch (Exception generic) {
                Log.e("tag", String.valueOf(generic.getMessage()));
                new File(Application.appPath +  File.separator  + "location_index").delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Continues only when names is missing; if it exists, the chain stops here and
            // MainActivity opens.
            if(!(new File(Application.appPath +  File.separator  + "names")).exists()) {
                tv_copy_counter.setText(getString(R.string.s610));
                copyRT4ToDevice();
            }
            else{
                finish();
                startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));
            }
        }
    }
    /**
     * Copies the names asset with the same loop, then goes on to nodes or opens MainActivity.
     */
    public class CopyRT4Task extends AsyncTask<Void, Void, Void> {
        int prec = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            progressBar.setProgress(prec);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String extstore = Environment.getExternalStorageState();
            if (!extstore.equals(Environment.MEDIA_MOUNTED)) return null;
            InputStream istr;
            OutputStream ostr;

            File dir = new File(Application.appPath);
            if (!dir.exists())
                dir.mkdirs();
            // Open the binary as a stream
            AssetManager assetManager = getAssets();
            try {
                istr = assetManager.open("names");
                ostr = new FileOutputStream(Application.appPath +  File.separator  + "names");
                poiLength = istr.available();
                byte[] buffer = new byte[1024];
                int read;
                long spent = 0;
                while (true) {
                    read = istr.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    ostr.write(buffer, 0, read);
                    prec = (int) ((spent * 100) / poiLength);
                    publishProgress();
                    spent += read;
                }
                istr.close();
                // Make sure the data goes all the way out to the file
                ostr.flush();
                ostr.close();
            } catch (Exception generic) {
                Log.e("tag", String.valueOf(generic.getMessage()));
                new File(Application.appPath +  File.separator  + "names").delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Continues only when nodes is missing, updating the counter text before the next
            // copy.
            if(!(new File(Application.appPath +  File.separator  + "nodes")).exists()) {
                tv_copy_counter.setText(getString(R.string.s710));
                copyRT5ToDevice();
            }
            else{
                finish();
                startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));
            }
        }
    }

    /**
     * Copies the nodes asset with the same loop, then goes on to nodes_ch_fastest_car or opens
     * MainActivity.
     */
    public class CopyRT5Task extends AsyncTask<Void, Void, Void> {
        int prec = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            progressBar.setProgress(prec);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String extstore = Environment.getExternalStorageState();
            if (!extstore.equals(Environment.MEDIA_MOUNTED)) return null;
            InputStream istr;
            OutputStream ostr;

            File dir = new File(Application.appPath);
            if (!dir.exists())
                dir.mkdirs();
            // Open the binary as a stream
            AssetManager assetManager = getAssets();
            try {
                istr = assetManager.open("nodes");
                ostr = new FileOutputStream(Application.appPath +  File.separator  + "nodes");
                poiLength = istr.available();
                byte[] buffer = new byte[1024];
                int read;
                long spent = 0;
                while (true) {
                    read = istr.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    ostr.write(buffer, 0, read);
                    prec = (int) ((spent * 100) / poiLength);
                    publishProgress();
                    spent += read;
                }
                istr.close();
                // Make sure the data goes all the way out to the file
                ostr.flush();
                ostr.close();
            } catch (Exception generic) {
                Log.e("tag", String.valueOf(generic.getMessage()));
                new File(Application.appPath +  File.separator  + "nodes").delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Continues only when nodes_ch_fastest_car is missing; if it exists, MainActivity
            // opens.
            if(!(new File(Application.appPath +  File.separator  + "nodes_ch_fastest_car")).exists()) {
                tv_copy_counter.setText(getString(R.string.s810));
                copyRT6ToDevice();
            }
            else{
                finish();
                startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));
            }
        }
    }
    /**
     * Copies the nodes_ch_fastest_car asset with the same loop, then goes on to properties or
     * opens MainActivity.
     */
    public class CopyRT6Task extends AsyncTask<Void, Void, Void> {
        int prec = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            progressBar.setProgress(prec);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String extstore = Environment.getExternalStorageState();
            if (!extstore.equals(Environment.MEDIA_MOUNTED)) return null;
            InputStream istr;
            OutputStream ostr;

            File dir = new File(Application.appPath);
            if (!dir.exists())
                dir.mkdirs();
            // Open the binary as a stream
            AssetManager assetManager = getAssets();
            try {
                istr = assetManager.open("nodes_ch_fastest_car");
                ostr = new FileOutputStream(Application.appPath +  File.separator  + "nodes_ch_fastest_car");
                poiLength = istr.available();
                byte[] buffer = new byte[1024];
                int read;
                long spent = 0;
                while (true) {
                    read = istr.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    ostr.write(buffer, 0, read);
                    prec = (int) ((spent * 100) / poiLength);
                    publishProgress();
                    spent += read;
                }
                istr.close();
                // Make sure the data goes all the way out to the file
                ostr.flush();
                ostr.close();
            } catch (Exception generic) {
                Log.e("tag", String.valueOf(generic.getMessage()));
                new File(Application.appPath +  File.separator  + "nodes_ch_fastest_car").delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Continues only when properties is missing, updating the counter text before the next
            // copy.
            if(!(new File(Application.appPath +  File.separator  + "properties")).exists()) {
                tv_copy_counter.setText(getString(R.string.s910));
                copyRT7ToDevice();
            }
            else{
                finish();
                startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));
            }
        }
    }
    /**
     * Copies the properties asset with the same loop, then goes on to shortcuts_fastest_car or
     * opens MainActivity.
     */
    public class CopyRT7Task extends AsyncTask<Void, Void, Void> {
        int prec = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            progressBar.setProgress(prec);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String extstore = Environment.getExternalStorageState();
            if (!extstore.equals(Environment.MEDIA_MOUNTED)) return null;
            InputStream istr;
            OutputStream ostr;

            File dir = new File(Application.appPath);
            if (!dir.exists())
                dir.mkdirs();
            // Open the binary as a stream
            AssetManager assetManager = getAssets();
            try {
                istr = assetManager.open("properties");
                ostr = new FileOutputStream(Application.appPath +  File.separator  + "properties");
                poiLength = istr.available();
                byte[] buffer = new byte[1024];
                int read;
                long spent = 0;
                while (true) {
                    read = istr.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    ostr.write(buffer, 0, read);
                    prec = (int) ((spent * 100) / poiLength);
                    publishProgress();
                    spent += read;
                }
                istr.close();
                // Make sure the data goes all the way out to the file
                ostr.flush();
                ostr.close();
            } catch (Exception generic) {
                Log.e("tag", String.valueOf(generic.getMessage()));
                new File(Application.appPath +  File.separator  + "properties").delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Continues only when shortcuts_fastest_car is missing; if it exists, MainActivity
            // opens.
            if(!(new File(Application.appPath +  File.separator  + "shortcuts_fastest_car")).exists()) {
                tv_copy_counter.setText(getString(R.string.s1010));
                copyRT8ToDevice();
            }
            else{
                finish();
                startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));
            }
        }
    }
    /**
     * Copies shortcuts_fastest_car, the last file in the chain; its onPostExecute has nothing left
     * to check.
     */
    public class CopyRT8Task extends AsyncTask<Void, Void, Void> {
        int prec = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = findViewById(R.id.material_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            progressBar.setProgress(prec);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String extstore = Environment.getExternalStorageState();
            if (!extstore.equals(Environment.MEDIA_MOUNTED)) return null;
            InputStream istr;
            OutputStream ostr;

            File dir = new File(Application.appPath);
            if (!dir.exists())
                dir.mkdirs();
            // Open the binary as a stream
            AssetManager assetManager = getAssets();
            try {
                istr = assetManager.open("shortcuts_fastest_car");
                ostr = new FileOutputStream(Application.appPath +  File.separator  + "shortcuts_fastest_car");
                poiLength = istr.available();
                byte[] buffer = new byte[1024];
                int read;
                long spent = 0;
                while (true) {
                    read = istr.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    ostr.write(buffer, 0, read);
                    prec = (int) ((spent * 100) / poiLength);
                    publishProgress();
                    spent += read;
                }
                istr.close();
                // Make sure the data goes all the way out to the file
                ostr.flush();
                ostr.close();
            } catch (Exception generic) {
                Log.e("tag", String.valueOf(generic.getMessage()));
                new File(Application.appPath +  File.separator  + "shortcuts_fastest_car").delete();
            }

            return null;
        }

        /**
         * Every path through the chain ends in one of these finish-and-start pairs; here it
         * follows the last copy whether or not that copy worked.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
                finish();
                startActivity(new Intent(SplashActivityAIO.this,MainActivity.class));
        }
    }
    /**
     * Swaps the idle indicator for the copy status: avi is removed with GONE, and tv_waite shows
     * the initializing text at 15 sp, since setTextSize with a plain float uses scaled pixels. It
     * then starts the task; AsyncTask.execute has to be called from the main thread, which holds
     * for every caller in this class.
     */
    public void copyMapToDevice() {
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyMapTask().execute();
    }
    /**
     * Starts the poi copy with the same status change; it is called from startUsingIranOffline
     * when only the poi is missing and from CopyMapTask.onPostExecute.
     */
    public void copyPoiToDevice() {
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyPoiTask().execute();
    }
    public void copyRoutingfileToDevice(){
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyPoiTask().execute();
    }
    /**
     * Called only from CopyPoiTask.onPostExecute, when routing is on and the edges file is
     * missing.
     */
    public void copyRT1ToDevice(){
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyRT1Task().execute();
    }
    /**
     * Called only from CopyRT1Task.onPostExecute, when geometry is missing.
     */
    public void copyRT2ToDevice(){
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyRT2Task().execute();
    }
    /**
     * Called only from CopyRT2Task.onPostExecute, when location_index is missing.
     */
    public void copyRT3ToDevice(){
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyRT3Task().execute();
    }
    /**
     * Called only from CopyRT3Task.onPostExecute, when names is missing.
     */
    public void copyRT4ToDevice(){
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyRT4Task().execute();
    }
    /**
     * Called only from CopyRT4Task.onPostExecute, when nodes is missing.
     */
    public void copyRT5ToDevice(){
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyRT5Task().execute();
    }
    /**
     * Called only from CopyRT5Task.onPostExecute, when nodes_ch_fastest_car is missing.
     */
    public void copyRT6ToDevice(){
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyRT6Task().execute();
    }
    /**
     * Called only from CopyRT6Task.onPostExecute, when properties is missing.
     */
    public void copyRT7ToDevice(){
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyRT7Task().execute();
    }
    /**
     * Called only from CopyRT7Task.onPostExecute, when shortcuts_fastest_car is missing; the task
     * it starts ends the chain.
     */
    public void copyRT8ToDevice(){
        avi.setVisibility(View.GONE);
        tv_waite.setText(getString(R.string.initializing));
        tv_waite.setTextSize(15);
        new CopyRT8Task().execute();
    }


}
