package com.adsmogo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoAnalysisJson;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.example.AdsMogoExample;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.standin.MogoStandInServer.Request;
import com.adsmogo.util.AdsMogoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Shared set-up of the ad library's tests (not a test): setUp() in @Before, tearDown() in @After. */
public final class MogoFixture {

	public static final String APP_ID = AdsMogoExample.APP_ID;
	public static final String TAG = AdsMogoUtil.ADMOGO;
	/** Default extra fields: a timestamp and a cycle time of 30 s. */
	public static final String EXTRA = "\"timestamp\":\"2026-12-01 10:00:00\",\"cycleTime\":30";
	/** Default wait for background work. */
	public static final long WAIT = 20000;

	/**
	 * Static, so tearDown can end whatever start() opened in any test class.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** Starts the server (once), forgets its requests and settings, the memory and ROM configs and the logs. */
	public static MogoStandInServer setUp() {
		MogoStandInServer server = MogoStandInServer.start();
		// Requests and settings from an earlier test would otherwise show up in this test's
		// checks.
		server.reset();
		clearConfigs();
		ShadowLog.clear();
		return server;
	}

	/** Destroys the activities started here (their layouts stop), then forgets the configs. */
	public static void tearDown() {
		for (ActivityController<?> controller : started) {
			try {
				// Ending the activities stops their layouts, so no timer of theirs fires into the
				// next test.
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already ended
			}
		}
		started.clear();
		// Runs what the destroy steps posted before the configs are cleared.
		idle();
		clearConfigs();
	}

	/** The running stand-in server. */
	public static MogoStandInServer server() {
		return MogoStandInServer.start();
	}

	/** Clears AdsMogoConfigCenter.ramConfig and the ROM copies (the app's files). */
	public static void clearConfigs() {
		// ramConfig is static and outlives layouts. Left filled, the next test would hit memory
		// instead of asking the server.
		AdsMogoConfigCenter.ramConfig.clear();
		File[] files = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
		// listFiles returns null when the folder does not exist.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static AdsMogoExample startExample() {
		return start(AdsMogoExample.class);
	}

	public static <T extends Activity> T start(Class<T> activityClass) {
		// setup() drives create, start, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
		started.add(controller);
		return controller.get();
	}

	/** The first AdsMogoLayout on the activity's screen, or null. */
	public static AdsMogoLayout layout(Activity activity) {
		return find(activity.getWindow().getDecorView());
	}

	private static AdsMogoLayout find(View view) {
		if (view instanceof AdsMogoLayout) {
			return (AdsMogoLayout) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AdsMogoLayout found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A layout off screen whose own config load found nothing (server ["empty"], no asset), then given configJson (if not null): no core runs. */
	public static AdsMogoLayout quietLayout(String appid, int adType, String configJson) {
		server().setEmpty(appid);
		Activity activity = start(Activity.class);
		// Counting from here waits for this layout's own load, not for an earlier layout's.
		final int before = count("configList size:");
		AdsMogoLayout layout = new AdsMogoLayout(activity, appid, adType, false);
		await("config load of " + appid, () -> count("configList size:") > before);
		if (configJson != null) {
			// Given only after the layout's own load has ended, so that load cannot replace it.
			layout.configCenter.adsMogoConfigDataList.postConfigData(parse(configJson, "cn"));
		}
		return layout;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper every 20 ms until done holds or millis pass; returns done. */
	public static boolean poll(BooleanSupplier done, long millis) {
		// done is checked after each idle, before the time test, so millis 0 still checks once.
		// The total wait can pass millis by one step plus the work.
		for (long waited = 0;; waited += 20) {
			idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (waited >= millis) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as not done.
				return false;
			}
		}
	}

	/** poll() for WAIT ms; fails the test with what when done does not hold. */
	public static void await(String what, BooleanSupplier done) {
		if (!poll(done, WAIT)) {
			throw new AssertionError("timed out waiting for " + what + "; log:\n" + String.join("\n", logs()));
		}
	}

	/** Waits until n ads have been shown since setUp (log "ad shown"). */
	public static void awaitShown(int n) {
		await(n + " ad(s) shown", () -> count("ad shown") >= n);
	}

	/** Lets background threads run for millis while idling (for "nothing else happens" checks). */
	public static void settle(long millis) {
		// done never holds, so this always runs the full time.
		poll(() -> false, millis);
	}

	/** The library's log messages since setUp, oldest first. */
	public static List<String> logs() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** How many library log messages start with prefix. */
	public static int count(String prefix) {
		int n = 0;
		for (String message : logs()) {
			// Null messages are skipped.
			if (message != null && message.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	/** Recorded requests to host whose path starts with pathPrefix. */
	public static List<Request> requests(String host, String pathPrefix) {
		return server().requests(host, pathPrefix);
	}

	/** Waits until n requests like requests(host, pathPrefix) were recorded; returns them. */
	public static List<Request> awaitRequests(String host, String pathPrefix, int n) {
		await(n + " request(s) " + host + pathPrefix, () -> requests(host, pathPrefix).size() >= n);
		return requests(host, pathPrefix);
	}

	/** A config JSON: extra is the inner text of "extra" (e.g. EXTRA + ",\"adFirst\":29"). */
	public static String config(String extra, String... rations) {
		// config(EXTRA, r1, r2) gives {"extra":{...},"rations":[r1,r2]}; with no rations the array
		// is empty.
		return "{\"extra\":{" + extra + "},\"rations\":[" + String.join(",", rations) + "]}";
	}

	/** One ration's JSON. */
	public static String ration(String nid, int type, int weight, int priority, String key) {
		// quote() escapes nid and key, so any text stays valid JSON.
		return "{\"nid\":" + JSONObject.quote(nid) + ",\"type\":" + type + ",\"weight\":" + weight
				+ ",\"priority\":" + priority + ",\"key\":" + JSONObject.quote(key) + ",\"testmodel\":false}";
	}

	public static AdsMogoConfigData parse(String json, String countryCode) {
		return AdsMogoAnalysisJson.parseConfigurationString(json, countryCode);
	}

	private MogoFixture() {
	}
}
