/*
 * Connects the IZP ad view to the AdsMogo layout. handle configures an IZPView from the ration,
 * adds it centered in the layout and starts its ad exchange, after which the SDK drives the
 * delegate methods. Only errorReport and didReceiveFreshAd send a result, and each first clears
 * the view's delegate so that one outcome is reported. The other callbacks only print, and both
 * should-methods always return true. sendResult ignores results once the layout or activity is
 * gone or finishing, or after finish has cleared the core listener.
 */
package com.adsmogo.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtil;
import com.izp.views.IZPDelegate;
import com.izp.views.IZPView;

public class IZPAdAdapter extends AdsMogoAdapter implements IZPDelegate
{

	private IZPView adView;
	private Activity activity;
	private AdsMogoLayout adMogoLayout;

	public IZPAdAdapter(final AdsMogoLayout adLayout, final Ration ration) {
		super(adLayout, ration);
	}

	@Override
	public void handle() {
		adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout != null) {
			activity = adMogoLayout.activityReference.get();
			if (activity != null) {
				try {
					adView = new IZPView(activity);
					adView.isDev = getRation().testmodel;
					adView.productID = getRation().key;
					// Ad type 2 maps to "1" and 128 maps to "2"; for any other type, adType keeps
					// the view's own default.
					if (adMogoLayout.configCenter.getAdType() == 2)
						   adView.adType = "1";
					  else if (adMogoLayout.configCenter.getAdType() == 128)
					    adView.adType = "2";

					adView.delegate = this;
					RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					adMogoLayout.addView(adView, rl);
					adView.startAdExchange();
				} catch (Exception e) {
					// Any exception during setup, including one from startAdExchange, is reported
					// as a failure along with whatever the adView field holds at that moment.
					sendResult(false, adView);
				}
			}
		}
	}

	public void didShowFreshAd(IZPView izpView)
	{
		System.out.println("广告成功显示");
	}

	public void didStopFullScreenAd(IZPView izpView)
	{
		System.out.println("用户停止贴片广告,在显示全屏贴片广告的时候，当用户点击了跳过按钮时候，调用此方法。此时广告请求已经停止");
	}
	@Override
	public void errorReport(IZPView izpView, int errorCode,
			String errorMsg) {
		Log.d(AdsMogoUtil.ADMOGO, "IZP failed");
		Log.d(AdsMogoUtil.ADMOGO, "code:" + errorCode);
		Log.d(AdsMogoUtil.ADMOGO, "errorMsg:" + errorMsg);
		System.out.println("IZP failed");
		System.out.println("code:" + errorCode);
		System.out.println("errorMsg:" + errorMsg);
		// Clearing the delegate stops this view from calling back into the adapter; activity is
		// the field set in handle, so handle must have run first.
		izpView.delegate = null;
		if (!activity.isFinishing())
			sendResult(false, izpView);

	}
	@Override
	public void didReceiveFreshAd(IZPView izpView, int count) {
		System.out.println("成功请求到一则广告,count代表请求到第几条广告，从1开始，累加计数"
				+ count);
		Log.d(AdsMogoUtil.ADMOGO, "IZP success");
		// Clears the delegate of the adView field rather than that of the callback's argument; the
		// two are the same view when the callback comes from the view created in handle.
		adView.delegate = null;
		if (!activity.isFinishing())
			sendResult(true, izpView);

	}

	@Override
	public boolean shouldRequestFreshAd(IZPView izpView) {
		System.out.println("是否请求一条广告,默认是请求一条广告，如果返回是fasle 则不请求广告，SDK会定时调用该函数");
		// Returning true lets the SDK request an ad each time it polls.
		return true;
	}

	@Override
	public boolean shouldShowFreshAd(IZPView izpView) {
		System.out.println("是否显示请求到的广告,默认是显示，如果返回是fasle 则不显示，SDK会定时调用该函数");
		return true;
	}

	@Override
	public void willLeaveApplication(IZPView izpView) {
		System.out.println("用户点击广告后将切换到浏览器");
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		Log.d(AdsMogoUtil.ADMOGO, "IZP finished");
		// Stops the exchange started in handle, so this relies on handle having created adView.
		adView.stopAdExchange();
		this.adsMogoCoreListener = null;
	}

	private void sendResult(boolean isSucceed, ViewGroup adView) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout != null) {
			Activity activity = adsMogoLayout.activityReference.get();
			if (activity != null) {
				if (activity.isFinishing())
					return;
				if (adsMogoCoreListener != null) {
					// Failure passes the view to requestAdFail, while success uses the
					// two-argument requestAdSuccess with the fixed value 40 and no layout size.
					if (!isSucceed)
						adsMogoCoreListener.requestAdFail(adView);
					else
						adsMogoCoreListener.requestAdSuccess(
								adView, 40);
				}
			}
		}
	}

}
