/*
 * Sets the version the fake update service publishes, starts MainActivity and runs the check from
 * its menu. An equal version gives a toast saying the app is current, while a higher one gives a
 * dialog that names the new version.
 */
package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.umeng.update.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check from the menu reports the update service's answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private static void checkFromMenu(MainActivity main) {
		main.onOptionsItemSelected(new RoboMenuItem(2)); // 检查更新
		// Lets the check's toasts and dialog appear before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateCheckReportsNoNewerVersion() {
		UpdateService.publishedVersionCode = 1; // the installed versionCode
		UpdateService.publishedVersionName = "1.0";
		MainActivity main = TestSupport.startMain().get();
		assertFalse(ShadowToast.showedToast("当前已是最新版本")); // the start-up check stays silent
		checkFromMenu(main);
		assertTrue(ShadowToast.showedToast("正在检查更新，请稍候……"));
		assertTrue(ShadowToast.showedToast("当前已是最新版本"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // nothing newer is offered
	}

	@Test
	public void updateCheckOffersAHigherPublishedVersion() {
		// Version code 2 is above the installed 1, so the check offers it.
		UpdateService.publishedVersionCode = 2;
		UpdateService.publishedVersionName = "2.0";
		MainActivity main = TestSupport.startMain().get();
		checkFromMenu(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("新版本v2.0已发布，请到应用市场更新。",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Offering the update replaces the up-to-date toast.
		assertFalse(ShadowToast.showedToast("当前已是最新版本"));
	}
}
