/*
 * Main-thread handler for OnLine_HahaMx_Main. Message 3 shows one downloaded picture in its joke
 * row and makes it clickable. Message 1 renders the jokes and starts one LoadPictureTask thread
 * for each image item not yet handed out. Message 1 and any other value besides 3 then close the
 * progress dialog, remove the loading row and clear loading, so another page can be requested.
 */
package com.veltavex.ArticleShow_Joke;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Map;

//OnLine_HahaMx_Main的消息：1 列出新取得的笑话，2 读取失败，3 显示一张插图（obj为imageItems中的项）
class JokeHandler extends Handler {

	private final OnLine_HahaMx_Main act;
	//imageItems中已交给下载线程的插图数
	private int picturesStarted = 0;

	JokeHandler(OnLine_HahaMx_Main act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		if (act.finished) {
			return;
		}
		if (msg.what == 3) {
			Map item = (Map) msg.obj;
			// Each joke row's view id is its jokeID, so the row is found by that number.
			View v = act.findViewById(Integer.parseInt(item.get("jokeID").toString()));
			ImageView iv = (ImageView) v.findViewById(R.id.jokeImage);
			iv.setImageBitmap((Bitmap) item.get("picBitmap"));
			iv.setTag(item);
			iv.setOnClickListener(act.clickListener);
			iv.setVisibility(View.VISIBLE);
			return;
		}
		if (msg.what == 1) {
			act.renderJokes();
			// The counter carries over between pages, so only new items get a thread: with 10
			// items after page one and 16 after page two, items 10 to 15 start.
			for (; picturesStarted < act.imageItems.size(); picturesStarted++) {
				new Thread(new LoadPictureTask(act, act.imageItems.get(picturesStarted))).start();
			}
		} else {
			Toast.makeText(act, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		// Both success and failure end the current load in the same way.
		act.progressDialog.dismiss();
		((LinearLayout) act.findViewById(R.id.allBackground)).removeView(act.loadingView);
		act.loading = false;
	}
}
