package com.adsmogo.controller;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdChinaAdapter;
import com.adsmogo.adapters.AdTouchAdapter;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdwoAdapter;
import com.adsmogo.adapters.AirAdAdapter;
import com.adsmogo.adapters.AllYesAdapter;
import com.adsmogo.adapters.AppMediaAdapter;
import com.adsmogo.adapters.BaiduJsonAdapter;
import com.adsmogo.adapters.CaseeSourceAdapter;
import com.adsmogo.adapters.DomobAdapter;
import com.adsmogo.adapters.GreystripeAdapter;
import com.adsmogo.adapters.IZPAdAdapter;
import com.adsmogo.adapters.PublicCustomAdapter;
import com.adsmogo.adapters.SuizongAPIAdapter;
import com.adsmogo.adapters.WeiQianAPIAdapter;
import com.adsmogo.adapters.WeiQianAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.audiance.AdsMogoAudiance;
import com.adsmogo.controller.count.AdsCount;
import com.adsmogo.controller.count.AdsCountService;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.GetUserInfo;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Shows the ads of one AdsMogoLayout: RationManager picks a ration, the adapter of its type is made
 * and handled on the main thread, a success shows the adapter's view and counts the impression,
 * a failure goes on to the next ration, and a new rotation starts after the config's cycle time.
 * Its public methods may be called from any thread; the work runs on the layout's handler.
 */
public class AdsMogoCore {

	/** Seconds between rotations when the config's cycleTime is 0. */
	private static final int DEFAULT_CYCLE_TIME = 15;

	/**
	 * Package-private, so RequestListener can pass it to its super constructor.
	 */
	final AdsMogoLayout adsMogoLayout;
	private RationManager rationManager;
	/** Impression count of the running rotation, shared by its adapters. */
	private AdsCount adsCount;
	/** The adapter whose result is awaited, null when none is. */
	private AdsMogoAdapter requestAdapter;
	/** The adapter whose ad is on screen. */
	private AdsMogoAdapter shownAdapter;
	/**
	 * Volatile: stop() sets it on any thread, and the runnables read it on the main thread.
	 */
	private volatile boolean stopped;

	/**
	 * A single instance, so removeCallbacks can drop a pending rotation.
	 */
	private final Runnable rotateRunnable = new Runnable() {
		@Override
		public void run() {
			rotate();
		}
	};

	public AdsMogoCore(AdsMogoLayout adsMogoLayout) {
		this.adsMogoLayout = adsMogoLayout;
	}

	/** Sends the audience and starts the first rotation. */
	public void start() {
		Log.i(AdsMogoUtil.ADMOGO, "AdsMogoCore start");
		// The audience goes out on the scheduler. A failure is only logged and does not stop the
		// ads.
		adsMogoLayout.scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					new AdsMogoAudiance(adsMogoLayout).sendAudiance();
				} catch (Exception e) {
					Log.e(AdsMogoUtil.ADMOGO, "sendAudiance failed", e);
				}
			}
		}, 0, TimeUnit.SECONDS);
		// rationManager is made and read on the main thread only. The stopped check covers a stop
		// that came before this ran.
		adsMogoLayout.handler.post(new Runnable() {
			@Override
			public void run() {
				if (stopped) {
					return;
				}
				rationManager = new RationManager(adsMogoLayout.configCenter);
				rotate();
			}
		});
	}

	/** Stops rotating: no new request starts, the running and the shown adapter are finished. */
	public void stop() {
		// Set before posting, so runnables queued earlier see it and return.
		stopped = true;
		Runnable stopRunnable = new Runnable() {
			@Override
			public void run() {
				Log.i(AdsMogoUtil.ADMOGO, "AdsMogoCore stop");
				adsMogoLayout.handler.removeCallbacks(rotateRunnable);
				if (requestAdapter != null) {
					// The timer is cancelled before finishing, so it cannot fire on a finished
					// adapter.
					requestAdapter.shoutdownTimer();
					requestAdapter.finish();
					requestAdapter = null;
				}
				if (shownAdapter != null) {
					shownAdapter.finish();
					shownAdapter.clearCache();
					shownAdapter = null;
				}
			}
		};
		// On the main thread this runs at once. Otherwise it is posted, so the adapter fields are
		// only touched there.
		if (Looper.myLooper() == adsMogoLayout.handler.getLooper()) {
			stopRunnable.run();
		} else {
			adsMogoLayout.handler.post(stopRunnable);
		}
	}

	/** The shown ad was touched (main thread): the adapter handles it, its ration is counted. */
	public void click() {
		// shownAdapter is read directly: the layout calls this from onInterceptTouchEvent on the
		// main thread.
		if (stopped || shownAdapter == null) {
			return;
		}
		Ration ration = shownAdapter.click();
		if (ration != null) {
			countClick(ration);
		}
	}

	/** Counts a click on the ad of this ration (AdsCountService.countClick on the scheduler). */
	public void countClick(final Ration ration) {
		Log.i(AdsMogoUtil.ADMOGO, "countClick type " + ration.type + ", nid " + ration.nid);
		adsMogoLayout.scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					new AdsCountService().countClick(adsMogoLayout, ration);
				} catch (Exception e) {
					Log.e(AdsMogoUtil.ADMOGO, "countClick failed", e);
				}
			}
		}, 0, TimeUnit.SECONDS);
	}

	/** The current request got its ad: shown wrapping its content. */
	public void requestAdSuccess(ViewGroup adView, int type) {
		// Goes through the four-argument form, so in RequestListener this result is tagged with
		// its adapter too.
		requestAdSuccess(adView, type, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/** The current request got its ad: shown in the given size, centred. */
	public void requestAdSuccess(ViewGroup adView, int type, int width, int height) {
		// A null adapter means whichever request is awaited when the result runs.
		postResult(null, true, adView, type, width, height);
	}

	/** The current request failed: the next ration is asked. */
	public void requestAdFail(ViewGroup adView) {
		postResult(null, false, adView, 0, 0, 0);
	}

	/** Starts a new rotation (main thread). */
	private void rotate() {
		if (stopped) {
			return;
		}
		Log.i(AdsMogoUtil.ADMOGO, "AdsMogoCore rotate");
		// Each rotation gets a new count, shared by all of its adapters.
		adsCount = new AdsCount();
		// true starts a rotation. Later rations of the same rotation are asked with false.
		request(rationManager.getNextRation(true));
	}

	/**
	 * Makes and handles the adapter of the ration (main thread); a ration without an adapter
	 * counts as failed and the next one is taken.
	 */
	private void request(Ration ration) {
		// A loop rather than recursion: rations with no adapter, or whose handle throws, are
		// skipped until one handles or none is left.
		while (ration != null) {
			AdsMogoAdapter adapter = newAdapter(ration);
			if (adapter != null) {
				// The listener, core and count are set before handle(), since handle may report
				// right away.
				adapter.adsMogoCoreReference = new WeakReference<AdsMogoCore>(this);
				adapter.adsMogoCoreListener = new RequestListener(this, adapter);
				adapter.RIBAdcount = adsCount;
				// The adapter is awaited before handle(), so a result posted during handle matches
				// it.
				requestAdapter = adapter;
				Log.i(AdsMogoUtil.ADMOGO, "request type " + ration.type + ", nid " + ration.nid);
				try {
					adapter.handle();
					return;
				} catch (RuntimeException e) {
					Log.e(AdsMogoUtil.ADMOGO, "handle failed, type " + ration.type, e);
					// Cleared first, so any result it already posted is dropped.
					requestAdapter = null;
					adapter.shoutdownTimer();
					adapter.finish();
				}
			}
			ration = rationManager.getNextRation(false);
		}
		// None left: nothing is awaited and the shown view stays. Only showAd posts
		// rotateRunnable, so no rotation is planned here.
		requestAdapter = null;
		Log.w(AdsMogoUtil.ADMOGO, "no more rations, no new ad is shown");
	}

	/** The adapter of the ration's type, null when there is none. */
	private AdsMogoAdapter newAdapter(Ration ration) {
		AdsMogoLayout layout = adsMogoLayout;
		try {
			// Unknown types give null and are skipped like a failed ration.
			switch (ration.type) {
			case 7:
				return new GreystripeAdapter(layout, ration);
			case 20:
				return new CaseeSourceAdapter(layout, ration);
			case 21:
				return new AdChinaAdapter(layout, ration);
			case 28:
				return new AdTouchAdapter(layout, ration);
			case 29:
				return new DomobAdapter(layout, ration);
			case 32:
				return new AirAdAdapter(layout, ration);
			case 33:
				return new AdwoAdapter(layout, ration);
			case 36:
				return new AppMediaAdapter(layout, ration);
			case 40:
				return new IZPAdAdapter(layout, ration);
			case 44:
				return new BaiduJsonAdapter(layout, ration);
			case 51:
				return new SuizongAPIAdapter(layout, ration);
			case 56:
				return new WeiQianAdapter(layout, ration);
			case 57:
				return new WeiQianAPIAdapter(layout, ration);
			case 59:
				return new AllYesAdapter(layout, ration);
			case 9:
			case 27:
			case 45:
			case 48:
			case 54:
				return new PublicCustomAdapter(layout, ration);
			default:
				Log.w(AdsMogoUtil.ADMOGO, "no adapter for type " + ration.type);
				return null;
			}
		} catch (JSONException e) {
			Log.e(AdsMogoUtil.ADMOGO, "bad key for type " + ration.type + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Hands a result to the main thread. Only the awaited request's result counts; adapter null
	 * means the awaited request.
	 */
	void postResult(final AdsMogoAdapter adapter, final boolean success, final ViewGroup adView,
			final int type, final int width, final int height) {
		adsMogoLayout.handler.post(new Runnable() {
			@Override
			public void run() {
				AdsMogoAdapter from = adapter == null ? requestAdapter : adapter;
				// Dropped: results after a stop, from an adapter no longer awaited, and a second
				// result from the same request.
				if (stopped || from == null || from != requestAdapter) {
					Log.d(AdsMogoUtil.ADMOGO, "result of an old request ignored");
					return;
				}
				// Cleared before showing or moving on, so a repeat result from this adapter is
				// dropped.
				requestAdapter = null;
				if (success) {
					showAd(from, adView, type, width, height);
				} else {
					nextAd(from, adView);
				}
			}
		});
	}

	/** Shows the adapter's view, counts the impression and plans the next rotation. */
	private void showAd(AdsMogoAdapter adapter, ViewGroup adView, int type, int width, int height) {
		Ration ration = adapter.getRation();
		Log.i(AdsMogoUtil.ADMOGO, "ad shown, type " + type + ", nid " + ration.nid);
		// The old adapter is finished only when another takes its place. The same adapter showing
		// again keeps running.
		if (shownAdapter != null && shownAdapter != adapter) {
			shownAdapter.finish();
			shownAdapter.clearCache();
		}
		shownAdapter = adapter;

		// Keeps only the child that holds adView, if it is already in the layout. Every other
		// child goes.
		View kept = adView == null ? null : childHolding(adView);
		// Walks backwards, so removing a child does not shift the indices still to visit.
		for (int i = adsMogoLayout.getChildCount() - 1; i >= 0; i--) {
			if (adsMogoLayout.getChildAt(i) != kept) {
				adsMogoLayout.removeViewAt(i);
			}
		}
		if (adView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			// A direct child only gets new params. A view nested deeper keeps its wrapper's
			// params.
			if (kept == adView) {
				adView.setLayoutParams(params);
			} else if (kept == null) {
				// A view can have only one parent. addView throws if it still has one.
				ViewParent parent = adView.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(adView);
				}
				adsMogoLayout.addView(adView, params);
			}
		}

		// Keyed by type, so a second ad of the same type in one rotation replaces the entry: nid
		// "a1", type 29 gives "29" -> "a1|29".
		adsCount.getNidAndType().put(ration.type + "", ration.nid + "|" + ration.type);
		countRIB(adsCount);

		Extra extra = adsMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		// 0 or less falls back to 15 s. A cycleTime of 30 waits 30000 ms.
		int cycleTime = extra.cycleTime > 0 ? extra.cycleTime : DEFAULT_CYCLE_TIME;
		Log.i(AdsMogoUtil.ADMOGO, "next rotation in " + cycleTime + " s");
		// At most one rotation is pending.
		adsMogoLayout.handler.removeCallbacks(rotateRunnable);
		// 1000L keeps the product a long.
		adsMogoLayout.handler.postDelayed(rotateRunnable, cycleTime * 1000L);
	}

	/** Removes the failed view and asks the next ration. */
	private void nextAd(AdsMogoAdapter adapter, ViewGroup adView) {
		Log.i(AdsMogoUtil.ADMOGO, "request failed, type " + adapter.getRation().type);
		// The failed ad's view, or the child holding it, comes off the screen.
		if (adView != null) {
			View child = childHolding(adView);
			if (child != null) {
				adsMogoLayout.removeView(child);
			}
		}
		adapter.finish();
		request(rationManager.getNextRation(false));
	}

	/** Fills the impression count and sends it on the scheduler. */
	private void countRIB(final AdsCount count) {
		Activity activity = adsMogoLayout.activityReference.get();
		// Once the activity is collected, nothing is counted.
		if (activity == null) {
			return;
		}
		count.setAid(adsMogoLayout.configCenter.getAppid());
		count.setCn(adsMogoLayout.configCenter.getCountryCode());
		// The count is filled on the main thread before the scheduler sends it.
		count.setUuid(GetUserInfo.getDeviceID(activity));
		count.setAdtype(adsMogoLayout.configCenter.getAdType() + "");
		count.setLc(adsMogoLayout.configCenter.getCityName());
		count.setDev(Build.MODEL);
		count.setUv(GetUserInfo.getVersionName(activity));
		count.setBk("0");
		count.setV("294");
		count.setVr("1.2.1");
		adsMogoLayout.scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					new AdsCountService().countRIB(count);
				} catch (Exception e) {
					Log.e(AdsMogoUtil.ADMOGO, "countRIB failed", e);
				}
			}
		}, 0, TimeUnit.SECONDS);
	}

	/** The layout's child that is or holds the view, null when the view is not in the layout. */
	private View childHolding(View view) {
		View child = view;
		ViewParent parent = view.getParent();
		// Climbs to the layout's direct child. A view outside the layout ends at a non-View parent
		// or null, giving null.
		while (parent instanceof View && parent != adsMogoLayout) {
			child = (View) parent;
			parent = parent.getParent();
		}
		return parent == adsMogoLayout ? child : null;
	}

	/** The listener of one request's adapter, so that its results can be told from others'. */
	private static class RequestListener extends AdsMogoCore {
		private final AdsMogoCore core;
		private final AdsMogoAdapter adapter;

		RequestListener(AdsMogoCore core, AdsMogoAdapter adapter) {
			super(core.adsMogoLayout);
			this.core = core;
			this.adapter = adapter;
		}

		@Override
		public void requestAdSuccess(ViewGroup adView, int type, int width, int height) {
			core.postResult(adapter, true, adView, type, width, height);
		}

		@Override
		public void requestAdFail(ViewGroup adView) {
			core.postResult(adapter, false, adView, 0, 0, 0);
		}

		@Override
		public void countClick(Ration ration) {
			core.countClick(ration);
		}
	}
}
