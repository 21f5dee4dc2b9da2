/*
 * When the loading dialog is cancelled, marks the activity finished, so its handlers ignore later
 * messages, and then closes it.
 */
package com.veltavex.ArticleShow_Joke;

import android.content.DialogInterface;

//取消首次读取的对话框时关闭界面
class LoadCancelListener implements DialogInterface.OnCancelListener {

	private final OnLine_HahaMx_Main act;

	LoadCancelListener(OnLine_HahaMx_Main act) {
		this.act = act;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		act.finished = true;
		act.finish();
	}
}
