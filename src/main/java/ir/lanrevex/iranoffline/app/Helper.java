/*
 * Static helpers for the map screens, with no state of their own: great-circle distance between
 * GeoPoints, a network check, an SMS hand-off behind a confirmation dialog, a map scale that fits
 * a bounding box into a pixel area, and keyword matching that turns place names into drawable IDs
 * for fuel and bank markers. The rest are keyboard hiding, px-to-dp conversion and a seed-based
 * bank marker choice. Several methods read Application.applicationContext or
 * Application.instance(), so they need the application object to be initialised first.
 */
package ir.lanrevex.iranoffline.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.lanrevex.iranoffline.R;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MercatorProjection;
import org.oscim.core.Tile;

public class Helper {
    /**
     * Haversine formula using a mean Earth radius of 6371000 m, with degrees turned into radians
     * by PI/180. For example, two points on one meridian one degree of latitude apart give dLat
     * 0.0174533, a = sin²(0.0087266) ≈ 7.615e-5, c ≈ 0.0174533 and d ≈ 111195 m.
     */
    public static double distance_in_meter(GeoPoint MyPos, GeoPoint targetPos) {
        double R = 6371000; // radius of earth in m
        double lat1 = MyPos.getLatitude();
        double lon1 = MyPos.getLongitude();
        double lat2 = targetPos.getLatitude();
        double lon2 = targetPos.getLongitude();
        double dLat = (lat2 - lat1) * Math.PI / 180;
        double dLon = (lon2 - lon1) * Math.PI / 180;
        // a is the squared half-chord between the points; it is 0 for identical points, which
        // makes the distance 0.
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(lat1 * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2)
                ;
        // atan2 of sqrt(a) and sqrt(1 - a) gives the central angle in the range 0 to PI;
        // multiplying by R turns it into metres.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;
        return d;
    }

    /**
     * True whenever the system reports an active network, whether or not that network actually
     * reaches the internet; getActiveNetworkInfo returns null when there is no default network.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Application.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Shows a confirmation dialog; only the positive button builds an smsto: URI for the phone,
     * puts the text in the sms_body extra and starts ACTION_SENDTO. The try block only covers
     * building and showing the dialog, and an exception there just returns; the click callback
     * runs later, outside it.
     */
    public static void viasms(Context context, final String text, final String phone) {
        try {
            new MaterialDialog.Builder(context)
                    .title(R.string.send_titele)
                    .content(R.string.send_desc)
                    .titleGravity(GravityEnum.END)
                    .contentGravity(GravityEnum.END)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Uri uri;
                            // The phone string is appended as given, with no trimming or encoding.
                            uri = Uri.parse("smsto:"+phone);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", text);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Started from the application context rather than the dialog's
                            // context, which is why the flag above is set.
                            Application.applicationContext.startActivity(intent);

                            // FLAG_ACTIVITY_NEW_TASK is needed because the application context
                            // has no activity in its stack.
                        }
                    })
                    .show();
        } catch (Exception ex) {

            return;

        }

    }

    /**
     * Returns the scale at which the box fills width by height pixels: both edges are projected
     * into Mercator space, and each span times Tile.SIZE is its pixel size at scale 1.
     */
    public static double scaleForBounds(BoundingBox boundingBox, int width, int height) {
        double minX = MercatorProjection.longitudeToX(boundingBox.getMinLongitude());
        double maxY = MercatorProjection.latitudeToY(boundingBox.getMaxLatitude());

        double diffX = Math.abs(MercatorProjection.longitudeToX(boundingBox.getMaxLongitude()) - minX);
        // Mercator y grows southward, so the max latitude gives the smaller y; abs makes the order
        // of subtraction irrelevant.
        double diffY = Math.abs(MercatorProjection.latitudeToY(boundingBox.getMinLatitude()) - maxY);

        // Taking the smaller ratio makes both sides fit. For example, width 1080 and height 1920
        // with pixel spans 0.5 and 0.4 give scaleX 2160 and scaleY 4800, so 2160 is returned. A
        // zero span divides to Infinity, so a box that is flat in one axis is scaled by the other
        // axis alone.
        double scaleX = (double) width / (diffX * Tile.SIZE);
        double scaleY = (double) height / (diffY * Tile.SIZE);

        return Math.min(scaleX, scaleY);
    }

    /**
     * The name must be non-null; it is lowercased and searched for the cngen string resource. Any
     * other name, including an empty one, gets the general fuel marker.
     */
    public static int getFuelLogo(String name) {
        if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.cngen))) {
            return R.drawable.layer_marker_cng;
        } else {
            return R.drawable.layer_marker_fuel;
        }
    }

    /**
     * First-match chain: branches are tested top to bottom and the first substring hit decides the
     * drawable, so reordering changes results. Null or unmatched names get bank_general. Some
     * branches lowercase the name and others compare it raw, while the resource strings are used
     * as stored. A lowercased branch can therefore only match if its resource string has no
     * uppercase letters.
     */
    public static int getBankLogo(String name) {
        if (name == null) {
            return R.drawable.bank_general;
        }
        else if ((name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksaderaten))) && !(name.toLowerCase().contains(Application.applicationContext.getString(R.string.banktoseen)))) {
            return R.drawable.bank_saderat;
        } else if ((name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksaderatfa))) && !(name.toLowerCase().contains(Application.applicationContext.getString(R.string.banktosefa)))) {
            return R.drawable.bank_saderat;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankiranzaminen))) {
            return R.drawable.bank_iranzamin;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankiranzaminfa))) {
            return R.drawable.bank_iranzamin;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmadanen))) {
            return R.drawable.bank_sanatmadan;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmadanfa))) {
            return R.drawable.bank_sanatmadan;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmehreghtesadfa)) && name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmehreghtesadfa2))) {
            return R.drawable.bank_mehreghtesad;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmehreghtesaden)) && name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmehreghtesaden2))) {
            return R.drawable.bank_mehreghtesad;
        } else if (name.contains(Application.applicationContext.getString(R.string.banktosefa)) && name.contains(Application.applicationContext.getString(R.string.banktosefa2))) {
            return R.drawable.bank_tose;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.banktoseen)) && name.toLowerCase().contains(Application.applicationContext.getString(R.string.banktoseen2))) {
            return R.drawable.bank_tose;
        } else if (name.contains(Application.applicationContext.getString(R.string.banktosesafa)) && name.contains(Application.applicationContext.getString(R.string.banktosesafa2))) {
            return R.drawable.bank_tosesaderat;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.banktosesaen)) && name.toLowerCase().contains(Application.applicationContext.getString(R.string.banktosesaen2))) {
            return R.drawable.bank_tosesaderat;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankhekmaten))) {
            return R.drawable.bank_hekmat;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankhekmatfa))) {
            return R.drawable.bank_hekmat;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmelalfa))) {
            return R.drawable.bank_melal;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankmelalen))) {
            return R.drawable.bank_melal;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankkosaren))) {
            return R.drawable.bank_kosar;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankkosarfa))) {
            return R.drawable.bank_kosar;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankghaezmmehrfa1)) && name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankghaezmmehrfa2))) {
            return R.drawable.bank_gharzmehr;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankghaezmmehren1)) && name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankghaezmmehren2))) {
            return R.drawable.bank_gharzmehr;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankshahren))) {
            return R.drawable.bank_shahr;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankshahrfa))) {
            return R.drawable.bank_shahr;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksinaen))) {
            return R.drawable.bank_sina;
        } else if (name.contains(Application.applicationContext.getString(R.string.banksinafa))) {
            return R.drawable.bank_sina;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankaskariefa))) {
            return R.drawable.bank_askarie;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankaskarieen))) {
            return R.drawable.bank_askarie;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.banktejaraten))) {
            return R.drawable.bank_tejarat;
        } else if (name.contains(Application.applicationContext.getString(R.string.banktejaratfa))) {
            return R.drawable.bank_tejarat;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksamanen))) {
            return R.drawable.bank_saman;
        } else if (name.contains(Application.applicationContext.getString(R.string.banksamanfa))) {
            return R.drawable.bank_saman;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksarmayeen))) {
            return R.drawable.bank_sarmaye;
        } else if (name.contains(Application.applicationContext.getString(R.string.banksarmayefa))) {
            return R.drawable.bank_sarmaye;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankpasargaden))) {
            return R.drawable.bank_pasargad;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankpasargadfa))) {
            return R.drawable.bank_pasargad;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankrefahen))) {
            return R.drawable.bank_refah;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankrefahfa))) {
            return R.drawable.bank_refah;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankresalaten))) {
            return R.drawable.bank_resalat;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankresalatfa))) {
            return R.drawable.bank_resalat;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmaskanen))) {
            return R.drawable.bank_maskan;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankmaskanfa))) {
            return R.drawable.bank_maskan;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmellaten))) {
            return R.drawable.bank_mellat;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankmellatfa))) {
            return R.drawable.bank_mellat;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankparsianen))) {
            return R.drawable.bank_parsian;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankparsianfa))) {
            return R.drawable.bank_parsian;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankkarafarinen))) {
            // Karafarin is the only bank with three keyword variants, one lowercased and two raw,
            // and all three lead to the same drawable.
            return R.drawable.bank_karafarin;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankkarafarinfa))) {
            return R.drawable.bank_karafarin;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankkarafarinfa2))) {
            return R.drawable.bank_karafarin;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankkeshavarzien))) {
            return R.drawable.bank_keshavarzi;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankkeshavarzifa))) {
            return R.drawable.bank_keshavarzi;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankeghtesaden))) {
            return R.drawable.bank_eghtesad;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankeghtesadfa))) {
            return R.drawable.bank_eghtesad;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankgardeshen))) {
            return R.drawable.bank_gardeshgari;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankgardeshfa))) {
            return R.drawable.bank_gardeshgari;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankghavaminen))) {
            return R.drawable.bank_ghavamin;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankghavaminfa))) {
            return R.drawable.bank_ghavamin;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankansaren))) {
            return R.drawable.bank_ansar;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankansarfa))) {
            return R.drawable.bank_ansar;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankayandeen))) {
            return R.drawable.bank_ayande;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankayandefa))) {
            return R.drawable.bank_ayande;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankdayen))) {
            return R.drawable.bank_day;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankdayfa))) {
            return R.drawable.bank_day;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.banksepahen))) {
            return R.drawable.bank_sepah;
        } else if (name.contains(Application.applicationContext.getString(R.string.banksepahfa))) {
            return R.drawable.bank_sepah;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankposten))) {
            return R.drawable.bank_post;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankpostfa))) {
            return R.drawable.bank_post;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmellien))) {
            return R.drawable.bank_melli;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankmellifa))) {
            return R.drawable.bank_melli;
        } else if (name.toLowerCase().contains(Application.applicationContext.getString(R.string.bankmnooren))) {
            return R.drawable.bank_mnoor;
        } else if (name.contains(Application.applicationContext.getString(R.string.bankmnoorfa))) {
            return R.drawable.bank_mnoor;
        } else {
            // Reached when no keyword matched, including the empty string.
            return R.drawable.bank_general;
        }

    }


    /**
     * A null view is ignored. isActive() being false means the input method is not serving any
     * view, so there is nothing to hide. The view's window token is used, so the view has to be
     * attached to a window for the call to take effect.
     */
    public static void hideKeyboard(View v) {
        if (v == null) return;
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive())
            return;
        // Hide the keyboard
        imm.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);

    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so dividing by densityDpi/160 undoes the scaling. For
        // example, 480 px at densityDpi 480 gives 480 / 3 = 160 dp. The 160f literal forces float
        // division, so densities that are not multiples of 160 do not truncate.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Seeds 0, 1 and 3 pick their own variant drawables; 2 and any other value, including
     * negatives, fall back to the plain bank_saderat marker.
     */
    public static int getsaderatLogo(int bitmapSeed) {

        if (bitmapSeed == 0) {
            return R.drawable.bank_saderat0;
        } else if (bitmapSeed == 1) {
            return R.drawable.bank_saderat1;
        } else if (bitmapSeed == 3) {
            return R.drawable.bank_saderat3;
        } else {
            return R.drawable.bank_saderat;
        }

    }
}
