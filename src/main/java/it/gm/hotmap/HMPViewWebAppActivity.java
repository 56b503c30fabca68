/*
 * Hosts a web application stored in the app's assets in a full-screen WebView and links its
 * navigation to native map code. checkWebApp must succeed first: it gets the index page from
 * HMPJniInterface.WebAppGetIndex, checks that the asset exists and stores its file URL in
 * lastPageWebApp; onCreate finishes at once while that is null. Each finished page overwrites
 * lastPageWebApp, so a new instance resumes at the last page shown. Link clicks go first to
 * WebAppGoMap, which may claim them and bring the main class to front; "$com$regmappe" links open
 * the map codes screen. The static _this lets finishWebAppActivity close the open instance.
 */
package it.gm.hotmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.gm.common.Trace;

import java.io.IOException;

public class HMPViewWebAppActivity extends Activity {

	/**
	 * Null until checkWebApp resolves it to a full file URL; later holds the last page loaded.
	 */
	static String lastPageWebApp = null;
	/**
	 * Set through setClsMain and used by nascondi to return to the main screen.
	 */
	static Class<?> clsMain = null;
	
	static HMPViewWebAppActivity _this = null;
	
	/**
	 * Request code passed to HMPViewMapCodiciActivity.presentView.
	 */
	final int HMPCODICI_CALL = 1;
	
	private WebView webApp = null;

	public static void setClsMain(Class<?>cls ) {
		clsMain = cls;
	}
	
	/**
	 * Verifica la presenza della pagina indice della WebApp negli asset
	 * 
	 * @param assetManager Asset Manager Android
	 * @return Riuscita richiesta
	 */
	public static boolean checkWebApp(
			AssetManager assetManager
	) {
		// Once lastPageWebApp is set, later calls return true without asking the native side
		// again.
		boolean bRet = true;
		if( lastPageWebApp == null ) {
			lastPageWebApp = HMPJniInterface.WebAppGetIndex();
			// Verifica riuscita
			if( lastPageWebApp == null ) {
				Trace.e("WebApp Index NULLO!");
				bRet = false;
			} else {
				try {
					// Opened only to test that the asset exists; the stream is closed unused.
					assetManager.open(lastPageWebApp).close();
				} catch (IOException e) {
					// Reset so that the next call asks for the index again.
					lastPageWebApp = null;
					return false;
				}
				// Calcola
				lastPageWebApp = "file:///android_asset/" + lastPageWebApp;
			}
		}
		return bRet;
	}	
	
	/**
	 * Utilizzata x chiudere a mano la Activity della WebApp
	 */
	public static void finishWebAppActivity() {
		// _this is cleared even when no instance was open.
		if( _this != null ) _this.finish();
		_this = null;
	}

	/**
	 * Without a main class the activity just closes; otherwise REORDER_TO_FRONT brings an existing
	 * instance of clsMain forward and this activity is not finished.
	 */
	void nascondi() {
		if( clsMain == null ) {
			finish();
		} else {
			// Fa ritornare l'applicazione
			Intent intent = new
					Intent(getApplicationContext(),clsMain);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
Trace.d("onCreate WebAppView");

		super.onCreate(savedInstanceState);

        // Reached when checkWebApp has not succeeded, so there is no page to load.
        if( lastPageWebApp == null ) {
            finish();
        } else {

// Only stored on the path that builds the view.
_this = this;
			
            // Nasconde titolo della finestra
    		requestWindowFeature(Window.FEATURE_NO_TITLE);

    		// Comes after requestWindowFeature, which Android requires before the content is set.
    		setContentView(R.layout.hmp_webapp_activity);

    		webApp = (WebView) findViewById(R.id.webapp);

    		final WebSettings settings = webApp.getSettings();
    		settings.setSavePassword(false);
    		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    		settings.setAppCacheEnabled(false);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
    		settings.setJavaScriptEnabled(true);

    		// Indeterminate dialog that stays until the first onPageFinished dismisses it.
    		final ProgressDialog pd =
    				ProgressDialog.show(this, "", "Caricamento....", true );

    		webApp.setWebViewClient(
                    new WebViewClient() {
                		@Override
                        public void onPageFinished(WebView view, String url) {
                			pd.dismiss();
                    		Trace.d("CST", "onPageFinished URL: " + url);
                    		// Remembered so a later onCreate reopens this page instead of the
                    		// index.
                    		lastPageWebApp = url;
                        }

                        public boolean shouldOverrideUrlLoading(
                        		WebView view, String url) {
                    		Trace.d("CST", "shouldOverrideUrlLoading URL: " + url);
                    		// A true result means the native side took the URL, so the WebView
                    		// must not load it.
                    		boolean intercettato = 
                    				HMPJniInterface.WebAppGoMap(url);
                            if( intercettato ) {
                            	nascondi();
                            	return true;
                            // Intercetta eventuali codici particolari
                            } else {
                            	// For a URL ending in "$com$regmappe,x", split gives params[0] =
                            	// "regmappe", matched ignoring case; any other command falls
                            	// through to normal loading.
                            	String CodicePag = "$com$";
                            	int pos = url.indexOf(CodicePag);
                        		String[] params;
                        		if( pos >= 0 ) {
                        			params = url.substring(pos+CodicePag.length()).
                        					split(",");
                                	if( params.length > 0 ) {
                                		if( params[0].equalsIgnoreCase("regmappe") ) {
                			            	// Uses _this, set in onCreate before this client was
                			            	// attached.
                			            	HMPViewMapCodiciActivity.presentView(_this, HMPCODICI_CALL );
                                    		return true;
                                		}
                                	}
                        		}
                            }
                            // False lets the WebView load the URL itself.
                            return false;
                        }
                    }
                );
                webApp.loadUrl(lastPageWebApp);
            
        }
 
	}
	
    public void onDestroy() {
Trace.d("Destroy WebApp");
		// Cleared only if it still points to this instance, so a newer instance stays registered.
		if( _this == this ) _this = null;
		super.onDestroy();
    }
	
    public void onBackPressed() {
		// The back key moves through the WebView history instead of closing the activity.
		webApp.goBack();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpview_web_app, menu);
		return true;
	}

}
