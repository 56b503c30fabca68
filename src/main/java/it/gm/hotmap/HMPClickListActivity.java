/*
 * Shows in a list the objects that the native layer returns for its clicked-objects query, through
 * a found-objects adapter, and fills the action bar menu from a menu resource.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import java.util.ArrayList;

//------------------------------------------------------------------------------------------------------------------------------
public class HMPClickListActivity extends Activity {
	ListView listView;
	HMPOggettiTrovatiAdapter  adapter;

	//------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_clicklist_activity);
        listView = (ListView) findViewById(R.id.listViewClicked);
        adapter = new HMPOggettiTrovatiAdapter(this, false);
        
        // The same native call serves both found and clicked objects; the constant picks the
        // clicked ones. The result may be null.
        ArrayList<JTHMP_SP_OggettoTrovato> oggettiTrovati = HMPJniInterface.GetTrovatiOCliccati(HMPJniInterface.HMP_OGGETTI_CLICCATI);
        
    	// On null no result is handed to the adapter, but the adapter is still attached below, so
    	// the screen opens anyway.
    	if (oggettiTrovati != null)
    	{
            adapter.SetResult(oggettiTrovati);
			listView.invalidate();
    	}

    	listView.setAdapter(adapter);
	}
	//------------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpclicklist, menu);
		return true;
	}

}
