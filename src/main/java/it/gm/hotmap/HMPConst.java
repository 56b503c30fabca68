/*
 * Distinct integer codes from 101 to 105, named for login, map codes, map download and web
 * registration.
 */
package it.gm.hotmap;

//-----------------------------------------------------------------------------------------------------
public class HMPConst 
{
	public final static int LOGIN_REG_DOMANDA = 101;
	public final static int LOGIN_RESULT = 102;
	public final static int MAPCODICI_RESULT = 103;
	public final static int DOWNLOAD_MAP_REG = 104;
	public final static int VIEWWEB_REGISTRAZIONE = 105;
	
	
}
