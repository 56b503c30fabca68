package it.gm.cicloviere;

import android.content.Intent;
import android.os.Bundle;

import it.gm.hotmap.HMPSplashActivity;

/**
 * The splash ends by starting CVREMainActivity, which is the activity that launched it through
 * startSplash.
 */
public class CVRESplashActivity extends HMPSplashActivity {


    /*
    * ritorna resource identificativo splash
     */
    @Override
    protected int getResourceSplash(){
        return R.drawable.splash;
    }

    /*
    * GEnerata intenti da lanciare a fine splash
     */

    @Override
    protected Intent GetMainActivityIntent(){
        // lancia la  main activity
        return new Intent(CVRESplashActivity.this, CVREMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
