package com.adsmogo.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.energysource.szj.embeded.AdListener;
import com.energysource.szj.embeded.AdManager;
import com.energysource.szj.embeded.AdView;

/**
 * Class used to proccess AD Touch ad.
 * 
 */
public class AdTouchAdapter extends AdsMogoAdapter implements AdListener{
	
	private AdView adView;
	private Activity activity;

	public AdTouchAdapter(AdsMogoLayout adsMogolLayoutCore, Ration ration) {
		super(adsMogolLayoutCore,ration);
	}

	@Override
	public void handle() {
		//get the current layout.
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		//get activity.
		activity = adsMogolLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		// Only IllegalArgumentException turns into a failure report; any other exception leaves
		// this method.
		try {
			//initial the ad and set the packageName.
			AdManager.initAd(activity, activity.getPackageName());
			//instantiate the new AdView.
			adView = new AdView(activity,0);
			//openPermissionJudge.
			AdManager.openPermissionJudge();
			//add the Ad.
			AdManager.addAd (102, 1000, 81, 0, 0);
			//set listener.
			AdManager.setAdListener (this);
			//open the AllAdView.
			AdManager.openAllAdView ();
			//set the parameters
			RelativeLayout.LayoutParams adsMogoRelLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			adsMogoRelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			adsMogolLayout.addView(adView, adsMogoRelLayoutParams); //set the view to the layout.
		} catch (IllegalArgumentException e) {
			//invoked to interrupt the Ad
			this.sendResult(false,null);
		}	
		
	}

	/**
	 * the callback function to invoked when the AD's loadding failure.
	 */
	@Override
	public void failedReceiveAd(AdView adView) {
		Log.d(AdsMogoUtil.ADMOGO, "AdTouch failure");
		// Clears the listener before reporting so any further callbacks no longer reach this
		// adapter.
		AdManager.setAdListener(null);
		// activity is set only in handle; a callback arriving before then would throw on this
		// call.
		if (activity.isFinishing()){
			return;
		}
		//display the fail processing
	    this.sendResult(false, null);
	}

	/**
	 * the callback function to invoked oce the Ad loading success.
	 */
	@Override
	public void receiveAd(AdView adView) {
		Log.d(AdsMogoUtil.ADMOGO, "AdTouch success");
		AdManager.setAdListener(null);
		if (activity.isFinishing()){
			return;
		}
		this.sendResult(true,adView);
		
	}
	
	@Override
	public void finish() {
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "AdTouch Finished");
	}

	@Override
	public Ration click() {
		return this.getRation();
	}
	

	/**
	 * Processing the result
	 * 
	 * @param isSucceed
	 * is succeed for getting ad;
	 */
	private void sendResult(boolean isSucceed, ViewGroup adViewTemp) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if(adsMogoCoreListener == null){
			return;
		}
		if(!isSucceed){
			adsMogoCoreListener.requestAdFail(adViewTemp);
		}else{
			adsMogoCoreListener.requestAdSuccess(adViewTemp,28);
		}
	}
}
