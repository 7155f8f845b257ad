/*
 * An ArrayAdapter whose rows are cyan 12dip text at a fixed height of 20 density-independent
 * pixels. The height is computed from the main activity's display density.
 */
package com.elrovo.housebot.softwareremote;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// General purpose listview adapter
public class SmallerArrayAdapter<T> extends ArrayAdapter<T>
{
	public SmallerArrayAdapter(Context context, int resource, List<T> objects)
	{
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The row is cast to TextView, so the adapter's layout resource must be a single TextView,
		// as android.R.layout.simple_list_item_1 is.
		TextView view = (TextView) super.getView(position, convertView, parent);
		
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads metrics through the static MainActivity.gMainActivity, so that activity must have
		// been created before any row is drawn.
		MainActivity.gMainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		view.setTextColor(Color.CYAN);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null)
		{
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);	// Safeguard against a missing layout params object
		}
		
		// Converts 20 dp to pixels against the 160 dpi baseline. For example, 480 dpi gives 480 *
		// 20 / 160 = 60 px.
		lp.height = metrics.densityDpi * 20 / DisplayMetrics.DENSITY_DEFAULT;
		view.setLayoutParams(lp);
		return view;
	}
}
