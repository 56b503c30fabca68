package it.gm.hotmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import it.gm.common.Trace;

import java.util.ArrayList;

/**
 * Static bridge to native methods. Only the preference helpers and TrkCorrenteGetAnalisi have Java
 * bodies.
 */
public class HMPJniInterface {
	
	/**
	 * Values passed as the origine argument to select the found list or the clicked list.
	 */
	public static final int HMP_OGGETTI_CERCATI 	= 0;
	public static final int HMP_OGGETTI_CLICCATI 	= 1;
		
	/**
	 * ViewGetPath receives the ordinal of these constants, so reordering them changes which folder
	 * a caller gets.
	 */
	public enum TPathFolder {
		pathBundle				,	// path della cartella Bundle dell APP (read only)
		pathDati				,	// path della cartella data dell APP (accessibile r/w)
		pathTracce				,	// path della cartella tracceGPS dell APP (accessibile r/w)
		pathPublicDocuments		,	// path della cartella Documents del device (accessibile r/w)
		pathPrivateDocuments	,	// path della cartella Documents dell APP (accessibile r/w)
		pathTemp				,	// path della cartella Temp dell APP (accessibile r/w)
		pathCache					// path della cartella Cache dell APP (accessibile r/w)
	}
	
	public native static void   ViewInit(int width, int height, float densita,
										 String lang, String pathBundle, String pathPrivateDocs,
										 String pathSharedDocs, String pathDownloadFiles,
										 String pathTemporary, String pathCache, AssetManager assetManager);
	public native static void   ViewCarica();
	public native static String ViewGetPath(int quale);
	public native static void   OnSurfaceCreated();
	public native static void   OnDrawFrame();
	
	/**
	 * Affects only later SavePref/LoadPref calls; values already stored under the previous name
	 * stay in that file.
	 */
	public static void setPrefFile(String nome) {
		PrefFileName = nome;
	}
	
	static String PrefFileName 					= "it.gm.hotmap";
	/**
	 * Requires HMPMainActivity.Get() to return a live activity. commit() writes synchronously, so
	 * the value is stored when this returns. The key and value are written to the trace log.
	 */
	public static void SavePref(String key, String val) {
		SharedPreferences prefs = HMPMainActivity.Get().getSharedPreferences(PrefFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val);
		editor.commit();
		Trace.d("CST", "SavePref: "+key+"="+val);
	}
	public static String LoadPref(String key) {
		// A missing key reads as the empty string, never null.
		return HMPMainActivity.Get().getSharedPreferences(PrefFileName, Context.MODE_PRIVATE).getString(key, "");
	}
	

	/**
	 * Parameter names, kept together with the other HMP_SP_CPS_ keys below.
	 */
	public static final String HMP_SP_CPS_SDCARD 		= "SDCARD";
	public static final String HMP_SP_CPS_HELP			= "HELP";
	
	public native static boolean GPSIsAttivo ();
	public native static void   GPSSetAttivo (boolean attivo);
	public native static void   GPSTracciaOpen (boolean tracciaSpezzata);
	public native static boolean GPSTracciaClose (Integer trkIdDb); // ritorna true se ho registrato un percorso CHMPPERCORSO_TRACCIA e lo devo postare
	public native static boolean GPSNewPosition (double longX, double latY,double quota,int tempo,double velocita,double precisione);
	
	public final static String HMP_SP_CPS_SCALA_ON 		= "SCALA_ON";
	public final static String HMP_SP_CPS_COORDINATE_ON = "COORDINATE_ON";
	public final static String HMP_SP_CPS_GPS_SEGNALA 	= "GPS_SEGNALA";
	public native static boolean ConfigParameterIsOn(String nomeParam);
	public native static void    SetConfigParameterS(String nome, String valore);
	public native static void    SetConfigParameterI(String nome, int valore);
	
	public static final int HMP_SP_CPTIPO_SWITCH  	= 0;
	public static final int HMP_SP_CPTIPO_CHECK   	= 1;
	public static final int HMP_SP_CPTIPO_STRING	= 2;
	public static final int HMP_SP_CPTIPO_BTN	   	= 3;
	public native static ArrayList<JTHMP_SP_ConfigParameter> GetConfigParameters();
	
	
	public final static String HMP_SP_CPS_TRK_NAME				= "TRK_NAME";
	public final static String HMP_SP_CPS_GPX_IMP 				= "GPX_IMP";
	public final static String HMP_SP_CPS_GPX_EXP_NOTE				= "GPX_EXP_NOTE";
	public final static String HMP_SP_CPS_TRKRTE_ARC_IMP		= "TRKRTE_ARC_IMP";
	public final static String HMP_SP_CPS_TRKRTE_ARC_REG		= "TRKRTE_ARC_REG";
	// Trail Map
	public final static String HMP_SP_CPS_TRAILMAP_LOGIN		= "TM_LOGIN";

	public native static int     GetScalaDinamica(); // scalaM
	
	public native static double  GPSGetValue(int qualeDato);
	public enum TGPSQualeValore {
		posx,
		posy,
		quota,
		velocita
	}
	public native static boolean GPSIsTargetRaggiunto(JTHMP_SP_Target target);

	public native static int Touch(int fase, int[] punti);
    public native static int Tap(int tap_x, int tap_y);
	
	public enum Touch_Fase {
		ftouchNone,
		ftouchStart,
		ftouchMove,
		ftouchEnd
	}
	
	public enum Touch_Result {
		rtouchNone,		// no action
		rtouchPan,		// pan update mappa
		rtouchZoom,		// zoom update mappa
		rtouchTap		// tap
	}
	
	public enum Tap_Result {
		tapr_Nessuno,			// tap su zone map
		tapr_SingoloOggettoTrovato,		// tap su zone cerca oggetti (oggetto trovato singolo)
		tapr_ElencoOggettiTrovati		// tap su zone cerca oggetti (elenco oggetti)
	}
	
	public native static         int ZomPiuOMeno(int nquanti);
	public native static          int mmDec2Pix(int mmDec);
	
	public native static String  WebAppGetIndex();
	public native static boolean WebAppGoMap(String nomeModulo);
	
	/**
	 * The quale argument picks the track. The Integer arguments are boxed objects, and their units
	 * are marked beside each one.
	 */
	public native static int[] TrkGetAnalisi(int quale, 
									   		 Integer dataInizio,			// UTC seconds
									   		 Integer durata_s,				// seconds
									   		 Integer lunghezza_m,			// metri
									   		 Integer qmin_m,				// metri
									   		 Integer qmax_m,				// metri
									   		 Integer dislivello_m,			// metri
									   		 Integer salite_m,				// metri
									   		 Integer discese_m				// metri
	);

	public static int[] TrkCorrenteGetAnalisi(Integer dataInizio,			// UTC seconds
									  	 Integer durata_s,				// seconds
									  	 Integer lunghezza_m,			// metri
									  	 Integer qmin_m,				// metri
									  	 Integer qmax_m,				// metri
									  	 Integer dislivello_m,			// metri
									  	 Integer salite_m,				// metri
									  	 Integer discese_m				// metri
	) {
		// A fixed quale of -1; the other arguments and their units are as in TrkGetAnalisi.
		return TrkGetAnalisi(-1, dataInizio, durata_s,lunghezza_m, qmin_m, qmax_m, dislivello_m, salite_m, discese_m);
	}                
	
	
	public native static boolean MostraOggetto(int trkRteIdDb, int dmId);
	public native static boolean MostraOggettoTrovato(int obj);
	public native static boolean IsOggettoSelezionato ();
	public native static boolean IsOggettoSelezionatoVisibile();
	public native static void    MostraOggettoSelezionato();
	
	public native static boolean GPSIsCentrato();
	public native static void    GPSSetCentrato(boolean segui);
	
	  
	// Opzioni MOSTRA
	public native static int     MostraGetNumSezioni();
	public native static int     MostraGetNumMenuSezione(int sez);
	public native static String  MostraGetMenuTitolo(int sez, int el);
	public native static boolean MostraGetMenuCheck(int sez, int el);
	public native static   boolean MostraSetMenuCheck(int sez, int el);
	
	public native static boolean IsTracciamentoIncorso ();
	
	// Viene passato l'indice (in Risultati) e viene ritornato l'url
	public native static String GetOggettoUrlScheda(int origine, int indice);
	
	public native static ArrayList<JTHMP_SP_OggettoTrovato> GetTrovatiOCliccati (int origine); //da chiamare SOLO SE SI VUOLE MANDARE LA LISTA OGGETTI DOPO UNA MODIFICA
	// Viene passato l'indice (nella lista PassaggioAnnotazioni) e viene ritornata l'annotazione o istanziato un oggetto nullo
	public native static          JTHMP_SP_RecAnnotazioni GetAnnotazione(int origine, int indice);
	
	// Salva l'annotazione con i dati passati
	public native static          boolean SaveAnnotazione (JTHMP_SP_RecAnnotazioni recAnnotazione);
	
	// Cancella l'annotazione
	public native static          boolean CancellaAnnotazione (int id);
	
	// Esporta Notes in Gpx
	public native static      boolean AnnotazioniExportGPX ();
	
	/**
	 * Tells GetTrkRte how to read indice: as a database id, or as a position in the found or
	 * clicked list.
	 */
	public enum TTrkRteGetCome {
		conIdDb				,
		conIndiceTrovati	,
		conIndiceCliccati
	}
	// Viene passato l'indice (in Risultati o dalla lista trksrted) e viene ritornata traccia
	public native static    JCHMP_SP_TrkRte GetTrkRte(TTrkRteGetCome come, int indice);
	
	// Salva la traccia con i dati passati
	public native static          boolean SaveTrkRte (JCHMP_SP_TrkRte trkRte);

	// Cancella la traccia
	public native static          boolean CancellaTrkRte (int id);

	/**
	 * quali 0 lists the recorded tracks, 1 the imported tracks and routes.
	 */
	public native static JCHMP_SP_TrkRteArray TrkRteGetRegistrazioni(int quali);
	public native static    boolean 		  TrkRteCaricaScarica(int trkRteId, int caricata);
	
	
	
	public native static ArrayList<JTHMP_SP_OggettoTrovato> EseguiRicerca (String testoDaCercare);
	
	
	
	public native static void OggettoSelezionatoReset ();
    
	public native static boolean EsportaTracceGPX (int quale);
	public native static boolean ModImportaGPX (String filename);
}
