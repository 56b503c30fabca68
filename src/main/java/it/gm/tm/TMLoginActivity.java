/*
 * Login screen that opens with the saved user id and password filled in, then checks them against
 * a remote status service. OK reads both fields, gets a temporary file name and a prepared URL
 * from native code, and starts an asynchronous download. The download reports back through
 * urlGetCompletata or urlGetErrore. On success the credentials and any positive expiry are saved
 * and the activity finishes with RESULT_OK. When the device needs an update, the request is
 * repeated with the automatic-update flag set. Every other outcome shows an alert and leaves the
 * screen open.
 */
package it.gm.tm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import it.gm.common.HMPUtilitys;
import it.gm.hotmap.HMPInterfacciaUrlGet;
import it.gm.hotmap.HMPUserDefault;
import it.gm.hotmap.R;

public class TMLoginActivity extends Activity implements HMPInterfacciaUrlGet{ 
	/**
	 * Tag passed to urlGet and checked in the completion callback, so only results of this request
	 * are handled.
	 */
	static final String URLGET_CODE="TEST_LOGIN";	

	EditText     campo_UserId;
	EditText     campo_Password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tm_login_activity);
		campo_UserId=(EditText)findViewById(R.id.campo_UserId); 		
		campo_Password=(EditText)findViewById(R.id.campo_Password);
		
		// Prefills the fields from stored values, so a repeat login needs no retyping.
		String  userId=HMPUserDefault.GetUserId(this);
		String  password=HMPUserDefault.GetPassword(this);
		campo_UserId.setText(userId);
		campo_Password.setText(password);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tmlogin, menu);
		return true;
	}

	public void onOk(View view){
		this.onUrlGet(false);
	}

	/**
	 * Returns RESULT_CANCELED with an empty intent, and nothing is saved.
	 */
	public void onCancel(View view){
		Intent resultIntent=new Intent();
		setResult(RESULT_CANCELED, resultIntent);
		finish();
	}
	
	/**
	 * Always passes true as bUsaUrlTest and forwards the argument as bAggiornamentoAutomatico. OK
	 * sends false, and the update retry sends true.
	 */
	public void onUrlGet(boolean bUsaUrlDefinitiva){
		String usr=campo_UserId.getText().toString();
		String psw=campo_Password.getText().toString();
		// The download is written to this native-supplied file, and the completion handler then
		// reads the status through native accessors.
		String sTmpRemoteStatusFileNameXML=TMJniInterface.TMGetTmpRemoteStatusFileNameXML();
		String url=TMJniInterface.TMGetRemoteStatusPreparedUrl2(usr,psw,true,bUsaUrlDefinitiva);
		
		HMPUtilitys.urlGet(URLGET_CODE,url,sTmpRemoteStatusFileNameXML,this);
	}
		
	public void urlGetCompletata(String sCodiceRichiesta,String sRisultato){
		if (sCodiceRichiesta==URLGET_CODE){
			// All three values are read together, right after the download finishes, before any
			// branch is taken.
			boolean bOk=TMJniInterface.TMGetStatusAbbFromRemoteXML();
			String  sMsg=TMJniInterface.TMGetStatusRemoteXMLMsg();
			boolean bDevDaUpd=TMJniInterface.TMGetStatusRemoteXMLDevUpd();
			
			if (bOk){
				if (sMsg.equalsIgnoreCase("ok")){
					String usr=campo_UserId.getText().toString();
					String psw=campo_Password.getText().toString();
					HMPUserDefault.SaveUsrPsw(this,usr,psw);

					// Only a positive expiry is stored, so zero or a negative value keeps the
					// previously saved expiry.
					int abbScad=TMJniInterface.TMGetStatusRemoteXMLAbbScad();
					if (abbScad>0){
					  HMPUserDefault.SaveScadenza(this,abbScad);
					}
					
					Intent resultIntent=new Intent();
					setResult(RESULT_OK, resultIntent);
					finish();
					return;
				}
				
				// Reached when the subscription flag is true but the message is not "ok". A
				// non-empty message asks for confirmation, where "Ok" retries with the update flag
				// and "No" just closes the dialog. An empty message retries at once.
				if (bDevDaUpd){
					if (sMsg!=null && !sMsg.isEmpty()){
						AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);
				        alertDialog.setTitle(R.string.attenzione);
				        alertDialog.setMessage(sMsg);
						AlertDialog alert=alertDialog.create();
						
						alert.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {  
						    public void onClick(DialogInterface dialog, int id) {  
						    	onUrlGet(true);
						    }  
						});

						alert.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {  
						    public void onClick(DialogInterface dialog, int id) {  
						    }  
						});

						alert.show();
					}else{
						onUrlGet(true);
					}
					
					
					// Returning here keeps the generic error alert below from also appearing.
					return;
				}
			}
			
			
			// Gives the alert a fixed text when the service returned no message.
			if (sMsg==null || sMsg.isEmpty()){
				sMsg="Error 12";
			}
			
			AlertDialog.Builder miaAlert= new AlertDialog.Builder(this);
	        miaAlert.setTitle(R.string.attenzione);
			miaAlert.setMessage(sMsg); 
			android.app.AlertDialog alert=miaAlert.create();
			alert.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ok", 
			  new DialogInterface.OnClickListener() {  
			    public void onClick(DialogInterface dialog, int id) {  
			    }  
			});
			alert.show();
		}
				
		
	}
	/**
	 * Every failure shows the same connection error text, whatever the request code or error
	 * string, and the screen stays open for another try.
	 */
	public void urlGetErrore(String sCodiceRichiesta,String errore){
		AlertDialog.Builder miaAlert= new AlertDialog.Builder(this);
        miaAlert.setTitle(R.string.attenzione);
		miaAlert.setMessage(R.string.er_connessione); 
		

		android.app.AlertDialog alert=miaAlert.create();
		alert.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ok", 
		  new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int id) {  
		    }  
		});
		
		alert.show();
	}

	/**
	 * Progress updates are ignored, so no progress indicator is shown.
	 */
	public void urlGetProgress(double progress){
	}

	
}
