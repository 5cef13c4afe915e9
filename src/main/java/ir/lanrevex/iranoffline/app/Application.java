/*
 * Sets up process-wide state when the app process starts and exposes it mostly through static
 * fields. That state covers the app instance, the application context, a main-thread handler, a
 * preferences store, fonts, Parse, storage paths and three point-of-interest category tables.
 * onCreate runs these steps in a fixed order, storing the instance and applicationContext before
 * the path code that reads the context. The category tables map integer ids to localized names, to
 * a display order and to marker drawables; each is filled separately, so an id can be in one table
 * and missing from another. A default uncaught-exception handler is installed that writes the
 * device log to a text file before passing the throwable on.
 */
package ir.lanrevex.iranoffline.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.parse.Parse;

import ir.lanrevex.iranoffline.MainActivity;
import ir.lanrevex.iranoffline.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.mapsforge.poi.storage.PointOfInterest;

/**
 * An Application subclass only runs if the manifest names it as the application class; its
 * onCreate then runs once per process, before any activity.
 */
public class Application extends MultiDexApplication {

	public static final String SETTING_MAPDOWNLOADID = "SETTING_MAPDOWNLOADID";

	/**
	 * Null until onCreate fills them from the external storage root.
	 */
	public static String appPath;
	public static String backupPath;
	/**
	 * These are paths only: onCreate builds the File objects but neither creates nor checks the
	 * files.
	 */
	public static File mapFile;
	public static File mappoiZipFile;
	public static File mapFileOld;
	public static File poiFile;

	public static Typeface font;
	public static boolean appLaunched;
	/**
	 * Set to this in onCreate together with instance below, so the two always hold the same
	 * object; getInstance returns null before onCreate, while instance() throws instead.
	 */
	private  static Application mInstance;
	public static boolean displayAd = true;

	/**
	 * Static and never assigned in this class, so it is null until other code stores a list.
	 */
	public static ArrayList<PointOfInterest> searchedPOI;

	public static String CountryCode = "98";

	/**
	 * An inner, non-static class, so each object needs an enclosing Application;
	 * set_category_orgnized_hashMap creates them from the instance running onCreate. One object is
	 * one entry of the ordered list: an id plus its localized name.
	 */
	public class ordered_categories {
		private int catId;
		private String catName;
		private int icon = -1;

		ordered_categories(int catId, String catName) {
			this.catId = catId;
			this.catName = catName;
		}

		public String getCatName() {
			return catName;
		}

		public int getCatId() {
			return catId;
		}

		public int getIcon() {
			return icon;
		}

	}

	/**
	 * List order is the insertion order in set_category_orgnized_hashMap. The list is static and
	 * only appended to, so running the builder a second time would list every entry twice.
	 */
	public static ArrayList<ordered_categories> categoryOrganized = new ArrayList<>();
	/**
	 * Maps an id to its localized name. It has no key 1000 or 300001, which occur only in
	 * categoryOrganized, so get returns null for those two ids.
	 */
	public static Map<Integer, String> categoryHashMap = new HashMap<>();
	/**
	 * Maps an id to a marker drawable, but only for some of the ordered ids; for others, such as
	 * 369, 371 or 300001, get returns null.
	 */
	public static Map<Integer, Integer> categoryIconHashMap = new HashMap<>();

	private static Application instance;

	/**
	 * Unlike getInstance, this never returns null: before onCreate has stored the instance, it
	 * throws a RuntimeException.
	 */
	public static final Application instance() {
		Application app = instance;
		if (app != null) {
			return app;
		}
		throw new RuntimeException("LinphoneActivity not instantiated yet");
	}

	@Override
	public void onCreate() {
		// The superclass setup runs first; everything below depends on the application already
		// having a context.
		super.onCreate();
		// Stored first, so any later step (fonts, category builders, toasts) can already reach the
		// instance.
		instance = this;
		mInstance = this;
		// Must come before the path code near the end of this method, which reads
		// applicationContext to get the package name.
		Application.applicationContext = getApplicationContext();
		// Bound to the main looper, so a Runnable posted here runs on the UI thread whichever
		// thread posts it.
		Application.applicationHandler = new Handler(getApplicationContext().getMainLooper());
		// The preferences file "UserInfo" is private to this app. The editor is taken once and
		// shared through the field, so changes made with it only persist after apply or commit.
		settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
		editor = settings.edit();
		// The same asset is registered for all four typeface names: DEFAULT, MONOSPACE, SERIF and
		// SANS_SERIF.
		FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/koodak.TTF");
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/koodak.TTF");
		FontsOverride.setDefaultFont(this, "SERIF", "fonts/koodak.TTF");
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/koodak.TTF");
		// The same file is also loaded once into the static font field, for code that reads the
		// Typeface directly.
		font = Typeface.createFromAsset(getAssets(), "fonts/koodak.TTF");
		// Application id, client key and server URL come from the manifest's com.parse meta-data.
		try {
			// GET_META_DATA is needed for metaData to be filled in. If the package lookup fails,
			// the catch only prints the trace and Parse stays uninitialized.
			Bundle parse = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			Parse.initialize(new Parse.Configuration.Builder(this).applicationId(parse.getString("com.parse.APPLICATION_ID"))
					.clientKey(parse.getString("com.parse.CLIENT_KEY")).server(parse.getString("com.parse.SERVER_URL")).build());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Every thread's uncaught throwable goes to handleUncaughtException, which dumps logcat to
		// a file, and then on to the handler that was there before, which ends the process.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				Application.this.handleUncaughtException(thread, e);
				// The check is needed because getDefaultUncaughtExceptionHandler returns null when
				// no handler was installed before this one.
				if (previous != null)
					previous.uncaughtException(thread, e);
			}
		});

		// The order of the three builders does not change their results: each fills its own static
		// table, reading only string resources and MainActivity.saderatVersion.
		set_categories_hashMap();
		set_category_orgnized_hashMap();
		set_categories_Icon_hashMap();
		//set Paths
		String sdcard = Environment.getExternalStorageDirectory().toString();
		// new File(parent, child) joins the two parts with the leading slash, so a root of
		// /storage/emulated/0 gives /storage/emulated/0/Android/data/<package name>.
		File appFolder = new File(sdcard, "/Android/data/" + Application.applicationContext.getPackageName());
		File backupFolder = new File(sdcard, "/iranOffline");
		appPath = appFolder.getAbsolutePath();
		backupPath = backupFolder.getAbsolutePath();
		// Each file path is appPath plus a separator and a fixed name, for example appPath +
		// "/iran.map".
		mapFile = new File(appPath + File.separator  + "iran.map");
		mappoiZipFile = new File(appPath + File.separator  + "iranmappoi.zip");
		mapFileOld = new File(appPath + File.separator  + "IRAN");
		poiFile = new File(appPath + File.separator + "iran.poi");
	}

	/**
	 * Appends a fixed sequence of id and name pairs; entry position follows the call order below.
	 */
	private void set_category_orgnized_hashMap() {

		categoryOrganized.add(new ordered_categories(30, getString(R.string.Banks)));
		// Reads MainActivity.saderatVersion as it is while onCreate runs. When it is true, id
		// 300001 sits directly after Banks and every later entry moves down one place.
		if(MainActivity.saderatVersion){
			categoryOrganized.add(new ordered_categories(300001, getString(R.string.Banks_saderat)));
		}

		categoryOrganized.add(new ordered_categories(29, getString(R.string.ATMs_and_cash_points)));
		categoryOrganized.add(new ordered_categories(1000, getString(R.string.RestaurantsAndFastFood)));
		categoryOrganized.add(new ordered_categories(33, getString(R.string.Pharmacies)));
		categoryOrganized.add(new ordered_categories(7, getString(R.string.Cafes)));
		categoryOrganized.add(new ordered_categories(9, getString(R.string.Ice_cream_shops)));
		categoryOrganized.add(new ordered_categories(20, getString(R.string.Bus_stations)));
		categoryOrganized.add(new ordered_categories(25, getString(R.string.Car_parks)));
		categoryOrganized.add(new ordered_categories(24, getString(R.string.Fuel_stations)));
		categoryOrganized.add(new ordered_categories(67, getString(R.string.Public_toilets)));
		categoryOrganized.add(new ordered_categories(230, getString(R.string.Bakeries)));
		categoryOrganized.add(new ordered_categories(12, getString(R.string.School_grounds)));
		categoryOrganized.add(new ordered_categories(174, getString(R.string.Parks)));
		categoryOrganized.add(new ordered_categories(14, getString(R.string.Public_libraries)));
		categoryOrganized.add(new ordered_categories(15, getString(R.string.University_campus_or_buildings)));
		categoryOrganized.add(new ordered_categories(58, getString(R.string.temples)));
		categoryOrganized.add(new ordered_categories(11, getString(R.string.Kindergartens)));
		categoryOrganized.add(new ordered_categories(42, getString(R.string.Cinemas)));
		categoryOrganized.add(new ordered_categories(23, getString(R.string.Car_washing_stations)));
		categoryOrganized.add(new ordered_categories(26, getString(R.string.Taxi_stands)));
		categoryOrganized.add(new ordered_categories(31, getString(R.string.Currency_exchange_places)));
		categoryOrganized.add(new ordered_categories(34, getString(R.string.Hospitals)));
		categoryOrganized.add(new ordered_categories(301, getString(R.string.Supermarkets)));
		categoryOrganized.add(new ordered_categories(36, getString(R.string.Dentists)));
		categoryOrganized.add(new ordered_categories(37, getString(R.string.Doctor_practices)));
		categoryOrganized.add(new ordered_categories(53, getString(R.string.Embassies)));
		categoryOrganized.add(new ordered_categories(54, getString(R.string.Fire_stations)));
		categoryOrganized.add(new ordered_categories(59, getString(R.string.Police_stations)));
		categoryOrganized.add(new ordered_categories(61, getString(R.string.Post_offices)));
		categoryOrganized.add(new ordered_categories(71, getString(R.string.Airports)));
		categoryOrganized.add(new ordered_categories(43, getString(R.string.Community_centers)));
		categoryOrganized.add(new ordered_categories(49, getString(R.string.Public_benches)));
		categoryOrganized.add(new ordered_categories(91, getString(R.string.Confectioneries)));
		categoryOrganized.add(new ordered_categories(270, getString(R.string.Green_grocers)));
		categoryOrganized.add(new ordered_categories(168, getString(R.string.Gardens)));
		categoryOrganized.add(new ordered_categories(178, getString(R.string.Sports_centres)));
		categoryOrganized.add(new ordered_categories(180, getString(R.string.Swimming_pools)));
		categoryOrganized.add(new ordered_categories(358, getString(R.string.Soccer)));
		categoryOrganized.add(new ordered_categories(236, getString(R.string.Books)));
		categoryOrganized.add(new ordered_categories(238, getString(R.string.Butchers)));
		categoryOrganized.add(new ordered_categories(239, getString(R.string.Cars)));
		categoryOrganized.add(new ordered_categories(245, getString(R.string.Clothes)));
		categoryOrganized.add(new ordered_categories(246, getString(R.string.Computers)));
		categoryOrganized.add(new ordered_categories(252, getString(R.string.Department_stores)));
		categoryOrganized.add(new ordered_categories(271, getString(R.string.Hairdressers)));
		categoryOrganized.add(new ordered_categories(284, getString(R.string.Mobile_phones)));
		categoryOrganized.add(new ordered_categories(298, getString(R.string.Shoes)));
		categoryOrganized.add(new ordered_categories(375, getString(R.string.Guest_houses)));
		categoryOrganized.add(new ordered_categories(377, getString(R.string.Hotels)));
		categoryOrganized.add(new ordered_categories(379, getString(R.string.Motels)));
		categoryOrganized.add(new ordered_categories(369, getString(R.string.Attractions)));
		categoryOrganized.add(new ordered_categories(380, getString(R.string.Museums)));
		categoryOrganized.add(new ordered_categories(264, getString(R.string.Furniture)));
		categoryOrganized.add(new ordered_categories(256, getString(R.string.Electronics)));
		categoryOrganized.add(new ordered_categories(248, getString(R.string.Convenience)));
		categoryOrganized.add(new ordered_categories(157, getString(R.string.Memorials)));
		categoryOrganized.add(new ordered_categories(65, getString(R.string.Bad_weather_shelters)));
		categoryOrganized.add(new ordered_categories(68, getString(R.string.Town_halls)));
		categoryOrganized.add(new ordered_categories(240, getString(R.string.Car_repairs)));
		categoryOrganized.add(new ordered_categories(241, getString(R.string.Car_parts)));
		categoryOrganized.add(new ordered_categories(47, getString(R.string.Theatres_and_operas)));
		categoryOrganized.add(new ordered_categories(38, getString(R.string.Nursing_homes)));
		categoryOrganized.add(new ordered_categories(39, getString(R.string.Veterinary_clinics)));
		categoryOrganized.add(new ordered_categories(154, getString(R.string.Castles)));
		categoryOrganized.add(new ordered_categories(158, getString(R.string.Monuments)));
		categoryOrganized.add(new ordered_categories(199, getString(R.string.Works)));
		categoryOrganized.add(new ordered_categories(208, getString(R.string.Peak)));
		categoryOrganized.add(new ordered_categories(211, getString(R.string.Spring)));
		categoryOrganized.add(new ordered_categories(371, getString(R.string.Camp_sites)));
	}

	/**
	 * Several ids share a drawable: 301 and 252 both get the supermarket marker, and 375, 377 and
	 * 379 all get the hotel marker. No ordered id added after 379 in the list builder gets an icon
	 * here.
	 */
	private void set_categories_Icon_hashMap(){

		categoryIconHashMap.put(30, R.drawable.bank_general);
		categoryIconHashMap.put(29, R.drawable.layer_marker_atm);
		categoryIconHashMap.put(1000, R.drawable.layer_marker_restaurant);
		categoryIconHashMap.put(33, R.drawable.layer_marker_pharmacy);
		categoryIconHashMap.put(7, R.drawable.layer_marker_coffee);
		categoryIconHashMap.put(9, R.drawable.layer_marker_icecream);
		categoryIconHashMap.put(20, R.drawable.layer_marker_busstop);
		categoryIconHashMap.put(25, R.drawable.layer_marker_parking);
		categoryIconHashMap.put(24, R.drawable.layer_marker_fuel);
		categoryIconHashMap.put(67, R.drawable.layer_marker_wc);
		categoryIconHashMap.put(230, R.drawable.layer_marker_bakerye);
		categoryIconHashMap.put(12, R.drawable.layer_marker_school);
		categoryIconHashMap.put(174, R.drawable.layer_marker_park);
		categoryIconHashMap.put(14, R.drawable.layer_marker_library);
		categoryIconHashMap.put(15, R.drawable.layer_marker_university);
		categoryIconHashMap.put(58, R.drawable.layer_marker_mosque);
		categoryIconHashMap.put(11, R.drawable.layer_marker_kindergarden);
		categoryIconHashMap.put(42, R.drawable.layer_marker_cinema);
		categoryIconHashMap.put(23, R.drawable.layer_marker_carwash);
		categoryIconHashMap.put(26, R.drawable.layer_marker_taxi);
		categoryIconHashMap.put(31, R.drawable.layer_marker_sarafi);
		categoryIconHashMap.put(34, R.drawable.layer_marker_hospital);
		categoryIconHashMap.put(301, R.drawable.layer_marker_supermarket);
		categoryIconHashMap.put(36, R.drawable.layer_marker_dentist);
		categoryIconHashMap.put(37, R.drawable.layer_marker_doctor);
		categoryIconHashMap.put(53, R.drawable.layer_marker_embassy);
		categoryIconHashMap.put(54, R.drawable.layer_marker_firefighting);
		categoryIconHashMap.put(59, R.drawable.layer_marker_police);
		categoryIconHashMap.put(61, R.drawable.layer_marker_post);
		categoryIconHashMap.put(71, R.drawable.layer_marker_airport);
		categoryIconHashMap.put(43, R.drawable.layer_marker_conference);
		categoryIconHashMap.put(49, R.drawable.layer_marker_bench);
		categoryIconHashMap.put(91, R.drawable.layer_marker_confectionary);
		categoryIconHashMap.put(270, R.drawable.layer_marker_fruit);
		categoryIconHashMap.put(168, R.drawable.layer_marker_garden);
		categoryIconHashMap.put(178, R.drawable.layer_marker_sport);
		categoryIconHashMap.put(180, R.drawable.layer_marker_swim);
		categoryIconHashMap.put(358, R.drawable.layer_marker_soccer);
		categoryIconHashMap.put(236, R.drawable.layer_marker_book);
		categoryIconHashMap.put(238, R.drawable.layer_marker_butcher);
		categoryIconHashMap.put(239, R.drawable.layer_marker_car);
		categoryIconHashMap.put(245, R.drawable.layer_marker_cloth);
		categoryIconHashMap.put(246, R.drawable.layer_marker_computer);
		categoryIconHashMap.put(252, R.drawable.layer_marker_supermarket);
		categoryIconHashMap.put(271, R.drawable.layer_marker_hair);
		categoryIconHashMap.put(284, R.drawable.layer_marker_mobile);
		categoryIconHashMap.put(298, R.drawable.layer_marker_shoe);
		categoryIconHashMap.put(375, R.drawable.layer_marker_hotel);
		categoryIconHashMap.put(377, R.drawable.layer_marker_hotel);
		categoryIconHashMap.put(379, R.drawable.layer_marker_hotel);


	}

	/**
	 * Holds more ids than the ordered list, for example 0 to 4 and 142 to 150, so it can name
	 * categories that never appear in categoryOrganized.
	 */
	private void set_categories_hashMap() {
		categoryHashMap.put(0, getString(R.string.Restaurants));
		categoryHashMap.put(1, getString(R.string.Food_counter_areas));
		categoryHashMap.put(2, getString(R.string.Fast_food_restaurants));
		categoryHashMap.put(3, getString(R.string.Drinking_water_sources));
		categoryHashMap.put(4, getString(R.string.Public_grills));
		categoryHashMap.put(7, getString(R.string.Cafes));
		categoryHashMap.put(9, getString(R.string.Ice_cream_shops));
		categoryHashMap.put(11, getString(R.string.Kindergartens));
		categoryHashMap.put(12, getString(R.string.School_grounds));
		categoryHashMap.put(14, getString(R.string.Public_libraries));
		categoryHashMap.put(15, getString(R.string.University_campus_or_buildings));
		categoryHashMap.put(20, getString(R.string.Bus_stations));
		categoryHashMap.put(21, getString(R.string.Car_rental_stations));
		categoryHashMap.put(23, getString(R.string.Car_washing_stations));
		categoryHashMap.put(24, getString(R.string.Fuel_stations));
		categoryHashMap.put(25, getString(R.string.Car_parks));
		categoryHashMap.put(26, getString(R.string.Taxi_stands));
		categoryHashMap.put(29, getString(R.string.ATMs_and_cash_points));
		categoryHashMap.put(30, getString(R.string.Banks));
		categoryHashMap.put(31, getString(R.string.Currency_exchange_places));
		categoryHashMap.put(33, getString(R.string.Pharmacies));
		categoryHashMap.put(34, getString(R.string.Hospitals));
		categoryHashMap.put(36, getString(R.string.Dentists));
		categoryHashMap.put(37, getString(R.string.Doctor_practices));
		categoryHashMap.put(38, getString(R.string.Nursing_homes));
		categoryHashMap.put(39, getString(R.string.Veterinary_clinics));
		categoryHashMap.put(41, getString(R.string.Arts_centers));
		categoryHashMap.put(42, getString(R.string.Cinemas));
		categoryHashMap.put(43, getString(R.string.Community_centers));
		categoryHashMap.put(44, getString(R.string.Fountains));
		categoryHashMap.put(47, getString(R.string.Theatres_and_operas));
		categoryHashMap.put(49, getString(R.string.Public_benches));
		categoryHashMap.put(53, getString(R.string.Embassies));
		categoryHashMap.put(54, getString(R.string.Fire_stations));
		categoryHashMap.put(58, getString(R.string.temples));
		categoryHashMap.put(59, getString(R.string.Police_stations));
		categoryHashMap.put(61, getString(R.string.Post_offices));
		categoryHashMap.put(65, getString(R.string.Bad_weather_shelters));
		categoryHashMap.put(67, getString(R.string.Public_toilets));
		categoryHashMap.put(68, getString(R.string.Town_halls));
		categoryHashMap.put(71, getString(R.string.Airports));
		categoryHashMap.put(91, getString(R.string.Confectioneries));
		categoryHashMap.put(92, getString(R.string.Dressmakers));
		categoryHashMap.put(142, getString(R.string.Bus_stops));
		categoryHashMap.put(146, getString(R.string.Living_street));
		categoryHashMap.put(147, getString(R.string.Residential_way));
		categoryHashMap.put(148, getString(R.string.Road));
		categoryHashMap.put(149, getString(R.string.Trunk_way));
		categoryHashMap.put(150, getString(R.string.Highway));
		categoryHashMap.put(154, getString(R.string.Castles));
		categoryHashMap.put(157, getString(R.string.Memorials));
		categoryHashMap.put(158, getString(R.string.Monuments));
		categoryHashMap.put(168, getString(R.string.Gardens));
		categoryHashMap.put(174, getString(R.string.Parks));
		categoryHashMap.put(175, getString(R.string.Pitches));
		categoryHashMap.put(178, getString(R.string.Sports_centres));
		categoryHashMap.put(179, getString(R.string.Stadiums));
		categoryHashMap.put(180, getString(R.string.Swimming_pools));
		categoryHashMap.put(187, getString(R.string.Lighthouses));
		categoryHashMap.put(199, getString(R.string.Works));
		categoryHashMap.put(208, getString(R.string.Peak));
		categoryHashMap.put(211, getString(R.string.Spring));
		categoryHashMap.put(214, getString(R.string.Government));
		categoryHashMap.put(217, getString(R.string.Cities));
		categoryHashMap.put(218, getString(R.string.Towns));
		categoryHashMap.put(219, getString(R.string.Villages));
		categoryHashMap.put(220, getString(R.string.Hamlets));
		categoryHashMap.put(224, getString(R.string.Stations));
		categoryHashMap.put(225, getString(R.string.Stop_positions));
		categoryHashMap.put(230, getString(R.string.Bakeries));
		categoryHashMap.put(236, getString(R.string.Books));
		categoryHashMap.put(238, getString(R.string.Butchers));
		categoryHashMap.put(239, getString(R.string.Cars));
		categoryHashMap.put(240, getString(R.string.Car_repairs));
		categoryHashMap.put(241, getString(R.string.Car_parts));
		categoryHashMap.put(245, getString(R.string.Clothes));
		categoryHashMap.put(246, getString(R.string.Computers));
		categoryHashMap.put(247, getString(R.string.Confectionery_shops));
		categoryHashMap.put(248, getString(R.string.Convenience));
		categoryHashMap.put(252, getString(R.string.Department_stores));
		categoryHashMap.put(256, getString(R.string.Electronics));
		categoryHashMap.put(264, getString(R.string.Furniture));
		categoryHashMap.put(270, getString(R.string.Green_grocers));
		categoryHashMap.put(271, getString(R.string.Hairdressers));
		categoryHashMap.put(279, getString(R.string.Kiosks));
		categoryHashMap.put(282, getString(R.string.Malls));
		categoryHashMap.put(284, getString(R.string.Mobile_phones));
		categoryHashMap.put(291, getString(R.string.Outdoor));
		categoryHashMap.put(298, getString(R.string.Shoes));
		categoryHashMap.put(301, getString(R.string.Supermarkets));
		categoryHashMap.put(345, getString(R.string.Multi));
		categoryHashMap.put(358, getString(R.string.Soccer));
		categoryHashMap.put(369, getString(R.string.Attractions));
		// HashMap keeps no order, so putting 360 after 369 changes nothing.
		categoryHashMap.put(360, getString(R.string.Swimming));
		categoryHashMap.put(371, getString(R.string.Camp_sites));
		categoryHashMap.put(375, getString(R.string.Guest_houses));
		categoryHashMap.put(377, getString(R.string.Hotels));
		categoryHashMap.put(378, getString(R.string.Information));
		categoryHashMap.put(379, getString(R.string.Motels));
		categoryHashMap.put(380, getString(R.string.Museums));
		categoryHashMap.put(383, getString(R.string.Viewpoints));
	}

	public SharedPreferences settings;

	public SharedPreferences.Editor editor;

	/**
	 * Runs on the crashing thread before the previous handler. The file path returned by
	 * extractLogToFile is ignored, and a null result (write failure) is ignored the same way.
	 */
	public void handleUncaughtException(Thread thread, Throwable e) {
		e.printStackTrace();
		extractLogToFile();

	}

	/**
	 * Returns null if onCreate has not run yet.
	 */
	public static Application getInstance() {
		return mInstance;
	}


	/**
	 * The instance serves as the Context, so calling this before onCreate fails. Toast.show needs
	 * a thread with a Looper; from other threads, post the call through applicationHandler.
	 */
	public static void toast_short(String text_short) {
		Toast.makeText(getInstance(), ArabicUtil.convertDigits(text_short), Toast.LENGTH_SHORT).show();
	}

	public static void toast_long(String text_long) {
		Toast.makeText(getInstance(), ArabicUtil.convertDigits(text_long), Toast.LENGTH_LONG).show();
	}

	/**
	 * Writes a three-line header (SDK level, device, version code) and then the dumped logcat
	 * output to a new file under iranOffline/LOGS on external storage. It returns the file's full
	 * path, or null if any IOException occurs.
	 */
	private String extractLogToFile() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			// If the lookup fails, info stays null and the header records the app version as
			// "(null)".
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e2) {
		}
		String model = Build.MODEL;
		// The manufacturer is added only when the model doesn't already start with it: maker
		// "Maker" with model "Phone 2" becomes "Maker Phone 2", while model "Maker Phone 2" stays
		// as it is.
		if (!model.startsWith(Build.MANUFACTURER)) {
			model = Build.MANUFACTURER + " " + model;
		}

		// Make file name from the current date and time.

		String fullName = System.currentTimeMillis()+"";
		// The millisecond string above is only kept if building the calendar stamp below throws.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Calendar cal = Calendar.getInstance();

		try {
			// Builds Y_M_D__H_M_S from Calendar fields. Calendar.MONTH is zero-based, so the first
			// month of the year gives 0.
			fullName = cal.get(Calendar.YEAR) + "_" + cal.get(Calendar.MONTH) + "_" +
					cal.get(Calendar.DAY_OF_MONTH) + "__" + cal.get(Calendar.HOUR_OF_DAY) + "_" +
					cal.get(Calendar.MINUTE) + "_" + cal.get(Calendar.SECOND);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With the two steps that follow, a stamp S becomes the name "CrashedOn = S.jpg_.txt".
		fullName = fullName + ".jpg";
		// Extract to file.
		final String logfileName = Environment.getExternalStorageDirectory()+ "/iranOffline/LOGS/";

		fullName = "CrashedOn = " + fullName;
		fullName += "_" + ".txt";

		fullName = logfileName + fullName;
		File file = new File(logfileName);
		// The result of mkdirs is not checked. If the folder can't be made, the FileWriter below
		// throws IOException and the method returns null.
		if (!file.exists())
			file.mkdirs();
		File outFile = new File(fullName);
		InputStreamReader reader = null;
		FileWriter writer = null;
		try {
			// -d makes logcat dump its current buffer and exit, so the read loop reaches end of
			// stream instead of blocking. Up to SDK 15 the filter keeps only the MyApp, dalvikvm
			// and System.err tags at verbose level and silences all others.
			String cmd = (Build.VERSION.SDK_INT <= 15 ? "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s" : "logcat -d -v time");

			// get input stream
			Process process = Runtime.getRuntime().exec(cmd);
			// The reader uses the platform default charset to decode logcat's output.
			reader = new InputStreamReader(process.getInputStream());

			// write output stream
			writer = new FileWriter(outFile);
			writer.write("Android version: " + Build.VERSION.SDK_INT + "\n");
			writer.write("Device: " + model + "\n");
			writer.write("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");

			// Each read fills up to 10000 chars, and only the n chars actually read are written.
			// The loop ends when read returns -1, which happens once logcat exits and its stream
			// closes.
			char[] buffer = new char[10000];
			do {
				int n = reader.read(buffer, 0, buffer.length);
				if (n == -1)
					break;
				writer.write(buffer, 0, n);
			} while (true);

			// These two closes run only when every step succeeded; the IOException path below
			// closes the streams itself.
			reader.close();
			writer.close();
		} catch (IOException e) {
			// Either stream may still be null, depending on where the failure happened. Close
			// errors are swallowed so that both closes are attempted.
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e1) {
				}
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e1) {
				}

			// Null tells the caller that no complete log file was written; a partly written file
			// may still be left on disk.
			return null;
		}
		return fullName;
	}



	/**
	 * Global Context.
	 */
	public static volatile Context applicationContext;

	/**
	 * Handler bound to the UI thread.
	 */
	public static volatile Handler applicationHandler;

}
