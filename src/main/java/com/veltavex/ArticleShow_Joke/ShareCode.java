/*
 * Static helpers shared by the activities: preference storage, SQLite shortcuts, toasts, unit
 * conversion, HTML stripping and MD5 hashing. getShare, setShare and removeShare open the same
 * preference file, named by an MD5 of Settings.IMEI, and hash each key the same way, so a value
 * written by one is found by the others. setBackground reads its image path and color through
 * getShare, so they must have been written with setShare under the activity's class name. Each
 * stored value carries an IMEI-and-key prefix and passes through JMJM before it is written.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class ShareCode {

	/** 设置背景图片和背景颜色 */
	protected static void setBackground(Activity activity, View view) {
		try {
			// Both keys start with the activity's full class name, so each screen keeps its own
			// background path and color.
			String bgPath = getShare(activity.getApplicationContext(), activity.getClass().getName() + "_" + File_Select.bgFilePath);
			String bgColor = getShare(activity.getApplicationContext(), activity.getClass().getName() + "_BG_Color");

			// An empty path falls back to the color, which is kept as a decimal int string; when
			// both are empty the view keeps its current background.
			if (bgPath.equals("")) {
				if (!bgColor.equals("")) {
					view.setBackgroundColor(Integer.parseInt(bgColor));
				}
			} else {
				int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

				// 根据要显示的大小来决定压缩的比例（有意义哦，就不用直接加载过大的图片然后要求系统自动缩放，而是加载自己要求的图片大小）
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(bgPath, opts);
				opts.inJustDecodeBounds = false;
				// The image height is set against the display height and the width against the
				// display width. For example, a 2600x3000 image on a 1080x1920 display gives
				// 3000/2120 = 1 and 2600/1280 = 2.
				int be = (int) ((float) opts.outHeight / (displayHeight + 200));
				int be2 = (int) ((float) opts.outWidth / (displayWidth + 200));
				// The larger ratio wins and is clamped to at least 1, so in that example the
				// image decodes halved rather than at full size.
				opts.inSampleSize = be > be2 ? (be > 0 ? be : 1) : (be2 > 0 ? be2 : 1);
				Bitmap bitmap = BitmapFactory.decodeFile(bgPath, opts);
				BitmapDrawable bd = new BitmapDrawable(activity.getApplicationContext().getResources(), bitmap);
				view.setBackgroundDrawable(bd);
			}
		} catch (Exception e) {
			// A bad color string, a missing file or a failed decode all end here as a short toast.
			Toast.makeText(activity.getApplicationContext(), "设置背景失败", Toast.LENGTH_SHORT).show();
		}
	}

	protected static void changeNightOrDay(Context context, MenuItem item) {
		// The menu title is the only record of the mode: the night title switches to night, which
		// stores both colors as decimal int strings in MainActivity, and any other title clears
		// them to "", meaning day.
		if (item.getTitle().equals("夜间模式")) {
			MainActivity.Night_bg_color = Color.parseColor("#1C1C1C") + "";
			MainActivity.Night_word_color = Color.parseColor("#6E7B8B") + "";
			item.setTitle("日间模式");
		} else {
			MainActivity.Night_bg_color = "";
			MainActivity.Night_word_color = "";
			item.setTitle("夜间模式");
		}
	}

	protected static String getShare(Context context, String key) {
		return getShare(context, key, "");
	}

	protected static String getShare(Context context, String key, String defaultValue) {
		String theValue = defaultValue;
		Context context_agent = context.getApplicationContext();
		// Opening the file by a hash of the IMEI plus "~" means the stored file name and keys
		// never show the plain key text.
		SharedPreferences pres = context_agent.getSharedPreferences(makeMD5(Settings.IMEI + "~"), Context.MODE_PRIVATE);
		try {
			theValue = pres.getString(makeMD5(Settings.IMEI + "~~" + key), defaultValue);
			// A stored value equal to the default is returned as is; otherwise it is decrypted and
			// its "~IMEI~key~" prefix, added by setShare, is stripped.
			if (!theValue.equals(defaultValue)) {
				theValue = JMJM.decrypt(theValue).replace("~" + Settings.IMEI + "~" + key + "~", "");
			}
		} catch (Exception e) {
		}
		return theValue;
	}

	protected static void setShare(Context context, String key, Object value) {
		// Any object is stored through its toString, so reading it back always gives a String.
		String stringValue = value.toString();

		Context context_agent = context.getApplicationContext();
		SharedPreferences pres = context_agent.getSharedPreferences(makeMD5(Settings.IMEI + "~"), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pres.edit();
		editor.putString(makeMD5(Settings.IMEI + "~~" + key), JMJM.encrypt("~" + Settings.IMEI + "~" + key + "~" + stringValue));
		editor.commit();
	}

	protected static void removeShare(Context context, String key) {

		Context context_agent = context.getApplicationContext();
		SharedPreferences pres = context_agent.getSharedPreferences(makeMD5(Settings.IMEI + "~"), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pres.edit();
		// The key is hashed exactly as in setShare, so only that entry is dropped.
		editor.remove(makeMD5(Settings.IMEI + "~~" + key));
		editor.commit();
	}

	/** 执行SQL，bindArgs为null时不带参数执行 */
	protected static void execSql(SQLiteDatabase db, String sql, Object[] bindArgs) {
		if (bindArgs == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, bindArgs);
		}
	}

	/** 执行查询并取出第一行第一列的值 */
	protected static String getOneValueFromDB(SQLiteDatabase db, String sql) {
		String v = "";
		Cursor cusor = db.rawQuery(sql, null);
		try {
			// On an empty result moveToFirst fails and getString throws, so the catch closes the
			// cursor and "" is returned; a SQL NULL in the first column gives null.
			cusor.moveToFirst();
			v = cusor.getString(0);
			cusor.close();
		} catch (Exception e) {
			cusor.close();
		}
		return v;
	}

	/** 获取配置里面的值， */
	protected static String getManifestMetaByKey(Context context, String keyName) {
		String s = "";
		try {
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appi.metaData;
			// A missing key or absent metaData throws NullPointerException, and "" is returned.
			s = bundle.get(keyName).toString();
		} catch (Exception e) {
		}
		return s;
	}

	/** 提示信息，默认持续时间 */
	protected static void showToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}

	/** 提示信息，自定义持续时间 */
	protected static void showToast(Context context, String text, int Duration) {
		Toast.makeText(context, text, Duration).show();
	}

	/**
	 * 获取 min-max之间的随机数 包左包右
	 */
	public static int getRandom(int min, int max) {
		// A draw from 0 to Integer.MAX_VALUE - 1 is never negative, so the result never falls
		// below min.
		int ran = new Random().nextInt(Integer.MAX_VALUE);
		// For min 3 and max 5 the range is 3, so ran % 3 is 0 to 2 and the result is 3 to 5.
		return ran % (max - min + 1) + min;
	}

	/**
	 * 将dp转换为与之相等的px
	 */
	public static int convertDipToPx(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding ±0.5 before the cast rounds half away from zero; at density 2.75, 10 dp gives
		// 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * 将px转换为与之相等的dp
	 */
	public static int convertPxToDip(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + (pxValue >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * 删除Html标签
	 * 
	 * @param htmlStr
	 * @param savePandBR
	 *            是否保留段落和换行等标记，保留的话就都转成<p>和<br />
	 * @return
	 */
	public static String delHTMLTag(String htmlStr, boolean savePandBR) {
		String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
		String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
		String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

		// The kept marks are swapped for placeholders containing no angle brackets, so the tag
		// pass below cannot remove them.
		if (savePandBR) {
			htmlStr = htmlStr.replaceAll("&nbsp;", "~``~").replaceAll("<p\\s*>", "~`p`~").replaceAll("<p\\s*/>", "~`p/`~").replaceAll("<br\\s*>", "~`br`~").replaceAll("<br\\s*/>", "~`br`~");
		}

		Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
		Matcher m_script = p_script.matcher(htmlStr);
		htmlStr = m_script.replaceAll(""); // 过滤script标签

		Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
		Matcher m_style = p_style.matcher(htmlStr);
		htmlStr = m_style.replaceAll(""); // 过滤style标签

		// Script and style blocks go first so their contents are dropped along with their tags;
		// this pass then removes every other tag, including closing "</p>" and any "<p>" with
		// attributes.
		Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
		Matcher m_html = p_html.matcher(htmlStr);
		htmlStr = m_html.replaceAll(""); // 过滤html标签

		if (savePandBR) {
			// Placeholders are restored only here, after all stripping; a self-closing "<p/>"
			// comes back as "</p>".
			htmlStr = htmlStr.replaceAll("~``~", "&nbsp;").replaceAll("~`p`~", "<p>").replaceAll("~`p/`~", "</p>").replaceAll("~`br`~", "<br />");
		}
		
		return htmlStr.trim(); // 返回文本字符串
	}

	// =================================md5==================================
	
	/**
	 * MD5加密字符串
	 * @param password
	 * @return  加密后的字符串
	 */
	protected static String makeMD5(String password) {
		MessageDigest md;
		String pwd = password;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(password.getBytes());
			// Signum 1 keeps the number non-negative; leading zero digits are dropped, so the hex
			// text can be shorter than 32 characters. If hashing fails the input is returned
			// unchanged.
			pwd = new BigInteger( 1, md.digest()).toString(16);
			System.err.println(pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pwd;
	}
}
