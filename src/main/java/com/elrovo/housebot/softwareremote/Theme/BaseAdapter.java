/*
 * Backs an Android list with an ArrayAdapter that tracks one selected row by index. It also holds
 * what subclasses need to draw rows: shared theme properties, a typeface, a selection image, a
 * separate ListItem list and per-column widths. Change notifications are switched off at
 * construction, so redraws come only from an explicit notifyDataSetChanged call, for instance
 * through SetSelectedPosition with bNotify set.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BaseAdapter<T> extends ArrayAdapter<T>
{
    protected CommonProperties m_commonProperties;
    protected LayoutInflater m_inflater;
    protected int m_nSelectionColor = 0;
    /**
     * Index into the adapter's own items, starting at 0. It is not range-checked when set, so a
     * bad value only shows up as null or -1 from the getters, which test it against getCount()
     * rather than m_listData.
     */
    protected int m_nSelectedItem = 0;
    protected String m_szSelectionImage;
    protected ArrayList<ListItem> m_listData;
    protected ArrayList<Integer> m_listColWidths;
    protected long m_timeLastData = 0;
    protected final int m_nMaxCols = 10;
    protected Typeface m_tf;

    public BaseAdapter(Context context, int textViewResourceId, CommonProperties commonProperties, Typeface tf, String szSelectionImage, ArrayList<ListItem> listData)
    {
        super(context, textViewResourceId);

        setNotifyOnChange(false);
        m_commonProperties = commonProperties;
        m_tf = tf;
        m_listData = listData;
        m_szSelectionImage = szSelectionImage;
        m_inflater = LayoutInflater.from(context);
        m_listColWidths = new ArrayList<Integer>();
    }

    public ArrayList<Integer> GetColumnWidthInfo()
    {
        return m_listColWidths;
    }

    public void SetSelectedPosition(int nSelectedItem, boolean bNotify)
    {
        m_nSelectedItem = nSelectedItem;

        if (bNotify)
        {
            notifyDataSetChanged();
        }
    }

    public ListItem GetSelectedItem()
    {
        if ((m_nSelectedItem >= 0) && getCount() > m_nSelectedItem)
        {
            // The cast assumes the adapter holds ListItem instances; any other T makes this throw
            // ClassCastException.
            return (ListItem)getItem(m_nSelectedItem);
        }

        return null;
    }

    public int GetSelectedItemPosition()
    {
        if ((m_nSelectedItem >= 0) && getCount() > m_nSelectedItem)
        {
            return m_nSelectedItem;
        }

        return -1;
    }

    /**
     * Inverts each RGB channel and keeps alpha. For example, 0x80102030 becomes 0x80EFDFCF.
     */
    protected int GetComplimentColor(int color)
    {
        // get existing colors
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // find compliments
        r = (~r) & 0xFF;
        g = (~g) & 0xFF;
        b = (~b) & 0xFF;

        return Color.argb(a, r, g, b);
    }

    /**
     * Per-row holder for the row's TextViews and its own m_timeLastData stamp.
     */
    protected static class ViewHolder
    {
        public ArrayList<TextView> m_listViews = new ArrayList<TextView>();
        public long m_timeLastData = 0;
    }
}
