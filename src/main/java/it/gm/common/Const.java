/*
 * Process-wide static settings: a debug flag that Trace checks before writing d and w messages,
 * and a stored package name.
 */
package it.gm.common;

public class Const {
	
	private static boolean debuggable = false;
	private static String package_name = "";

	
	public static void setDebuggable(boolean debuggable) {
		// Uses ww so this line is logged even when debug output is being turned off.
		Trace.ww("J DEBUG = " + (debuggable ? "SI" : "NO"));
		Const.debuggable = debuggable;
	}
	
	public static boolean isDebug() {
		return debuggable;
	}
	
	public static void setPackageName(String package_name) {
		Const.package_name = package_name;
	}
	public static String getPackageName() {
		return package_name;
	}

}
