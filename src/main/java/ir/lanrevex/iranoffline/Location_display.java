/*
 * Shows one location's latitude, longitude, description and picture. With the "hasid" extra it
 * reads the row from the local database; if the row holds no image but has a url, the url is used
 * as a Parse objectId in class "Locations", and the file is downloaded, saved back with updateById
 * and shown. A Timer posts a tick to the UI thread every 2 s that retries the download while a
 * picture is expected, not yet shown and no request is running; onPause cancels it. Without
 * "hasid" only the lat/lon extras are shown.
 */
package ir.lanrevex.iranoffline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.lanrevex.iranoffline.app.Application;
import ir.lanrevex.iranoffline.app.Logobject;
import ir.lanrevex.iranoffline.app.z_dbAdapter;

import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ProgressCallback;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Location_display extends Activity {

	/**
	 * Static reference to the latest instance, set in onCreate.
	 */
	public static Activity ac;
	ImageView iv_pic;
	TextView  tv_show;
	EditText  ed_lat;
	EditText  ed_lon;
	EditText  ed_desc;
	Logobject obj;
	boolean   hasId;
	boolean   fromMain = false;
	LinearLayout ln_iv;
	boolean   tryed    = false;
	private ProgressBar progress1;
	/**
	 * hasimage means a picture exists locally or remotely, imagedone means it is on screen, and
	 * running_inbackground blocks overlapping requests; together they gate each timer tick.
	 */
	boolean hasimage = false;
	boolean imagedone = false;
	boolean running_inbackground = false;
	Timer timer;
	/**
	 * Stays -1 unless read from the extras; passed to TouchimageViewActivity when the picture is
	 * tapped.
	 */
	long id = -1;
	
	/**
	 * Overwritten from the extras only on the path without an id.
	 */
	double lat = 1;
	double lon = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_display);
		
		ac = this;
		
		init();
		
		// getExtras() must not be null here; a missing "showmap" reads as false and hides tv_show.
		boolean showmap = getIntent().getExtras().getBoolean("showmap");
		if(!showmap){
			tv_show.setVisibility(View.GONE);
		}
		
		hasId = getIntent().getExtras().getBoolean("hasid");
		if(hasId){
			id = getIntent().getExtras().getLong("id");
			
			if(id > -1){
				z_dbAdapter db = new z_dbAdapter(Location_display.this);
				db.createDatabase();
				db.open();
				obj = db.getLogById(id);
				db.close();
				ed_desc.setText(obj.description);
				ed_lat.setText(String.valueOf(obj.lat));
		        ed_lon.setText(String.valueOf(obj.lon));    
		        // Stored image: decode it at once, no network needed.
		        if(obj.image != null){
		        	hasimage = true;
		        	imagedone = true;
		        	iv_pic.setImageBitmap(getImage(obj.image));
		        	set_iv_pic_tap();
		        	
		        }else{
		        	// Remote image: one attempt now if online, then ticks retry. try_load_image
		        	// sets running_inbackground before returning, so the tick posted at delay 0
		        	// runs after onCreate and skips instead of starting a duplicate request.
		        	if(obj.url != null && obj.url.length() > 0){
		        		hasimage = true;
		        		imagedone = false;
		        		if(isOnline()){
		        			Application.toast_long(getResources().getString(R.string.downloading_image));
		        			try_load_image(false);
		        		}else{
		        			Application.toast_short(getResources().getString(R.string.getonline_toseeimage));
		        		}
		        		timer    = new Timer();
		        		timer.schedule(new TimerTask() {
		        			@Override
		        			public void run() { 
		        				TimerMethod();
		        			}
		        		}, 0, 2000);
		        	}else{
		        		// No image and no url: hide the picture section and start no timer.
		        		ln_iv.setVisibility(View.GONE);
		        	}
		        }
			}
		}else{
			lat = getIntent().getExtras().getDouble("lat");
			lon = getIntent().getExtras().getDouble("lon");
			ed_lat.setText(String.valueOf(lat));
	        ed_lon.setText(String.valueOf(lon));
	        findViewById(R.id.lnpic).setVisibility(View.GONE);
	        findViewById(R.id.lncomment).setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The timer is created only in onCreate, so after a pause no more retries happen for this
		// instance.
		if(timer != null){
			timer.cancel();
		}
	}
	
	/**
	 * obj is set only on the hasid path; MainActivity reads the static showit and id, and
	 * CLEAR_TOP brings an existing MainActivity forward, dropping the activities above it.
	 */
	public void show(View v){
		Intent i = new Intent(Location_display.this,MainActivity.class);
		MainActivity.showit = true;
		MainActivity.id = obj.id;
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);	
	}
	
	public void cancel(View v){
		onBackPressed();
	}
	
	/**
	 * Posted through runOnUiThread, so the flag checks and view updates run on the main thread
	 * rather than the Timer thread.
	 */
	private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
        	if(hasimage && !imagedone && !running_inbackground)
        		try_load_image(true);
           }
        };
        
    private void TimerMethod()
    {
        this.runOnUiThread(Timer_Tick);
    }
    
    
	/**
	 * Queries "Locations" by objectId = obj.url. A hit replaces the description from the server,
	 * shows the progress bar and downloads the "image" file. Success saves it with updateById,
	 * which also rewrites lat, lon, description and has_image = 1, then shows it and sets
	 * LocationLists.edited. Each error path clears running_inbackground, so the next tick retries.
	 */
	private void try_load_image(boolean show_trying_message){
		
		if(show_trying_message)
			tryed = false;
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Locations");
		query.whereEqualTo("objectId", obj.url);
		running_inbackground = true;
		query.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> msgList, ParseException e) {
				if (e == null) {
					if(msgList.size() > 0){
						ParseObject ps = msgList.get(0);
						obj.description = ps.getString("description");
						ed_desc.setText(obj.description);
						ParseFile fileObject = ps.getParseFile("image");
						
						progress1.setProgress(0);
						progress1.setVisibility(View.VISIBLE);
						
						fileObject.getDataInBackground(new GetDataCallback() {
							@Override
							public void done(byte[] bytes, ParseException e) {
								if (e == null) {
									progress1.setVisibility(View.INVISIBLE);
									obj.image = bytes;
									z_dbAdapter db = new z_dbAdapter(Location_display.this);
									db.createDatabase();
									db.open();
									db.updateById(obj);
									db.close();
									iv_pic.setImageBitmap(getImage(obj.image));
									imagedone = true;
									set_iv_pic_tap();
									running_inbackground = false;
									LocationLists.edited = true;
								} else {
									running_inbackground = false;
									progress1.setVisibility(View.INVISIBLE);
									Application.toast_short(getResources().getString(R.string.downloadimageerror));
								}
							}
						}, new ProgressCallback() {
							@Override
							public void done(Integer integer) {
								// Fills the progress bar as the file downloads.
								progress1.setProgress(integer);
							}
						});
					}
				}else{
					running_inbackground = false;
					Application.toast_short(getResources().getString(R.string.downloadimageerror));
				}
			}
		});
		
	}
	
	/**
	 * Attached only once a picture is on screen; opens the full view for this row id.
	 */
	private void set_iv_pic_tap(){
		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Location_display.this,TouchimageViewActivity.class);
				i.putExtra("id", id);
				startActivity(i);
			}
		});
	}
	
	public boolean isOnline() {
		ConnectivityManager cm =
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// True when the active network is connected or connecting; false when there is no active
		// network.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
		
	private void init(){
		progress1  = (ProgressBar)findViewById(R.id.progress1);
		progress1.setVisibility(View.INVISIBLE);
		
		ln_iv      = (LinearLayout)findViewById(R.id.ln_iv);
		iv_pic     = (ImageView)findViewById(R.id.iv_pic);
		ed_desc    = (EditText)findViewById(R.id.ed_desc);
		ed_lat     = (EditText)findViewById(R.id.ed_lat);
		ed_lon     = (EditText)findViewById(R.id.ed_lon);
		// Loaded from assets on each onCreate; the same face goes to all five labels.
		Typeface font    = Typeface.createFromAsset(getAssets(), "fonts/koodak.TTF");
		TextView tv1     = (TextView)findViewById(R.id.tv1);
		TextView tv2     = (TextView)findViewById(R.id.tv2);
		TextView tv3     = (TextView)findViewById(R.id.tv3);
		tv_show  = (TextView)findViewById(R.id.tv_show);
		TextView tv_cancel  = (TextView)findViewById(R.id.tv_cancel);
		
		tv1.setTypeface(font);
		tv2.setTypeface(font);
		tv3.setTypeface(font);
		tv_show.setTypeface(font);
		tv_cancel.setTypeface(font);
		
	}//init
		
	public static Bitmap getImage(byte[] image) {
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}
	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG at quality 60; not called in this file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
		return stream.toByteArray();
	}
	
	public void back(View v){
		onBackPressed();
	}

}
