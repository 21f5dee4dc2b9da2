/*
 * Shows articles stored in a SQLite table, one per page of a ViewPager, and lets the reader step
 * to the next or previous article, change font size and colours, save favourites, share, copy,
 * bookmark, and resume each article at its last scroll position. showArt is the one loader: it
 * fills a page from the row with a given id, or from the row just after or before lastArtID, and
 * tags the title view with that id. The page-change listener and readNextAndUpArt decide which
 * pages to load, and readHistory, isFavorites, favorites, saveContentScroll and contentScrollTo
 * work from those title tags. With Settings.EnableContentPage off the pager holds a single page
 * that showArt reloads in place. Font size, colours, bookmark, read count and scroll positions are
 * kept as shared preferences through ShareCode.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowArtContent extends Activity {
	private Button zoomIn, zoomOut, buttonUpArticle, buttonNextArticle; // 按钮
	private TextView txtArtNum;
	/**
	 * Starting size in sp, and the fallback when the "fontSize" preference is missing;
	 * readFontSize replaces it with the saved value.
	 */
	private float fontSize = 18; // 原始字体大小
	private ViewPager myViewPager;
	private View layout1 = null;
	/**
	 * Backing list for MyPagerAdapter: one slot per pager position, where null means no view has
	 * been inflated for that slot yet.
	 */
	private List<View> mListViews;
	private LayoutInflater mInflater;
	private MyPagerAdapter myAdapter;
	/**
	 * Comparing these two after a swipe tells its direction: a current index above lastViewIndex
	 * means the reader moved to a later article.
	 */
	private int currentViewIndex = 1, lastViewIndex = 1;
	/**
	 * Anchor for the next and previous queries in showArt, so it must name the article on the
	 * current page before neighbours are loaded.
	 */
	private String lastArtID = "1";
	ScrollView scrollContent;
	protected FrameLayout adContainer = null;
	/**
	 * Prefix of the preference keys for word colour, background colour and background image, so
	 * the settings stay separate for each activity class.
	 */
	protected String thisClassName = "";
	boolean hasCreatedBtnClose = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content_viewpager);
		// Must run before dealViewPager, because dealButton attaches listeners to these buttons
		// and showArt writes to txtArtNum.
		findView();
		thisClassName = getClass().getName();
		ShareCode.setBackground(ShowArtContent.this,(RelativeLayout)findViewById(R.id.ShowArtContentRelativeLayout));	
		// A non-empty night colour is a decimal int string, and it replaces whatever background
		// ShareCode.setBackground just applied.
		if (! MainActivity.Night_bg_color.equals(""))
		{
			((RelativeLayout)findViewById(R.id.ShowArtContentRelativeLayout)).setBackgroundColor(Integer.parseInt(MainActivity.Night_bg_color));//夜间背景色
		}						
		// The article to open comes as the "artid" string extra; it becomes lastArtID before any
		// other article is queried.
		String artid = super.getIntent().getExtras().getString("artid");
		lastArtID = artid;
		dealViewPager(artid);// 处理要固定的ViewPager
		CommonClass.createAD(this, this);
	}

	// 处理要固定的ViewPager
	private void dealViewPager(String artid) {
		myAdapter = new MyPagerAdapter();
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		myViewPager.setAdapter(myAdapter);
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		layout1 = mInflater.inflate(R.layout.showartcontent, null);

		// With paging on, 201 empty slots give room to swipe about 100 articles either way; the
		// opened article goes in the middle.
		if (Settings.EnableContentPage)
			for (int i = 0; i <= 200; i++)
				mListViews.add(null);
		int halfAdapterCount = 0;
		if (Settings.EnableContentPage)
			halfAdapterCount = myAdapter.getCount() / 2;
		mListViews.add(halfAdapterCount, layout1);
		myViewPager.setCurrentItem(halfAdapterCount);
		// Both indexes start on the opened page, so the first swipe is compared against it.
		currentViewIndex = myViewPager.getCurrentItem();
		lastViewIndex = currentViewIndex;
		// The share and favourite buttons belong to each page view, so they are wired for the page
		// that is shown; other pages get theirs when they become current.
		dealButton(mListViews.get(halfAdapterCount));
		showArt(mListViews.get(halfAdapterCount), 0, artid);
		// Fills slots 99 and 101 with the previous and next articles so the first swipe already
		// shows content.
		if (Settings.EnableContentPage)
			readNextAndUpArt();
		// 文章分页事件响应
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Settling runs once per completed swipe, when the target page is already known.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					// The page left behind is saved first, while its scroll offset still belongs
					// to the article it shows.
					currentViewIndex = myViewPager.getCurrentItem();
					View currentView = mListViews.get(currentViewIndex);
					TextView tvTitle = (TextView) currentView.findViewById(R.id.txtTitle);
					Object currentArtID = tvTitle.getTag();
					if (lastViewIndex < currentViewIndex)
						saveContentScroll(mListViews.get(myViewPager.getCurrentItem() - 1));
					else if (lastViewIndex > currentViewIndex)
						saveContentScroll(mListViews.get(myViewPager.getCurrentItem() + 1));
					// A page that is still untagged was never pre-read, so it is loaded now in the
					// direction of the swipe, relative to lastArtID.
					if (currentArtID == null || currentArtID.equals("")) {
						if (lastViewIndex < currentViewIndex) {
							showArt(currentView, 1, null);
							saveContentScroll(mListViews.get(myViewPager.getCurrentItem() - 1));
						} else if (lastViewIndex > currentViewIndex) {
							showArt(currentView, -1, null);
							saveContentScroll(mListViews.get(myViewPager.getCurrentItem() + 1));
						}
					}
					// A page that showArt found empty carries the Integer tag -1, so lastArtID
					// becomes "-1" here.
					lastArtID = tvTitle.getTag().toString();
					readHistory(lastArtID);
					lastViewIndex = currentViewIndex;
					dealButton(currentView);
				}
			}

			// 页改变事件响应
			@Override
			public void onPageSelected(int position) {
				// Pre-read pages never write txtArtNum, so the "n/total" text that showArt kept in
				// the content tag is shown when the page is selected.
				View currentView = mListViews.get(position);
				TextView tv = (TextView) currentView.findViewById(R.id.txtContent);
				Object artnum = tv.getTag();
				txtArtNum.setText(artnum == null ? "" : artnum.toString());
				// Reloads only neighbours that are null or untagged, so swiping back and forth
				// does not query them again.
				readNextAndUpArt();
			}

		});
	}

	// 预读取下一篇或上一篇
	protected void readNextAndUpArt() {
		// The neighbours are queried relative to lastArtID, so this assumes lastArtID already
		// names the article on the page at currentIndex.
		int currentIndex = myViewPager.getCurrentItem();
		if (mListViews.get(currentIndex + 1) == null)
			mListViews.set(currentIndex + 1, mInflater.inflate(R.layout.showartcontent, null));
		View nextView = mListViews.get(currentIndex + 1);
		TextView tvNext = (TextView) nextView.findViewById(R.id.txtTitle);
		Object nextArtID = tvNext.getTag();
		// A tag of -1, set when no article was found, is neither null nor "", so an empty end page
		// is not queried again.
		if (nextArtID == null || nextArtID.equals("")) 
			showArt(nextView, 1, null);
		if (mListViews.get(currentIndex - 1) == null) 
			mListViews.set(currentIndex - 1, mInflater.inflate(R.layout.showartcontent, null));
		View upView = mListViews.get(currentIndex - 1);
		TextView tvUp = (TextView) upView.findViewById(R.id.txtTitle);
		Object upArtID = tvUp.getTag();
		if (upArtID == null || upArtID.equals(""))
			showArt(upView, -1, null);
	}

	// 读取并设置字体大小
	private void readFontSize(View mView) {
		TextView txtTitle = (TextView) mView.findViewById(R.id.txtTitle);
		TextView txtContent = (TextView) mView.findViewById(R.id.txtContent);

		// Reads the saved size each time a page is filled, so a change made on one page reaches
		// the other pages as they are loaded.
		fontSize = Float.parseFloat(ShareCode
				.getShare(getApplicationContext(), "fontSize",
						String.valueOf(fontSize)));
		txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		// The title is always 4sp larger than the body, for example 18sp body and 22sp title.
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 4);
	}

	// 改变字体大小
	private void changeFontSize(View mView, float change) {
		TextView txtTitle = (TextView) mView.findViewById(R.id.txtTitle);
		TextView txtContent = (TextView) mView.findViewById(R.id.txtContent);
		try {
			// The size stays between 8 and 40: at either limit a further step is refused.
			if (fontSize <= 8 && change < 0)
				Toast.makeText(getApplicationContext(), "字已经够小了",
						Toast.LENGTH_SHORT).show();
			else if (fontSize >= 40 && change > 0)
				Toast.makeText(getApplicationContext(), "字已经够大了",
						Toast.LENGTH_SHORT).show();
			else {
				// Only the current page is resized; the new value is saved so other pages pick it
				// up in showArt. With steps of 1 from 18, it takes 22 taps to reach 40.
				fontSize = fontSize + change;
				txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
				txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 4);
				saveFontSize();
			}
		} catch (Exception e) {
		}
	}

	// 显示文章
	private void showArt(View pagerView, int direction, String artID) {
		String sqlString;
		String[] sqlArgs;
		// A non-empty artID looks up that exact row; otherwise direction picks the nearest id
		// after or before lastArtID. For example, with lastArtID "5" and direction 1, the query
		// returns the smallest id above 5 that matches Settings.content_joinSql.
		if (artID != null && artID.length() > 0) {
			sqlString = "select * from article where id=?";
			sqlArgs = new String[] { artID };
		} else if (direction > 0) { // 下一篇
			sqlString = "select * from article where id>?" + Settings.content_joinSql + " order by id asc limit 0,1";
			sqlArgs = new String[] { lastArtID };
		} else {
			// 上一篇
			sqlString = "select * from article where id<?" + Settings.content_joinSql + " order by id desc limit 0,1";
			sqlArgs = new String[] { lastArtID };
		}

		this.readFontSize(pagerView);
		TextView txtTitle = (TextView) pagerView.findViewById(R.id.txtTitle);
		TextView txtContent = (TextView) pagerView.findViewById(R.id.txtContent);
		scrollContent = (ScrollView) pagerView.findViewById(R.id.scrollContent);
		Button bfans = (Button) pagerView.findViewById(R.id.buttonFans);
		ImageView bookMarkIV = (ImageView) pagerView.findViewById(R.id.ImageViewBookMark);
		
		// The query runs on the shared database from Settings.db(), while history and favourites
		// are written through a separate eBooksDB helper.
		Cursor cursor = Settings.db().rawQuery(sqlString, sqlArgs);
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			txtTitle.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("title"))));
			// When artTypeID is -2, the row's art_id is kept on the favourite button's tag;
			// readHistory, isFavorites and favorites then use that tag instead of id.
			if (Settings.artTypeID == -2)// 取原文章ID
			{
				bfans.setTag(ShareCode.getOneValueFromDB( Settings.db(),"select art_id from article where id="+id));
			}
			// With paging on, the page-change listener maintains lastArtID and the history for
			// swiped-to pages; the opened article is recorded here, pre-read pages are not.
			if (!Settings.EnableContentPage || (artID != null && artID.length() > 0)) {
				lastArtID = id;
				readHistory(id);
			}
			// This tag marks the page as loaded and carries the article id. The listener,
			// readNextAndUpArt, bookmarks and the saved scroll positions all read it.
			txtTitle.setTag(id);
			String NR = cursor.getString(cursor.getColumnIndex("neirong"));
			
			// The neirong column holds JMJM-encrypted HTML; favorites writes it back through
			// JMJM.encrypt.
			NR=JMJM.decrypt(NR);
			
			txtContent.setText(Html.fromHtml(NR));
			cursor.close();
			// The position is the number of matching rows with id up to this one, so the article
			// at position 3 of 50 gets the tag "3/50", with Settings.rowcount as the total.
			String rowCnt= ShareCode.getOneValueFromDB(Settings.db(),"select count(a.id) from article a where a.id<="+ id + Settings.content_joinSql);
			txtContent.setTag(rowCnt+ "/"+ Settings.rowcount);
			if (!Settings.EnableContentPage || (artID != null&& artID.length() > 0))
				txtArtNum.setText(txtContent.getTag().toString());
			//设置文字显示颜色
			if (MainActivity.Night_word_color.equals(""))
			{
				// A night word colour overrides the colour saved for this class; an empty result
				// leaves the layout's own text colour.
				Settings.word_color=ShareCode.getShare(getApplicationContext(), thisClassName+"_Word_Color");
			}
			else
			{
				Settings.word_color=MainActivity.Night_word_color;
			}			
			if (! Settings.word_color.equals(""))
			{
				txtTitle.setTextColor(Integer.parseInt(Settings.word_color));
				txtContent.setTextColor(Integer.parseInt(Settings.word_color));
			}
			//显示文章字数
			((TextView)pagerView.findViewById(R.id.txtWordLength)).setText(NR.replace("<br>", "").replace("<p>", "").replace("</p>","").length()+"字");			
			//处理书签图片
			String bookmarkArtID=ShareCode.getShare(getApplicationContext(), "bookmark_artID","-1");
			// The default of "-1" matches no loaded id, so with no bookmark saved the marker stays
			// hidden.
			if (bookmarkArtID.equals(id)) bookMarkIV.setVisibility(View.VISIBLE);
			else bookMarkIV.setVisibility(View.GONE);
			
			// 显示是否已收藏
			bfans.setVisibility(View.VISIBLE);
			if (isFavorites(id))
				bfans.setBackgroundResource(R.drawable.fans_checked);
			else
				bfans.setBackgroundResource(R.drawable.fans_normal);
			// 累计阅读次数，满足条件时每5次提示一次去广告
			{
				// Every successful load adds one, pre-read neighbours included, so one swipe can
				// count up to three reads.
				this.setReadCount();
				int readCount = this.getReadCount();
				boolean belowMinCoins = Settings.minCoins > Settings.currentPoint(this);
				boolean overReadCount = 	readCount > Settings.canReadCount ;				
				boolean showTip = belowMinCoins && overReadCount;				
				// With canReadCount 10 and coins below minCoins, the tip appears at reads 15, 20,
				// 25 and so on; reads at or below 10 never show it.
				if (showTip 
						&& (readCount >= Settings.canReadCount)&&(readCount%5==0)				)
				{
					if (Settings.showCoinsDialog)
						Toast.makeText(getApplicationContext(), ShowArtContent.getTip(), Toast.LENGTH_LONG).show();
				}

			}
			// 设置可复制内容在一个新的界面
			txtContent.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						// A long press opens CopyTxt with the page's full text instead of building
						// a menu.
						@Override
						public void onCreateContextMenu(ContextMenu menu, View view,
								ContextMenu.ContextMenuInfo menuInfo) {
							Intent intent = new Intent(getApplicationContext(),	CopyTxt.class);
							intent.putExtra("content", ((TextView) view).getText().toString());// 复制内容
							startActivity(intent);
						}
			});
			CommonClass.createCloseAdBtn(this);
			// Restores the saved position of the page at the pager's current item, which is
			// pagerView except when a neighbour is being pre-read.
			this.contentScrollTo(mListViews.get(myViewPager.getCurrentItem()));
		} else {
			cursor.close();
			txtTitle.setText("没有了");
			txtContent.setText("没有了");
			// An Integer tag, not a String: it stops the page being reloaded and never equals a
			// saved bookmark id.
			txtTitle.setTag(-1);
			bfans.setVisibility(View.GONE);
			bfans.setTag(-1);
		}
	}

	/**
	 * Keeps one row per art_id: the update refreshes an existing row's time, and the insert with
	 * "where not exists" adds the row only if the update found none. The time is stored as
	 * Date.toLocaleString text.
	 */
	protected void readHistory(String artid) {
		View curView = mListViews.get(myViewPager.getCurrentItem());
		String art_id = artid;
		// 取原文章ID
		if (Settings.artTypeID == -2) {
			// With artTypeID -2 the art_id is read from the current page's favourite button, which
			// showArt filled for that article.
			Button bfans = (Button) curView.findViewById(R.id.buttonFans);
			art_id = bfans.getTag().toString();// 原art_id
		}
		Date curDate = new Date(System.currentTimeMillis());
		SQLiteOpenHelper eBookDbOpenHelper = new eBooksDB(this);
		SQLiteDatabase db = eBookDbOpenHelper.getWritableDatabase();
		String updateStr = "update readHistory set lastReadTime='"+ curDate.toLocaleString() + "' where art_id=" + art_id;
		db.execSQL(updateStr);
		String insertStr = "insert into readHistory(art_id,lastReadTime)"
				+ " select " + art_id + ",'" + curDate.toLocaleString()
				+ "' where not exists(select art_id from readHistory where art_id="
				+ art_id + ")";
		db.execSQL(insertStr);
		eBookDbOpenHelper.close();
	}

	protected boolean isFavorites(String artid) {
		View curView = mListViews.get(myViewPager.getCurrentItem());
		String art_id = artid;
		// 取原文章ID，从显示这篇的页面（预读的邻页也可能是它）
		if (Settings.artTypeID == -2) {
			for (View v : mListViews)
				if (v != null && artid.equals(v.findViewById(R.id.txtTitle).getTag())) curView = v;
			Button bfans = (Button) curView.findViewById(R.id.buttonFans);
			art_id = bfans.getTag().toString();
		}
		boolean hasrec = false;
		SQLiteOpenHelper eBookDbOpenHelper = new eBooksDB(this);
		SQLiteDatabase db = eBookDbOpenHelper.getReadableDatabase();
		// A favourite is any row with this art_id in the eBooksDB article table; several rows
		// still give true.
		String sqlString = "select id from article where art_id=" + art_id;
		Cursor cursor = db.rawQuery(sqlString, null);
		if (cursor != null && cursor.getCount() > 0)
			hasrec = true;
		cursor.close();
		eBookDbOpenHelper.close();
		return hasrec;
	}

	protected void favorites(String artid) {
		View curView = mListViews.get(myViewPager.getCurrentItem());
		String art_id = artid;
		// 取原文章ID
		if (Settings.artTypeID == -2) {
			// Sets the shared flag when artTypeID is -2, before the favourite is toggled.
			Settings.articleFansChanged = true;
			Button bfans = (Button) curView.findViewById(R.id.buttonFans);
			art_id = bfans.getTag().toString();
		}
		Button bfans = (Button) curView.findViewById(R.id.buttonFans);
		SQLiteOpenHelper eBookDbOpenHelper = new eBooksDB(this);
		SQLiteDatabase db = eBookDbOpenHelper.getWritableDatabase();
		// isFavorites opens its own helper, so the answer comes from the database and not from the
		// button's drawable.
		if (isFavorites(artid)) // 已经收藏了?
		{
			// Removes every row with this art_id. With artTypeID -2, rowcount is lowered so later
			// "n/total" tags use the new total.
			db.execSQL("delete from article where art_id=" + art_id);
			bfans.setBackgroundResource(R.drawable.fans_normal);
			if (Settings.artTypeID == -2)
				Settings.rowcount--;
			Toast.makeText(getApplicationContext(), "取消收藏成功",
					Toast.LENGTH_SHORT).show();
		} else {
			// The saved title and body are the text as displayed, with the HTML already rendered,
			// and the body is encrypted again before it is stored.
			String title = ((TextView) curView.findViewById(R.id.txtTitle))
					.getText().toString();
			String Nr = ((TextView) curView.findViewById(R.id.txtContent))
					.getText().toString();// 内容
			Date curDate = new Date(System.currentTimeMillis());
			// The new row's id is a seconds-like number built from the current date fields (day of
			// the month), so later favourites sort after earlier ones. The year term wraps in int
			// arithmetic, by the same amount each year, so it still grows by 365 days a year.
			int curdate = (curDate.getYear() - 2000) * 365 * 24 * 3600 + curDate.getMonth() * 30 * 24 * 3600
					+ curDate.getDate() * 24 * 3600 + curDate.getHours() * 3600 + curDate.getMinutes() * 60 + curDate.getSeconds();
			db.execSQL("insert into article(art_id,title,neirong,id) values(?,?,?,?)", new Object[] { art_id, title,JMJM.encrypt(Nr,300), curdate });
			bfans.setBackgroundResource(R.drawable.fans_checked);
			if (Settings.artTypeID == -2)
				Settings.rowcount++;
			Toast.makeText(getApplicationContext(), "收藏成功",Toast.LENGTH_SHORT).show();
		}
		eBookDbOpenHelper.close();
	}
	
	//提示广告移除需要多少积分
	protected static String getTip() {		
		// The coin cost and currency name come from Settings, so the text follows their current
		// values.
		return "您只需花费" + Settings.minCoins + "个" + Settings.currencyName
				+ "就可以永久清除广告。即使版本升级广告也不会在出现（下次启动生效）";
	}
	
	/**
	 * Listeners are set again on every call. Only the share and favourite buttons differ per page;
	 * the rest live in the activity layout.
	 */
	public void dealButton(View v) {
		Button buttonShare = (Button) v.findViewById(R.id.buttonShare);
		Button buttonFans = (Button) v.findViewById(R.id.buttonFans);
		buttonShare.setOnClickListener(buttonClickListener);
		buttonShare.setOnTouchListener(buttonTouchListener);
		buttonFans.setOnClickListener(buttonClickListener);
		buttonUpArticle.setOnClickListener(buttonClickListener);
		buttonUpArticle.setOnTouchListener(buttonTouchListener);
		buttonNextArticle.setOnClickListener(buttonClickListener);
		buttonNextArticle.setOnTouchListener(buttonTouchListener);
		zoomIn.setOnClickListener(buttonClickListener);
		zoomOut.setOnClickListener(buttonClickListener);
		zoomIn.setOnTouchListener(buttonTouchListener);
		zoomOut.setOnTouchListener(buttonTouchListener);
	}

	/**
	 * Looks up the buttons and counter that stay fixed outside the pager.
	 */
	protected void findView() {
		zoomIn = (Button) findViewById(R.id.buttonZoomIn);
		zoomOut = (Button) findViewById(R.id.buttonZoomOut);
		buttonUpArticle = (Button) findViewById(R.id.buttonUpArticle);
		buttonNextArticle = (Button) findViewById(R.id.buttonNextArticle);
		txtArtNum = (TextView) findViewById(R.id.txtArtNum);
	}

	/**
	 * Pages come from mListViews: a null slot is inflated on demand, and a view removed from the
	 * pager stays in the list with its content, so it is not queried again.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Detaches the view from the pager only; the list keeps it for when the reader swipes
		 * back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Fills a slot the pre-read never reached, for example after a fast swipe past several
			// pages.
			if (mListViews.get(position) == null)
				mListViews.set(position,mInflater.inflate(R.layout.showartcontent, null));
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its view, so an identity check is enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Swaps each button's drawable on press and release to show a pressed state.
	 */
	private View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (view.getId()) {

			case R.id.buttonZoomIn:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.zoom_in_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.zoom_in_nor);
				}
				break;

			case R.id.buttonZoomOut:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.zoom_out_pressed);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.zoom_out_nor);
				}
				break;

			case R.id.buttonUpArticle:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.uparticle_bg2);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.uparticle_bg);
				}
				break;

			case R.id.buttonNextArticle:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.nextarticle_bg2);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.nextarticle_bg);
				}
				break;

			case R.id.buttonShare:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.share2);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.share1);
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the click listener on the same
			// button still fires.
			return false;
		}

	};

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int curItem = myViewPager.getCurrentItem();
			switch (view.getId()) {
			case R.id.buttonZoomIn:
				changeFontSize(mListViews.get(curItem), 1);
				break;

			case R.id.buttonZoomOut:
				changeFontSize(mListViews.get(curItem), -1);
				break;

			case R.id.buttonUpArticle:
				// The position is saved before the page changes, because showArt below replaces
				// the content of this same view.
				saveContentScroll(mListViews.get(myViewPager.getCurrentItem()));
				// Without paging the single page is reloaded in place relative to lastArtID, and
				// it slides in from the left over 400 ms. With paging the pager moves, and the
				// page-change listener does the loading.
				if (!Settings.EnableContentPage) {
					View cur_v=mListViews.get(myViewPager.getCurrentItem());
					
					showArt(cur_v, -1, null);
					TranslateAnimation t_anim = new TranslateAnimation(0 - getWindowManager().getDefaultDisplay().getWidth(),
							0, 0, 0);
					t_anim.setDuration(400);
					cur_v.findViewById(R.id.scrollContent).startAnimation(t_anim);					
				} else
					myViewPager.setCurrentItem(curItem - 1, true);
				break;

			case R.id.buttonNextArticle:
				saveContentScroll(mListViews.get(myViewPager.getCurrentItem()));
				if (!Settings.EnableContentPage) {
					View cur_v=mListViews.get(myViewPager.getCurrentItem());
					showArt(cur_v, 1, null);
					TranslateAnimation t_anim = new TranslateAnimation(
							getWindowManager().getDefaultDisplay().getWidth(),
							0, 0, 0);
					t_anim.setDuration(400);
					cur_v.findViewById(R.id.scrollContent).startAnimation(t_anim);
					
				} else
					myViewPager.setCurrentItem(curItem + 1, true);
				break;

			case R.id.buttonFans:
				// Uses lastArtID, which the listener and showArt keep on the current page's
				// article.
				favorites(lastArtID);
				break;
			case R.id.buttonShare:
				shareNR();
				break;
			}
		};
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These item ids are the cases handled in onOptionsItemSelected: 1 share, 2 copy, 3
		// bookmark, 11 and 19 word colour, 101, 102 and 199 background.
		SubMenu subMenu1 = menu.addSubMenu(1, 5, 1, "文字颜色");
		subMenu1.add(1, 11, 11, "设置文字颜色");
		subMenu1.add(2, 19, 19, "恢复默认颜色");

		SubMenu subMenu2 = menu.addSubMenu(1, 100, 2, "设置背景");
		subMenu2.add(1, 101, 101, "设置图片背景");
		subMenu2.add(1, 102, 102, "设置纯色背景");
		subMenu2.add(2, 199, 199, "恢复默认背景");
		menu.add(1, 1, 3, "分享内容");
		menu.add(1, 2, 4, "复制内容");
		menu.add(1, 3, 5, "放置/移除书签");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 1)// 分享
		{
			shareNR();
		}
		else if (item.getItemId() == 2) {
			ClipboardManager cm = (ClipboardManager) getApplicationContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(((TextView) mListViews.get(myViewPager.getCurrentItem())
					.findViewById(R.id.txtContent)).getText().toString());
			Toast.makeText(getApplicationContext(), "复制成功",
					Toast.LENGTH_SHORT).show();
		}
		else if (item.getItemId() == 3) {
			View currentView = mListViews.get(myViewPager.getCurrentItem());
			String bookmarkArtID=ShareCode.getShare(getApplicationContext(), "bookmark_artID","-1");
			Object currentArtID = ((TextView) currentView.findViewById(R.id.txtTitle)).getTag();
			// The saved bookmark is a String and showArt stores String ids in the tag, so equals
			// holds only when this page is the bookmarked article.
			if (bookmarkArtID.equals(currentArtID))//已经有，就移除
			{
				ShareCode.removeShare(getApplicationContext(), "bookmark_artID");
				ShareCode.removeShare(getApplicationContext(), "bookmark_artTypeID");	
				ImageView bookMarkIV = (ImageView) currentView.findViewById(R.id.ImageViewBookMark);
				bookMarkIV.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "移除书签成功",	Toast.LENGTH_SHORT).show();
			}
			else			
			{
				// The article type is saved with the id, so the bookmark can later be tied to the
				// list it came from.
				ShareCode.setShare(getApplicationContext(), "bookmark_artID", currentArtID.toString());
				ShareCode.setShare(getApplicationContext(), "bookmark_artTypeID",String.valueOf(Settings.artTypeID));				
				ImageView bookMarkIV = (ImageView) currentView.findViewById(R.id.ImageViewBookMark);
				bookMarkIV.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "放置书签成功",	Toast.LENGTH_SHORT).show();
			}
		
		}

		if (item.getItemId() == 11) {
			// The picker opens on the saved word colour, or white when none is saved.
			int defaultColor = Color.WHITE;
			String shareColor=ShareCode.getShare(this, thisClassName + "_Word_Color");
			if (!shareColor.equals("")) defaultColor = Integer.parseInt(shareColor);
			ColorPickerDialog dialog = new ColorPickerDialog(this, defaultColor,
					"点击中心圆设置文字颜色",
					new ColorPickerDialog.OnColorChangedListener() {
						@Override
						public void colorChanged(int color) {
							// The colour is saved as a decimal int string and applied to every
							// inflated page at once.
							ShareCode.setShare(ShowArtContent.this,thisClassName	+ "_Word_Color", color + "");
							setWordColor(color, -1);
						}
					});
			dialog.show();
		} else if (item.getItemId() == 19) {
			ShareCode.removeShare(getApplicationContext(),	thisClassName + "_Word_Color");
			setWordColor(Color.WHITE,-1);
		} else if (item.getItemId() == 101) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), File_Select.class);
			// The result arrives in onActivityResult with request code 103.
			startActivityForResult(intent,103);
		} else if (item.getItemId() == 102) {
			int defaultColor = Color.BLACK;
			String shareColor=ShareCode.getShare(this, thisClassName + "_BG_Color");
			if (!shareColor.equals("")) 
					defaultColor = Integer.parseInt(shareColor);
			ColorPickerDialog dialog = new ColorPickerDialog(this, defaultColor,
					"点击中心圆设置背景色",
					new ColorPickerDialog.OnColorChangedListener() {
						@Override
						public void colorChanged(int color) {
							// Choosing a solid colour clears any saved image path, so
							// setBackground applies the colour.
							ShareCode.removeShare(getApplicationContext(),thisClassName	+ "_" + File_Select.bgFilePath);
							ShareCode.setShare(getApplicationContext(),thisClassName+ "_BG_Color", color + "");
							ShareCode.setBackground(ShowArtContent.this,(RelativeLayout)findViewById(R.id.ShowArtContentRelativeLayout));	
						}
					});
			dialog.show();
		} 
		else if (item.getItemId() == 199) {
			ShareCode.removeShare(getApplicationContext(),thisClassName	+ "_" + "BG_Color");
			ShareCode.removeShare(getApplicationContext(),thisClassName	+ "_" + File_Select.bgFilePath);
			((RelativeLayout)findViewById(R.id.ShowArtContentRelativeLayout)).setBackgroundResource(R.drawable.content_bg);
			Toast.makeText(this, "恢复成功", Toast.LENGTH_SHORT).show();
		}
		else if (item.getItemId() == 4) {
			// After the toggle, an empty night background means day mode. In day mode the word
			// colour becomes "-1", which parses to the int value of Color.WHITE. Only the current
			// page is recoloured here; other pages take the colour when showArt next fills them.
			ShareCode.changeNightOrDay(this,item);			
			if (MainActivity.Night_bg_color.equals(""))
			{							
				RelativeLayout r=(RelativeLayout)findViewById(R.id.ShowArtContentRelativeLayout);
				r.setBackgroundColor(Color.parseColor("#787878"));
				ShareCode.setBackground(this,r);
				Settings.word_color ="-1";
			}
			else
			{				
				Settings.word_color=MainActivity.Night_word_color;	
				((RelativeLayout)findViewById(R.id.ShowArtContentRelativeLayout)).setBackgroundColor(Integer.parseInt(MainActivity.Night_bg_color));
			}		
			currentViewIndex = myViewPager.getCurrentItem();
			View currentView = mListViews.get(currentViewIndex);
			TextView txtTitle = (TextView) currentView.findViewById(R.id.txtTitle);
			TextView txtContent = (TextView) currentView.findViewById(R.id.txtContent);
			txtTitle.setTextColor(Integer.parseInt(Settings.word_color));
			txtContent.setTextColor(Integer.parseInt(Settings.word_color));			
		}
		return true;
	}

	/**
	 * A ViewIndex above 0 limits the change to that slot; -1 or 0 apply it to every inflated page,
	 * slot 0 included. Null slots are skipped.
	 */
	protected void setWordColor(int color, int ViewIndex) {
		for (int i = 0; i < mListViews.size(); i++) {
			if (ViewIndex > 0 && i != ViewIndex)
				continue;
			View currentView = mListViews.get(i);
			if (currentView != null) {
				TextView txtTitle = (TextView) currentView
						.findViewById(R.id.txtTitle);
				TextView txtContent = (TextView) currentView
						.findViewById(R.id.txtContent);
				txtTitle.setTextColor(color);
				txtContent.setTextColor(color);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The path is saved for any request code that comes back with File_Select's result code,
		// but the background is applied only for 103. Saving an image path removes the saved
		// background colour.
		if (resultCode == File_Select.resultCode && data != null) {
			Bundle b = data.getExtras();
			String bgPath = b.getString(File_Select.bgFilePath);
			ShareCode.removeShare(this, thisClassName + "_BG_Color");
			ShareCode.setShare(this, thisClassName + "_" + File_Select.bgFilePath, bgPath);
			if (requestCode == 103) {
				ShareCode.setBackground(this,(RelativeLayout)findViewById(R.id.ShowArtContentRelativeLayout));
			}
		}
	}
	
	/**
	 * Sends the current page's displayed text as plain text through the system chooser.
	 */
	protected void shareNR() {
		View currentView = mListViews.get(myViewPager.getCurrentItem());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		TextView tvNR = ((TextView) currentView.findViewById(R.id.txtContent));
		String ShareCnt = tvNR.getText().toString();
		intent.putExtra(Intent.EXTRA_TEXT, ShareCnt);
		startActivity(Intent.createChooser(intent, this.getTitle() + "-分享"));
	}

	private void saveFontSize() {
		ShareCode.setShare(getApplicationContext(), "fontSize",
				String.valueOf(fontSize));
	}

	/**
	 * The counter is kept as a string preference under "ArcCount", with 0 when it has not been
	 * saved yet.
	 */
	private int getReadCount() {
		return Integer.parseInt(ShareCode.getShare(getApplicationContext(),"ArcCount", "0"));
	}

	/**
	 * Read, add one, write back: each call adds exactly one to the stored count.
	 */
	private void setReadCount() {
		ShareCode.setShare(getApplicationContext(), "ArcCount",String.valueOf(getReadCount() + 1));
	}



	private int getCurrentCoins() {
		return Integer.parseInt(ShareCode.getShare(getApplicationContext(),	"currentCoins", "0"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{			
			// Saves the position before the default handling closes the activity.
			saveContentScroll(mListViews.get(myViewPager.getCurrentItem()));
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//记录文章阅读的位置
	protected void saveContentScroll(View cur_v) {
			// The positions live in one preference string of "｜id-y;" entries, newest first. The
			// entry for this id is always removed first, and a new one is added only when the view
			// has scrolled more than 20 px. A smaller offset just drops the record.
			if (Settings.SaveContentScroll)
			{
				scrollContent = (ScrollView) cur_v.findViewById(R.id.scrollContent);
				int scrollAreaY=scrollContent.getScrollY();
				String artid=((TextView) cur_v.findViewById(R.id.txtTitle)).getTag().toString();
				
				String areaS=ShareCode.getShare(getApplicationContext(),"artContentScrollArea");
				// The trailing dash keeps id 1 from matching the entries of id 12.
				String artext="｜"+artid+"-";
				areaS=areaS.replaceAll(artext+"\\d*"+";", "");//删除当前的				
				if (scrollAreaY>20)
				{
					String[] areaOld=areaS.split(";");
					// With 30 or more entries, the newest 29 are kept behind the new entry. The
					// empty-length check drops blank pieces from the split.
					if (areaOld.length>29)
					{
						String[] areaNew=new String[30];
						for (int i=0;i<29;i++)
						{
							areaNew[i+1]=areaOld[i];
						}
						areaNew[0]=artext+scrollAreaY;
						//再变成字符串
						areaS="";
						for (int i=0;i<areaNew.length;i++)
						{
							if (areaNew[i].length()>0) areaS+=areaNew[i]+";";
						}
			
					}
					else
					{
						// For example, "｜5-340;" becomes "｜7-120;｜5-340;" when article 7 is left
						// at 120 px.
						areaS = artext+scrollAreaY+";"+areaS;
					}
				}
				
				//最多只记录最后30次的位置
				ShareCode.setShare(getApplicationContext(),"artContentScrollArea",areaS);		
			}        
	}
	
	//根据文章位置区域历史记录滚动到指定位置
	protected void contentScrollTo(View cur_v) {
		scrollContent = (ScrollView) cur_v.findViewById(R.id.scrollContent);
		// With position saving off, every page opens at the top.
		if (!Settings.SaveContentScroll)
		{
			scrollContent.scrollTo(0, 0);			
		}
		else
		{
			String id=cur_v.findViewById(R.id.txtTitle).getTag().toString();		
			String ContentScrollAreaS=ShareCode.getShare(getApplicationContext(),"artContentScrollArea","");
			try
			{
				boolean exitArea=false;
				String idext="｜"+id+"-";
				if (ContentScrollAreaS.contains(idext))
				{
					String[] areaS=ContentScrollAreaS.split(";");
					for (int i=0;i<areaS.length;i++ )
					{
						if (areaS[i].startsWith(idext))
						{
							// "｜7-120" gives 120. The scroll is posted so it runs after the new
							// text has been laid out; run at once, it could be cut short by the
							// old content height.
							int y=Integer.parseInt(areaS[i].replace(idext, ""));//得出位置
							scrollContent.post(new Runnable() {

								@Override
								public void run() {
									cur_v.findViewById(R.id.scrollContent).scrollTo(0,y);
									
								}
							});
							exitArea=true;
							break;	
						}
					}
				}
				// An article with no saved entry starts at the top. If the string cannot be
				// parsed, the catch below removes the whole record.
				if (!exitArea) 	scrollContent.scrollTo(0, 0);
			}
			catch (Exception ex)
			{
				//记录无法解析时清除
				ShareCode.removeShare(getApplicationContext(),"artContentScrollArea");  
			}
		}
	}
	
	/**
	 * Both lifecycle hooks pass this activity to MobclickAgent, so its session is opened on resume
	 * and closed on pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	
}
