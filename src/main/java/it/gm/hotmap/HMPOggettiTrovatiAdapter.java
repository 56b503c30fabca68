/*
 * Shows found objects as list rows, each with a clickable title and a show button. The boolean
 * given to the constructor tells whether the rows come from a search or from a map click. That
 * choice hides the show button for clicked objects and selects which native list the info screen
 * reads from. SetResult replaces the whole contents at once.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.gm.common.Trace;

import java.util.ArrayList;

public class HMPOggettiTrovatiAdapter extends ArrayAdapter<JTHMP_SP_OggettoTrovato> {

	Context aContex;
    LayoutInflater vi;
    boolean bRisultatiRicerca = true;
    
	public HMPOggettiTrovatiAdapter(Context context, boolean bRicerca)	{
		super(context, 0);
		aContex = context;
		bRisultatiRicerca = bRicerca;
	    vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The adapter is cleared first, so the rows always mirror the new list; an empty list leaves
	 * no rows.
	 */
	public void SetResult(ArrayList<JTHMP_SP_OggettoTrovato> oggettiTrovati)	{
		this.clear();
		for(int i=0; i<oggettiTrovati.size(); i++)
			add(oggettiTrovati.get(i));
	  	this.notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		final JTHMP_SP_OggettoTrovato oggetto = getItem(position);
		
        // The row position doubles as the index into the native result list, passed both to the
        // info screen and to MostraOggettoTrovato.
        final int idObj = position;
        
	    if (oggetto != null) {
            // A new row is inflated on every call and convertView is not reused; for a null item,
            // convertView is returned unchanged.
            v = vi.inflate(R.layout.hmp_oggettotrovato_cella, null);
            TextView  title = (TextView) v.findViewById(R.id.oggettotrovato_title);
            ImageButton btn = (ImageButton) v.findViewById(R.id.oggettotrovato_btn);
            
            if (title != null)
                title.setText(oggetto.ot_Titolo);
	       
	    	if (!bRisultatiRicerca)
	    		btn.setVisibility(View.INVISIBLE);
	    	
	        title.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	           		HMPInfoActivity.apriScheda(HMPOggettiTrovatiAdapter.this.getContext(), idObj, oggetto, bRisultatiRicerca  ? HMPJniInterface.HMP_OGGETTI_CERCATI : HMPJniInterface.HMP_OGGETTI_CLICCATI);
	            }
	        });
	        
	        btn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	           		Trace.d("CST", "mostra oggetto: " + oggetto.ot_Titolo + "(" + oggetto.ot_ObjId + "/" + oggetto.ot_PosObjNelDM + ")");
	           		// On true, the hosting screen is closed to go back to the map, which needs the
	           		// adapter's context to be an Activity.
	           		if (HMPJniInterface.MostraOggettoTrovato(idObj)) 	// torna a mappa
	           			((Activity)HMPOggettiTrovatiAdapter.this.aContex).finish();
	            }
	        });
	        
	    }
	     
	    return v;
	}
   
}
