package it.gm.hotmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import it.gm.cicloviere.CVREMainActivity;
import it.gm.cicloviere.StartTest;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: brings the app to its map as a user does, and plays Android's part after that. */
public class App {

	public static ActivityController<CVREMainActivity> main;

	/** Starts the app and follows the web app's map link back to the map. */
	public static CVREMainActivity toMap() throws Exception {
		return toMap("$map$");
	}

	/** Starts the app and follows a map link of the web app, such as $map$Stazione. */
	public static CVREMainActivity toMap(String link) throws Exception {
		HMPMainActivity.ExitApp = false;
		HMPViewWebAppActivity.lastPageWebApp = null;
		StartTest.start();
		main = StartTest.main;
		WebView web = (WebView) StartTest.webApp.get().findViewById(R.id.webapp);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/webapp/" + link);
		Intent back = shadowOf(StartTest.webApp.get()).getNextStartedActivity();
		StartTest.webApp.pause();
		main.newIntent(back).restart().resume();
		StartTest.webApp.stop();
		return main.get();
	}

	/** Creates, as Android would, the activity that the last one started. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	/** Hands the result of a finished activity back to the one that started it for a result. */
	public static void result(Activity from, Activity child) {
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogText() {
		return shadowOf(dialog()).getMessage().toString();
	}

	public static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Location fix(double lat, double lon, double alt, long seconds) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setTime(seconds * 1000);
		l.setElapsedRealtimeNanos(seconds * 1000000000L);
		l.setSpeed(2.5f);
		l.setAccuracy(5);
		return l;
	}

	/** A fix from the GPS receiver, as LocationManager delivers it to the listeners. */
	public static void gps(Location l) {
		shadowOf((LocationManager) main.get().getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/** A finger on the map: down, moves, up, at view coordinates x0, y0, x1, y1, ... */
	public static void touch(View map, float... xy) {
		long t = 0;
		map.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2)
			map.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		idle();
	}

	/** The folder whose files the stub server serves under /files/. */
	public static File serverFiles;
	static Process server;

	/** Starts the stub server once, as README says, and points the app at it. */
	public static String stubServer() throws Exception {
		if (server == null) {
			serverFiles = Files.createTempDirectory("mappe").toFile();
			int port;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java",
					String.valueOf(port), serverFiles.getPath()).inheritIO().start();
			final Process p = server;
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			System.setProperty("hotmap.server", "http://127.0.0.1:" + port);
			for (int i = 0; ; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException e) {
					if (i > 300)
						throw e;
					Thread.sleep(100);
				}
			}
		}
		return System.getProperty("hotmap.server");
	}
}
