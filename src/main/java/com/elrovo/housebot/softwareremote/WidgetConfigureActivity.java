/*
 * An activity shown when a widget is placed, which reads the widget id from its launching intent
 * and collects a client name, a launch client name and a server address. After validation it
 * stores the three values in private SharedPreferences under keys ending in the widget id. It then
 * broadcasts an update to Widget, so that onUpdate finds the values and starts a helper. The
 * result starts as canceled, so leaving the screen any other way cancels placement. The static
 * loadPref and deletePrefs read and remove the same keys for Widget.
 */
package com.elrovo.housebot.softwareremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class WidgetConfigureActivity extends Activity {

    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the extra; it is appended to each preference
     * key.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            final Context context = WidgetConfigureActivity.this;

            // When the button is clicked, save the string in our prefs and return that they
            // clicked OK.
            String szClientName = ((EditText) findViewById(R.id.editTextClientName)).getText().toString().replaceAll("[\n\r]", "").trim();
            // Line breaks are removed before trimming; the launch name is not required, and
            // leaving it empty disables launching on click.
            String szClickClientName = ((EditText) findViewById(R.id.editTextAppLaunchName)).getText().toString().replaceAll("[\n\r]", "").trim();
            String szServerAddress = ((EditText) findViewById(R.id.editTextServerAddress)).getText().toString().replaceAll("[\n\r]", "").trim();
            // Both the widget client name and the server address must be non-empty, because Widget
            // skips helper creation when either is empty.
            if (szServerAddress.isEmpty() || szClientName.isEmpty()) {
                new AlertDialog.Builder(WidgetConfigureActivity.this)
                        .setTitle("Missing Fields")
                        .setMessage("You must enter values for all fields.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                return;
            }

            // Because an empty client name was already rejected, this only triggers when both
            // names are the same non-empty text.
            if (szClientName.equals(szClickClientName)) {
                new AlertDialog.Builder(WidgetConfigureActivity.this)
                        .setTitle("Duplicate Name")
                        .setMessage("The Widget client and Launch client must be different.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                return;
            }

            // Rejects a client name that the factory reports as already used by a running theme.
            if (HelperFactory.gHelperFactory.IsThereARunningThemeWithThisName(szClientName)) {
                new AlertDialog.Builder(WidgetConfigureActivity.this)
                        .setTitle("Duplicate Client")
                        .setMessage("Only one instance of a specific named client can run at a time.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                return;
            }

            SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            // Keys are the prefix plus the widget id, so widget 7 stores its client name under
            // PREF_CLIENT_NAME followed by "7".
            prefs.putString(PREF_CLIENT_NAME + mAppWidgetId, szClientName);
            prefs.putString(PREF_SERVER_ADDRESS + mAppWidgetId, szServerAddress);
            prefs.putString(PREF_CLICK_CLIENT_NAME + mAppWidgetId, szClickClientName);
            // commit writes synchronously, so the values are saved before the update broadcast
            // below can reach onUpdate.
            prefs.commit();

            // It is the responsibility of the configuration activity to update the app widget
            Intent intent = new Intent(context, Widget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = {mAppWidgetId};
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            // Sends ACTION_APPWIDGET_UPDATE for this one id straight to Widget, which runs
            // onUpdate and creates the helper now that its preferences exist.
            sendBroadcast(intent);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            Uri data = ContentUris.withAppendedId(Uri.EMPTY, mAppWidgetId);
            intent.setData(data);
            // The host expects the placed widget id back in EXTRA_APPWIDGET_ID with RESULT_OK to
            // accept the widget.
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    /**
     * Name of the preferences file shared by every widget; entries are told apart only by the id
     * suffix on each key.
     */
    private static final String PREFS_NAME = "com.elrovo.housebot.softwareremote.Widget";
    static final String PREF_CLIENT_NAME = "com.elrovo.housebot.softwareremote.widget.client_name";
    static final String PREF_SERVER_ADDRESS = "com.elrovo.housebot.softwareremote.widget.server_address";
    static final String PREF_CLICK_CLIENT_NAME = "com.elrovo.housebot.softwareremote.widget.click_client_name";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        // Set the view layout resource to use.
        setContentView(R.layout.widget_configure);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        // The listener is attached before the id is known; if the id is missing, the activity
        // finishes below and the click cannot be made.
        findViewById(R.id.buttonDone).setOnClickListener(mOnClickListener);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The result is still RESULT_CANCELED here, so the host drops the widget.
            finish();
        }
    }

    // Read the preference from the SharedPreferences object for this widget.
    // If there is no preference saved, return an empty string
    static String loadPref(String szPrefName, Context context, int appWidgetId) {
        // Returns "" instead of null so callers can call length() directly on the result.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String szRet = prefs.getString(szPrefName + appWidgetId, null);
        if (szRet != null) {
            return szRet;
        }
        return "";
    }

    static void deletePrefs(Context context, int appWidgetId) {
        // Removes all three keys for this widget in one edit, matching the three values saved on
        // Done.
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_CLIENT_NAME + appWidgetId);
        prefs.remove(PREF_SERVER_ADDRESS + appWidgetId);
        prefs.remove(PREF_CLICK_CLIENT_NAME + appWidgetId);
        prefs.commit();
    }
}
