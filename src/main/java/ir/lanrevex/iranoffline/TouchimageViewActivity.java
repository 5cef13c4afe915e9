/*
 * Loads one saved location row from the local database by the "id" extra and shows its stored
 * image bytes, decoded by AddLocationActivity.getImage, in the full-screen ImageView.
 */
package ir.lanrevex.iranoffline;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import ir.lanrevex.iranoffline.app.Logobject;
import ir.lanrevex.iranoffline.app.z_dbAdapter;

/**
 * Shows the stored picture of the saved location whose id comes in the extra "id".
 */
public class TouchimageViewActivity extends Activity {

	public static double lat;
	public static double lon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touchimage_view);
		// The adapter is prepared, opened, queried once and closed before any view work.
		z_dbAdapter db = new z_dbAdapter(this);
		db.createDatabase();
		db.open();
		// A missing extra falls back to -1.
		Logobject obj = db.getLogById(getIntent().getLongExtra("id", -1));
		db.close();
		// With no row or no stored image, the ImageView keeps what the layout gives it.
		if (obj != null && obj.image != null)
			((ImageView) findViewById(R.id.iv_full)).setImageBitmap(AddLocationActivity.getImage(obj.image));
	}
}
