package com.veltavex.ArticleShow_Joke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: a fresh app state, the launcher start, waiting for worker threads. */
final class TestSupport {

	private TestSupport() {
	}

	/** Static state outlives a test under Robolectric; each test starts from what a new process holds. */
	static void reset() {
		Settings.openedDB = null;
		Settings.favoritesDB = null;
		Settings.DBPath = "";
		Settings.IMEI = "";
		Settings.artTypeID = -1;
		Settings.bookmarkArtID = "-1";
		Settings.list_joinSql = "";
		Settings.content_joinSql = "";
		Settings.word_color = "";
		Settings.showOfferButton = true;
		Settings.showCoinsDialog = true;
		Settings.showCloseADButton = true;
		Settings.ADArea = "top";
		Settings.ADProvider = "";
		MainActivity.Night_word_color = "";
		MainActivity.Night_bg_color = "";
		MainActivity.mainAct = null;
		Settings.articleFansChanged = false;
		// YS_Utils copies the joke database below Environment.getDataDirectory() ("/data" on the host too):
		// each test gets its own folder in Robolectric's temp directory instead.
		org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Environment.class, "DIR_ANDROID_DATA",
				org.robolectric.RuntimeEnvironment.getTempDirectory().createIfNotExists("data").toFile());
		com.umeng.analytics.MobclickAgent.onlineParams.clear();
		com.umeng.analytics.MobclickAgent.events.clear();
		com.umeng.update.UpdateService.publishedVersionCode = 0;
		com.umeng.update.UpdateService.publishedVersionName = null;
	}

	/** Runs the main looper until the condition holds, letting worker threads post to it. */
	static void runUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the thread held in the named field of the object has run to its end. */
	static void waitForThread(Object owner, String field) {
		runUntil(() -> {
			try {
				java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
				f.setAccessible(true);
				return ((Thread) f.get(owner)).getState() == Thread.State.TERMINATED;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts MainActivity as the launcher does and waits for its database and online-settings work. */
	static ActivityController<MainActivity> startMain() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.veltavex.ArticleShow_Joke", MainActivity.class.getName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		waitForThread(controller.get(), "backgroundThread");
		waitForThread(controller.get(), "umeng");
		return controller;
	}
}
