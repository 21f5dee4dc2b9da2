/*
 * Shows the about screen, titled with the app name and Settings.versionName, and renders the
 * online about HTML passed in the intent. Afterwards it always stores Settings.onLineAboutString
 * in preferences.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

/**
 * 关于界面
 * 
 */
public class about extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		TextView textViewOnLineText = (TextView) this.findViewById(R.id.textViewOnLineText);
		this.setTitle(this.getString(R.string.app_name) + " v" + Settings.versionName);

		Bundle extras = this.getIntent().getExtras();
		String onLineAboutString = extras.getString("onLineAboutString");

		// The text "null" in any case skips rendering; 'IMEI' becomes the ten characters ending
		// one before the IMEI's last.
		if (!onLineAboutString.toLowerCase().equals("null")) {
			// 支持设置在线关于的信息中使用“'IMEI'”来代替本应用的IMEI号
			textViewOnLineText.setText(Html.fromHtml(onLineAboutString.replace("'IMEI'",
					Settings.IMEI.substring(Settings.IMEI.length() - 11, Settings.IMEI.length() - 1))));
		}

		ShareCode.setShare(this.getApplicationContext(), "onLineAboutString", Settings.onLineAboutString);

	}
}
