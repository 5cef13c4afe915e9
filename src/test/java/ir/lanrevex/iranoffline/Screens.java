/*
 * Finds the view whose text equals a string resource by a depth-first search from the window's
 * decor view, then climbs parent by parent to the nearest clickable view and clicks it. The test
 * fails if that click reports no listener.
 */
package ir.lanrevex.iranoffline;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Taps what a user taps: the view showing a string, or the clickable row it sits in. */
final class Screens {

    private Screens() {
    }

    static void tap(Activity activity, int text) {
        View v = find(activity.getWindow().getDecorView(), activity.getString(text));
        // Labels are often plain TextViews inside a clickable row, so the click goes to the first
        // clickable ancestor.
        while (!v.isClickable())
            v = (View) v.getParent();
        assertTrue(v.performClick());
    }

    private static View find(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text also matches; the first
        // match in depth-first order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
