/*
 * Lists the .gpx files in the public Documents folder, whose path comes from the native layer, and
 * imports the one the user taps. The import runs through the native layer on the UI thread. An
 * alert then reports success or failure, and its Ok button closes the screen. For any "tipo_list"
 * value other than "GPX", the list stays empty and has no click handler.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import it.gm.common.Trace;

import java.io.File;

public class HMPListFilesActivity extends Activity {

	static final String INTENT_PARAMETER_TIPO 		= "tipo_list";
	
	/**
	 * Kept as a field so the click handler can rebuild the full path of the chosen file.
	 */
	String sPathFiles = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_list_files_activity);
        final ListView listFiles = (ListView) findViewById(R.id.listFiles);
        
        String tipoList = getIntent().getStringExtra(INTENT_PARAMETER_TIPO);
        
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String> (this, R.layout.hmp_list_files_cel);
        if (tipoList.equals("GPX")) {
            // The enum's ordinal is what reaches the native side, so reordering TPathFolder
            // changes which folder is asked for.
            sPathFiles = HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathPublicDocuments.ordinal());
	        File mfile = new File(sPathFiles);
	        File[] list = mfile.listFiles();
	        // la cartella puo' non esistere o non essere leggibile
	        if (list != null) {
	            for (int i=0; i < list.length; i++) {
	            	String name = list[i].getName();
	            	// The suffix test is case-sensitive, so a file named "track.GPX" is left out.
	            	if (name.endsWith(".gpx"))
	            		listAdapter.add(name);
	            }
	        }
        	listFiles.setClickable(true);
            listFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                	Object o = listFiles.getItemAtPosition(position);
                	Trace.d("CST", "file gpx: " + o.toString());
                	
                	// Joins the folder and the listed name, so "/docs" and "a.gpx" give
                	// "/docs/a.gpx".
                	String sPathFileGPX = sPathFiles +'/' + o.toString();
                	String msgResult;
                	// The import finishes before the alert is built, so the UI waits for it.
                	if (HMPJniInterface.ModImportaGPX(sPathFileGPX))
                		msgResult = getResources().getString(R.string.msg_import_ok);
                	else 
                		msgResult = getResources().getString(R.string.msg_import_no);
                	
                	AlertDialog.Builder miaAlert = new AlertDialog.Builder(parentView.getContext());
                	miaAlert.setTitle(R.string.attenzione);
                	miaAlert.setMessage(msgResult);
                	AlertDialog alert = miaAlert.create();
                	alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                    	new DialogInterface.OnClickListener() {
                    	    public void onClick(DialogInterface dialog, int id) {
                    	    	// Only Ok finishes the activity; a dialog dismissed another way
                    	    	// leaves the list open.
                    	    	finish();
                    	    }
                	    });
                	alert.show();
                }
            });
        }
        
        // The adapter is attached after it is filled, so the list appears complete.
        listFiles.setAdapter(listAdapter);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmplist_files, menu);
		return true;
	}


	
	
}
