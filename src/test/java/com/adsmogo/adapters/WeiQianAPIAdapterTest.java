package com.adsmogo.adapters;

import static com.adsmogo.MogoFixture.*;
import static com.adsmogo.adapters.AdTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.adsmogo.MogoFixture;
import com.adsmogo.MogoTestRunner;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.standin.MogoStandInServer.Request;
import com.adsmogo.util.GetUserInfo;

import cn.domob.android.ads.DomobAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** WeiQianAPIAdapter (type 57) against the stand-in WeiQian server (s2s.adwaken.cn:8090). */
@RunWith(MogoTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class WeiQianAPIAdapterTest {

	/**
	 * Weight 0 and priority 2. These tests reach it only after the type 57 ration fails.
	 */
	private static final String FALLBACK = ration("wq-next", 29, 0, 2, "domob-key");
	private MogoStandInServer server;

	@Before
	public void setUp() {
		server = MogoFixture.setUp();
	}

	@After
	public void tearDown() {
		tearDownAll();
	}

	private AdsMogoLayout start(String key) {
		server.setConfig(APP_ID, config(EXTRA, ration("wq-api", 57, 100, 1, key), FALLBACK));
		AdsMogoLayout layout = layout(startExample());
		awaitShown(1);
		return layout;
	}

	/**
	 * The ration key is JSON with AppID and PublisherID. Only AppID varies across these tests.
	 */
	private static String key(String appId) {
		return "{\"AppID\":\"" + appId + "\",\"PublisherID\":\"weiqian-api-pub\"}";
	}

	/**
	 * The request carries the device's fields; the text ad is shown in the WebView, the view beacon
	 * goes when its page is finished; a touch sends the click beacon and opens the http click URL.
	 */
	@Test
	public void aTextAdIsShownWithItsBeaconsAndClick() {
		AdsMogoLayout layout = start(key("weiqian-api-app"));
		Activity activity = layout.activityReference.get();
		Request ask = requests("s2s.adwaken.cn", "/wqs2s/getad").get(0);
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// The ask goes to port 8090, not the default HTTP port.
		assertEquals(8090, ask.port);
		// ct is "1" when the network type is "2", else "2". dev is the SHA-1 of the MAC with
		// colons removed, lowercased.
		assertEquals(String.join("|", "weiqian-api-app", "weiqian-api-pub", "Android", activity.getPackageName(),
				"320", "48", "true", "1", screen.widthPixels + "x" + screen.heightPixels,
				"2".equals(GetUserInfo.getNetworkType(activity)) ? "1" : "2", Build.MANUFACTURER, Build.MODEL,
				sha1(GetUserInfo.getIDByMAC(activity).replace(":", "").toLowerCase()), GetUserInfo.getIpAddress()),
				String.join("|", ask.param("as"), ask.param("key"), ask.param("pf"), ask.param("pkg"), ask.param("sw"),
						ask.param("sh"), ask.param("exm"), ask.param("ac"), ask.param("sr"), ask.param("ct"),
						ask.param("mf"), ask.param("md"), ask.param("dev"), ask.param("IP")));
		// Only their presence is checked, since their values come from the device.
		assertNotNull(ask.param("imei"));
		assertNotNull(ask.param("imsi"));
		WebView ad = (WebView) layout.getChildAt(0);
		String html = shadowOf(ad).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("src='http://s2s.adwaken.cn:8090/img/weiqian-42x42.png'")
				&& html.contains("<p>Weiqian demo</p><p>A text ad with an icon</p>"));
		// The view beacon goes once the page is finished, which LoadingWebView supplies.
		awaitRequests("s2s.adwaken.cn", "/wqs2s/beacon?t=view&ad=wq-1001", 1);
		assertEquals("wq-api|57", awaitStat("wq-api"));
		// No click beacon may go out before a touch.
		assertTrue(requests("s2s.adwaken.cn", "/wqs2s/beacon?t=click").isEmpty());
		touch(layout); // the layout counts the click; Robolectric lays no WebView out, so the ad gets the touch itself
		touch(ad);
		awaitRequests("s2s.adwaken.cn", "/wqs2s/beacon?t=click&ad=wq-1001", 1);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdsMogoWebView.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://s2s.adwaken.cn:8090/landing/weiqian.html", opened.getStringExtra("link"));
		assertEquals("wq-api|57", awaitRequests("imp.adnet.example", "/click", 1).get(0).param("nid") + "|57");
	}

	/** An image ad is shown as its image in the WebView, with its view beacon. */
	@Test
	public void anImageAdIsShownInTheWebView() {
		AdsMogoLayout layout = start(key("weiqian-image"));
		String html = shadowOf((WebView) layout.getChildAt(0)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img width='320' height='50' src='http://s2s.adwaken.cn:8090/img/weiqian-320x50.png'>"));
		awaitRequests("s2s.adwaken.cn", "/wqs2s/beacon?t=view&ad=wq-1002", 1);
	}

	/** A key that is not JSON, an answer that is not 200, status error, no ads: the next ration. */
	@Test
	public void eachFailureGivesTheNextRation() {
		// Index 0 is a key that is not JSON, 1 a 500 answer, 2 an unknown app with status error, 3
		// an empty ads list.
		String[] keys = { "weiqian-api-app", key("weiqian-api-app"), key("weiqian-none"), key("weiqian-api-app") };
		for (int i = 0; i < keys.length; i++) {
			nextCase();
			if (i == 1) {
				server.setStatus("s2s.adwaken.cn/wqs2s/getad", 500);
			} else if (i == 3) {
				server.setBody("s2s.adwaken.cn/wqs2s/getad", "{\"status\":\"ok\",\"ads\":[]}");
			}
			AdsMogoLayout layout = start(keys[i]);
			assertTrue("case " + i, logs().contains("request failed, type 57"));
			assertNotNull("case " + i, find(layout, DomobAdView.class));
			// A failed ad sends no beacon of any kind.
			assertTrue("case " + i, requests("s2s.adwaken.cn", "/wqs2s/beacon").isEmpty());
		}
	}

	/** An https click opens the page, a mailto one with no mail app is let be; the UA's WebView is not kept. */
	@Test
	public void httpsAndMailtoClicks() throws Exception {
		// With this set, starting an activity that has no handler fails, which is what the mailto
		// case exercises.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (String url : new String[] { "https://a.cn/", "mailto:a@b.cn" }) {
			nextCase();
			server.setBody("s2s.adwaken.cn/wqs2s/getad", "{\"status\":\"ok\",\"ads\":[{\"type\":\"image\",\"url\":\"u\",\"clickUrl\":\""
					+ url + "\",\"beacons\":[{\"type\":\"click\",\"url\":\"u\"}]}]}");
			AdsMogoLayout layout = start(key("a"));
			touch(layout.getChildAt(0));
			// Only the https click starts an activity. The mailto one must start none, and must
			// not throw.
			assertEquals(url, url.startsWith("h"), shadowOf(layout.activityReference.get()).getNextStartedActivity() != null);
		}
		// The adapter's static webView field is read by reflection and must be null after the
		// clicks.
		java.lang.reflect.Field ua = WeiQianAPIAdapter.class.getDeclaredField("webView");
		ua.setAccessible(true);
		assertNull(ua.get(null));
	}
}
