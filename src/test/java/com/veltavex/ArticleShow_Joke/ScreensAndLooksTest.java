/*
 * Drives the app's secondary screens under Robolectric. A long press on a joke's text opens the
 * copy screen. The settings check boxes store their values, and MainActivity reloads them on its
 * next start. The about screen fills in its title and online text, and the looks menu items colour
 * the list, reading and main screens. Each test starts from TestSupport.reset and
 * TestSupport.startMain and then follows the app as a user would: an action on one activity starts
 * another, and the test takes that intent from the shadow and builds the next activity from it.
 */
package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The copy screen, settings, about and the looks menus. */
@RunWith(RobolectricTestRunner.class)
public class ScreensAndLooksTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * Runs the tasks posted to the main looper, so work a screen queued during setup has landed
	 * before the test reads its views.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a tile of the main grid and returns the screen it starts. */
	private static Intent tapTile(MainActivity main, int position) {
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, position, 0);
		// getNextStartedActivity removes the intent it returns, so each tap is read once and a tap
		// that starts nothing gives null.
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Asks the adapter for a fresh view of the first tile, so the colour read is the one the
	 * adapter applies now rather than one laid out before a change.
	 */
	private static TextView tileText(MainActivity main) {
		GridView grid = main.findViewById(R.id.gridview);
		return grid.getAdapter().getView(0, null, grid).findViewById(R.id.ItemText);
	}

	/**
	 * Gives 0 for any background that is not a plain colour, such as a resource drawable or a
	 * picture, so a colour assertion fails instead of throwing a ClassCastException.
	 */
	private static int color(View view) {
		Drawable bg = view.getBackground();
		return bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : 0;
	}

	@Test
	public void longPressOnJokeTextOpensCopyScreenWithIt() {
		MainActivity main = TestSupport.startMain().get();
		Settings.EnableContentPage = false;
		// Tile 1 is the random-reading tile; the intent its click fires is what starts the reading
		// screen here.
		ShowArtContent show = Robolectric.buildActivity(ShowArtContent.class, tapTile(main, 1)).setup().get();
		idle();
		TextView text = show.findViewById(R.id.txtContent);
		// The joke must have loaded before the long press, or the copy screen would be compared
		// against empty text.
		assertFalse(text.getText().toString().isEmpty());

		text.performLongClick();
		Intent copy = shadowOf(show).getNextStartedActivity();
		assertEquals(CopyTxt.class.getName(), copy.getComponent().getClassName());
		CopyTxt copyTxt = Robolectric.buildActivity(CopyTxt.class, copy).setup().get();
		ViewGroup content = copyTxt.findViewById(android.R.id.content);
		// The text is the first child of the first child of the content view, so a change to
		// CopyTxt's layout nesting breaks this lookup.
		TextView shown = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(text.getText().toString(), shown.getText().toString());
		assertTrue(shown.isTextSelectable());
	}

	@Test
	public void settingsBoxesStoreAndApplyAtOnce_mainReadsThemAtNextStart() {
		MainActivity main = TestSupport.startMain().get();
		// Menu item 4 starts the Settings screen, which is built from main's next started intent.
		main.onOptionsItemSelected(new RoboMenuItem(4));
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
		CheckBox list = settings.findViewById(R.id.checkBoxEnableListPage);
		assertTrue(list.isChecked()); // on until turned off
		// A click changes the static flag and the stored share value at once, with no separate
		// save step; off is stored as 0.
		list.performClick();
		((CheckBox) settings.findViewById(R.id.checkBoxSaveContentScroll)).performClick();
		assertFalse(Settings.EnableListPage);
		assertFalse(Settings.SaveContentScroll);
		assertEquals("0", ShareCode.getShare(settings, "EnableListPage"));
		((CheckBox) settings.findViewById(R.id.checkBoxEnableContentPage)).performClick();
		((CheckBox) settings.findViewById(R.id.checkBoxEnableContentPage)).performClick();
		// The box was clicked twice, off and then back on, so the flag ends true and the stored
		// value 1, which shows that each click writes.
		assertTrue(Settings.EnableContentPage);
		assertEquals("1", ShareCode.getShare(settings, "EnableContentPage"));

		// The flags are forced back on and then reset, so after the restart the false values can
		// only come from what the clicks stored.
		Settings.EnableListPage = true;
		Settings.SaveContentScroll = true;
		TestSupport.reset();
		TestSupport.startMain();
		assertFalse(Settings.EnableListPage);
		assertFalse(Settings.SaveContentScroll);
		assertTrue(Settings.EnableContentPage);
	}

	@Test
	public void aboutTitleHasVersion_onlineTextGetsImei_nullShowsNone() {
		// The device id is set before startMain because MainActivity takes the IMEI during
		// start-up.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860123456789012");
		TestSupport.startMain();
		about a = Robolectric.buildActivity(about.class,
				new Intent().putExtra("onLineAboutString", "<b>编号</b>：'IMEI'")).setup().get();
		// The title is the app name followed by " v" and the installed version name.
		assertEquals(a.getString(R.string.app_name) + " v1.0", a.getTitle().toString());
		// Worked example: the bold tags are rendered away, and the placeholder 'IMEI' becomes
		// 2345678901, ten digits taken from inside the device id 860123456789012 set above.
		assertEquals("编号：2345678901", ((TextView) a.findViewById(R.id.textViewOnLineText)).getText().toString());

		// The literal string NULL leaves the online text view empty.
		a = Robolectric.buildActivity(about.class, new Intent().putExtra("onLineAboutString", "NULL")).setup().get();
		assertEquals("", ((TextView) a.findViewById(R.id.textViewOnLineText)).getText().toString());
	}

	@Test
	public void looksChosenOnMainApplyToListAndReading() throws Exception {
		MainActivity main = TestSupport.startMain().get();
		Settings.EnableContentPage = false;
		main.onOptionsItemSelected(new RoboMenuItem(104)); // list: solid background
		LooksPickerTest.pickRed();
		main.onOptionsItemSelected(new RoboMenuItem(13)); // reading: word colour
		LooksPickerTest.pickRed();
		main.onOptionsItemSelected(new RoboMenuItem(106)); // reading: solid background, then a picture
		LooksPickerTest.pickRed();
		// The picture is placed on external storage so the chooser started by item 105 has a file
		// to offer.
		File picture = new File(Environment.getExternalStorageDirectory(), "bg.png");
		picture.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(4000, 600, BufferedImage.TYPE_INT_RGB), "png", picture); // far wider than the screen
		main.onOptionsItemSelected(new RoboMenuItem(105));
		// Item 105 starts File_Select for a result; its request intent is kept so the answer can
		// be matched below.
		ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		File_Select select = Robolectric.buildActivity(File_Select.class, chooser.intent).setup().get();
		((GridView) select.findViewById(R.id.File_Select_GridView_gridview)).performItemClick(null, 0, 0);
		// Robolectric does not pass results between activities on its own, so the chooser's result
		// code and intent are handed to main by hand.
		shadowOf(main).receiveResult(chooser.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

		ArticleList list = Robolectric.buildActivity(ArticleList.class, tapTile(main, 0)).setup().get();
		// The list screen applies its looks through its background thread; waiting for that thread
		// to end avoids reading the default colour.
		TestSupport.waitForThread(list, "backgroundThread");
		assertEquals(Color.RED, color(list.findViewById(R.id.ArticleListLinearLayout)));
		ShowArtContent show = Robolectric.buildActivity(ShowArtContent.class, tapTile(main, 1)).setup().get();
		idle();
		// The picture chosen through item 105 replaced the solid red from item 106 as the reading
		// background, so the background is now a bitmap.
		Drawable picked = show.findViewById(R.id.ShowArtContentRelativeLayout).getBackground();
		assertTrue(((BitmapDrawable) picked).getBitmap().getWidth() < 4000); // decoded scaled down
		// The word colour chosen through item 13 reaches the joke text.
		assertEquals(Color.RED, ((TextView) show.findViewById(R.id.txtContent)).getCurrentTextColor());
	}

	@Test
	public void nightModeOverridesStoredLooks_dayBringsThemBack_restoreClearsThem() {
		MainActivity main = TestSupport.startMain().get();
		View root = main.findViewById(R.id.mainLinearLayout);
		// Items 11 and 102, each followed by picking red, turn both the tile text and the main
		// background red.
		main.onOptionsItemSelected(new RoboMenuItem(11));
		LooksPickerTest.pickRed();
		main.onOptionsItemSelected(new RoboMenuItem(102));
		LooksPickerTest.pickRed();
		assertEquals(Color.RED, tileText(main).getCurrentTextColor());
		assertEquals(Color.RED, color(root));

		// The same night item is sent twice: the first time switches night mode on, the second
		// switches back to day.
		RoboMenuItem night = new RoboMenuItem(3);
		night.setTitle("夜间模式");
		main.onOptionsItemSelected(night);
		// Night colours take precedence over the stored red ones while night mode is on, and the
		// red looks return unchanged in day mode.
		assertEquals(Color.parseColor("#1C1C1C"), color(root));
		assertEquals(Color.parseColor("#6E7B8B"), tileText(main).getCurrentTextColor());
		main.onOptionsItemSelected(night);
		assertEquals(Color.RED, color(root));
		assertEquals(Color.RED, tileText(main).getCurrentTextColor());

		// Items 199 and 19 together drop the stored looks: the background returns to the main_bg
		// resource, the stored colour key is emptied and the tile text loses its red.
		main.onOptionsItemSelected(new RoboMenuItem(199));
		main.onOptionsItemSelected(new RoboMenuItem(19));
		assertEquals(R.drawable.main_bg, shadowOf(root.getBackground()).getCreatedFromResId());
		assertEquals("", ShareCode.getShare(main, MainActivity.class.getName() + "_BG_Color"));
		assertNotEquals(Color.RED, tileText(main).getCurrentTextColor());
	}
}
