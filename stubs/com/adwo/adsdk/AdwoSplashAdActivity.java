/* Stand-in for the ad network SDK in package com.adwo.adsdk (an outside service, not rebuilt here). */
package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import standin.sdk.PlaceholderAd;

/** Shows the Intent's "FSAd" full screen (a placeholder); touching it closes the activity. */
public class AdwoSplashAdActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FSAd fsAd = (FSAd) getIntent().getSerializableExtra("FSAd");
		TextView ad = PlaceholderAd.make(this, fsAd != null ? fsAd.text : "Adwo test ad", Color.rgb(78, 52, 46));
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		setContentView(ad);
	}
}
