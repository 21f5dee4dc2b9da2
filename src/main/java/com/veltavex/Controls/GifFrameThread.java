/*
 * Plays the view's decoded frames. It sleeps for the current frame's delay, moves to the next
 * frame, stores its bitmap on the view and asks for a redraw. view.playing and view.paused are
 * checked on every pass.
 */
package com.veltavex.Controls;

/**
 * 播放gif的线程：每帧显示满它的延时后换下一帧，停止播放后结束
 */
class GifFrameThread extends Thread
{
	private final GifView view;

	GifFrameThread(GifView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		GifDecodeThread decoder = view.gifDecoder;
		GifDecodeThread.GifFrame frame = decoder.getCurrentFrame();
		// If no frame has been decoded yet, the loop never runs and the thread ends at once.
		while (view.playing && frame != null)
		{
			if (view.paused)
			{
				// While paused, checks again every 100 ms without moving to another frame.
				pause(100);
				continue;
			}
			// 延时为0的帧按100毫秒播放，免得不停地重绘
			pause(frame.delay > 0 ? frame.delay : 100);
			// Checks again after sleeping, so a stop during the sleep draws nothing more.
			if (!view.playing)
			{
				break;
			}
			// 解码器被释放后返回null，播放结束
			frame = decoder.next();
			if (frame != null)
			{
				view.currentFrame = frame.image;
				view.sendRedrawMessage();
			}
		}
	}

	private static void pause(int millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
		}
	}
}
