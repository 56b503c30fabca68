/*
 * Opens a URL in a WebView for a caller that waits for a result, and hands back the visible text
 * of a closing page. presentView starts it with startActivityForResult and passes the URL in the
 * "url" extra. When a page whose URL contains "exit_page" or "OK_DEMO" finishes loading, injected
 * JavaScript logs "MAGIC" plus the body text to the console. The chrome client catches that
 * message, stores the text in the static webReturnedData, sets RESULT_OK and finishes. A load
 * error replaces the page with the bundled no_page.html asset.
 */
package it.gm.hotmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.gm.common.Trace;

@SuppressLint("SetJavaScriptEnabled")
public class HMPViewWebActivity extends Activity {
	
	/**
	 * Extra key shared by presentView, which writes the URL, and onCreate, which reads it.
	 */
	public static final String INTENT_PARAMETER_URL = "url";

	private WebView webView;
	/**
	 * Static so the caller can read the text after the result arrives; onCreate resets it so text
	 * from an earlier run is not returned again.
	 */
	public static String webReturnedData = "";
	
	public static boolean presentView(Activity parent, String url, int codForResult) {
		Intent myIntent = new Intent(parent, HMPViewWebActivity.class);
		myIntent.putExtra(INTENT_PARAMETER_URL, url);
		parent.startActivityForResult(myIntent,codForResult);
		// Always returns true; the outcome reaches the caller later through onActivityResult with
		// codForResult.
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_web_activity);
		webReturnedData = "";
		
		String urlPage = getIntent().getStringExtra(INTENT_PARAMETER_URL);
		
		webView = (WebView) findViewById(R.id.web);
		final WebSettings settings = webView.getSettings();
		settings.setSavePassword(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		// JavaScript is needed for the console.log call that carries the page text back.
		settings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				boolean bRet = false;
				// Fatto x far vedere il risultato
				Trace.d("onConsoleMessage: " + cmsg.message());
				// Other console messages return false and keep their default handling;
				// substring(5) drops the five-character prefix "MAGIC".
				if( cmsg.message().startsWith("MAGIC") ) {
					String body = cmsg.message().substring(5);
					Trace.d("CST", body);
					webReturnedData = body;
					Intent resultIntent = new Intent();
					// The result Intent carries no data; the text travels only through
					// webReturnedData.
					setResult(android.app.Activity.RESULT_OK, resultIntent);
					finish();
					bRet = true;
				}
				return bRet;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished( WebView view, String url ) {
            	Trace.d("onPageFinished: " + url);
            	// Matched anywhere in the URL, not only in the path.
            	if( url.indexOf("exit_page") >= 0 || url.indexOf("OK_DEMO") >= 0 ) {
                    // Restituisce il testo della pagina tramite la console
                    webView.loadUrl("javascript:console.log('MAGIC'+document.getElementsByTagName('body')[0].innerText);" );
            	}
            }

            public boolean shouldOverrideUrlLoading(WebView view,
                    String url) {
    			Trace.d("shouldOverrideUrlLoading: " + url);
            	// Returning false lets the WebView load every URL itself; the call is only logged.
            	return false;
            }

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Swaps the failing page for a local asset page.
				webView.loadUrl("file:///android_asset/no_page.html");
			}
        });
	    webView.loadUrl(urlPage);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpweb, menu);
		return true;
	}

}
