/*
 * Fetches one joke's picture on a worker thread into a cache file in dataDir's middle folder, or
 * reuses the file if it already exists. It then decodes the file into the item's "picBitmap" entry
 * and sends the item to the handler as message 3.
 */
package com.veltavex.ArticleShow_Joke;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Map;

//后台把笑话的插图下载到ShowImage读取的缓存文件，解码后交给界面显示
class LoadPictureTask implements Runnable {

	private final OnLine_HahaMx_Main act;
	private final Map<String, Object> item;

	LoadPictureTask(OnLine_HahaMx_Main act, Map<String, Object> item) {
		this.act = act;
		this.item = item;
	}

	@Override
	public void run() {
		String url = item.get("picUrl").toString();
		// The name is a dot, then the jokeID, then the URL's lower-cased extension and ".jsmc";
		// jokeID 42 with "a.JPG" gives ".42.jpg.jsmc".
		File file = new File(OnLine_HahaMx_Main.dataDir + "middle" + File.separator + "." + item.get("jokeID")
				+ url.substring(url.lastIndexOf(".")).toLowerCase() + ".jsmc");
		if (!file.exists()) {
			byte[] bytes = Net.getWebFile(url, null, 0);
			if (bytes == null) {
				// A failed download sends no message, so that row's picture stays hidden.
				return;
			}
			// Creates the middle folder on first use so that the save has somewhere to write.
			file.getParentFile().mkdirs();
			Net.saveFileFromBytes(bytes, file.getAbsolutePath());
		}
		item.put("picBitmap", BitmapFactory.decodeFile(file.getAbsolutePath()));
		act.handler.obtainMessage(3, item).sendToTarget();
	}
}
