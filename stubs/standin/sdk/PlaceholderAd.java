/* Part of the ad SDK stand-ins: shared by them (an outside service, not rebuilt here). */
package standin.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * What the ad SDK stand-ins share: the key rule (a key holding "silent" never answers, none, an
 * empty one or one holding "bad" fails, any other succeeds), the answer on the main thread and the
 * placeholder ad.
 */
public final class PlaceholderAd {
	/** Told how a request ended. */
	public interface Answer {
		void answered(boolean ok);
	}

	private PlaceholderAd() {
	}

	/** Whether key gets an ad: it is set, not empty and holds no "bad". */
	public static boolean isUsable(String key) {
		return key != null && key.length() > 0 && !key.contains("bad");
	}

	/** The one key two ids ask with: it holds "silent" if either does, and is usable if both are. */
	public static String pair(String a, String b) {
		if (isUsable(a) && isUsable(b))
			return a + " " + b;
		return (a + " " + b).contains("silent") ? "silent" : null;
	}

	/** Unless key holds "silent", has handler tell answer later whether key is usable. */
	public static void post(Handler handler, String key, Answer answer) {
		if (key != null && key.contains("silent"))
			return;
		boolean ok = isUsable(key);
		handler.post(() -> answer.answered(ok));
	}

	/** post on the main thread. */
	public static void post(String key, Answer answer) {
		post(new Handler(Looper.getMainLooper()), key, answer);
	}

	/** The placeholder ad: white centred text on colour. */
	public static TextView make(Context context, String text, int colour) {
		TextView ad = new TextView(context);
		ad.setText(text);
		ad.setBackgroundColor(colour);
		ad.setTextColor(Color.WHITE);
		ad.setGravity(Gravity.CENTER);
		return ad;
	}

	/** Makes the padded placeholder ad view's only child, full width. */
	public static void show(ViewGroup view, String text, int colour) {
		TextView ad = make(view.getContext(), text, colour);
		ad.setPadding(16, 16, 16, 16);
		view.removeAllViews();
		view.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Shows ad in a full-screen window of its own; touching it closes the window. */
	public static void showInWindow(Context context, TextView ad) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ad.setOnClickListener(v -> dialog.dismiss());
		dialog.setContentView(ad);
		dialog.show();
	}

	/**
	 * A banner request: unless key holds "silent", later on the main thread logs "ad request
	 * answered" or "ad request failed" under tag, shows the placeholder in view on success and tells
	 * answer.
	 */
	public static void request(ViewGroup view, String key, String tag, String text, int colour,
			Answer answer) {
		post(key, ok -> {
			Log.i(tag, "ad request " + (ok ? "answered" : "failed"));
			if (ok)
				show(view, text, colour);
			answer.answered(ok);
		});
	}
}
