/*
 * Stores login data and user settings as strings in a single private preferences file named
 * 'login'. Every method uses the same spLogin instance, so keys written by saveLogin or
 * saveVlaueByKey are the ones read by getLogin and getVlaueByKey. The file is opened when the
 * class is first loaded, which requires ChatApplication.mContext to be set by then.
 */
package com.fl.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.fl.chat.ChatApplication;

import java.util.Map;

public class SharedPreferenesManager {
	
	public static final String EMAIL = "email"; //邮箱
	public static final String PWD = "pwd"; //密码
	public static final String TEL = "tel"; //手机号
	public static final String UID = "uid"; //ID
	public static final String CHATBG = "chatBg"; //聊天背景
	public static final String ISTHIRDAUTH = "isthirdauth"; //第三方登陆  注册还是绑定
	public static final String ISFIRSTOPEN = "isfirstopen"; //是否第一次打开APP
	public static final String ISTHIRDLOGIN = "isThirdLogin"; //是否第三方登录
	
	public static final String FINDCOUNT = "findcount"; //放回人找到我导致一天的通知最多9条
	public static final String THELASTFINDDATE = "thelastfinddate"; //最后找
	public static final String ISNOTIFICATIONTOGGLE = "isnotificationtoggle"; 
	public static final String ISLOCATIONTOGGLE = "islocationtoggle"; 
	public static final String GUANGZHUUIDS = "guangzhuuids"; //关注自己的用户ids
	
	/**
	 * Created during class initialisation; if mContext is still null at that point, the class
	 * fails to load.
	 */
	private static final SharedPreferences spLogin = ChatApplication.mContext.getSharedPreferences("login", Context.MODE_PRIVATE);

	/**
	 *  存储登陆信息
	 * @param map
	 */
	public static void saveLogin(Map<String, String> map) {
		// Each entry gets its own edit and synchronous commit, so a map of n keys costs n disk
		// writes.
		for (String key : map.keySet()) {
			spLogin.edit().putString(key, map.get(key)).commit();
		}
	}

	/**
	 *  通过key 返回登陆信息
	 * @param key
	 * @return
	 */
	public static String getLogin(String key) {
		// A missing key gives an empty string, never null; getVlaueByKey reads in the same way.
		return spLogin.getString(key, "");
	}
	
	/**
	 * 通过key 返回存储的值
	 * @param key
	 * @return
	 */
	public static String getVlaueByKey(String key) {
		return spLogin.getString(key, "");
	}

	/**
	 * 按key 存储值
	 * @param key
	 * @param value
	 */
	public static void saveVlaueByKey(String key, String value) {
		spLogin.edit().putString(key, value)
				.commit();
	}
	
	/**
	 * 清空用户信息数据
	 */
	public static void ClearLogin(){
		// Keys are overwritten with empty strings rather than removed, so later reads look the
		// same as for a missing key; EMAIL, ISTHIRDAUTH, ISTHIRDLOGIN and GUANGZHUUIDS keep their
		// values.
		spLogin.edit().putString(UID, "").commit();
		spLogin.edit().putString(PWD, "").commit();
		spLogin.edit().putString(TEL, "").commit();
		spLogin.edit().putString(CHATBG, "").commit();
		spLogin.edit().putString(ISFIRSTOPEN, "").commit();
		spLogin.edit().putString(ISLOCATIONTOGGLE, "").commit();
		spLogin.edit().putString(ISNOTIFICATIONTOGGLE, "").commit();
		spLogin.edit().putString(FINDCOUNT, "").commit();
		spLogin.edit().putString(THELASTFINDDATE, "").commit();
	}
}
