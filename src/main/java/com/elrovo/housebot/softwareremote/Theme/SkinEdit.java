/*
 * Single-line text field tied to a device property: releasing Enter sends its text, with newlines
 * removed, as the property's new value.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.w3c.dom.Element;

public class SkinEdit extends SkinPropertyLabel
{
    public SkinEdit(Element elementConfig, int resourceID, Skin In_parentSkin, TextView ctrl)
    {
        super(elementConfig,resourceID,In_parentSkin,ctrl);
    }

    @Override
    public boolean Init()
    {
        super.Init();

        m_ctrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        m_ctrl.setPadding(2,0,2,0);

        if(IsTransparentBackground())
            m_ctrl.setBackgroundColor(Color.TRANSPARENT);

        m_ctrl.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acting only on key release sends once per Enter press. Returning true consumes
                // the event, while every other key returns false and keeps normal editing.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        String szText = m_ctrl.getText().toString();
                        // Any newline already in the text is removed, so the value sent is one
                        // line.
                        szText = szText.replaceAll("\n","");
                        m_parentSkin.GetTheme().GetMainHelper().changePropertyValue(m_commonProperties.m_nDeviceID,m_commonProperties.m_nPropertyID,szText);
                        return true;
                    }
                }
                return false;
            }
        });

        return true;
    }
}
