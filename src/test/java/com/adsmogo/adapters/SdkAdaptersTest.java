package com.adsmogo.adapters;

import static com.adsmogo.MogoFixture.*;
import static com.adsmogo.adapters.AdTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.adsmogo.MogoFixture;
import com.adsmogo.MogoTestRunner;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.standin.MogoStandInServer.Request;
import com.adwo.adsdk.AdwoAdView;
import com.adwo.adsdk.AdwoSplashAdActivity;
import com.greystripe.android.sdk.BannerView;
import com.izp.views.IZPView;
import com.mt.airad.AirAD;
import com.wqmobile.sdk.widget.ADView;

import cn.appmedia.ad.third.Banner;
import cn.domob.android.ads.DomobAdView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The adapters of the ad SDKs (stand-ins under stubs/) through the core: each case is one network
 * reached by a ration of the stand-in server's config for the example's app id.
 */
@RunWith(MogoTestRunner.class)
public class SdkAdaptersTest {

	/** A network as a ration reaches it: type, key, the view its SDK shows, the ad's text. */
	record Net(int type, String key, Class<?> view, String text) {
		/**
		 * For example, type 29 gives "sdk-29". Stats, clicks and the "ad shown" log all use this
		 * nid.
		 */
		String nid() {
			return "sdk-" + type;
		}

		/**
		 * Builds a config ration for this network with its own nid and key.
		 */
		String ration(int weight, int priority) {
			return MogoFixture.ration(nid(), type, weight, priority, key);
		}
	}

	/**
	 * The fallback behind every failing network except Domob itself.
	 */
	static final Net DOMOB = new Net(29, "domob-key", DomobAdView.class, "Domob test ad");
	/**
	 * Used as the fallback when Domob is the network that fails.
	 */
	static final Net ALLYES = new Net(59, "allyes-key", com.allyes.a3.sdk.widget.AdView.class, "AllYes test ad");
	/**
	 * Baidu and WeiQian take JSON keys. A plain string for them counts as a bad key.
	 */
	static final List<Net> BANNERS = List.of(
			new Net(7, "greystripe-key", BannerView.class, "Greystripe test ad"),
			new Net(21, "adchina-key", com.adchina.android.ads.views.AdView.class, "AdChina test ad"),
			new Net(28, "adtouch-key", com.energysource.szj.embeded.AdView.class, "AdTouch test ad"),
			DOMOB,
			new Net(32, "airad-key", AirAD.class, "AirAD test ad"),
			new Net(33, "adwo-key", AdwoAdView.class, "Adwo test ad"),
			new Net(36, "appmedia-key", Banner.class, "AppMedia test ad"),
			new Net(40, "izp-key", IZPView.class, "IZP test ad"),
			new Net(44, "{\"AppID\":\"baidu-id\",\"AppSEC\":\"baidu-sec\"}", com.baidu.mobads.AdView.class, "Baidu test ad"),
			new Net(56, "{\"AppID\":\"wq-app\",\"PublisherID\":\"wq-pub\"}", ADView.class, "WeiQian test ad"),
			ALLYES);

	private MogoStandInServer server;

	@Before
	public void setUp() {
		server = MogoFixture.setUp();
	}

	@After
	public void tearDown() {
		tearDownAll();
	}

	/** Each banner network: its view in the layout, its impression counted by nid, a touch counted as its click. */
	@Test
	public void eachNetworkShowsItsAdCountsItAndItsClick() {
		for (Net net : BANNERS) {
			nextCase();
			String what = "type " + net.type + ": ";
			server.setConfig(APP_ID, config(EXTRA, net.ration(100, 1)));
			AdsMogoLayout layout = layout(startExample());
			awaitShown(1);
			// Exactly one child, so the network's view is all that is shown.
			assertEquals(what, 1, layout.getChildCount());
			assertNotNull(what + "view", find(layout, net.view));
			assertTrue(what + texts(layout), texts(layout).startsWith(net.text));
			assertEquals(what, net.nid() + "|" + net.type, awaitStat(net.nid()));
			touch(layout);
			Request click = awaitRequests("imp.adnet.example", "/click", 1).get(0);
			assertEquals(what, net.nid() + "|" + net.type, click.param("nid") + "|" + click.param("type"));
			// Header c must be 40 lowercase hex digits, the length of a SHA-1 hex digest.
			assertTrue(what, click.header("c").matches("[0-9a-f]{40}"));
		}
	}

	/** Greystripe and AdChina full screen show their ad over the app and report no view; Adwo starts its splash, counted. */
	@Test
	public void fullScreenNetworksShowTheirAd() {
		for (Net net : List.of(new Net(7, "greystripe-key", null, "Greystripe test ad"),
				new Net(21, "adchina-key", null, "AdChina test ad"))) {
			nextCase();
			server.setConfig(APP_ID, config(EXTRA, net.ration(100, 1)));
			// Ad type 128 is the full-screen case, 2 the banner case.
			AdsMogoLayout layout = hostLayout(128);
			awaitShown(1);
			Dialog ad = ShadowDialog.getLatestDialog();
			assertTrue(net.text, ad.isShowing());
			assertEquals(net.text + "|", texts(ad.getWindow().getDecorView()));
			// Full-screen ads are shown over the app, so the layout keeps no child.
			assertEquals(0, layout.getChildCount());
			assertEquals(net.nid() + "|" + net.type, awaitStat(net.nid()));
		}
		nextCase();
		server.setConfig(APP_ID, config(EXTRA, ration("sdk-33", 33, 100, 1, "adwo-key")));
		Activity host = hostLayout(128).activityReference.get();
		// The splash is started asynchronously, so the test waits before reading the intent.
		await("the splash started", () -> shadowOf(host).peekNextStartedActivity() != null);
		Intent splash = shadowOf(host).getNextStartedActivity();
		assertEquals(AdwoSplashAdActivity.class.getName(), splash.getComponent().getClassName());
		assertNotNull(splash.getSerializableExtra("FSAd"));
		assertEquals("sdk-33|33", awaitStat("sdk-33"));
	}

	/**
	 * A failure callback (key with "bad"), a key the adapter cannot use (Greystripe empty, Baidu
	 * and WeiQian not JSON), banner or full screen: the next ration's ad is shown and counted.
	 */
	@Test
	public void aFailingNetworkGivesTheNextRation() {
		// Each row holds type, key and ad type. Keys containing "bad" trigger the failure
		// callback. An empty Greystripe key and non-JSON Baidu or WeiQian keys are rejected as bad
		// keys.
		Object[][] failing = { { 7, "bad-greystripe", 2 }, { 7, "", 2 }, { 21, "bad-adchina", 2 },
				{ 29, "bad-domob", 2 }, { 32, "bad-airad", 2 }, { 33, "bad-adwo", 2 }, { 36, "bad-appmedia", 2 },
				{ 40, "bad-izp", 2 }, { 44, "{\"AppID\":\"bad-id\",\"AppSEC\":\"sec\"}", 2 }, { 44, "baidu-id", 2 },
				{ 56, "{\"AppID\":\"bad-app\",\"PublisherID\":\"pub\"}", 2 }, { 56, "wq-app", 2 },
				{ 59, "bad-allyes", 2 }, { 7, "bad-greystripe", 128 }, { 21, "bad-adchina", 128 }, { 33, "bad-adwo", 128 } };
		for (Object[] row : failing) {
			nextCase();
			Net net = new Net((Integer) row[0], (String) row[1], null, null);
			// The next ration must be a different network from the failing one.
			Net next = net.type == 29 ? ALLYES : DOMOB;
			int adType = (Integer) row[2];
			String what = "type " + net.type + " key " + net.key + " adType " + adType + ": ";
			server.setConfig(APP_ID, config(EXTRA, net.ration(100, 1), next.ration(0, 2)));
			AdsMogoLayout layout = adType == 2 ? layout(startExample()) : hostLayout(128);
			awaitShown(1);
			// Exactly one of the two logs appears, so each failure is reported once: either as a
			// failed request or as a bad key.
			assertEquals(what, 1, count("request failed, type " + net.type) + count("bad key for type " + net.type));
			assertEquals(what, "ad shown, type " + next.type + ", nid " + next.nid(), lastLog("ad shown"));
			assertEquals(what, 1, layout.getChildCount());
			assertNotNull(what, find(layout, next.view));
			assertEquals(what, next.nid() + "|" + next.type, awaitStat(next.nid()));
		}
	}

	/** The core stops while a request waits (the layout leaves the screen): finish() keeps the answer from the core. */
	@Test
	public void finishKeepsTheAnswerFromTheCore() throws Exception {
		for (Net net : BANNERS) {
			nextCase();
			String what = "type " + net.type + ": ";
			server.setConfig(APP_ID, config(EXTRA, net.ration(100, 1)));
			// The host gives the layout a parent, so it can be removed while the request waits.
			AdsMogoLayout layout = hostLayout(2);
			// The layout is removed only once the request is logged, so finish() runs while that
			// request waits.
			runUntil("the request", () -> count("request type " + net.type) > 0);
			((ViewGroup) layout.getParent()).removeView(layout);
			settle(300);
			// For the other networks the SDK still answers, but that answer must not reach the
			// core.
			if (net.type != 32 && net.type != 40) { // finish() of AirAd and IZP also stops their SDK
				assertTrue(what + "answered", ShadowLog.getLogs().stream()
						.anyMatch(l -> l.msg.startsWith("ad request answered")));
			}
			// Not even ignored as stale: finish() stops the answer before the core sees it.
			assertEquals(what, 0, count("result of an old request ignored"));
			assertEquals(what, 0, count("ad shown"));
			assertTrue(what, requests("imp.adnet.example", "/stat").isEmpty());
		}
	}

	/** AirAd and Adwo never answered: the request timer's requestTimeOut gives the next ration. */
	@Test
	public void airAdAndAdwoTimeOutWhenTheirNetworkNeverAnswers() {
		for (Net net : List.of(new Net(32, "silent-airad", AirAD.class, null),
				new Net(33, "silent-adwo", AdwoAdView.class, null))) {
			nextCase();
			server.setConfig(APP_ID, config(EXTRA, net.ration(100, 1), DOMOB.ration(0, 2)));
			// the 30 s of AdsMogoAdapter's timer is a constant: the layout's scheduler runs it after 300 ms
			AdsMogoLayout layout = AdTestKit.startExample(l -> l.scheduler = quickTimers());
			// The timer's requestTimeOut is the only way forward, because these keys never answer.
			awaitShown(1);
			assertTrue(logs().contains("request failed, type " + net.type));
			assertEquals("ad shown, type 29, nid sdk-29", lastLog("ad shown"));
			assertNull(find(layout, net.view));
			assertNotNull(find(layout, DomobAdView.class));
		}
	}

	/**
	 * Returns the last log message starting with prefix, or null if none does.
	 */
	private static String lastLog(String prefix) {
		String last = null;
		for (String message : logs()) {
			if (message != null && message.startsWith(prefix)) {
				last = message;
			}
		}
		return last;
	}
}
