package com.adsmogo.adapters;

import android.util.Log;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.count.AdsCount;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Base of every ad network adapter: AdsMogoCore makes one per request, sets the core fields and
 * calls handle(); the adapter reports its view to adsMogoCoreListener (success or failure).
 */
public abstract class AdsMogoAdapter {

	/** Seconds a request may take once startTimer() was called. */
	private static final int REQUEST_TIMEOUT = 30;

	public WeakReference<AdsMogoLayout> adMogoLayoutReference;
	/** The core, for counting clicks. */
	public WeakReference<AdsMogoCore> adsMogoCoreReference;
	/** Where results go; set by the core, adapters clear it in finish() to stop reporting. */
	public AdsMogoCore adsMogoCoreListener;
	/** The impression count of the current rotation. */
	public AdsCount RIBAdcount;
	private Ration ration;
	private ScheduledFuture<?> timer;

	public AdsMogoAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		// Held weakly, so an adapter kept by a pending task does not keep the layout and its
		// activity alive.
		this.adMogoLayoutReference = new WeakReference<AdsMogoLayout>(adsMogoLayout);
		this.ration = ration;
	}

	public Ration getRation() {
		return ration;
	}

	/** Requests the ad. Called on the main thread. */
	public abstract void handle();

	/** The shown ad was touched: opens what it links to, returns the ration to count or null. */
	public abstract Ration click();

	/** Stops the request and releases the network's objects. */
	public abstract void finish();

	/** Frees cached content when the ad is replaced. */
	public void clearCache() {
	}

	/** Called when the request timer fires. */
	public void requestTimeOut() {
	}

	/** Starts (or restarts) the request timer on the layout's scheduler. */
	public synchronized void startTimer() {
		// Restarting cancels the earlier timer, so at most one can fire.
		shoutdownTimer();
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		// Once the layout is collected, no timer starts.
		if (adsMogoLayout == null) {
			return;
		}
		timer = adsMogoLayout.scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				Log.d(AdsMogoUtil.ADMOGO, "request timer fired, type " + ration.type);
				// This runs on a scheduler thread, not the main thread.
				requestTimeOut();
			}
		}, REQUEST_TIMEOUT, TimeUnit.SECONDS);
	}

	/** Stops the request timer. */
	public synchronized void shoutdownTimer() {
		if (timer != null) {
			// false: a timeout already running is not interrupted.
			timer.cancel(false);
			timer = null;
		}
	}
}
