/*
 * Shows article titles from a local SQLite database in pages of 30 and opens a tapped title in
 * ShowArtContent. On create, a worker thread sets Settings.DBPath and counts the pages, then posts
 * message 1. Message 1 restores the last page and calls readTitle, which fills listTitle and posts
 * message 4; message 4 rebuilds the adapter and wires the list listeners. Buttons, the seek bar,
 * the page box and scroll-to-edge gestures all change the page, through nextPage, upPage or
 * onStopTrackingTouch, and end in readTitle. The options menu and onActivityResult store text and
 * background colours in shared preferences through ShareCode.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.veltavex.ArticleShow_Joke.ColorPickerDialog.OnColorChangedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the seek bar listener itself, so dragging the bar changes the page directly.
 */
public class ArticleList extends Activity implements SeekBar.OnSeekBarChangeListener {

	ListView ListViewArtTitle = null;
	ProgressDialog pDialog = null;
	private String thisClassName = "";

	/**
	 * Number of 30-row pages, set by readPageCount and used by afterGetDB as the seek bar max plus
	 * one.
	 */
	int pagecount = 0;
	String typeName="";
	protected FrameLayout adContainer = null;
	boolean hasCreatedBtnClose = false;
	
	/**
	 * Runs the database setup and row count off the UI thread, then posts message 1 so the rest
	 * happens on the UI thread. onCreate starts it once.
	 */
	private Thread backgroundThread = new Thread(new Runnable() {
		public void run() {
			Settings.DBPath = YS_Utils.getDB_Path(getResources(), R.raw.article, true, "joke");
			readPageCount();
			handler.sendEmptyMessage(1);
		}
	});	
	LinearLayout  LinearPageNum,LinearAD1,LinearAD2,LinearBtnUp,LinearBtnNext,linearAbout,linearHiapk;
	Button btnNext,btnUp;
	private EditText editTextPageNum;
	private SeekBar SeekBar_Page;
	TextView textTitle,textViewAbout,textViewAD1,textViewAD1Tip,textViewClearTip,textViewAD2,textViewHiapk,textBookMoney;
	int seekBarProgress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  

		setContentView(R.layout.articlelist);	
		Log.i("------------", "onCreate");
		thisClassName = this.getClass().getName();
		findView();
		setViewListen();
		textViewAbout.setText("关于 v" + Settings.versionName);
		// Text stored under onLineAboutString that differs from Settings.onLineAboutString turns
		// the about label red. Opening the about screen turns it white again.
		if (!ShareCode.getShare(getApplicationContext(), "onLineAboutString").equals(Settings.onLineAboutString)) {
			textViewAbout.setTextColor(Color.RED);
		}
		if (Settings.showOfferButton == false) {
			LinearAD1.setVisibility(View.GONE);
			LinearAD2.setVisibility(View.GONE); 
			textBookMoney.setVisibility(View.GONE); 
		}
		// Only a positive type id adds a type filter. list_joinSql feeds both the row count and
		// the page query; content_joinSql is not read in this class.
		if (Settings.artTypeID > 0) {
			Settings.list_joinSql = " where a.typeid=" + Settings.artTypeID;
			Settings.content_joinSql = " and typeid=" + Settings.artTypeID;
		}
		// This dialog is dismissed by message 1, which then opens a second dialog for the title
		// load.
		pDialog = ProgressDialog.show(this, "", "正在读取数据，请稍候……", true);
		backgroundThread.start();
	}

	/**
	 * Called from every onResume, so the point totals shown are refreshed each time the screen
	 * returns.
	 */
	void setADInfo() {
		textViewAD1.setText(Html.fromHtml("每个安装得<font color='red'>100</font>积分"));
		textViewAD1Tip.setText(Html.fromHtml("仅需<font color='red'>" + Settings.minCoins + "</font>个积分"));
		textBookMoney.setText(Html.fromHtml("目前有<font color='red'>" + Settings.currentPoint(this) + "</font>个积分"));

		// A minCoins of 0 turns this branch off. The counter in shared preferences is read before
		// it is incremented, so the toast appears for stored values 0, 1 and 2, which is the first
		// three qualifying resumes, and never after.
		if ( (Settings.minCoins != 0) && (Settings.currentPoint(this) >= Settings.minCoins) ) {
			textViewClearTip.setText (Html.fromHtml("精品软件推荐"));
			int showTipCount = Integer.parseInt(ShareCode.getShare(getApplicationContext(), "showTipCount", "0"));
			ShareCode.setShare(getApplicationContext(), "showTipCount", String.valueOf(showTipCount+1));
			if (showTipCount < 3) {
				Toast.makeText(getApplicationContext(), "恭喜！您已永久清除广告，感谢您的支持！", Toast.LENGTH_SHORT).show();
			}
		}
	}		

	
	private void findView() {	
		SeekBar_Page = (SeekBar) findViewById(R.id.SeekBar_Page);
		linearAbout = (LinearLayout) findViewById(R.id.LinearAbout);
		linearHiapk = (LinearLayout) findViewById(R.id.LinearHiapk);
		LinearAD1 = (LinearLayout) findViewById(R.id.LinearAD1);
		LinearAD2 = (LinearLayout) findViewById(R.id.LinearAD2);
		btnNext = (Button) findViewById(R.id.buttonNextPage);
		editTextPageNum = (EditText) findViewById(R.id.editTextPageNum);
		btnUp = (Button) findViewById(R.id.buttonUpPage);

		textViewAD1  = (TextView) findViewById(R.id.textViewAD1);
		textViewAD1Tip  = (TextView) findViewById(R.id.textViewAD1Tip);
		textViewClearTip  = (TextView) findViewById(R.id.textViewClearTip);
		textViewAD2  = (TextView) findViewById(R.id.textViewAD2);
		textViewHiapk  = (TextView) findViewById(R.id.textViewHiapk);
		textBookMoney = (TextView) findViewById(R.id.textBookMoney);
		     
		LinearBtnUp = (LinearLayout) findViewById(R.id.LinearBtnUp);
		LinearPageNum = (LinearLayout) findViewById(R.id.LinearPageNum); 
		LinearBtnNext = (LinearLayout) findViewById(R.id.LinearBtnNext);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textViewAbout = (TextView) findViewById(R.id.textViewAbout);
		ListViewArtTitle = (ListView) findViewById(R.id.ListViewArtTitle);
	}
	
	private void setViewListen() {
		linearAbout.setOnClickListener(onClickListener);
		((Button)findViewById(R.id.buttonAbout)).setOnClickListener(onClickListener);
		LinearAD1.setOnClickListener(onClickListener);
		LinearAD2.setOnClickListener(onClickListener);
		LinearBtnUp.setOnClickListener(onClickListener);
		LinearBtnNext.setOnClickListener(onClickListener);
		linearHiapk.setOnClickListener(onClickListener);		
		 
		btnNext.setOnClickListener(onClickListener);
		// The touch listener only swaps the button background; clicks still arrive at
		// onClickListener.
		btnNext.setOnTouchListener(buttonTouchListener);
		btnUp.setOnClickListener(onClickListener);
		btnUp.setOnTouchListener(buttonTouchListener);
		SeekBar_Page.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * Routes every clickable view to a page change, the about screen or the app list. The button
	 * and its surrounding layout share a case, so a tap on either does the same thing.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			Map<String,String> mapArg = new HashMap<String, String>();
			switch (v.getId()) {
			case R.id.buttonUpPage:
			case R.id.LinearBtnUp:
				// Previous page: the list slides right by one screen width in 350 ms. upPage runs
				// as the slide starts, so the new titles are already in place when the list slides
				// back in from the left over 500 ms.
				TranslateAnimation  t_anim2=new TranslateAnimation(0,  
				        getWindowManager().getDefaultDisplay().getWidth(),  
				         0,  
				         0);  
				t_anim2.setDuration(350);  
				t_anim2.setAnimationListener(new AnimationListener() {  
			            @Override  
			            public void onAnimationStart(Animation animation) {  
			                upPage();	                           	               
			            }

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {  
				            // Enters from minus one screen width, the opposite side to the exit,
				            // so the motion reads as one sweep.
				            TranslateAnimation t_anim3=new TranslateAnimation(0-getWindowManager().getDefaultDisplay().getWidth()  , 
									   0,  
									   0,  
									   0);  
				            t_anim3.setDuration(500);  
			                ListViewArtTitle.startAnimation(t_anim3);  
						}  

				});
				ListViewArtTitle.startAnimation(t_anim2);  
						
				break;
			case R.id.buttonNextPage:
			case R.id.LinearBtnNext:
				// Next page mirrors the previous-page case: the list slides out to the left,
				// nextPage swaps the titles at the start, and the list re-enters from the right.
				TranslateAnimation  t_anim1=new TranslateAnimation(0,  
				         0-getWindowManager().getDefaultDisplay().getWidth(),  
				         0,  
				         0);  
				t_anim1.setDuration(350);  
				t_anim1.setAnimationListener(new AnimationListener() {  
			            @Override  
			            public void onAnimationStart(Animation animation) {  
			                nextPage();	                           	               
			            }

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {  
				            TranslateAnimation t_anim=new TranslateAnimation(getWindowManager().getDefaultDisplay().getWidth(),  
									   0,  
									   0,  
									   0);  
				            t_anim.setDuration(500);  
			                ListViewArtTitle.startAnimation(t_anim);  
						}  

				});
				ListViewArtTitle.startAnimation(t_anim1);  
				
				break;
			// Clears scrollPage, so a scroll that settles after this tap does not turn a page.
			case R.id.LinearHiapk:
				scrollPage = false;
				break;
			case R.id.LinearAbout:
			case R.id.buttonAbout:
				scrollPage = false;
				// Resets the red new-about marker set in onCreate.
				textViewAbout.setTextColor(Color.WHITE);
				Intent intent = new Intent(getApplicationContext(),
						com.veltavex.ArticleShow_Joke.about.class);
				intent.putExtra("onLineAboutString", Settings.onLineAboutString); 
				startActivity(intent);
				break;
			case R.id.LinearAD1:
				// Stores a channel marker under the package-name key before opening the app list.
				// onResume clears this key when the user comes back.
				mapArg.put("功能按钮", "清除广告");
				ShareCode.setShare(MainActivity.mainAct, MainActivity.mainAct.getPackageName() + "AppListChanel", "BaiTong");
				AppUnionSDK.getInstance(MainActivity.mainAct).showAppList();
				break;
			}
		}
	};
	
	/**
	 * Swaps to the pressed drawable on down and back to the normal one on up for the two page
	 * buttons only.
	 */
	private OnTouchListener buttonTouchListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			switch (view.getId()) {
			case R.id.buttonUpPage:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.uppage_bg2);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.uppage_bg1);
				}				
				break;
			case R.id.buttonNextPage:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.setBackgroundResource(R.drawable.nextpage_bg2);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.setBackgroundResource(R.drawable.nextpage_bg1);
				}				
				break;
			}			
			// Returning false leaves the event unconsumed, so the normal click handling still
			// fires.
			return false;
		}
	};
	
	/**
	 * The page box is 1-based and the seek bar progress is the 0-based page index, with max equal
	 * to pagecount - 1. A next page exists while currentPage <= max. With 3 pages (max 2), page 3
	 * fails the test and shows the last-page toast. The page is read by shownPage.
	 */
	protected void nextPage() {
		int currentPage = shownPage();
		if (currentPage<=SeekBar_Page.getMax()) {
			// The box shows currentPage+1 and the seek bar gets its 0-based index, currentPage.
			// With the box at 2, the box becomes 3 and progress 2, so fillListTitle reads rows 60
			// to 89.
			editTextPageNum.setText("" + (currentPage+1));
			SeekBar_Page.setProgress(currentPage);
			seekBarProgress =SeekBar_Page.getProgress();
			readTitle(false);
		} else {
			Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
		}	
		CommonClass.createCloseAdBtn(ArticleList.this);
	}
	
	/**
	 * The page in the box; a box that holds no integer counts as the seek bar's page.
	 */
	private int shownPage() {
		try {
			return Integer.parseInt(editTextPageNum.getText().toString());
		} catch (NumberFormatException e) {
			return SeekBar_Page.getProgress() + 1;
		}
	}

	protected void upPage() {
		int currentPage = shownPage();
		if (currentPage>1) {
			editTextPageNum.setText("" + (currentPage-1));
			// The 0-based index of page currentPage-1 is currentPage-2. From box 3 the box becomes
			// 2 and progress 1.
			SeekBar_Page.setProgress(currentPage-2);
			seekBarProgress =SeekBar_Page.getProgress();
			readTitle(false);
		} else {
			Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
		}		
		CommonClass.createCloseAdBtn(ArticleList.this);
	}

	/**
	 * Fires for the setProgress calls in nextPage, upPage and afterGetDB as well as for drags,
	 * which keeps the 1-based box in step with the 0-based bar.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		editTextPageNum.setText("" + (progress+1));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * The page loads only on release, on the UI thread, not on every progress step while dragging.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		seekBarProgress =seekBar.getProgress();
		readTitle(false);
		
	}

	List<Map<String, Object>> listTitle = new ArrayList<Map<String, Object>>();
	
	MyAdapter myAdapter = null;

	

	boolean inThreadRun = false;
	/**
	 * Runs on the UI thread. Message 1 follows the database setup, and message 4 follows every
	 * title fill from readTitle.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("static-access")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Dismisses the opening dialog; afterGetDB then opens the title-loading dialog that
			// message 4 dismisses.
			case 1:		
				pDialog.dismiss();
				afterGetDB();
				break;
			// A new adapter is made on each fill. Its constructor also re-reads the word colour,
			// so colour changes take effect here too.
			case 4:
				pDialog.dismiss();
				textTitle.setText(getString(R.string.app_name) + typeName);
				myAdapter = new MyAdapter();
				ListViewArtTitle.setAdapter(myAdapter);
				// Scroll paging is wired only when Settings.EnableListPage is on. The listener
				// checks the flag again on each scroll event.
				if (Settings.EnableListPage == true ) {
					ListViewArtTitle.setOnScrollListener(new OnScrollListener() {

						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}

						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							if ( (Settings.EnableListPage==true) ) {
								// Pages only when scrollPage is set, which happens in onResume,
								// and only once the list comes to rest. Leaving the screen clears
								// scrollPage first, so a scroll still settling does not change the
								// page.
								if (scrollPage && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
									// At the top the list slides down and the previous page loads.
									// When a whole page fits on screen, both the first and the
									// last item are visible, and this first test wins.
									if (view.getFirstVisiblePosition() == 0) {
										TranslateAnimation t_anim1=new TranslateAnimation(0,  
												   0,  
												   0,  
												   getWindowManager().getDefaultDisplay().getHeight());  
										t_anim1.setDuration(400);  
										t_anim1.setAnimationListener(new AnimationListener() {  
								            @Override  
								            public void onAnimationStart(Animation animation) {  
							                upPage();
												ShareCode.showToast(getApplicationContext(),"第"+editTextPageNum.getText().toString()+"页",300);
								            }

											@Override
											public void onAnimationRepeat(Animation animation) {
											}

											@Override
											public void onAnimationEnd(Animation animation) {  
									            TranslateAnimation t_anim=new TranslateAnimation(0,  
							        		            0,  
														0-getWindowManager().getDefaultDisplay().getHeight(), 
														0 );  
												t_anim.setDuration(500);  
								                ListViewArtTitle.startAnimation(t_anim);  
											}  

										});
										ListViewArtTitle.startAnimation(t_anim1);  
									} else if (view.getLastVisiblePosition() == view
											.getCount() - 1) {
										// At the bottom the list slides up off screen, nextPage
										// loads the titles, and the list re-enters from below.
										// Both edge branches toast the new page number from the
										// box.
										TranslateAnimation  t_anim1=new TranslateAnimation(0,  
												   0,  
												   0,  
												    0-getWindowManager().getDefaultDisplay().getHeight());   
										t_anim1.setDuration(400);  
										t_anim1.setAnimationListener(new AnimationListener() {  
								            @Override  
								            public void onAnimationStart(Animation animation) {  
							                nextPage();	                           	               
													ShareCode.showToast(getApplicationContext(),"第"+editTextPageNum.getText().toString()+"页",300);
								            }

											@Override
											public void onAnimationRepeat(Animation animation) {
											}

											@Override
											public void onAnimationEnd(Animation animation) {  
									            TranslateAnimation t_anim=new TranslateAnimation(0,  
							        		            0,  
							        		            getWindowManager().getDefaultDisplay().getHeight() ,  
														  0 );  
												t_anim.setDuration(500);  
								                ListViewArtTitle.startAnimation(t_anim);  
											}  

										});
										ListViewArtTitle.startAnimation(t_anim1);  
									}
								}
							}
						}
					});
				}
				// The row map's "id" key holds the article id that fillListTitle read from the
				// database.
				ListViewArtTitle.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String artid = (String)((Map)parent.
								getItemAtPosition(position)).get("id");
						startShowContent(artid);
					}
				});
				// Only the threaded load from afterGetDB sets inThreadRun, so the ad and the
				// bookmark jump happen on the first load and on onResume reloads, not on ordinary
				// page turns.
				if (inThreadRun) {
					CommonClass.createAD(ArticleList.this, ArticleList.this);
					// articleFansChanged is still true on a reload triggered from onResume. This
					// skips jumping to the bookmark again in that case, and the flag is reset here.
					if (Settings.articleFansChanged == false) {
						dealBookMark();
					}
					Settings.articleFansChanged = false;
				}
		
				break;
			}
		}
	};
	
	
	/**
	 * Static, so its value is shared by every instance of this activity. It is set true in
	 * onResume and cleared when leaving through about, an article or the back key.
	 */
	static boolean scrollPage = false;	
	int itemIndex = 0;
	/**
	 * A bookmarkArtID of "-1" means no bookmark; any other id opens that article straight away.
	 */
	protected void dealBookMark() {
		if (!Settings.bookmarkArtID.equals("-1")) {
			startShowContent(Settings.bookmarkArtID);
		}
	}
	
	/**
	 * Clears scrollPage before leaving, so the list's settling scroll cannot page behind the new
	 * screen.
	 */
	protected void startShowContent(String artid) {
		scrollPage = false;
		Intent intent = new Intent(
				ArticleList.this.getApplicationContext(),
				ShowArtContent.class);
		intent.putExtra("artid", artid); // 传一个标题ID
		startActivity(intent);
	}
	
	/**
	 * Reads from listTitle, which fillListTitle clears and refills in place. The adapter has to be
	 * rebuilt after each fill, and message 4 does this.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * A non-empty night colour overrides the saved per-class colour. The result goes into the
		 * shared Settings.word_color that getView reads.
		 */
		public MyAdapter() {
			//读取设置中的字体颜色（夜间）
			if (MainActivity.Night_word_color.equals("")) {
				Settings.word_color = 
						ShareCode.getShare(getApplicationContext(),thisClassName + "_Word_Color");
			} else {
				Settings.word_color = MainActivity.Night_word_color;
			}
			
		}

		public int getCount() {
			return listTitle.size();
		}

		public Object getItem(int position) {
			return listTitle.get(position);
		}
 
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list supplies one, so the row layout is inflated only for
		 * new rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {			
			LinearLayout ll = null;	
			if (convertView == null) {  
				ll = (LinearLayout)LinearLayout.inflate(getApplicationContext(), R.layout.listviewitem, null);
            } else {  
            	ll = (LinearLayout) convertView;  
            }  
			
			Map<String, Object> map = listTitle.get(position);
			
			
			TextView ItemText = (TextView)ll.findViewById(R.id.itemTitle);
			// An empty colour keeps the layout's own text colour. Otherwise the value is the
			// signed int that the colour picker stored as text.
			if (!Settings.word_color.equals("")) {
				ItemText.setTextColor(Integer.parseInt(Settings.word_color));
			}
			
			ItemText.setText(map.get("title") + "");	
			((TextView)ll.findViewById(R.id.itemID)).setText(map.get("id") + "");
			((TextView)ll.findViewById(R.id.itemTitleNum)).setText(map.get("titleNum") + "");
			((TextView)ll.findViewById(R.id.itemSmallTitle)).setText(map.get("smalltitle") + "");
			
			return ll;
		}
	}	
	
	/**
	 * Called only through message 1, both after onCreate's worker and from onResume.
	 */
	private void afterGetDB() {
		// An empty DBPath left by getDB_Path stops here with an alert, and no titles are loaded.
		if (Settings.DBPath.equals("")) {
			new AlertDialog.Builder(this)
					.setMessage("读取数据库失败，请退出")
	                .setPositiveButton("Ok",null)
	                .show();
			return;
		} else {
			// With 61 rows there are 3 pages, so the max is 2 and the indices run 0 to 2.
			SeekBar_Page.setMax(pagecount-1);		
			// The saved page is keyed by type id, so each category resumes where it was left.
			// fillListTitle writes this key on every load.
			String lastPageNum = ShareCode.getShare(getApplicationContext(), "pageNum-" + Settings.artTypeID, "1");
			if (Integer.parseInt(lastPageNum)<=0) {
				lastPageNum = "1";
			}
			// A saved page outside 1 to pagecount falls back to 1. With 3 pages, a stored 5 fails
			// this test and the list opens at page 1.
			if (Integer.parseInt(lastPageNum)>SeekBar_Page.getMax()+1) {
				lastPageNum = "1";
			}
			editTextPageNum.setText(lastPageNum);
			seekBarProgress = Integer.parseInt(lastPageNum) -1;
			SeekBar_Page.setProgress(seekBarProgress);			
			pDialog = ProgressDialog.show(this, "", "正在读取标题，请稍候……", true);				
			readTitle(true);
			ShareCode.setBackground(this,(RelativeLayout)findViewById(R.id.ArticleListLinearLayout));
			if (MainActivity.Night_bg_color.equals("")) {
			} else {
				((RelativeLayout) findViewById(R.id.ArticleListLinearLayout)).setBackgroundColor(Integer.parseInt(MainActivity.Night_bg_color));				
			}
		}
	}

	/**
	 * With runInThread false the fill runs on the caller's thread, the UI thread for page turns,
	 * and inThreadRun false keeps message 4 from repeating the ad and bookmark steps.
	 */
	protected void readTitle(boolean runInThread) {
		if (runInThread) {
			// The worker refills listTitle, so the list lets go of its adapter until message 4.
			ListViewArtTitle.setAdapter(null);
			new Thread(new Runnable() {
				public void run() {								
					fillListTitle();
					inThreadRun = true;
					handler.sendEmptyMessage(4);
				}
			}).start();
		}
		else {
			fillListTitle();
			inThreadRun = false;
			handler.sendEmptyMessage(4);			
		}
	}

	/**
	 * Runs on the worker thread at start and on the UI thread from onResume. It must follow the
	 * list_joinSql setup, or the count ignores the type filter.
	 */
	private void readPageCount() {
		String rowCnt = ShareCode.getOneValueFromDB(Settings.db(),"select count(a.id) from article a" + Settings.list_joinSql);
		Settings.rowcount = Integer.parseInt(rowCnt);
		// Ceiling division by the page size: 60 rows give 2 pages, 61 give 3.
		if (Settings.rowcount % 30 == 0) {
			pagecount = Settings.rowcount / 30;
		} else {
			pagecount = (Settings.rowcount / 30) + 1;
		}
	}	

	/**
	 * Fills the page at seekBarProgress, so callers must set the progress before calling. Page
	 * turns set it from the bar and afterGetDB from the saved page.
	 */
	private void fillListTitle() {
		// Stores the 1-based page on every load, which is what afterGetDB restores later.
		ShareCode.setShare(getApplicationContext(), "pageNum-" + Settings.artTypeID, String.valueOf(this.seekBarProgress+1));
		listTitle.clear();
		itemIndex = 0;
		// Offset of the first row: progress 2 gives 60, and the query returns rows 60 to 89
		// ordered by id.
		int start = this.seekBarProgress * 30;
		Cursor cusor;
		// A positive id takes its name from articletype. The ids -1 and -2 use fixed labels, and
		// any other id keeps the previous typeName.
		if (Settings.artTypeID > 0) {
			cusor = Settings.db().rawQuery("select typename from articletype where id=" + Settings.artTypeID, null);
			cusor.moveToFirst();
			typeName = "→" + cusor.getString(0);
			cusor.close();
		} else {			
			if (Settings.artTypeID == -1) {
				typeName = "→全部";
			} 
			if (Settings.artTypeID == -2) {
				typeName = "→收藏";						
			}
		}

		// SQLite's LIMIT offset,count form: skip start rows and return at most 30.
		String sql = "select a.id,a.title from [article] a " + Settings.list_joinSql + " order by a.id limit " + start + ",30";
		cusor = Settings.db().rawQuery(sql, null);
		this.startManagingCursor(cusor);
		while (cusor.moveToNext()) {
			itemIndex++;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", cusor.getString(cusor.getColumnIndex("id")));
			// Running number across pages: on progress 2 the rows are numbered 61 to 90.
			map.put("titleNum", (seekBarProgress*30)+itemIndex);
			map.put("title", cusor.getString(cusor.getColumnIndex("title")));
			map.put("smalltitle","");
			listTitle.add(map);
		}

	}

	/**
	 * Rewrites the neirong column of every article row with JMJM.encrypt of its current value,
	 * matched by id.
	 */
	void jm() {
		String sql = "select id,neirong from [article]";
		Cursor cusor = Settings.db().rawQuery(sql, null);
		this.startManagingCursor(cusor);
		while (cusor.moveToNext()) {
			String id = cusor.getString(0);
			String neirong = cusor.getString(1);
			Settings.db().execSQL("update article set neirong=? where id=?",new Object[]{JMJM.encrypt(neirong, 10),id});			
		}
	}
	/**
	 * Returns false when there is no active network, when it is not connected or available, or
	 * when any exception is thrown.
	 */
	public boolean IsHaveInternet(final Context context) {
		try {
			ConnectivityManager manger = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = manger.getActiveNetworkInfo();
			return (info!=null && info.isConnected() && info.isAvailable());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds two submenus: text colour (set or restore) and background (image, solid colour or
	 * restore).
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu subMenu1 = menu.addSubMenu(Menu.NONE, Menu.FIRST,
				1, "文字颜色");
		subMenu1.add(Menu.FIRST, 11, 11, "设置文字颜色");
		subMenu1.add(Menu.FIRST+1, 19, 19, "恢复默认颜色");
		SubMenu subMenu2 = menu.addSubMenu(Menu.NONE, 100,
				2, "设置背景");
		subMenu2.add(Menu.FIRST, 101, 101, "设置图片背景");
		subMenu2.add(Menu.FIRST, 102, 102, "设置纯色背景");		
		subMenu2.add(Menu.FIRST+1, 199, 199, "恢复默认背景");
		return true;
	}

	/**
	 * Every branch ends by returning true, so the selection counts as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the picker at the saved colour, or white if none is saved. The new colour takes
		// effect by building a new adapter, whose constructor re-reads the saved value.
		if (item.getItemId() == 11) {
			int defaultColor = Color.WHITE;			
			String shareColor = ShareCode.getShare(this, thisClassName + "_Word_Color");
			if (!shareColor.equals(""))
				defaultColor = Integer.parseInt(shareColor);
			ColorPickerDialog dialog = new ColorPickerDialog(this,
					defaultColor, "点击中心圆设置文字颜色",
					new OnColorChangedListener() {
						public void colorChanged(int color) {		
							ShareCode.setShare(getApplicationContext(), thisClassName + "_Word_Color", color+"");	
							ListViewArtTitle.setAdapter(new MyAdapter());								
						}
					});
			dialog.show();						
		}	else if (item.getItemId() == 19) {
			ShareCode.removeShare(getApplicationContext(), thisClassName + "_Word_Color");
			ListViewArtTitle.setAdapter(new MyAdapter());
			Toast.makeText(this, "恢复成功", Toast.LENGTH_SHORT).show();
		}  else if (item.getItemId() == 101) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), File_Select.class);
			startActivityForResult(intent, 103);			
		}  else if (item.getItemId() == 102) {
			int defaultColor = Color.BLACK;			
			String shareColor = ShareCode.getShare(this, thisClassName + "_BG_Color");
			if (!shareColor.equals(""))
				defaultColor = Integer.parseInt(shareColor);
			ColorPickerDialog dialog = new ColorPickerDialog(this,
					defaultColor, "点击中心圆设置背景色",
					new OnColorChangedListener() {
						public void colorChanged(int color) {		
							// Clears the stored image path before saving the colour, so an image
							// and a solid colour are never both saved for this screen.
							ShareCode.setShare(getApplicationContext(), thisClassName + "_" + File_Select.bgFilePath, "");	
							ShareCode.setShare(getApplicationContext(), thisClassName + "_BG_Color", color+"");	
							ShareCode.setBackground(ArticleList.this, (RelativeLayout)findViewById(R.id.ArticleListLinearLayout));								
						}
					});
			dialog.show();						
		}	else if (item.getItemId() == 199) {
			ShareCode.removeShare(getApplicationContext(), thisClassName + "_BG_Color");
			ShareCode.removeShare(getApplicationContext(), thisClassName + "_" + File_Select.bgFilePath);
			RelativeLayout r = (RelativeLayout) findViewById(R.id.ArticleListLinearLayout);
			r.setBackgroundResource(R.drawable.articlelist_bg);
			Toast.makeText(this, "恢复成功", Toast.LENGTH_SHORT).show();
		}  else if (item.getItemId() == 3) {
			ShareCode.changeNightOrDay(ArticleList.this, item);
			if (MainActivity.Night_bg_color.equals("")) {
				RelativeLayout r = (RelativeLayout) findViewById(R.id.ArticleListLinearLayout);
				r.setBackgroundResource(R.drawable.articlelist_bg);
				ShareCode.setBackground(this,r);		
			} else {
				((RelativeLayout) findViewById(R.id.ArticleListLinearLayout)).setBackgroundColor(Integer.parseInt(MainActivity.Night_bg_color));
			}
			ListViewArtTitle.setAdapter(new MyAdapter());
		}
		return true;
	}	
	/**
	 * Stores the chosen path only when the result code matches File_Select's and data is present.
	 * The path is saved whatever the request code, but applied at once only for request 103.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		if (resultCode == File_Select.resultCode) {  
			if (data != null) {
				Bundle b = data.getExtras(); 
				String bgPath = b.getString(File_Select.bgFilePath);
				ShareCode.removeShare(this, thisClassName + "_BG_Color");		
				// Removes the solid colour first, so the image and colour settings stay exclusive,
				// matching the colour branch of the menu.
				ShareCode.setShare(this, thisClassName + "_" + File_Select.bgFilePath, bgPath);		
				if (requestCode == 103) {
					ShareCode.setBackground(this,(RelativeLayout)findViewById(R.id.ArticleListLinearLayout));		
				}
			}
		}
	}
	/**
	 * Back clears scrollPage so a scroll still settling while the screen closes cannot turn a
	 * page. The key still goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			scrollPage = false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("------------", "onResume");
		// Clears the channel marker that the app-list click stores before it opens the list.
		ShareCode.setShare(MainActivity.mainAct, MainActivity.mainAct.getPackageName() + "AppListChanel", "");
		setADInfo();
		scrollPage = true;
		// When the flag is set, recount the rows and rerun the message 1 path. That path reloads
		// the titles, and message 4 resets the flag.
		if (Settings.articleFansChanged) {
			readPageCount();
			handler.sendEmptyMessage(1);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
