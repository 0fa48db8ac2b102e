/*
 * Shows an AllYes banner in the layout and reports the result to the core listener with code 59.
 * handle takes the background colour from the layout's current config data, builds the view with
 * this object as its listener and adds it centered; an exception during setup is reported as a
 * failure and nothing is added. The status callback then maps SUCCESS to a success report and
 * every other status to a failure, both through sendResult. No request timer is used here, so a
 * result depends on that callback arriving.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.allyes.a3.sdk.base.AdListener;
import com.allyes.a3.sdk.base.StatusCode;
import com.allyes.a3.sdk.widget.AdView;

public class AllYesAdapter extends AdsMogoAdapter implements AdListener{
	
	private AdView adView;
	private Activity activity;

	public AllYesAdapter(AdsMogoLayout adsMogoLayoutCore, Ration ration) {
		super(adsMogoLayoutCore,ration);
	}

	@Override
	public void handle() {
		AdsMogoLayout adsMogolLayout = adMogoLayoutReference.get();
		if (adsMogolLayout == null) {
			return;
		}
		activity = adsMogolLayout.activityReference.get();
		if (activity == null) {
			return;
		}

		// The extra settings of the current config entry supply the red, green and blue background
		// components.
		Extra extra = adsMogolLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		
		
		int backgroundColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
		// Create the adView
		try {
			adView = new AdView(activity,this.getRation().key);
			adView.setAdListener(this);
			adView.setBackgroundColor(backgroundColor);
		} catch (Exception e) {
			//interrupt the display.
			this.sendResult(false,null);
			Log.e(AdsMogoUtil.ADMOGO, "AllYes request err:" + e);
			// Returning here keeps a failed view out of the layout.
			return;
		}
	
		RelativeLayout.LayoutParams adsMogoRelLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adsMogoRelLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		adsMogolLayout.addView(adView, adsMogoRelLayoutParams);

		Log.i(AdsMogoUtil.ADMOGO, "adViewRequest");
		
	}
	
	@Override  
	public void onClick(String info) { 
		Log.d(AdsMogoUtil.ADMOGO, "AllYes onClick");
		
	}

	@Override  
	public void onDismissScreen() {   
		Log.d(AdsMogoUtil.ADMOGO, "AllYes onDismissScreen");
	
	}

	@Override  
	public void onReceiveAdStatus(AdView adView, StatusCode statusCode) { 
		// Any status other than SUCCESS counts as a failure, and the view is still passed along.
		if(statusCode == StatusCode.SUCCESS){
			Log.d(AdsMogoUtil.ADMOGO, "AllYes Succeed");
			this.sendResult(true,adView);
		}else{
			Log.d(AdsMogoUtil.ADMOGO, "AllYes Failed");
			this.sendResult(false,adView);
		}
		
	}

	@Override
	public Ration click() {	
		return this.getRation();
	}

	@Override
	public void finish() {
		if(adView != null){
			adView = null;
		}
		// Clearing the listener makes sendResult drop any status that arrives after finish.
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "AllYes Finished");
	}

	
	/**
	 * Processing the result
	 * 
	 * @param isSucceed
	 * is succeed for getting ad;
	 */
	private void sendResult(boolean isSucceed, ViewGroup adViewTemp) {
		// Nothing is reported when the layout or its activity is gone, the activity is finishing,
		// or finish has already cleared the core listener.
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
			adsMogoCoreListener.requestAdSuccess(adViewTemp,59);
		}
	}
}
