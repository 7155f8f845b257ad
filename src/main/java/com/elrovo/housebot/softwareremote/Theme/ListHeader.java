/*
 * Builds a title bar for the list and places its column titles to line up with the adapter's
 * measured widths. CreateHeader fetches the adapter's width list and makes the bar and its 2 px
 * divider once; on later calls it replaces only the title views, making one for each column with a
 * positive width. LayoutControl must follow CreateHeader; it places the bar at the control's
 * position and lays the titles side by side.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListHeader {
private ArrayList<TextView> m_listColumns = new ArrayList<>();
private CommonProperties m_commonProperties;
private Typeface m_tf;
/**
 * The adapter's own width list, fetched in CreateHeader and null until then.
 */
private ArrayList<Integer> m_listColWidths;
private LinearLayout m_header = null;
private String[] m_aTitles;
private int m_nHeaderHeight = 0;
private BaseAdapter m_adapter;
private View m_viewHeaderDivider = null;

    public ListHeader( CommonProperties commonProperties, Typeface tf, BaseAdapter adapter ,String[] aTitles)
    {
        m_commonProperties = commonProperties;
        m_tf = tf;
        m_adapter = adapter;
        m_aTitles = aTitles;
        // Matches ListAdapter's default row height of the font size plus 8.
        m_nHeaderHeight = m_commonProperties.m_nFontSize + 8;
    }

    public void LayoutControl()
    {
        // Does nothing until CreateHeader has built the bar.
        if( m_header != null )
        {
            m_header.layout(m_commonProperties.m_nX, m_commonProperties.m_nY, m_commonProperties.m_nX + m_commonProperties.m_nCX, m_commonProperties.m_nY + m_nHeaderHeight);
            // The divider fills the bottom 2 px of the bar, e.g. from 26 to 28 for a 28 px header.
            m_viewHeaderDivider.layout(0, m_nHeaderHeight - 2, m_commonProperties.m_nX + m_commonProperties.m_nCX, m_nHeaderHeight);
            int nLeft = 0;
            int nRight = 0;
            // Titles sit edge to edge, each with the width at the same index, e.g. widths [52, 80]
            // place them from 0 to 52 and from 52 to 132.
            for (int i = 0, nColumns = m_listColumns.size(); i < nColumns; ++i)
            {
                int nNextWidth = m_listColWidths.get(i);
                TextView tv = m_listColumns.get(i);
                nRight = nLeft + nNextWidth;
                tv.layout(nLeft, 0, nRight, 200);
                nLeft = nRight;
            }
        }
    }

    public LinearLayout CreateHeader() {
    m_listColWidths = m_adapter.GetColumnWidthInfo();
    if (m_header == null) {
        m_header = new LinearLayout(m_adapter.getContext());
        m_header.setBackgroundColor(Color.argb(255, 240, 240, 240));
        m_viewHeaderDivider = new View(m_adapter.getContext());
        m_viewHeaderDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        m_viewHeaderDivider.setBackgroundColor(Color.rgb(51, 51, 51));
        m_header.addView(m_viewHeaderDivider);
    } else {
        // Removes only the old title views; the bar and divider stay, so the same LinearLayout is
        // returned each time.
        for (TextView itemView : m_listColumns) {
            m_header.removeView(itemView);
        }
        m_listColumns.clear();
    }
    String szTitle = "";
    for (int i = 0; i < m_listColWidths.size(); ++i) {
        // Columns with zero width get no title view, and a column past the end of m_aTitles gets a
        // blank title.
        if (m_listColWidths.get(i) > 0) {
            if (i < m_aTitles.length) {
                szTitle = m_aTitles[i];
            } else {
                szTitle = "";
            }
            TextView tv = new TextView(m_adapter.getContext());
            tv.setTypeface(m_tf);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) m_commonProperties.m_nFontSize);
            tv.setTextColor(Color.BLACK);
            tv.setText(szTitle);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding(5, 0, 0, 0);
            m_header.addView(tv);
            m_listColumns.add(tv);
        }
    }
    return m_header;
}
}
