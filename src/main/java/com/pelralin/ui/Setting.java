/*
 * Preference screen built from R.xml.preferences that shows each setting's current value as its
 * summary and keeps it current while visible. The listener is registered on the default shared
 * preferences in onResume and removed in onPause, so onSharedPreferenceChanged only fires while
 * the screen is in the foreground. onResume also refreshes the summaries to cover changes made
 * while paused. A non-blank server address is passed to LRAppApplication.setServiceUrl, and the
 * password entry opens SetPassword, which stores its value in the separate "sysset" file rather
 * than in these preferences.
 */
package com.pelralin.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.jalvonor.util.StringUtil;
import com.pelralin.app.LRAppApplication;

public class Setting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	/**
	 * Fallback password that SetPassword compares against while no SYS_PWD has been saved.
	 */
	public static final String DEFAULT_PASS="000000";
	
	private EditTextPreference edittext_ip;
	private EditTextPreference edittext_dwdm;
	//偏好设置：自动上传
	private CheckBoxPreference setting_zdsc;
	private CheckBoxPreference setting_yybb;
	private Preference preference_mm;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		// Status bar colouring needs API 21; older devices keep the default window.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.blue));
        }
		
		// 初始化首选项
		initPreferences();
	}

	/**
	 * 初始化首选项
	 */
	private void initPreferences() {
		// 获取配置对象
		edittext_ip = (EditTextPreference) findPreference("setting_ip");
		edittext_dwdm = (EditTextPreference) findPreference("setting_dwdm");
		setting_zdsc = (CheckBoxPreference) findPreference("setting_zdsc");
		setting_yybb = (CheckBoxPreference) findPreference("setting_yybb");
		// This entry acts as a launcher: its click opens SetPassword, and returning false lets the
		// default click handling continue.
		preference_mm=findPreference("setting_dwmm");
		preference_mm.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {  
            
            @Override  
            public boolean onPreferenceClick(Preference preference) {  
              Intent intent=new Intent();
              intent.setClass(Setting.this, SetPassword.class);
              startActivity(intent);
                return false;  
            }  
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Setting.this);
		edittext_ip.setSummary(sp.getString("setting_ip", ""));
		edittext_dwdm.setSummary(sp.getString("setting_dwdm", ""));
		// Checkbox summaries read false when the key is missing, so they show the manual-upload
		// and voice-off texts.
		setting_zdsc.setSummary(sp.getBoolean("setting_zdsc", false)?"自动上传":"手动上传");
		setting_yybb.setSummary(sp.getBoolean("setting_yybb", false)?"开启语音":"关闭语音");
		// 注册侦听器
		sp.registerOnSharedPreferenceChangeListener(Setting.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消侦听
		PreferenceManager.getDefaultSharedPreferences(Setting.this)
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String keyStr) {
		if (keyStr.equals("setting_ip")) {
			String setting_ip = sp.getString(keyStr, "");
			edittext_ip.setSummary(setting_ip);
			// A blank address still updates the summary but leaves the current service URL
			// unchanged.
			if(StringUtil.isNotBlank(setting_ip)){
				LRAppApplication.setServiceUrl(setting_ip);
			}
		} else if(keyStr.equals("setting_dwdm")){
			edittext_dwdm.setSummary(sp.getString(keyStr, ""));
		}else if (keyStr.equals("setting_zdsc")) {
			setting_zdsc.setSummary(sp.getBoolean("setting_zdsc", false)?"自动上传":"手动上传");
		}else if (keyStr.equals("setting_yybb")) {
			setting_yybb.setSummary(sp.getBoolean("setting_yybb", false)?"开启语音":"关闭语音");
		}
	}

}
