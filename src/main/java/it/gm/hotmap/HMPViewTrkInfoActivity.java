/*
 * Shows the live GPS position, altitude and speed, plus statistics and a graph for the current
 * track. onCreate binds the views, stores the instance in the static trkInfo and fills the fields
 * at once. Other code can call the static aggiorna to request a refresh, which does nothing while
 * no instance is stored. aggiornaDati reads point values through HMPJniInterface.GPSGetValue and
 * the track summary through TrkCorrenteGetAnalisi, whose int array feeds the graph view. onDestroy
 * clears trkInfo, so later refresh requests are ignored.
 */
package it.gm.hotmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

public class HMPViewTrkInfoActivity extends Activity {
	
	// Valore statico con il riferimento all'istanza corrente:
	// funge anche da FLAG x vedere se la finestra è attiva
	static HMPViewTrkInfoActivity trkInfo = null;
	
	TextView fldLon;
	TextView fldLat;
	TextView fldQuota;
	TextView fldVelocita;
	TextView fldVelocitaMedia;
	TextView fldDistanza;
	TextView fldQMin;
	TextView fldQMax;
	TextView fldDislivello;
	TextView fldSalite;
	TextView fldDiscese;
	TextView fldDurata;
	
	/**
	 * Receives the int array returned by TrkCorrenteGetAnalisi through setValArray.
	 */
	HMPViewGrafo areaGrafo;
	
	@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.hmp_trk_info_activity);

			// Label views only get their texts from string resources here and are not kept, since
			// aggiornaDati rewrites only the fld views.
			TextView labQuota        = (TextView) findViewById(R.id.labQuota);
			TextView labVelocita     = (TextView) findViewById(R.id.labVelocita);
			TextView labVelocitaMedia= (TextView) findViewById(R.id.labVelocitaMedia);
			TextView labDistanza     = (TextView) findViewById(R.id.labDistanza);
			TextView labDurata       = (TextView) findViewById(R.id.labDurata);
			TextView labDislivello   = (TextView) findViewById(R.id.labDislivello);
			TextView labSalite       = (TextView) findViewById(R.id.labSalite);
			TextView labDiscese      = (TextView) findViewById(R.id.labDiscese);
			
			labQuota.setText(R.string.quota);
			labVelocita.setText(R.string.velocita);
			labVelocitaMedia.setText(R.string.velocitamedia);
			labDistanza.setText(R.string.distanza);
			labDurata.setText(R.string.durata);
			labDislivello.setText(R.string.dislivello);
			labSalite.setText(R.string.salite);
			labDiscese.setText(R.string.discese);

			fldLat  = (TextView) findViewById(R.id.fldLat);
			fldLon  = (TextView) findViewById(R.id.fldLon);
			fldQuota= (TextView) findViewById(R.id.fldQuota);
			fldVelocita      = (TextView) findViewById(R.id.fldVelocita);
			fldVelocitaMedia = (TextView) findViewById(R.id.fldVelocitaMedia);
			
			fldDistanza      = (TextView) findViewById(R.id.fldDistanza);
			fldDurata        = (TextView) findViewById(R.id.fldDurata);
			fldQMin          = (TextView) findViewById(R.id.fldQMin);
			fldQMax          = (TextView) findViewById(R.id.fldQMax);
			fldDislivello    = (TextView) findViewById(R.id.fldDislivello);
			fldSalite        = (TextView) findViewById(R.id.fldSalite);
			fldDiscese       = (TextView) findViewById(R.id.fldDiscese);
			
			// The cast requires the layout's viewGrafo to be an HMPViewGrafo, otherwise a
			// ClassCastException is thrown here.
			areaGrafo = (HMPViewGrafo) findViewById(R.id.viewGrafo);
			
			// Must be set before aggiorna, because aggiorna skips the update while trkInfo is
			// null; this call gives the first fill of the screen.
			trkInfo = this;
			aggiorna();
			
		}

		@Override
		protected void onDestroy() {
			// After this, aggiorna no longer reaches the views of a destroyed activity.
			trkInfo = null;
			super.onDestroy();
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.hmpview_trk_info, menu);
			return true;
		}
		
		/**
		 * Static entry point that can be called whether or not the screen is open; without a
		 * stored instance it returns with no effect.
		 */
		public static void aggiorna() {
			if( trkInfo != null ) {
				trkInfo.aggiornaDati();
			}
		}
		
		@SuppressLint({ "DefaultLocale", "UseValueOf" })
		void aggiornaDati() {
			
			// posX is shown as longitude and posY as latitude, both read as decimal degrees.
			double posX =
					HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.posx.ordinal());
			double posY =
					HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.posy.ordinal());
			int quota = (int)
					HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.quota.ordinal());
			int velocita = (int)
					HMPJniInterface.GPSGetValue(HMPJniInterface.TGPSQualeValore.velocita.ordinal());
			
			int th, tm;
			double whole;

			// Turns decimal degrees into degrees and decimal minutes, e.g. posY 45.5 gives integer
			// part 45 and 0.5*60 = 30, shown as "45° 30.000'"; longitude uses a three-digit degree
			// width.
			fldLat.setText(String.format("%02d° %06.3f'",
					(int)posY,(posY-(int)posY)*60));
			fldLon.setText(String.format("%03d° %06.3f'",
					(int)posX,(posX-(int)posX)*60));
			fldQuota.setText(String.valueOf(quota));
			fldVelocita.setText(String.valueOf(velocita));

			// These stay empty when there is no analysis or the duration is zero, so the matching
			// fields are then shown blank.
			String sDurata = "";
			String sVelocitaMedia = "";
			
			// Richiesta dati dalla traccia
			Integer dataInizio = new Integer(0);
			// All holders start at 0; they are passed to TrkCorrenteGetAnalisi and their values
			// are read after the call to fill the fields.
			Integer durataS = new Integer(0);
			Integer lunghezzaM = new Integer(0);
			Integer qminM = new Integer(0);
			Integer qmaxM = new Integer(0);
			Integer dislivelloM = new Integer(0);
			Integer saliteM = new Integer(0);
			Integer disceseM = new Integer(0);

			int[] grafoInfo = HMPJniInterface.TrkCorrenteGetAnalisi(
					dataInizio, durataS, lunghezzaM,
					qminM,qmaxM,dislivelloM,saliteM,disceseM	);

			// A null or empty array skips duration, average speed and the graph, which keeps its
			// previous array; distance and altitude fields below are still written.
			if( grafoInfo != null  && grafoInfo.length > 0 ) {

				// Also keeps the average speed below from dividing by zero.
				if( durataS > 0  ) {

					int ts = durataS;
					
					// Splits seconds into h/m/s, e.g. 3725 s gives th=1, tm=2, ts=5.
					th = ts/3600;
					tm = (ts-(th*3600))/60;
					ts = ts-(th*3600)-(tm*60);

					sDurata = String.format("%dh %dm %ds",th,tm,ts);

					// Average speed in km/h truncated to one decimal, e.g. 5000 m in 1800 s gives
					// 5/1800*3600 = 10 km/h, times 10 = 100, shown as 10.0.
					whole = (int)((lunghezzaM/1000.0/durataS)*3600*10);
					sVelocitaMedia = String.valueOf(whole/10.0);

				}

				// Only reached with a non-empty array, so the graph never gets null from here.
				areaGrafo.setValArray(grafoInfo);
			}

			fldVelocitaMedia.setText(sVelocitaMedia);

			// Distance in km truncated to two decimals, e.g. 12345 m gives 12.345*100 = 1234,
			// shown as 12.34.
			whole = (int)((lunghezzaM/1000.0)*100);
			fldDistanza.setText(String.valueOf(whole/100.0));

			fldDurata.setText(sDurata);
			fldQMin.setText(String.valueOf(qminM));
			fldQMax.setText(String.valueOf(qmaxM));
			fldDislivello.setText(String.valueOf(dislivelloM));
			fldSalite.setText(String.valueOf(saliteM));
			fldDiscese.setText(String.valueOf(disceseM));

		}
	
}
