/* Stand-in for the ad network SDK in package com.adwo.adsdk (an outside service, not rebuilt here). */
package com.adwo.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** Shows the Intent's "FSAd" full screen (a placeholder); touching it closes the activity. */
public class AdwoSplashAdActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FSAd fsAd = (FSAd) getIntent().getSerializableExtra("FSAd");
		TextView ad = new TextView(this);
		ad.setText(fsAd != null ? fsAd.text : "Adwo test ad");
		ad.setBackgroundColor(Color.rgb(78, 52, 46));
		ad.setTextColor(Color.WHITE);
		ad.setGravity(Gravity.CENTER);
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
