/*
 * Shows rotating app offers in a RelativeLayout that holds a ViewSwitcher with two BannerView
 * children. Every constructor first runs initMembers to build a default BannerConfig, the
 * animation maps and the switcher, then applies config, interval, request type, views and
 * animation in that order. Rotation runs through BannerHandler messages with one code: playDelayed
 * schedules the next step and stopPlay cancels it. Attaching to a window registers a
 * UserPresentReceiver, and detaching unregisters it, removes download views keyed by the context
 * class name, and stops play. When the window becomes visible, rotation resumes unless the current
 * offer is downloading.
 */
package com.nd.dianjin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.nd.dianjin.activity.BannerView;
import com.nd.dianjin.appdownload.DownloadReceiver;
import com.nd.dianjin.other.AnimationFactory;
import com.nd.dianjin.other.AppDownloadBean;
import com.nd.dianjin.other.AppInfoCallback;
import com.nd.dianjin.other.AppInstallState;
import com.nd.dianjin.other.AppInstaller;
import com.nd.dianjin.other.AppListRequester;
import com.nd.dianjin.other.BannerDrawables;
import com.nd.dianjin.other.BannerHandler;
import com.nd.dianjin.other.BannerViewListener;
import com.nd.dianjin.other.Config;
import com.nd.dianjin.other.DensityUtils;
import com.nd.dianjin.other.DownloadBeanHelper;
import com.nd.dianjin.other.ImageLoader;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.UserPresentReceiver;
import com.nd.dianjin.resource.BannerConfig;

import java.util.HashMap;

public class OfferBanner extends RelativeLayout
{

	/**
	 * The only message code; playDelayed and stopPlay both remove it, so at most one loop step is
	 * ever pending.
	 */
	private static final int MSG_WHAT_BANNER_LOOP = 1;
	private static final String TAG = "OfferBanner";

	// 默认刷新间隔
	private static final int DEFAULT_REFRESHINTERVAL = 5000;

	/**
	 * Each map gets the same four AnimationType keys in initMembers; a type with no entry would
	 * set a null animation.
	 */
	private HashMap<AnimationType, Animation> mAnimationInMap;
	private HashMap<AnimationType, Animation> mAnimationOutMap;
	public BannerConfig mBannerConfig;
	public ViewSwitcher mBannersSwitcher;
	/**
	 * Position of the offer on display; getAppBean reads the next entry and requestAppInfo derives
	 * its start offset from it.
	 */
	public int mPlayingIndex = 0;
	private int mPageSize = 10;
	public int mRefreshInterval = DEFAULT_REFRESHINTERVAL;
	/**
	 * Zero means no cap; onMeasure only limits a size above a positive maximum.
	 */
	private int mMaxWidth = 0;
	private int mMaxHeight = 0;
	/**
	 * Changed only to REQUEST_SOFTWARE or REQUEST_GAME; any other value keeps all apps.
	 */
	public int mRequestType = DianJinPlatform.REQUEST_ALLAPP;
	private IntentFilter mReceiverFilter;

	public OfferBanner(Context context)
	{
		// The default interval, the first animation and the default config; no attribute set is read.
		this(context, DEFAULT_REFRESHINTERVAL, AnimationType.values()[0], null);
	}

	public OfferBanner(Context context, int refreshInterval,
		AnimationType animation, BannerConfig bc)
	{
		// -1 matches neither software nor game, so this path keeps REQUEST_ALLAPP.
		this(context, refreshInterval, animation, bc, -1);
	}

	public OfferBanner(Context context, int refreshInterval,
		AnimationType animation, BannerConfig bc, int requestType)
	{
		super(context);
		// initMembers must come first because it creates the default config, maps and switcher the
		// later steps use; setColorConfig must precede initView because attachBanners reads
		// mBannerConfig.
		initMembers();
		setColorConfig(bc);
		setRefreshInterval(refreshInterval);
		setRequestType(requestType);
		initView();
		setAnimationType(animation);
	}

	public OfferBanner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		String namespace = getNameSpace(context);
		initMembers();
		// Writes XML colours and style into the default config and returns that object, which
		// setColorConfig then stores back.
		BannerConfig bc =
			setupBannerConfig(mBannerConfig, namespace, attrs);

		int refreshInterval =
			attrs.getAttributeUnsignedIntValue(namespace,
				"refresh_interval", DEFAULT_REFRESHINTERVAL);
		// The attribute is an index into the enum with no range check, so a value outside it
		// throws ArrayIndexOutOfBoundsException.
		AnimationType animation =
			AnimationType.values()[attrs
				.getAttributeIntValue(namespace, "transition", 0)];
		int requestType =
			attrs.getAttributeUnsignedIntValue(namespace,
				"request_type", DianJinPlatform.REQUEST_ALLAPP);

		setColorConfig(bc);
		setRefreshInterval(refreshInterval);
		setRequestType(requestType);
		initView();
		setAnimationType(animation);
	}

	/**
	 * 初始化两个BannerView，并添加到mBannersSwitcher
	 * */
	private void attachBanners()
	{
		// The banner area is 70 dp tall; on a density of 2.0 that is 140 px.
		int bannerViewHeight = DensityUtils.dipToPx(getContext(), 70.0F);
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		LinearLayout.LayoutParams barPrams =
			new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		mBannersSwitcher.setLayoutParams(barPrams);

		// One listener instance is shared by both banner views.
		BannerViewListener l = new BannerViewListener(this);

		BannerView bannerView1 =
			new BannerView(getContext(),
				this.mBannerConfig.getBannerStyle(), l);
		BannerView bannerView2 =
			new BannerView(getContext(),
				this.mBannerConfig.getBannerStyle(), l);
		// Two children let the switcher show one while the other is filled, alternating on each
		// step.
		mBannersSwitcher.addView(setupBannerView(bannerView1,
			this.mBannerConfig));
		mBannersSwitcher.addView(setupBannerView(bannerView2,
			this.mBannerConfig));

		RelativeLayout.LayoutParams params =
			new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				bannerViewHeight);
		addView(mBannersSwitcher, params);
	}

	/**
	 * 根据index值得到对应Banner的AppDownloadBean
	 * 
	 * @param index
	 * @return mPlayingIndex之后的一条AppDownloadBean
	 */
	public final AppDownloadBean getAppBean(int index)
	{

		int size = 0;
		// 选取的是mPlayingIndex之后的一条Banner信息
		if (mPlayingIndex >= 0)
		{
			// Picks the entry after the one on display: mPlayingIndex 3 gives position 4, and a
			// negative index falls back to position 0.
			size = mPlayingIndex + 1;
		}
		return (AppDownloadBean) (DownloadBeanHelper.getBeans(index).get(size));
	}

	/**
	 * 根据OfferBannerStyle得到对应的背景图
	 * */
	private Drawable getBackgroundDrawable(
		OfferBannerStyle aBannerStyle)
	{
		// The style is mapped to a drawable name first, and that name is used to load the
		// drawable.
		return BannerDrawables
			.getDrawable(getContext(),
				(String) BannerDrawables.drawableNames
					.get(aBannerStyle));
	}

	private String getNameSpace(Context context)
	{
		return "http://schemas.android.com/apk/res/"
			+ context.getPackageName().toString();
	}

	// 初始化 inAnimation
	private void initBannerInAnimation()
	{
		this.mAnimationInMap.put(AnimationType.ANIMATION_FADE,
			AnimationFactory.fadeIn(getContext()));
		this.mAnimationInMap.put(AnimationType.ANIMATION_HYPERSPACE,
			AnimationFactory.hyperspaceIn(getContext()));
		this.mAnimationInMap.put(AnimationType.ANIMATION_PUSHLEFT,
			AnimationFactory.pushLeftIn(getContext()));
		this.mAnimationInMap.put(AnimationType.ANIMATION_PUSHUP,
			AnimationFactory.pushUpIn(getContext()));
	}

	// 初始化 outAnimation
	private void initBannerOutAnimation()
	{
		this.mAnimationOutMap.put(AnimationType.ANIMATION_FADE,
			AnimationFactory.fadeOut(getContext()));
		this.mAnimationOutMap.put(AnimationType.ANIMATION_HYPERSPACE,
			AnimationFactory.hyperspaceOut(getContext()));
		this.mAnimationOutMap.put(AnimationType.ANIMATION_PUSHLEFT,
			AnimationFactory.pushLeftOut(getContext()));
		this.mAnimationOutMap.put(AnimationType.ANIMATION_PUSHUP,
			AnimationFactory.pushUpOut(getContext()));
	}

	/**
	 * 初始化变量
	 * */
	private void initMembers()
	{
		mBannerConfig = new BannerConfig();
		mAnimationInMap = new HashMap<AnimationType, Animation>();
		mAnimationOutMap = new HashMap<AnimationType, Animation>();
		mBannersSwitcher = new ViewSwitcher(getContext());

		initBannerInAnimation();
		initBannerOutAnimation();

	}

	/**
	 * 初始化OfferBanner的视图
	 * */
	private void initView()
	{
		initialize();
		attachBanners();
	}

	/**
	 * 初始化OfferBanner自身的属性和屏幕解锁Receiver的过滤器
	 * */
	private void initialize()
	{
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// 屏幕解锁Receiver的过滤器
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);

		// With no receiverAction configured, the package name serves as the custom action.
		if (TextUtils.isEmpty(Config.getInstance().receiverAction))
		{
			filter.addAction(getContext().getPackageName());
		}
		else
		{
			filter.addAction(Config.getInstance().receiverAction);
		}
		// receiver is registered while the banner is attached: from onAttachedToWindow to
		// onDetachedFromWindow.
		mReceiverFilter = filter;
	}

	public final void playDelayed(int delayWhen)
	{
		// Removing first means repeated calls reschedule instead of stacking loop messages; a
		// delay of 0 posts the step at once.
		mHandler.removeMessages(MSG_WHAT_BANNER_LOOP);
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_BANNER_LOOP, delayWhen);
	}

	/**
	 * 注册Receiver
	 * 
	 * @param compositionView
	 */
	public final void registerShowView(BannerView compositionView)
	{
		// A banner without a download URL is only logged and gets no download progress updates.
		if (!TextUtils.isEmpty(compositionView.getAppInfo()
			.getDownloadUrl()))
		{
			// Views are registered under the hosting context's class name, the same key
			// onDetachedFromWindow removes.
			String clazzName = getContext().getClass().getName();
			// The banner and its download bar are each unregistered before being registered again,
			// so a view reused for a new offer is bound to its current URL.
			DownloadReceiver.getInstance().unregisterView(
				compositionView);
			DownloadReceiver.getInstance().unregisterView(
				compositionView.mDownloadBar);
			DownloadReceiver.getInstance().registerView(
				compositionView,
				compositionView.getAppInfo().getDownloadUrl(),
				clazzName);
			DownloadReceiver.getInstance().registerView(
				compositionView.mDownloadBar,
				compositionView.getAppInfo().getDownloadUrl(),
				clazzName);
		}
		else
		{
			Logger.warn(TAG,
				"registerShowView bannerView.url is null");
		}

	}

	/**
	 * 请求获取软件和游戏信息
	 * */
	public final void requestAppInfo()
	{
		// Start offset is 0 while on the first offer, otherwise the next position: mPlayingIndex 9
		// with page size 10 asks for entries from 10.
		AppListRequester.request(
			mPlayingIndex == 0 ? mPlayingIndex : mPlayingIndex + 1,
			mPageSize, mRequestType, new AppInfoCallback(this));
	}

	private void setAnimationType(AnimationType paramAnimationType)
	{
		// Both animations come from the maps filled in initMembers under the same key.
		this.mBannersSwitcher.setInAnimation(this.mAnimationInMap
			.get(paramAnimationType));
		this.mBannersSwitcher.setOutAnimation(this.mAnimationOutMap
			.get(paramAnimationType));
	}

	/**
	 * 设置colorConfig
	 * 
	 * @param mBannerConfig
	 * */
	private void setColorConfig(BannerConfig mBannerConfig)
	{
		// A null config keeps the default built in initMembers.
		if (mBannerConfig != null)
		{
			this.mBannerConfig = mBannerConfig;
		}
	}

	private void setRefreshInterval(int refreshInterval)
	{
		// Intervals below 5000 ms are raised: 3000 becomes 5000, 8000 stays 8000.
		this.mRefreshInterval =
			refreshInterval < 5000 ? 5000 : refreshInterval;
	}

	private void setRequestType(int aRequestType)
	{
		if (aRequestType == DianJinPlatform.REQUEST_SOFTWARE
			|| aRequestType == DianJinPlatform.REQUEST_GAME)
		{
			this.mRequestType = aRequestType;
		}
	}

	/**
	 * 设置背景色、字体色、overlay的颜色和banner的样式
	 * */
	private BannerConfig setupBannerConfig(BannerConfig bannerConfig,
		String nameSpace, AttributeSet attrs)
	{
		// Defaults used when the matching XML attribute is absent; each attribute overrides one
		// colour.
		int mBackgroundColor = -15305807;
		int mNameColor = Color.WHITE;
		int mDetailColor = Color.parseColor("#FFFFFF66");
		int mRewardColor = -10040065;

		mBackgroundColor =
			attrs.getAttributeUnsignedIntValue(nameSpace,
				"background_color", mBackgroundColor);
		mNameColor =
			attrs.getAttributeUnsignedIntValue(nameSpace,
				"name_color", mNameColor);
		mDetailColor =
			attrs.getAttributeUnsignedIntValue(nameSpace,
				"content_color", mDetailColor);
		mRewardColor =
			attrs.getAttributeUnsignedIntValue(nameSpace,
				"tips_color", mRewardColor);
		OfferBannerStyle mBannerStyle = null;
		int mBannerStyleValue =
			attrs.getAttributeIntValue(nameSpace, "banner_style",
				0);

		bannerConfig.setOverlayColor(attrs
			.getAttributeUnsignedIntValue(nameSpace,
				"overlay_color", -9523752));
		bannerConfig.setBackgroundColor(mBackgroundColor);
		bannerConfig.setNameColor(mNameColor);
		bannerConfig.setDetailColor(mDetailColor);
		bannerConfig.setRewardColor(mRewardColor);

		// banner_style defaults to 0, so a style is set unless the attribute is -1; a value beyond
		// the enum throws.
		if (mBannerStyleValue != -1)
		{
			mBannerStyle = OfferBannerStyle.values()[mBannerStyleValue];
			bannerConfig.setBannerStyle(mBannerStyle);
		}

		return bannerConfig;
	}

	/**
	 * 初始化BannerView的布局参数
	 * */
	private BannerView setupBannerView(BannerView bannerView,
		BannerConfig config)
	{
		LinearLayout.LayoutParams barPrams =
			new LinearLayout.LayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		bannerView.setLayoutParams(barPrams);
		bannerView.setBackgroundColor(config.getBackgroundColor());
		// The style drawable, when present, replaces the background colour set just above.
		if (config.getBannerStyle() != null)
		{
			bannerView
				.setBackgroundDrawable(getBackgroundDrawable(config
					.getBannerStyle()));
		}

		return bannerView;
	}

	/**
	 * 显示软件的下载信息
	 * 
	 * @param bean
	 */
	public final void showDownLoadInfo(AppDownloadBean bean)
	{
		// Fills whichever child the switcher is showing now.
		BannerView composition =
			(BannerView) this.mBannersSwitcher.getCurrentView();
		composition.mDownloadBar.setTotalFileSize(bean.getSize());
		composition.mReward.setTextColor(Color.WHITE);
		String cntStr = "激活获得";
		composition.mReward.setText(bean.getRewardTip(cntStr));
		// The named default image stands in until the icon from the bean's URL loads into the
		// logo.
		ImageLoader.get(getContext(), "dianjin_default_img.png").load(bean.getIconUrl(), composition.mLogo);
		composition.setupDownloadInfo(bean);
		// Registered after setupDownloadInfo so registerShowView reads this bean's download URL.
		registerShowView(composition);
	}

	/**
	 * 停止自动轮播
	 */
	public final void stopPlay()
	{
		mHandler.removeMessages(MSG_WHAT_BANNER_LOOP);
	}

	/**
	 * mHandler and receiver are field initializers, which run right after super(...), so both
	 * exist before the banner is attached and registers receiver.
	 */
	private Handler mHandler = new BannerHandler(this);

	// 屏幕解锁Receiver
	private final BroadcastReceiver receiver = new UserPresentReceiver(this);

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Uses the filter built in initialize: screen unlock plus the configured or package-name
		// action.
		getContext().registerReceiver(receiver, mReceiverFilter);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Removes every download view registered under this context's class name, the key used in
		// registerShowView.
		DownloadReceiver.getInstance()
			.removeViewsByKey(getContext().getClass().getName());
		getContext().unregisterReceiver(receiver);
		stopPlay();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Example: width 800 px with mMaxWidth 600 becomes an AT_MOST 600 spec; with mMaxWidth 0
		// the original spec passes through.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int finalWidth = widthMeasureSpec;
		int finalHeight = heightMeasureSpec;

		// Apply maximums to the calculated values
		if (mMaxWidth > 0 && widthSize > mMaxWidth)
		{
			finalWidth =
				MeasureSpec.makeMeasureSpec(mMaxWidth,
					MeasureSpec.AT_MOST);
		}
		if (mMaxHeight > 0 && heightSize > mMaxHeight)
		{
			finalHeight =
				MeasureSpec.makeMeasureSpec(mMaxHeight,
					MeasureSpec.AT_MOST);
		}

		super.onMeasure(finalWidth, finalHeight);
	}

	@Override
	protected void onWindowVisibilityChanged(int aVisibility)
	{

		super.onWindowVisibilityChanged(aVisibility);

		// Starts true, so any visibility other than VISIBLE stops rotation.
		boolean islock = true;
		if (aVisibility == View.VISIBLE)
		{
			// 切换到前台时刷新软件安装状态
			AppInstaller.refresh();

			// 若解锁，根据当前显示的BannerView的状态，来判断是否启动轮播事件

			BannerView composition =
				(BannerView) this.mBannersSwitcher.getCurrentView();
			// A banner not yet filled has no app info; that case starts rotation so an offer gets
			// shown.
			AppDownloadBean appInfo = composition.getAppInfo();

			if (appInfo != null)
			{
				composition.setBannerInfo(appInfo, this.mBannerConfig);
				// Rotation stays stopped while the shown app is downloading, so its progress stays
				// on screen.
				islock =
					appInfo.getAppInstallState() == AppInstallState.APP_DOWNLOADING;
			}
			else
			{
				islock = false;
			}

		}
		
		// 若解锁，根据当前显示的BannerView的状态，来判断是否启动轮播事件
		if (!islock)
		{
			playDelayed(0);
		}
		else
		{
			stopPlay();
		}
		
	}

	/**
	 * Takes effect at the next measure pass; no relayout is requested here.
	 */
	public void setMaxHeight(int mMaxHeight)
	{
		this.mMaxHeight = mMaxHeight;
	}

	public void setMaxWidth(int mMaxWidth)
	{
		this.mMaxWidth = mMaxWidth;
	}

}
