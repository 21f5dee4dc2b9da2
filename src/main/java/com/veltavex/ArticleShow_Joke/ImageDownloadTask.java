/*
 * Downloads act.imgUrl on a worker thread and writes the bytes to the cache file. It stores them
 * on the activity before sending 2, so ImageHandler can read them; failure sends 3.
 */
package com.veltavex.ArticleShow_Joke;

//后台下载图片，存入缓存后通知ShowImage显示
class ImageDownloadTask implements Runnable {

	private final ShowImage act;

	ImageDownloadTask(ShowImage act) {
		this.act = act;
	}

	@Override
	public void run() {
		// 下载进度通过消息1报告
		byte[] bytes = Net.getWebFile(act.imgUrl, act.handler, 1);
		if (bytes == null) {
			// 下载失败，不写缓存
			act.handler.sendEmptyMessage(3);
			return;
		}
		// 写入缓存，下次打开直接读取
		Net.saveFileFromBytes(bytes, act.middleDir + act.fileName);
		act.imageBytes = bytes;
		act.handler.sendEmptyMessage(2);
	}
}
