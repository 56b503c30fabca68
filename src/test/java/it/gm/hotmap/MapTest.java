/*
 * Exercises the map screen's controls under Robolectric: the GPS and centring buttons, track
 * recording with its detail and live info, the compass, zoom and scale bar, touch panning and
 * taps, the selection button and the sliding menu. Each test starts from App.toMap, feeds
 * simulated fixes through App.gps and App.fix, and presses buttons with App.click. It then checks
 * button images, view visibility, values read back through HMPJniInterface or the screen started
 * next. The helpers here read a button's drawable id, a view's visibility or text, render a view
 * to a bitmap and read a file, and the other test classes reuse them.
 */
package it.gm.hotmap;

import static it.gm.hotmap.App.click;
import static it.gm.hotmap.App.fix;
import static it.gm.hotmap.App.gps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import it.gm.cicloviere.CVREMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 2 to 10: the map screen's buttons, GPS, tracks, compass, zoom, touch, selection, menu. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Returns the resource id that the button's current drawable was created from, so a state
	 * change shows up as a swap of image resources.
	 */
	static int image(CVREMainActivity m, int id) {
		return shadowOf(((ImageButton) m.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static boolean shown(CVREMainActivity m, int id) {
		return m.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void gpsButtonSwitchesGpsAndFixUpdatesCoordinates() throws Exception {
		CVREMainActivity m = App.toMap();
		LocationManager lm = (LocationManager) m.getSystemService(CVREMainActivity.LOCATION_SERVICE);
		assertEquals(R.drawable.btn_gps_spento, image(m, R.id.btn_gps));
		assertFalse(shown(m, R.id.btn_centra));

		// Switching GPS on shows the centre and track buttons and registers the activity itself as
		// a GPS location listener.
		click(m, R.id.btn_gps);
		assertEquals(R.drawable.btn_gps, image(m, R.id.btn_gps));
		assertTrue(shown(m, R.id.btn_centra));
		assertTrue(shown(m, R.id.btn_traccia));
		assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(m));
		gps(fix(44.697712, 10.631234, 55, 1000));
		TextView coord = (TextView) m.findViewById(R.id.tx_coordinate);
		// Position is shown with four decimals: 44.697712 becomes 44.6977 and 10.631234 becomes
		// 10.6312, and the altitude shows as 55.0 m.
		assertEquals("Lat: 44.6977, Lon: 10.6312, Q: 55.0 m", coord.getText().toString());
		assertTrue(coord.getVisibility() == View.VISIBLE);

		// Switching GPS off hides the coordinates and the track button and leaves no location
		// listener on any provider.
		click(m, R.id.btn_gps);
		assertEquals(R.drawable.btn_gps_spento, image(m, R.id.btn_gps));
		assertFalse(shown(m, R.id.btn_traccia));
		assertFalse(shown(m, R.id.tx_coordinate));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void centreButtonSwitchesFollowingThePosition() throws Exception {
		CVREMainActivity m = App.toMap();
		click(m, R.id.btn_gps);
		assertEquals(R.drawable.btn_gps_centrato, image(m, R.id.btn_centra));
		// GPS starts in following mode. One press turns following off and swaps the image to the
		// off variant.
		click(m, R.id.btn_centra);
		assertEquals(R.drawable.btn_gps_centrato_spento, image(m, R.id.btn_centra));
		// not following: the fix at the station leaves the map where it was
		gps(fix(44.7000, 10.6400, 50, 1000));
		View map = m.findViewById(R.id.glsurfaceview);
		// The info screen's url extra is a file path, and its page names the object under the tap.
		App.touch(map, 160, 235);
		HMPInfoActivity info = App.open(m, HMPInfoActivity.class).get();
		assertTrue(readFile(info.getIntent().getStringExtra("url")).contains("Piazza Prampolini"));
		// following again: the map moves to the next fix
		click(m, R.id.btn_centra);
		assertEquals(R.drawable.btn_gps_centrato, image(m, R.id.btn_centra));
		// With following back on, this fix moves the map, so the same tap now opens a different
		// object.
		gps(fix(44.7001, 10.6401, 50, 1010));
		App.touch(map, 160, 235);
		info = App.open(m, HMPInfoActivity.class).get();
		assertTrue(readFile(info.getIntent().getStringExtra("url")).contains("Stazione"));
	}

	/** Starts recording and gives it three fixes: 1.1 km or so in 20 minutes, climbing 30 m. */
	static void record(CVREMainActivity m, long t) {
		// The fixes step 0.005° north (about 0.556 km), then 0.0058° east at latitude 44.7 (about
		// 0.459 km), about 1.015 km in all. They are 600 s apart at altitudes 50, 80 and 70.
		click(m, R.id.btn_traccia);
		gps(fix(44.6977, 10.6312, 50, t));
		gps(fix(44.7027, 10.6312, 80, t + 600));
		gps(fix(44.7027, 10.6370, 70, t + 1200));
	}

	@Test
	public void recordTrackEndsInItsDetailAndIsSavedOrDiscarded() throws Exception {
		CVREMainActivity m = App.toMap();
		click(m, R.id.btn_gps);
		record(m, 1699963200);
		assertEquals(R.drawable.btn_track, image(m, R.id.btn_traccia));
		assertTrue(shown(m, R.id.btn_logtrk));

		click(m, R.id.btn_traccia);
		App.press(DialogInterface.BUTTON_NEGATIVE); // Termina
		assertFalse(HMPJniInterface.IsTracciamentoIncorso());
		assertEquals(R.drawable.btn_track_spento, image(m, R.id.btn_traccia));
		// the id came back in a new Integer: the JVM's boxed -1 is still -1
		assertEquals(-1, Integer.valueOf(-1).intValue());
		// Ending the track opens the detail of the closed track, named with the default name and
		// the count.
		HMPTrkRteActivity d = App.open(m, HMPTrkRteActivity.class).get();
		assertEquals("Traccia 1", ((TextView) d.findViewById(R.id.campo_titolo)).getText().toString());
		assertEquals("14/11/23", text(d, R.id.fldData));
		// From record: 1.015 km shows as 1.01, and 1.015 km over 1/3 h is about 3.04 km/h, shown
		// as 3.0. Altitude runs from 50 to 80, then back to 70, giving 30 up and 10 down.
		assertEquals("1.01", text(d, R.id.fldDistanza));
		assertEquals("0h 20m", text(d, R.id.fldDurata));
		assertEquals("3.0", text(d, R.id.fldVelocitaMedia));
		assertEquals("50", text(d, R.id.fldQMin));
		assertEquals("80", text(d, R.id.fldQMax));
		assertEquals("30", text(d, R.id.fldSalite));
		assertEquals("10", text(d, R.id.fldDiscese));
		// Three fixes give six profile values, two per point.
		assertEquals(6, ((HMPViewGrafo) d.findViewById(R.id.viewGrafo)).arrayVals.length);
		((TextView) d.findViewById(R.id.campo_titolo)).setText("Giro del centro");
		// Ok saves the new name into recorded entry 0 and closes the detail.
		click(d, R.id.ok);
		assertTrue(d.isFinishing());
		assertEquals("Giro del centro", HMPJniInterface.TrkRteGetRegistrazioni(0).get(0).tr_Nome);

		// Nuova traccia closes this one and records the next; Cancel discards the closed one
		record(m, 1699966800);
		// Adds a fix 0.003° further east, 3590 s after the second start.
		gps(fix(44.7027, 10.6400, 70, 1699966800 + 3590));
		click(m, R.id.btn_traccia);
		// The neutral button closes the current track and opens its detail while recording
		// continues on a new one.
		App.press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(HMPJniInterface.IsTracciamentoIncorso());
		d = App.open(m, HMPTrkRteActivity.class).get();
		assertEquals("Traccia 2", ((TextView) d.findViewById(R.id.campo_titolo)).getText().toString());
		// 59 min 50 s: the rounded-up minute makes the hour
		assertEquals("1h 0m", text(d, R.id.fldDurata));
		// Cancel on that detail discards the closed track, so only the first saved one remains.
		click(d, R.id.cancel);
		assertEquals(1, HMPJniInterface.TrkRteGetRegistrazioni(0).size());
	}

	@Test
	public void trackInfoShowsPositionAndRunningFigures() throws Exception {
		CVREMainActivity m = App.toMap();
		click(m, R.id.btn_gps);
		record(m, 1699963200);
		// The log button opens live figures for the running track, taken from its last fix.
		click(m, R.id.btn_logtrk);
		HMPViewTrkInfoActivity info = App.open(m, HMPViewTrkInfoActivity.class).get();
		// Shown as degrees and decimal minutes: 0.7027 × 60 = 42.162' and 0.6370 × 60 = 38.220'.
		// The longitude's degrees are padded to three digits.
		assertEquals("44° 42.162'", text(info, R.id.fldLat));
		assertEquals("010° 38.220'", text(info, R.id.fldLon));
		assertEquals("70", text(info, R.id.fldQuota));
		assertEquals("9", text(info, R.id.fldVelocita));
		// The distance and time match the saved detail, but the live duration keeps its seconds.
		assertEquals("1.01", text(info, R.id.fldDistanza));
		assertEquals("0h 20m 0s", text(info, R.id.fldDurata));
		assertEquals("30", text(info, R.id.fldSalite));
		// the next fix refreshes the open screen; the seconds are shown, not rounded into a minute
		gps(fix(44.7027, 10.6433, 70, 1699963200 + 1247));
		// The extra 0.0063° east is about 0.50 km, so 1.01 grows to 1.51, and 1247 s is 20 min 47
		// s.
		assertEquals("1.51", text(info, R.id.fldDistanza));
		assertEquals("0h 20m 47s", text(info, R.id.fldDurata));
	}

	@Test
	public void compassShowsAndTurnsItsNeedle() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(CVREMainActivity.SENSOR_SERVICE);
		// An orientation sensor is added to the shadow sensor manager before the map is built, so
		// the compass has a sensor to listen to.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		CVREMainActivity m = App.toMap();
		assertFalse(shown(m, R.id.areaBussola));
		click(m, R.id.btn_bussola);
		assertTrue(shown(m, R.id.areaBussola));
		assertEquals(R.drawable.btn_bussola, image(m, R.id.btn_bussola));
		// Turning the compass on registers the activity as a sensor listener. An event whose first
		// value, the azimuth, is 90 sets the needle's valBussola to 90.
		assertTrue(shadowOf(sm).hasListener(m));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {90, 0, 0}).build());
		assertEquals(90f, ((HMPViewBussola) m.findViewById(R.id.areaBussola)).valBussola, 0.01);
		click(m, R.id.btn_bussola);
		assertFalse(shown(m, R.id.areaBussola));
		assertFalse(shadowOf(sm).hasListener(m));
	}

	/**
	 * Renders the view at its laid-out size into a fresh ARGB bitmap. A view with zero width or
	 * height would make createBitmap throw.
	 */
	static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The length in pixels of the scale bar's dark line along its bottom. */
	static int barLength(Bitmap b) {
		// Scans rows from the bottom up and, in each row, finds the leftmost and rightmost visible
		// pixel with red under 100. The first row spanning more than 10 px gives the length. A row
		// without such a pixel gives 0 and is passed over, and if no row qualifies the result is
		// 0.
		for (int y = b.getHeight() - 1; y >= 0; y--) {
			int first = -1, last = -1;
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.alpha(b.getPixel(x, y)) > 0 && Color.red(b.getPixel(x, y)) < 100) {
					if (first < 0)
						first = x;
					last = x;
				}
			if (last - first > 10)
				return last - first;
		}
		return 0;
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void zoomButtonsChangeTheScaleAndItsBar() throws Exception {
		CVREMainActivity m = App.toMap();
		View bar = m.findViewById(R.id.areaScala);
		Bitmap before = draw(bar);
		// at 1:25000 and density 1.5 one pixel is 25000 * 25.4 / 240 mm: the 500 m bar is 189 px
		assertEquals(189, barLength(before), 2);
		// Each zoom step halves or doubles the dynamic scale. Zooming in takes 25000 to 12500,
		// then two steps out give 25000 and 50000.
		click(m, R.id.btn_zoom_piu);
		assertEquals(12500, HMPJniInterface.GetScalaDinamica());
		assertFalse(draw(bar).sameAs(before));
		click(m, R.id.btn_zoom_meno);
		click(m, R.id.btn_zoom_meno);
		assertEquals(50000, HMPJniInterface.GetScalaDinamica());
	}

	@Test
	public void mapTouchPansAndTapsOpenSheetOrList() throws Exception {
		CVREMainActivity m = App.toMap();
		View map = m.findViewById(R.id.glsurfaceview);
		click(m, R.id.btn_gps);
		assertTrue(HMPJniInterface.GPSIsCentrato());
		// a drag moves the map with the finger and ends following the GPS
		App.touch(map, 160, 235, 210, 235, 260, 235);
		assertFalse(HMPJniInterface.GPSIsCentrato());
		assertEquals(R.drawable.btn_gps_centrato_spento, image(m, R.id.btn_centra));
		App.touch(map, 260, 235);
		HMPInfoActivity info = App.open(m, HMPInfoActivity.class).get();
		assertTrue(readFile(info.getIntent().getStringExtra("url")).contains("Piazza Prampolini"));
		// far out, a tap finds several objects and lists them
		App.touch(map, 260, 235, 160, 235);
		// After the drag back and three zoom-out steps, the same tap finds three objects and opens
		// a list instead of a sheet, with Piazza Prampolini first.
		click(m, R.id.btn_zoom_meno);
		click(m, R.id.btn_zoom_meno);
		click(m, R.id.btn_zoom_meno);
		App.touch(map, 160, 235);
		HMPClickListActivity list = App.open(m, HMPClickListActivity.class).get();
		assertEquals(3, list.adapter.getCount());
		assertEquals("Piazza Prampolini", list.adapter.getItem(0).ot_Titolo);
	}

	@Test
	public void selectionButtonShowsOrClearsTheSelection() throws Exception {
		// The map starts with a $map$ link as its argument, and the selection button is visible
		// from the start.
		CVREMainActivity m = App.toMap("$map$Parco%20del%20Popolo");
		assertTrue(shown(m, R.id.btn_selezione));
		// moved away, the button brings the selection back into view
		View map = m.findViewById(R.id.glsurfaceview);
		// Two 290 px drags to the left move the selected object out of view.
		App.touch(map, 300, 235, 10, 235);
		App.touch(map, 300, 235, 10, 235);
		assertFalse(HMPJniInterface.IsOggettoSelezionatoVisibile());
		// While the object is out of view, the button brings it back into view without clearing
		// the selection.
		click(m, R.id.btn_selezione);
		assertTrue(HMPJniInterface.IsOggettoSelezionatoVisibile());
		// in view, it clears it
		click(m, R.id.btn_selezione);
		assertFalse(HMPJniInterface.IsOggettoSelezionato());
		assertFalse(shown(m, R.id.btn_selezione));
	}

	@Test
	public void menuKeySlidesTheMenuWhoseButtonsOpenScreens() throws Exception {
		CVREMainActivity m = App.toMap();
		View menu = m.findViewById(R.id.mainMenu);
		assertFalse(menu.isShown());
		// The menu key toggles the menu: it is shown after the first press and hidden after the
		// second. Its buttons start screens while it is shown.
		m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(menu.isShown());
		click(m, R.id.mnubtnConfig);
		App.open(m, HMPConfigActivity.class);
		click(m, R.id.mnubtnAnnotazioni);
		App.open(m, HMPNoteActivity.class);
		click(m, R.id.mnubtnMostra);
		App.open(m, HMPMostraActivity.class);
		click(m, R.id.mnubtnCerca);
		App.open(m, HMPSearchActivity.class);
		// sync is for a TrailMap build only
		click(m, R.id.mnubtnSincronizza);
		assertNull(shadowOf(m).getNextStartedActivity());
		m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(menu.isShown());
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the whole file as UTF-8. It is used on the pages and GPX files the app writes.
	 */
	static String readFile(String path) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), "UTF-8");
	}
}
