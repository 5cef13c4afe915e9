/*
 * Runs the map screen's search against the data installed by TestSupport.installed(): it types
 * into the search box, taps the button beside it and reads the RecyclerView in the search
 * fragment. Helpers lay the list out at a fixed size so that its rows exist as children, then read
 * each row's name from textView. The tests cover matching Persian names with category labels,
 * moving the map to a confirmed hit, the street filter, the other-names dialog, the search-radius
 * preference and the empty-query toast. setUp resets the static search state on MainActivity and
 * Application before building a fresh activity.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.PrefHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.oscim.core.MercatorProjection;
import org.oscim.map.Map;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The names the test data is expected to return, compared as exact strings.
     */
    static final String BANK = "بانک ملی شعبه مرکزی", RAZI = "داروخانه دکتر رازی", NIGHT = "داروخانه شبانه روزی",
            STREET = "خیابان ولیعصر", CITY = "تهران";
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.installed();
        MainActivity.showit = MainActivity.showdisplay = false;
        // scrollToLocation starts true so the confirm test can show that picking a hit turns it
        // off.
        MainActivity.scrollToLocation = true;
        Application.searchedPOI = null;
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types text in the search box and taps the search button: the list shown, or null. */
    RecyclerView search(String text) {
        EditText box = a.findViewById(R.id.ed_search);
        box.setText(text);
        ((ViewGroup) box.getParent()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.search_container);
        // No fragment means no list was shown, because the query was empty or found nothing; the
        // callers then check the toast.
        if (shown == null)
            return null;
        RecyclerView list = shown.getView().findViewById(R.id.recyclerView);
        layout(list);
        return list;
    }

    static void layout(View v) {
        // A RecyclerView creates child rows only after measure and layout; 480x2000 px is tall
        // enough for the five test entries, and names() sees only laid-out children.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2000);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Set<String> names(RecyclerView list) {
        layout(list);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(text(list.getChildAt(i), R.id.textView));
        return names;
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(text(list.getChildAt(i), R.id.textView)))
                return list.getChildAt(i);
        // Throws instead of returning null so that a missing hit is reported by its name.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void searchByPersianNameListsHitsWithCategory() {
        RecyclerView list = search("داروخانه");
        assertEquals(Set.of(RAZI, NIGHT), names(list));
        assertEquals(a.getString(R.string.cat) + " " + a.getString(R.string.Pharmacies), text(row(list, RAZI), R.id.tv_cat));
    }

    @Test
    public void confirmingATappedRowMovesTheMapThereAndClosesTheList() {
        RecyclerView list = search("داروخانه");
        // Tapping a row opens a confirmation dialog; the map moves only after the positive button.
        row(list, NIGHT).findViewById(R.id.parentLayout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Map map = MainActivityTest.map(a);
        // The animator's end position is checked as an offset from the current centre, so the
        // expected value is the hit's Mercator x and y minus the start. Confirming also removes
        // the fragment and clears its static instance.
        MapPosition start = map.getMapPosition(), delta = map.animator().getEndPosition();
        assertEquals(MercatorProjection.longitudeToX(51.4250) - start.x, delta.x, 1e-12);
        assertEquals(MercatorProjection.latitudeToY(35.7250) - start.y, delta.y, 1e-12);
        assertFalse(MainActivity.scrollToLocation);
        assertNull(recyclerViewSearchFragment.instance());
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.search_container));
    }

    @Test
    public void streetFilterDropsStreetsAndPlacesAndRestoresThem() {
        // A single common letter matches all five test entries, including a street and a city.
        RecyclerView list = search("ا");
        assertEquals(Set.of(BANK, RAZI, NIGHT, STREET, CITY), names(list));
        CheckBox streets = ((View) list.getParent()).findViewById(R.id.cb_streets);
        // The checkbox filters the shown list in place, and a second click restores the dropped
        // rows without a new search.
        streets.performClick();
        assertEquals(Set.of(BANK, RAZI, NIGHT), names(list));
        streets.performClick();
        assertEquals(Set.of(BANK, RAZI, NIGHT, STREET, CITY), names(list));
    }

    @Test
    public void otherNamesListsThePoisOtherNames() {
        RecyclerView list = search("بانک");
        // The other-names dialog shows each alternative name on its own line.
        row(list, BANK).findViewById(R.id.tv_other_names).performClick();
        String shown = text(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView(), R.id.textView);
        for (String name : new String[] {"Bank Melli", "Bank Melli Central", "بانک ملی ایران"})
            assertTrue(shown, Arrays.asList(shown.split("\n")).contains(name));
    }

    @Test
    public void searchRadiusLimitsTheHits() {
        // A radius setting of 1 leaves NIGHT out, so no fragment appears and the no-result toast
        // is shown; a setting of 10 brings it back.
        PrefHandler.getInstance().setPreference("SETTING_SEARCH_RADIUS", 1);
        assertNull(search("شبانه"));
        assertEquals(a.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
        PrefHandler.getInstance().setPreference("SETTING_SEARCH_RADIUS", 10);
        assertEquals(Set.of(NIGHT), names(search("شبانه")));
    }

    @Test
    public void emptySearchAsksForAName() {
        // Whitespace-only text counts as empty and shows the search_empty toast instead of running
        // a search.
        assertNull(search("  "));
        assertEquals(a.getString(R.string.search_empty), ShadowToast.getTextOfLatestToast());
    }
}
