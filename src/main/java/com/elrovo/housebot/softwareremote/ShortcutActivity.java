/*
 * Lets the user build a home-screen shortcut that opens MainActivity for a given server address
 * and client name. The three edit-text values are checked for emptiness. The launch intent and its
 * name and icon are then returned to the caller through setResult using the legacy shortcut
 * extras.
 */
package com.elrovo.housebot.softwareremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class ShortcutActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcut);
	}
	
    public void onClickCreateShortcut(View view) 
    {
    	// Line breaks are stripped and surrounding spaces trimmed before the empty check, so input
    	// of only spaces or newlines counts as empty. The shortcut name is not trimmed, so a name
    	// of only spaces passes.
    	String szClientName = ((EditText)findViewById(R.id.editTextClientName)).getText().toString().replaceAll("[\n\r]", "").trim();
    	String szSCName = ((EditText)findViewById(R.id.editTextSCName)).getText().toString();
    	String szIPAddress = ((EditText)findViewById(R.id.editTextServerAddress)).getText().toString().replaceAll("[\n\r]", "").trim();
    	
    	if (szSCName.isEmpty() || szIPAddress.isEmpty() || szClientName.isEmpty())
    	{	// Don't allow these to be left empty
    		new AlertDialog.Builder(this).
			setTitle("Missing Fields").
			setMessage("You must enter values for all fields.").
			setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{	// Nothing to do here
				}
			}).show();
    	}
    	else
    	{	// Create the shortcut now
    		Intent shortcutIntent = new Intent(this, MainActivity.class);
    		shortcutIntent.putExtra("com.elrovo.housebot.softwareremote.shortcut.name", szSCName);
    		// The extra keys must match the ones CheckSettings reads in MainActivity. Line breaks
    		// are stripped and the values trimmed when read, before the empty check above.
    		shortcutIntent.putExtra("com.elrovo.housebot.softwareremote.shortcut.client_name", szClientName.replaceAll("[\n\r]", "").trim());
    		shortcutIntent.putExtra("com.elrovo.housebot.softwareremote.shortcut.server_address", szIPAddress.replaceAll("[\n\r]", "").trim());

    	    Intent intent = new Intent();
    	    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    	    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, szSCName);
    	    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
    	    // The caller receives the shortcut definition as the RESULT_OK data; this activity
    	    // then closes.
    	    setResult(RESULT_OK, intent);
    	    ShortcutActivity.this.finish();
    	}
    }
    
}
