/*
 * Lets the user edit the server address and client name, both kept in the default shared
 * preferences as "server_ip" and "client_name". Both fields are prefilled from the stored values,
 * and an animation slides a finger image to hint at the gesture. OK and Back both save the trimmed
 * text. Only OK sets RESULT_OK; Back leaves the default result.
 */
package com.elrovo.housebot.softwareremote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

public class InitialSetupActivity extends Activity 
{

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_setup);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String szIP = prefs.getString("server_ip", "");
		String szClientName = prefs.getString("client_name", "");
		
		EditText edit = (EditText) findViewById(R.id.editTextClientName);
		edit.setText(szClientName);
		edit = (EditText) findViewById(R.id.editTextServerAddress);
		edit.setText(szIP);

        ImageView fingerImage = (ImageView)findViewById(R.id.imageViewFinger);

        // animate
        TranslateAnimation anim = new TranslateAnimation(0, 400,0, 0);
        anim.setDuration(4000);
        // Three repeats after the first run make the 400 px slide play four times, about 16
        // seconds, each time restarting from the left.
        anim.setRepeatCount(3);
        anim.setRepeatMode(Animation.RESTART);
        fingerImage.startAnimation(anim);


	}

	/** Called when the user clicks the OK button */
	public void onClickOK(View view) {
		SaveChanges();
		setResult(RESULT_OK);
		// Calls the superclass directly because the overridden onBackPressed would save a second
		// time.
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() { 
		// Saving on Back keeps edits even though the caller sees no RESULT_OK.
		SaveChanges();
		super.onBackPressed(); 
	}
	
	private void SaveChanges()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor ed = prefs.edit();
	    
		EditText edit = (EditText) findViewById(R.id.editTextServerAddress);
		// Line breaks are removed before trimming; e.g. " host\n" becomes "host".
		String newValue = edit.getText().toString().replaceAll("[\n\r]", "").trim();
	    ed.putString("server_ip", newValue);
		
		edit = (EditText) findViewById(R.id.editTextClientName);
		newValue = edit.getText().toString().replaceAll("[\n\r]", "").trim();
	    ed.putString("client_name", newValue);
	    
	    // apply writes to disk in the background. The in-memory values are visible to the next
	    // reader at once.
	    ed.apply();
	}	

}
