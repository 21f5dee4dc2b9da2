/*
 * Keeps a static list of every activity passed to register; the context argument is not used, and
 * the list is only ever appended to.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

//记下打开过的界面
class ActivityRegistry {

	private static final List<Activity> activities = new ArrayList<Activity>();

	static void register(Activity activity, Context context) {
		activities.add(activity);
	}
}
