/*
 * Main map screen, which hands loading to a splash screen and then wires the map, GPS, compass,
 * text‑to‑speech and the on‑screen buttons to the native layer in HMPJniInterface. onCreate gives
 * the splash screen a handler: START_LOAD runs the map setup on a background thread, which posts
 * FINISH_LOAD so the layout is built back on the UI thread. Almost all state (GPS on, centring,
 * tracking, selection) lives in the native layer and is read back on each UI refresh. onResume
 * does real work only after FINISH_LOAD has set bActivityInizializzata, because the views and
 * system managers stay null until then. Result codes from the wizard activities chain into one
 * another through onActivityResult and apriViewSecondarie.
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
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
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

/**
 * Receives location fixes, orientation sensor events and the TextToSpeech init callback itself, so
 * this instance is the listener passed to the location manager, the sensor manager and
 * TextToSpeech.
 */
public class HMPMainActivity extends Activity implements LocationListener, SensorEventListener, TextToSpeech.OnInitListener {
	
	static { System.loadLibrary( "hotmap" ); }
	
	/**
	 * Set only at the end of FINISH_LOAD; until then onResume skips everything that touches views
	 * or the system managers.
	 */
	boolean bActivityInizializzata = false;
	
	private HMPSurfaceView mGLSurfaceView;
	/**
	 * Created in onCreate on the main thread, so every message it handles runs on the UI thread,
	 * including those posted from the loading thread.
	 */
	private Handler mHandler;
	/**
	 * Message codes shared with HMPSplashActivity: the FINISH_LOAD branch also sends FINISH_LOAD
	 * back to the splash screen through HMPSplashActivity.sendMessage.
	 */
	protected static final int FINISH_LOAD = 0;
	protected static final int START_LOAD = 1;
	protected static final int ABORT_LOAD = 2;
    
	/**
	 * Stays null until FINISH_LOAD, and GPSListenerStartStop does nothing while it is null.
	 */
	private LocationManager lm;  // gestore del GPS
	private SensorManager sm;    // gestore della bussola
	Sensor orientometer;
	/**
	 * Last heading drawn on the compass, in degrees, used as the start point of the animation in
	 * onSensorChanged.
	 */
	float bussolaPre = 0;
	
	/**
	 * Requested GPS state on the Java side; gpsStartStop flips it and compares it with the native
	 * state before acting.
	 */
	boolean gpsAcceso = false;
	// attributi intefaccia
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
	 * Becomes true once HMPViewWebAppActivity.checkWebApp succeeds, and from then on it is never
	 * rechecked; it also controls the web app button and the back key.
	 */
	boolean webAppController = false;
	
	private TextToSpeech tts = null;
	
	/**
	 * Selectors for isMomentoDiEseguireOperazionePeriodica; the two next-run timestamps below are
	 * in seconds since the epoch, and 0 means not yet scheduled.
	 */
	final int OPERAZIONE_PERIODICA_CHECKABB = 1;
	final int OPERAZIONE_PERIODICA_DOWNLOAD_SOSPESI = 2;
	long tPerCheckAbbonamento = 0;
	long tPerDownloadSospesi = 0;
	/**
	 * Delays in seconds: 300 before the first run of either check, then 21600 between subscription
	 * checks and 900 between pending-download checks.
	 */
	final long dtRinvioPrimoControllo = 5*60;
	final long dtPerCheckAbbonamento = 6*60*60;
	final long dtPerDownloadSospesi = 15*60;


	// interfaccia da ridefinire nelle sottoclassi
	protected int getLayout() {
		// Layout inflated at FINISH_LOAD; a subclass may return another layout, but it must hold
		// every view id looked up there.
		return R.layout.hmp_activity_main;
	}

	/**
	 * Returning 0 keeps the layout's own image; any other value is set as the image of
	 * R.id.imageView1 at FINISH_LOAD.
	 */
	protected int getResourceLogo() {
		return 0;
	}

	/**
	 * Only valid after an instance's onCreate has assigned _this.
	 */
	public static Context GetContext() { return _this.getApplicationContext(); }
	
	/**
	 * Static reference to the last created instance, used by the static helpers and by the loading
	 * thread.
	 */
	private static HMPMainActivity _this = null; //unica istanza esposta
	public static HMPMainActivity Get() { return _this; }

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stores in Const whether the app was built debuggable, read from the FLAG_DEBUGGABLE bit
		// of the application flags.
		Const.setDebuggable((0!=( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE )) );
		Const.setPackageName(getApplicationContext().getPackageName());
		_this = this;
		
        // Rimuove la title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// in caso di eccezione non gestita termina il processo
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			// Any uncaught exception on any thread kills this process outright instead of showing
			// the system crash dialog.
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Trace.d("---------- uncaughtException termino");
				Process.killProcess(Process.myPid());
		        System.exit(0);
			}
		});
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Views can only be looked up once setContentView has run here, which is why the
				// loading thread posts this message instead of touching the UI itself.
				case FINISH_LOAD:
					Trace.d("---------- FINISH_LOAD");
					
					// carico la vista della map che contiene la GLSurfaceView	
                    setContentView(getLayout());

					//** Occorre prendere i riferimenti dai widgets della vista **//
					mGLSurfaceView = (HMPSurfaceView) findViewById(R.id.glsurfaceview);
					// The casts require the layout to declare these ids with these exact view
					// classes.
					btnSelezione = (ImageButton)findViewById(R.id.btn_selezione);
					btnGps = (ImageButton)findViewById(R.id.btn_gps);
					btnGpsCentrato = (ImageButton) findViewById(R.id.btn_centra);
					btnTraccia = (ImageButton) findViewById(R.id.btn_traccia);
					btnTracciamento = (ImageButton) findViewById(R.id.btn_logtrk);
					btnWebApp = (ImageButton) findViewById(R.id.btn_guida);
					btnBussola = (ImageButton) findViewById(R.id.btn_bussola);
					
					txCoordinate = (TextView) findViewById(R.id.tx_coordinate);
					areaScala = (HMPViewScala) findViewById(R.id.areaScala);
					areaBussola = (HMPViewBussola) findViewById(R.id.areaBussola);
					main_Menu = (LinearLayout) findViewById(R.id.mainMenu);
					
					//** se occorre vado a impostare il logo dell'app **//					
					if(getResourceLogo()!=0){
						ImageView imgLogo = (ImageView) findViewById(R.id.imageView1);
						imgLogo.setImageResource(getResourceLogo());
					}					
					
					//** init della classe GPS **//
					lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					// Orientation sensor; the compass listener registers it only while the compass
					// is visible.
					sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
					orientometer = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
					
					//** TextToSpeech **//
					tts = new TextToSpeech(HMPMainActivity.this, HMPMainActivity.this);
					
					//** fattamente inizializzato per operare **//
					bActivityInizializzata = true;
					// Tells the splash screen that loading is finished.
					HMPSplashActivity.sendMessage(FINISH_LOAD);
					break;
				case START_LOAD:
					Trace.d("---------- START_LOAD");
					// Returns at once; the heavy work runs on its own thread, which then posts
					// FINISH_LOAD.
					inizializzazione();
					Trace.d("---------- START_LOAD fine");
					break;
				// Loading was abandoned, so this activity closes without ever building its layout.
				case ABORT_LOAD:
					Trace.d("---------- ABORT_LOAD");
					finish();
					break;
				}
			}
		};		
		// From here on the splash screen drives loading through the handler it receives.
		startSplash(mHandler);

	}
	
    /**
     * The handler is stored statically in HMPSplashActivity before the activity starts, so it is
     * in place when the splash screen needs it.
     */
    protected void startSplash(Handler mHnd){
		Intent intent = new Intent(this, HMPSplashActivity.class);
		HMPSplashActivity.setMainHandler(mHnd);
		startActivity(intent);
	}

    private void inizializzazione(){
		// le operazioni lunghe vengono eseguite in un thread separato
		// per non bloccare l'interfaccia dell'utente
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread, so initMapView must not touch views.
				HMPAppInit.initMapView(HMPMainActivity._this);
		    	// FINISH_LOAD is posted only after initMapView returns.
		    	mHandler.sendEmptyMessage(FINISH_LOAD);
			}
		};
		thread.start();
		
    }
	/**
	 * Sets the static ExitApp flag, then brings the running main activity class forward with
	 * FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above it; onResume then sees ExitApp
	 * and calls finish.
	 */
	static void chiudiAppDaAltreActivity(){
		ExitApp = true;
        // the running main activity's class, which may be a subclass's
        Intent myIntent = new Intent(Get(), Get().getClass());
		Get().startActivity(myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	/**
	 * Static so it keeps its value across activity instances; it is only ever set to true.
	 */
	public static boolean ExitApp = false;
	/**
	 * Finishes this activity and also moves the task to the background.
	 */
	void chiudiAppDaMain(){
		this.finish();
		this.moveTaskToBack(true);
	}
	@Override
	public void onDestroy() {
		Trace.d("Destroy Main");
		// Closes the web app activity only if one was opened from here.
		if(webAppController){
			HMPViewWebAppActivity.finishWebAppActivity();
		}
		// Passing false stops both listeners, although location updates are kept while tracking or
		// approach alerts are on.
		GPSListenerStartStop(false);
		BussolaListenerStartStop(false);
		if(tts!=null){
			tts.stop();
		    tts.shutdown();
		}
		super.onDestroy();
		Trace.d("Destroy. Main");
	    // System.exit ends the whole process once the activity is destroyed.
	    System.runFinalizersOnExit(true);
	    System.exit(0);
		Trace.d("Destroy.. Main");
	}

	/**
	 * Pauses GL rendering and stops the sensors while the screen is in the background, subject to
	 * the same tracking exception as in onDestroy.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onPause();
		}
		// While tracking or GPS_SEGNALA is on, location updates keep arriving in the background.
		GPSListenerStartStop(false);
		BussolaListenerStartStop(false);
	}

	/**
	 * Makes the registration, map and secondary view checks run only on the first resume after
	 * loading.
	 */
	boolean bOpenPrimaVolta = true;
	@Override
	protected void onResume() {
		super.onResume();
		
		// finish is requested here, but the rest of the method still runs.
		if(HMPMainActivity.ExitApp){
			this.finish();
		}
		if(bActivityInizializzata){
			if(bOpenPrimaVolta){
				bOpenPrimaVolta = false;
				// If it returns true, this first resume ends here, so the listeners and periodic
				// checks wait for the next onResume.
				if(_TRAILMAP()){
					return;
				}
				// The subscription expiry is refreshed before the coded maps are activated and the
				// secondary views are chosen.
				if(_EMAILREG()){
					HMPUserDefault.aggiornaScadenzaAbbonamento(this);
				}
				if(_MAPREG()){
					HMPViewMapCodiciActivity.attivaMappeCodificate(this);
				}
				// May open registration or the web app on top of the map.
				apriViewSecondarie();
			}
			if (mGLSurfaceView != null) {
				mGLSurfaceView.onResume();
			}
			// Reads the state back from the native layer and updates every button, so views must
			// already exist.
			aggiornaInterfaccia();
			GPSListenerStartStop(true);
			BussolaListenerStartStop(true);
			// Only starts confirmation dialogs; the periodic work runs when the user answers.
			controlliPeriodici();
	
		}
	}
	/**
	 * Each of these flags returns false in this class; a subclass returns true to turn on the
	 * trail-map sync, email registration or coded-map features.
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
	/**
	 * Returns true if it opened a view; registration takes priority over the web app.
	 */
	boolean apriViewSecondarie(){
		// registrazione o WebApp
		if(_EMAILREG() && HMPUserDefault.GetEmail(this).isEmpty()){
	        // Uses request code 101, the same value as REQUEST_CODE_WIZARD_STEP_01, so the result
	        // is handled by that branch of onActivityResult.
	        HMPViewLoginRegDomandaActivity.presentView(this, REQUEST_CODE_LOGINREG_WIZARD_01);
	        return true;
		}else if(!webAppController && (webAppController = HMPViewWebAppActivity.checkWebApp(getAssets()))){
			btnWebAppTap(null);
			return true;
		}
        return false;
	}
	
	
	/**
	 * Stays 1 until setDisplayDensity is called.
	 */
	static private float displayDensity = 1;  
	public static void setDisplayDensity(float dd) { 
		displayDensity = dd; 
	}
	public static float getDisplayDensity() { return displayDensity; }
	
	// verifica se e' il momento di eseguire l'operazione periodica indicata e ne pianifica la successiva
	boolean isMomentoDiEseguireOperazionePeriodica(int perCosa){
		// Current time in whole seconds, matching the units of the interval fields.
		long tCurrent = new Date().getTime() / 1000;
		switch (perCosa) {
		case OPERAZIONE_PERIODICA_CHECKABB:
			// The first call only schedules a run 300 s later and returns false; for example at
			// t=1000 it sets 1300, and the first true comes at t≥1300, after which the next run is
			// set 21600 s ahead.
			if(tPerCheckAbbonamento==0){
				tPerCheckAbbonamento = tCurrent+dtRinvioPrimoControllo;
			}
			// The time is not reached yet, so the schedule stays as it is.
			if(tPerCheckAbbonamento > tCurrent){
				return false;
			}
			// The next run is counted from now, not from the missed slot, so runs never pile up.
			tPerCheckAbbonamento = tCurrent+dtPerCheckAbbonamento;
			break;
		case OPERAZIONE_PERIODICA_DOWNLOAD_SOSPESI:
			// The same pattern with a 900 s interval: with the first run at t=1300, the next run
			// is set for t+900.
			if(tPerDownloadSospesi==0){
				tPerDownloadSospesi = tCurrent+dtRinvioPrimoControllo;
			}
			if(tPerDownloadSospesi > tCurrent){
				return false;
			}
			tPerDownloadSospesi = tCurrent+dtPerDownloadSospesi;
			break;
		}
		// An unknown selector falls through the switch and returns true without scheduling
		// anything.
		return true;
	}
	void controlliPeriodici(){
		// aggiornamento stato abbonamento
		if(_EMAILREG() && _MAPREG()){
			// With no saved email, the method returns before the download check as well.
			if(HMPUserDefault.GetEmail(this).isEmpty()){
				return;
			}
			// This call advances the schedule even when the dialog below is not shown.
			if(isMomentoDiEseguireOperazionePeriodica(OPERAZIONE_PERIODICA_CHECKABB)){
				// Asks the user to log in only when there are maps still to download, the user is
				// not logged in, and HMPUtilitys reports a subscription.
				if(HMPViewMapCodiciActivity.getMappeDaScaricare(this, true)!=null && !HMPUserDefault.isLoggato(this)){
					// utente abbonato la cui scadenza e' stata aggiornata con lo scaricamento o non ancora fatta!!!
					if(HMPUtilitys.checkIsAbbonato(this)){
						// Final copy so the anonymous click listener can start the login view from
						// this activity.
						final HMPMainActivity activity = this;
						new AlertDialog.Builder(activity)
					    .setTitle("Abbonato")
					    .setMessage("Risulta che ti sei abbonato. Vuoi fare il login per utilizzare tutte le carte?")
					    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
								@Override
						    	public void onClick(DialogInterface dialog, int which) {
						    		// apro la view per il login
						    		HMPViewLoginRegActivity.presentView(activity, REQUEST_CODE_LOGIN);
						    	}
						    })
					    .setNegativeButton("No", new DialogInterface.OnClickListener() {
								@Override
						    	public void onClick(DialogInterface dialog, int which) {
						    	}
						    })
					    .setIcon(android.R.drawable.ic_dialog_info)
					    .show();
						// While the login offer is showing, the pending-download prompt is not
						// shown.
						return;
					}
				}
			}
		}
		// The && order means the timer is consulted first, so the map list is queried only when
		// the check is due.
		if(isMomentoDiEseguireOperazionePeriodica(OPERAZIONE_PERIODICA_DOWNLOAD_SOSPESI) && 
				HMPViewMapCodiciActivity.getMappeDaScaricare(this, false)!=null){
			// The positive answer opens the download view with request code 104, whose result
			// onActivityResult handles.
			final HMPMainActivity activity = this;
			new AlertDialog.Builder(activity)
		    .setTitle("Attenzione")
		    .setMessage("Completo lo scaricamento delle mappe?")
		    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
				@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    		// apro la view per il download delle mappe registrate ma non scaricate
		    		HMPViewMapCodiciActivity.downloadMappe2(activity, REQUEST_CODE_MAP_DOWNLOAD,true);
		    	}
		    })
		    .setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    	}
		    })
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .show();
		}
	}
	
	/**
	 * super is not called, so back never closes this screen; it only brings the web app forward
	 * when there is one, and otherwise does nothing.
	 */
	@Override
	public void onBackPressed() {
		// il tasto back riporta alla WebApp, se presente
		btnWebAppTap(null);
	}
	    
	//////////////////////////////////////////////////////////
	/////////////////////    GPS ///////////////////////////
	////////////////////////////////////////////////////////
	
	public void GPSListenerStartStop(boolean bResume) {
		// Before FINISH_LOAD lm is null and the call does nothing.
		if(lm!=null){
			// Starts updates only if the native GPS state is active; otherwise it falls into the
			// stop branch, even when asked to resume.
			if (bResume && isGpsAttivo()) {
	            // Both providers report at most once per 1000 ms and only after a move of 5 m; the
	            // same listener gets both streams.
	            lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000, 5, this );
	            lm.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 1000, 5, this );
				Trace.d( "GPS", "location start" );
			} else  {
				// Updates keep running while a track is being recorded or approach alerts are on,
				// so those keep working off screen.
				if(!isTracciamentoAttivo() && !isGpsAvvicinamentoAttivo()){
					lm.removeUpdates( this );
					Trace.d("GPS", "location stop");
				}
			}
		}
	}
	
	/**
	 * Registers only when the compass is visible; in every other case it unregisters all sensors
	 * of this listener.
	 */
	public void BussolaListenerStartStop(boolean bResume) {
		if(sm!=null){
			if (bResume && bBussolaVisibile) {
		        sm.registerListener(this, orientometer, SensorManager.SENSOR_DELAY_NORMAL);
				Trace.d( "GPS", "bussola start" );
			} else  {
		        // Unregisters everything this activity listens to, not just the orientation
		        // sensor.
		        sm.unregisterListener(this);
				Trace.d("GPS", "bussola stop");
			}
		}
	}
	

	/**
	 * Must run only after FINISH_LOAD, because it dereferences every button and view without null
	 * checks.
	 */
	void aggiornaInterfaccia(){
		boolean bGps = isGpsAttivo();
		boolean bGpsCentrato = isGpsCentrato();
		boolean bTracciamento = isTracciamentoAttivo();
		// Each image shows the on or off look, based on state read from the native layer.
		btnGps.setImageResource(bGps?R.drawable.btn_gps:R.drawable.btn_gps_spento);
		btnGpsCentrato.setImageResource(bGpsCentrato?R.drawable.btn_gps_centrato:R.drawable.btn_gps_centrato_spento);
		// The centring and track buttons are hidden while GPS is off.
		btnGpsCentrato.setVisibility(bGps?View.VISIBLE:View.INVISIBLE);
		btnTraccia.setImageResource(bTracciamento?R.drawable.btn_track:R.drawable.btn_track_spento);
		btnTraccia.setVisibility(bGps?View.VISIBLE:View.INVISIBLE);
		// The live track info button shows only while a track is recording.
		btnTracciamento.setVisibility(bTracciamento?View.VISIBLE:View.INVISIBLE);
		btnSelezione.setVisibility(selezioneIsPresente()?View.VISIBLE:View.INVISIBLE);
		btnWebApp.setVisibility(webAppController?View.VISIBLE:View.INVISIBLE);
		btnBussola.setImageResource(bBussolaVisibile?R.drawable.btn_bussola:R.drawable.btn_bussola_spento);
		areaBussola.setVisibility(bBussolaVisibile?View.VISIBLE:View.INVISIBLE);

		// Coordinates show only when GPS is on and the COORDINATE_ON setting is on; the scale
		// depends only on SCALA_ON.
		txCoordinate.setVisibility((isGpsAttivo() && HMPJniInterface.ConfigParameterIsOn("COORDINATE_ON"))?View.VISIBLE:View.INVISIBLE);
		areaScala.setVisibility((HMPJniInterface.ConfigParameterIsOn("SCALA_ON"))?View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * Returning false stops the system options menu; the hardware menu key toggles main_Menu in
	 * onKeyDown instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// menu di opzioni non attivo
		return false;
	}
	
    @Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before FINISH_LOAD main_Menu is null; the exception is caught and printed, and the key
		// goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			try {
				Trace.d("CST", "Mostra menu: "+(main_Menu.isShown()?false:true));
				// Asks for the opposite of the menu's current visibility.
				mostraMenu(main_Menu.isShown()?false:true);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    return super.onKeyDown(keyCode, event);  
	}
	
	/**
	 * Does nothing if the menu is already in the requested state.
	 */
	public void mostraMenu(boolean bMostra){
		if(bMostra!=main_Menu.isShown()){
			if(bMostra){
				main_Menu.setVisibility(View.VISIBLE);
				main_Menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
			}else{
				// The slide-down animation starts before the view is set invisible, so the view
				// animates out rather than vanishing.
				main_Menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down));
				main_Menu.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void onMenuConfig(View view)	{
        Intent myIntent = new Intent(this, HMPConfigActivity.class);
        this.startActivity(myIntent);
	}
	public void onMenuAnnotazioni(View view) {
        Intent myIntent = new Intent(this, HMPNoteActivity.class);
        this.startActivity(myIntent);
	}
	public void onMenuMostra(View view) {
        Intent myIntent = new Intent(this, HMPMostraActivity.class);
        this.startActivity(myIntent);
	}
	public void onMenuSincronizza(View view) {
		// Sync opens only when _TRAILMAP is true; otherwise the tap does nothing.
		if(_TRAILMAP()){
	        Intent myIntent = new Intent(this, TMDownloadActivity.class);
	        this.startActivity(myIntent);
		}
	}
	public void onMenuCerca(View view) {
        Intent myIntent = new Intent(this, HMPSearchActivity.class);
        this.startActivity(myIntent);
	}


	
	// traccia GPS
	boolean isGpsAttivo(){ return HMPJniInterface.GPSIsAttivo(); }
	/**
	 * Flips native centring and redraws only when turning it on, so the map jumps to the position.
	 */
	boolean toogleGpsCentrato(){ 
		boolean centrato = isGpsCentrato() ? false : true; 
		HMPJniInterface.GPSSetCentrato(centrato);
		if(centrato){ mGLSurfaceView.aggiorna(); }
		return centrato;
	}
	boolean isGpsCentrato(){ return HMPJniInterface.GPSIsCentrato(); }
	/**
	 * Tracking and the GPS_SEGNALA setting are the two states that keep location updates running
	 * in GPSListenerStartStop.
	 */
	boolean isTracciamentoAttivo(){ return HMPJniInterface.IsTracciamentoIncorso(); }
	boolean isGpsAvvicinamentoAttivo(){ return HMPJniInterface.ConfigParameterIsOn("GPS_SEGNALA"); }
	
	/**
	 * Returns the new requested state; the native layer changes only when that state differs from
	 * the current native GPS state.
	 */
	public boolean gpsStartStop() {
		// inverte lo stato
		gpsAcceso = !gpsAcceso;
		// solo se cambia rispetto al valore in uso
		if (gpsAcceso != isGpsAttivo()) {
			// Turning on also turns on centring, then starts the listeners and redraws.
			if (gpsAcceso) {
				HMPJniInterface.GPSSetAttivo(true);
				HMPJniInterface.GPSSetCentrato(true);
				GPSListenerStartStop(true);
				mGLSurfaceView.aggiorna();
			} else {
				// Closes any running track before GPS goes off.
				trkStartStop(false);
				HMPJniInterface.GPSSetAttivo(false);
				// GPS is now inactive, so this call takes the stop branch despite the true
				// argument.
				GPSListenerStartStop(true);
			}
		}
		return gpsAcceso;

	}
	
	/**
	 * With GPS off or nuovaTraccia false it only closes the track; otherwise it opens a new track,
	 * first closing a running one so the new track is marked as split.
	 */
	public void trkStartStop(boolean nuovaTraccia) {
		// GPSTracciaClose writes the new id into this object: it must not be the JVM's shared -1
		Integer trkIdDb = new Integer(-1);
		// GPSTracciaClose returns true when a track was closed, and its id in trkIdDb is handed to
		// HMPTrkRteActivity, which may discard it on cancel.
		if(isGpsAttivo()==false || nuovaTraccia==false){
			if(HMPJniInterface.GPSTracciaClose(trkIdDb)){
	        	Intent myIntent = new Intent(this,HMPTrkRteActivity.class);
				myIntent.putExtra("TrkRteIdDb", trkIdDb);
				myIntent.putExtra("TrkDestroyOnCancel", true);
				startActivity(myIntent);
			}
		}else{
			// Passed to GPSTracciaOpen to show whether the new track continues one that was just
			// closed.
			boolean bTracciaSpezzata = false;
			if(nuovaTraccia && isTracciamentoAttivo()){
				if(HMPJniInterface.GPSTracciaClose(trkIdDb)){
					Intent myIntent = new Intent(this,HMPTrkRteActivity.class);
					myIntent.putExtra("TrkRteIdDb", trkIdDb);
					myIntent.putExtra("TrkDestroyOnCancel", true);
					startActivity(myIntent);
				}
				// Marked split even when the close itself returned false.
				bTracciaSpezzata = true;
			}
			HMPJniInterface.GPSTracciaOpen(bTracciaSpezzata);
		}
	}
	// selezione
	boolean selezioneIsPresente(){ return HMPJniInterface.IsOggettoSelezionato(); }
	/**
	 * Visible means the selected object is on screen, which is different from merely being
	 * selected.
	 */
	boolean selezioneIsVisibile(){ return HMPJniInterface.IsOggettoSelezionatoVisibile(); }
	/**
	 * Each change to the selection is followed by a map redraw.
	 */
	void rimuoviSelezione(){
		HMPJniInterface.OggettoSelezionatoReset();
		mGLSurfaceView.aggiorna();
	}
	void mostraSelezione(){
		HMPJniInterface.MostraOggettoSelezionato();
		mGLSurfaceView.aggiorna();
	}
	
	///////////////// begin tap interfaccia ///////////////////
	// selezione
	public void btnSelezioneTap(View view){
		// First tap on an off-screen selection moves to it; a tap while it is visible clears it
		// and hides the button.
		if(selezioneIsVisibile()){ 
			rimuoviSelezione();
			btnSelezione.setVisibility(View.INVISIBLE);
		}else{
			mostraSelezione();
		}
	}
	// gps
	public void btnGpsTap(View view){
		// Refreshes the buttons because turning GPS on or off changes centring, tracking and
		// visibility.
		gpsStartStop();
		aggiornaInterfaccia();
	}
	public void btnZoomPiuTap(View view){
		// The plus button passes 0 and the minus button passes 1; the map and the scale bar are
		// redrawn after each zoom.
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
		// se il traccaiamento e' verificato richiedo all'utente cosa vuole fare
		if(isTracciamentoAttivo() ){
			// While a track is recording, the user chooses to continue, end it, or start a new
			// split track.
			AlertDialog alertDialog = new AlertDialog.Builder(HMPMainActivity.this).create();
			alertDialog.setTitle("Traccia");
			alertDialog.setMessage("Tracciamento in corso...");

			// Continue does nothing and just closes the dialog.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continua", 
				new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
				        return;
				    }
				});

			// End closes the track, which may open its detail view, and refreshes the buttons.
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Termina", 
				new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
			    	 	trkStartStop(false);
						aggiornaInterfaccia();
				   }
				});
			
			// Through trkStartStop(true) with tracking active, this closes the current track and
			// opens a split one.
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Nuova traccia", 
					new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
				    	 	trkStartStop(true);
					   }
					});
			
			alertDialog.show();
		}else{
			trkStartStop(true);
			aggiornaInterfaccia();
		}
	}
	public void btnTracciamentoTap(View view){
		Intent intent = new Intent(this, HMPViewTrkInfoActivity.class);
		startActivity(intent);
	}
	/**
	 * Ignored if the layout has no compass view.
	 */
	public void btnBussolaTap(View view){
		if(areaBussola!=null){
			bBussolaVisibile = !bBussolaVisibile;
			aggiornaInterfaccia();
			// After the toggle, this registers the sensor if the compass became visible and
			// unregisters it otherwise.
			BussolaListenerStartStop(true);
		}
	}
	/**
	 * Does nothing until the web app has been detected.
	 */
	public void btnWebAppTap(View view){
		if(webAppController){
			Intent intent = new Intent(getApplicationContext(), HMPViewWebAppActivity.class);
			// REORDER_TO_FRONT brings an existing web app activity forward instead of stacking a
			// new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}
	///////////////// end tap interfaccia ///////////////////
	
	static final private int REQUEST_CODE_WIZARD_STEP_01 = 101;
	/**
	 * Same value, 101, as REQUEST_CODE_WIZARD_STEP_01, so registration results go through the
	 * step-01 branch.
	 */
	static final private int REQUEST_CODE_LOGINREG_WIZARD_01 = 101;
	static final private int REQUEST_CODE_LOGIN = 102;
	static final private int REQUEST_CODE_MAP_WIZARD_01 = 103;
	static final private int REQUEST_CODE_MAP_DOWNLOAD = 104;
    /**
     * The if blocks are not chained with else, so a redirect from step 01 changes requestCode and
     * a later block handles it; for example RedirCodForResult=102 is handled as a login result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// gestisco il ritono dallo step 01 per verificare se occorre attivare altra activity
        if (requestCode == REQUEST_CODE_WIZARD_STEP_01) {
            // Only an OK result reads the extras from data.
            if (resultCode == RESULT_OK) { 	
            	// eventuale reindirizzamento ad un altro request code
            	int requestCodeReindirizzato = data.getIntExtra("RedirCodForResult", 0);
                // With no redirect code, the extra defaults to 0 and the wizard chain starts
                // again.
                if(requestCodeReindirizzato>0){
                	// Later blocks see the redirected code.
                	requestCode = requestCodeReindirizzato;
                }else{
	            	// recupero se occorre riaprire la logica degli wizard
	            	apriViewSecondarie();
                }
            }
        }
        // After login, a user without a valid subscription goes to the map code wizard; a
        // subscribed user has the maps downloaded.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) { 
            	//login eseguito
            	if(!TMJniInterface.TMIsAbbonamentoValido(false)){
            		// utente non abbonato
            		// mappa carte da configurare
            		HMPViewMapCodiciActivity.presentView(this, REQUEST_CODE_MAP_WIZARD_01);
            		// Returns so the wizard result (103) continues the chain.
            		return;
            	}else{
        			// utente abbonato tutte le carte devono essere gia' registrate
        			if(!HMPViewMapCodiciActivity.downloadMappe2(this, REQUEST_CODE_MAP_DOWNLOAD, false)){
        				// downloadMappe2 returning false means no download view opened, so the
        				// chain continues now.
        				apriViewSecondarie();
        			}
            	}
            }
        }
        // The map code wizard continues the chain only on OK.
        if (requestCode == REQUEST_CODE_MAP_WIZARD_01) {
            if (resultCode == RESULT_OK) {
    			apriViewSecondarie();
            }
        }
        // The chain continues whatever the download result was.
        if (requestCode == REQUEST_CODE_MAP_DOWNLOAD) {
            if (resultCode == RESULT_OK) {
        		// Reloads the map view and marks the coded maps as active only after a successful
        		// download.
        		HMPJniInterface.ViewCarica();
    			// registro che le carte sono a posto
        		HMPViewMapCodiciActivity.attivaMappeCodificate(this);
            }
            apriViewSecondarie();
        }
    }

    
    /**
     * Fixes from both providers arrive here; they are used only while the native GPS state is
     * active.
     */
    @Override
    public void onLocationChanged( Location location ) {
    	String lat = String.valueOf( location.getLatitude() );
    	String lon = String.valueOf( location.getLongitude() );
    	
		Trace.d("GPS", "location changed: lat=" + lat + ", lon=" + lon);

		if(isGpsAttivo()){
	    	// Location time in milliseconds is turned into whole seconds for the native layer.
	    	int time = (int)(location.getTime()/1000);
	    	double speed = location.getSpeed();
			double accuracy = location.getAccuracy();
			// GPSNewPosition takes longitude before latitude; when it returns true the track info,
			// map and coordinate text are refreshed.
			if(HMPJniInterface.GPSNewPosition(location.getLongitude(), location.getLatitude(), location.getAltitude(), time, speed, accuracy)){
				HMPViewTrkInfoActivity.aggiorna();
		        mGLSurfaceView.aggiorna();
		        
		        // aggiorno il testo delle coordinate
				String s = "Lat: " + (int)(location.getLatitude() * 10000)/10000.0;
				// Multiplying by 10000, casting to int and dividing by 10000.0 cuts each value to
				// four decimals, for example 45.123456 becomes 45.1234.
				s += ", Lon: "+ (int)(location.getLongitude() * 10000)/10000.0;
				s += ", Q: "+ location.getAltitude()+" m";
				txCoordinate.setText(s);
		        
		        // verifico le condizioni per segnalare gli eventi
				JTHMP_SP_Target target = new JTHMP_SP_Target();
		        // GPSIsTargetRaggiunto fills target when an alert is due.
		        if(HMPJniInterface.GPSIsTargetRaggiunto(target)){
        			// A target message is spoken as is; if it is empty, a text is built from the
        			// alert type.
        			String msg = target.tg_Msg;
        			if(msg.length()==0){
        				String sMsgBase;
        				switch (THMP_TARGET_TIPO.values()[target.tg_Tipo]) {
        					// tg_Tipo is used as the ordinal of THMP_TARGET_TIPO, and the object
        					// name is formatted into the chosen string resource.
        					case targetVicino: sMsgBase = getResources().getString(R.string.msg_obiettivo_vicino);	break;
        					case targetRaggiunto: sMsgBase = getResources().getString(R.string.msg_obiettivo_raggiunto);	break;
        					default: sMsgBase = "Tipo target sconosciuto"; break;
        				}
        				msg = String.format(sMsgBase,target.tg_NomeOggetto);
        			}
					 // Spoken with QUEUE_FLUSH, so it cuts off anything still being said.
					 speakOut(msg);
		        }
			}
		}
    }
    
    @Override
    public void onProviderDisabled( String provider ) {
    	Trace.d( "GPS", "posizionamento disabilitato " + provider );
    }
    
    @Override
    public void onProviderEnabled( String provider ) {
    	Trace.d( "GPS", "posizionamento abilitata " + provider );
    }
    
    @Override
    public void onStatusChanged( String provider, int status, Bundle extras ) {
    	Trace.d( "GPS", "posizionamento status changed to " + provider + " [" + status + "]" );
    }
    
    /////////////////////////////////////////////////////////////////
    ///////////////////////// bussola ///////////////////////////////
    /////////////////////////////////////////////////////////////////
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * Ignores events while the compass is hidden or when they come from another sensor type.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
	    	
		if(bBussolaVisibile && event.sensor.getType() == Sensor.TYPE_ORIENTATION){
			float val = event.values[0];
			// Changes of 2 degrees or less are ignored, and bussolaPre stays at the last value
			// drawn.
			if(Math.abs(bussolaPre-val)>2){
				// Animates in at most 20 steps of at least one degree; for example going from 10
				// to 50 gives nStep=20 and step=2, drawing 12, 14 and so on up to 50.
				int nStep = Math.min(20,(int)Math.abs(val-bussolaPre));
				float step = (val-bussolaPre)/nStep;
				for(int i=1;i<=nStep;i++){
					areaBussola.setVal( bussolaPre+i*step);
				}
				Trace.d("CST", "Bussola: "+val);
				bussolaPre = val;
			}
		}
	}
	
    //////////////////////////////////////////////////////////////////////
	@Override
	public void onInit(int status) {
        // A failure is only logged.
        if (status != TextToSpeech.SUCCESS){
            Trace.e("TTS", "Initilization Failed!");
        }
	}
    //////////////////////////////////////////////////////////////////////
    private void speakOut(String msg) {
        // Used only from onLocationChanged for target alerts.
        tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
    }
}
