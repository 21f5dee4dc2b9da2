/*
 * Saves the picked text colour under prefKey + "_Word_Color", stores it in Settings.word_color,
 * and recolours the message text of each loaded joke. Each joke row is found by the view id equal
 * to its jokeID.
 */
package com.veltavex.ArticleShow_Joke;

import android.view.View;
import android.widget.TextView;

//保存选中的文字颜色并应用到每条笑话
class WordColorListener implements ColorPickerDialog.OnColorChangedListener {

	private final OnLine_HahaMx_Main act;

	WordColorListener(OnLine_HahaMx_Main act) {
		this.act = act;
	}

	@Override
	public void colorChanged(int color) {
		ShareCode.setShare(act, act.prefKey + "_Word_Color", color + "");
		Settings.word_color = color + ""; // pages loaded later
		for (int i = 0; i < act.jokes.size(); i++) {
			View target = act.findViewById(Integer.parseInt(act.jokes.get(i).get("jokeID").toString()));
			// A joke whose row is not in the current layout is skipped.
			if (target != null) {
				((TextView) target.findViewById(R.id.textViewMsg)).setTextColor(color);
			}
		}
	}
}
