/*
 * Settings row with a title and a check box bound to a native config parameter; each click writes
 * the new state straight into the parameter. The SDCARD option is read at start-up to pick where
 * the archive folder lives. Because of that, changing it shows a dialog where Ok closes the app
 * and No keeps it running.
 */
package it.gm.hotmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import it.gm.common.Trace;

//-------------------------------------------------------------------------------------------------------------------
public class HMPConfigItemCheck extends HMPConfigItem
{
	HMPConfigItemCheck(JTHMP_SP_ConfigParameter param) 
	{
		this.param = param;
		titolo = param.nomeProprieta;
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public View CreateView(LayoutInflater vi)
	{
		View v = vi.inflate(R.layout.hmp_config_cellcheck, null);
		TextView title = (TextView) v.findViewById(R.id.config_item_title);
		CheckBox check = (CheckBox) v.findViewById(R.id.config_item_check);
		if (title != null)
			title.setText(getTitle(v.getContext()));
		if (check != null)
			check.setChecked(isChecked());
		
		check.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    	    CheckBox cb = (CheckBox)v;
	    	    // The state is saved on every click, before any dialog, so choosing No still keeps
	    	    // the new value.
	    	    setChecked(cb.isChecked());
	    	    Trace.d("CST", "check: "+getCodProp()+ " "+(cb.isChecked() ? "S" : "N"));
	    	    
	    	    // sMsg stays null for every code except SDCARD, so no dialog is shown for those.
	    	    String sMsg = null;
	    	    boolean bOkRiavvia = false;
	    	    if (getCodProp().equals("SDCARD"))
	    	    {
	    	    	sMsg = v.getResources().getString(R.string.msg_modifica_richiede_riavvio);
	    	    	bOkRiavvia = true;
	    	    }
	    	    
	    	    if (sMsg != null)
	    	    {
	        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());

	        		// A final copy so that the anonymous listener below can read it.
	        		final boolean bRiavviabile = bOkRiavvia;
	        	    
	        		// Setting Dialog Title
	        		alertDialog.setTitle(R.string.attenzione);
	        	
	        		// Setting Dialog Message
	        		alertDialog.setMessage(sMsg);
	        	
    				android.app.AlertDialog alert = alertDialog.create();
    				alert.setButton(
        					android.app.AlertDialog.BUTTON_POSITIVE, "Ok",   
    						new DialogInterface.OnClickListener() {
    							@Override  
    							public void onClick(DialogInterface dialog, int id) {
    	    	    				// Ok closes the app through the main activity only when the
    	    	    				// option asks for a restart.
    	    	    				if (bRiavviabile)
    	    	    					HMPMainActivity.chiudiAppDaAltreActivity();
    		                   }   
    				});
    				// No just dismisses the dialog, and the value already saved stays.
    				if (bOkRiavvia)
    				{
	    				alert.setButton(
	        				android.app.AlertDialog.BUTTON_NEGATIVE, "No",   
	    					new DialogInterface.OnClickListener() {
		       					@Override  
		       					public void onClick(DialogInterface dialog, int id) {
	    				}
	    				});
	    			}
    				alert.show();
	        	}
	        }
        });	
	    return v;
	}

}
