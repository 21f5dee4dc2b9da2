/*
 * Exercises OnLine_HahaMx_Main against a local HttpServer from HahaMxServer, started on port 80
 * before each test and stopped after it. Each joke becomes a child of jokeLayout whose view id is
 * the joke's number, so tests reach a joke's tag, vote and message views through findViewById.
 * Loading is asynchronous. start() waits until the progress dialog closes, and later pages are
 * requested by scrolling to the bottom and waiting for the loading flag to drop. The tests cover
 * network failure and retry, votes, long-press copy, the looks menu and its stored colours and
 * picture, and cached pictures.
 */
package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import haha.HahaMxServer;

/** The online list fetched from the site's stand-in (3 jokes a page, 1001..1005). */
@RunWith(RobolectricTestRunner.class)
public class OnLineHahaMxTest {

	/**
	 * The toast the screen shows when a request fails.
	 */
	static final String NET_FAILED = "网络连接失败，请稍后再试";
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Every test gets a fresh server. Tests that stop it part-way restart it themselves, and
		// tearDown stops whichever instance the field holds last.
		server = HahaMxServer.start(80);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Builds and resumes the screen without waiting, so the first page may still be loading when
	 * this returns.
	 */
	private static OnLine_HahaMx_Main create() {
		return Robolectric.buildActivity(OnLine_HahaMx_Main.class,
				new Intent(RuntimeEnvironment.getApplication(), OnLine_HahaMx_Main.class)).setup().get();
	}

	private static OnLine_HahaMx_Main start() {
		OnLine_HahaMx_Main act = create();
		// The dialog closes when the first load ends, whether it succeeded or failed; the
		// server-down test relies on that.
		TestSupport.runUntil(() -> !act.progressDialog.isShowing());
		return act;
	}

	private static void scrollToBottom(OnLine_HahaMx_Main act) {
		act.scrollView.scrollTo(0, act.jokeLayout.getHeight());
		// The touch-up after the scroll is what sets off the next-page request in these tests.
		act.scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String text(OnLine_HahaMx_Main act, int jokeID, int viewID) {
		// trim keeps surrounding whitespace in the views out of the comparison.
		return ((TextView) act.findViewById(jokeID).findViewById(viewID)).getText().toString().trim();
	}

	private static String ids(OnLine_HahaMx_Main act) {
		String s = "";
		// Child ids in layout order, space separated, for example "1001 1002 1003".
		for (int i = 0; i < act.jokeLayout.getChildCount(); i++) s += act.jokeLayout.getChildAt(i).getId() + " ";
		return s.trim();
	}

	@Test
	public void startedByIntent_listsTheFirstPage() {
		OnLine_HahaMx_Main act = start();
		assertEquals("1001 1002 1003", ids(act));
		assertEquals("老师问我为什么迟到，我说路上有块牌子写着“学校，慢行”。", text(act, 1001, R.id.textViewMsg));
		assertEquals("校园", text(act, 1001, R.id.textViewTag));
		assertEquals("(12)", text(act, 1001, R.id.textViewTagGood));
		assertEquals("(3)", text(act, 1001, R.id.textViewTagBad));
		assertEquals("(30)", text(act, 1002, R.id.textViewTagGood));
	}

	@Test
	public void bottomOfListLoadsTheNextPageBelowIt_once() {
		OnLine_HahaMx_Main act = start();
		scrollToBottom(act);
		// While a page loads, loadingView is attached to the allBackground root. It is detached
		// once loading ends.
		assertSame(act.findViewById(R.id.allBackground), act.loadingView.getParent());
		scrollToBottom(act); // still loading: no second request
		TestSupport.runUntil(() -> !act.loading);
		// The second page adds only two jokes, 1004 and 1005.
		assertEquals("1001 1002 1003 1004 1005", ids(act));
		assertNull(act.loadingView.getParent());
		assertEquals("(25)", text(act, 1004, R.id.textViewTagGood));

		scrollToBottom(act); // past the end: nothing new, nothing twice
		TestSupport.runUntil(() -> !act.loading);
		assertEquals("1001 1002 1003 1004 1005", ids(act));
		// After the third request, which brings no jokes, pageIndex stands at 3 and the list is
		// unchanged.
		assertEquals(3, act.pageIndex);
	}

	@Test
	public void serverDown_dialogClosesWithTheMessage_aLaterTryAsksTheSamePage() throws Exception {
		server.stop(0);
		OnLine_HahaMx_Main cancelled = create();
		cancelled.progressDialog.cancel(); // closes the screen
		// With the server down, cancelling the progress dialog finishes the screen.
		TestSupport.runUntil(cancelled::isFinishing);
		OnLine_HahaMx_Main down = start();
		assertEquals(NET_FAILED, ShadowToast.getTextOfLatestToast());
		// Waiting out a failed first load gives the failure toast and an empty list.
		assertEquals(0, down.jokeLayout.getChildCount());

		server = HahaMxServer.start(80);
		OnLine_HahaMx_Main act = start();
		server.stop(0);
		int toasts = ShadowToast.shownToastCount();
		scrollToBottom(act);
		TestSupport.runUntil(() -> !act.loading);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(NET_FAILED, ShadowToast.getTextOfLatestToast());
		assertNull(act.loadingView.getParent());
		// A failed later page shows exactly one toast, removes the loading view, and keeps the
		// three jokes already shown.
		assertEquals("1001 1002 1003", ids(act));

		server = HahaMxServer.start(80);
		scrollToBottom(act);
		TestSupport.runUntil(() -> !act.loading);
		// With the server back, the same scroll fetches 1004 and 1005, so the failure did not move
		// the page on.
		assertEquals("1001 1002 1003 1004 1005", ids(act));
	}

	@Test
	public void votesCountPerTap_rowTapChangesNothing_longPressCopies() {
		OnLine_HahaMx_Main act = start();
		View joke = act.findViewById(1002);
		joke.findViewById(R.id.linearLayoutGood).performClick();
		joke.findViewById(R.id.linearLayoutGood).performClick();
		joke.findViewById(R.id.linearLayoutBad).performClick();
		joke.findViewById(R.id.linearLayoutTagGood).performClick();
		assertEquals("(32)", text(act, 1002, R.id.textViewTagGood));
		assertEquals("(2)", text(act, 1002, R.id.textViewTagBad));
		// Each tap on the good area adds one, 30 + 2 = 32, and linearLayoutTagGood adds nothing.
		// The count is also kept as the string "32" in jokes, which is indexed by position, so
		// index 1 is joke 1002. Joke 1001's count stays at 12.
		assertEquals("32", act.jokes.get(1).get("jokeGoodCount"));
		assertEquals("(12)", text(act, 1001, R.id.textViewTagGood));

		act.findViewById(1003).findViewById(R.id.textViewMsg).performLongClick();
		Intent copy = shadowOf(act).getNextStartedActivity();
		assertEquals(CopyTxt.class.getName(), copy.getComponent().getClassName());
		// A long press on a message starts CopyTxt with that message's text as "content".
		assertEquals(text(act, 1003, R.id.textViewMsg), copy.getStringExtra("content"));
	}

	@Test
	public void looksMenu_wordColourBackgroundRestoreAndAbout() throws Exception {
		OnLine_HahaMx_Main act = start();
		View root = act.findViewById(R.id.allBackground);
		// Item ids used here: 11 opens the word-colour picker, 102 the background-colour picker,
		// 101 the picture chooser, and 3 the about screen. 199 followed by 19 ends in the restore.
		act.onOptionsItemSelected(new RoboMenuItem(11));
		LooksPickerTest.pickRed();
		assertEquals(Color.RED, ((TextView) act.findViewById(1003).findViewById(R.id.textViewMsg)).getCurrentTextColor());
		scrollToBottom(act); // a page loaded later takes the new colour too
		TestSupport.runUntil(() -> !act.loading);
		assertEquals(Color.RED, ((TextView) act.findViewById(1004).findViewById(R.id.textViewMsg)).getCurrentTextColor());
		act.onOptionsItemSelected(new RoboMenuItem(102));
		LooksPickerTest.pickRed();
		assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());

		OnLine_HahaMx_Main again = start(); // stored looks apply at the next start
		assertEquals(Color.RED, ((TextView) again.findViewById(1001).findViewById(R.id.textViewMsg)).getCurrentTextColor());
		assertEquals(Color.RED, ((ColorDrawable) again.findViewById(R.id.allBackground).getBackground()).getColor());

		File picture = new File(Environment.getExternalStorageDirectory(), "bg.png");
		// The copied file is a real PNG, so the chosen picture decodes to a bitmap.
		Files.copy(Paths.get("src/main/res/drawable/pictures.png"), picture.toPath());
		act.onOptionsItemSelected(new RoboMenuItem(101));
		ShadowActivity.IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
		File_Select select = Robolectric.buildActivity(File_Select.class, chooser.intent).setup().get();
		GridView grid = select.findViewById(R.id.File_Select_GridView_gridview);
		grid.performItemClick(null, grid.getCount() - 1, 0); // the picture, after the cache's folder
		// The chooser intent is played into a File_Select built from it, and that screen's result
		// is handed back with receiveResult.
		shadowOf(act).receiveResult(chooser.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertTrue(root.getBackground() instanceof BitmapDrawable);
		// Choosing a picture empties the stored background colour.
		assertEquals("", ShareCode.getShare(act, act.prefKey + "_BG_Color"));

		act.onOptionsItemSelected(new RoboMenuItem(199));
		act.onOptionsItemSelected(new RoboMenuItem(19));
		assertEquals(Color.WHITE, ((TextView) act.findViewById(1003).findViewById(R.id.textViewMsg)).getCurrentTextColor());
		assertEquals(R.drawable.hacker, shadowOf(root.getBackground()).getCreatedFromResId());
		assertEquals("", ShareCode.getShare(act, act.prefKey + "_" + File_Select.bgFilePath));
		assertEquals("", ShareCode.getShare(act, act.prefKey + "_Word_Color"));
		// The restore sets the hacker drawable and white words, and empties the stored picture
		// path and word colour.
		assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
		scrollToBottom(again); // and a page loaded after the restore is white again
		TestSupport.runUntil(() -> !again.loading);
		// The restore ran on act, yet rows loaded later on again are white, so the word colour
		// does not belong to one screen instance.
		assertEquals(Color.WHITE, ((TextView) again.findViewById(1004).findViewById(R.id.textViewMsg)).getCurrentTextColor());

		act.onOptionsItemSelected(new RoboMenuItem(3));
		Intent about = shadowOf(act).getNextStartedActivity();
		assertEquals(about.class.getName(), about.getComponent().getClassName());
		// The about item starts the about activity with its text under onLineAboutString.
		assertTrue(about.getStringExtra("onLineAboutString").contains("哈哈"));
	}

	@Test
	public void pictureJokeShowsItsPicture_tapOpensShowImage_dayOldCacheCleared() throws Exception {
		File middle = new File(Environment.getExternalStorageDirectory(), "JSMC.AppData/com.veltavex.ArticleShow_Joke_files/haha/middle");
		middle.mkdirs();
		File stale = new File(middle, ".1002.gif.jsmc");
		Files.write(stale.toPath(), "old".getBytes());
		// The file is 25 hours old (25 * 3600 * 1000 = 90,000,000 ms), past one day. fresh keeps
		// the current time.
		stale.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
		File fresh = new File(middle, ".9.jpg.jsmc");
		Files.write(fresh.toPath(), "new".getBytes());

		OnLine_HahaMx_Main act = start();
		ImageView pic = act.findViewById(1002).findViewById(R.id.jokeImage);
		TestSupport.runUntil(() -> pic.getVisibility() == View.VISIBLE);
		// The picture shows once downloaded, and its bitmap is 8px wide.
		assertEquals(8, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, act.findViewById(1001).findViewById(R.id.jokeImage).getVisibility());
		// The day-old cache file now holds the served bytes, and the fresh file for another
		// picture is kept.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/haha/pic-1002.gif")), Files.readAllBytes(stale.toPath()));
		assertTrue(fresh.exists());

		pic.performClick();
		// Tapping the picture starts ShowImage with its URL and the joke id as strings.
		Intent show = shadowOf(act).getNextStartedActivity();
		assertEquals(ShowImage.class.getName(), show.getComponent().getClassName());
		assertEquals("http://www.haha.mx/pic/pic-1002.gif", show.getStringExtra("imgUrl"));
		assertEquals("1002", show.getStringExtra("jokeID"));
	}
}
