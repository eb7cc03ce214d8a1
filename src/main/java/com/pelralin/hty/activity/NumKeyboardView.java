/*
 * Numeric keypad built entirely in code. Eleven buttons are laid out three per row, each button's
 * label is also its tag, and one click handler forwards a tapped key to the registered
 * OnKeyListener as either a digit or a delete.
 */
package com.pelralin.hty.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 手动输入回弹值的数字键盘：按键 0..9 逐个数字交给 onInput，"删除" 调用 onDelete
 */
public class NumKeyboardView extends LinearLayout implements View.OnClickListener {

	public interface OnKeyListener {
		void onInput(String digit);

		void onDelete();
	}

	/**
	 * The order here fixes the layout: 1 2 3, 4 5 6, 7 8 9, then 删除 and 0 on a short last row.
	 */
	private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0"};

	private OnKeyListener listener;

	public NumKeyboardView(Context context) {
		this(context, null);
	}

	public NumKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < KEYS.length; i++) {
			// A new row starts at i = 0, 3, 6 and 9, giving four rows. Each key has width 0 and
			// weight 1, so the two keys in the last row split its width in half.
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			Button key = new Button(context);
			key.setText(KEYS[i]);
			key.setTag(KEYS[i]);
			key.setOnClickListener(this);
			row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setOnKeyListener(OnKeyListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks made before setOnKeyListener, or after it is given null, are dropped.
		if (listener == null) {
			return;
		}
		String key = (String) v.getTag();
		// Only the delete label is special. Every other tag is passed through as a single-digit
		// string.
		if ("删除".equals(key)) {
			listener.onDelete();
		} else {
			listener.onInput(key);
		}
	}
}
