/*
 * Tests the track detail, notes and the approach alarm on the map, plus the profile graph drawn on
 * its own. detail imports GPX through ConfigTest only when no imported track exists, then opens
 * the first imported entry. search types a query and fires the done action, and result builds a
 * row of any list. Two of the tests open two screens on the same track or note, delete it through
 * one and check that the other refuses to save and stays open.
 */
package it.gm.hotmap;

import static it.gm.hotmap.App.click;
import static it.gm.hotmap.App.fix;
import static it.gm.hotmap.App.gps;
import static it.gm.hotmap.MapTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import it.gm.cicloviere.CVREMainActivity;
import it.gm.cicloviere.StartTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Jobs 15 to 17: track detail, notes, approach alarm. */
@RunWith(RobolectricTestRunner.class)
public class TrackNoteTest {

	/**
	 * Two points 0.005° of latitude apart (about 0.556 km), 1 h 2 min 45 s apart in time, at
	 * altitudes 60 and 64.
	 */
	static final String GPX = "<gpx version=\"1.1\"><trk><name>Anello</name><trkseg>"
			+ "<trkpt lat=\"44.693\" lon=\"10.625\"><ele>60</ele><time>2024-05-01T10:00:00Z</time></trkpt>"
			+ "<trkpt lat=\"44.698\" lon=\"10.625\"><ele>64</ele><time>2024-05-01T11:02:45Z</time></trkpt>"
			+ "</trkseg></trk></gpx>";

	/** Imports the track and opens its detail from the list of imported tracks. */
	static HMPTrkRteActivity detail(CVREMainActivity m) throws Exception {
		HMPConfigActivity c = ConfigTest.config(m);
		// Imports only when no imported track exists yet, so repeated calls in one test open the
		// same track without adding copies.
		if (HMPJniInterface.TrkRteGetRegistrazioni(1).isEmpty()) {
			StartTest.write(new File(m.getExternalFilesDir("documents"), "anello.gpx"), GPX);
			ConfigTest.importGpx(c, "anello.gpx");
		}
		ConfigTest.row(c, "Tracce e rotte importate").findViewById(R.id.config_item_btn).performClick();
		HMPViewListTracceActivity l = App.open(c, HMPViewListTracceActivity.class).get();
		ListView list = (ListView) l.findViewById(R.id.listTrk);
		// Row 0 is the single imported track.
		list.getAdapter().getView(0, null, list).performClick();
		return App.open(l, HMPTrkRteActivity.class).get();
	}

	@Test
	public void trackDetailSavesExportsShowsAndDeletes() throws Exception {
		CVREMainActivity m = App.toMap();
		HMPTrkRteActivity d = detail(m);
		// 0.556 km shows as 0.55, and 0.556 km over about 1.046 h is about 0.53 km/h, shown as
		// 0.5.
		assertEquals("0.55", text(d, R.id.fldDistanza));
		// 1 h 2 min 45 s: more than 30 s left count as a minute; km/h cut to one decimal
		assertEquals("1h 3m", text(d, R.id.fldDurata));
		assertEquals("0.5", text(d, R.id.fldVelocitaMedia));
		// Climbing from 60 to 64 gives 4 m up, and two points give four profile values.
		assertEquals("4", text(d, R.id.fldSalite));
		assertEquals(4, ((HMPViewGrafo) d.findViewById(R.id.viewGrafo)).arrayVals.length);
		((EditText) d.findViewById(R.id.campo_titolo)).setText("Anello corto");
		((EditText) d.findViewById(R.id.campo_testo)).setText("sterrato");
		click(d, R.id.ok);
		// The note text is saved into tr_Note of imported entry 0.
		assertEquals("sterrato", HMPJniInterface.TrkRteGetRegistrazioni(1).get(0).tr_Note);

		d = detail(m);
		// Export names the file after the saved title, Anello corto.gpx, and writes it to the
		// external documents folder.
		click(d, R.id.gpx);
		assertEquals(d.getString(R.string.msg_export_ok), App.dialogText());
		assertTrue(new File(m.getExternalFilesDir("documents"), "Anello corto.gpx").exists());

		// Show brings back the running map, centred on the track's start
		click(d, R.id.mostra);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(CVREMainActivity.class.getName(), i.getComponent().getClassName());
		// Delivering the intent restarts and resumes the running map. A tap at the point used in
		// the other tests then hits the track and opens its detail.
		App.main.newIntent(i).restart().resume();
		App.touch(m.findViewById(R.id.glsurfaceview), 160, 235);
		assertEquals("Anello corto", text(App.open(m, HMPTrkRteActivity.class).get(), R.id.campo_titolo));

		d = detail(m);
		// Two detail screens are open on the same track, and the first one deletes it.
		HMPTrkRteActivity other = detail(m);
		click(d, R.id.cestino);
		assertEquals(d.getString(R.string.msg_del_traccia), App.dialogText());
		// The negative button confirms the deletion: the screen closes and no imported entry is
		// left.
		App.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(d.isFinishing());
		assertTrue(HMPJniInterface.TrkRteGetRegistrazioni(1).isEmpty());
		// a second screen on the deleted track cannot save it: it says so and stays open
		click(other, R.id.ok);
		assertEquals(d.getString(R.string.msg_registrazione_non_possibile), App.dialogText());
		assertFalse(other.isFinishing());
	}

	/**
	 * Types the query and fires IME_ACTION_DONE through onEditorAction, so the search runs without
	 * a key event.
	 */
	static HMPSearchActivity search(CVREMainActivity m, String text) {
		click(m, R.id.mnubtnCerca);
		HMPSearchActivity s = App.open(m, HMPSearchActivity.class).get();
		EditText in = (EditText) s.findViewById(R.id.searchInput);
		in.setText(text);
		in.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		return s;
	}

	/** The row of the search or click list at position i. */
	static View result(android.app.Activity a, int listId, int i) {
		// Builds the row with a null convertView, so each call returns fresh views that reflect
		// the current data.
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void noteIsSavedAtThePositionThenEditedAndDeleted() throws Exception {
		CVREMainActivity m = App.toMap();
		click(m, R.id.btn_gps);
		gps(fix(44.7050, 10.6450, 50, 1000));
		ConfigTest.note(m, "Fontana", "acqua", true);
		// Right after saving, the lookup at 0, 0 returns null. Once a search has run, the same
		// lookup returns the note with the fix's latitude as y, its longitude as x, and an_Segnala
		// 1 from the alarm switch.
		JTHMP_SP_RecAnnotazioni n = HMPJniInterface.GetAnnotazione(0, 0);
		assertNull(n);
		HMPSearchActivity s = search(m, "fontana");
		n = HMPJniInterface.GetAnnotazione(0, 0);
		assertEquals(44.7050, n.an_Position_y, 1e-9);
		assertEquals(10.6450, n.an_Position_x, 1e-9);
		assertEquals(1, n.an_Segnala);

		// from search: it opens filled, is edited and saved
		result(s, R.id.listViewSearchResult, 0).findViewById(R.id.oggettotrovato_title).performClick();
		HMPNoteActivity e = App.open(s, HMPNoteActivity.class).get();
		assertEquals("acqua", text(e, R.id.campo_testo));
		assertTrue(((CompoundButton) e.findViewById(R.id.allarme)).isChecked());
		((EditText) e.findViewById(R.id.campo_titolo)).setText("Fontanella");
		click(e, R.id.ok);
		assertEquals("Fontanella", HMPJniInterface.GetAnnotazione(0, 0).an_Titolo);

		// from the map: a tap on it opens it; the bin deletes it after asking
		click(m, R.id.btn_gps);
		App.touch(m.findViewById(R.id.glsurfaceview), 160, 235);
		e = App.open(m, HMPNoteActivity.class).get();
		App.touch(m.findViewById(R.id.glsurfaceview), 160, 235);
		HMPNoteActivity other = App.open(m, HMPNoteActivity.class).get();
		assertEquals("Fontanella", text(e, R.id.campo_titolo));
		click(e, R.id.cestino);
		assertEquals(e.getString(R.string.msg_del_annotazione), App.dialogText());
		App.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(e.isFinishing());
		// After deletion, a search for font finds nothing.
		assertTrue(HMPJniInterface.EseguiRicerca("font").isEmpty());
		// a second screen on the deleted note cannot save it: it says so and keeps the edits
		((EditText) other.findViewById(R.id.campo_titolo)).setText("Fonte");
		click(other, R.id.ok);
		assertEquals(e.getString(R.string.msg_registrazione_non_possibile), App.dialogText());
		assertFalse(other.isFinishing());
		assertEquals("Fonte", text(other, R.id.campo_titolo));
	}

	@Test
	public void approachAlarmSpeaksNearAndReachedWhileSwitchedOn() throws Exception {
		CVREMainActivity m = App.toMap();
		click(m, R.id.btn_gps);
		gps(fix(44.7050, 10.6450, 50, 1000));
		ConfigTest.note(m, "Fontana", "acqua", true);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// These fixes are about 1.11 km and 0.33 km north of the note. With the alarm setting
		// still off, nothing is spoken.
		gps(fix(44.7150, 10.6450, 50, 1010));
		gps(fix(44.7080, 10.6450, 50, 1020));
		assertNull(tts.getLastSpokenText());
		HMPConfigActivity c = ConfigTest.config(m);
		((CheckBox) ConfigTest.row(c, "Avvisa quando ti avvicini a un'annotazione").findViewById(R.id.config_item_check)).performClick();
		// With the setting on, a fix about 0.28 km away announces the approach and one about 22 m
		// away announces the arrival, each naming the note's title.
		gps(fix(44.7075, 10.6450, 50, 1030));
		assertEquals("Ti stai avvicinando a Fontana", tts.getLastSpokenText());
		gps(fix(44.7052, 10.6450, 50, 1040));
		assertEquals("Sei arrivato a Fontana", tts.getLastSpokenText());
	}

	/**
	 * A pixel counts as part of the profile line when it is visible and fully red.
	 */
	static boolean onLine(int pixel) {
		return android.graphics.Color.alpha(pixel) > 0 && android.graphics.Color.red(pixel) == 255;
	}

	@Test
	public void profileGraphFillsTheViewWithTheLowestPointAtTheBottom() throws Exception {
		HMPViewGrafo g = new HMPViewGrafo(org.robolectric.RuntimeEnvironment.getApplication());
		g.layout(0, 0, 200, 200);
		// Pairs (0, 100) and (100, 300): distance 0 to 100 spans the 200 px width, and altitude
		// 100 to 300 spans y 190 up to y 10.
		g.setValArray(new int[] {0, 100, 100, 300});
		android.graphics.Bitmap b = MapTest.draw(g);
		// from (0, 190) to (200, 10): x over the whole width, y over 90% of the height
		assertTrue(onLine(b.getPixel(100, 100)));
		assertTrue(onLine(b.getPixel(5, 186)));
		assertFalse(onLine(b.getPixel(100, 190)));
		// all at one altitude: nothing to draw
		g.setValArray(new int[] {0, 100, 100, 100});
		// Equal altitudes leave the bitmap identical to a blank one of the same size.
		assertTrue(MapTest.draw(g).sameAs(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)));
	}
}
