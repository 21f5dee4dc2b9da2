/*
 * Checks that the parameters in MobclickAgent.onlineParams are applied when MainActivity starts.
 * They cover a notice toast, the no-ad device lists, the per-version switch for the offer button,
 * and the ad area per package name. The device id ending 57 is set in setUp so the lists can match
 * it. The one test starts the main screen three times with changed parameters and reopens the
 * title list to see the effect.
 */
package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The online settings read at start (MainActivity message 2). */
@RunWith(RobolectricTestRunner.class)
public class OnlineSettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000057");
	}

	@Test
	public void onlineSettingsApplyAtStart() {
		Map<String, String> params = MobclickAgent.onlineParams;
		params.put("在线提示信息", "今日公告");
		params.put("NOAdIMEI", JMJM.encrypt("123456,0057-1")); // IMEI-versionCode ends with it
		// Entries are split by full-width commas, and the test expects the Default entry's false
		// to turn the offer button off.
		params.put("通过版本和渠道控制是否显示积分墙", "other-1.0-true，Default-1.0-false");
		params.put("ADAreaByPackageName", "com.example.other-top," + app.getPackageName() + "-bottom");
		TestSupport.startMain();
		String givePoint = app.getPackageName() + "_givePoint";
		assertTrue(ShadowToast.showedToast("今日公告"));
		// The match stores "9988" under the package name plus "_givePoint"; the list then has no
		// ad container and hides LinearAD1.
		assertEquals("9988", ShareCode.getShare(app, givePoint));
		assertFalse(Settings.showOfferButton);
		ArticleList list = AdsTest.startList().get();
		assertNull(list.adContainer);
		assertEquals(View.GONE, list.LinearAD1.getVisibility());

		// Off the list (other version, other device): the mark goes and the ad comes back at the bottom.
		params.put("NOAdIMEI", JMJM.encrypt("0057-2,0058-1"));
		params.put("NOAdIMEI_Ex", JMJM.encrypt("86000000000005,0057-2.0"));
		TestSupport.startMain();
		// Neither list matches this device and version now, so the stored value is emptied.
		assertEquals("", ShareCode.getShare(app, givePoint));
		FrameLayout ad = AdsTest.startList().get().adContainer;
		assertEquals(R.id.adContainerBottom, AdsTest.area(ad));

		// A build without the channel meta-data skips the channel list and still reads the rest.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		Settings.ADArea = "top";
		TestSupport.startMain();
		// With metaData null the start still reads ADAreaByPackageName, which puts the area back
		// to bottom.
		assertEquals("bottom", Settings.ADArea);
	}
}
