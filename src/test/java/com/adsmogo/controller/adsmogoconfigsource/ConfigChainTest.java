package com.adsmogo.controller.adsmogoconfigsource;

import static com.adsmogo.MogoFixture.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.adsmogo.MogoFixture;
import com.adsmogo.MogoTestRunner;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.util.FileReadWrite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The config sources' fall-backs and the parse of bad configs. */
@RunWith(MogoTestRunner.class)
public class ConfigChainTest {

	private MogoStandInServer server;

	@Before
	public void setUp() {
		server = MogoFixture.setUp();
	}

	@After
	public void tearDown() {
		MogoFixture.tearDown();
	}

	/**
	 * The cache keys below are app id + adtype 2 + this code, so the code must match the one the
	 * layout's center gets.
	 */
	private static String countryCode() {
		return new AdsMogoConfigCenter(RuntimeEnvironment.getApplication(), APP_ID, 2, false).getCountryCode();
	}

	/** Normal mode: the ROM copy is posted, the server is asked with its timestamp and its config replaces it. */
	@Test
	public void normalRomHitAsksTheServerWhoseConfigReplacesIt() {
		String cn = countryCode();
		// The ROM copy's timestamp is what the /conf request must carry.
		FileReadWrite.writeConfigRomSource(RuntimeEnvironment.getApplication(), APP_ID, "2", cn,
				config("\"timestamp\":\"2026-11-01 08:00:00\"", ration("rom-domob", 29, 100, 1, "domob-key")));
		server.setConfig(APP_ID, config(EXTRA, ration("srv-domob", 29, 100, 1, "domob-key")));
		AdsMogoLayout layout = layout(startExample());
		awaitShown(1);
		assertTrue(logs().contains("rom is no null"));
		assertEquals("2026-11-01 08:00:00", requests("cfg.adnet.example", "/conf").get(0).param("timestamp"));
		// Only one entry: the server's config replaces the ROM copy rather than being added beside
		// it.
		assertEquals(1, layout.configCenter.adsMogoConfigDataList.size());
		assertEquals("srv-domob", AdsMogoConfigCenter.ramConfig.get(APP_ID + 2 + cn).getRationList().get(0).nid);
		// nids is sent as nid|type.
		assertEquals("srv-domob|29", awaitRequests("imp.adnet.example", "/stat", 1).get(0).param("nids"));
	}

	/** ["empty"], a non-200 answer or a config that does not parse: the offline asset is used, cached and saved. */
	@Test
	public void aServerWithoutAUsableConfigFallsBackToTheOfflineAsset() {
		String cn = countryCode();
		// The third answer is JSON cut short, so it does not parse.
		for (String answer : new String[] { "empty", "500", "{\"extra\":{}" }) {
			// Each answer runs on a fresh fixture, so the counts below are per answer.
			tearDown();
			setUp();
			if (answer.equals("empty")) {
				server.setEmpty(APP_ID);
			} else if (answer.equals("500")) {
				server.setStatus("/conf", 500);
			} else {
				server.setConfig(APP_ID, answer);
			}
			Activity activity = startExample();
			awaitShown(1);
			// Exactly one /conf request is made: a bad answer is not retried before the offline
			// file is read.
			assertEquals(answer, 1, count("read Offline File"));
			assertEquals(answer, 1, requests("cfg.adnet.example", "/conf").size());
			assertEquals(answer, "example-domob",
					AdsMogoConfigCenter.ramConfig.get(APP_ID + 2 + cn).getRationList().get(0).nid);
			assertEquals(answer, "example-adchina",
					FileReadWrite.readConfigRomSource(activity, APP_ID, "2", cn).getRationList().get(1).nid);
		}
	}

	/** Express mode: a memory hit ends the chain, the server is not asked. */
	@Test
	public void expressMemoryHitDoesNotAskTheServer() {
		String cn = countryCode();
		AdsMogoConfigCenter.ramConfig.put(APP_ID + 2 + cn,
				parse(config(EXTRA, ration("ram-domob", 29, 100, 1, "domob-key")), cn));
		Activity activity = start(Activity.class);
		// The last argument, true, selects express mode.
		activity.setContentView(new AdsMogoLayout(activity, APP_ID, 2, true));
		awaitShown(1);
		assertTrue(logs().contains("ram is not null"));
		// This pause gives a late /conf request time to be recorded before the check that there
		// was none.
		settle(300);
		assertTrue(requests("cfg.adnet.example", "/conf").isEmpty());
		assertEquals("ram-domob|29", awaitRequests("imp.adnet.example", "/stat", 1).get(0).param("nids"));
	}

	/** Bad JSON, no "extra", no "rations" array or a ration without type: null; a bad ROM copy reads as none. */
	@Test
	public void aBadConfigParsesToNull() {
		String ration = ration("n", 29, 1, 1, "k");
		// Each string lacks one thing the parser needs: valid JSON, extra, a rations array, or a
		// ration type.
		for (String bad : new String[] { "not json", "{\"rations\":[" + ration + "]}", "{\"extra\":{}}",
				"{\"extra\":{},\"rations\":{}}", "{\"extra\":{},\"rations\":[{\"nid\":\"n\"}]}" }) {
			assertNull(bad, AdsMogoAnalysisJson.parseConfigurationString(bad, "cn"));
		}
		// A ROM file cut short must read as null.
		FileReadWrite.writeConfigRomSource(RuntimeEnvironment.getApplication(), "bad-app", "2", "cn", "{\"extra\":");
		assertNull(FileReadWrite.readConfigRomSource(RuntimeEnvironment.getApplication(), "bad-app", "2", "cn"));
	}
}
