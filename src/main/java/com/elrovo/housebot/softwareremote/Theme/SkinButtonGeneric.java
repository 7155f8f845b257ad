/*
 * A button that performs an app-level function named by its FUNCTION setting after the base
 * action: going back to the previous panel, opening the settings, finishing the activity or
 * putting the device to sleep. Images are loaded at Init normally, and at Activate when images
 * load on demand.
 */
package com.elrovo.housebot.softwareremote.Theme;

import com.elrovo.housebot.softwareremote.MainActivity;

import org.w3c.dom.Element;

public class SkinButtonGeneric extends SkinButton
{
  private String m_szButtonFunction;
  
	public SkinButtonGeneric(Element elementConfig, int nID, Skin parentSkin)
	{
		super(elementConfig, nID, parentSkin);
		
		m_szButtonFunction = ConfigFileHelper.GetString(elementConfig, "FUNCTION");
	}

  @Override
  public boolean Init()
  {
    boolean bRC;
    
    bRC = super.Init();
    
    if (bRC)
    {
    	bRC = false;
    	
    	if (!m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
    	{
    	  bRC = super.StandardButtonInit();
   	  }
   	  else
   	  {
   	  	// Returns true without images; Activate loads them later.
   	  	bRC = true;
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
		
		// Names are matched exactly and case-sensitively; any other value only shows a toast
		// saying the function is not supported.
		if (m_szButtonFunction.equals("PrevPanel"))
		{
			m_parentSkin.ActivatePreviousPanel();
		}
		else if (m_szButtonFunction.equals("SysMenu"))
		{
			// Show settings menu
			MainActivity.gMainActivity.ShowSettings();
		}
		else if (m_szButtonFunction.equals("Exit"))
		{
			// Exit the application
		  MainActivity.gMainActivity.finish();
		}
		else if (m_szButtonFunction.equals("SftSlep"))
		{
			// Put Android in sleep mode
			MainActivity.gMainActivity.Sleep();
		}
		else
		{
			m_parentSkin.GetTheme().GetMainHelper().DisplayToastMessageInMainThread("This button function is not supported in Android.");
		}
	}
}
