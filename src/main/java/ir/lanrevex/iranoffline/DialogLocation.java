/*
 * Menu activity that stores the tapped option in the static clickedItem and closes itself. csms
 * sets 0, cdel 1, csee 2, cadd 3 and ccopy 4, while back leaves -1, so other code can read the
 * choice after this screen is gone.
 */
package ir.lanrevex.iranoffline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.lanrevex.iranoffline.app.Application;

public class DialogLocation extends Activity {

	/**
	 * Reset to -1 in onCreate so a choice from an earlier showing cannot carry over.
	 */
	public static int clickedItem = -1;
	public static Activity ac;
	TextView tv_sms;
	TextView tv_del;
	TextView tv_see;
	TextView tv_add;
	TextView tv_copy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_location);
		
		ac = this;
		
		init();
		
		clickedItem = -1;
		
					
	}

	public void csms(View v){
		clickedItem = 0;
		onBackPressed();
	}
	
	public void cdel(View v){
		clickedItem = 1;
		onBackPressed();
	}
	
	public void csee(View v){
		clickedItem = 2;
		onBackPressed();
	}
	public void cadd(View v){
		clickedItem = 3;
		onBackPressed();
	}
	public void ccopy(View v){
		clickedItem = 4;
		onBackPressed();
	}
	
	public void back(View v){
		onBackPressed();
	}
	
	private void init(){
		tv_add  =  (TextView)findViewById(R.id.tv_add);
		tv_del  =  (TextView)findViewById(R.id.tv_del);
		tv_see  =  (TextView)findViewById(R.id.tv_see);
		tv_sms  =  (TextView)findViewById(R.id.tv_sms);
		tv_copy  =  (TextView)findViewById(R.id.tv_copy);
		
		tv_copy.setTypeface(Application.font);
		tv_add.setTypeface(Application.font);
		tv_del.setTypeface(Application.font);
		tv_see.setTypeface(Application.font);
		tv_sms.setTypeface(Application.font);
		
		// When MainActivity.locationType is 2, the delete label uses the delsavedloc text and the
		// add option and its vadd view are hidden, so cadd cannot be tapped.
		if(MainActivity.locationType == 2){
			tv_del.setText(getResources().getString(R.string.delsavedloc));
			tv_add.setVisibility(View.GONE);
			findViewById(R.id.vadd).setVisibility(View.GONE);
		}
	}
	
}
