/*
 * Holds app-wide static state: ad display flags, network and ad error limits, paging, SQL
 * fragments, version and device strings, and three reading preferences. It also shows a settings
 * screen whose checkboxes edit those preferences. db() is the shared entry point for database
 * access, and scanMyPhoneApp and IsExistsApp use it to keep a table of hashed package names.
 * onCreate must call findView before bindListener. Each checkbox change writes both a shared
 * preference and the matching static field.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;

public class Settings extends Activity {

	protected static boolean showOfferButton = true;//是否显示积分墙按钮
	protected static boolean showCoinsDialog = true;//是否显示积分墙没达到相应金额的关闭广告提示
	protected static boolean showCloseADButton = true;//是否显示广告关闭按钮
	protected static String ADArea = "top";// top,bottom
	protected static String ADProvider = "";
	protected static int minCoins = 200;//达到多少金额能关闭广告。
	
	 protected static final String mogoID = "YOUR_MOGO_ID";
	 protected static final String WAPS_ID = "YOUR_WAPS_ID";
	 protected static final String WAPS_PID = "";
	 
	 protected static final int DianJinAppId = 0;
	 protected static final String DianJinAppKey = "YOUR_DIANJIN_APP_KEY";

    protected static final String DomobPublisherID = "YOUR_DOMOB_PUBLISHER_ID";

	protected static int canReadCount = -1;
	//内容页，每页显示的内容数量
	protected static final int pageSize = 30;
	//http最大允许访问获取出错次数
	protected static int maxNotConInternetCount = 10;
	//广告接收最大出错次数
	protected static int maxFailedReceiveAdCount = 3;
	//超过最大獲取網絡資源的出錯次數
	protected static boolean overMaxNotConInternetCount = false;
	protected static boolean overMaxFailedReceiveAdCount = false;
	//目录类别编号
	protected static int artTypeID =  -1;
	protected static String bookmarkArtID =  "-1";

	protected static String list_joinSql =  "";
	protected static String content_joinSql =  "";

	public static String word_color = "";

	protected static int versionCode = 1;
	protected static String versionName = "";

	protected static String IMEI = "";
	protected static String MacAddress = "";
	protected static String Notes = "";

	protected static String NOAdIMEI = "";
	protected static String NOAdIMEI_Ex = "";

	protected static String onLineAboutString = "";

	protected static String ShowADByChanelAndVersion = "";
	protected static String ADAreaByPackageNameString = "";

	protected static String listBgColor = "";
	protected static String contentBgColor = "";

	protected static int rowcount = 0;
	protected static String currencyName = "积分";
	protected static int OneAppPoint = 100;
	protected static boolean articleFansChanged = false;
	protected static boolean clickedAD = false;
	
	protected static String DBPath = "";

	protected static boolean EnableListPage = false;
	protected static boolean EnableContentPage = false;
	protected static boolean SaveContentScroll = false;
	/**
	 * Cached handle for db(). While it is non-null, db() returns it as it is and ignores any later
	 * change to DBPath.
	 */
	protected static SQLiteDatabase openedDB = null;
	protected static eBooksDB favoritesDB = null;
	/**
	 * Returns the eBooksDB database when artTypeID is -2, otherwise one shared handle
	 * opened lazily from DBPath and reused for every later call.
	 */
	protected static SQLiteDatabase db(){
		if(artTypeID==-2){
			// One helper is kept, and it hands out the same open database on every call.
			if(favoritesDB==null) favoritesDB = new eBooksDB(MainActivity.mainAct.getApplicationContext());
			return favoritesDB.getWritableDatabase();
		}else{
			if(openedDB==null){
				// OPEN_READWRITE is zero, so this flag set opens the file read-write, without
				// localized collator setup.
				openedDB = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				// Makes SQLite skip syncing to disk after writes, which gives faster writes at the
				// cost of durability if power is lost.
				openedDB.execSQL("PRAGMA synchronous = OFF;");
			}
			return openedDB;
		}
	
	}
	
	/**
	 * Ensures the app table exists, then records each installed package whose FLAG_SYSTEM bit is
	 * clear, keyed by a hash. For example, a package "Com.Foo" inside an app named "a.b" is stored
	 * under the MD5 of "com.fooa.b", with its versionCode.
	 */
	protected static void scanMyPhoneApp(Context context){
		if(ShareCode.getOneValueFromDB(db(), "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='app';").equals("0")){
			ShareCode.execSql(db(), "CREATE TABLE app(p nvarchar PRIMARY KEY,v nvarchar);", new Object[0]);
		}
		List<PackageInfo> appPackage= context.getPackageManager().getInstalledPackages(0);
		for(int i=0;i<appPackage.size();i++){
			PackageInfo pTemp=appPackage.get(i);
			// 只记录非系统应用
			if((pTemp.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)==0){
				// The key here must be built exactly as in IsExistsApp; otherwise the existence
				// check never matches and the insert hits the primary key.
				String packageName = ShareCode.makeMD5(pTemp.packageName.toLowerCase() + context.getPackageName());
				// Skipping rows that are already present keeps repeated scans from failing on the
				// primary key. As a result, a stored version is not refreshed when an app updates.
				if(!IsExistsApp(context, pTemp.packageName))
				{					
					ShareCode.execSql(db(),"insert into app(p,v) values(?,?)", new Object[]{packageName, pTemp.versionCode});					
				}
			}
		}
	}

	protected static boolean IsExistsApp(Context context, String packageName){
		String packageNameTemp = ShareCode.makeMD5(packageName.toLowerCase() + context.getPackageName());
		// Any count other than "0" means the hash is present. This expects the app table to exist,
		// which scanMyPhoneApp ensures before its first lookup.
		return !ShareCode.getOneValueFromDB(db(), "SELECT count(*) FROM app WHERE p='" + packageNameTemp + "';").equals("0");
	}

    /**
     * A non-null result is shown to the user as the available version. A null result produces a
     * toast only when showCantUpdate is true, so passing false keeps the up-to-date case silent.
     */
    static void umengCheckUpdate(Context context, boolean showCantUpdate){
		String newVersion = com.umeng.update.UpdateService.newerVersion(context);
		if(newVersion != null){
			new android.app.AlertDialog.Builder(context).setTitle("发现新版本")
					.setMessage("新版本v" + newVersion + "已发布，请到应用市场更新。")
					.setPositiveButton("确定", null).show();
		}else if(showCantUpdate){
			ShareCode.showToast(context, "当前已是最新版本");
		}
	}
	protected static int currentPoint(Context context){
		int currentPoint = 0;
		// The stored string is parsed as a float and narrowed by the compound assignment, so
		// "12.7" gives 12. A missing key gives 0, and a non-numeric value throws
		// NumberFormatException.
		currentPoint += Float.parseFloat(ShareCode.getShare(context, context.getPackageName() + "_BaiTong", "0"));

		return currentPoint;
		
	}

	
	//============================
	//设置界面
	//============================
	private CheckBox checkBoxEnableListPage;
	private CheckBox checkBoxEnableContentPage;
	private CheckBox checkBoxSaveContentScroll;
	/**
	 * findView sets the initial checkbox states before bindListener attaches the listener, so
	 * those setChecked calls write no preferences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		findView();
		bindListener();
	}


	private void bindListener() {
		checkBoxEnableListPage.setOnCheckedChangeListener(onCheckedChangeListener);
		checkBoxEnableContentPage.setOnCheckedChangeListener(onCheckedChangeListener);
		checkBoxSaveContentScroll.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	/**
	 * A single listener serves all three checkboxes and dispatches on the view id. An id it does
	 * not know is ignored.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.checkBoxEnableListPage:
					// The preference is saved as "1" or "0", and the static field is updated at
					// the same time so the running app sees the change without rereading
					// preferences.
					ShareCode.setShare(getApplicationContext(), "EnableListPage",isChecked? "1" : "0");
					EnableListPage = isChecked;
					break;
				case R.id.checkBoxEnableContentPage:
					ShareCode.setShare(getApplicationContext(), "EnableContentPage",isChecked? "1" : "0");
					EnableContentPage = isChecked;
					break;
				case R.id.checkBoxSaveContentScroll:
					ShareCode.setShare(getApplicationContext(), "SaveContentScroll",isChecked? "1" : "0");
					SaveContentScroll = isChecked;
					break;
			}
		}

	};

	private void findView() {
		checkBoxEnableListPage = (CheckBox)findViewById(R.id.checkBoxEnableListPage);
		checkBoxEnableContentPage = (CheckBox)findViewById(R.id.checkBoxEnableContentPage);
		checkBoxSaveContentScroll = (CheckBox)findViewById(R.id.checkBoxSaveContentScroll);

		// The checkboxes reflect the in-memory fields, so they are only as current as whatever
		// last set EnableListPage, EnableContentPage and SaveContentScroll.
		checkBoxEnableListPage.setChecked(EnableListPage);
		checkBoxEnableContentPage.setChecked(EnableContentPage);
		checkBoxSaveContentScroll.setChecked(SaveContentScroll);

	}
	
}
