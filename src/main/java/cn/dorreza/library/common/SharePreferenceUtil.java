/*
 * Stores the app's small settings and session values in a private SharedPreferences file named by
 * the caller, one key per value, through getter and setter pairs. Every setter writes through one
 * shared Editor and commits synchronously, so the value is on disk when the setter returns.
 * Getters read with fixed defaults. The test URL pair also keeps Constants.URL in step with what
 * is stored. The read-message list is kept as a count key plus indexed entries.
 */
package cn.dorreza.library.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.dorreza.library.net.bean.AddrClass;

import java.util.ArrayList;

public class SharePreferenceUtil {

	private SharedPreferences sp;
	/**
	 * The editor is created once and reused by every setter; each put is followed by commit(), so
	 * no pending edits carry over between calls.
	 */
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String file_name) {
		this.sp = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
		this.editor = this.sp.edit();
	}

	public void setTonken(String Tonken){
		this.editor.putString("Tonken", Tonken);
		this.editor.commit();
	}
	public String getTonken(){
		return this.sp.getString("Tonken", "");
	}
	public void setUserPW(String password){ this.editor.putString("UserPW", password);this.editor.commit();}
	public String getUserPW(){ return this.sp.getString("UserPW", "");}

	public void setTestUrl(String url){
		// Constants.URL is updated first so that requests made right away use the new address; the
		// stored copy serves later launches.
		Constants.URL = url;
		this.editor.putString("TestUrl", url);
		this.editor.commit();
	}
	public String getTestUrl(){
		String url = this.sp.getString("TestUrl", "");
		// An empty stored value means none was ever set, so the current Constants.URL is returned
		// and assigned back unchanged. After a set, this call restores the stored URL into
		// Constants.URL.
		if(url.equals("")){
			url =  Constants.URL;
		}
		Constants.URL = url;
		return url;
	}

	public void setREPLYNo(int replyNo) {
		this.editor.putInt("REPLYNo", replyNo);
		this.editor.commit();
	}
	public int getREPLYNo() {
		return this.sp.getInt("REPLYNo", 0);
	}
	public void clearREPLYNo(){
		setREPLYNo(0);
	}


	public void setNoticeNo(int noticeNo) {
		this.editor.putInt("noticeNo", noticeNo);
		this.editor.commit();
	}
	public int getNoticeNo() {
		return this.sp.getInt("noticeNo", 0);
	}
	public void clearNotice(){
		setNoticeNo(0);
		setNoticeShowNo(0);
	}

	public void setNoticeShowNo(int noticeNo) {
		this.editor.putInt("noticeShowNo", noticeNo);
		this.editor.commit();
	}
	public int getNoticeShowNo() {
		return this.sp.getInt("noticeShowNo", 0);
	}

	public void setPhone(String phone){this.editor.putString("Phone", phone); this.editor.commit();}
	public String getPhone(){return this.sp.getString("Phone", "");}


	/**
	 * The placeholder default applies only when the key was never written. setUserNM(null) stores
	 * "", so a null name reads back as "" and not as the placeholder.
	 */
	public String getUserNM(){return this.sp.getString("UserNM", "无");}
	public void setUserNM(String name){
		if(name == null)
			this.editor.putString("UserNM", "");
		else
			this.editor.putString("UserNM", name);
		this.editor.commit();
	}


	public void setIsFirst(boolean isFirst){ this.editor.putBoolean("isFirst", isFirst); this.editor.commit(); }
	public boolean getisFirst(){return this.sp.getBoolean("isFirst", true);}

	public void setIsRegister(boolean isRegister){ this.editor.putBoolean("setIsRegister", isRegister); this.editor.commit(); }
	public boolean getIsRegister(){return this.sp.getBoolean("setIsRegister", false);}

	//班级
	public void setAClass(AddrClass aclass){
		this.editor.putString("classesId", aclass.classesId);
		this.editor.putString("classesName",aclass.classesName);
		this.editor.commit();
	}
	public AddrClass getAClass(){
		AddrClass aclass = new AddrClass();
		aclass.classesId = this.sp.getString("classesId", "");
		aclass.classesName = this.sp.getString("classesName", "");
		return aclass;
	}

	public void setTime(long time){this.editor.putLong("systemtime", time); this.editor.commit();}
	public long getTime(){ return this.sp.getLong("systemtime", 0);}

	public ArrayList<String> getReadMsgIds(){
		ArrayList<String> ids = new ArrayList<>();
		// Entries are read only up to the saved count, so leftover keys from a longer list are
		// ignored. For example, saving 5 ids and then 2 ids leaves ReadMsgIds2 to ReadMsgIds4 on
		// disk, but only 2 ids are returned. An empty list stores a count of 0.
		int size = this.sp.getInt("ReadMsgsize", 0);
		for(int i = 0 ; i < size; ++i){
			String idString = this.sp.getString("ReadMsgIds"+i, "err");
			if(!idString.equals("err")){
				ids.add(idString);
			}
		}

		return ids;
	}

	public void setReadMsgIds(ArrayList<String> ids){
		for(int i = 0; i < ids.size(); ++i){
			this.editor.putString("ReadMsgIds"+i, ids.get(i));
		}
		this.editor.putInt("ReadMsgsize", ids.size());
		this.editor.commit();
	}
}
