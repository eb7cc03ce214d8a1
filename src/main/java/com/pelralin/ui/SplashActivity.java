/*
 * Splash screen that, after a 2000 ms delay, upgrades local data and routes the user onward. The
 * delayed task compares the installed versionCode with the one stored under VERSION_KEY and copies
 * the QX database only when a new version finds it missing. It then runs UtilTool.checkDataBase,
 * opens IpSetActivity when no server IP is saved or sets the service URL and shows login
 * otherwise, and closes itself. setDefaultData runs synchronously in onCreate, so the "sysset"
 * defaults exist before the delayed task or any later screen reads them.
 */
package com.pelralin.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.jalvonor.util.StringUtil;
import com.pelralin.app.LRAppApplication;
import com.pelralin.util.UtilTool;

import java.io.File;

/**
 * 启动画面视图类
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		// 延迟加载
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					int versionCode = getPackageManager().getPackageInfo(LRAppApplication.PACKAGE_NAME, 0).versionCode;
					// A missing stored code reads as 0, so the first launch always takes this
					// branch; if the package lookup throws, the whole block is skipped and
					// start-up continues.
					if(versionCode > LRAppApplication.get(LRAppApplication.VERSION_KEY, 0)){//新版本
						if(!new File(getFilesDir().getPath()+UtilTool.DATABASE_PATH + UtilTool.QX_DB_NAME).exists()){//数据库不存在时复制
							UtilTool.copyQxDataBase(SplashActivity.this);
						}
						LRAppApplication.set(LRAppApplication.VERSION_KEY, versionCode);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				UtilTool.checkDataBase(SplashActivity.this);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
				String ipStr = sp.getString("setting_ip", "");
				Intent intent = new Intent();
				if(StringUtil.isBlank(ipStr)){//IP未设置
					intent.setClass(SplashActivity.this, IpSetActivity.class);
					startActivity(intent);
				}else{
					LRAppApplication.setServiceUrl(ipStr);
					LoginActivity.show(SplashActivity.this);
				}
				SplashActivity.this.finish();
			}
		}, 2000);
		setDefaultData();
	}
	
	/**
	 * Writes a default only for keys that are missing: string keys are tested against "", int keys
	 * against the -1 sentinel, and all edits are committed once at the end.
	 */
	private void setDefaultData(){
		SharedPreferences mySharedPreferences = getSharedPreferences("sysset",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		if ("".equals(mySharedPreferences.getString("P_GJBH", ""))) {
			editor.putString("P_GJBH", "000");
		}
		if ("".equals(mySharedPreferences.getString("P_TEST_NUM", ""))) {
			editor.putString("P_TEST_NUM", "10");
		}
		if ("".equals(mySharedPreferences.getString("P_THSD", ""))) {
			editor.putString("P_THSD", "0");
		}
		
		// 旧版本以int保存的P_JCYJ转为long
		Object storedJcyj = mySharedPreferences.getAll().get("P_JCYJ");
		// The raw stored object is read because getLong on a value saved as int would throw
		// ClassCastException; an Integer such as 5 is rewritten as the long 5, a missing key
		// becomes 0, and a value already stored as long is left alone.
		if(storedJcyj == null){
			editor.putLong("P_JCYJ", 0);
		}else if(storedJcyj instanceof Integer){
			editor.putLong("P_JCYJ", ((Integer) storedJcyj).intValue());
		}
		if (mySharedPreferences.getInt("P_JCM", -1) == -1) {
			editor.putInt("P_JCM", 1);
		}
		if (mySharedPreferences.getInt("P_JCJD", -1) == -1) {
			editor.putInt("P_JCJD", 4);
		}
		if (mySharedPreferences.getInt("P_BSFS", -1) == -1) {
			editor.putInt("P_BSFS", 1);
		}
		if (mySharedPreferences.getInt("P_TJFS", -1) == -1) {
			editor.putInt("P_TJFS", 0);
		}
		if (mySharedPreferences.getInt("P_CSD", -1) == -1) {
			editor.putInt("P_CSD", 0);
		}
		if (mySharedPreferences.getInt("P_CCD", -1) == -1) {
			editor.putInt("P_CCD", 0);
		}
		editor.commit();
	}
}
