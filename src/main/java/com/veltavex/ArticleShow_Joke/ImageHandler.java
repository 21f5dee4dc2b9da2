/*
 * Runs ShowImage's worker messages on the main looper, so the download thread can update views
 * through it.
 */
package com.veltavex.ArticleShow_Joke;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

//ShowImage的消息：1 下载进度，2 显示图片，3 下载失败
class ImageHandler extends Handler {

	private final ShowImage act;

	ImageHandler(ShowImage act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		// Once the screen is finished, late messages are dropped so that no views are touched.
		if (act.finished) {
			return;
		}
		switch (msg.what) {
		case 1:
			// Shows arg1 as a percentage of arg2. The long multiply keeps arg1 * 100 from
			// overflowing on large files; for example, 512 and 2048 give 25%.
			act.infoView.setText("正在下载：" + (msg.arg1 * 100L / msg.arg2) + "%");
			break;
		case 2:
			// GIF data goes to gifView for animation; any other image is decoded into a bitmap and
			// shown through showImage.
			if (act.isGif) {
				act.imageView.setVisibility(View.GONE);
				act.gifView.setGifData(act.imageBytes);
			} else {
				act.gifView.setVisibility(View.GONE);
				act.bitmap = BitmapFactory.decodeByteArray(act.imageBytes, 0, act.imageBytes.length);
				act.showImage();
			}
			break;
		case 3:
			act.infoView.setText("图片下载失败，请检查网络");
			break;
		}
	}
}
