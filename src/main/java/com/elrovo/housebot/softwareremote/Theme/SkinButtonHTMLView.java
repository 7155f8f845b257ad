/*
 * A button that sends navigation commands to an HTML view control found by its NAME setting. After
 * the base action it resolves the view and maps the two-letter FUNCTION code to forward, back,
 * refresh, stop, zoom in or zoom out; an unknown code does nothing. Images are loaded at Init, or
 * at Activate when images load on demand.
 */
package com.elrovo.housebot.softwareremote.Theme;

import org.w3c.dom.Element;

public class SkinButtonHTMLView extends SkinButton
{
	String m_szHTMLViewControlName;
	
	SkinHTMLView m_HTMLView        = null;
	
	String        m_szButtonFunction;
		
	public SkinButtonHTMLView(Element elementConfig, int nID, Skin parentSkin)
	{
		super(elementConfig, nID, parentSkin);
		
		m_szHTMLViewControlName = ConfigFileHelper.GetString(elementConfig, "NAME");
		m_szButtonFunction      = ConfigFileHelper.GetString(elementConfig, "FUNCTION");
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

		m_HTMLView = LookupControl();
		
		// If no view of that name exists, the click sound and the timeout restart have already
		// happened but no command is sent; the lookup is tried again on the next press.
		if (m_HTMLView == null)
		{
			return;
		}
		
	  if (m_szButtonFunction.equals("FW"))
	  {
	  	m_HTMLView.SendForward();
	  }		
	  else if (m_szButtonFunction.equals("BW"))
	  {
	  	m_HTMLView.SendBackward();
	  }		
	  else if (m_szButtonFunction.equals("RE"))
	  {
	  	m_HTMLView.SendRefresh();
	  }		
	  else if (m_szButtonFunction.equals("ST"))
	  {
	  	m_HTMLView.SendStop();
	  }		
	  else if (m_szButtonFunction.equals("ZI"))
	  {
	  	m_HTMLView.SendZoomIn();
	  }		
	  else if (m_szButtonFunction.equals("ZO"))
	  {
	  	m_HTMLView.SendZoomOut();
	  }		
	}
  
  private SkinHTMLView LookupControl()
  {
  	// The view is cached only once a lookup has returned one.
  	if (m_HTMLView != null)
  	{
  	  return m_HTMLView;
  	}
  	
  	return m_parentSkin.GetHTMLViewControl(m_szHTMLViewControlName);
  }
}
