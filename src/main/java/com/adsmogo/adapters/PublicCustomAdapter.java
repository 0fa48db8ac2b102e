/*
 * Fetches one ad description from a server, builds a view for it and handles taps on it. handle()
 * schedules a fetch on the layout's scheduler. The fetch sends an HTTP GET, parses the JSON reply,
 * downloads its images, stores the result in the publicCustom field and posts the display step to
 * the layout's handler. The display step builds a banner, icon, HTML or GIF view according to the
 * ad type and reports success or failure through sendResult. The two web-based types report only
 * when the page finishes loading or a 15-second timer fires. click() opens a link, a media player
 * or a download dialog, depending on the link type.
 */
package com.adsmogo.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.adview.ShowInfoDialog;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.service.CountService;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.PublicCustom;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.RepeatCheck;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicCustomAdapter extends AdsMogoAdapter {
	/**
	 * Ration given at construction. Its nid and type choose the request, and its type tags the
	 * reports and the tracking service.
	 */
	private Ration ration;
	/**
	 * Ad parsed by the latest fetch. The fetch thread sets it, and the display, click and service
	 * code read it.
	 */
	private PublicCustom publicCustom;
	/**
	 * Load timer for the web-based ad types. Each MyWebViewClient replaces it, and finish() and
	 * onPageFinished cancel it.
	 */
	private Timer TimeOutConTimer;
	/**
	 * Delay in milliseconds, passed to Timer.schedule.
	 */
	private final int TIME_WEBLOADOUT = 15000;
	private WebView htmlAdView;
	private WebView gifView;
	/**
	 * Whichever of the two WebViews is currently loading, so the timeout task can stop it.
	 */
	private WebView webViewParent;
	/**
	 * Screen density and pixel sizes, filled in displayPublicCustom from sizes of 320, 50, 42, 20
	 * and 4 units. px320 and px50 also size the success report of the web views.
	 */
	double density;
	double px320;
	double px50;
	double px42;
	double px20;
	double px4;

	public PublicCustomAdapter(AdsMogoLayout adMogoLayout,
			Ration ration) {
		super(adMogoLayout, ration);
		// Also kept in this class so inner classes can read ration.nid and ration.type directly.
		this.ration = ration;
	}

	/**
	 * Requests a ad from the public ad network
	 */
	@Override
	public void handle() {
		// The layout is held through a reference that can come back empty. With no layout, no
		// fetch is scheduled.
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			Log.w(AdsMogoUtil.ADMOGO,
					"handle AdsMogoLayout reference fail AdMogo will sleep");
			return;
		}
		// Zero delay, so the fetch starts at once on the layout's scheduler instead of in the
		// caller. Its result reaches the screen through FetchPublicRunnable and then
		// DisplayPublicRunnable.
		adMogoLayout.scheduler.schedule(new FetchPublicRunnable(this), 0,
				TimeUnit.SECONDS);
	}

	/**
	 * Sets up the user interface for the ad
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void displayPublicCustom() {
		// Runs from DisplayPublicRunnable after a fetch that returned an ad. A missing layout or
		// activity ends the call silently, with no report.
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			return;
		}
		Activity activity = adMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}

		/**
		 * Variables for correct display on all devices
		 */
		density = AdsMogoScreenCalc.getDensity(activity);
		px320 = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		px50 = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		px42 = AdsMogoScreenCalc.convertToScreenPixels(42, density);
		px20 = AdsMogoScreenCalc.convertToScreenPixels(20, density);
		px4 = AdsMogoScreenCalc.convertToScreenPixels(4, density);
		// Extra holds the configured background and foreground RGB values that the icon layout
		// uses.
		Extra extra = adMogoLayout.configCenter.adsMogoConfigDataList
				.getCurConfigData().getExtra();
		switch (publicCustom.type) {

		/**************************
		 * Banner View
		 **************************/
		case 1:
			Log.d(AdsMogoUtil.ADMOGO, "Serving custom type: banner");

			RelativeLayout bannerView = new RelativeLayout(activity);

			// A missing image is reported as a failure, and the still-empty layout is passed
			// along.
			if (publicCustom.image == null) {
				sendResult(false, bannerView, 0, 0);
				return;
			}
			ImageView bannerImageView = new ImageView(activity);

			bannerImageView.setImageDrawable(publicCustom.image);
			// CENTER_CROP fills the whole 320 by 50 box and trims any overflow instead of
			// letterboxing the image.
			bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(
					(int) px320, (int) px50);
			bannerViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bannerView.addView(bannerImageView, bannerViewParams);

			sendResult(true, bannerView, RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			break;

		/**************************
		 * Icon View
		 **************************/
		case 2:
			Log.d(AdsMogoUtil.ADMOGO, "Serving custom type: icon");
			RelativeLayout iconView = new RelativeLayout(activity);

			if (publicCustom.image == null) {
				sendResult(false, null, 0, 0);
				return;
			}
			iconView.setLayoutParams(new FrameLayout.LayoutParams((int) px320,
					(int) px50));
			// A strip 20 units tall across the top, filled with a white gradient that fades from
			// alpha 100 to fully clear over the solid background colour.
			ImageView blendView = new ImageView(activity);
			int backgroundColor = Color.rgb(extra.bgRed, extra.bgGreen,
					extra.bgBlue);
			GradientDrawable blend = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.argb(100, 255, 255, 255),
							Color.argb(0, 255, 255, 255) });

			blendView.setBackgroundDrawable(blend);
			RelativeLayout.LayoutParams blendViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					(int) px20);
			blendView.setBackgroundDrawable(blend);
			iconView.addView(blendView, blendViewParams);
			iconView.setBackgroundColor(backgroundColor);

			// User icon
			ImageView iconImageView = new ImageView(activity);
			iconImageView.setImageDrawable(publicCustom.image);
			// Give the User Icon an id for
			// RelativeLayout
			// alignments
			iconImageView.setId(10);
			// An icon of 42 units with a margin of 4 above and below gives 42 + 4 + 4 = 50,
			// exactly the height of the 320 by 50 box.
			RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(
					(int) px42, (int) px42);
			iconViewParams.setMargins((int) px4, (int) px4, (int) px4,
					(int) px4);
			iconView.addView(iconImageView, iconViewParams);

			// User text
			TextView iconTextView = new TextView(activity);
			try {
				if (publicCustom.adText == null) {
					sendResult(false, null, 0, 0);
				}
			} catch (Exception e) {
				publicCustom.adText = "Haven't description!";
			}
			// The text sits to the right of the icon with id 10, is centred vertically, bold,
			// limited to two lines and coloured from the configured foreground RGB.
			iconTextView.setText(publicCustom.adText);
			iconTextView.setTypeface(Typeface.DEFAULT_BOLD,
					Typeface.BOLD);
			iconTextView.setTextColor(Color.rgb(extra.fgRed, extra.fgGreen,
					extra.fgBlue));
			iconTextView.setMaxLines(2);
			iconTextView.setTextSize(16);
			RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			textViewParams.addRule(RelativeLayout.RIGHT_OF,
					iconImageView.getId());
			textViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			iconTextView.setGravity(Gravity.CENTER_VERTICAL);
			iconView.addView(iconTextView, textViewParams);

			// Unlike the banner, the icon view reports its fixed pixel size.
			sendResult(true, iconView, (int) px320, (int) px50);
			break;

		/**************************
		 * HTML View type: int = 6
		 **************************/
		case 6:
			Log.d(AdsMogoUtil.ADMOGO, "Serving custom type: html");
			if ((publicCustom.adText == null)
					|| (publicCustom.adText.equals(""))) {
				Log.w(AdsMogoUtil.ADMOGO,
						"html content is null or length is 0");
				sendResult(false, null, 0, 0);
				return;
			}
			// For the HTML ad, success is not reported here. MyWebViewClient.onPageFinished
			// reports it, or the timeout task reports failure.
			htmlAdView = new WebView(activity);
			webViewParent = htmlAdView;
			htmlAdView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);

			htmlAdView.getSettings().setJavaScriptEnabled(true);
			htmlAdView.setVerticalScrollBarEnabled(false);
			htmlAdView.setHorizontalScrollbarOverlay(false);

			// Creating the client also starts the 15-second timeout.
			htmlAdView.setWebViewClient(new MyWebViewClient(this));
			htmlAdView.loadDataWithBaseURL(null, publicCustom.adText,
					"text/html", "UTF-8", null);
			return;

		/**************************
		 * GIF View type: int = 7
		 **************************/
		case 7:
			Log.d(AdsMogoUtil.ADMOGO, "Serving custom type: gif");
			if ((publicCustom.imageLink == null)
					|| (publicCustom.imageLink.equals(""))) {
				Log.w(AdsMogoUtil.ADMOGO,
						"gif image link is null or length is 0");
				sendResult(false, null, 0, 0);
				return;
			}
			gifView = new WebView(activity);
			webViewParent = gifView;
			gifView.setVerticalScrollBarEnabled(false);
			gifView.setHorizontalScrollbarOverlay(false);
			gifView.setWebViewClient(new MyWebViewClient(this));
			// The image link is placed in a body with no margin or padding and drawn at 320 by 50.
			// For example, the link x.gif yields <img src="x.gif" width=320 height=50 ...>.
			String data = "<body style=\"padding:0; margin:0\"><img src=\""
					+ publicCustom.imageLink
					+ "\" width=320 height=50 border=0 align=\"middle\" /></body>";
			gifView.loadData(data, "text/html", "UTF-8");
			return;
		/**************************
		 * Unknown View
		 **************************/
		default:
			// Any type other than 1, 2, 6 and 7 is reported as a failure.
			Log.w(AdsMogoUtil.ADMOGO, "Unknown custom type!");
			sendResult(false, null, 0, 0);
			return;
		}
		// Only the banner and icon cases reach this point. The ImageView now holds the drawable,
		// so the field reference is dropped.
		if ((null != publicCustom) && (publicCustom.image != null)) {
			publicCustom.image = null;
		}
	}

	/**
	 * 
	 * To stop this ad network from running.
	 */
	@Override
	public void finish() {
		// With the listener nulled, any later sendResult returns before calling back, including
		// one from a late page load or from the timer.
		adsMogoCoreListener = null;
		if (TimeOutConTimer != null) {
			TimeOutConTimer.cancel();
		}
		Log.d(AdsMogoUtil.ADMOGO, "Ad Finished");
	}

	/**
	 * Clear webview cache.
	 */
	@Override
	public void clearCache() {
		// Clears each WebView's cache, including files on disk, and drops the reference to it.
		if (null != htmlAdView) {
			htmlAdView.clearCache(true);
			htmlAdView = null;
		}
		if (null != gifView) {
			gifView.clearCache(true);
			gifView = null;
		}
	}

	/**
	 * For any link type other than 2 this returns the ration, so the caller can count the click.
	 * For type 2 it returns null; in the confirmation branch, the OK handler counts the click
	 * itself.
	 */
	@Override
	public Ration click() {
		Ration ration = null;
		// Without a link, nothing opens and null is returned.
		if (null != publicCustom && null != publicCustom.link) {
			AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
			Context context = adMogoLayout.activityReference.get();
			// Link type 1 first tries the in-app web view activity. If starting it throws, it
			// falls back to a plain VIEW intent.
			if (publicCustom.linkType != 2) {
				if (publicCustom.linkType == 1) {
					try {
						Intent intent = new Intent(context, AdsMogoWebView.class);
						Bundle bundle = new Bundle();
						bundle.putString("link", publicCustom.link);
						intent.putExtras(bundle);
						context.startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(publicCustom.link);
						intent.setData(content_url);
						context.startActivity(intent);
					}

				} else {
					// Other link types (not 1 or 2) open the link with a VIEW intent in a new
					// task. Types 4 and 5 also set a video or audio MIME type so that a media
					// player handles the link.
					try {
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(publicCustom.link));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (publicCustom.linkType == 4) {
							intent.setDataAndType(Uri.parse(publicCustom.link), "video/*");
						}
						if (publicCustom.linkType == 5) {
							intent.setDataAndType(Uri.parse(publicCustom.link), "audio/*");
						}
						context.startActivity(intent);
					} catch (Exception e) {
						Log.w(AdsMogoUtil.ADMOGO, "onclick open activity err:"
								+ e);
					}
				}
				ration = getRation();
			} else {
				// The orientation is passed to ShowInfoDialog. An undefined orientation leaves it
				// false, the same as portrait.
				Configuration cf = context.getResources().getConfiguration();
				boolean isHorizontal = false;
				int ori = cf.orientation; // 获取屏幕方向
			
				if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 横向
					isHorizontal = true;
				} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
					isHorizontal = false;
				}
				// Launch type 2 asks for confirmation in a plain dialog before downloading. Any
				// other launch type shows ShowInfoDialog with the app's icon, name, description
				// and screenshots.
				if (publicCustom.launchType == 2) {
					String countryCode = adMogoLayout.configCenter
							.getCountryCode();
					String title;
					String message;
					String yesBtn;
					String noBtn;
					// The dialog text depends on the configured country code: cn gets the
					// local-language strings, every other code gets English.
					if (countryCode.equalsIgnoreCase("cn")) {
						title = "提示";
						message = "确定要下载吗?";
						yesBtn = "确认";
						noBtn = "取消";
					} else {
						title = "Message";
						message = "Are you sure you want to download?";
						yesBtn = "OK";
						noBtn = "Cancel";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(context);

					builder.setMessage(message).setTitle(title)
							.setPositiveButton(yesBtn,
									new DialogInterface.OnClickListener() {
										// These fields are read when the listener is built, which
										// is when the dialog is created, not when the button is
										// pressed.
										AdsMogoLayout adMogoLayout = adMogoLayoutReference
												.get();
										AdsMogoCore core = adsMogoCoreReference
												.get();

										public void onClick(
												DialogInterface dialog, int id) {
											// On OK, the APK is downloaded using the ad's cid,
											// link and app name. Then the click is counted, the
											// tracking service is started and saveCurPkName runs.
											AdsMogoUtilTool.downloadAPK(
													getRation().type,
													publicCustom.cid,
													publicCustom.link,
													publicCustom.appName,
													context);
											if (null != core) {
												core.countClick(getRation());
											}
											startService(adMogoLayout,
													PublicCustomAdapter.this.ration.type);
											saveCurPkName();
										}
									})
							.setNegativeButton(noBtn,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					builder.create();
					builder.show();
				} else {
					ShowInfoDialog clickDialog = new ShowInfoDialog(getRation().type,
							publicCustom.cid, adMogoLayout, context, publicCustom.appIcon,
							publicCustom.appName, publicCustom.appDes,
							publicCustom.imageUrlList, publicCustom.link,
							isHorizontal, this);
					clickDialog.show();
					// The service starts as soon as the info dialog is shown, before the user
					// chooses anything.
					startService(adMogoLayout, this.ration.type);
				}
			}

		} else {
			Log.w(AdsMogoUtil.ADMOGO,
					"In onInterceptTouchEvent(), but custom.link is null");
		}

		return ration;
	}

	public void saveCurPkName() {

		System.out.println(">>>>>>>>保存>");
		System.out.println(">>publicCustom.pn>" + publicCustom.pn);
		// When the package name pn is non-empty, it is passed to RepeatCheck.isAppRepeated with
		// the activity. The return value is not used.
		if (publicCustom != null && !TextUtils.isEmpty(publicCustom.pn)) {
			System.out.println(">>>>>>>>进入保存>");
			RepeatCheck.isAppRepeated(adMogoLayoutReference.get().activityReference.get(), publicCustom.pn);
		}

	}

	/**
	 * start service;
	 * 
	 * @param adMogoLayout
	 * @param adtype
	 */
	private void startService(AdsMogoLayout adMogoLayout, int adtype) {
		// The tracking service starts only when al is 1 and the ad type is neither 45 nor 9. For
		// example, al 1 with type 27 starts it, but al 1 with type 45 does not.
		if (publicCustom.al == 1 && adtype != 45 && adtype != 9) {
			// 全局记录安装包
			Activity activity = adMogoLayout.activityReference.get();
			// The extras carry pn, the current time, the app id, cid, the device ID and the
			// country, plus the fixed values "2" and "3" and this adapter's ration type as text.
			Intent service = new Intent(activity, CountService.class);
			service.putExtra("package_name", publicCustom.pn); // 包名
			service.putExtra("package_time", System.currentTimeMillis());// 时间戳
			service.putExtra("appid", adMogoLayout.configCenter.getAppid());
			service.putExtra("cid", publicCustom.cid); // adid
			service.putExtra("uuid",
					GetUserInfo.getDeviceID(activity)); // uniqu_id
			service.putExtra("country",
					adMogoLayout.configCenter.getCountryCode());
			service.putExtra("adtype", "2");
			service.putExtra("type", ration.type + "");
			service.putExtra("actype", "3"); // activate_loss_type
			activity.startService(service);
		}
	}

	/**
	 * Common method to send result and listener callback.
	 * 
	 * @param isSucceed
	 * @param adView
	 * @param Width
	 * @param height
	 */
	private void sendResult(boolean isSucceed, ViewGroup adView, int Width,
			int height) {
		// If the layout, the activity or RIBAdcount is missing, the report ends silently with no
		// callback.
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null)
			return;
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null)
			return;

		if (RIBAdcount == null)
			return;
		String cid = "";
		if ((null != publicCustom) && (!TextUtils.isEmpty(publicCustom.cid))) {
			cid = publicCustom.cid;
		}
		// Stores the ration type against "cid|type" even when the outcome is a failure. For
		// example, cid a1 with type 27 stores key "27" with value "a1|27". An empty cid gives
		// "|27".
		RIBAdcount.getNidAndType()
				.put(getRation().type + "", cid + "|" + getRation().type);
		// Read once into a local variable, so a finish() on another thread cannot null it between
		// the check and the call.
		AdsMogoCore listener = adsMogoCoreListener;
		// A finishing activity gets no callback.
		if (activity.isFinishing() || listener == null)
			return;
		if (!isSucceed) {

			listener.requestAdFail(adView);

		} else {

			listener.requestAdSuccess(adView, getRation().type, Width,
					height);

		}
	}

	/**
	 * get public custom
	 */
	public PublicCustom getPublicCustom(String nid, int type) {

		// Blocking HTTP call that runs on the fetch thread. It returns null when the layout is
		// gone, the response has no body, or a protocol or I/O error occurs.
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null)
			return null;
		Activity activity = adsMogoLayout.activityReference.get();
		// make a http request, and get the respnonse string
		HttpClient httpClient = new DefaultHttpClient();
		String url;
		// /////////////////////////get request parameters ///////////////////
		String keyAdMogo = adsMogoLayout.configCenter.getAppid();
		String c = "";
		String adType = "1";
		String countryCode = adsMogoLayout.configCenter.getCountryCode();
		String uuid = GetUserInfo.getDeviceID(activity);
		String net = GetUserInfo.getNetworkType(activity);
		String area = adsMogoLayout.configCenter.getCityName();
		String ll = adsMogoLayout.configCenter.getLatitudeAndlongitude();

		// The ration type chooses the URL template and its argument order: 45, 27, 48 and 54 each
		// have their own, and every other type uses the custom template. Only type 45 leaves out
		// nid.
		if (type == 45) {

			url = String
					.format(AdsMogoRequestDomain.urlExchange, keyAdMogo, adType,
							countryCode, uuid, net);
		} else if (type == 27) {

			url = String.format(AdsMogoRequestDomain.urlMogo, keyAdMogo, nid,
					adType, countryCode, uuid, net, 0);
			// Type 27 only: a check value built from the request parameters in a fixed order plus
			// a constant suffix. It is hex-converted and sent below as header "c".
			c = keyAdMogo + adType + countryCode + "2" + net + uuid + nid
					+ "YOUR_SIGNING_SALT";
			c = AdsMogoUtilTool.convertToHex(c);
		} else if (type == 48) {

			url = String.format(AdsMogoRequestDomain.urlPremium, keyAdMogo, nid,
					uuid, adType, countryCode, net);
		} else if (type == 54) {

			url = String.format(AdsMogoRequestDomain.urlRecommend, keyAdMogo,
					nid, uuid, adType, countryCode, net);
		} else
			url = String.format(AdsMogoRequestDomain.urlCustom, keyAdMogo, nid,
					uuid, countryCode, adType);
		// The city name is URL-encoded. The coordinate string from the config is appended as it
		// is.
		if (!TextUtils.isEmpty(area)) {
			url += ("&area=" + URLEncoder.encode(area));
		}
		if (!TextUtils.isEmpty(ll)) {
			url += ("&ll=" + ll);

		}

		HttpGet httpGet = new HttpGet(getRequestUrl(url));
		if (type == 27) {
			httpGet.setHeader("c", c);

		}
		// ///////////////////////////get response//////////////////////////
		try {
			HttpResponse response = httpClient.execute(httpGet);
			Log.d(AdsMogoUtil.ADMOGO, response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String retSrc = EntityUtils.toString(entity);
				// parsing JSON
				return parsePublicCustomJsonString(retSrc);
			}
		} catch (ClientProtocolException e) {
			Log.e(AdsMogoUtil.ADMOGO, "Caught ClientProtocolException in getAd()", e);
		} catch (IOException e) {
			Log.e(AdsMogoUtil.ADMOGO, "Caught IOException in getAd()", e);
		} finally {
			// Shutting the connection manager down in finally releases the connection on both
			// success and failure.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * nextDouble is in [0, 1), so the index runs from 0 to size minus 1. For example, with 3
	 * domains and a draw of 0.72, 0.72 * 3 = 2.16, which truncates to 2. The host is "cus."
	 * followed by the second domain and the chosen third domain, then the path.
	 */
	private static String getRequestUrl(String urlAction) {
		Random rand = new Random();
		double randNum = rand.nextDouble();
		int index = (int) (randNum * AdsMogoRequestDomain.getThirdDomains().size());
		return "http://cus."
				+ AdsMogoRequestDomain.getSecondDomain()
				+ AdsMogoRequestDomain.getThirdDomains().get(index)
				+ urlAction;

	}

	/**
	 * parse the public custom from server
	 * 
	 * @param retSrc
	 * @return
	 */
	private PublicCustom parsePublicCustomJsonString(String retSrc) {
		// Parses into a new local object that shadows the field; the caller stores it. Every key
		// below is read with getInt or getString, so any missing key throws JSONException, and the
		// method returns null.
		System.out.println(">>>>json>" + retSrc);
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null)
			return null;
		PublicCustom publicCustom = new PublicCustom();
		try {
			JSONObject json = new JSONObject(retSrc);
			// parse other fields
			publicCustom.type = json.getInt("ad_type");
			publicCustom.cid = json.getString("cid");
			publicCustom.imageLink = json.getString("img_url");
			publicCustom.iconLink = json.getString("AppIcon");
			publicCustom.appName = json.getString("AppName");
			publicCustom.link = json.getString("redirect_url");
			publicCustom.appDes = json.getString("AppDes");
			publicCustom.adText = json.getString("ad_text");
			publicCustom.linkType = json.getInt("link_type");
			publicCustom.launchType = json.getInt("launch_type");
			publicCustom.imageUrlList = parseImageJson(json
					.getJSONArray("AppImage"));
			publicCustom.al = json.getInt("al");
			publicCustom.pn =  json.getString("pn");
			
			//判断是否安装
			if (!TextUtils.isEmpty(publicCustom.pn) && publicCustom.linkType == 2) {
				
				// For a download ad whose package pn is already installed on the device, the ad is
				// dropped by returning null.
				Activity activity = adsMogoLayout.activityReference.get();
				if (activity != null) {
					boolean isIntalled = RepeatCheck.isAppInstalled(activity, publicCustom.pn);
					if (isIntalled) {
						return null;
					}
				}
				
			}
			
			// Size 1 or 2 switches to the 38x38 icon. Size 3 switches to the 60x60 icon, the
			// img_url1 banner when it is non-empty, and 208x312 screenshots; for example,
			// ".../a_76x76.png" becomes ".../a_60x60.png". Any other size keeps the URLs as sent.
			switch (adsMogoLayout.configCenter.getPngSize()) {
			case 1:
			case 2:
				publicCustom.iconLink = publicCustom.iconLink.replace("76x76", "38x38");

				break;
			case 3:
				if (!json.getString("img_url1").equals(""))
					publicCustom.imageLink = json.getString("img_url1");
				publicCustom.iconLink = publicCustom.iconLink.replace("76x76", "60x60");

				for (int i = 0; i < publicCustom.imageUrlList.size(); i++) {
					publicCustom.imageUrlList.set(i,
							publicCustom.imageUrlList.get(i).replace("104x156", "208x312"));
				}
				break;
			}
			// HTML and GIF ads load their content inside a WebView, so only other types download
			// imageLink here. A failed download drops the whole ad.
			if (publicCustom.type != 6 && publicCustom.type != 7) {
				if (publicCustom.imageLink != null && !publicCustom.imageLink.equals("")) {
					Drawable imageDrawable = fetchImage(publicCustom.imageLink);
					if (imageDrawable == null) {
						return null;
					}
					publicCustom.image = imageDrawable;
				}
			}
			// Download ads also need the app icon for the dialogs. If fetching it fails, the ad is
			// dropped.
			if (publicCustom.linkType == 2 && publicCustom.iconLink != null
					&& !publicCustom.iconLink.equals("")) {
				Drawable appiconDrawable = fetchImage(publicCustom.iconLink);
				if (appiconDrawable == null) {
					return null;
				}
				publicCustom.appIcon = appiconDrawable;
			}
		} catch (JSONException e) {
			Log.w(AdsMogoUtil.ADMOGO, "parsePublicCustomJson Exception or not have ads");

			return null;
		}
		// On success with a cid, the shared ration takes the cid as its nid. Its tag becomes
		// "&download=1" for download ads and empty otherwise.
		if (!TextUtils.isEmpty(publicCustom.cid)) {
			this.getRation().nid = publicCustom.cid;
			String tag = "";
			if (publicCustom.linkType == 2) {
				tag = "&download=1";
			}
			this.getRation().tag = tag;
		}

		return publicCustom;
	}

	/**
	 * parse the image for dialog;
	 * 
	 * @param jsonArray
	 * @return
	 */
	private List<String> parseImageJson(JSONArray jsonArray) {
		// Collects every string in the array, in order. Any JSONException returns null instead of
		// a partial list.
		List<String> imageURLs = new ArrayList<String>();
		String imageURL = null;
		try {
			for (int inv = 0; inv < jsonArray.length(); inv++) {
				imageURL = jsonArray.getString(inv);
				if (imageURL != null) {
					imageURLs.add(imageURL);
				}
			}
			return imageURLs;
		} catch (JSONException e) {
			Log.e(AdsMogoUtil.ADMOGO,
					"JSONException in parsing image JSON. This may or may not be fatal.", e);
		}
		return null;
	}

	/**
	 * Downloads and returns the referenced image. This function really
	 * shouldn't be called from the UI thread
	 * 
	 * @param urlString
	 *            The String version of the URL of the image to download
	 * @return A Drawable object that is the downloaded image
	 */
	public Drawable fetchImage(String urlString) {
		// Blocking network read, so it must run off the UI thread. Any failure, including a bad
		// URL or data that can't be decoded, returns null. The stream is closed in every case.
		Drawable d;
		InputStream is = null;
		try {
			URL url = new URL(urlString);
			is = (InputStream) url.getContent();
			d = Drawable.createFromStream(is, "src");

		} catch (Exception e) {
			Log.w(AdsMogoUtil.ADMOGO,
					"Unable to fetchImage() and imgUrl" + "-->" + urlString, e);
			d = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return d;
	}

	/**
	 * Runnable to display new views. Run by the main thread via the handler.
	 */
	private static class DisplayPublicRunnable implements Runnable {
		private PublicCustomAdapter publicCustomAdapter;

		public DisplayPublicRunnable(PublicCustomAdapter publicCustomAdapter) {
			this.publicCustomAdapter = publicCustomAdapter;
		}

		/**
		 * Posted to the layout's handler, so the views are built on the thread that handler
		 * serves.
		 */
		public void run() {
			publicCustomAdapter.displayPublicCustom();
		}
	}

	/**
	 * Runnable to fetch the public custom.
	 */
	private class FetchPublicRunnable implements Runnable {
		/**
		 * Not static, so it reads and writes the outer publicCustom field directly. It also keeps
		 * the adapter to reach the ration and the layout.
		 */
		private PublicCustomAdapter publicCustomAdapter;

		public FetchPublicRunnable(PublicCustomAdapter publicCustomAdapter) {
			this.publicCustomAdapter = publicCustomAdapter;
		}

		public void run() {
			AdsMogoLayout adMogoLayout = publicCustomAdapter.adMogoLayoutReference
					.get();
			if (adMogoLayout == null)
				return;
			// Stored in the outer field before the display step is posted, so displayPublicCustom
			// sees the new ad.
			publicCustom = getPublicCustom(publicCustomAdapter.ration.nid,
					publicCustomAdapter.ration.type);
			if (publicCustom == null) {
				Log.w(AdsMogoUtil.ADMOGO,
						"getPublicCustom fail publicCustom is null");
				sendResult(false, null, 0, 0);
			} else {
				adMogoLayout.handler.post(new DisplayPublicRunnable(
						publicCustomAdapter));
			}
		}
	}

	// webview client
	private class MyWebViewClient extends WebViewClient {
		PublicCustomAdapter publicCustomAdapter;

		public MyWebViewClient(PublicCustomAdapter publicCustomAdapter) {
			this.publicCustomAdapter = publicCustomAdapter;
			// Each client starts a new timer and stores it in the adapter, replacing any earlier
			// one. The timeout task fires once, TIME_WEBLOADOUT milliseconds later.
			this.publicCustomAdapter.TimeOutConTimer = new Timer();
			this.publicCustomAdapter.TimeOutConTimer.schedule(
					new WebViewTimeoutTask(publicCustomAdapter),
					TIME_WEBLOADOUT);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from following any link that the ad content
			// navigates to.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(AdsMogoUtil.ADMOGO, "PublicCustom webView load finished");
			// The timer is cancelled first, so the timeout cannot report a failure after this
			// success. The size reported is 320 by 50 units, converted to pixels.
			if (publicCustomAdapter.TimeOutConTimer != null) {
				publicCustomAdapter.TimeOutConTimer.cancel();
			}
			sendResult(true, view, (int) publicCustomAdapter.px320,
					(int) publicCustomAdapter.px50);

			super.onPageFinished(view, url);
		}
	}

	// 设置 webview 的超时
	private class WebViewTimeoutTask extends TimerTask {
		PublicCustomAdapter publicCustomAdapter;

		public WebViewTimeoutTask(PublicCustomAdapter publicCustomAdapter) {
			this.publicCustomAdapter = publicCustomAdapter;
		}

		@Override
		public void run() {
			// Runs on the timer thread once the load has taken too long.
			AdsMogoLayout adMogoLayout = publicCustomAdapter.adMogoLayoutReference
					.get();
			if (adMogoLayout == null) {
				Log.w(AdsMogoUtil.ADMOGO,
						"WebViewTimeoutTask AdsMogoLayout reference fail AdMogo will sleep");
				return;
			}
			Log.w(AdsMogoUtil.ADMOGO, "publiccustom webView load timeout");
			publicCustomAdapter.TimeOutConTimer.cancel();
			// stopLoading is posted to the layout's handler instead of being called on the WebView
			// from the timer thread.
			if (null != webViewParent) {
				adMogoLayout.handler.post(new Runnable() {
					public void run() {
						webViewParent.stopLoading();
					}
				});
			}
			// Failure is reported even when there was no WebView to stop.
			sendResult(false, null, 0, 0);

		}
	}

	public void sendCountClick() {
		// Counts a click for this adapter's ration through the core, and skips it if the core is
		// gone.
		AdsMogoCore core = adsMogoCoreReference.get();
		if (null != core) {
			core.countClick(getRation());
		}
		System.out.println("sendCountClick finish");
	}
}
