/*
 * Drives the account and download screens under Robolectric, each test first bringing the app to
 * its map with App.toMap and then playing Android's part by hand: building the started activities,
 * clicking, pressing dialog buttons and handing results back. Server calls go to the stub server
 * from App.stubServer through the hotmap.server property, or to a one-answer server from
 * answering. Tests share stored preferences such as the ERE01 and ERE02 codes and the system
 * properties they set, so each one clears or restores any property it changes.
 */
package it.gm.hotmap;

import static it.gm.hotmap.App.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.EditText;

import it.gm.cicloviere.CVREMainActivity;
import it.gm.cicloviere.StartTest;
import it.gm.common.CSTInteger;
import it.gm.common.HMPUtilitys;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 22 to 26: map codes, map download, login and registration, the web page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Only sets the text; unlike App.click it does not idle the main looper, so nothing runs until
	 * a button is clicked.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void mapCodesNeedOneAreCheckedByTheServerAndOpenRegistration() throws Exception {
		// The stub server is started once per JVM; the returned base URL is the one the
		// registration page is expected under below.
		String server = App.stubServer();
		CVREMainActivity m = App.toMap();
		HMPViewMapCodiciActivity.presentView(m, 103);
		HMPViewMapCodiciActivity c = App.open(m, HMPViewMapCodiciActivity.class).get();
		// All code fields are still empty, which brings up the dialog asserted next.
		click(c, R.id.btn_ok);
		assertEquals("Almeno un codice deve essere presente", App.dialogText());
		type(c, R.id.campo_carta2, "A1B2");
		click(c, R.id.btn_ok);
		// the server refuses the code and says so
		assertEquals("no", App.dialogText());
		// The code typed in the second field would be stored under ERE02; after the refusal that
		// key still reads as empty.
		assertEquals("", HMPUserDefault.GetString(c, "ERE02"));
		// a code registered before and no email: the registration page opens
		HMPUserDefault.SaveString(m, "ERE01", "C3D4");
		// Built afresh so it reads ERE01 at creation; the field for an already registered code
		// comes up disabled.
		c = Robolectric.buildActivity(HMPViewMapCodiciActivity.class).setup().get();
		assertFalse(c.findViewById(R.id.campo_carta1).isEnabled());
		click(c, R.id.btn_ok);
		HMPViewWebActivity w = App.open(c, HMPViewWebActivity.class).get();
		assertEquals(server + "/reg/user.html", w.getIntent().getStringExtra("url"));
	}

	/** Answers Si to the periodic offer of the maps of the stored codes; the download screen it opened. */
	static HMPDownloadActivity offerAccepted(HMPMainActivity m) {
		// A due time one second in the past makes the resume below run the periodic check, whose
		// offer the positive button accepts.
		m.tPerDownloadSospesi = System.currentTimeMillis() / 1000 - 1;
		App.main.pause().resume();
		App.press(android.content.DialogInterface.BUTTON_POSITIVE);
		return Robolectric.buildActivity(HMPDownloadActivity.class, shadowOf(m).getNextStartedActivityForResult().intent).setup().get();
	}

	@Test
	public void downloadKeepsFilesOfAKilobyteOrMoreAndCancelStops() throws Exception {
		String server = App.stubServer();
		// 3000 NUL characters replaced by 'x' give a 3000-byte file, above a kilobyte; the 12-byte
		// "troppo corto" is below it.
		StartTest.write(new File(App.serverFiles, "03A01002A.rss"), new String(new char[3000]).replace('\0', 'x'));
		StartTest.write(new File(App.serverFiles, "03A01002B.rss"), "troppo corto");
		// the map server's host reaches the stub server through Java's proxy settings
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", server.substring(server.lastIndexOf(':') + 1));
		try {
			HMPMainActivity m = App.toMap();
			File dir = new File(HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathBundle.ordinal()), "map");
			// a map code stored: the periodic check offers its maps, and Si downloads them
			HMPUserDefault.SaveString(m, "ERE02", "A1B2");
			HMPDownloadActivity d = offerAccepted(m);
			// waitFor keeps idling the main looper while isFinishing answers false.
			StartTest.waitFor(d::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
			assertEquals(3000, new File(dir, "03A01002A.rss").length());
			assertFalse(new File(dir, "03A01002B.rss").exists());
			assertFalse(new File(dir, "03A01002B.rss.tmp").exists());
			// nothing left to download: nothing starts
			HMPDownladFilesArray saved = new HMPDownladFilesArray();
			saved.addFile(server + "/files/03A01002A.rss", new File(dir, "03A01002A.rss").getPath());
			// The only file in the list is already on disk, so presentView starts nothing and
			// returns false.
			assertFalse(HMPDownloadActivity.presentView(m, 104, saved));

			// cancelled before it runs: nothing is saved
			LinkedBlockingQueue<Runnable> queued = new LinkedBlockingQueue<>();
			// AsyncTask jobs are only queued, so the cancel click below happens before the
			// download task runs.
			ShadowPausedAsyncTask.overrideExecutor((Executor) queued::add);
			new File(dir, "03A01002A.rss").delete();
			HMPDownloadActivity c = offerAccepted(m);
			click(c, R.id.btnAnnulla);
			// take blocks until the task is queued, then runs it after the cancel.
			queued.take().run();
			App.idle();
			assertTrue(c.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
			assertFalse(new File(dir, "03A01002A.rss").exists());
		} finally {
			// Cleared in finally so later tests do not connect through the proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void loginNeedsBothFieldsAndTheServerRefuses() throws Exception {
		App.stubServer();
		CVREMainActivity m = App.toMap();
		HMPViewLoginRegActivity.presentView(m, 102);
		HMPViewLoginRegActivity l = App.open(m, HMPViewLoginRegActivity.class).get();
		click(l, R.id.btn_login);
		// The missing-field warning is the dialog's title, not its message.
		assertEquals("Inserire email e password", shadowOf(App.dialog()).getTitle().toString());
		ShadowAlertDialog.reset();
		type(l, R.id.campo_carta1, "ciclista@example.org");
		type(l, R.id.campo_Password, "segreta");
		click(l, R.id.btn_login);
		// refused: nothing is kept, no message and no failed connection
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(l.isFinishing());
		assertEquals("", HMPUserDefault.GetEmail(l));
		// With the email still filled and the server refusing, no dialog appears; with it emptied,
		// the warning does.
		click(l, R.id.btn_sendpsw);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		type(l, R.id.campo_carta1, "");
		click(l, R.id.btn_sendpsw);
		assertEquals("Inserire la email", shadowOf(App.dialog()).getTitle().toString());
	}

	@Test
	public void registrationQuestionRedirectsResultsToTheMain() throws Exception {
		CVREMainActivity m = App.toMap();
		HMPViewLoginRegDomandaActivity.presentView(m, 101);
		HMPViewLoginRegDomandaActivity q = App.open(m, HMPViewLoginRegDomandaActivity.class).get();
		click(q, R.id.btnOk);
		// Yes starts the login screen for a result.
		Intent login = shadowOf(q).getNextStartedActivityForResult().intent;
		assertEquals(HMPViewLoginRegActivity.class.getName(), login.getComponent().getClassName());
		// a login that went through: the main goes on to the map codes
		shadowOf(q).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertTrue(q.isFinishing());
		assertEquals(102, shadowOf(q).getResultIntent().getIntExtra("RedirCodForResult", 0));
		App.result(m, q);
		App.open(m, HMPViewMapCodiciActivity.class);
		// No opens the map codes
		HMPViewLoginRegDomandaActivity.presentView(m, 101);
		q = App.open(m, HMPViewLoginRegDomandaActivity.class).get();
		click(q, R.id.btnNo);
		App.open(q, HMPViewMapCodiciActivity.class);
	}

	@Test
	public void webPageHandsBackTheTextOfItsExitPage() throws Exception {
		CVREMainActivity m = App.toMap();
		HMPViewWebActivity.presentView(m, "http://127.0.0.1:1/reg/user.html", 105);
		HMPViewWebActivity w = App.open(m, HMPViewWebActivity.class).get();
		WebView web = (WebView) w.findViewById(R.id.web);
		assertEquals("http://127.0.0.1:1/reg/user.html", shadowOf(web).getLastLoadedUrl());
		// A failed load replaces the page with the bundled no_page.html asset.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host", "http://127.0.0.1:1/reg/user.html");
		assertEquals("file:///android_asset/no_page.html", shadowOf(web).getLastLoadedUrl());
		// Finishing on the exit page injects a console.log call prefixed with MAGIC.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:1/reg/exit_page.html");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:console.log('MAGIC'"));
		shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("MAGICOK_REG,ciclista@example.org", "", 1, ConsoleMessage.MessageLevel.LOG));
		assertEquals("OK_REG,ciclista@example.org", HMPViewWebActivity.webReturnedData);
		assertTrue(w.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
	}

	@Test
	public void periodicCheckOffersMapsStillToDownloadOnItsSchedule() throws Exception {
		HMPMainActivity m = App.toMap();
		long now = System.currentTimeMillis() / 1000;
		// the first resume plans the first check five minutes on
		assertEquals(now + 300, m.tPerDownloadSospesi, 2);
		assertFalse(m.isMomentoDiEseguireOperazionePeriodica(m.OPERAZIONE_PERIODICA_CHECKABB));
		assertEquals(now + 300, m.tPerCheckAbbonamento, 2);
		m.tPerCheckAbbonamento = now - 1;
		// Once due, the check answers true and plans the next one 6 * 3600 = 21600 s later.
		assertTrue(m.isMomentoDiEseguireOperazionePeriodica(m.OPERAZIONE_PERIODICA_CHECKABB));
		assertEquals(now + 6 * 3600, m.tPerCheckAbbonamento, 2);
		// due, without a subscription or a map code: nothing to offer
		ShadowAlertDialog.reset();
		m.tPerDownloadSospesi = now - 1;
		App.main.pause().resume();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A due check with nothing to offer plans the next one 900 s on.
		assertEquals(now + 900, m.tPerDownloadSospesi, 2);
		// a map code registered before: its maps are offered, and Si downloads them
		HMPUserDefault.SaveString(m, "ERE02", "A1B2");
		m.tPerDownloadSospesi = now - 1;
		App.main.pause().resume();
		assertEquals("Completo lo scaricamento delle mappe?", App.dialogText());
		App.press(android.content.DialogInterface.BUTTON_POSITIVE);
		Intent down = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(HMPDownloadActivity.class.getName(), down.getComponent().getClassName());
		// The stored code A1B2 yields two map files.
		assertEquals(2, HMPDownloadActivity.files.size());
	}

	@Test
	public void subscriptionCountsOnlyWithAStoredExpiryInTheFuture() throws Exception {
		HMPMainActivity m = App.toMap();
		long now = System.currentTimeMillis() / 1000;
		// No stored expiry gives null, and so does one 60 s in the past; only one a day ahead
		// counts, giving all six maps.
		assertNull(HMPViewMapCodiciActivity.getMappeDaScaricare(m, false));
		HMPUserDefault.SaveScadenza(m, (int) now - 60);
		assertNull(HMPViewMapCodiciActivity.getMappeDaScaricare(m, false));
		// a subscriber gets the maps of every code
		HMPUserDefault.SaveScadenza(m, (int) now + 86400);
		assertEquals(6, HMPViewMapCodiciActivity.getMappeDaScaricare(m, false).size());
	}

	/** A server that answers every request with the same text. */
	static com.sun.net.httpserver.HttpServer answering(final String text) throws Exception {
		// Port 0 picks a free port; the context "/" answers every path with the same body and its
		// exact length.
		com.sun.net.httpserver.HttpServer s = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			byte[] b = text.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return s;
	}

	@Test
	public void regEsisteRefusalsAreToldApart() throws Exception {
		CVREMainActivity m = App.toMap();
		String stub = App.stubServer();
		CSTInteger scad = new CSTInteger();
		ShadowAlertDialog.reset();
		// An empty email is refused before any request and shows no dialog.
		assertFalse(HMPUtilitys.regEsiste(m, "", "x", scad));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		for (String[] answer : new String[][] {{"no_email", "EMail errata"}, {"no_psw", "Password errata! Se non la ricordi richiedila"}}) {
			com.sun.net.httpserver.HttpServer s = answering(answer[0]);
			// Each pass points the app at a server giving one refusal, so each refusal's own
			// message can be checked.
			System.setProperty("hotmap.server", "http://127.0.0.1:" + s.getAddress().getPort());
			try {
				assertFalse(HMPUtilitys.regEsiste(m, "a@b.it", "x", scad));
				assertEquals(answer[1], shadowOf(App.dialog()).getTitle().toString());
			} finally {
				s.stop(0);
			}
		}
		// no server: the connection failed
		assertFalse(HMPUtilitys.regEsiste(m, "a@b.it", "x", scad));
		assertEquals(m.getString(R.string.msg_collegamento_fallito), shadowOf(App.dialog()).getTitle().toString());
		// Restores the stub server for later tests.
		System.setProperty("hotmap.server", stub);
		// No refusal sets an expiry, so the value stays 0.
		assertEquals(0, scad.get());
	}
}
