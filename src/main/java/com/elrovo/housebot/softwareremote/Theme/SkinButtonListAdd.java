/*
 * A button that copies the selected entry of a directory control into a list control, with both
 * controls named in the configuration. Both controls are looked up together and kept once both are
 * found; an empty selection adds nothing.
 */
package com.elrovo.housebot.softwareremote.Theme;

import org.w3c.dom.Element;

public class SkinButtonListAdd extends SkinButton
{
	SkinList m_list = null;
  String 	m_szListControlName;
	
	SkinDirectory m_dir = null;
	String 				m_szDirControlName;
	
	public SkinButtonListAdd(Element elementConfig, int nID, Skin parentSkin)
	{
		super(elementConfig, nID, parentSkin);
		
		m_szDirControlName  = ConfigFileHelper.GetString(elementConfig, "DIRECTORY_CONTROL");
		m_szListControlName = ConfigFileHelper.GetString(elementConfig, "LIST_CONTROL");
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
  	// On activation this button only reloads its state images, and only when images load on
  	// demand.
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
		
		if (!LookupControls())
		{
			return;
		}
		
		String szSelectedItem = m_dir.GetSelectedItem();
		
		if (!szSelectedItem.isEmpty())
		{
			m_list.AddItem(szSelectedItem);
		}
	}
  
  /**
   * Returns early only when both controls are cached; otherwise both are looked up again, so one
   * missing control makes each press retry both lookups.
   */
  private boolean LookupControls()
  {
  	if (m_dir != null && m_list != null)
  	{
  		return true;
  	}
  	
  	m_dir  = m_parentSkin.GetDirectoryControl(m_szDirControlName);
  	m_list = m_parentSkin.GetListControl(m_szListControlName);
  	
  	return (m_dir != null && m_list != null);
  }
}
