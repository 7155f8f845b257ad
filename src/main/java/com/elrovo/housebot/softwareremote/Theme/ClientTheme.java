package com.elrovo.housebot.softwareremote.Theme;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.elrovo.housebot.softwareremote.FontManager;
import com.elrovo.housebot.softwareremote.MainActivity;
import com.elrovo.housebot.softwareremote.MainHelper;
import com.elrovo.housebot.softwareremote.Network.ClientFileUpdateCheckRequestMessage;
import com.elrovo.housebot.softwareremote.Network.ClientGetFontFileRequestMessage;
import com.elrovo.housebot.softwareremote.Network.ClientInitialized;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ClientTheme
{
	private DocumentBuilderFactory	m_dbf;					            // XML Document Builder
	private DocumentBuilder			m_db;
	private Document				m_doc;

	private MainHelper				m_Helper						 = null;

	private String					m_szThemeFileName;

	private int						m_nPanelStartupType				 = 0;	// 1 - start skin from theme, otherwise
                                                                            // last used skin
	private String					m_szStartSkin;
	private List<Skin>				m_aSkins						 = new ArrayList<Skin>();

	private Map<String, Bitmap>	    m_mapImageLibrary	             = new HashMap<String, Bitmap>();
	private Map<String, Integer>	m_mapImageReferenceCounts        = new HashMap<String, Integer>();

	private String					m_szPreviousSkin				 = "";
	private int						m_nLastResourceID				 = 1;

	private int						m_nActivePrimarySkin			 = 0;	// Index of the active (displayed) primary
                                                                            // panel
	private boolean					m_bLoadImagesOnDemand			 = false;
	private boolean					m_bCleaningUp					 = false;

	public boolean					m_bDisableControlSelection		 = false;

	private Rect					m_rectScreenSize				 = null;

	private int						m_nOutstandingFileUpdateRequests;

  // List of active skins (one primary plus open popups)
  private List<Skin> 				m_aActiveSkins = new ArrayList<Skin>();

  public HashMap<String,FontManager.FontInfo> 	m_mapServerFonts;
  public HashMap<String,FontManager.FontInfo> 	m_mapSystemFonts;

  public ClientTheme(String szConfigFile, MainHelper helper)
	{
		m_szThemeFileName = szConfigFile;
		m_Helper = helper;
		m_nOutstandingFileUpdateRequests = 0;

		UpdateScreenSize();
	}

	public void UpdateScreenSize()
	{
		// No screen-dimensions needed if we're running as a widget
		if(m_Helper.isWidget() ) { return; }

		DisplayMetrics dm = new DisplayMetrics();
		MainActivity.gMainActivity.getWindowManager().getDefaultDisplay().getMetrics( dm );
		m_rectScreenSize = new Rect( 0, 0, dm.widthPixels, dm.heightPixels );
	}

	public void CleanUp()
	{
		// Only clean up once
		if(m_bCleaningUp) { return; }
		// This flag is never reset, so CleanUp runs at most once for this object.
		m_bCleaningUp = true;

		for(Skin skin:m_aSkins)
		{
			skin.CleanUp();
		}

		m_aSkins.clear();
		DeleteImageLibrary();
	}

	public MainHelper GetMainHelper()
	{
		return m_Helper;
	}

	public boolean AreImagesLoadedOnDemand()
	{
		return m_bLoadImagesOnDemand;
	}

	public int GetThemeNameHashCode()
	{
		// The hash is of the file name only, not the file contents.
		return m_szThemeFileName.hashCode();
	}

	public void LoadThemeFile() // Open and parse the client panel XML file
	{
		m_dbf = DocumentBuilderFactory.newInstance();
		m_dbf.setNamespaceAware( false );
		m_dbf.setIgnoringComments( true );
		m_dbf.setIgnoringElementContentWhitespace( true );

		String szFullPath = m_Helper.GetConfigFilePath( m_szThemeFileName );

		m_Helper.DisplayMessage( "Loading Config File [" + m_szThemeFileName + "]", 1 );

		try
		{
			m_db = m_dbf.newDocumentBuilder();
			File in = FixXML( szFullPath );
			// The escaped copy from FixXML is parsed, not the file at szFullPath itself.
			m_doc = m_db.parse( in );
			m_Helper.DisplayMessage( "Config file is loaded", 1 );
		}
		catch( SAXException e )
		{
			String szError = e.getMessage();

			m_Helper.DisplayMessage( "XML Parser Error", 1 );
			m_Helper.DisplayMessage( "-> " + szError, 1 );

			// Check for a line and column number
			Pattern p = Pattern.compile( "@(\\d+):(\\d+)" );
			Matcher m = p.matcher( szError );

			// The parser message may carry "@line:col". When it does, both numbers are shown;
			// otherwise only the message is shown.
			if( m.find() ) { m_Helper.DisplayMessage( "-> Line: " + m.group( 1 ) + ", Col: " + m.group( 2 ), 1 ); }

			// On any failure m_doc is left unset, the dependency checks are skipped, and
			// InitializeTheme returns without doing anything.
			return;
		}
		catch( ParserConfigurationException e )
		{
			m_Helper.DisplayMessage( "XML Parser Configuration Error", 1 );
			return;
		}
		catch( IOException e )
		{
			m_Helper.DisplayMessage( "Unable to open and parse theme file " + szFullPath, 1 );
			return;
		}

		// Now that we've parsed the theme file, check to see if any
		// dependency files need to be updated
		CheckFileDependencies();
		CheckFontDependencies(szFullPath);

		// With no file or font to wait for, no reply will start the initialization
		if( m_nOutstandingFileUpdateRequests <= 0 )
		{
			Message.obtain( m_Helper.m_mHandler, MainHelper.MSG_INIT_THEME ).sendToTarget();
		}
	}

	public void InitializeTheme()
	{
		// FinalizeInitialization sets m_doc to null, so once it has run this does nothing until
		// LoadThemeFile is called again.
		if( m_doc == null ) { return; }
		if( m_mapServerFonts != null) m_mapServerFonts.clear();

		m_mapServerFonts = FontManager.enumerateFonts(new String[] {m_Helper.GetConfigFilePath("fonts")});

		// Theme file has been loaded, so initialize the contents
		m_aSkins = new Vector<Skin>();

		// Look for any top-level theme commands
		String szValue = ConfigFileHelper.GetAttributeByName( m_doc, "Theme", "KEY_CLICK" );

		if( !szValue.isEmpty() )
		{
			m_Helper.InitKeyClick( szValue );
		}

		// Read panel startup type
		try
		{
			// A missing or non-numeric STARTUP_TYPE keeps the previous value, which starts at 0
			// and means the last used skin.
			m_nPanelStartupType = Integer.valueOf( ConfigFileHelper.GetAttributeByName( m_doc, "Theme", "STARTUP_TYPE" ) );
		}
		catch(Exception e) { }

		// Get startup panel from preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( m_Helper.m_Context );

		if( m_nPanelStartupType == 1 )
		{
			m_szStartSkin = ConfigFileHelper.GetAttributeByName( m_doc, "Theme", "START_SKIN" );
		}
		else
		{
			m_szStartSkin = prefs.getString( "last_skin", "" );
		}

		m_bLoadImagesOnDemand = prefs.getBoolean( "load_on_demand", false );

		List<?> pList = ConfigFileHelper.GetListByName( m_doc, "Skins" );

		for( int i = 0; i < pList.size(); ++i )
		{
			Element el = (Element)pList.get( i );
			// Skins stay in theme-file order. That order decides the fallback start skin and the
			// search order for popups and panels.
			m_aSkins.add(new Skin(el, this) ); // Save the Theme's Skins in a vector
		}

		Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_INIT_SKINS).sendToTarget();
	}

	public void InitializeSkins()
	{
		for( Skin skin:m_aSkins )
		{
			m_Helper.DisplayMessage( "Initializing Panel [" + skin.GetSkinName() + "]", 2 );
			// One message per skin is posted, then one final message after the loop, so the
			// handler receives all per-skin messages before it.
			Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_INIT_SKIN, skin).sendToTarget();
		}

		Message.obtain(m_Helper.m_mHandler, MainHelper.MSG_FINALIZE_THEME_INIT).sendToTarget();
	}

	public void ReActivateSkins()
	{
		m_Helper.DisplayMessage("ReActivateSkins", 1);
		for( Skin skin:m_aActiveSkins )
		{
			skin.Activate(true, 0, "", skin.GetParentSkin());
		}
	}

	public void InitializeSkin(Skin skin)
	{
		skin.Init();
	}

	public void FinalizeInitialization()
	{
		if( m_aSkins.size() > 0 ) // Show first skin
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( m_Helper.m_Context );
			float x = 0;
			float y = 0;

			// Look in preferences for saved skin position
			x = prefs.getFloat( "position_x", 0 );
			y = prefs.getFloat( "position_y", 0 );

			// If panel movement is disabled, then position skin at upper left
			// corner of screen
			int nMovementSetting = Integer.valueOf( prefs.getString( "movement", "1" ) );

			if( nMovementSetting == 0 )
			{
				x = y = 0;
			}

			// If startup panel exists, display it, otherwise display first
			// panel
			Skin skin = null;

			// Falls back to the first skin when the start skin name is empty or matches no skin.
			for( int nPanel = 0; nPanel < m_aSkins.size(); ++nPanel )
			{
				if( m_aSkins.get( nPanel ).GetSkinName().equals( m_szStartSkin ) )
				{
					skin = m_aSkins.get( nPanel );
					m_nActivePrimarySkin = nPanel;
					break;
				}
			}

			if( skin == null )
			{
				skin = m_aSkins.get( 0 );
			}

			m_aActiveSkins.add( skin );
			skin.setX( x ); // Move the skin to the saved position
			skin.setY( y );
			skin.Activate( false, 0, "", null);

			String szValue = ConfigFileHelper.GetAttributeByName( m_doc, "Theme", "KEY_CLICK" );

			// Re-open previous popup windows (if setting is on)
			szValue = ConfigFileHelper.GetAttributeByName( m_doc, "Theme", "RESTORE_POPUPS" );

			if( szValue.equals( "1" ) )
			{
				Set<String> set = new HashSet<String>();
				// Entries are "name" or "name^context". A HashSet has no defined order, so popups
				// reopen in no particular order.
				set = prefs.getStringSet( "Open Popups", set );
				Iterator<String> i = set.iterator();

				while( i.hasNext() )
				{
					String szPopupName = i.next();
					// These sleeps block the calling thread: 2 s before each saved entry and 0.5 s
					// after each popup opened.
					SystemClock.sleep( 2000 );

					// Name could have context appended as name^context
					String[] szarray = szPopupName.split( "\\^" );

					for( Skin popup:m_aSkins )
					{
						// Only skins of type "POP" are reopened. A saved name that matches a
						// primary skin or no skin is skipped.
						if( popup.GetSkinName().equals( szarray[0] ) && popup.GetType().equals( "POP" ) )
						{
							skin.ActivatePanel( popup.GetSkinName(), 0, false, szarray.length == 1 ? "(current)" : szarray[1]);
							SystemClock.sleep( 500 );
							break;
						}
					}
				}
			}

		}

		// Theme init is done and the panels are displayed, so destroy DocumentBuilder objects to conserve memory
		m_doc = null;
		m_db = null;
		m_dbf = null;

		ClientInitialized message = new ClientInitialized(1);
		m_Helper.SendMessage(message);
	}

	// Get the checksum of the theme's config
	public int GetThemeFileChecksum()
	{
		String szFullPath = m_Helper.GetConfigFilePath( m_szThemeFileName );
		return GetFileChecksum( szFullPath );
	}

	// Get the checksum of the specified file (if stored in preferences)
	public int GetFileChecksum( String szFullPath )
	{
		int nChecksum = -1;
		File file = new File( szFullPath );

		if( file.exists() )
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( m_Helper.m_Context );
			// Checksums are stored under "checksum-" plus the hash of the full path. The result is
			// -1 when the file is missing or no checksum was saved, which lets the server treat
			// the file as unknown.
			nChecksum = prefs.getInt( "checksum-" + szFullPath.hashCode(), -1 );
		}

		return nChecksum;
	}

	// Look for dependency elements and ask the server for any updates
	protected void CheckFileDependencies()
	{
		m_nOutstandingFileUpdateRequests = 0;

		List<?> pList = ConfigFileHelper.GetListByName( m_doc, "Dependencies" );

		for( int i = 0; i < pList.size(); ++i )
		{
			Element e = (Element)pList.get( i );
			String path = e.getAttribute( "PATH" );

			// Get the checksum of the dependency file
			String szFullPath = m_Helper.GetConfigFilePath( path );
			int nChecksum = GetFileChecksum( szFullPath );

			// Send a message to the server asking for a file download, if
			// needed
			ClientFileUpdateCheckRequestMessage message = new ClientFileUpdateCheckRequestMessage( path, nChecksum );
			m_Helper.SendMessage(message);
			// One request is sent per Dependencies element, whether or not the file exists
			// locally. DecrementNumberOfOutstandingFileUpdateRequests is the counterpart for each
			// response.
			m_nOutstandingFileUpdateRequests++;
		}
	}

	// Get the list of fonts used in the theme and request missing ones from the server
	protected void CheckFontDependencies(String szFullPath)
	{
		m_mapSystemFonts = FontManager.enumerateFonts(new String[] {"/system/fonts", "/system/font"});
		m_mapServerFonts = FontManager.enumerateFonts(new String[] {m_Helper.GetConfigFilePath("fonts")});

		HashMap<String, FontManager.FontInfo>	request_map = new HashMap<String, FontManager.FontInfo>();

		// Get the list of fonts from the theme file
		try
		{
			// Reads the theme file as stored, not the FixXML copy, and matches it line by line.
			InputStream			fstream = new FileInputStream(szFullPath); 	// Open specified file
			InputStreamReader 	rstream= new InputStreamReader(fstream);	// reader for input stream
			BufferedReader 		in = new BufferedReader(rstream);			// Convert the input stream to a buffered read
			String 				line;

			// For each line up to end of file
			Pattern fontPattern = Pattern.compile("FNT=\"([^\"]*).*FNT_IT=\"([^\"]*).*FNT_WT=\"([^\"]*)");
			do
			{
				line = in.readLine();
				if( line == null ) { break; }

				try
				{
					// Find appropriate key/value pair
					Matcher m = fontPattern.matcher(line);
					if(m.find())
					{
						// If the font is set...
						if(!m.group(1).isEmpty())
						{
							// Add this font to request_map (duplicates share the same signature)
							FontManager.FontInfo fontinfo = new FontManager.FontInfo(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));

							// Fonts that share the same signature collapse into one map entry, so
							// each font is requested at most once.
							request_map.put(fontinfo.GetSignature(), fontinfo);
						}
					}
				}
				catch (PatternSyntaxException pse)
				{
				}
				catch (NumberFormatException nfe)
				{
					// A line whose style or weight is not a number is skipped; later lines are still read.
				}
			} while(line != null);
			fstream.close();
		}
		catch(Exception e1)
		{
		}

		// Iterate thru request_map, requesting each font from the server
		// if not present on client.
		Set<String>				fonts_downloading = new HashSet<String>();
		for(Map.Entry<String, FontManager.FontInfo> mapentry: request_map.entrySet())
		{
			String szFontSignature = mapentry.getKey();
			FontManager.FontInfo info = mapentry.getValue();

			// If the font is not enumerated from default Android paths...
			if( m_mapSystemFonts.get(szFontSignature) == null)
			{
				// ..and it's not enumerated in the fonts directory from the server...
				if( m_mapServerFonts.get(szFontSignature) == null)
				{
					// ... and we didn't request it yet...
					if( !fonts_downloading.contains(szFontSignature))
					{
						// then request it from server
						fonts_downloading.add(szFontSignature);
						ClientGetFontFileRequestMessage message = new ClientGetFontFileRequestMessage( info.GetName(), info.GetStyleType());
						m_Helper.SendMessage(message);
						m_nOutstandingFileUpdateRequests++;
					}
				}
			}
		}
	}

	// Return the number of outstanding file update requests we have waiting responses from
	public int GetNumberOfOutstandingFileUpdateRequests()
	{
		return m_nOutstandingFileUpdateRequests;
	}

	// Decrement the number of outstanding file update requests
	public void DecrementNumberOfOutstandingFileUpdateRequests()
	{
		m_nOutstandingFileUpdateRequests--;
	}

	// Return next resource ID
	public int GetNextResourceID()
	{
		// Post-increment, so the first ID handed out is 1 and IDs increase by one per call.
		return m_nLastResourceID++;
	}

	/*
	 * Display a panel or popup skin. Returns true if a skin that wasn't already active was activated
	 */
	public boolean ActivateSkin( String szSkinName, int nEffect, boolean bDeactivateExistingPopups, Skin popuptemplate, String szContext )
	{
		// Check if popup is already open. Generally happens in special cases
		// where panels can share popups
		for( Skin skin:m_aActiveSkins )
		{
			if( skin.GetSkinName().equals( szSkinName ) )
			{
        // If we should deactivate any existing popups...
        if(bDeactivateExistingPopups)
        {
          // Deactivate this skin and remove it from the active skins
          for( Skin popup:m_aActiveSkins )
          {
            // Skip if not this skin
            if( popup != skin ) { continue; }

            skin.Deactivate( false );
            // The loops that remove from m_aActiveSkins leave right after the removal, so neither
            // enhanced for loop keeps iterating the modified list.
            m_aActiveSkins.remove( popup );
            break;
          }
        }

        if(!skin.GetCurrentContext().equals(szContext) )
        {
          skin.Deactivate( true ); // Reactivate skin with the new context
          skin.Activate(false, 0, szContext, skin.GetParentSkin() );
        }

				// Returns false even when the skin was reactivated with a new context, because no
				// skin that wasn't already active was shown.
				return false;
			}
		}

		// Save the current main panel
		Skin mainpanel = GetMainPanel();

		// See if requested panel exists
		for( int i = 0; i < m_aSkins.size(); ++i )
		{
			if( m_aSkins.get( i ).GetSkinName().equals( szSkinName ) )
			{
				// If this is a primary skin, close all open popups, too, and
				// save index of new primary skin
				if( m_aSkins.get( i ).GetType().equals( "PRI" ) )
				{
					// Save the name of the primary skin we're deactivating so we
					// have some place to which we can return
					m_szPreviousSkin = m_aSkins.get( m_nActivePrimarySkin ).GetSkinName();

					// Iterate through all active panels, closing popups
					for( Skin popup:m_aActiveSkins )
					{
						popup.Deactivate( false );
					}

					// Clear active skins collection
					m_aActiveSkins.clear();
					m_nActivePrimarySkin = i; // Set new primary skin's index

				}
				else if( bDeactivateExistingPopups && popuptemplate != null )
				{
					// Close popuptemplate if it is active
					for( Skin popup:m_aActiveSkins )
					{
						// Skip if not popuptemplate
						if( popup != popuptemplate ) { continue; }

						popup.Deactivate( false );
						m_aActiveSkins.remove( popup );
						break;
					}
				}

				// Add the selected skin to active skins and show it
				m_aActiveSkins.add( m_aSkins.get( i ) );
				m_aSkins.get( i ).Activate( false, nEffect, szContext, mainpanel);

				return true;
			}
		}

		return false;
	}

	/*
	 * Display the previous skin.
	 */
	public boolean ActivatePreviousSkin( Skin popuptemplate )
	{
		// If the previous panel is empty, then pick a skin whose name differs from an active skin
		if( m_szPreviousSkin.isEmpty() )
		{
			for( Skin skin1:m_aSkins )
			{
				for( Skin skin2:m_aActiveSkins )
				{
					// The inner break leaves only the inner loop. The name kept is therefore the
					// last skin in m_aSkins whose name differs from some active skin.
					if( !skin1.GetSkinName().equals( skin2.GetSkinName() ) )
					{
						m_szPreviousSkin = skin1.GetSkinName();
						break;
					}
				}
			}
		}

		return ActivateSkin( m_szPreviousSkin, 0, false, popuptemplate, "");
	}

	/*
	 * Close the named popup skin
	 */
	public void ClosePopupSkin( String szSkinName )
	{
		// Removing from m_aActiveSkins leaves this function's for loop in an undefined state, so we have to return each time
		for( Skin skin:m_aActiveSkins )
		{
			if( skin.GetSkinName().equals( szSkinName ) )
			{
				// A name matching a primary skin is found but left open; only popups are closed
				// here.
				if( skin.GetType().equals( "POP" ) )
				{
					HidePopupSkin( skin );
				}

				return;
			}
		}
	}

	public Rect GetMainWindowRect()
	{
		Rect r = new Rect( 0, 0, 0, 0 );
		Skin skin = GetMainPanel();

		if( skin != null )
		{
			r.right = skin.GetWidth();
			r.bottom = skin.GetHeight();
		}

		return r;
	}

	/*
	 * Return the current primary skin
	 */
	public Skin GetMainPanel()
	{
		for( Skin skin:m_aActiveSkins )
		{
			if( skin.GetType().equals( "PRI" ) )
			{
				return skin;
			}
		}

		return null;
	}

	/*
	 * Deactivate and remove the popup skin supplied
	 */
	public void HidePopupSkin( Skin popuptemplate )
	{
		for( Skin skin:m_aActiveSkins )
		{
			if( skin != popuptemplate ) { continue; }

			// The flag is held only while the popup is deactivated and removed from the layout.
			m_bDisableControlSelection = true; // Don't allow control selection
												// to take place while closing
												// popups

			skin.Deactivate( false );
			m_aActiveSkins.remove( skin );
			if( skin.getParent() != null ) { ((ViewGroup)skin.getParent()).removeView( skin ); }
			m_bDisableControlSelection = false; // Re-enable control selection

			// Reset control selection to last selected control
			if( GetMainHelper().m_bControlFocusEnabled )
			{
				Skin lastskin = null;

				for( Skin s:m_aActiveSkins )
				{
					// Look for skin that was most recently focused
					if( s != null && (lastskin == null || s.m_timeLastSelectedControl.after( lastskin.m_timeLastSelectedControl ) ) )
					{
						lastskin = s;
					}
				}

				if( lastskin != null )
				{
					lastskin.m_SelectedControl.m_viewCtrl.requestFocus();
				}
			}

			break;
		}
	}

	public void onParentStartingToMove( float x, float y )
	{
		for( Skin skin:m_aActiveSkins )
		{
			// Only attached popups follow the parent while it moves. onParentDoneMoving notifies
			// every popup, attached or not.
			if( skin.GetType().equals( "POP" ) && skin.IsAttached() )
			{
				skin.onParentStartingToMove( x, y );
			}
		}
	}

	public void onParentIsMoving( float x, float y )
	{
		for( Skin skin:m_aActiveSkins )
		{
			if( skin.GetType().equals( "POP" ) && skin.IsAttached() )
			{
				skin.onParentIsMoving( x, y );
			}
		}
	}

	public void onParentIsScaling( float fScaleFactor )
	{
		for( Skin skin:m_aActiveSkins )
		{
			if( skin.ShouldScaleWithParent() )
			{
				skin.onParentIsScaling( fScaleFactor );
			}
		}
	}

	public void onParentDoneScaling()
	{
		for( Skin skin:m_aActiveSkins )
		{
			if( skin.ShouldScaleWithParent() )
			{
				skin.onParentDoneScaling();
			}
		}
	}

	public void onParentDoneMoving()
	{
		for( Skin skin:m_aActiveSkins )
		{
			if( skin.GetType().equals( "POP" ) )
			{
				skin.onParentIsDoneMoving();
			}
		}
	}

	/* Change the battery's state */
	public void BatteryLevelChanged( int nLevel )
	{
		for( Skin skin:m_aActiveSkins )
		{
			skin.BatteryLevelChanged( nLevel );
		}
	}

	/* Change the connectivity's state in the WIFI control(s) */
	public void ConnectivityStateChanged( boolean bConnectionLost )
	{
		for( Skin skin:m_aActiveSkins )
		{
			skin.ConnectivityStateChanged( bConnectionLost );
		}
	}

	/*
	 * Create a unique string from the image name and any transparency and scaling info
	 */
	public String GetImageSignature( String szImage, int nMask, int nTransparency, int nColorAdjustment, boolean bKeepAspect, int nScaleWidth, int nScaleHeight,
			String szFilterImage )
	{
		// Opaque black (ff000000) means no color adjustment
		if( nColorAdjustment == Color.BLACK )
		{
			nColorAdjustment = 0;
		}

		// Every parameter is part of the key, so one file with different adjustments is cached as
		// separate bitmaps. Example: "a.png:-16777216:255:0:false:-1:-1:".
		return (szImage + ":" + nMask + ":" + nTransparency + ":" + nColorAdjustment + ":" + bKeepAspect + ":" + nScaleWidth + ":" + nScaleHeight + ":" + szFilterImage);
	}

	/*
	 * Load the specified image into memory if it hasn't already been loaded and return its signature
	 */
	public String LoadImage( String szImage, int nMask, int nTransparency, int nColorAdjustment, boolean bKeepAspect, int nScaleWidth, int nScaleHeight,
			String szFilterImage)
	{
		// Normalized before the signature is built so the cache key and the later
		// "nColorAdjustment != 0" test agree.
		nColorAdjustment = nColorAdjustment==Color.BLACK?0:nColorAdjustment;
		String szImageSignature = GetImageSignature( szImage, nMask, nTransparency, nColorAdjustment, bKeepAspect, nScaleWidth, nScaleHeight, szFilterImage );
    	Bitmap bitmap = m_mapImageLibrary.get( szImageSignature );
    	try
    	{
			if( bitmap == null )
			{
				// If the image hasn't already been read into memory, do it
				// now!
				bitmap = BitmapFactory.decodeFile( szImage );
				if( bitmap != null )
				{
					// The decoded bitmap is adjusted only if there is a mask, scaling (width not
					// -1), a color adjustment, or transparency below 255.
					if( nMask != Color.BLACK || (nScaleWidth != -1 || nColorAdjustment != 0) || nTransparency<255 )
					{
						bitmap = ApplyImageAdjustments(bitmap, nMask, nTransparency, nColorAdjustment, bKeepAspect, nScaleWidth, nScaleHeight, szFilterImage);
					}
					m_mapImageLibrary.put(szImageSignature, bitmap);
				}
			}
    	}
    	catch( OutOfMemoryError e )
    	{
    		m_Helper.DisplayToastMessage("Not enough memory to load image [" + szImage + "].");
    	}

		// If we were successful in loading the image, reserve it
		if( bitmap != null ) { ReserveImage( szImageSignature ); }

		return szImageSignature;
	}

	/*
	 * Add the specified bitmap to the library under the given signature. Useful for images not specified by a file path,
	 * e.g. thumbnails, etc.
	 */
	public void LoadImage( Bitmap bitmapOriginal, String szImageSignature, int nMask, int nTransparency, int nColorAdjustment, boolean bKeepAspect, int nScaleWidth, int nScaleHeight,
			String szFilterImage )
	{
		// By default, nothing is changed
		Bitmap bitmap = bitmapOriginal;

		nColorAdjustment = nColorAdjustment==Color.BLACK?0:nColorAdjustment;
		// If any adjustments, such as transparency or scaling are specified, apply those
		if( (nMask != Color.BLACK || (nScaleWidth != -1 || nColorAdjustment != 0) || nTransparency<255))
		{
			// If scaling applies and no earlier step made a new bitmap, ScaleBitmap may recycle
			// bitmapOriginal itself. The caller should not keep using it after this call.
			bitmap = ApplyImageAdjustments(bitmapOriginal, nMask, nTransparency, nColorAdjustment, bKeepAspect, nScaleWidth, nScaleHeight, szFilterImage);
		}

		m_mapImageLibrary.put( szImageSignature, bitmap );
		ReserveImage( szImageSignature );
	}

	private Bitmap ApplyImageAdjustments(Bitmap bitmapOriginal, int nMask, int nTransparency, int nColorAdjustment, boolean bKeepAspect, int nScaleWidth, int nScaleHeight,
			String szFilterImage)
	{
		Bitmap bitmap = bitmapOriginal;
        try
        {
			// Apply any color masking (makes areas within the image transparent)
			if( nMask != Color.BLACK )
			{
				bitmap = createTransparentBitmapFromBitmap( bitmap, nMask );
			}

			// Apply any scaling
			if( nScaleWidth != -1 )
			{
				bitmap = ScaleBitmap( bitmap, nScaleWidth, nScaleHeight, bKeepAspect );
			}

			if( nColorAdjustment != 0 )
			{
				Bitmap bitmapFilter = null;

				if( !szFilterImage.isEmpty() )
				{
					if( szFilterImage.startsWith( ":N" ) || szFilterImage.startsWith( ":P" ) )
					{
						// ":N" and ":P" are two-character prefixes stripped from the path. The
						// filter is loaded through LoadImage, so it gets its own library entry and
						// reference.
						bitmapFilter = GetImage( LoadImage( szFilterImage.substring( 2 ), Color.BLACK, 255, 0, false, -1, -1, "" ) );
					}
					else
					{
						bitmapFilter = GetImage( LoadImage( szFilterImage, Color.BLACK, 255, 0, false, -1, -1, "" ) );
					}

					if( bitmapFilter != null )
					{
						if( szFilterImage.startsWith( ":N" ) )
						{
							// ":N" keeps the left half of the filter and ":P" the right half. For
							// a 200-px-wide image these are columns 0-99 and 100-199.
							bitmapFilter = Bitmap.createBitmap( bitmapFilter, 0, 0, bitmapFilter.getWidth() / 2, bitmapFilter.getHeight() );
						}
						else if( szFilterImage.startsWith( ":P" ) )
						{
							bitmapFilter = Bitmap.createBitmap( bitmapFilter, bitmapFilter.getWidth() / 2, 0, bitmapFilter.getWidth() / 2, bitmapFilter.getHeight() );
						}

						// Apply any scaling
						if( nScaleWidth != -1 )
						{
							if( bitmapFilter != null )
							{
								// The filter is scaled to the same size as the image it adjusts. Without a
								// half-prefix it is still the library's bitmap, which scaling would
								// recycle, so a copy is scaled.
								bitmapFilter = ScaleBitmap( szFilterImage.startsWith( ":N" ) || szFilterImage.startsWith( ":P" ) ? bitmapFilter : bitmapFilter.copy( bitmapFilter.getConfig(), false ), nScaleWidth, nScaleHeight, bKeepAspect );
							}
						}
					}
				}

				bitmap = SkinControlBase.adjustColor( bitmap, nColorAdjustment, bitmapFilter );
			}

			// Apply any transparency
			if( nTransparency < 255 )
			{
				bitmap = makeTransparent( bitmap, nTransparency );
			}
        }
        catch (OutOfMemoryError e)
        {
        	// On OutOfMemoryError the steps already completed are kept, and that partly adjusted
        	// bitmap is returned.
        	m_Helper.DisplayToastMessage("Not enough memory for image adjustments.");
        }

        return bitmap;
	}

	// Make transparent
	private Bitmap makeTransparent( Bitmap src, int value )
	{
		Bitmap transBitmap = Bitmap.createBitmap( src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( transBitmap );
		canvas.drawARGB( 0, 0, 0, 0 );
		Paint paint = new Paint();
		// value runs from 0 (invisible) to 255 (opaque). src is drawn into a new ARGB_8888 bitmap
		// and is not changed.
		paint.setAlpha( value );
		canvas.drawBitmap( src, 0, 0, paint );

		return transBitmap;
	}

	/*
	 * Return a new bitmap of the specified Bitmap with the given color set to transparent. Note that the src bitmap is
	 * not modified.
	 */
	private Bitmap createTransparentBitmapFromBitmap( Bitmap src, int nMask )
	{
		Bitmap result = null;

		if( null != src )
		{
			try
			{
				boolean bAnyMatched = false;
				int[] pixels = new int[src.getHeight() * src.getWidth()];
				src.getPixels( pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight() );

				// Alpha is ignored when comparing, so mask 0xFFFF00FF also matches pixel
				// 0x80FF00FF. Matching pixels become fully transparent.
				nMask = nMask & 0x00FFFFFF; // Purge alpha bits

				// Loop thru each pixel until we run out
				for( int p = 0; p < src.getHeight() * src.getWidth(); p++ )
				{
					// If the pixel matches the mask color, then
					// take it out
					if( (pixels[p] & 0x00FFFFFF) == nMask )
					{
						pixels[p] = 0x00000000;
						bAnyMatched = true;
					}
				}

				// When nothing matched, src itself is returned, so callers cannot rely on getting
				// a new bitmap.
				if( !bAnyMatched ) { return src; // Return original image
													// since no pixel
													// matched the mask
				}

				// Copy the alpha-corrected pixels to a destination bitmap.
				result = Bitmap.createBitmap( src.getWidth(), src.getHeight(), src.getConfig() );
				result.setPixels( pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight() );

				if( result != null && result.sameAs( src ) )
				{
					// Recycle unnecessary result image
					result.recycle();
					return src; // Return original image
				}
				else
				{
					return result;
				}

			}
			catch( OutOfMemoryError e )
			{
				return src; // If we run out of memory, return input image
			}
		}

		return null;
	}

	protected Bitmap ScaleBitmap( Bitmap bmpInput, int nScaleWidth, int nScaleHeight, boolean bKeepAspect )
	{
		if( bKeepAspect )
		{
			double dWidthRatio, dHeightRatio;
			int nOrigWidth, nOrigHeight;

			nOrigWidth = bmpInput.getWidth();
			nOrigHeight = bmpInput.getHeight();
			// With bKeepAspect, one side is shrunk so the original ratio is kept. Example: 100x50
			// requested at 200x200 gives factors 2 and 4, the height becomes 100, the width stays
			// 200, and the result is 200x100.
			dWidthRatio = (double)nOrigWidth / (double)nScaleWidth;

			// These factors use integer division. Example: 400x200 requested at 100x100 gives 0
			// and 0, both branches run, and the result is 100x50.
			int nWidthFactor = nScaleWidth / nOrigWidth;

			// Fit the height to the requested width if it isn't larger than the requested height
			if( nWidthFactor <= nScaleHeight / nOrigHeight )
			{
				int nNewHeight = (int)(1.0 / dWidthRatio * (double)nOrigHeight);
				if( nNewHeight <= nScaleHeight )
				{
					nScaleHeight = nNewHeight;
				}
			}

			dHeightRatio = (double)nOrigHeight / (double)nScaleHeight;

			// Fit the width to the resulting height if it isn't larger than the requested width
			if( nWidthFactor >= nScaleHeight / nOrigHeight )
			{
				int nNewWidth = (int)(1.0 / dHeightRatio * (double)nOrigWidth);
				if( nNewWidth <= nScaleWidth )
				{
					nScaleWidth = nNewWidth;
				}
			}
		}

		// A non-positive target size leaves the bitmap unchanged, for example when no height was
		// given.
		if( nScaleWidth <= 0 || nScaleHeight <= 0 ) { return bmpInput; }

		Bitmap scaledBitmap = Bitmap.createScaledBitmap( bmpInput, nScaleWidth, nScaleHeight, false );

		// Attempt to reclaim wasted bitmap memory
		if( bmpInput != scaledBitmap )
		{
			// The input is recycled once a new bitmap is produced, so callers must not use
			// bmpInput after this call.
			bmpInput.recycle();
			bmpInput = scaledBitmap;
		}

		return bmpInput;
	}

	/*
	 * Return the bitmap per the signature (returned by LoadImage()) specified
	 */
	public Bitmap GetImage( String szSignature )
	{
		if( szSignature == null ) { return null; }

		return m_mapImageLibrary.get( szSignature );
	}

	/*
	 * Bump up the reference count for this image by one
	 */
	public void ReserveImage( String szSignature )
	{
		Integer n = m_mapImageReferenceCounts.get( szSignature );
		if( n == null )
		{
			n = 0;
		}

		m_mapImageReferenceCounts.put( szSignature, n + 1 );
	}

	/*
	 * Lower the reference count for this image by one. If it reaches zero and images are loaded on demand, toss the
	 * image. If bForceRelease==true, the image will be released and its reference count removed
	 */
	public void ReleaseImage( String szSignature, boolean bForceRelease )
	{
		Integer n = m_mapImageReferenceCounts.get( szSignature );

		if( n == null ) { return; }
		// Counts below 1 are treated as 1, so the stored count never goes negative.
		if( n < 1 )
		{
			n = 1;
		}

		m_mapImageReferenceCounts.put( szSignature, --n );

		// bForceRelease removes the image whatever its count. Otherwise a zero-count image is kept
		// cached unless images load on demand.
		if( bForceRelease || ((n == 0) && m_bLoadImagesOnDemand) )
		{
			Bitmap bitmap = GetImage( szSignature );

			if( bitmap != null )
			{
				m_mapImageLibrary.remove( szSignature );
				// The count entry is removed only together with a bitmap. A signature with no
				// bitmap keeps its count at zero.
				m_mapImageReferenceCounts.remove( szSignature );
				bitmap.recycle();
			}
		}
	}

	/*
	 * Toss all images and image-info in memory
	 */
	private void DeleteImageLibrary()
	{
		// Clear any image-specific data
		m_mapImageReferenceCounts.clear();

		// Now delete all the stored pointers
		Iterator<Map.Entry<String, Bitmap>> iterator = m_mapImageLibrary.entrySet().iterator();
		while( iterator.hasNext() )
		{
			Bitmap bitmap = iterator.next().getValue();
			// Then recycle the bitmap
			if( null != bitmap )
			{
				bitmap.recycle(); // NOTE: If you still need your bitmap, this DOES make isRecycled() a true!
			}
			// Removing through the iterator avoids a ConcurrentModificationException while the map
			// is emptied.
			iterator.remove();
		}
	}

	/*
	 * Return pointer to control with specified ResourceID or NULL if it's not found
	 */
	public SkinControlBase GetControlFromResourceID( int nResourceID )
	{
		for( Skin skin:m_aActiveSkins )
		{
			// The first match in activation order wins, so the primary panel is searched before
			// popups opened after it.
			SkinControlBase ctrl = skin.GetControlFromResourceID( nResourceID );
			if( ctrl != null ) { return ctrl; }
		}

		return null;
	}

	// Write a copy of the theme file with attribute values escaped and return it
	private File FixXML( String szFullPath )
	{
		File out = null;
		BufferedWriter writer = null;
		InputStream fstream = null;
		try
		{
			// The copy's name depends on the logged-in client name, and any earlier copy is
			// deleted first because the writer below opens it in append mode; without the delete,
			// each load would add to the previous contents.
			out = new File( m_Helper.m_Context.getExternalFilesDir( null ), m_Helper.m_ipThread.GetLoggedInClientName() + "-Fixed.xml" );
			out.delete();
			if (!out.exists()) {
				out.createNewFile();
			}

			fstream = new FileInputStream( szFullPath );
			writer = new BufferedWriter( new FileWriter( out, true ) );

			InputStreamReader rstream = new InputStreamReader( fstream, "UTF-8" ); // reader for input stream
			BufferedReader in = new BufferedReader( rstream );
			String line;

			// Group 1 is the opening token, such as "<Skin". Group 2 is the attribute text. Group
			// 3 is the closing "/>" or ">", which must end the line.
			Pattern pAttribute = Pattern.compile( "(<[^ >]*)(.*?)(/?>\\z)" );// May cause failure if element value contains '/>'
			// Matches each name="value" pair. A value cannot contain a double quote, because the
			// pair ends at the first one.
			Pattern p = Pattern.compile("\\s*([^ =]*)\\s*=\\s*\"([^\"]*)\"");

			// Read attribute tag="value" pairs from each line until end of file
			do
			{
				line = in.readLine();
				String replace = "";
				try
				{
					// Break the line up into attribute tag/value pairs and escape each value.
					Matcher m = pAttribute.matcher(line);
					while (m.find())
					{
						replace = m.group(1);
						String equalsAttributes = m.group(2);

						if(equalsAttributes!=null && !equalsAttributes.isEmpty() ) {
							try
							{
								Matcher mTagPathPair = p.matcher( equalsAttributes );

								// For each tag=value PAIR in this string...
								while( mTagPathPair.find() ) {
									String szTag = mTagPathPair.group( 1);
									String szQuotedText = mTagPathPair.group( 2);
									// "&" must be escaped first, otherwise the ampersands added by
									// the later replacements would be escaped again. For example,
									// NAME="A & <B>" becomes NAME="A &amp; &lt;B&gt;".
									replace += " " + szTag + "=\"" + szQuotedText.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" ) + "\"";
								}
							}
							catch( PatternSyntaxException e )
							{
								m_Helper.DisplayMessage( "XML Parser Error 1" + " at line [" + 1 + "]", 1 );
								replace = line;
							}
						}

						// Append final xml match to final result, <more> or </more> or />
						replace += m.group(3);
					}
				}
				catch( PatternSyntaxException e )
				{
					m_Helper.DisplayMessage( "XML Parser Error 2" + " at line [" + 1 + "]", 1 );
					replace = line;
				}

				writer.write( replace );
				writer.newLine();
			} while( line != null );
		}
		catch( Exception e3 )
		{
		}
		finally
		{
			try { if( fstream != null ) { fstream.close(); } }catch( Exception e1 ) {}
			try { if( writer != null ) { writer.close(); } }catch( Exception e2 ) {}
		}

		return out;
	}

	/*
	 * Set the current screen size and return it
	 */
	public Rect GetScreenSize()
	{
		if( m_rectScreenSize == null )
		{
			UpdateScreenSize();
		}

		return m_rectScreenSize;
	}

	public void AdjustPanelsForMovementSetting()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( GetMainHelper().m_Context );
		int nMovementSetting = Integer.valueOf( prefs.getString( "movement", "1" ) );

		if( nMovementSetting == 0 ) // Move all primary panels to 0, 0
		{
			for( Skin skin:m_aSkins )
			{
				if( skin.GetType().equals( "PRI" ) )
				{
					skin.setX( 0 );
					skin.setY( 0 );
				}
			}
		}
	}

	// Called after skin is created to scale it
	public void ScaleSkin( Skin skin )
	{
		skin.Scale( false );
	}

	/*
	 * Reset and rescale all primary skins and, unless bIsMinMaxToggle is set, all popups
	 */
	public void RescaleAllSkins( boolean bIsMinMaxToggle )
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( GetMainHelper().m_Context );
		int nScaling = Integer.valueOf( prefs.getString( "scaling", "0" ) );

		// Read before the mode-5 check, so the popup-scaling preference is updated even when
		// nothing is rescaled.
		GetMainHelper().m_bPopupsScaleToParent = prefs.getBoolean( "popup_scaling", false );

		// No rescaling for scaling mode 5
		if( nScaling == 5 ) { return; }

		// Scale main panel first and then descend down through popups
		for( Skin skin:m_aSkins )
		{
			if( skin.GetType().equals( "PRI" ) )
			{
				// Scaling mode 4 keeps the current scaling
				if( nScaling != 4 )
				{
					skin.ResetScaling( GetMainHelper().m_bPopupsScaleToParent );
				}

				skin.Scale( false ); // Scale the main panel
				skin.invalidate();
			}
		}

		// When bIsMinMaxToggle is true, only primary panels are rescaled.
		if( bIsMinMaxToggle == false )
		{
			for( Skin skin:m_aSkins )
			{
				if( skin.GetType().equals( "POP" ) )
				{
					// Popups are reset unless scaling mode 4 is used and they don't scale with their parent
					if( nScaling != 4 || GetMainHelper().m_bPopupsScaleToParent == true )
					{
						skin.ResetScaling( GetMainHelper().m_bPopupsScaleToParent );
					}

					skin.Scale( false );// Scale popups
					skin.invalidate(); // Redraw
				}
			}
		}
	}

	/*
	 * Resize the boxes on a window resize events
	 */
	public void Rescale()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( m_Helper.m_Context );
		int nScaling = Integer.valueOf( prefs.getString( "scaling", "0" ) );

		// No rescaling for scaling mode 5
		if( nScaling == 5 ) { return; }

		// Update the screen size for these calculations
		UpdateScreenSize();

		// Rescale the primary panels
		if( nScaling == 1 || nScaling == 2 || nScaling == 3 )
		{
			for( Skin skin:m_aSkins )
			{
				if( skin.GetType().equals( "PRI" ) )
				{
					skin.Rescale();
				}
			}
		}
		else if( nScaling == 4 )
		{
			// Scaling factors of all panels are calculated before one is
			// actually scaled.
			for( Skin skin:m_aSkins )
			{
				skin.CalculateMaxScaleFactor();
			}
		}
	}

	/*
	 * Pass color scheme change to all skins
	 */
	public void onControlFocusColorChange()
	{
		for( Skin skin:m_aSkins )
		{
			skin.onControlFocusColorChange();
		}
	}
}
