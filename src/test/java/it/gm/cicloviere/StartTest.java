package it.gm.cicloviere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import it.gm.hotmap.HMPJniInterface;
import it.gm.hotmap.HMPViewWebAppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, as Android runs it: CVREMainActivity starts the splash, the splash asks the main for
 * the init, the main tells the splash when it is done and the splash brings the main forward; the
 * main then opens the web app. Robolectric only records the activities that are started, so this
 * class starts each one itself. The test saves screenshots of the splash and of the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	public static ActivityController<CVREMainActivity> main;
	public static ActivityController<HMPViewWebAppActivity> webApp;
	static Intent toSplash, back;
	static boolean screenshots = false;

	/** Starts the app as the launcher does; the web app ends on top of the map. */
	public static void start() throws Exception {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		main = Robolectric.buildActivity(CVREMainActivity.class).setup();
		// the main sets a handler that ends the process
		Thread.setDefaultUncaughtExceptionHandler(previous);
		toSplash = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		final ActivityController<CVRESplashActivity> splash = Robolectric.buildActivity(CVRESplashActivity.class, toSplash).setup();
		if (screenshots)
			screenshot(splash.get().getWindow().getDecorView(), "start-splash.png");
		back = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(splash.get()).getNextStartedActivity();
			}
		});
		splash.pause();
		main.newIntent(back).restart().resume();
		splash.stop().destroy();
		if (screenshots)
			screenshot(main.get().getWindow().getDecorView(), "start-map.png");
		Intent toWebApp = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		webApp = Robolectric.buildActivity(HMPViewWebAppActivity.class, toWebApp).setup();
	}

	/** Idles the main looper while other threads work, until the answer is there. */
	public static <T> T waitFor(Callable<T> what) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		T r;
		while ((r = what.call()) == null || Boolean.FALSE.equals(r)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return r;
	}

	/** A screenshot of the view, drawn by Robolectric's native graphics, saved in target/. */
	public static File screenshot(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target", name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + f);
		return f;
	}

	static String shown(int id) {
		View v = main.get().findViewById(id);
		return v.getVisibility() == View.VISIBLE ? main.get().getResources().getResourceEntryName(id) + " " : "";
	}

	@Test
	public void startShowsSplashThenMapThenWebApp() throws Exception {
		screenshots = true;
		start();
		screenshots = false;
		assertEquals(CVRESplashActivity.class.getName(), toSplash.getComponent().getClassName());
		// the splash brings the running main forward
		assertEquals(CVREMainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(new File(main.get().getFilesDir(), "appfiles/map/cicloviere.gpx").exists());
		String buttons = shown(R.id.btn_gps) + shown(R.id.btn_centra) + shown(R.id.btn_traccia) + shown(R.id.btn_bussola)
				+ shown(R.id.btn_guida) + shown(R.id.btn_zoom_piu) + shown(R.id.btn_zoom_meno) + shown(R.id.areaScala);
		System.out.println("map screen shows: " + buttons);
		assertEquals("btn_gps btn_bussola btn_guida btn_zoom_piu btn_zoom_meno areaScala ", buttons);
		String page = shadowOf((WebView) webApp.get().findViewById(R.id.webapp)).getLastLoadedUrl();
		System.out.println("web app loaded: " + page);
		assertEquals("file:///android_asset/webapp/index.html", page);
	}

	public static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void copyKeepsWhatIsThereAndMoveDeletesOnlyWhatItCopied() throws Exception {
		File root = java.nio.file.Files.createTempDirectory("copia").toFile();
		write(new File(root, "da/map/a.gpx"), "nuovo");
		write(new File(root, "da/b.gpx"), "b");
		write(new File(root, "a/map/a.gpx"), "vecchio");
		assertTrue(it.gm.hotmap.HMPAppInit.copyDirOrFile(root + "/da", root + "/a", true, null));
		assertEquals("vecchio", new String(java.nio.file.Files.readAllBytes(new File(root, "a/map/a.gpx").toPath()), "UTF-8"));
		assertTrue(new File(root, "a/b.gpx").exists());
		assertTrue(!new File(root, "da/b.gpx").exists());
		// not copied over the file already there, so not deleted either
		assertEquals("nuovo", new String(java.nio.file.Files.readAllBytes(new File(root, "da/map/a.gpx").toPath()), "UTF-8"));
	}

	@Test
	public void startWithoutExternalStorageComesUpWithTheMap() throws Exception {
		// no external storage: Android gives no external files folders
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		try {
			start();
			assertEquals(View.VISIBLE, main.get().findViewById(R.id.btn_gps).getVisibility());
			// the shared documents are the private ones
			assertEquals(main.get().getFilesDir().toString(), HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathPublicDocuments.ordinal()));
		} finally {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
	}
}
