/*
 * Fetches a banner ad from an HTTP ad API, shows its HTML in a WebView and reports the load
 * result, impressions and clicks. handle() computes the banner's pixel size and schedules
 * FetchSuizongADRunnable. That task runs requestSuizongAD, which makes a metadata request, then a
 * body request, then starts an impression report on its own thread, all through httpRequest and
 * createConnection. Parameters travel as request headers, signed with a SHA-1 pcheck and an MD5
 * icheck, and results land in the shared suizongAD object, whose status "1" gates each next step.
 * The url field chooses the endpoint of the next connection, so it must be set before each
 * httpRequest.
 */
package com.adsmogo.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.service.UpdateService;
import com.adsmogo.encryption.MD5;
import com.adsmogo.encryption.SHA1;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.model.obj.SuizongAD;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.GetUserInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

// 虽宗 SuiZong
public class SuizongAPIAdapter extends AdsMogoAdapter {

	/**
	 * Read by createConnection. It is set to API plus an endpoint name right before each
	 * httpRequest, so a call made without setting it goes to the endpoint set last.
	 */
	private String url = "";
	final static String API = "http://api.suizong.com/mobile/";
	/**
	 * Appended to each pcheck before MD5 hashing, which forms the icheck parameter.
	 */
	private String serial_key = "YOUR_SERIAL_KEY";

	private AdsMogoLayout adMogoLayout;
	private double density;
	/**
	 * Banner height and width in screen pixels for a 320 by 48 layout. handle() computes them from
	 * density, and sendResult reports them as the ad size.
	 */
	private double px48;
	private double px320;
	Activity activity;

	/**
	 * Static, so the value is shared by all instances; requestSuizongAD looks it up only while it
	 * is empty, while the impression and click parameters query the address afresh.
	 */
	public static String ip;


	/**
	 * Holds the outcome of the requests: status, ad id, update time and HTML body. Status "1"
	 * means the last step succeeded; "2" means a non-200 response or an exception.
	 */
	private SuizongAD suizongAD;
	private SuizongScreenManager suizongScreenManager;

	WebView bannerView;

	public SuizongAPIAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
		Log.i(AdsMogoUtil.ADMOGO, "Create SuizongAPIAdapter");

	}

	@Override
	public void handle() {
		Log.i(AdsMogoUtil.ADMOGO, "Suizong handle");
		// The layout and its activity are held by reference and may already be gone; without them
		// no ad can be fetched or shown, so handling stops.
		adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			Log.e(AdsMogoUtil.ADMOGO, "handle  adMogoLayout is null");
			return;
		}
		activity = adMogoLayout.activityReference.get();
		if (activity == null) {
			Log.e(AdsMogoUtil.ADMOGO, "handle  activity is null");
			return;
		}
		// A new result object for each handle() call, so status and body start over instead of
		// carrying values from an earlier ad.
		suizongAD = new SuizongAD();

		density = AdsMogoScreenCalc.getDensity(activity);
		px48 = AdsMogoScreenCalc.convertToScreenPixels(48, density);
		px320 = AdsMogoScreenCalc.convertToScreenPixels(320, density);

		// Hands the fetch to the layout's scheduler with zero delay, so the blocking HTTP calls do
		// not run on the thread that called handle().
		adMogoLayout.scheduler.schedule(new FetchSuizongADRunnable(this, getRation()), 0, TimeUnit.SECONDS);
	}

	private class FetchSuizongADRunnable implements Runnable {
		private SuizongAPIAdapter suizongADAdapter;
		private Ration ration;

		public FetchSuizongADRunnable(SuizongAPIAdapter suizongADAdapter, Ration ration) {
			this.suizongADAdapter = suizongADAdapter;
			this.ration = ration;
		}

		@Override
		public void run() {
			AdsMogoLayout adMogoLayout = suizongADAdapter.adMogoLayoutReference.get();
			if (adMogoLayout != null) {
				// Returns after the metadata and body steps; the impression report started at its
				// end runs separately.
				requestSuizongAD(adMogoLayout, ration.key);
				if (suizongAD.status.equals("1")) {
					adMogoLayout.handler.post(new DisplaySuizongADRunnable(suizongADAdapter));
				}
			}
		}
	}

	/**
	 * Posted to the layout's handler, so the WebView is built on the thread that handler serves.
	 */
	private class DisplaySuizongADRunnable implements Runnable {
		private SuizongAPIAdapter suizongADAdapter;

		public DisplaySuizongADRunnable(SuizongAPIAdapter suizongADAdapter) {
			this.suizongADAdapter = suizongADAdapter;
		}

		@Override
		public void run() {
			suizongADAdapter.displaySuizongAD();
		}
	}

	/**
	 * Links clicked in the ad are routed out of the banner, and a finished page load counts as a
	 * successful fill.
	 */
	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			final Context context;

			// Returning true keeps the banner from navigating even when the click can't be
			// handled.
			if (adMogoLayout == null) {
				Log.d(AdsMogoUtil.ADMOGO, "Suizong click error adMogoLayout is null");
				return true;
			} else {
				context = adMogoLayout.activityReference.get();
			}

			// A link ending in .apk, in any letter case, is a download and needs the user's
			// confirmation; every other link opens in a separate activity.
			if (url.toLowerCase().endsWith(".apk")) {
				String title, message, yesBtn, noBtn;
				// Dialog text is Chinese only when the configured country code is cn, and English
				// otherwise.
				if (adMogoLayout.configCenter.getCountryCode().equalsIgnoreCase("cn")) {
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
						.setPositiveButton(yesBtn, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The click report reuses the impression parameters on its own
								// thread; url is switched to the click endpoint first because
								// createConnection reads it.
								SuizongAPIAdapter.this.url = API + "ADServerClickAPI";
								new Thread() {
									public void run() {
										httpRequest(putInfoToRequestCount(), "click");
									};
								}.start();
								// Counts the click with the core as well as reporting it to the ad
								// server.
								sendCountClick();

								// The download link goes to UpdateService instead of being loaded
								// in the WebView.
								Intent intent = new Intent(context, UpdateService.class);
								intent.putExtra("mogo_title", "APK");
								intent.putExtra("mogo_link", url);
								context.startService(intent);
							}
						}).setNegativeButton(noBtn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder.create();
				builder.show();
			} else {
				try {
					// Opens the link in the in-app web activity; if starting that throws, an
					// ACTION_VIEW intent lets any app that handles the URI open it.
					Intent intent = new Intent(context, AdsMogoWebView.class);
					Bundle bundle = new Bundle();
					bundle.putString("link", url);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					context.startActivity(intent);
				}

			}
			return true;
		}

		// 重写onPageFinished方法
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The fill is reported, with the WebView as the ad view, only after the HTML has
			// finished loading.
			sendResult(true, view);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void displaySuizongAD() {
		// Both fields are set in handle() and must still be present to build the view.
		if (null != adMogoLayout && null != activity) {
			Log.d(AdsMogoUtil.ADMOGO, "Serving SuizongAD type: banner");

			bannerView = new WebView(activity);
			bannerView.getSettings().setJavaScriptEnabled(true);
			// Loads the HTML gathered by the getbody step, with the API host as base URL so
			// relative links in it resolve against that host.
			bannerView.loadDataWithBaseURL("http://api.suizong.com/mobile", suizongAD.data, "text/html", "UTF-8", null);
			bannerView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// The view is not added to a layout here; webViewClient passes it on through
			// sendResult when the page finishes.
			bannerView.setWebViewClient(new webViewClient());
		
		}
	}

	@Override
	public void finish() {
		Log.d(AdsMogoUtil.ADMOGO, "SuizongAD Finished");
		// With the listener cleared, any later sendResult call does nothing.
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		// Returns no follow-up ration; clicks are counted only in the download confirmation path.
		return null;
	}

	@Override
	public void clearCache() {
		// Once the reference is cleared, further calls do nothing.
		if (bannerView != null) {
			bannerView.clearCache(true);
			bannerView.clearView();
			bannerView = null;
		}
	}

	/**
	 * 统计点击
	 */
	public void sendCountClick() {
		// No count is sent if the core is already gone.
		AdsMogoCore adsMogoCore = adsMogoCoreReference.get();
		if (adsMogoCore != null) {
			adsMogoCore.countClick(getRation());
		}
		System.out.println("sendCountClick finish");
	}

	// 虽宗http请求
	private void requestSuizongAD(AdsMogoLayout adsMogoLayout, String keyId) {
		// Three-step exchange, each step signed with a pcheck over its own parameters and an
		// icheck of MD5(pcheck + serial_key).
		if (adsMogoLayout == null) {
			return;
		}
		if (activity == null) {
			return;
		}
		try {
			String adServerAPI = API;

			HashMap<String, String> setParams = null;

			if (TextUtils.isEmpty(ip)) {
				ip = getLocalIPAddress();
			}

			// Built with a fixed width of 320, so calc() picks 320x48: 320 < 468 takes the first
			// branch.
			suizongScreenManager = new SuizongScreenManager(320);

			setParams = new HashMap<String, String>();
			setParams.put("appkey", keyId);

			setParams.put("uuid", GetUserInfo.getDeviceID(activity));

			setParams.put("client", "2");
			setParams.put("ip", ip);

			// Sent as the double's text, so 1.5 becomes "1.5" and 2.0 becomes "2.0"; makePcheck
			// hashes the same text.
			setParams.put("density", density + "");
			int[] wh = AdsMogoScreenCalc.getWidthAndHeight(activity);
			// If fewer than two values come back, the sizes are sent as empty strings, and pcheck
			// hashes the same empty strings.
			if (wh.length >= 2) {
				setParams.put("pw", wh[0] + "");
				setParams.put("ph", wh[1] + "");
			} else {
				setParams.put("pw", "");
				setParams.put("ph", "");
			}
			setParams.put("aw", suizongScreenManager.getAw());
			setParams.put("ah", suizongScreenManager.getAh());


			// pcheck is stored before icheck is computed; makePcheck doesn't read pcheck, so the
			// second call returns the same hash.
			setParams.put("pcheck", makePcheck(setParams));
			setParams.put("icheck", MD5.MD5Encode(makePcheck(setParams) + serial_key));
			url = adServerAPI + "ADServerGetAPI";
			httpRequest(setParams, "request");
			// httpRequest set status from a response header, or to "2" on a non-200 code or an
			// exception; anything but "1" ends the chain with a failure report.
			if (!suizongAD.status.equals("1")) {
				Log.d(AdsMogoUtil.ADMOGO, "Suizong Fail : request status not is 1");
				sendResult(false, null);
				return;
			}

			// The body request carries only adid and updatetime, taken from the metadata response
			// headers.
			setParams = new HashMap<String, String>();
			setParams.put("adid", suizongAD.adid);
			setParams.put("updatetime", suizongAD.updateTime);
			String pcheck = makePcheck4GetBody(setParams);
			setParams.put("pcheck", pcheck);
			setParams.put("icheck", MD5.MD5Encode(pcheck + serial_key));
			url = adServerAPI + "ADServerGetBodyAPI";

			System.out.println("参数>adid>" + setParams.get("adid"));
			System.out.println("参数>updatetime>" + setParams.get("updatetime"));
			System.out.println("参数>pcheck>" + setParams.get("pcheck"));
			System.out.println("参数>icheck>" + setParams.get("icheck"));

			httpRequest(setParams, "getbody");
			if (!suizongAD.status.equals("1")) {
				Log.d(AdsMogoUtil.ADMOGO, "Suizong Fail : getbody status not is 1");
				sendResult(false, null);
				return;
			}

			// The impression report runs on its own thread so the fetch task can post the display
			// at once; it reads the shared url and suizongAD fields.
			url = adServerAPI + "ADServerShowAPI";
			new Thread() {
				public void run() {
					httpRequest(putInfoToRequestCount(), "imps");
				};
			}.start();

		} catch (Exception e) {
		}
	}

	/**
	 * 展示/点击统计的请求参数
	 */
	private HashMap<String, String> putInfoToRequestCount() {
		// Builds the parameters shared by the impression and click reports. It returns null when
		// the layout or activity is gone, and createConnection then sends no headers.
		if (adMogoLayout == null) {
			Log.e(AdsMogoUtil.ADMOGO, "suizong putInfoToRequestClick adMogoLayout is null");
			return null;
		}
		final Context context = adMogoLayout.activityReference.get();
		if (context == null) {
			Log.e(AdsMogoUtil.ADMOGO, "suizong putInfoToRequestClick context is null");
			return null;
		}
		HashMap<String, String> setParams = new HashMap<String, String>();
		setParams.put("appkey", getRation().key);
		setParams.put("uuid", GetUserInfo.getDeviceID(context));
		setParams.put("adid", suizongAD.adid);
		setParams.put("updatetime", suizongAD.updateTime);

		setParams.put("client", "2");
		// Looked up afresh rather than taken from the static ip cache.
		setParams.put("ip", getLocalIPAddress());

		int[] wh = AdsMogoScreenCalc.getWidthAndHeight(context);
		if (wh.length >= 2) {
			setParams.put("pw", wh[0] + "");
			setParams.put("ph", wh[1] + "");
		} else {
			setParams.put("pw", "");
			setParams.put("ph", "");
		}

		// Signed in the fixed order appkey, uuid, client, ip, adid, updatetime, pw, ph, not in the
		// order the entries were put.
		String pcheck = makePcheck4Show(setParams);
		setParams.put("pcheck", pcheck);
		setParams.put("icheck", MD5.MD5Encode(pcheck + serial_key));

		return setParams;

	}

	// 虽宗调用生成pcheck
	private String makePcheck4GetBody(HashMap<String, String> map) {
		// A missing adid or updatetime counts as an empty string: adid "7" with updatetime "100"
		// hashes "7100", and adid "7" alone hashes "7".
		String adid, updatetime;
		String pcheck = null;
		if (map.get("adid") == null)
			adid = "";
		else
			adid = map.get("adid");
		if (map.get("updatetime") == null)
			updatetime = "";
		else
			updatetime = map.get("updatetime");

		try {
			StringBuffer checkdata = new StringBuffer();
			checkdata.append(adid);
			checkdata.append(updatetime);
			pcheck = SHA1.SHA(checkdata.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pcheck;
	}

	// 虽宗调用生成pcheck
	private String makePcheck4Show(HashMap<String, String> map) {
		// Values are used as stored; StringBuffer.append writes a null String as "null", so a
		// missing entry puts that text into the hashed string.
		String appkey = map.get("appkey");
		String uuid = map.get("uuid");
		String adid = map.get("adid");
		String updatetime = map.get("updatetime");

		String client = map.get("client");
		String ip = map.get("ip");
		String pw = map.get("pw");
		String ph = map.get("ph");

		String pcheck = null;
		try {
			StringBuffer checkdata = new StringBuffer();
			checkdata.append(appkey);
			checkdata.append(uuid);
			checkdata.append(client);
			checkdata.append(ip);
			checkdata.append(adid);
			checkdata.append(updatetime);
			checkdata.append(pw);
			checkdata.append(ph);

			pcheck = SHA1.SHA(checkdata.toString());
		} catch (Exception e) {
		}
		return pcheck;
	}

	// 虽宗调用生成pcheck
	private String makePcheck(HashMap<String, String> map) {
		// Hashes appkey, uuid, client, ip, density, aw, ah, pw and ph, joined in that order with
		// no separators, so reordering them or reformatting any value changes the signature.
		String appkey = map.get("appkey");
		String uuid = map.get("uuid");
		String client = map.get("client");
		String ip = map.get("ip");

		String density = map.get("density");
		String adWidth = map.get("aw");
		String adHeight = map.get("ah");

		String pw = map.get("pw");
		String ph = map.get("ph");

		String pcheck = null;
		try {
			StringBuffer checkdata = new StringBuffer();
			checkdata.append(appkey);
			checkdata.append(uuid);
			checkdata.append(client);
			checkdata.append(ip);
			checkdata.append(density);
			checkdata.append(adWidth);
			checkdata.append(adHeight);
			checkdata.append(pw);
			checkdata.append(ph);
			pcheck = SHA1.SHA(checkdata.toString());
		} catch (Exception e) {
		}
		return pcheck;
	}

	/**
	 * 虽宗广告尺寸计算
	 * 
	 */
	class SuizongScreenManager {
		// 320x48 468x60 728x90
		private String aw = "320";
		private String ah = "48";

		private int screenWidth = -1;

		public String getAw() {
			return aw;
		}

		public void setAw(String aw) {
			this.aw = aw;
		}

		public String getAh() {
			return ah;
		}

		public void setAh(String ah) {
			this.ah = ah;
		}

		/**
		 * calc() picks the size from width; the setters can replace that choice afterwards.
		 */
		public SuizongScreenManager(int width) {
			this.screenWidth = width;
			calc();
		}

		/**
		 * Below 468 gives 320x48, below 728 gives 468x60, and anything else gives 728x90; for
		 * example, 600 yields 468x60.
		 */
		private void calc() {
			if (screenWidth < 468) {
				aw = "320";
				ah = "48";
			} else if (screenWidth < 728) {
				aw = "468";
				ah = "60";
			} else if (screenWidth >= 728) {
				aw = "728";
				ah = "90";
			}
		}
	}

	/**
	 * Reports only while the layout exists, the activity is alive and not finishing, and finish()
	 * hasn't cleared the listener; otherwise the result is dropped. On success the view is
	 * reported anchored top-left at px320 by px48.
	 */
	private void sendResult(boolean isSucceed, ViewGroup adView) {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		// Copied to a local so the null check and the call use the same listener even if finish()
		// clears the field in between.
		AdsMogoCore listener = adsMogoCoreListener;
		if ((adsMogoLayout != null) && (activity != null) && !activity.isFinishing() && (listener != null)) {
			if (!isSucceed) {
				listener.requestAdFail(adView);
			} else {
				listener.requestAdSuccess(adView, Gravity.TOP | Gravity.LEFT, (int) px320,
						(int) px48);
			}
		}
	}

	/**
	 * Returns the first non-loopback address found, which can be IPv4 or IPv6 depending on
	 * enumeration order. It returns an empty string when there is none or the enumeration fails.
	 */
	private String getLocalIPAddress() {
		try {
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface intf = networkInterfaces.nextElement();
				Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses();
				while (enumIPAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIPAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("Error", e.toString());
		}
		return "";
	}

	/**
	 * Character buffer size for reading the getbody response.
	 */
	public static final int CONTENT_BUF_SIZE = 1024 * 4;

	/**
	 * Sends one POST to the endpoint in url, with the map as request headers and flag as the body,
	 * then reads the response by flag: "request" takes the ad metadata from response headers, and
	 * "getbody" takes the HTML from the body. A non-200 code or any exception sets status to "2".
	 */
	private void httpRequest(HashMap<String, String> header, String flag) {
		InputStream is = null;
		HttpURLConnection httpConn = null;
		BufferedReader bufReader = null;
		BufferedWriter bufWriter = null;
		try {
			boolean isPost = true;
			boolean doInput = true;
			boolean doOutput = true;
			boolean useCaches = false;
			boolean instanceRedirect = false;
			// Thirty seconds each for connecting and for reading.
			int connectionTimeout = 1000 * 30;// timeout
			int socketTimeout = 1000 * 30;// timeout
			httpConn = createConnection(header, flag, isPost ? "POST" : "GET", doInput, doOutput, useCaches,
					instanceRedirect, connectionTimeout, socketTimeout);

			int responseCode = httpConn.getResponseCode();
			if (HttpURLConnection.HTTP_OK != responseCode) {
				suizongAD.status = "2";
				return;
			}
			if (flag.equals("request")) {
				suizongAD.status = httpConn.getHeaderField("status");
				if (suizongAD.status.equals("1")) {
					suizongAD.adid = httpConn.getHeaderField("adid");
					suizongAD.updateTime = httpConn.getHeaderField("updatetime");
					suizongAD.awidth = httpConn.getHeaderField("width");
					suizongAD.aheight = httpConn.getHeaderField("height");

					suizongAD.awidth = httpConn.getHeaderField("width");
					suizongAD.refreshTime = httpConn.getHeaderField("refresh");

					suizongAD.impURL = httpConn.getHeaderField("imps_url");
					suizongAD.clickURL = httpConn.getHeaderField("click_url");

					suizongAD.priceType = httpConn.getHeaderField("price_type");
					suizongAD.price = httpConn.getHeaderField("price");

					return;
				} else {
					suizongAD.msg = httpConn.getHeaderField("msg");
					Log.w(AdsMogoUtil.ADMOGO, "suizong status != 1 msg->" + suizongAD.msg);
				}
			} else if (flag.equals("getbody")) {
				System.out.println(">>>>>getbody>status>" + httpConn.getHeaderField("status") + "<result >" + httpConn.getHeaderField("result"));
				is = httpConn.getInputStream();
				bufReader = new BufferedReader(new InputStreamReader(is), CONTENT_BUF_SIZE);
				// readLine strips line terminators, so lines are joined without newlines, and each
				// "%20" becomes a space before the line is appended.
				while (true) {
					String data = bufReader.readLine();
					if (data == null) {
						break;
					}
					suizongAD.data += data.replace("%20", " ");
				}

			} else if (flag.equals("imps")) {
				if (httpConn.getHeaderField("result") != null) {
					boolean result = httpConn.getHeaderField("result").equals("1") ? true : false;
				}

			} else if (flag.equals("click")) {
				if (httpConn.getHeaderField("result") != null) {
					boolean result = httpConn.getHeaderField("result").equals("1") ? true : false;
				}

			}

		} catch (Exception e) {
			suizongAD.status = "2";
			Log.e("httpRequest", "httpRequest", e);
		} finally {
            if (bufReader != null) {
                try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            if (is != null) {
                try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
            if (bufWriter != null) {
                try {
                	bufWriter.flush();
                	bufWriter.close();
                } catch (IOException e) {
					e.printStackTrace();
				}
            }
			// The connection is dropped last, after the streams read from it are closed.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	/**
	 * Opens the current url, adds every map entry as a request header, connects, then writes
	 * flag's bytes as the body; doOutput must be true for getOutputStream to work. If writing
	 * fails, the connection is dropped and the IOException is passed on to httpRequest.
	 */
	public HttpURLConnection createConnection(HashMap<String, String> header, String flag, String method,
			boolean doInput, boolean dooutput, boolean usecaches, boolean instanceFollowRedirects, int connectionTimeout, int socketTimeout)
			throws MalformedURLException, IOException {
		HttpURLConnection httpConn = (HttpURLConnection) (new URL(url)).openConnection();
		httpConn.setDoInput(doInput);
		httpConn.setDoOutput(dooutput);
		httpConn.setRequestMethod(method); // 请求方式
		httpConn.setUseCaches(usecaches);
		httpConn.setInstanceFollowRedirects(instanceFollowRedirects);

		httpConn.setConnectTimeout(connectionTimeout);
		httpConn.setReadTimeout(socketTimeout);
		if (header != null && !header.isEmpty()) {
			// 设置请求头
			Iterator<String> it_key = header.keySet().iterator();
			while (it_key.hasNext()) {
				String key = it_key.next();
				String value = header.get(key);
				// addRequestProperty appends rather than replaces, but each key occurs only once
				// in a HashMap.
				httpConn.addRequestProperty(key, value);
			}
		}
		// 连接
		httpConn.connect();
		// 输出流写数据
		try {
			OutputStream os = httpConn.getOutputStream();
			// The body is the flag word itself, such as "request" or "getbody", encoded with the
			// platform default charset.
			os.write(flag.getBytes()); // 内容
			os.flush();
			os.close();
		} catch (IOException e) {
			httpConn.disconnect();
			throw e;
		}
		return httpConn;
	}

}
