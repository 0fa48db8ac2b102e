/*
 * Tests the Today screen on the bundled database: the first page, the reload dialog,
 * pull-to-refresh, loading at the end of the list and teardown. Each launch idles the main looper
 * so posted work has run before the checks. Background loads are awaited with waitFor, which idles
 * the looper between polls so that results posted back to the main thread are delivered. Expected
 * words and Times columns come from the bundled rows.
 */
package brinovex.app.dicteasylearning2;

import static brinovex.app.dicteasylearning2.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The Today screen on the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class TodayTest {
	@Before
	public void setUp() {
		freshInstall();
	}

	private static Today launch() {
		Today today = Robolectric.buildActivity(Today.class).setup().get();
		idle();
		return today;
	}

	@Test
	public void showsFirstSevenLeastShownWordsAndCountsThem() {
		Today today = launch();

		// The first page is the seven rows still at Times 0 in Id order, Ids 1..7; each becomes 1,
		// and a sum of 7 shows no other row was counted.
		assertEquals("abandon,ability,absent,accept,accident,achieve,active", words(today.lv));
		assertEquals("abandon|[əˈbændən]|v. to leave behind\nn. freedom from restraint", row(today.lv, 1));
		assertEquals("font/segoeui.ttf", font((TextView) today.lv.getChildAt(1).findViewById(R.id.strPronounce)));
		assertEquals("1,2,3,4,5,6,7", col("select Id from Dict where Times=1"));
		assertEquals("7", col("select sum(Times) from Dict"));
	}

	@Test
	public void reloadDialogOkLoadsTheFirstPageAgain() {
		Today today = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertTrue(dialog.isShowing());
		assertEquals("Attention", shadowOf(dialog).getTitle().toString());
		assertEquals("Load today's words again?", shadowOf(dialog).getMessage().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// OK loads the next seven least-shown rows, Ids 8..14, so Class 0 ends with fourteen ones
		// and six zeros.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("admire,advice,afford,agree,allow,ancient,anxious", words(today.lv));
		assertEquals("1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,0,0,0,0,0", col("select Times from Dict where Class=0"));
	}

	@Test
	public void pullingDownRunsGetDataTaskAndPutsNextWordsOnTop() throws Exception {
		Today today = launch();
		PullToRefreshListView lv = (PullToRefreshListView) today.lv;
		TextView label = lv.findViewById(R.id.pull_to_refresh_text);
		// The move ends twice the header's height plus 40 below the touch, far enough for the
		// label to switch; a 60 px header gives y = 5 + 2 * 100 = 205.
		float y = 5 + 2 * (lv.getChildAt(0).getHeight() + 40);
		long t = SystemClock.uptimeMillis();

		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y, 0));
		assertEquals("Release to refresh...", label.getText().toString());
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y, 0));
		// 14 is the seven rows already shown plus the seven fetched.
		waitFor(() -> today.listData.size() == 14);
		idle();

		assertEquals("admire,advice,afford,agree,allow,ancient,anxious,"
				+ "abandon,ability,absent,accept,accident,achieve,active", words(lv));
		// 15 is the 14 rows plus the pull header.
		assertEquals(15, lv.getCount());
		assertEquals("admire", text(lv.getChildAt(1), R.id.strWord)); // the list redrew: the adapter was told
		assertEquals("Pull to refresh...", label.getText().toString());
	}

	/** Scrolls the list to its end and reports a drag that stops, as the list does after a fling. */
	private static void scrollToEndAndStop(ListView lv) {
		// setSelection to the last position brings the end of the list into view.
		lv.setSelection(lv.getCount() - 1);
		idle(); // the layout pass calls onScroll with the visible range
		// TOUCH_SCROLL then IDLE is the state sequence reported when a drag stops; the method is
		// private in AbsListView, so it is called by reflection.
		for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE })
			ReflectionHelpers.callInstanceMethod(AbsListView.class, lv, "reportScrollStateChange",
					ClassParameter.from(int.class, state));
	}

	@Test
	public void scrollingToTheEndLoadsTheOlderPage() throws Exception {
		// Ids 1..3 at Times 1 make the first page Ids 4..10 and leave only Ids 3..1 for the older
		// page.
		assertTrue(dbHelper().execSQL("update Dict set Times=1 where Id<4"));
		Today today = launch(); // Ids 4..10; the older page is Times 1 below Id 4
		// The wrapper checks that new rows are added on the main thread.
		today.listData = new ArrayList<Map<String, Object>>(today.listData) {
			public boolean addAll(Collection<? extends Map<String, Object>> c) {
				assertSame(Looper.getMainLooper(), Looper.myLooper()); // the list view reads it there
				return super.addAll(c);
			}
		};

		scrollToEndAndStop(today.lv);
		// Dialog id 0 is the loading dialog.
		ProgressDialog loading = (ProgressDialog) shadowOf(today).getDialogById(0);
		assertTrue(loading.isShowing());
		assertEquals("Loading...", shadowOf(loading).getMessage().toString());
		waitFor(() -> ShadowToast.getLatestToast() != null);

		assertNull(shadowOf(today).getDialogById(0)); // removed (Robolectric's removeDialog does not dismiss)
		assertEquals("Older words loaded", ShadowToast.getTextOfLatestToast());
		// First page accept..afford (Ids 4..10), then the older rows appended highest Id first:
		// absent, ability, abandon.
		assertEquals("accept,accident,achieve,active,admire,advice,afford,absent,ability,abandon", words(today.lv));

		ShadowToast.reset();
		scrollToEndAndStop(today.lv);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// Nothing lies below Id 1, so no rows are added and the count stays 11, ten rows plus the
		// header.
		assertEquals("No older words", ShadowToast.getTextOfLatestToast());
		assertEquals(11, today.lv.getCount());
	}

	@Test
	public void destroyClosesTheDatabaseAndRecyclesKuguo() {
		ActivityController<Today> controller = Robolectric.buildActivity(Today.class).setup();
		Today today = controller.get();

		controller.pause().stop().destroy();

		// Destroy must close the activity's database handle.
		assertFalse(today.db.isOpen());
		// The first log line under this tag must be at INFO level and name the app's package.
		ShadowLog.LogItem log = ShadowLog.getLogsForTag("KuguoAdsManager").get(0);
		assertEquals(Log.INFO, log.type);
		assertEquals("recycle brinovex.app.dicteasylearning2", log.msg);
	}
}
