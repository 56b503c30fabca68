/*
 * Declares static native entry points whose bodies live in native code, covering subscription
 * status, URL building, stored credentials, expiry dates, catalog handling and download setup.
 * Every member is static and returns a value or a flag to Java, so callers hold no instance and
 * any state stays on the native side. The login screen shows one calling order. It first asks for
 * a temporary status file name and a prepared status URL, then downloads that URL into the file.
 * After the download it calls the TMGetStatus*RemoteXML accessors to read the subscription flag,
 * the message, the expiry value and the device-update flag.
 */
package it.gm.tm;

public class TMJniInterface {
	public static native JCHMP_SP_TrailMapStatus	TMGetStatusFromTextString(String URLText);
	public static native JCHMP_SP_TrailMapStatus	TMGetStatusFromRemoteXML();
	public static native boolean					TMGetStatusAbbFromRemoteXML();
	public static native int						TMGetStatusRemoteXMLAbbScad();
	public static native String					TMGetStatusRemoteXMLMsg();
	public static native boolean					TMGetStatusRemoteXMLDevUpd();
	public static native String 					TMGetTmpRemoteStatusFileNameXML();
	public static native String 					TMGetRemoteCatalogdUrl();
	/**
	 * Builds the status URL from credentials the native side already has, while
	 * TMGetRemoteStatusPreparedUrl2 takes the user id and password as explicit arguments.
	 */
	public static native String 					TMGetRemoteStatusPreparedUrl(boolean bUsaUrlTest, boolean bAggiornamentoAutomatico);
	public static native String 					TMGetRemoteStatusPreparedUrl2(String sUserId, String sPassword, boolean bUsaUrlTest, boolean bAggiornamentoAutomatico);
	public static native String 					TMGetRegistrazioneUtenteUrl();
	public static native String 					TMGetRegistrazioneUtenteCheckUrl(String sUsr, String sEmail);
	public static native String 					TMGetRegistrazioneProdottoUrl(String sUsr, String sPsw, boolean bUsaUrlTest);
	public static native String 					TMGetDemoMapUrl(boolean bUsaUrlTest);
	public static native String 					TMGetRegistrazioneUtenteSendPasswordUrl(String sEmail, String sUsr, boolean bUsaUrlTest);
	public static native String 					TMGetRegistrazioneUtenteSendPasswordUrl(String sEmail);
	public static native String 					TMGetUserID();
	public static native String 					TMGetPassword();
	public static native String 					TMGetIDDevice();
	public static native int   					TMGetScadenza();
	public static native int   					TMGetScadenzaDemoEstesa(int iDataAttuale);
	public static native int   					TMGetScadenzaDemoMancanoGiorni();
	public static native boolean 					TMIsCatalogoPieno();
	public static native boolean					TMIsAbbonamentoScaduto();
	public static native boolean					TMIsAbbonamentoValido(boolean bAggiorna);
	public static native boolean					TMCatalogSave(JTHMP_SP_TrailMap tmTemp);
	/**
	 * Passes the source URLs, the user path, the product identifiers, a directory length and a
	 * download type to native code in a single call. The boolean result reports whether the setup
	 * was accepted.
	 */
	public static native boolean TMSetDownloadInterface(String sURL,
												 String sURLBase, 
												 String sPathUsr,
												 String sFolderIDProdotto,
												 String sIDProdotto,
												 int iDirLen,
												 int iTipoDownload);
	public static native boolean TMAprireIntro();
	public static native void TMCatalogRicarica();
	public static native void TMSetStatoProdotto(String sIDProdotto, boolean isIncludedInFullPkg);
}
