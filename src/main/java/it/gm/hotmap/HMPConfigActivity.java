/*
 * Builds the settings screen from the parameter list that the native layer returns. Parameters are
 * walked in order, and a section header goes in each time the category name changes. Each
 * parameter then becomes a check, text or button row, chosen by its property type. The finished
 * list goes to a HMPConfigAdapter, where each row builds its own view.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

//------------------------------------------------------------------------------------------------------------------------------
public class HMPConfigActivity extends Activity 
{
	//------------------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_config_activity);
        ListView listView = (ListView) findViewById(R.id.listViewConfig);

        // With an empty start value, the first parameter always opens a section, unless its own
        // category name is empty.
        String catPre = "";
        
        ArrayList<JTHMP_SP_ConfigParameter> citems = HMPJniInterface.GetConfigParameters();
        ArrayList<HMPConfigItem> items = new ArrayList<HMPConfigItem>();
    	
    	// Headers depend on order, so parameters of one category must come one after another. For
    	// example, categories A, A, B, A give the headers A, B, A.
    	for (int i = 0; i < citems.size(); i++)
    	{
    		JTHMP_SP_ConfigParameter item = citems.get(i); 
    		if (!(catPre.equals(item.nomeCategoria)))
    		{
    			// Add new separator item
    			items.add(new HMPConfigItemSection(item.nomeCategoria));
    			catPre = item.nomeCategoria; 
    		}
        	switch (item.tipoProprieta)
        	{
               	// Switch and check types share the check-box row.
               	case HMPJniInterface.HMP_SP_CPTIPO_SWITCH:
               	case HMPJniInterface.HMP_SP_CPTIPO_CHECK:
                	items.add(new HMPConfigItemCheck(item));
                	break;
               	case HMPJniInterface.HMP_SP_CPTIPO_STRING:
                	items.add(new HMPConfigItemString(item));
                	break;
               	case HMPJniInterface.HMP_SP_CPTIPO_BTN:
                	items.add(new HMPConfigItemBtn(item));
                	break;
               	// Any other type adds no row; the assert only fires when assertions are enabled.
               	default:
               		assert(false);
        	}	
    		
    	}
        HMPConfigAdapter adapter = new HMPConfigAdapter(this, items);
        listView.setAdapter(adapter);
	}
}
