package com.elrovo.housebot.softwareremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Asks for this remote's name, either typed or chosen from names saved earlier. The chosen name is
 * written to MainHelper.gMainHelper.m_szClientName.
 */
public class ClientNamePrompt extends Activity 
{
	private boolean m_bHasList = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_name_prompt);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		Set<String> setList = prefs.getStringSet("client_name_list", new HashSet<String>());
		
		// Without saved names, the selection widgets are hidden and a typed name becomes
		// mandatory.
		if (setList.isEmpty()) {
			m_bHasList = false;
			findViewById(R.id.textViewSelectName).setVisibility(View.GONE);
			findViewById(R.id.textViewOR).setVisibility(View.GONE);
			findViewById(R.id.spinnerList).setVisibility(View.GONE);
			findViewById(R.id.viewDivider).setVisibility(View.GONE);
		} else {
			m_bHasList = true;
			findViewById(R.id.imageViewLogo).setVisibility(View.GONE);

			NoDefaultSpinner spinner = (NoDefaultSpinner)findViewById(R.id.spinnerList);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>(setList));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// Passing false means no animation. Because the listener is attached only afterwards,
			// this initial selection does not close the prompt by itself.
			spinner.setSelection(0, false);

			// Picking an entry closes the prompt immediately, without pressing OK.
			spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
		}
	}

	public void onClickOK(View v) {
		// the save changes routine shows an alert dialog if the user didn't provide the info we need
		if (SaveChanges()) {
			// setResult tells the calling window that the user confirmed the prompt!
			setResult(RESULT_OK);
			// this ends this activity
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Stores the entered or selected client name; returns false if no name is available.
	 */
	private boolean SaveChanges() {

		EditText et = (EditText) findViewById(R.id.editClientName);
		// Line breaks are removed and the text is trimmed, so input that is only whitespace counts
		// as empty.
		String clientName = et.getText().toString().replaceAll("[\n\r]", "").trim();

		if (clientName.isEmpty()) {
			if (!m_bHasList) {
				// alert dialog, you must enter a name for this device!
				new AlertDialog.Builder(this)
						.setTitle("Missing Remote Name")
						.setMessage("You must enter a name for this Software Remote.")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						})
						.show();

				return false;
			} else {
				// no name entered, use the selection from the list
				NoDefaultSpinner spinner = (NoDefaultSpinner) findViewById(R.id.spinnerList);
				// With a list present and nothing typed, the spinner's current entry is used.
				clientName = (String) spinner.getSelectedItem();
			}
		} else {
			// we need to add this to the list of client names
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor ed = prefs.edit();

			// The set stores a typed name that already exists only once.
			Set<String> setList = prefs.getStringSet("client_name_list", new HashSet<String>());

			// the stored set must not be modified, so copy those strings
			Set<String> append = new HashSet<String>(setList);
			// + your new string
			append.add(clientName);
			// save your result
			ed.putStringSet("client_name_list", append);
			ed.apply();
		}

		// Typed text always wins over the spinner selection.
		MainHelper.gMainHelper.m_szClientName = clientName;

		return true;
	}


	public class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {

		private ClientNamePrompt m_parentActivity = null;

		public SpinnerItemSelectedListener(ClientNamePrompt parent) {
			this.m_parentActivity = parent;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// An item was selected, use it as the client name
			String szSelection = (String)parent.getItemAtPosition(pos);
			MainHelper.gMainHelper.m_szClientName = szSelection;

			// setResult tells the calling window that the user confirmed the prompt!
			setResult(RESULT_OK);
			// this ends this activity
			m_parentActivity.onBackPressed();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
