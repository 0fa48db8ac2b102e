/*
 * Checks how RationManager picks rations from a config posted into a fresh AdsMogoConfigCenter.
 * `manager` builds that center and its RationManager. Each test then calls getNextRation(true) to
 * begin a round and getNextRation(false) to ask for the next ration after a failure, comparing the
 * nid of each pick.
 */
package com.adsmogo.controller;

import static com.adsmogo.MogoFixture.*;
import static org.junit.Assert.*;

import com.adsmogo.MogoTestRunner;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.model.obj.Ration;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** RationManager's choices: ad-first, weight, priority after a failure, click optimisation, none left. */
@RunWith(MogoTestRunner.class)
public class RationManagerTest {

	/**
	 * In these tests the third and fourth arguments of ration act as weight and priority, and
	 * extra is added to the config's extra object.
	 */
	private static RationManager manager(String extra, String... rations) {
		AdsMogoConfigCenter center = new AdsMogoConfigCenter(RuntimeEnvironment.getApplication(), "rm-app", 2, false);
		// The config is parsed with country code "cn" and posted into the center's data list,
		// which is what RationManager reads.
		center.adsMogoConfigDataList.postConfigData(parse(config(extra, rations), "cn"));
		return new RationManager(center);
	}

	/**
	 * Maps a missing ration to null, so assertNull and assertEquals can compare the result
	 * directly.
	 */
	private static String nid(Ration ration) {
		return ration == null ? null : ration.nid;
	}

	@Test
	public void adFirstIsAskedFirstThenTheOthersByWeightThenByPriorityThenNone() {
		// Repeated because the order of the weighted picks is random; the adFirst ration is still
		// picked first although its weight is 0, since adFirst 21 matches its type.
		for (int i = 0; i < 20; i++) {
			RationManager m = manager(EXTRA + ",\"adFirst\":21", ration("a", 29, 100, 1, "k"),
					ration("adf", 21, 0, 2, "k"), ration("c", 7, 50, 3, "k"));
			assertEquals("adf", nid(m.getNextRation(true)));
			// Compared as a set because a (weight 100) and c (weight 50) may come in either order.
			assertEquals(new HashSet<String>(Arrays.asList("a", "c")),
					new HashSet<String>(Arrays.asList(nid(m.getNextRation(false)), nid(m.getNextRation(false)))));
			assertNull(m.getNextRation(false));
		}
	}

	@Test
	public void weightSetsHowOftenARationIsPicked() {
		RationManager m = manager(EXTRA, ration("three", 29, 75, 1, "k"), ration("one", 21, 25, 2, "k"),
				ration("never", 7, 0, 3, "k"));
		int three = 0;
		for (int i = 0; i < 4000; i++) {
			String nid = nid(m.getNextRation(true));
			assertNotEquals("never", nid);
			three += "three".equals(nid) ? 1 : 0;
		}
		// Over 4000 picks the spread of a 0.75 share is about 0.0068, so 0.04 leaves nearly six
		// times that margin.
		assertEquals(0.75, three / 4000.0, 0.04);
	}

	@Test
	public void afterAFailureTheOtherTypesFollowByPriorityUntilNoneIsLeft() {
		// same-type shares w's type 29 and is skipped after w fails, even with the lowest priority
		// 0; p1 and p3 then follow in ascending priority.
		RationManager m = manager(EXTRA, ration("w", 29, 100, 2, "k"), ration("same-type", 29, 0, 0, "k"),
				ration("p1", 21, 0, 1, "k"), ration("p3", 7, 0, 3, "k"));
		assertEquals("w", nid(m.getNextRation(true)));
		assertEquals("p1", nid(m.getNextRation(false)));
		assertEquals("p3", nid(m.getNextRation(false)));
		assertNull(m.getNextRation(false));
		// A config with no rations gives null, as does a center that was never given a config.
		assertNull(manager(EXTRA).getNextRation(true));
		assertNull(new RationManager(new AdsMogoConfigCenter(RuntimeEnvironment.getApplication(), "none", 2, false)).getNextRation(true));
	}

	@Test
	public void clickOptimisationPutsTheTypeJustShownLast() {
		String a = ration("a", 29, 100, 1, "k");
		String b = ration("b", 21, 0, 2, "k");
		RationManager optimised = manager(EXTRA + ",\"improveClick\":1", a, b);
		// With improveClick the type just shown goes last, so b (weight 0) comes next and the
		// picks alternate.
		assertEquals("a", nid(optimised.getNextRation(true)));
		assertEquals("b", nid(optimised.getNextRation(true)));
		assertEquals("a", nid(optimised.getNextRation(true)));

		RationManager plain = manager(EXTRA, a, b);
		// Without it, a wins every weighted pick.
		assertEquals("a", nid(plain.getNextRation(true)));
		assertEquals("a", nid(plain.getNextRation(true)));
	}
}
