/*
 * Does decimal arithmetic on doubles through BigDecimal.valueOf, which starts from each double's
 * shortest decimal text, so add(0.1, 0.2) returns 0.3.
 */
package com.pelralin.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的小数运算（按十进制计算，结果四舍五入）
 */
public class DoubleUtil {

	private static final int DEF_DIV_SCALE = 10;

	public static Double add(double v1, double v2) {
		return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static Double sub(double v1, double v2) {
		return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static Double mul(double v1, double v2) {
		return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
	}

	public static Double div(double v1, double v2) {
		return div(v1, v2, DEF_DIV_SCALE);
	}

	/** 除数为 0 时结果为 0 */
	public static Double div(double v1, double v2, int scale) {
		if (v2 == 0) {
			return 0.0;
		}
		// Example: div(1, 3) gives 0.3333333333 at the default scale of 10.
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static Double setScale(double v, int scale) {
		// setScale(2.345, 2) gives 2.35, because valueOf sees exactly 2.345 and then rounds half
		// up.
		return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
