package ir.lanrevex.iranoffline.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontsOverride {

	/**
	 * The static Typeface field named staticTypefaceFieldName (DEFAULT, SERIF, ...) becomes the
	 * font in the given asset.
	 */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		try {
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, Typeface.createFromAsset(context.getAssets(), fontAssetName));
		} catch (Exception e) {
			Log.e("FontsOverride", "can not set " + staticTypefaceFieldName, e);
		}
	}
}
