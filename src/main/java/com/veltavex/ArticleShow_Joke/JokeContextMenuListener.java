/*
 * Instead of filling the context menu, a long press opens CopyTxt with the pressed view's text.
 * The listener must be set only on TextViews, because the view is cast to one.
 */
package com.veltavex.ArticleShow_Joke;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.TextView;

//长按笑话内容，在新界面中复制
class JokeContextMenuListener implements View.OnCreateContextMenuListener {

	private final OnLine_HahaMx_Main act;

	JokeContextMenuListener(OnLine_HahaMx_Main act) {
		this.act = act;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		Intent intent = new Intent(act.getApplicationContext(), CopyTxt.class);
		intent.putExtra("content", ((TextView) view).getText().toString());// 复制内容
		act.startActivity(intent);
	}
}
