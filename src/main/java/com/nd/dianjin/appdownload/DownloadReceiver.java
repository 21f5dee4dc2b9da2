/*
 * Singleton broadcast receiver that turns download-status broadcasts into download-bean state
 * changes and UI refreshes. onReceive stores the context and hands the intent to handleIntent,
 * which checks the action, reads the URL and a numeric type, and calls one onTask* handler.
 * Handlers update the bean's state and progress through DownloadManager, the shared statics
 * DownloadFlag.isDownloading and DownloadUrlHolder.url, and the unfinished-download counter, then
 * call updateProgress or refreshViews. Views join through registerView, which attaches the ViewTag
 * (url, key) that the refresh and removal code later reads.
 */
package com.nd.dianjin.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.activity.BannerView;
import com.nd.dianjin.activity.DownloadBar;
import com.nd.dianjin.other.AppDownloadBean;
import com.nd.dianjin.other.AppInstallState;
import com.nd.dianjin.other.AppInstaller;
import com.nd.dianjin.other.Config;
import com.nd.dianjin.other.DownloadBeanHelper;
import com.nd.dianjin.other.DownloadFlag;
import com.nd.dianjin.other.DownloadManager;
import com.nd.dianjin.other.DownloadUrlHolder;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.ViewTag;
import com.nd.dianjin.ui.widget.CustomProgressBar;
import com.nd.dianjin.ui.widget.DetailActionBar;
import com.nd.dianjin.ui.widget.ShowMenuLayout;
import com.nd.dianjin.ui.widget.progressbutton.ProgressButton;
import com.nd.dianjin.ui.widget.xlist.XListView;

import java.util.ArrayList;
import java.util.Iterator;

public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Context of the latest broadcast, used for toasts, bean reloads and installs; it stays null
	 * until onReceive first runs.
	 */
	private Context context;
	/**
	 * Views to update; registerView's contains check keeps each view in the list at most once, and
	 * every entry carries a ViewTag.
	 */
	private ArrayList<View> observedViews = new ArrayList<View>();
	
	private static DownloadReceiver instance;

	private DownloadReceiver() {
	}

	/**
	 * Lazily creates one shared instance; the service registers and unregisters this same object.
	 */
	public synchronized static DownloadReceiver getInstance() {
		if (null == instance) {
			instance = new DownloadReceiver();
		}
		return instance;
	}

	private void handleIntent(Context context, Intent intent) {

		if (null == intent) {
			return;
		}

		// Only the action configured in Config is handled, the same action the service puts in its
		// filter.
		if (!intent.getAction().equals(Config.getInstance().downloadAction)) {
			return;
		}

		String url = intent.getStringExtra("file_url");
		if (TextUtils.isEmpty(url)) {
			Logger.warn("DownloadReceiver", "url is null while hanldeIntent.");
			return;
		}
		// A missing type gives -1, which matches no case, so the broadcast is ignored; for
		// example, type 1 with file_size goes to onTaskCompleted.
		int types = intent.getIntExtra("type", -1);
		switch (types) {
		case 0: {
			String progress = intent.getStringExtra("progress_progress");
			onTaskProgress(url, progress);
		}break;
		case 1: {
			long size = intent.getLongExtra("file_size", 0);
			onTaskCompleted(url, size);
		}break;
		case 99:
			// A missing error_code defaults to 3, which is routed to onTaskError.
			int errorCode = intent.getIntExtra("error_code", 3);
			// error code 4 is treated as a finished download
			if(errorCode == 4){
				onTaskFinished(url);
			}else{
				onTaskError(url, errorCode);
			}
			Logger.warn("DownloadReceiver", "Types is ERROR CODE is:"+errorCode);
			break;
		case 4:
			onTaskDelete(url);
			break;
		case 3: {
			String progress = intent.getStringExtra("progress_progress");
			onTaskPause(url,progress);
		}break;
		case 6:{
			boolean isWaiting = intent.getBooleanExtra("is_waiting", false);
			onTaskAdded(url, isWaiting);
		} break;
		case 5:{
			boolean isWaiting = intent.getBooleanExtra("is_waiting", false);
			onTaskResume(url, isWaiting);
		} break;
		}
	}

	/**
	 * Pushes the value straight into progress widgets whose tag URL matches; list adapters are not
	 * notified here.
	 */
	private void updateProgress(String url, float progress) {

		Iterator<View> itor = observedViews.iterator();
		while (itor.hasNext()) {
			View v = itor.next();
			ViewTag vtag = (ViewTag) v.getTag();
			String u = vtag.getUrl();
			if (v instanceof DownloadBar && u.equals(url)) {
				((DownloadBar) v).setProgress(progress);
			} else if (v instanceof CustomProgressBar&& u.equals(url)) {
				((CustomProgressBar) v).setProgress(progress);
			}else if(v instanceof DetailActionBar && u.equals(url)){
				((DetailActionBar) v).setProgress(progress);
			}else if(v instanceof ProgressButton && u.equals(url)){
				((ProgressButton) v).setProgress(progress);
			}
		}

	}

	/**
	 * Refreshes each observed view by type. ExpandableListView is tested before ListView because
	 * it is a ListView subclass and needs its own adapter accessor.
	 */
	private void refreshViews() {
		for (View v : observedViews) {
			
			if (v instanceof ExpandableListView) {
				ExpandableListView el = (ExpandableListView) v;
				BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) el
						.getExpandableListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if (v instanceof ListView) {
				
				// Pull-to-refresh is turned off while a download is running.
				if(v instanceof XListView){
					((XListView)v).setPullRefreshEnable(!DownloadFlag.isDownloading);
				}
				
				ListAdapter adapter = ((ListView) v).getAdapter();
				if (adapter != null) {
					// Lists with headers or footers return a wrapper adapter, so the wrapped
					// adapter is the one notified.
					if (adapter instanceof HeaderViewListAdapter) {
						((BaseAdapter) ((HeaderViewListAdapter) adapter)
								.getWrappedAdapter()).notifyDataSetChanged();
					} else {
						((BaseAdapter) adapter).notifyDataSetChanged();
					}

				}
			} else if (v instanceof DetailActionBar){
				// Beans are reloaded before each lookup so the bar binds the current stored state.
				DownloadBeanHelper.loadBeans(context);
				AppDownloadBean bean = DownloadBeanHelper.findBean(((ViewTag)v.getTag()).getUrl());
				if (null != bean) {
					((DetailActionBar)v).bind(bean);
				}
			} else if (v instanceof BannerView) {
				BannerView bv = (BannerView) v;
				DownloadBeanHelper.loadBeans(context);
				AppDownloadBean bean = DownloadBeanHelper.findBean(((ViewTag)v.getTag()).getUrl());
				if (null != bean) {
					bv.setupDownloadInfo(bean);
				}
			}else if(v instanceof TextView){
				// For example, a count of 2 shows "2", and 0 or below hides the badge.
				if(DownloadManager.getInstance().downloadNotFinishAppNum <= 0 ){
					((TextView) v).setVisibility(View.GONE);
				}else{
					((TextView) v).setVisibility(View.VISIBLE);
					((TextView) v).setText(String.valueOf(DownloadManager.getInstance().downloadNotFinishAppNum));
				}
			}else if(v instanceof ShowMenuLayout){
				// Only an exact 0 hides the menu, so a negative count still shows it.
				if(DownloadManager.getInstance().downloadNotFinishAppNum == 0 ){
					((ShowMenuLayout) v).hide();
				}else{
					ShowMenuLayout sml = (ShowMenuLayout)v;
					sml.show();
					sml.setText(String.valueOf(DownloadManager.getInstance().downloadNotFinishAppNum));
				}
			}
		}
	}
	
	public void unregisterView(View v){
		observedViews.remove(v);
	}
	
	/**
	 * Throws on a null view. An already registered view keeps its first tag, so a new url or key
	 * is ignored, and an empty url leaves the tag URL unset.
	 */
	public void registerView(View v,String url,String key){
		if (null == v) {
			throw new NullPointerException("view is "+ v);
		}
		ViewTag vtag ;
		if (!observedViews.contains(v)) {
			vtag = new ViewTag();
			if(!TextUtils.isEmpty(url))
			vtag.setUrl(url);
			vtag.setKey(key);
			v.setTag(vtag);
			observedViews.add(v);
		}
		Logger.debug("registerView", "mObseverViews.size()"+observedViews.size());
	}
	
	/**
	 * Views without a key are removed too; matches are collected first so that the list is not
	 * modified during the for-each loop.
	 */
	public void removeViewsByKey(String key){
		ArrayList<View> temp = new ArrayList<View>();
		for(View v : observedViews){
			ViewTag vt = (ViewTag) v.getTag();
			String k = vt.getKey();
			if(k ==null || k.equals(key)){
				temp.add(v);
			}
		}
		observedViews.removeAll(temp);
	}

	/**
	 * Only error code 1 shows a toast (storage full); other codes just reset the flags and
	 * refresh.
	 */
	public void onTaskError(String url,   int errorCode) {
		// 下载出错即不再下载
		DownloadFlag.isDownloading = false;
		DownloadUrlHolder.url = "";
		refreshViews();
		switch (errorCode) {
		case 1:
			Toast.makeText(context, "存储空间容量已满", Toast.LENGTH_SHORT).show();
			break;

		}
	}

	/**
	 * The state check makes a repeated completion a no-op, so the counter is decremented and the
	 * install started only once. An unknown URL only clears the holder.
	 */
	public void onTaskCompleted(String url, long size) {
		DownloadUrlHolder.url = "";
		AppDownloadBean bean = DownloadManager.getInstance().getDownloadBeanByUrl(url);
		if(bean != null){
			if(bean.getAppInstallState() != AppInstallState.APP_DOWNLOADED_NOT_INSTALL){
				bean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
				bean.setProgress(100);
				DownloadManager.getInstance().save();
				DownloadFlag.isDownloading = false;
				DownloadManager.getInstance().downloadNotFinishAppNum--;
				refreshViews();
				AppInstaller.install(context, url);
			}
		}
	}

	/**
	 * A null or non-numeric progress string makes Float.parseFloat throw.
	 */
	public void onTaskProgress(String url, String progress) {
		DownloadUrlHolder.url = url;
		AppDownloadBean bean = DownloadManager.getInstance().getDownloadBeanByUrl(url);
		if(bean!=null){
			bean.setProgress(Float.parseFloat(progress));
		}
		updateProgress(url, Float.parseFloat(progress));
	}

	/**
	 * The bean comes from DownloadBeanHelper and is added to the manager only when it is not
	 * waiting, but the counter is incremented in every case.
	 */
	public void onTaskAdded(String url, boolean isWaiting) {
		Logger.debug("DownloadReceiver", "DownloadReceiver.onTaskAdded called.");
		DownloadUrlHolder.url = url;
		AppDownloadBean bean = DownloadBeanHelper.findBean(url);
		if(bean == null || isWaiting){
			Logger.warn("DownloadReceiver", "bean is null while onTaskAdded called.And the url is:"+url);
		}else{
			bean.setAppInstallState(AppInstallState.APP_DOWNLOADING);
			DownloadFlag.isDownloading = true;
			DownloadManager.getInstance().addDownloadBean(bean);
		}
		DownloadManager.getInstance().downloadNotFinishAppNum++;
		refreshViews();
	}

	/**
	 * The counter is decremented even when no bean matches the URL.
	 */
	public void onTaskDelete(String url) {
		AppDownloadBean bean = DownloadManager.getInstance().getDownloadBeanByUrl(url);
		if(bean != null){
			bean.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
			bean.setProgress(0);
			DownloadManager.getInstance().removeDownloadBean(bean);
			
			DownloadManager.getInstance().save();
		}
		// The running flag is cleared only when the deleted URL is the one recorded as
		// downloading.
		if(DownloadUrlHolder.url.equals(url)){
		DownloadFlag.isDownloading = false;
		Logger.debug("isDownLoading", "onTaskDelete方法中被设为false   真实值为"+DownloadFlag.isDownloading);
		}
		DownloadBeanHelper.loadBeans(context);
		
		DownloadManager.getInstance().downloadNotFinishAppNum--;
		refreshViews();
	}

	public void onTaskPause(String url, String progress) {
		DownloadFlag.isDownloading = false;
		DownloadUrlHolder.url = "";
		Logger.debug("isDownLoading", "onTaskPause方法中被设为false   真实值为"+DownloadFlag.isDownloading);
		AppDownloadBean bean = DownloadManager.getInstance().getDownloadBeanByUrl(url);
		if(bean != null){
			bean.setAppInstallState(AppInstallState.APP_DOWNLOAD_PAUSE);
			bean.setProgress(Float.parseFloat(progress));
			DownloadManager.getInstance().save();
		}
		DownloadBeanHelper.loadBeans(context);
		refreshViews();
	}
	
	/**
	 * Marks a download as running even when isWaiting is true.
	 */
	public void onTaskResume(String url,boolean isWaiting){
		DownloadFlag.isDownloading = true;
		DownloadUrlHolder.url = url;
		AppDownloadBean bean = DownloadManager.getInstance().getDownloadBeanByUrl(url);
		if(bean != null ){
			bean.setAppInstallState(AppInstallState.APP_DOWNLOADING);
			DownloadBeanHelper.loadBeans(context);
		}
		refreshViews();
	}

	/**
	 * Unlike onTaskCompleted there is no state guard, so each call decrements the counter and
	 * starts an install; error code 4 leads here.
	 */
	public void onTaskFinished(String url) {
		DownloadFlag.isDownloading = false;
		DownloadUrlHolder.url = "";
		AppDownloadBean bean = DownloadManager.getInstance().getDownloadBeanByUrl(url);
		if(bean != null){
			bean.setAppInstallState(AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
			bean.setProgress(100);
			
		}
		DownloadManager.getInstance().downloadNotFinishAppNum--;
		DownloadManager.getInstance().save();
		AppInstaller.install(context, url);
		refreshViews();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		handleIntent(context, intent);
	}
}
