package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the update check from the menu reports the update service's answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void updateCheckReportsNoNewerVersion() {
		MainActivity main = TestSupport.startMain().get();
		assertFalse(ShadowToast.showedToast("当前已是最新版本")); // the start-up check stays silent
		main.onOptionsItemSelected(new RoboMenuItem(2)); // 检查更新
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("正在检查更新，请稍候……"));
		assertTrue(ShadowToast.showedToast("当前已是最新版本"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // nothing newer is offered
	}
}
