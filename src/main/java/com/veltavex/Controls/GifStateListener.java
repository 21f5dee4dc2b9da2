package com.veltavex.Controls;

/**
 * 解码进度的回调：frameNumber 为已解码的帧数，-1 表示解码结束
 */
public interface GifStateListener
{
	/**
	 * Called on GifDecodeThread's own thread, so UI work must be posted to the main thread.
	 */
	void onDecodeStateChanged(boolean isStateChange, int frameNumber);
}
