/*
 * Search screen with a text field and a result list fed by an HMPOggettiTrovatiAdapter in search
 * mode. A search runs when the keyboard's done action fires and again on every resume. So after
 * coming back from another screen, the list is rebuilt with the field's current text.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.gm.common.Trace;

import java.util.ArrayList;

public class HMPSearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_search_activity);
        
        listView = (ListView) findViewById(R.id.listViewSearchResult); 
        searchText = (EditText) findViewById(R.id.searchInput); 
        
        adapter = new HMPOggettiTrovatiAdapter(this, true);
        listView.setAdapter(adapter);
        
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event) {
		    	
	        	// tastiera virtuale chiusa / premuto cerca
	            if (actionId == EditorInfo.IME_ACTION_DONE)
	            {
	               EditText text = (EditText)v;
	               text.clearFocus();
		           // Clearing focus before searching takes the cursor out of the field once the
		           // query is confirmed.
		           search(null);
	            }
	            
	            // Returning false leaves the action to the editor's default handling as well.
	            return false;
	            
		    }
		});

    }

    @Override
    protected void onResume() {
		super.onResume();
		// Rerunning the search on resume refreshes the results after changes made in screens
		// opened from this list.
		search(null);
	}

    
	ListView listView;
    EditText searchText;

    HMPOggettiTrovatiAdapter adapter;
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hmpsearch, menu);
        return true;
    }

    public void search(View view) {
    	    	
	   	String cerca = searchText.getText().toString();
	    // Empty text returns without touching the list, so earlier results stay visible.
	    if (cerca.length() == 0) 
	    	return;

	    Trace.d("CST", "cerca: " + cerca);
   
	    ArrayList<JTHMP_SP_OggettoTrovato>  oggettiTrovati =  HMPJniInterface.EseguiRicerca(cerca);
	   
	    // A null result also leaves the previous results in place.
	    if (oggettiTrovati != null)
	    {	adapter.SetResult(oggettiTrovati);
	      
	    	listView.invalidate();
	    }
    }

    
}
