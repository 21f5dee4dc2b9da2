// Stand-in for the analytics vendor's (Umeng) update service, which can't be reached here: it
// asks no server and answers that no newer version exists.
package com.umeng.update;

import android.content.Context;

public class UpdateService {

	/** 返回可更新的新版本号，没有新版本时返回 null */
	public static String newerVersion(Context context) {
		return null;
	}
}
