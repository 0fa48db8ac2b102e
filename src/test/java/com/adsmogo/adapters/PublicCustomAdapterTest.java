/*
 * Drives the adapter for custom-ad types 9, 27, 45, 48 and 54 against the test server's custom-ad
 * paths. Each test goes through start, which puts one custom ration and the type-29 fallback on
 * the server and sets a city and coordinates on the layout's configCenter before it runs. The
 * tests cover the request's params and signature, how each kind of answer is rendered, and the
 * three ways to fall back: an html page that times out, an app that is already installed, and a
 * failed or empty answer. They also cover what a touch does for each link type: open a page, play
 * media, ask before a download, or show an app info dialog that records the install.
 */
package com.adsmogo.adapters;

import static com.adsmogo.MogoFixture.*;
import static com.adsmogo.adapters.AdTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import com.adsmogo.MogoFixture;
import com.adsmogo.MogoTestRunner;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.adview.ShowInfoDialog;
import com.adsmogo.controller.service.CountService;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.standin.MogoStandInServer.Request;

import cn.domob.android.ads.DomobAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** PublicCustomAdapter (types 9, 27, 45, 48, 54) against the stand-in's custom-ad answers. */
@RunWith(MogoTestRunner.class)
public class PublicCustomAdapterTest {

	/**
	 * Weight 0 and priority 2, so the tests only expect the Domob view once the custom ration has
	 * failed.
	 */
	private static final String FALLBACK = ration("pc-next", 29, 0, 2, "domob-key");
	private MogoStandInServer server;

	@Before
	public void setUp() {
		server = MogoFixture.setUp();
	}

	@After
	public void tearDown() {
		tearDownAll();
	}

	/** Starts the example with one custom ration (and the fallback); the layout knows its city and place. */
	private AdsMogoLayout start(int type, String nid) {
		// The custom ration uses key custom-key, weight 100 and priority 1; its nid comes from the
		// caller, for example pc-48.
		server.setConfig(APP_ID, config(EXTRA, ration(nid, type, 100, 1, "custom-key"), FALLBACK));
		// The lambda sets the city and coordinates on the layout's configCenter; the tests read
		// them back as the ask's area and ll params.
		return AdTestKit.startExample(l -> {
			l.configCenter.setCityName("Beijing,Haidian");
			l.configCenter.setLatitudeAndlongitude("39.9,116.4");
		});
	}

	/**
	 * Each type asks its path (27 signed with header c) with area and ll; the answers' four kinds:
	 * banner image (custom, exchange), icon with text (mogo), html (premium), gif (recommend).
	 */
	@Test
	@Config(shadows = LoadingWebView.class)
	public void eachTypeAsksItsPathAndShowsItsKindOfAd() {
		// Each row gives the type, the path it asks, and the cid that also names its image; for
		// example {27, "/mogo", "icon"} expects /img/icon-76x76.
		Object[][] cases = { { 9, "/custom", "banner" }, { 27, "/mogo", "icon" }, { 45, "/exchange", "download" },
				{ 48, "/premium", "html" }, { 54, "/recommend", "gif" } };
		for (Object[] c : cases) {
			nextCase();
			int type = (Integer) c[0];
			String cid = (String) c[2];
			String what = "type " + type + ": ";
			AdsMogoLayout layout = start(type, "pc-" + type);
			awaitShown(1);
			// The "?" ties the match to the path followed by its query string; get(0) is that
			// type's first ask.
			Request ad = requests("cus.adnet.example", (String) c[1] + "?").get(0);
			assertEquals(what, APP_ID + "|Beijing,Haidian|39.9,116.4",
					ad.param("aid") + "|" + ad.param("area") + "|" + ad.param("ll"));
			// Type 45 asks with no nid param; every other type sends pc-<type>.
			assertEquals(what, type == 45 ? null : "pc-" + type, ad.param("nid"));
			// Built for every type but compared only for 27. It is the SHA-1 of the app id, "1",
			// cn, "2", net, uid, nid pc-27 and the salt, in that order; the other types must send
			// no c header.
			String signed = sha1(APP_ID + "1" + ad.param("cn") + "2" + ad.param("net") + ad.param("uid")
					+ "pc-27" + "YOUR_SIGNING_SALT");
			assertEquals(what, type == 27 ? signed : null, ad.header("c"));
			// The layout's first child is the shown ad: a WebView for 48 and 54, an image view for
			// the others.
			View shown = layout.getChildAt(0);
			// Type 48 loads its html with a base URL and 54 loads its gif page with loadData, so
			// each reads a different shadow record. Both need LoadingWebView, or the page never
			// finishes.
			if (type == 48) {
				assertTrue(what, shadowOf((WebView) shown).getLastLoadDataWithBaseURL().data
						.contains("http://cus.adnet.example/img/html-320x50.png"));
			} else if (type == 54) {
				assertTrue(what, shadowOf((WebView) shown).getLastLoadData().data
						.contains("src=\"http://cus.adnet.example/img/gif-320x50.gif\""));
			} else {
				// Only 27's icon ad has text, the app name and its description; the banner kinds
				// have none. Example: type 45 expects exactly one fetch of /img/download-320x50.
				assertNotNull(what, picture(shown));
				assertEquals(what, type == 27 ? "Word Puzzle - learn words while you play|" : "", texts(shown));
				assertEquals(what, 1, requests(null, "/img/" + cid + (type == 27 ? "-76x76" : "-320x50")).size());
			}
			// The prefix "cid|" selects this case's stat, for example "gif|54" for the recommend
			// ad.
			assertEquals(what, cid + "|" + type, awaitStat(cid + "|"));
		}
	}

	/** An html ad whose page never finishes (no LoadingWebView) fails after the page timer; the next ration is shown. */
	@Test
	public void anHtmlPageThatNeverFinishesGivesTheNextRation() {
		// Without LoadingWebView in @Config the html page never reports onPageFinished, so the
		// adapter's page timer decides.
		AdsMogoLayout layout = start(48, "pc-48");
		awaitShown(1);
		assertTrue(logs().contains("publiccustom webView load timeout"));
		assertNotNull(find(layout, DomobAdView.class));
		awaitStat("pc-next|29");
	}

	/** A promoted app that is installed already is no ad: the next ration is shown. */
	@Test
	public void anInstalledPromotedAppIsSkipped() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.flashcards";
		// The package goes into the shadow package manager before the start, so the adapter
		// already sees it installed when type 45's answer names com.example.flashcards.
		shadowOf(getContext().getPackageManager()).installPackage(installed);
		AdsMogoLayout layout = start(45, "pc-45");
		awaitShown(1);
		assertEquals(1, requests("cus.adnet.example", "/exchange").size());
		// The exchange answer is asked for, but its download image is never fetched, because the
		// ad is dropped first.
		assertTrue(requests(null, "/img/download").isEmpty());
		assertNotNull(find(layout, DomobAdView.class));
		awaitStat("pc-next|29");
	}

	/** A custom-ad answer that is not 200, or an html/gif ad without text/link, gives the next ration; another adapter's failure leaves the shown ad. */
	@Test
	public void aFailedAnswerGivesTheNextRation() {
		// A 500 on the custom path for this first case; the fallback's DomobAdView must take its
		// place.
		server.setStatus("cus.adnet.example/custom", 500);
		AdsMogoLayout layout = start(9, "pc-9");
		awaitShown(1);
		assertEquals(1, requests("cus.adnet.example", "/custom").size());
		assertNotNull(find(layout, DomobAdView.class));
		// Ad types 6 and 7, the html and gif kinds, come back with every text and link field
		// empty; each must fall back just as a failed answer does.
		for (int t = 6; t < 8; t++) {
			nextCase();
			// The body uses single-quoted JSON, which the adapter's parser must accept for the
			// case to reach the empty-field check.
			server.setBody("cus.adnet.example/custom", "{'ad_type':" + t + ",'cid':'','img_url':'','img_url1':'','AppIcon':''"
					+ ",'AppName':'','AppDes':'','ad_text':'','redirect_url':'','link_type':1,'launch_type':1,'AppImage':[],'al':0,'pn':''}");
			layout = start(9, "pc-9");
			awaitShown(1);
			assertNotNull(find(layout, DomobAdView.class));
		}
		nextCase();
		layout = start(9, "pc-9");
		awaitShown(1);
		// The 500 is set only after the first ad is shown, so only the second adapter's call below
		// gets it.
		server.setStatus("cus.adnet.example/custom", 500);
		// A second adapter for the same layout, built with an empty Ration; its failure is the one
		// logged on the next line.
		new PublicCustomAdapter(layout, new Ration()).handle();
		await("fail", () -> logs().contains("getPublicCustom fail publicCustom is null"));
		// The shown ad still reacts to a touch after the other adapter failed, so that failure did
		// not replace it.
		touch(layout);
		assertNotNull(shadowOf(layout.activityReference.get()).getNextStartedActivity());
	}

	/** Link type 1 opens AdsMogoWebView, 3 opens the link, 4 and 5 as video and audio; each click is counted. */
	@Test
	public void aClickOpensTheLinkByItsLinkType() {
		String[] types = { null, null, null, null, "video/*", "audio/*" };
		for (int linkType : new int[] { 1, 3, 4, 5 }) {
			nextCase();
			String link = "http://cus.adnet.example/landing/link" + linkType + ".html";
			// A type-9 answer whose redirect_url and link_type vary by case; cid link<type>
			// becomes the nid of the click.
			server.setBody("cus.adnet.example/custom", "{\"ad_type\":1,\"cid\":\"link" + linkType
					+ "\",\"img_url\":\"http://cus.adnet.example/img/banner-320x50.png\",\"img_url1\":\"\","
					+ "\"AppIcon\":\"\",\"AppName\":\"\",\"AppDes\":\"\",\"ad_text\":\"\",\"redirect_url\":\"" + link
					+ "\",\"link_type\":" + linkType + ",\"launch_type\":1,\"AppImage\":[],\"al\":0,\"pn\":\"\"}");
			AdsMogoLayout layout = start(9, "pc-9");
			awaitShown(1);
			touch(layout);
			Intent opened = shadowOf(layout.activityReference.get()).getNextStartedActivity();
			if (linkType == 1) {
				assertEquals(AdsMogoWebView.class.getName(), opened.getComponent().getClassName());
				assertEquals(link, opened.getStringExtra("link"));
			} else {
				// Link types 3, 4 and 5 start an ACTION_VIEW intent on the link itself instead of
				// AdsMogoWebView.
				assertEquals(Intent.ACTION_VIEW, opened.getAction());
				assertEquals(link, opened.getDataString());
				assertEquals(types[linkType], opened.getType());
			}
			Request click = awaitRequests("imp.adnet.example", "/click", 1).get(0);
			assertEquals("link" + linkType + "|9", click.param("nid") + "|" + click.param("type"));
		}
	}

	/** Link type 2, launch type 2: a dialog asks; OK downloads with UpdateService, counts the click, remembers the package. */
	@Test
	public void aDownloadAsksFirst() {
		// Type 45's exchange answer carries link type 2 and launch type 2, so a touch opens the
		// download dialog.
		AdsMogoLayout layout = start(45, "pc-45");
		awaitShown(1);
		Activity activity = layout.activityReference.get();
		touch(layout);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to download?", shadowOf(ask).getMessage().toString());
		// 200 ms with the dialog still open, and no click has been reported: the click is counted
		// only after OK.
		settle(200);
		assertTrue(requests("imp.adnet.example", "/click").isEmpty());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(activity).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://cus.adnet.example/files/flashcards.apk|Flash Cards",
				download.getStringExtra("mogo_link") + "|" + download.getStringExtra("mogo_title"));
		// The previous call took UpdateService off the queue; no second service means type 45
		// starts no CountService.
		assertNull(shadowOf(activity).getNextStartedService()); // no CountService for 45
		Request click = awaitRequests("imp.adnet.example", "/click", 1).get(0);
		// The click carries download=1 besides nid download and type 45.
		assertEquals("download|45|1", click.param("nid") + "|" + click.param("type") + "|" + click.param("download"));
		// The promoted package name is stored under cur_package_name in the adsmogo_repeat
		// preferences.
		assertEquals("com.example.flashcards", activity.getSharedPreferences("adsmogo_repeat",
				Context.MODE_PRIVATE).getString("cur_package_name", null));
	}

	/** Link type 2, launch type 1: ShowInfoDialog shows the app; with "al" 1 CountService gets the install record. */
	@Test
	public void anAppAdShowsItsInfoAndRecordsTheInstall() {
		// Type 27's mogo answer has link type 2 and launch type 1, so a touch shows ShowInfoDialog
		// instead of asking.
		AdsMogoLayout layout = start(27, "pc-27");
		awaitShown(1);
		Activity activity = layout.activityReference.get();
		touch(layout);
		ShowInfoDialog info = (ShowInfoDialog) ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertTrue(texts(info.getWindow().getDecorView()).startsWith("Word Puzzle|"));
		Intent record = shadowOf(activity).getNextStartedService();
		assertEquals(CountService.class.getName(), record.getComponent().getClassName());
		// The CountService extras joined in this order: package, app id, cid icon, the layout's
		// country code, adtype 2, type 27 and actype 3.
		assertEquals("com.example.wordpuzzle|" + APP_ID + "|icon|" + layout.configCenter.getCountryCode() + "|2|27|3",
				String.join("|", record.getStringExtra("package_name"), record.getStringExtra("appid"),
						record.getStringExtra("cid"), record.getStringExtra("country"),
						record.getStringExtra("adtype"), record.getStringExtra("type"), record.getStringExtra("actype")));
	}

	/**
	 * The Robolectric application, whose package manager anInstalledPromotedAppIsSkipped fills in.
	 */
	private static Context getContext() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
