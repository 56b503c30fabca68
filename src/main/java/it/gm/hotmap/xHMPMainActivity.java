/*
 * Runs the main map screen: it builds the layout, connects location updates, the orientation
 * sensor and text-to-speech, and sends button, key and menu actions to HMPJniInterface.
 * HMPJniInterface holds the GPS, centring, tracking, selection and config state, and
 * aggiornaInterfaccia reads that state back to set button images and visibility. onResume does
 * one-time startup on first open, then starts the listeners and the periodic checks; onPause stops
 * them again. Each accepted position refreshes the map, the coordinate text and the spoken target
 * alerts. onActivityResult chains the login, map activation and download screens by request code,
 * and most branches end in apriViewSecondarie.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gm.common.Const;
import it.gm.common.HMPUtilitys;
import it.gm.common.Trace;
import it.gm.tm.TMDownloadActivity;
import it.gm.tm.TMJniInterface;

import java.util.Date;

public class xHMPMainActivity extends Activity implements LocationListener, SensorEventListener, TextToSpeech.OnInitListener {

	/**
	 * When set, the next onResume calls finish(); the rest of onResume still runs in that call.
	 */
	public static boolean            ExitApp = false;
    /**
     * Stays 1.0 until setDisplayDensity is called; nothing in this class reads it.
     */
    private static float 			 displayDensity=1.0f;
	/**
	 * Set by onCreate and by SetTemporaryMainActivity. GetContext dereferences it, so it throws
	 * NullPointerException if neither has run yet.
	 */
	private static Activity 		 m_act = null;

	static void SetTemporaryMainActivity( Activity a )
	{
		// Replaces the shared reference; the next onCreate of this class sets it back to that new
		// instance.
		m_act = a;
	}
	public static Activity Get()
	{
		return m_act;
	}
	public static Context GetContext()
	{
		return m_act.getApplicationContext();
	}

	private HMPSurfaceView 			mGLSurfaceView;
	private LocationManager 		lm;
	private SensorManager			sm;
	Sensor 							orientometer;
	/**
	 * Last heading drawn on the compass, taken from values[0] of the orientation sensor. It starts
	 * at 0, so the first reading animates from 0.
	 */
	float							bussolaPre = 0.0f;

	/**
	 * The on/off state the user asked for through btnGps. gpsStartStop compares it with the native
	 * GPSIsAttivo and only changes the native side when they differ.
	 */
	boolean gpsAcceso = false;
	ImageButton btnSelezione = null;
	ImageButton btnGps = null;
	ImageButton btnGpsCentrato = null;
	ImageButton btnTraccia = null;
	ImageButton btnTracciamento = null;
	ImageButton btnWebApp = null;
	ImageButton btnBussola = null;
	TextView txCoordinate = null;
	HMPViewScala areaScala = null;
	HMPViewBussola areaBussola = null;
	LinearLayout main_Menu = null;
	boolean bBussolaVisibile = false;
	/**
	 * Becomes true once checkWebApp finds the web app in the assets. It makes btnWebApp visible,
	 * lets btnWebAppTap open the view, and makes onDestroy close that activity.
	 */
	boolean webAppController = false;
	private TextToSpeech tts = null;


	/**
	 * onCreate inflates this layout and then looks up every view ID below in it. An overriding
	 * layout must contain them all, or later calls on the null views throw.
	 */
	protected int getLayout() {
		return R.layout.hmp_activity_main;
	}
	/**
	 * 0 means no logo; any other value is set on imageView1 in onCreate.
	 */
	protected int getResourceLogo() {
		return 0;
	}


	/**
	 * Limits the startup block in onResume to the first resume of each instance.
	 */
	boolean bOpenPrimaVolta = true;
	
	
	// Operazioni cicliche

	final int OPERAZIONE_PERIODICA_CHECKABB = 1;
	/**
	 * These codes select the timer in isMomentoDiEseguireOperazionePeriodica; any other code makes
	 * it return true at once.
	 */
	final int OPERAZIONE_PERIODICA_DOWNLOAD_SOSPESI = 2;

	/**
	 * Next due time in seconds since the epoch; 0 means not scheduled yet, so the first call
	 * schedules it.
	 */
	long	tPerCheckAbbonamento = 0;
	long	tPerDownloadSospesi = 0;
	/**
	 * Delays the first check of each kind by this many seconds from the first call, instead of
	 * running it on the first resume.
	 */
	final long	dtRinvioPrimoControllo = 300;			// 5 min
	final long	dtPerCheckAbbonamento = 60 * 60 * 6;	// 6 ore
	final long	dtPerDownloadSospesi = 60 * 15;			// 15 min


	
	// Costruttore
	public xHMPMainActivity() {
		super();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		// imposta package name e application is debuggable
		Const.setDebuggable((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		Const.setPackageName(getApplicationContext().getPackageName());

		// Set before setContentView, so the shared reference is already this activity while the
		// custom views are inflated.
		m_act = this;

		// Window features must be requested before setContentView; Android throws if this comes
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());

		mGLSurfaceView = (HMPSurfaceView) findViewById(R.id.glsurfaceview);

		btnSelezione = (ImageButton) findViewById(R.id.btn_selezione);		// toggle
		btnGps = (ImageButton) findViewById(R.id.btn_gps);					// toggle
		btnGpsCentrato = (ImageButton) findViewById(R.id.btn_centra);		// action
		btnTraccia = (ImageButton) findViewById(R.id.btn_traccia);			// toggle
		btnTracciamento = (ImageButton) findViewById(R.id.btn_logtrk);		// action
		btnWebApp = (ImageButton) findViewById(R.id.btn_guida);
		btnBussola = (ImageButton) findViewById(R.id.btn_bussola);			// toggle
		txCoordinate = (TextView) findViewById(R.id.tx_coordinate);			// toggle
		areaScala = (HMPViewScala)findViewById(R.id.areaScala);
		areaBussola = (HMPViewBussola) findViewById(R.id.areaBussola);
		main_Menu = (LinearLayout)findViewById(R.id.mainMenu);
		
		if (getResourceLogo()!=0){
			ImageView imgLogo = (ImageView) findViewById(R.id.imageView1);
			imgLogo.setImageResource(getResourceLogo());
		}

		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The heading source for the compass; it is only registered while the compass is visible.
		orientometer = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// The engine starts asynchronously with this activity as listener. It can only speak after
		// onInit has reported SUCCESS.
		tts = new TextToSpeech(this, this);
	}
	@Override
	protected void finalize() throws Throwable {
		Trace.d("Finalize Main");
		super.finalize();
	}
	@Override
	public void onDestroy(){
			// Closes the web app activity, stops the listeners and shuts down speech before
			// super.onDestroy. It then ends the whole process with System.exit(0).
			Trace.d("Destroy Main");
			if( webAppController ){
				HMPViewWebAppActivity.finishWebAppActivity();
			}
			// With false, GPS updates are still kept while tracking or GPS_SEGNALA approach alerts
			// are on.
			GPSListenerStartStop(false);
			BussolaListenerStartStop(false);
			if( tts!=null ){
				tts.stop();
				tts.shutdown();
			}
			super.onDestroy();

			Trace.d("Destroy. Main");
	
		System.runFinalizersOnExit(true);
		System.exit(0);
		
			Trace.d("Destroy.. Main");
	}

	protected void onPause() {
		super.onPause();
		// Pauses GL rendering. The GPS listener stays registered if tracking or approach alerts
		// are active, so positions keep arriving in the background.
		mGLSurfaceView.onPause();
		GPSListenerStartStop(false);
		BussolaListenerStartStop(false);
	}

	protected void onResume() {
		super.onResume();
		if (ExitApp)
		    finish();
		// solo alla prima apertura
		if (bOpenPrimaVolta) {
			// Cleared before the startup steps, so a return inside this block still counts as the
			// first open.
			bOpenPrimaVolta = false;

			// per trailmap senza fare nulla
			if( _TRAILMAP() ){
				// On this path the first resume also skips the surface resume, the interface
				// refresh, listener start and periodic checks; later resumes run them.
				return;
			}
			
			if (_EMAILREG())
				HMPUserDefault.aggiornaScadenzaAbbonamento(this);
			if (_MAPREG())
				HMPViewMapCodiciActivity.attivaMappeCodificate(this);
			// Runs after the subscription and map steps, so any registration question or web app
			// view opens on top of a refreshed state.
			apriViewSecondarie();
		}
		mGLSurfaceView.onResume();
		aggiornaInterfaccia();
		// Starts updates only if native GPS is active; otherwise this call takes the stop branch.
		GPSListenerStartStop(true);
		BussolaListenerStartStop(true);
		controlliPeriodici();
	}
	
	/**
	 * Overridable switches; in this class each returns false, which disables TrailMap sync, email
	 * registration and coded maps.
	 */
	public boolean _TRAILMAP(){
		return false;
	}
	public boolean _EMAILREG(){
		return false;
	}
	public boolean _MAPREG(){
		return false;
	}
	
	boolean apriViewSecondarie(){
		// Returns true when it opened a view. The registration question wins over the web app;
		// otherwise the web app check runs until it succeeds once.
		boolean bRet = false;
		if(_EMAILREG() && HMPUserDefault.GetEmail(this).isEmpty()){
			// email non settata, richiama login con apertura domanda registrazione
			HMPViewLoginRegDomandaActivity.presentView(this, HMPConst.LOGIN_REG_DOMANDA);
			bRet = true;
		
		}
		else if( !webAppController ){
			// Assets are only checked while no web app has been found. Once the flag is true,
			// later calls neither recheck nor reopen the view.
			webAppController = HMPViewWebAppActivity.checkWebApp(this.getAssets());
			if( webAppController ){
				// Apro la view
				btnWebAppTap(null);
				bRet = true;
			}
		}
		return bRet;
	}
	
	
	/**
	 * For example, a first call at t=1000 schedules 1300 and returns false. A call at t=1300
	 * reschedules to 1300+21600=22900 and returns true. The timer is advanced even if the caller
	 * then shows nothing.
	 */
	boolean isMomentoDiEseguireOperazionePeriodica(int perCosa){
		boolean bRet = false;
		// Milliseconds are divided down to seconds to match the intervals.
		long tCurrent = ( new Date()).getTime()/1000;
		switch (perCosa) {
		case OPERAZIONE_PERIODICA_CHECKABB:
			if( tPerCheckAbbonamento==0 )
				tPerCheckAbbonamento=tCurrent+dtRinvioPrimoControllo;
			if( tPerCheckAbbonamento<=tCurrent ){
				tPerCheckAbbonamento=tCurrent+dtPerCheckAbbonamento;
				bRet = true;
			}
			break;
		case OPERAZIONE_PERIODICA_DOWNLOAD_SOSPESI:
			if( tPerDownloadSospesi==0 )
				tPerDownloadSospesi=tCurrent+dtRinvioPrimoControllo;
			if( tPerDownloadSospesi<=tCurrent ){
				tPerDownloadSospesi=tCurrent+dtPerDownloadSospesi;
				bRet = true;
			}
			break;
		default:
			bRet = true;
			break;
		}
		return bRet;
	}
	
	/**
	 * Runs on every resume. With both flags on, an empty email returns early and also skips the
	 * download check below; so does showing the subscription dialog.
	 */
	void controlliPeriodici(){
		String sTitolo = "Attenzione";
		
		if( _EMAILREG() && _MAPREG() ){
			// Verifica se loggato
			if( HMPUserDefault.GetEmail(this).isEmpty() )
				return;
			// Abbonato ma non loggato
			if( isMomentoDiEseguireOperazionePeriodica(OPERAZIONE_PERIODICA_CHECKABB)
					&& HMPViewMapCodiciActivity.getMappeDaScaricare(this, true) != null
					&& !HMPUserDefault.isLoggato(this)
					&& HMPUtilitys.checkIsAbbonato(this) ){
				// The anonymous listener needs a final reference to this activity.
				final xHMPMainActivity activity = this;
				new AlertDialog.Builder(this)
				.setTitle("Abbonato")
				.setMessage("Risulta che ti sei abbonato. Vuoi fare il login per utilizzare tutte le carte?")
				.setPositiveButton("Si", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Its result comes back to onActivityResult under LOGIN_RESULT.
						HMPViewLoginRegActivity.presentView(activity, HMPConst.LOGIN_RESULT);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setIcon(android.R.drawable.ic_dialog_info).show();
				return;
			}
		}
					
		// Controllare se ci sono mappe da scaricare
		if( isMomentoDiEseguireOperazionePeriodica(OPERAZIONE_PERIODICA_DOWNLOAD_SOSPESI)
				&& HMPViewMapCodiciActivity.getMappeDaScaricare(this, false) != null ){
			final xHMPMainActivity activity = this;
			new AlertDialog.Builder(this)
			.setTitle(sTitolo)
			.setMessage("Completo lo scaricamento delle mappe?")
			.setPositiveButton("Si", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Progress comes back to onActivityResult under DOWNLOAD_MAP_REG, where the
					// view is reloaded on success.
					HMPViewMapCodiciActivity.downloadMappe2(activity, HMPConst.DOWNLOAD_MAP_REG, true);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setIcon(android.R.drawable.ic_dialog_info).show();
		}
	}	

	@Override
	public void onBackPressed() {
		// ignora Back!!
		return;
	}

	
	public static void setDisplayDensity(float dd){
		displayDensity = dd;
	}
	public static float getDisplayDensity(){
		return displayDensity;
	}
	public void GPSListenerStartStop( boolean bResume){
		// Registers this listener with both the "gps" and "network" providers, every 1000 ms or 5
		// m at most. A second registration of the same listener replaces the first.
		if (lm != null) {
			if( bResume && isGpsAttivo() ){
				lm.requestLocationUpdates("gps", 1000L, 5.0f, this);
				lm.requestLocationUpdates("network", 1000L, 5.0f, this);
				Trace.d("GPS", "location start");
			}
			else if( !isTracciamentoAttivo() && !isGpsAvvicinamentoAttivo()){
				lm.removeUpdates(this);
				Trace.d("GPS", "location stop");
			}
    	}
	}
	
	public void BussolaListenerStartStop( boolean bResume){
		if (sm != null) {
			// Any other case unregisters this listener from every sensor, so hiding the compass
			// stops the orientation events.
			if( bResume && bBussolaVisibile ){
				sm.registerListener(this, orientometer, SensorManager.SENSOR_DELAY_NORMAL);
				Trace.d("GPS", "bussola start");
			}
			else{
				sm.unregisterListener(this);
				Trace.d("GPS", "bussola stop");
			}
        }
	}

	void aggiornaInterfaccia(){
		// Everything is read fresh from the native side on each call. The centring and track
		// buttons only show while GPS is on; the coordinates also need COORDINATE_ON, and the
		// scale is hidden unless SCALA_ON is on.
		boolean bGps, bGpsCentrato, bTracciamento;
		bGps=isGpsAttivo();
		bGpsCentrato=isGpsCentrato();
		bTracciamento = isTracciamentoAttivo();
		btnGps.setImageResource(bGps?R.drawable.btn_gps:R.drawable.btn_gps_spento);
		btnGpsCentrato.setImageResource(bGpsCentrato?R.drawable.btn_gps_centrato:R.drawable.btn_gps_centrato_spento);
		btnGpsCentrato.setVisibility(bGps?View.VISIBLE:View.INVISIBLE);
		btnTraccia.setImageResource(bTracciamento?R.drawable.btn_track:R.drawable.btn_track_spento);
		btnTraccia.setVisibility(bGps?View.VISIBLE:View.INVISIBLE);
		btnTracciamento.setVisibility(bTracciamento?View.VISIBLE:View.INVISIBLE);
		btnSelezione.setVisibility(selezioneIsPresente()?View.VISIBLE:View.INVISIBLE);
		btnWebApp.setVisibility(webAppController?View.VISIBLE:View.INVISIBLE);
		btnBussola.setImageResource(bBussolaVisibile?R.drawable.btn_bussola:R.drawable.btn_bussola_spento);
		areaBussola.setVisibility(bBussolaVisibile?View.VISIBLE:View.INVISIBLE);
		txCoordinate.setVisibility(isGpsAttivo() && HMPJniInterface.ConfigParameterIsOn("COORDINATE_ON")?View.VISIBLE:View.INVISIBLE);
		areaScala.setVisibility(!HMPJniInterface.ConfigParameterIsOn("SCALA_ON")?View.INVISIBLE:View.VISIBLE);
	}
	

	/*
	 * Gestione menu
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Returning false suppresses the system options menu; the Menu key toggles main_Menu in
		// onKeyDown instead.
		return false;
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Exceptions are printed, not thrown, so the key still reaches super.onKeyDown.
    	try{
            if(keyCode == KeyEvent.KEYCODE_MENU) {
            	Trace.d("CST", "Mostra menu: "+!main_Menu.isShown());
            	// isShown is also false when a parent is hidden, so the key then asks to show the
            	// menu.
            	mostraMenu(!main_Menu.isShown());
            	return true;
            }
            if(keyCode == KeyEvent.KEYCODE_BACK) {
            	// Back finishes the activity, sends the task to the background and then falls
            	// through to super.
            	finish();
            	moveTaskToBack(true);
            }
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
        return super.onKeyDown(keyCode, event);
    }    
	
	public void mostraMenu( boolean bMostra ){
		// Does nothing if the menu is already in the requested state, so the animation never
		// replays.
		if (bMostra == main_Menu.isShown())
			return;
		if( bMostra ){
            main_Menu.setVisibility(View.VISIBLE);
			Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.slide_up);
			main_Menu.startAnimation(aniSlide);		
		}
		else{
			Animation aniSlide = AnimationUtils.loadAnimation(this, R.anim.slide_down);
			main_Menu.startAnimation(aniSlide);		
	    	main_Menu.setVisibility(View.INVISIBLE);
		}
	}
	public void onMenuConfig(View view){
	    Intent myIntent = new Intent(this, HMPConfigActivity.class);
	    startActivity(myIntent);
	}
	public void onMenuAnnotazioni(View view){
	    Intent myIntent = new Intent(this, HMPNoteActivity.class);
	    startActivity(myIntent);
	}
	public void onMenuMostra(View view){
	    Intent myIntent = new Intent(this, HMPMostraActivity.class);
	    startActivity(myIntent);
	}
	public void onMenuSincronizza(View view){
		// Without _TRAILMAP this menu entry does nothing.
		if( _TRAILMAP() ){
		    Intent myIntent = new Intent(this, TMDownloadActivity.class);
		    startActivity(myIntent);
		}
	}
	public void onMenuCerca(View view){
	    Intent myIntent = new Intent(this, HMPSearchActivity.class);
	    startActivity(myIntent);
	}

	
	boolean isGpsAttivo(){
		return HMPJniInterface.GPSIsAttivo();
	}
	
	boolean toogleGpsCentrato(){
		// Flips the native centring. The map is only redrawn when centring turns on, so it jumps
		// to the current position.
		boolean bCentrato = !isGpsCentrato();
		HMPJniInterface.GPSSetCentrato(bCentrato);
		if( bCentrato )
			mGLSurfaceView.aggiorna();
		return bCentrato;
	}
	boolean isGpsCentrato(){
		return HMPJniInterface.GPSIsCentrato();
	}
		
	
	boolean isTracciamentoAttivo(){
		return HMPJniInterface.IsTracciamentoIncorso();
	}
	
	boolean isGpsAvvicinamentoAttivo(){
		return HMPJniInterface.ConfigParameterIsOn("GPS_SEGNALA");
	}
	
	public boolean gpsStartStop(){
		boolean bNewStatoGps;
		
		// A tap only flips the Java flag. For example, if native GPS was already on while
		// gpsAcceso was false, the tap sets true, matches the native state and changes nothing
		// else.
		bNewStatoGps = !gpsAcceso;
			// start/stop
			gpsAcceso = bNewStatoGps;
			// Allineo visualizzazione e sistemi interni
			if (gpsAcceso != isGpsAttivo()) {
				if (gpsAcceso) {
					// Turning on also enables centring and starts the location listeners, then
					// redraws.
					HMPJniInterface.GPSSetAttivo(true);
					HMPJniInterface.GPSSetCentrato(true);
					GPSListenerStartStop(true);
					mGLSurfaceView.aggiorna();
				} else {
					// Any running track is closed before native GPS goes off, which can open the
					// track summary screen. The next call then stops the listeners unless approach
					// alerts need them.
					trkStartStop(false);
					HMPJniInterface.GPSSetAttivo(false);
					GPSListenerStartStop(true);
				}
						
			}
		return gpsAcceso;
	
	}
	
	public void trkStartStop(boolean nuovaTraccia){
		// With true and GPS on, it opens a new track; if one is running, it is closed and shown
		// first, and GPSTracciaOpen is told the track was split. In every other case it only
		// closes the current track.
		if( isGpsAttivo() && nuovaTraccia ) {
			boolean bTracciaSpezzata = false;
			// Se una traccia e' gia' attiva la chiudo e ne apro una nuova
			if( nuovaTraccia && isTracciamentoAttivo() ) {
				// GPSTracciaClose writes the new id into this object: it must not be the JVM's shared -1
				Integer trkIdDb = new Integer(-1);
				if ( HMPJniInterface.GPSTracciaClose(trkIdDb) ) {
					Intent myIntent = new Intent(this, HMPTrkRteActivity.class);
					// Passing an Integer picks the Serializable overload of putExtra, so the
					// receiver must read it as a Serializable.
					myIntent.putExtra("TrkRteIdDb", trkIdDb); // Optional parameters
					myIntent.putExtra("TrkDestroyOnCancel", true); // Optional parameters
					startActivity(myIntent);
				}
				bTracciaSpezzata = true;
			}
			HMPJniInterface.GPSTracciaOpen(bTracciaSpezzata);
		}
		else {
			// The summary screen opens only when GPSTracciaClose returns true.
			Integer trkIdDb = new Integer(-1);
			if ( HMPJniInterface.GPSTracciaClose(trkIdDb) ) {
				Intent myIntent = new Intent(this, HMPTrkRteActivity.class);
				myIntent.putExtra("TrkRteIdDb", trkIdDb); // Optional parameters
				myIntent.putExtra("TrkDestroyOnCancel", true); // Optional parameters
				startActivity(myIntent);
			}
		}
	}

	boolean selezioneIsPresente(){
		return HMPJniInterface.IsOggettoSelezionato();
	}
	boolean selezioneIsVisibile(){
		return HMPJniInterface.IsOggettoSelezionatoVisibile();
	}
	
	void rimuoviSelezione(){
		HMPJniInterface.OggettoSelezionatoReset();
		mGLSurfaceView.aggiorna();
	}
	
	void mostraSelezione(){
		HMPJniInterface.MostraOggettoSelezionato();
		mGLSurfaceView.aggiorna();
	}
	
	
	public void btnSelezioneTap(View view){
		// A visible selection is cleared and its button hidden; otherwise the selection is brought
		// into view.
		if( selezioneIsVisibile() ){
			rimuoviSelezione();
			btnSelezione.setVisibility(View.INVISIBLE);
		}
		else
			mostraSelezione();
	}
	public void btnGpsTap(View view){
		gpsStartStop();
		aggiornaInterfaccia();
	}
	public void btnZoomPiuTap(View view){
		// The zoom-in handler passes 0 and the zoom-out handler passes 1. The map and the scale
		// are redrawn afterwards.
		HMPJniInterface.ZomPiuOMeno(0);
	 	 mGLSurfaceView.aggiorna();
	 	 HMPViewScala.aggiorna();
	}
	public void btnZoomMenoTap(View view){
		HMPJniInterface.ZomPiuOMeno(1);
		mGLSurfaceView.aggiorna();
	 	 HMPViewScala.aggiorna();
	}
	public void btnGpsCentraTap(View view){
		toogleGpsCentrato();
		aggiornaInterfaccia();
	}
	public void btnTracciaTap(View view){
		if( !isTracciamentoAttivo() ){
			trkStartStop(true);
			aggiornaInterfaccia();
		}
		else{
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Traccia");
			alertDialog.setMessage("Tracciamento in corso...");
			// Continua leaves tracking on. Termina closes the track and refreshes the buttons.
			// Nuova traccia restarts the track without a refresh, because tracking stays on.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continua", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Termina", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					trkStartStop(false);
					aggiornaInterfaccia();
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Nuova traccia", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					trkStartStop(true);
				}
			});
			alertDialog.show();
		}
	}
	
	public void btnTracciamentoTap(View view){
		Intent intent = new Intent(this, HMPViewTrkInfoActivity.class);
	        startActivity(intent);
	}
	
	public void btnBussolaTap(View view){
		if( areaBussola != null ){
			// The toggle is followed by BussolaListenerStartStop(true), which registers or
			// unregisters the sensor to match the new visibility.
			bBussolaVisibile=!bBussolaVisibile;
			aggiornaInterfaccia();
			BussolaListenerStartStop(true);
		}
	}
	
	public void btnWebAppTap(View view){
		if( webAppController ){
	        Intent intent = new Intent(getApplicationContext(), HMPViewWebAppActivity.class);
	        // REORDER_TO_FRONT brings an existing web app activity forward instead of stacking a
	        // new one.
	        intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
	        startActivity(intent);
		}
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101: login / registrazione
        if (requestCode == HMPConst.LOGIN_REG_DOMANDA && resultCode == RESULT_OK) {
        	// With RESULT_OK, data is read without a null check. A positive redirect code replaces
        	// requestCode, so the blocks below handle the result as that code.
        	int requestCodeReindirizzato =  data.getIntExtra("RedirCodForResult", 0);
            if( requestCodeReindirizzato >0 )
            	requestCode = requestCodeReindirizzato;
        	else {
	        	// Controllare se ci sono domande da fare all'utente
        		apriViewSecondarie();
        	}
        }

        /*
         * 102: dopo il login, se l'abbonamento non e' valido richiede l'attivazione delle mappe,
         * altrimenti avvia lo scaricamento
         */
        if (requestCode == HMPConst.LOGIN_RESULT && resultCode == RESULT_OK) {
            // If the subscription is invalid, the map code screen opens and the method returns.
            // Otherwise the download starts, and apriViewSecondarie runs only when downloadMappe2
            // returns false.
            if( !TMJniInterface.TMIsAbbonamentoValido(false)  ){
                HMPViewMapCodiciActivity.presentView(this, HMPConst.MAPCODICI_RESULT);
                return;
    		}
        	else if (!HMPViewMapCodiciActivity.downloadMappe2(this, HMPConst.DOWNLOAD_MAP_REG, false)){
        		apriViewSecondarie();
        	}
        }
        
        // 103: attivazione mappe codificate
        if (requestCode == HMPConst.MAPCODICI_RESULT && resultCode == RESULT_OK) {
        	apriViewSecondarie();
        }
        
        // 104: avanzamento download mappe
        if (requestCode == HMPConst.DOWNLOAD_MAP_REG) {
        	// This branch runs for any result code. The view is reloaded and coded maps are
        	// reactivated only on RESULT_OK.
        	if (resultCode == RESULT_OK) {
        		// Ricarica la vista
        		HMPJniInterface.ViewCarica();
        		HMPViewMapCodiciActivity.attivaMappeCodificate(this);
        	}
        	apriViewSecondarie();
        }        
	}

	public void onLocationChanged(Location location) {
		 String lat = String.valueOf(location.getLatitude());
		 String lon = String.valueOf(location.getLongitude());
		 Trace. d( "GPS", "location changed: lat="+lat+", lon="+ lon );
		// Fixes are logged always, but only passed on while native GPS is active.
		if( isGpsAttivo() ){
			// The fix time in milliseconds is turned into whole seconds as an int.
			int acquisizioneDatiSatellite = (int)(location.getTime()/1000);
			double velocita_da_gps = location.getSpeed();
			double altezza_da_gps = location.getAltitude();
			double precisione_da_gps = location.getAccuracy();
			// Longitude comes before latitude in this call. A false result skips every refresh and
			// alert below.
			if( HMPJniInterface.GPSNewPosition(location.getLongitude(), location.getLatitude(), altezza_da_gps, acquisizioneDatiSatellite, velocita_da_gps, precisione_da_gps) ){
	    	    HMPViewTrkInfoActivity.aggiorna();
				mGLSurfaceView.aggiorna();
				
				// Truncates toward zero to four decimals: 45.123456 becomes 451234, then 45.1234,
				// and -7.12349 becomes -7.1234. Altitude is shown unrounded.
				String s = "Lat: "+( (int) (location.getLatitude()*10000.0) )/10000.0;
            	s = s + ", Lon: "+( (int) (location.getLongitude()*10000.0) )/10000.0;
            	s = s + ", Q: "+location.getAltitude()+" m";
	    	    
	    	    txCoordinate.setText(s);
	    	    
	    	    // Avviso vocale all'avvicinamento o raggiungimento di un obiettivo
	    	    JTHMP_SP_Target target = new JTHMP_SP_Target();
				if( HMPJniInterface.GPSIsTargetRaggiunto(target) ){
					String msg = target.tg_Msg;
					// An empty target message is built from a string resource; tg_Tipo is used as
					// an ordinal of THMP_TARGET_TIPO, and the object name fills the format.
					if( msg.length()==0 ){
						String sMsg;
						switch(THMP_TARGET_TIPO.values()[target.tg_Tipo]) {
						case targetVicino:			sMsg = getResources().getString(R.string.msg_obiettivo_vicino);break;
						case targetRaggiunto:		sMsg = getResources().getString(R.string.msg_obiettivo_raggiunto);break;
						default:					sMsg = "Tipo target sconosciuto";
						}
						msg = String.format(sMsg, target.tg_NomeOggetto);
					}
					// QUEUE_FLUSH drops any speech still pending, so only the latest alert is
					// heard.
					speakOut(msg);
				}
			}
		}
	}

	public void onProviderDisabled(String provider) {
		Trace.d("GPS", "posizionamento disabilitato "+provider);
	}

	public void onProviderEnabled(String provider) {
		 Trace. d("GPS", "posizionamento abilitata "+provider);
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Trace.d("GPS", "posizionamento status changed to "+provider+" ["+status+"]");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(bBussolaVisibile){
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				// For the orientation sensor, values[0] is the azimuth in degrees.
				float val = event.values[0];
				// Changes of 2 degrees or less are ignored. For example, going from 10 to 50 gives
				// nStep=min(20,40)=20 and step=2, so the compass is set to 12, 14 and so on up to
				// 50, all within this one event.
				if( Math.abs(bussolaPre-val) > 2.0f){
					// avanza la bussola a piccoli passi verso il nuovo valore
					int nStep = Math.min(20, (int)Math.abs(val-bussolaPre));
					float step = (val-bussolaPre)/nStep;
					for(int i=1; i<=nStep; i++)
						areaBussola.setVal(bussolaPre+i*step);
					Trace.d("CST", "Bussola: "+val);
					bussolaPre=val;
				}
			}
        }
	}
	
	@Override
	public void onInit(int status) {
		 // A failure is only logged; speakOut still calls the engine later.
		 if (status != TextToSpeech.SUCCESS) {
		        Trace.e("TTS","Initilization Failed!");
		    }
	}
	
	private void speakOut(String msg) {
	    tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
	}
	
}
