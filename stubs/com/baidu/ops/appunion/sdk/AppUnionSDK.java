// Stand-in for the app-list SDK (Baidu AppUnion), which can't be had here: the list holds no apps,
// so showAppList only says so; points come only from a package-added broadcast, as on a phone.
package com.baidu.ops.appunion.sdk;

import android.content.Context;
import android.widget.Toast;

public class AppUnionSDK {

	private static AppUnionSDK instance;
	private Context context;

	public static AppUnionSDK getInstance(Context context) {
		if (instance == null) instance = new AppUnionSDK();
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void initSdk() {
	}

	public void showAppList() {
		Toast.makeText(context, "暂无推荐应用", Toast.LENGTH_SHORT).show();
	}

	public void quitSdk() {
	}
}
