package brinovex.app.dicteasylearning2;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

/** Shared set-up and look-ups for the tests (not a test itself). */
final class AppFixture {
	static final File APP_DIR = new File("/data/data/brinovex.app.dicteasylearning2");
	static final File DB = new File(APP_DIR, "databases/dictionary.db");

	/** Makes the app folder as an installer would and removes the database, so the bundled copy is used. */
	static void freshInstall() {
		APP_DIR.mkdirs();
		// The journal and WAL side files go with it, so nothing left by an earlier test is applied
		// to the next copied database.
		for (String suffix : new String[] { "", "-journal", "-wal", "-shm" })
			new File(DB.getPath() + suffix).delete();
	}

	static DbHelper dbHelper() {
		return new DbHelper(RuntimeEnvironment.getApplication());
	}

	/** The first column of every row of the query, joined with ','. */
	static String col(String sql) {
		SQLiteDatabase db = dbHelper().openDatabase();
		try {
			// The database is closed even when the query throws.
			return col(db, sql);
		} finally {
			db.close();
		}
	}

	static String col(SQLiteDatabase db, String sql) {
		StringBuilder sb = new StringBuilder();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext())
				sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
		}
		return sb.toString();
	}

	/**
	 * Runs everything queued on the main looper, which Robolectric's paused looper does not run by
	 * itself.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background threads run while the main looper is idled, until the condition holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds in all.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Checked once more, so a condition met during the last round does not count as a timeout.
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** Row at list position pos (0 is the pull header) as the list draws it: word|pronunciation|meaning. */
	static String row(ListView lv, int pos) {
		View v = lv.getAdapter().getView(pos, null, lv);
		return text(v, R.id.strWord) + "|" + text(v, R.id.strPronounce) + "|" + text(v, R.id.strMean);
	}

	/** The words of all rows, joined with ','. */
	static String words(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Starts at 1 to skip the pull header at position 0.
		for (int pos = 1; pos < lv.getCount(); pos++)
			sb.append(pos > 1 ? "," : "").append(text(lv.getAdapter().getView(pos, null, lv), R.id.strWord));
		return sb.toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The asset path a (legacy-graphics) typeface was made from. */
	static String font(TextView tv) {
		return ((ShadowLegacyTypeface) Shadow.extract(tv.getTypeface())).getFontDescription().getFamilyName();
	}

	private AppFixture() {
	}
}
