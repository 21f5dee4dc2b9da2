/*
 * Provides one helper that copies a raw resource into a database file and returns its path.
 */
package com.veltavex.ArticleShow_Joke;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class YS_Utils {

	/**
	 * 把raw里的数据库复制到 /data/data/包名/databases/name，返回其路径；复制失败返回""。
	 * keepOld为true时已有的副本原样保留（app表和Settings.openedDB仍然有效），为false时重新复制。
	 */
	public static String getDB_Path(Resources res, int rawId, boolean keepOld, String name) {
		File dbFile = new File(Environment.getDataDirectory(), "data/" + res.getResourcePackageName(rawId) + "/databases/" + name);
		if (keepOld && dbFile.exists()) return dbFile.getPath();
		try {
			// Creates the databases folder on the first copy; if it still cannot be made, the
			// stream below throws and the catch returns "".
			dbFile.getParentFile().mkdirs();
			InputStream in = res.openRawResource(rawId);
			FileOutputStream out = new FileOutputStream(dbFile);
			// Copies in 8 KB chunks rather than loading the whole resource into memory.
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at the end of the stream, and each pass writes only the count just
			// read, so the last short chunk is not padded.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			return dbFile.getPath();
		} catch (Exception e) {
			dbFile.delete(); //不留下复制了一半的文件
			return "";
		}
	}
}
