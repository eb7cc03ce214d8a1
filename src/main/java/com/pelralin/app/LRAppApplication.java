/*
 * Keeps the application Context in a static field set in onCreate, and every static helper reads
 * through it, so they work only once the application has been created. Settings in "sysset" are
 * typed by the given default or value: Integer and Long use int and long storage, and anything
 * else is stored as a string. The server address is cached in serviceUrl after being normalized,
 * and setting it also sets NetUtil's error-log address.
 */
package com.pelralin.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pelralin.util.NetUtil;

/**
 * 应用：参数（"sysset"）、服务器地址与全局 Context
 */
public class LRAppApplication extends Application {

	public static final String PACKAGE_NAME = "com.pelralin.ui";
	public static final String VERSION_KEY = "VERSION_KEY";

	private static Context context;
	private static String serviceUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context context() {
		return context;
	}

	private static SharedPreferences sysset() {
		return context.getSharedPreferences("sysset", Context.MODE_PRIVATE);
	}

	/** 按默认值的类型读取 sysset 中的参数 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T def) {
		SharedPreferences sp = sysset();
		// The default's runtime type picks the getter, so get("k", 0) reads an int and get("k",
		// 0L) a long; SharedPreferences throws ClassCastException if the key holds another type.
		if (def instanceof Integer) {
			return (T) Integer.valueOf(sp.getInt(key, (Integer) def));
		} else if (def instanceof Long) {
			return (T) Long.valueOf(sp.getLong(key, (Long) def));
		}
		// Any other default, including null, reads a string, using the default's toString as the
		// fallback.
		return (T) sp.getString(key, def == null ? null : def.toString());
	}

	/** 按值的类型写入 sysset */
	public static void set(String key, Object value) {
		SharedPreferences.Editor editor = sysset().edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.commit();
	}

	/** 服务器地址，进程重启后取设置中的 setting_ip */
	public static String getServiceUrl() {
		// Loaded lazily from setting_ip only while nothing is cached; a blank setting leaves it
		// null, and "" is returned.
		if (serviceUrl == null && context != null) {
			String ip = PreferenceManager.getDefaultSharedPreferences(context).getString("setting_ip", "");
			if (ip.trim().length() > 0) {
				setServiceUrl(ip);
			}
		}
		return serviceUrl == null ? "" : serviceUrl;
	}

	public static void setServiceUrl(String url) {
		url = url.trim();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		serviceUrl = url;
		NetUtil.ERROR_COLLECTION_URL = url + "api/public/error_log.htm";
	}

	public static String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void showToast(final String msg) {
		// Posting to the main looper lets showToast be called from worker threads, such as after
		// an upload.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 是否自动上传 */
	public static boolean isZdsc() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_zdsc", false);
	}

	/** 保存前是否必须拍照（设置中无此项） */
	public static boolean isMustPaizhao() {
		return false;
	}
}
