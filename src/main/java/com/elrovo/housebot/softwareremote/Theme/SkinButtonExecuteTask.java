/*
 * A button that runs a configured task: after the base action (key click or repeat scheduling) it
 * asks the main helper to execute the task whose ID comes from T_ID, so each repeat runs the task
 * again.
 */
package com.elrovo.housebot.softwareremote.Theme;

import org.w3c.dom.Element;

public class SkinButtonExecuteTask extends SkinButton
{
  private int  m_nTaskID;

	public SkinButtonExecuteTask(Element elementConfig, int nID, Skin parentSkin)
	{
		super(elementConfig, nID, parentSkin);
		
		m_nTaskID = ConfigFileHelper.GetInt(elementConfig, "T_ID");
	}

  @Override
  public boolean Init()
  {
    boolean bRC;
    
    bRC = super.Init();
    
    if (bRC)
    {
    	bRC = false;
    	
    	// When images load on demand, they are left to Activate and Init succeeds without them.
    	if (!m_parentSkin.GetTheme().AreImagesLoadedOnDemand())
    	{
    	  bRC = super.StandardButtonInit();
   	  }
   	  else
   	  {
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
		
		m_parentSkin.GetTheme().GetMainHelper().executeTask(m_nTaskID);
	}
}
