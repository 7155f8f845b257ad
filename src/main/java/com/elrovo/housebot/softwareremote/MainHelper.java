package com.elrovo.housebot.softwareremote;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elrovo.housebot.softwareremote.Network.ClientAcknowledgement;
import com.elrovo.housebot.softwareremote.Network.ClientBulkGetPropertyValueMessage;
import com.elrovo.housebot.softwareremote.Network.ClientBulkSubscribeToPropertiesMessage;
import com.elrovo.housebot.softwareremote.Network.ClientBulkUnsubscribeToPropertiesMessage;
import com.elrovo.housebot.softwareremote.Network.ClientGetModeStateMessage;
import com.elrovo.housebot.softwareremote.Network.ClientGetPropertyValueMessage;
import com.elrovo.housebot.softwareremote.Network.ClientLogoutMessage;
import com.elrovo.housebot.softwareremote.Network.ClientModeChangeRequestMessage;
import com.elrovo.housebot.softwareremote.Network.ClientPropertyChangeRequestMessage;
import com.elrovo.housebot.softwareremote.Network.ClientTaskExecuteRequestMessage;
import com.elrovo.housebot.softwareremote.Network.IPThread;
import com.elrovo.housebot.softwareremote.Network.ServerControlClientRequestMessage;
import com.elrovo.housebot.softwareremote.Network.ServerDirectoryListingResponseMessage;
import com.elrovo.housebot.softwareremote.Network.ServerGetFileResponseMessage;
import com.elrovo.housebot.softwareremote.Network.ServerModeChangeStateNotificationMessage;
import com.elrovo.housebot.softwareremote.Network.ServerModeStateResponseMessage;
import com.elrovo.housebot.softwareremote.Network.ServerPropertyChangeNotificationMessage;
import com.elrovo.housebot.softwareremote.Network.ServerPropertyValueResponseMessage;
import com.elrovo.housebot.softwareremote.Network.SocketMessage;
import com.elrovo.housebot.softwareremote.Theme.ClientTheme;
import com.elrovo.housebot.softwareremote.Theme.Skin;
import com.elrovo.housebot.softwareremote.Theme.SkinButton;
import com.elrovo.housebot.softwareremote.Theme.SkinButtonModeChange;
import com.elrovo.housebot.softwareremote.Theme.SkinControlBase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MainHelper
{
	private static final String LOG_TAG = "HBRemote";

	static public MainHelper gMainHelper = null;

	public static final int APP_TYPE_NORMAL = 1;
	public static final int APP_TYPE_WIDGET = 2;

	/**
	 * This stays "?" until Initialize reads the package version name. If that lookup fails, it
	 * keeps "?".
	 */
	public static String CLIENT_VERSION = "?";
	public static final int API_VERSION = 8;

	/**
	 * The handler switches on these IDs, so each one must be distinct. An ID with no case is
	 * reported as an unknown message.
	 */
	public static final int MSG_DISPLAY_STATUS_MESSAGE			= 10;
	public static final int MSG_DISPLAY_TOAST_MESSAGE			= 11;
	public static final int MSG_PLAY_KEY_CLICK							= 12;
	public static final int MSG_CONNECTIVITY_STATE_CHANGED	= 13;
	public static final int MSG_INIT_THEME							= 100;
	public static final int MSG_MODE_CHANGE_RESPONSE 				= 101;
	public static final int MSG_MODE_CHANGE_NOTIFICATION			= 102;
	public static final int MSG_PROPERTY_VALUE_CHANGE_NOTIFICATION	= 103;
	public static final int MSG_PROPERTY_VALUE_RESPONSE				= 104;
	public static final int MSG_GET_FILE_RESPONSE					= 105;
	public static final int MSG_CONTROL_CLIENT_REQUEST				= 106;
	public static final int MSG_INIT_SKINS							= 107;
	public static final int MSG_INIT_SKIN							= 108;
	public static final int MSG_FINALIZE_THEME_INIT					= 109;
	public static final int MSG_DIR_LISTING_RESPONSE				= 110;
	public static final int MSG_REACTIVATE_SKINS         = 111;
	public static final int MSG_DEACTIVATE_SKIN          = 112;


	public static final int	MSG_BUTTON_REPEAT			= 1000;

	private static final String TRACE_FILE_NAME = "HBRemote.txt";

	public Context m_Context = null;
	public int m_atAppType;
	private MainActivity m_MainActivity = null;
	public boolean m_isDebuggable = false;
	public boolean m_bReInitializing = false;
	public Handler m_mHandler = null;
	public IPThread m_ipThread = null;
	private ClientTheme m_Theme = null;
	private MediaPlayer m_mediaPlayer = null;
	private String m_szKeyClick = "";
	private String m_szThemeName;
	public String m_szServerAddress = null;
	public String m_szClientName = null;
	/**
	 * -1 means the normal app. Initialize overwrites it with the ID it is given.
	 */
	private int m_nWidgetID = -1;
	private int m_nServerAPIVersion = 0;
	private boolean m_bLoggedIn = false;
	public PointF m_ptLastPrimaryPanelPos = null;
	private BatteryLevelReceiver m_batteryReciever = null;
	private int m_nBatteryLevel = 0;
	public boolean m_bPopupsScaleToParent = false;
	private FirebaseAnalytics m_FirebaseAnalytics;

	public RelativeLayout m_mainLayout = null;
	public boolean m_bControlFocusEnabled = false;
	public int m_nControlFocusColor = 0;
	private Bitmap m_bitmapWidgetImage;

	public Skin m_TouchedSkin = null; // The skin that was last touched

	// The major, minor & subminor revision numbers of the HouseBot server.
	private int m_nServerMajorVersion = -1;
	/**
	 * These are -1 until SetServerVersion parses a version string, and IsServerVersionAfter treats
	 * -1 as unknown.
	 */
	private int m_nServerMinorVersion = -1;
	private int m_nServerSubMinorVersion = -1;

	// Subscriptions that have suitable class to direcly notify
	private Map<Integer, List<SkinButtonModeChange> > m_aModeChangeSubscriptions = new HashMap<>();
	/**
	 * The key is (deviceID << 16) | propertyID. See SubscribeToPropertyChange.
	 */
	private Map<Integer, List<SkinControlBase> > m_aPropertyChangeSubscriptions = new HashMap<>();

	// Subscribe & unsubscribe requests yet to be sent to the server
	private List<SubscriptionInfo> m_listPendingSubscriptions = new ArrayList<>();
	/**
	 * These pending lists hold each device and property pair at most once. They are emptied by the
	 * Flush methods.
	 */
	private List<SubscriptionInfo> m_listPendingUnSubscriptions = new ArrayList<>();

	// get property value requests yet to be made
	private List<SubscriptionInfo> m_listPendingGetPropertyValue = new ArrayList<>();


	public MainHelper(int nAppType, Context context)
	{
		m_atAppType	= nAppType;
		m_Context	= context;

		// The last constructed helper becomes the global instance.
		gMainHelper = this;
	}// End of Constructor

	/***********************************************************************/

	public void Destroy()
	{
		// Unregistering a receiver that is not registered throws. The exception is swallowed, so a
		// repeated Destroy is harmless.
		if ( m_batteryReciever != null )
		{
			try
			{
				m_Context.unregisterReceiver(m_batteryReciever);
			}catch ( Exception ex )
			{

			}
		}
	}// End of Destroy()

	/***********************************************************************/

	public Context getContext()
	{
		return m_Context;	
	}// End of getContext()

	/***********************************************************************/

	public boolean isWidget()
	{
		return m_atAppType == APP_TYPE_WIDGET;
	}// End of isWidget()

	/***********************************************************************/

	public int getWidgetID()
	{
		return m_nWidgetID;	
	}// End of getWidgetID()

	/***********************************************************************/

	public void SetDebuggable(boolean bDebuggable)
	{
		m_isDebuggable = bDebuggable;	
	}// End of SetDebuggable()

	/***********************************************************************/

	public void SetMainLayout(RelativeLayout mainLayout)
	{
		m_mainLayout = mainLayout;
	}// End of SetMainLayout()

	/***********************************************************************/

	public void SetMainActivity(MainActivity mainActivity)
	{
		m_MainActivity = mainActivity;	
	}// End of SetMainActivity()

	/***********************************************************************/

	public void SetThemeName(String szName)
	{
		m_szThemeName = szName;	
	}// End of SetThemeName()

	/***********************************************************************/

	public String GetThemeName()
	{
		return m_szThemeName;
	}// End of GetThemeName()

	/***********************************************************************/

	public void SetLoggedinState(boolean bLoggedIn)
	{
		m_bLoggedIn = bLoggedIn;	
	}// End of SetLoggedinState()

	/***********************************************************************/

	public boolean	IsLoggedIn()
	{
		return m_bLoggedIn;
	}// End of IsLoggedIn()

	/***********************************************************************/

	public void Initialize(Context context, int nWidgetID)
	{
		if ( !m_isDebuggable )
		{
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		}

		// The handler binds to the Looper of the thread calling Initialize. Everything it
		// dispatches touches the UI, so Initialize must run on the main thread.
		m_mHandler =new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				HandleInMainUIThread(msg);
			}
		};

		// First pull out the current app version from the build gradle file since it is
		// made available via the PackageInfo class
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			MainHelper.CLIENT_VERSION = pInfo.versionName;
		}
		catch (Exception ex)
		{
			// Squash this error
		}

		m_Context = context;
		m_nWidgetID = nWidgetID;

		this.m_FirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Main");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Initialize");
		// A widget ID of -1 means the normal app, not a widget.
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, (nWidgetID == -1)?("App"):("Widget"));
		this.m_FirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

		// Cached server images are wiped only on a fresh start. A re-initialization keeps them, so
		// unchanged files need not be fetched again.
		if ( !m_bReInitializing )
		{
			CleanupTempImages();
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
		m_bPopupsScaleToParent = prefs.getBoolean("popup_scaling", false);

		m_batteryReciever = new BatteryLevelReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(m_batteryReciever, intentFilter);

		UiModeManager uiModeManager = (UiModeManager)m_Context.getSystemService(Context.UI_MODE_SERVICE);
		// Focus highlighting is turned on only for television UI mode, where controls are reached
		// by D-pad rather than touch.
		m_bControlFocusEnabled = (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)?true:false;

		UpdateControlFocusColor();

		m_ipThread = new IPThread(this);

		// The password prompt is set up before the connection thread starts. Its dialog is built
		// on m_MainActivity, so SetMainActivity must come first when "password_prompt" is on.
		// Cancel sends an empty password.
		CheckForPassword();

		// Connect to the server
		m_ipThread.start();

		DisplayMessage("App Initialized", 1);
	}// End of Initialize()

	/***********************************************************************/

	public void UpdateControlFocusColor()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
		m_nControlFocusColor = prefs.getInt("control_selection_color", -23296);
		// The mask keeps only the alpha bits also set in 0x77, so the highlight is never more
		// opaque than 0x77. The default -23296 is 0xFFFFA500 and becomes 0x77FFA500. This is a
		// bitwise AND, not a clamp: an alpha of 0x88 becomes 0x00.
		m_nControlFocusColor = m_nControlFocusColor & 0x77ffffff;

		if ( m_Theme != null )
			m_Theme.onControlFocusColorChange();
	}// End of UpdateControlFocusColor()

	/***********************************************************************/

	private void CheckForPassword()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
		if ( prefs.getBoolean("password_prompt", false) )
		{
			m_ipThread.WaitingForInput();

			// Show up a popup to request the password
			final EditText input = new EditText(m_Context);
			input.setPadding(10,0,10,0);
			input.setSingleLine();

			new AlertDialog.Builder(m_MainActivity)
					.setTitle("Enter Password")
					.setMessage("Enter the password for this remote.")
					.setView(input)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							m_ipThread.SetPassword(input.getText().toString());
						}// End of onClick()
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							m_ipThread.SetPassword("");
						}// End of onClick()
					})
					.show();
		}// End of if we prompt for a password
	}// End of CheckForPassword()

	/***********************************************************************/

	private void CleanupTempImages()
	{
		String szSavePath = GetConfigFilePath("Images");
		File directory = new File(szSavePath);
		File[]	files = directory.listFiles();
		if (files != null && files.length > 0)
		{
			for (File f : files)
			{
				f.delete();
			}
		}
	}// End of CleanupTempImages()

	/***********************************************************************/

	private void	HandleInMainUIThread(Message msg)
	{
		switch ( msg.what )
		{
			case MainHelper.MSG_BUTTON_REPEAT:
				SkinButton button = (SkinButton)msg.obj;
				// A queued repeat message is ignored once the button has stopped repeating.
				if ( button.IsRepeating() )
				{
					button.onButtonAction(true);
				}// End of if we are still holding the button
			break;

			case MainHelper.MSG_DISPLAY_STATUS_MESSAGE:
				DisplayMessageInMainThread((String)msg.obj);
			break;

			case MainHelper.MSG_DISPLAY_TOAST_MESSAGE:
				DisplayToastMessageInMainThread((String) msg.obj);
			break;

			case MainHelper.MSG_PLAY_KEY_CLICK:
				PlayKeyClick();
			break;

			case MainHelper.MSG_CONNECTIVITY_STATE_CHANGED:
				// arg1 == 1 means connected. Any other value means disconnected.
				ConnectivityStateChanged((msg.arg1 == 1)?(true):(false));
			break;

			case MainHelper.MSG_INIT_THEME:
				if ( m_Theme != null )
					m_Theme.InitializeTheme();
			break;

			case MainHelper.MSG_MODE_CHANGE_RESPONSE:
				ServerModeStateResponseMessage modeResponseMsg = (ServerModeStateResponseMessage)msg.obj;
				ModeChangeStateResponse(modeResponseMsg.GetModeID(), modeResponseMsg.GetActiveState());
			break;

			case MainHelper.MSG_MODE_CHANGE_NOTIFICATION:
				ServerModeChangeStateNotificationMessage modeStateNotificationMsg = (ServerModeChangeStateNotificationMessage)msg.obj;
				ModeChangeStateResponse(modeStateNotificationMsg.GetModeID(), modeStateNotificationMsg.GetActiveState());
			break;

			case MainHelper.MSG_PROPERTY_VALUE_CHANGE_NOTIFICATION:
				ServerPropertyChangeNotificationMessage servPropertyChangeNotificationMessage = (ServerPropertyChangeNotificationMessage)msg.obj;
				PropertyValueChangeResponse(servPropertyChangeNotificationMessage.GetDeviceID(), servPropertyChangeNotificationMessage.GetPropertyID(), servPropertyChangeNotificationMessage.GetPropertyValue());
			break;

			case MainHelper.MSG_PROPERTY_VALUE_RESPONSE:
				ServerPropertyValueResponseMessage servPropertyValueResponseMessage = (ServerPropertyValueResponseMessage)msg.obj;
				PropertyValueChangeResponse(servPropertyValueResponseMessage.GetDeviceID(), servPropertyValueResponseMessage.GetPropertyID(), servPropertyValueResponseMessage.GetPropertyValue());
			break;

			case MainHelper.MSG_GET_FILE_RESPONSE:
				GetFileResponse((ServerGetFileResponseMessage)msg.obj);
			break;

			case MainHelper.MSG_CONTROL_CLIENT_REQUEST:
				ControlClientRequest((ServerControlClientRequestMessage)msg.obj);
			break;

			case MainHelper.MSG_INIT_SKINS:
				if ( m_Theme != null )
					m_Theme.InitializeSkins();
			break;

			case MainHelper.MSG_INIT_SKIN:
				if ( m_Theme != null )
					m_Theme.InitializeSkin((Skin)msg.obj);
			break;

			case MainHelper.MSG_FINALIZE_THEME_INIT:
				if ( m_Theme != null )
					m_Theme.FinalizeInitialization();
			break;

			case MainHelper.MSG_DIR_LISTING_RESPONSE:
				ServerDirectoryListingResponseMessage dirMsg = (ServerDirectoryListingResponseMessage)msg.obj;
				int nControlID = dirMsg.GetControlID();

				SkinControlBase base = m_Theme != null ? m_Theme.GetControlFromResourceID(nControlID) : null;
				if ( base != null )
					base.onDirectoryListingHasChanged(dirMsg.GetDirListing());
			break;

			case MainHelper.MSG_REACTIVATE_SKINS:
				if ( m_Theme != null )
					m_Theme.ReActivateSkins();
			break;

			case MSG_DEACTIVATE_SKIN:
				if ( m_Theme != null )
					m_Theme.HidePopupSkin((Skin)msg.obj);
			break;

			default:
				DisplayMessage("Unknown Message ID ["+msg.what+"]", 1);
			break;
		}// End of switch
	}// End of HandleInMainUIThread()

	/***********************************************************************/

	public void DisplayMessage(String szMessage, int nPriority)
	{
		// Always display message on the main screen
		if ( m_atAppType == APP_TYPE_WIDGET )
			DisplayMessageInWidget(szMessage);
		else if ( m_MainActivity != null )
			m_MainActivity.DisplayMessage(szMessage, nPriority);

		Log.i("DisplayMessage", szMessage);

		// Send the status message to the HouseBot Cloud too.
		String szType = (m_nWidgetID == -1)?("App"):("Widget:"+m_nWidgetID);
		// Every status message is also traced to the cloud, tagged "App" when no widget ID is set,
		// otherwise "Widget:<id>".
		HelperFactory.gHelperFactory.TraceMessageToCloud(szType,szMessage);
	}// End of DisplayMessage()

	/***********************************************************************/

	private void DisplayMessageInMainThread(String szMessage)
	{
		// Always display message on the main screen
		if ( m_atAppType == APP_TYPE_WIDGET )
			DisplayMessageInWidget(szMessage);
		else if ( m_MainActivity != null )
			m_MainActivity.DisplayMessageInMainThread(szMessage);
	}// End of DisplayMessageInMainThread()

	/***********************************************************************/

	private void DisplayMessageInWidget(String szMessage)
	{
		Log.i("Widget", szMessage);
		Log.i("Widget", szMessage);
	}// End of DisplayMessageInWidget()

	/***********************************************************************/

	public void DisplayToastMessageInMainThread(String szMessage)
	{

		if ( m_MainActivity != null )
		{
			try
			{
				int duration = Toast.LENGTH_SHORT;
				Context context = MainActivity.gMainActivity;
				Toast toast = Toast.makeText(context, szMessage, duration);
				toast.show();
				m_MainActivity.DisplayMessage(szMessage, 1);
			}catch (Exception ex)
			{
				// Squash this exception
			}
		}
	}// End of DisplayToastMessageInMainThread()

	/***********************************************************************/

	public void InitKeyClick(String szKeyClick)
	{
		m_szKeyClick = szKeyClick;
		if ( m_mediaPlayer != null )
			m_mediaPlayer.release();
		m_mediaPlayer = new MediaPlayer();
		try
		{
			// This only checks that the file can be set as a source. PlayKeyClick resets and
			// prepares the player on every click, and any failure there drops the player, which
			// turns clicks off until InitKeyClick runs again.
			m_mediaPlayer.setDataSource(GetConfigFilePath(szKeyClick));
		}catch ( Exception ex )
		{
			if ( m_MainActivity != null )
				m_MainActivity.DisplayMessage("Error: Unable to load key click file", 1);

			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}// End of InitKeyClick()

	/***********************************************************************/

	private void PlayKeyClick()
	{
		if ( m_mediaPlayer != null )
		{
			m_mediaPlayer.stop();
			m_mediaPlayer.reset();
			try
			{
				m_mediaPlayer.setDataSource(GetConfigFilePath(m_szKeyClick));
				m_mediaPlayer.prepare();
				m_mediaPlayer.start();
			}catch ( Exception ex )
			{
				m_mediaPlayer.release();
				m_mediaPlayer = null;
			}
		}// End of if the media player is valid
	}// End of PlayKeyClick()

	/***********************************************************************/

	public void	CreateTheme(String szName)
	{
		m_Theme = new ClientTheme(szName, this);
	}// End of CreateTheme()

	/***********************************************************************/

	public ClientTheme	GetTheme()
	{
		return m_Theme;
	}// End of GetTheme()

	/***********************************************************************/

	private void	ConnectivityStateChanged(boolean bConnected)
	{
		if ( m_Theme != null )
			m_Theme.ConnectivityStateChanged(bConnected);
	}// End of ConnectivityStateChanged()

	/***********************************************************************/

	private void ModeChangeStateResponse(int nModeID, boolean bNewState)
	{
		List<SkinButtonModeChange> listModeChanges = m_aModeChangeSubscriptions.get(nModeID);
		if ( listModeChanges == null )
			return;

		for ( SkinButtonModeChange buttonChange : listModeChanges )
			buttonChange.onModeStateChange(bNewState);
	}// End of ModeChangeStateResponse()

	private void PropertyValueChangeResponse(int nDeviceID, int nPropertyID, String szPropertyValue)
	{
		// Property subscriptions are keyed by packing both IDs into one int, device in the high 16
		// bits and property in the low 16. For example, device 3 and property 5 give 0x00030005
		// (196613). Device IDs from 32768 up give a negative key, which is still unique.
		List<SkinControlBase> listControlsWaitingNotification = m_aPropertyChangeSubscriptions.get(((nDeviceID<<16)|nPropertyID));
		if ( listControlsWaitingNotification == null )
			return;

		for ( SkinControlBase control : listControlsWaitingNotification )
		{
			// Controls whose notification flag is off stay subscribed but are skipped.
			if ( control.IsNotificationActive() )
			{
				control.onPropertyValueHasChanged(nDeviceID, nPropertyID, szPropertyValue);
			}// End of if the control is subscribed to a notification
		}// End of looping through each interested control

		// The widget has no live views, so its bitmap is redrawn after each property update.
		if ( isWidget() )
		{
			UpdateWidgetBitmap(null);
		}

		// An acknowledgement is sent for every notification or value response that has a
		// subscription entry. When no entry exists, the early return above sends none.
		ClientAcknowledgement clientAcknowledgement = new ClientAcknowledgement(1);
		m_ipThread.SendMessage(clientAcknowledgement);
	}// End of PropertyValueChangeResponse()

	/***********************************************************************/

	private void GetFileResponse(ServerGetFileResponseMessage msgServerGetFileResponse)
	{
		boolean	bFilesMatch = msgServerGetFileResponse.DoFilesMatch();
		String	szRelativeFileName = msgServerGetFileResponse.GetFileName();
		int nServerFileChecksum = msgServerGetFileResponse.GetServerChecksum();
		int nFileID = msgServerGetFileResponse.GetControlID();

		if ( !bFilesMatch )
		{
			// Get File if they dont match
			final String szFullPathName = szRelativeFileName.replace("\\", "-").replace("/", "-").replace(":","-");   //Make it a safer filename for the Android OS.
			String szSavePath = GetConfigFilePath("Images");
			File directory = new File(szSavePath);
			File[]	files = directory.listFiles(new FileFilter()
			{
				@Override
				public boolean accept(File fn)
				{
					return fn.getName().endsWith(szFullPathName);
				}
			});

			// Remove old files
			if (files != null)
			{
				for (File f : files)
				{
					f.delete();
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(gMainHelper.m_Context);
					SharedPreferences.Editor Editor = prefs.edit();
					// The key is built from the hash of the deleted file's absolute path, so it
					// only matches entries stored under that exact path.
					Editor.remove("checksum-"+f.getAbsolutePath().hashCode());
					Editor.apply();
				}
			}// End of if we found some files on the system

			// Saved names take the form "<checksum>.<name>", with the checksum printed unsigned.
			// Widening to long and masking with 0xffffffffL turns a checksum of -1 into 4294967295
			// instead of "-1". Because the checksum is a prefix, the endsWith filter above matches
			// every older copy of the same file.
			szSavePath = String.format("%s/%d.%s",szSavePath,((long)nServerFileChecksum&0xffffffffL),szFullPathName);
			msgServerGetFileResponse.SaveFile(szSavePath);

			// Update the passed in resource ID to point to the new file
			if (m_Theme != null)
			{
				SkinControlBase control = m_Theme.GetControlFromResourceID(nFileID);
				if (control != null)
				{
					control.onDynamicImageHasChanged(szSavePath);
				}// End of if we have a valid control

				// As after a property update, the widget redraws its bitmap
				if ( isWidget() )
				{
					UpdateWidgetBitmap(null);
				}
			}// End of if we have a valid theme
		}// End of if we have received a new file
	}// End of GetFileResponse()

	/***********************************************************************/

	// Note: This function runs in the main thread
	private void ControlClientRequest(ServerControlClientRequestMessage msg)
	{
		switch ( msg.GetAction() )
		{
			// Action codes not listed here, such as 2, 3 and 6, fall to the default toast.
			case ServerControlClientRequestMessage.ccaOpenPanel: // Activate skin
			{
				if ( m_Theme != null )
					m_Theme.ActivateSkin(msg.GetValue1(), 0, false, null, msg.GetValue2());
			}
			break;

			case ServerControlClientRequestMessage.ccaClosePanel: // Close popup skin
			{
				if ( m_Theme != null )
					m_Theme.ClosePopupSkin(msg.GetValue1());
			}
			break;

			case ServerControlClientRequestMessage.ccaRestore: // Bring client to foreground
			{
				if ( m_MainActivity != null )
					m_MainActivity.BringToForeground();
			}
			break;

			case ServerControlClientRequestMessage.ccaUnBlankScreen: // Unblank screen
			{
				if ( m_MainActivity != null )
					m_MainActivity.UnBlankScreen();
			}
			break;

			case ServerControlClientRequestMessage.ccaShowWaitCursor: // Display busy cursor
			{
				if ( m_MainActivity != null )
					m_MainActivity.ShowWaitCursor();
			}
			break;

			case ServerControlClientRequestMessage.ccaHideWaitCursor: // Hide busy cursor
			{
				if ( m_MainActivity != null )
					m_MainActivity.HideWaitCursor();
			}
			break;

			case ServerControlClientRequestMessage.ccaBlankScreen: // Sleep
			{
				if ( m_MainActivity != null )
					m_MainActivity.Sleep();
			}
			break;

			default:
				DisplayToastMessage("Unsupported client control option received ("+msg.GetAction()+")");
			break;
		}// End of looping through the action items
	}// End of ControlClientRequest()

	/***********************************************************************/

	public void SendMessage(SocketMessage message)
	{
		m_ipThread.SendMessage(message);	
	}// End of SendMessage()

	/***********************************************************************/

	public void CloseIPConnection()
	{
		// A logout is sent only over a live connection. The thread is terminated in either case.
		if ( m_ipThread != null && m_ipThread.IsConnectionActive() )
		{
			DisplayMessage("Close IP Connection. Logging Out", 1);
			ClientLogoutMessage logout_msg = new ClientLogoutMessage();
			SendMessage(logout_msg);
		}// End of if we are connected

		if ( m_ipThread != null )
		{
			DisplayMessage("Close IP Connection. Terminate Connection", 1);
			m_ipThread.terminateConnection();
		}// End of if we have a valid ip thread
	}// End of CloseIPConnection()

	/***********************************************************************/

	public void CleanupTheme()
	{
		if ( m_Theme != null )
			m_Theme.CleanUp();
		m_Theme = null;
	}// End of CleanupTheme()

	/***********************************************************************/

	public void SubscribeToPropertyChange(SkinControlBase control, int nDeviceID, int nPropertyID, boolean bAlwaysInvoke)
	{
		if ( nDeviceID == 0 )
			return; // Not a valid device

		// Currently we only support 16 bit device IDs and 16 bit property IDs. the IDs are or'd into a 32bit number below so larger IDs are rejected
		if ( nDeviceID > 65535 || nPropertyID > 65535 )
		{
			MainActivity.gMainActivity.DisplayMessage("Error: Unable to add change request proxy to change request list due to the fact that the device ID ["+nDeviceID+"] or property ID ["+nPropertyID+"] is greater than 64K", 1);
			return;
		}

		List<SkinControlBase> listControlsWaitingNotification = m_aPropertyChangeSubscriptions.get((nDeviceID<<16)|nPropertyID);
		if ( listControlsWaitingNotification == null )
		{
			listControlsWaitingNotification = new ArrayList<>();
			m_aPropertyChangeSubscriptions.put(((nDeviceID<<16)|nPropertyID), listControlsWaitingNotification);
		}

		boolean bFound = false;
		for(SkinControlBase scb : listControlsWaitingNotification)
		{
			// A control with the same resource ID replaces the earlier object in the list. The
			// replacement's notification flag is not set here. Removing and adding while iterating
			// is only valid because the loop breaks right after.
			if(scb.m_nResourceID == control.m_nResourceID)
			{
				listControlsWaitingNotification.remove(scb);
				listControlsWaitingNotification.add(control);
				m_aPropertyChangeSubscriptions.put(((nDeviceID<<16)|nPropertyID), listControlsWaitingNotification);
				bFound = true;
				break;
			}
		}// End of looping through existing controls & search for a duplicate entry

		if ( !bFound )
		{
			listControlsWaitingNotification.add(control);
			control.SetNotificationActive(true);
		}// End of if we did not already have a notification waiting for this device & property ID

		// servers after 3.53.3 take the property value requests in bulk
		if (IsServerVersionAfter(3, 53, 3))
		{
			boolean bPending = false;
			for (SubscriptionInfo si : m_listPendingGetPropertyValue)
			{
				if ( si.m_nDeviceID == nDeviceID && si.m_nPropertyID == nPropertyID )
				{
					bPending = true;
					break;
				}// End of if we have a match
			}// End of looping through all subscriptions

			if ( !bPending )
				m_listPendingGetPropertyValue.add(new SubscriptionInfo(nDeviceID, nPropertyID));
		}// end of if the server version supports bulk requests
		else
		{
			ClientGetPropertyValueMessage msg = new ClientGetPropertyValueMessage(nDeviceID, nPropertyID);
			m_ipThread.SendMessage(msg);
		}

		// Add an entry into the list that represents what should be sent to the server
		if ( !bFound || bAlwaysInvoke )
		{
			bFound = false;
			for ( SubscriptionInfo si : m_listPendingSubscriptions )
			{
			if ( si.m_nDeviceID == nDeviceID && si.m_nPropertyID == nPropertyID )
			{
				bFound = true;
				break;
			}// End of if we have a match
			}// End of looping through all subscriptions

			if ( !bFound )
				m_listPendingSubscriptions.add(new SubscriptionInfo(nDeviceID, nPropertyID));
		}// End of if this is a new subscription or we always subscribe
	}// End of SubscribeToPropertyChange()

	/***********************************************************************/

	public void UnsubscribeToPropertyChange(SkinControlBase requestedBy, int nDeviceID, int nPropertyID)
	{
		if (nDeviceID == 0)
			return; // Not a valid device

		List<SkinControlBase> listControlsWaitingNotification = m_aPropertyChangeSubscriptions.get(((nDeviceID<<16)|nPropertyID));
		if ( listControlsWaitingNotification == null )
			return;

		boolean bFound = false;
		for ( SkinControlBase scb : listControlsWaitingNotification )
		{
			if ( scb == requestedBy )
			{
				// The break right after remove() avoids a ConcurrentModificationException from the
				// for-each iterator.
				listControlsWaitingNotification.remove(scb);
				bFound = true;
				break;
			}// End of if we found the device & property ID to remove
		}// End of looping through the existing notifications

		// The server is told to unsubscribe only when the last listener for the pair goes. The
		// empty list stays in the map under its key.
		if ( bFound && listControlsWaitingNotification.size() == 0 )
		{
			// Now add this request to the pending unsubscribe requests
			bFound = false;
			for ( SubscriptionInfo si : m_listPendingUnSubscriptions )
			{
				if ( si.m_nDeviceID == nDeviceID && si.m_nPropertyID == nPropertyID )
				{
					bFound = true;
					break;
				}// End of if we have a match
			}// End of looping through all subscriptions

			if ( !bFound )
				m_listPendingUnSubscriptions.add(new SubscriptionInfo(nDeviceID, nPropertyID));
		}// End of if the notification was removed from our list & there are not more listeners
		// The flag is cleared even when requestedBy was not in the list.
		requestedBy.SetNotificationActive(false);
	}// End of UnsubscribeToPropertyChange()

	/***********************************************************************/

	public void SubscribeToModeChange(SkinButtonModeChange buttonModeChange, int nModeID)
	{
		List<SkinButtonModeChange> listModeChanges = m_aModeChangeSubscriptions.get(nModeID);
		if ( listModeChanges == null )
		{
			listModeChanges = new ArrayList<>();
			m_aModeChangeSubscriptions.put(nModeID, listModeChanges);
		}

		// No duplicate check is made here. Subscribing the same button twice notifies it twice,
		// and every call sends its own state request.
		listModeChanges.add(buttonModeChange);

		// send message to server requesting initial state
		ClientGetModeStateMessage msg = new ClientGetModeStateMessage(buttonModeChange.m_nResourceID, nModeID);
		m_ipThread.SendMessage(msg);
	}// End of SubscribeToModeChange()

	/***********************************************************************/

	public void UnsubscribeToModeChange(SkinButtonModeChange buttonModeChange, int nModeID)
	{
		List<SkinButtonModeChange> listModeChanges = m_aModeChangeSubscriptions.get(nModeID);
		if ( listModeChanges == null )
			return;

		for ( SkinButtonModeChange scb : listModeChanges )
		{
			if ( scb == buttonModeChange )
			{
				// Breaking right after remove() keeps the for-each iterator valid.
				listModeChanges.remove(scb);
				break;
			}// End of if we found the button to remove
		}// End of looping through the existing notifications
	}// End of UnsubscribeToModeChange()

	/***********************************************************************/

	public void changePropertyValue(int nDeviceID, int nPropertyID, String szPropertyValue)
	{
		ClientPropertyChangeRequestMessage changePropertyMsg = new ClientPropertyChangeRequestMessage(nDeviceID, nPropertyID, szPropertyValue);
		m_ipThread.SendMessage(changePropertyMsg);
	}// End of changePropertyValue()

	/***********************************************************************/

	public void executeTask(int nTaskID)
	{
		ClientTaskExecuteRequestMessage executeTaskMsg = new ClientTaskExecuteRequestMessage(nTaskID);
		m_ipThread.SendMessage(executeTaskMsg);
	}// End of executeTask()

	/***********************************************************************/

	public void modeChange(int nModeID, boolean bNewValue)
	{
		ClientModeChangeRequestMessage modeChangeMsg = new ClientModeChangeRequestMessage(nModeID, bNewValue);
		m_ipThread.SendMessage(modeChangeMsg);
	}// End of modeChange()

	/***********************************************************************/

	public String GetConfigFilePath(String szRelativePath)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Context);
		String szConfigDirectory = prefs.getString("config_dir", "config");
		String szThemeDirectory = prefs.getString("theme_dir", "themes");

		// With default preferences, "Images\a.png" resolves to
		// <filesDir>/config/themes/Images/a.png. Backslashes become forward slashes.
		return m_Context.getFilesDir().getAbsolutePath()+"/"+szConfigDirectory+"/"+szThemeDirectory+"/"+szRelativePath.replace('\\', '/');
	}// End of GetConfigFilePath()

	/***********************************************************************/

	public void FlushSubscribeRequests()
	{
		if ( !m_listPendingSubscriptions.isEmpty() )
		{
			// The arguments are "device,property" pairs joined by "|", for example "12,3|12,4".
			// The list is cleared before sending, so requests added afterwards go out in the next
			// flush.
			String szMessageArgs = "";
			for ( SubscriptionInfo si : m_listPendingSubscriptions )
			{
				String szSubscription = String.format("%d,%d",si.m_nDeviceID,si.m_nPropertyID);
				if ( szMessageArgs.length() > 0 )
					szMessageArgs += "|";
				szMessageArgs += szSubscription;
			}// End of looping through all of the pending subscription requests.

			m_listPendingSubscriptions.clear();

			ClientBulkSubscribeToPropertiesMessage msg = new ClientBulkSubscribeToPropertiesMessage(szMessageArgs);
			SendMessage(msg);
		}// End of if we have subscribe requests to flush
	}// End of FlushSubscribeRequests()

	/***********************************************************************/

	public void FlushGetPropertyValueRequests()
	{
		if ( !m_listPendingGetPropertyValue.isEmpty() )
		{
			String szMessageArgs = "";
			for ( SubscriptionInfo si : m_listPendingGetPropertyValue )
			{
				// Each entry carries a leading 0, for example "0,12,3|0,12,4".
				String szSubscription = String.format("0,%d,%d",si.m_nDeviceID,si.m_nPropertyID);
				if ( szMessageArgs.length() > 0 )
					szMessageArgs += "|";
				szMessageArgs += szSubscription;
			}// End of looping through all of the pending get property value requests.

			m_listPendingGetPropertyValue.clear();

			// add the get property value message to the out going queue.
			ClientBulkGetPropertyValueMessage msg = new ClientBulkGetPropertyValueMessage(szMessageArgs);
			SendMessage(msg);
		}// End of if we have get property value requests to flush
	}// End of FlushGetPropertyValueRequests()

	/***********************************************************************/

	public void FlushUnsubscribeRequests()
	{
		if ( !m_listPendingUnSubscriptions.isEmpty() )
		{
			String szMessageArgs = "";
			for ( SubscriptionInfo si : m_listPendingUnSubscriptions )
			{
				String szSubscription = String.format("%d,%d",si.m_nDeviceID,si.m_nPropertyID);
				if ( szMessageArgs.length() > 0 )
					szMessageArgs += "|";
				szMessageArgs += szSubscription;
			}// End of looping through all of the unsubscribe requests.

			m_listPendingUnSubscriptions.clear();

			ClientBulkUnsubscribeToPropertiesMessage msg = new ClientBulkUnsubscribeToPropertiesMessage(szMessageArgs);
			SendMessage(msg);
		}// End of if we have unsubscribe requests to flush
	}// End of FlushUnsubscribeRequests()

	/***********************************************************************/

	public void DisplayToastMessage(String szMessage)
	{
		if ( m_isDebuggable )
			Log.d(LOG_TAG, szMessage);

		// The toast is posted through the handler so that non-UI threads can call this. Before
		// Initialize the handler is null and the message is dropped.
		if ( m_mHandler != null )
		{
			Message msg = Message.obtain(m_mHandler, MainHelper.MSG_DISPLAY_TOAST_MESSAGE, szMessage);
			if ( msg != null )
			{
				msg.sendToTarget();
			}
			else
			{
				LogMessageToFile("Unable to create Message object 1!");
			}
		}
		else
		{
			LogMessageToFile("Handler is NULL!");
		}
	}// End of DisplayToastMessage()

	/***********************************************************************/

	public void SetLastPanelPosition(float xPos, float yPos)
	{
		if ( m_ptLastPrimaryPanelPos == null )
			m_ptLastPrimaryPanelPos = new PointF();

		m_ptLastPrimaryPanelPos.set(xPos, yPos);
	}// End of SetLastPanelPosition()

	/***********************************************************************/

	public void SetCurrentPanel(Skin panel)
	{
		// In the normal app the activity shows the panel. A widget redraws its bitmap instead.
		if ( m_atAppType == APP_TYPE_NORMAL )
			MainActivity.gMainActivity.SetCurrentPanel(panel);
		else
			UpdateWidgetBitmap(panel);
	}// End of SetCurrentPanel()

	/***********************************************************************/

	public static Bitmap getBitmapFromView(Skin v)
	{
		// Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(v.GetWidth(), v.GetHeight(), Bitmap.Config.ARGB_8888);
		// Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);

		// draw the view on the canvas
		v.draw(canvas);
		//return the bitmap
		return returnedBitmap;
	}// End of getBitmapFromView()

	/***********************************************************************/

	public void UpdateWidgetBitmap(Skin panel)
	{
		AppWidgetManager appWidgetManager;
		Log.i("Widget", "Update Main Screen: "+GetThemeName());
		if ( m_Theme == null )
			return;

		// Put in the default panel
		if (panel == null)
			panel = m_Theme.GetMainPanel();

		RemoteViews remoteViews = new RemoteViews(m_Context.getPackageName(), R.layout.widget);

		// Convert the panel to a bitmap and put it in the widget
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(1134, View.MeasureSpec.EXACTLY);
		panel.measure(measuredWidth, measuredHeight);
		panel.layout(0, 0, panel.getMeasuredWidth(), panel.getMeasuredHeight());

		m_bitmapWidgetImage = getBitmapFromView(panel);

		UpdateRemoteViews(m_nWidgetID);

		remoteViews.setImageViewBitmap(R.id.imageWidget, m_bitmapWidgetImage);
		remoteViews.setInt(R.id.initialLayout, "setBackgroundColor", Color.TRANSPARENT);

		// Click intent for the widget image
		Intent clickIntent = new Intent(m_Context, Widget.class);
		// The action embeds the widget ID because PendingIntent matching compares actions. With
		// request code 0 for every widget, a shared action would let one widget's click intent
		// overwrite another's.
		clickIntent.setAction(Widget.ACTION_WIDGET_CLICKED+String.valueOf(m_nWidgetID));
		remoteViews.setOnClickPendingIntent(R.id.imageWidget, PendingIntent.getBroadcast(m_Context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

		appWidgetManager = AppWidgetManager.getInstance(m_Context);
		appWidgetManager.updateAppWidget(m_nWidgetID, remoteViews);
	}// End of UpdateWidgetBitmap()

	/*****************************************************************************/

	private void UpdateRemoteViews(int appWidgetId)
	{
		RemoteViews remoteViews = new RemoteViews(m_Context.getPackageName(), R.layout.widget);

		// Click intent for the widget image
		Intent clickIntent = new Intent(m_Context, Widget.class);
		clickIntent.setAction(Widget.ACTION_WIDGET_CLICKED+String.valueOf(appWidgetId));
		remoteViews.setOnClickPendingIntent(R.id.imageWidget, PendingIntent.getBroadcast(m_Context, 0, clickIntent, 0));
		AppWidgetManager.getInstance(m_Context).updateAppWidget(appWidgetId, remoteViews);
	}// End of UpdateRemoteViews()

	/*****************************************************************************/

	public double StringToFloat(String szValue)
	{
		// The value is parsed as a float and then widened. "0.1" therefore returns
		// 0.10000000149011612. Null or non-numeric input returns 0.
		double fltValue = 0.0f;

		try
		{
			fltValue = Float.valueOf(szValue);
		}catch(Exception ex)
		{
			// Squash
		}

		return fltValue;
	}// End of StringToFloat()

	/*****************************************************************************/

	public void	InitializeLogFile()
	{

		File dir = m_Context.getExternalFilesDir(null);
		File logFile = new File(dir, TRACE_FILE_NAME);

		// Clear out the old log file
		if ( !m_bReInitializing )
			logFile.delete();
	}// End of InitializeLogFile()

	/*****************************************************************************/

	public void LogMessageToFile(String szMessage)
	{
	}// End of LogMessageToFile()

	/***********************************************************************/

    public void SetServerVersion(String szVersion)
    {
		try
		{
			Pattern versionPattern = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+)|\\s\\([\\xDF]\\s(\\d+)\\))?");
			Matcher mVersionPattern = versionPattern.matcher(szVersion);
			if (mVersionPattern.find())
			{
				// groupCount() counts the groups in the pattern, not the ones that matched. That
				// is why groups 3 and 4 still need the null checks below.
				if (mVersionPattern.groupCount() == 4)
				{
					m_nServerMajorVersion = Integer.parseInt(mVersionPattern.group(1));
					m_nServerMinorVersion = Integer.parseInt(mVersionPattern.group(2));

					// The subminor version is either the third dotted number (x.x.x) or the number in a trailing "(\u00DF n)"
					String szSubMinor = mVersionPattern.group(3);
					if (szSubMinor == null)
						szSubMinor = mVersionPattern.group(4);

					if (szSubMinor != null)
						m_nServerSubMinorVersion = Integer.parseInt(szSubMinor);
				}// End of if we have enough groups in the regex
			}// End of if the regex found something
		} catch (PatternSyntaxException ex)
		{
			// fall-through and squash
		}// End of try-catch clause around our regex processing
    }// End of SetServerVersion()

    /***********************************************************************/

    private boolean IsServerVersionAfter(int nMajor, int nMinor, int nSubMinor)
    {

     // The server version must be strictly newer than the arguments. While the version is unknown
     // (all -1) this is always false. If the server is 3.53.4, IsServerVersionAfter(3, 53, 3) is
     // true; if it is 3.53.3 or a bare "3.53", it is false.
     if ( nMajor < m_nServerMajorVersion )
          return true;

     if ( nMajor == m_nServerMajorVersion && nMinor < m_nServerMinorVersion )
               return true;

     if ( nMajor == m_nServerMajorVersion && nMinor == m_nServerMinorVersion && nSubMinor < m_nServerSubMinorVersion)
               return true;

     return false;

    }

    /***********************************************************************/

    protected void BatteryLevelChanged(int nBatteryLevel)
    {
    	m_nBatteryLevel = nBatteryLevel;

    	// Distribute the battery level update the theme.
		if ( GetTheme() != null )
			GetTheme().BatteryLevelChanged(nBatteryLevel);
    }// End of BatteryLevelChanged()

	/***********************************************************************/
	// Current battery level
	public int GetBatteryLevel()
	{
		return m_nBatteryLevel;
	}// End of GetBatteryLevel()

	/**
	 * Receives sticky battery broadcasts, registered in Initialize and removed in Destroy.
	 */
	private class BatteryLevelReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// The raw "level" extra is passed on unchanged, without dividing by the "scale"
				// extra. A missing extra gives 0.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				BatteryLevelChanged(level);

				if ( isWidget() )
					UpdateWidgetBitmap(null);
			}catch ( Exception ex )
			{
				// Squash this error
			}
		}// End of onReceive()
	}// End of BatteryLevelReceiver

	/***********************************************************************/
	private class SubscriptionInfo
	{
		/**
		 * One device and property pair waiting to be sent in a bulk request.
		 */
		public int	m_nDeviceID;
		public int	m_nPropertyID;

		public SubscriptionInfo(int nDeviceID, int nPropertyID)
		{
			m_nDeviceID = nDeviceID;
			m_nPropertyID = nPropertyID;
		}// End of Constructor
	}// End of SubscriptionInfo
}// End of MainHelper
