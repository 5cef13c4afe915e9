/*
 * Each call builds a new Typeface from a font file in the APK's assets through the given Context's
 * AssetManager. This class keeps no cache, so callers reuse the returned object themselves.
 */
package ir.lanrevex.iranoffline;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's two fonts from the assets.
 */
public class ContextUtil {

	public static Typeface getBoldTypeface(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/titr.TTF");
	}

	public static Typeface getDefaultTypeface(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/koodak.TTF");
	}
}
