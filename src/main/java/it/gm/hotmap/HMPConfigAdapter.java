/*
 * Array adapter for settings rows in which each item inflates its own view. The layout resource
 * given to the base class is 0, because the base class's view building is never used.
 */
package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

//-------------------------------------------------------------------------------------------------------------------
public class HMPConfigAdapter extends ArrayAdapter<HMPConfigItem> {
	private ArrayList<HMPConfigItem> items;
	private LayoutInflater vi;
	
	//-------------------------------------------------------------------------------------------------------------------
	public HMPConfigAdapter(Context context, ArrayList<HMPConfigItem> items) {
		super(context, 0, items);
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	/**
	 * A new view is inflated on every call from the item at that position. convertView comes back
	 * only when that item is null, so recycled views are never reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		HMPConfigItem item = items.get(position);
	    if (item != null) 
	    {
	    	v = item.CreateView(vi);
	    }
	    return v;
	}

}
