/*
 * Persists the logged-in user's five fields to the private preferences file "userInfo" and reads
 * them back as a map. saveUserInfo writes and getUserInfo reads the same five keys, so a key
 * renamed in one method must be renamed in the other.
 */
package com.ralvivio.xzyd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvivio.xzyd.entity.User;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录用户的信息，按服务端给的(加密的)值保存
 * */
public class UserInfo {

	public static Map<String, String> getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		// Missing keys read as empty strings, so before any save the map holds five empty values
		// rather than nulls.
		map.put("id", sp.getString("id", ""));
		map.put("identification", sp.getString("identification", ""));
		map.put("mobile", sp.getString("mobile", ""));
		map.put("trueName", sp.getString("trueName", ""));
		map.put("avatar", sp.getString("avatar", ""));
		return map;
	}

	public static void saveUserInfo(Context context, User user) {
		// commit() writes synchronously, so a getUserInfo call right after this sees the new
		// values.
		context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("id", user.getId())
				.putString("identification", user.getIdentification())
				.putString("mobile", user.getMobile())
				.putString("trueName", user.getTrueName())
				.putString("avatar", user.getAvatar())
				.commit();
	}
}
