/*
 * Base activity whose setContentView also fills @ViewInject fields and applies activityTitle.
 * Subclasses must set activityTitle before calling setContentView for it to show.
 */
package com.pelralin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * 界面基类：setContentView 后注入 @ViewInject 控件，并显示 activityTitle
 */
public class BaseActivity extends AppCompatActivity {

	protected String activityTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews(this);
		// A null or empty title leaves the activity's default title in place.
		if (activityTitle != null && activityTitle.length() > 0) {
			setTitle(activityTitle);
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** 填充 activity 及其父类中的 @ViewInject 字段 */
	static void injectViews(Activity activity) {
		// Walks from the runtime class up to, but not including, Activity, so annotated fields
		// declared in base classes are filled too.
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					// An id that is not in the layout gives null. A field whose type does not
					// match the view makes Field.set throw IllegalArgumentException, which is not
					// caught here.
					field.set(activity, activity.findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
