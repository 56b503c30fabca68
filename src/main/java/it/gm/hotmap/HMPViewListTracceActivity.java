/*
 * Shows a list of stored tracks and routes. The intent flag chooses between personal routes and
 * the other set. onResume reloads the list from the native layer each time, so changes made on
 * other screens show on return.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

public class HMPViewListTracceActivity extends Activity
{	
	static final String INTENT_PARAMETER_TRACCE_PERSONALI = "TRK_PERSONALI";
	ListView listTrk = null;	
	boolean bPercorsiPersonali = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.hmp_list_trk_activity);
        
        listTrk = (ListView) findViewById(R.id.listTrk);
        // A missing extra means false, which selects set 1 below.
        bPercorsiPersonali = getIntent().getBooleanExtra(INTENT_PARAMETER_TRACCE_PERSONALI, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmplist_files, menu);
		return true;
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		
	// Reloaded on every resume so that edits and deletions made in the detail screen show when the
	// user returns; 0 asks for personal routes, 1 for the others.
	JCHMP_SP_TrkRteArray trkrte = HMPJniInterface.TrkRteGetRegistrazioni(bPercorsiPersonali ? 0 : 1);
    	
    // A null result keeps whatever adapter the list already had.
    if(trkrte != null) {
    	HMPViewListTracceAdapter adapter = new HMPViewListTracceAdapter(this, trkrte);
    	listTrk.setAdapter(adapter);
    }
	}
}
