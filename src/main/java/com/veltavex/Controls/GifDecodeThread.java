/*
 * On its own thread, parses the GIF bytes given to setData: the header, an optional global colour
 * table, then image descriptors and extensions until the trailer or any unknown byte. Each image
 * is LZW-decoded and drawn onto a full-size int canvas after the previous frame's disposal is
 * applied. The canvas is then copied into a Bitmap frame. Frames are appended under the object
 * lock while the player reads them through the synchronized getters and next, so playback can
 * start before decoding ends. The listener hears after every frame and once more at the end.
 */
package com.veltavex.Controls;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF87a/89a 解码线程：把每帧合成为整幅图片，每解出一帧报告一次帧数，结束时报告 -1
 */
class GifDecodeThread extends Thread
{
	/**
	 * Turns on the error and per-frame debug logs.
	 */
	static boolean logEnabled = false;

	// 隔行扫描四遍的起始行和行距
	private static final int[] PASS_START = {0, 4, 2, 1};
	/**
	 * For height 10 the four passes give rows 0,8 then 4 then 2,6 then 1,3,5,7,9, covering all ten
	 * once.
	 */
	private static final int[] PASS_STEP = {8, 8, 4, 2};

	/**
	 * 一帧：合成后的图片和显示时间（毫秒）
	 */
	static final class GifFrame
	{
		final Bitmap image;
		/**
		 * Display time in milliseconds; 0 when the image had no control extension.
		 */
		final int delay;

		GifFrame(Bitmap image, int delay)
		{
			this.image = image;
			this.delay = delay;
		}
	}

	private final GifStateListener listener;
	private byte[] data = null;
	/**
	 * Read cursor into data; every read helper advances it.
	 */
	private int pos = 0;
	private final List<GifFrame> frames = new ArrayList<GifFrame>();
	private int current = 0; // 当前帧

	private int width = 0;
	private int height = 0;
	/**
	 * Stays null when the header has no global table flag.
	 */
	private int[] globalTable = null;
	private int[] canvas = null; // 合成用的整幅像素

	// 图形控制扩展，只作用于其后的一幅图
	private int delay = 0;
	private int disposal = 0;
	private int transIndex = -1;

	// 上一帧的处置方式和区域
	private int lastDisposal = 0;
	private int lastX, lastY, lastW, lastH;
	/**
	 * Copy of the canvas taken before drawing a frame with disposal 3, so the next frame can go
	 * back to it.
	 */
	private int[] savedCanvas = null;

	GifDecodeThread(GifStateListener listener)
	{
		this.listener = listener;
	}

	void setData(byte[] data)
	{
		this.data = data;
	}

	@Override
	public void run()
	{
		try
		{
			decode();
		}
		catch (RuntimeException e)
		{
			// 数据残缺或已被释放：保留已解出的帧
			if (logEnabled)
			{
				Log.e("gif", "decode error", e);
			}
		}
		data = null;
		// The first argument is true when at least one frame was decoded, including after an early
		// error.
		listener.onDecodeStateChanged(getFrameCount() > 0, -1);
	}

	synchronized int getFrameCount()
	{
		return frames.size();
	}

	synchronized GifFrame getCurrentFrame()
	{
		// Returns null before the first frame is ready.
		return frames.isEmpty() ? null : frames.get(current);
	}

	Bitmap getFrameBitmap()
	{
		GifFrame frame = getCurrentFrame();
		return frame == null ? null : frame.image;
	}

	/**
	 * 换到下一帧（最后一帧之后回到第一帧），没有帧时返回null
	 */
	synchronized GifFrame next()
	{
		if (frames.isEmpty())
		{
			return null;
		}
		// Wraps over the frames decoded so far; with 3 frames, index 2 goes to 0.
		current = (current + 1) % frames.size();
		return frames.get(current);
	}

	synchronized void release()
	{
		frames.clear();
		current = 0;
		// Clearing data also makes a decode still running fail on its next read, and run then ends
		// through its catch.
		data = null;
	}

	private int read()
	{
		// Masks the signed byte to 0..255.
		return data[pos++] & 0xFF;
	}

	private int readShort()
	{
		// Little-endian: bytes 0x40, 0x01 give 320.
		return read() | (read() << 8);
	}

	private int[] readColorTable(int size)
	{
		int[] table = new int[size];
		for (int i = 0; i < size; i++)
		{
			// Packs each RGB triple into an opaque ARGB int.
			table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	// 读出一串数据子块，直到长度为0的块
	private byte[] readBlocks()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len;
		// Each sub-block starts with its length byte; a 0 length ends the chain and leaves pos
		// just after it.
		while ((len = read()) > 0)
		{
			out.write(data, pos, len);
			pos += len;
		}
		return out.toByteArray();
	}

	private void decode()
	{
		pos = 0;
		// Data shorter than 6 bytes throws here, and run catches it and reports no frames.
		String version = new String(data, 0, 6, java.nio.charset.StandardCharsets.US_ASCII);
		if (!version.equals("GIF87a") && !version.equals("GIF89a"))
		{
			return;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // 背景色索引
		read(); // 像素宽高比
		if ((packed & 0x80) != 0)
		{
			// The low 3 bits n give 2 << n entries: 0 gives 2, and 7 gives 256.
			globalTable = readColorTable(2 << (packed & 7));
		}
		// A new int array is all 0, so the canvas starts fully transparent.
		canvas = new int[width * height];
		while (true)
		{
			int code = read();
			if (code == 0x2C)
			{
				readImage();
			}
			else if (code == 0x21)
			{
				// Only graphic control extensions (0xF9) are parsed; any other extension is
				// skipped by reading its sub-blocks.
				if (read() == 0xF9)
				{
					readControl();
				}
				else
				{
					readBlocks();
				}
			}
			else
			{
				// 0x3B 结束符
				return;
			}
		}
	}

	private void readControl()
	{
		read(); // 块长度 4
		int packed = read();
		// Disposal is bits 2 to 4 of the packed byte.
		disposal = (packed >> 2) & 7;
		// The delay is stored in hundredths of a second, so 10 becomes 100 ms.
		delay = readShort() * 10;
		int index = read();
		// Bit 0 says whether the index byte names a transparent colour.
		transIndex = (packed & 1) != 0 ? index : -1;
		readBlocks();
	}

	private void readImage()
	{
		int x = readShort();
		int y = readShort();
		int w = readShort();
		int h = readShort();
		int packed = read();
		// A local table replaces the global one for this image only.
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		boolean interlace = (packed & 0x40) != 0;
		// The pixel data follows the table in the stream, so it has to be read now, before the
		// canvas is touched.
		byte[] pixels = decodeLzw(w * h);

		// 按上一帧的处置方式处理画布：2 清为透明，3 恢复到上一帧之前
		if (lastDisposal == 2)
		{
			fill(lastX, lastY, lastW, lastH);
		}
		else if (lastDisposal == 3 && savedCanvas != null)
		{
			canvas = savedCanvas;
		}
		// Save the canvas before drawing when this frame asks to be undone, so the next frame can
		// restore it.
		savedCanvas = disposal == 3 ? canvas.clone() : null;

		int pass = 0;
		int line = 0;
		for (int i = 0; i < h; i++)
		{
			int row = i;
			if (interlace)
			{
				// When the row counter runs past the image height, it moves to the next pass's
				// start row; decoded row i is drawn at canvas row `line`.
				while (line >= h)
				{
					pass++;
					line = PASS_START[pass];
				}
				row = line;
				line += PASS_STEP[pass];
			}
			int cy = y + row;
			// Rows and columns outside the logical screen are clipped.
			if (cy >= height)
			{
				continue;
			}
			for (int j = 0; j < w && x + j < width; j++)
			{
				int index = pixels[i * w + j] & 0xFF;
				// A transparent index leaves the canvas pixel as it was, so earlier frames show
				// through.
				if (index != transIndex)
				{
					canvas[cy * width + x + j] = table[index];
				}
			}
		}

		synchronized (this)
		{
			// createBitmap copies the pixels, so later drawing on the canvas does not change
			// frames already stored; the lock keeps next and getCurrentFrame consistent.
			frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height,
				Bitmap.Config.ARGB_8888), delay));
		}
		if (logEnabled)
		{
			Log.d("gif", "frame " + frames.size() + " delay " + delay);
		}
		lastDisposal = disposal;
		lastX = x;
		lastY = y;
		lastW = w;
		lastH = h;
		// Resets the control values, so an image without its own control block gets no delay, no
		// disposal and no transparency.
		delay = 0;
		disposal = 0;
		transIndex = -1;
		listener.onDecodeStateChanged(true, getFrameCount());
	}

	private void fill(int x, int y, int w, int h)
	{
		// The cleared area is clipped to the canvas bounds.
		for (int cy = y; cy < y + h && cy < height; cy++)
		{
			for (int cx = x; cx < x + w && cx < width; cx++)
			{
				canvas[cy * width + cx] = 0;
			}
		}
	}

	// LZW 解压出 count 个颜色索引
	private byte[] decodeLzw(int count)
	{
		// A minimum code size of 8 gives clear code 256, end code 257, first new entry 258, and
		// codes start at 9 bits.
		int minSize = read();
		byte[] block = readBlocks();
		byte[] out = new byte[count];
		int clear = 1 << minSize;
		int codeSize = minSize + 1;
		int next = clear + 2;
		int old = -1;
		int oldFirst = 0;
		// 12-bit codes allow 4096 entries. The stack has one extra slot for the character that the
		// not-yet-in-table case adds.
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		// Codes below clear stand for themselves as single indexes.
		for (int i = 0; i < clear; i++)
		{
			suffix[i] = (byte) i;
		}
		int bits = 0;
		int bitCount = 0;
		int bi = 0;
		int n = 0;
		while (n < count)
		{
			while (bitCount < codeSize)
			{
				if (bi >= block.length)
				{
					// When the data runs out, the indexes not yet decoded stay 0.
					return out;
				}
				bits |= (block[bi++] & 0xFF) << bitCount;
				bitCount += 8;
			}
			// Codes are packed LSB first; a 9-bit width masks with 0x1FF.
			int code = bits & ((1 << codeSize) - 1);
			bits >>>= codeSize;
			bitCount -= codeSize;
			if (code == clear)
			{
				codeSize = minSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == clear + 1)
			{
				break;
			}
			// The first code after a clear is written out directly and starts the string chain.
			if (old == -1)
			{
				out[n++] = suffix[code];
				old = code;
				oldFirst = code;
				continue;
			}
			int in = code;
			int sp = 0;
			// 码还不在表里（KwKwK）：上一串加上它的首字符
			if (code >= next)
			{
				stack[sp++] = (byte) oldFirst;
				code = old;
			}
			// Walks the prefix chain back to a root code below clear, pushing suffixes in reverse
			// order.
			while (code >= clear)
			{
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			stack[sp++] = suffix[code];
			// The root reached is the current string's first index, which the next new entry and
			// the KwKwK case need.
			oldFirst = code;
			// Once 4096 entries exist, the table is frozen and codes stay 12 bits until a clear
			// code.
			if (next < 4096)
			{
				prefix[next] = (short) old;
				suffix[next] = (byte) code;
				next++;
				// The width grows when next reaches the current limit: at 9 bits, next hitting 512
				// switches to 10 bits.
				if (next == (1 << codeSize) && codeSize < 12)
				{
					codeSize++;
				}
			}
			old = in;
			// Popping restores the string's order; the n < count check drops anything past the
			// image's pixel count.
			while (sp > 0 && n < count)
			{
				out[n++] = stack[--sp];
			}
		}
		return out;
	}
}
