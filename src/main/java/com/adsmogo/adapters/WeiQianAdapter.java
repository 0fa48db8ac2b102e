/*
 * Wraps the ADView widget as a mediation adapter. The constructor reads AppID and PublisherID from
 * the ration's JSON key and throws if either is missing. handle() builds the view only for ad type
 * 2, registers this adapter as its callback and centres the view in the layout. didReceiveAd and
 * didFailReceiveAd detach the callback and report the result through sendResult, and finish()
 * clears the listener so later results are dropped.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.wqmobile.sdk.widget.ADView;
import com.wqmobile.sdk.widget.WQCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微贱SDK适配器
 * 
 *
 */
public class WeiQianAdapter extends AdsMogoAdapter implements WQCallback{
	private String AppID = null;
	private String PublisherID = null;
	private ADView adView;
	private Activity activity;
	public WeiQianAdapter(AdsMogoLayout adMogoLayout, Ration ration) throws JSONException {
		super(adMogoLayout, ration);
		JSONObject jsonObject = new JSONObject(getRation().key);
		AppID = jsonObject.getString("AppID");
		PublisherID = jsonObject.getString("PublisherID");
	}

	@Override
	public void handle() {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout != null) {
			activity = adMogoLayout.activityReference.get();
			if (activity != null) {
				Extra extra = adMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
				try{
				int type = adMogoLayout.configCenter.getAdType();
				// 仅横幅类型创建广告视图
				if(type == 2){
					adView = new ADView(activity);
					// Initialised with both ids, the config's cycle time and the ration's test
					// flag.
					adView.Init(AppID, PublisherID, extra.cycleTime, getRation().testmodel);
				}
				adView.setAdReceiveCallBack(this);
				RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adMogoLayout.addView(adView, relativeLayoutParams);
				}catch (Exception e) {
					// Any exception during setup is logged and reported as a failure.
					Log.d(AdsMogoUtil.ADMOGO, "WeiQian failure", e);
					sendResult(false, adView);
				}
			}
		}
	}
	@Override
	public Ration click() {
		return getRation();
	}
	@Override
	public void finish() {
		// Once the listener is cleared, sendResult drops any result that arrives afterwards.
		adsMogoCoreListener = null;
		Log.d(AdsMogoUtil.ADMOGO, "WeiQian finish");
	}
	@Override
	public void didReceiveAd() {
		Log.d(AdsMogoUtil.ADMOGO, "WeiQian success");
		// The callback is detached after the first result, so later results from the view are not
		// delivered.
		adView.setAdReceiveCallBack(null);
		if (!activity.isFinishing()) {
			sendResult(true, adView);
		}
	}
	@Override
	public void didFailReceiveAd() {
		Log.d(AdsMogoUtil.ADMOGO, "WeiQian failure");
		adView.setAdReceiveCallBack(null);
		if (!activity.isFinishing()) {
			sendResult(false, adView);
		}
	}
	private void sendResult(boolean isSucceed, ViewGroup adView){
		AdsMogoLayout adsMogoLayout = this.adMogoLayoutReference.get();
		if(adsMogoLayout != null){
			Activity activity = adsMogoLayout.activityReference.get();
			if(activity != null){
				if (!activity.isFinishing()) {
					if (adsMogoCoreListener != null) {
						if(!isSucceed){
							adsMogoCoreListener.requestAdFail(adView);
						}else{
							// Success passes the view and 56, with no pixel size.
							adsMogoCoreListener.requestAdSuccess(adView, 56);
						}
					}
				}
			}
		}
	}

}
