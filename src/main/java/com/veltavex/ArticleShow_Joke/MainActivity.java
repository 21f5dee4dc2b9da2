/*
 * Shows the app's home grid of joke categories, read from a local SQLite database, after a startup
 * sequence run across two worker threads and a UI-thread Handler. onCreate gathers device and
 * version info into static Settings fields and sends an analytics event. It then starts
 * backgroundThread to resolve the database path, and that thread posts message 1. Message 1 fills
 * the grid, offers to jump to a saved bookmark, registers a package-install receiver, and starts
 * the umeng thread, whose online config comes back as message 2. The options menu and
 * onActivityResult store per-window text colors and backgrounds in preferences keyed by class
 * name, with the target window held in the static ClassName.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ops.appunion.sdk.AppUnionSDK;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity {
    /**
     * Request code for picking this window's image background. The list and content windows pass
     * their menu item ids (103, 105) instead, and onActivityResult maps all three codes back to a
     * class name.
     */
    static final int REQUESTCODE = 0; //请求码

    /**
     * Set in onCreate and used by callbacks that need an Activity: the online-recommend grid item,
     * scanMyPhoneApp and the package receiver.
     */
    protected static Activity mainAct;
    /**
     * An empty string means no night color applies; a non-empty value is parsed as an int color by
     * MyAdapter and by the night-mode menu item.
     */
    public static String Night_word_color="";
    protected static String Night_bg_color = "";
    /**
     * Written when a color or background menu item is chosen and read later, inside the picker
     * callback or onActivityResult, so those use whichever window was selected most recently.
     */
    static String ClassName="";  //当前操作的子类名称

    //定义Gridview控件引用
    private GridView gridview;
    private ProgressDialog pDialog;
    /**
     * Fully qualified name of this class, set in onCreate; used as the preference-key prefix for
     * this window's own colors and background.
     */
    private String thisClassName = "";
    /**
     * Each map holds typeid (a String), ItemImage (a drawable id) and ItemText. fillGridView adds
     * four fixed entries first and then one per category row, so a size below five means no
     * category was loaded.
     */
    ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        setContentView(R.layout.main);
        
        // When canStart returns false, no dialog, thread or handler message follows, and the
        // layout stays as inflated.
        if(CommonClass.canStart(MainActivity.this)){

	        mainAct = this;
	        // Must run before uploadUmengEvent, which reads Settings.IMEI.
	        getBaseInfo();
	        readSettings();
	        uploadUmengEvent(this);
	        
	        thisClassName = this.getClass().getName();
	        gridview = (GridView) findViewById(R.id.gridview);
	        // Dismissed only by handler message 1, after the database path is known.
	        pDialog=ProgressDialog.show(MainActivity.this, "", "正在装载数据，请稍候……", true);
	
	        AppUnionSDK.getInstance(this).initSdk();
	        backgroundThread.start();
        }
    }
	private void readSettings(){
		// Flags are stored as strings, and only "1" counts as enabled. The default "1" leaves a
		// flag on until another value is saved.
		Settings.EnableListPage = ShareCode.getShare(getApplicationContext(), "EnableListPage", "1").equals("1");
		Settings.EnableContentPage = ShareCode.getShare(getApplicationContext(), "EnableContentPage", "1").equals("1");
		Settings.SaveContentScroll = ShareCode.getShare(getApplicationContext(), "SaveContentScroll", "1").equals("1");
	}
	
	/**
	 * Sends an event named "User-" plus the IMEI's last character, or "User-Other" when that
	 * character is not a digit. Its key is built from the last two characters or a letter group.
	 * Example: IMEI ending "47" gives event "User-7" and key "IMEI-End2_47"; ending "07" gives key
	 * "IMEI-End2_End2Not12345678" because '0' is not in 12345678. A second event fires only at 200
	 * points or more.
	 */
	protected static void uploadUmengEvent(Activity activity) {
		String eventEnd;
		String imeiEnd = Settings.IMEI.substring(Settings.IMEI.length() - 1).toLowerCase();
		//第一事件：按IMEI末位分组
		if ("01".contains(imeiEnd)) {
			eventEnd = "01";
		} else if ("23".contains(imeiEnd)) {
			eventEnd = "23";
		} else if ("45".contains(imeiEnd)) {
			eventEnd = "45";
		} else if ("67".contains(imeiEnd)) {
			eventEnd = "67";
		} else if ("89".contains(imeiEnd)) {
			eventEnd = "89";
		} else {
			eventEnd = "Other";
		}
		
		//第二事件：末位为数字时，倒数第二位是否为1-8；非数字时，末位(abcd efgh hijk lmno pqrs tuvw xyz)
		String endName, eventName = "User-";
		if ("0123456789".contains(imeiEnd)) {
			eventName += imeiEnd;
			endName = Settings.IMEI.substring(Settings.IMEI.length() - 2).toLowerCase();
			if (!"12345678".contains(endName.substring(0, 1))) {
				endName = "End2Not12345678";
			}
		} else {
			eventName += "Other";
			// Groups are tested in order, so 'h', which appears in both efgh and hijk, is reported
			// as efgh.
			if ("abcd".contains(imeiEnd)) {
				endName = "abcd";
			} else if ("efgh".contains(imeiEnd)) {
				endName = "efgh";
			} else if ("hijk".contains(imeiEnd)) {
				endName = "hijk";
			} else if ("lmno".contains(imeiEnd)) {
				endName = "lmno";
			} else if ("pqrs".contains(imeiEnd)) {
				endName = "pqrs";
			} else if ("tuvw".contains(imeiEnd)) {
				endName = "tuvw";
			} else if ("xyz".contains(imeiEnd)) {
				endName = "xyz";
			} else {
				endName = "Other";
			}
		}
		HashMap<String, String> mapArg = new HashMap<String, String>();
		// The value joins the package name with its "com.veltavex." prefix removed, the IMEI, the
		// device model and the OS release, separated by underscores.
		mapArg.put("IMEI-End2_" + endName, 
				activity.getPackageName().replace("com.veltavex.", "") + "_" + Settings.IMEI + "_" + Build.MODEL + "_" +  Build.VERSION.RELEASE);
		MobclickAgent.onEvent(activity, eventName, mapArg);
		
		int point = Settings.currentPoint(activity);  //统计积分大于200的用户
		if (point >= 200) {
			mapArg = new HashMap<String, String>();
			mapArg.put("IMEIEnd_" + eventEnd, 
					activity.getPackageName().replace("com.veltavex.", "") + "_" + Settings.IMEI + "_" +  point);
			// The event name carries the UMENG_CHANNEL manifest meta-data as a suffix, so counts
			// split by channel.
			MobclickAgent.onEvent(activity, "PointOver200" + ShareCode.getManifestMetaByKey(activity, "UMENG_CHANNEL"), mapArg);
		}
	}
    
	  protected void getBaseInfo(){
		  // getDeviceId needs the phone-state permission.
		  TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		  Settings.IMEI = tm.getDeviceId();
		  // Guarantees a non-null, non-empty ID for the substring calls in uploadUmengEvent and
		  // for the IMEI matching in message 2.
		  if(Settings.IMEI==null||Settings.IMEI.equals("")) Settings.IMEI = "000000000000000";
	        //取版本
	        try {
	        	PackageManager pm = getPackageManager();
	        	// Only versionCode and versionName are read from the result.
	        	Settings.versionCode = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
	        	Settings.versionName = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
				//设置内容页与列表页背景色
				Settings.listBgColor=ShareCode.getShare(getApplicationContext(), ArticleList.class.getName()+"_BG_Color");
				Settings.contentBgColor=ShareCode.getShare(getApplicationContext(), ShowArtContent.class.getName()+"_BG_Color");
			} catch (PackageManager.NameNotFoundException e) {
			}
	  }
		 /**
		  * Reads online config off the UI thread and then posts message 2, so the results are
		  * applied on the UI thread. It is started only from message 1, after the database is
		  * ready, and a Thread object can be started once.
		  */
		 private Thread umeng=new Thread(new Runnable(){
			 @Override
			public void run() {
				readOnLineCfg();
				handler.sendEmptyMessage(2);
			}	 
		 });	  
	  
	  //后台线程处理
		 private Thread backgroundThread = new Thread(new Runnable(){

				@Override
				public void run() {
					Settings.DBPath = YS_Utils.getDB_Path(getResources(), R.raw.article ,true,"joke");
					handler.sendEmptyMessage(1);
				}	 
			 });

	  //处理书签
	  protected void  dealBookMark(){
		    // "-1" is the stored marker for no bookmark; when it is present the method shows no
		    // dialog.
		    final String bookmarkArtID = ShareCode.getShare(getApplicationContext(), "bookmark_artID","-1");
		    final String bookmarkArtTypeID =ShareCode.getShare(getApplicationContext(), "bookmark_artTypeID","-1");
		    if(!bookmarkArtID.equals("-1")){
		    	AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		    	dialog.setIcon(R.drawable.ic_launcher);
		    	dialog.setTitle("转到书签提示");
		    	dialog.setMessage("检测到您已放置书签，是否现在就转到书签的位置？");
		    	dialog.setPositiveButton("是",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						int typeid = Integer.parseInt(bookmarkArtTypeID);
						String joinSql="";
						// Only real categories (typeid above 0) filter the count. For all-jokes
						// (-1) the position is counted over every article.
						if(typeid>0) joinSql =" and typeid="+typeid;
						String rowCnt = ShareCode.getOneValueFromDB(Settings.db(), "select count(a.id) from article a where a.id<="+bookmarkArtID+joinSql);
						int count =Integer.parseInt(rowCnt);
						int pageIndex;
						// Ceiling division with 30 rows per page. Example: 61 matching rows gives
						// 61/30 = 2 with remainder 1, so page 3; 60 rows gives exactly page 2.
						if(count % 30 ==0){
							pageIndex = count / 30;
						}else{
							pageIndex = count / 30 + 1;
						}
						// The list page reads this key to open at the bookmarked page, and
						// startArticleList passes the bookmark id along.
						ShareCode.setShare(getApplicationContext(), "pageNum-"+typeid, String.valueOf(pageIndex));
						startArticleList(typeid,bookmarkArtID);
					}});
		    	dialog.setNeutralButton("移除书签",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Both keys are removed, so the dialog does not appear on the next start.
						ShareCode.removeShare(getApplicationContext(), "bookmark_artID");
						ShareCode.removeShare(getApplicationContext(), "bookmark_artTypeID");
						Toast.makeText(getApplicationContext(), "移除书签成功", Toast.LENGTH_SHORT).show();
						dialogInterface.dismiss();
					}});
		    	dialog.setNegativeButton("否",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}});
		    	dialog.create().show();
		    }
	  }
		//创建选项菜单
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			//字体颜色子菜单
			SubMenu subMenu1=menu.addSubMenu(Menu.NONE,1,1,"文字颜色");
			subMenu1.add(1,11,11, "设置本窗口文字颜色");
			subMenu1.add(1,12,12, "设置文章列表文字颜色");
			subMenu1.add(1,13,13, "设置内容窗口文字颜色");
			subMenu1.add(2,19,19, "全部恢复默认值");
			//设置背景子菜单
			SubMenu subMenu2=menu.addSubMenu(Menu.NONE,100,100,"设置背景");
			subMenu2.add(1, 101, 101, "设置本窗口图片背景");
			subMenu2.add(1, 102, 102, "设置本窗口纯色背景");
			subMenu2.add(1,103,103, "设置文章列表图片背景");
			subMenu2.add(1,104,104, "设置文章列表纯色背景");
			subMenu2.add(1,105,105, "设置内容窗口图片背景");
			subMenu2.add(1,106,106, "设置内容窗口纯色背景");
			subMenu2.add(2,199,199, "全部恢复默认值");
			//其它菜单
			menu.add(1,2,101, "检查更新");
			menu.add(1,3,102, "夜间模式");
			menu.add(1,4,103, "更多设置");
			return true;
		}
		//菜单选项选择事件
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (item.getItemId()==11 || item.getItemId()==12  || item.getItemId()==13 ) {
				if (item.getItemId()==11 ) ClassName = thisClassName;
				if (item.getItemId()==12 ) ClassName = ArticleList.class.getName();	
				if (item.getItemId()==13 ) ClassName = ShowArtContent.class.getName();
				// Colors are saved as decimal int strings; with nothing saved the picker starts at
				// white.
				int defaultColor =Color.WHITE;
				String shareColor=ShareCode.getShare(this, ClassName+"_Word_Color");
				if(!shareColor.equals("")) defaultColor=Integer.parseInt(shareColor);
		       ColorPickerDialog dialog = new ColorPickerDialog(this, defaultColor,"点击中心圆设置文字颜色",
		                new ColorPickerDialog.OnColorChangedListener() {
		                    public void colorChanged(int color) {
		                    	ShareCode.setShare(getApplicationContext(), ClassName+"_Word_Color", color+"");
		                    	// Only this window repaints right away. A new adapter is needed
		                    	// because MyAdapter reads the word color only in its constructor.
		                    	if(ClassName == thisClassName){
		        					MyAdapter adapter=new MyAdapter();
		        					gridview.setAdapter(adapter);
		                    	}
		                    }
		                });
		        dialog.show();
			} else if (item.getItemId()==19 ) {
				ShareCode.removeShare(getApplicationContext(), thisClassName+"_Word_Color");
				ShareCode.removeShare(getApplicationContext(), ArticleList.class.getName()+"_Word_Color");
				ShareCode.removeShare(getApplicationContext(), ShowArtContent.class.getName()+"_Word_Color");
				// Rebuilding the adapter makes its constructor reread the now-removed color, so
				// grid text falls back to the layout's default.
				MyAdapter adapter=new MyAdapter();
				gridview.setAdapter(adapter);
				Toast.makeText(this, "恢复成功", Toast.LENGTH_SHORT).show();
			} else if (item.getItemId()==101 ||item.getItemId()==103 || item.getItemId()==105  ) {
					// Every image choice goes through File_Select. Only the request code differs,
					// so onActivityResult can tell which window the picture is for.
					Intent intent= new Intent();
					intent.setClass(getApplicationContext(), File_Select.class); 
					if(item.getItemId()==101) //本窗口图片背景
						startActivityForResult(intent, REQUESTCODE); 
					else
						startActivityForResult(intent, item.getItemId()); 
			} else if (item.getItemId()==102 || item.getItemId()==104 || item.getItemId()==106  ) {
				if (item.getItemId()==102 ) ClassName = thisClassName;
				if (item.getItemId()==104 ) ClassName = ArticleList.class.getName();
				if (item.getItemId()==106 ) ClassName = ShowArtContent.class.getName();
				final LinearLayout l=(LinearLayout) findViewById(R.id.mainLinearLayout);
				// The solid-color picker starts at black when no color is saved.
				int defaultColor =Color.BLACK;
				String shareColor=ShareCode.getShare(this, ClassName+"_BG_Color");
				if(!shareColor.equals("")) defaultColor=Integer.parseInt(shareColor);
		       ColorPickerDialog dialog = new ColorPickerDialog(this, defaultColor,"点击中心圆设置背景色",
		                new ColorPickerDialog.OnColorChangedListener() {
		                    public void colorChanged(int color) {
		                    	// Clears the image-path key, the same key onActivityResult writes,
		                    	// so the chosen color replaces any picture for that window.
		                    	ShareCode.setShare(getApplicationContext(), ClassName+"_"+File_Select.bgFilePath, "");
		                    	ShareCode.setShare(getApplicationContext(), ClassName+"_BG_Color", color+"");
								// Also updates the cached Settings values, so the list and content
								// windows see the new color without rereading preferences.
								if(ClassName == ArticleList.class.getName()) Settings.listBgColor=String.valueOf(color);
								if(ClassName == ShowArtContent.class.getName()) Settings.contentBgColor=String.valueOf(color);
								 if(ClassName == thisClassName)  l.setBackgroundColor(color);
		                    }
		                });
		        dialog.show();
			} else if (item.getItemId() ==199 ) {
				//清除本窗口
				ShareCode.removeShare(getApplicationContext(),thisClassName+"_BG_Color");
				ShareCode.removeShare(getApplicationContext(),ArticleList.class.getName()+"_BG_Color");
				ShareCode.removeShare(getApplicationContext(),ShowArtContent.class.getName()+"_BG_Color");
				ShareCode.removeShare(getApplicationContext(), thisClassName+"_"+File_Select.bgFilePath);
				ShareCode.removeShare(getApplicationContext(), ArticleList.class.getName()+"_"+File_Select.bgFilePath);
				ShareCode.removeShare(getApplicationContext(), ShowArtContent.class.getName()+"_"+File_Select.bgFilePath);
				LinearLayout l=(LinearLayout) findViewById(R.id.mainLinearLayout);
				l.setBackgroundResource(R.drawable.main_bg); 
				Toast.makeText(this, "恢复成功", Toast.LENGTH_SHORT).show();
			} else if (item.getItemId()==2) {
				ShareCode.showToast(getApplicationContext(), "正在检查更新，请稍候……");
				// The manual check passes true; the automatic check at startup in message 1 passes
				// false.
				Settings.umengCheckUpdate(this,true);
			} else if (item.getItemId()==3) {
				ShareCode.changeNightOrDay(this, item);
				// An empty Night_bg_color after the toggle means day mode. The default drawable is
				// set first and setBackground then applies any saved color or picture over it.
				if(Night_bg_color.equals("")){
					LinearLayout l=(LinearLayout) findViewById(R.id.mainLinearLayout);
					l.setBackgroundResource(R.drawable.main_bg);
					ShareCode.setBackground(this,l);
				}else{
				ShareCode.showToast(getApplicationContext(), "临时夜间模式。下次启动自动恢复日间模式",Toast.LENGTH_SHORT);
					((LinearLayout) findViewById(R.id.mainLinearLayout)).setBackgroundColor(Integer.parseInt(Night_bg_color));
				}
				// A new adapter picks up Night_word_color, or the saved day color, through its
				// constructor.
				MyAdapter adapter=new MyAdapter();
				gridview.setAdapter(adapter);
			} else if (item.getItemId()==4) {
				Intent intent=new Intent(getApplicationContext(), Settings.class);
				startActivity(intent);
			}
			return true;
		}
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// Only results carrying File_Select's result code and data are used. The path is saved
	    	// and the color key is blanked, mirroring the solid-color branch, and only this window
	    	// is repainted now.
	    	if(resultCode == File_Select.resultCode){
	    		if(data!=null){
		    		if ( requestCode==REQUESTCODE ) ClassName = thisClassName;
		    		if ( requestCode==103 ) ClassName = ArticleList.class.getName();
		    		if ( requestCode==105 ) ClassName = ShowArtContent.class.getName();
		    		Bundle b = data.getExtras(); //文件选择页回传的数据
		    		String bgPath=b.getString(File_Select.bgFilePath); //选中的背景图片路径
		    		ShareCode.setShare(this, ClassName+"_BG_Color", "");
		    		ShareCode.setShare(this, ClassName+"_"+File_Select.bgFilePath, bgPath);
					if (requestCode==REQUESTCODE ){  //本窗口图片背景
					    LinearLayout l = (LinearLayout) findViewById(R.id.mainLinearLayout);
						ShareCode.setBackground(this,l);
					}
	    		}
	    	}
	    } 
	    
		private void fillGridView(){
			// Clearing first keeps repeated calls from duplicating entries.
			lstImageItem.clear();
			       HashMap<String, Object> mapAll = new HashMap<String, Object>();
			       // Fixed entries use negative typeids: -1 all jokes, -3 random, -2 favorites, -4
			       // online recommendations. ItemClickListener handles -3 and -4 itself and passes
			       // the rest to startArticleList.
			       mapAll.put("typeid", "-1");
			       mapAll.put("ItemImage", R.drawable.ic_launcher);
			       mapAll.put("ItemText", "全部笑话");
			    lstImageItem.add(mapAll);
			    
			       HashMap<String, Object> random = new HashMap<String, Object>();
			       random.put("typeid", "-3");
			       random.put("ItemImage", R.drawable.random);
			       random.put("ItemText", "随机阅读");
			    lstImageItem.add(random);

			       HashMap<String, Object> favorites = new HashMap<String, Object>();
			       favorites.put("typeid", "-2");
			       favorites.put("ItemImage", R.drawable.fans_checked);
			       favorites.put("ItemText", "我的收藏");
			    lstImageItem.add(favorites);
			    
			          HashMap<String, Object> onLine = new HashMap<String, Object>();
			          onLine.put("typeid", "-4");
			          onLine.put("ItemImage", R.drawable.online);
			          onLine.put("ItemText","精品推荐");
			       lstImageItem.add(onLine);
			       
			    //查询所有笑话分类
				String sql="select id,typename from [articletype] order by id";
				Cursor cursor = Settings.db().rawQuery(sql, null);
				// Hands the cursor's lifecycle to the activity, so it is closed with the activity
				// rather than here.
				startManagingCursor(cursor);
				int i=1;
				while (cursor.moveToNext()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("typeid", cursor.getString(cursor.getColumnIndex("id")));
					// Icons are chosen by row order as drawables named "xiao1", "xiao2" and so on.
					// getIdentifier returns 0 when no such drawable exists.
					map.put("ItemImage", getResources().getIdentifier("xiao"+String.valueOf(i), "drawable", getPackageName()));
					map.put("ItemText", cursor.getString(cursor.getColumnIndex("typename")));
					lstImageItem.add(map);
					i=i+1;
				}
			gridview.setAdapter(new MyAdapter());
			gridview.setOnItemClickListener(new ItemClickListener()); //条目监听
			//动画缩放效果
			ScaleAnimation  anim_Scale = new ScaleAnimation(0, 1.5f, 0, 1.5f,
	                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			gridview.setAnimation(anim_Scale);
		}

	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent,	View view, int position, long id) {
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			// typeid is stored as a String, for the fixed entries and the database rows alike, so
			// it is parsed here.
			int typeid = Integer.parseInt((String) item.get("typeid"));
			if(typeid==-3){ //随机阅读
        		Settings.artTypeID = -1;
            	// Random reading counts every article and draws an offset r in [0, count-1]. It
            	// then passes the value returned for row r of "limit r,1" to the content page as
            	// artid.
            	String rowCnt = ShareCode.getOneValueFromDB(Settings.db(), "select count(a.id) from article a");
            	int count=Integer.parseInt(rowCnt);
            	Settings.rowcount = count;
            	int r=ShareCode.getRandom(0, count-1);
            	String random_artid = ShareCode.getOneValueFromDB(Settings.db(), "select * from article limit "+r+",1");
        		// Resets the shared filter fragments so the content page navigates unfiltered.
        		Settings.list_joinSql = "";
        		Settings.content_joinSql = "";
        	    Intent intent = new Intent(getApplicationContext(),ShowArtContent.class);
                intent.putExtra("artid", random_artid);
                startActivity(intent);
			}else if(typeid==-4){
				AppUnionSDK.getInstance(mainAct).showAppList();
			}else{
				startArticleList(typeid,"-1");
			}
		}
	}
	//跳转到笑话列表页
	protected void startArticleList(int typeid,String artID){
   	    // Stores the type and bookmark id in static Settings fields for the list page to read, and
   	    // resets both join fragments. "-1" as artID means no bookmark target.
   	    Intent intent = new Intent(getApplicationContext(),ArticleList.class);
		intent.putExtra("typeid", typeid);
		Settings.artTypeID = typeid;
		Settings.bookmarkArtID = artID;
		Settings.list_joinSql = "";
		Settings.content_joinSql = "";
	    startActivity(intent);
	}
	 protected void readOnLineCfg() {
		 	// Runs on the umeng thread; every Settings field below is assigned before message 2 is
		 	// posted.
		 	MobclickAgent.updateOnlineConfig(this);
		 	Settings.Notes = MobclickAgent.getConfigParams(getApplicationContext(), "在线提示信息");
		 	Settings.NOAdIMEI = MobclickAgent.getConfigParams(getApplicationContext(), "NOAdIMEI");
		 	Settings.NOAdIMEI_Ex = MobclickAgent.getConfigParams(getApplicationContext(), "NOAdIMEI_Ex");
		 	Settings.onLineAboutString = MobclickAgent.getConfigParams(getApplicationContext(), "关于");
		 	Settings.ShowADByChanelAndVersion = MobclickAgent.getConfigParams(getApplicationContext(), "通过版本和渠道控制是否显示积分墙").toLowerCase();
		 	Settings.ADAreaByPackageNameString = MobclickAgent.getConfigParams(getApplicationContext(), "ADAreaByPackageName");
		 	String CloseADButton = MobclickAgent.getConfigParams(getApplicationContext(), "showCloseADButton");
		 	String ADProvider = MobclickAgent.getConfigParams(getApplicationContext(), "ADProvider").toLowerCase();
		 	// showCloseADButton changes only when the parameter is present and not "null": "false"
		 	// turns it off and any other value turns it on.
		 	if(!CloseADButton.equals("") && !CloseADButton.equals("null")){
		 		if(CloseADButton.equals("false")) Settings.showCloseADButton = false;
		 		else Settings.showCloseADButton = true;
		 	}
		 	// ADProvider keeps its current value unless a non-empty, non-"null" one arrives.
		 	if(!ADProvider.equals("") && !ADProvider.equals("null")) Settings.ADProvider = ADProvider;
	 }
	 /**
	  * Created during activity construction on the main thread, so both messages are handled on
	  * the UI thread.
	  */
	 Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:{
					// Runs first so the grid and the database are ready before the bookmark
					// dialog, whose Yes button queries the database.
					afterGetDB(); //得到数据连接后的后续
					Settings.umengCheckUpdate(MainActivity.this,false);
					umeng.start();
					dealBookMark();//处理书签
					Settings.scanMyPhoneApp(mainAct);
					//注册广播
					IntentFilter filter = new IntentFilter();
					filter.addAction("android.intent.action.PACKAGE_ADDED");
					filter.addAction("android.intent.action.PACKAGE_INSTALL");
					filter.addDataScheme("package");
					// The receiver is registered once here and is tied to this activity's
					// lifetime: onDestroy unregisters it.
					MainActivity.this.registerReceiver(PACKAGE_ADDED_Receiver, filter);
					pDialog.dismiss();
					// Below five entries means the category query added no rows. The list is also
					// empty when afterGetDB failed. Either way the grid is replaced by an entry
					// panel with buttons for all jokes (-1) and favorites (-2).
					if(lstImageItem.size()<5){
						View.OnClickListener onClickListener = new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.LinearLayoutFavorites:
								case R.id.buttonFavorites:
									startArticleList(-2,"-1"); //我的收藏
									break;
								case R.id.txtAppName:
								case R.id.buttonEnter:
									startArticleList(-1,"-1"); //全部笑话
									break;
							}}};
						gridview.setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.LinearTitle)).setVisibility(View.GONE);
						LinearLayout ll =(LinearLayout) findViewById(R.id.LinearEnter);
						ll.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.txtVersion)).setText("v"+Settings.versionName);
						((TextView) findViewById(R.id.txtAppName)).setOnClickListener(onClickListener);
						((Button) findViewById(R.id.buttonEnter)).setOnClickListener(onClickListener);
						((LinearLayout) findViewById(R.id.LinearLayoutFavorites)).setOnClickListener(onClickListener);
						((Button) findViewById(R.id.buttonFavorites)).setOnClickListener(onClickListener);
						ll.setOnClickListener(onClickListener);
					}
				}
					break;
				case 2: //友盟结果提示信息处理
					// The notice is shown only when non-blank and not the literal "null".
					if(Settings.Notes.trim().length()>0 && !Settings.Notes.trim().toLowerCase().equals("null"))
						Toast.makeText(MainActivity.this, Settings.Notes.trim(),Toast.LENGTH_LONG).show();
					boolean inList = false;
					// Each decrypted, comma-separated entry matches when IMEI + "-" + versionCode
					// ends with it. Example: versionCode 7 and an entry equal to the IMEI's last
					// three digits followed by "-7" match. A decrypt or parse exception leaves
					// this list unmatched.
					if(Settings.NOAdIMEI.trim().length()>0 && !Settings.NOAdIMEI.trim().toLowerCase().equals("null")) {
						try {
							String NOAdimeis[] = JMJM.decrypt(Settings.NOAdIMEI).split(",");
							for (int i = 0; i < NOAdimeis.length; i++) {
								if(NOAdimeis[i].trim().length()>0 &&(Settings.IMEI+"-"+Settings.versionCode).endsWith(NOAdimeis[i].trim())){
									inList = true;
									break;
								}
							}
						} catch (Exception e) {
						}
					}
					// The extended list matches an exact IMEI, or a suffix of IMEI + "-" +
					// versionName.
					if(Settings.NOAdIMEI_Ex.trim().length()>0 && !Settings.NOAdIMEI_Ex.trim().toLowerCase().equals("null"))
					try {
						String NOAdimeis[] = JMJM.decrypt(Settings.NOAdIMEI_Ex).split(",");
						for (int i = 0; i < NOAdimeis.length; i++) {
							if(NOAdimeis[i].trim().length()>0){
								if(Settings.IMEI.equals(NOAdimeis[i].trim())){
									inList = true;
									break;
								}else if((Settings.IMEI+"-"+Settings.versionName).endsWith(NOAdimeis[i].trim())){
									inList = true;
									break;
								}
							}
						}
					} catch (Exception e) {
					}
					// The flag is rewritten on every start, so dropping an IMEI from the online
					// lists removes the flag next time.
					if(inList){
						ShareCode.setShare(MainActivity.this.getApplicationContext(), MainActivity.this.getPackageName()+"_givePoint", "9988");
						Toast.makeText(MainActivity.this.getApplicationContext(), "恭喜！您已清除本版本的广告，感谢您的支持！", Toast.LENGTH_SHORT).show();
					}else{
						ShareCode.removeShare(MainActivity.this.getApplicationContext(), MainActivity.this.getPackageName()+"_givePoint");
					}
					
					// Entries look like "channel-version-true" or "channel-version-false", and
					// full-width commas are accepted as separators. The whole string was
					// lowercased when read. Example: channel "Abc" and version "1.2" give prefix
					// "abc-1.2-", and "abc-1.2-false" turns both flags off. The first matching
					// entry wins, and any other suffix leaves the flags unchanged.
					if(Settings.ShowADByChanelAndVersion.trim().length()>10){
						String Chanel = ShareCode.getManifestMetaByKey(MainActivity.this.getApplicationContext(), "UMENG_CHANNEL");
						if(Chanel.trim().length()>0){
							String ChanelAndVersionString = Chanel.toLowerCase()+"-"+Settings.versionName.toLowerCase()+"-";
							String ChanelAndVersions[] = Settings.ShowADByChanelAndVersion.replace('，', ',').split(",");
							for (int i = 0; i < ChanelAndVersions.length; i++) {
								if(ChanelAndVersions[i].trim().length()>0){
									if(ChanelAndVersions[i].trim().startsWith(ChanelAndVersionString)){
										String lastCfg=ChanelAndVersions[i].trim().replace(ChanelAndVersionString, "");
										if(lastCfg.equals("true")) {
											Settings.showOfferButton = true;
											Settings.showCoinsDialog = true;
										}
										if(lastCfg.equals("false")) {
											Settings.showOfferButton = false;
											Settings.showCoinsDialog = false;
										}
										break;
									}
								}
							}
						}
					 }
					// Entries are "packageName-area"; the first entry starting with this package
					// name plus "-" sets ADArea to the rest. This string is not lowercased, so
					// case must match.
					if(Settings.ADAreaByPackageNameString.trim().length()>10){
						String PackageName = MainActivity.this.getPackageName()+"-";
						String PackageNameAndAreas[] = Settings.ADAreaByPackageNameString.replace('，', ',').split(",");
						for (int i = 0; i < PackageNameAndAreas.length; i++) {
							if(PackageNameAndAreas[i].trim().length()>0){
								if(PackageNameAndAreas[i].trim().startsWith(PackageName)){
									String areaCfg=PackageNameAndAreas[i].trim().replace(PackageName, "");
									Settings.ADArea = areaCfg;
									break;
								}
							}
						}
					 }
			
					
					break;
				}
			}
		};

	private void afterGetDB() {
		// An empty path from backgroundThread means the database could not be prepared, so the
		// grid is never filled.
		if (Settings.DBPath.equals("")) {
			new AlertDialog.Builder(this)
					.setMessage("读取数据库失败，请退出")
					.setPositiveButton("Ok", null).show();
		} else {
			fillGridView();
			ShareCode.setBackground(this, (LinearLayout) findViewById(R.id.mainLinearLayout));
		}
	}
		
	    /**
	     * Back must be pressed twice within about one second to quit.
	     */
	    Exit exit = new Exit();  // 构造退出类的对象
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean rbool= false;
	        if (keyCode == KeyEvent.KEYCODE_BACK) {  //按了退出键
	            pressAgainExit();
	            rbool= true;
	        } else{
	            rbool= super.onKeyDown(keyCode, event);
	        }
	        return rbool;
	    }	
	    private void pressAgainExit() {
	        // A second press while the flag is armed finishes the activity and kills the process.
	        // A first press shows a hint, calls quitSdk and arms the flag.
	        if (exit.isExit()) {
	            finish();
	            android.os.Process.killProcess(android.os.Process.myPid());
	        } else {
	            Toast.makeText(getApplicationContext(), "再按一次退出程序",1000).show();
	            AppUnionSDK.getInstance(this).quitSdk();
	            exit.doExitInOneSecond();
	        }
	    }
	    class Exit {
            
	        private boolean isExit = false;

	        // doExitInOneSecond()函数用来使isExit的值保持1秒。
	        public void doExitInOneSecond() {
	            // Each arming starts its own HandlerThread. A second press within the window exits
	            // without re-arming, so one thread is started per first press.
	            isExit = true;
	            HandlerThread handlerThread = new HandlerThread("doTask");
	            handlerThread.start();
	            Handler handler = new Handler(handlerThread.getLooper());
	            handler.postDelayed(task, 1000);
	        }

	        public boolean isExit() {
	            return isExit;
	        }

	        public void setExit(boolean isExit) {
	            this.isExit = isExit;
	        }

	        // task代表1秒后将要执行的代码。
	        private Runnable task = new Runnable() {
	            public void run() {
	                // Runs on the HandlerThread, so myLooper() is that thread's looper, and
	                // quitting it ends the thread.
	                isExit = false;
	                // 结束这次按键开的线程
	                Looper.myLooper().quit();
	            }};
	        }
	    
		 BroadcastReceiver PACKAGE_ADDED_Receiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					// Acts only when an app-list channel has been saved and the action is
					// PACKAGE_ADDED; PACKAGE_INSTALL, also in the filter, is ignored.
					String AppList_Chanel = ShareCode.getShare(mainAct, mainAct.getPackageName()+"AppListChanel","");
					if(!AppList_Chanel.equals("") && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
					    // The data string has the form "package:<name>", and substring(8) drops
					    // the eight-character "package:" prefix.
					    String packageName = intent.getDataString().substring(8).toLowerCase();
					    Log.i("--------packageName",packageName);
					    if (!Settings.IsExistsApp(mainAct,packageName)) {
						    PackageManager pm=MainActivity.this.getPackageManager(); 
						    Intent openApp=pm.getLaunchIntentForPackage(packageName);
						    // Launches the new app if it has a launcher entry. The activity starts
						    // in a new task because the receiver's context is not its own task.
						    if (openApp != null) { //无启动界面的应用不打开
							    openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
				    			        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							    MainActivity.this.startActivity(openApp);
						    }
						    //add appPackageName
						    String packageNameMD5 = ShareCode.makeMD5(packageName.toLowerCase()+context.getPackageName());
						    ShareCode.execSql(Settings.db(), "insert into app(p,v) values(?,?)", new Object[] { packageNameMD5,1 });
						    //获取积分
						   float apppoint = Float.parseFloat(ShareCode.getShare(context, context.getPackageName()+"_"+AppList_Chanel,"0"));
						   ShareCode.setShare(mainAct,mainAct.getPackageName()+"_"+AppList_Chanel,Settings.OneAppPoint+apppoint);
						   ShareCode.showToast(context,"成功获取"+ Settings.OneAppPoint + Settings.currencyName);
					    } else {
				    		ShareCode.showToast(context,"此应用已经安装过，不能得到"+ Settings.currencyName);
					    } 
					}
				}};   
	    
	
	public class MyAdapter extends BaseAdapter {
		public MyAdapter() {
			// The word color is read once here, so every color or night-mode change creates a new
			// adapter.
			if(Night_word_color.equals(""))
				Settings.word_color=ShareCode.getShare(getApplicationContext(), thisClassName+"_Word_Color");
			else
				Settings.word_color=Night_word_color;

		}
		public int getCount() {
		return lstImageItem.size();
		}
		public Object getItem(int position) {
		return lstImageItem.get(position);
		}
		public long getItemId(int position) {
		return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout rl;
			if (null == convertView) {
				// A view is inflated only when no recycled view is given; a recycled view is
				// filled again below.
				rl = (RelativeLayout) RelativeLayout.inflate(getApplicationContext(), R.layout.gridviewitem, null);
			} else {
				rl = (RelativeLayout) convertView;
			}
			HashMap<String, Object> map = lstImageItem.get(position);
			TextView ItemText = (TextView) rl.findViewById(R.id.ItemText);
			ImageView ItemImage = (ImageView) rl.findViewById(R.id.ItemImage);
			// With no saved color, setTextColor is skipped, so the text keeps the color the view
			// already had.
			if(!Settings.word_color.equals("")) ItemText.setTextColor(Integer.parseInt(Settings.word_color));
			ItemText.setText("" + map.get("ItemText"));
			// ItemImage is stored as an Integer and converted back through its string form.
			ItemImage.setImageResource(Integer.parseInt("" + map.get("ItemImage")));
			return rl;
		}
	} 
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent's onResume and onPause are paired so each session is timed.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registered by message 1; before that there is nothing to unregister.
		try {
			// Unregistering a receiver that was never registered throws IllegalArgumentException.
			// That happens when canStart was false or message 1 never arrived, and the catch keeps
			// onDestroy from failing.
			unregisterReceiver(PACKAGE_ADDED_Receiver);
		} catch (IllegalArgumentException e) {
		}
	}

	 public void getUpdatePoints(String currencyName, int pointTotal) {
        // An empty currency name keeps the previous one.
        if (currencyName.length() > 0)
        	Settings.currencyName = currencyName;
        // A total of exactly 9990 is reported to the user and stored as 0.
        if (pointTotal == 9990) {
        	ShareCode.showToast(getApplicationContext(),"您的" + currencyName + "异常，请重新获取!");
        	pointTotal = 0;
        }
        ShareCode.setShare(getApplicationContext(), "currentCoins", String.valueOf(pointTotal));
        handler.sendEmptyMessage(3);
	 }    
}
