/*
 * A button that edits a list control named by LIST_CONTROL: after the base action it deletes the
 * selected item or moves it up or down, according to FUNCTION being Delete, Up or Down; any other
 * value does nothing.
 */
package com.elrovo.housebot.softwareremote.Theme;

import org.w3c.dom.Element;

public class SkinButtonList extends SkinButton
{
  String m_szListControlName;
  
  SkinList m_list = null;
  
	String m_szButtonFunction;

	public SkinButtonList(Element elementConfig, int nID, Skin parentSkin)
	{
		super(elementConfig, nID, parentSkin);
		
		m_szListControlName = ConfigFileHelper.GetString(elementConfig, "LIST_CONTROL");
		
		m_szButtonFunction  = ConfigFileHelper.GetString(elementConfig, "FUNCTION");
	}

  @Override
  public boolean Init()
  {
    boolean bRC;
    
    bRC = super.Init();
    
    if (bRC)
    {
    	
    	// In on-demand mode Activate loads the images.
    	if (!m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
    	{
    	  bRC = super.StandardButtonInit();
   	  }
    }
    
    return bRC;
  }

  @Override
  public void Activate(boolean bSet)
  {
  	super.Activate(bSet);
  	
  	if (m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
  	{
  	  StandardButtonInit();
  	}
  }
  
  @Override
  // Special case for buttons that handle it differently then just a click, like Note Pad Writing buttons
  public void onButtonAction(boolean bDelayed)
	{
		super.onButtonAction(bDelayed);
		
		m_list = LookupControl();
		
		// A missing list leaves the press at the base click, and the lookup is tried again next
		// time.
		if (m_list == null)
		{
			return;
		}
				
		if (m_szButtonFunction.equals("Delete"))
		{
			m_list.DeleteSelectedItem();
		}
		else if (m_szButtonFunction.equals("Up"))
		{
			m_list.MoveSelectedItemUp();
		}
		else if (m_szButtonFunction.equals("Down"))
		{
			m_list.MoveSelectedItemDown();
		}
	}
	
	/**
	 * Returns the cached list if set and otherwise asks the skin by name; onButtonAction stores
	 * the result, so a list that is found is looked up only once.
	 */
	private SkinList LookupControl()
	{
		if (m_list != null)
		{
			return m_list;
		}
		
		return m_parentSkin.GetListControl(m_szListControlName);
	}
}
