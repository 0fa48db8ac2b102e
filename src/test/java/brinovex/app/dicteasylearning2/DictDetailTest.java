/*
 * Drives the word detail screen: a tap on the first Today row starts DictDetail, and the started
 * intent is replayed to build that activity. A tap on the sound button first starts a voice-data
 * check for a result; the tests answer it with a pass or fail code and then call the engine's init
 * listener by hand. Whether speech follows depends on which locales were registered with
 * ShadowTextToSpeech beforehand.
 */
package brinovex.app.dicteasylearning2;

import static brinovex.app.dicteasylearning2.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Word detail and sound. */
@RunWith(RobolectricTestRunner.class)
public class DictDetailTest {
	@Before
	public void setUp() {
		freshInstall();
	}

	/** Taps the first word of the Today list and opens what it starts. */
	private static ActivityController<DictDetail> openFirstWord() {
		// Idling runs posted main-looper work so the list has its children before getChildAt(1) is
		// used.
		Today today = Robolectric.buildActivity(Today.class).setup().get();
		idle();
		ListView lv = today.lv;
		// Position 1, because position 0 is the pull header.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		Intent started = shadowOf(today).getNextStartedActivity();
		// Also draining the for-result queue lets tapAndAnswerCheck read the voice check instead
		// of this start.
		shadowOf(today).getNextStartedActivityForResult(); // Robolectric lists each start in both queues
		assertEquals(DictDetail.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DictDetail.class, started).setup();
	}

	@Test
	public void tappingAWordShowsItsDetailAndBackCloses() {
		DictDetail detail = openFirstWord().get();
		android.view.View root = detail.getWindow().getDecorView();

		assertEquals("abandon", text(root, R.id.strWord));
		assertEquals("[əˈbændən]", text(root, R.id.strPronounce));
		assertEquals("v. to leave behind\nn. freedom from restraint", text(root, R.id.strMean));
		assertEquals("They had to abandon the car.", text(root, R.id.strExample));
		// The pronunciation uses a font from the app's assets; the shadow typeface reports the
		// asset path it came from.
		assertEquals("font/segoeui.ttf", font((TextView) detail.findViewById(R.id.strPronounce)));

		detail.findViewById(R.id.btnBack).performClick();
		assertTrue(detail.isFinishing());
	}

	/** Taps the sound button and answers the voice-data check; returns the engine's shadow, if one was made. */
	private static ShadowTextToSpeech tapAndAnswerCheck(DictDetail detail, int checkResult) {
		detail.btnSound.performClick();
		IntentForResult check = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(0, check.requestCode);
		// checkResult arrives as the result code for the check intent, as onActivityResult would
		// receive it.
		shadowOf(detail).receiveResult(check.intent, checkResult, new Intent());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// After a failed check no engine exists, so there is no listener to call.
		if (tts == null)
			return null;
		ShadowTextToSpeech engine = shadowOf(tts);
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine reports it is ready
		return engine;
	}

	@Test
	public void firstTapChecksVoiceDataThenSpeaksInUsEnglish() {
		// Only US English is registered; missingLanguageDisablesTheButton registers nothing, so
		// the same flow reaches the unavailable-language case there.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		ActivityController<DictDetail> controller = openFirstWord();
		DictDetail detail = controller.get();

		ShadowTextToSpeech engine = tapAndAnswerCheck(detail, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
		assertEquals(Locale.US, engine.getCurrentLanguage());
		assertEquals(Arrays.asList("abandon"), engine.getSpokenTextList());
		assertTrue(detail.btnSound.isEnabled());

		// A second tap must start no new check and adds one more spoken word to the same engine.
		detail.btnSound.performClick(); // later taps speak directly
		assertNull(shadowOf(detail).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("abandon", "abandon"), engine.getSpokenTextList());

		// Tearing down the activity must both stop and shut down the engine.
		controller.pause().stop().destroy();
		assertTrue(engine.isStopped());
		assertTrue(engine.isShutdown());
	}

	@Test
	public void missingLanguageDisablesTheButton() {
		DictDetail detail = openFirstWord().get();

		ShadowTextToSpeech engine = tapAndAnswerCheck(detail, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);

		assertFalse(detail.btnSound.isEnabled());
		// The disabled look is checked by the resource id the background was created from.
		assertEquals(R.drawable.btn_sound_disable, shadowOf(detail.btnSound.getBackground()).getCreatedFromResId());
		assertTrue(engine.getSpokenTextList().isEmpty());
	}

	@Test
	public void failedVoiceCheckStartsTheInstall() {
		DictDetail detail = openFirstWord().get();

		assertNull(tapAndAnswerCheck(detail, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL));

		// A failed check must lead to the install intent and no engine.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(detail).getNextStartedActivity().getAction());
	}
}
