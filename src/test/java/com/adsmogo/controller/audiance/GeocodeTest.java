/*
 * Checks the cn, lc and ll parameters that AdsMogoAudiance.sendAudiance puts on its audience
 * request when the config has locationOn. It covers three cases: no known location, a network
 * location geocoded to a country, and a geocode answer with no results. `send` clears the recorded
 * requests first, so get(0) is always this call's request.
 */
package com.adsmogo.controller.audiance;

import static com.adsmogo.MogoFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.adsmogo.MogoFixture;
import com.adsmogo.MogoTestRunner;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.standin.MogoStandInServer.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** sendAudiance's geocoding with locationOn: which parts of the answer set the country code and the city. */
@RunWith(MogoTestRunner.class)
public class GeocodeTest {

	/**
	 * Host plus path without the query, the key form that setBody matches.
	 */
	private static final String GEOCODE = "maps.google.com/maps/api/geocode/json";

	private MogoStandInServer server;

	@Before
	public void setUp() {
		server = MogoFixture.setUp();
	}

	@After
	public void tearDown() {
		MogoFixture.tearDown();
	}

	private static String component(String name, String shortName, String... types) {
		// One address component with its types as a JSON array, e.g. types "country","political"
		// gives ["country","political"].
		return "{\"long_name\":\"" + name + "\",\"short_name\":\"" + shortName + "\",\"types\":[\"" + String.join("\",\"", types) + "\"]}";
	}

	private Request send(AdsMogoLayout layout) {
		server.clear();
		new AdsMogoAudiance(layout).sendAudiance();
		return requests("cfg.adnet.example", "/Audiance.ashx").get(0);
	}

	@Test
	public void partialOrEmptyAnswersChangeOnlyWhatTheyHold() {
		AdsMogoLayout layout = quietLayout("geo-app", 2, config(EXTRA + ",\"locationOn\":1", ration("n", 29, 1, 1, "k")));
		// Set to "us" first, so the "jp" checked later shows that the geocode answer replaced it.
		layout.configCenter.setCountryCode("us");
		Request audience = send(layout);
		// With no last-known location both lc and ll are empty, and no geocode request is made at
		// all.
		assertEquals("|", audience.param("lc") + "|" + audience.param("ll"));
		assertTrue(requests("maps.google.com", null).isEmpty());

		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(35.5);
		network.setLongitude(139.75);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		// Only the country component's short name is used, lowercased to "jp". The level-1 area
		// leaves lc empty and the city name null.
		server.setBody(GEOCODE, "{\"status\":\"OK\",\"results\":[{\"address_components\":["
				+ component("Tokyo", "Tokyo", "administrative_area_level_1", "political")
				+ "," + component("Japan", "JP", "country", "political") + "]}]}");
		audience = send(layout);
		// The location is sent to the geocoder as "lat,lng".
		assertEquals("35.5,139.75", requests("maps.google.com", null).get(0).param("latlng"));
		assertEquals("jp||35.5,139.75", audience.param("cn") + "|" + audience.param("lc") + "|" + audience.param("ll"));
		assertNull(layout.configCenter.getCityName());

		// A ZERO_RESULTS answer changes nothing: both the earlier country and this city name stay
		// on the request.
		layout.configCenter.setCityName("\u5e7f\u4e1c,\u6df1\u5733");
		server.setBody(GEOCODE, "{\"status\":\"ZERO_RESULTS\",\"results\":[]}");
		audience = send(layout);
		assertEquals("jp|\u5e7f\u4e1c,\u6df1\u5733", audience.param("cn") + "|" + audience.param("lc"));
	}
}
