/*
 * A login screen that is started for a result through presentView and prefilled with the email and
 * password stored in HMPUserDefault. OnLogin requires both fields, then checks the account with
 * HMPUtilitys.regEsiste, which also reports a subscription expiry in abbScad. On success it stores
 * the credentials, shows an alert, and returns RESULT_OK only when that alert is dismissed.
 * OnAnnulla returns RESULT_CANCELED, and OnSendPassword asks for the password to be sent to the
 * typed email.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import it.gm.common.CSTInteger;
import it.gm.common.HMPUtilitys;
import it.gm.tm.TMJniInterface;

public class HMPViewLoginRegActivity extends Activity {

	/**
	 * Always returns true; the caller receives the outcome later in onActivityResult under
	 * codForResult.
	 */
	static boolean presentView(Activity parent, int codForResult) {
		Intent myIntent = new Intent(parent, HMPViewLoginRegActivity.class); 
		parent.startActivityForResult(myIntent, codForResult);
		return true;
	}
	
	EditText fieldEmail;
	EditText fieldPassword;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_view_login_reg_activity);
        
        fieldEmail = ((EditText) findViewById(R.id.campo_carta1));
        fieldPassword = ((EditText) findViewById(R.id.campo_Password));
        fieldEmail.setText(HMPUserDefault.GetEmail(this));
        fieldPassword.setText(HMPUserDefault.GetPassword(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

	/**
	 * The result intent carries no extras, so callers read only the result code.
	 */
	void close(boolean ok) {
		Intent resultIntent = new Intent();
		setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent); 		
		finish();
	}	

	public void OnLogin(View view) {
		String email = fieldEmail.getText().toString();
		String psw = fieldPassword.getText().toString();
		if (email.length()==0 || psw.length()==0) {
			HMPUtilitys.Alert(this, "Inserire email e password", null);
		} else {
			CSTInteger abbScad = new CSTInteger();
			// When the account is not found, nothing else happens here and the screen stays open.
			if (HMPUtilitys.regEsiste(this, email, psw, abbScad)) {
				HMPUserDefault.SaveEmail(this, email);
				HMPUserDefault.SavePassword(this, psw);
				// The expiry is stored only when positive, so a zero leaves any previously saved
				// value in place.
				if (abbScad.get() > 0) {
					HMPUserDefault.SaveScadenza(this, abbScad.get());
				}
				String msg = "Riceverai una email con importanti informazioni su questa App";
				// The default welcome text is swapped for an expiry notice when the native layer
				// reports no valid subscription; login still succeeds in both cases.
				if (!TMJniInterface.TMIsAbbonamentoValido(false)) {
					msg = "Abbonamento scaduto";
				}
				// close(true) runs only from the alert's Ok button, so the activity stays open
				// until the user acknowledges the message.
				HMPUtilitys.Alert(this, null, msg, "Ok", null, new DialogInterface.OnClickListener() {
	                   @Override
	                   public void onClick(DialogInterface dialog, int id) {
	                        close(true);
	                   }
	               });					
			}
		}
	}
	
	public void OnAnnulla(View view) {
		close(false);
	}
	
	public void OnSendPassword(View view) {
		String email = fieldEmail.getText().toString();
		if (email.length()==0) {
			HMPUtilitys.Alert(this, "Inserire la email", null);
		} else {
			HMPUtilitys.sendPassword(this, email);
		}		
	}
}
