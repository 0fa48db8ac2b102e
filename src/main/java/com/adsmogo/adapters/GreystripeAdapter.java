/*
 * Connects the Greystripe SDK to the AdsMogo layout. handle initializes the SDK with the ration
 * key and then either requests a banner, whose outcome arrives later through the BannerListener
 * callbacks, or shows a full-screen ad and reports the outcome at once. Every outcome passes
 * through sendResult, which drops it when the layout or activity is gone or finishing, or after
 * finish has cleared the core listener.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;

public class GreystripeAdapter extends AdsMogoAdapter implements BannerListener{
	private BannerView adView;
	private Activity activity;
	private  GSSDK sdk;
	public GreystripeAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	@Override
	public void handle() {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout != null) {
			// Clears any views already in the layout before this request adds or shows anything.
			adMogoLayout.removeAllViews();
			activity = adMogoLayout.activityReference.get();
			if (activity != null) {
				try{
					// If initialization throws IllegalArgumentException, a failure is reported and
					// no ad is requested.
					sdk = GSSDK.initialize(activity, getRation().key);
				}
				catch (IllegalArgumentException e) {
					sendResult(false,null);
					return;
				}
				// Ad type 2 is a banner whose result arrives asynchronously, and 128 is a
				// full-screen ad whose result is reported synchronously; any other type never
				// reports a result.
				if (adMogoLayout.configCenter.getAdType() == 2) {
					adView = new BannerView(activity);
					adView.addListener(this);
					adView.refresh();

				} else if (adMogoLayout.configCenter.getAdType() == 128) {
					if (sdk.displayAd(activity)) {
						Log.d(AdsMogoUtil.ADMOGO, "Greystripe Full Screen Success");
						sendResult(true,null);
					} else {
						Log.d(AdsMogoUtil.ADMOGO, "Greystripe Full Screen failure");
						sendResult(false,adView);
					}

				}
			}
		}
	}
	@Override
	public void onFailedToReceiveAd(BannerView adView) {
		Log.d(AdsMogoUtil.ADMOGO, "Greystripe failure");
		// Detaching the listener keeps one request from reporting more than once; activity is the
		// field set in handle, so handle must have run first.
		adView.addListener(null);
		if (!activity.isFinishing())
			sendResult(false,adView);

	}
	@Override
	public void onReceivedAd(BannerView adView) {
		Log.d(AdsMogoUtil.ADMOGO, "Greystripe success");
		adView.addListener(null);
		if (!activity.isFinishing())
			sendResult(true,adView);

	}
	@Override
	public void finish() {
		this.adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "Greystripe Finished");
	}


	@Override
	public Ration click() {
		return getRation();
	}
	private void sendResult(boolean isSucceed, ViewGroup adView) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout != null) {
			Activity activity = adsMogoLayout.activityReference.get();
			if (activity != null) {
				if (activity.isFinishing())
					return;
				if (adsMogoCoreListener != null) {
					// Success reports the view with wrap-content width and height and the fixed
					// value 7.
					if (!isSucceed)
						adsMogoCoreListener.requestAdFail(adView);
					else
						adsMogoCoreListener.requestAdSuccess(
								adView, 7, ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
		}
	}

}
