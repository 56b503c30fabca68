/*
 * Settings row with a title and an image button. The click action depends on the property code: it
 * opens the login screen, or exports the notes to GPX and shows the result in a dialog, or opens a
 * file list for GPX import, or opens the track list in one of two modes. Any other code only
 * writes the trace.
 */
package it.gm.hotmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import it.gm.common.Trace;
import it.gm.tm.TMLoginActivity;

//-------------------------------------------------------------------------------------------------------------------
public class HMPConfigItemBtn extends HMPConfigItem
{
	HMPConfigItemBtn(JTHMP_SP_ConfigParameter param) 
	{
		this.param = param;
		// titolo keeps the parameter name, but the title shown comes from getTitle, which looks up
		// the property code.
		titolo = param.nomeProprieta;
	}

	//-------------------------------------------------------------------------------------------------------------------
	@Override
	public View CreateView(LayoutInflater vi)
	{
		View v = vi.inflate(R.layout.hmp_config_cellbtn, null);
		TextView title = (TextView) v.findViewById(R.id.config_item_title);
		ImageButton btn = (ImageButton) v.findViewById(R.id.config_item_btn);
		if (title != null)
			title.setText(getTitle(v.getContext()));

		btn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				// The code is read at click time from the wrapped parameter.
				String codProp = getCodProp();
	    	    Trace.d("CST", "btn: "+getCodProp());
	        	if (codProp.equals("TM_LOGIN"))
	        	{
					Intent myIntent = new Intent(v.getContext(), TMLoginActivity.class);
					v.getContext().startActivity(myIntent);
	        	}
	        	else if (codProp.equals("GPX_EXP_NOTE"))
	        	{
	        		String msgResult;
        			// The native export reports success or failure; only the message text changes,
        			// and the dialog is the same.
        			if (HMPJniInterface.AnnotazioniExportGPX())
        				msgResult = v.getResources().getString(R.string.msg_export_ok);
        			else
        				msgResult = v.getResources().getString(R.string.msg_export_no);
        			AlertDialog.Builder miaAlert = new AlertDialog.Builder(v.getContext());
        			miaAlert.setTitle(R.string.attenzione);
	        		miaAlert.setMessage(msgResult);
    				android.app.AlertDialog alert = miaAlert.create();
    				// Ok only dismisses the dialog, since its listener does nothing.
    				alert.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ok",   
    						new DialogInterface.OnClickListener() {
    							@Override  
    							public void onClick(DialogInterface dialog, int id) {
    							}
    				});
    				alert.show();
	        	}
	        	else if (codProp.equals("GPX_IMP"))
	        	{
					Intent myIntent = new Intent(v.getContext(), HMPListFilesActivity.class);
					// The file-list activity is started with tipo_list set to GPX.
					myIntent.putExtra("tipo_list", "GPX");
					v.getContext().startActivity(myIntent);
	        	}
	        	else if (codProp.equals("TRKRTE_ARC_REG"))
	        	{
					Intent myIntent = new Intent(v.getContext(), HMPViewListTracceActivity.class);
					// For registered tracks, the track list activity gets TRK_PERSONALI set to
					// true. The imported-tracks button below starts the same activity with no
					// extra.
					myIntent.putExtra("TRK_PERSONALI", true);
					v.getContext().startActivity(myIntent);
	        	}
	        	else if (codProp.equals("TRKRTE_ARC_IMP"))
	        	{
					Intent myIntent = new Intent(v.getContext(), HMPViewListTracceActivity.class);
					v.getContext().startActivity(myIntent);
	        	}
	        }
        });	
	    return v;
	}

}
