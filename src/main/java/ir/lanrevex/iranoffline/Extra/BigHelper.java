package ir.lanrevex.iranoffline.Extra;

import android.os.Environment;
import android.os.StatFs;

public class BigHelper {

	/**
	 * Free bytes on external storage, or -1 when it is not mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return -1;
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}
}
