/*
 * Hosts the remote's single main screen: a drawer layout holding the current skin panel, a
 * slide-out left drawer with a status message list, version text and links, and the first-run
 * setup flow. onCreate creates the shared MainHelper and either starts full initialization at once
 * or defers it. It is deferred when CheckSettings launches a setup prompt, and onActivityResult
 * then calls Initialize and AppInitialize. Panels supplied by the theme replace one another inside
 * m_drawerLayout through SetCurrentPanel. Status text from any thread goes through DisplayMessage,
 * which posts to the helper's handler when called off the thread that created the activity.
 */
package com.elrovo.housebot.softwareremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.FixedDrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elrovo.housebot.softwareremote.Network.ClientAddValueToListMessage;
import com.elrovo.housebot.softwareremote.Theme.Skin;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity 
{	
	public MainHelper m_Helper = null;
	/**
	 * Last MainActivity instance created, set in onCreate. SmallerArrayAdapter reads it for
	 * display metrics, and onCreate checks it to detect a re-creation.
	 */
	public static MainActivity gMainActivity;
	
	private FixedDrawerLayout m_drawerLayout;
	private RelativeLayout m_leftRL;
	private Skin m_skinCurrentPanel = null;
	public ListView m_listviewStatus;
	public ArrayAdapter m_adapterStatus;
	/**
	 * Backing list for m_adapterStatus, so adding to the adapter grows this list.
	 */
	private List<String> m_listStatusMessages = new ArrayList<String>();
	/**
	 * Thread id recorded when the activity object is constructed; DisplayMessage compares against
	 * it to decide whether it may touch views directly.
	 */
	private int m_nMainThreadID = android.os.Process.myTid();
	/**
	 * True between Sleep launching BlankScreen and its result returning, so UnBlankScreen only
	 * finishes that activity when it is open.
	 */
	private boolean m_ScreenBlankShowing = false;
	private ProgressDialog m_progressDialog = null;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, and
     * UnBlankScreen passes ACTIVITY_BLANK_SCREEN to finishActivity.
     */
    public final static int ACTIVITY_INITIAL_SETUP = 1;
    public final static int ACTIVITY_CLIENT_NAME_PROMPT = 2;
    public final static int ACTIVITY_BLANK_SCREEN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {            
        super.onCreate(savedInstanceState);
        m_Helper = HelperFactory.gHelperFactory.CreateHelper(-1, this);	// Create main helper first
        m_Helper.SetMainActivity(this);	// Keep reference to our Activity so Helper can use it
        
        // A saved state together with a surviving previous instance means the activity is being
        // re-created. The flag makes AppInitialize skip the one-time WiFi prompt, rating prompt
        // and clip setting.
        if (savedInstanceState != null && gMainActivity != null)
		{
        	m_Helper.m_bReInitializing = true;	// Indicate we are re-initializing the app.  main helper must still be intact
		}

		// Indicate that this is a Main Activity instance and that it's alive
        gMainActivity = this;
        
        m_Helper.SetDebuggable((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)));	// Determines if we are running under debugger
        m_Helper.InitializeLogFile();	// Create the log file if logging is enabled in settings
        
        // Read the user's preference for enabling immersive mode
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean bImmersiveMode = sharedPref.getBoolean("hide_status_bar", false);
		if (bImmersiveMode == true)
		{	// Make activity go full screen
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);				
		}
		m_Helper.LogMessageToFile("onCreate()");
		
		// Check if we have a server address and client name set
		if (CheckSettings() == false)
		{	// No, so just continue with app initialization - otherwise wait for activity result from above launches
			m_Helper.Initialize(MainActivity.this, -1);
	    	AppInitialize();
		}
    }
    
    @Override
    protected void onDestroy() 
    {
    	m_Helper.DisplayMessage("onDestroy(), " + (isFinishing() ? "true" : "false"), 1);
    	m_Helper.CloseIPConnection();
    	
    	// The helper's network connection is closed before it is removed from the factory, and it
    	// is destroyed only at the end, after its last panel position has been read.
    	HelperFactory.gHelperFactory.RemoveHelper(-1, this);
    	
    	super.onDestroy();
    	
    	// Write last primary panel position to shared preferences
    	if (m_Helper.m_ptLastPrimaryPanelPos != null)
    	{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putFloat("position_x", m_Helper.m_ptLastPrimaryPanelPos.x);
			editor.putFloat("position_y", m_Helper.m_ptLastPrimaryPanelPos.y);
			editor.apply();
    	}
    	
    	m_Helper.Destroy();	// Destroy main helper object
    	
    	m_Helper.CleanupTheme();
    	
    }
    
    public RelativeLayout GetMainLayout()
    {
    	return m_Helper.m_mainLayout;
    }
    
    public void SlideOutDrawer()
    {
    	m_drawerLayout.openDrawer(m_leftRL);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// Returning false keeps the options menu from showing, so the menu key opens the left
    	// drawer instead.
    	super.onCreateOptionsMenu(menu);
       	m_drawerLayout.openDrawer(m_leftRL);
    	return false;
    }
    
    public void ShowSettings()
    {
        Intent i = new Intent(getBaseContext(), Preferences.class);
        startActivity(i);    	
    }
    
    /**
     * Takes a View so it can serve as a button click handler; unlike ShowSettings it adds
     * FLAG_ACTIVITY_BROUGHT_TO_FRONT.
     */
    public void onSettings(View view)
    {
        Intent i = new Intent(getBaseContext(), Preferences.class);
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(i);    
    }
    
    public void SetCurrentPanel(Skin panel)
    {
		// A "POP" panel is added over whatever is showing. Any other type first removes the
		// previously stored panel, or on the first call the initial layout set in AppInitialize.
		if (!panel.GetType().equals("POP"))
		{	// Popups are shown on top of the current panel, so only replace non-popup panels
			if (m_skinCurrentPanel != null)
			{
				m_drawerLayout.removeView(m_skinCurrentPanel);
			}
			else
			{
				m_drawerLayout.removeView(m_Helper.m_mainLayout);
			}
		}
		
		// Stored even for popups, so the next non-popup call removes the most recent panel,
		// whatever its type.
		m_skinCurrentPanel = panel;
		
    	try
    	{
    		ScaleSkin(panel);
			Rect rectScreenSize = panel.GetTheme().GetScreenSize();
			// The theme's screen rectangle gives width (right) and height (bottom). The left
			// drawer is then raised so it stays above the newly added panel.
			m_drawerLayout.addView(panel, rectScreenSize.right, rectScreenSize.bottom);
			m_leftRL.bringToFront();
    	}
    	catch(Exception e)
    	{
    		
    	}
    }

    public void RescaleAllSkins(boolean bForceReRender)
    {
    	if (m_Helper != null && m_Helper.GetTheme() != null)
    	{
    		m_Helper.GetTheme().RescaleAllSkins(bForceReRender);
    	}
    }
    
    public void AdjustPanelsForMovementSetting()
    {
    	if (m_Helper != null && m_Helper.GetTheme() != null)
    	{
    		m_Helper.GetTheme().AdjustPanelsForMovementSetting();
    	}
    }
    
    public void ScaleSkin(Skin skin)
    {
    	if (m_Helper != null && m_Helper.GetTheme() != null)
    	{
    		m_Helper.GetTheme().ScaleSkin(skin);
    	}
    }

    /**
     * Finds the server address and client name from the helper first, then from shortcut intent
     * extras, then from preferences. Returns true when it has started a prompt activity, so the
     * caller must defer initialization.
     */
    private boolean CheckSettings()
    {
		String szServerAddress = m_Helper.m_szServerAddress;
		String szClientName = m_Helper.m_szClientName;
		
		if (szServerAddress == null)
		{	// Do we have the server address and client name from a shortcut?
			Intent intent = getIntent();
			szServerAddress = intent.getStringExtra("com.elrovo.housebot.softwareremote.shortcut.server_address");
			szClientName = intent.getStringExtra("com.elrovo.housebot.softwareremote.shortcut.client_name");
		}

		// Preferences default to "", so both strings are non-null past this point when they come
		// from here. For example, a fresh install with no "server_ip" yields "" and opens
		// InitialSetupActivity.
		if (szServerAddress == null)
		{	// No, read from shared preferences
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			szServerAddress = sharedPref.getString("server_ip", "");		
			szClientName = sharedPref.getString("client_name", "");
		}
			
		if (szServerAddress.isEmpty())
		{	// This is the initial app launch so we should prompt user for IP address first
			startActivityForResult(new Intent(this, InitialSetupActivity.class), ACTIVITY_INITIAL_SETUP);
			return (true);
		}
		else if (szClientName.isEmpty())
		{
			// User must provide a client name for this app instance to identify it to server PC
			startActivityForResult(new Intent(this, ClientNamePrompt.class), ACTIVITY_CLIENT_NAME_PROMPT);	// Prompt user to enter client name
			return (true);
		}
		
		return (false);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
      super.onConfigurationChanged(newConfig);

      // On a switch to portrait or landscape the current panel's theme is rescaled; nothing
      // happens before any panel has been set.
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
      	newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
      {
        if (m_skinCurrentPanel != null)
        {
        	m_skinCurrentPanel.GetTheme().Rescale();
        }
      }
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		switch (requestCode) 
		{
		// Both setup prompts complete the initialization deferred by onCreate, whatever resultCode
		// they return.
		case ACTIVITY_INITIAL_SETUP:
	    case ACTIVITY_CLIENT_NAME_PROMPT:
	    	// When returning from the activity that prompts the user to enter the server address and client name, initialize our GUI elements
			m_Helper.Initialize(MainActivity.this, -1);
	    	AppInitialize();
			break;
		case ACTIVITY_BLANK_SCREEN:
			m_ScreenBlankShowing = false;	// After returning from the "blank screen" activity, set this flag to false
			break;
		}
    }
    
    public boolean IsClientConnected()
    {
    	return (m_Helper.m_ipThread != null && m_Helper.m_ipThread.IsConnectionActive());
    }
    
    /**
     * The flag is set right after the launch; onActivityResult clears it when BlankScreen returns.
     */
    public void Sleep()
    {
		Intent i = new Intent(this, BlankScreen.class);
		startActivityForResult(i, ACTIVITY_BLANK_SCREEN);
		m_ScreenBlankShowing = true;
    }
    
    public void UnBlankScreen()
    {
		if (m_ScreenBlankShowing == true)
		{	// May be another activity active so have that one return to the Main activity first	
			finishActivity(ACTIVITY_BLANK_SCREEN);
		}
		
  		// This turns on the backlight if it is off
  		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
  		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. ON_AFTER_RELEASE keeps it lit for
  		// a while after the immediate release, so no lock is left held.
  		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
    		PowerManager.ON_AFTER_RELEASE, "HBRemote");
    	wakeLock.acquire();
    	wakeLock.release();
    }
    
    /**
     * Only one progress dialog exists at a time. It cannot be cancelled by the user, so callers
     * must end it with HideWaitCursor.
     */
    public void ShowWaitCursor()
    {
    	if (m_progressDialog != null)
    	{
    		HideWaitCursor();
    	}
    	
    	m_progressDialog = new ProgressDialog(this);
    	m_progressDialog.setMessage("Working...");
    	m_progressDialog.setIndeterminate(true);
    	m_progressDialog.setCancelable(false);
    	m_progressDialog.show();
    }
    
    public void HideWaitCursor()
    {
    	if (m_progressDialog != null)
    	{
        	m_progressDialog.cancel();
    	}
    	
    	m_progressDialog = null;
    }
    
    public void BringToForeground()
    {
    	Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    	// REORDER_TO_FRONT brings the existing MainActivity to the top of its task instead of
    	// stacking a new one.
    	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
    	this.startActivity(intent);
    }  	

    /**
     * Runs once settings exist. It applies the rotation preference, inflates the layout, wires the
     * drawer and status list, and hands the initial layout to the helper. On a first launch it may
     * also show the WiFi prompt and the rating prompt.
     */
    private void AppInitialize()
    {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	// Determine if screen rotation is enabled / disabled by user
		String szRotationLocked = sharedPref.getString("rotation_lock", "0");	// User may lock screen rotation
		// "1" locks to sensor portrait and "2" to sensor landscape; any other value above 0 sets
		// unspecified. "0" or below leaves the orientation untouched.
		int nRotationLocked = Integer.valueOf(szRotationLocked);
		int nOrientation;
		if (nRotationLocked > 0)
		{
			switch (nRotationLocked)
			{
			case 1:	// Portrait
				nOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				break;
			case 2:	// Landscape
				nOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				break;
			default:
				nOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			}
	    	setRequestedOrientation(nOrientation); 
		}
        
		m_Helper.m_isDebuggable = false;
		if (m_Helper.m_isDebuggable)
		{
		    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() 
		    {
		        @Override
		        public void uncaughtException(Thread thread, Throwable t) 
		        {
		            final StackTraceElement[] stack = t.getStackTrace();
		            final StringBuffer report = new StringBuffer(t.toString());
		            report.append("\r\n");
		            report.append("\r\n");
		            
		            report.append("--------- Stack trace ---------\n\n");
		            for ( int i = 0; i < stack.length; i++ ) 
		            {
		                report.append( "    " );
		                report.append( stack[i].toString() );
		                report.append( "\r\n" );
		            }
		            
		            Throwable cause = t.getCause();
		            if ( cause != null ) 
		            {
		                report.append("-------------------------------\n\n");
		                report.append("--------- Cause ---------\n\n");
		                report.append(cause.toString());
		                report.append("\r\n");
		                report.append("\r\n");
		                
		                final StackTraceElement[] trace = cause.getStackTrace();
		                for ( int i = 0; i < trace.length; i++ )
		                {
		                    report.append("    ");
		                    report.append(trace[i].toString());
		                    report.append("\r\n");
		                }
		            }
		            
		            report.append("-------------------------------\n\n");
		            report.append("--------- Device ---------\n\n");
		            report.append("Brand: ");
		            report.append(android.os.Build.BRAND);
		            report.append("\r\n");
		            report.append("Device: ");
		            report.append(android.os.Build.DEVICE);
		            report.append("\r\n");
		            report.append("Model: ");
		            report.append(android.os.Build.MODEL);
		            report.append("\r\n");
		            
		            report.append("Metric: ");
		    	    int nMetric = getResources().getDisplayMetrics().densityDpi;
		    	    switch (nMetric)
		    	    {
		    	    case DisplayMetrics.DENSITY_LOW:
		    	    	report.append("LDPI ");
		    	    	break;
		    	    case DisplayMetrics.DENSITY_MEDIUM:
		    	    	report.append("MDPI ");
		    	    	break;
		    	    case DisplayMetrics.DENSITY_HIGH:
		    	    	report.append("HDPI ");
		    	    	break;
		    	    case DisplayMetrics.DENSITY_XHIGH:
		    	    	report.append("XHDPI ");
		    	    	break;
		    	    }
		    	    DisplayMetrics metrics = new DisplayMetrics();
		    	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    		report.append(String.valueOf(metrics.widthPixels) + "x" + String.valueOf(metrics.heightPixels) + "  " + String.valueOf(metrics.densityDpi) + "dpi");
		    		report.append("\r\n");
		    	    
		            report.append("Id: ");
		            report.append(android.os.Build.ID);
		            report.append("\r\n");
		            report.append("Product: ");
		            report.append(android.os.Build.PRODUCT);
		            report.append("\r\n");
		            
		            report.append("-------------------------------\n\n");
		            report.append("--------- Firmware ---------\n\n");
		            report.append("SDK: ");
		            report.append("\r\n");
		            report.append("Release: ");
		            report.append(android.os.Build.VERSION.RELEASE);
		            report.append("\r\n");
		            report.append("Incremental: ");
		            report.append(android.os.Build.VERSION.INCREMENTAL);
		            report.append("\r\n");
		            report.append("-------------------------------\n\n");
		    	    
		  
		            Intent intent = new Intent(MainActivity.this , CrashActivity.class);
		            intent.putExtra("stacktrace",  report.toString());
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	startActivity(intent);
		        	
		            System.exit(0);
		        }
		    });
		}
		
        setContentView(R.layout.activity_main);
        
        m_leftRL =  (RelativeLayout)findViewById(R.id.LeftDrawer);
        
        m_drawerLayout = (FixedDrawerLayout)findViewById(R.id.drawer_layout);
		// The drawer layout gets the helper so it can look up resource IDs.
		m_drawerLayout.m_Helper = m_Helper;	// Back reference to get resource IDs
		
		// Set up a listener whenever a drawer opens or closes
		m_drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() 
		{
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
			}
			
			@Override
			public void onDrawerOpened(View drawerView) 
			{
				// Assure that the drawer always appears on top of other elements
				drawerView.bringToFront();
			}
			
			@Override
			public void onDrawerClosed(View drawerView)
			{
			}

			@Override
			public void onDrawerStateChanged(int newState)
			{
			}
			
		});
        
        m_listviewStatus = (ListView)findViewById(R.id.listViewStatus);
        m_adapterStatus = new SmallerArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_listStatusMessages);
        m_listviewStatus.setAdapter(m_adapterStatus);
        // Always-scroll transcript mode keeps the newest status line visible as rows are appended.
        m_listviewStatus.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        m_listviewStatus.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping any status row opens the preferences screen.
				ShowSettings();
			}
        });
        
        TextView versionView = (TextView)findViewById(R.id.textViewVersion);
        versionView.setText("Version: " + MainHelper.CLIENT_VERSION);
        
        SetupMoreInfoLink();
        SetupPrivacyPolicyLink();
        
        // This layout is the view SetCurrentPanel removes when the first non-popup panel arrives.
        m_Helper.SetMainLayout((RelativeLayout)findViewById(R.id.initialLayout));
        
        if (m_Helper.m_bReInitializing == false)
        {
			m_drawerLayout.setClipChildren(false);
			
			// Check if WiFi is enabled
			final WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled())
			{
				// Defaults to "No", so the prompt appears until "Stop Asking" stores "Yes".
				String szQuestionAsked = sharedPref.getString("disable-wifi-prompt", "No");
				if (szQuestionAsked.equals("No"))
				{
			    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			    	alertBuilder.setTitle("WiFi Not Enabled");
			    	alertBuilder.setMessage("Do you want to enable WiFi now?");
	
			    	alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			    	{
		
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							wifiManager.setWifiEnabled(true);
							dialog.dismiss();
							
							SystemClock.sleep(2000);	// Give WiFi time to enable first so we don't try to connect to server yet
						}
			    		
			    	});
			    	alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
			    	{
				
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
				    	
			    	});
			    	alertBuilder.setNeutralButton("Stop Asking", new DialogInterface.OnClickListener() 
			    	{	
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putString("disable-wifi-prompt", "Yes");
							editor.apply();
							dialog.dismiss();
						}
			    	});
			    	
			    	AlertDialog dialog = alertBuilder.create();
			    	dialog.show();
				}
			}  
			
			AppRater.app_launched(this);	// This will prompt for rating if enough days have passed
        }
    }
    
    private void SetupMoreInfoLink()
    {
		TextView textView = (TextView)findViewById(R.id.textMoreInfo);
		textView.setClickable(true);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
		    textView.setText(Html.fromHtml("<a href='https://www.remote-app.example/android_remote_info.html'>More Information</a>", 0));
		}
		else
		{
		    textView.setText(Html.fromHtml("<a href='https://www.remote-app.example/android_remote_info.html'>" + "More Information" +
						    "</a>"));
		}	    	
    }
    
    private void SetupPrivacyPolicyLink()
    {
		TextView textView = (TextView)findViewById(R.id.textPrivacyPolicy);
		textView.setClickable(true);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
		    textView.setText(Html.fromHtml("<a href='https://www.remote-app.example/sw-remote-privacy-policy.html'>Privacy Policy</a>", 0));
		}
		else
		{
		    textView.setText(Html.fromHtml("<a href='https://www.remote-app.example/sw-remote-privacy-policy.html'>" + "Privacy Policy" +
						    "</a>"));
		}	    	
    }
    
    /**
     * Must run on the UI thread. It appends to the adapter, and therefore to m_listStatusMessages,
     * then selects the last row so it scrolls into view.
     */
    public void DisplayMessageInMainThread(String szMessage)
    {
    	if (m_adapterStatus != null)
    	{
	    	m_adapterStatus.add(szMessage);
	    	m_adapterStatus.notifyDataSetChanged(); // This updates the status list view
	
	    	m_listviewStatus.setSelection(m_adapterStatus.getCount() - 1);
	    	m_listviewStatus.requestFocus();
    	}

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void DisplayMessage(String szMessage, int nSeverity)
    {
    	// Severity 0 or 1 is shown; 2 and above return immediately, with nothing sent or logged.
    	if (nSeverity > 1)
    	{	// Just disregard low severity messages
    		return;
    	}
    	
    	// Only send statuses to server if we are debuggable
    	if (m_Helper.m_isDebuggable == true && m_Helper.m_ipThread.IsConnectionActive())
    	{
			ClientAddValueToListMessage message = new ClientAddValueToListMessage(-1, szMessage, 249, 179);
			m_Helper.SendMessage(message);
    	}
    	
    	// Off the creating thread the text goes to the helper's handler as
    	// MSG_DISPLAY_STATUS_MESSAGE. If there is no handler or no Message, it is only written to
    	// the log file and never shown.
    	if (android.os.Process.myTid() != m_nMainThreadID)
    	{	// Not on the main thread, so hand the message to the main thread's handler
    		if (m_Helper.m_mHandler != null)
    		{
				Message msg = Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_DISPLAY_STATUS_MESSAGE, szMessage);
				if (msg != null)
				{
					msg.sendToTarget();
				}
				else
				{
					m_Helper.LogMessageToFile("Unable to create Message object!");
				}
    		}
    		else
    		{
    			m_Helper.LogMessageToFile("Handler is NULL!");
    		}
    	}
    	else
    	{
    		DisplayMessageInMainThread(szMessage);
    		try
    		{
    			Thread.yield();
    		}
    		catch(Exception e)
    		{
    			
    		}
    	}
    }
}
