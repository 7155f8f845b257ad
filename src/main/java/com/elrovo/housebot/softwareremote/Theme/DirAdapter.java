/*
 * Renders each row of a directory listing as a single text line, extending the shared list adapter
 * with directory and file text colours. getView builds a row's text view, size and height once,
 * when it is first inflated, and stores them in a ViewHolder tag so recycled rows skip that setup.
 * On every call it sets the row background for selection and colours and fills the text from the
 * ListItem at that position.
 */
package com.elrovo.housebot.softwareremote.Theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrovo.housebot.softwareremote.MainHelper;
import com.elrovo.housebot.softwareremote.R;

import java.util.ArrayList;

public class DirAdapter<T> extends BaseAdapter<T> 
{

	private SkinDirectory m_skinDirectory;
	private Context m_Context;
	private int m_crDirectory;
	private int m_crFile;
	
	public DirAdapter(
			Context context, 
			int	textViewResourceId,
			ArrayList<ListItem> listItems, 
			SkinDirectory skinDirectory,
			CommonProperties commonProperties,
			Typeface tf,
			String szSelectionImage, 
			int crDirectory, 
			int crFile)
	{
		// The base constructor runs first, so the light grey set next replaces whatever selection
		// colour it set.
		super(context, textViewResourceId,  commonProperties, tf, szSelectionImage, listItems);
		m_skinDirectory = skinDirectory;
		m_Context = context;
		m_nSelectionColor = Color.argb(255, 240, 240, 240);
		m_crDirectory = crDirectory;
		m_crFile =  crFile;
		
		// The single column is as wide as the whole control.
		m_listColWidths.add(0,commonProperties.m_nCX);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		 if (convertView == null) 
		 { 
			convertView = m_inflater.inflate(R.layout.dir_view_item, parent, false);
			holder = new ViewHolder();

   	     	TextView textView = (TextView) convertView.findViewById(R.id.DirText);
   	     	holder.m_listViews.add(textView);
   	     	convertView.setTag(holder);

// Set dimensions
   	     	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_commonProperties.m_nFontSize); 
   	     	textView.setTypeface(m_tf);
   	     	textView.setGravity(Gravity.CENTER_VERTICAL );
   	     	textView.setPadding(5, 0, 0, 0);
   	     	
   	     	// Default row height is the font size plus 8 pixels, e.g. a 20 px font gives 28 px
   	     	// rows.
   	     	int ncy = m_commonProperties.m_nFontSize+8;
   	     	
   	     	// Row height follows the selection image when one is set
   	     	if(!m_szSelectionImage.isEmpty())
   	     	{
   	     		// The selection image is read from the config file path, and its bitmap height
   	     		// replaces the default height.
   	     		BitmapDrawable img = new BitmapDrawable(m_Context.getResources(), MainHelper.gMainHelper.GetConfigFilePath(m_szSelectionImage));
   	     		ncy = img.getBitmap().getHeight();
   	     	}
   	     	
			// A view with no layout params gets new ones; otherwise its existing params are
			// resized to the control width and row height.
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
			if(lp == null)
			{
				lp = new ViewGroup.LayoutParams(m_commonProperties.m_nCX, ncy);
			}
			else
			{
				lp.height = ncy;
				lp.width = m_commonProperties.m_nCX ;
			}
			convertView.setLayoutParams(lp);  
			
			
		 }
		 else
		 {		
			holder = (ViewHolder) convertView.getTag();
		 }
		 
// Mark selected
		 if(position == m_nSelectedItem)
		 {
		     if(m_szSelectionImage.isEmpty())
		     {
		    	 convertView.setBackgroundColor(m_nSelectionColor);
		     }
		     else
		     {
		    	 Drawable img = new BitmapDrawable(m_Context.getResources(), MainHelper.gMainHelper.GetConfigFilePath(m_szSelectionImage));
			    	convertView.setBackground(img);
		     }
		 }
		 else
		 {
			 // Clearing the background matters because a recycled view may still carry the
			 // selection from an earlier position.
			 convertView.setBackgroundColor(Color.TRANSPARENT);
		 }

// get the element with id = position from the list and put its fields into the holder      	
		ListItem listItem = (ListItem)getItem(position);
		// An item ID of "D" marks a directory; any other ID gets the file colour.
		if(listItem.m_szID.equals("D"))
		{
			holder.m_listViews.get(0).setTextColor(m_crDirectory);
		}
		else
		{
			holder.m_listViews.get(0).setTextColor(m_crFile);
		}
  	    // Only the first column is shown, passed through EncodeText, and the view is tagged with
  	    // the item ID.
  	    holder.m_listViews.get(0).setTag(listItem.m_szID);
  	    holder.m_listViews.get(0).setText(m_skinDirectory.EncodeText(listItem.m_aColumnData.get(0)));
		return convertView;
	}
}
