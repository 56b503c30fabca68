/*
 * Shows an object's detail page, loaded from a local file into a web view with JavaScript enabled,
 * and sends an object picked from search or tap results to the screen that fits it. apriScheda
 * opens annotations on the note screen and tracks or routes on the track screen, passing the
 * result index and its origin; any other object gets its page path from the native layer and opens
 * this activity.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

public class HMPInfoActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_info_activity);

		Bundle b = getIntent().getExtras();
		// The "url" extra holds a plain file path, and the prefix turns it into a file: URL.
		String urlPage = "file://" + b.getString("url");

		webView = (WebView) findViewById(R.id.infoOggetti);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(urlPage);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpinfo, menu);
		return true;
	}


	/**
	 * trovati_o_cliccati names the native result list that idObjInRisultati indexes. The
	 * annotation test runs first, so an object reporting both kinds opens as a note.
	 */
	static void apriScheda (Context context, int idObjInRisultati, JTHMP_SP_OggettoTrovato oggetto, int trovati_o_cliccati) {
		if (oggetto.IsAnnotazione()) {
			Intent myIntent = new Intent(context, HMPNoteActivity.class);
			myIntent.putExtra("NotaId", idObjInRisultati);
			myIntent.putExtra("TrovaOClick", trovati_o_cliccati);
			context.startActivity(myIntent);
		} else if (oggetto.IsTrkRte()) {
			Intent myIntent = new Intent(context, HMPTrkRteActivity.class);
			myIntent.putExtra("TrkRteId", idObjInRisultati);
			myIntent.putExtra("TrovaOClick", trovati_o_cliccati);
			context.startActivity(myIntent);
		} else {
			String urlFileScheda = HMPJniInterface.GetOggettoUrlScheda(trovati_o_cliccati, idObjInRisultati);
			Intent myIntent = new Intent(context, HMPInfoActivity.class); 
			Bundle b = new Bundle();
			b.putString("url", urlFileScheda);
			myIntent.putExtras(b);
			context.startActivity(myIntent);
		}
	}

}
