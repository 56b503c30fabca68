/*
 * Covers the show menu, text search, the object sheet and the web app under Robolectric. The tests
 * reach each screen from the map and reuse ConfigTest's note and import helpers and
 * TrackNoteTest's search and result helpers. They check rows of freshly built list views, the
 * screens those rows start, and state read back through HMPJniInterface. Search results are
 * checked in a fixed order: the note, then the imported track, then the map object.
 */
package it.gm.hotmap;

import static it.gm.hotmap.App.click;
import static it.gm.hotmap.TrackNoteTest.result;
import static it.gm.hotmap.TrackNoteTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.gm.cicloviere.CVREMainActivity;
import it.gm.cicloviere.StartTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 18 to 21: show menu, search, object sheet, web app. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void showMenuSwitchesItemsAndKeepsThem() throws Exception {
		CVREMainActivity m = App.toMap();
		click(m, R.id.mnubtnMostra);
		HMPMostraActivity s = App.open(m, HMPMostraActivity.class).get();
		ListView list = (ListView) s.findViewById(R.id.listMostra);
		// Four rows: a section heading at 0 and switch rows after it. Row 2 is imported tracks,
		// ticked by default.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Mostra", ((TextView) result(s, R.id.listMostra, 0).findViewById(R.id.list_section_title)).getText().toString());
		View row = result(s, R.id.listMostra, 2);
		assertEquals("Tracce importate", ((TextView) row.findViewById(R.id.mostra_nome)).getText().toString());
		assertTrue(((CheckBox) row.findViewById(R.id.mostra_check)).isChecked());
		// A tap on the row, not only on its box, flips the tick. The state is stored, so a new
		// screen opens with row 2 off and row 1 still on.
		row.performClick();
		assertFalse(((CheckBox) row.findViewById(R.id.mostra_check)).isChecked());
		// opened again, it shows the new state
		click(m, R.id.mnubtnMostra);
		s = App.open(m, HMPMostraActivity.class).get();
		assertFalse(((CheckBox) result(s, R.id.listMostra, 2).findViewById(R.id.mostra_check)).isChecked());
		assertTrue(((CheckBox) result(s, R.id.listMostra, 1).findViewById(R.id.mostra_check)).isChecked());
	}

	@Test
	public void searchListsNotesTracksAndObjectsThatOpenOrShowOnTheMap() throws Exception {
		CVREMainActivity m = App.toMap();
		ConfigTest.note(m, "Bici al parco", "rastrelliera", false);
		// The track is renamed so that its name contains parco. With the note and one map object,
		// the upper-case query returns three results, so the search ignores case.
		StartTest.write(new File(m.getExternalFilesDir("documents"), "p.gpx"), TrackNoteTest.GPX.replace("Anello", "Parco e fiume"));
		ConfigTest.importGpx(ConfigTest.config(m), "p.gpx");
		HMPSearchActivity s = search(m, "PARCO");
		ListView list = (ListView) s.findViewById(R.id.listViewSearchResult);
		assertEquals(3, list.getAdapter().getCount());
		// Each result opens the screen for its type: a note opens the notes screen, a track its
		// detail, and an object its info sheet.
		result(s, R.id.listViewSearchResult, 0).findViewById(R.id.oggettotrovato_title).performClick();
		App.open(s, HMPNoteActivity.class);
		result(s, R.id.listViewSearchResult, 1).findViewById(R.id.oggettotrovato_title).performClick();
		assertEquals("Parco e fiume", MapTest.text(App.open(s, HMPTrkRteActivity.class).get(), R.id.campo_titolo));
		result(s, R.id.listViewSearchResult, 2).findViewById(R.id.oggettotrovato_title).performClick();
		App.open(s, HMPInfoActivity.class);
		// empty text changes nothing
		((EditText) s.findViewById(R.id.searchInput)).setText("");
		((EditText) s.findViewById(R.id.searchInput)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		assertEquals(3, list.getAdapter().getCount());
		// the map button selects the object and goes back to the map
		result(s, R.id.listViewSearchResult, 2).findViewById(R.id.oggettotrovato_btn).performClick();
		// After the search screen finishes, the map is paused and resumed before the selection
		// button and the object's visibility are checked.
		assertTrue(s.isFinishing());
		App.main.pause().resume();
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_selezione).getVisibility());
		assertTrue(HMPJniInterface.IsOggettoSelezionatoVisibile());
	}

	@Test
	public void objectSheetShowsTheObjectsPage() throws Exception {
		CVREMainActivity m = App.toMap();
		HMPSearchActivity s = search(m, "stazione");
		result(s, R.id.listViewSearchResult, 0).findViewById(R.id.oggettotrovato_title).performClick();
		HMPInfoActivity info = App.open(s, HMPInfoActivity.class).get();
		String url = shadowOf((WebView) info.findViewById(R.id.infoOggetti)).getLastLoadedUrl();
		assertTrue(url.startsWith("file://"));
		String page = MapTest.readFile(url.substring("file://".length()));
		assertTrue(page.contains("<h1>Stazione</h1>"));
		assertTrue(page.contains("parcheggio bici"));
		assertTrue(page.contains("Lat 44.70000, Lon 10.64000"));
	}

	@Test
	public void webAppLinksGoToMapOrMapCodesAndBackKeysWork() throws Exception {
		CVREMainActivity m = App.toMap();
		// the map's back key brings the web app forward
		m.onBackPressed();
		// Back on the map opens the web app at its asset index page.
		HMPViewWebAppActivity w = App.open(m, HMPViewWebAppActivity.class).get();
		WebView web = (WebView) w.findViewById(R.id.webapp);
		assertEquals("file:///android_asset/webapp/index.html", shadowOf(web).getLastLoadedUrl());
		// the map-codes link opens them and the page does not load it
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/webapp/$com$regmappe"));
		App.open(w, HMPViewMapCodiciActivity.class);
		// a map link returns to the map, and the page does not load it either
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/webapp/$map$Stazione"));
		// A $map$ link starts the map and leaves the named object selected.
		assertEquals(CVREMainActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(HMPJniInterface.IsOggettoSelezionato());
		// back goes back in its pages
		shadowOf(web).pushEntryToHistory("file:///android_asset/webapp/index.html");
		// Two history entries give the page somewhere to go back to, and back then calls goBack
		// exactly once.
		shadowOf(web).pushEntryToHistory("file:///android_asset/webapp/index.html#ciclovie");
		w.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}
}
