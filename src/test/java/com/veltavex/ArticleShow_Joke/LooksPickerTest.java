/*
 * Tests ColorPickerDialog, which the looks menus open, and the File_Select picture chooser. The
 * picker is driven by synthetic taps placed in dp relative to the ring's centre and converted to
 * pixels with the screen density. A ring tap changes the pick and keeps the dialog open, while a
 * centre tap passes the current colour to the callback and closes it. The chooser lists external
 * storage, folders first and then picture files. Item names are read back through the grid's
 * adapter. OnLineHahaMxTest reuses touch and pickRed.
 */
package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The colour picker and the picture chooser the looks menus open. */
@RunWith(RobolectricTestRunner.class)
public class LooksPickerTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Taps the picker's view at a point given in dp from the centre of its ring (radius 68). */
	static void touch(Dialog dialog, float dx, float dy) {
		// The picker's view is the first child under android.R.id.content, and touches are sent
		// straight to it.
		View view = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		float d = view.getResources().getDisplayMetrics().density;
		// The centre is taken at 100dp on each axis. For example, dx 68 at density 1.5 gives x =
		// (100 + 68) * 1.5 = 252px.
		float x = (100 + dx) * d, y = (100 + dy) * d;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Picks the ring's right edge (red) in the dialog shown last, then taps the centre. */
	static void pickRed() {
		Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		touch(dialog, 68, 0);
		touch(dialog, 0, 0);
		// Idling runs whatever the pick posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void centreTapGivesThePickAndCloses_ringPickChangesIt() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		List<Integer> got = new ArrayList<>();
		// The dialog starts at black, and got::add collects every colour it reports.
		ColorPickerDialog dialog = new ColorPickerDialog(activity, Color.BLACK, "点击中心圆设置背景色", got::add);
		dialog.show();
		touch(dialog, 0, 0);
		assertEquals(Arrays.asList(Color.BLACK), got);
		// A centre tap with no ring pick reports the starting colour and closes the dialog.
		assertFalse(dialog.isShowing());

		dialog = new ColorPickerDialog(activity, Color.BLACK, "点击中心圆设置背景色", got::add);
		dialog.show();
		touch(dialog, 0, 68); // bottom of the ring: a quarter turn, half way from magenta to blue
		// A ring tap alone neither reports nor closes; only the following centre tap delivers the
		// new colour.
		assertTrue(dialog.isShowing());
		touch(dialog, 0, 0);
		assertEquals(Arrays.asList(Color.BLACK, Color.rgb(128, 0, 255)), got);
		assertFalse(dialog.isShowing());
	}

	private static File externalFile(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		// Empty files are enough for a picture to be listed.
		f.createNewFile();
		return f;
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Item views are built through the adapter, so names are read without a layout pass.
			View item = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) item.findViewById(R.id.File_Select_GridView_ItemText)).getText().toString());
		}
		return names;
	}

	private static void back(Activity activity) {
		// BACK as a real press delivers it: down, then up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void folderOpens_backGoesUpThenLeaves() throws Exception {
		externalFile("b.png");
		externalFile("pics/c.JPG");
		externalFile("notes.txt");
		File_Select select = Robolectric.setupActivity(File_Select.class);
		GridView grid = select.findViewById(R.id.File_Select_GridView_gridview);
		// The folder comes before the file, and notes.txt is left out.
		assertEquals(Arrays.asList("pics", "b.png"), names(grid));

		// Position 0 is the pics folder, and opening it replaces the grid's contents.
		grid.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("c.JPG"), names(grid));
		back(select);
		assertEquals(Arrays.asList("pics", "b.png"), names(grid));
		assertFalse(select.isFinishing());
		// The first BACK went up a level and kept the activity. The second leaves with
		// RESULT_CANCELED.
		back(select);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
	}

	@Test
	public void pictureReturnsItsPath() throws Exception {
		File picture = externalFile("pics/c.jpg");
		File_Select select = Robolectric.setupActivity(File_Select.class);
		GridView grid = select.findViewById(R.id.File_Select_GridView_gridview);
		grid.performItemClick(null, 0, 0);
		// The first click opens pics, and the second picks c.jpg, its only item.
		grid.performItemClick(null, 0, 0);
		assertTrue(select.isFinishing());
		assertEquals(File_Select.resultCode, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		// The result uses File_Select.resultCode and carries the absolute path under the
		// bgFilePath key.
		assertEquals(picture.getAbsolutePath(), result.getStringExtra(File_Select.bgFilePath));
	}
}
