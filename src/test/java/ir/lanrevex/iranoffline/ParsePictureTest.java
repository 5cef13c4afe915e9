/*
 * Integration tests that start a local Parse Server through a shell script, upload a PNG and
 * create a Locations object that references it. Location_display then opens a saved row that
 * refers to that object. The tests check the screen, the locs row read with raw SQL, and
 * LocationLists.edited. The order is fixed by name because the b_ test stops the server, so the a_
 * test must run first. objectId is shared from the class setup.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Location_display fetching a saved location's picture from a real Parse Server (.ci/parse-server.sh). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ParsePictureTest {

    private static final String DESCRIPTION = "Azadi Tower from the server";
    /**
     * Set once in startServer and read by both tests.
     */
    private static String objectId;

    @BeforeClass
    public static void startServer() throws Exception {
        server("start");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // One pixel is coloured so the image is not blank.
        img.setRGB(3, 3, 0xcc3366);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        // The file upload answers with the name under which the server stored the PNG.
        String name = post("/files/pic.png", "image/png", png.toByteArray()).getString("name");
        // The image field is a Parse File pointer to the uploaded name, next to the description.
        JSONObject loc = new JSONObject().put("description", DESCRIPTION)
                .put("image", new JSONObject().put("__type", "File").put("name", name));
        objectId = post("/classes/Locations", "application/json",
                loc.toString().getBytes(StandardCharsets.UTF_8)).getString("objectId");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server("stop");
    }

    @Before
    public void setUp() {
        TestSupport.device();
        // Location_display raises this flag when it changes a stored row, so each test starts from
        // false.
        LocationLists.edited = false;
    }

    @Test
    public void a_downloadsThePictureShowsItAndStoresIt() throws Exception {
        // A saved row without a picture, linked to the server object by its objectId.
        long id = SavedLocationsTest.insert(null, 35.7, 51.4, null, objectId);
        ActivityController<Location_display> c = open(id);
        Location_display d = c.get();
        TextView desc = d.findViewById(R.id.ed_desc);
        // Waits up to 30 s for both the server's description and the picture on screen.
        assertTrue(waitLong(() -> DESCRIPTION.equals(desc.getText().toString())
                && SavedLocationsTest.shown(d, R.id.iv_pic) != null, 30));
        c.pause().destroy();

        // Storing the download marked the saved list as edited.
        assertTrue(LocationLists.edited);
        Object[] row = query(id);
        assertEquals(DESCRIPTION, row[0]);
        // has_image is 1 and the picture bytes were stored in the row.
        assertEquals(1, row[1]);
        assertNotNull(row[2]);
    }

    @Test
    public void b_serverDownShowsDownloadErrorAndKeepsNoPicture() throws Exception {
        // With the server stopped, the screen's fetch fails.
        server("stop");
        long id = SavedLocationsTest.insert(null, 35.7, 51.4, null, objectId);
        long t0 = System.currentTimeMillis();
        ActivityController<Location_display> c = open(id);
        String error = c.get().getString(R.string.downloadimageerror);
        // Up to 60 s for the download error toast.
        assertTrue(waitLong(() -> error.equals(ShadowToast.getTextOfLatestToast()), 60));
        System.out.println("ParsePictureTest: download error shown after " + (System.currentTimeMillis() - t0) + " ms");
        assertNull(SavedLocationsTest.shown(c.get(), R.id.iv_pic));
        c.pause().destroy();

        // A failed download changes nothing: the flag stays false, has_image stays 0 and no image
        // is stored.
        assertFalse(LocationLists.edited);
        Object[] row = query(id);
        assertEquals(0, row[1]);
        assertNull(row[2]);
    }

    private static void server(String command) throws Exception {
        // Runs the script from the project directory with its output shared. Stdin comes from
        // /dev/null, so the script can never wait for input.
        Process p = new ProcessBuilder("bash", ".ci/parse-server.sh", command)
                .directory(new File(System.getProperty("user.dir"))).inheritIO().redirectInput(new File("/dev/null")).start();
        // Any exit code other than 0 fails the test or the class setup.
        assertEquals("parse-server.sh " + command, 0, p.waitFor());
    }

    private static JSONObject post(String path, String type, byte[] body) throws Exception {
        // POSTs to the local server's REST API with the app id and master key headers.
        HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse" + path).openConnection();
        h.setRequestMethod("POST");
        h.setRequestProperty("X-Parse-Application-Id", "iranoffline");
        h.setRequestProperty("X-Parse-Master-Key", "iranoffline-master");
        h.setRequestProperty("Content-Type", type);
        h.setDoOutput(true);
        try (OutputStream out = h.getOutputStream()) {
            out.write(body);
        }
        // 201 Created is the only accepted answer, and its JSON body is returned.
        assertEquals(201, h.getResponseCode());
        return new JSONObject(new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static ActivityController<Location_display> open(long id) {
        return Robolectric.buildActivity(Location_display.class, new Intent(RuntimeEnvironment.getApplication(),
                Location_display.class).putExtra("hasid", true).putExtra("id", id).putExtra("showmap", true)).setup();
    }

    /** description, has_image and image of the locs row, read with raw SQL. */
    private static Object[] query(long id) {
        // Opens the app's dbio.db read-only, so the check goes around z_dbAdapter.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("dbio.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery("select description, has_image, image from locs where id = ?", new String[] {String.valueOf(id)})) {
            assertTrue(c.moveToFirst());
            return new Object[] {c.getString(0), c.getInt(1), c.getBlob(2)};
        }
    }

    private static boolean waitLong(BooleanSupplier done, int seconds) throws InterruptedException {
        // Calls TestSupport.waitFor seconds / 10 times and stops at the first success: 30 gives 3
        // calls and 60 gives 6. A value under 10 makes no call and returns false.
        for (int i = 0; i < seconds / 10; i++)
            if (TestSupport.waitFor(done))
                return true;
        return false;
    }
}
