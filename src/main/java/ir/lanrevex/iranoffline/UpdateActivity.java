package ir.lanrevex.iranoffline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows an app update whose name, description and file path are read from the "UserInfo" shared
 * preferences. Install records KEY_UPDATE_INSTALLED and passes the file to the package installer
 * through an ACTION_VIEW intent. Cancel records KEY_DO_NOT_INSTALL_UPDATE and opens MainActivity.
 * A hidden menu layout, shown and hidden by a button, links to the map, GPS settings and an about
 * entry.
 */
public class UpdateActivity extends Activity 
{
	TextView updateFarayabHeaderTextView;
	Button cancelButton;
	Button installButton;
	TextView updateNameTextView;
	TextView updateDescriptionTextView;
	LinearLayout mainMenuLayout;
	SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		// Missing keys show as empty text in the name and description fields.
		preferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		mainMenuLayout = (LinearLayout)findViewById(R.id.mainMenuLayout);
		mainMenuLayout.setVisibility(View.GONE);
		updateFarayabHeaderTextView = (TextView)findViewById(R.id.updateFarayabHeaderTextView);
		updateFarayabHeaderTextView.setTypeface(ContextUtil.getBoldTypeface(UpdateActivity.this));
		cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setTypeface(ContextUtil.getDefaultTypeface(UpdateActivity.this));
		installButton = (Button)findViewById(R.id.installButton);
		installButton.setTypeface(ContextUtil.getDefaultTypeface(UpdateActivity.this));
		updateDescriptionTextView = (TextView)findViewById(R.id.updateDescriptionTextView);
		updateDescriptionTextView.setTypeface(ContextUtil.getDefaultTypeface(UpdateActivity.this));
		updateDescriptionTextView.setText(preferences.getString("KEY_UPDATE_DESCRIPTION", ""));
		updateNameTextView = (TextView)findViewById(R.id.updateNameTextView);
		updateNameTextView.setTypeface(ContextUtil.getDefaultTypeface(UpdateActivity.this));
		updateNameTextView.setText(preferences.getString("KEY_UPDATE_NAME", ""));
	}
	public void mainMenuImageButtonOnClick(View v)
	{
		// Toggles between VISIBLE and GONE.
		if (mainMenuLayout.getVisibility() != View.VISIBLE)
			mainMenuLayout.setVisibility(View.VISIBLE);
		else
			mainMenuLayout.setVisibility(View.GONE);
	}
	@Override
	public void onBackPressed() 
	{
		// An open menu is hidden first as INVISIBLE, which keeps its layout space, and only the
		// next back press leaves.
		if (mainMenuLayout.getVisibility() == View.VISIBLE)
			mainMenuLayout.setVisibility(View.INVISIBLE);
		else
			super.onBackPressed();
	}
	public void menuMapOnClick(View v)
	{
		Intent mapIntent = new Intent(UpdateActivity.this, MainActivity.class);
		startActivity(mapIntent);
	}
	/**
	 * Empty, so tapping the about entry does nothing.
	 */
	public void menuAboutUsOnClick(View v)
	{
		
	}
	public void menuEnableGpsOnClick(View v)
	{
		// Opens the system location-source settings screen.
		Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
   	}
	public void installButtonOnClick(View v)
	{
		String filePath = preferences.getString("KEY_UPDATE_FILE_PATH", "");
		preferences.edit().putBoolean("KEY_UPDATE_INSTALLED", true).commit();
		Intent updateInstallIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK starts the installer in its own task.
		updateInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		updateInstallIntent.setDataAndType( Uri.parse("file://" + filePath),"application/vnd.android.package-archive");
		finish();
		startActivity(updateInstallIntent);
	}
	public void cancelButtonOnClick(View v)
	{
		// The flag is committed before MainActivity opens.
		preferences.edit().putBoolean("KEY_DO_NOT_INSTALL_UPDATE", true).commit();
		Intent homeIntent = new Intent(this, MainActivity.class);
		startActivity(homeIntent);
	}
}
