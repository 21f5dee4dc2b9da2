/*
 * Sticky background service that, on each start, scans app states, loads the public key and
 * registers two receivers: one for package install and removal, and the shared DownloadReceiver
 * for download broadcasts. onDestroy unregisters both receivers.
 */
package com.nd.dianjin.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.nd.dianjin.other.AppScanTask;
import com.nd.dianjin.other.Config;
import com.nd.dianjin.other.DownloadUrlHolder;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.TaskScheduler;
import com.nd.dianjin.other.TaskWrapper;

public class PackageChangedService extends Service {

	private BroadcastReceiver packageReceiver;
	
	private final String tag = "PackageChangedService";
	
	/**
	 * Queues an app-state scan on the scheduler; this runs on every start.
	 */
	private void startTasks() {
		TaskScheduler.submit(new TaskWrapper(new AppScanTask(this)));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.info(tag, "service onCreate>>");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Logger.info(tag, "service destroy>>");
		unregisterReceiver(packageReceiver);
		// The same singleton registered in onStartCommand is unregistered here.
		unregisterReceiver(DownloadReceiver.getInstance());
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info(tag, "service start>>");
		// Publishes the application context globally before other setup uses it.
		DianJinPlatform.sContext = getApplicationContext();
		SharedPreferences pk = DianJinPlatform.sContext.getSharedPreferences(
				"publickey", Context.MODE_PRIVATE);

		// Reads the key from the "publickey" preferences and falls back to the built-in literal
		// when none is stored.
		Config.getInstance().publicKey = pk.getString("key",
				"B60D4628BF8F98B4E85FA949DEDC393DD155F9115B59D4910E37116F4AB426F51E686701BD8B1509453A8485C40962AF05E5EECF11854675210432CA1ABBC305");

		/** 扫描应用状态 */
		startTasks();

		/** 注册app安装、卸载广播；服务再次启动时先注销上次注册的 */
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			unregisterReceiver(DownloadReceiver.getInstance());
		}
		packageReceiver = new PackageChangedBroadcastReceiver();
		IntentFilter pf = new IntentFilter();
		pf.addAction(Intent.ACTION_PACKAGE_ADDED);
		pf.addAction(Intent.ACTION_PACKAGE_REMOVED);
		pf.addDataScheme("package");
		registerReceiver(packageReceiver, pf);
		
		// Config must be initialised before downloadAction is read for the filter below.
		Config.getInstance().init(getApplicationContext());
		
		IntentFilter elseFilter = new IntentFilter();
		
		Logger.warn(tag, "ACTION = "+Config.getInstance().downloadAction);
		
		elseFilter.addAction(Config.getInstance().downloadAction);
		
		registerReceiver(DownloadReceiver.getInstance(), elseFilter);
		
		DownloadUrlHolder.init(getApplicationContext());
		
		// START_STICKY asks the system to restart the service after it is killed, which repeats
		// this setup.
		return START_STICKY;
	}

}
