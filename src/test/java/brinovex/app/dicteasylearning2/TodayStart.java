/*
 * Launches the app as a launcher would and records what appears. The package manager must resolve
 * exactly one launcher activity, Today, which is then started with that intent on an app folder
 * without a database. Once the main looper settles, each row is printed, and the window, with any
 * showing alert dialog drawn over it, is saved as a PNG. The NATIVE graphics mode is what makes
 * the drawing produce real pixels.
 */
package brinovex.app.dicteasylearning2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start command (not part of the test suite): launches the launcher activity on a fresh
 * install as a device would, prints the rows it shows and saves the screen to target/today.png.
 * Run: mvn test -Dtest=TodayStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TodayStart {
	@Test
	public void start() throws Exception {
		// What an installer leaves: the app folder, no database yet (the bundled one is copied on start).
		File appDir = new File("/data/data/brinovex.app.dicteasylearning2");
		appDir.mkdirs();
		// Only the main database file is deleted here; unlike freshInstall, journal and WAL files
		// are left in place.
		new File(appDir, "databases/dictionary.db").delete();

		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(1, found.size());
		assertEquals(Today.class.getName(), found.get(0).activityInfo.name);
		// The class name and the new-task flag make the intent the same as one a home screen
		// sends.
		launcher.setClassName(pkg, found.get(0).activityInfo.name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// visible() attaches the window, so the views are laid out with a size to draw.
		Today today = Robolectric.buildActivity(Today.class, launcher).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();

		ListView lv = today.findViewById(R.id.list);
		// The row count leaves out header views, such as the pull header.
		System.out.println("Today (" + (lv.getCount() - lv.getHeaderViewsCount()) + " rows): word | pronunciation | meaning");
		for (int pos = lv.getHeaderViewsCount(); pos < lv.getCount(); pos++) {
			View row = lv.getAdapter().getView(pos, null, lv);
			System.out.println(text(row, R.id.strWord) + " | " + text(row, R.id.strPronounce) + " | " + text(row, R.id.strMean));
		}

		View screen = today.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		// A dialog has its own window, so drawing the activity's decor view does not include it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) { // the reload dialog, dimmed over the list as on a device
			View box = dialog.getWindow().getDecorView();
			canvas.drawColor(Color.argb(0x99, 0, 0, 0));
			// The dialog is centred on the screen: a 1080-wide screen and a 900-wide dialog give
			// an x offset of 90.
			canvas.translate((bitmap.getWidth() - box.getWidth()) / 2f, (bitmap.getHeight() - box.getHeight()) / 2f);
			box.draw(canvas);
		}
		// The folder comes from the build.dir property, and defaults to target relative to the
		// working directory.
		File png = new File(System.getProperty("build.dir", "target"), "today.png");
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	private static String text(View row, int id) {
		// Line breaks between meanings become " / " so each row prints on one line.
		return ((TextView) row.findViewById(id)).getText().toString().replace("\n", " / ");
	}
}
