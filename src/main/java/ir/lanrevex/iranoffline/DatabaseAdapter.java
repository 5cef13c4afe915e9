/*
 * Keeps one SQLite database open for the adapter's lifetime and maps rows of the location table to
 * and from Logobject instances. The constructor opens the file as writable through the inner
 * helper, which creates the tables the first time the file is made. Every method below then shares
 * that one handle to insert, update, delete or query rows. Most methods catch exceptions and
 * return an empty, partial, null or zero result instead of failing.
 */
package ir.lanrevex.iranoffline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAdapter {

	
	/**
	 * Writable handle set once in the constructor and used by every method below.
	 */
	SQLiteDatabase    database;
	/**
	 * Read each time a statement is built, so onCreate and all queries use whatever value these
	 * hold at the call.
	 */
	public static  String TABLE_NAME ="tbl_locations";
	public static  String DB_NAME    ="iranoffline.db";

	
	public DatabaseAdapter(Context context) {

		// Version 1 with an empty onUpgrade, so the schema written by onCreate is the only one
		// ever created; the null factory gives default cursors.
		MyDatabaseOpenHelper  databaseOpenHelper=new MyDatabaseOpenHelper(context, DB_NAME, null,1);
		 
		// Opening as writable creates the file and runs onCreate the first time, so constructing
		// the adapter can hit disk.
		database = databaseOpenHelper.getWritableDatabase();
		
		
		
	}//End of Constructor
	

	
	/**
	 * onCreate runs only when the database file does not exist yet; an existing file keeps its old
	 * schema.
	 */
	public class MyDatabaseOpenHelper extends SQLiteOpenHelper{

		public MyDatabaseOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// "id INTEGER primary key" aliases the rowid, so inserts that omit id get the next id
			// from SQLite; aa through ff are never written by this adapter.
			String script = "create table "+TABLE_NAME+" (id INTEGER primary key, lat REAL, " +
					"lon REAL, description TEXT, uri TEXT, url TEXT, date INTEGER, image BLOB, clicked INTEGER, " +
					"is_pars INTEGER, has_image INTEGER, aa TEXT, bb TEXT, cc TEXT," +
					"dd INTEGER, ee INTEGER, ff INTEGER)";
			db.execSQL(script);
			
			// Second table with id and mobile columns; no method here reads or writes it.
			String scriptexcp = "create table tbl_logsex (id integer primary key, mobile text)";
			db.execSQL(scriptexcp);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}//End of onUpgrade

	}//End of MyDatabaseOpenHelper
	
	
	/**
	 * The long id is concatenated as a bare number, so no quoting is involved; a missing id
	 * deletes nothing and errors are dropped.
	 */
	public void delete_ById(long id){
		try {
			String sql  = "delete from "+ TABLE_NAME + " where id=" + id;
			database.execSQL(sql);
		} catch (Exception e) {}
	}
	
	/**
	 * Writes ten columns and leaves out id so SQLite assigns it; returns the new row id, or -1
	 * when the insert fails.
	 */
	public long insertLog(Logobject log){
		ContentValues values = new ContentValues();
		values.put("lat", log.lat);
		values.put("lon", log.lon);
		values.put("description", log.description);
		values.put("uri", log.uri);
		values.put("url", log.url);
		values.put("has_image", log.has_image);
		values.put("is_pars", log.is_pars);
		values.put("date", log.date);
		values.put("image", log.image);
		values.put("clicked", log.clicked);
		return database.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * Empties the location table only; tbl_logsex is left untouched.
	 */
	public void deleteAllLogs(){
		try {
			String sql  = "delete from "+ TABLE_NAME;
			database.execSQL(sql);
		} catch (Exception e) {}
	}
	
	/**
	 * Changes only has_image on one row; an unknown id updates zero rows.
	 */
	public void update_has_image(long id,int x){
		ContentValues values = new ContentValues();
		values.put("has_image", x);
		database.update(TABLE_NAME, values, "id  =  ?", new String[] { String.valueOf(id) });
	}
	
	public void updateAllClicked(){
		ContentValues values = new ContentValues();
		values.put("clicked", 1);
		// "id > -1" matches every row whose id is 0 or more, which covers every id SQLite assigns
		// on insert.
		database.update(TABLE_NAME, values, "id  >  ?", new String[] { String.valueOf(-1) });
	}
	
	/**
	 * has_image follows image: a null image stores 0 and any byte array stores 1; uri, url, date
	 * and clicked stay as they were.
	 */
	public void updateById(Logobject obj){
		ContentValues values = new ContentValues();
		values.put("description", obj.description);
		values.put("lat", obj.lat);
		if(obj.image == null){
			values.put("has_image",0 );
		}else{
			values.put("has_image",1 );
		}
		values.put("lon", obj.lon);
		values.put("image", obj.image);
		database.update(TABLE_NAME, values, "id  = ?", new String[] { String.valueOf(obj.id) });
	}
	
		
	/**
	 * Returns rows newest id first; is_pars, has_image and aa to ff are not copied into the
	 * objects, and an exception mid-read returns the rows collected so far.
	 */
	public List<Logobject> getAllLogs(){
		List<Logobject> logs = new ArrayList<Logobject>();
		try {
			Cursor c = database.rawQuery("select * from "+ TABLE_NAME +" order by id desc", null);
			if(c.moveToFirst()){
				do {
					Logobject log = new Logobject();
					log.id    = c.getLong   (c.getColumnIndex("id"));
					log.lat   = c.getDouble (c.getColumnIndex("lat"));
					log.lon   = c.getDouble (c.getColumnIndex("lon"));
					log.description   = c.getString (c.getColumnIndex("description"));
					log.uri   = c.getString (c.getColumnIndex("uri"));
					log.url   = c.getString (c.getColumnIndex("url"));
					log.date   = c.getLong (c.getColumnIndex("date"));
					log.image = c.getBlob   (c.getColumnIndex("image"));
					log.clicked = c.getInt(c.getColumnIndex("clicked"));
					logs.add(log);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {}
		return logs;
	}
	
	public Logobject getLogById(long id){
		Logobject log = null;
		try {
			// id is the primary key, so at most one row matches and the loop runs at most once;
			// null comes back when no row matches or on error.
			Cursor c = database.rawQuery("select * from "+ TABLE_NAME +" where id = "+ id +" order by id desc", null);
			if(c.moveToFirst()){
				log = new Logobject();
				do {
					log.id    = c.getLong   (c.getColumnIndex("id"));
					log.lat   = c.getDouble (c.getColumnIndex("lat"));
					log.lon   = c.getDouble (c.getColumnIndex("lon"));
					log.description   = c.getString (c.getColumnIndex("description"));
					log.uri   = c.getString (c.getColumnIndex("uri"));
					log.url   = c.getString (c.getColumnIndex("url"));
					log.date   = c.getLong (c.getColumnIndex("date"));
					log.image = c.getBlob   (c.getColumnIndex("image"));
					log.clicked = c.getInt(c.getColumnIndex("clicked"));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {}
		return log;
	}
		
	public Logobject getMissedImageLog(){
		Logobject log = null;
		try {
			// Picks the newest row flagged is_pars = 1 whose has_image is still 0, or returns null
			// when there is none.
			Cursor c = database.rawQuery("select * from "+ TABLE_NAME +" where is_pars = 1 and has_image = 0 order by id desc limit 1", null);
			if(c.moveToFirst()){
				log = new Logobject();
				log.id    = c.getLong   (c.getColumnIndex("id"));
				log.lat   = c.getDouble (c.getColumnIndex("lat"));
				log.lon   = c.getDouble (c.getColumnIndex("lon"));
				log.description   = c.getString (c.getColumnIndex("description"));
				log.uri   = c.getString (c.getColumnIndex("uri"));
				log.url   = c.getString (c.getColumnIndex("url"));
				log.date   = c.getLong (c.getColumnIndex("date"));
				log.image = c.getBlob   (c.getColumnIndex("image"));
				log.clicked = c.getInt(c.getColumnIndex("clicked"));
			}
			c.close();
		} catch (Exception e) {}
		return log;
	}
	
	/**
	 * Reads TABLE_NAME in ascending id order, up to x rows. Returns null, not an empty list, when
	 * nothing comes back. Each element is a new Logobject with no fields set.
	 */
	public List<Logobject> getLimitLogs(int x){
		List<Logobject> logs = null;
		try {
			// In SQLite a negative LIMIT means no upper bound, so x = -1 returns every row.
			Cursor c = database.rawQuery("select * from "+ TABLE_NAME +" order by id ASC LIMIT "+ x, null);
			if(c.moveToFirst()){
				logs = new ArrayList<Logobject>();
				do {
					Logobject log = new Logobject();
					logs.add(log);
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {}
		return logs;
	}
	
	
	/**
	 * Counts the rows of TABLE_NAME. Returns 0 when there are no rows or an error occurs.
	 */
	public int getAllLogsCounts(){
		int count = 0;
		try {
			Cursor c = database.rawQuery("select * from "+ TABLE_NAME +" order by id desc", null);
			if(c.moveToFirst()){
				// moveToFirst fails only on an empty result, which leaves count at 0.
				count = c.getCount();
			}
			c.close();
		} catch (Exception e) {}
		return count;
	}
	
}
