/*
 * Checks how Today picks and counts rows, by setting Times with execSQL before launch and reading
 * the column back afterwards. getData(true) is private, so it is called by reflection. Each call
 * continues below the lowest Id loaded so far, so repeated calls walk downward and end empty, and,
 * as the final Times check shows, rows fetched that way are not counted.
 */
package brinovex.app.dicteasylearning2;

import static brinovex.app.dicteasylearning2.AppFixture.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** How Today reads its rows: older-page bounds, Times counting, empty pronunciation. */
@RunWith(RobolectricTestRunner.class)
public class TodayDataTest {
	@Before
	public void setUp() {
		freshInstall();
	}

	private static Today launch() {
		return Robolectric.buildActivity(Today.class).setup().get();
	}

	/** Ids of Today's getData(true), the older-page fetch that scrolling to the end runs. */
	private static String olderPageIds(Today today) {
		// The boolean true selects the older-page fetch; the id of each returned map is read back.
		List<Map<String, Object>> page = ReflectionHelpers.callInstanceMethod(today, "getData",
				ClassParameter.from(boolean.class, true));
		return page.stream().map(m -> m.get("id").toString()).collect(Collectors.joining(","));
	}

	@Test
	public void olderPageTakesNextTimesBelowLowestIdAtMostSevenWithoutCounting() {
		assertTrue(dbHelper().execSQL(new String[] { "update Dict set Times=1 where Class=0",
				"update Dict set Times=0 where Id between 12 and 18", "update Dict set Times=2 where Id=11" }));
		Today today = launch(); // first page: Ids 12..18 at Times 0, now 1

		// Times-1 rows below Id 12 are 10 down to 1; at most seven are taken, highest first,
		// giving 10..4.
		assertEquals("10,9,8,7,6,5,4", olderPageIds(today)); // Times 1, Id < 12, not 11 (Times 2) nor 19, 20
		assertEquals("3,2,1", olderPageIds(today)); // below the lowest Id seen so far
		assertEquals("", olderPageIds(today));
		// Only Ids 12..18 went from 0 to 1; the older pages changed nothing, so Id 11 keeps its 2.
		assertEquals("1,1,1,1,1,1,1,1,1,1,2,1,1,1,1,1,1,1,1,1", col("select Times from Dict where Class=0"));
	}

	@Test
	public void eachShownRowOfTheChosenClassCountsOnce() {
		// Class 3 is chosen through the AppConfig preference before launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", 0).edit()
				.putString("DictClassId", "3").commit();
		assertTrue(dbHelper().execSQL("update Dict set Times=4 where Id=28"));

		Today today = launch();

		assertEquals("ubiquitous,pragmatic,meticulous", words(today.lv));
		// Id 28 goes from 4 to 5 and the other two from 0 to 1; the sum of 7 = 1 + 5 + 1 shows no
		// row outside the class was counted.
		assertEquals("1,5,1", col("select Times from Dict where Class=3"));
		assertEquals("7", col("select sum(Times) from Dict"));
	}

	@Test
	public void emptyPronunciationIsKeptWithoutBrackets() {
		// With Ids 1..18 at Times 1, the first page starts with the rows still at 0.
		assertTrue(dbHelper().execSQL("update Dict set Times=1 where Id<19"));

		Today today = launch();

		// OK has an empty pronunciation and must show an empty field, not "[]".
		assertEquals("OK||int. all right\nadj. acceptable", row(today.lv, 1));
		assertEquals("aware|[əˈweə]|adj. knowing about something", row(today.lv, 2));
	}
}
