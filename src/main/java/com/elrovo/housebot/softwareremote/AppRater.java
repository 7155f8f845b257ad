/*
 * Asks the user to rate the app once both enough launches and enough days have passed.
 * app_launched counts launches and records the first launch time in the private preferences file
 * "apprater4". showRateDialog receives the same editor, so its buttons write to the file that
 * app_launched also commits. Rating or declining sets "dontshowagain2", which ends all counting.
 * "Remind me later" changes nothing, so the next launch prompts again.
 */
package com.elrovo.housebot.softwareremote;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater
{
    private final static String APP_PNAME = "com.elrovo.housebot.softwareremote";
    private final static String APP_TITLE = "HouseBot Remote";

    private final static int DAYS_UNTIL_PROMPT = 4;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater4", Context.MODE_PRIVATE);
        // Once the flag is set, the method returns before touching the counter or the first-launch
        // time.
        if (prefs.getBoolean("dontshowagain2", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment the launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get the date the app is first launched
        Long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero marks a first launch that was never recorded, so the current time is stored only
        // once.
        if (date_firstlaunch == 0)
        {
            date_firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstlaunch);
        }

        //  Wait at least n days before opening the dialog, and at least n launches.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT)
        {
            // The delay is computed in int milliseconds: 4 days is 345,600,000 ms. A delay above
            // about 24 days would exceed the int range.
            if (System.currentTimeMillis() >= date_firstlaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
            {
                // show() does not wait for a button, so the counter is committed below while the
                // dialog is still open.
                showRateDialog(mContext, editor);
            }
        }

        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, not density-scaled units.
        params.setMargins(50, 10, 50, 0);
        params.gravity = Gravity.CENTER;

        TextView tv = new TextView(mContext);
        tv.setText("If you like " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");
        tv.setWidth(240);
        tv.setPadding(20, 0, 0, 40);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("Rate " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                editor.putBoolean("dontshowagain2", true);
                editor.commit();
                try
                {
                    // The market: scheme needs a store app. Without one, startActivity throws
                    // ActivityNotFoundException and the web store address is opened instead.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                }
                catch (ActivityNotFoundException anfe)
                {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
                }
                dialog.dismiss();
            }
        });
        ll.addView(b1, params);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // No preference changes, so the counter stays at or above the threshold and any
                // later launch past the day limit prompts again.
                dialog.dismiss();
            }
        });
        ll.addView(b2, params);

        Button b3 = new Button(mContext);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (editor != null)
                {
                    editor.putBoolean("dontshowagain2", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3, params);

        dialog.setContentView(ll);
        dialog.show();

    }

}
