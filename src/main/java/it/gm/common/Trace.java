/*
 * Logging wrappers over android.util.Log: e and ww always write, d and w only when Const.isDebug
 * is true, and the one-argument forms use the tag "CST".
 */
package it.gm.common;

import android.util.Log;

public class Trace {
	
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (Const.isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (Const.isDebug()) {
			Log.w(tag, msg);
		}
	}

	public static void ww(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String msg) {
		Trace.e("CST", msg);
	}
	public static void d(String msg) {
		Trace.d("CST", msg);
	}
	public static void w(String msg) {
		Trace.w("CST", msg);
	}
	public static void ww(String msg) {
		Trace.ww("CST", msg);
	}

}
