/*
 * Provides a dictionary SQLite database that is copied on first use from packaged raw resources
 * into the app's databases directory and then opened read-write. openDatabase is the single entry
 * point: it runs the copy when the file is absent and returns null if copying or opening fails.
 * execSQL and isDbReady each open their own connection, do their work, close it again and report
 * the outcome as a Boolean instead of throwing.
 */
package brinovex.app.dicteasylearning2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbHelper {
	private final String DATABASE_PATH = "/data/data/brinovex.app.dicteasylearning2/databases";
	private final String DATABASE_FILENAME = "dictionary.db";
	public final String TABLE_NAME = "Dict";
	private Context mContext;

	public DbHelper(Context context) {
		mContext = context;
	}

	/**
	 * Statements run in array order on one connection without a wrapping transaction, so if one
	 * throws, the later ones are skipped, the earlier ones remain applied, and false is returned.
	 */
	public Boolean execSQL(String[] sqls) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			if (db != null) {
				for (int i = 0; i < sqls.length; i++) {
					db.execSQL(sqls[i]);
				}

				db.close();
				return true;
			}

			return false;
		} catch (Exception ex) {
			if (db != null)
				db.close();
			return false;
		}
	}

	public Boolean execSQL(String sql) {
		SQLiteDatabase db = null;
		try {
			db = openDatabase();
			if (db != null) {
				db.execSQL(sql);
				db.close();
				return true;
			}

			return false;
		} catch (Exception ex) {
			if (db != null)
				db.close();
			return false;
		}
	}

	/**
	 * Opening succeeds only when the file exists or could be copied, so a true result also means
	 * the first-use copy has happened.
	 */
	public Boolean isDbReady() {
		SQLiteDatabase db = openDatabase();
		if (db != null) {
			db.close();
			return true;
		} else
			return false;
	}

	private void initialDatabase() {
		try {
			File databaseDir = new File(DATABASE_PATH);
			if (!databaseDir.exists()) {
				// mkdir creates only the last path level and its result is not checked; a failure
				// shows up when the output stream opens, and the catch below handles it.
				databaseDir.mkdir();
			}

			copyDataBase();
		} catch (Exception ex) {
			ex.printStackTrace();
			// a partial copy is removed so the next open copies again
			new File(DATABASE_PATH + "/" + DATABASE_FILENAME).delete();
		}
	}

	public SQLiteDatabase openDatabase() {
		SQLiteDatabase db = null;
		try {
			String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
			if (!(new File(databaseFilename)).exists()) {
				initialDatabase();
			}
			// Opened without creating, so a failed copy gives null rather than an empty database.
			db = SQLiteDatabase.openDatabase(databaseFilename, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return db;
	}

	/** Concatenates the raw resources dict1..dict3 into the database file. */
	private void copyDataBase() throws IOException {
		String outFileName = DATABASE_PATH + "/" + DATABASE_FILENAME;
		OutputStream databaseOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		try {
			for (int i = 0; i < 3; i++) {
				// Resource ids are computed as R.raw.dict1 plus i, so the parts are read at
				// dict1's id, then at that id plus one, then plus two.
				InputStream databaseInput = mContext.getResources()
						.openRawResource(R.raw.dict1 + i);
				try {
					// read returns -1 at end of stream, which ends the loop; each chunk is
					// appended, so the file's size becomes the sum of all three parts.
					while ((length = databaseInput.read(buffer)) > 0) {
						databaseOutput.write(buffer, 0, length);
						databaseOutput.flush();
					}
				} finally {
					databaseInput.close();
				}
			}
			databaseOutput.flush();
		} finally {
			databaseOutput.close();
		}
	}
}
