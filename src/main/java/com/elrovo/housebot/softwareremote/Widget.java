/*
 * An app widget provider that, for every placed widget whose saved client name and server address
 * are both non-empty, creates a helper through the shared HelperFactory, fills in those names and
 * initializes it. onUpdate and MakeSureWidgetIsStillAlive use the same guard, so a helper is
 * created only when the factory has none for that widget id. A repeating one-minute alarm that
 * broadcasts ACTION_WATCHDOG_OF_SERVICE, and screen-on broadcasts, both start a pass over every
 * widget id the host reports and recreate missing helpers. Actions made of ACTION_WIDGET_CLICKED
 * plus a widget id open MainActivity, and onDeleted removes the preferences and tears the helper
 * down.
 */
package com.elrovo.housebot.softwareremote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class Widget extends AppWidgetProvider {
    /**
     * Holds the most recently created helper; whether a helper exists is always decided by asking
     * the factory, not by this field.
     */
    private MainHelper m_helper = null;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            //Initially create the helper bound to this Widget with ID appWidgetId
            String szTag = "Widget:" + appWidgetId;
            HelperFactory.gHelperFactory.TraceMessageToCloud(szTag, "Widget onUpdate called. ");

            String szClientName = WidgetConfigureActivity.loadPref(WidgetConfigureActivity.PREF_CLIENT_NAME, context, appWidgetId);
            String szServerAddress = WidgetConfigureActivity.loadPref(WidgetConfigureActivity.PREF_SERVER_ADDRESS, context, appWidgetId);

            // loadPref returns "" for unset keys, so length() is safe here; an empty name means
            // the widget is still being configured, and an existing helper means a repeated
            // onUpdate must not create a second one.
            if (szClientName.length() != 0 && szServerAddress.length() != 0 && HelperFactory.gHelperFactory.GetHelper(appWidgetId) == null) {
                // The watchdog alarm uses the same request code and intent each time with
                // FLAG_UPDATE_CURRENT, so calling this again replaces the alarm rather than adding
                // another.
                setServiceWatchdogTimer(context, true);
                // The names must be stored on the helper before Initialize runs, and the helper is
                // given the application context so it is not tied to this short-lived broadcast
                // context.
                m_helper = HelperFactory.gHelperFactory.CreateHelper(appWidgetId, context.getApplicationContext());
                m_helper.m_szClientName = szClientName;
                m_helper.m_szServerAddress = szServerAddress;
                m_helper.Initialize(context.getApplicationContext(), appWidgetId);

                // Listen for screen on events so stopped widgets can be brought back.
                IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                // ACTION_SCREEN_ON is only delivered to receivers registered at runtime, so this
                // registration is what routes screen-on events into onReceive.
                context.getApplicationContext().registerReceiver(this, screenStateFilter);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        // Additionally, call the Destroy method for the helper bound to it.
        int widgetCount = appWidgetIds.length;
        for (int i = 0; i < widgetCount; i++) {
            String szTag = "Widget:" + appWidgetIds[i];
            HelperFactory.gHelperFactory.TraceMessageToCloud(szTag, "Widget onDeleted called for Widget ID: " + appWidgetIds[i]);

            WidgetConfigureActivity.deletePrefs(context, appWidgetIds[i]);

            // RemoveHelper returns null when no helper was running for this id, for example when
            // the widget was never configured; otherwise the connection is closed first, then the
            // helper is destroyed and its theme cleaned up.
            MainHelper helper = HelperFactory.gHelperFactory.RemoveHelper(appWidgetIds[i], context);
            if (helper != null) {
                helper.CloseIPConnection();
                helper.Destroy();
                helper.CleanupTheme();
            }
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        HelperFactory.gHelperFactory.TraceMessageToCloud("Widget onEnabled called");
        Log.i("Widget", "onEnabled Called");
    }

    @Override
    public void onDisabled(Context context) {
        HelperFactory.gHelperFactory.TraceMessageToCloud("Widget onDisabled called");
        Log.i("Widget", "onDisabled Called");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts to onUpdate, onDeleted
        // and the other callbacks; the custom actions below are handled in addition.
        super.onReceive(context, intent);
        if (intent != null) {
            String szAction = intent.getAction();
            if (szAction != null) {
                if (Intent.ACTION_SCREEN_ON.equals(szAction)) {
                    HelperFactory.gHelperFactory.TraceMessageToCloud("Widget onReceive called.  Action = " + szAction + ". GlobalHelperFactory is " + (HelperFactory.gHelperFactory == null ? "dead" : HelperFactory.gHelperFactory.GetNumberOfRunningWidets()));
                }
                if (szAction.startsWith(ACTION_WIDGET_CLICKED)) {
                    // The widget id is the text after the prefix: an action ending in "CLICKED_42"
                    // yields id 42.
                    int iAppWidgetId = Integer.parseInt(intent.getAction().substring(ACTION_WIDGET_CLICKED.length()));
                    // Restarts the helper of the clicked widget if it had been stopped, before any
                    // activity is launched.
                    MakeSureWidgetIsStillAlive(iAppWidgetId, context);
                    String szClientName = WidgetConfigureActivity.loadPref(WidgetConfigureActivity.PREF_CLICK_CLIENT_NAME, context, iAppWidgetId);
                    // An empty launch client name makes a click only revive the widget, without
                    // opening an activity.
                    if (szClientName != null && szClientName.length() > 0) {
                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("com.elrovo.housebot.softwareremote.shortcut.client_name", szClientName);
                        i.putExtra("com.elrovo.housebot.softwareremote.shortcut.server_address", WidgetConfigureActivity.loadPref(WidgetConfigureActivity.PREF_SERVER_ADDRESS, context, iAppWidgetId));
                        context.startActivity(i);
                    }
                } else if (ACTION_WATCHDOG_OF_SERVICE.equals(szAction) || Intent.ACTION_SCREEN_ON.equals(szAction)) {
                    // Recreate the helpers of widgets that have been stopped; the host, not the
                    // helper map (empty after a restart), knows which widgets are placed.
                    for (int iAppWidgetId : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, Widget.class))) {
                        // Ids of -1 are skipped before the restart check.
                        if (iAppWidgetId != -1)
                            MakeSureWidgetIsStillAlive(iAppWidgetId, context);
                    }
                }
            }
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        HelperFactory.gHelperFactory.TraceMessageToCloud("Widget onRestored called");
    }

    /**
     * Same creation steps and guard as onUpdate, but without registering the screen-on receiver.
     */
    private void MakeSureWidgetIsStillAlive(int iAppWidgetId, Context context) {
        String szClientName = WidgetConfigureActivity.loadPref(WidgetConfigureActivity.PREF_CLIENT_NAME, context, iAppWidgetId);
        String szServerAddress = WidgetConfigureActivity.loadPref(WidgetConfigureActivity.PREF_SERVER_ADDRESS, context, iAppWidgetId);
        //if the widget was already initialized and stopped we have to recreate the helper; one
        //still being configured has no names yet and is left to onUpdate
        if (szClientName.length() != 0 && szServerAddress.length() != 0 && HelperFactory.gHelperFactory.GetHelper(iAppWidgetId) == null) {
            setServiceWatchdogTimer(context, true);
            m_helper = HelperFactory.gHelperFactory.CreateHelper(iAppWidgetId, context.getApplicationContext());
            m_helper.m_szClientName = szClientName;
            m_helper.m_szServerAddress = szServerAddress;
            m_helper.Initialize(context.getApplicationContext(), iAppWidgetId);
        }
    }

    public static final String ACTION_WATCHDOG_OF_SERVICE = "RemoteWidgetWatchDog";
    public static final String ACTION_WIDGET_CLICKED = "com.elrovo.housebot.softwareremote.CLICKED_";

    public void setServiceWatchdogTimer(Context ctx, boolean bSet) {
        Intent intent = new Intent();
        intent.setAction(ACTION_WATCHDOG_OF_SERVICE);
        intent.setClass(ctx, Widget.class);

        // Request code 0 and an identical intent make set and cancel refer to the same
        // PendingIntent.
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        int iMinutes = 1;
        if (bSet) {
            // Set repeat
            long triggerTime = System.currentTimeMillis();
            // 1 * 60 * 1000 = 60000 ms, so the first alarm fires one minute from now and then
            // repeats every minute.
            long delay = iMinutes * 60 * 1000; // every minute
            // RTC alarms do not wake the device; a due alarm fires when the device is next awake.
            am.setRepeating(AlarmManager.RTC, triggerTime + delay, delay, sender);
        } else {
            // Cancel it
            am.cancel(sender);
        }
    }
}
