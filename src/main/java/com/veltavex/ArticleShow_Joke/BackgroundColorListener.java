/*
 * Saves a colour picked in ColorPickerDialog as this screen's background setting, removes the
 * saved background image path, then reapplies the background to allBackground.
 */
package com.veltavex.ArticleShow_Joke;

//保存选中的背景色，去掉图片背景后应用
class BackgroundColorListener implements ColorPickerDialog.OnColorChangedListener {

	private final OnLine_HahaMx_Main act;

	BackgroundColorListener(OnLine_HahaMx_Main act) {
		this.act = act;
	}

	@Override
	public void colorChanged(int color) {
		// The colour is stored as its decimal int string, so opaque red 0xFFFF0000 is saved as
		// "-65536".
		ShareCode.setShare(act, act.prefKey + "_BG_Color", color + "");
		ShareCode.removeShare(act, act.prefKey + "_" + File_Select.bgFilePath);
		ShareCode.setBackground(act, act.findViewById(R.id.allBackground));
	}
}
