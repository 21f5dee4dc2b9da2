/*
 * Covers what MainActivity does at start. The grid shows seven tiles with category icons. A stored
 * bookmark leads through a dialog to the list page holding the joke and then to the joke itself. A
 * databases path blocked by a plain file makes the database copy fail, which shows an error and
 * the entry area. The back key must be pressed twice within about a second to finish. Each test
 * resets the static state and starts through TestSupport.startMain, which waits for the worker
 * threads.
 */
package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The start (tiles, bookmark), the database copy failing, and back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The context used to write the bookmark values; stored values are kept per IMEI, as noted
	 * below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void gridShowsFourFixedTilesAndOnePerCategory() {
		MainActivity main = TestSupport.startMain().get();
		GridView grid = main.findViewById(R.id.gridview);
		// Four fixed tiles come first, then one tile per category.
		String[] texts = { "全部笑话", "随机阅读", "我的收藏", "精品推荐", "校园笑话", "家庭笑话", "动物笑话" };
		assertEquals(texts.length, grid.getAdapter().getCount());
		for (int i = 0; i < texts.length; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			String shown = ((TextView) tile.findViewById(R.id.ItemText)).getText().toString();
			System.out.println("main screen tile " + (i + 1) + ": " + shown); // what the README's start command prints
			assertEquals(texts[i], shown);
			if (i >= 4) // category icons are looked up by name: xiao1, xiao2, xiao3
				assertEquals(main.getResources().getIdentifier("xiao" + (i - 3), "drawable", main.getPackageName()),
						shadowOf(((ImageView) tile.findViewById(R.id.ItemImage)).getDrawable()).getCreatedFromResId());
		}
		// LinearEnter stays hidden when the database opened; the failure test below expects it
		// visible.
		assertEquals(View.GONE, main.findViewById(R.id.LinearEnter).getVisibility());
	}

	@Test
	public void storedBookmarkOpensTheListAtItsPageAndThenTheJoke() {
		Settings.IMEI = "000000000000000"; // what getBaseInfo falls back to; stored values are kept per IMEI
		// Joke 35 with type -1 is stored as the bookmark before the start, which makes main ask
		// whether to go to it.
		ShareCode.setShare(app, "bookmark_artID", "35");
		ShareCode.setShare(app, "bookmark_artTypeID", "-1");
		MainActivity main = TestSupport.startMain().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("转到书签提示", shadowOf(dialog).getTitle().toString());
		// Confirming the dialog starts the list screen once the looper runs the posted work.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent listIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleList.class.getName(), listIntent.getComponent().getClassName());
		ArticleList list = Robolectric.buildActivity(ArticleList.class, listIntent).setup().get();
		TestSupport.runUntil(() -> list.ListViewArtTitle.getAdapter() != null);
		assertEquals("2", ((EditText) list.findViewById(R.id.editTextPageNum)).getText().toString()); // joke 35 is on page 2
		// The page holds 12 titles.
		assertEquals(12, list.ListViewArtTitle.getAdapter().getCount());
		// Once loaded, the list starts the joke screen for the bookmarked id without a further
		// tap.
		Intent jokeIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowArtContent.class.getName(), jokeIntent.getComponent().getClassName());
		assertEquals("35", jokeIntent.getStringExtra("artid"));
	}

	@Test
	public void failedDatabaseCopyShowsTheErrorAndTheEntryScreen() throws Exception {
		// a plain file where the databases folder belongs: the copy cannot be written
		File appData = new File(Environment.getDataDirectory(), "data/" + app.getPackageName());
		assertTrue(appData.mkdirs());
		assertTrue(new File(appData, "databases").createNewFile());
		MainActivity main = TestSupport.startMain().get();
		// After the failed copy, DBPath is still empty.
		assertEquals("", Settings.DBPath);
		assertEquals("读取数据库失败，请退出", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.LinearEnter).getVisibility());
	}

	@Test
	public void backTwiceWithinASecondExitsOnceOnlyWarns() {
		MainActivity main = TestSupport.startMain().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only shows a warning toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// Moves the main looper's clock forward by 1.1 s, past the one-second window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		TestSupport.runUntil(() -> !main.exit.isExit()); // the one-second window has closed
		// Once the window has closed, a press warns again instead of exiting; only the press right
		// after that finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
