/*
 * Screen for creating a new saved location or editing an existing one, with an optional
 * description and photo. onCreate reads the "edit" extra. In add mode it fills a fresh Logobject
 * from the passed lat/lon with id -1; in edit mode it loads the stored record by id through
 * z_dbAdapter. A photo comes from the gallery, or from the camera writing to a temporary file once
 * EasyPermissions grants access. onActivityResult scales, JPEG-compresses and stores the photo as
 * bytes in obj.image. add(View) then inserts or updates the record and finishes, returning the new
 * id to the caller in add mode.
 */
package ir.lanrevex.iranoffline;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.LoadBitmapEffeciently;
import ir.lanrevex.iranoffline.app.Logobject;
import ir.lanrevex.iranoffline.app.z_dbAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class AddLocationActivity extends Activity implements
        EasyPermissions.PermissionCallbacks {
    TextView tv1;
    TextView tv2;
    TextView tv3;
    TextView tv4;
    TextView tv_add;
    TextView tv_cancel;
    EditText ed_desc;
    TextView ed_lat;
    TextView ed_lon;
    ImageView iv_pic;
    /**
     * The record being built or edited; init creates an empty one and edit mode replaces it with
     * the stored row, so every handler reads it only after onCreate.
     */
    Logobject obj;
    /**
     * Permission set checked and requested by camera(View).
     */
    String[] perms = {Manifest.permission.CAMERA};
    /**
     * Request code handed to EasyPermissions; onPermissionsGranted does not check it, so any grant
     * opens the camera.
     */
    private final int RC_CAMERA = 10;
    /**
     * File URI the camera app is told to write to; it is set only when external storage is mounted
     * and is read back in onActivityResult.
     */
    private Uri mImageCaptureUri;
    private String path;
    /**
     * Last bitmap decoded from a picked or captured photo; delpic recycles it.
     */
    Bitmap decoded = null;
    boolean edit;
    /**
     * Both start at 1 and are overwritten from the extras in add mode only; edit mode uses obj.lat
     * and obj.lon instead.
     */
    double lat = 1;
    double lon = 1;
    String img_path = "";
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity ac;
    /**
     * Request codes for startActivityForResult that let onActivityResult tell a gallery result
     * from a camera result.
     */
    int fromGallary = 10;
    int fromCamera = 11;

    public void back(View v) {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        // Despite the method name, this sets the decor view's layout direction to left-to-right,
        // and only on API 17 and later, where setLayoutDirection exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        forceRTLIfSupported();
        setContentView(R.layout.activity_add_location);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        // Forces the default locale and the resource configuration to "uk", so later getString
        // calls and DecimalFormat use it; its decimal separator can be a comma, which is why the
        // formatted coordinates below replace ',' with '.'.
        Locale locale = new Locale("uk");
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        ac = this;
        // init must run before the extras are read, because it creates obj and looks up the views
        // used below.
        init();
        // getExtras() is assumed non-null; a missing "edit" key reads as false, which means add
        // mode.
        edit = getIntent().getExtras().getBoolean("edit");
        if (!edit) {
            // Bundle.getDouble returns 0.0 when the key is absent.
            lat = getIntent().getExtras().getDouble("lat");
            lon = getIntent().getExtras().getDouble("lon");
            obj.lat = lat;
            obj.lon = lon;
            // An id of -1 marks an unsaved record; showit opens the image viewer only for ids of 0
            // or more.
            obj.id = -1L;

            tv_add.setText(getResources().getString(R.string.add));
            if (getIntent().hasExtra("address")) {
                String address = getIntent().getExtras().getString("address");
                ed_desc.setText(address);
            }
        } else {
            // The database is opened only for this single read and closed again; the loaded row
            // replaces the empty obj from init.
            long id = getIntent().getExtras().getLong("id");
            z_dbAdapter db = new z_dbAdapter(AddLocationActivity.this);
            db.createDatabase();
            db.open();
            obj = db.getLogById(id);
            db.close();
            if (obj.description != null) {
                ed_desc.setText(obj.description);
            }
            if (obj.image != null) {
                iv_pic.setImageBitmap(getImage(obj.image));
            }
            tv_add.setText(getResources().getString(R.string.edit));

        }
        // Up to six decimals with trailing zeros dropped, rounded toward positive infinity:
        // 35.12345678 becomes "35.123457", -51.1234561 becomes "-51.123456", and 35.5 stays
        // "35.5".
        DecimalFormat df = new DecimalFormat("#.######");
        df.setRoundingMode(RoundingMode.CEILING);
        String latitude = df.format(obj.lat);
        // Turning a comma into a dot keeps the text in the form that add() later feeds to
        // Double.parseDouble.
        latitude = latitude.replace(',', '.');

        ed_lat.setText(latitude);
        String longtude = df.format(obj.lon);
        longtude = longtude.replace(',', '.');
        ed_lon.setText(longtude);

    }

    public void showit(View v) {
        // Opens the zoomable image view only for a saved record; the coordinates go through
        // TouchimageViewActivity's static fields and the id goes through the intent.
        if (obj.id >= 0) {
            Intent intent = new Intent(this, TouchimageViewActivity.class);
            intent.putExtra("id", obj.id);
            TouchimageViewActivity.lat = obj.lat;
            TouchimageViewActivity.lon = obj.lon;
            startActivity(intent);
        }
    }

    public void add(View v) {
        // Add mode saves obj as filled so far: coordinates from onCreate, the image from
        // onActivityResult, the typed description and fixed default values.
        if (!edit) {

            obj.description = ed_desc.getText().toString();
            obj.date = System.currentTimeMillis();
            obj.clicked = 1;
            obj.url = "";
            obj.uri = "";
            obj.is_pars = 0;
            z_dbAdapter db = new z_dbAdapter(AddLocationActivity.this);
            db.createDatabase();
            db.open();
            // The id returned by insertLog is handed back to the caller in the result intent.
            long rawId = db.insertLog(obj);
            db.close();


            // Clearing runs after the insert, so the saved row keeps its image; delpic only resets
            // obj.image and the preview.
            delpic(null);
            ed_lat.setText("");
            ed_lon.setText("");
            ed_desc.setText("");


            Intent it = new Intent();
            it.putExtra("add", true);
            it.putExtra("id", rawId);
            setResult(Activity.RESULT_OK, it);
            finish();

            Application.toast_short(getResources().getString(R.string.location_added));
        } else {

            // Edit mode re-reads the coordinate text. A value that Double.parseDouble rejects
            // lands in the catch, and the screen stays open with an error toast.
            try {

                obj.description = ed_desc.getText().toString();

                String latitude = ed_lat.getText().toString();
                latitude = latitude.replace(',', '.');
                obj.lat = Double.parseDouble(latitude);

                String longtude = ed_lon.getText().toString();
                longtude = longtude.replace(',', '.');
                obj.lon = Double.parseDouble(longtude);

                obj.clicked = 1;
                z_dbAdapter db = new z_dbAdapter(AddLocationActivity.this);
                db.createDatabase();
                db.open();
                db.updateById(obj);
                db.close();
                // Raised only after updateById returns, so a parse failure above never sets it.
                LocationLists.edited = true;
                finish();
                Application.toast_short(getResources().getString(R.string.edited));

            } catch (Exception e) {
                Application.toast_short("Error");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In add mode the caller receives RESULT_OK with add=false, so it can tell a cancel from a
        // save; super.onBackPressed still runs afterwards in both modes.
        if (!edit) {
            Intent it = new Intent();
            it.putExtra("add", false);
            setResult(Activity.RESULT_OK, it);
            finish();
        }
        super.onBackPressed();
    }

    public void cancel(View view) {
        // Discards any picked photo before leaving.
        delpic(null);
        onBackPressed();
    }

    private String getImagePath() {
        // Path of the temporary camera output in the iranOffline folder on external storage;
        // onPause builds the same path to delete the file.
        String mediaStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "iranOffline" + File.separator;
        String imagePath = mediaStorageDir + File.separator
                + "tmp.jpg";
        return imagePath;
    }

    public void delpic(View v) {
        obj.image = null;
        iv_pic.setImageBitmap(null);
        iv_pic.setBackgroundColor(Color.parseColor("#eeeeee"));
        // decoded is recycled only when a photo was loaded; the field itself keeps its reference.
        if (decoded != null) {
            decoded.recycle();
        }
    }

    public void takepic(View v) {

        // Gallery pick through a chooser with an empty title; the result arrives in
        // onActivityResult under fromGallary.
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, ""), fromGallary);

    }

    private void takePicFromCamera() {
        // The output URI is assigned only when external storage is mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = getImagePath();
            img_path = path;
            mImageCaptureUri = Uri.fromFile(new File(img_path));
        } else {
            Toast.makeText(getApplicationContext(), "SD Card Not Mounted",
                    Toast.LENGTH_LONG).show();

        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the image to the temporary file, which is why
        // the camera branch of onActivityResult reads that file instead of the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        try {

            intent.putExtra("return-data", true);

            // If no camera app handles the intent, the exception is only logged and nothing else
            // happens.
            startActivityForResult(intent, fromCamera);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera control: asks for the camera permission, and onPermissionsGranted opens it.
     */
    public void camera(View v) {
        // With the permission already held the camera opens at once; otherwise EasyPermissions
        // shows the rationale string when needed and then the system prompt.
        if (EasyPermissions.hasPermissions(this, perms))
            takePicFromCamera();
        else
            EasyPermissions.requestPermissions(this, getString(R.string.ask_for_camera_permission), RC_CAMERA, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions turns the system callback into a call to
        // onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private String getRealPathFromURI(Uri contentUri) {
        // Resolves a content URI to a file path through the DATA column of its first row; when the
        // query returns no cursor, the URI's own path is used.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return cursor.getString(idx);
            } finally {
                // The cursor is closed even when reading the column throws.
                cursor.close();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the camera app is launched. onActivityResult is
        // delivered before onResume, so the file the camera wrote is read before the next pause
        // removes it.
        String tmp_path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "iranOffline" + File.separator + "tmp.jpg";

        File f = new File(tmp_path);
        if (f.exists()) {
            f.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) { //فاقط در صورتی که تصویری انتخاب شود ادامه پروسه انجام شود
            if (requestCode == fromGallary) { //اگر از گالری اندروید عکس انتخاب شود
                Uri selectedImageUri = data.getData();
                try {

                    // The picked URI is turned into a file path so the loader can read the image
                    // from disk.
                    String selectedImageUrl = getRealPathFromURI(selectedImageUri);

                    File f = new File(selectedImageUrl); //آدرس عکس انتخابی

                    LoadBitmapEffeciently loadBitmapEffeciently = new LoadBitmapEffeciently();
                    // Loads a reduced bitmap with 700 as the helper's argument, re-encodes it as
                    // JPEG at quality 60 and decodes that back, so decoded holds the compressed
                    // version.
                    Bitmap b = loadBitmapEffeciently
                            .getBitmap_FromFilePath(f.getAbsolutePath(), 700);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                    byte[] data_buf = bos.toByteArray();
                    ByteArrayInputStream bais = new ByteArrayInputStream(data_buf);

                    decoded = BitmapFactory.decodeStream(bais); //decoded حاوی عکس انتخابی با سایز مورد نظر می باشد
                    // b is recycled only after decoded has been built from its bytes.
                    b.recycle();
                    iv_pic.setImageBitmap(decoded);
                    // getBytes compresses decoded again at quality 60, so the stored bytes have
                    // gone through two lossy JPEG passes.
                    byte[] img_code = getBytes(decoded);
                    // Any failure above leaves obj.image unchanged and shows an error.
                    obj.image = img_code;
                } catch (Exception e) {
                    Application.toast_short("Error");
                }
            } else if (requestCode == fromCamera) { // اگر از دوربین خود برنامه عکس گرفته شود
                try {
                    // Reads the file the camera wrote; a null mImageCaptureUri throws here and
                    // lands in the catch, which only logs.
                    File f = new File(mImageCaptureUri.getPath());

                    if (f.exists()) {
                        LoadBitmapEffeciently loadBitmapEffeciently = new LoadBitmapEffeciently();
                        Bitmap b = loadBitmapEffeciently
                                .getBitmap_FromFilePath(f.getAbsolutePath(), 700);

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, 60, bos);
                        byte[] data_buf = bos.toByteArray();
                        ByteArrayInputStream bais = new ByteArrayInputStream(data_buf);

                        decoded = BitmapFactory.decodeStream(bais); //decoded حاوی عکس انتخابی با سایز مورد نظر می باشد
                        b.recycle();

                        iv_pic.setImageBitmap(decoded);
                        byte[] img_code = getBytes(decoded);
                        obj.image = img_code;

                    } else {
                        // The camera reported success but no file exists at the expected path.
                        Application.toast_short("File Not Exists");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void init() {
        // obj is created here, before any handler can touch it; edit mode later swaps it for the
        // database row.
        obj = new Logobject();
        ed_desc = (EditText) findViewById(R.id.ed_desc);
        ed_lat = (TextView) findViewById(R.id.ed_lat);
        ed_lon = (TextView) findViewById(R.id.ed_lon);
        // The coordinate fields use a bundled font loaded from assets.
        Typeface robotoregfont = Typeface.createFromAsset(getAssets(), "fonts/robotoreg.ttf");
        ed_lat.setTypeface(robotoregfont);
        ed_lon.setTypeface(robotoregfont);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        iv_pic.setImageBitmap(null);
        // The same empty-preview look that delpic restores.
        iv_pic.setBackgroundColor(Color.parseColor("#eeeeee"));
    }

    public static byte[] getBytes(Bitmap bitmap) {
        // Lossy JPEG at quality 60; these bytes are what gets stored in obj.image.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        return stream.toByteArray();
    }

    public static Bitmap getImage(byte[] image) {
        // Throws on a null array, which is why onCreate checks obj.image first.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }


    private static int exifToDegrees(int exifOrientation) {
        // Maps the three EXIF rotation constants to degrees; every other orientation value gives
        // 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Reached through EasyPermissions after a grant.
        takePicFromCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
