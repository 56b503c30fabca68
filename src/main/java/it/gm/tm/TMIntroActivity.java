/*
 * Starting screen for users without a valid subscription: it closes as soon as the subscription is
 * valid and otherwise offers the demo maps. Depending on whether the catalog is full and how many
 * demo days remain, one button downloads the demo, continues with it or renews it. Catalog and
 * renewal pages open in the web view activity; the text it leaves in its static webReturnedData
 * decides, in onActivityResult, whether to start a demo download, extend the demo or exit.
 * Subscribers go to the download screen through OnAbbonato.
 */
package it.gm.tm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.gm.common.Trace;
import it.gm.hotmap.HMPMainActivity;
import it.gm.hotmap.HMPUserDefault;
import it.gm.hotmap.HMPViewWebActivity;
import it.gm.hotmap.R;

public class TMIntroActivity extends Activity {

	static final int BTN_DEMO_DOWNLOAD = 0;
	static final int BTN_DEMO_CONTINUA = 1;
	static final int BTN_DEMO_RINNOVO = 2;

	static final int OPZ_DEMO_SCARICA = 1;
	static final int OPZ_DEMO_SCARICATA = 2;
	static final int OPZ_DEMO_RINNOVO = 3;
	
	boolean bPrimaVolta = true;
	boolean bRichiestaRinnovo = false;
	/**
	 * Selects what OnNonAbbonato does; onCreate sets it from the catalog state and demo days left.
	 */
	int btnDownloadOp = BTN_DEMO_DOWNLOAD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tm_intro_activity);
	
		btnDownloadOp = BTN_DEMO_DOWNLOAD;
		
		TextView txtDemo = (TextView) findViewById(R.id.txt_demo_download);
		TextView txtDemo2 = (TextView) findViewById(R.id.txt_demo_download2);
		Button btnScarica = (Button) findViewById(R.id.btnScarica);
		Button btnEsci = (Button) findViewById(R.id.btnEsci);
		
		// With an empty catalog the button keeps its layout text and default download action.
		if( TMJniInterface.TMIsCatalogoPieno()){
			int nGiorniAScadenza = TMJniInterface.TMGetScadenzaDemoMancanoGiorni();
			if( nGiorniAScadenza<=0 ){	//Il download della demo è scaduto
										//Non dovrebbe essere attivo il teso "se non sei abbonato ecc..."
				
				String tx = getResources().getString(R.string.tx_se_non_sei_abbonato_tempo_scaduto);
				String tx2 = getResources().getString(R.string.tx_se_non_sei_abbonato_tempo_scaduto2);
				String txbtn = getResources().getString(R.string.rinnovo);
				txtDemo.setText(tx);
				txtDemo2.setText(tx2);
				btnScarica.setText(txbtn);
				btnDownloadOp = BTN_DEMO_RINNOVO;
			}	
			else{
				String tx = getResources().getString(R.string.tx_se_non_sei_abbonato_mancano);
				// The first "%d" is replaced by the day count: with 12 days left the text shows 12
				// there.
				tx = tx.replaceFirst("%d", String.valueOf(nGiorniAScadenza));
								
				String txbtn = getResources().getString(R.string.continua);
				txtDemo2.setText(tx);
				btnScarica.setText(txbtn);	
				// While the demo is still valid the exit button is hidden; the main button just
				// closes this screen.
				btnEsci.setVisibility(View.INVISIBLE);
				
				btnDownloadOp = BTN_DEMO_CONTINUA;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpintro, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume, so returning from a download or login that made the subscription
		// valid closes this screen.
		if( TMJniInterface.TMIsAbbonamentoValido(true)  )
			finish();	//tutto ok exce dall'app
	}

	//Abbonato: attendo il download
	public void OnAbbonato(View view) {
		// No demo extra is passed, so the download screen checks credentials and opens login if
		// needed.
		Intent myIntent = new Intent(this, TMDownloadActivity.class);
		startActivity(myIntent);
	}


	public void OnNonAbbonato(View view) {
		bRichiestaRinnovo = false;
		if( btnDownloadOp==BTN_DEMO_CONTINUA){			//Se ho ancora demo scaricato saluto
			finish();
			return;
		}
		else if( btnDownloadOp==BTN_DEMO_RINNOVO){		//Rinnovo!!
			String urlPageRinnovo = TMJniInterface.TMGetDemoMapUrl(true);
			Trace.d(urlPageRinnovo);
			Intent myIntent = new Intent(this, HMPViewWebActivity.class);
			myIntent.putExtra("url", urlPageRinnovo);
			// The renewal page's reply comes back under OPZ_DEMO_RINNOVO.
			startActivityForResult(myIntent, OPZ_DEMO_RINNOVO);
			bRichiestaRinnovo = true;
			return;
		}
				
		String urlPageCatalogo = TMJniInterface.TMGetDemoMapUrl(false);
		Trace.d(urlPageCatalogo);
		
		//Attendo webcatalogo per es
		Intent myIntent = new Intent(this, HMPViewWebActivity.class);
		myIntent.putExtra("url", urlPageCatalogo);
		
		startActivityForResult(myIntent, OPZ_DEMO_SCARICA);	
	}

	//=============================================
	@Override
	public void onActivityResult(int requestCode, 
	                             int resultCode, 
	                             Intent data) {

	    // Check which request we're responding to
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    switch (requestCode) {
	    case OPZ_DEMO_RINNOVO :{ 
	    	if( resultCode == RESULT_OK ){
    			//Le ritorno la stessa stringah ricevuta
    			if( HMPViewWebActivity.webReturnedData!=null){
    				// "OK_DEMO" in the reply means a demo map list: the whole reply is passed to
    				// the download screen as its demo string.
    				if( HMPViewWebActivity.webReturnedData.indexOf("OK_DEMO")>=0 ){
    					Intent myIntent = new Intent(TMIntroActivity.this, TMDownloadActivity.class);
    					myIntent.putExtra(TMDownloadActivity.INTENT_DEMO, HMPViewWebActivity.webReturnedData);
	    				startActivityForResult(myIntent, OPZ_DEMO_SCARICATA);
    					break;
    				}
    				else if( HMPViewWebActivity.webReturnedData.indexOf("RINNOVO_OK")>=0 ){
    					//estendi scadenza
    					HMPUserDefault.EstendiScadenzaDemo(this, 30);
    					finish();
    					break;
    				}
    			}
    			// Any other reply, or no reply, ends the app; a non-OK result code does nothing.
    			OnEsci(null);	//preventivo 
			}
	    }break;	    
	    case OPZ_DEMO_SCARICA :{ 
    		if( resultCode == RESULT_OK ){
    			// The catalog page's reply is passed unchanged as the demo map list.
    			if( HMPViewWebActivity.webReturnedData!=null){
    				Intent myIntent = new Intent(this, TMDownloadActivity.class);
    				myIntent.putExtra(TMDownloadActivity.INTENT_DEMO, HMPViewWebActivity.webReturnedData);

    				startActivityForResult(myIntent, OPZ_DEMO_SCARICATA);
    			}
    			else {
    				OnEsci(null);	//preventivo
    			}
    		}
	    }break;    	
	    case OPZ_DEMO_SCARICATA :{
	    	if( resultCode == RESULT_OK ){
	    		// After the demo download the screen closes only if the catalog is now full;
	    		// otherwise it stays for another try.
	    		boolean download_ok = TMJniInterface.TMIsCatalogoPieno();
	    		if( download_ok ){
	    			finish();
	    		}
	    	}
	    }
	    	break;
	    }
	}

	public void OnEsci(View view) {

		// The flag is set before finishing; it is read by HMPMainActivity.
		HMPMainActivity.ExitApp = true;
       
		finish(); 
	}
}
