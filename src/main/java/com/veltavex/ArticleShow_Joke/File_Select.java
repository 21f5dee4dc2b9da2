/*
 * Lets the user browse external storage in a grid, showing folders first and then image files by
 * extension. Tapping a folder redraws the grid for that folder. Tapping an image returns its
 * absolute path under bgFilePath with result code 1 and closes the screen. The back key climbs
 * toward the storage root; from the root it leaves normally.
 */
package com.veltavex.ArticleShow_Joke;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 选择背景图片：列出外部存储中的文件夹和图片，点文件夹进入，返回键回上一级，点图片回传其路径
 */
public class File_Select extends Activity {

	public static final String bgFilePath = "bgFilePath"; //回传图片路径的键，也用于保存设置的键名
	public static final int resultCode = 1; //选中图片时的结果码

	private GridView gridview;
	/**
	 * The starting folder, and the boundary that the back key climbs up to.
	 */
	private File rootDir;
	/**
	 * Tracks the folder currently shown, so the back key knows where to climb from.
	 */
	private File currentDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_select_gridview);
		gridview = (GridView) findViewById(R.id.File_Select_GridView_gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// The path comes from the "path" entry that showDir puts into each grid item.
				File file = new File(map.get("path").toString());
				if (file.isDirectory()) {
					showDir(file);
				} else {
					Intent intent = new Intent();
					intent.putExtra(bgFilePath, file.getAbsolutePath());
					// Leaving with back from the root does not set a result, so the caller gets
					// the default cancelled code instead of 1.
					setResult(resultCode, intent);
					finish();
				}
			}
		});
		rootDir = Environment.getExternalStorageDirectory();
		showDir(rootDir);
	}

	//显示一个文件夹中的子文件夹（在前）和图片
	private void showDir(File dir) {
		currentDir = dir;
		ArrayList<HashMap<String, Object>> lstItem = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> lstPicture = new ArrayList<HashMap<String, Object>>();
		// listFiles returns null for an unreadable folder, and the grid is then shown empty.
		File[] files = dir.listFiles();
		if (files != null) {
			// File sorts by path name, and both groups keep this order because items are appended
			// as they are met.
			Arrays.sort(files);
			for (File file : files) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("path", file.getAbsolutePath());
				map.put("ItemText", file.getName());
				// Lower-casing lets ".JPG" match as well; files that are neither folders nor
				// listed image types are not shown.
				String name = file.getName().toLowerCase();
				if (file.isDirectory()) {
					map.put("ItemImage", R.drawable.folder);
					lstItem.add(map);
				} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
						|| name.endsWith(".gif") || name.endsWith(".bmp")) {
					map.put("ItemImage", R.drawable.pictures);
					lstPicture.add(map);
				}
			}
		}
		// Folders go first, and pictures follow after them.
		lstItem.addAll(lstPicture);
		gridview.setAdapter(new SimpleAdapter(this, lstItem, R.layout.file_select_gridview_item,
				new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.File_Select_GridView_ItemImage, R.id.File_Select_GridView_ItemText }));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//不在最上层时，返回键回到上一级文件夹
		if (keyCode == KeyEvent.KEYCODE_BACK && !currentDir.equals(rootDir)) {
			showDir(currentDir.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
