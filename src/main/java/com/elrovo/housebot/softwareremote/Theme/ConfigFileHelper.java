package com.elrovo.housebot.softwareremote.Theme;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Attribute and element names for the theme XML, plus static readers that never throw: missing,
 * unparsable or out-of-range values give a default (0, 0.0, false or ""), and a null element gives
 * the same default because the catch also takes the NullPointerException.
 */
public class ConfigFileHelper {
	public static final String  THEME_NODE = "Theme";
	public static final String  BUTTONS = "Buttons";
	public static final String  EDIT_GROUP = "EditControls";
	public static final String  GAUGE_GROUP = "GaugeControls";
	public static final String  LABEL_GROUP = "LabelControls";
	public static final String  PROPERTY_LABEL_GROUP = "TextControls";
	public static final String  REMOTE_LABEL_GROUP = "RemoteLabelControls";
	public static final String  LIST_CONTROLS_GROUP = "ListControls";
	public static final String  ROTARY_GROUP = "RotaryControls";
	public static final String  SLIDER_GROUP = "SliderControls";
	public static final String  DIRECTORY_GROUP = "DirectoryControls";
	public static final String  HTMLVIEW_CONTROLS_GROUP = "HTMLViews";
	
	public static final String  DEPENDENCIES_GROUP = "Dependencies";
	public static final String  SKINS_GROUP = "Skins";
	public static final String  IMAGE_GROUP = "Images";
	public static final String  CONTEXT_GROUP = "Contexts";
	public static final String  CONTEXT = "Context";
	public static final String  INDICATOR_GROUP = "Indicators";

	// Plain get functions
	static Node GetNodeByTagName(org.w3c.dom.Document xmlConfigFile, String sParentTag)
	{
		// getElementsByTagName searches the whole document at any depth in document order; only
		// the first match is used and null means no such tag. Tag names are case-sensitive.
		NodeList nlTags = xmlConfigFile.getElementsByTagName(sParentTag);
        if (nlTags.getLength() >= 1)
        {
			return nlTags.item(0);
		}
		return null;
	}
	static String GetAttributeByName(org.w3c.dom.Document xmlConfigFile, String sParentGroup, String sByAttributeName)
	{
		// The first element with this tag is used. "" comes back both when the tag is absent and
		// when the attribute is absent, since DOM getAttribute returns "" for a missing attribute.
		NodeList nlTags = xmlConfigFile.getElementsByTagName(sParentGroup);
        if (nlTags.getLength() >= 1)
        {
			Element el = (Element)nlTags.item(0);
			 return el.getAttribute(sByAttributeName);
		}
		return "";
	}
    static Vector GetListByName(org.w3c.dom.Document xmlConfigFile, String sParentTag)
    {
    	Vector aElements = new Vector();
		// Only the direct element children of the first matching tag are collected; whitespace
		// text and comment nodes are skipped. An absent tag gives an empty Vector, never null.
		NodeList nlTags = xmlConfigFile.getElementsByTagName(sParentTag);
        if (nlTags.getLength() >= 1)
        {
        	Node n = nlTags.item(0); 
        	NodeList nl = n.getChildNodes();
        	for (int i = 0; i < nl.getLength(); i++)
			{
		        Node child = nl.item(i);
	        	if (child.getNodeType() == Node.ELEMENT_NODE) 
	        	{
	        		Element eControl = (Element)child;
	        		aElements.add(eControl);
				}
			}
		}
		return aElements;
	}
	// Factory get functions
	static String GetAttributeByName(Element e, String sParentGroup, String sByAttributeName)
	{
		// Searches the descendants of e, not e itself, so a group nested deeper can match first if
		// it comes earlier in document order.
		NodeList nlGroups = e.getElementsByTagName(sParentGroup);
        if (nlGroups.getLength() >= 1)
        {
			Element eG = (Element)nlGroups.item(0);
			 return eG.getAttribute(sByAttributeName);
		}
		return "";
	}

	static Vector GetListByName(Element e, String sParentGroup)
    {
    	Vector aElements = new Vector();
		// Same rules as the Document overload, but scoped to descendants of e; a missing group
		// gives an empty Vector.
		NodeList nlGroups = e.getElementsByTagName(sParentGroup);
        if (nlGroups.getLength() >= 1)
        {
        	Node n = nlGroups.item(0); 
        	NodeList nl = n.getChildNodes();
        	for (int i = 0; i < nl.getLength(); i++)
			{
		        Node child = nl.item(i);
	        	if (child.getNodeType() == Node.ELEMENT_NODE) 
	        	{
	        		Element eControl = (Element)child;
	        		aElements.add(eControl);
				}
			}
		}
		return aElements;
	}
    
	// Get element methods
	public static int GetInt(Element e, String sAttName)
	{
		int nVal = 0; 
		try
		{
			// Decimal only; "", a missing attribute, "1.5", "0x10" and anything outside int range
			// (e.g. "3000000000") all give 0, so a stored "0" cannot be told from a missing one.
			// Negative values such as "-3355444" parse.
			nVal = Integer.valueOf(e.getAttribute(sAttName)).intValue();
		}
		catch(Exception e2)
		{
		}
		return nVal;
	}
	public static int GetInt(Element e, String sAttName, String sAttName2)
	{
		int nVal = 0;
		try
		{
			// The second attribute is read only when this one fails to parse, including when it is
			// absent; a valid "0" here wins over the second.
			nVal = Integer.valueOf(e.getAttribute(sAttName)).intValue();
		}
		catch(Exception e2)
		{
			// Fall back to the second attribute
			try
			{
				nVal = Integer.valueOf(e.getAttribute(sAttName2)).intValue();
			}
			catch(Exception e3)
			{
			}
		}
		return nVal;
	}
	public static long GetLong(Element e, String sAttName)
	{
		long nVal = 0; 
		try
		{
			// Parsed as base 16, so "FF" gives 255 and "10" gives 16, not 10. A "0x" prefix does
			// not parse and gives 0, and so does anything over Long.MAX_VALUE such as
			// "FFFFFFFFFFFFFFFF".
			nVal = Long.parseLong(e.getAttribute(sAttName), 16);
		}
		catch(Exception e2)
		{
		}
		return nVal;
	}
	public static float GetFloat(Element e, String sAttName)
	{
		float fValue = 0;
		try
		{
			fValue = Float.valueOf(e.getAttribute(sAttName)).floatValue();
		}
		catch(Exception e2)
		{
		}
		return fValue;
	}
	public static boolean GetBoolean(Element e, String sAttName)
	{
		boolean bValue = false;
		try
		{
			String s = e.getAttribute(sAttName);
			// "1" and "0" are checked first; anything else goes to Boolean.valueOf, which is true
			// only for "true" in any letter case, so "yes", "" or a missing attribute give false.
			if (s.equals("1"))
			{
				bValue = true;
			}
			else
			{
				if (s.equals("0"))
				{
					bValue = false;
				}
				else
				{
					bValue = Boolean.valueOf(s).booleanValue();
				} 
			} 
		}
		catch(Exception e2)
		{
		}
		return bValue;
	}
	public static String GetString(Element e, String sAttName)
	{
		String s = "";
		try
		{
			// getAttribute already returns "" for a missing attribute; the catch only turns a null
			// element into "".
			s = e.getAttribute(sAttName);
		}
		catch(Exception e2)
		{
		}
		return s;
	}

	
	public static final String  NAME =				"NAME";		// Used in Panel element

	// Common control properties
	public static final String  TYPE =				"TYPE";		
	public static final String  PROPERTY_ID =		"P_ID";		// String property id
	public static final String  DEVICE_ID =			"D_ID";		// String control properties
	public static final String  PROPERTY_X_ID =			"P_X_ID";	// String control properties
	public static final String  PROPERTY_Y_ID =			"P_Y_ID";	// String control properties
	public static final String  X =					"X";		// Integer control properties
	public static final String  Y =					"Y";		// Integer control properties
	public static final String  CX =				"CX";		// Integer control properties
	public static final String  CY =				"CY";		// Integer control properties
	public static final String  SCALED_CX =			"S_CX";
	public static final String  SCALED_CY =			"S_CY";
	public static final String  CONTROL_ID =		"C_ID";		// Integer control properties
	public static final String  Z_ORDER =			"ZORDR";	// Integer specifying the z-order of controls. Int[0 - N] 0 is with the highest priority (the most top control)
	public static final String  OWNER_DRAW =		"OD";		// Boolean specifying if the UI element should be owner drawn 0 - false, 1 - true.
	public static final String  HIDDEN =			"HID";

	/**
	 * FONT and FONT_NAME name the same attribute; changing one string without the other makes them
	 * read different attributes.
	 */
	public static final String  FONT =				"FNT";				// String control properties
	public static final String  FONT_NAME =			"FNT";				// String control properties
	public static final String  FONT_CHARSET =		"FNT_CSET";			// Integer control properties
	public static final String  FONT_COLOR =		"FNT_CLR";			// Integer control properties
	public static final String  FONT_SIZE =			"FNT_SZ";			// Integer control properties
	public static final String  FONT_WEIGHT =		"FNT_WT";			// Integer Font weight
	public static final String  FONT_ITALIC =		"FNT_IT";			// Boolean property specifying if the font should be italic. Valid values 0 false, 1 true.
	public static final String  FONT_UNDERLINE =	"FNT_UL";			// Boolean property specifying if the font should be underlined. Valid values 0 false, 1 true.
	public static final String  KEEP_ASPECT_RATIO =	"KASP";
	public static final String  IS_SCALED =			"SCALE";
	
	/**
	 * BACK_COLOR and BACKGROUND_COLOR both read "BK_CLR"; keep them equal.
	 */
	public static final String  BACK_COLOR =					"BK_CLR";			// Integer control properties -  Back color e.g. -3355444
	public static final String  BACKGROUND_COLOR =				"BK_CLR";			// Integer control properties -  Back color e.g. -3355444


	// Edit controls
	public static final String  NO_HORIZ_SCROLL_BAR =		"NO_HSCROLL";	// Boolean indicator property for edit controls. If 1 horizontal scroll bar will not be shown.

	// Gauge Controls
	public static final String  GAUGE_MAX_VALUE =					"MAX";					// Maximum gauge value
	public static final String  GAUGE_MIN_VALUE =					"MIN";					// Minimum gauge value
	public static final String  GAUGE_ORIENTATION =					"ORIENTATION";			// Gauge orientation
	public static final String  GAUGE_ORIENTATION_HORIZ =			"H";					// Valid gauge orientation values are "H"
	public static final String  GAUGE_ORIENTATION_VERT =			"V";					// Valid gauge orientation values are "V"
	/**
	 * "BK_IMG" is shared by the gauge, list, slider and rotary background image constants.
	 */
	public static final String  GAUGE_BACKGROUND_IMAGE =			"BK_IMG";				// Back image of the gauge
	public static final String  GAUGE_VALUE_IMAGE =					"VALUE_IMAGE";			// Image of the gauge value
	public static final String  GAUGE_VALUE_X_OFFSET =				"VALUE_X_OFFSET";		// X offset of the gauge value image
	public static final String  GAUGE_VALUE_Y_OFFSET =				"VALUE_Y_OFFSET";		// Y offset of the gauge value image
	public static final String  GAUGE_CHANGE_WHILE_DRAGGING =		"CDRAG";				// Boolean parameter specifying if the changes are send while the drag is in progress or only when the drag is finished Valid values 0 - drag finished, 1 - drag in progress

	// Directory controls
	public static final String  DIR_COLOR =					"DIR_COLOR";				// Optional Hex colour for directory
	public static final String  FILE_COLOR =				"FILE_COLOR";				// Optional Hex colour for file
	public static final String  INITIAL_DIRECTORY =			"INITIAL_DIRECTORY";		// Initial content of the directory control
	public static final String  LISTING_TITLE =				"LISTING_TITLE";			// Title of the directory control

	// Label based controls
	public static final String  INDICATOR_STARTING_PV =				"ST_VAL";			// Integer  Indicator starting  property value
	public static final String  INDICATOR_NUMBER_OF_IMAGES =		"NUM_IMAGES";		// Integer  Indicator number of images
	public static final String  INDICATOR_MAPPING_MODE =			"MMODE";			// String  Indicator mapping mode  Valid values 0 - image based , 1 - listed states
	public static final String  INDICATOR_STATE_CONDITION =			"COND";				// String  Indicator state condition  Definition of sequence of values or value ranges that specify when the particular state is valid. The double dot ".." can be used as a range delimiter. The comma "," delimiter is used to specify several values or ranges. For example, "23,45,1500..2000,5000" value will trigger the state if the property value is set to 23 or 45 or to the value in the range 1500 - 2000 (1500 and 2000 values are also included) or 5000
	public static final String  INDICATOR_STATE_IMAGE =				"IMAGE";			// String  Indicator state image
 
	/**
	 * TEXT and LABEL_TEXT both read "TEXT".
	 */
	public static final String  TEXT =							"TEXT";				// String value of the control // Remote label
	public static final String  LABEL_TEXT =					"TEXT";

	
	// Button properties
	public static final String  ENABLE_MOUSE_TRACK =		"MOUSE_TRK";					// Integer  Enable mouseover events of the button
	public static final String  BAR_IMAGE_FILE =			"BAR_IMG";						// String - Background image of button, when used as top bar (if specified, default color ignored)
		// Button common properties
	public static final String  CONTROL_NAME =					"NAME";				// String property id used to store the control name
	public static final String  START_SKIN =					"START_SKIN";		// String name of the panel shown at startup when STARTUP_TYPE is 1
	public static final String  INITIAL_ZOOM =					"I_ZOOM";
	public static final String  ZOOMING_DISABLED =				"D_ZOOM";			// Boolean specifying if the button enables opening it in different zoom 0 - false, 1 - true.
	public static final String  SCRIPTING_DISABLED =			"D_SCRIPT";			// Boolean specifying if the button enables opening it in scripting mode 0 - false, 1 - true.
	public static final String  DEVTOOLS_DISABLED =				"D_DTOOLS";			// Boolean specifying if the button enables opening it in developer mode 0 - false, 1 - true.
	public static final String  CONTEXT_MENU_DISABLED =			"D_CMENU";			// Boolean specifying if the button enables opening it in context menu mode 0 - false, 1 - true.
	public static final String  STATUS_BAR_DISABLED =			"D_STATBAR";		// Boolean specifying if the button enables opening it in status bar mode 0 - false, 1 - true.

	public static final String  TYPE_LABEL =					"L_TYPE";			// String ExpressionLabel - the type of the label (ExpressionLabel, ImageLabel, IndicatorLabel)
	public static final String  IMAGE_POS_TYPE =				"I_PTYPE";			// String: 3 Means to horizontally and vertically center the image in the button (Defines picture position)
	public static final String  XOFFSET =						"X_OFFSET";			// String Specifies how much to shift the text from the left border of the picture (pixels)
	public static final String  YOFFSET =						"Y_OFFSET";			// String Specifies how much to shift the text from the top
	public static final String  TEXT_OFFSET =					"T_OSET";			// String - Specifies how much to shift the text from the left border of the button (pixels)
	public static final String  TEXT_ALIGNMENT =				"T_ALMNT";			// String  Text alignment (format of the text) can be a number 0,1,2 or usual letters are supported.
 
	public static final String  BUTTON_TEXT_PER_STATE =			"TXT_P_ST";			// false – default legacy button behavior 1 – label per button state (the label should go together with button definition)
 
	public static final String  POSITION_DEVICE_ID =			"P_DID";			// String Device id for controlling button location on screen
	public static final String  ACT_PRESS =						"ACT_PRESS";		// 1 – Activate press on right mouse click 2 -Activate press on left mouse double click
	public static final String  IMAGE_TYPE =					"I_TYPE";			// String BMP type image can be used for buttons 3 - No image is used  (BMP is set by the configurator)
	public static final String  TRANSPARENCY_LEVEL =			"TRAN_LEV";			// Integer Transparency level of button
	public static final String  BUTTON_TEXT_PROPERTY_ID =		"TXT_P_ID";			// String Specifies property id of button label
	public static final String  BUTTON_TEXT_DEVICE_ID =			"TXT_D_ID";			// String Specifies device id of button label
	public static final String  CHANGE_VALUE =					"CH_VALUE";			// Integer boolean parameter, specifying if the property value must be changed when the button is clicked 0 - false (default), 1 - true
	public static final String  PROPERTY_VALUE =				"P_VALUE";			// Integer 	- specifying button value when not in multi-state mode
	/**
	 * XML attribute names are case-sensitive, so this matches only "D_St", not "D_ST".
	 */
	public static final String  BUTTON_DEFAULT_STATE =			"D_St";				// Integer  Default state of button
	
	public static final String  PROPERTY_ID_TO_CHANGE = 					"P_ID_CHANGE";
	public static final String  DEVICE_ID_TO_CHANGE = 						"D_ID_CHANGE";
	public static final String  PROPERTY_ID_TO_CHANGE_ON_DBLCLICK = 		"P_ID_CHANGE_DBCLK";	// String property id of item whose value we are changing
	public static final String  DEVICE_ID_TO_CHANGE_ON_DBLCLICK = 			"D_ID_CHANGE_DBCLK";	// String device id of item that gets changed on double click
	public static final String  KEY_PASSTHROUGH =			"KEYPT";			// String - Specifies if key presses are getting passed through
	public static final String  KEY_CLICK =					"KEY_CLICK";		// String - Specifies if key click should trigger click on the button
	public static final String  RESTORE_POPUPS =			"RESTORE_POPUPS";	// String - if true the popup panels are restored when it is opened
	
	public static final String  BUTTON_REPEAT_VALUE =		"REP_P_VALUE";	// Value to send at the end of repeat process (stop value)
	public static final String  BUTTON_REPEAT_INTERVAL =	"REP_INT";		// Repeat interval
	public static final String  BUTTON_REPEAT_DELAY =		"REP_DELAY";	// Delay before the repeat process starts
	

	// Button state types
	public static final String  BUTTON_STATES_GROUP =				"States";	// One main group which keeps the button states
	public static final String  BUTTON_FUNCTION =   		"FUNCTION";			// String Specifies the type of note behavior
	/**
	 * TYPE, SKIN_TYPE and LIST_TYPE all read "TYPE".
	 */
	public static final String  SKIN_TYPE = 				"TYPE"; 			// Type of skin
	public static final String  MODE_STATE =   				"M_STATE";			// String Mode to change the value to
	public static final String  MODE_ID =   				"M_ID";				// String device id of mode to change value to
	public static final String  IMAGE_FILE = 				"I_FILE"; 			// String Specifies background image of button

	public static final String  BACKGROUND = 				"BKGND"; 			// String Specifies background image
	public static final String  BACKGROUND_TRANSPARENCY = 	"B_TRANS"; 			// String parameter specifying the button or toolbar might be transparent.

	public static final String  CLOSE_SOUND = 				"C_SND"; 			// String Specifies non default close sound
	public static final String  OPEN_SOUND = 				"O_SND"; 			// String Specifies non default open sound
	
	// Button types
	public static final String  BUTTON_GENERIC = 						"Generic";
	public static final String  BUTTON_PANEL_CHANGE = 					"PC";
	public static final String  BUTTON_TASK_CHANGE = 					"TC";
	public static final String  BUTTON_SELECT = 						"SEL";
	public static final String  BUTTON_MODE_CHANGE = 					"MC";
	public static final String  BUTTON_SINGLE_PROP_CHANGE =				"SPC";

	public static final String  BUTTON_MULTI_PROP_CHANGE = 				"MSPC";
	public static final String  BUTTON_LIST_MULTI = 					"L_BUT";
	public static final String  BUTTON_LIST_ADD = 						"L_ADD";
	public static final String  BUTTON_HTMLVIEW_MULTI =					"HVM";
	public static final String  BUTTON_NEW_PANEL =						"NEW_PANEL";
	
	public static final String  BUTTON_CLIENT_APP = 					"CL_A";
	public static final String  LIST_BACKGROUND_IMAGE = 				"BK_IMG";	// Background image of list control
	public static final String  LEFT_SCROLL_BAR = 						"L_SCRL";	// Boolean representing the scroller position. Valid values 1 – left, 0 – right.
	public static final String  BUTTON_OPEN_STYLE = 					"OP_STYLE";
	/**
	 * Same attribute as IMAGE_FILE ("I_FILE").
	 */
	public static final String  BUTTON_IMAGE_FILE = 					"I_FILE"; 	// Button image file (graphic file to be displayed)
	public static final String  BUTTON_MASK_FILE = 						"M_FILE";	// Button mask file
	public static final String  BUTTON_LONG_PRESS = 					"LNG_PRESS";
	public static final String  BUTTON_ACTIVE_IMAGE_FILE = 				"AI_FILE";	// Button active image file
	public static final String  BUTTON_DEACTIVE_IMAGE_FILE = 			"DI_FILE";	// Button deactive image file
	public static final String  BUTTON_CONTEXTUAL_ID = 					"CTX";
	public static final String  BUTTON_CLOSE_ON_SWITCH = 				"CLOSE_SW";

	public static final String  PRIMARY_TYPE =							"PRI";

	public static final String  BUTTON_MINIMIZE = 		"Min";
	public static final String  BUTTON_FUNCTION_PREV_PANEL = 		"PrevPanel";
	public static final String  BUTTON_FUNCTION_SOFT_SLEEP = 		"SftSlep";
	public static final String  BUTTON_FUNCTION_STANDBY = 		"Standby";
	public static final String  BUTTON_FUNCTION_DELETE = 		"Delete";
	public static final String  BUTTON_FUNCTION_ZOOM_OUT = 		"ZO";
	public static final String  BUTTON_FUNCTION_ZOOM_IN = 		"ZI";
	public static final String  BUTTON_FUNCTION_FORWARD = 		"FW";
	public static final String  BUTTON_FUNCTION_BACKWARD = 		"BW";
	public static final String  BUTTON_FUNCTION_UP = 	   "Up";
	public static final String  BUTTON_FUNCTION_DOWN = 	   "Down";
	public static final String  BUTTON_FUNCTION_STOP = 		"ST";
	public static final String  BUTTON_FUNCTION_REFRESH = 		"RE";
	public static final String  BUTTON_FUNCTION_EXIT_APP = 		"Exit";
	public static final String  BUTTON_FUNCTION_SYS_MENU = 	    "SysMenu";


	// Transparent images
	public static final String  TRANSPARENT_BACKGROUND = 		"TP_BK";
	public static final String  TRANSPARENT_COLOR = 			"TP_CLR";

	public static final String  SLIDER_BACKGROUND_IMAGE = 		"BK_IMG";		// Background of slider
	/**
	 * "T_IMG" is shared with ROTARY_VALUE_IMAGE.
	 */
	public static final String  SLIDER_THUMB_IMAGE = 			"T_IMG";			// Thumb image of slider
	public static final String  ROTARY_BACKGROUND_IMAGE = 		"BK_IMG";		// Background of rotary
	public static final String  ROTARY_VALUE_IMAGE = 			"T_IMG";			// Thumb image of rotary
	

	// Edit Property lists
		public static final String FILE_FILTER =		"F_FILT";		// Filter for file filter dialchoice
		public static final String HIDE_EXT =			"NO_EXT";		// Boolean - hide or show the file extension 1 - the extension is hidden.
		
		// Popup list types
		public static final String  POPUP_TYPE =	"POP";	// Name of popup panel
		public static final String  POPUP_TOP =		"POP_TOP";	// Y position
		public static final String  POPUP_LEFT =	"POP_LFT";		// X position
		public static final String  DONT_SHOW_HEADER =	"NOHDR";		// 1 means do not show the header, 0 show
		public static final String  POPUP_ATTACHED =	"POP_ATT";		// 1 means do attach popup to window. 0 means do not attach popup
		public static final String  POPUP_AUTO_CLOSE_TIMEOUT = "POP_AU_CL";
		public static final String  POPUP_POS_TYPE =	"PTYPE";		// Popup position type. Valid values are mouse or corner number (from 0-9), 0 – top left, 1 – top middle, 2 – top right, 3 – center left, 4 – center, 5 – center right, 6 – bottom left, 7 – bottom middle, 8 – bottom right, 9 – at specified point
		
		public static final String  EXIT_LIST = "ExitList";
		public static final String  ENTER_LIST = "EnterList";
		
		public static final String  PROPERTY_CHANGE_TYPE = 		"PropertyChange";
		public static final String  TASK_TYPE =		"Task";
		public static final String  TASK_ID = 				"T_ID";
		public static final String  DEPENDENCY_PATH = 			"PATH";

		public static final String  ROTARY_BASE_POS = 		"BASE";		// R Base position (center of rotary, relative position to top left corner of the control)
		public static final String  ROTARY_KNOB_RADIUS = 	"RAD";		// Rotary area width
		public static final String  ROTARY_DEAD_AREA = 		"DEAD";		// Dead area of rotary
		
		public static final String  XOFFSET2 = 				"X_TXT";	// Text X offset
		public static final String  YOFFSET2 = 				"Y_TXT";	// Text Y offset
		
		public static final String  MODE_TYPE = 			"Mode";
		public static final String  STATE_VALUE = 			"VALUE";					// State value – used to match the current state when set by the front-end UI display to corresponding state (image – not the string) in the list of all states of the mode
 	public static final String  LIST_NAME =	"NAME";		// Name of list
 	public static final String  LIST_TYPE = 					"TYPE";

 	
	public static final String  DIRECTORY_CONTROL =			"DIRECTORY_CONTROL";	
	public static final String  SOURCE_CONTROL =			"SOURCE_CONTROL";
	public static final String  LIST_CONTROL =				"LIST_CONTROL";	
 
	public static final String  STARTUP_PANEL_TYPE =		"STARTUP_TYPE";
	
	
	public static final String  URL = 		"URL";
	public static final String  URL_TYPE = 	"URL_TYPE";
	public static final String  COLOR_ADJUST_COLOR2 = 	"ADJ_CLR2";
	public static final String  COLOR_ADJUST_COLOR = 	"ADJ_CLR";
	public static final String  DYNAMIC_FONT_COLOR_PROPERTY = 	"FNT_DYN_CLR_PID";
	public static final String  DYNAMIC_FONT_COLOR_DEVICE = 	"FNT_DYN_CLR_DID";

	
}
