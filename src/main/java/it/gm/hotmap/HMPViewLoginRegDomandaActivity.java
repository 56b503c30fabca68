/*
 * A screen that asks the user which way to go: OnOk opens the login screen and OnNo opens the
 * map-code screen, each started for a result. When either child returns RESULT_OK, this activity
 * closes with RESULT_OK. It also sets the extra RedirCodForResult to LOGIN_RESULT for the login
 * path or 0 for the map-code path. A cancelled child leaves this screen open.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

public class HMPViewLoginRegDomandaActivity extends Activity {

	static final String DOMANDA_REDIR_CODFORRESULT = "RedirCodForResult";

	static boolean presentView(Activity parent, int codForResult) {
		Intent myIntent = new Intent(parent, HMPViewLoginRegDomandaActivity.class); 
		parent.startActivityForResult(myIntent, codForResult);
		return true;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_view_login_reg_domanda_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
	void close(boolean ok, int codForResult) {
		Intent resultIntent = new Intent();
		setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent); 		
		resultIntent.putExtra(DOMANDA_REDIR_CODFORRESULT, codForResult);
		finish();
	}	

	public void OnOk(View view) {
		HMPViewLoginRegActivity.presentView(this, HMPConst.LOGIN_RESULT);
	}
	
	public void OnNo(View view) {
		HMPViewMapCodiciActivity.presentView(this, HMPConst.MAPCODICI_RESULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes other than these two, and non-OK results, are ignored.
		switch (requestCode) {
		case HMPConst.LOGIN_RESULT:
			if (resultCode == Activity.RESULT_OK) {
				close(true, HMPConst.LOGIN_RESULT);
			}
			break;
		case HMPConst.MAPCODICI_RESULT:
			if (resultCode == Activity.RESULT_OK) {
				close(true, 0);
			}
			break;
		}
	}	

}
