package ir.lanrevex.iranoffline;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.Constantss;
import ir.lanrevex.iranoffline.app.Logobject;
import ir.lanrevex.iranoffline.app.PrefHandler;
import ir.lanrevex.iranoffline.app.z_dbAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Tag;
import org.mapsforge.poi.android.storage.AndroidPoiPersistenceManagerFactory;
import org.mapsforge.poi.storage.PoiPersistenceManager;
import org.mapsforge.poi.storage.PointOfInterest;
import org.oscim.android.MapView;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.map.Map;
import org.oscim.theme.VtmThemes;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The map screen: Application.mapFile in a VTM MapView, the GPS position while scrollToLocation
 * is set, the POI search box, and the requests that other screens leave in the statics below.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {

	/** Edition flags of this build: no bank-branch edition, no routing files. */
	public static boolean saderatVersion = false;
	public static boolean hasRouting = false;
	/** Metres; the settings screen shows and stores it in km. */
	public static final int DEFAULT_SEARCH_RADIUS = 5000;
	public static int locationType;
	/** Set by Location_display: move to saved location id when the screen comes up. */
	public static boolean showit;
	/** Set by the splash: open Location_display for id when the screen comes up. */
	public static boolean showdisplay;
	/** GPS fixes move the map only while this is true. */
	public static boolean scrollToLocation = true;
	public static long id = -1;

	private static MainActivity instance;
	MapView mapView;
	Map map;
	VectorTileLayer baseLayer;
	EditText ed_search;
	/** MAP_THEME value now applied, -1 before the first. */
	int theme = -1;

	public static MainActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		Application.appLaunched = true;
		ed_search = findViewById(R.id.ed_search);
		mapView = findViewById(R.id.mapView);
		map = mapView.map();
		MapFileTileSource tileSource = new MapFileTileSource();
		tileSource.setMapFile(Application.mapFile.getAbsolutePath());
		baseLayer = map.setBaseMap(tileSource);
		map.layers().add(new LabelLayer(map, baseLayer));
		if (tileSource.getMapInfo() != null)
			map.setMapPosition(tileSource.getMapInfo().mapCenter.getLatitude(), tileSource.getMapInfo().mapCenter.getLongitude(), 1 << 15);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		int t = PrefHandler.getInstance().getInt("MAP_THEME", 0);
		if (t != theme) {
			theme = t;
			map.setTheme(t == 1 ? VtmThemes.OSMAGRAY : t == 2 ? VtmThemes.NEWTRON : VtmThemes.DEFAULT);
		}
		if (PrefHandler.getInstance().getBoolean("SETTING_AWAKESCREEN", true))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION))
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1000L * PrefHandler.getInstance().getInt("SETTING_GPS_MIN_TIME", 10),
					PrefHandler.getInstance().getInt("SETTING_GPS_MIN_DISTANCE", 10), this);
		if (showit) {
			showit = false;
			z_dbAdapter db = new z_dbAdapter(this);
			db.createDatabase();
			db.open();
			Logobject obj = db.getLogById(id);
			db.close();
			if (obj != null)
				map.setMapPosition(obj.lat, obj.lon, 1 << 17);
		}
		if (showdisplay) {
			showdisplay = false;
			Intent i = new Intent(this, Location_display.class);
			i.putExtra("hasid", true);
			i.putExtra("id", id);
			i.putExtra("showmap", true);
			startActivity(i);
		}
	}

	@Override
	protected void onPause() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (instance == this)
			instance = null;
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		if (scrollToLocation)
			map.setMapPosition(location.getLatitude(), location.getLongitude(), map.getMapPosition().getScale());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Moves the map to the POI at the given scale, animated over the routing or the plain speed.
	 */
	public void gotoArea(PointOfInterest poi, float scale, boolean routing) {
		map.animator().animateTo(routing ? Constantss.animateToSpeedforRouting : Constantss.animateToSpeed,
				new GeoPoint(poi.getLatitude(), poi.getLongitude()), scale, false);
	}

	/**
	 * Looks the search box's text up by name in Application.poiFile, within the search radius of
	 * the map centre, and lists the hits in recyclerViewSearchFragment.
	 */
	public void search(View v) {
		String text = ed_search.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Application.toast_short(getString(R.string.search_empty));
			return;
		}
		int radius = 1000 * PrefHandler.getInstance().getInt("SETTING_SEARCH_RADIUS", DEFAULT_SEARCH_RADIUS / 1000);
		MapPosition pos = map.getMapPosition();
		BoundingBox box = new BoundingBox(pos.getLatitude(), pos.getLongitude(), pos.getLatitude(), pos.getLongitude()).extendMeters(radius);
		PoiPersistenceManager poiManager = AndroidPoiPersistenceManagerFactory.getPoiPersistenceManager(Application.poiFile.getAbsolutePath());
		try {
			Application.searchedPOI = new ArrayList<>(poiManager.findInRect(box, null,
					Collections.singletonList(new Tag("*", text)), null, 100, true));
		} finally {
			poiManager.close();
		}
		if (Application.searchedPOI.isEmpty()) {
			Application.toast_short(getString(R.string.search_no_result));
			return;
		}
		Bundle args = new Bundle();
		args.putInt(Constantss.SEARCH_MODE, Constantss.SEARCH_MODE_DEFAULT);
		args.putInt(Constantss.ROUTING_STATUS, 0);
		recyclerViewSearchFragment fragment = new recyclerViewSearchFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.search_container, fragment).addToBackStack(null).commit();
	}
}
