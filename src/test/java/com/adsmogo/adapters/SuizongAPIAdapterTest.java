/*
 * Checks the adapter for ration type 51 against the test server. The adapter makes three POST
 * calls whose paths are API plus GetAPI, GetBodyAPI and ShowAPI; the body call carries the ad id,
 * and the show call follows once the ad is in view. Every call carries a pcheck header, the SHA-1
 * of certain header values joined, and an icheck header, the MD5 of pcheck followed by the serial
 * key. The class-wide LoadingWebView shadow lets the ad's html page finish loading. The tests
 * cover the three calls, how a tapped link is handled, and falling back to the type-29 ration.
 */
package com.adsmogo.adapters;

import static com.adsmogo.MogoFixture.*;
import static com.adsmogo.adapters.AdTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.MogoFixture;
import com.adsmogo.MogoTestRunner;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.standin.MogoStandInServer.Request;

import cn.domob.android.ads.DomobAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** SuizongAPIAdapter (type 51) against the stand-in Suizong server (api.suizong.com). */
@RunWith(MogoTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class SuizongAPIAdapterTest {

	/**
	 * The common path prefix; each call's name is appended to it, so the click call's path is
	 * /mobile/ADServerClickAPI.
	 */
	private static final String API = "/mobile/ADServer";
	private MogoStandInServer server;

	@Before
	public void setUp() {
		server = MogoFixture.setUp();
	}

	@After
	public void tearDown() {
		tearDownAll();
	}

	/**
	 * Puts the Suizong ration (nid sz) and the Domob fallback (weight 0, priority 2) on the
	 * server, then waits until the first ad is shown. Callers therefore get a layout that already
	 * shows either the Suizong ad or the fallback.
	 */
	private AdsMogoLayout start(String key) {
		server.setConfig(APP_ID, config(EXTRA, ration("sz", 51, 100, 1, key), ration("sz-next", 29, 0, 2, "domob-key")));
		AdsMogoLayout layout = layout(startExample());
		awaitShown(1);
		return layout;
	}

	/**
	 * Joins the named headers' values in the given order with no separator; a missing header
	 * becomes the text "null", because StringBuilder appends null that way.
	 */
	private static String h(Request r, String... names) {
		StringBuilder joined = new StringBuilder();
		for (String name : names) {
			joined.append(r.header(name));
		}
		return joined.toString();
	}

	/** The calls with their checks (pcheck SHA-1 of the fields, icheck MD5 of pcheck and the key); the body is shown. */
	@Test
	public void requestBodyAndShowCallsBringTheAd() {
		AdsMogoLayout layout = start("suizong-app-key");
		Request ask = requests("api.suizong.com", API + "GetAPI").get(0);
		// A POST whose body is the word "request", sending the app key, client 2, and an ad size
		// of 320 by 48 in the aw and ah headers.
		assertEquals("POST|request|suizong-app-key|2|320|48", ask.method + "|" + ask.body + "|"
				+ h(ask, "appkey") + "|" + h(ask, "client") + "|" + h(ask, "aw") + "|" + h(ask, "ah"));
		// The order of the names matters: pcheck is the SHA-1 of these nine header values joined
		// in exactly this sequence.
		assertEquals(sha1(h(ask, "appkey", "uuid", "client", "ip", "density", "aw", "ah", "pw", "ph")), ask.header("pcheck"));
		Request body = requests("api.suizong.com", API + "GetBodyAPI").get(0);
		// The body call's own body is "getbody", with adid sz-1001 and updatetime in its headers;
		// its pcheck covers only those two values.
		assertEquals("getbody|sz-1001|20261201100000", body.body + "|" + h(body, "adid") + "|" + h(body, "updatetime"));
		assertEquals(sha1(h(body, "adid", "updatetime")), body.header("pcheck"));
		// Awaited instead of read at once, because the show call may come after awaitShown has
		// returned.
		Request show = awaitRequests("api.suizong.com", API + "ShowAPI", 1).get(0);
		assertEquals("imps|suizong-app-key|sz-1001", show.body + "|" + h(show, "appkey") + "|" + h(show, "adid"));
		assertEquals(sha1(h(show, "appkey", "uuid", "client", "ip", "adid", "updatetime", "pw", "ph")), show.header("pcheck"));
		// The same rule holds for every call: icheck is the MD5 of that call's pcheck followed by
		// the serial key.
		for (Request r : new Request[] { ask, body, show }) {
			assertEquals(r.path, md5(r.header("pcheck") + "YOUR_SERIAL_KEY"), r.header("icheck"));
		}
		WebView ad = (WebView) layout.getChildAt(0);
		// The WebView takes the 320 by 48 size that was asked for in the aw and ah headers.
		assertEquals(320, ad.getLayoutParams().width);
		assertEquals(48, ad.getLayoutParams().height);
		String html = shadowOf(ad).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<a href=\"http://api.suizong.com/files/suizong-game.apk\">"));
		assertEquals("sz|51", awaitStat("sz|"));
	}

	/** A tapped .apk link asks; OK calls ADServerClickAPI, counts the click and downloads. Other links open AdsMogoWebView. */
	@Test
	public void anApkLinkAsksBeforeDownloadingOtherLinksOpenAdsMogoWebView() {
		AdsMogoLayout layout = start("suizong-app-key");
		Activity activity = layout.activityReference.get();
		WebView ad = (WebView) layout.getChildAt(0);
		// The test calls the page's WebViewClient directly, playing the part of a tap on a link
		// inside the ad.
		WebViewClient page = shadowOf(ad).getWebViewClient();
		String apk = "http://api.suizong.com/files/suizong-game.apk";
		// true means the WebView does not load the apk itself; instead a confirm dialog is shown.
		assertTrue(page.shouldOverrideUrlLoading(ad, apk));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to download?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		// The download is named APK in mogo_title.
		assertEquals(apk + "|APK", download.getStringExtra("mogo_link") + "|" + download.getStringExtra("mogo_title"));
		Request click = awaitRequests("api.suizong.com", API + "ClickAPI", 1).get(0);
		assertEquals("click|sz-1001", click.body + "|" + click.header("adid"));
		// Only the nid param is read from the counted click; "|51" is a fixed suffix, so this
		// checks nid sz.
		assertEquals("sz|51", awaitRequests("imp.adnet.example", "/click", 1).get(0).param("nid") + "|51");
		String landing = "http://api.suizong.com/landing/sz.html";
		// A link that does not end in .apk is also taken over, but it opens AdsMogoWebView without
		// a dialog.
		assertTrue(page.shouldOverrideUrlLoading(ad, landing));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdsMogoWebView.class.getName(), opened.getComponent().getClassName());
		assertEquals(landing, opened.getStringExtra("link"));
	}

	/** No ad (status 0 for an unknown app key) or an answer that is not 200 (ask or body, then no show call): the next ration. */
	@Test
	public void noAdOrAFailedAnswerGivesTheNextRation() {
		// null: the unknown key suizong-none, which the server answers with status 0; otherwise
		// the named call answers 500 while the key is valid.
		for (String failed : new String[] { null, "GetAPI", "GetBodyAPI" }) {
			nextCase();
			if (failed != null) {
				server.setStatus("api.suizong.com" + API + failed, 500);
			}
			AdsMogoLayout layout = start(failed != null ? "suizong-app-key" : "suizong-none");
			assertTrue(logs().contains("request failed, type 51"));
			// A body call happens only when the ask succeeded, that is only in the GetBodyAPI
			// case, where the body call itself fails.
			assertEquals("GetBodyAPI".equals(failed), !requests("api.suizong.com", API + "GetBodyAPI").isEmpty());
			// No case reaches the show call, so no impression goes to Suizong.
			assertTrue(requests("api.suizong.com", API + "ShowAPI").isEmpty());
			assertNotNull(find(layout, DomobAdView.class));
		}
	}
}
