package com.adsmogo.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;

/**
 * Example of the ad library: a banner (AdsMogoLayout) at the top of the screen, a text under it.
 * Its offline config is the asset mogo-example-app.config.
 */
public class AdsMogoExample extends Activity {

	/**
	 * Also names the offline config asset: APP_ID + ".config".
	 */
	public static final String APP_ID = "mogo-example-app";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		// Added first, so the banner sits at the top. WRAP_CONTENT height takes only the ad's
		// height.
		AdsMogoLayout adsMogoLayout = new AdsMogoLayout(this, APP_ID);
		root.addView(adsMogoLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(this);
		textView.setText("AdsMogo example: the ad library shows its banner above.");
		textView.setPadding(20, 20, 20, 20);
		root.addView(textView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}
}
