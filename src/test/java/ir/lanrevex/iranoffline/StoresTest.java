/*
 * Exercises the two saved-location stores through the calls the app makes. For DatabaseAdapter it
 * covers ordering, limits, update and deletes; for z_dbAdapter, which is backed by dbio.db, it
 * covers insert, update, lookup and delete. Two JdkUtils helpers are checked alongside.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;

import android.content.Context;

import com.wdtinc.mapbox_vector_tile.util.JdkUtils;

import ir.lanrevex.iranoffline.app.z_dbAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two saved-location stores as other code calls them, and JdkUtils. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void databaseAdapterKeepsLocationsNewestFirst() {
        DatabaseAdapter db = new DatabaseAdapter(context);
        Logobject log = new Logobject();
        log.lat = 35.7;
        log.lon = 51.4;
        log.description = "first";
        log.url = "objectId";
        log.is_pars = 1;
        log.has_image = 0;
        // The same object is inserted twice with a new description, and each insert returns its
        // own row id.
        long first = db.insertLog(log);
        log.description = "second";
        long second = db.insertLog(log);
        assertEquals(2, db.getAllLogsCounts());
        assertEquals(1, db.getLimitLogs(1).size());

        List<Logobject> all = db.getAllLogs();
        // Newest first: the second insert comes back at index 0.
        assertEquals(second, (long) all.get(0).id);
        assertEquals(first, (long) all.get(1).id);
        // The missed-image lookup returns the newer of the two rows here.
        assertEquals(second, (long) db.getMissedImageLog().id);

        Logobject stored = db.getLogById(first);
        stored.image = new byte[] {1, 2, 3};
        stored.description = "changed";
        // updateById must write both the changed description and the image bytes.
        db.updateById(stored);
        assertEquals("changed", db.getLogById(first).description);
        assertArrayEquals(new byte[] {1, 2, 3}, db.getLogById(first).image);

        db.delete_ById(second);
        assertNull(db.getLogById(second));
        assertNull(db.getMissedImageLog());
        db.deleteAllLogs();
        assertTrue(db.getAllLogs().isEmpty());
    }

    @Test
    public void zDbAdapterKeepsLocationsInDbio() {
        z_dbAdapter db = new z_dbAdapter(context).createDatabase().open();
        ir.lanrevex.iranoffline.app.Logobject log = new ir.lanrevex.iranoffline.app.Logobject();
        log.lat = 35.7;
        log.lon = 51.4;
        log.description = "home";
        log.clicked = 0;
        long id = db.insertLog(log);
        // Changes the stored clicked value of the row inserted with 0 to 1.
        db.updateAllClicked();
        ir.lanrevex.iranoffline.app.Logobject stored = db.getLogById(id);
        assertEquals("home", stored.description);
        assertEquals(1, (int) stored.clicked);
        // is_pars was never set and reads back as 0.
        assertEquals(0, (int) stored.is_pars);
        assertEquals(1, db.getLogs().size());
        db.delete_ById(id);
        assertNull(db.getLogById(id));
        db.close();
        // Closing the adapter leaves the database file on disk.
        assertTrue(context.getDatabasePath("dbio.db").exists());
    }

    @Test
    public void putIfAbsentTreatsNullAsAbsent() {
        Map<String, String> map = new HashMap<>();
        map.put("a", null);
        // A key mapped to null counts as absent: the value is put and null is returned. The second
        // call returns the existing x and leaves it in place.
        assertNull(JdkUtils.putIfAbsent(map, "a", "x"));
        assertEquals("x", map.get("a"));
        assertEquals("x", JdkUtils.putIfAbsent(map, "a", "y"));
        assertEquals("x", map.get("a"));
    }

    @Test(expected = NullPointerException.class)
    public void requireNonNullThrows() {
        JdkUtils.requireNonNull(null);
    }
}
