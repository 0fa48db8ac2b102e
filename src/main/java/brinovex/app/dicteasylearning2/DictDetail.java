/*
 * Shows one dictionary entry passed in through intent extras and speaks its word with
 * text-to-speech on demand. The engine is created lazily: the first tap on the sound button asks
 * the platform whether voice data is installed. onActivityResult creates the engine when the check
 * passes and launches the installer otherwise. onInit then sets US English and speaks the word
 * once ready, and later taps speak it directly. The engine is stopped and shut down when the
 * activity is destroyed.
 */
package brinovex.app.dicteasylearning2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

public class DictDetail extends Activity implements TextToSpeech.OnInitListener {
	ImageButton btnSound;
	String strWord;
	private TextToSpeech mTts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		Typeface mFace = Typeface.createFromAsset(getAssets(), "font/segoeui.ttf");
		TextView pronounce = (TextView) findViewById(R.id.strPronounce);
		pronounce.setTypeface(mFace);
		Bundle bundle = getIntent().getExtras();
		// Without extras the text views keep their layout defaults and strWord stays null.
		if (bundle != null) { 
			strWord = bundle.getString("word");
			((TextView) findViewById(R.id.strWord)).setText(strWord);
			((TextView) findViewById(R.id.strPronounce)).setText(bundle
					.getString("pronounce"));
			((TextView) findViewById(R.id.strMean)).setText(bundle
					.getString("mean"));
			((TextView) findViewById(R.id.strExample)).setText(bundle
					.getString("example"));
		}

		ImageButton btn = (ImageButton) findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DictDetail.this.finish();
			}
		});

		btnSound = (ImageButton) findViewById(R.id.btnSound);
		btnSound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mTts == null) {
					Intent checkIntent = new Intent();
					checkIntent
							.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
					// Request code 0 is the one onActivityResult matches; any other code is
					// ignored there.
					startActivityForResult(checkIntent, 0);
				} else {
					mTts.speak(strWord, TextToSpeech.QUEUE_FLUSH, null);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0)
			if (mTts == null) {
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					// success, create the TTS instance
					mTts = new TextToSpeech(this, this);
				} else {
					// missing data, install it
					Intent installIntent = new Intent();
					installIntent
							.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				}
			}
	}

	@Override
	public void onInit(int status) {
		// Missing data or no support for US English disables the button and swaps its background;
		// otherwise the word is spoken at once for the tap that started setup.
		int result = mTts.setLanguage(Locale.US);
		if (result == TextToSpeech.LANG_MISSING_DATA
				|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
			btnSound.setEnabled(false);
			btnSound.setBackgroundResource(R.drawable.btn_sound_disable);
		} else {
			mTts.speak(strWord, TextToSpeech.QUEUE_FLUSH, null);
			btnSound.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		// mTts stays null if sound was never requested, so shutdown is attempted only for an
		// engine that was created.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}
}
