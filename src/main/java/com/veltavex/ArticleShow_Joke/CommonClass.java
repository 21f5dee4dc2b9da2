/*
 * Adds an ad banner and its close button to an ArticleList or ShowArtContent screen. createAD
 * builds the banner, puts it into the top or bottom container of the layout and stores it on the
 * activity. createCloseAdBtn reads that stored container back, so it only has an effect after
 * createAD has created a banner. Both helpers treat any activity that is not an ArticleList as a
 * ShowArtContent.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ops.appunion.sdk.AppUnionSDK;

public class CommonClass {

	//主界面是否可以启动
	protected static boolean canStart(Activity activity) {
		// Always allows the main screen to start.
		return true;
	}

	/**
	 * 在界面顶部或底部(Settings.ADArea)放置广告条；在线名单中的IMEI(_givePoint为9988)或积分达到minCoins时不显示。
	 * 广告条推荐应用列表，点击与列表页的“清除广告”相同。
	 */
	protected static void createAD(final Activity activity, Context context) {
		if (ShareCode.getShare(context, context.getPackageName() + "_givePoint").equals("9988")
				|| Settings.currentPoint(context) >= Settings.minCoins) {
			// The banner is skipped here and the activity's adContainer stays unset, so
			// createCloseAdBtn later finds null and adds no button.
			return;
		}
		FrameLayout adContainer = new FrameLayout(activity);
		TextView textAD = new TextView(activity);
		textAD.setText("安装推荐应用赚" + Settings.currencyName + "，满" + Settings.minCoins + "个永久清除广告");
		textAD.setTextColor(Color.WHITE);
		textAD.setBackgroundColor(Color.rgb(40, 90, 160));
		textAD.setPadding(10, 10, 10, 10);
		textAD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves the list-channel value under the package name plus "AppListChanel" before
				// the SDK's app list opens.
				ShareCode.setShare(activity, activity.getPackageName() + "AppListChanel", "BaiTong");
				AppUnionSDK.getInstance(activity).showAppList();
			}
		});
		adContainer.addView(textAD);
		// 广告位在布局中占有自己的位置，不遮挡界面内容
		FrameLayout adArea = (FrameLayout) activity.findViewById(
				Settings.ADArea.equals("bottom") ? R.id.adContainerBottom : R.id.adContainerTop);
		// Any ADArea other than "bottom" picks the top container. The banner fills the container's
		// width and wraps its height.
		adArea.addView(adContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The container is kept on the activity so that createCloseAdBtn can attach its button and
		// hide the whole banner later.
		if (activity instanceof ArticleList) {
			((ArticleList) activity).adContainer = adContainer;
		} else {
			((ShowArtContent) activity).adContainer = adContainer;
		}
	}

	//在显示的广告上放置关闭按钮，每个界面一次
	protected static void createCloseAdBtn(final Activity activity) {
		final FrameLayout adContainer;
		if (activity instanceof ArticleList) {
			if (((ArticleList) activity).hasCreatedBtnClose) return;
			adContainer = ((ArticleList) activity).adContainer;
		} else {
			if (((ShowArtContent) activity).hasCreatedBtnClose) return;
			adContainer = ((ShowArtContent) activity).adContainer;
		}
		// A null container means createAD returned early, so there is no banner to close.
		if (!Settings.showCloseADButton || adContainer == null) {
			return;
		}
		Button btnClose = new Button(activity);
		btnClose.setText("关闭");
		btnClose.setTextColor(Color.WHITE);
		btnClose.setBackgroundResource(R.drawable.ad_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// GONE hides both the banner and the button and gives their layout space back.
				adContainer.setVisibility(View.GONE);
				if (Settings.showCoinsDialog) {
					Toast.makeText(activity, ShowArtContent.getTip(), Toast.LENGTH_LONG).show();
				}
			}
		});
		// In a FrameLayout the button sits over the right end of the banner text, centred
		// vertically.
		adContainer.addView(btnClose, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		// Setting the per-activity flag makes later calls on the same screen return at the top of
		// this method.
		if (activity instanceof ArticleList) {
			((ArticleList) activity).hasCreatedBtnClose = true;
		} else {
			((ShowArtContent) activity).hasCreatedBtnClose = true;
		}
	}
}
