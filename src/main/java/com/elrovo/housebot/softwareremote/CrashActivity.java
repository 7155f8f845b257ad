package com.elrovo.housebot.softwareremote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the stack trace of a crash and lets the user
 * send it by e-mail.
 */
public class CrashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crashreport);

		// When the extra is missing, the text view shows nothing.
		String szText = getIntent().getStringExtra("stacktrace");

		// set the contents of the crash report dialog!
		TextView tv = (TextView) findViewById(R.id.txtCrash);
		tv.setText(szText);

	}

	public void btnSend_Click(View v) {

		TextView tv = (TextView) findViewById(R.id.txtCrash);

		// The mailto: SENDTO offers only e-mail apps. The body is the current text of the view,
		// not the original extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto","support@remote-app.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, "HouseBot Remote Crash Report");
		intent.putExtra(Intent.EXTRA_TEXT, tv.getText().toString());
		startActivity(Intent.createChooser(intent, "Send error to author..."));
	}

}
