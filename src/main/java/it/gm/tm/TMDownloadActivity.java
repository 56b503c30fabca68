/*
 * Shows the map download screen: it checks the subscription with the server, asks for
 * confirmation, then downloads the listed map files in the background and saves each one to the
 * catalog. With a demo extra in the launching intent, it starts downloading the demo maps from
 * that string at once. Otherwise it needs stored credentials (or opens the login screen), then
 * chains two requests through urlGetCompletata: a login/subscription test and then the map list,
 * which GetCarte turns into a download offer. downloadFiles holds the running task and keeps a
 * second download from starting; downloadTerminato ends every download by reloading the catalog if
 * needed and closing with RESULT_OK.
 */
package it.gm.tm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import it.gm.common.HMPUtilitys;
import it.gm.common.Trace;
import it.gm.hotmap.HMPInterfacciaUrlGet;
import it.gm.hotmap.HMPUserDefault;
import it.gm.hotmap.HMPViewWebActivity;
import it.gm.hotmap.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

public class TMDownloadActivity extends Activity implements
		HMPInterfacciaUrlGet{

	/**
	 * Set to true here and never changed in this class.
	 */
	boolean downloadMapsPrimaVoltax = true;
	/**
	 * Demo map list received through the INTENT_DEMO extra; non-null switches the activity into
	 * demo mode for onCreate and onResume.
	 */
	String downloadDemoMapsInfo = null;
	
	Button btnAggiungi;
	Button btnDownload;
	TextView progressMsg;
	Button btnAnnulla;
	ProgressBar progressBar;
	TextView serverMsg;
	/**
	 * Running download task, or null when idle; downloadInizio and downloadFreeInizio start a new
	 * one only while it is null, and downloadTerminato resets it.
	 */
	DownloadFileAsync downloadFiles;
	final static int LOGIN_RESULT = 1;
	public static final String Download_Cartografia_Gruppo = "ES"; 
	
	static String sMsg = "";
	
	static final String URLGET_CODE_TestAbb = "TEST_LOGIN";
	static final String URLGET_CODE_GetCarte = "GET_CARTE";
	/**
	 * Development-update flag returned by the login test; it is passed to
	 * TMGetRemoteStatusPreparedUrl when collegatiAlServer repeats the request.
	 */
	static boolean bDevUpd = false;
	static int abbScad = 0;
	
	final static String INTENT_DEMO = "demo";
	
	/**
	 * True when the server's map list reports maps removed from the catalog, so downloadTerminato
	 * reloads the catalog even if no file was downloaded.
	 */
	boolean bCatalogoModificato = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tm_download_activity);

		btnAggiungi = (Button) findViewById(R.id.btnAggiungi);
		btnDownload = (Button) findViewById(R.id.btnDownload);
		
		progressMsg = (TextView) findViewById(R.id.progressMsg);
		btnAnnulla = (Button) findViewById(R.id.btnAnnulla);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		serverMsg = (TextView) findViewById(R.id.serverMsg);
		serverMsg.setText("");

		Intent i = getIntent();
		downloadDemoMapsInfo = i.getStringExtra(INTENT_DEMO);
		
		// In demo mode the progress widgets are shown at once, because onResume starts the
		// download without a button press.
		setBtnVisibiliInDownload( downloadDemoMapsInfo!=null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpdownload, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart(){
		super.onRestart();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// A demo download needs no credentials; the null check on downloadFiles inside
		// downloadFreeInizio stops a repeated resume from starting it twice.
		if( downloadDemoMapsInfo!=null ){
			downloadFreeInizio();
		} else {
			String usr = TMJniInterface.TMGetUserID();
			String psw = TMJniInterface.TMGetPassword();
			// Either credential missing sends the user to the login screen; its result comes back
			// in onActivityResult under LOGIN_RESULT.
			if( usr==null || usr.length()==0
				|| psw==null || psw.length()==0	){	//Attendo!
				Intent myIntent = new Intent(this, TMLoginActivity.class);
				startActivityForResult(myIntent, LOGIN_RESULT);	
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, 
	                             int resultCode, 
	                             Intent data) {

	    // Check which request we're responding to
	    super.onActivityResult(requestCode, resultCode, data);

	    switch (requestCode) {
  		case LOGIN_RESULT : 
	    		// Result code 0 is RESULT_CANCELED, so a cancelled login closes this screen too.
	    		if( resultCode==0 ){
	    			finish(); //Login <> OK!
	    		} else { 
			    	// After a successful login with an empty catalog, the remote catalog page
			    	// opens so the user can pick maps.
			    	if(!TMJniInterface.TMIsCatalogoPieno() )
			    		onAggiungiCarte(null);	
	    		}
	    		break;
	    }

	}	// fine onActivityResult
	
	//=============================================
	public void onAggiungiCarte(View view) {
		// The catalog page is shown in the app's web view activity, which reads it from the "url"
		// extra.
		String urlPageCatalogo = TMJniInterface.TMGetRemoteCatalogdUrl();
		Intent myIntent = new Intent(this, HMPViewWebActivity.class);
		myIntent.putExtra("url", urlPageCatalogo);
		startActivity(myIntent);
		
	}

	//=============================================
	class DownloadFileAsync extends AsyncTask<JCHMP_SP_TrailMapStatus, Integer, String> {
	    
		/**
		 * Empty means no error; any non-empty text is shown as a toast in onPostExecute.
		 */
		String sDownloadError = "";
		/**
		 * Becomes true as soon as any one file is saved to the catalog, even if later files fail.
		 */
		boolean bFileSalvato = false;
		boolean bAnnullato = false;
		
		//=============================================
	    @Override
	    protected String doInBackground(JCHMP_SP_TrailMapStatus... abbStatus) {
	        int count;
	        try {
	        	bAnnullato = false;
	        	
	        	// Only the first argument is used, as execute is always called with a single
	        	// status object.
	        	int nFiles = abbStatus[0].size();
	        	for( int i=0; i<nFiles; i++ ){
		        	// Cancellation is checked before each file and again after each chunk, so
		        	// onAnnulla stops the loop within one read.
		        	if( isCancelled() ){
		        		bAnnullato = true;
		        		return(null);
		        	}

		        	JTHMP_SP_TrailMap carta = abbStatus[0].get(i);
		            // The URL is opened twice: the connection only supplies the content length,
		            // the stream supplies the data.
		            URL url = new URL(abbStatus[0].getUrlFile(i));
		            URLConnection conexion = url.openConnection();
		            conexion.connect();
		            // getting file length
		            int lenghtOfFile = conexion.getContentLength();
		            Trace.d("CST - DOWN ASYNC","File  : " + url);
		            Trace.d("CST - DOWN ASYNC","Lenght: " + lenghtOfFile);

		            // input stream to read file - with 8k buffer
		            InputStream input = new BufferedInputStream(url.openStream());
		            // Output stream to write file
		            OutputStream output = new FileOutputStream(carta.tm_FilePathArchivio);
		            
		            // Each read fills at most 65536 bytes of this buffer.
		            byte data[] = new byte[65536];

		            long total = 0;
		            boolean bLetto = false;
		            try {
			            while ((count = input.read(data)) != -1) {
			                total += count;
			                // publishing the progress.... (0% while the length is unknown)
			                publishProgress(i+1,nFiles,lenghtOfFile>0 ? (int)(total*100/lenghtOfFile) : 0);
			                // writing data to file
			                output.write(data, 0, count);
			                
			                if( isCancelled() ){
			                	output.close();
			                    input.close();
			                    
			                	bAnnullato = true;
			                    File file = new File(carta.tm_FilePathArchivio);
			                    // A cancelled download deletes its partial file before returning,
			                    // so no incomplete map stays on disk.
			                    file.delete();
			                    return(null);
			                }
			            }

			            // flushing output
			            output.flush();
			            // Set only after the whole stream was read and flushed; the finally block
			            // uses it to delete the file when a read or write threw.
			            bLetto = true;
		            } finally {
			            // closing streams; a failed read or write leaves no partial file
			            output.close();
			            input.close();
			            if( !bLetto )
			            	new File(carta.tm_FilePathArchivio).delete();
		            }
		            
		            // A result under 1 KB is treated as a failed download: the file is deleted, an
		            // error is recorded and the loop goes on to the next file.
		            if( total<1024 ){
		            	sDownloadError = "Non ho potuto scaricare alcuni files";
	                    File file = new File(carta.tm_FilePathArchivio);
	                    file.delete();		            	
		            } else {
		            	// Only a file that passes the size check is added to the catalog; a failed
		            	// save leaves bFileSalvato unchanged.
		            	if( TMJniInterface.TMCatalogSave(carta) ){
		            		bFileSalvato = true;
		            	}
		            }
	        	}
	        }
	        catch (Exception e) {
	        	// The catch is outside the loop, so the first exception stops all remaining files;
	        	// files saved earlier stay in the catalog.
	        	Trace.e("CST - ANDRO_ASYNC errore",e.toString());
	        	sDownloadError = "Non ho potuto scrivere alcuni files";
	        }
	        return null;
	    }
	    
	  
	    /**
	     * Updating progress bar
	     * */
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    	String sProgress = "file "+progress[0]+"/"+progress[1]+" "+progress[2]+"%";
	    	
	    	TMDownloadActivity.this.progressMsg.setText(sProgress);
	        TMDownloadActivity.this.progressBar.setProgress(progress[2]);
	    }
	  
	    /**
	     * After completing background task, ends the download
	     * **/
	    @Override
	    protected void onPostExecute(String unused) {
	    	// a download error is shown; the message stays when the screen closes
	    	if( !sDownloadError.isEmpty() )
	    		Toast.makeText(getApplicationContext(), sDownloadError, Toast.LENGTH_LONG).show();
	        // The finished and the cancelled paths both end in downloadTerminato, which closes the
	        // activity.
	        downloadTerminato(bFileSalvato);
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	downloadTerminato(bFileSalvato);
	    }
	}
	 //=============================================
    
   	void downloadInizio(JCHMP_SP_TrailMapStatus abbStatus){
	
    	// A download already running is left alone and the new request is ignored.
    	if( downloadFiles==null ){
    		progressMsg.setText("");
			setBtnVisibiliInDownload(true);
			downloadFiles = new DownloadFileAsync();
			downloadFiles.execute(abbStatus);   		
    	}
   	}
   	
	void downloadFreeInizio(){
		
    	if( downloadFiles==null ){
			// The demo string is parsed into a file list; if it cannot be parsed there is nothing
			// to download and the screen closes.
			JCHMP_SP_TrailMapStatus freeStatus = TMJniInterface.TMGetStatusFromTextString(downloadDemoMapsInfo);
			if( freeStatus!=null ){
				downloadInizio(freeStatus);
			} else {
				finish();
			}
    	}
	}
   
	void downloadTerminato(boolean bFilesScaricati) {
		
		// The catalog is reloaded when a file was saved or when the server removed maps; with
		// neither, the screen just closes.
		if( bFilesScaricati || bCatalogoModificato ){
			Date dataCorrente = new Date();
			long scadenza = HMPUserDefault.GetScadenzaDemo(this);
			Trace.d("Download terminato: scadenza attuale = "+scadenza);
			
            // No stored user ID means demo use: each successful demo download resets the demo
            // expiry to 30 days from now.
            if( HMPUserDefault.GetUserId(this)==null ||
			    HMPUserDefault.GetUserId(this).isEmpty() ){		//Demo:
				Calendar cal = Calendar.getInstance();
				cal.setTime(dataCorrente);
				cal.add(Calendar.DAY_OF_YEAR, 30);
				// The expiry is stored as seconds since the epoch in an int.
				HMPUserDefault.SaveScadenzaDemo(this, (int)(cal.getTimeInMillis()/1000));
				Trace.d("Aggiorno scadenza demo a: "+cal);	
			}
			TMJniInterface.TMCatalogRicarica();
		}
		
		downloadFiles = null;
		setBtnVisibiliInDownload(false);
		
		Intent resultIntent = new Intent();
		// RESULT_OK is returned after every download, including a cancelled or failed one; callers
		// check the catalog themselves.
		setResult(RESULT_OK,	resultIntent);
        finish();
	}

	//=============================================
	//Click on download:
	//=============================================
	public void onDownload(View view) {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.tx_agg_biblioteca);
		alertDialog.setMessage(R.string.tx_mi_collego_al_server);
 
		AlertDialog alert = alertDialog.create();
 	
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Only the positive button contacts the server; "No" just closes the dialog.
					collegatiAlServer();
				}
		});
 		
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
		});
		alert.show(); 
	}
	
	//=============================================
	public void onAnnulla(View view) {
		// cancel(true) makes isCancelled true in doInBackground, whose next check deletes the
		// partial file and stops, and onCancelled then closes the screen.
		downloadFiles.cancel(true);
	}

	/**
	 * true shows progress and cancel and hides the add and download buttons; false does the
	 * opposite.
	 */
	void setBtnVisibiliInDownload(boolean xDownload){
		progressMsg.setVisibility(xDownload ? View.VISIBLE : View.INVISIBLE);
		progressBar.setVisibility(xDownload ? View.VISIBLE : View.INVISIBLE);
		btnAnnulla.setVisibility(xDownload ? View.VISIBLE : View.INVISIBLE);
		btnAggiungi.setVisibility(xDownload ? View.INVISIBLE : View.VISIBLE);
		btnDownload.setVisibility(xDownload ? View.INVISIBLE : View.VISIBLE);
	}
	
	//=============================================
	void collegatiAlServer() {
		
		String sTmpRemoteStatusFileNameXML = TMJniInterface.TMGetTmpRemoteStatusFileNameXML();
		String urlPrepared = TMJniInterface.TMGetRemoteStatusPreparedUrl(true, bDevUpd);
		// The server reply is written to a temporary XML file; this activity, as the listener,
		// receives urlGetCompletata with URLGET_CODE_TestAbb, or urlGetErrore on failure.
		HMPUtilitys.urlGet(URLGET_CODE_TestAbb, urlPrepared, sTmpRemoteStatusFileNameXML, this);
		
	}
	
	//=============================================
	void GetCarte() {

		// Reads the map list from the temporary XML written by the GET_CARTE request; null means
		// no list, and the server's message explains why.
		final JCHMP_SP_TrailMapStatus abbStatus = TMJniInterface.TMGetStatusFromRemoteXML();
		String sMsg = TMJniInterface.TMGetStatusRemoteXMLMsg();
		if( abbStatus==null ){
			AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
			miaAlert.setTitle(R.string.attenzione);
			// An empty or "ok" message with no list is shown as "maps up to date".
			if( sMsg.isEmpty() || sMsg.equalsIgnoreCase("ok") )
				sMsg = getResources().getString(R.string.tx_carte_aggiornate);
			miaAlert.setMessage(sMsg);	
			AlertDialog alert = miaAlert.create();
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
			});
			alert.show(); 
		}
		else{

			bCatalogoModificato = abbStatus.tms_bCarteRimosseDaCatalogo>0;
			
			//Salvo scadenza in disco se cambiata dal server
			if( abbStatus.tms_Scadenza!=TMJniInterface.TMGetScadenza() ) 
				HMPUserDefault.SaveScadenza(this, abbStatus.tms_Scadenza);

			boolean bServer = true;
			// TMIsAbbonamentoValido is called with the server flag set, after the expiry may have
			// been updated above.
			if( !TMJniInterface.TMIsAbbonamentoValido(bServer) ){

				AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
				miaAlert.setTitle(R.string.attenzione);
				miaAlert.setMessage(R.string.tx_abbonamento_scaduto);

				AlertDialog alert = miaAlert.create();
				alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
				});
				alert.show(); 
			}
			else{
				serverMsg.setText(abbStatus.getAvvisi());
				
				if( abbStatus.size()>0 ){	//Download!

					double Mb = abbStatus.getTotalSizeMb();
					sMsg = getResources().getString(R.string.tx_trovate_carte_da_aggiornare) + "\n ";
					// Size is cut to one decimal, not rounded: 12.37 Mb gives 123, then 12.3.
					sMsg += abbStatus.size() + " files = " + ((int)(Mb*10))/10.0 + "Mb";
	
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle(R.string.attenzione);
					alertDialog.setMessage(sMsg);
	
					AlertDialog alert = alertDialog.create();
				
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The confirmed status object is passed straight to the download
								// task.
								downloadInizio(abbStatus);
							}
					});
				
					alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
					});
	
					alert.show(); 
				} else { //Download completo!
		
					AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
					miaAlert.setTitle(R.string.attenzione);
					miaAlert.setMessage(R.string.tx_carte_aggiornate);
			
					AlertDialog alert = miaAlert.create();
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
					});
					alert.show(); 
				}
			}
		}
	}

	//=============================================
	@Override
	public void urlGetCompletata(String sCodiceRichiesta, String sRisultato) {
		
		if( sCodiceRichiesta==URLGET_CODE_TestAbb){
			// Second step of the chain: the login test reply is parsed, and its message and
			// dev-update flag are read from the same XML.
			boolean bOk = TMJniInterface.TMGetStatusAbbFromRemoteXML();
			final String sMsg = TMJniInterface.TMGetStatusRemoteXMLMsg();
			bDevUpd = TMJniInterface.TMGetStatusRemoteXMLDevUpd();
			  
			if( !bOk ){
				AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
				miaAlert.setTitle(R.string.attenzione);
				if( !sMsg.isEmpty() )
					miaAlert.setMessage(sMsg);
		
				AlertDialog alert = miaAlert.create();
				alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
				});
				alert.show(); 
			} else{
				// A positive expiry from the server replaces the stored one; zero or less leaves
				// it.
				int abbScad = TMJniInterface.TMGetStatusRemoteXMLAbbScad();
				if( abbScad>0 ) 
					HMPUserDefault.SaveScadenza(this, abbScad);
	
				//Scarica comunque update
				if( bDevUpd ){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle(R.string.attenzione);
					alertDialog.setMessage(sMsg);
		 
					AlertDialog alert = alertDialog.create();
				
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Confirming the development update repeats the status request
								// with bDevUpd now set.
								collegatiAlServer();
							}
					});
				
					alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
					});
		 
					alert.show(); 
				} else {
					//Update non richiesti
					String sTmpRemoteStatusFileNameXML = TMJniInterface.TMGetTmpRemoteStatusFileNameXML();
					String urlPrepared = TMJniInterface.TMGetRemoteStatusPreparedUrl(false, true /*bAllDownloadOn*/);
					// Without a dev update, the map list is requested with code GET_CARTE, whose
					// reply is handled by GetCarte.
					HMPUtilitys.urlGet(URLGET_CODE_GetCarte, urlPrepared, sTmpRemoteStatusFileNameXML, this);
				}
			}
		}
		else
			if( sCodiceRichiesta==URLGET_CODE_GetCarte ){
				GetCarte();
			}
	}

	//=============================================
	@Override
	public void urlGetProgress(double percent) {
		
		
	}

	//=============================================
	@Override
	public void urlGetErrore(String sCodiceRichiesta, String errore) {
		
		// Any failed request, of either code, only shows the error text; the screen stays open.
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
		miaAlert.setTitle(R.string.attenzione);
		miaAlert.setMessage(errore);
		
		AlertDialog alert = miaAlert.create();
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alert.show();	
	}


	//========================================
	public class CSTSplit {
		String[] elements=null;
	
		public CSTSplit(String s, String separatore) {
			String sep = new String(separatore);
		
			// These separators are regex metacharacters for String.split, so they are escaped;
			// other separators are used as given.
			if( separatore.equals("|") || separatore.equals("#") || separatore.equals(".") )
				sep = "\\" + sep;
		
			if( s!=null && s.length()>0 ){
			
				// String.split drops trailing empty strings, so a trailing separator gets a space
				// appended and the resulting last element is reset to "". For "a|b|" with "|" the
				// elements are "a", "b", "".
				boolean ultimoElementoVuoto = s.substring(s.length()-1).equals(separatore);
				if( ultimoElementoVuoto ) 
					s = s + " "; //expedient non desseable D:
			
				elements = s.split(sep);
				if( ultimoElementoVuoto )
					elements[elements.length-1] = "";
			}
		}
	
		//================================================================
		public int lenght() {
			// Null or empty input leaves elements null, so the length is 0.
			return( elements!=null ? elements.length : 0 );
		}

		//================================================================
		public String get(int id) {
		
			// Out-of-range indexes and pieces that are empty after trimming both give null.
			if( elements==null || id>=elements.length )
				return null;
			else {
				String s = elements[id].trim();
				if( s==null || s.length()<=0 )
					return null;
				return(s);
			}
		}
		
		//================================================================
		public String get(int id, String def) {
			String s = get(id);
			return( s==null ? def : s );
		}
		
		//================================================================
		public String getString(String separatore, int idStart, int idEnd) {
		
			// Joins elements idStart through idEnd with the given separator, a negative start
			// meaning 0 and a negative end meaning the last element. Null pieces add nothing but
			// keep their separator: "a", " ", "c" joined with "," give "a,,c".
			String sRet = null;
		
			if( elements==null )
				return null;
		
			if( idStart<0 ) idStart=0;
			if( idEnd<0 ) idEnd=elements.length-1;
		
			sRet = "";
			for( int i=idStart; i<=idEnd; i++ ) {
				if( i>idStart ) sRet += separatore;
				String s = get(i);
				if( s!=null ) sRet += s;
			}
			return( sRet );
		}
	
		//================================================================
		public String getString(String separatore, int idStart) {
			return getString(separatore, idStart, -1);
		}
	
		//================================================================
		public String getString(String separatore) {
			return getString(separatore, -1, -1);
		}
	}

}
