/*
 * Each test gives MogoStandInServer a config JSON built with MogoFixture.config and ration, then
 * starts the example activity or a plain activity holding its own AdsMogoLayout. It asserts on the
 * library's log lines and the requests the server recorded: config lookup in memory, ROM and
 * server, failover between rations, rotation after the cycle time, impression and click counts,
 * the audience upload, the update dialog and the image cache. setUp and tearDown reset the server,
 * configs and logs around each test, and tests with two scenarios call both themselves in between.
 * Time is moved by idling the main looper's clock (cycle) and by real-time polling while
 * background threads run.
 */
package com.adsmogo;

import static com.adsmogo.MogoFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.ShowInfoDialog;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.standin.MogoStandInServer.Request;
import com.adsmogo.util.AdsMogoUpDate;
import com.adsmogo.util.AsyncImageBitmapLoader;
import com.adsmogo.util.FileReadWrite;
import com.adsmogo.util.GetUserInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** What the ad library does through AdsMogoLayout, as the example activity joins it, against the stand-in server. */
@RunWith(MogoTestRunner.class)
public class AdsMogoLayoutTest {

	/**
	 * Hosts that receive the library's count requests (IMP) and its config, audience and update
	 * requests (CFG).
	 */
	private static final String IMP = "imp.adnet.example";
	private static final String CFG = "cfg.adnet.example";

	private MogoStandInServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		server = MogoFixture.setUp();
	}

	@After
	public void tearDown() {
		MogoFixture.tearDown();
	}

	/** The request's parameters joined with '|'. */
	private static String params(Request r, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			// The separator goes only between values, so one name gives its bare value.
			sb.append(sb.length() > 0 ? "|" : "").append(r.param(name));
		}
		return sb.toString();
	}

	/** nids of the last of at least n /stat requests. */
	private static String lastNids(int n) {
		// awaitRequests fails the test if fewer than n arrive within WAIT; the last element of the
		// list is used.
		List<Request> stats = awaitRequests(IMP, "/stat", n);
		return stats.get(stats.size() - 1).param("nids");
	}

	private static void cycle(int seconds) {
		// idleFor moves the main looper's clock and runs every task that falls due, so a 30 s
		// cycle passes without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Ping, memory and ROM miss, the server's config is parsed, cached and saved; a later layout finds it in memory. */
	@Test
	public void normalModeLoadsTheServersConfigAndALaterLayoutFindsItInMemory() throws Exception {
		String json = config(EXTRA, ration("srv-domob", 29, 100, 1, "domob-key"));
		server.setConfig(APP_ID, json);
		String cn = layout(startExample()).configCenter.getCountryCode();
		awaitShown(1);
		assertTrue(logs().containsAll(Arrays.asList("pingHost domain-->cfg.adnet.example,resault-->true",
				"ram is null", "rom is null")));
		// The /conf request must carry the app id, "294", ad type 2 and the layout's country code,
		// in that order here.
		assertEquals(APP_ID + "|294|2|" + cn, params(requests(CFG, "/conf").get(0), "aid", "ver", "at", "cn"));
		// The memory cache key and the ROM file name are both app id + ad type + country code,
		// e.g. APP_ID + "2" + "cn"; the file holds the server's JSON unchanged.
		String key = APP_ID + 2 + cn;
		assertEquals("srv-domob", AdsMogoConfigCenter.ramConfig.get(key).getRationList().get(0).nid);
		assertEquals(json, new String(Files.readAllBytes(new File(app.getFilesDir(), key).toPath()), "UTF-8"));
		assertEquals("srv-domob|29", lastNids(1));

		server.clear();
		startExample();
		awaitShown(2);
		// The second start must take the config from memory: one "ram is no null" and no /conf
		// request since clear().
		assertEquals(1, count("ram is no null"));
		assertTrue(requests(CFG, "/conf").isEmpty());
	}

	/** Express mode shows the ROM copy (with the server down too); a server answer is added and used next. */
	@Test
	public void expressModeShowsTheRomCopyAndAddsTheServersNewerConfig() {
		String rom = config("\"timestamp\":\"2026-11-01 08:00:00\"", ration("rom-domob", 29, 100, 1, "domob-key"));
		// With /conf answering 500, only the ROM copy can supply the ad, and the offline asset
		// must stay unread.
		server.setStatus("/conf", 500);
		AdsMogoLayout down = expressLayout(rom);
		awaitShown(1);
		assertTrue(logs().contains("rom not is null"));
		assertEquals(1, down.configCenter.adsMogoConfigDataList.size());
		assertEquals("rom-domob|29", lastNids(1));
		assertEquals(0, count("read Offline File"));

		tearDown();
		setUp();
		// setUp's clearConfigs deleted the ROM file, so expressLayout writes it again; this time
		// the server answers with a second config.
		server.setConfig(APP_ID, config(EXTRA, ration("srv-adchina", 21, 100, 1, "adchina-key")));
		AdsMogoLayout layout = expressLayout(rom);
		await("the server's config added", () -> layout.configCenter.adsMogoConfigDataList.size() == 2);
		// The /conf request carries the ROM copy's timestamp.
		assertEquals("2026-11-01 08:00:00", requests(CFG, "/conf").get(0).param("timestamp"));
		awaitShown(1);
		// The first ad comes from the ROM copy; after one 30 s cycle the second uses the server's
		// added config, shown by srv-adchina in nids.
		cycle(30);
		awaitShown(2);
		assertEquals("srv-adchina|21", lastNids(2));
	}

	private AdsMogoLayout expressLayout(String romJson) {
		Activity activity = start(Activity.class);
		// A throwaway config center only supplies the country code used in the ROM file name.
		String cn = new AdsMogoConfigCenter(activity, APP_ID, 2, true).getCountryCode();
		// The ROM copy is written before the layout is built, so it already exists when the
		// express layout loads its config.
		FileReadWrite.writeConfigRomSource(activity, APP_ID, "2", cn, romJson);
		AdsMogoLayout layout = new AdsMogoLayout(activity, APP_ID, 2, true);
		activity.setContentView(layout);
		return layout;
	}

	/** The ad-first ration fails, the next is picked by weight and shown; when every ration fails nothing is shown. */
	@Test
	public void aFailedNetworkGoesToTheNextRationAndNoneValidShowsNothing() {
		// The adFirst ration has weight 0 and a bad key: it is still tried first and fails, then
		// w-domob (weight 100) is shown.
		server.setConfig(APP_ID, config(EXTRA + ",\"adFirst\":21",
				ration("adf-adchina", 21, 0, 1, "bad-adchina"), ration("w-domob", 29, 100, 2, "domob-key")));
		startExample();
		awaitShown(1);
		List<String> tries = logs();
		// Only the attempt lines are kept, so their exact order is checked.
		tries.removeIf(l -> !l.matches("(request type|request failed|ad shown).*"));
		assertEquals(Arrays.asList("request type 21, nid adf-adchina", "request failed, type 21",
				"request type 29, nid w-domob", "ad shown, type 29, nid w-domob"), tries);
		assertEquals("w-domob|29", lastNids(1));

		tearDown();
		setUp();
		// Both keys are bad: each ration fails once, no view is added and no impression is
		// counted.
		server.setConfig(APP_ID, config(EXTRA, ration("bad-1", 29, 50, 1, "bad-domob"), ration("bad-2", 21, 50, 2, "bad-adchina")));
		AdsMogoLayout layout = layout(startExample());
		await("all rations failed", () -> count("no more rations") == 1);
		settle(300);
		assertEquals("2|0|0", count("request failed") + "|" + count("ad shown") + "|" + layout.getChildCount());
		assertTrue(requests(IMP, "/stat").isEmpty());
	}

	/** The adapter's view is put in the layout, the impression counted, and the next ad comes after the cycle time. */
	@Test
	public void theAdIsShownCountedAndRotatedAfterTheCycleTime() {
		server.setConfig(APP_ID, config(EXTRA, ration("show-domob", 29, 100, 1, "domob-key")));
		AdsMogoLayout layout = layout(startExample());
		awaitShown(1);
		assertEquals(1, layout.getChildCount());
		assertEquals("Domob test ad", ((TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0)).getText());
		Request stat = awaitRequests(IMP, "/stat", 1).get(0);
		assertEquals(APP_ID + "|2|show-domob|29", params(stat, "aid", "at", "nids"));
		// The impression header must be 40 lowercase hex characters.
		assertTrue(stat.header("mogostat").matches("[0-9a-f]{40}"));

		// At 29 s no second ad may appear; one more second reaches the 30 s cycleTime.
		cycle(29);
		settle(200);
		assertEquals(1, count("ad shown"));
		cycle(1);
		awaitShown(2);
		awaitRequests(IMP, "/stat", 2);
		// The new ad replaces the old view instead of being added beside it.
		assertEquals(1, layout.getChildCount());
	}

	/** Touching the shown ad asks the adapter's click(); its ration is counted with header c. */
	@Test
	public void touchingTheAdCountsAClick() {
		server.setConfig(APP_ID, config(EXTRA, ration("click-domob", 29, 100, 1, "domob-key")));
		AdsMogoLayout layout = layout(startExample());
		awaitShown(1);
		long now = SystemClock.uptimeMillis();
		// Down and up at (5,5) fall inside the shown ad.
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		Request click = awaitRequests(IMP, "/click", 1).get(0);
		assertEquals(APP_ID + "|click-domob|29|1", params(click, "aid", "nid", "type", "adid"));
		assertTrue(click.header("c").matches("[0-9a-f]{40}"));
		settle(200);
		// After settling, one touch must have sent exactly one click.
		assertEquals(1, requests(IMP, "/click").size());
	}

	/** The audience upload goes once a start, with the geocoded country and "Province,City". */
	@Test
	public void theAudienceIsSentOnceWithTheGeocodedLocation() {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.5);
		location.setLongitude(114.25);
		// The last known GPS location is set before the start so the library finds it;
		// "locationOn":1 in extra turns location on.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		server.setConfig(APP_ID, config(EXTRA + ",\"locationOn\":1", ration("aud-domob", 29, 100, 1, "domob-key")));
		AdsMogoLayout layout = layout(startExample());
		Request audience = awaitRequests(CFG, "/Audiance.ashx", 1).get(0);
		// The coordinates go to the geocode request as "lat,lng", and the country and
		// "Province,City" in the audience upload come from its answer.
		assertEquals("22.5,114.25", requests("maps.google.com", "/maps/api/geocode/json").get(0).param("latlng"));
		assertEquals(APP_ID + "|" + app.getPackageName() + "|1.2.1|1.0|cn|Guangdong,Shenzhen|22.5,114.25",
				params(audience, "aid", "pn", "vr", "uv", "cn", "lc", "ll"));
		assertEquals(GetUserInfo.getScreenSize(app) + "|" + GetUserInfo.GetCPUInfo() + "|" + GetUserInfo.getMemoryInfo(app),
				params(audience, "sr", "ra", "si"));
		assertEquals("cn", layout.configCenter.getCountryCode());

		awaitShown(1);
		cycle(30);
		awaitShown(2);
		settle(300);
		// A second ad and cycle must not send the audience again.
		assertEquals(1, requests(CFG, "/Audiance.ashx").size());
	}

	/**
	 * A newer version in config and update answer shows the dialog once a day; its button
	 * downloads the file. The example's start runs the check once its config is loaded.
	 */
	@Test
	public void theUpdateDialogStartsTheDownloadAndShowsOnceADay() throws Exception {
		AdsMogoLayout layout = updateLayout();
		AlertDialog dialog = awaitUpdateDialog(layout);
		assertEquals("New Version", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Version:2.0\nRelease Date:2026-12-01"));
		// Showing the dialog stores mogo_update_time in the app-id preferences.
		assertTrue(app.getSharedPreferences(APP_ID, Context.MODE_PRIVATE).getLong("mogo_update_time", 0) > 0);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
		// Robolectric records the started service without running it, so the test builds
		// UpdateService from the recorded intent and runs startCommand itself.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		File apk = new File(app.getFilesDir(), "dicteasylearning2-2.0.apk");
		await("the download", () -> apk.length() > 0);
		assertEquals("stand-in download dicteasylearning2-2.0.apk\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

		server.clear();
		// With mogo_update_time already set, a new check must send no /update request.
		new AdsMogoUpDate(layout).upDate();
		settle(500);
		assertTrue(requests(CFG, "/update").isEmpty());
	}

	/** For cn the update dialog's texts are Chinese. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void theUpdateDialogIsChineseForCn() {
		// Under the zh-rCN qualifier, the title and the positive button must show the Chinese
		// texts asserted below.
		AlertDialog dialog = awaitUpdateDialog(updateLayout());
		assertEquals("\u53d1\u73b0\u65b0\u7248\u672c\u5e94\u7528", shadowOf(dialog).getTitle().toString());
		assertEquals("\u7acb\u5373\u66f4\u65b0", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	private AdsMogoLayout updateLayout() {
		// The config names the app's own package with version 2, which makes the update check
		// offer a new version.
		server.setConfig(APP_ID, config(EXTRA + ",\"packageName\":\"" + app.getPackageName() + "\",\"version\":2",
				ration("upd-domob", 29, 100, 1, "domob-key")));
		AdsMogoLayout layout = layout(startExample());
		// The update check runs once the example's config is loaded, so the dialog is awaited
		// after the first ad.
		awaitShown(1);
		return layout;
	}

	private AlertDialog awaitUpdateDialog(AdsMogoLayout layout) {
		// The newest dialog is awaited as an AlertDialog, and only then is the /update request
		// checked.
		await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(APP_ID, requests(CFG, "/update").get(0).param("aid"));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The loader loads a screenshot for ShowInfoDialog and keeps it in its cache. */
	@Test
	public void screenshotsAreLoadedAndCached() {
		server.setConfig(APP_ID, config(EXTRA, ration("shot-domob", 29, 100, 1, "domob-key")));
		Activity activity = startExample();
		awaitShown(1);
		String url = "http://cus.adnet.example/img/shot-120x200.png";
		ShowInfoDialog dialog = new ShowInfoDialog(9, "cid", layout(activity), activity, null, "App", "About",
				Arrays.asList(url), "http://cus.adnet.example/files/app.apk", false, null);
		dialog.show();
		View decor = dialog.getWindow().getDecorView();
		await("the screenshot", () -> shot(decor) != null);
		Bitmap shown = ((BitmapDrawable) shot(decor).getDrawable()).getBitmap();
		// The bitmap's size must match the 120x200 in the image's file name.
		assertEquals("120x200", shown.getWidth() + "x" + shown.getHeight());

		server.clear();
		AsyncImageBitmapLoader loader = new AsyncImageBitmapLoader();
		AtomicReference<Bitmap> loaded = new AtomicReference<Bitmap>();
		// An uncached URL returns null and delivers through the callback, so the new loader's
		// first call makes the one /img/ request after clear().
		assertNull(loader.loadBitmap(url, loaded::set));
		await("the loaded bitmap", () -> loaded.get() != null);
		// The second call must return the same bitmap from the cache at once; a callback here
		// fails the test.
		assertSame(loaded.get(), loader.loadBitmap(url, b -> fail("loaded again")));
		settle(200);
		assertEquals(1, requests("cus.adnet.example", "/img/").size());
	}

	/** The first ImageView holding a drawable under view, or null. */
	private static ImageView shot(View view) {
		// Depth-first search; ImageViews without a drawable are passed over, so an empty image
		// slot is not returned.
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			return (ImageView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ImageView found = shot(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
