/*
 * Checks the adapter for ration type 20 end to end against the test server. Each test puts a
 * config for APP_ID on the server, starts the example app and waits for the first shown ad. The
 * first test follows a working answer: the ad request, the logo fetch, the banner, the impression
 * stat, and then a touch that opens AdsMogoWebView and reports the click. The second test runs two
 * failing cases and expects the type-29 fallback ration's DomobAdView instead.
 */
package com.adsmogo.adapters;

import static com.adsmogo.MogoFixture.*;
import static com.adsmogo.adapters.AdTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adsmogo.MogoFixture;
import com.adsmogo.MogoTestRunner;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.standin.MogoStandInServer.Request;

import cn.domob.android.ads.DomobAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** CaseeSourceAdapter (type 20) against the stand-in Casee server (wap.casee.cn). */
@RunWith(MogoTestRunner.class)
public class CaseeSourceAdapterTest {

	/**
	 * Weight 0 and priority 2, after the Casee ration's priority 1; the tests only look for its
	 * DomobAdView once the Casee request has failed.
	 */
	private static final String FALLBACK = ration("casee-next", 29, 0, 2, "domob-key");
	private MogoStandInServer server;

	@Before
	public void setUp() {
		// A fresh server handle for each test; tearDownAll in tearDown undoes the fixture after
		// every test.
		server = MogoFixture.setUp();
	}

	@After
	public void tearDown() {
		tearDownAll();
	}

	/** The answer's logo makes the banner; touching it opens the ad's url in AdsMogoWebView and counts the click. */
	@Test
	public void theAnswerAndItsLogoMakeABannerThatOpensAdsMogoWebView() {
		server.setConfig(APP_ID, config(EXTRA, ration("casee-1", 20, 100, 1, "casee-app-id"), FALLBACK));
		AdsMogoLayout layout = layout(startExample());
		awaitShown(1);
		Request ask = requests("wap.casee.cn", "/mo/Mogo.ad").get(0);
		// Both params are joined with "|" so one assertion checks both; get(0) is the first ask to
		// that path.
		assertEquals("getAd|casee-app-id", ask.param("_m") + "|" + ask.param("appid"));
		assertEquals(1, requests("wap.casee.cn", "/img/casee-320x50.png").size());
		assertNotNull(picture(layout));
		// awaitStat returns the stat as "nid|type", so the count is for nid casee-1 under type 20.
		assertEquals("casee-1|20", awaitStat("casee-1"));
		touch(layout);
		// getNextStartedActivity takes the intent off the shadow's queue, so this is the activity
		// the touch started.
		Intent opened = shadowOf(layout.activityReference.get()).getNextStartedActivity();
		assertEquals(AdsMogoWebView.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://wap.casee.cn/landing/casee-1001.html", opened.getStringExtra("link"));
		Request click = awaitRequests("imp.adnet.example", "/click", 1).get(0);
		assertEquals("casee-1|20", click.param("nid") + "|" + click.param("type"));
	}

	/** No ad ("{}", the stand-in's answer for an unknown app id) or an answer that is not 200: the next ration. */
	@Test
	public void noAdOrAFailedAnswerGivesTheNextRation() {
		// false: the unknown key casee-none, which gets "{}" from the server; true: the working
		// key, but with the ask path answering 500.
		for (boolean failed : new boolean[] { false, true }) {
			nextCase();
			if (failed) {
				// Set before the config and the start, so the very first ask already gets the 500.
				server.setStatus("wap.casee.cn/mo/Mogo.ad", 500);
			}
			server.setConfig(APP_ID, config(EXTRA, ration("casee-1", 20, 100, 1, failed ? "casee-app-id" : "casee-none"),
					FALLBACK));
			AdsMogoLayout layout = layout(startExample());
			awaitShown(1);
			// Exactly one ask in each case: the adapter moves to the next ration without asking
			// again.
			assertEquals(1, requests("wap.casee.cn", "/mo/Mogo.ad").size());
			assertTrue(logs().contains("request failed, type 20"));
			assertNotNull(find(layout, DomobAdView.class));
		}
	}
}
