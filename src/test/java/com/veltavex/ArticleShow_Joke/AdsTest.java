/*
 * Drives the title list and the reading screen under Robolectric to check where the ad strip sits,
 * when its close button appears, and what closing it does. It also checks how points earned by
 * installing apps from the app list are counted and how they end the ads. Each test starts with
 * TestSupport.reset(). Installs are simulated by broadcasting ACTION_PACKAGE_ADDED and idling the
 * main looper. OnlineSettingsTest reuses startList and area.
 */
package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The ad, its close button, 清除广告 and the points earned from the app list. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Opens the title list after the main screen and waits for its first titles (and its ad). */
	static ActivityController<ArticleList> startList() {
		// setup() runs the list through create, start and resume. runUntil then waits for
		// myAdapter, the sign that the first titles are in. The controller is returned so callers
		// can pause and resume the screen.
		ActivityController<ArticleList> c = Robolectric.buildActivity(ArticleList.class,
				new Intent(RuntimeEnvironment.getApplication(), ArticleList.class)).setup();
		TestSupport.runUntil(() -> c.get().myAdapter != null);
		return c;
	}

	private static ShowArtContent startReading(ArticleList list) {
		// Rows of listTitle are maps, and their "id" value becomes the artid extra. The list must
		// hold at least one row, or get(0) throws.
		String artid = (String) list.listTitle.get(0).get("id");
		return Robolectric.buildActivity(ShowArtContent.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowArtContent.class).putExtra("artid", artid)).setup().get();
	}

	private void install(String packageName) {
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		// Idling runs the broadcast's delivery on the main looper before the caller reads the
		// latest toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The layout's ad area (adContainerTop or adContainerBottom) that holds the strip. */
	static int area(FrameLayout ad) {
		// The strip's parent is one of the two area containers, so its id tells which edge the
		// strip was placed at.
		return ((android.view.View) ad.getParent()).getId();
	}

	@Test
	public void adShowsAtItsEdgeAndCloseButtonComesAfterPageTurn() {
		TestSupport.startMain();
		ArticleList list = startList().get();
		FrameLayout ad = list.adContainer;
		assertEquals(R.id.adContainerTop, area(ad));
		// Before any page turn the container holds the strip alone.
		assertEquals(1, ad.getChildCount());

		list.nextPage();
		list.upPage();
		// Two turns still leave a single button at index 1, so the button is not added again on
		// each turn.
		assertEquals(2, ad.getChildCount()); // one close button per screen
		Button close = (Button) ad.getChildAt(1);
		assertEquals("关闭", close.getText().toString());
		close.performClick();
		// Closing hides the whole container and shows the text ShowArtContent.getTip() returns.
		assertEquals(android.view.View.GONE, ad.getVisibility());
		assertEquals(ShowArtContent.getTip(), ShadowToast.getTextOfLatestToast());

		// The reading screen takes the area from the settings; the button waits for showCloseADButton.
		Settings.ADArea = "bottom";
		Settings.EnableContentPage = false;
		// With showCloseADButton false, a turn leaves only the strip. Once it is true, the next
		// turn adds the button.
		Settings.showCloseADButton = false;
		ShowArtContent show = startReading(list);
		assertEquals(R.id.adContainerBottom, area(show.adContainer));
		show.findViewById(R.id.buttonNextArticle).performClick();
		assertEquals(1, show.adContainer.getChildCount());
		Settings.showCloseADButton = true;
		show.findViewById(R.id.buttonNextArticle).performClick();
		assertEquals(2, show.adContainer.getChildCount());
	}

	@Test
	public void installsFromTheAppListEarnPointsOnceAndEndTheAds() {
		PackageInfo old = new PackageInfo();
		old.packageName = "com.example.old";
		old.applicationInfo = new ApplicationInfo();
		old.applicationInfo.packageName = old.packageName;
		// The package is installed before the list opens, so its later ADDED broadcast must earn
		// nothing.
		shadowOf(app.getPackageManager()).installPackage(old);
		TestSupport.startMain();
		ActivityController<ArticleList> c = startList();
		ArticleList list = c.get();
		String pkg = app.getPackageName();

		list.LinearAD1.performClick(); // 清除广告
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping LinearAD1 stores the channel name under the package name plus "AppListChanel".
		// With no offers, the toast says there are no recommended apps.
		assertEquals("BaiTong", ShareCode.getShare(app, pkg + "AppListChanel"));
		assertEquals("暂无推荐应用", ShadowToast.getTextOfLatestToast());
		install("com.example.Game");
		assertEquals("成功获取100积分", ShadowToast.getTextOfLatestToast());
		// The test expects names compared without case: after com.example.Game, com.example.game
		// earns nothing.
		install("com.example.game");
		assertEquals("此应用已经安装过，不能得到积分", ShadowToast.getTextOfLatestToast());
		install("com.example.old"); // recorded at start
		assertEquals("此应用已经安装过，不能得到积分", ShadowToast.getTextOfLatestToast());
		// Three broadcasts, one award of 100.
		assertEquals(100, Settings.currentPoint(app));

		c.pause().resume(); // back from the list: the channel is cleared, the points line follows
		assertEquals("目前有100个积分", list.textBookMoney.getText().toString());
		install("com.example.other");
		// After the resume, installs no longer count until the list is opened again.
		assertEquals(100, Settings.currentPoint(app));

		// Opening the list from the banner counts installs again. The second 100 brings the total
		// to 200, which shows the permanent ad-removal toast.
		list.adContainer.getChildAt(0).performClick(); // the banner offers the same list
		install("com.example.other");
		c.pause().resume();
		assertEquals("目前有200个积分", list.textBookMoney.getText().toString());
		assertEquals("恭喜！您已永久清除广告，感谢您的支持！", ShadowToast.getTextOfLatestToast());
		// From then on the reader builds no ad container, so the field stays null.
		assertNull(startReading(list).adContainer);
	}
}
