/*
 * Walks reading through MainActivity's grid. Each tap captures the intent it started, and the test
 * builds that intent into an ArticleList or ShowArtContent, so each screen receives exactly the
 * extras the app put in. Titles load on a worker, so helpers wait with TestSupport.runUntil for
 * the adapter, and clicks idle the main looper so posted work is done before any assertion. The
 * reader's current page is taken from its private mListViews by the ViewPager's current item.
 */
package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The title list, reading, favourites, bookmark, share and reading position on the bundled jokes: 42 in three categories (ids 1, 4, 7… are the first, 2, 5, 8… the second). */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Taps a tile of the main grid (0 all, 1 random, 2 favourites, 4… categories) and returns what it started. */
	private Intent tap(int tile) {
		// MainActivity is started once per test and reused by later taps.
		if (main == null) main = TestSupport.startMain().get();
		GridView grid = main.findViewById(R.id.gridview);
		// The tile index serves as both position and id.
		grid.performItemClick(null, tile, tile);
		// Returns null if the tap started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private ArticleList list(int tile) {
		ArticleList list = Robolectric.buildActivity(ArticleList.class, tap(tile)).setup().get();
		// The adapter is set once the worker's titles are shown.
		TestSupport.runUntil(() -> list.ListViewArtTitle.getAdapter() != null);
		return list;
	}

	private ShowArtContent open(ArticleList list, int row) {
		list.ListViewArtTitle.performItemClick(null, row, row);
		return Robolectric.buildActivity(ShowArtContent.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** The page the reader shows now. */
	private static View page(ShowArtContent joke) {
		// mListViews holds one view per pager page.
		List<View> pages = ReflectionHelpers.getField(joke, "mListViews");
		return pages.get(((ViewPager) joke.findViewById(R.id.viewpagerLayout)).getCurrentItem());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(ArticleList list, int row) {
		// Building the row from the adapter reads rows outside the visible area too.
		return text(list.ListViewArtTitle.getAdapter().getView(row, null, list.ListViewArtTitle), R.id.itemTitle);
	}

	@Test
	public void titleListPagesByThirtyAndKeepsThePagePerCategory() {
		ArticleList list = list(0);
		View v = list.getWindow().getDecorView();
		SeekBar seek = list.findViewById(R.id.SeekBar_Page);
		assertEquals(30, list.ListViewArtTitle.getAdapter().getCount());
		// 42 jokes at 30 a page make 2 pages, 30 and 12, so the seek bar runs from 0 to 1.
		assertEquals(1, seek.getMax());
		click(v, R.id.buttonUpPage);
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		click(v, R.id.buttonNextPage);
		assertEquals(12, list.ListViewArtTitle.getAdapter().getCount());
		assertEquals("2", text(v, R.id.editTextPageNum));
		assertEquals(1, seek.getProgress());
		assertEquals("家长会", title(list, 0)); // joke 31
		click(v, R.id.buttonNextPage);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		seek.setProgress(0); // a drag on the seek bar
		// Setting progress alone loads nothing; the page loads when onStopTrackingTouch is called.
		list.onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(v, R.id.editTextPageNum));
		assertEquals(30, list.ListViewArtTitle.getAdapter().getCount());
		((TextView) v.findViewById(R.id.editTextPageNum)).setText(""); // a cleared box counts as the seek bar's page
		click(v, R.id.buttonNextPage);
		// The cleared box follows the seek bar's page 1, so next goes to 2.
		assertEquals("2", text(v, R.id.editTextPageNum));

		ArticleList family = list(5); // 家庭笑话: its 14 jokes only, on page 1
		assertEquals(14, family.ListViewArtTitle.getAdapter().getCount());
		assertEquals("买菜", title(family, 0));
		assertEquals("问路", title(family, 8)); // joke 26
		// The title ends with an arrow and the category name.
		assertTrue(((TextView) family.findViewById(R.id.textTitle)).getText().toString().endsWith("→家庭笑话"));
		assertEquals("2", text(list(0).getWindow().getDecorView(), R.id.editTextPageNum)); // all jokes reopen on page 2
	}

	@Test
	public void emptyCategoryListsNoPagesAndAnExistingCopyIsKept() {
		// getDB_Path gives the copied joke database, and a fourth, empty category is inserted into
		// it directly.
		String path = YS_Utils.getDB_Path(app.getResources(), R.raw.article, true, "joke");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("insert into articletype(id,typename) values(4,'空分类')");
		db.close();
		ArticleList empty = list(7); // the start copies nothing over the copy, so the fourth category shows
		assertEquals(0, empty.pagecount);
		assertEquals(0, empty.ListViewArtTitle.getAdapter().getCount());
		click(empty.getWindow().getDecorView(), R.id.buttonNextPage);
		// No rows give pagecount 0 and an empty adapter, and next then reports the last page.
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void randomTileOpensAJokeFromAllJokes() {
		tap(0);
		Settings.artTypeID = -2; // the favourites list was the last one open, and it is empty
		for (int i = 0; i < 300; i++) {
			int id = Integer.parseInt(tap(1).getStringExtra("artid"));
			// All 300 random picks fall within 1..42, the whole set, even though the last list was
			// favourites.
			assertTrue(id >= 1 && id <= 42);
		}
		ShowArtContent joke = Robolectric.buildActivity(ShowArtContent.class, tap(1)).setup().get();
		// The counter's total is 42, all jokes.
		assertTrue(text(joke.getWindow().getDecorView(), R.id.txtArtNum).endsWith("/42"));
	}

	@Test
	public void readingShowsTheJokeTurnsZoomsAndRecordsHistory() {
		ArticleList school = list(4);
		ShowArtContent joke = open(school, 1); // 校园笑话, second row: joke 4
		View root = joke.getWindow().getDecorView();
		assertEquals("作业本", text(page(joke), R.id.txtTitle));
		assertEquals("老师：你的作业怎么和同桌的一模一样？学生：因为我们用的是同一盏台灯。", text(page(joke), R.id.txtContent).replace("\n", ""));
		// Position 2 of the category's 14 jokes.
		assertEquals("2/14", text(root, R.id.txtArtNum));
		click(root, R.id.buttonNextArticle);
		assertEquals("数学题", text(page(joke), R.id.txtTitle)); // joke 7, the next of this category
		assertEquals("3/14", text(root, R.id.txtArtNum));
		click(root, R.id.buttonUpArticle);
		click(root, R.id.buttonUpArticle);
		// Two steps back from 3 land on 1.
		assertEquals("1/14", text(root, R.id.txtArtNum));
		for (int i = 0; i < 12; i++) click(root, R.id.buttonZoomOut);
		assertEquals("字已经够小了", ShadowToast.getTextOfLatestToast());
		// Twelve zoom-outs reach the floor of 8, saved as the float's string "8.0".
		assertEquals("8.0", ShareCode.getShare(app, "fontSize"));
		for (int i = 0; i < 35; i++) click(root, R.id.buttonZoomIn);
		assertEquals("字已经够大了", ShadowToast.getTextOfLatestToast());
		// Thirty-five zoom-ins reach the ceiling of 40.
		assertEquals("40.0", ShareCode.getShare(app, "fontSize"));
		assertEquals(40f, ((TextView) page(open(school, 3)).findViewById(R.id.txtContent)).getTextSize(), 0.1f); // kept
		// Jokes 4, 7, 4, 1 and 10 were shown, yet history holds 1, 4, 7 and 10 once each, because
		// group_concat runs over the sorted distinct rows.
		assertEquals("1,4,7,10", ShareCode.getOneValueFromDB(new eBooksDB(app).getReadableDatabase(),
				"select group_concat(art_id) from (select art_id from readHistory order by art_id)"));
	}

	@Test
	public void withoutPagingTheOnePageTurnsAndShowsTheEnd() {
		Settings.IMEI = "000000000000000"; // what getBaseInfo falls back to; stored values are kept per IMEI
		// "0" turns content paging off for this IMEI.
		ShareCode.setShare(app, "EnableContentPage", "0");
		ShowArtContent joke = open(list(0), 0);
		View root = joke.getWindow().getDecorView();
		click(root, R.id.buttonNextArticle);
		assertEquals("2/42", text(root, R.id.txtArtNum));
		click(root, R.id.buttonUpArticle);
		click(root, R.id.buttonUpArticle);
		// From 2, the first step back gives 1 and the second gives the end page, where the star is
		// hidden.
		assertEquals("没有了", text(root, R.id.txtTitle));
		assertEquals(View.GONE, root.findViewById(R.id.buttonFans).getVisibility());
		click(root, R.id.buttonNextArticle);
		assertEquals(View.VISIBLE, root.findViewById(R.id.buttonFans).getVisibility()); // back with a joke
	}

	@Test
	public void starAddsAndRemovesAFavouriteListedUnderItsTile() {
		ShowArtContent joke = open(list(0), 2); // joke 3
		click(page(joke), R.id.buttonFans);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The star's background switches to fans_checked.
		assertEquals(R.drawable.fans_checked, shadowOf(page(joke).findViewById(R.id.buttonFans).getBackground()).getCreatedFromResId());
		Intent favouritesTile = tap(2);
		assertSame(Settings.db(), Settings.db()); // one favourites database, however often it is asked for
		// a bookmark kept in the favourites (MainActivity's dealBookMark) opens with the list
		Settings.bookmarkArtID = ShareCode.getOneValueFromDB(Settings.db(), "select id from article");
		ActivityController<ArticleList> controller = Robolectric.buildActivity(ArticleList.class, favouritesTile).setup();
		ArticleList favourites = controller.get();
		TestSupport.runUntil(() -> favourites.ListViewArtTitle.getAdapter() != null);
		assertEquals(1, favourites.ListViewArtTitle.getAdapter().getCount());
		assertEquals("小狗上学", title(favourites, 0));
		ShowArtContent favourite = Robolectric.buildActivity(ShowArtContent.class, shadowOf(favourites).getNextStartedActivity()).setup().get();
		assertTrue(text(page(favourite), R.id.txtContent).startsWith("小狗问妈妈"));
		// The bookmark opens the only favourite, shown as 1/1.
		assertEquals("1/1", text(favourite.getWindow().getDecorView(), R.id.txtArtNum));
		click(page(favourite), R.id.buttonFans);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		// Removing the star deletes the row from eBooksDB's article table.
		assertEquals("0", ShareCode.getOneValueFromDB(new eBooksDB(app).getReadableDatabase(), "select count(*) from article"));

		// Back on the list: it reloads, and while the worker refills the titles a layout pass
		// of the list must not meet them half done.
		Object loaded = favourites.pDialog;
		controller.pause().resume();
		// pDialog is replaced when the reload begins. Tasks run one at a time until that happens,
		// at most 50.
		for (int i = 0; i < 50 && favourites.pDialog == loaded; i++) shadowOf(Looper.getMainLooper()).runOneTask(); // up to message 1
		// Wait at most 10 s (10,000,000,000 ns) for the worker to empty listTitle.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!favourites.listTitle.isEmpty() && System.nanoTime() < end) Thread.yield(); // the worker has begun, message 4 waits
		ListView titles = favourites.ListViewArtTitle;
		// One pixel more in height forces a new layout pass while the titles are being refilled.
		titles.layout(0, 0, titles.getWidth(), titles.getHeight() + 1);
		// The reload ends with no rows, because the favourite was removed.
		TestSupport.runUntil(() -> titles.getAdapter() != null && titles.getAdapter().getCount() == 0);
		assertNull(shadowOf(favourites).getNextStartedActivity()); // the bookmark is not opened again
	}

	@Test
	public void menuPutsAndRemovesTheBookmark() {
		ShowArtContent joke = open(list(0), 4); // joke 5
		joke.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals("放置书签成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5", ShareCode.getShare(app, "bookmark_artID"));
		// Item 3 toggles the bookmark, and the type stored for the list from tile 0 is -1.
		assertEquals("-1", ShareCode.getShare(app, "bookmark_artTypeID"));
		assertEquals(View.VISIBLE, page(joke).findViewById(R.id.ImageViewBookMark).getVisibility());
		joke.onOptionsItemSelected(new RoboMenuItem(3));
		assertEquals("移除书签成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", ShareCode.getShare(app, "bookmark_artID"));
		assertEquals(View.GONE, page(joke).findViewById(R.id.ImageViewBookMark).getVisibility());
	}

	@Test
	public void shareOpensAChooserAndCopyFillsTheClipboard() {
		ShowArtContent joke = open(list(0), 1);
		String content = text(page(joke), R.id.txtContent);
		click(page(joke), R.id.buttonShare);
		Intent chooser = shadowOf(joke).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a send intent whose EXTRA_TEXT is the page's text.
		assertEquals(content, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		joke.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		// Item 2 puts the same text in the clipboard's first item.
		assertEquals(content, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void readingPositionIsKeptAndRestored() {
		ArticleList list = list(0);
		ShowArtContent joke = open(list, 0); // joke 1 is long enough to scroll
		// At 60px, past the 20px top zone, the position is saved on BACK.
		page(joke).findViewById(R.id.scrollContent).scrollTo(0, 60);
		joke.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShowArtContent again = open(list, 0);
		// Idling lets the saved position be applied before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ScrollView scroll = page(again).findViewById(R.id.scrollContent);
		assertEquals(60, scroll.getScrollY());
		scroll.scrollTo(0, 15); // 20px or less counts as the top: the entry is dropped
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// An empty stored value shows the entry was removed.
		assertEquals("", ShareCode.getShare(app, "artContentScrollArea"));
	}
}
