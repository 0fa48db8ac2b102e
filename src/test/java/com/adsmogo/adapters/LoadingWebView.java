package com.adsmogo.adapters;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the host's page loading: a WebView that finishes loading what it is given
 * (Robolectric's does not): its client hears onPageStarted/onPageFinished on the main looper,
 * as on a device once the page is in.
 */
@Implements(WebView.class)
public class LoadingWebView extends ShadowWebView {

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
			String historyUrl) {
		// Without these callbacks the client never hears onPageFinished. An html ad would then
		// fail on its page timer, which PublicCustomAdapterTest relies on when this shadow is left
		// out.
		performSuccessfulPageLoadClientCallbacks();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Implementation
	@Override
	protected void loadData(String data, String mimeType, String encoding) {
		// Each load entry point fires the same callbacks, so the page finishes whichever one the
		// adapter calls.
		performSuccessfulPageLoadClientCallbacks();
		super.loadData(data, mimeType, encoding);
	}

	@Implementation
	@Override
	protected void loadUrl(String url) {
		performSuccessfulPageLoadClientCallbacks();
		super.loadUrl(url);
	}

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		performSuccessfulPageLoadClientCallbacks();
		super.loadUrl(url, headers);
	}
}
