/*
 * A Spinner that also notifies its item-selected listener when setSelection is called again with
 * the position that is already selected, which a plain Spinner does not report.
 */
package com.elrovo.housebot.softwareremote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class NoDefaultSpinner extends Spinner
{
    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context)
    {
        super(context);
    }

    AdapterView.OnItemSelectedListener listener;
    int prevPos=0;

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // Work around for not being able to force onItemSelected() to be called
        // Every time the selected item is clicked
        if(position == getSelectedItemPosition() && prevPos == position){
            // Fires only on a repeat: both the current selection and the previous call's position
            // equal the new one. For example, setSelection(2) twice calls onItemSelected with
            // position 2 on the second call.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, 0);
        }
        prevPos=position;
    }
}
