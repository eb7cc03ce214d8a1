/*
 * Keeps the logged-in user in a static field and, as JSON, in the "account" preferences, so
 * getUser can rebuild it after a restart. The token is stored under its own key, and getCookie
 * always reads that key from preferences.
 */
package com.pelralin;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelralin.app.LRAppApplication;
import com.pelralin.model.User;

import org.pelralin.json.JSONObject;

/**
 * 登录账号：用户与令牌一起保存，进程重启后恢复
 */
public class AccountHelper {

	private static final String PREFS = "account";
	private static User user;

	private static SharedPreferences prefs() {
		return LRAppApplication.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean login(User u, String token) {
		if (u == null) {
			return false;
		}
		// The token is also set as the user's cookie, so it is saved inside the user JSON as well.
		u.setCookie(token);
		user = u;
		// Returns commit's result; the in-memory user is already set even if the write fails.
		return prefs().edit().putString("user", new JSONObject(u).toString()).putString("token", token).commit();
	}

	public static User getUser() {
		// Only the first call after a restart parses the stored JSON; later calls return the
		// cached user, and null comes back if nothing was saved.
		if (user == null) {
			String json = prefs().getString("user", null);
			if (json != null) {
				JSONObject o = new JSONObject(json);
				User u = new User();
				u.setUserId(o.optLong("userId"));
				u.setCustomId(o.optLong("customId"));
				u.setUserAccount(o.optString("userAccount", null));
				u.setUserName(o.optString("userName", null));
				u.setUserPass(o.optString("userPass", null));
				u.setWtbh(o.optString("wtbh", null));
				u.setCookie(o.optString("cookie", null));
				user = u;
			}
		}
		return user;
	}

	public static String getCookie() {
		return prefs().getString("token", null);
	}
}
