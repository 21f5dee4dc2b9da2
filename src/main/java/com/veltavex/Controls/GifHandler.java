/*
 * Receives redraw messages from GifFrameThread and calls GifView.drawCurrentFrame on the main
 * looper, whatever the message's what value.
 */
package com.veltavex.Controls;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在主线程里把当前帧画到GifView上
 */
class GifHandler extends Handler
{
	private final GifView view;

	GifHandler(GifView view)
	{
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg)
	{
		GifView.drawCurrentFrame(view);
	}
}
