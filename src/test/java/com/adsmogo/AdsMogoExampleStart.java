/*
 * Starts the example activity through MogoFixture and waits until the library logs an ad shown or
 * that no ration is left. It then reads the library's log lines and the layout's config center to
 * print where the config came from, the ration list and each network tried with its outcome. If an
 * ad was shown, it waits for the impression count, touches the layout's centre and waits for the
 * click count. It then lists every request MogoStandInServer recorded and draws the window into a
 * PNG. The report matches exact log texts, so a renamed message drops its line here instead of
 * failing the test.
 */
package com.adsmogo;

import static com.adsmogo.MogoFixture.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.adsmogo.adapters.LoadingWebView;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.standin.MogoStandInServer.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the ad library's example (AdsMogoExample) against the stand-in ad server, prints what the
 * library did and saves the screen as mogo-example.png in the build folder (target/).
 * Run: mvn test -Dtest=AdsMogoExampleStart -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric's WebView loads no page: LoadingWebView tells the page's client it finished, as a
 * device's WebView would (custom html/gif ads then show, drawn blank here).
 */
@RunWith(MogoTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LoadingWebView.class)
public class AdsMogoExampleStart {

	/**
	 * Entries are "type name" between commas; the leading and trailing commas let every entry, the
	 * first and last included, be found by ",type " and ended at the next comma.
	 */
	private static final String NETWORKS = ",7 Greystripe,20 Casee,21 AdChina,28 AdTouch,29 Domob,32 AirAd,33 Adwo,"
			+ "36 AppMedia,40 IZPAd,44 Baidu,51 Suizong,56 WeiQian,57 WeiQian API,59 AllYes,9 custom,27 custom mogo,"
			+ "45 custom exchange,48 custom premium,54 custom recommend,";

	private static String network(int type) {
		// The comma before and the space after the type keep 3 from matching ",33 " and 2 from
		// matching ",20 ". For type 29, the name runs from the space after ",29" to the next
		// comma; an unknown type gives "no adapter".
		int at = NETWORKS.indexOf("," + type + " ");
		return at < 0 ? "no adapter" : NETWORKS.substring(NETWORKS.indexOf(' ', at) + 1, NETWORKS.indexOf(',', at + 1));
	}

	private static void print(String line) {
		System.out.println(line);
	}

	@After
	public void tearDown() {
		MogoFixture.tearDown();
	}

	@Test
	public void start() throws Exception {
		MogoStandInServer server = MogoFixture.setUp();
		AdsMogoLayout layout = layout(startExample());
		// poll returns false on timeout rather than failing, so the report still prints when
		// nothing happened within WAIT; settle lets late log lines and requests land.
		poll(() -> count("ad shown") + count("no more rations") > 0, WAIT);
		settle(300);
		List<String> log = logs();

		print("\n== AdsMogo example: app id " + APP_ID + ", ad type " + layout.configCenter.getAdType()
				+ ", country " + layout.configCenter.getCountryCode());
		print("Config source:\n  memory: " + (log.contains("ram is no null") ? "found" : "none")
				+ "\n  ROM:    " + (log.contains("rom is no null") ? "found" : "none"));
		for (String line : log) {
			if (line.startsWith("getConfigData url is :")) {
				// 22 is the length of "getConfigData url is :", so only the URL is kept.
				print("  server: GET " + line.substring(22) + " -> "
						+ (log.contains("AdsMogoConfigCallService configData is not null") ? "config used"
								: log.contains("getConfigData is Empty") ? "[\"empty\"]" : "no config"));
			}
		}
		print("  offline asset " + APP_ID + ".config: " + (log.contains("read Offline File") ? "read" : "not needed"));
		// Returning here keeps getCurConfigData from being read from an empty list.
		if (layout.configCenter.adsMogoConfigDataList.size() == 0) {
			print("No config: no ad.");
			return;
		}
		List<Ration> rations = layout.configCenter.adsMogoConfigDataList.getCurConfigData().getRationList();
		print("Rations (" + rations.size() + ", by priority):");
		for (Ration r : rations) {
			print(String.format("  type %-3d %-18s nid %-15s weight %-3d priority %d", r.type, network(r.type), r.nid,
					r.weight, r.priority));
		}

		print("Networks tried:");
		String open = null;
		for (String line : log) {
			if (line.startsWith("request type ")) {
				// "request type " is 13 characters, so "request type 21, nid x" parses as 21 and
				// substring(8) keeps "type 21, nid x"; open holds this attempt until its failure
				// or shown line.
				open = "  " + network(Integer.parseInt(line.substring(13, line.indexOf(',')))) + " (" + line.substring(8) + ")";
			} else if (open != null && (line.startsWith("request failed") || line.startsWith("ad shown"))) {
				print(open + (line.startsWith("ad shown") ? " -> success, ad shown" : " -> failed"));
				open = null;
			} else if (line.startsWith("no more rations")) {
				print("  no ration left: no ad shown");
			}
		}
		if (open != null) {
			print(open + " -> no answer yet");
		}

		if (count("ad shown") > 0) {
			// Awaiting the impression first makes it appear in the list before the click; the
			// touch goes to the layout's centre and the click count gets up to 5 s.
			awaitRequests("imp.adnet.example", "/stat", 1);
			long now = SystemClock.uptimeMillis();
			float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			poll(() -> !requests("imp.adnet.example", "/click").isEmpty(), 5000);
			settle(200);
		}
		print("Counts sent (one touch on the ad was simulated):");
		StringBuilder others = new StringBuilder();
		for (Request r : server.requests()) {
			if (r.host.equals("imp.adnet.example")) {
				// /stat requests carry the count header mogostat, and other requests to this host
				// (the click) carry c.
				String header = r.pathOnly().equals("/stat") ? "mogostat" : "c";
				print("  GET " + r.host + r.path + "\n      " + header + ": " + r.header(header));
			} else {
				// The port appears only when it is not 80.
				others.append("\n  " + r.method + " " + r.host + (r.port == 80 ? "" : ":" + r.port) + r.path);
			}
		}
		print("Other requests to the stand-in server:" + others);
		print("Screen saved: " + saveScreen(layout.getRootView()).getAbsolutePath() + "\n");
	}

	/** Draws the window into mogo-example.png in the build folder (the parent of test-classes). */
	private File saveScreen(View decor) throws Exception {
		// Idling 100 ms of looper time runs pending UI work before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int width = decor.getResources().getDisplayMetrics().widthPixels;
		int height = decor.getResources().getDisplayMetrics().heightPixels;
		// Measuring and laying out at the display size with EXACTLY makes the drawing cover the
		// whole screen whatever layout ran before.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File classFile = new File(getClass().getResource("AdsMogoExampleStart.class").toURI());
		// The class file sits in test-classes/com/adsmogo; four parents up is the build folder
		// that holds test-classes.
		File png = new File(classFile.getParentFile().getParentFile().getParentFile().getParentFile(), "mogo-example.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
