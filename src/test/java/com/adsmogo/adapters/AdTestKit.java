package com.adsmogo.adapters;

import static com.adsmogo.MogoFixture.*;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsmogo.MogoFixture;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.example.AdsMogoExample;
import com.adsmogo.standin.MogoStandInServer.Request;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Helpers of the adapter tests beside MogoFixture (not a test). */
final class AdTestKit {

	/**
	 * Kept apart from MogoFixture's list; tearDownAll ends these before MogoFixture.tearDown.
	 */
	private static final List<ActivityController<?>> examples = new ArrayList<ActivityController<?>>();

	/**
	 * Starts the example as setup() does, handing its layout to prepare between create and start:
	 * create idles no looper, so the core has handled no ration yet.
	 */
	static AdsMogoLayout startExample(Consumer<AdsMogoLayout> prepare) {
		// create() only: prepare sees the layout before any looper is idled.
		ActivityController<AdsMogoExample> controller = Robolectric.buildActivity(AdsMogoExample.class).create();
		examples.add(controller);
		AdsMogoLayout layout = layout(controller.get());
		prepare.accept(layout);
		// The rest of what setup() would have run.
		controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		return layout;
	}

	/** An app's layout of adType for the example's app id on a started activity's screen; no looper idled yet. */
	static AdsMogoLayout hostLayout(int adType) {
		Activity activity = start(Activity.class);
		AdsMogoLayout layout = new AdsMogoLayout(activity, APP_ID, adType, false);
		activity.setContentView(layout);
		return layout;
	}

	/** Ends what the last case started and gives the next one a clean server, config state and log. */
	static void nextCase() {
		tearDownAll();
		MogoFixture.setUp();
	}

	static void tearDownAll() {
		for (ActivityController<?> controller : examples) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		examples.clear();
		MogoFixture.tearDown();
	}

	/**
	 * A scheduler for a layout whose request timer (AdsMogoAdapter.startTimer, 30 s) fires after
	 * 300 ms; other work runs as scheduled.
	 */
	static ScheduledExecutorService quickTimers() {
		// Daemon threads, so leftover timers do not keep the JVM alive.
		return new ScheduledThreadPoolExecutor(2, r -> {
			Thread thread = new Thread(r, "quick-timers");
			thread.setDaemon(true);
			return thread;
		}) {
			@Override
			public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
				// toSeconds truncates: 29999 ms counts as 29 s and runs as scheduled, while 30 s
				// or more becomes 300 ms. Only this schedule overload is changed.
				long millis = unit.toSeconds(delay) >= 30 ? 300 : unit.toMillis(delay);
				return super.schedule(command, millis, TimeUnit.MILLISECONDS);
			}
		};
	}

	/** Runs the main looper's tasks one at a time until done holds (no idle beyond it). */
	static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// A wall-clock deadline of WAIT ms.
		for (long end = System.currentTimeMillis() + WAIT; !done.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; log:\n" + String.join("\n", logs()));
			}
			// When idle, sleeps so background threads can post. Otherwise it runs one task, so it
			// stops right when done holds.
			if (main.isIdle()) {
				Thread.sleep(10);
			} else {
				main.runOneTask();
			}
		}
	}

	/** Waits for a /stat whose nids hold nidAndType ("nid|type"); returns its nids. */
	static String awaitStat(String nidAndType) {
		await("/stat with " + nidAndType, () -> stat(nidAndType) != null);
		return stat(nidAndType);
	}

	private static String stat(String nidAndType) {
		for (Request r : requests("imp.adnet.example", "/stat")) {
			// contains() also matches a nids value holding several entries.
			if (r.param("nids").contains(nidAndType)) {
				return r.param("nids");
			}
		}
		return null;
	}

	/** A finger's touch (down, up) on the view. */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The first view of the type in the tree, or null. */
	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first ImageView in the tree that shows a picture, or null. */
	static ImageView picture(View view) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView found = picture(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the TextViews in the tree, joined with "|". */
	static String texts(View view) {
		if (view instanceof TextView) {
			// Each text is followed by "|", e.g. "a|b|".
			return ((TextView) view).getText() + "|";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	static String sha1(String text) {
		return hex("SHA-1", text, 40);
	}

	static String md5(String text) {
		return hex("MD5", text, 32);
	}

	private static String hex(String algorithm, String text, int length) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			// The signum 1 keeps the digest positive. The zero padding restores leading zeros that
			// BigInteger drops.
			return String.format("%0" + length + "x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private AdTestKit() {
	}
}
