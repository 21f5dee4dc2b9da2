/*
 * Exposes the SDK as static calls that share one application context and a default app type.
 * initialize must run first: it stores the application context in sContext, fills Config with the
 * app id, key and an optional channel from the manifest meta-data, starts PackageChangedService
 * and initializes the float view. destroy, setFloatViewInitialPosition and
 * setFloatViewOfferWallStyle read sContext, so calling them before initialize fails on a null
 * context. consume and getBalance only queue request objects on TaskScheduler, and results come
 * back through the given listener. showOfferWall starts OfferAppActivity with the display choices
 * packed as enum ordinals.
 */
package com.nd.dianjin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nd.dianjin.activity.OfferAppActivity;
import com.nd.dianjin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.listener.OfferWallStateListener;
import com.nd.dianjin.other.BalanceRequest;
import com.nd.dianjin.other.Config;
import com.nd.dianjin.other.ConsumeRequest;
import com.nd.dianjin.other.DownloadManager;
import com.nd.dianjin.other.DownloadUrlHolder;
import com.nd.dianjin.other.FloatViewManager;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.SdkInitializer;
import com.nd.dianjin.other.SdkManager;
import com.nd.dianjin.other.TaskScheduler;
import com.nd.dianjin.service.PackageChangedService;
import com.nd.dianjin.webservice.WebServiceListener;

public class DianJinPlatform
{

	public static final short APP_ACTIVATED_SUCESS = 7;
	public static final short APP_ACTIVATED_ERROR = 8;
	public static final int DIANJIN_SUCCESS = 0;// 消费成功
	public static final int DIANJIN_ERROR = -1;
	public static final int DIANJIN_ERROR_GET_BALANCE_FAILED = 5001;// 获取余额失败

	public static final int DIANJIN_ERROR_REQUES_CONSUNE = 6001;// 请求消费失败
	public static final int DIANJIN_ERROR_BALANCE_NO_ENOUGH = 6002;// 余额不足
	public static final int DIANJIN_ERROR_ACCOUNT_NO_EXIST = 6003;// 后台财务系统用户未开户
	public static final int DIANJIN_ERROR_ORDER_SERIAL_REPEAT = 6004;// 消费订单号重复
	public static final int DIANJIN_ERROR_BEYOND_LARGEST_AMOUNT = 6005;// 消费金额超过最大限额
	public static final int DIANJIN_RETURN_CONSUME_ID_NO_EXIST = 6006;// 消费返回ID信息为空

	public static final int REQUEST_ALLAPP = 0;
	public static final int REQUEST_SOFTWARE = 1;
	public static final int REQUEST_GAME = 2;

	/**
	 * Assigned only in initialize; every method here that passes sContext depends on that call
	 * having happened.
	 */
	public static Context sContext;// 应用上下文

	/**
	 * Read only when showOfferWall builds its intent, so setDefaultAppType affects offer walls
	 * opened after the call.
	 */
	private static DefaultAppType sDefaultAppType = DefaultAppType.APPLICATION;

	// OfferWall Start 试玩任务启动
	public static final byte DIANJIN_OFFERWALL_START = 1;

	// OfferWall Destroy 试玩任务结束
	public static final byte DIANJIN_OFFERWALL_DESTROY = 0;

	/**
	 * OfferWall 横竖屏显示设定
	 */
	public enum Oriention
	{
		/**
		 * Only the ordinal is sent to OfferAppActivity, so reordering these constants changes the
		 * value it receives.
		 */
		LANDSCAPE, PORTRAIT, SENSOR
	}

	public static void consume(Context context, float amount,
		WebServiceListener wsListener)
	{
		// Only queues the request; the amount and listener travel inside ConsumeRequest, and the
		// outcome reaches wsListener later.
		TaskScheduler.submit(new ConsumeRequest(amount, wsListener));
	}

	public static void destroy()
	{
		// Stops the service with sContext because initialize started it; the remaining steps
		// release the SDK manager, clear stored download URLs, save download state and remove the
		// float view.
		sContext.stopService(new Intent(sContext, PackageChangedService.class));
		SdkManager.getInstance().release();
		DownloadUrlHolder.clear(sContext);
		DownloadManager.getInstance().save();
		FloatViewManager.getInstance(sContext).destroy();
	}

	public static void getBalance(Context context, WebServiceListener listener)
	{
		TaskScheduler.submit(new BalanceRequest(listener));
	}

	/**
	 * 隐藏悬浮球
	 * 
	 * @param context
	 */
	public static void hideDianJinFloatView(Context context)
	{
		FloatViewManager.getInstance(context).setVisible(false);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param megid
	 * @param cid
	 */
	public static void initialize(Context context, int megid, String cid)
	{
		// The application context is kept instead of the caller's so the static reference does not
		// hold on to an activity.
		sContext = context.getApplicationContext();
		// cid is passed here and also stored as Config.appKey below, so both use the same key.
		SdkInitializer.init(context, cid, "dianjin_sdk");
		Logger.debug(
			"initialize",
			"getFilesDir().getAbsolutePath()="
				+ context.getFilesDir().getParent());
		String channel = "";
		try
		{
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai =
				pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing key gives "", so Config keeps its previous channel; a number or a string
			// is taken as it is. If the meta-data bundle is absent, the exception is swallowed and
			// Config keeps its previous channel.
			channel = ai.metaData.containsKey("dianjin_channel") ? ai.metaData.get("dianjin_channel") + "" : "";

			Logger.debug("channel", "channel=" + channel);

			// An empty channel leaves Config.channel as it was instead of clearing it.
			if (!TextUtils.isEmpty(channel))
			{
				Config.getInstance().channel = channel;
			}
		}
		catch (Exception e)
		{
		}

		// Set after the try block, so the id and key are stored even when reading meta-data
		// throws.
		Config.getInstance().appId = megid;
		Config.getInstance().appKey = cid;
		context
			.startService(new Intent(context, PackageChangedService.class));
		FloatViewManager.getInstance(context).init();

	}

	private static void registerDownLoadReceiver(Context context)
	{
	}

	/**
	 * 设置激活监听
	 * 
	 * @param appActivatedListener
	 */
	public static void setAppActivatedListener(
		AppActivatedListener appActivatedListener)
	{
		// The listener is held statically by the receiver, so it stays in effect until replaced.
		PackageChangedBroadcastReceiver.setAppActivatedListener(appActivatedListener);
	}

	public static void setDefaultAppType(DefaultAppType defaultAppType)
	{
		sDefaultAppType = defaultAppType;
	}

	/**
	 * 设置浮动球的初始位置
	 * 
	 * @param x
	 * @param y
	 */
	public static void setFloatViewInitialPosition(int x, int y)
	{
		// Uses the stored context, not a caller context, so initialize must have run.
		FloatViewManager.getInstance(sContext).setInitialPosition(x, y);
	}

	/**
	 * 设置悬浮框显示样式
	 * 
	 * @param style
	 */
	public static void setFloatViewOfferWallStyle(
		OfferWallStyle style)
	{
		FloatViewManager.getInstance(sContext)
			.setOfferWallStyle(style);
	}

	/**
	 * 设置OfferWall 启动状态监听
	 * 
	 * @param listener
	 */
	public static void setOfferWallStateListener(
		OfferWallStateListener listener)
	{
		OfferAppActivity.setOfferWallStateListener(listener);
	}

	public static void showDianJinFloatView(Context context)
	{
		FloatViewManager.getInstance(context).setVisible(true);
	}

	public static void showOfferWall(Context context, Oriention oriention)
	{
		// The one-argument form defaults to the ORANGE style.
		showOfferWall(context, oriention, OfferWallStyle.ORANGE);
	}

	public static void showOfferWall(Context context, Oriention oriention,
		OfferWallStyle offerWallStyle)
	{
		Intent it = new Intent(context, OfferAppActivity.class);
		it.putExtra("oriention", oriention.ordinal());
		it.putExtra("style", offerWallStyle.ordinal());
		it.putExtra("defaultAppType", sDefaultAppType.ordinal());
		// NEW_TASK lets the activity start from a non-activity context such as the stored
		// application context.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
