package com.adsmogo.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.mt.airad.AirAD;
import com.mt.airad.AirADListener;

/**
 * Class implementation of the air ad interface.
 *
 * 
 */
public class AirAdAdapter extends AdsMogoAdapter {

	private AirAD adView;
	private Activity activity;

	/**
	 * This is the construction of the class.
	 * @param adsMogolLayoutCore - the configuration parameters.
	 * @param ration - the ration which is used to load the AirAd.
	 */
	public AirAdAdapter(AdsMogoLayout adsMogolLayoutCore, Ration ration) {
		super(adsMogolLayoutCore,ration);
	}

	/**
	 * this function is used to instantiate the AirAd view.
	 */
	@Override
	public void handle() {
		//start the request timer.
		super.startTimer();
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		activity = adsMogolLayout.activityReference.get();
		if (activity == null) {
			return;
		}

		//instantiate the AirAd view.
		try {
			if (adsMogolLayout.configCenter.getAdType() != 128) {
				//set the app id.
				AirAD.setAppID(this.getRation().key);
				adView = new AirAD(activity);
				AirAD.setGPSMode(2);
				adView.setRefreshMode(2);
				adView.setBannerBGMode(1);

				RelativeLayout.LayoutParams adsMogoRelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				adsMogoRelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adsMogolLayout.addView(adView, adsMogoRelLayoutParams);

				// The listener is attached and the ad is refreshed only after the view is in the
				// layout.
				adView.setAirADListener(getListener());      
				adView.refreshAD();
			}
		} catch (Exception e) {
			//handle by sending the result and interrupting the request.
			this.sendResult(false,null);
		}
	}


	@Override
	public void finish() {	
		//relase the source.
		AirAD.onDestroy();
		//this is used to reset the result listener
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "AirAD finish"); 
	}

	@Override
	public Ration click() {
		return this.getRation();
	}
	
	/**
	 * this function is used to add the listener to the AirAd 
	 * @return - the airAdListener.
	 */
	public AirADListener getListener() {
		return new AirADListener(){
			/**
			 *  callback function.
			 */
			@Override
			public void onAdBannerShown() {
				Log.d(AdsMogoUtil.ADMOGO, "AirAD AdBannerShown"); 
			}
			/**
			 *  callback function.
			 */
			@Override
			public void onAdContentClose() {
				Log.d(AdsMogoUtil.ADMOGO, "AirAD AdContentClose"); 
			}

			/**
			 * callback function.
			 */
			@Override
			public void onAdContentLoadFinished() {
				Log.d(AdsMogoUtil.ADMOGO, "AirAD AdContentLoadFinished"); 
			}

			/**
			 * callback function.
			 */
			@Override
			public void onAdContentShow() {
				Log.d(AdsMogoUtil.ADMOGO, "AirAD AdContentShow"); 
			}

			/**
			 * callback function.
			 * @param errorCode - the error code 
			 */
			@Override
			public void onAdReceivedFailed(int errorCode) {
				Log.d(AdsMogoUtil.ADMOGO, "AirAD failed"); 
				// activity is set in handle before the listener is created, so it is not null
				// here.
				if (activity.isFinishing()) {
					return;
				}
				AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
				if (adsMogolLayout == null) {
					return;
				}
				sendResult(false,adView);
			}

			/**
			 * callback function.
			 */
			@Override
			public void onAdReceived() {
				Log.d(AdsMogoUtil.ADMOGO, "AirAD success");
				// The banner is made visible before the finishing check, so it shows even if the
				// result is dropped.
				adView.setVisibility(View.VISIBLE);
				if (activity.isFinishing()) {
					return;
				}
				sendResult(true,adView);
			}
		};
	}

	/**
	 * callback function to process the exception.
	 */
	@Override
	public void requestTimeOut() {
		Log.e(AdsMogoUtil.ADMOGO, "airAd is time out");
		//handle by sending the result and interrupting the request
		this.sendResult(false,null);
	}

	/**
	 *  handle by sending the result and interrupting the request
	 * @param isSucceed:the result of the request.
	 * @param adView:the layout.
	 */
	private void sendResult(boolean isSucceed,ViewGroup adView) {
		//stop the timer.
		super.shoutdownTimer();
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		Activity activity = adsMogolLayout.activityReference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if(adsMogoCoreListener == null){
			return;
		}
		//interrupt the request if result is false or display the ad.
		if(!isSucceed){
			adsMogoCoreListener.requestAdFail(adView);
		}else{
			// Success carries the type code 32.
			adsMogoCoreListener.requestAdSuccess(adView,32);
		}
	}
}
