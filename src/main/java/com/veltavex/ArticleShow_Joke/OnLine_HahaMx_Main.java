/*
 * An Activity that loads pages of jokes from a remote paged list, parses each page's HTML with
 * regular expressions into maps, and appends an inflated view for each joke to a vertical layout
 * inside a scroll view. onCreate reads the saved text colour, background and font size, shows a
 * cancellable progress dialog and starts loadJokesTask on a new thread. fetchNextPage fills the
 * shared jokes and imageItems lists, and renderJokes appends views only for jokes not yet shown.
 * The finished flag, set by the back key, stops both the parsing loop and the rendering loop
 * early. The options menu edits text colour and background, stored in preferences under keys
 * prefixed by the class name.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnLine_HahaMx_Main extends Activity {
	
	ProgressDialog progressDialog = null;
	LinearLayout jokeLayout = null;
	/**
	 * Each map holds string values for jokeContent, jokeID, picUrl, jokeTag, jokeGoodCount,
	 * jokeBadCount and userID. A joke's position in this list is the index stored on its view's
	 * tags.
	 */
	List<Map<String, Object>> jokes = new ArrayList<Map<String, Object>>();
	/**
	 * One entry per joke whose picture URL is longer than 20 characters, holding that joke's ID,
	 * the URL and a null bitmap slot.
	 */
	List<Map<String, Object>> imageItems = new ArrayList<Map<String, Object>>();
	List pendingItems = new ArrayList();
	/**
	 * The last page that was fetched. It is raised before each request and lowered again if the
	 * request fails.
	 */
	int pageIndex = 0;
	boolean rendered = true;
	boolean autoLoad = true;
	boolean loading = false;
	LinearLayout loadingView = null;
	ScrollView scrollView = null;
	String prefKey = "";
	/**
	 * Set by the back key. The parsing loop in fetchNextPage and the rendering loop in renderJokes
	 * both check it and stop early.
	 */
	boolean finished = false;
	private float fontSize = 16F;
	/**
	 * Static so that ShowImage can build its cache directories from it. It stays empty until
	 * onCreate of this class has run.
	 */
	protected static String dataDir = "";
	protected FrameLayout frameLayout = null;
	boolean stopped = false;
	
	//笑话条目中各按钮共用的点击监听
	View.OnClickListener clickListener = new JokeClickListener(this);
	
	Runnable loadJokesTask = new LoadJokesTask(this);
	
	Runnable loadNextPageTask = new LoadNextPageTask(this);
	
	Handler handler = new JokeHandler(this);
	
	//尝试清除指定目录下的旧文件
	protected static boolean clearOldFiles(String path) {
		try {
			File dir = new File(path);
			File[] files = dir.listFiles();
			long now = System.currentTimeMillis();
			
			//清理超过此毫秒数的文件
			long timeInterval = 1000 * 60 * 60 * 24;
			for (File f : files) {
				if (now - f.lastModified() > timeInterval) f.delete();
			}
			return true;
		} catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * Fetches the next page, so with pageIndex 0 the request ends in "/1". If the request throws,
	 * pageIndex is put back so the next call asks for the same page again, and the method returns
	 * false. It returns true even when no items match.
	 */
	final boolean fetchNextPage() {
		String url = "http://www.haha.mx/good/day/";
		String html = "";
		pageIndex++;
		url += pageIndex;
		try {
			html = Net.getHtml(url, "UTF-8");
		} catch (Exception e) {
			--pageIndex;
			return false;
		}
		// Each lazy match is one joke block, ending at the first closing sequence of dl and divs
		// after the block starts.
		Pattern jokeRegExp = Pattern.compile("<div class = 'item'[\\w\\W]+?</dl>\\s+</div>\\s+</div></div>");
		Matcher m = jokeRegExp.matcher(html);
		while (m.find()) {
			if (finished) break;
			int start = m.start();
			int end = m.end();
			Map<String, Object> joke = new HashMap<String, Object>();
			//笑话内容
			joke.put("jokeContent", "");
			//笑话ID
			joke.put("jokeID", "0");
			//笑话应有插图时的图片地址
			joke.put("picUrl", "");
			//裸位图
			joke.put("picBitmap", null);
			//笑话标签
			joke.put("jokeTag", "");
			//笑话点赞数
			joke.put("jokeGoodCount", "0");
			//笑话踩的数量
			joke.put("jokeBadCount", "0");
			//笑话作者
			joke.put("userID", "0");
			String sub = html.substring(start, end);
			
			// Takes the text from the list-text div up to the next closing div and removes the
			// interaction block that ends in the expand link. Text that begins with a closing div
			// counts as empty, so jokeContent keeps "".
			Pattern pContent = Pattern.compile("(?<=<div class='list-text' id='listText-\\d{1,10}'>)[\\w\\W]*?(?=</div>)");
			Matcher mContent = pContent.matcher(sub);
			if (mContent.find()) {
				String content = sub.substring(mContent.start(), mContent.end()).replaceAll("<div class='text-interaction'>[\\w\\W]+?\u5c55\u5f00\u5168\u90e8</a>", "");
				if (!content.toLowerCase().startsWith("</div>")) {
					joke.put("jokeContent", content);
				}
			}
			
			//ID为空或重复时不添加当前笑话
			Pattern pID = Pattern.compile("(?<=<dt uid=\"\\d{1,10}\" mark=\")\\d+(?=\")");
			mContent = pID.matcher(sub);
			String jokeID = "";
			if (mContent.find()) {
				jokeID = sub.substring(mContent.start(), mContent.end());
			}
			
			// The ID is the mark attribute of the dt element. Blocks with no ID are skipped, and
			// so are IDs already in jokes, which hasJoke finds by a linear scan, so a joke
			// repeated on a later page is added only once.
			if (hasJoke(jokeID) || jokeID.equals("")) continue;
			joke.put("jokeID", jokeID);
			
			pContent = Pattern.compile("<a href='###' class='list-pic'[\\w\\W]+?</a>");
			mContent = pContent.matcher(sub);
			if (mContent.find()) {
				String pic = sub.substring(mContent.start(), mContent.end());
				// Keeps the src of the first img inside the list-pic anchor.
				pContent = Pattern.compile("(?<=<img src=')[\\w\\W]+?(?=')");
				mContent = pContent.matcher(pic);
				if (mContent.find()) {
					joke.put("picUrl", pic.substring(mContent.start(), mContent.end()));
				}
			}
			
			// The whole tag div is kept as raw HTML. renderJokes turns it into text with
			// Html.fromHtml.
			pContent = Pattern.compile("<div class = 'tag'[\\w\\W]+?</div>");
			mContent = pContent.matcher(sub);
			if (mContent.find()) {
				joke.put("jokeTag", sub.substring(mContent.start(), mContent.end()));
			}
			
			pContent = Pattern.compile("(?<=<dd id=\"good-number-\\d{1,10}\">)\\d+(?=</dd>)");
			mContent = pContent.matcher(sub);
			if (mContent.find()) {
				joke.put("jokeGoodCount", sub.substring(mContent.start(), mContent.end()));
			}
			
			pContent = Pattern.compile("(?<=<dd id=\"bad-number-\\d{1,10}\">)\\d+(?=</dd>)");
			mContent = pContent.matcher(sub);
			if (mContent.find()) {
				joke.put("jokeBadCount", sub.substring(mContent.start(), mContent.end()));
			}
			
			pContent = Pattern.compile("(?<=<dt uid=\")\\d+(?=\")");
			mContent = pContent.matcher(sub);
			if (mContent.find()) {
				joke.put("userID", sub.substring(mContent.start(), mContent.end()));
			}
			
			jokes.add(joke);
			// A picture URL of 20 characters or fewer, including the default "", is treated as no
			// picture.
			if (joke.get("picUrl").toString().length() > 20) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("jokeID", joke.get("jokeID"));
				map.put("picUrl", joke.get("picUrl"));
				map.put("picBitmap", null);
				imageItems.add(map);
			}
		}
		return true;
	}
	
	private boolean hasJoke(String jokeID) {
		for (int i = 0; i < jokes.size(); i++) {
			Map<String, Object> joke = jokes.get(i);
			if (joke.get("jokeID").toString().equals(jokeID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts at the layout's current child count, so repeated calls append only new jokes. For
	 * example, with 10 children and 25 jokes it inflates indices 10 to 24. This relies on each
	 * earlier joke having exactly one child in jokeLayout.
	 */
	final protected void renderJokes() {
		int len = jokeLayout.getChildCount();
		for (int j = len; j < jokes.size(); j++) {
			if (finished) {
				return;
			}
			Map<String, Object> joke = jokes.get(j);
			String jokeID = joke.get("jokeID").toString();

			LinearLayout v = (LinearLayout) LinearLayout.inflate(
					getApplicationContext(), R.layout.activity_meinv_item, null);
			// The view ID is the numeric jokeID, which lets menu item 19 find each item with
			// findViewById. The ID must parse as an int.
			v.setId(Integer.parseInt(jokeID));
			//标签为笑话在jokes中的索引
			v.setTag(j);
			TextView tvMsg = (TextView) v.findViewById(R.id.textViewMsg);
			tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			// Settings.word_color holds a colour int as a decimal string. When it is empty, the
			// layout's own colour is kept.
			if (!Settings.word_color.equals("")) {
				tvMsg.setTextColor(Integer.parseInt(Settings.word_color));
			}
			
			tvMsg.setText(Html.fromHtml("" + joke.get("jokeContent")));
			tvMsg.setOnCreateContextMenuListener(new JokeContextMenuListener(this));
			
			TextView tvTag = (TextView) v.findViewById(R.id.textViewTagGood);
			tvTag.setText("(" + Html.fromHtml("" + joke.get("jokeGoodCount")) + ")");
			tvTag = (TextView) v.findViewById(R.id.textViewTagBad);
			tvTag.setText("(" + Html.fromHtml("" + joke.get("jokeBadCount")) + ")");
			
			//点赞的默认设置
			LinearLayout tGood = (LinearLayout) v.findViewById(R.id.linearLayoutTagGood);
			tGood.setOnClickListener(clickListener);
			tGood = (LinearLayout) v.findViewById(R.id.linearLayoutGood);
			// The good and bad buttons carry the joke index as a String, while the item view
			// itself carries an Integer.
			tGood.setTag("" + j);
			tGood.setOnClickListener(clickListener);
			//踩的默认设置
			LinearLayout tBad = (LinearLayout) v.findViewById(R.id.linearLayoutBad);
			tBad.setTag("" + j);
			tBad.setOnClickListener(clickListener);
			
			//显示笑话标签
			tvTag = (TextView) v.findViewById(R.id.textViewTag);
			tvTag.setText(Html.fromHtml("" + joke.get("jokeTag")));
			
			jokeLayout.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// Marks the batch as shown and attaches a new scroll touch listener each time the method
		// runs.
		rendered = true;
		//监听ScrollView的触摸事件
		scrollView.setOnTouchListener(new ScrollTouchListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A chosen picture replaces any saved solid background colour. The background is applied
		// again only for request 103, the code that menu item 101 uses.
		if (resultCode == File_Select.resultCode) {
			if (intent != null) {
				Bundle b = intent.getExtras();
				String fileName = b.getString(File_Select.bgFilePath);
				ShareCode.removeShare(this, prefKey + "_BG_Color");
				ShareCode.setShare(this, prefKey + "_" + File_Select.bgFilePath, fileName);
				if (requestCode == 103) ShareCode.setBackground(this, (LinearLayout) findViewById(R.id.allBackground));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onlinecomicsmain);
		
		// The class name prefixes every preference key here, so each screen keeps its own colours
		// and background.
		prefKey = getClass().getName();
		dataDir = Environment.getExternalStorageDirectory().getAbsolutePath() 
				+ File.separator + "JSMC.AppData" + File.separator 
				+ OnLine_HahaMx_Main.class.getPackage().getName() + "_files" + File.separator + "haha" + File.separator;
		
		// A row of two spinners with a message between them, built once here.
		loadingView = new LinearLayout(getApplicationContext());
		loadingView.setGravity(Gravity.CENTER);
		ProgressBar progressBarLeft = new ProgressBar(getApplicationContext());
		loadingView.addView(progressBarLeft, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView msg = new TextView(getApplicationContext());
		msg.setText("\u6b63\u5728\u8bfb\u53d6\u4e0b\u4e00\u9875,\u8bf7\u7a0d\u5019\u2026\u2026");
		loadingView.addView(msg, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ProgressBar progressBarRight = new ProgressBar(getApplicationContext());
		loadingView.addView(progressBarRight, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		jokeLayout = (LinearLayout) findViewById(R.id.LinearLayout001);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// A non-empty MainActivity.Night_word_color overrides the colour saved for this screen.
		if (MainActivity.Night_word_color.equals("")) {
			Settings.word_color = ShareCode.getShare(getApplicationContext(), prefKey + "_Word_Color");
		} else {
			Settings.word_color = MainActivity.Night_word_color;
		}
		ShareCode.setBackground(this, (LinearLayout) findViewById(R.id.allBackground));
		// The saved size is read as a string, with the current 16 as the default, then parsed to a
		// float.
		String size = ShareCode.getShare(getApplicationContext(), "fontSize", String.valueOf(fontSize));
		fontSize = Float.parseFloat(size);

		progressDialog = new ProgressDialog(OnLine_HahaMx_Main.this);
		progressDialog.setMessage("\u6b63\u5728\u52aa\u529b\u83b7\u53d6\u6570\u636e\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new LoadCancelListener(this));
		
		// The dialog is shown before the worker thread starts, so loading runs off the UI thread
		// while the dialog is up.
		progressDialog.show();
		new Thread(loadJokesTask).start();
		ActivityRegistry.register(this, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Menu IDs 11 and 19 handle text colour, 101, 102 and 199 handle the background, and 3
		// opens about. onOptionsItemSelected dispatches on these IDs.
		SubMenu colorMenu = menu.addSubMenu(Menu.NONE, 1, 1, "\u6587\u5b57\u989c\u8272");
		colorMenu.add(1, 11, 11, "\u8bbe\u7f6e\u6587\u5b57\u989c\u8272");
		colorMenu.add(2, 19, 19, "\u6062\u590d\u9ed8\u8ba4\u989c\u8272");
		SubMenu bgMenu = menu.addSubMenu(Menu.NONE, 100, 2, "\u8bbe\u7f6e\u80cc\u666f");
		bgMenu.add(1, 101, 101, "\u8bbe\u7f6e\u56fe\u7247\u80cc\u666f");
		bgMenu.add(1, 102, 102, "\u8bbe\u7f6e\u7eaf\u8272\u80cc\u666f");
		bgMenu.add(2, 199, 199, "\u6062\u590d\u9ed8\u8ba4\u80cc\u666f");
		
		menu.add(1, 3, 3, "\u5173\u4e8e\u2026");

		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The flag is set before finish so the background parsing and rendering loops can
			// stop.
			finished = true;
			OnLine_HahaMx_Main.this.finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == 11) {
			// The picker starts at the saved colour, or at white when none is saved.
			String shareColor = ShareCode.getShare(this, prefKey + "_Word_Color");
			int colorDefault = Color.WHITE;
			if (!shareColor.equals("")) {
				colorDefault = Integer.parseInt(shareColor);
			}
			ColorPickerDialog dialog = new ColorPickerDialog(this, colorDefault, "\u70b9\u51fb\u4e2d\u5fc3\u5706\u8bbe\u7f6e\u6587\u5b57\u989c\u8272", new WordColorListener(this));
			dialog.show();
		} else if (item.getItemId() == 19) {
			//恢复默认文字颜色
			ShareCode.removeShare(getApplicationContext(), prefKey + "_Word_Color");
			// Resets the shared colour to the night colour, which may be empty, and repaints every
			// item already shown through the view IDs set in renderJokes.
			Settings.word_color = MainActivity.Night_word_color;
			// White, matching the default used by item 11.
			int color = Color.WHITE;
			for (int i = 0; i < jokes.size(); i++) {
				LinearLayout target = (LinearLayout) findViewById(Integer.parseInt(jokes.get(i).get("jokeID")
						.toString()));
				if (target != null) {
					TextView tvMsg = (TextView) target.findViewById(R.id.textViewMsg);
					tvMsg.setTextColor(color);
				}
			}
			Toast.makeText(this, "\u6062\u590d\u6210\u529f", Toast.LENGTH_SHORT).show();
		} else if (item.getItemId() == 101) {
			//设置图片背景
			Intent selectIntent = new Intent();
			selectIntent.setClass(getApplicationContext(), File_Select.class);
			// Request code 103 is the one onActivityResult checks before applying the new
			// background.
			startActivityForResult(selectIntent, 103);
		} else if (item.getItemId() == 102) {
			String shareColor = ShareCode.getShare(this, prefKey + "_BG_Color");
			// The picker starts at the saved background colour, or at black when none is saved.
			int colorDefault = Color.BLACK;
			if (!shareColor.equals("")) {
				colorDefault = Integer.parseInt(shareColor);
			}
			ColorPickerDialog dialog = new ColorPickerDialog(this, colorDefault, "\u70b9\u51fb\u4e2d\u5fc3\u5706\u8bbe\u7f6e\u80cc\u666f\u8272", new BackgroundColorListener(this));
			dialog.show();
		} else if (item.getItemId() == 199) {
			//恢复默认背景
			ShareCode.removeShare(getApplicationContext(), prefKey + "_BG_Color");
			// Clears both the colour and the picture preference, then shows the drawable used as
			// the default.
			ShareCode.removeShare(getApplicationContext(), prefKey + "_" + File_Select.bgFilePath);
			LinearLayout ll = (LinearLayout) findViewById(R.id.allBackground);
			ll.setBackgroundResource(R.drawable.hacker);
			Toast.makeText(this, "\u6062\u590d\u6210\u529f", Toast.LENGTH_SHORT).show();
		}

		else if (item.getItemId() == 3) {
			Intent it = new Intent(getApplicationContext(), about.class);
			it.putExtra("onLineAboutString", "\u6240\u6709\u5728\u7ebf\u9605\u8bfb\u7684\u5185\u5bb9\u5747\u4ece\u54c8\u54c8\u83b7\u5f97\uff0c\u559c\u6b22\u7684\u670b\u53cb\u8bf7\u8bbf\u95ee\u54c8\u54c8\u5b98\u65b9\u9605\u8bfb\u66f4\u591a\u5185\u5bb9\u3002");
			startActivity(it);
		}
		return true;
	}
}
