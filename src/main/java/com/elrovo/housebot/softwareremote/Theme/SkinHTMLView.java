/*
 * Embeds a WebView configured from the element's attributes. With URL_TYPE 0, the fixed URL is
 * loaded once in Init. With URL_TYPE 1, the page follows a device property, subscribed in Activate
 * and dropped in Deactivate, but only when both IDs are positive. The Send methods pass navigation
 * and zoom commands straight to the WebView.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.w3c.dom.Element;

public class SkinHTMLView extends SkinControlBase
{
    protected WebView m_ctrl = new WebView(m_parentSkin.GetTheme().GetMainHelper().m_Context);
    private int m_nURLType;
    private String m_szURL;
    private float m_fInitialZoom;

    public SkinHTMLView(Element elementConfig, int resourceID, Skin In_parentSkin)
    {
        super(elementConfig,resourceID,In_parentSkin,false);

        m_nURLType      = ConfigFileHelper.GetInt(elementConfig,"URL_TYPE");
        m_szURL         = ConfigFileHelper.GetString(elementConfig,"URL");
        m_fInitialZoom  = ConfigFileHelper.GetFloat(elementConfig,"I_ZOOM");
        // A zero or negative I_ZOOM falls back to 1.0, that is 100 percent.
        if(m_fInitialZoom<=0.0f)
            m_fInitialZoom = 1.0f;
    }

    public boolean Init()
    {
        super.Init(m_ctrl);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        m_ctrl.setLayoutParams(params);

        WebSettings settings = m_ctrl.getSettings();
        settings.setDomStorageEnabled(true);

        // D_SCRIPT or D_ZOOM equal to 1 leave that feature off; any other value turns it on.
        if(1 != ConfigFileHelper.GetInt(m_elementConfig,"D_SCRIPT"))
            settings.setJavaScriptEnabled(true);

        if(1 != ConfigFileHelper.GetInt(m_elementConfig,"D_ZOOM")) {
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
        }

        // setInitialScale takes a percentage, so 1.5 becomes 150. It is applied only on Lollipop
        // and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            m_ctrl.setInitialScale((int)(m_fInitialZoom * 100f));

        // Both overloads return false, so links load inside this WebView. The request form serves
        // API 24 and later, and the string form serves older systems.
        m_ctrl.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        if (m_nURLType== 0)
            m_ctrl.loadUrl(m_szURL);

        return true;
    }

    @Override
    public void LayoutControl()
    {
        int nHeight = m_commonProperties.m_nCY;
        int nWidth  = m_commonProperties.m_nCX;
        // Only when both sizes are zero does the view measure itself without constraints; a single
        // zero size is used as is.
        if(nHeight ==0 && nWidth==0)
        {
            m_ctrl.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
            nHeight= m_ctrl.getMeasuredHeight();
            nWidth = m_ctrl.getMeasuredWidth();
        }

        m_ctrl.layout(  m_commonProperties.m_nX,
                m_commonProperties.m_nY,
                (m_commonProperties.m_nX + nWidth),
                (m_commonProperties.m_nY + nHeight));
    }

    public String GetControlName()
    {
        return ConfigFileHelper.GetString(m_elementConfig,"NAME");
    }

    @Override
    public void Activate(boolean bRestoring)
    {
        // Deactivate checks the same condition, so every subscription made here is matched by an
        // unsubscribe.
        if(m_nURLType == 1 && m_commonProperties.m_nDeviceID >0 && m_commonProperties.m_nPropertyID>0)
            m_parentSkin.GetTheme().GetMainHelper().SubscribeToPropertyChange(this,m_commonProperties.m_nDeviceID,m_commonProperties.m_nPropertyID,bRestoring);
    }

    @Override
    public void Deactivate()
    {
        if(m_nURLType == 1 && m_commonProperties.m_nDeviceID >0 && m_commonProperties.m_nPropertyID>0)
            m_parentSkin.GetTheme().GetMainHelper().UnsubscribeToPropertyChange(this,m_commonProperties.m_nDeviceID,m_commonProperties.m_nPropertyID);
    }

    @Override
    public void onPropertyValueHasChanged(int nDeviceID, int nPropertyID, String szURL)
    {
        // Changes for other device or property pairs are ignored, and the property's value is
        // loaded as the URL.
        if(nDeviceID == m_commonProperties.m_nDeviceID && nPropertyID == m_commonProperties.m_nPropertyID)
            m_ctrl.loadUrl(szURL);
    }

    public void SendForward()
    {
        m_ctrl.goForward();
    }

    public void SendBackward()
    {
        m_ctrl.goBack();
    }

    public void SendRefresh()
    {
        m_ctrl.reload();
    }

    public void SendStop()
    {
        m_ctrl.stopLoading();
    }

    public void SendZoomIn()
    {
        m_ctrl.zoomIn();
    }

    public void SendZoomOut()
    {
        m_ctrl.zoomOut();
    }
}
