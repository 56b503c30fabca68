/*
 * Robolectric tests for the login, intro and map download activities. Each test first calls
 * App.stubServer and App.toMap, then builds the activity under test. Server replies come in two
 * ways. Some arrive from the server itself, and the test waits for the dialog that shows them.
 * Others are status XML that the test writes into the file TMJniInterface names, followed by a
 * direct call to urlGetCompletata as if the fetch had just ended. State carries across steps
 * through HMPUserDefault, the catalogue, the app's archive folder and the static latest dialog.
 */
package it.gm.tm;

import static it.gm.hotmap.App.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.gm.cicloviere.CVREMainActivity;
import it.gm.cicloviere.StartTest;
import it.gm.hotmap.App;
import it.gm.hotmap.HMPUserDefault;
import it.gm.hotmap.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 27 to 29: TrailMap login, intro and map download. */
@RunWith(RobolectricTestRunner.class)
public class TrailMapTest {

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Does what asks the server, then waits for the dialog that shows its answer. */
	static String answer(Runnable action) throws Exception {
		// Clearing the latest dialog first means the wait below returns only once this action
		// opens a new dialog, and not at once on one left over from an earlier step.
		ShadowAlertDialog.reset();
		action.run();
		StartTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		return App.dialogText();
	}

	/**
	 * Seconds since the epoch plus whole days, matching the scad attribute: inDays(365) is now
	 * plus 31,536,000 seconds, and inDays(-1) is one day ago.
	 */
	static int inDays(int days) {
		return (int) (System.currentTimeMillis() / 1000) + days * 86400;
	}

	@Test
	public void loginAsksTheStatusShowsTheRefusalAndKeepsAnAcceptedAccount() throws Exception {
		App.stubServer();
		CVREMainActivity m = App.toMap();
		final TMLoginActivity l = Robolectric.buildActivity(TMLoginActivity.class).setup().get();
		((EditText) l.findViewById(R.id.campo_UserId)).setText("rossi");
		((EditText) l.findViewById(R.id.campo_Password)).setText("segreta");
		// The first request goes to the server, whose refusal appears as the dialog text, and the
		// login screen stays open.
		assertEquals("Abbonamento non valido", answer(() -> click(l, R.id.btn_ok)));
		assertFalse(l.isFinishing());
		// a status that accepts keeps the account and its expiry
		StartTest.write(new File(TMJniInterface.TMGetTmpRemoteStatusFileNameXML()), "<status abb=\"1\" scad=\"" + inDays(365) + "\" devupd=\"0\" removed=\"0\" msg=\"ok\"/>");
		// Calling the completion callback directly makes the activity read the accepted status
		// just written, so it closes with RESULT_OK and keeps the user id.
		l.urlGetCompletata(TMLoginActivity.URLGET_CODE, "");
		assertTrue(l.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		assertEquals("rossi", HMPUserDefault.GetUserId(m));
		assertTrue(TMJniInterface.TMIsAbbonamentoValido(false));
	}

	/** Downloads the demo maps that the demo page lists. */
	static TMDownloadActivity demo(String... files) throws Exception {
		// The demo text is OK_DEMO followed by comma-separated URLs; for demo1.rss it is
		// "OK_DEMO," plus the server base, "/files/" and the file name.
		String text = "OK_DEMO";
		for (String f : files) {
			// new char[2048] holds only NUL characters, so the replace gives 2048 'm' characters,
			// which later tests check as a 2048-byte file.
			StartTest.write(new File(App.serverFiles, f), new String(new char[2048]).replace('\0', 'm'));
			text += "," + App.stubServer() + "/files/" + f;
		}
		final TMDownloadActivity d = Robolectric.buildActivity(TMDownloadActivity.class, new Intent().putExtra(TMDownloadActivity.INTENT_DEMO, text)).setup().get();
		// The download runs in the background, and the activity finishes itself once it ends.
		StartTest.waitFor(d::isFinishing);
		return d;
	}

	@Test
	public void introShowsNoDemoDaysLeftOrDemoOver() throws Exception {
		App.stubServer();
		CVREMainActivity m = App.toMap();
		TMIntroActivity i = Robolectric.buildActivity(TMIntroActivity.class).setup().get();
		assertEquals(i.getString(R.string.tx_scarica_carta), text(i, R.id.btnScarica));
		assertEquals(View.VISIBLE, i.findViewById(R.id.btnEsci).getVisibility());
		click(i, R.id.btnScarica);
		// Without a demo, the download button opens the demo page with renew=0.
		assertTrue(shadowOf(i).getNextStartedActivity().getStringExtra("url").contains("/tm/demo.html?renew=0"));

		// Once a demo is downloaded, the intro counts 30 days left and hides the exit button.
		demo("demo1.rss");
		i = Robolectric.buildActivity(TMIntroActivity.class).setup().get();
		assertEquals("Alla fine della prova mancano 30 giorni.", text(i, R.id.txt_demo_download2));
		assertEquals(i.getString(R.string.continua), text(i, R.id.btnScarica));
		assertEquals(View.INVISIBLE, i.findViewById(R.id.btnEsci).getVisibility());

		// An expiry one day in the past turns the intro to its demo-over text and a renew button.
		HMPUserDefault.SaveScadenzaDemo(m, inDays(-1));
		i = Robolectric.buildActivity(TMIntroActivity.class).setup().get();
		assertEquals(i.getString(R.string.tx_se_non_sei_abbonato_tempo_scaduto), text(i, R.id.txt_demo_download));
		assertEquals(i.getString(R.string.rinnovo), text(i, R.id.btnScarica));
	}

	@Test
	public void downloadNeedsAnAccountIsRefusedOrDownloadsIntoTheCatalogue() throws Exception {
		String server = App.stubServer();
		CVREMainActivity m = App.toMap();
		TMDownloadActivity d = Robolectric.buildActivity(TMDownloadActivity.class).setup().get();
		// With no saved account, the download activity first asks for a login, and cancelling that
		// login finishes it.
		Intent login = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(TMLoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(d).receiveResult(login, Activity.RESULT_CANCELED, new Intent());
		assertTrue(d.isFinishing());

		HMPUserDefault.SaveUsrPsw(m, "rossi", "segreta");
		d = Robolectric.buildActivity(TMDownloadActivity.class).setup().get();
		click(d, R.id.btnDownload);
		android.app.AlertDialog ask = App.dialog();
		assertEquals("Abbonamento non valido", answer(() -> ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

		// the demo text: its maps go into the archive and the catalogue
		assertFalse(TMJniInterface.TMIsCatalogoPieno());
		// Both demo maps land in the archive and fill the catalogue.
		d = demo("demo1.rss", "demo2.rss");
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals(2048, new File(m.getFilesDir(), "archive/demo2.rss").length());
		assertTrue(TMJniInterface.TMIsCatalogoPieno());

		// a status that accepts: the maps not yet in the catalogue are offered and downloaded
		StartTest.write(new File(App.serverFiles, "ere01.rss"), new String(new char[4096]).replace('\0', 'e'));
		// The status lists demo1.rss, which is already in the catalogue, and ERE01; only ERE01 is
		// offered, and its 4 KB shows as 0.0Mb.
		StartTest.write(new File(TMJniInterface.TMGetTmpRemoteStatusFileNameXML()), "<status abb=\"1\" scad=\"" + inDays(30) + "\" devupd=\"0\" removed=\"0\" msg=\"ok\">"
				+ "<map id=\"1\" codice=\"demo1.rss\" titolo=\"Demo\" gruppo=\"ES\" file=\"demo1.rss\" url=\"" + server + "/files/demo1.rss\" kb=\"2\"/>"
				+ "<map id=\"2\" codice=\"ERE01\" titolo=\"Centro\" gruppo=\"ES\" file=\"ere01.rss\" url=\"" + server + "/files/ere01.rss\" kb=\"4\"/></status>");
		final TMDownloadActivity s = Robolectric.buildActivity(TMDownloadActivity.class).setup().get();
		s.urlGetCompletata(TMDownloadActivity.URLGET_CODE_GetCarte, "");
		assertTrue(App.dialogText().endsWith("1 files = 0.0Mb"));
		App.press(DialogInterface.BUTTON_POSITIVE);
		StartTest.waitFor(s::isFinishing);
		assertEquals(4096, new File(m.getFilesDir(), "archive/ere01.rss").length());

		// a map that the server does not have: the error is shown
		TMDownloadActivity f = Robolectric.buildActivity(TMDownloadActivity.class, new Intent().putExtra(TMDownloadActivity.INTENT_DEMO, "OK_DEMO," + server + "/files/mancante.rss")).setup().get();
		StartTest.waitFor(f::isFinishing);
		assertEquals("Non ho potuto scrivere alcuni files", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(m.getFilesDir(), "archive/mancante.rss").exists());
	}
}
