/*
 * Keeps one private SharedPreferences file, opened by init, and offers typed getters and setters
 * for a saved user record, a first-launch flag, a gift store position and id, and a recommend
 * code. init must run before any other method, because every getter reads the static prefs field
 * and every setter writes through put, which edits it. The user record is flattened into 25 string
 * entries keyed by the base key plus an index from 0 to 24, and getGlobalUserInfo reads them back
 * in the same index order into a new Member.
 */
package com.zs.joindoor.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zs.joindoor.model.Member;

public class Preferences {

	/**
	 * Set only by init and null until then, so a getter or put called earlier throws
	 * NullPointerException.
	 */
	private static SharedPreferences prefs;

	public static void init(Application app) {
		prefs = app
				.getSharedPreferences("bbg_pref", Context.MODE_PRIVATE);
	}

	private static final String PREF_GLOBAL_USER_INFO = "global_user_info";
	/**
	 * Index i maps to the key global_user_info plus i, so the mobile value at index 12 is stored
	 * under global_user_info12. The index order must match getGlobalUserInfo, or fields come back
	 * swapped. A null user writes an empty string to all 25 keys.
	 */
	public static void setGlobalUserInfo(Member user) {
		if(user!=null){
		String [] info = new String[25];
		info[0] = user.getAccess_Token();
		info[1] = user.getAge();
		info[2] = user.getAvailableScore();
		info[3] = user.getCardNumber();
		info[4] = user.getCategories();
		info[5] = user.getCategoryIds();
		info[6] = user.getClient_secret();
		info[7] = user.getDayOfBirth();
		info[8] = user.getHomeAddress();
		info[9] = user.getId();
		info[10] = user.getIdNumber();
		info[11] = user.getIsNew();
		info[12] = user.getMobile();
		info[13] = user.getMsg();
		info[14] = user.getMyBrandFollow();
		info[15] = user.getMyComment();
		info[16] = user.getNickName();
		info[17] = user.getOpenId();
		info[18] = user.getPassword();
		info[19] = user.getRegWay();
		info[20] = user.getSecret_token();
		info[21] = user.getSex();
		info[22] = user.getTimestamp();
		info[23] = user.getUsername();
		info[24] = user.getVid();
		// A getter that returns null makes put skip that key, so the value saved earlier under it
		// stays.
		for(int i=0;i<info.length;i++){
			put(PREF_GLOBAL_USER_INFO+i, info[i]);
		}
		}else{
			for(int i=0;i<25;i++){
				put(PREF_GLOBAL_USER_INFO+i, "");
			}
		}
	}

	/**
	 * Never returns null: a missing key reads as an empty string, so before any save the result is
	 * a Member with all 25 fields empty.
	 */
	public static Member getGlobalUserInfo() {
		Member user=new Member();
		String [] info = new String[25];
		for(int i=0;i<25;i++){
			info[i]=prefs.getString(PREF_GLOBAL_USER_INFO+i, "");
		}
		user.setAccess_Token(info[0]);
		user.setAge(info[1]);
		user.setAvailableScore(info[2]);
		user.setCardNumber(info[3]);
		user.setCategories(info[4]);
		user.setCategoryIds(info[5]);
		user.setClient_secret(info[6]);
		user.setDayOfBirth(info[7]);
		user.setHomeAddress(info[8]);
		user.setId(info[9]);
		user.setIdNumber(info[10]);
		user.setIsNew(info[11]);
		user.setMobile(info[12]);
		user.setMsg(info[13]);
		user.setMyBrandFollow(info[14]);
		user.setMyComment(info[15]);
		user.setNickName(info[16]);
		user.setOpenId(info[17]);
		user.setPassword(info[18]);
		user.setRegWay(info[19]);
		user.setSecret_token(info[20]);
		user.setSex(info[21]);
		user.setTimestamp(info[22]);
		user.setUsername(info[23]);
		user.setVid(info[24]);
		return user;
	}

	private static final String PREF_APP_FIRST_LAUNCH = "app_first_launch";

	public static void setAppFirstLaunch(boolean isfirstLaunch) {
		put(PREF_APP_FIRST_LAUNCH, isfirstLaunch);
	}

	/**
	 * Defaults to true when nothing has been saved, so a fresh install counts as a first launch.
	 */
	public static boolean getAppFirstLaunch() {
		return prefs.getBoolean(PREF_APP_FIRST_LAUNCH, true);
	}
	
	private static final String PREF_GIFT_STORE_POSITION = "gift_store_position";

	public static void setGiftStorePosition(int giftStorePosition) {
		put(PREF_GIFT_STORE_POSITION, giftStorePosition);
	}

	public static int getGiftStorePosition() {
		// -1 means no position has been saved yet.
		return prefs.getInt(PREF_GIFT_STORE_POSITION, -1);
	}

	
	private static final String PREF_GIFT_STORE_ID = "gift_store_id";

	public static void setGiftStoreId(String giftStoreId) {
		put(PREF_GIFT_STORE_ID, giftStoreId);
	}

	public static String getGiftStoreId() {
		return prefs.getString(PREF_GIFT_STORE_ID, "");
	}	

	
	private static final String PREF_RECOMMEND_CODE = "recommend_code";

	public static void setRecommendCode(String code) {
		put(PREF_RECOMMEND_CODE, code);
	}

	public static String getRecommendCode() {
		return prefs.getString(PREF_RECOMMEND_CODE, "");
	}	

	
	
	/**
	 * Picks the typed putter from the runtime class of value and commits synchronously. A null
	 * value writes nothing, and any class other than the five checked is committed with no change.
	 */
	private static void put(String name, Object value) {
		SharedPreferences.Editor edit = prefs.edit();
		if (value != null) {
			if (value.getClass() == Boolean.class) {
				edit.putBoolean(name, (Boolean) value);
			}
			if (value.getClass() == String.class) {
				edit.putString(name, (String) value);
			}
			if (value.getClass() == Integer.class) {
				edit.putInt(name, (Integer) value);
			}
			if (value.getClass() == Float.class) {
				edit.putFloat(name, ((Float) value).intValue());
			}
			if (value.getClass() == Long.class) {
				edit.putLong(name, (Long) value);
			}
			edit.commit();
		
		}
	}
}
