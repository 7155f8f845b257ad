/*
 * Builds one remote-control panel as an Android view group from an XML config element. The
 * constructor reads only cheap settings. Init loads the background image and creates the child
 * controls. Activate and Deactivate show and hide the panel, run its enter and exit lists and pass
 * the change on to each loaded control. Pop-up panels are placed relative to a parent skin,
 * animated, closed by an optional timer and tracked in shared preferences, and touch handling lets
 * panels be dragged and pinch-scaled. Scale factors and pop-up positions persist in the default
 * shared preferences under keys built from the theme name hash code and the panel name.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.elrovo.housebot.softwareremote.EnterExitList;
import com.elrovo.housebot.softwareremote.EnterExitListModeItem;
import com.elrovo.housebot.softwareremote.EnterExitListPropertyChangeItem;
import com.elrovo.housebot.softwareremote.EnterExitListTaskItem;
import com.elrovo.housebot.softwareremote.MainHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.w3c.dom.Element;

public class Skin extends ViewGroup
{
	/**
	 * Effect codes for Activate's nEffect, used only for pop-ups. Only values 1 to 5 build an
	 * animation, so osImmediate or any other value places the pop-up with no animation.
	 */
	public final static int osImmediate = 0;
	public final static int osCenterExplode = 1;
	public final static int osScrollLeft = 2;
	public final static int osScrollRight = 3;
	public final static int osScrollDown = 4;
	public final static int osScrollUp = 5;
	
	/**
	 * Kept after construction so Init and Activate can read the background settings and the
	 * control, context and enter/exit definitions.
	 */
	private Element m_elSkinConfig;
	
	private ClientTheme m_Theme;
	
	private boolean m_bIsPopup = false;
	/**
	 * Set true by Activate and false by Deactivate; read through IsActive.
	 */
	private boolean m_bActive = false;
	/**
	 * Set from Activate's parentSkin argument, which can be null. It is used to position pop-ups
	 * and to share scale factors.
	 */
	private Skin m_skinParent = null;
	/**
	 * Replaced in Activate only when not restoring. A non-empty value makes GetContextInfo and
	 * GetContextPropertyValueInfo look up per-context overrides.
	 */
	private String m_szCurrentContext = "";
	
	/**
	 * Set by SetControlWithFocus, or by Activate's top-left search when it is still null.
	 */
	public SkinControlBase m_SelectedControl = null;
	public Date m_timeLastSelectedControl = Calendar.getInstance().getTime();

	/**
	 * Guards Init so that controls and enter/exit items are loaded at most once.
	 */
	private boolean m_bInitialized;
	/**
	 * Holds the successfully initialized controls in load order. Z-ordering, focus choice, layout
	 * and every lookup method walk this list.
	 */
	private List<SkinControlBase> m_listControls = new ArrayList<SkinControlBase>();
	
	/**
	 * Filled by LoadEnterOrExitList and executed in order by RunEnterList and RunExitList.
	 */
	private List<EnterExitList> m_aEnterItems = new ArrayList<EnterExitList>();
	private List<EnterExitList> m_aExitItems = new ArrayList<EnterExitList>();

	/**
	 * Popup position type from "PTYPE". A value of 0 allows dragging and pinch-scaling. A value of
	 * 1 offsets the pop-up from its parent using the parent's scale.
	 */
	private int m_nPopupPosition;
	private boolean m_bPopupAttached;
	private int m_nPopupLeft;
	private int m_nPopupTop;
	private int m_nTop = 0;
	private int m_nLeft = 0;

	/**
	 * True between an ACTION_DOWN that starts a drag and the matching ACTION_UP.
	 */
	private boolean m_bMoving = false;
	private boolean m_bMouseTrack = false;
	/**
	 * Offset between the touch point and the panel position, captured when a drag starts so that
	 * later moves keep the same grip point.
	 */
	private PointF m_ptMovingBase = new PointF();
	
	/**
	 * Timeout in seconds. Zero or a negative value disables the auto-close timer in
	 * SetPopupTimeoutTimer.
	 */
	private int m_nPopupAutoCloseTimeout = 0; // No timeout
	private Timer m_timerPopupAutoClose = null;

	private String m_szName;
	private String m_szBackgroundBitmap;
	private String m_szType;
	
	/**
	 * Set when a second pointer goes down and scaling is allowed, and cleared on ACTION_UP.
	 */
	private boolean m_bScaling = false;
	
	/**
	 * A value of -1 means "not loaded yet", so the getters read the stored factor from preferences
	 * on their next call.
	 */
	private float m_fScaleXFactor = -1.0f;
	private float m_fScaleYFactor = -1.0f;
	
	/**
	 * Filled by CalculateMaxScaleFactor. SetDefaultScaleFactors checks the X value against -1 to
	 * compute them lazily.
	 */
	public float m_fMaxScaleXFactor = -1.0f;
	public float m_fMinScaleFactorX = -1.0f;
	public float m_fMaxScaleYFactor = -1.0f;

	/**
	 * Status bar height in pixels, or 0 when the status bar is hidden. Y positions and the maximum
	 * Y scale are adjusted by it.
	 */
	private int m_nStatusBarHeightAdjustment = 0;
	
    /**
     * Key into the theme's image cache for the background bitmap. It stays null until Init, so the
     * size getters and onDraw fall back when it is null.
     */
    protected String m_szBackgroundImageSignature = null;

    
   	public Skin(Element elConfig, ClientTheme ct)
   	{
   		// The view is created with the main helper's context, so the theme must already have its
   		// helper when a skin is built.
   		super(ct.GetMainHelper().m_Context);
   		
   		m_elSkinConfig = elConfig;
   		m_Theme = ct;

   		// The panel stays hidden until Activate makes it visible.
   		setVisibility(View.INVISIBLE);
   		   		
   		
   		// Do minimal work here. More work takes place during Init() when it is initiated, giving the UI
   		// thread an opportunity to update the display with the splash panel.

   		m_bInitialized = false;

   		// Get information about the skin that is needed prior to calling Init().
   		m_bMouseTrack = ConfigFileHelper.GetBoolean(elConfig, "MOUSE_TRK");
   		
   		m_nPopupPosition = ConfigFileHelper.GetInt(elConfig, "PTYPE");
		m_bPopupAttached = ConfigFileHelper.GetBoolean(elConfig, "POP_ATT");
		m_nPopupLeft = ConfigFileHelper.GetInt(elConfig, "POP_LFT");
		m_nPopupTop = ConfigFileHelper.GetInt(elConfig, "POP_TOP");
		
		m_nPopupAutoCloseTimeout = ConfigFileHelper.GetInt(elConfig, "POP_AU_CL");
		
   		m_szName = ConfigFileHelper.GetString(elConfig, "NAME");
   		m_szBackgroundBitmap = ConfigFileHelper.GetString(elConfig, "BKGND");
   		m_szType = ConfigFileHelper.GetString(elConfig, "TYPE");
   		
   		// The pop-up flag is decided before an empty TYPE is replaced below, so an empty TYPE
   		// always gives a non-pop-up panel.
   		if (m_szType.equals("POP"))
   		{
   			m_bIsPopup = true;
   		}
   		else
   		{
   			m_bIsPopup = false;
   		}
   		
   		
   		// A missing TYPE becomes "PRI", which Activate uses to decide whether the panel is
   		// remembered as "last_skin".
   		if (m_szType.isEmpty())
   		{
   			m_szType = "PRI";
   		}
   		
   		if (m_szType.equals("POP"))
   		{
   			// Only pop-ups get non-zero m_nTop and m_nLeft. Activate and onParentIsScaling use
   			// them as offsets, and -1 in both means "centre on parent".
   			m_nTop = ConfigFileHelper.GetInt(elConfig, "POP_TOP");
   			m_nLeft = ConfigFileHelper.GetInt(elConfig, "POP_LFT");
   		}

   		// Default background color to transparent.
   		setBackgroundColor(Color.TRANSPARENT);
   	
   		
   		m_nStatusBarHeightAdjustment = 0;
   		
  		// The status bar offset applies only when the "hide_status_bar" preference is off.
  		if (!PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context).getBoolean("hide_status_bar", false))
   		{		
   			// getIdentifier returns 0 when the system resource is not found, which leaves the
   			// adjustment at 0.
   			int nID = getResources().getIdentifier("status_bar_height", "dimen", "android");

   	    	if (nID > 0)
   	    	{
   	        	m_nStatusBarHeightAdjustment = getResources().getDimensionPixelSize(nID);
   	    	}
   		}
   	}
   	
   	public String GetSkinName()
   	{
   		return m_szName;
   	}

   	public String GetType()
   	{
   		return m_szType;
   	}

   	// Returns true when this skin is an attached pop-up skin. Otherwise, false is returned.
   	public boolean IsAttached()
   	{
   		return m_bPopupAttached;
   	}
   	
   	/**
   	 * Returns the unscaled width of the background bitmap. The result is 0 when Init has not run
   	 * or the theme has no bitmap for the signature, for example after an on-demand image is
   	 * released.
   	 */
   	public int GetWidth()
   	{
   		int nWidth = 0;
   		
   		if (m_szBackgroundImageSignature != null)
   		{
   			Bitmap background = m_Theme.GetImage(m_szBackgroundImageSignature);
   		
   			if (background != null)
   			{
   				nWidth = background.getWidth();   				
   			}
   		}
   		return nWidth;
   	}

   	/**
   	 * Like GetWidth, but returns the unscaled bitmap height, or 0 when no bitmap is available.
   	 */
   	public int GetHeight()
   	{
   		int nHeight = 0;
   		
   		if (m_szBackgroundImageSignature != null)
   		{
   			Bitmap background = m_Theme.GetImage(m_szBackgroundImageSignature);
   		
   			if (background != null)
   			{
   				nHeight = background.getHeight();   				
   			}
   		}
   		return nHeight;
   	}
   	
   	public float GetScaleXFactor()
   	{
   		// The factor is read lazily from preferences on first use, or after ResetScaling stores
   		// -1.
   		if (m_fScaleXFactor == -1)
   		{
   	   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context);
   	    
   	   		m_fScaleXFactor = prefs.getFloat(m_Theme.GetThemeNameHashCode() + "-panel-" + GetSkinName() + "_scale_x_factor", -1.0f); 
   	   		
   	   		// A stored value of 0 or less, including a stored -1, falls back to 1.0.
   	   		// SetDefaultScaleFactors may then replace it with the value for the scaling mode and
   	   		// persist both axes. For example, scaling mode "1" on a 1080-pixel-wide screen with a
   	   		// 540-pixel background gives 2.0.
   	   		if (m_fScaleXFactor <= 0)
   	   		{
   	   			m_fScaleXFactor = 1.0f;
   	   			
   	   			SetDefaultScaleFactors();
   	   		}
   		}

   		return m_fScaleXFactor; 
   	}

   	public float GetScaleYFactor()
   	{
   		// Same lazy load as GetScaleXFactor, but for the "_scale_y_factor" key.
   		if (m_fScaleYFactor == -1)
   		{
   	   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context);
   	    
   	   		m_fScaleYFactor = prefs.getFloat(m_Theme.GetThemeNameHashCode() + "-panel-" + GetSkinName() + "_scale_y_factor", -1.0f); 

   	   		if (m_fScaleYFactor <= 0)
   	   		{
   	   			m_fScaleYFactor = 1.0f;
   	   			
   	   			SetDefaultScaleFactors();

   	   		}
   		}

   		return m_fScaleYFactor;
   	}

   	public ClientTheme GetTheme()
   	{
   		return m_Theme;
   	}
   		
   	// returns the current context key.
   	public String GetCurrentContext()
   	{
   		return m_szCurrentContext;

   	}
   	
   	public Skin GetParentSkin()
   	{
   		return m_skinParent;
   	}
      	
   	// Initializes the skin and the controls on the skin.
   	// Returns true when initialization is successful.
   	// Returns false when initialization failed.
   	public boolean Init()
   	{
   		// A repeated call returns true at once without reloading anything.
   		if (m_bInitialized)
   		{
   			return true;
   		}
   	
   		// The flag is set before loading, so a later call never creates the controls a second
   		// time, even when this call returns false.
   		m_bInitialized = true;
   		
   		String szBackgroundBitmapFilename = m_Theme.GetMainHelper().GetConfigFilePath(m_szBackgroundBitmap);

   		// The transparency colour defaults to opaque black, and the tint defaults to 0 when
   		// "ADJ_CLR" is absent.
   		int nTransparentColor = CommonProperties.ColorParser(m_elSkinConfig, "TP_CLR", 0xff000000, true);  		
   		int nTintColor = CommonProperties.ColorParser(m_elSkinConfig, "ADJ_CLR", 0, false);
   		  		
   		// When background transparency is turned off, the colour key is forced to opaque black
   		// whatever "TP_CLR" says.
   		if (ConfigFileHelper.GetBoolean(m_elSkinConfig, "B_TRANS") == false)
   		{
   			nTransparentColor = 0xff000000;
   		}

   		// On-demand themes only compute the cache signature here. Activate loads the bitmap and
   		// Deactivate releases it.
   		if (m_Theme.AreImagesLoadedOnDemand())
   		{
   			// Images are loaded and released as needed rather than kept permanently in memory.
   			m_szBackgroundImageSignature = m_Theme.GetImageSignature(szBackgroundBitmapFilename, nTransparentColor, 255, nTintColor, false, -1, -1, "");
   		}
   		else
   		{
   			m_szBackgroundImageSignature = m_Theme.LoadImage(szBackgroundBitmapFilename, nTransparentColor, 255, nTintColor, false, -1, -1, "");
   		}
   		
   		// This call order fixes the child view order and the order of m_listControls. SetupZOrders
   		// and Activate's focus tie-break both depend on that order.
   		try {
   	   		LoadButtons();
   	   		
   	   		LoadLabels();
   	   		LoadRemoteLabels();
   			LoadPropertyLabels();
   			LoadEditControls();
   			
   			LoadImages();
   			LoadIndicators();
   			LoadGauges();
   			LoadSliders();
   			LoadLists();
   			LoadDirectories();
   			LoadDials();
   			LoadHTMLViews();
   		} catch (OutOfMemoryError e) {
   			m_Theme.GetMainHelper().DisplayToastMessage("Not enough memory for control.");
   		}

   		
		// A failure here returns false after the controls have already been added as child views.
		if (LoadEnterOrExitList("EnterList") == false)
   		{
			m_Theme.GetMainHelper().DisplayMessage("Error loading enter list for panel " + m_szName + "]", 1);
			
			return false;
   		}

		
		if (LoadEnterOrExitList("ExitList") == false)
   		{
			m_Theme.GetMainHelper().DisplayMessage("Error loading exit list for panel " + m_szName + "]", 1);

			return false;
   		}
		
		// Z-ordering must run after every control has been added as a child view.
		SetupZOrders();
		
		return true;
   	}
   	
   	/**
   	 * Only the list is cleared. The child views stay attached, but activation, layout and lookups
   	 * will no longer see any controls.
   	 */
   	public void CleanUp()
   	{
	   	// Clean up items that could cause memory leaks.
	   	m_listControls.clear();
   	}

   	private void LoadButtons()
   	{
   		SkinButton button;
   		
   		// In widget mode every branch except "MSPC" requires bIsWidget to be false, so widgets get
   		// only multi-state property buttons.
   		boolean bIsWidget = m_Theme.GetMainHelper().isWidget();
   		
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "Buttons");
	
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elButton = children.get(nItem);

			String szType = elButton.getAttribute("TYPE");

			// Reset for each element, so an unknown TYPE leaves it null and the element is
			// skipped.
			button = null;
			
			if (bIsWidget == false && szType.equals("SPC"))
			{
				// Set Single State Property Button.
				button = new SkinButtonSingleProp(elButton, m_Theme.GetNextResourceID(), this);
			}
			else if (bIsWidget == false && szType.equals("TC"))
			{
				// Execute Macro Task Button.
				button = new SkinButtonExecuteTask(elButton, m_Theme.GetNextResourceID(), this);
			}
			// Change Mode Button.
			else if (bIsWidget == false && szType.equals("MC"))
			{
				button = new SkinButtonModeChange(elButton, m_Theme.GetNextResourceID(), this);
			}
			// "MSPC" is tested by a separate if rather than an else-if, so it is checked for
			// widgets and non-widgets alike.
			if (szType.equals("MSPC"))
			{
				// Multi-State Property Change Button.
				button = new SkinButtonMultiStateProp(elButton, m_Theme.GetNextResourceID(), this);
			}
			else if (bIsWidget == false && szType.equals("PC"))
			{
				button = new SkinButtonPanelChange(elButton, m_Theme.GetNextResourceID(), this); 
			}
			else if (bIsWidget == false && szType.equals("Generic"))
			{
				button = new SkinButtonGeneric(elButton, m_Theme.GetNextResourceID(), this); // Generic Button
			}
			else if (bIsWidget == false && szType.equals("L_BUT"))
			{
				button = new SkinButtonList(elButton, m_Theme.GetNextResourceID(), this);
			}
			// Select button.
			else if (bIsWidget == false && szType.equals("SEL"))
			{
				button = new SkinButtonSelect(elButton, m_Theme.GetNextResourceID(), this);
			}
			// List Add Button.
			else if (bIsWidget == false && szType.equals("L_ADD"))
			{
				button = new SkinButtonListAdd(elButton, m_Theme.GetNextResourceID(), this);
			}
			else if (bIsWidget == false && szType.equals("HVM"))
			{
				button = new SkinButtonHTMLView(elButton, m_Theme.GetNextResourceID(), this);
			}
			
			// A button whose Init fails is neither added as a child nor listed, though it has
			// already taken a resource ID from the theme.
			if (button != null)
			{
		   		if (button.Init())
		   		{
					addView(button.GetControl());

		   			m_listControls.add(button);		   			
		   		}
			}
   		}
   	}

   	// Loop through all label controls defined in the skin and load them.
   	private void LoadLabels()
   	{   		
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "LabelControls");
		
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elLabel = children.get(nItem);

			// Each label wraps a new TextView created with the main helper's context. Only labels
			// whose Init succeeds are kept.
			SkinLabel label = new SkinLabel(elLabel, m_Theme.GetNextResourceID(), this, new TextView(m_Theme.GetMainHelper().m_Context));

	   		if (label.Init())
	   		{
				addView(label.GetControl());

	   			m_listControls.add(label);		   			
	   		}
   		}
   	}

   	// Loop through all remote label controls defined in the skin and load them.
   	private void LoadRemoteLabels()
   	{   		
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "RemoteLabelControls");
		
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elRemoteLabel = children.get(nItem);

			// Remote labels use the SkinLabel path with a SkinRemoteLabel instance and are stored
			// with the other controls.
			SkinLabel label = new SkinRemoteLabel(elRemoteLabel, m_Theme.GetNextResourceID(), this, new TextView(m_Theme.GetMainHelper().m_Context));

	   		if (label.Init())
	   		{
				addView(label.GetControl());

	   			m_listControls.add(label);		   			
	   		}
   		}
   	}
   	
   	
   	// Loop through all property label controls defined in the skin and load them.
   	private void LoadPropertyLabels()
   	{   		
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "TextControls");
	
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elPropertyLabel = children.get(nItem);

			SkinPropertyLabel label = new SkinPropertyLabel(elPropertyLabel, m_Theme.GetNextResourceID(), this, new TextView(m_Theme.GetMainHelper().m_Context));

	   		if (label.Init())
	   		{
				addView(label.GetControl());

	   			m_listControls.add(label);		   			
	   		}
   		}
   	}


   	// Loop through all edit controls defined in the skin and load them.
   	// Edit controls are not loaded for widgets.
   	private void LoadEditControls()
   	{   		
   		if (m_Theme.GetMainHelper().isWidget())
   		{
   			return;
   		}
   		
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "EditControls");
	
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elEditControl = children.get(nItem);

			// Each edit control wraps a new EditText. Init decides whether it is kept.
			SkinEdit edit = new SkinEdit(elEditControl, m_Theme.GetNextResourceID(), this, new EditText(m_Theme.GetMainHelper().m_Context));

	   		if (edit.Init())
	   		{
				addView(edit.GetControl());

	   			m_listControls.add(edit);		   			
	   		}
   		}
   	}


   	// Loop through all image controls defined in the skin and load them.
   	private void LoadImages()
   	{
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "Images");
	
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elImage = children.get(nItem);

			// Like the other loaders: create the control with the next theme resource ID, then add
			// it only if Init succeeds.
			SkinImage image = new SkinImage(elImage, m_Theme.GetNextResourceID(), this);
			
	   		if (image.Init())
	   		{
				addView(image.GetControl());

	   			m_listControls.add(image);		   			
	   		}
   		}
   	}

   	// Loop through all indicator controls and load them.
   	private void LoadIndicators()
   	{
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "Indicators");
	
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elIndicator = children.get(nItem);

			SkinIndicator indicator = new SkinIndicator(elIndicator, m_Theme.GetNextResourceID(), this);
	   		
	   		if (indicator.Init())
	   		{
				addView(indicator.GetControl());

	   			m_listControls.add(indicator);		   			
	   		}
   		}
   	}

   	// Loop through all gauge controls and load them.
   	private void LoadGauges()
   	{   		
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "GaugeControls");
	
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elGauge = children.get(nItem);

			SkinGauge gauge = new SkinGauge(elGauge, m_Theme.GetNextResourceID(), this, false);
			
	   		if (gauge.Init())
	   		{
				addView(gauge.GetControl());

	   			m_listControls.add(gauge);		   			
	   		}
   		}
   	}

   	
   	// Loops through all slider controls and load them.
   	private void LoadSliders()
   	{
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "SliderControls");
	
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elSlider = children.get(nItem);

			SkinSlider slider = new SkinSlider(elSlider, m_Theme.GetNextResourceID(), this, true);
			
	   		if (slider.Init())
	   		{
				addView(slider.GetControl());

	   			m_listControls.add(slider);		   			
	   		}
   		}
   	}
   	
	// Loop through all defined rotary dials for the skin and load them.
   	private void LoadDials()
   	{
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "RotaryControls");
		
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elDial = children.get(nItem);

			SkinDial dial = new SkinDial(elDial, m_Theme.GetNextResourceID(), this);
			
	   		if (dial.Init())
	   		{
				addView(dial.GetControl());

	   			m_listControls.add(dial);		   			
	   		}
   		}
   	}

   	// Loop through all defined HTML view for the skin and load them.
   	private void LoadHTMLViews()
   	{
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "HTMLViews");
		
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elHTMLView = children.get(nItem);

			SkinHTMLView control = new SkinHTMLView(elHTMLView, m_Theme.GetNextResourceID(), this);
			
	   		if (control.Init())
	   		{
				addView(control.GetControl());

				m_listControls.add(control);		   			
	   		}
   		}
   	}

   	// Loops through all list controls and load them.
   	private void LoadLists()
   	{
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "ListControls");
	
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elList = children.get(nItem);

			// List controls are later found by name through GetListControl and are measured
			// separately in onMeasure.
			SkinList list = new SkinList(elList, m_Theme.GetNextResourceID(), this);
			
	   		if (list.Init())
	   		{
				addView(list.GetControl());

	   			m_listControls.add(list);		   			
	   		}
   		}
   	}

   	// Loop through all directory controls defined in the skin and load them.
   	private void LoadDirectories()
   	{   		
		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, "DirectoryControls");
	
		for (int nItem = 0; nItem < children.size(); nItem++)
   		{
			Element elDirectory = children.get(nItem);

			// Directory controls are later found by name through GetDirectoryControl and are
			// measured in onMeasure.
			SkinDirectory directory = new SkinDirectory(elDirectory, m_Theme.GetNextResourceID(), this);
			
	   		if (directory.Init())
	   		{
				addView(directory.GetControl());

	   			m_listControls.add(directory);		   			
	   		}
   		}
   	}
   	
   	// Activates the panel and all associated controls.
   	public void Activate(boolean bRestoring, int nEffect, String szContextKey, Skin parentSkin)
   	{
   		// The active flag is set first, before any control is activated.
   		m_bActive = true;
   		
   		// Don't change the selected control while we are building and activating the panel.
   		m_Theme.m_bDisableControlSelection = true;
   		// The parent is stored before the positioning code below reads it.
   		m_skinParent = parentSkin;
   		
   		// On-demand themes load the background bitmap only now, using the cache signature for the
   		// same file and colour settings.
   		if (m_Theme.AreImagesLoadedOnDemand())
   		{
   			String szBackgroundBitmapFilename = m_Theme.GetMainHelper().GetConfigFilePath(m_szBackgroundBitmap);
                
   			int nTransparentColor = CommonProperties.ColorParser(m_elSkinConfig, "TP_CLR", 0xff000000, false);
   			int nTintColor = CommonProperties.ColorParser(m_elSkinConfig, "ADJ_CLR", 0xff000000, false);

   			if (ConfigFileHelper.GetBoolean(m_elSkinConfig, "B_TRANS") == false)
   			{
   				nTransparentColor = 0xff000000;
   			}
                    
   			m_szBackgroundImageSignature = m_Theme.LoadImage(szBackgroundBitmapFilename, nTransparentColor, 255, nTintColor, false, -1, -1, "");
   		}
   		
   		// The main helper is told which panel is current before the panel becomes visible.
   		m_Theme.GetMainHelper().SetCurrentPanel(this);
   		
   		setVisibility(View.VISIBLE);

   		// A restoring activation keeps the previous context key, so per-context lookups continue
   		// to use it.
   		if (!bRestoring)
		{
	   		m_szCurrentContext = szContextKey;
	   	}
   		
   		// Only pop-ups are positioned, animated and recorded in the open pop-up list.
   		if (m_szType.equals("POP"))
		{
   			// Read the stored popup position, if any.
	   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context);

	   		// A default X of 0.001 marks "no saved position" and is compared exactly further down.
	   		float fPopupX = prefs.getFloat(m_Theme.GetThemeNameHashCode() + "-panel-" + GetSkinName() + "_x", 0.001f); 
	   		float fPopupY = prefs.getFloat(m_Theme.GetThemeNameHashCode() + "-panel-" + GetSkinName() + "_y", 0f);

	   		int nOffSetX = 0;
	   		int nOffSetY = 0;
	   		int[] offsets = new int[2];
	   		
			// Without a parent the offsets stay at (0, 0), so the configured left and top are used
			// as they are.
			if (parentSkin != null)
   			{
				parentSkin.getLocationInWindow(offsets);
   			}
   			
			nOffSetX = offsets[0];
			// The parent's window location becomes the base offset, with the status bar height
			// taken off the Y value.
			nOffSetY = offsets[1] - m_nStatusBarHeightAdjustment;
			
			int nLeftX = nOffSetX + m_nLeft;
			int nTopY = nOffSetY + m_nTop;
			
			// Position type 1 scales the configured offsets by the parent's factors. For example,
			// left 100 with a parent X factor of 1.5 gives nOffSetX + 150.
			if (m_bIsPopup == true && m_nPopupPosition == 1 && parentSkin != null)
   			{
				nLeftX = nOffSetX + (int) (m_nLeft * parentSkin.GetScaleXFactor());
				nTopY = nOffSetY + (int) (m_nTop * parentSkin.GetScaleYFactor());
   			}
			
			// If the top and left configuration values are both set to -1 then center this popup on its parent.
			// A popup without a parent, such as a start panel, has nothing to center on and is placed as below.
			if (m_nLeft == -1 && m_nTop == -1 && parentSkin != null)
			{
				// Centring example: a 1080x1920 window, parent factor 1.0 and a 400x300 bitmap
				// give left = offsetX + 540 - 200 and top = offsetY + 960 - 150.
				Bitmap bitmap = m_Theme.GetImage(m_szBackgroundImageSignature);
				
				int nWidth = bitmap.getWidth();
				int nHeight = bitmap.getHeight();
				
				Rect mainWindowRect = m_Theme.GetMainWindowRect();
				
				int nActivityWidth = mainWindowRect.width();
				int nActivityHeight = mainWindowRect.height();
				
				nLeftX = nOffSetX + (int) (nActivityWidth * parentSkin.GetScaleXFactor() / 2) - (int) (nWidth * parentSkin.GetScaleXFactor() / 2);
				nTopY = nOffSetY + (int) (nActivityHeight * parentSkin.GetScaleYFactor() / 2) - (int) (nHeight * parentSkin.GetScaleYFactor() / 2);
			} else if (m_nPopupPosition == 1 && m_bPopupAttached) {
				// Attached popups keep their position relative to the parent.
			}
			else if (fPopupX != 0.001f)
	   		{
	   			nLeftX = (int) fPopupX;
	   			nTopY = (int) fPopupY;
	   		}

			// The view is placed before the animation starts, so the animation runs at its final
			// location.
			setY(nTopY);
			setX(nLeftX);

			ScaleAnimation animation = null;

			if (nEffect == osCenterExplode)
			{
				// ScaleAnimation takes from/to scale for X and Y plus pivot pixels. This one grows
				// both axes from 0 around the scaled centre of the pop-up.
				animation = new ScaleAnimation(0f, 1f, 0f, 1f, nLeftX + GetWidth() * GetScaleXFactor() / 2, nTopY + GetHeight() * GetScaleYFactor() / 2);
			}
			else if (nEffect == osScrollLeft)
			{
				// X grows from 0 with the pivot at the scaled right edge, so the pop-up unrolls
				// towards the left.
				animation = new ScaleAnimation(0f, 1f, 1f, 1f, nLeftX + (GetWidth() * GetScaleXFactor()), 0);
			}
			else if (nEffect == osScrollRight)
			{
				// X grows from 0 with the pivot at the left edge, so the pop-up unrolls towards
				// the right.
				animation = new ScaleAnimation(0f, 1f, 1f, 1f, nLeftX, 0);
			}
			else if (nEffect == osScrollDown)
			{
				// Y grows from 0 with the pivot at the top, so the pop-up unrolls downwards.
				animation = new ScaleAnimation(1f, 1f, 0f, 1f, 0, nTopY);
			}
			else if (nEffect == osScrollUp)
			{
				// Y grows from 0 with the pivot at the scaled bottom edge, so the pop-up unrolls
				// upwards.
				animation = new ScaleAnimation(1f, 1f, 0f, 1f, 0, nTopY + (GetHeight() * GetScaleYFactor()));
			}
			
			// The pop-up is raised above its sibling views before the animation starts.
			bringToFront();
			
			if (animation != null)
			{
				animation.setDuration(500);
				startAnimation(animation);
			}
		
			// The pop-up is recorded under its name and context key so that it can later be found
			// open in preferences.
			UpdateOpenPopupList(m_szName, szContextKey, true);
		}
		else if (parentSkin != null)
		{
			// A non-pop-up opened from another panel takes that panel's current position.
			setX(parentSkin.getX());
			setY(parentSkin.getY());
		}

   		if (!m_listControls.isEmpty())
   		{
   			// Start value for the smallest-distance search, larger than any realistic x + y.
   			int nTopCornerDistanceToBeat = 9999999;
   			
   	   		// The search runs only when no control is selected yet, so a selection from an earlier
   	   		// activation is kept.
   	   		boolean bIsThereANewControlWithFocus = m_SelectedControl == null;
   	   		
   			// When no control is selected yet, select the focusable control closest to the top left corner.
   			for (SkinControlBase control : m_listControls)
			{
   				// Every control is activated whether or not it takes part in the focus search.
   				control.Activate(bRestoring);
   				
   				if (bIsThereANewControlWithFocus)
   				{
   					// The distance is x + y. For example, a control at (10, 50) scores 60 and
   					// beats one at (40, 30), which scores 70.
   					int nTopCornerDistance = control.m_commonProperties.m_nX + control.m_commonProperties.m_nY;
   					
   					// The strict less-than means the first control in load order wins a tie.
   					// Controls that are not focusable are never chosen.
   					if (control.m_bFocusable == true && nTopCornerDistance < nTopCornerDistanceToBeat)
   					{
   	   					m_SelectedControl = control;
   	   				
   	   					nTopCornerDistanceToBeat = nTopCornerDistance;
   					}
   				}
			}
   		}
   		
   		// Selection is enabled again only after every control has been activated.
   		m_Theme.m_bDisableControlSelection = false;

   		if (!bRestoring)
   		{
 			// The enter list runs only on a fresh activation, never when restoring.
 			RunEnterList();
 			
   	   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context);
   	   	
   	   		if (m_szType.equals("PRI"))
   	   		{
   	   			// Remembered the activated panel only when not doing a restore panel activation.
   	   			// Only do this for primary panels.
   	   			// (There is no reason to remember one of several possible pop-up panels).
   	   			SharedPreferences.Editor editor = prefs.edit();

   	   			// Stored asynchronously with apply(), so it may not be on disk yet when this
   	   			// method returns.
   	   			editor.putString("last_skin", m_szName);
   	   			editor.apply();
   	   		}
   	   		
			if (m_Theme.GetMainHelper().isWidget() == false)
			{			
				// The scaling mode is stored as a string preference and parsed here, with "0" when
				// it is unset.
				int nScaling = Integer.valueOf(prefs.getString("scaling", "0"));
							
				// Modes 1 to 4 apply the persisted scale with a top-left pivot, so the panel grows
				// right and down from its position.
				if ((nScaling == 1) || (nScaling == 2) || (nScaling == 3) || (nScaling == 4))
				{
					setPivotX(0f);
					setPivotY(0f);
					
					setScaleX(GetScaleXFactor());
					setScaleY(GetScaleYFactor());
				}

				// Focus goes to the control chosen above only when control focus is enabled in the
				// main helper.
				if (m_Theme.GetMainHelper().m_bControlFocusEnabled == true && m_SelectedControl != null)
				{
					m_SelectedControl.m_viewCtrl.requestFocus();
				}
			}
			
		}

 		// The auto-close timer restarts on every activation, including restoring ones.
 		SetPopupTimeoutTimer();
 		
	   	// Request the current property value for all controls on this panel.
	   	m_Theme.GetMainHelper().FlushGetPropertyValueRequests();
			
	   	// Flush subscribe requests made by all controls on this panel.
	   	m_Theme.GetMainHelper().FlushSubscribeRequests();
   	}
   	
   	public void Rescale()
   	{
   		// Recalculates the maximum and default factors unless the panel is a pop-up that follows
   		// its parent's scale.
   		Scale(true);
   	}
   	
   	// Resets or restores the scaling factor for the skin.
   	public void ResetScaling(boolean bSetToParentFactor)
   	{
   		// A pop-up asked to match its parent copies the parent's factors. If it has no parent, it
   		// keeps its current factors.
   		if (m_bIsPopup && bSetToParentFactor)
   		{
   			if (m_skinParent != null)
   			{
   				m_fScaleXFactor = m_skinParent.GetScaleXFactor();
				m_fScaleYFactor = m_skinParent.GetScaleYFactor();
   			}
   		}
   		else
   		{
   			// Any other case goes back to the -1 "not loaded" marker.
   			m_fScaleXFactor = -1.0f;
   			m_fScaleYFactor = -1.0f;
   		}
   		
   		// The -1 values are also persisted, so the next getter call sees a stored value of 0 or
   		// less and recomputes the defaults.
   		rememberScaleFactors(m_fScaleXFactor, m_fScaleYFactor);
   	}
   	
   	public void SetPopupTimeoutTimer()
   	{
 		// Set the auto close timer for this popup when enabled.
		if (m_bIsPopup && m_nPopupAutoCloseTimeout > 0)
		{
			// Cancel any existing timeout timer.
			if (m_timerPopupAutoClose != null)
			{
				m_timerPopupAutoClose.cancel();
			}
				
			// Captured so that the anonymous task can pass this skin in the message.
			final Skin skinCurrent = this;
				
			// Each call creates a fresh Timer after cancelling the old one, so only the newest
			// countdown can fire. This is how every touch resets the timeout.
			m_timerPopupAutoClose = new Timer();
			// The task runs on the timer's own thread, so the hide is posted to the main helper's
			// handler. The timeout is in seconds; for example, 30 is scheduled as 30000 ms.
			m_timerPopupAutoClose.schedule(new TimerTask() {
				@Override
				public void run() {
					// Message 112 asks the main helper to hide this popup.
					Message msgHide = Message.obtain(m_Theme.GetMainHelper().m_mHandler, MainHelper.MSG_DEACTIVATE_SKIN, skinCurrent);
					msgHide.sendToTarget();
				}
			}, m_nPopupAutoCloseTimeout * 1000);
		}
   	}
   	
   	// Deactivates the panel and all associated controls.
   	public void Deactivate(boolean bRestoring)
   	{
   		m_bActive = false;
   		
   		// A closed popup's auto-close timer is stopped; Activate arms it again.
   		if (m_timerPopupAutoClose != null)
   		{
   			m_timerPopupAutoClose.cancel();
   		}
   		
   		// The on-demand background is released here and loaded again by the next Activate.
   		if (GetTheme().AreImagesLoadedOnDemand())
   		{
   			m_Theme.ReleaseImage(m_szBackgroundImageSignature, false);
   		}
   		
   		// Mirrors Activate: the exit list runs only when not restoring.
   		if (!bRestoring)
   		{
   			RunExitList();
   		}

   		// The panel is hidden before its controls are deactivated.
   		setVisibility(View.INVISIBLE);

   		if (!m_listControls.isEmpty())
   		{
   			for (SkinControlBase control : m_listControls)
			{
   				control.Deactivate();
			}
   		}
   		
   		// The pop-up is removed from the open list using the context key it was recorded under.
   		if (m_szType.equals("POP"))
   		{
   			UpdateOpenPopupList(m_szName, m_szCurrentContext, false);
   		}
   			   				
   		// Sends the unsubscribe requests the controls queued while being deactivated.
   		m_Theme.GetMainHelper().FlushUnsubscribeRequests();
   	}
   	
   	// Loads an enter or exit list XML structure for this skin.
   	// Return false upon an error while loading.
   	// Returns true when successful.
   	public boolean LoadEnterOrExitList(String szNodeName)
   	{
   		// When the named node has no child list, there is nothing to load, and that counts as
   		// success.
   		Vector<Element> children = ConfigFileHelper.GetListByName(m_elSkinConfig, szNodeName);
		
   		if (children == null)
		{
			return true;
		}

		boolean bTypeIsEnterList = true;
		int nDeviceID;
		int nPropertyID;
		boolean bModeOnOrOff;
		String szValue;
		
		// Enter or exit is decided by the node's "NAME" attribute, not by szNodeName. Any value
		// other than "ExitList" goes to the enter list.
		String szNodeText = ConfigFileHelper.GetAttributeByName(m_elSkinConfig, szNodeName, "NAME");
		
		if (!szNodeText.equals("ExitList"))
		{
			bTypeIsEnterList = true;
		}
		else
		{
			bTypeIsEnterList = false;
		}		   								
		
		// Iterate through enter or exit list items and store them in a list.
   		for (int nIndex = 0; nIndex < children.size(); nIndex++)
   		{
   			EnterExitList item = null;

   			Element elEnterOrExitItem = children.get(nIndex);
   		
   			// A missing element aborts the load and returns false. Items added before it remain in
   			// the list.
   			if (elEnterOrExitItem == null)
   			{
   				m_Theme.GetMainHelper().DisplayMessage("Error retrieving item in skin enter or exit list for skin " + m_szName, 1);
   				
   				return false;
   			}
   			
   			// The item type controls how the item properties are read and which item is created.
   			szNodeText = ConfigFileHelper.GetString(elEnterOrExitItem, "TYPE");   
   			
   			// "Task" items need only a task id.
   			if (szNodeText.equals("Task"))
	   			{
		   			nDeviceID = ConfigFileHelper.GetInt(elEnterOrExitItem, "T_ID");
					
					item = new EnterExitListTaskItem(nDeviceID, m_Theme.GetMainHelper());
	   			}
	   			else if (szNodeText.equals("PropertyChange"))
	   			{
		   			// Property change items carry a device id, a property id and the string value
		   			// to set.
		   			nDeviceID = ConfigFileHelper.GetInt(elEnterOrExitItem, "D_ID");
		   			nPropertyID = ConfigFileHelper.GetInt(elEnterOrExitItem, "P_ID");
		   			
		   			szValue = ConfigFileHelper.GetString(elEnterOrExitItem, "P_VALUE");
		   			
					item = new EnterExitListPropertyChangeItem(nDeviceID, nPropertyID, szValue, m_Theme.GetMainHelper());

	   			}
	   	   		else if (szNodeText.equals("Mode"))
	   			{
		   			// Mode items carry a mode id and the on/off state to apply.
		   			nDeviceID = ConfigFileHelper.GetInt(elEnterOrExitItem, "M_ID");
		   			bModeOnOrOff = ConfigFileHelper.GetBoolean(elEnterOrExitItem, "M_STATE");
		   			
					item = new EnterExitListModeItem(nDeviceID, bModeOnOrOff, m_Theme.GetMainHelper());
	   			}
	   			else
	   			{
	   				// Any other TYPE stops the load and returns false. Items already added stay in
	   				// their list.
	   				m_Theme.GetMainHelper().DisplayMessage("An unknown type was found [" + szNodeText + "] while parsing an entry or exit list item for skin [" + m_szName + "]", 1);
					
	   				return false;
	   			}

	   			if (bTypeIsEnterList)
	   			{
	   				m_aEnterItems.add(item);
	   			}
	   			else
	   			{
	   				m_aExitItems.add(item);
	   			}
   		}
		return true;
   	}
   	   
   	/**
   	 * Items run in the order they appear in the config.
   	 */
   	private void RunEnterList()
   	{
   		for (EnterExitList item : m_aEnterItems)
    	{
    		item.Execute();
    	}
   	}
   	
   	private void RunExitList()
	{
   		for (EnterExitList item : m_aExitItems)
	   	{
	   		item.Execute();
	   	}
	}
   	
   	public void ActivatePanel(String szName, int nEffect, boolean bDeactivateExistingPopups, String szContextKey)
   	{
   		// The special key "(current)", in any letter case, is replaced by this panel's own context
   		// key.
   		if (szContextKey.equalsIgnoreCase("(current)"))
		{
   			szContextKey = m_szCurrentContext;
		}
   		
		// This skin is passed as the parent of the panel being activated.
		m_Theme.ActivateSkin(szName, nEffect, bDeactivateExistingPopups, this, szContextKey);
	}
   	
   	public void ActivatePreviousPanel()
   	{
		// A pop-up is simply hidden, while a primary panel asks the theme for the previous panel.
		if (m_szType.equals("POP"))
		{
			m_Theme.HidePopupSkin(this);
		}
		else
		{
			m_Theme.ActivatePreviousSkin(this);
		}
   	}
   	
   	protected void onDraw(Canvas dc)
   	{
   		super.onDraw(dc);

   		// A new anti-aliased Paint is made on every draw.
   		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		if (m_szBackgroundImageSignature != null)
		{
			Bitmap bitmap = m_Theme.GetImage(m_szBackgroundImageSignature);
			
			if (bitmap != null)
			{
				// The bitmap is drawn unscaled at the origin. Scaling comes from the view's
				// setScaleX and setScaleY.
				dc.drawBitmap(bitmap, 0, 0, paint);
			}
			else
			{
				m_Theme.GetMainHelper().LogMessageToFile("Background Bitmap is NULL!");
			}
		}
	}   
   	
   	public  SkinControlBase GetControlFromResourceID(int nID)
   	{
   		// Returns the first control with the theme-assigned resource ID, or null when none
   		// matches.
   		for (SkinControlBase control : m_listControls)
		{
   			if (control.m_nResourceID == nID)
   			{
   				return control;
   			}
		}
		
   		return null;
   	}
   	

   	protected void onLayout(boolean bChanged, int nLeft, int nTop, int nRight, int nBottom)
   	{
   		// The given bounds are ignored. Each control positions its own view.
   		for (SkinControlBase control : m_listControls)
		{
   			control.LayoutControl();
		}
   	}

   	protected void onMeasure(int nWidthMeasureSpec, int nHeightMeasureSpec)
   	{
   		super.onMeasure(nWidthMeasureSpec, nHeightMeasureSpec);

   		for (SkinControlBase control : m_listControls)
		{		
   			// The exact class name is compared, so subclasses of SkinList or SkinDirectory are not
   			// measured here.
   			if (control.getClass().getName().equals("com.elrovo.housebot.softwareremote.Theme.SkinList"))
			{
				measureChildWithMargins(((SkinList) control).GetControl(), nWidthMeasureSpec, 0, nHeightMeasureSpec, 0);
			}
   			else if (control.getClass().getName().equals("com.elrovo.housebot.softwareremote.Theme.SkinDirectory"))
			{
				measureChildWithMargins(((SkinDirectory) control).GetControl(), nWidthMeasureSpec, 0, nHeightMeasureSpec, 0);
			}
		}

   		// The panel's measured size is the unscaled background size, or a fixed 200x200 when no
   		// bitmap is available.
   		final Bitmap bitmap = m_Theme.GetImage(m_szBackgroundImageSignature);

   		if (bitmap != null)
		{
	     	setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
		}
		else
		{
	     	setMeasuredDimension(200, 200);
		}
   	}

   	
   	private void SetupZOrders()
   	{
   		int nMaxZOrder = 0;
   		
   		// The highest z-order decides the array size. Controls with 0 or a negative z-order are
   		// treated as unordered.
   		for (SkinControlBase control : m_listControls)
		{
   			nMaxZOrder = Math.max(nMaxZOrder, control.GetZOrder());
		}
   		
   		SkinControlBase[] aControlsWithZOrder = new SkinControlBase[nMaxZOrder + 1];

   		List<SkinControlBase> listControlsWithNoZOrder = new ArrayList<SkinControlBase>();
   		
   		for (SkinControlBase control : m_listControls)
 		{
   			int nZOrder = control.GetZOrder();
   			
   			if (nZOrder > 0 )
    		{
    			// Each z-order value has one slot. When two controls share a value, the later one
    			// in load order takes the slot and the earlier one is not raised here.
    			aControlsWithZOrder[nZOrder] = control;
    		}
    		else
    		{
    			listControlsWithNoZOrder.add(control);
    		}
    	}

    	// bringChildToFront moves a view to the end of the child list, so raising in ascending
    	// order leaves the highest z-order on top.
    	for (int nZIndex = 1; nZIndex < aControlsWithZOrder.length; nZIndex++)
    	{
    		if (aControlsWithZOrder[nZIndex] != null)
    		{
    			bringChildToFront(aControlsWithZOrder[nZIndex].GetControl());
    		}
    	}

    	// Unordered controls are raised last, so they end up above every numbered control. For
    	// example, z-orders 2, 0, 1 give the final order 1, 2, then the 0 control on top.
    	for (SkinControlBase control : listControlsWithNoZOrder)
    	{
    		bringChildToFront(control.GetControl());
    	}
    }
    
   	
   	public boolean IsActive()
   	{
   		return m_bActive;
   	}
   	   	   	
   	public void PlayKeyClick()
   	{
   		// Message 12 asks the main helper to play the key click.
   		Message msgKeyClick = Message.obtain(m_Theme.GetMainHelper().m_mHandler, MainHelper.MSG_PLAY_KEY_CLICK);

   		msgKeyClick.sendToTarget();
   	}
   	
   	public void BatteryLevelChanged(int nNewLevel)
   	{
   		// Notify all controls that the battery level has changed. Let them decide if it is time to
   		// update their display or not.
   		for (SkinControlBase control : m_listControls)
   		{
   			control.onBatteryLevelHasChanged(nNewLevel);
   		}
   	}

   	public void ConnectivityStateChanged(boolean bOnline)
   	{
   		// Notify all controls that the connectivity status has changed. Let them update
   		// their display as appropriate.
   		for (SkinControlBase control : m_listControls)
   		{
   			control.onConnectivityStateChanged(bOnline);
   		}
   	}
   	
   	
   	// Returns true to intercept the event when another skin is already handling the touch.
   	@Override
   	public boolean onInterceptTouchEvent(MotionEvent event)
   	{
   	   		// Allow only one skin within a panel to be handling the touch event.
   	   		if (m_Theme.GetMainHelper().m_TouchedSkin != null && m_Theme.GetMainHelper().m_TouchedSkin != this)
   	   		{
   	   			// The shared m_TouchedSkin is claimed in onTouchEvent and cleared on ACTION_UP in
   	   			// onTouchEventFromLayout. Intercepting keeps this skin's controls from receiving
   	   			// another skin's gesture.
   	   			return true;
   	   		}
		
   			return false;
   	}
   	
   	// Returns false when the touch falls on a transparent part of the skin background.
   	@Override
   	public boolean onTouchEvent(MotionEvent event)
   	{
   		
   		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
   		{
   			// The transparency test is done only on ACTION_DOWN. Later events in the gesture go
   			// straight to the base class.
   			Bitmap bmp = m_Theme.GetImage(m_szBackgroundImageSignature);
   	   		
   			int nPixelColor = 0;
   	   		
   			// Check if touch fell in the non-transparent area of the skin.
   			if (bmp == null)
   			{
   				return false;
   			}

   			nPixelColor = bmp.getPixel((int) event.getX(), (int) event.getY());
   			
   			// The alpha byte is kept and the colour bits are dropped. For example, 0x80FF0000
   			// gives 0x80000000, which is non-zero, so the touch is handled, while any fully
   			// transparent pixel gives 0.
   			int nPixelAlphaValue = nPixelColor & 0xff000000;
   			
   			if (nPixelAlphaValue == 0)
   			{
   				// This panel has no business handling this event.
   				return false;
   			}
   			else
   			{
   				// The first skin to claim the touch keeps it until ACTION_UP.
   				if (m_Theme.GetMainHelper().m_TouchedSkin == null)
   				{
   					m_Theme.GetMainHelper().m_TouchedSkin = this;
   				}
   			}
   		}
		
		return super.onTouchEvent(event);   	
   	}
   	
   	
   	// Handles touch events passed on by the layout, moving or scaling the panel.
   	// Returns false when the event is to be delegated to the parent.
   	// Returns true when the parent is not to be called.
   	public boolean onTouchEventFromLayout(MotionEvent event, float fSpanScaleFactor)
   	{
   		// Raw screen coordinates, adjusted for the status bar height.
   		float fRawX = event.getRawX();
		// Raw Y is reduced by the status bar height so that it matches the coordinates used when
		// placing panels.
		float fRawY = event.getRawY() - m_nStatusBarHeightAdjustment;
   		
   		int nAction = event.getActionMasked();
   		
   		// Reset the time remaining before the popup is hidden
   		SetPopupTimeoutTimer();
		
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context);

   		// The movement preference is a string. "2" allows a primary panel to be dragged.
   		int nMovement = Integer.valueOf(prefs.getString("movement", "1"));
   		
   		switch (nAction)
		{
			case MotionEvent.ACTION_DOWN:
			{
				// Dragging is allowed for pop-ups of position type 0, or for primary panels when
				// movement mode 2 is selected.
				if ((m_bIsPopup && (m_nPopupPosition == 0)) || (!m_bIsPopup && nMovement == 2))
				{
					m_bMoving = true;
					
					float fX = event.getX();
					float fY = event.getY();					
					
					// Stores the grip offset. A later move to the touch point minus this offset
					// keeps the panel fixed under the finger.
					m_ptMovingBase.set(fX - getX(), fY - getY());
				
					// Set pivot to top left corner.
					setPivotX(0f);
					setPivotY(0f);
					
					if (!m_bIsPopup)
					{
						// The theme gets the raw start point of the move.
						m_Theme.onParentStartingToMove(fRawX, fRawY);
					}
				}
				
				if (m_bIsPopup)
				{
					// Any touch-down brings a pop-up above the other views.
					bringToFront();
				}
			}
			break;
					
			case MotionEvent.ACTION_UP:
			{
				// Releases the touch claim made in onTouchEvent.
				m_Theme.GetMainHelper().m_TouchedSkin = null;
								
				if (m_bMoving)
				{
					if (!m_bIsPopup)
					{
						// A dragged primary panel saves its position through the main helper, and
						// a dragged pop-up saves its own.
						m_Theme.GetMainHelper().SetLastPanelPosition(getX(), getY());
				
						m_Theme.onParentDoneMoving();
					}
					else
					{
						SavePopupPosition(getX(), getY());
					}
				
					m_bMoving = false;
					
				} else if (m_bScaling) {
					// The X factor is passed for both axes, matching the equal X and Y view scale
					// set during the pinch.
					rememberScaleFactors(m_fScaleXFactor, m_fScaleXFactor);
					
				}
					
				m_bScaling = false;
			}
			break;
			
			case MotionEvent.ACTION_MOVE:
			{
				// Dragging is ignored once a pinch has started.
				if (m_bMoving && !m_bScaling)
				{
					float fX = event.getX();
					float fY = event.getY();
			
					setX(fX - m_ptMovingBase.x);
					setY(fY - m_ptMovingBase.y);
		
					if (!m_bIsPopup)
					{
						m_Theme.onParentIsMoving(fRawX, fRawY);
					}
				}
				else if (m_bScaling && fSpanScaleFactor > 0)
				{					
					// The pinch factor replaces the stored X factor and is applied to both view
					// axes.
					m_fScaleXFactor = fSpanScaleFactor;
					
					setScaleX(fSpanScaleFactor);
					setScaleY(fSpanScaleFactor);
		
					invalidate();
					
					if (!m_bIsPopup)
					{
						// The theme is told about the new factor so that other panels can follow
						// this primary panel.
						m_Theme.onParentIsScaling(fSpanScaleFactor);
					}
					
				}
			}
			break;
			
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// A second pointer turns a drag into a pinch, but only when scaling is allowed.
				if (IsScalingAllowed())
				{
					m_bScaling = true;
					
					m_bMoving = false;
				}
			}
			
			// Falls through: this and any other action is left to the parent.
			default:
			{
				return false;
			}
		}
				
		
		// Only ACTION_DOWN, ACTION_UP and ACTION_MOVE reach this return.
		return true;
   	}
   	
	public boolean IsScalingAllowed()
   	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context);
					
		// Pinch scaling exists only in scaling mode 4.
		if (Integer.valueOf(prefs.getString("scaling", "0")) == 4)
		{
			// This is the main panel
			if (m_bIsPopup == false)
			{
				return true;
			}
			else if (m_bIsPopup == true && m_nPopupPosition == 0 && !m_Theme.GetMainHelper().m_bPopupsScaleToParent)
			{
				return true;
			}
		}
		
		return false;
   	}
	
	public boolean ShouldScaleWithParent()
   	{
		// True for any pop-up when pop-ups scale to their parent, and for attached pop-ups in any
		// case.
		if (m_bIsPopup && (m_Theme.GetMainHelper().m_bPopupsScaleToParent || IsAttached()))
		{
			return true;
		}
		else
		{
			return false;
		}
   	}
   	
   	// Scales the current panel based on the default scaling factor.
   	// Optionally recalculates the maximum allowed scaling factor prior to scaling.
   	public void Scale(boolean bRecalculateScalingFactor)
   	{
   		// A top-left pivot keeps the panel's position fixed while its size changes.
   		setPivotX(0f);
		setPivotY(0f);

		// Type-1 pop-ups, or any pop-up when pop-ups scale to their parent, copy and persist the
		// parent's factors. Without a parent, nothing changes.
		if (m_bIsPopup && (m_nPopupPosition == 1 || m_Theme.GetMainHelper().m_bPopupsScaleToParent))
   		{
			if (m_skinParent != null)
			{
	   			setScaleX(m_skinParent.GetScaleXFactor());
				setScaleY(m_skinParent.GetScaleYFactor());
				
				rememberScaleFactors(m_skinParent.GetScaleXFactor(), m_skinParent.GetScaleYFactor());
			}
   		}
		else
		{
			if (bRecalculateScalingFactor)
			{
				// The maximum factors are recomputed first, because the defaults for modes 1 to 4
				// are derived from them.
				CalculateMaxScaleFactor();
				
				SetDefaultScaleFactors();
			}
			
			// The getters may still load or compute factors lazily at this point.
			setScaleX(GetScaleXFactor());
			setScaleY(GetScaleYFactor());
		}
   		
   	}
   	   	
   	public void rememberScaleFactors(float fXFactor, float fYFactor)
   	{
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context);

   		SharedPreferences.Editor editor = prefs.edit();

   		// The keys read back by GetScaleXFactor and GetScaleYFactor.
   		editor.putFloat(m_Theme.GetThemeNameHashCode() + "-panel-" + GetSkinName() + "_scale_x_factor", fXFactor);
   		editor.putFloat(m_Theme.GetThemeNameHashCode() + "-panel-" + GetSkinName() + "_scale_y_factor", fYFactor);			
   	
   		// The cached fields are updated too, so the getters return these values without reading
   		// preferences.
   		m_fScaleXFactor = fXFactor;
   		m_fScaleYFactor = fYFactor;
   		
   		editor.apply();   		
   	}
   	
   	public void onParentStartingToMove(float fX, float fY)
   	{
   		// Records the offset between the raw touch and this panel. For example, a raw point of
   		// (300, 400) with the panel at (100, 150) gives (200, 250).
   		m_ptMovingBase.set(fX - getX(), fY - getY());
   	}
   	
   	public void onParentIsMoving(float fRawX, float fRawY)
   	{
   		// Keeps the recorded offset. Continuing the example, a raw point of (320, 410) moves the
   		// panel to (120, 160).
   		setX(fRawX - m_ptMovingBase.x);
		setY(fRawY - m_ptMovingBase.y);
   	}
   	
   	public void onParentIsScaling(float fSpanScaleFactor)
   	{
   		// The parent's pinch factor is applied to both axes of this panel.
   		setScaleX(fSpanScaleFactor);
		setScaleY(fSpanScaleFactor);

		// Reposition popup.
		
		if (m_skinParent != null && m_bPopupAttached && m_nPopupPosition == 1)
		{
			int nOffSetX = 0;
	   		int nOffSetY = 0;
	   		
	   		int[] offsets = new int[2];
   			
	   		m_skinParent.getLocationInWindow(offsets);
	   		
			nOffSetX = offsets[0];
			nOffSetY = offsets[1] - m_nStatusBarHeightAdjustment;
			
			// Each scaled offset is cut to an int before it is added. For example, left 50 with
			// factor 1.5 adds 75.
			float fLeftX = nOffSetX + (int) (m_nLeft * fSpanScaleFactor);
			float fTopY = nOffSetY + (int) (m_nTop * fSpanScaleFactor);
			
			// If the top and left configuration values are both set to -1 then center this popup on its parent.
			if (m_nLeft == -1 && m_nTop == -1)
			{
				Bitmap bitmap = m_Theme.GetImage(m_szBackgroundImageSignature);
				
				int nWidth = bitmap.getWidth();
				int nHeight = bitmap.getHeight();
				
				Rect mainWindowRect = m_Theme.GetMainWindowRect();
				
				int nActivityWidth = mainWindowRect.width();
				int nActivityHeight = mainWindowRect.height();
				
				// Same centring formula as in Activate, with the live pinch factor in place of the
				// parent's stored factors.
				fLeftX = nOffSetX + (int) (nActivityWidth * fSpanScaleFactor / 2) - (int) (nWidth * fSpanScaleFactor / 2);
				fTopY = nOffSetY + (int) (nActivityHeight * fSpanScaleFactor / 2) - (int) (nHeight * fSpanScaleFactor / 2);
			}
			
			setX(fLeftX);
			setY(fTopY);
		}
		
		invalidate();
		
   	}
   	
   	
   	public void onParentDoneScaling()
   	{
   		// Persists whatever factors are cached at the end of the parent's pinch.
   		rememberScaleFactors(m_fScaleXFactor, m_fScaleYFactor);
   	}
   	
   	
   	public void onParentIsDoneMoving()
   	{
   		// Saves under the same keys that Activate reads for a pop-up's saved position.
   		SavePopupPosition(getX(), getY());			
   	}
   	
   	/**
   	 * Device and property ids, plus a value, chosen for the panel's current context.
   	 * GetContextInfo leaves the value empty.
   	 */
   	public class ContextInfo
   	{
		public int m_nDeviceID; 
		public int m_nPropertyID;
		public String m_szValue;
		
		public ContextInfo(int nDeviceID, int nPropertyID, String szValue)
		{
			m_nDeviceID = nDeviceID;
			m_nPropertyID = nPropertyID;
			m_szValue = szValue;
		}
   	}
   	
   	public ContextInfo GetContextInfo(Element elControl, String szDeviceProperty, String szPropertyProperty)
   	{
   		// The control's own ids are the defaults, used when there is no context or no entry
   		// matches.
   		ContextInfo contextInfo = new ContextInfo(ConfigFileHelper.GetInt(elControl, szDeviceProperty), ConfigFileHelper.GetInt(elControl, szPropertyProperty), "");
   		
   		
   		if (m_szCurrentContext == null || m_szCurrentContext.length() <= 0)
   		{
   			return contextInfo;
   		}

   		// Check if context line is found.
   		
   		Vector<Element> children = ConfigFileHelper.GetListByName(elControl, "Contexts");

   		for (int nIndex = 0; nIndex < children.size(); nIndex++)
   		{
   			Element elContext = children.get(nIndex);

   			String szContextName = ConfigFileHelper.GetString(elContext, "NAME");

   			// The first "Contexts" entry whose NAME equals the current key replaces both ids. For
   			// example, with context "2", an entry named "2" supplies its own device and property
   			// ids.
   			if (szContextName.equals(m_szCurrentContext))
   			{
   	   			contextInfo.m_nDeviceID = ConfigFileHelper.GetInt(elContext, szDeviceProperty);
   		   		contextInfo.m_nPropertyID = ConfigFileHelper.GetInt(elContext, szPropertyProperty);
   		   		
   		   		return contextInfo;
   			}
   		}

   		return contextInfo;
   	}
   	
 	public String GetContextPropertyValueInfo(Element elControl)
	{
 		// The control's own "P_VALUE" is the default. The first matching context entry's "P_VALUE"
 		// replaces it.
 		String contextPropertyValueInfo = ConfigFileHelper.GetString(elControl, "P_VALUE");
 		
   		if (m_szCurrentContext == null || m_szCurrentContext.length() <= 0)
   		{
   			return contextPropertyValueInfo;
   		}
      	   			
   		// Select the P_VALUE property from the matching context record.
   		
   		Vector<Element> children = ConfigFileHelper.GetListByName(elControl, "Contexts");

   		for (int nIndex = 0; nIndex < children.size(); nIndex++)
   		{
   			Element elContext = children.get(nIndex);

   			String szContextName = ConfigFileHelper.GetString(elContext, "NAME");
   		
   			if (szContextName.equals(m_szCurrentContext))
   			{
   	   			return ConfigFileHelper.GetString(elContext, "P_VALUE");
   			}
   		}
   		
		return contextPropertyValueInfo;
	}
 	
 	public SkinList GetListControl(String szListName)
 	{
	   	for (SkinControlBase control : m_listControls)
		{
	   		// The exact class name is compared, so only SkinList instances are searched. The first
	   		// list with the given name is returned, or null when none matches.
	   		if (control.getClass().getName().equals("com.elrovo.housebot.softwareremote.Theme.SkinList"))
			{
	   			SkinList list = (SkinList) control;

				if (list.GetListName().equals(szListName))
		   		{
					return list;
		   		}
			}
		}

	   	return null;
   	}

	public SkinHTMLView GetHTMLViewControl(String szHTMLViewName)
 	{
	   	for (SkinControlBase control : m_listControls)
		{
	   		// Same exact-class search for SkinHTMLView controls, matched by control name.
	   		if (control.getClass().getName().equals("com.elrovo.housebot.softwareremote.Theme.SkinHTMLView"))
			{
	   			SkinHTMLView htmlView = (SkinHTMLView) control;

				if (htmlView.GetControlName().equals(szHTMLViewName))
		   		{
					return htmlView;
		   		}
			}
		}

	   	return null;
   	}

	
	public SkinDirectory GetDirectoryControl(String szDirectoryName)
 	{
	   	for (SkinControlBase control : m_listControls)
		{
	   		// Same exact-class search for SkinDirectory controls, matched by directory name.
	   		if (control.getClass().getName().equals("com.elrovo.housebot.softwareremote.Theme.SkinDirectory"))
			{
				SkinDirectory dir = (SkinDirectory) control;

				if (dir.GetDirectoryName().equals(szDirectoryName))
		   		{
					return dir;
		   		}
			}
		}

	   	return null;
   	}

	private void SavePopupPosition(float fX, float fY)
	{
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context);
	    
   		SharedPreferences.Editor editor = prefs.edit();
	
   		// Keys read by Activate to restore a dragged pop-up's position. apply() writes
   		// asynchronously.
   		editor.putFloat(m_Theme.GetThemeNameHashCode() + "-panel-" + GetSkinName() + "_x", fX);
   		editor.putFloat(m_Theme.GetThemeNameHashCode() + "-panel-" + GetSkinName() + "_y", fY);
	
   		editor.apply();		
	}
	
	// Calculates the maximum x and y scaling factor for the current panel without clipping on the right and bottom edge of the screen. 
	public void CalculateMaxScaleFactor()
	{
		// The factor that makes the panel fill the screen width or height. For example, a screen
		// right edge of 1080 with a 540-pixel background gives 2.0.
		Rect screenSize = m_Theme.GetScreenSize();
		
		m_fMaxScaleXFactor = (float) screenSize.right  / GetWidth();
		m_fMaxScaleYFactor = (float) screenSize.bottom / GetHeight();
		
		if (!PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context).getBoolean("hide_status_bar", false) && m_nStatusBarHeightAdjustment > 0)
		{
			// With a visible status bar, its height is added to the panel height. For example,
			// 1920 / (800 + 80) gives about 2.18.
			m_fMaxScaleYFactor = (float) screenSize.bottom / (GetHeight() + m_nStatusBarHeightAdjustment);
		} 
		
		// Calculate the lowest value allowed to prevent the panel from showing up too small (by accident). Set the size to 1/10th of the initial maximum ratio.
		m_fMinScaleFactorX = Math.min(m_fMaxScaleXFactor, m_fMaxScaleYFactor) / 10;
	}
	
	public void SetDefaultScaleFactors()
	{
		// The maximum factors are computed on first use only.
		if (m_fMaxScaleXFactor == -1.0f)
		{
			CalculateMaxScaleFactor();
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context);
		
		// The scaling mode is read from the string preference, with "0" when it is unset.
		int nScaling = Integer.valueOf(prefs.getString("scaling", "0"));
		
		// Mode 1 uses the maximum on both axes, mode 2 only on Y, mode 3 only on X, and mode 4
		// sets X to the maximum and leaves Y unchanged. Any other mode keeps the current factors.
		if (nScaling == 1)
		{
			m_fScaleXFactor = m_fMaxScaleXFactor;
			m_fScaleYFactor = m_fMaxScaleYFactor;
		}
		else if (nScaling == 2)
		{
			m_fScaleYFactor = m_fMaxScaleYFactor;
			m_fScaleXFactor = 1.0f;
		}
		else if (nScaling == 3)
		{
			m_fScaleXFactor = m_fMaxScaleXFactor;
			m_fScaleYFactor = 1.0f;
		}
		else if (nScaling == 4)
		{
			m_fScaleXFactor = m_fMaxScaleXFactor;
		}
		
		// Persists the result, including values left unchanged by an unhandled mode.
		rememberScaleFactors(m_fScaleXFactor, m_fScaleYFactor);
	}
	
 	public SkinButton GetButtonControlFromID(int nID)
 	{
	   	for (SkinControlBase control : m_listControls)
		{
	   		// Matches the configured control ID in the common properties, not the theme resource
	   		// ID used by GetControlFromResourceID.
	   		if (control instanceof SkinButton && control.m_commonProperties.m_nControlID == nID) 
			{
	   			return (SkinButton) control;
			}
		}

	   	return null;
   	}

 	/*
 	 * The current open popups are stored as a string set of strings that will
 	 * consist of the panel name, followed by ^, followed by the context key. This
 	 * allows multiple instances of the same panel to be open at the same time
 	 * provided the context keys are different.  
 	 */
 	public void UpdateOpenPopupList(String szPanelName, String szDeviceKey, boolean bActive)
 	{
 		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_Theme.GetMainHelper().m_Context);
 		
 		Set<String> defPopups = new HashSet<String>(); 

 		// The set returned by getStringSet must not be modified, so it is copied before any
 		// change.
 		Set<String> popups = prefs.getStringSet("Open Popups", defPopups);
 		
 		Set<String> newPopups = new HashSet<String>(popups);
 		
 		// For example, panel "Lights" with context "2" gives the key "Lights^2".
 		String szPopupKeys = szPanelName + "^" + szDeviceKey;
 		
 		if (bActive)
 		{
 			// Preferences are written only when the set really changes, so a repeated add or
 			// remove writes nothing.
 			if (!newPopups.contains(szPopupKeys))
 			{
 				newPopups.add(szPopupKeys);
 				
   				SharedPreferences.Editor editor = prefs.edit();
 					
 				editor.putStringSet("Open Popups", newPopups);
 				editor.apply();
 			}
 		}
 		else
 		{	
 			if (newPopups.contains(szPopupKeys))
 			{
 				// Remove this item from the open popups list.
 				newPopups.remove(szPopupKeys);

   				SharedPreferences.Editor editor = prefs.edit();
 					
 				editor.putStringSet("Open Popups", newPopups);
 				editor.apply();
 			}
 		
 		}
 	}
 	
 	/*
 	 * The SetControlWithFocus method records the selected control and the time it was selected.
 	 */
 	public void SetControlWithFocus(SkinControlBase control)
	{
	    // Selecting a control during panel construction is ignored.
	    if (!m_Theme.m_bDisableControlSelection)
	    {
			// The selection time is recorded together with the selected control.
			m_SelectedControl = control;
	    	m_timeLastSelectedControl = Calendar.getInstance().getTime();
	    }
	}
   	
 	
 	/*
 	 * The onControlFocusColorChange refreshes the focus color of the first control that has focus.
 	 */
 	public void onControlFocusColorChange()
 	{
	   	for (SkinControlBase control : m_listControls)
		{
	   		if (control.m_bHasFocus)
	   		{
	   			control.SetFocusColor(true);
	   			
	   			break;
	   		}
		}
 	}
 	
}
