package ir.lanrevex.iranoffline.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships a prebuilt database, dbio.db, in the assets and copies it into the app's database folder
 * the first time it is needed.
 */
public class z_dataBaseHelper extends SQLiteOpenHelper {
	// The Android's default system path of your application database.
	private static String DB_PATH = "";
	public static String DB_NAME = "dbio.db";
	private SQLiteDatabase mDataBase;
	private final Context mContext;
	private static String TAG = "DataBaseHelper";

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public z_dataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		// DB_PATH is static and only set here, so the checks, copy and open below need a
		// constructed instance.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		this.mContext = context;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {
		boolean mDataBaseExist = checkDataBase();
		if (!mDataBaseExist) {
			// Opening and closing once creates the database folder and an empty file, which the
			// asset then overwrites. The check only looks for the file, so an existing copy is
			// never replaced by a newer asset.
			this.getReadableDatabase();
			this.close();
			try {
				// Copy the database from assests
				copyDataBase();

				Log.e(TAG, "createDatabase database created");
			} catch (IOException mIOException) {
				// A partial copy is removed, so the next start copies the asset again. The
				// IOException is turned into an Error, so callers see an unchecked failure, not
				// IOException.
				new File(DB_PATH + DB_NAME).delete();
				throw new Error("ErrorCopyingDataBase");
			}
		}
	}

	// Check that the database exists in the context's database folder
	private boolean checkDataBase() {
		File checkDB = new File(DB_PATH + DB_NAME);
        if (checkDB.exists())
        {
			return true;
		}
        else
        {
			return false;
		}
	}

	public void copy(File src, File dst) throws IOException
	{
		// Both streams are closed however the copy ends.
		try (InputStream in = new FileInputStream(src);
			 OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
		}
	}
	
	
	// Copy the database from assets
	private void copyDataBase() throws IOException {
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		//Open your local db as the input stream, and the empty db as the output stream; both are
		// closed however the copy ends
		try (InputStream myInput = mContext.getAssets().open(DB_NAME);
			 OutputStream myOutput = new FileOutputStream(outFileName)) {
			// transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
	}

	public boolean openDataBase() throws SQLException {
		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// With CREATE_IF_NECESSARY a missing file gives a new empty database rather than a
		// failure.
		mDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		if (mDataBase != null)
			return true;
		else {
			return false;
		}
	}

	@Override
	public synchronized void close() {
		// Closes the handle opened directly as well as the helper's own.
		if (mDataBase != null)
			mDataBase.close();
		super.close();
	}

	/**
	 * The schema comes from the copied asset, so nothing is created or upgraded here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
