/*
 * Converts dp to pixels and finds a text baseline.
 */
package com.pelralin.util;

import android.content.Context;
import android.graphics.Paint;

/**
 * 界面尺寸换算
 */
public class UIUtil {

	public static int dp2px(Context context, float dp) {
		// Example: 10.3 dp at density 2 gives 21.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 顶部为 top 的一行文字的基线 */
	public static int getY(Paint paint, int top) {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// fm.top is negative, so a top of 100 with fm.top at -30 gives a baseline of 130.
		return top - fm.top;
	}
}
