// Stand-in for the analytics vendor's (Umeng) update service, which can't be reached here: it
// asks no server. The latest published version (publishedVersionCode, publishedVersionName) is
// unset until a test or a try sets it; newerVersion compares it with the installed versionCode.
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateService {

	/** 已发布的最新版本，未发布时为 0 / null */
	public static int publishedVersionCode;
	public static String publishedVersionName;

	/** 返回可更新的新版本号，没有新版本时返回 null */
	public static String newerVersion(Context context) {
		try {
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			return publishedVersionName != null && publishedVersionCode > installed ? publishedVersionName : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
