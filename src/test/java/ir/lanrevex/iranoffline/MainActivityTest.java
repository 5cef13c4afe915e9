/*
 * Robolectric tests for MainActivity against the map file that TestSupport.installed sets up. They
 * read the map, theme, camera and animator from VTM, and the location requests from Robolectric's
 * LocationManager shadow. Preferences are set through PrefHandler between pause and resume,
 * because onResume rereads them. Saved locations go in through z_dbAdapter to drive the showit and
 * showdisplay requests.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;

import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.Constantss;
import ir.lanrevex.iranoffline.app.Logobject;
import ir.lanrevex.iranoffline.app.PrefHandler;
import ir.lanrevex.iranoffline.app.z_dbAdapter;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.poi.storage.PointOfInterest;
import org.oscim.android.MapView;
import org.oscim.core.BoundingBox;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.map.Animator;
import org.oscim.map.Map;
import org.oscim.theme.IRenderTheme;
import org.oscim.theme.ThemeLoader;
import org.oscim.theme.VtmThemes;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.installed();
        // The activity's request flags are statics that outlive one activity, so each test resets
        // them to the values of a fresh start.
        MainActivity.showit = MainActivity.showdisplay = false;
        MainActivity.scrollToLocation = true;
        MainActivity.id = -1;
    }

    static Map map(MainActivity a) {
        return ((MapView) a.findViewById(R.id.mapView)).map();
    }

    static VectorTileLayer base(MainActivity a) {
        // setBaseMap puts the vector layer at index 1, after the layer the Map adds itself.
        return (VectorTileLayer) map(a).layers().get(1);
    }

    static void assertAt(MainActivity a, double lat, double lon) {
        MapPosition p = map(a).getMapPosition();
        // 1e-6 degrees is about a tenth of a metre, tight enough to tell positions apart.
        assertEquals(lat, p.getLatitude(), 1e-6);
        assertEquals(lon, p.getLongitude(), 1e-6);
    }

    @Test
    public void opensTheCopiedMapFileAtItsCentre() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapFileTileSource source = (MapFileTileSource) base(a).getTileSource();
        assertEquals(Application.mapFile.getAbsolutePath(), source.getOption("file"));
        BoundingBox box = source.getMapInfo().boundingBox;
        // The test map's bounding box in minLat, minLon, maxLat, maxLon order.
        assertArrayEquals(new double[] {35.68, 51.32, 35.73, 51.43},
                new double[] {box.getMinLatitude(), box.getMinLongitude(), box.getMaxLatitude(), box.getMaxLongitude()}, 1e-6);
        // The start position is the box's midpoint: (35.68 + 35.73) / 2 = 35.705 and (51.32 +
        // 51.43) / 2 = 51.375.
        assertAt(a, 35.705, 51.375);
    }

    /** DEFAULT and OSMAGRAY share a background; their level counts differ. */
    static String look(IRenderTheme theme) {
        return theme.getMapBackground() + "/" + theme.getLevels();
    }

    @Test
    public void settingsThemeReachesTheMapAlsoAfterResume() throws Exception {
        PrefHandler.getInstance().setPreference("MAP_THEME", 1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Preference values 1, 2 and 0 map to these themes in onResume. Each step changes the
        // value, so onResume applies a new theme every time.
        VtmThemes[] expected = {VtmThemes.OSMAGRAY, VtmThemes.NEWTRON, VtmThemes.DEFAULT};
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                c.pause();
                PrefHandler.getInstance().setPreference("MAP_THEME", new int[] {1, 2, 0}[i]);
                c.resume();
            }
            // The theme on the base layer must look like a freshly loaded copy of the expected
            // theme.
            assertEquals(expected[i].name(), look(ThemeLoader.load(expected[i])), look(base(c.get()).getTheme()));
        }
    }

    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        // The fix carries both a wall-clock time and an elapsed-realtime time, as a real GPS fix
        // does.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void gpsFixesMoveTheMapOnlyWhileFollowing() {
        PrefHandler.getInstance().setPreference("SETTING_GPS_MIN_TIME", 3);
        PrefHandler.getInstance().setPreference("SETTING_GPS_MIN_DISTANCE", 25);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        LocationRequest request = lm.getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        // SETTING_GPS_MIN_TIME is in seconds, so 3 becomes 3 × 1000 = 3000 ms.
        assertEquals(3000, request.getIntervalMillis());
        // The distance preference passes through unchanged as metres.
        assertEquals(25f, request.getMinUpdateDistanceMeters(), 0);

        MainActivity.scrollToLocation = false;
        lm.simulateLocation(fix(35.69, 51.33));
        shadowOf(Looper.getMainLooper()).idle();
        // With following off, the fix leaves the map at the start centre.
        assertAt(c.get(), 35.705, 51.375);
        MainActivity.scrollToLocation = true;
        // Moves the clock 4 s, so the next fix comes more than the 3 s minimum interval after the
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        lm.simulateLocation(fix(35.72, 51.41));
        shadowOf(Looper.getMainLooper()).idle();
        assertAt(c.get(), 35.72, 51.41);

        c.pause();
        // onPause removed the listener, so no GPS request is left.
        assertTrue(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void showitMovesToTheSavedLocationOnce() {
        // createDatabase() and open() return the adapter, which lets the calls chain.
        z_dbAdapter db = new z_dbAdapter(RuntimeEnvironment.getApplication()).createDatabase().open();
        Logobject log = new Logobject();
        log.lat = 35.72;
        log.lon = 51.41;
        // insertLog returns the new row's id, which onResume looks up.
        MainActivity.id = db.insertLog(log);
        db.close();
        MainActivity.showit = true;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertAt(a, 35.72, 51.41);
        // The flag is cleared, so a later resume does not jump back to the saved location.
        assertFalse(MainActivity.showit);
    }

    @Test
    public void showdisplayOpensTheSavedLocationsScreenOnce() {
        MainActivity.showdisplay = true;
        // The id is passed through to the intent unchanged; no row has to exist.
        MainActivity.id = 7;
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Location_display.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("hasid", false));
        assertEquals(7, next.getLongExtra("id", -1));
        assertTrue(next.getBooleanExtra("showmap", false));
        assertFalse(MainActivity.showdisplay);
    }

    @Test
    public void gotoAreaAnimatesToThePoiAtTheRoutingOrPlainSpeed() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        PointOfInterest poi = new PointOfInterest(1, 35.72, 51.41, (String) null, null);
        // The animation duration is kept only in Animator's private mDuration, so it is read by
        // reflection.
        Field duration = Animator.class.getDeclaredField("mDuration");
        duration.setAccessible(true);
        for (boolean routing : new boolean[] {false, true}) {
            MapPosition start = map(a).getMapPosition();
            a.gotoArea(poi, 1 << 16, routing);
            // The end position holds the change from the start, not the target itself.
            MapPosition delta = map(a).animator().getEndPosition();
            // The x change is the POI's Mercator x minus the start x.
            assertEquals(MercatorProjection.longitudeToX(51.41) - start.x, delta.x, 1e-12);
            assertEquals(MercatorProjection.latitudeToY(35.72) - start.y, delta.y, 1e-12);
            // The scale change is 65536 minus the start scale.
            assertEquals((1 << 16) - start.scale, delta.scale, 1e-6);
            // The duration must equal the routing speed or the plain speed constant, matching the
            // flag.
            assertEquals(routing ? Constantss.animateToSpeedforRouting : Constantss.animateToSpeed,
                    duration.getFloat(map(a).animator()), 0);
        }
    }

    @Test
    public void awakeScreenSettingKeepsTheScreenOn() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // SETTING_AWAKESCREEN defaults to true, so a fresh screen keeps the screen on.
        assertEquals(on, c.get().getWindow().getAttributes().flags & on);
        c.pause();
        PrefHandler.getInstance().setPreference("SETTING_AWAKESCREEN", false);
        // The next onResume reads false and clears the flag.
        c.resume();
        assertEquals(0, c.get().getWindow().getAttributes().flags & on);
    }
}
