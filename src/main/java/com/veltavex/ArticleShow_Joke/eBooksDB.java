/*
 * SQLite helper for the "eBooks" database at version 1. onCreate runs only when the database does
 * not exist yet, and it creates both tables with no keys or constraints.
 */
package com.veltavex.ArticleShow_Joke;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 收藏库：article 存收藏的笑话（id 由收藏时间算出，art_id 为原笑话ID），readHistory 记阅读时间。
 */
public class eBooksDB extends SQLiteOpenHelper {

	public eBooksDB(Context context) {
		super(context, "eBooks", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table article(id integer, art_id integer, title text, neirong text)");
		db.execSQL("create table readHistory(art_id integer, lastReadTime text)");
	}

	/**
	 * With the version fixed at 1 this is not called, so a schema change needs a version increase
	 * and code here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
