/*
 * Renders the show-options list. Rows with a negative row index are drawn as inert section
 * headers, and the rest as a title plus a checkbox. Tapping either the row or its box goes through
 * checked, which calls the native menu and stores the state it returns in the item, and that state
 * is then copied back onto the box.
 */
package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.gm.common.HMPUtilitys;

public class HMPMostraAdapter extends ArrayAdapter<THMPMostraMenu> {
    private LayoutInflater vi;
    private CHMPMostraMenu items;

    public HMPMostraAdapter(Context context, CHMPMostraMenu items) {
        super(context, 0, items);
        this.items = items;
        vi = (LayoutInflater)context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        final THMPMostraMenu item = items.get(position);
        if(item != null){

        	if (item.row < 0) {
	            // A fresh view is inflated on every call, so a recycled view of the other layout
	            // is never shown.
	            view = vi.inflate(R.layout.hmp_list_section, null);
	            // Cleared listeners leave a header with nothing to do when tapped.
	            view.setOnClickListener(null);
	            view.setOnLongClickListener(null);
	            view.setLongClickable(false);
	            TextView title = (TextView)view.findViewById(R.id.list_section_title);
	            if(title != null)
	            	title.setText(HMPUtilitys.GetResourceStringOfName(view.getContext(), item.titolo));
	                
        	} else {
	        	
	            view = vi.inflate(R.layout.hmp_mostra_cel, null);
	            TextView title = (TextView)view.findViewById(R.id.mostra_nome);
	            final CheckBox check = (CheckBox)view.findViewById(R.id.mostra_check);
	            if(title != null) {
	            	title.setText(HMPUtilitys.GetResourceStringOfName(view.getContext(), item.titolo));
	            }
	            if (check != null)
	            	check.setChecked(item.checked);
	            view.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
	            		CheckBox cb = (CheckBox) v.findViewById(R.id.mostra_check);
	            		// The row tap sees the box before any change, so it asks for the opposite
	            		// of what is shown.
	            		if (checked (item, !cb.isChecked()))
	            			cb.setChecked(item.checked);
		            }
		        });
	            check.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
	            		CheckBox cb = (CheckBox) v;
	            		// A click on the box has already flipped it, so the shown state is the
	            		// requested one, and the native result then overrides it.
	            		if (checked (item, cb.isChecked()))
	            			cb.setChecked(item.checked);
		            }
		        });
	        }
        }
        return view;
    }

    /**
     * Returns true only when the request differs from item.checked. MostraSetMenuCheck receives
     * only the section and row, never a target value, and item.checked takes whatever it returns.
     * For example, a checked item tapped on its row requests false; if the native call returns
     * false, the box is cleared.
     */
    boolean checked (THMPMostraMenu item, boolean newCheck) {
   		boolean modificato = false;
   		if (newCheck != item.checked) {
   			item.checked = HMPJniInterface.MostraSetMenuCheck(item.sezione, item.row);
   			modificato = true;
   		}
   		return modificato;
    }
}
