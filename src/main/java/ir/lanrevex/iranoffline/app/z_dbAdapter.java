/*
 * Reads and writes a SQLite database that z_dataBaseHelper copies from the app's assets. The locs
 * table holds Logobject rows and branches holds db_Object rows, while banks is only deleted from.
 * Callers run createDatabase, which copies the asset file when none exists, then open, which sets
 * mDb for every later call until close. The read and delete methods swallow exceptions and return
 * what they gathered, an empty list or null; the insert and update methods have no catch of their
 * own.
 */
package ir.lanrevex.iranoffline.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class z_dbAdapter {
	protected static final String TAG = "DataAdapter";
	private final Context mContext;
	private SQLiteDatabase mDb;
	private z_dataBaseHelper mDbHelper;
	public static String TABLE_NAME_LOCS = "locs";
	public static String TABLE_NAME_BANKS = "banks";
	public static String TABLE_NAME_BRANCH = "branches";

	/**
	 * Building the helper only sets its database path; nothing is opened, and mDb stays null until
	 * open.
	 */
	public z_dbAdapter(Context context) {
		this.mContext = context;
		mDbHelper = new z_dataBaseHelper(mContext);
	}

	/**
	 * The helper already turns its own copy failure into an Error; an IOException reaching here
	 * also becomes an Error, so callers never see a checked exception.
	 */
	public z_dbAdapter createDatabase() throws SQLException {
		try {
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	/**
	 * openDataBase opens the copied file directly, creating an empty one if it is absent, and
	 * close() drops that handle. getReadableDatabase then reopens the same file through
	 * SQLiteOpenHelper, which normally gives a writable handle that the insert, update and delete
	 * methods rely on. A failure is logged and rethrown.
	 */
	public z_dbAdapter open() throws SQLException {
		try {
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getReadableDatabase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>" + mSQLException.toString());
			throw mSQLException;
		}
		return this;
	}

	/**
	 * Closes the handle that open obtained, but mDb still points to it, so later calls fail until
	 * open runs again, with read methods then returning empty results.
	 */
	public void close() {
		mDbHelper.close();
	}

	public void delete_ById(long id)
	{
		try
		{
			// The id is concatenated into the SQL; an error, or no row with that id, passes
			// silently.
			String query = "delete from " + TABLE_NAME_LOCS + " where id=" + id;
			mDb.execSQL(query);
		}
		catch (Exception e)
		{
		}
	}
	
	//inserts values to database 
	public long insertLog(Logobject log){
		ContentValues values = new ContentValues();
		values.put("lat", log.lat);
		values.put("lon", log.lon);
		values.put("description", log.description);
		values.put("uri", log.uri);
		values.put("url", log.url);
		values.put("has_image", log.has_image);
		values.put("date", log.date);
		values.put("image", log.image);
		values.put("clicked", log.clicked);
		// is_pars is always stored as 0, whatever log.is_pars holds; null boxed fields above go in
		// as SQL NULL.
		values.put("is_pars", 0);

		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return mDb.insert(TABLE_NAME_LOCS, null, values);
	}
	
	//updates all clicked
		public void updateAllClicked() {
			ContentValues values = new ContentValues();
			values.put("clicked", 1);
			// The condition id > -1 matches every row with a non-negative id, so all logs are
			// marked clicked.
			mDb.update(z_dbAdapter.TABLE_NAME_LOCS,
					values,
					"id  >  ?",
					new String[] { String.valueOf(-1) });
		}
	
	//updates by id
		public void updateById(Logobject log) {
			ContentValues values = new ContentValues();
			values.put("description", log.description);
			values.put("lat", log.lat);
			// has_image is recomputed from image rather than taken from log.has_image; uri, url,
			// date, clicked and is_pars are left unchanged.
			if(log.image == null)
				values.put("has_image", 0);
			else values.put("has_image", 1);
			values.put("lon", log.lon);
			values.put("image", log.image);
			
			mDb.update(z_dbAdapter.TABLE_NAME_LOCS,
					values,
					"id  = ?",
					new String[] { String.valueOf(log.id) });
		}
		
		//updates branch by id
		public int updateBranchById(db_Object db_obj) {
			ContentValues values = new ContentValues();
			values.put("lat", db_obj.lat);
			values.put("lon", db_obj.lon);
			
			// Returns the number of rows changed, which is 0 when no branch has that id; only lat
			// and lon are written.
			return mDb.update(z_dbAdapter.TABLE_NAME_BRANCH,
					values,
					"id  = ?",
					new String[] { String.valueOf(db_obj.id) });
		}
		
	//gets all logs database
		public List<Logobject> getLogs() {
			List<Logobject> logs = new ArrayList<Logobject>();
			// Rows come back newest id first; has_image is not read back, so it stays null in the
			// results, and an exception mid-read returns the rows collected so far.
			String selectQuery = "select * from " + TABLE_NAME_LOCS + " order by id desc";

			try {
				Cursor c = mDb.rawQuery(selectQuery, null);

				if (c.moveToFirst()) {
					do {
						Logobject obj = new Logobject();
						obj.id = c.getLong(c.getColumnIndex("id"));
						obj.lat = c.getDouble(c.getColumnIndex("lat"));
						obj.lon = c.getDouble(c.getColumnIndex("lon"));
						obj.description = c.getString(c.getColumnIndex("description"));
						obj.uri = c.getString(c.getColumnIndex("uri"));
						obj.url = c.getString(c.getColumnIndex("url"));
						obj.date = c.getLong(c.getColumnIndex("date"));
						obj.image = c.getBlob(c.getColumnIndex("image"));
						obj.clicked = c.getInt(c.getColumnIndex("clicked"));
						obj.is_pars = c.getInt(c.getColumnIndex("is_pars"));
						logs.add(obj);
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
			}
			return logs;
		}

		//gets one log by id
				public Logobject getLogById(long logid) {
					// A missing id gives null; the do-while refills the same object for each
					// matching row, so with more than one match the last row read wins.
					String selectQuery ="select * from "+ TABLE_NAME_LOCS  + " where id = " +  logid + " order by id desc";
					Logobject obj=null;
					try {
						Cursor c = mDb.rawQuery(selectQuery, null);

						if (c.moveToFirst()) {
							obj = new Logobject();
							do {
								obj.id = c.getLong(c.getColumnIndex("id"));
								obj.lat = c.getDouble(c.getColumnIndex("lat"));
								obj.lon = c.getDouble(c.getColumnIndex("lon"));
								obj.description = c.getString(c.getColumnIndex("description"));
								obj.uri = c.getString(c.getColumnIndex("uri"));
								obj.url = c.getString(c.getColumnIndex("url"));
								obj.date = c.getLong(c.getColumnIndex("date"));
								obj.image = c.getBlob(c.getColumnIndex("image"));
								obj.clicked = c.getInt(c.getColumnIndex("clicked"));
								obj.is_pars = c.getInt(c.getColumnIndex("is_pars"));
							} while (c.moveToNext());
						}
						c.close();
					} catch (Exception e) {
					}
					return obj;
				}
				
	
			public void delete_BankById(long id)
			{
				try
				{
					// Deletes from banks, swallowing errors in the same way as delete_ById.
					String query = "delete from " + TABLE_NAME_BANKS + " where id=" + id;
					mDb.execSQL(query);
				}
				catch (Exception e)
				{
				}
			}
			public List<db_Object> getBranches()
			{
				List<db_Object> branches = new ArrayList<db_Object>();
				// Returns at most the first 100 branches by bcode; comment and bankcode are not
				// read, so they stay null and 0.
				String selectQuery = "select * from " + TABLE_NAME_BRANCH + "  order by bcode limit 100";
				try
				{
					Cursor c = mDb.rawQuery(selectQuery, null);
					if (c.moveToFirst())
					{
						do
						{
							
							db_Object obj = new db_Object();
							
							obj.id = c.getInt(c.getColumnIndex("id"));
							obj.lat = c.getDouble(c.getColumnIndex("lat"));
							obj.lon = c.getDouble(c.getColumnIndex("lon"));
							obj.address = c.getString(c.getColumnIndex("address"));
							obj.bcode = c.getInt(c.getColumnIndex("bcode"));
							obj.bname = c.getString(c.getColumnIndex("bname"));
							obj.tel = c.getString(c.getColumnIndex("tel"));
							obj.status = c.getInt(c.getColumnIndex("status"));
							branches.add(obj);
						} while (c.moveToNext());
					}
					c.close();
				} catch (Exception e)
				{
				}
				return branches;
			}
			
			public List<db_Object> getBranches(double lat,double lng,int distance_in_meter,boolean viewTbOpen)
			{
				List<db_Object> branches = new ArrayList<db_Object>();
				
				
		        // The box half-size is distance_in_meter / 100000 degrees on both axes: 5000 m
		        // gives 0.05, so near latitude 35.70 rows from 35.65 to 35.75 match. Longitude
		        // uses the same number of degrees with no adjustment for latitude.
		        double lat_Degree=0.1* distance_in_meter/10000;
		        double lng_Degree=0.1* distance_in_meter/10000;
		        double min_lat =lat - lat_Degree;
		        double max_lat =lat + lat_Degree;
		        double min_lng =lng - lng_Degree;
		        double max_lng =lng + lng_Degree;
		        
				String selectQuery;
				// viewTbOpen adds status >= 0, which drops rows with a negative status; either way
				// at most 1000 rows return, chosen by bcode order rather than by distance.
				if (viewTbOpen)
				 selectQuery = "select * from " + TABLE_NAME_BRANCH + "  where lat >= " + min_lat +
				 			   " and lat <= "+ max_lat + " and lon >= " + min_lng +
				 			   " and lon <= "+ max_lng + " and status >= 0" + " order by bcode limit 1000" ;
				else
			   selectQuery = "select * from " + TABLE_NAME_BRANCH + "  where lat >= " + min_lat +
			   			     " and lat <= "+ max_lat + " and lon >= " + min_lng +
			   			     " and lon <= "+ max_lng +  " order by bcode limit 1000" ;

				try
				{
					Cursor c = mDb.rawQuery(selectQuery, null);
					if (c.moveToFirst())
					{
						do
						{
							
							db_Object obj = new db_Object();
							
							obj.id = c.getInt(c.getColumnIndex("id"));
							obj.lat = c.getDouble(c.getColumnIndex("lat"));
							obj.lon = c.getDouble(c.getColumnIndex("lon"));
							obj.address = c.getString(c.getColumnIndex("address"));
							obj.comment = c.getString(c.getColumnIndex("comment"));
							obj.bankcode = c.getInt(c.getColumnIndex("bankcode"));
							obj.bcode = c.getInt(c.getColumnIndex("bcode"));
							obj.bname = c.getString(c.getColumnIndex("bname"));
							obj.tel = c.getString(c.getColumnIndex("tel"));
							obj.status = c.getInt(c.getColumnIndex("status"));
							branches.add(obj);
						} while (c.moveToNext());
					}
					c.close();
				} catch (Exception e)
				{
				}
				return branches;
			}

			/**
			 * Returns every branch with no limit, filling only id, lat and lon; the other fields
			 * keep their defaults.
			 */
			public List<db_Object> getAllBranches()
			{
				List<db_Object> branches = new ArrayList<db_Object>();

				String selectQuery = "select * from " + TABLE_NAME_BRANCH + "  order by bcode";
				try
				{
					Cursor c = mDb.rawQuery(selectQuery, null);
					if (c.moveToFirst())
					{
						do
						{
							db_Object obj = new db_Object();
							
							obj.id = c.getInt(c.getColumnIndex("id"));
							obj.lat = c.getDouble(c.getColumnIndex("lat"));
							obj.lon = c.getDouble(c.getColumnIndex("lon"));
							
							branches.add(obj);
						} while (c.moveToNext());
					}
					c.close();
				} catch (Exception e)
				{
				}
				return branches;
			}
}
