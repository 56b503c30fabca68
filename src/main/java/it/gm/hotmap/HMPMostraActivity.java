/*
 * Builds the show-options list from the native menu. Each section gets a header row, but only when
 * its title is not empty, followed by one row per item with its current check state. Headers carry
 * row -1, which the adapter uses to draw them as titles rather than checkable rows.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

public class HMPMostraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_mostra_activity);

		ListView  listMostra = (ListView) findViewById(R.id.listMostra);

		CHMPMostraMenu menu = new CHMPMostraMenu();
		int numSezioni = HMPJniInterface.MostraGetNumSezioni();
		for (int section=0; section<numSezioni; section++) {

			int numSubMenuItems = HMPJniInterface.MostraGetNumMenuSezione(section);

			// Row index -1 asks the native menu for the section's own title.
			String sectionName = HMPJniInterface.MostraGetMenuTitolo(section, -1);
			if ((sectionName != null) && (!sectionName.isEmpty())) {
				menu.add(new THMPMostraMenu(sectionName, false, section, -1));    					
			}

			for (int row=0; row<numSubMenuItems; row++) {

				String menuName = HMPJniInterface.MostraGetMenuTitolo(section, row);
				// The check state is read once here; later toggles update the item through the
				// adapter.
				boolean menuCheck = HMPJniInterface.MostraGetMenuCheck(section, row);

				menu.add(new THMPMostraMenu(menuName, menuCheck, section, row));    					
			}
			
    	}    						
					
		HMPMostraAdapter adapter = new HMPMostraAdapter(this, menu); 
		listMostra.setAdapter(adapter);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpmostra, menu);
		return true;
	}

}
