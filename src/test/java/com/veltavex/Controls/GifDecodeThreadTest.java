/*
 * Feeds GifDecodeThread whole byte arrays and checks the frames and reports it produces. The cases
 * are a two-frame file from the stubs, interlaced rows, transparency with the three disposal
 * kinds, and truncated or non-GIF input. The small test images come from gif(), which writes a
 * GIF89a stream with a fixed four-colour table, so each index in a frame maps straight to a
 * constant of this class.
 */
package com.veltavex.Controls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The decoder's rules: LZW and timing of a real file, interlace, transparency and disposal, broken data. */
@RunWith(RobolectricTestRunner.class)
public class GifDecodeThreadTest {

	/**
	 * Opaque ARGB values of the first three table colours, in index order 0, 1 and 2.
	 */
	static final int R = 0xFFFF0000, G = 0xFF00FF00, B = 0xFF0000FF;
	private final List<String> reports = new ArrayList<>();

	private GifDecodeThread decode(byte[] data) {
		// Each callback is recorded as state:number. A successful run reports true with the frame
		// count after each frame and -1 at the end, and input that decodes nothing gives false:-1.
		GifDecodeThread d = new GifDecodeThread((state, n) -> reports.add(state + ":" + n));
		d.setData(data);
		// run() is called on the test thread, so decoding is complete when this method returns.
		d.run();
		return d;
	}

	private static int[] pixels(Bitmap b) {
		// Row-major order, so pixel (x, y) is at y*width+x.
		int[] c = new int[b.getWidth() * b.getHeight()];
		b.getPixels(c, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return c;
	}

	@Test
	public void twoFrameFileGivesRedThenBlueWithItsDelay() throws Exception {
		GifDecodeThread d = decode(Files.readAllBytes(Paths.get("stubs/haha/pic-1002.gif")));
		assertEquals(Arrays.asList("true:1", "true:2", "true:-1"), reports);
		assertEquals(2, d.getFrameCount());
		int[] red = new int[64], blue = new int[64];
		Arrays.fill(red, R);
		Arrays.fill(blue, B);
		assertArrayEquals(red, pixels(d.getFrameBitmap()));
		// The delay is in milliseconds.
		assertEquals(500, d.getCurrentFrame().delay);
		// next() moves on cyclically, so the first frame follows the last one.
		assertArrayEquals(blue, pixels(d.next().image));
		assertArrayEquals(red, pixels(d.next().image));
	}

	@Test
	public void interlacedRowsLandInPassOrder() {
		// rows come as 0,4,2,6,1,3,5,7; with 3 rows the passes starting past the end are skipped: 0,2,1
		Bitmap eight = decode(gif(1, 8, new int[] {0, 0, 1, 8, 1, 0, -1, 0, 0, 1, 2, 0, 1, 2, 0, 1})).getFrameBitmap();
		// Indices 0,1,2,0,1,2,0,1 land on rows 0,4,2,6,1,3,5,7, which gives R,G,B,B,G,R,R,G from
		// top to bottom.
		assertArrayEquals(new int[] {R, G, B, B, G, R, R, G}, pixels(eight));
		Bitmap three = decode(gif(1, 3, new int[] {0, 0, 1, 3, 1, 0, -1, 0, 0, 1, 2})).getFrameBitmap();
		// Indices 0, 1 and 2 go to rows 0, 2 and 1, so row 1 is blue and row 2 green.
		assertArrayEquals(new int[] {R, B, G}, pixels(three));
	}

	@Test
	public void transparencyKeepsAndDisposalClearsOrRestores() {
		GifDecodeThread d = decode(gif(2, 1,
				new int[] {0, 0, 2, 1, 0, 1, -1, 0, 0, 1},   // R G, kept
				new int[] {0, 0, 2, 1, 0, 2, 3, 0, 3, 2},    // index 3 transparent: R B, then cleared
				new int[] {1, 0, 1, 1, 0, 3, -1, 0, 1},      // _ G, then restored
				new int[] {0, 0, 1, 1, 0, 0, -1, 0, 2}));    // B _
		assertArrayEquals(new int[] {R, G}, pixels(d.getFrameBitmap()));
		// Index 3 is transparent, so pixel 0 keeps the red of the first frame.
		assertArrayEquals(new int[] {R, B}, pixels(d.next().image));
		// Pixel 0 is 0 because the second frame's area was cleared after it was shown; the third
		// frame covers only pixel 1.
		assertArrayEquals(new int[] {0, G}, pixels(d.next().image));
		// The restore after the third frame brings back the canvas from before it, so pixel 1 is 0
		// again under the fourth frame.
		assertArrayEquals(new int[] {B, 0}, pixels(d.next().image));
	}

	@Test
	public void brokenDataKeepsWhatWasDecoded() throws Exception {
		byte[] file = Files.readAllBytes(Paths.get("stubs/haha/pic-1002.gif"));
		// Cutting the last 12 bytes breaks the second frame; the first frame is kept and still
		// reported.
		GifDecodeThread d = decode(Arrays.copyOf(file, file.length - 12));
		assertEquals(Arrays.asList("true:1", "true:-1"), reports);
		assertEquals(1, d.getFrameCount());
		reports.clear();
		// Input that is not a GIF yields no frames and a single failure report.
		assertEquals(0, decode("not a gif".getBytes()).getFrameCount());
		assertEquals(Arrays.asList("false:-1"), reports);
	}

	/**
	 * GIF89a with the global colours red, green, blue, white; each frame is {x, y, w, h, interlaced,
	 * disposal, transparent index or -1, delay, indices...}. The LZW data sends a clear code before
	 * every second index, so 3-bit codes stay uncompressed.
	 */
	static byte[] gif(int w, int h, int[]... frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("GIF89a".getBytes());
		out.writeBytes(new byte[] {(byte) w, 0, (byte) h, 0, (byte) 0x81, 0, 0,
				-1, 0, 0, 0, -1, 0, 0, 0, -1, -1, -1, -1});
		for (int[] f : frames) {
			out.writeBytes(new byte[] {0x21, (byte) 0xF9, 4, (byte) (f[5] << 2 | (f[6] >= 0 ? 1 : 0)),
					(byte) f[7], 0, (byte) Math.max(f[6], 0), 0});
			out.writeBytes(new byte[] {0x2C, (byte) f[0], 0, (byte) f[1], 0, (byte) f[2], 0, (byte) f[3], 0,
					(byte) (f[4] == 1 ? 0x40 : 0), 2});
			// Codes are packed into this accumulator least significant bit first, and n counts the
			// bits still waiting.
			long bits = 0;
			int n = 0;
			ByteArrayOutputStream lzw = new ByteArrayOutputStream();
			// The loop runs one step past the last index so that one closing code is appended
			// after it.
			for (int i = 8; i <= f.length; i++) {
				int code = i == f.length ? 5 : f[i];
				// A clear code goes before every index at an even offset, so the code table never
				// grows beyond 3-bit codes.
				if (i < f.length && (i - 8) % 2 == 0) {
					bits |= 4L << n;
					n += 3;
				}
				bits |= (long) code << n;
				n += 3;
				// Each whole byte is written as soon as eight bits are waiting.
				for (; n >= 8; n -= 8, bits >>>= 8) lzw.write((int) bits);
			}
			// The leftover bits are written as one last byte.
			lzw.write((int) bits);
			// The data goes out as a single sub-block prefixed by its length, which must fit in
			// one byte; these small frames stay far below 255.
			out.write(lzw.size());
			out.writeBytes(lzw.toByteArray());
			// A zero length ends the frame's data.
			out.write(0);
		}
		out.write(0x3B);
		return out.toByteArray();
	}
}
