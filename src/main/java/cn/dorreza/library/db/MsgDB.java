package cn.dorreza.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.dorreza.library.net.bean.RecevieMsg;

/**
 * 推送消息的本地记录
 */
public class MsgDB extends SQLiteOpenHelper {

	public static final String TABLE = "msg";

	public MsgDB(Context context) {
		super(context, "msg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, msg TEXT,"
				+ " alertType INTEGER, showType INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long saveMsg(RecevieMsg msg) {
		ContentValues values = new ContentValues();
		values.put("title", msg.title);
		values.put("msg", msg.msg);
		values.put("alertType", msg.alertType);
		values.put("showType", msg.showType);
		values.put("time", System.currentTimeMillis());
		return getWritableDatabase().insert(TABLE, null, values);
	}
}
