/*
 * Keeps account, expiry and device values in the app's private SharedPreferences, named after the
 * package. Most save methods commit their value and then call SetDownloadInterface. That method
 * reads every stored value back, adds the device id, and passes them all to the native download
 * interface, so the native side matches the saved state. reset either clears the account keys or
 * forces the expiry value. aggiornaScadenzaAbbonamento refreshes the stored expiry from a lookup
 * when the native side reports the subscription as expired.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import it.gm.common.CSTInteger;
import it.gm.common.Const;
import it.gm.common.HMPUtilitys;
import it.gm.common.Trace;
import it.gm.tm.TMJniInterface;

import java.util.UUID;

public class HMPUserDefault {
	/**
	 * SCAD and SCADEMO hold ints; the other keys hold strings.
	 */
	static final String USER_DEFAULTS_KEY_EMAIL = "email";
	static final String USER_DEFAULTS_KEY_USER = "usr";
	static final String USER_DEFAULTS_KEY_PASW = "psw";
	static final String USER_DEFAULTS_KEY_UUID = "dev";
	static final String USER_DEFAULTS_KEY_SCAD = "scad";
	static final String USER_DEFAULTS_KEY_SCADEMO = "scaddemo";
	
	/**
	 * Mode 0 removes the account and expiry keys plus three extra keys but keeps the device id;
	 * mode 1 stores 100 as the expiry; any other mode changes nothing and informs the native side
	 * of nothing.
	 */
	static public void reset(ContextWrapper contextw, int modo)
	{
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE);
		
		Trace.e("HMPUserDefault.Reset: " + modo);
		
		SharedPreferences.Editor editor = prefs.edit();
		
		if(modo == 0){
			editor.remove(USER_DEFAULTS_KEY_EMAIL);
			editor.remove(USER_DEFAULTS_KEY_USER);
			editor.remove(USER_DEFAULTS_KEY_PASW);
			editor.remove(USER_DEFAULTS_KEY_SCAD);
			editor.remove(USER_DEFAULTS_KEY_SCADEMO);
			editor.remove("ERE01");
			editor.remove("ERE02");
			editor.remove("ERE03");
			editor.commit();	
			
			SetDownloadInterface(contextw);
		}
		
		if(modo == 1){
			editor.putInt(USER_DEFAULTS_KEY_SCAD, 100);
			editor.commit();	
			
			SetDownloadInterface(contextw);
		}
		
	}
	
	/**
	 * A null key is ignored; the removal is not passed on to the native side.
	 */
	static public void Remove(ContextWrapper contextw, String key)
	{
		if( key != null )
		{
			SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
	        SharedPreferences.Editor editor = prefs.edit();
	        
	        editor.remove(key);
			editor.commit();			
		}
	}
	
	/**
	 * Unlike the dedicated savers, this one does not call SetDownloadInterface, so a value saved
	 * here reaches the native side only after a later save.
	 */
	static public void SaveString( ContextWrapper contextw, String key, String s )
	{
		if( key != null )
		{
			SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString( key, s );
			editor.commit();
		}
	}
	
	static public String GetString( ContextWrapper contextw, String key)
	{
		// A null key gives null, and a missing key gives an empty string.
		if( key == null ) return null;
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		return prefs.getString(key, "");
	}
	
	/**
	 * The id is built once and stored, so every later call returns the same value.
	 */
	static public String GetDevId(ContextWrapper contextw)
	{
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE);

		String devId = prefs.getString(USER_DEFAULTS_KEY_UUID, "");
		
		if( devId.length() == 0 )
		{
			final TelephonyManager tm = (TelephonyManager) contextw.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			
			// Concatenating with an empty string turns a null result into the text "null", so the
			// hashCode calls below cannot hit a null reference.
			final String tmDevice = "" + tm.getDeviceId();
			final String tmSerial = "" + tm.getSimSerialNumber();
			final String androidId = "" + Settings.Secure.getString(contextw.getContentResolver(), Settings.Secure.ANDROID_ID);
			final UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)| tmSerial.hashCode());
			
			// The "A" prefix is added to the UUID text before it is stored.
			devId = "A" + deviceUuid.toString();
			
			Trace.d("CST", "DevID = " + devId);
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(USER_DEFAULTS_KEY_UUID, devId);
			editor.commit();
		}
		return devId; 
	}
	
	static public void SaveUserId(ContextWrapper contextw, String userid)
	{
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_DEFAULTS_KEY_USER, userid);
		editor.commit();
		
		SetDownloadInterface(contextw);
	}
	
	static public String GetUserId( ContextWrapper contextw )
	{		
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		return prefs.getString(USER_DEFAULTS_KEY_USER, "");
	}
	
	static public void SaveEmail(ContextWrapper contextw, String email)
	{
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_DEFAULTS_KEY_EMAIL, email);
		editor.commit();
		SetDownloadInterface(contextw);
	}

	static public String GetEmail( ContextWrapper contextw )
	{		
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		return prefs.getString(USER_DEFAULTS_KEY_EMAIL, "");
	}
	
	
	static public void SavePassword(ContextWrapper contextw, String psw)
	{
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_DEFAULTS_KEY_PASW, psw);
		editor.commit();
		SetDownloadInterface(contextw);
	}

	static public String GetPassword( ContextWrapper contextw )
	{		
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		return prefs.getString(USER_DEFAULTS_KEY_PASW, "");
	}
	
	
	static public void SaveUsrPsw(ContextWrapper contextw, String userid, String psw)
	{
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_DEFAULTS_KEY_USER, userid);
		editor.putString(USER_DEFAULTS_KEY_PASW, psw);
		editor.commit();
		SetDownloadInterface(contextw);
	}
	
	static public void SaveScadenza(ContextWrapper contextw, int scadenza)
	{
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(USER_DEFAULTS_KEY_SCAD, scadenza);
		editor.commit();
		SetDownloadInterface(contextw);
	}

	static public int GetScadenza( ContextWrapper contextw )
	{		
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		return prefs.getInt(USER_DEFAULTS_KEY_SCAD, 0);
	}
	
	static public void SaveScadenzaDemo(ContextWrapper contextw, int scadenza)
{
		Trace.d("Salvo scadenza demo: " + scadenza);
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(USER_DEFAULTS_KEY_SCADEMO, scadenza);
		editor.commit();
		SetDownloadInterface(contextw);
	}	
	
	/**
	 * Stores the value that the native TMGetScadenzaDemoEstesa returns for gg, not gg itself.
	 */
	static public void EstendiScadenzaDemo(ContextWrapper contextw, int gg)
	{
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		int scad = TMJniInterface.TMGetScadenzaDemoEstesa(gg);
		editor.putInt(USER_DEFAULTS_KEY_SCADEMO, scad);
		editor.commit();
		SetDownloadInterface(contextw);
	}	

	static public int GetScadenzaDemo( ContextWrapper contextw )
	{		
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		int scademo = prefs.getInt(USER_DEFAULTS_KEY_SCADEMO, 0);
		return scademo;
	}

	
	/**
	 * Missing strings are sent as empty and missing ints as 0, with the fixed argument "1"; the
	 * first call can also create and store the device id through GetDevId.
	 */
	static public void SetDownloadInterface(ContextWrapper contextw){
		SharedPreferences prefs = contextw.getSharedPreferences( Const.getPackageName(), Context.MODE_PRIVATE );
		String email = prefs.getString(USER_DEFAULTS_KEY_EMAIL, "");
		String usr = prefs.getString(USER_DEFAULTS_KEY_USER, "");
		String psw = prefs.getString(USER_DEFAULTS_KEY_PASW, "");
		String dev = HMPUserDefault.GetDevId(contextw);
		int scad = prefs.getInt(USER_DEFAULTS_KEY_SCAD, 0);
		int scadd = prefs.getInt(USER_DEFAULTS_KEY_SCADEMO, 0);
		
		Trace.e(Const.getPackageName() + " - " + email + " - " + scad); 
		TMJniInterface.TMSetDownloadInterface(email, usr, psw, dev, "1", scad, scadd);

	}
	
	/**
	 * Runs only with a stored email and password and a native report of expiry, and saves only a
	 * later value: a stored 100 with a lookup of 120 is saved and returns true, while a lookup of
	 * 90 changes nothing and returns false.
	 */
	static public boolean aggiornaScadenzaAbbonamento(ContextWrapper contextw)
	{
		boolean aggiornato = false;
		
		int scadPre = HMPUserDefault.GetScadenza(contextw);
		String eml =  HMPUserDefault.GetEmail(contextw);
		String psw =  HMPUserDefault.GetPassword(contextw);
		
		if (eml.isEmpty() == false && psw.isEmpty() == false)
		{
			if(TMJniInterface.TMIsAbbonamentoScaduto()){
				CSTInteger scad = new CSTInteger();
				if(HMPUtilitys.regEsiste(contextw, eml, psw, scad)){
					if(scad.get() > scadPre ){
						HMPUserDefault.SaveScadenza(contextw, scad.get());
						aggiornato = true;					
					}
				}
			}
		}
		return aggiornato;
	}
	
	/**
	 * Depends only on a non-empty stored password; the email and user id are not checked.
	 */
	static public boolean isLoggato(ContextWrapper contextw)
	{
		boolean loggato = false;
		
		if( GetPassword(contextw).length() > 0 )
		{
			loggato = true;
		}
		
		Trace.d("Loggato: "+loggato);
		
		return loggato;
	}
	
}
