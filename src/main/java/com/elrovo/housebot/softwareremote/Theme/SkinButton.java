/*
 * Implements a two-state skin image button: one source image holds the normal and pressed looks
 * side by side, and it is split into two cached halves, with the current half shown on an embedded
 * ImageButton. Init must run before StandardButtonInit, because it reads the mask file name and
 * repeat settings that image loading and touch handling use. A touch listener swaps the states and
 * fires onButtonAction on press or on release. It can also hand a long press to another button and
 * start a repeat chain through the main helper's handler. Activate and Deactivate manage the
 * device-property subscriptions that drive the overlay text and font color, and in on-demand mode
 * Deactivate also releases the images.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.elrovo.housebot.softwareremote.MainActivity;
import com.elrovo.housebot.softwareremote.MainHelper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class SkinButton extends SkinControlBase
{
  public enum BUTTON_STATE { NORMAL, PRESSED };
  
  /**
   * Current look; SetState keeps it in step with the bitmap actually shown.
   */
  protected BUTTON_STATE  m_stateCurrentButtonState      = BUTTON_STATE.NORMAL;

  public enum REPEAT_STATE { NOT_ACTIVE, WAITING_FOR_FIRST_REPEAT, IN_REPEAT_MODE };
  /**
   * Repeat progress: WAITING_FOR_FIRST_REPEAT from press until the first repeat fires,
   * IN_REPEAT_MODE once onButtonAction(true) has run, and NOT_ACTIVE again after release when
   * repeating is configured.
   */
  protected REPEAT_STATE  m_rsRepeatState                = REPEAT_STATE.NOT_ACTIVE;

  /**
   * Size of the normal-state half bitmap, set by InitButton; both values stay 0 until it succeeds,
   * so LayoutControl gives a zero-sized button before then.
   */
  private int  m_nButtonHeight;
  private int  m_nButtonWidth;

	protected String m_szMaskImagePathAndFileName;

	/**
	 * Cache signature of the whole two-state image, kept so Deactivate can release it in on-demand
	 * mode.
	 */
	protected String m_szFullSignature;

  /**
   * Maps each state to the cache signature of its half image; StandardButtonInit fills it and
   * Deactivate empties it in on-demand mode.
   */
  private Map<BUTTON_STATE, String> m_aBmpStates = new HashMap<BUTTON_STATE, String>();

  /**
   * Delay in milliseconds before the first repeat; 0 or less disables repeating entirely.
   */
  private int     m_nRepeatDelay    = 0;
	/**
	 * Gap between later repeats; it is read from the config only when a repeat delay is set, so
	 * otherwise it stays 0.
	 */
	private int     m_nRepeatInterval = 0;
	
  private String  m_szRepeatValue;

  /**
   * Set by a handled long press so that the following release does not also fire this button's own
   * action; cleared on each press and at the end of each release.
   */
  private boolean m_bIgnoreButtonUp = false;

  /**
   * Resolves the image path and the optional mask path, splits the image into state halves via
   * InitButton, registers both signatures and shows the normal look. It returns false and leaves
   * the state map untouched when the image cannot be loaded. An empty mask name keeps the mask
   * path empty, and InitButton passes that on unchanged.
   */
  protected boolean StandardButtonInit()
  {
  	String szMaskImageFileFullPath = "";
    
	  if (!m_szMaskImagePathAndFileName.isEmpty())
	  {
	  	szMaskImageFileFullPath = m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_szMaskImagePathAndFileName);
	  }
	  
    String szImageFileFullPath = m_parentSkin.GetTheme().GetMainHelper().GetConfigFilePath(m_commonProperties.m_szImagePathAndFileName);
      
  	String[] aszStateSignatures = InitButton(szImageFileFullPath, szMaskImageFileFullPath);
  	
  	if (aszStateSignatures != null)
  	{
  		SetStateImageSignature(BUTTON_STATE.NORMAL, aszStateSignatures[0]);
  		SetStateImageSignature(BUTTON_STATE.PRESSED, aszStateSignatures[1]);
  	  
  		SetState(BUTTON_STATE.NORMAL);

  		return true;
  	}
  	
  	return false;
  }

	/**
	 * Set after a release has fired this button's action, so a long-click callback arriving later
	 * in the same gesture does nothing; cleared on the next press.
	 */
	private boolean m_bIgnoreButtonLongPress = false;
  
  // Button with 2 states, side by side in one image
  protected class HBImageButton extends ImageButton
  {
  	/**
  	 * Owning skin button; the listeners call its methods, so a subclass's overridden
  	 * onButtonAction is the one that runs.
  	 */
  	SkinButton m_skinButton  = null;

  	public HBImageButton(Context context, SkinButton skinButton)
  	{
      super(context);
      
      m_skinButton = skinButton;
  	}
  	
  	/**
  	 * Initialization
  	 * @return true on success, false otherwise
  	 */
  	public boolean Init()
  	{  		
  		// Hidden buttons get no listeners and are only made invisible, so they cannot be touched
  		// or clicked.
  		if (!m_commonProperties.m_bHidden)
  		{
  			// An alpha of 0 makes the background fully transparent, so only the bitmap shows.
  			setBackgroundColor(Color.argb(0x00, 0x2E, 0x59, 0x99));
  			
  	  	// Set ourselves to handle the event:
  			setOnTouchListener(onButtonTouchListener);
  			
  			// Set ourselves to handle the event:
  			setOnClickListener(new View.OnClickListener()
  			  {
  			    public void onClick (View v)
  			    {
  			      m_skinButton.onButtonAction(false);
  			    }
  			  });
  			
  			setPadding(0, 0, 0, 0);
  		
  			// LNG_PRESS holds the ID of another button whose action a long press fires; 0 means no
  			// long press is configured.
  			if (ConfigFileHelper.GetInt(m_elementConfig, "LNG_PRESS") != 0)
  			{
  				setOnLongClickListener(new OnLongClickListener()
  					{
  						@Override
  						public boolean onLongClick(View v)
  						{
  							int nLongPressedButtonID = ConfigFileHelper.GetInt(m_elementConfig, "LNG_PRESS");
  							
  							SkinButton skinButtonAssociatedWithLongPress = m_parentSkin.GetButtonControlFromID(nLongPressedButtonID);
  						  
  						  // If a release already fired this button, the long press is refused and
  						  // returning false leaves the event unhandled.
  						  if (skinButtonAssociatedWithLongPress != null && !m_bIgnoreButtonLongPress)
  						  {
  						  	skinButtonAssociatedWithLongPress.onButtonAction(false);
  						  	m_bIgnoreButtonUp   = true;
  						  	
  						    return true;
  						  }
  						  else
  						  {	  
  								return false;
  							}
  						}
  					});
  			}
  		}
  		else
  		{
  			m_ctrl.setVisibility(View.INVISIBLE);
  		}
  		
  		return true;
  	}

  	/**
  	 * Drives the press/release cycle; m_nActionWhenPressed chooses whether the action fires on
  	 * press (1) or on release (0).
  	 */
  	final OnTouchListener onButtonTouchListener = new View.OnTouchListener()
    {
    	@Override
    	public boolean onTouch(View v, MotionEvent event)
    	{
    	  switch(event.getAction())
    	  {
    	    case MotionEvent.ACTION_DOWN:
    	    	{
    	    		// Flags left over from the previous gesture are reset, so each touch starts
    	    		// clean.
    	    		m_bIgnoreButtonUp = false;
    	    		m_bIgnoreButtonLongPress = false;
    	    		
      	      SetState(BUTTON_STATE.PRESSED);
            
      	      boolean bConsumed = false;
    
      	      if (m_commonProperties.m_nActionWhenPressed == 1)
      	      {
      	      	bConsumed = true;
      	      	
      	      	onButtonAction(false);
      	      }
      	    	
    	        if (m_nRepeatDelay > 0)
              {
              	// Initiate Repeating Timer
          	    m_rsRepeatState = REPEAT_STATE.WAITING_FOR_FIRST_REPEAT;
          	    
          	    // The message carries this button as its object and is posted after the repeat
          	    // delay; with a delay of 500 the first repeat comes half a second after the press,
          	    // unless release removes it first.
          	    Message msg = Message.obtain(m_parentSkin.GetTheme().GetMainHelper().m_mHandler, MainHelper.MSG_BUTTON_REPEAT, m_skinButton);
                
                m_parentSkin.GetTheme().GetMainHelper().m_mHandler.sendMessageDelayed(msg, m_nRepeatDelay);
              }
              
              // Redraw the button in its pressed state
              v.invalidate();
          		
      	      // Returning false when the action waits for release and a long press is configured
      	      // lets the view's own touch handling see the press, which long-click detection
      	      // needs; in every other case the event is consumed here.
      	      return bConsumed || (ConfigFileHelper.GetInt(m_elementConfig, "LNG_PRESS") == 0);
    	    }
    	    
    	    case MotionEvent.ACTION_UP :
    	    	{
    	    		// Pending repeat messages are dropped first, so none fires after release.
    	    		m_parentSkin.GetTheme().GetMainHelper().m_mHandler.removeMessages(MainHelper.MSG_BUTTON_REPEAT);
      	    
      	    	SetState(BUTTON_STATE.NORMAL);
          		
          		if (!m_bIgnoreButtonUp)
          	  {	
	      	      // Release fires the action only in release mode and only if no repeat has run
	      	      // yet; holding past the repeat delay reaches IN_REPEAT_MODE, so the release adds
	      	      // no extra action.
	      	      if (m_commonProperties.m_nActionWhenPressed == 0 && m_rsRepeatState != REPEAT_STATE.IN_REPEAT_MODE)
	      	      {
	      	      	onButtonAction(false);

	      	      	m_bIgnoreButtonLongPress = true;
	      	      }
          	  }

	      	  	if (m_nRepeatDelay > 0)
	      	  	{
	      	  		// Cancel Repeating Timer, also after a release that a long press skipped
	      	  		m_rsRepeatState = REPEAT_STATE.NOT_ACTIVE;
	      	  	}

          		m_bIgnoreButtonUp = false;
          		
          	  // Redraw the button in its initial state
              v.invalidate();

    	      return true;
    	    }
    	    
    	    default:
    	    	break;
    	  }
    	  
    		return false;
    	}
    };
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	try
    	{
	      super.onDraw(canvas);
        
	      // Text is painted over the bitmap after the image is drawn; any exception during drawing
	      // is swallowed so it does not escape the draw pass.
	      m_skinButton.OverlayText(canvas);
    	}
    	catch (Exception ex)
    	{
    	}
    }
  }
  
  protected HBImageButton  m_ctrl;

  /**
   * Loads the full image, derives the normal and pressed signatures by appending N and P to its
   * path, and returns them as [normal, pressed], or null when the full image cannot be loaded.
   * Halves are cut only when the normal half is not already cached. For example, a 200x60 image
   * gives a 100x60 normal half starting at x 0 and a 100x60 pressed half starting at x 100. On the
   * cached path in on-demand mode, both halves are reserved instead of cut.
   */
  protected String[] InitButton(String szPathAndFileName, String szMaskImageFileFullPath)
  {
  	String[] aszSignatures = null;
  	
  	// The full image is loaded with fixed settings, while the halves below use the control's
  	// transparency, color-adjust and scaling properties.
  	m_szFullSignature = m_parentSkin.GetTheme().LoadImage(szPathAndFileName, m_commonProperties.m_nTransaprentColor, 255, 0, false, -1, -1, szMaskImageFileFullPath);
  	
  	if (m_szFullSignature != null)
    {
  		String szSingatureNS = m_parentSkin.GetTheme().GetImageSignature(szPathAndFileName + "N", m_commonProperties.m_nTransaprentColor, m_commonProperties.m_nTransparencyLevel, m_commonProperties.m_nColorAdjustColor, m_commonProperties.m_bKeepAspectRatio, m_commonProperties.m_nScaledCx, m_commonProperties.m_nScaledCy, szMaskImageFileFullPath);
  	  String szSingatureSP = m_parentSkin.GetTheme().GetImageSignature(szPathAndFileName + "P", m_commonProperties.m_nTransaprentColor, m_commonProperties.m_nTransparencyLevel, m_commonProperties.m_nColorAdjustColor, m_commonProperties.m_bKeepAspectRatio, m_commonProperties.m_nScaledCx, m_commonProperties.m_nScaledCy, szMaskImageFileFullPath);
  		
  		Bitmap bmpN = m_parentSkin.GetTheme().GetImage(szSingatureNS);
  		
  		if (bmpN == null)
  		{
  			Bitmap bmpFullImage = m_parentSkin.GetTheme().GetImage(m_szFullSignature);
  			
  			if (bmpFullImage != null)
  			{
  	      Bitmap bmpNS = Bitmap.createBitmap(bmpFullImage, 0, 0, bmpFullImage.getWidth()/2, bmpFullImage.getHeight());
  	      
  	      Bitmap bmpSP = Bitmap.createBitmap(bmpFullImage, bmpFullImage.getWidth()/2, 0, bmpFullImage.getWidth()/2, bmpFullImage.getHeight());

  	      // The mask path gets a :N or :P prefix so the two halves pass distinct mask strings; an
  	      // empty mask path stays empty.
  	      m_parentSkin.GetTheme().LoadImage(bmpNS, szSingatureNS, m_commonProperties.m_nTransaprentColor, m_commonProperties.m_nTransparencyLevel, m_commonProperties.m_nColorAdjustColor, m_commonProperties.m_bKeepAspectRatio, m_commonProperties.m_nScaledCx, m_commonProperties.m_nScaledCy, szMaskImageFileFullPath.isEmpty() ? "" : (":N" + szMaskImageFileFullPath));
  	      m_parentSkin.GetTheme().LoadImage(bmpSP, szSingatureSP, m_commonProperties.m_nTransaprentColor, m_commonProperties.m_nTransparencyLevel, m_commonProperties.m_nColorAdjustColor, m_commonProperties.m_bKeepAspectRatio, m_commonProperties.m_nScaledCx, m_commonProperties.m_nScaledCy, szMaskImageFileFullPath.isEmpty() ? "" : (":P" + szMaskImageFileFullPath));

  	      // Read again so that the size below comes from the half as it is stored in the cache.
  	      bmpN = m_parentSkin.GetTheme().GetImage(szSingatureNS);
  			}
  			else
  			{
  				return null;
  			}
  		}
  		else
  		{
  			if (m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
  			{
  				// Make sure we'll discard them when the panel is deactivated
  				m_parentSkin.GetTheme().ReserveImage(szSingatureNS);
  				m_parentSkin.GetTheme().ReserveImage(szSingatureSP);
  			}
  		}
  		
  		aszSignatures = new String[2];
  		aszSignatures[0] = szSingatureNS;
  		aszSignatures[1] = szSingatureSP;

  		m_nButtonHeight = bmpN.getHeight();
  	  m_nButtonWidth  = bmpN.getWidth();
  	}

  	return aszSignatures;
  }
  
  @Override
	public void LayoutControl()
  {
  	// Places the control at its configured corner with the normal-half size; X 10, Y 20 and a
  	// 100x60 half give the rectangle from 10,20 to 110,80.
  	m_ctrl.layout(m_commonProperties.m_nX, m_commonProperties.m_nY, m_commonProperties.m_nX+m_nButtonWidth, m_commonProperties.m_nY + m_nButtonHeight);
  }

  /**
   * Builds only the view; image loading and listeners wait for Init.
   */
  public SkinButton(Element elementConfig, int nID, Skin parentSkin)
  {
  	super(elementConfig, nID, parentSkin, true);

  	m_bFocusable = !m_commonProperties.m_bHidden;

  	m_ctrl = new HBImageButton(m_parentSkin.GetTheme().GetMainHelper().m_Context, this);
  }

  /**
   * Reads the repeat and mask settings before the inner view's Init attaches its listeners;
   * subclasses call StandardButtonInit only after this, because it needs the mask name read here.
   */
  public boolean Init()
  {  	
  	super.Init(m_ctrl);

  	m_nRepeatDelay = ConfigFileHelper.GetInt(m_elementConfig, "REP_DELAY");

  	m_szMaskImagePathAndFileName = ConfigFileHelper.GetString(m_elementConfig, "M_FILE");

  	// Check if button is repeative
    if (m_nRepeatDelay > 0)
    {
      m_nRepeatInterval = ConfigFileHelper.GetInt(m_elementConfig, "REP_INT");

  	  m_szRepeatValue   = ConfigFileHelper.GetString(m_elementConfig, "REP_P_VALUE");
  	  
  	  m_rsRepeatState = REPEAT_STATE.NOT_ACTIVE;
    }
  	  
  	return m_ctrl.Init();
  }
  
  @Override
  public void SetFocusColor(boolean bFocused)
  {
    // Filter
    if (null != m_ctrl)
    {
      if (bFocused)
      {
        // SRC_ATOP tints only where the button image has pixels, so transparent parts stay clear.
        m_ctrl.setColorFilter(MainActivity.gMainActivity.m_Helper.m_nControlFocusColor, PorterDuff.Mode.SRC_ATOP);
		  }
      else
      {
		    m_ctrl.clearColorFilter();
      }
    }	
  }
  
  // Functions for Repeating Scheduled button
  public boolean IsRepeating()
  {
    // True both while waiting for the first repeat and while repeating.
    return m_rsRepeatState != REPEAT_STATE.NOT_ACTIVE;
  }

  @Override
  public void Activate(boolean bSet)
  {
    // bSet is passed on to the text and font-color subscriptions; each source is used only when
    // both its device ID and its property ID are positive.
    if (m_commonProperties.m_nButtonTextDeviceID > 0 && m_commonProperties.m_nButtonTextPropertyID > 0)
    {
      m_parentSkin.GetTheme().GetMainHelper().SubscribeToPropertyChange(this, m_commonProperties.m_nButtonTextDeviceID, m_commonProperties.m_nButtonTextPropertyID, bSet);
    }

    if (m_commonProperties.m_nDynamicColorDeviceID > 0 && m_commonProperties.m_nDynamicColorPropertyID > 0)
    {
      m_parentSkin.GetTheme().GetMainHelper().SubscribeToPropertyChange(this, m_commonProperties.m_nDynamicColorDeviceID, m_commonProperties.m_nDynamicColorPropertyID, bSet);
    }
  }

  @Override
  public void Deactivate()
  {
    // Undoes the subscriptions; in on-demand mode it also releases both state halves and the full
    // image and empties the state map, so StandardButtonInit must load the images again before
    // SetState can show one.
    if (m_commonProperties.m_nButtonTextDeviceID > 0 && m_commonProperties.m_nButtonTextPropertyID > 0)
    {
      m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this, m_commonProperties.m_nButtonTextDeviceID, m_commonProperties.m_nButtonTextPropertyID);
    }

    if (m_commonProperties.m_nDynamicColorDeviceID > 0 && m_commonProperties.m_nDynamicColorPropertyID > 0)
    {
      m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this, m_commonProperties.m_nDynamicColorDeviceID, m_commonProperties.m_nDynamicColorPropertyID);
    }
    
    if (m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
    {
    	for (String signature : m_aBmpStates.values())
    	{
    	  m_parentSkin.GetTheme().ReleaseImage(signature, false);
    	}
    	
    	m_aBmpStates.clear();
    	
	    m_parentSkin.GetTheme().ReleaseImage(m_szFullSignature, false);
    }
  }

  protected void SetStateImageSignature(BUTTON_STATE stButtonState, String szBitmapStateSignature)
  {
  	m_aBmpStates.put(stButtonState, szBitmapStateSignature);
  }

  protected void SetState(BUTTON_STATE stButtonState)
  {
  	m_stateCurrentButtonState = stButtonState;
  	
  	// Relies on StandardButtonInit having filled the map for this state.
  	String szFinalStateSignature = m_aBmpStates.get(stButtonState);
  	
  	m_ctrl.setImageBitmap(m_parentSkin.GetTheme().GetImage(szFinalStateSignature));
  }

  // Special case for buttons that handle it differently then just a click, like Note Pad Writing buttons
  public void onButtonAction(boolean bDelayed)
  {
    // bDelayed true is the repeat path: it marks IN_REPEAT_MODE and posts the next repeat after
    // m_nRepeatInterval, so repeats continue until release removes the message, while a direct
    // action plays the key click instead. Subclasses call this first and then do their own work.
    if (bDelayed)
    {
      m_rsRepeatState = REPEAT_STATE.IN_REPEAT_MODE;
      
      // Schedule the next repeat
      Message msg = Message.obtain(m_parentSkin.GetTheme().GetMainHelper().m_mHandler, MainHelper.MSG_BUTTON_REPEAT, this); 
          
      m_parentSkin.GetTheme().GetMainHelper().m_mHandler.sendMessageDelayed(msg, m_nRepeatInterval);
    }
    else
    {
      m_parentSkin.PlayKeyClick();
    }

    // Restart the popup timeout
    m_parentSkin.SetPopupTimeoutTimer();
  }

  public void Draw(Canvas canvas)
	{		
	}
  
  @Override
  public void onPropertyValueHasChanged(int nDeviceID, int nPropertyID, String szNewValue)
  {
  	// Check the property value update is for the button text
    if ((nDeviceID == m_commonProperties.m_nButtonTextDeviceID) && (nPropertyID == m_commonProperties.m_nButtonTextPropertyID))
    {
    	m_commonProperties.m_szText = szNewValue;
    	
    	m_ctrl.invalidate();
    }
    
    // Check the property value update is for the font color
    if ((nDeviceID == m_commonProperties.m_nDynamicColorDeviceID) && (nPropertyID == m_commonProperties.m_nDynamicColorPropertyID))
    {
    	m_commonProperties.m_nFontColor = CommonProperties.ColorParser(szNewValue, 0, true);
    	
    	m_ctrl.invalidate();
    }
  }  
}
