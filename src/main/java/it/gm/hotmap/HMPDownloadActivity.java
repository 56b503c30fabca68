package it.gm.hotmap;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import it.gm.common.Trace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Shows download progress for the files that are not yet on disk. It returns RESULT_OK to the
 * caller when at least one file was saved, otherwise RESULT_CANCELED.
 */
public class HMPDownloadActivity extends Activity {

	static final String INTENT_LIST_FILES 		= "listFiles";
	static final String DOWNLOAD_ASYNC_CODE		= "downFile";
	
	/**
	 * Static handoff, since no extras are passed: presentView sets it before starting the activity
	 * and close() clears it.
	 */
	static HMPDownladFilesArray 	files 			= null;
	
	int                           	currentFile 	= 0;
	DownloadFileAsync 	          	downloadProc;
	ProgressBar		              	progressBar;
	TextView                        progressMsg;
	Button                          btnAnnulla;

	
	/**
	 * Starts the activity only if at least one fileSave path is missing, and returns whether it
	 * did. An empty list returns false and starts nothing.
	 */
	static boolean presentView (Activity parent, int codForResult, HMPDownladFilesArray downFiles) {
		boolean fileDaScaricare = false;
		HMPDownladFilesArray.HMPDownladFile myFile;
		for (int i=0; i<downFiles.size(); i++) {
			myFile = downFiles.get(i);
			File file = new File(myFile.fileSave);
			if (!file.exists()) {
				fileDaScaricare = true;
				break;
			}
		}

		if (fileDaScaricare) {
			files = downFiles;
			Intent myIntent = new Intent(parent, HMPDownloadActivity.class);
			parent.startActivityForResult(myIntent, codForResult);
		}
		
		return fileDaScaricare;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_download_activity);
		progressMsg  = (TextView) findViewById(R.id.progressMsg);
		btnAnnulla   = (Button) findViewById(R.id.btnAnnulla);
		progressBar  = (ProgressBar) findViewById(R.id.progressBar);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	/* il tasto indietro viene ignorato */
	@Override
	public void onBackPressed() {
	}


	/* attiva il download asincrono */
	@Override
	protected void onStart() {
		super.onStart();
		// A null or empty list, for example after close() has cleared it, finishes at once with
		// RESULT_CANCELED.
		if ((files==null) || (files.size()==0)) {
			close(false);
		} else if (downloadProc == null) {
			progressMsg.setText("");
			downloadProc = new DownloadFileAsync();
			downloadProc.execute(files);
		}
	}


	/* alla pressione sul pulsante annulla cancello il processo
	 * asincrono; il dialogo viene chiuso in onCancelled */
	public void onAnnulla(View view) {
		downloadProc.cancel(true);
	}

	/* chiudo il dialog restituendo RESULT_OK se almeno un file e' stato scaricato,
	 * altrimenti RESULT_CANCELED */
	void close(boolean bFilesScaricati) {
		Intent resultIntent = new Intent();
		setResult(bFilesScaricati ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
		files = null;
		finish();
	}

	/* processo asincrono
	 * - parameters   = oggetto passato in ingresso al process
	 * - progressUnit = oggetto passato alla funzione che aggiorna graficamente lo stato di avanzamento
	 *                  viene passate le seguenti informazioni:
	 *                  0) numero del file in corso
	 *                  1) numero totale dei files da scaricare
	 *                  2) percentuale scaricata di questo file
	 *                  3) avanzamento totale in millesimi
	 * - result       = oggetto passato alla fine del process (non definito in questo caso)
	 */
	class DownloadFileAsync extends AsyncTask<HMPDownladFilesArray, Integer, String> {
		
		String sDownloadError 	= "";
		boolean bFileSalvato	= false;
		boolean bAnnullato		= false;
		
		@Override
		protected String doInBackground(HMPDownladFilesArray... downFiles) {
			try {
				bAnnullato = false;
				HMPDownladFilesArray.HMPDownladFile myFile;
				int nFiles = downFiles[0].size();
				for (int i=0; i<nFiles; i++) {
					if (isCancelled()) {
						bAnnullato = true;
						break;
					}
					myFile = downFiles[0].get(i);
					File file = new File(myFile.fileSave);
					if (!file.exists()) {
						URL url = new URL(myFile.url);
						URLConnection conexion = url.openConnection();
						conexion.connect();
						// this will be useful so that you can show a tipical 0-100% progress bar
						int lenghtOfFile = conexion.getContentLength();
						Trace.d("CST - DOWN ASYNC","File  : " + url);
						Trace.d("CST - DOWN ASYNC","Lenght: " + lenghtOfFile);

						// Data goes to a ".tmp" sibling and is renamed only when complete, so
						// fileSave exists only for finished downloads and is skipped on the next
						// run.
						String fileSaveTmp = myFile.fileSave + ".tmp";
						InputStream input = new BufferedInputStream(url.openStream());
						OutputStream output = new FileOutputStream(fileSaveTmp);
						byte data[] = new byte[65536];
						long total = 0;
						int count;
						boolean bLetto = false;
						try {
							while ((count = input.read(data)) != -1) {
								total += count;
								// publishing the progress.... (none while the length is unknown)
								if (lenghtOfFile > 0)
									publishProgress(i+1, nFiles, (int) (total * 100) / lenghtOfFile, (int) (1000 * (i + total / (double) lenghtOfFile) / nFiles));
								output.write(data, 0, count);
								if (isCancelled()) {
									bAnnullato = true;
									break;
								}
							}

							output.flush();
							bLetto = true;
						} finally {
							output.close();
							input.close();
							// a failed read or write leaves no partial temp file
							if (!bLetto)
								new File(fileSaveTmp).delete();
						}
						file = new File(fileSaveTmp);
						// On cancel the partial temp file is deleted and no further files are
						// tried.
						if (bAnnullato) {
							file.delete();
							break;
						}
						// Fewer than 1024 bytes counts as a failed download: the temp file is
						// removed and the remaining files are still tried.
						if (total < 1024) {
							sDownloadError = "Non ho potuto scaricare alcuni files";
							file.delete();
						} else {
							File fileDefinitivo = new File(myFile.fileSave);
							file.renameTo(fileDefinitivo);
							bFileSalvato = true;
						}
					}
				}
			} catch (Exception e) {
				Trace.e("CST - ANDRO_ASYNC errore", e.toString());
				sDownloadError = "Non ho potuto scrivere alcuni files";
			}
			return null;
		}


		@Override
		protected void onProgressUpdate(Integer... progress) {
			// progress[3] is in thousandths, so dividing by 10 gives whole percent: 375 becomes
			// "37%".
			String sProgress = String.valueOf(progress[3]/10)+"%";
			progressMsg.setText(sProgress);
			// Scales thousandths to the bar's max: 375 with a max of 100 gives 37.
			progressBar.setProgress((int) (progress[3]/1000.0*progressBar.getMax()));
		}


		@Override
		protected void onPostExecute(String result) {
			// Finishing and cancelling both return RESULT_OK if any file was saved before the task
			// stopped. A download error is shown, and its message stays when the screen closes.
			if (!sDownloadError.isEmpty())
				Toast.makeText(getApplicationContext(), sDownloadError, Toast.LENGTH_LONG).show();
			close(bFileSalvato);
		}

		@Override
		protected void onCancelled() {
			close(bFileSalvato);
		}
		
	}
}
