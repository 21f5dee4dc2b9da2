/*
 * Starts loading the next page when the user lifts a finger at the bottom of the joke list. It
 * adds the loading row under the list and runs loadNextPageTask on a new thread. JokeHandler later
 * removes the row and clears loading.
 */
package com.veltavex.ArticleShow_Joke;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

//滚动到底部时在列表下方显示读取提示并读取下一页
class ScrollTouchListener implements View.OnTouchListener {

	private final OnLine_HahaMx_Main act;

	ScrollTouchListener(OnLine_HahaMx_Main act) {
		this.act = act;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The bottom is reached when scroll offset plus visible height reaches the list height,
		// for example 1500 + 800 >= 2300.
		if (event.getAction() == MotionEvent.ACTION_UP && act.autoLoad && act.rendered && !act.loading
				&& v.getScrollY() + v.getHeight() >= act.jokeLayout.getHeight()) {
			// loading is set before the thread starts, so further touches cannot start a second
			// load.
			act.loading = true;
			((LinearLayout) act.findViewById(R.id.allBackground)).addView(act.loadingView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			new Thread(act.loadNextPageTask).start();
		}
		// Returning false leaves the touch to the ScrollView, so it still scrolls normally.
		return false;
	}
}
