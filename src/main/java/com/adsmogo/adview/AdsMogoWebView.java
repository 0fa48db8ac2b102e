/*
 * Activity that shows one page whose address comes from the starting intent, and finishes at once
 * when there is none. The back key walks back through the page history before it closes the
 * activity, and onDestroy releases the WebView.
 */
package com.adsmogo.adview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.util.AdsMogoUtil;

/**
 * Opens an ad's landing page: the extras' "link" in a WebView that keeps the page's links inside.
 */
public class AdsMogoWebView extends Activity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String link = extras == null ? null : extras.getString("link");
		Log.i(AdsMogoUtil.ADMOGO, "AdsMogoWebView link " + link);
		if (link == null) {
			finish();
			return;
		}
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(link);
	}

	/** Back goes back in the page's history first. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// webView stays null when onCreate finished early for lack of a link, so both this check
		// and the one in onDestroy guard that case.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
