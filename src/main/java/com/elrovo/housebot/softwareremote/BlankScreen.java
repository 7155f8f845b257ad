/*
 * A full-screen blank activity that closes itself on the first touch and whenever it is paused.
 */
package com.elrovo.housebot.softwareremote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

public class BlankScreen extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		nightMode(true);
		setContentView(R.layout.activity_blank);
	}

	private void nightMode(boolean nm) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch closes the activity. Returning true keeps the event away from every view in
		// the layout.
		super.onBackPressed();
		return true;
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Closing on pause means the blank screen does not remain in the back stack once the user
		// leaves it.
		super.onBackPressed();
	}


}
