/*
 * Drives the saved-location screens under Robolectric: AddLocationActivity in add and edit modes
 * with gallery and camera pictures, TouchimageViewActivity for a stored picture, Location_display
 * by row id or by coordinates, and the DialogLocation action menu. These screens pass state
 * through static fields on MainActivity, LocationLists and DialogLocation, so setUp resets those
 * fields before each test. The static helpers at the end seed and read rows of the log table
 * through z_dbAdapter and write PNG files into the cache directory. Results are checked both on
 * screen and by reading the row back from the database.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanrevex.iranoffline.app.Logobject;
import ir.lanrevex.iranoffline.app.z_dbAdapter;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationsTest {

    @Before
    public void setUp() {
        TestSupport.device();
        // The screens under test read and write these statics: showit and id are set by
        // Location_display's show button, edited by a saved edit, and clickedItem by the dialog.
        // Resetting them lets each test start from known values.
        MainActivity.showit = false;
        MainActivity.id = -1;
        MainActivity.locationType = 0;
        LocationLists.edited = false;
        DialogLocation.clickedItem = -1;
    }

    @Test
    public void addWithGalleryPictureSavesRowAndReturnsItsId() throws Exception {
        // add() opens the form in add mode at 35.7, 51.4.
        AddLocationActivity a = add();
        ((TextView) a.findViewById(R.id.ed_desc)).setText("My home");
        // Taps the row labelled with the gallery string; the activity starts a chooser whose
        // wrapped EXTRA_INTENT is an ACTION_PICK.
        Screens.tap(a, R.string.gallery);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // Returning a file URI as the picked image makes the form decode it and show it in iv_pic.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("pick.png"))));
        assertNotNull(shown(a, R.id.iv_pic));

        // Saving finishes with RESULT_OK, add=true and the new row id, so the caller can find the
        // inserted row. The row keeps the typed description, the latitude passed in, and the
        // picture as encoded bytes that decode back to a bitmap.
        a.findViewById(R.id.tv_add).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertTrue(result.getBooleanExtra("add", false));
        Logobject row = row(result.getLongExtra("id", -1));
        assertEquals("My home", row.description);
        assertEquals(35.7, row.lat, 1e-9);
        assertNotNull(BitmapFactory.decodeByteArray(row.image, 0, row.image.length));
    }

    @Test
    public void backFromAddReturnsAddFalse() {
        AddLocationActivity a = add();
        // Back also finishes the activity, but reports add=false in the result.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("add", true));
    }

    @Test
    public void cameraWithPermissionPutsPhotoOnFormAndInRow() throws Exception {
        AddLocationActivity a = add();
        Screens.tap(a, R.string.camera);
        // The capture intent carries a file: URI in EXTRA_OUTPUT. The test acts as the camera by
        // writing a PNG at that path, creating its folder first, then delivers RESULT_OK with an
        // empty intent, so the activity must read the photo from the output file rather than from
        // the result data.
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("file", out.getScheme());
        File photo = new File(out.getPath());
        photo.getParentFile().mkdirs();
        writePng(photo);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertNotNull(shown(a, R.id.iv_pic));

        a.findViewById(R.id.tv_add).performClick();
        Logobject row = row(shadowOf(a).getResultIntent().getLongExtra("id", -1));
        assertNotNull(BitmapFactory.decodeByteArray(row.image, 0, row.image.length));
    }

    @Test
    public void cameraWithoutPermissionAsksAndOpensWhenGranted() {
        // With CAMERA denied, the tap asks for exactly that permission instead of starting
        // capture. Forwarding the grant to onRequestPermissionsResult with the same request code
        // then starts capture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AddLocationActivity a = add();
        Screens.tap(a, R.string.camera);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void editSavesNewTextAndCoordinates() {
        // Seeds a row without a picture; edit(id) loads it into the form.
        long id = insert("old", 1.0, 2.0, null, "");
        AddLocationActivity a = edit(id);
        assertEquals("old", ((TextView) a.findViewById(R.id.ed_desc)).getText().toString());
        ((TextView) a.findViewById(R.id.ed_desc)).setText("new");
        ((TextView) a.findViewById(R.id.ed_lat)).setText("35.5");
        ((TextView) a.findViewById(R.id.ed_lon)).setText("51,25");
        a.findViewById(R.id.tv_add).performClick();
        assertTrue(a.isFinishing());
        // A save in edit mode raises LocationLists.edited and writes the new text and both
        // coordinates to the existing row.
        assertTrue(LocationLists.edited);
        Logobject row = row(id);
        assertEquals("new", row.description);
        assertEquals(35.5, row.lat, 1e-9);
        assertEquals(51.25, row.lon, 1e-9);
    }

    @Test
    public void editWithBadCoordinatesShowsErrorAndStaysOpen() {
        long id = insert("old", 1.0, 2.0, null, "");
        AddLocationActivity a = edit(id);
        ((TextView) a.findViewById(R.id.ed_desc)).setText("new");
        ((TextView) a.findViewById(R.id.ed_lat)).setText("north");
        a.findViewById(R.id.tv_add).performClick();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(LocationLists.edited);
        assertEquals("old", row(id).description);
    }

    @Test
    public void tappingTheStoredPictureOpensTheViewerShowingIt() throws Exception {
        long id = insert("pic", 1.0, 2.0, pngBytes(), "");
        AddLocationActivity a = edit(id);
        assertNotNull(shown(a, R.id.iv_pic));
        // Tapping the stored picture opens TouchimageViewActivity with the row id as an extra;
        // building the viewer from that intent shows a drawable in iv_full.
        a.findViewById(R.id.iv_pic).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TouchimageViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra("id", -1));
        TouchimageViewActivity v = Robolectric.buildActivity(TouchimageViewActivity.class, next).setup().get();
        assertNotNull(((ImageView) v.findViewById(R.id.iv_full)).getDrawable());
    }

    @Test
    public void displayByIdShowsTheRowAndShowOpensTheMapThere() throws Exception {
        long id = insert("Cafe", 35.1, 51.2, pngBytes(), "");
        // hasid=true makes the screen load the row by id and fill in the description, coordinates
        // and picture; showmap=true keeps the show button available.
        Location_display d = Robolectric.buildActivity(Location_display.class, new Intent(
                RuntimeEnvironment.getApplication(), Location_display.class)
                .putExtra("hasid", true).putExtra("id", id).putExtra("showmap", true)).setup().get();
        assertEquals("Cafe", ((TextView) d.findViewById(R.id.ed_desc)).getText().toString());
        assertEquals("35.1", ((TextView) d.findViewById(R.id.ed_lat)).getText().toString());
        assertEquals("51.2", ((TextView) d.findViewById(R.id.ed_lon)).getText().toString());
        assertNotNull(shown(d, R.id.iv_pic));

        // Show hands the row to MainActivity through its static showit and id fields, then starts
        // MainActivity.
        d.findViewById(R.id.tv_show).performClick();
        assertTrue(MainActivity.showit);
        assertEquals(id, MainActivity.id);
        assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void displayByLatLonHidesPictureCommentAndShow() {
        // Without a row id the coordinates come from extras, and the picture and comment sections
        // are hidden along with the show button.
        Location_display d = Robolectric.buildActivity(Location_display.class, new Intent(
                RuntimeEnvironment.getApplication(), Location_display.class)
                .putExtra("hasid", false).putExtra("lat", 35.1).putExtra("lon", 51.2)
                .putExtra("showmap", false)).setup().get();
        assertEquals("35.1", ((TextView) d.findViewById(R.id.ed_lat)).getText().toString());
        for (int v : new int[] {R.id.lnpic, R.id.lncomment, R.id.tv_show})
            assertEquals(View.GONE, d.findViewById(v).getVisibility());
    }

    @Test
    public void eachDialogChoiceSetsClickedItemAndCloses() {
        // The array order matches the index each choice stores in clickedItem: sms 0, del 1, see
        // 2, add 3, copy 4. A fresh dialog is built for each choice because every click finishes
        // it.
        int[] choices = {R.id.tv_sms, R.id.tv_del, R.id.tv_see, R.id.tv_add, R.id.tv_copy};
        for (int i = 0; i < choices.length; i++) {
            DialogLocation dl = Robolectric.buildActivity(DialogLocation.class).setup().get();
            // With locationType reset to 0 in setUp, the add choice is visible.
            assertEquals(View.VISIBLE, dl.findViewById(R.id.tv_add).getVisibility());
            dl.findViewById(choices[i]).performClick();
            assertEquals(i, DialogLocation.clickedItem);
            assertTrue(dl.isFinishing());
        }
    }

    @Test
    public void savedLocationTypeHidesAddAndRenamesDelete() {
        // Type 2 hides the add choice and the view vadd and relabels delete with delsavedloc.
        MainActivity.locationType = 2;
        DialogLocation dl = Robolectric.buildActivity(DialogLocation.class).setup().get();
        assertEquals(View.GONE, dl.findViewById(R.id.tv_add).getVisibility());
        assertEquals(View.GONE, dl.findViewById(R.id.vadd).getVisibility());
        assertEquals(dl.getString(R.string.delsavedloc), ((TextView) dl.findViewById(R.id.tv_del)).getText().toString());
    }

    /**
     * Add mode passes coordinates and an address as extras, with no row id.
     */
    private static AddLocationActivity add() {
        return Robolectric.buildActivity(AddLocationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddLocationActivity.class).putExtra("edit", false).putExtra("lat", 35.7).putExtra("lon", 51.4)
                .putExtra("address", "Tehran")).setup().get();
    }

    /**
     * Edit mode passes only the row id; the form fills itself from the database.
     */
    private static AddLocationActivity edit(long id) {
        return Robolectric.buildActivity(AddLocationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddLocationActivity.class).putExtra("edit", true).putExtra("id", id)).setup().get();
    }

    /** The bitmap an ImageView shows, or null. */
    static Bitmap shown(Activity a, int id) {
        Object d = ((ImageView) a.findViewById(id)).getDrawable();
        // A drawable of any other type yields null as well, so assertNotNull(shown(...)) proves
        // that a bitmap was actually set.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    static long insert(String description, double lat, double lon, byte[] image, String url) {
        Logobject o = new Logobject();
        o.description = description;
        o.lat = lat;
        o.lon = lon;
        o.url = url;
        o.uri = "";
        o.image = image;
        // has_image follows whether bytes were given; date and clicked are fixed at 1 because no
        // test reads them.
        o.has_image = image == null ? 0 : 1;
        o.date = 1L;
        o.clicked = 1;
        z_dbAdapter db = new z_dbAdapter(RuntimeEnvironment.getApplication());
        // Each helper creates, opens and closes its own adapter instead of holding one for the
        // whole test.
        db.createDatabase().open();
        // insertLog returns the new row id, which tests pass on as the id extra.
        long id = db.insertLog(o);
        db.close();
        return id;
    }

    static Logobject row(long id) {
        z_dbAdapter db = new z_dbAdapter(RuntimeEnvironment.getApplication());
        db.createDatabase().open();
        // Reads the row back after a screen has saved it, so the assertions see what reached the
        // database rather than what the form shows.
        Logobject o = db.getLogById(id);
        db.close();
        return o;
    }

    static void writePng(File f) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // One coloured pixel on an otherwise black image; assertTrue fails the test if ImageIO
        // finds no PNG writer and returns false.
        img.setRGB(5, 5, 0x3366cc);
        assertTrue(javax.imageio.ImageIO.write(img, "png", f));
    }

    private static File png(String name) throws Exception {
        // Files go into the app's cache directory, where the activities can read them through file
        // URIs.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        writePng(f);
        return f;
    }

    static byte[] pngBytes() throws Exception {
        // Raw PNG file bytes for the image column, written to row.png first.
        return java.nio.file.Files.readAllBytes(png("row.png").toPath());
    }
}
