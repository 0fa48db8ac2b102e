package brinovex.app.dicteasylearning2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. The chosen word class (a ClassType id) is kept in SharedPreferences; "0"
 * when none was chosen.
 */
public class AppConfig {
	private SharedPreferences prefs;

	public AppConfig(Context context) {
		// The file name "AppConfig" must match wherever these settings are written, or reads see
		// only defaults.
		prefs = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
	}

	public String getDictClassId() {
		// A missing key yields "0", so the result is never null.
		return prefs.getString("DictClassId", "0");
	}
}
