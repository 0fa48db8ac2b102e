/*
 * Checks the database helper on a freshly installed app folder: the first Today launch copies the
 * bundled raw parts into the database file, a later launch reuses that file, and execSQL and
 * isDbReady return false on failure. Each test starts from freshInstall, so no file or Times count
 * from an earlier test carries over. The expected rows are rebuilt by joining the raw parts
 * directly, so that expectation does not pass through DbHelper.
 */
package brinovex.app.dicteasylearning2;

import static brinovex.app.dicteasylearning2.AppFixture.*;
import static org.junit.Assert.*;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** DbHelper as Today uses it, and the execSQL failure rule. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
	/**
	 * Each row's columns are joined with '|' and rows are ordered by Id, so one string comparison
	 * checks every column and the row order of the copy.
	 */
	private static final String ALL_ROWS = "select Id||'|'||Word||'|'||Mean||'|'||Pronounce||'|'||Example||'|'||Class"
			+ " from Dict order by Id";

	@Before
	public void setUp() {
		freshInstall();
	}

	/** The Dict rows of raw dict1, dict2 and dict3 joined in that order, read straight from the parts. */
	private static String bundledRows() throws Exception {
		// Writing the parts in the order dict1, dict2, dict3 into one file gives a database SQLite
		// can open; the rows read from it are the reference for the copy.
		File joined = File.createTempFile("bundled", ".db");
		try (OutputStream out = Files.newOutputStream(joined.toPath())) {
			for (int id : new int[] { R.raw.dict1, R.raw.dict2, R.raw.dict3 })
				try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
					in.transferTo(out);
				}
		}
		// Read-only and without localized collators, so opening needs no locale metadata to be
		// written into the temporary file.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(joined.getPath(), null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		try {
			return col(db, ALL_ROWS);
		} finally {
			db.close();
			// The temporary file is deleted only after its handle is closed, on success or
			// failure.
			joined.delete();
		}
	}

	@Test
	public void firstOpenCopiesThePartsInOrderAndLaterOpensKeepTheFile() throws Exception {
		assertFalse(DB.exists());
		// A context whose getResources throws makes the copy fail; openDatabase must then return
		// null rather than throw, and the next assertion checks that no partial file was left.
		assertNull(new DbHelper(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			public Resources getResources() {
				throw new Resources.NotFoundException();
			}
		}).openDatabase()); // a failed copy leaves no file, so the next open copies
		assertFalse(DB.exists());
		// setup runs Today through create, start and resume, and that launch performs the real
		// copy.
		ActivityController<Today> first = Robolectric.buildActivity(Today.class).setup();
		assertTrue(DB.exists());
		first.pause().stop().destroy();

		// The copy must match the parts row for row, and SQLite's integrity check must return the
		// single row "ok".
		assertEquals(bundledRows(), col(ALL_ROWS));
		assertEquals("ok", col("pragma integrity_check"));

		// The second launch shows admire..anxious rather than the first page abandon..active, so
		// it read the Times that the first launch wrote instead of copying a fresh database.
		Today second = Robolectric.buildActivity(Today.class).setup().get(); // Times of the first page survived
		assertEquals("admire,advice,afford,agree,allow,ancient,anxious", words(second.lv));
	}

	@Test
	public void execSqlAndIsDbReadyReportTheirResult() {
		DbHelper helper = dbHelper();

		assertTrue(helper.isDbReady());
		assertTrue(helper.execSQL("update Dict set Times=4 where Id=1"));
		assertTrue(helper.execSQL(new String[] { "update Dict set Times=5 where Id=2", "update Dict set Times=6 where Id=3" }));
		assertEquals("4,5,6", col("select Times from Dict where Id<4"));

		// A directory at the database path cannot be opened, so both methods must return false
		// instead of throwing; it is removed again at the end.
		assertTrue(DB.delete() && DB.mkdir()); // a folder where the database should be cannot be opened
		assertFalse(helper.isDbReady());
		assertFalse(helper.execSQL("update Dict set Times=7 where Id=1"));
		DB.delete();
	}

	@Test
	public void failingStatementReturnsFalseAndKeepsEarlierStatements() {
		DbHelper helper = dbHelper();

		// The middle statement fails. The Times checked below show that the first update stayed
		// and the third never ran, so earlier statements are not undone and nothing after the
		// failure is executed.
		assertFalse(helper.execSQL(new String[] { "update Dict set Times=3 where Id=1", "update NoSuchTable set Times=3",
				"update Dict set Times=3 where Id=2" }));
		assertFalse(helper.execSQL("update Dict set NoSuchColumn=1"));

		assertEquals("3,0", col("select Times from Dict where Id<3"));
	}
}
