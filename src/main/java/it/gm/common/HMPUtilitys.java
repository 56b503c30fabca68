/*
 * Network and dialog helpers. urlGet starts one background request at a time through the shared
 * urlGetAsync task. That task either streams the response into a file, reporting fractional
 * progress, or collects it as text. On the UI thread it then clears the shared slot and calls the
 * receiver with the result or the error. callServer instead does a blocking GET on the calling
 * thread and shows a dialog on failure. regEsiste, checkIsAbbonato and sendPassword build URLs
 * through TMJniInterface, send them with callServer and turn the short server replies into a
 * boolean and Alert dialogs.
 */
package it.gm.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.StrictMode;

import it.gm.hotmap.HMPInterfacciaUrlGet;
import it.gm.hotmap.HMPUserDefault;
import it.gm.hotmap.R;
import it.gm.tm.TMJniInterface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HMPUtilitys {
	
	/**
	 * The task now running, or null when idle; urlGet sets it and onPostExecute clears it, and
	 * only a null slot lets a new urlGet start.
	 */
	static UrlGetAsync urlGetAsync;
	
	/**
	 * Synchronous download of surl into file_dst in 4096-byte chunks. Returns true only after the
	 * whole body is written, and false on a malformed URL or any I/O failure; a file created
	 * before the failure remains partly written.
	 */
	static boolean downladXMLFile(String surl, String file_dst) {
		final int BUFFER_SIZE = 4096;
       
        try {
               URL url = new URL(surl);
               HttpURLConnection urlConnection;
               urlConnection = (HttpURLConnection) url.openConnection();
               urlConnection.setRequestMethod("GET");
               // no request body: on Android an output turns the GET into a POST
               urlConnection.setDoOutput(false);

               //richiedi connessione
               urlConnection.connect();

               //Creo un nuovo file da salvare
               File file = new File(file_dst);
               // Opening the output truncates any existing file at file_dst before a single byte
               // has been read.
               FileOutputStream fileOutput = new FileOutputStream(file);
               InputStream inputStream = null;
               try {
                     inputStream = urlConnection.getInputStream();
                     byte[] buffer = new byte[BUFFER_SIZE];
                     int bufferLength = 0;

                     //Leggi i dati dal buffer e scrivili sul file
                     while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                           fileOutput.write(buffer, 0, bufferLength);
                     }
               } finally {
                     //Chiudi i flussi e la connessione
                     fileOutput.close();
                     // inputStream is still null if getInputStream threw, hence the check; the
                     // connection is released on every path.
                     if (inputStream != null) inputStream.close();
                     urlConnection.disconnect();
               }
               return true;
        } catch (MalformedURLException e) {
               e.printStackTrace();
        } catch (IOException e) {
               e.printStackTrace();
        }
        return false;
	}
	
	/**
	 * Starts a text GET whose body goes to the receiver. Returns false and does nothing if a
	 * request is already running, so callers must retry after their receiver has been called.
	 */
	static boolean urlGet(String codiceRichiesta, String urlRichiesta, HMPInterfacciaUrlGet ricevitore) {
		boolean res = true;
		if (urlGetAsync == null) {
			// The inner task needs an enclosing instance, which is why a throwaway HMPUtilitys
			// object is created.
			urlGetAsync = new HMPUtilitys().new UrlGetAsync(codiceRichiesta, ricevitore);
			urlGetAsync.execute(urlRichiesta);
		} else {
			res = false;
		}
		return res;
	}

	/**
	 * Same as the text urlGet, but saves the body to fileDst; a null or empty fileDst makes the
	 * task read text instead.
	 */
	public static boolean urlGet(String codiceRichiesta, String urlRichiesta, String fileDst, HMPInterfacciaUrlGet ricevitore) {
		boolean res = true;
		if (urlGetAsync == null) {
			urlGetAsync = new HMPUtilitys().new UrlGetAsync(codiceRichiesta, fileDst, ricevitore);
			urlGetAsync.execute(urlRichiesta);
		} else {
			res = false;
		}
		return res;
	}

	/**
	 * Runs one request off the UI thread. doInBackground fills either the file or out, or sets
	 * errore, and onPostExecute turns that into one receiver callback.
	 */
	private class UrlGetAsync extends AsyncTask<String, String, Void> {
		StringBuilder out;
		String errore;
		String codiceRichiesta;
		HMPInterfacciaUrlGet ricevitore;
		String fileDst;

		UrlGetAsync(String codiceRichiesta, String fileDst, HMPInterfacciaUrlGet ricevitore) {
			this.codiceRichiesta = codiceRichiesta;
			this.ricevitore = ricevitore;
			this.fileDst = fileDst;
			out = null;
			errore = null;
		}
		
		/**
		 * Text-only variant; fileDst, out and errore keep their default null.
		 */
		UrlGetAsync(String codiceRichiesta, HMPInterfacciaUrlGet ricevitore) {
			this.codiceRichiesta = codiceRichiesta;
			this.ricevitore = ricevitore;
		}

		@Override
		protected void onPreExecute(){ }

		@Override
		protected Void doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lenghtOfFile = conexion.getContentLength();

				// A double so that progressRead/lenghtOfFile is a fraction: for a 10000-byte body,
				// the first 4096-byte read reports 0.4096.
				double progressRead = 0;
				
				// Choosing file or text mode depends only on fileDst being non-empty.
				if ((fileDst != null) && (fileDst.length() > 0)) {
					//Creo un nuovo file da salvare
					File file = new File(fileDst);
					FileOutputStream fileOutput = new FileOutputStream(file);
					
					InputStream inputStream = null;
					try {
						inputStream = conexion.getInputStream();
						byte[] buffer = new byte[4096];
						int bufferLength = 0;

				        //Leggi i dati dal buffer e scrivili sul file
				        while ((bufferLength = inputStream.read(buffer)) > 0 ) {
				        	fileOutput.write(buffer, 0, bufferLength);
				        	progressRead += bufferLength;

				        	// getContentLength gives -1 when the server sends no length, and then
				        	// no progress is reported; the guard also avoids division by zero.
				        	// urlGetProgress runs on the background thread, not through
				        	// publishProgress.
				        	if (lenghtOfFile > 0) {
				        		ricevitore.urlGetProgress(progressRead/lenghtOfFile);
				        		
				        	}
				        }
					} finally {
						fileOutput.close();
						if (inputStream != null) inputStream.close();
					}
					return null;
				} else {
					// Text mode reads line by line and appends with no separator, so newlines are
					// dropped: "a\nb" arrives as "ab".
					InputStream inputStream = new BufferedInputStream(url.openStream());
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						out = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							out.append(line);
						}
					} finally {
						inputStream.close();
					}
					return null;
				}
			}
			catch (Exception e) {
				// Any failure, including a malformed URL or an unwritable file path, ends up in
				// errore, and onPostExecute then reports only the error.
				Trace.e("CST - ANDRO_ASYNC errore", e.toString());
				errore = e.toString();
			}
			return null;
		}

        @Override
        protected void onPostExecute(Void unused) {
        	// Cleared before the callback so the receiver can start another urlGet from inside it.
        	urlGetAsync = null;
    		if (errore != null) {
    			ricevitore.urlGetErrore(codiceRichiesta, errore);
    		} else {
    			// File downloads leave out null, so their completion reports an empty string.
    			ricevitore.urlGetCompletata(codiceRichiesta, out != null ? out.toString() : "");
    		}
        }
	}
	
	/*
	 * Recupera il contenuto restituito da una chiamata di tipo GET al server specificato in surl
	 * @param	context		contesto di lavoro
	 * @param	surl		url da chiamare
	 * @return	risposta del server (String)
	 * 			se fallisce ritorna null
	 */
	public static String callServer (Context context, String surl) {
		// Starts empty but is returned only on HTTP 200; every other path falls through to the
		// alert and returns null.
		String retString = "";
		try {
			// Allows network access on the calling thread so this blocking call is not rejected by
			// StrictMode on the UI thread; the relaxed policy stays on that thread afterwards.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy);
			
			URI u = new URI(surl);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(u));
			StatusLine statusLine = response.getStatusLine();
			// Only 200 counts as success. For any other status the body stream is closed to
			// release the connection, and the call is treated as failed.
			if(statusLine.getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// ByteArrayOutputStream.toString decodes with the platform default charset.
				retString = out.toString();
				return retString;
			} else{
				//Closes the connection.
				response.getEntity().getContent().close();
			}
		} catch (IOException e) {
			if (e != null)
				Trace.d(e.toString());
		} catch (Exception e) {
			if (e != null)
				Trace.d(e.toString());
		}
		// Reached on a non-200 status or any exception. The int Alert skips a 0 id, so the failure
		// text appears as the dialog title with no message.
		Alert(context, R.string.msg_collegamento_fallito, 0);
		
		return null;
	}
	
	
	/**
	 * Elabora i testi contenuti nel file strings.xml ottenendo il testo dalla risorsa specificata da name
	 * @param context
	 * @param name		nome della risorsa ad esempio "Calcio a 5" viene trasformata in stringa "calcio_a_5"
	 * @return			ritorna lo string della risorsa
	 */
	public static String GetResourceStringOfName(Context context, String name) {
		// Falls back to name itself when no matching resource exists.
		String retString = name;
		if (name == null) {
			Trace.ww("CST", "GetResourceStringOfName: name null");
			retString = "";
		} else {
		    // Lowercases with the English locale so the key does not depend on the device
		    // language: "Calcio a 5" becomes "calcio_a_5".
		    String stringValue = name.toLowerCase(Locale.ENGLISH).replace(" ", "_");
			int resId = context.getResources().getIdentifier(stringValue, "string", context.getPackageName());
			// getIdentifier returns 0 when no string resource has that name.
			if (resId != 0) {
				retString = (String) context.getResources().getText(resId);
			}
		}
		return retString;
	}
	

	/**
	 * Verifica se is utente e registrato
	 * @param	context		contesto di lavoro
	 * @param	email		email dell'utente
	 * @param	psw			password
	 * @param	abbScad		scadenza abbonamento
	 * @return	true se registrato, ssltrimenti false
	 */
	public static boolean regEsiste(Context context, String email, String psw, CSTInteger abbScad) {
		boolean retCode = false;
		// A null or empty email returns false without contacting the server.
		if (email != null && !email.isEmpty()) {
			String url = TMJniInterface.TMGetRegistrazioneUtenteCheckUrl(email, psw);
			String retString = callServer(context, url);
			// A null reply (callServer has already shown its failure dialog) or "no" gives false
			// with no further dialog.
			if (retString == null || retString.equalsIgnoreCase("no")) {
				;
			} else if (retString.equalsIgnoreCase("ok")) {
					retCode = true;
			} else {
				// A reply such as "ok,42" means registered and stores 42 in abbScad; a non-numeric
				// second part makes parseInt throw NumberFormatException out of this method.
				String[] sParti = retString.split(",");
				if ((sParti.length > 1) && (sParti[0].equalsIgnoreCase("ok"))) {
					retCode = true;
					abbScad.set(Integer.parseInt(sParti[1]));
				} else {
					// Known error codes are replaced by readable messages; any other reply is
					// shown to the user exactly as received.
					if (retString.equalsIgnoreCase("no_email")) {
						retString = "EMail errata";
					} else if (retString.equalsIgnoreCase("no_psw")) {
						retString = "Password errata! Se non la ricordi richiedila";
					}
					if (retString != null) {
						Alert(context, retString, null);
					}
				}
			}
		}
		return retCode;
	}


	public static boolean checkIsAbbonato(ContextWrapper context) {
		boolean retCode = false;
	
		// GetEmail's result is used with no null check, so it must return a string, empty when no
		// user is stored.
		String utenteEmail = HMPUserDefault.GetEmail(context);
		if (utenteEmail.length() != 0) {
			// Queries with an empty password.
			String url = TMJniInterface.TMGetRegistrazioneUtenteCheckUrl(utenteEmail, "");
			String retString = callServer(context, url);
			Trace.d("checkIsAbbonato: " + retString);
			// Only "abb" means subscribed here; "ok" and "no" both give false with no dialog.
			if (retString == null || retString.equalsIgnoreCase("ok") || retString.equalsIgnoreCase("no")) {
				;
			} else if (retString.equalsIgnoreCase("abb")) {
				retCode = true;
			} else {
				// Only "no_email" is rewritten; any other reply is shown as received.
				if (retString.equalsIgnoreCase("no_email")) {
					retString = "EMail errata";
				};
				if (retString != null) {
					Alert(context, retString, null);
				}
			}
		}
		return retCode;
	}
	

	/**
	 * Richiede password al server, la password verrà spedita all'indirizzo mail indicato
	 * @param	context		contesto di lavoro
	 * @param	email		email dell'utente
	 * @return	true se la password è stata inviata, ssltrimenti false
	 */
	public static boolean sendPassword(Context context, String email) {
		boolean retCode = false;

		// Unlike regEsiste, email is not checked before the request is sent.
		String url = TMJniInterface.TMGetRegistrazioneUtenteSendPasswordUrl(email);
		String retString = callServer(context, url);
		if (retString == null || retString.equalsIgnoreCase("no")) {
			;
		} else if (retString.equalsIgnoreCase("ok")) {
			// Success is confirmed to the user with a dialog as well as the true result.
			retString = "Password inviata";
			retCode = true;
			Alert(context, retString, null);
		} else {
			if (retString.equalsIgnoreCase("no_email")) {
				retString = "EMail errata";
			} else if (retString.equalsIgnoreCase("no_psw")) {
				retString = "Password errata! Se non la ricordi richiedila";
			}
			if (retString != null) {
				Alert(context, retString, null);
			}
		}
		return retCode;
	}
	

	/**
	 * Builds the dialog and shows it at once, so it must be called on the UI thread with a Context
	 * that can host dialogs. A null button label leaves that button out, and the No button only
	 * dismisses the dialog.
	 */
	public static void Alert(Context context, String alertTitolo, String alertMessage, String alertBtnOk, String alertBtnNo, android.content.DialogInterface.OnClickListener listenerOk) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	
		// Default title, replaced below unless alertTitolo and alertMessage are the same
		// reference. Alert(context, msg, null) uses msg as the title, while passing null for both
		// keeps the default.
		alertDialogBuilder.setTitle("Avviso");
		if (alertMessage != alertTitolo)
			alertDialogBuilder.setTitle(alertTitolo);
		if (alertMessage != null)
			alertDialogBuilder.setMessage(alertMessage);
		if (alertBtnOk != null) {
			alertDialogBuilder.setPositiveButton(alertBtnOk, listenerOk);
		}
		if (alertBtnNo != null) {
			alertDialogBuilder.setNeutralButton(alertBtnNo,null);
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Resource-id variant: an id of 0 or below counts as absent, and unlike the String version
	 * there is no default title.
	 */
	public static void Alert(Context context, int alertTitolo, int alertMessage, int alertBtnOk, int alertBtnNo, android.content.DialogInterface.OnClickListener listenerOk) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	
		if (alertTitolo > 0)
			alertDialogBuilder.setTitle(alertTitolo);
		if (alertMessage > 0)
			alertDialogBuilder.setMessage(alertMessage);
		if (alertBtnOk > 0)
			alertDialogBuilder.setPositiveButton(alertBtnOk, listenerOk);
		if (alertBtnNo > 0)
			alertDialogBuilder.setNeutralButton(alertBtnNo,null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Convenience form with an "Ok" positive button and no listener.
	 */
	public static void Alert(Context context, String alertTitolo, String alertMessage) {
		Alert(context, alertTitolo, alertMessage, "Ok", null, null);
	}

	/**
	 * As above, but listenerOk runs when Ok is pressed.
	 */
	public static void Alert(Context context, String alertTitolo, String alertMessage, android.content.DialogInterface.OnClickListener listenerOk) {
		Alert(context, alertTitolo, alertMessage, "Ok", null, listenerOk);
	}

	/**
	 * Resource-id form using R.string.ok for the button; 0 for the No button leaves it out.
	 */
	public static void Alert(Context context, int alertTitolo, int alertMessage) {
		Alert(context, alertTitolo, alertMessage, R.string.ok, 0, null);
	}

	public static void Alert(Context context, int alertTitolo, int alertMessage, android.content.DialogInterface.OnClickListener listenerOk) {
		Alert(context, alertTitolo, alertMessage, R.string.ok, 0, listenerOk);
	}

}
