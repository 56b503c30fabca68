/*
 * Category header row with no parameter. Its title is the string resource named by the category
 * name, and its view has click and long-click handling cleared.
 */
package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.gm.common.HMPUtilitys;

//-------------------------------------------------------------------------------------------------------------------
public class HMPConfigItemSection extends HMPConfigItem
{
	HMPConfigItemSection(String s) 
	{
		// With param left null, getCodProp gives an empty code and isChecked gives false.
		isSection = true;
		titolo = s;
	}

	@Override
	public String getTitle(Context c) 
	{
		return HMPUtilitys.GetResourceStringOfName(c, titolo);
	}

	@Override
	public View CreateView(LayoutInflater vi) 
	{
	    View v = vi.inflate(R.layout.hmp_list_section, null);
	    v.setOnClickListener(null);
	    v.setOnLongClickListener(null);
	    v.setLongClickable(false);
	    
        TextView sectionView = (TextView) v.findViewById(R.id.list_section_title);
        if (sectionView != null)
        	sectionView.setText(getTitle(v.getContext()));
	    return v;
	}

}
