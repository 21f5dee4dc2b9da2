/*
 * Checks the picture screen against a stub of the joke site. A GIF is downloaded with progress
 * shown, cached under dataDir/middle, played frame by frame with its delay, and read from the
 * cache once the server is gone. A failed download leaves no cache file and no bitmap, and a
 * picture already in the cache is shown with no server at all. The GIF view and the plain image
 * view must both follow a one-finger drag and a two-finger pinch, which the test checks through
 * their image matrix after synthetic touch events.
 */
package com.veltavex.ArticleShow_Joke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import haha.HahaMxServer;

/** The picture screen downloads into the cache or reads it, plays a GIF, drags and pinches. */
@RunWith(RobolectricTestRunner.class)
public class ShowImageTest {

	/**
	 * The cached copy of this URL is compared with stubs/haha/pic-1002.gif, the file the stub
	 * server sends.
	 */
	static final String GIF_URL = "http://www.haha.mx/pic/pic-1002.gif";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;

	@Before
	public void setUp() {
		TestSupport.reset();
		// Points the app's cache root at a fresh temporary folder, so a test never finds a file
		// that another test cached.
		OnLine_HahaMx_Main.dataDir = tmp.getRoot().getAbsolutePath() + File.separator;
	}

	@After
	public void tearDown() {
		// Stops a server the test left running, including when an assertion failed before the
		// test's own stop.
		if (server != null) server.stop(0);
	}

	/**
	 * Opens ShowImage with the two extras it reads: the picture URL and the joke id that names the
	 * cache file.
	 */
	private static ShowImage open(String url, String jokeID) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ShowImage.class)
				.putExtra("imgUrl", url).putExtra("jokeID", jokeID);
		return Robolectric.buildActivity(ShowImage.class, it).setup().get();
	}

	private static int shown(ImageView v) {
		// Reads the top-left pixel, or 0 when nothing is shown; opaque pixels carry alpha FF, so
		// any drawn frame gives a non-zero value.
		return v.getDrawable() == null ? 0 : ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void downloadsPlaysTheGifAndCachesIt() throws Exception {
		server = HahaMxServer.start(80);
		long start = System.nanoTime();
		ShowImage act = open(GIF_URL, "1002");
		// Once the first frame is on screen, the download has reached 100%.
		TestSupport.runUntil(() -> shown(act.gifView) != 0);
		assertEquals("正在下载：100%", act.infoView.getText().toString());
		// A GIF plays in gifView, so the still-image view is hidden.
		assertEquals(View.GONE, act.imageView.getVisibility());
		// first frame red for its 0.5 s, then the blue one
		assertEquals(0xFFFF0000, shown(act.gifView));
		TestSupport.runUntil(() -> shown(act.gifView) == 0xFF0000FF);
		// At least the first frame's 500 ms delay passed before the blue frame showed.
		assertTrue(System.nanoTime() - start >= 500_000_000L);
		// The cache file name is a dot, the joke id, the extension and .jsmc, and its bytes match
		// the served file exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/haha/pic-1002.gif")),
				Files.readAllBytes(Paths.get(OnLine_HahaMx_Main.dataDir, "middle", ".1002.gif.jsmc")));
		dragAndPinch(act.gifView);

		// Back stops playback; waiting for frameThread to end keeps it from drawing into the next
		// test.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.waitForThread(act.gifView, "frameThread");

		server.stop(0);
		server = null;
		// With the server stopped, only the cache can supply the picture, and the empty info text
		// shows that no download progress was reported.
		ShowImage again = open(GIF_URL, "1002");
		TestSupport.runUntil(() -> shown(again.gifView) != 0);
		assertEquals("", again.infoView.getText().toString());
	}

	@Test
	public void failedDownloadIsToldAndNotCached() throws Exception {
		// No server is running yet, so the connection itself fails.
		ShowImage act = open("http://www.haha.mx/pic/none.jpg", "9");
		TestSupport.runUntil(() -> act.infoView.getText().toString().contains("失败"));
		// A failed download writes nothing to the cache folder and leaves no bitmap.
		assertEquals(0, new File(OnLine_HahaMx_Main.dataDir, "middle").list().length);
		assertEquals(null, act.bitmap);

		server = HahaMxServer.start(80); // the site answers 404: its error page is no picture
		ShowImage missing = open("http://www.haha.mx/pic/none.jpg", "9");
		TestSupport.runUntil(() -> missing.infoView.getText().toString().contains("失败"));
		assertEquals(0, new File(OnLine_HahaMx_Main.dataDir, "middle").list().length);
	}

	@Test
	public void cachedPictureShowsAndFollowsDragAndPinch() throws Exception {
		// Seeds the cache with a 40x30 PNG under the name joke 7 maps to, and no server is started
		// for this test.
		File cache = new File(OnLine_HahaMx_Main.dataDir, "middle/.7.png.jsmc");
		cache.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", cache);
		ShowImage act = open("http://www.haha.mx/pic/7.png", "7");
		TestSupport.runUntil(() -> act.imageView.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) act.imageView.getDrawable()).getBitmap();
		// A width of 40 shows the cached file is displayed at its own size.
		assertEquals(40, shown.getWidth());
		// A non-GIF picture goes to imageView and hides gifView.
		assertEquals(View.GONE, act.gifView.getVisibility());
		dragAndPinch(act.imageView);
	}

	/** A drag by (20, 40), then two fingers 100 apart spread to 200: scale 2 around their midpoint (50, 0). */
	private static void dragAndPinch(ImageView v) {
		// The expected matrix starts from the view's current one and receives the same post
		// operations, so the check covers only what the gestures change, not the fit the view
		// chose at first.
		Matrix expected = new Matrix(v.getImageMatrix());
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_MOVE, 30, 50);
		touch(v, MotionEvent.ACTION_UP, 30, 50);
		expected.postTranslate(20, 40);
		assertMatrix(expected, v.getImageMatrix());
		// The pinch begins with one finger at the origin; the second joins at (100, 0) as pointer
		// index 1.
		touch(v, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 100, 0);
		touch(v, MotionEvent.ACTION_MOVE, 0, 0, 200, 0);
		expected.postScale(2, 2, 50, 0);
		assertMatrix(expected, v.getImageMatrix());
	}

	private static void assertMatrix(Matrix expected, Matrix actual) {
		float[] e = new float[9], a = new float[9];
		expected.getValues(e);
		actual.getValues(a);
		// The nine values are compared with 0.01 of slack for float rounding.
		assertArrayEquals(e, a, 0.01f);
	}

	private static void touch(View v, int action, float... xy) {
		// Each pair of numbers makes one pointer, and pointer ids follow their index.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// dispatchTouchEvent must return true for every event, so a view that ignores touch fails
		// at the first step.
		assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0)));
	}
}
