// Stand-in for the analytics vendor's (Umeng) MobclickAgent, which can't be had here: it sends
// nothing over the network, keeps the events in memory and reads the online parameters from an
// in-memory map that stays empty until a test or a try fills it.
package com.umeng.analytics;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	/** 在线参数：参数名 -> 值 */
	public static final Map<String, String> onlineParams = new HashMap<String, String>();
	/** 已上报的事件：事件名 -> 参数 */
	public static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<Map.Entry<String, Map<String, String>>>();
	/** 正在统计的界面，暂停后为 null */
	public static Context resumed;

	public static void onResume(Context context) {
		resumed = context;
	}

	public static void onPause(Context context) {
		resumed = null;
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		events.add(new AbstractMap.SimpleEntry<String, Map<String, String>>(eventId, map));
	}

	/**
	 * Does nothing here, while Umeng's version fetches the online parameters from its server.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	/** 未设置的参数返回 "" */
	public static String getConfigParams(Context context, String key) {
		String value = onlineParams.get(key);
		return value == null ? "" : value;
	}
}
