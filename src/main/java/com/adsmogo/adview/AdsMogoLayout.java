package com.adsmogo.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigSource;
import com.adsmogo.util.AdsMogoUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ad view an app puts on screen: it loads the app's config (AdsMogoConfigSource) and, once a
 * config is held, AdsMogoCore shows the ads in it. Stops when it leaves the window.
 */
public class AdsMogoLayout extends RelativeLayout {

	/** Threads of the scheduler (config, counts, network requests, request timers). */
	private static final int SCHEDULER_THREADS = 4;
	/**
	 * Static, so thread names keep counting across layouts.
	 */
	private static final AtomicInteger threadCount = new AtomicInteger();

	public WeakReference<Activity> activityReference;
	public AdsMogoConfigCenter configCenter;
	/** Background work of the library. */
	public ScheduledExecutorService scheduler;
	/** Handler of the main thread. */
	public Handler handler;
	private AdsMogoCore adsMogoCore;
	private boolean stopped;

	/** A banner in normal mode. */
	public AdsMogoLayout(Activity activity, String appid) {
		this(activity, appid, 2, false);
	}

	/**
	 * @param adType 2 banner, 128 full screen
	 * @param expressMode true: the config is taken from the fast sources
	 */
	public AdsMogoLayout(Activity activity, String appid, int adType, boolean expressMode) {
		super(activity);
		activityReference = new WeakReference<Activity>(activity);
		handler = new Handler(Looper.getMainLooper());
		scheduler = Executors.newScheduledThreadPool(SCHEDULER_THREADS, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "AdsMogo-" + threadCount.incrementAndGet());
				// Daemon threads never keep the JVM from exiting.
				thread.setDaemon(true);
				return thread;
			}
		});
		configCenter = new AdsMogoConfigCenter(activity, appid, adType, expressMode);
		Log.i(AdsMogoUtil.ADMOGO, "AdsMogoLayout appid " + appid + ", adType " + adType
				+ ", expressMode " + expressMode);
		// Kept last: a held config leads to isReadyLoadAd, and the core it starts uses the
		// scheduler, handler and configCenter set above.
		new AdsMogoConfigSource(this).refreshConfig();
	}

	/** A config is held: starts the core (once). Any thread. */
	public void isReadyLoadAd() {
		AdsMogoCore core;
		synchronized (this) {
			// After a stop, a late config never starts a core. A second call keeps the first core.
			if (adsMogoCore != null || stopped) {
				return;
			}
			adsMogoCore = new AdsMogoCore(this);
			core = adsMogoCore;
		}
		// Called outside the lock. start only schedules and posts work.
		core.start();
	}

	/** A touch on the shown ad is a click; the touch still goes on to the ad's view. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AdsMogoCore core;
			synchronized (this) {
				core = adsMogoCore;
			}
			if (core != null) {
				core.click();
			}
		}
		// false: the layout never takes the touch, so the ad's own view still gets its click.
		return false;
	}

	/** Leaving the window (the activity ends) stops the ads. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AdsMogoCore core;
		synchronized (this) {
			// Set under the same lock as isReadyLoadAd's check, so no core can be made after this.
			stopped = true;
			core = adsMogoCore;
		}
		Log.i(AdsMogoUtil.ADMOGO, "AdsMogoLayout detached, ads stop");
		if (core != null) {
			core.stop();
		}
	}
}
