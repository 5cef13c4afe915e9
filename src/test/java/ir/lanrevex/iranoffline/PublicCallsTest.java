/*
 * Exercises the app's public helpers under Robolectric: distance between points, logo lookup by
 * name or code, map scale for a bounding box, the SMS confirmation dialog, pixel-to-dp conversion,
 * the branch and bank tables of the bundled database, JSON parsing into db_Object, bitmap loading
 * with downsampling and EXIF rotation, category naming, and digit conversion in toasts. The
 * database tests share one setup, branches(), which prepares and opens the database through
 * z_dbAdapter and then seeds rows through a second connection. That connection is kept in the raw
 * field so later assertions can count table rows without going through the adapter.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.ArabicUtil;
import ir.lanrevex.iranoffline.app.Constantss;
import ir.lanrevex.iranoffline.app.Helper;
import ir.lanrevex.iranoffline.app.LoadBitmapEffeciently;
import ir.lanrevex.iranoffline.app.db_Object;
import ir.lanrevex.iranoffline.app.z_dbAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    /**
     * Robolectric application context; the adapter, the database path, the cache directory and the
     * display metrics are all reached through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A second connection to the same dbio.db file, opened by branches() for seeding and row
     * counts; it stays null in tests that never call branches().
     */
    private SQLiteDatabase raw;

    @Test
    public void oneDegreeOfLatitudeIsAbout111Km() {
        // One degree along a meridian is πR/180, and with a mean Earth radius near 6371 km that is
        // about 111195 m; the delta of 1 m leaves room for rounding.
        assertEquals(111195, Helper.distance_in_meter(new GeoPoint(35.0, 51.4), new GeoPoint(36.0, 51.4)), 1);
    }

    @Test
    public void bankLogosFollowPersianAndEnglishNames() {
        // Each name maps to its bank's drawable whether it is written in Persian or English
        // script, with or without a "Bank" prefix; unknown names and null both fall back to
        // bank_general, so the lookup must not throw on null.
        assertEquals(R.drawable.bank_melli, Helper.getBankLogo("بانک ملی"));
        assertEquals(R.drawable.bank_mellat, Helper.getBankLogo("Bank Mellat"));
        assertEquals(R.drawable.bank_saderat, Helper.getBankLogo("Saderat"));
        // This name also contains the plain "Saderat" name yet must resolve to bank_tosesaderat,
        // so the more specific name has to be matched before the shorter one.
        assertEquals(R.drawable.bank_tosesaderat, Helper.getBankLogo("Tose'e Saderat"));
        assertEquals(R.drawable.bank_tose, Helper.getBankLogo("بانک توسعه تعاون"));
        assertEquals(R.drawable.bank_general, Helper.getBankLogo("Some Bank"));
        assertEquals(R.drawable.bank_general, Helper.getBankLogo(null));
    }

    @Test
    public void fuelAndSaderatLogos() {
        // A name mentioning CNG gets the CNG marker and any other fuel name gets the general fuel
        // marker.
        assertEquals(R.drawable.layer_marker_cng, Helper.getFuelLogo("CNG station"));
        assertEquals(R.drawable.layer_marker_fuel, Helper.getFuelLogo("Petrol station"));
        // getsaderatLogo picks by numeric code: 0, 1 and 3 have numbered drawables, while code 2
        // gets the plain bank_saderat logo.
        assertEquals(R.drawable.bank_saderat0, Helper.getsaderatLogo(0));
        assertEquals(R.drawable.bank_saderat1, Helper.getsaderatLogo(1));
        assertEquals(R.drawable.bank_saderat3, Helper.getsaderatLogo(3));
        assertEquals(R.drawable.bank_saderat, Helper.getsaderatLogo(2));
    }

    @Test
    public void scaleForBoundsFitsTheTighterSide() {
        // The world box spans the full Mercator latitude range, so at scale 1 it covers exactly
        // one Tile.SIZE square. Fitting it into 1024x512 or 512x1024 is limited by the 512 side,
        // giving 512 / Tile.SIZE in both orientations, which shows the smaller ratio is used.
        double lat = MercatorProjection.LATITUDE_MAX;
        BoundingBox world = new BoundingBox(-lat, -180, lat, 180);
        assertEquals(512.0 / Tile.SIZE, Helper.scaleForBounds(world, 1024, 512), 1e-6);
        assertEquals(512.0 / Tile.SIZE, Helper.scaleForBounds(world, 512, 1024), 1e-6);
    }

    @Test
    public void viaSmsAsksThenOpensTheSmsComposer() {
        // error_Activity only serves as a host window for the dialog.
        error_Activity a = Robolectric.buildActivity(error_Activity.class).setup().get();
        String text = "بانک ملی شعبه مرکزی";
        // viasms first shows a MaterialDialog instead of sending at once; only the positive button
        // starts the SENDTO intent, which carries an smsto: URI for the number and the text in the
        // sms_body extra.
        Helper.viasms(a, text, "09120000000");
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.send_titele), d.getTitleView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("smsto:09120000000", i.getDataString());
        assertEquals(text, i.getStringExtra("sms_body"));
    }

    @Test
    public void pixelsToDpDividesByTheDensity() {
        // xxhdpi means density 3, so 300 px becomes 100 dp; the qualifier has to be set before the
        // conversion reads the display metrics.
        RuntimeEnvironment.setQualifiers("xxhdpi");
        assertEquals(100f, Helper.convertPixelsToDp(300, ctx), 1e-4);
    }

    private z_dbAdapter branches() {
        // createDatabase runs before open so the database file exists; raw then opens that same
        // file by path, so rows inserted here are visible to the adapter's queries. Values are
        // bound by column position: the seventh is the branch code that getBranches sorts by, and
        // the last is the status.
        z_dbAdapter db = new z_dbAdapter(ctx).createDatabase().open();
        raw = SQLiteDatabase.openDatabase(ctx.getDatabasePath("dbio.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        String row = "insert into branches values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Row 1 is the centre for the box queries, with status 1 and comment "open".
        raw.execSQL(row, new Object[] {1, 35.70, 51.40, "Enghelab", "open", 10, 300, "Markazi", "021-1", 1});
        // Row 2 lies 0.005° away on both axes, well inside 1000 m of row 1, but its status is -1.
        raw.execSQL(row, new Object[] {2, 35.705, 51.405, "Ferdowsi", "closed", 10, 100, "Ferdowsi", "021-2", -1});
        // Row 3 lies 0.1° of latitude north, about 11 km, so box queries around row 1 leave it
        // out.
        raw.execSQL(row, new Object[] {3, 35.80, 51.40, "Tajrish", "", 10, 200, "Tajrish", "021-3", 0});
        // A single bank with id 5, so the delete can be checked by counting the table down to
        // zero.
        raw.execSQL("insert into banks values (?, ?)", new Object[] {5, "Saderat"});
        return db;
    }

    /**
     * Concatenates the ids in list order so one string checks both membership and order, e.g. ids
     * 2, 3, 1 give "231"; this only reads unambiguously while every id is a single digit.
     */
    private static String ids(List<db_Object> list) {
        StringBuilder s = new StringBuilder();
        for (db_Object o : list)
            s.append(o.id);
        return s.toString();
    }

    @Test
    public void branchQueriesOrderByCodeAndFilterByBoxAndStatus() {
        z_dbAdapter db = branches();
        List<db_Object> all = db.getBranches();
        // Codes 100, 200 and 300 put the rows in the order 2, 3, 1; the first element carries row
        // 2's address, status and tel, showing that each column lands in the right field.
        assertEquals("231", ids(all));
        assertEquals("Ferdowsi", all.get(0).address);
        assertEquals("021-3", all.get(1).tel);
        assertEquals(-1, all.get(0).status);
        // A 1000 m search around row 1 keeps rows 2 and 1, still in code order, and drops row 3.
        // Passing true also drops row 2, whose status is -1, and the comment column comes back on
        // the remaining row.
        assertEquals("21", ids(db.getBranches(35.70, 51.40, 1000, false)));
        assertEquals("1", ids(db.getBranches(35.70, 51.40, 1000, true)));
        assertEquals("open", db.getBranches(35.70, 51.40, 1000, true).get(0).comment);
        // getAllBranches returns the same rows in the same code order as getBranches().
        assertEquals("231", ids(db.getAllBranches()));
        db.close();
    }

    @Test
    public void branchesMoveAndBanksAreDeleted() {
        z_dbAdapter db = branches();
        db_Object moved = new db_Object();
        moved.id = 3;
        moved.lat = 35.701;
        moved.lon = 51.401;
        // Only id, lat and lon are set on the object; the update returns the number of rows
        // changed. Moving row 3 next to row 1 brings it into the box, where it sits between 2 and
        // 1 by code.
        assertEquals(1, db.updateBranchById(moved));
        assertEquals("231", ids(db.getBranches(35.70, 51.40, 1000, false)));
        moved.id = 99;
        // An id that matches no row changes nothing and returns 0 instead of throwing.
        assertEquals(0, db.updateBranchById(moved));

        db.delete_BankById(5);
        // Counting through raw confirms that the delete reached the database file.
        assertEquals(0, DatabaseUtils.queryNumEntries(raw, "banks"));
    }

    @Test
    public void branchJsonIsParsedFromStringsAndAMissingKeyStopsTheParse() throws Exception {
        // Every value except id is a JSON string, and the constructor converts each to its field
        // type: "120" becomes 120 and "35.75" becomes 35.75.
        JSONObject json = new JSONObject("{id:4,bcode:'120',status:'1',address:'Vanak',tel:'021-4',lat:'35.75',lon:'51.41'}");
        db_Object b = new db_Object(json);
        assertEquals(4, b.id);
        assertEquals(120, b.bcode);
        assertEquals(1, b.status);
        assertEquals("Vanak", b.address);
        assertEquals("021-4", b.tel);
        assertEquals(35.75, b.lat, 0);
        assertEquals(51.41, b.lon, 0);

        // With tel missing, parsing stops at that key without the constructor throwing. address,
        // read earlier, is kept, tel stays null, and lat, read later, keeps its default 0, so the
        // fields are read in a fixed order.
        json.remove("tel");
        db_Object partial = new db_Object(json);
        assertEquals("Vanak", partial.address);
        assertNull(partial.tel);
        assertEquals(0, partial.lat, 0);
    }

    @Test
    public void filePhotosAreScaledOnTheShorterSideAndTurnedUpright() throws Exception {
        File photo = new File(ctx.getCacheDir(), "photo.jpg");
        // A 400x200 JPEG written with ImageIO; Robolectric's decoder reads its real dimensions.
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        LoadBitmapEffeciently loader = new LoadBitmapEffeciently();
        // The target is compared with the shorter side: reaching 100 from 200 needs halving, so
        // the result is 200x100. A target of 500 needs no reduction and returns the full 400x200,
        // so the loader does not upscale.
        Bitmap b = loader.getBitmap_FromFilePath(photo.getPath(), 100);
        assertEquals(200, b.getWidth());
        assertEquals(100, b.getHeight());
        b = loader.getBitmap_FromFilePath(photo.getPath(), 500);
        assertEquals(400, b.getWidth());
        assertEquals(200, b.getHeight());

        ExifInterface exif = new ExifInterface(photo.getPath());
        // Tagging the file as rotated 90° makes the loader turn the scaled bitmap upright,
        // swapping 200x100 to 100x200.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        b = loader.getBitmap_FromFilePath(photo.getPath(), 100);
        assertEquals(100, b.getWidth());
        assertEquals(200, b.getHeight());
    }

    @Test
    public void aPictureProviderWithoutAPathColumnFallsBackToTheUrisPath() throws Exception {
        File photo = new File(ctx.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The content URI's path equals the file path. The stubbed cursor has no path column and
        // no rows, so the loader falls back to uri.getPath() and decodes the file directly, giving
        // 200x100 for a target of 100.
        Uri uri = Uri.parse("content://pictures" + photo.getPath());
        // Stub cursor: moveToFirst fails and every column lookup returns -1; close is overridden
        // so closing it does nothing.
        shadowOf(ctx.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return false; }
            public int getColumnIndex(String column) { return -1; }
            public void close() {}
        });
        Bitmap b = new LoadBitmapEffeciently().getBitmap_FromFileUri(uri, 100);
        assertEquals(200, b.getWidth());
        assertEquals(100, b.getHeight());
    }

    @Test
    public void eachCategoryHasTheNameItIsListedUnder() {
        // Categories missing from categoryHashMap are skipped; each one present must have the same
        // name in both structures, and the id is used as the failure message.
        for (Application.ordered_categories c : Application.categoryOrganized)
            if (Application.categoryHashMap.containsKey(c.getCatId()))
                assertEquals(c.getCatId() + "", c.getCatName(), Application.categoryHashMap.get(c.getCatId()));
    }

    @Test
    public void digitsAndToasts() {
        // Western digits become Persian digits while letters, spaces and punctuation stay
        // unchanged; toast_long and toast_short apply the same conversion and set the matching
        // duration.
        assertEquals("ساعت ۱۲:۰۵ - ۳ km", ArabicUtil.convertDigits("ساعت 12:05 - 3 km"));
        Application.toast_long("3 km");
        assertEquals("۳ km", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        Application.toast_short("12");
        assertEquals("۱۲", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // logUser shows its text as a toast without converting digits, since "1" stays "1".
        Constantss.logUser("GPS 1");
        assertEquals("GPS 1", ShadowToast.getTextOfLatestToast());
    }
}
