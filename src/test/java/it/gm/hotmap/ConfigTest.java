/*
 * Drives the configuration screen under Robolectric, starting from the map, and checks that its
 * switches, text field and buttons change stored preferences, the map view or the next started
 * screen. The helpers build on each other. config opens the screen from the map menu, row finds a
 * list row by its visible title, note saves an annotation through the notes screen, and importGpx
 * opens the file list and taps a named file. The other test classes reuse these helpers. Each test
 * starts from App.toMap and reads results back through HMPJniInterface, dialog text or files under
 * the app's external folders.
 */
package it.gm.hotmap;

import static it.gm.cicloviere.StartTest.write;
import static it.gm.hotmap.App.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.gm.cicloviere.CVREMainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 to 14: configuration, notes export, GPX import, track lists. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/** The row of the configuration list whose title or section is the given text. */
	static View row(HMPConfigActivity c, String title) {
		ListView list = (ListView) c.findViewById(R.id.listViewConfig);
		ListAdapter a = list.getAdapter();
		// Walks every adapter position in order and returns the first match, so a title that
		// appears twice yields the upper row.
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// Each row is built fresh with a null convertView. Sections and items keep their title
			// in different views, so the item's isSection picks which id to read.
			TextView t = (TextView) v.findViewById(((HMPConfigItem) a.getItem(i)).isSection() ? R.id.list_section_title : R.id.config_item_title);
			if (t.getText().toString().equals(title))
				return v;
		}
		// Failing as an assertion turns a misspelt or renamed title into a test failure that names
		// the missing row.
		throw new AssertionError("no row " + title);
	}

	/**
	 * Opens the screen through the map's menu button; the test then works on the instance that
	 * App.open returns.
	 */
	static HMPConfigActivity config(CVREMainActivity m) {
		click(m, R.id.mnubtnConfig);
		return App.open(m, HMPConfigActivity.class).get();
	}

	@Test
	public void configListsSectionsAndItsSwitchesTakeEffect() throws Exception {
		CVREMainActivity m = App.toMap();
		HMPConfigActivity c = config(m);
		// Eighteen rows must be listed, counting the section headings.
		assertEquals(18, ((ListView) c.findViewById(R.id.listViewConfig)).getAdapter().getCount());
		// Called only for its check: row throws when no row carries this title.
		row(c, "Tracce");
		// the scale and the coordinates go when switched off
		CheckBox scala = (CheckBox) row(c, "Mostra la scala").findViewById(R.id.config_item_check);
		assertTrue(scala.isChecked());
		// Unchecking the scale stores 0 under SCALA_ON at once. The map reads the setting again on
		// resume, so onResume runs before its visibility is checked.
		scala.performClick();
		((CheckBox) row(c, "Mostra le coordinate").findViewById(R.id.config_item_check)).performClick();
		assertEquals("0", HMPJniInterface.LoadPref("SCALA_ON"));
		m.onResume();
		assertEquals(View.INVISIBLE, m.findViewById(R.id.areaScala).getVisibility());
		// Coordinates stay hidden even after GPS is switched on and a fix arrives, which is when
		// they would otherwise appear.
		click(m, R.id.btn_gps);
		App.gps(App.fix(44.7, 10.63, 50, 1000));
		assertEquals(View.INVISIBLE, m.findViewById(R.id.tx_coordinate).getVisibility());
		// the track name is kept when the field is left
		EditText name = (EditText) row(c, "Nome delle tracce").findViewById(R.id.config_item_text);
		assertEquals("Traccia", name.getText().toString());
		name.setText("Giro");
		// The value is stored on focus loss, so the test calls the listener directly with false
		// instead of moving focus.
		name.getOnFocusChangeListener().onFocusChange(name, false);
		assertEquals("Giro", HMPJniInterface.LoadPref("TRK_NAME"));
		// the buttons open the lists, the import and the login
		row(c, "Tracce registrate").findViewById(R.id.config_item_btn).performClick();
		// Recorded tracks open with TRK_PERSONALI set to true, and imported ones with no such
		// extra at all, which is how the same list screen tells them apart.
		assertTrue(shadowOf(c).getNextStartedActivity().getBooleanExtra("TRK_PERSONALI", false));
		row(c, "Tracce e rotte importate").findViewById(R.id.config_item_btn).performClick();
		assertFalse(shadowOf(c).getNextStartedActivity().hasExtra("TRK_PERSONALI"));
		row(c, "Importa un file GPX").findViewById(R.id.config_item_btn).performClick();
		// The file list is told through its tipo_list extra to show GPX files.
		assertEquals("GPX", App.open(c, HMPListFilesActivity.class).get().getIntent().getStringExtra("tipo_list"));
		row(c, "Accesso abbonati").findViewById(R.id.config_item_btn).performClick();
		// Only checks that the login screen is the one started.
		App.open(c, it.gm.tm.TMLoginActivity.class);
	}

	@Test
	public void sdcardAsksToRestartAndTheNextStartMovesTheArchive() throws Exception {
		CVREMainActivity m = App.toMap();
		// A map file is placed in the internal archive folder before the switch is flipped. After
		// the restart it must exist only in the external archive folder.
		File internal = new File(m.getFilesDir(), "archive/03A01001A.rss");
		write(internal, "carta");
		HMPConfigActivity c = config(m);
		row(c, "Archivio delle carte sulla scheda SD").findViewById(R.id.config_item_check).performClick();
		assertEquals(c.getString(R.string.msg_modifica_richiede_riavvio), App.dialogText());
		// Confirming the restart message sends the running map an intent with
		// FLAG_ACTIVITY_CLEAR_TOP, and delivering that intent to the map makes it finish.
		App.press(DialogInterface.BUTTON_POSITIVE);
		// the running map comes back on top and ends the app
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(CVREMainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		App.main.newIntent(i).restart().resume();
		assertTrue(m.isFinishing());
		// a new process starts with the preferences file of the class
		HMPJniInterface.PrefFileName = "it.gm.hotmap";
		m = App.toMap();
		assertFalse(internal.exists());
		assertTrue(new File(m.getExternalFilesDir("archive"), "03A01001A.rss").exists());
	}

	/**
	 * Fills in the title, the text and the alarm switch on a notes screen opened from the map
	 * menu, then confirms with ok.
	 */
	static void note(CVREMainActivity m, String title, String text, boolean alarm) {
		click(m, R.id.mnubtnAnnotazioni);
		HMPNoteActivity n = App.open(m, HMPNoteActivity.class).get();
		((EditText) n.findViewById(R.id.campo_titolo)).setText(title);
		((EditText) n.findViewById(R.id.campo_testo)).setText(text);
		((android.widget.CompoundButton) n.findViewById(R.id.allarme)).setChecked(alarm);
		click(n, R.id.ok);
	}

	@Test
	public void exportNotesWritesTheFileOrSaysThereIsNone() throws Exception {
		CVREMainActivity m = App.toMap();
		HMPConfigActivity c = config(m);
		// With no notes, the export shows msg_export_no. After one note, it shows msg_export_ok
		// and writes annotazioni.gpx to the external documents folder.
		row(c, "Esporta le annotazioni in GPX").findViewById(R.id.config_item_btn).performClick();
		assertEquals(c.getString(R.string.msg_export_no), App.dialogText());
		note(m, "Fontana", "acqua potabile", false);
		row(c, "Esporta le annotazioni in GPX").findViewById(R.id.config_item_btn).performClick();
		assertEquals(c.getString(R.string.msg_export_ok), App.dialogText());
		String gpx = MapTest.readFile(new File(m.getExternalFilesDir("documents"), "annotazioni.gpx").getPath());
		assertTrue(gpx.contains("<name>Fontana</name>"));
	}

	/**
	 * One track of two timed points and one route of two points, so one import gives two entries:
	 * the track first, then the route.
	 */
	static final String GPX = "<gpx version=\"1.1\"><trk><name>Anello del Crostolo</name><trkseg>"
			+ "<trkpt lat=\"44.689\" lon=\"10.617\"><ele>60</ele><time>2024-05-01T10:00:00Z</time></trkpt>"
			+ "<trkpt lat=\"44.694\" lon=\"10.617\"><ele>64</ele><time>2024-05-01T10:05:00Z</time></trkpt>"
			+ "</trkseg></trk><rte><name>Verso la stazione</name><rtept lat=\"44.6977\" lon=\"10.6312\"/>"
			+ "<rtept lat=\"44.7\" lon=\"10.64\"/></rte></gpx>";

	/**
	 * Taps every list entry equal to the given name. An absent name taps nothing, and the test
	 * then fails later on the expected dialog.
	 */
	static void importGpx(HMPConfigActivity c, String file) {
		row(c, "Importa un file GPX").findViewById(R.id.config_item_btn).performClick();
		HMPListFilesActivity l = App.open(c, HMPListFilesActivity.class).get();
		ListView list = (ListView) l.findViewById(R.id.listFiles);
		// Each row view is built with a null convertView and passed to performItemClick, with its
		// position used as both position and id.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).equals(file))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void importListsGpxFilesAndImportsTheTappedOne() throws Exception {
		CVREMainActivity m = App.toMap();
		File docs = m.getExternalFilesDir("documents");
		// Three files are written but the list shows two. The text file is left out, while the
		// cut-off GPX is still listed because only its import fails.
		write(new File(docs, "giro.gpx"), GPX);
		write(new File(docs, "rotto.gpx"), "<gpx version=\"1.1\"><trk><name>Anello");
		write(new File(docs, "note.txt"), "non un gpx");
		HMPConfigActivity c = config(m);
		row(c, "Importa un file GPX").findViewById(R.id.config_item_btn).performClick();
		HMPListFilesActivity l = App.open(c, HMPListFilesActivity.class).get();
		assertEquals(2, ((ListView) l.findViewById(R.id.listFiles)).getAdapter().getCount());

		importGpx(c, "giro.gpx");
		assertEquals(c.getString(R.string.msg_import_ok), App.dialogText());
		App.press(DialogInterface.BUTTON_POSITIVE);
		// Argument 1 asks for imported entries, as in the other tests. Entry 0 is the track named
		// in GPX and entry 1 is the route, marked RT_ROTTA.
		JCHMP_SP_TrkRteArray imported = HMPJniInterface.TrkRteGetRegistrazioni(1);
		assertEquals("Anello del Crostolo", imported.get(0).tr_Nome);
		assertEquals(JCHMP_SP_TrkRte.RT_ROTTA, imported.get(1).tr_RegImpRte);
		// a file cut off is not imported
		importGpx(c, "rotto.gpx");
		// The broken file shows msg_import_no, and the imported count stays at the two entries
		// from giro.gpx.
		assertEquals(c.getString(R.string.msg_import_no), App.dialogText());
		assertEquals(2, HMPJniInterface.TrkRteGetRegistrazioni(1).size());
	}

	@Test
	public void trackListLoadsOrUnloadsAndOpensTheDetail() throws Exception {
		CVREMainActivity m = App.toMap();
		write(new File(m.getExternalFilesDir("documents"), "giro.gpx"), GPX);
		HMPConfigActivity c = config(m);
		importGpx(c, "giro.gpx");
		row(c, "Tracce e rotte importate").findViewById(R.id.config_item_btn).performClick();
		HMPViewListTracceActivity l = App.open(c, HMPViewListTracceActivity.class).get();
		ListView list = (ListView) l.findViewById(R.id.listTrk);
		// The track and the route of GPX give two rows, with the track at row 0.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Anello del Crostolo", ((TextView) first.findViewById(R.id.trk_nome)).getText().toString());
		CheckBox loaded = (CheckBox) first.findViewById(R.id.trk_check);
		// An imported track is loaded on the map from the start. Unticking it stores tr_Caricata
		// as 0 on the same entry.
		assertTrue(loaded.isChecked());
		loaded.performClick();
		assertFalse(loaded.isChecked());
		assertEquals(0, HMPJniInterface.TrkRteGetRegistrazioni(1).get(0).tr_Caricata);
		// A tap on the row itself, not on its check box, opens the detail, which is titled as an
		// imported track.
		first.performClick();
		HMPTrkRteActivity d = App.open(l, HMPTrkRteActivity.class).get();
		assertEquals("Anello del Crostolo", MapTest.text(d, R.id.campo_titolo));
		assertEquals(d.getString(R.string.tx_traccia_imp), MapTest.text(d, R.id.titolo_scheda));
	}
}
