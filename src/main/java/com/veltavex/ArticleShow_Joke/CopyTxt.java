/*
 * Displays the string passed in the "content" extra in a scrollable TextView with selection turned
 * on, so the user can copy any part of it with the system's text selection.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 复制界面：显示传入的内容，可选择其中一部分复制
 */
public class CopyTxt extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText(getIntent().getStringExtra("content"));
		textView.setTextIsSelectable(true);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
	}
}
