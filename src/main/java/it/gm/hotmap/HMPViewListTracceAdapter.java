/*
 * Shows a list of tracks and routes where each row gives the item's name and a checkbox for
 * whether it is loaded. Tapping a row opens HMPTrkRteActivity with the item's database id. Tapping
 * the checkbox goes through check(), which asks the native interface to load or unload the item.
 * The listener then resets the box from item.isCaricata(), so a failed native call shows the old
 * state again.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import it.gm.common.Trace;

public class HMPViewListTracceAdapter extends ArrayAdapter<JCHMP_SP_TrkRte> {

    private JCHMP_SP_TrkRteArray items;
    private LayoutInflater vi;
	
	public HMPViewListTracceAdapter(Context context, JCHMP_SP_TrkRteArray arrItems) {
		super(context, 0, arrItems);
		items = arrItems;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	@Override
   public View getView(int position, View convertView, ViewGroup parent) {
       // The adapter reads from its own reference to the array it handed to super. When the item
       // is null, the incoming convertView is returned unchanged.
       final JCHMP_SP_TrkRte item = items.get(position);
       if (item != null) {
           // A fresh row is inflated on every call, and it replaces convertView below, so recycled
           // rows are not reused.
           final View myView = vi.inflate(R.layout.hmp_list_trk_cel, null);
           TextView nome =(TextView)myView.findViewById(R.id.trk_nome);
           CheckBox check =(CheckBox)myView.findViewById(R.id.trk_check);
           if (nome != null) {
        	   nome.setText(item.tr_Nome);
           }
           if (check != null) {
        	   check.setChecked(item.isCaricata());
           }
           convertView = myView;
           
           myView.setOnClickListener(new View.OnClickListener() {
        	    @Override
        	    public void onClick(View v) {
    				Intent myIntent = new Intent(myView.getContext(), HMPTrkRteActivity.class); 
    				myIntent.putExtra("TrkRteIdDb", item.tr_IdDb);
    				myView.getContext().startActivity(myIntent);
        	    }
        	});
           
           check.setOnClickListener(new View.OnClickListener() {
       	    @Override
       	    public void onClick(View v) {
  				CheckBox cb = (CheckBox) v;
  				// check() returns true whenever a change was attempted, whether or not it
  				// succeeded; the box then mirrors the item's real state.
  				if (HMPViewListTracceAdapter.this.check(item, cb.isChecked())) {
  					// ripristina check precedente
  					cb.setChecked(item.isCaricata());
  				}
       	    }
       	});
                      
       }
       return convertView;
   }
	
	/**
	 * Acts only when the requested state differs from the current one. It calls
	 * TrkRteCaricaScarica with 1 to load or 0 to unload, and updates tr_Caricata only if that call
	 * reports success.
	 */
	boolean check(JCHMP_SP_TrkRte item, boolean val) {
		boolean modificato = false;
		if (val != item.isCaricata()) 
		{
			Trace.d("CST", "traccia: "+item.tr_Nome + (item.isCaricata() ? "Scarica" : "Carica")); 
			if (item.isCaricata()) {
				if (HMPJniInterface.TrkRteCaricaScarica(item.tr_IdDb, 0)) {
					item.tr_Caricata = 0;
				}
			} else {
				if (HMPJniInterface.TrkRteCaricaScarica(item.tr_IdDb, 1)) {
					item.tr_Caricata = 1;
				}
			}
			modificato	= true;
		}
		return modificato;
	}

}
