package it.gm.cicloviere;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import it.gm.hotmap.HMPMainActivity;
import it.gm.hotmap.HMPViewWebAppActivity;

public class CVREMainActivity extends HMPMainActivity {

    /**
     * ritorna il layout interfaaccia utente
     */
    @Override
    protected int getLayout(){
        return R.layout.ma_activity_main;
    }


    /**
     * registra questa activity come main per la web app
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate. setClsMain is static, so the registration belongs to the
        // class and not to this instance.
        HMPViewWebAppActivity.setClsMain(CVREMainActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means Android shows no options menu for this activity.
        return false;
    }

    /**
     * start splash
     * @param mHnd - riferimento Handler chiamata
     */
    @Override
    protected void startSplash(Handler mHnd){
        // lancia lo Splash
        Intent i = new Intent(this, CVRESplashActivity.class);

        // Passa all'intent lo riferimento al Handler gestione callback splas
        CVRESplashActivity.setMainHandler(mHnd);

        // avvia
        startActivity(i);
    }

}
