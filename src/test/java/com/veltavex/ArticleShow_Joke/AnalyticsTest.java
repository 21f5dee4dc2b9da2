/*
 * Checks the analytics events MainActivity sends at start-up. MobclickAgent.events is the recorded
 * list of event name and argument map, and MobclickAgent.resumed is the screen last reported
 * resumed. The first event's name and key follow the IMEI's last characters. A second event
 * follows when the points stored for that IMEI are 200 or 250, and none when nothing is stored.
 */
package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The start-up events grouped by the IMEI ending, the 200-points event, resume/pause. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private void givePoints(String imei, int points) {
		Settings.IMEI = imei; // the stored values are kept per IMEI
		ShareCode.setShare(app, app.getPackageName() + "_BaiTong", points);
	}

	/** Checks event i: its name and its single argument's key; the value starts with the short package name and IMEI. */
	private static void assertEvent(int i, String name, String key, String imei) {
		// Each event is an entry of name to argument map. Only the map's first key is checked,
		// because each event carries one argument.
		Map.Entry<String, Map<String, String>> e = MobclickAgent.events.get(i);
		assertEquals(name, e.getKey());
		assertEquals(key, e.getValue().keySet().iterator().next());
		assertTrue(e.getValue().get(key).startsWith("ArticleShow_Joke_" + imei + "_"));
	}

	@Test
	public void startUpSendsEventsAndScreensReportResumeAndPause() {
		// The TelephonyManager shadow reports this device id, the same IMEI the points are stored
		// under.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000057");
		givePoints("860000000000057", 200);
		ActivityController<MainActivity> main = TestSupport.startMain();
		assertEquals(2, MobclickAgent.events.size());
		assertEvent(0, "User-7", "IMEI-End2_57", "860000000000057");
		assertEvent(1, "PointOver200Default", "IMEIEnd_67", "860000000000057");
		// The value ends with the stored count, 200.
		assertEquals("ArticleShow_Joke_860000000000057_200", MobclickAgent.events.get(1).getValue().get("IMEIEnd_67"));
		assertSame(main.get(), MobclickAgent.resumed);
		main.pause();
		// The screen is reported on resume and cleared on pause.
		assertNull(MobclickAgent.resumed);
	}

	@Test
	public void imeiEndingsFallIntoTheirGroups() {
		// uploadUmengEvent takes an Activity, so a bare one is built without running its
		// lifecycle.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Ending 97 uses the End2Not12345678 key under User-7, while 10 gets its own key under
		// User-0. The endings H, k and # all fall under User-Other with the keys efgh, hijk and
		// Other.
		String[][] cases = { // IMEI, first event, its key
				{ "860000000000097", "User-7", "IMEI-End2_End2Not12345678" },
				{ "860000000000010", "User-0", "IMEI-End2_10" },
				{ "86000000000000H", "User-Other", "IMEI-End2_efgh" },
				{ "86000000000000k", "User-Other", "IMEI-End2_hijk" },
				{ "86000000000000#", "User-Other", "IMEI-End2_Other" } };
		for (String[] c : cases) {
			Settings.IMEI = c[0];
			// Cleared before each call, so event 0 is the one this call sent.
			MobclickAgent.events.clear();
			MainActivity.uploadUmengEvent(activity);
			assertEquals(1, MobclickAgent.events.size()); // no points, no second event
			assertEvent(0, c[1], c[2], c[0]);
		}
		givePoints("86000000000000x", 250);
		MobclickAgent.events.clear();
		MainActivity.uploadUmengEvent(activity);
		// With 250 points the second event still appears for an ending outside the groups, under
		// the key IMEIEnd_Other.
		assertEvent(1, "PointOver200Default", "IMEIEnd_Other", "86000000000000x");
	}
}
