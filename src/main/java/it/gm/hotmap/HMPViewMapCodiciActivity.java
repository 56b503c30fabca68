/*
 * Registers activation codes for the coded maps, then downloads and enables them. Static state is
 * shared with other screens: elencoMappeCodificate lists the maps, and mapCode01..03 hold the
 * codes waiting to be sent. Each map's code is saved in HMPUserDefault under that map's codice,
 * and an empty value means the map is not yet activated. On screen, a hidden check image marks a
 * map that still needs a code. OnOk verifies or registers the codes, then either opens web user
 * registration or starts the map download; onActivityResult finishes both paths and enables the
 * maps through TMSetStatoProdotto.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import it.gm.common.HMPUtilitys;
import it.gm.common.Trace;
import it.gm.tm.TMJniInterface;

import java.io.File;

public class HMPViewMapCodiciActivity extends Activity {

	/**
	 * onCreate and both SalvaCodici methods read indexes 0, 1 and 2, so the list must hold at
	 * least three maps.
	 */
	static CHMPMappeCodificateArray elencoMappeCodificate = new CHMPMappeCodificateArray();
	static String mapCode01 = "";
	static String mapCode02 = "";
	static String mapCode03 = "";

	static boolean presentView(Activity parent, int codForResult) {
		if (!mappeDaRegistrare(parent)) {
			HMPUtilitys.Alert(parent, null, "Tutte le mappe sono gi\u00e0\u00a0 state attivate");
			return false;
		} else {
			Intent myIntent = new Intent(parent, HMPViewMapCodiciActivity.class); 
			parent.startActivityForResult(myIntent, codForResult);
			return true;
		}
	}
	
	EditText fieldCarta1;
	EditText fieldCarta2;
	EditText fieldCarta3;
	ImageView map1Ok;
	ImageView map2Ok;
	ImageView map3Ok;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_view_map_codici_activity);
        
        mapCode01 = HMPUserDefault.GetString(this, elencoMappeCodificate.get(0).codice);
        mapCode02 = HMPUserDefault.GetString(this, elencoMappeCodificate.get(1).codice);
        mapCode03 = HMPUserDefault.GetString(this, elencoMappeCodificate.get(2).codice);

        fieldCarta1 = ((EditText) findViewById(R.id.campo_carta1));
        fieldCarta2 = ((EditText) findViewById(R.id.campo_carta2));
        fieldCarta3 = ((EditText) findViewById(R.id.campo_carta3));
        map1Ok = ((ImageView) findViewById(R.id.flag_carta1));
        map2Ok = ((ImageView) findViewById(R.id.flag_carta2));
        map3Ok = ((ImageView) findViewById(R.id.flag_carta3));
        
        // A map that already has a saved code shows it read-only with its check visible; otherwise
        // the field stays editable and the check is hidden.
        if (!mapCode01.isEmpty()) {
            fieldCarta1.setText(mapCode01);
            fieldCarta1.setEnabled(false);
        } else {
        	map1Ok.setVisibility(View.INVISIBLE);	
        }
        if (!mapCode02.isEmpty()) {
            fieldCarta2.setText(mapCode02);
            fieldCarta2.setEnabled(false);
        } else {
        	map2Ok.setVisibility(View.INVISIBLE);	
        }
        if (!mapCode03.isEmpty()) {
            fieldCarta3.setText(mapCode03);
            fieldCarta3.setEnabled(false);
        } else {
        	map3Ok.setVisibility(View.INVISIBLE);	
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

	/**
	 * Returns true as soon as any map lacks a saved code; an empty list yields false.
	 */
	static boolean mappeDaRegistrare(Activity parent) {
		boolean resp = false;
		for (int i=0; i<elencoMappeCodificate.size(); i++) {
	        String codice = HMPUserDefault.GetString(parent, elencoMappeCodificate.get(i).codice); 
			if (codice.length()==0) {
				resp = true;
				break;
			}
		}
		return resp;
	}
	
	void close(boolean ok) {
		Intent resultIntent = new Intent();
		setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent); 		
		finish();
	}	
	
	/**
	 * Returns true without a server call when cod is empty or the map's check is visible (already
	 * registered). Otherwise it sends the URL built by the native layer. A reply of "ok" in any
	 * case counts as success, and the code is saved only when soloVerifica is false. Any other
	 * reply is shown as a warning, and a null reply returns false with no message.
	 */
	static boolean mapCodeReg(Activity parent, String mapCode, String cod, ImageView ok, boolean soloVerifica) {
		boolean regOK = false;
		if (cod.length() > 0 && (ok == null || ok.getVisibility() == View.INVISIBLE)) {
			String urlPrepared = TMJniInterface.TMGetRegistrazioneProdottoUrl(mapCode, cod, soloVerifica);
			String retString = HMPUtilitys.callServer(parent, urlPrepared);
			if (retString != null) {
				if (retString.equalsIgnoreCase("ok")) {
					// salvataggio nelle preferences la checkcode
					if (!soloVerifica) {
						HMPUserDefault.SaveString(parent, mapCode, cod);
					}
					regOK = true;
				} else {
					String msg = retString;
					HMPUtilitys.Alert(parent, "Attenzione", msg);
				}
			}
		} else {
			regOK = true;
		}
		return regOK;
	}
	
	static boolean SalvaCodici(Activity parent) {		
		// The && chain stops at the first failing code, so later maps are not registered. Passing
		// null for the image means only an empty code skips a map.
		return mapCodeReg(parent, elencoMappeCodificate.get(0).codice, mapCode01, null, false) && 
			   mapCodeReg(parent, elencoMappeCodificate.get(1).codice, mapCode02, null, false) &&
	 		   mapCodeReg(parent, elencoMappeCodificate.get(2).codice, mapCode03, null, false);
	}
	
	boolean SalvaCodici(boolean soloVerifica) {
		return mapCodeReg(this, elencoMappeCodificate.get(0).codice, mapCode01, map1Ok, soloVerifica) &&
				   mapCodeReg(this, elencoMappeCodificate.get(1).codice, mapCode02, map2Ok, soloVerifica) &&
				   mapCodeReg(this, elencoMappeCodificate.get(2).codice, mapCode03, map3Ok, soloVerifica);
	}

	/**
	 * A valid subscription enables every product through a single call with an empty code;
	 * otherwise each map is enabled only if it has a saved code.
	 */
	static void attivaMappeCodificate(Activity parent) {
		if (TMJniInterface.TMIsAbbonamentoValido(false)) {
			TMJniInterface.TMSetStatoProdotto("", true);
		} else {
			for (int i=0; i<elencoMappeCodificate.size(); i++) {
	        	String cod = elencoMappeCodificate.get(i).codice; 
	        	boolean trovata = (HMPUserDefault.GetString(parent, cod).length() > 0);  
		    	TMJniInterface.TMSetStatoProdotto(elencoMappeCodificate.get(i).codice, trovata);
			}
		}
	}
	
	public void OnOk(View view) {
		if (fieldCarta1.getText().toString().isEmpty() &&
			fieldCarta2.getText().toString().isEmpty() &&
			fieldCarta3.getText().toString().isEmpty()) {
			HMPUtilitys.Alert(this, null, "Almeno un codice deve essere presente");
		} else {
			// Maps whose check is visible are already registered and contribute "", so mapCodeReg
			// skips them.
			mapCode01 = map1Ok.getVisibility() == View.INVISIBLE ? fieldCarta1.getText().toString() : "";
			mapCode02 = map2Ok.getVisibility() == View.INVISIBLE ? fieldCarta2.getText().toString() : "";
			mapCode03 = map3Ok.getVisibility() == View.INVISIBLE ? fieldCarta3.getText().toString() : "";
			
			// With no saved email the codes are only verified here; they are saved after web
			// registration succeeds in onActivityResult.
			boolean usrDaRegistrare = HMPUserDefault.GetEmail(this).isEmpty();
		   	if (SalvaCodici(usrDaRegistrare)) {
		   		if (usrDaRegistrare) {
			   		String urlPageReg = TMJniInterface.TMGetRegistrazioneUtenteUrl();
			   		HMPViewWebActivity.presentView(this, urlPageReg, HMPConst.VIEWWEB_REGISTRAZIONE);
		   		} else {
					// downloadMappe2 returns false when there is nothing to download, so the maps
					// are enabled and the screen closes right away; otherwise that waits for the
					// DOWNLOAD_MAP_REG result.
					if (!HMPViewMapCodiciActivity.downloadMappe2(this, HMPConst.DOWNLOAD_MAP_REG, false)) {
						attivaMappeCodificate(this);
						close(true);
					}
		   		}
		   	}
		}
	}
	
	public void OnAnnulla(View view) {
		close(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == HMPConst.DOWNLOAD_MAP_REG) {
			if (resultCode == Activity.RESULT_OK) { 
				HMPJniInterface.ViewCarica();
				attivaMappeCodificate(this);
				close(true);
			}
		}
		if (requestCode == HMPConst.VIEWWEB_REGISTRAZIONE) {
			if (resultCode == Activity.RESULT_OK) { 
				if (HMPViewWebActivity.webReturnedData.indexOf("OK_REG") >= 0) {
					String[] parametri = HMPViewWebActivity.webReturnedData.split(","); 
					if (parametri.length >= 2) {
						String email = parametri[1];
						HMPUserDefault.SaveEmail(this, email);
						if (parametri.length >= 3) {
							int scadenza = Integer.valueOf(parametri[2]);
							HMPUserDefault.SaveScadenza(this, scadenza);
						}				
					}
				}
				
				// An email can be present here even without OK_REG if one was saved earlier. The
				// static SalvaCodici uses the codes kept from OnOk, and the download is attempted
				// whatever it returns.
				if (!HMPUserDefault.GetEmail(this).isEmpty()) {	
					SalvaCodici(this);	
					if (!HMPViewMapCodiciActivity.downloadMappe2(this, HMPConst.DOWNLOAD_MAP_REG, false)) {
						close(true);
					}
				}
			}
		}
	}

	/**
	 * Builds pairs of server URL and local path for the map files. Each listed code from ERE01 to
	 * ERE03 adds two .rss files, and other codes add nothing. Files already on disk are then
	 * dropped, and null is returned when the list ends up empty.
	 */
	public static HMPDownladFilesArray getMappeDaScaricare(Activity parent, boolean comeSeFosseAbbonato) {
		String file;
		HMPDownladFilesArray downFiles = new HMPDownladFilesArray();
		String server = "http://www.mapserver.example/tm80/sentierire/";
		String folder = HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathBundle.ordinal())+"/map/";
		// se ha abb scarica tutte le carte, altrimenti solo le carte registrate
 		boolean abbonato = comeSeFosseAbbonato || TMJniInterface.TMIsAbbonamentoValido(false);
        for (int i=0; i<elencoMappeCodificate.size(); i++) {
        	String cod = elencoMappeCodificate.get(i).codice; 
        	// With a subscription, or with comeSeFosseAbbonato, every map is listed; otherwise
        	// only maps with a saved code are.
        	boolean mappeDaMetterInLista = abbonato || (HMPUserDefault.GetString(parent, cod).length() > 0);
        	if (mappeDaMetterInLista) {
        		if (cod.equalsIgnoreCase("ERE01")) {
        			file = "03A01001A.rss"; 				downFiles.addFile(server+file, folder+file); 
        			file = "03A01001B.rss"; 				downFiles.addFile(server+file, folder+file);
        		} else if (cod.equalsIgnoreCase("ERE02")) {
        			file = "03A01002A.rss"; 				downFiles.addFile(server+file, folder+file); 
        			file = "03A01002B.rss"; 				downFiles.addFile(server+file, folder+file);
        		} else if (cod.equalsIgnoreCase("ERE03")) {
        			file = "03A01003A.rss"; 				downFiles.addFile(server+file, folder+file); 
        			file = "03A01003B.rss"; 				downFiles.addFile(server+file, folder+file);
        		}
        	}   		
        }
        
		// toglie i files che già esistono
		for (int i=downFiles.size()-1; i>=0; i--) {
			// The loop walks backwards so that remove(i) does not shift the entries still to be
			// checked.
			File myFile = new File(downFiles.get(i).fileSave);
			if (myFile.exists()) {
				downFiles.remove(i);
			}								
		}
        
		if (downFiles.size() == 0) {
			downFiles = null;
		} else {
			Trace.d("mappe da scaricare: "+downFiles.size()+"(abb="+abbonato+")");
		}
		return downFiles;
	}

	/**
	 * Returns true only when a download activity was actually started; its result arrives under
	 * codResult.
	 */
	public static boolean downloadMappe2(Activity parent, int codResult, boolean soloPrimaVolta) {
		HMPDownladFilesArray downFiles = getMappeDaScaricare(parent, false); 
		return downFiles != null ? HMPDownloadActivity.presentView(parent, codResult, downFiles) : false;
	}

 
}
