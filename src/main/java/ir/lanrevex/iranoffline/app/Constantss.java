/*
 * Shared constants for the app: data file and folder names, search-mode codes, animation
 * durations, dialog text gravity, two alternative download URLs per data archive, and free-space
 * thresholds. It also has one helper that shows a short toast through the application-wide
 * context. Everything is static, and nothing here does any work apart from that toast.
 */
package ir.lanrevex.iranoffline.app;

import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;

public class Constantss {


    /**
     * Unlike most constants here this is not final, so any code can reassign it at runtime.
     */
    public static String KEY_APP_PREFERENCES_NAME = "iranOfflineUserInfo";

    public static final String MAP_FILE_DIR = "iranOffline";
    public static final String MAP_FILE_NAME = "iran.map";
    public static final String MAP_FILE_NAME_OLD = "IRAN";
    public static final String POI_FILE_NAME = "iran.poi";
    public static final String ROUTING_STATUS = "ROUTING_STATUS";
    public static final String SEARCH_MODE = "mode";
    /**
     * The search-mode codes are distinct ints from 0 to 4, declared out of numeric order, so add a
     * new mode with the next unused value rather than by position.
     */
    public static final int SEARCH_MODE_DEFAULT = 0;
    public static final int SEARCH_MODE_NEARBY = 1;
    public static final int SEARCH_MODE_NEARBYCITYVILLAGE = 4;
    public static final int SEARCH_MODE_SHOW_CATEGORY = 2;
    public static final int SEARCH_MODE_ROUTING = 3;

    public static final String RT1 = "edges";
    public static final String RT2 = "geometry";
    public static final String RT3 = "location_index";
    public static final String RT4 = "names";
    public static final String RT5 = "nodes";
    public static final String RT6 = "nodes_ch_fastest_car";
    public static final String RT7 = "properties";
    public static final String RT8 = "shortcuts_fastest_car";
    public static final String ROUT_FOLDER_NAME = "iran-gh";

    /**
     * The routing variant is the longer of the two, 800 against 300; the unit depends on the
     * callers.
     */
    public static final int animateToSpeed = 300;
    public static final int animateToSpeedforRouting = 800;


    //dialog
    public static GravityEnum AppGravity = GravityEnum.END;

    //download and unzip
    public static String GOOGLE_DRIVE_MAP_FILE_NAME = "iran_offline.db";
    public static final String mappoiFilePath1 = "http://dl.primary-mirror.example/routingData/iranmappoi.zip";
    public static final String mappoiFilePath2 = "http://dl.backup-mirror.example/routingData/iranmappoi.zip";
    public static final String mappoiFileNAme = "iranmappoi.zip";

    public static final String routingFilePath1 = "http://dl.primary-mirror.example/routingData/iran-gh.zip";
    public static final String routingFilePath2 = "http://dl.backup-mirror.example/routingData/iran-gh.zip";
    /**
     * Both thresholds equal 5e8 and are doubles, so callers can compare them directly with a
     * floating-point free-space figure.
     */
    public static final double free_space_needed_for_routing = 500000000;
    public static final double free_space_needed_for_map = 500000000;


    /**
     * Uses Application.applicationContext, so this needs no activity but only works after that
     * field has been set; as with any Toast, call it from a thread with a Looper, usually the main
     * thread.
     */
    public static void logUser(String toast) {
        Toast.makeText(Application.applicationContext, toast, Toast.LENGTH_SHORT).show();
    }
}
