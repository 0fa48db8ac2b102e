/*
 * Checks the URLs and signature headers that AdsCountService sends: an impression via countRIB to
 * /stat with header mogostat, and a click via countClick to /click with header c. Each expected
 * header is recomputed as a SHA-1 over the raw field values joined in a fixed order, with
 * ACCESS_KEY appended. Any change to field order, case or the set of fields therefore breaks the
 * match.
 */
package com.adsmogo.controller.count;

import static com.adsmogo.MogoFixture.*;
import static org.junit.Assert.*;

import com.adsmogo.MogoFixture;
import com.adsmogo.MogoTestRunner;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.standin.MogoStandInServer;
import com.adsmogo.standin.MogoStandInServer.Request;
import com.adsmogo.util.GetUserInfo;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The impression (countRIB) and click (countClick) requests: lowercased URLs and SHA-1 signature headers. */
@RunWith(MogoTestRunner.class)
public class AdsCountServiceTest {

	/**
	 * Appended to every signed text; it must equal the key the service signs with.
	 */
	private static final String ACCESS_KEY = "YOUR_ACCESS_KEY";

	private MogoStandInServer server;

	@Before
	public void setUp() {
		server = MogoFixture.setUp();
	}

	@After
	public void tearDown() {
		MogoFixture.tearDown();
	}

	private static String sha1(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		// Sign 1 keeps the number positive and %040x pads it to 40 lowercase hex digits, so a
		// digest starting with zero bytes keeps its leading zeros.
		return String.format("%040x", new BigInteger(1, digest));
	}

	@Test
	public void countRibSendsTheLowercasedFieldsAndSignsThemInMogostat() throws Exception {
		AdsCount count = new AdsCount();
		count.getNidAndType().put("29", "N1|29");
		// This empty entry adds nothing to nids, which holds only n1|29.
		count.getNidAndType().put("21", "");
		count.setAid("Cnt-App");
		count.setCn("CN");
		count.setUuid("U1");
		count.setAdtype("2");
		count.setLc("Guangdong,Shenzhen");
		count.setDev("Robo Phone");
		count.setUv("1.0");
		count.setBk("0");
		count.setV("294");
		count.setVr("1.2.1");
		new AdsCountService().countRIB(count);
		Request stat = requests("imp.adnet.example", "/stat").get(0);
		// The whole URL is lowercased after encoding, so the escapes read %2c and %7c and the
		// space is sent as +.
		assertEquals("/stat?aid=cnt-app&cn=cn&uid=u1&at=2&lc=guangdong%2cshenzhen&dev=robo+phone&uv=1.0"
				+ "&nids=n1%7c29&bk=0&v=294&vr=1.2.1", stat.path);
		// The signature covers the unencoded lowercased values in the order aid, cn, uid, at, lc,
		// dev, uv, vr, nids, bk, v, with no separators.
		assertEquals(sha1("cnt-appcnu12guangdong,shenzhenrobo phone1.01.2.1n1|290294" + ACCESS_KEY),
				stat.header("mogostat"));

		server.clear();
		// A null lc is sent as an empty parameter and drops out of the signed text.
		count.setLc(null);
		new AdsCountService().countRIB(count);
		stat = requests("imp.adnet.example", "/stat").get(0);
		assertEquals("", stat.param("lc"));
		assertEquals(sha1("cnt-appcnu12robo phone1.01.2.1n1|290294" + ACCESS_KEY), stat.header("mogostat"));
	}

	@Test
	public void countClickSendsTheRationWithAdid6ForFullScreenAndSignsItInC() throws Exception {
		// Ad type 128 is the full-screen case, which sends adid=6.
		AdsMogoLayout layout = quietLayout("clk-app", 128, null);
		layout.configCenter.adsMogoConfigDataList.postConfigData(
				parse(config(EXTRA, ration("Nid-A", 29, 1, 1, "k")), "CN"));
		Ration ration = new Ration();
		ration.nid = "Nid-A";
		ration.type = 29;
		// The tag is appended to the URL as is and then lowercased with the rest.
		ration.tag = "&tg=X";
		new AdsCountService().countClick(layout, ration);
		String uid = GetUserInfo.getDeviceID(layout.activityReference.get());
		Request click = requests("imp.adnet.example", "/click").get(0);
		assertEquals("/click?aid=clk-app&ver=294&nid=nid-a&type=29&uid=" + uid + "&adid=6&cn=cn&tg=x", click.path);
		// Signed text is cn, aid, nid, type, adid and uid, lowercased before the key is appended,
		// so the key keeps its case.
		assertEquals(sha1(("CNclk-appNid-A296" + uid).toLowerCase() + ACCESS_KEY), click.header("c"));
	}
}
