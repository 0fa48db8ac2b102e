/*
 * Builds the dialog's whole layout in code; the constructor only stores values, and onCreate
 * builds the view tree through buildView. Each screenshot URL gets its own ImageView, added before
 * loading so the order matches the list. A bitmap the loader returns at once is set immediately;
 * otherwise the callback sets it later. The download button passes the link to
 * AdsMogoUtilTool.downloadAPK, then has the adapter send the click count and save the package
 * name, then dismisses.
 */
package com.adsmogo.adview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adsmogo.adapters.PublicCustomAdapter;
import com.adsmogo.util.AdsMogoUtil;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.AsyncImageBitmapLoader;

import java.util.List;

/**
 * The promoted app's page (a custom ad's click): icon, name, description and screenshots, with a
 * download button that downloads the app, counts the click and remembers its package.
 */
public class ShowInfoDialog extends Dialog {

	/**
	 * type and cid are only passed on to downloadAPK together with link and appName.
	 */
	private final int type;
	private final String cid;
	private final AdsMogoLayout adsMogoLayout;
	private final Context context;
	private final Drawable appIcon;
	private final String appName;
	private final String appDes;
	private final List<String> imageUrlList;
	private final String link;
	/** Landscape: the screenshots go in one row. */
	private final boolean isHorizontal;
	/**
	 * Receives sendCountClick and saveCurPkName after a download starts.
	 */
	private final PublicCustomAdapter adapter;

	public ShowInfoDialog(int type, String cid, AdsMogoLayout adsMogoLayout, Context context,
			Drawable appIcon, String appName, String appDes, List<String> imageUrlList, String link,
			boolean isHorizontal, PublicCustomAdapter adapter) {
		super(context);
		this.type = type;
		this.cid = cid;
		this.adsMogoLayout = adsMogoLayout;
		this.context = context;
		this.appIcon = appIcon;
		this.appName = appName;
		this.appDes = appDes;
		this.imageUrlList = imageUrlList;
		this.link = link;
		this.isHorizontal = isHorizontal;
		this.adapter = adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		setContentView(buildView());
	}

	private View buildView() {
		// Compared ignoring case, so both "cn" and "CN" give the Chinese button label; any other
		// code gives the English one.
		boolean cn = adsMogoLayout.configCenter.getCountryCode().equalsIgnoreCase("cn");
		int pad = dp(10);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(pad, pad, pad, pad);

		// icon and name
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		ImageView iconView = new ImageView(context);
		iconView.setImageDrawable(appIcon);
		header.addView(iconView, new LinearLayout.LayoutParams(dp(48), dp(48)));
		TextView nameView = new TextView(context);
		nameView.setText(appName);
		nameView.setTextSize(18);
		nameView.setTypeface(Typeface.DEFAULT_BOLD);
		nameView.setPadding(pad, 0, 0, 0);
		header.addView(nameView);
		content.addView(header);

		TextView desView = new TextView(context);
		desView.setText(appDes);
		desView.setPadding(0, pad, 0, pad);
		content.addView(desView);

		// screenshots, from the loader's cache or when loaded
		LinearLayout shots = new LinearLayout(context);
		shots.setOrientation(isHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		shots.setGravity(Gravity.CENTER_HORIZONTAL);
		if (imageUrlList != null) {
			AsyncImageBitmapLoader loader = new AsyncImageBitmapLoader();
			for (String url : imageUrlList) {
				// Declared final so the load callback sets the bitmap on this URL's own view
				// rather than on a later one.
				final ImageView shotView = new ImageView(context);
				shotView.setAdjustViewBounds(true);
				LinearLayout.LayoutParams shotParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				shotParams.setMargins(dp(4), dp(4), dp(4), dp(4));
				shots.addView(shotView, shotParams);
				Bitmap bitmap = loader.loadBitmap(url, new AsyncImageBitmapLoader.ImageBitmapCallback() {
					@Override
					public void imageBitmapLoaded(Bitmap loaded) {
						shotView.setImageBitmap(loaded);
					}
				});
				// A non-null return means the bitmap was already at hand; null means it will only
				// arrive through the callback.
				if (bitmap != null) {
					shotView.setImageBitmap(bitmap);
				}
			}
		}
		if (isHorizontal) {
			// In landscape, the single row is wrapped so it scrolls sideways; in portrait, the
			// column scrolls with the outer ScrollView.
			HorizontalScrollView row = new HorizontalScrollView(context);
			row.addView(shots);
			content.addView(row);
		} else {
			content.addView(shots);
		}

		Button downloadButton = new Button(context);
		downloadButton.setText(cn ? "下载" : "Download");
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i(AdsMogoUtil.ADMOGO, "ShowInfoDialog download " + link);
				// The download starts first, then the click is counted and the package is
				// remembered, and only then does the dialog close.
				AdsMogoUtilTool.downloadAPK(type, cid, link, appName, context);
				adapter.sendCountClick();
				adapter.saveCurPkName();
				dismiss();
			}
		});
		content.addView(downloadButton);

		// The whole content is wrapped so that a long description or many screenshots can scroll
		// vertically.
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(content);
		return scrollView;
	}

	private int dp(int value) {
		// Converts dp to pixels, rounded to nearest: at density 1.5, dp(10) is 10 × 1.5 + 0.5 =
		// 15.5, which truncates to 15.
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
