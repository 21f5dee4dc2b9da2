/*
 * Start-up load on a worker thread: clears old files in the middle cache folder, fetches the first
 * page, then sends message 1 on success or 2 on failure.
 */
package com.veltavex.ArticleShow_Joke;

//首次读取：清理插图缓存中的旧文件，取第一页后交给handler列出
class LoadJokesTask implements Runnable {

	private final OnLine_HahaMx_Main act;

	LoadJokesTask(OnLine_HahaMx_Main act) {
		this.act = act;
	}

	@Override
	public void run() {
		OnLine_HahaMx_Main.clearOldFiles(OnLine_HahaMx_Main.dataDir + "middle");
		act.handler.sendEmptyMessage(act.fetchNextPage() ? 1 : 2);
	}
}
