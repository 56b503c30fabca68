/*
 * Shows one track or route record so its name and notes can be edited, and shows statistics and a
 * graph for it. onCreate picks the record by database id, or else by its index in the found or
 * clicked results. It fills the text fields, then asks the native layer for an analysis whose
 * values fill the statistics fields and the graph view. The button handlers all act on the same
 * trkrte field: they save the edits, delete the record, export it as GPX or show it on the main
 * screen. When the intent asks for destroy-on-cancel, Cancel deletes the record and the trash
 * button is hidden.
 */
package it.gm.hotmap;

import android.annotation.SuppressLint;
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

import it.gm.common.Trace;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HMPTrkRteActivity extends Activity 
{	
	/**
	 * The id key wins over the results index: the index is used only when no id of 0 or more
	 * arrives, and it is read from the found list unless the found/clicked extra names the clicked
	 * list.
	 */
	static final String INTENT_PARAMETER_OBJ_IDDB = "TrkRteIdDb";
	static final String INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI = "TrkRteId"; // indica l'indice della traccia nella array risultati
	static final String INTENT_PARAMETER_TROVATA_CLICCATA = "TrovaOClick";
	static final String INTENT_PARAMETER_DESTROY_ON_CANCEL = "TrkDestroyOnCancel";
	
	/**
	 * Starts as a blank record and is replaced in onCreate only when a stored one is found; onOk
	 * saves whatever this field holds.
	 */
	JCHMP_SP_TrkRte trkrte = new JCHMP_SP_TrkRte();
	EditText edit_Titolo;
	EditText edit_Testo; 
	/**
	 * When true, onCancel deletes the record by its id and the trash button is hidden.
	 */
	boolean bDestroyOnCancel = false;
	
	@SuppressLint("UseValueOf")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hmp_trkrte_activity);
		
		TextView titolo_scheda = (TextView)findViewById(R.id.titolo_scheda);		
		edit_Titolo  = (EditText)findViewById(R.id.campo_titolo);
		edit_Testo = (EditText)findViewById(R.id.campo_testo);
		
		TextView labData = (TextView)findViewById(R.id.labData);
		TextView labDurata = (TextView)findViewById(R.id.labDurata);
		TextView labDislivello = (TextView)findViewById(R.id.labDislivello);
		TextView labSalite = (TextView)findViewById(R.id.labSalite);
		TextView labDiscese = (TextView)findViewById(R.id.labDiscese);

		ImageButton btnCestino = (ImageButton)findViewById(R.id.cestino);
		
		Intent myIntent = getIntent();
		
		// A default of -1 means the extra is absent, so each lookup below runs only for values of
		// 0 or more.
		int trkrteIdDb = myIntent.getIntExtra(INTENT_PARAMETER_OBJ_IDDB, -1);
		int trkrteIdInRisultati = myIntent.getIntExtra(INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI, -1);
		int trovati_o_cliccati = myIntent.getIntExtra(INTENT_PARAMETER_TROVATA_CLICCATA, HMPJniInterface.HMP_OGGETTI_CERCATI);
		bDestroyOnCancel = myIntent.getBooleanExtra(INTENT_PARAMETER_DESTROY_ON_CANCEL, false);

		JCHMP_SP_TrkRte trkrteDaModificare = null;
		
		if(trkrteIdDb >= 0){
			trkrteDaModificare = HMPJniInterface.GetTrkRte(HMPJniInterface.TTrkRteGetCome.conIdDb, trkrteIdDb);
		}
		else if(trkrteIdInRisultati >= 0){
			trkrteDaModificare = trovati_o_cliccati == HMPJniInterface.HMP_OGGETTI_CERCATI ?
					HMPJniInterface.GetTrkRte(HMPJniInterface.TTrkRteGetCome.conIndiceTrovati, trkrteIdInRisultati) :
						HMPJniInterface.GetTrkRte(HMPJniInterface.TTrkRteGetCome.conIndiceCliccati, trkrteIdInRisultati);
		}
		// With no stored record the screen stays on the blank one, and the trash button is hidden
		// because there is nothing to delete.
		if(trkrteDaModificare != null){
			trkrte = trkrteDaModificare;
			edit_Titolo.setText(trkrte.tr_Nome);
			edit_Testo.setText(trkrte.tr_Note);
		}
		else{
			if(btnCestino != null){
				btnCestino.setVisibility(View.INVISIBLE);
			}
		}

		// Imposta titolo scheda		
		if(titolo_scheda != null){
			// Imported tracks and routes have their own heading; any other kind gets the default.
			switch(trkrte.tr_RegImpRte){
				default:
					titolo_scheda.setText(R.string.tx_traccia_reg);
					break;
				case JCHMP_SP_TrkRte.RT_TRACCIA_IMP:
					titolo_scheda.setText(R.string.tx_traccia_imp);
					break;
				case JCHMP_SP_TrkRte.RT_ROTTA:
					titolo_scheda.setText(R.string.tx_rotta);
					break;
			}
		}
		
		// Alcune label ...		
		labData.setText(R.string.data);
		labDurata.setText(R.string.durata);
		labDislivello.setText(R.string.dislivello);
		labSalite.setText(R.string.salite);
		labDiscese.setText(R.string.discese);

		// Le informazioni sul percorso e il relativo grafo
		
		TextView fldData  = (TextView)findViewById(R.id.fldData);
		TextView fldVelocitaMedia  = (TextView)findViewById(R.id.fldVelocitaMedia);
		TextView fldDistanza = (TextView)findViewById(R.id.fldDistanza);
		TextView fldDurata = (TextView)findViewById(R.id.fldDurata);
		TextView fldQMin = (TextView)findViewById(R.id.fldQMin);
		TextView fldQMax = (TextView)findViewById(R.id.fldQMax);
		TextView fldDislivello  = (TextView)findViewById(R.id.fldDislivello);
		TextView fldSalite  = (TextView)findViewById(R.id.fldSalite);
		TextView fldDiscese  = (TextView)findViewById(R.id.fldDiscese);
		HMPViewGrafo areaGrafo = (HMPViewGrafo)findViewById(R.id.viewGrafo); 
		
		String sDurata = "";
		String sVelocitaMedia = "";

		// Each holder is passed to TrkGetAnalisi and read afterwards; new Integer gives eight
		// distinct objects, where autoboxing 0 would hand every argument the same cached instance,
		// hence the lint suppression above.
		Integer dataInizio = new Integer(0);
		Integer durata_s = new Integer(0);
		Integer lunghezza_m = new Integer(0);
		Integer qmin_m = new Integer(0);
		Integer qmax_m = new Integer(0);
		Integer dislivello_m = new Integer(0);
		Integer salite_m = new Integer(0);
		Integer discese_m = new Integer(0);
		
		int[] grafoInfo = HMPJniInterface.TrkGetAnalisi(trkrte.tr_IdDb, 
				dataInizio, durata_s, lunghezza_m, qmin_m, qmax_m, dislivello_m, salite_m, discese_m);

		String sData = ""; 
		// The start value is in seconds, so it is multiplied by 1000 into milliseconds as a long
		// to avoid int overflow; zero or below leaves the date blank.
		if(dataInizio > 0){
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ITALIAN);
			sData = sdf.format(new Date(((long) dataInizio) * 1000));
		}
		
		fldData.setText(sData);		
		// Duration and speed are filled only when the analysis returned a non-empty graph array,
		// and only for a positive duration; otherwise both stay blank.
		if(grafoInfo != null){
			if(grafoInfo.length > 0){
				// Example: 3725 s gives 1 h, 125 s left, then 2 m with 5 s left, shown as "1h 2m";
				// more than 30 leftover seconds add one minute, and a 60th minute makes an hour.
				if (durata_s > 0){
					sDurata = "";					
					int ts = durata_s;
					int th = ts / (60 * 60);
					ts -= th * 60*60;
					int tm = ts / 60;
					ts -= tm * 60;
					if (ts > 30) tm++;
					if (tm == 60) { th++; tm = 0; }
					sDurata = String.valueOf(th) + "h " + String.valueOf(tm) + "m";
					// Average km/h truncated to one decimal: 5000 m over 3725 s gives 4.832, times
					// 10 is 48.3, cut to 48, shown as 4.8.
					sVelocitaMedia = String.valueOf((int)((((double)lunghezza_m/1000)/durata_s * 3600) * 10) / 10.0);
				}
				areaGrafo.setValArray(grafoInfo);
			}
		}
		fldVelocitaMedia.setText(sVelocitaMedia);
		// Distance in km truncated to two decimals: 5432 m gives 5.432, times 100 is 543.2, cut to
		// 543, shown as 5.43.
		fldDistanza.setText(String.valueOf((int)(((double)lunghezza_m/1000) * 100)/100.0));
		fldDurata.setText(sDurata);	
		// A zero from the analysis is shown as a blank field rather than 0.
		fldQMin.setText(qmin_m != 0 ? String.valueOf(qmin_m) : "");		
		fldQMax.setText(qmax_m != 0 ? String.valueOf(qmax_m) : "");				
		fldDislivello.setText(dislivello_m != 0 ? String.valueOf(dislivello_m) : "");		
		fldSalite.setText(salite_m != 0 ? String.valueOf(salite_m) : "");
		fldDiscese.setText(discese_m != 0 ? String.valueOf(discese_m) : "");
						
		// With destroy-on-cancel, Cancel already deletes the record, so the trash button is hidden
		// here even when a stored record was loaded.
		if(bDestroyOnCancel){
			btnCestino.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmptrk_rte, menu);
		return true;
	}
	
	/**
	 * Overrides the flag read from the intent; onCancel reads the current value.
	 */
	public void setDestroyOnCancel(boolean bDestroy){
		bDestroyOnCancel = bDestroy;
	}
	
	public void onOk(View view)
	{
		boolean bOk;
		
		// The field texts are copied into the record first, so the native save receives the edited
		// name and notes.
		trkrte.tr_Nome = edit_Titolo.getText().toString();
		trkrte.tr_Note = edit_Testo.getText().toString();
		
		bOk = HMPJniInterface.SaveTrkRte(trkrte);
		if(!bOk) {
			Trace.e("CST", "Traccia o Rotta non salvata");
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
	
	public void onCancel(View view)
	{
		if(bDestroyOnCancel){
			// Deletes by the record's database id before closing.
			HMPJniInterface.CancellaTrkRte(trkrte.tr_IdDb);
		}
		finish();
	}
	
	public void onCestina(View view)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.attenzione);
		alertDialog.setMessage(R.string.msg_del_traccia);

		AlertDialog alert = alertDialog.create();
		// The positive button is labelled "No" and only dismisses the dialog; the negative one,
		// labelled "Ok", deletes the record and closes the screen.
		alert.setButton(AlertDialog.BUTTON_POSITIVE,"No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id) {

				HMPJniInterface.CancellaTrkRte(trkrte.tr_IdDb);
				finish();
			}
		});

		alert.show();

	}

	
	public void onGpx(View view)
	{
		boolean bOk;
		bOk = HMPJniInterface.EsportaTracceGPX(trkrte.tr_IdDb);
		if(!bOk) {
			Trace.e("CST", "Traccia o Rotta non salvata");
		}

		// The dialog appears either way: its title and message are chosen by the export result.
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
		miaAlert.setTitle( bOk ? R.string.attenzione : R.string.errore);
		miaAlert.setMessage(bOk ? R.string.msg_export_ok : R.string.msg_export_no);
		
		AlertDialog alert = miaAlert.create();
		alert.setButton(AlertDialog.BUTTON_POSITIVE,"Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		alert.show();
	}

	public void onMostra(View view)
	{
		// Only when the native call reports success is the main activity brought to the front;
		// CLEAR_TOP closes the activities stacked above it, this one included.
		if(HMPJniInterface.MostraOggetto(trkrte.tr_IdDb, JTHMP_SP_OggettoTrovato.DM_TRACCE_IMP_ID)){
			startActivity(new Intent(this, HMPMainActivity.Get().getClass()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}
}
