/*
 * Turns ListItem rows into rows of up to ten columns, where each column is as wide as the widest
 * text it holds. notifyDataSetChanged measures every column again with the row font and records
 * the time. getView compares that time with the stamp on each recycled row's ViewHolder and
 * resizes the row's columns only when the data is newer. Row height comes from the font size or
 * from the selection image. The selected row gets that image or a light grey fill. ListHeader
 * reads the same width list through GetColumnWidthInfo to line up its titles.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrovo.housebot.softwareremote.MainHelper;
import com.elrovo.housebot.softwareremote.R;

import java.util.ArrayList;

public class ListAdapter<T> extends BaseAdapter<T> {
    private Context m_Context;
    /**
     * Keeps only the holder of the most recently inflated row, so UpdateTextColor recolours that
     * row directly and leaves every other row to the redraw.
     */
    private BaseAdapter.ViewHolder m_holder = null;
    private SkinList m_skinList;

    public ListAdapter(Context context, int nResourceId
            , ArrayList<ListItem> aListItems
            , SkinList skinList
            , final CommonProperties commonProperties
            , Typeface tf
            , final String szSelectionImage)
    {
        super(context, nResourceId, commonProperties, tf, szSelectionImage, aListItems);
        m_skinList = skinList;
        m_Context = context;
        // Light grey fill for the selected row, used only when no selection image is set.
        m_nSelectionColor = Color.argb(255, 240, 240, 240);
    }

    /**
     * Reapplies the current font colour to the views of m_holder, then redraws the rows, which
     * getView gives the current colour.
     */
    public void UpdateTextColor()
    {
        if( m_holder != null )
        {
            for (TextView itemView : m_holder.m_listViews)
            {
                itemView.setTextColor(m_commonProperties.m_nFontColor);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<Integer> GetColumnWidthInfo() {
        // Returns the list itself, not a copy; CalculateColumnWidths clears and refills it in
        // place, so a caller that keeps this reference sees each later measurement.
        return m_listColWidths;
    }

    /**
     * Builds a row on first use or reuses a recycled one, then updates its column widths, sets its
     * background from the selection state and fills its columns from the item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.list_view_item, parent, false);
            // set up the ViewHolder
            holder = new BaseAdapter.ViewHolder();
            m_holder = holder;
            holder.m_listViews.add((TextView) convertView.findViewById(R.id.FirstText));
            holder.m_listViews.add((TextView) convertView.findViewById(R.id.SecondText));
            holder.m_listViews.add((TextView) convertView.findViewById(R.id.ThirdText));
            holder.m_listViews.add((TextView) convertView.findViewById(R.id.FourthText));
            holder.m_listViews.add((TextView) convertView.findViewById(R.id.FifthText));
            holder.m_listViews.add((TextView) convertView.findViewById(R.id.SixthText));
            holder.m_listViews.add((TextView) convertView.findViewById(R.id.SeventhText));
            holder.m_listViews.add((TextView) convertView.findViewById(R.id.EightText));
            holder.m_listViews.add((TextView) convertView.findViewById(R.id.NinthText));
            holder.m_listViews.add((TextView) convertView.findViewById(R.id.TenthText));

            convertView.setTag(holder);
            for (TextView itemView : holder.m_listViews)
            {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) m_commonProperties.m_nFontSize);
                itemView.setTextColor(m_commonProperties.m_nFontColor);
                itemView.setTypeface(m_tf);
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                itemView.setPadding(5, 0, 0, 0);
            }
            // The default height is 8 px more than the font size, e.g. a 20 px font gives 28 px
            // rows; with a selection image, the row takes the bitmap's height so the image and the
            // row match.
            int nItemHeight = m_commonProperties.m_nFontSize + 8;
            if( !m_szSelectionImage.isEmpty() ) {
                BitmapDrawable selectionImage = new BitmapDrawable(m_Context.getResources(), MainHelper.gMainHelper.GetConfigFilePath(m_szSelectionImage));
                nItemHeight = selectionImage.getBitmap().getHeight();
            }
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            // When the inflated view has no params, new ones are built at the control width m_nCX;
            // otherwise the existing ones are resized in place.
            if( layoutParams == null )
            {
                layoutParams = new ViewGroup.LayoutParams(m_commonProperties.m_nCX, nItemHeight);
            }
            else
            {
                layoutParams.height = nItemHeight;
                layoutParams.width = m_commonProperties.m_nCX;
            }
            convertView.setLayoutParams(layoutParams);
        } else {
            holder = (BaseAdapter.ViewHolder) convertView.getTag();
        }
        // Resizes only when the data was measured again after this holder was last stamped; a row
        // already sized for the current widths skips the layout work.
        if (m_timeLastData > holder.m_timeLastData) {
            SizeColumnsToMatchData(position, holder);
        }
        // Every branch sets a background, so a recycled row never keeps the highlight of the item
        // it showed before.
        if (position == m_nSelectedItem) {
            if (m_szSelectionImage.isEmpty()) {
                convertView.setBackgroundColor(m_nSelectionColor);
            }
            else {
                BitmapDrawable selectionImage = new BitmapDrawable(m_Context.getResources(), MainHelper.gMainHelper.GetConfigFilePath(m_szSelectionImage));
                convertView.setBackground(selectionImage);
            }
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        ListItem item = (ListItem) getItem(position);
        // store the item id on the first column
        holder.m_listViews.get(0).setTag(item.m_szID);
        int nCol = 0;
        // Columns are filled in order, and the colour is set each time so every row picks up a
        // changed m_nFontColor after UpdateTextColor.
        for (final String szColumn : item.m_aColumnData) {
            holder.m_listViews.get(nCol).setText(m_skinList.EncodeText(szColumn));
            holder.m_listViews.get(nCol).setTextColor(m_commonProperties.m_nFontColor);
            nCol++;
        }
        // Blanks the columns this item lacks so text from the row's previous item doesn't remain;
        // e.g. a three-column item clears columns 3 to 9.
        for (; nCol < holder.m_listViews.size(); nCol++) {
            holder.m_listViews.get(nCol).setText("");
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Widths are measured before the time is stamped, so any row that later sees the newer
        // stamp is sized against the new widths.
        CalculateColumnWidths();
        m_timeLastData = System.currentTimeMillis();
    }

    private void CalculateColumnWidths() {
        // A throwaway row supplies a TextView with the same size and typeface as real rows, so the
        // measured widths match what getView draws.
        TextView textView = (TextView) m_inflater.inflate(R.layout.list_view_item, null).findViewById(R.id.FirstText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) m_commonProperties.m_nFontSize);
        textView.setTypeface(m_tf);
        TextPaint paint = textView.getPaint();
        // measure the widest text of each column
        m_listColWidths.clear();
        // The list grows to the largest column count of any item, and each entry keeps the maximum
        // width over all rows; with no items it stays empty, and SizeColumnsToMatchData then hides
        // every column.
        for (int i = 0; i < this.getCount(); ++i) {
            ListItem item = (ListItem) this.getItem(i);
            int nCol = 0;
            for (String szColumn : item.m_aColumnData) {
                // nCol never passes the current size here, so this appends a zero slot for a
                // column first seen in this item.
                if (m_listColWidths.size() <= nCol) {
                    m_listColWidths.add(nCol, 0);
                }
                int nColWidth = m_listColWidths.get(nCol);
                // The extra 10 px covers the 5 px left padding the rows use; e.g. text measuring
                // 42.6 px gives 52.6, stored as 52.
                float fWidth = paint.measureText(szColumn) + 10;
                nColWidth = Math.max(nColWidth, (int) fWidth);
                m_listColWidths.set(nCol, nColWidth);
                nCol++;
            }
        }
    }

    /**
     * Stamps the holder first. Columns with no measured width, whether zero or beyond the list,
     * are hidden but keep their layout. A width is reapplied only when it differs from the current
     * one, which is 0 before the first layout, or when the column was hidden.
     */
    private void SizeColumnsToMatchData(int nItemIndex, BaseAdapter.ViewHolder holder) {
        holder.m_timeLastData = m_timeLastData;
        int nCol = 0;
        // Checks the first m_nMaxCols views; e.g. widths [52, 0] show column 0 at 52 px, hide
        // column 1 and, because the list ends there, hide column 2 onward.
        for (int i = 0; i < m_nMaxCols; ++i) {
            TextView itemView = holder.m_listViews.get(i);
            int nCurrentColWidth = itemView.getWidth();
            int nDesiredColWidth = 0;
            if (m_listColWidths.size() > nCol) {
                nDesiredColWidth = m_listColWidths.get(nCol);
            }
            if (nDesiredColWidth == 0) {
                itemView.setVisibility(View.INVISIBLE);
            } else if (itemView.getVisibility() != View.VISIBLE || nCurrentColWidth != nDesiredColWidth) {
                itemView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                if( layoutParams == null )
                {
                    layoutParams = new ViewGroup.LayoutParams(nDesiredColWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                else
                {
                    // MATCH_PARENT lets each column fill the row's height, which getView set.
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.width = nDesiredColWidth;
                }
                itemView.setLayoutParams(layoutParams);
            }
            nCol++;
        }
    }

}
