/*
 * Lets the user create, edit or delete one annotation. On creation it reads a result index and a
 * list selector from the launching intent, asks HMPJniInterface for the matching annotation and
 * fills the title, text and alarm toggle from it. When no annotation is found, the form starts
 * from the blank record held in the field and the trash button is hidden. onOk copies the form
 * back into that record and closes only if the native save succeeds. onCestina asks for
 * confirmation, then deletes by the record's id and closes.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.gm.common.Trace;

public class HMPNoteActivity extends Activity {

	/**
	 * Intent keys: the position of the annotation within a native result list, and which list
	 * (searched or clicked objects) that position refers to.
	 */
	static final String INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI = "NotaId";
	static final String INTENT_PARAMETER_TROVATA_CLICCATA = "TrovaOClick";

	
	// annotazione in editing
	JTHMP_SP_RecAnnotazioni annotazione = new JTHMP_SP_RecAnnotazioni();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_note_activity);
        
        // titolo
	    TextView titolo_scheda = (TextView) findViewById(R.id.titolo_scheda); 
	    if (titolo_scheda != null)
	    	titolo_scheda.setText(R.string.tx_annotazione);
                
        edit_Titolo = (EditText) findViewById(R.id.campo_titolo); 
        edit_Testo= (EditText) findViewById(R.id.campo_testo); 
        allarme = (ToggleButton) findViewById(R.id.allarme); 
        ImageButton btnCestino = (ImageButton) findViewById(R.id.cestino); 
        
        Intent myIntent = getIntent();
        // A missing index gives -1, which skips the lookup below, so the screen opens on a new,
        // blank annotation.
        int idAnnotazioneInRisultati = myIntent.getIntExtra(INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI, -1);
        // Without a selector, the index is read against the searched-objects list.
        int trovati_o_cliccati = myIntent.getIntExtra(INTENT_PARAMETER_TROVATA_CLICCATA, HMPJniInterface.HMP_OGGETTI_CERCATI);
        
        JTHMP_SP_RecAnnotazioni annotazioneDaModificare = null;
        if (idAnnotazioneInRisultati >= 0)
        	annotazioneDaModificare = HMPJniInterface.GetAnnotazione(trovati_o_cliccati, idAnnotazioneInRisultati);

    	// controlla ingresso
        if (annotazioneDaModificare != null)	{
			// Replacing the blank record means the save updates the loaded annotation, and the
			// delete has a real an_Id to use.
			annotazione = annotazioneDaModificare;
			edit_Titolo.setText(annotazione.an_Titolo);
			edit_Testo.setText(annotazione.an_Testo);
			// Any positive an_Segnala checks the toggle, for example 2, but onOk writes back only
			// 1 or 0.
			allarme.setChecked(annotazione.an_Segnala > 0);
		}
		else {			
			// A new annotation has nothing to delete yet.
			if (btnCestino != null)
				btnCestino.setVisibility(View.INVISIBLE);
		}
    }

    ToggleButton  allarme;
    EditText  edit_Testo;
    EditText  edit_Titolo;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hmpnote, menu);
        return true;
    }

    public void onOk(View view) {
    	
    	annotazione.an_Titolo = edit_Titolo.getText().toString();
    	annotazione.an_Testo = edit_Testo.getText().toString();
    	annotazione.an_Segnala = allarme.isChecked() ? 1 : 0;
    	
    	// A failed save logs an error and shows an alert instead of closing.
    	if (!HMPJniInterface.SaveAnnotazione(annotazione))	{
			Trace.e("CST", "Annotazione non salvata");
	    	AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
	    	miaAlert.setTitle(R.string.attenzione);		
	    	miaAlert.setMessage(R.string.msg_registrazione_non_possibile);		
	    	AlertDialog alert = miaAlert.create();    		
	    	alert.show();
	    	// the screen stays open with its edits, under the message
	    	return;
		}
    	
    	finish();
    }

    public void onCancel(View view) {
    	finish();
    }
    
    public void onCestina(View view) {

    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

    	// imposta il Titolo
    	alertDialog.setTitle(R.string.attenzione);

    	// messaggio da visualizzare
    	alertDialog.setMessage(R.string.msg_del_annotazione);
    	
    	// istanzia l'alert
    	AlertDialog alert = alertDialog.create();
    	
		// tasto NO
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "No", new DialogInterface.OnClickListener() {
            // The empty handler just lets the dialog close, leaving the annotation untouched.
            public void onClick(DialogInterface dialog, int id) {
            }
        });
    	
		// tasto OK
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
           		// Deletion goes by the loaded record's id and then closes the screen, skipping any
           		// edits made in the form.
           		HMPJniInterface.CancellaAnnotazione(annotazione.an_Id);
            	finish();
            }
        });
        
    	alert.show();
    	
    }
}
