/*
 * Loads one more page on a worker thread. rendered is cleared before message 1, so scrolling
 * cannot start another load until rendered is set again.
 */
package com.veltavex.ArticleShow_Joke;

//读取下一页，取得后标记为未显示，由handler列出
class LoadNextPageTask implements Runnable {

	private final OnLine_HahaMx_Main act;

	LoadNextPageTask(OnLine_HahaMx_Main act) {
		this.act = act;
	}

	@Override
	public void run() {
		if (act.fetchNextPage()) {
			act.rendered = false;
			act.handler.sendEmptyMessage(1);
		} else {
			act.handler.sendEmptyMessage(2);
		}
	}
}
