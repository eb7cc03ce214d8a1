/*
 * Static helpers for number, date and code formatting, null-tolerant string checks and a mobile
 * number check. The shared SimpleDateFormat and DecimalFormat fields are used only inside
 * synchronized methods, which take turns on them.
 */
package com.jalvonor.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	private static NumberFormat fmt0 = new DecimalFormat("0");
	private static NumberFormat fmt1 = new DecimalFormat("0.0");
	private static NumberFormat fmt2 = new DecimalFormat("0.00");

	/**
	 * Left-pads with zeros to at least three characters and prefixes 'M': 7 gives M007 and 1234
	 * gives M1234.
	 */
	public static String formatBianhao(int bianhao) {
		String bianhaoStr = String.valueOf(bianhao);
		while (bianhaoStr.length() < 3) {
			bianhaoStr = "0" + bianhaoStr;
		}
		bianhaoStr = "M" + bianhaoStr;
		return bianhaoStr;
	}

	/**
	 * Unlike isBlank, whitespace counts as content here, so a single space is not blank.
	 */
	public static boolean isNotBlank(String data) {
		return !(data == null || "".equals(data));
	}

	public static boolean isBlank(String data) {
		return (data == null || "".equals(data.trim()));
	}

	public static synchronized String formatDate(Date date) {
		return sdf.format(date);
	}

	// 支持的格式为yyyy-MM-dd HH:mm:ss和yyyy-MM-dd
	public static synchronized Date formatDate(String date) {
		if (date == null || "".equals(date.trim())) {
			return null;
		}
		try {
			// The pattern is chosen by exact length, 10 or 19 characters; any other length, or a
			// parse failure, returns null.
			if (date.length() == 10) {
				return sdf2.parse(date);
			}
			if (date.length() == 19) {
				return sdf.parse(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static synchronized String formatDate2(Date date) {
		return sdf2.format(date);
	}

	/**
	 * Infinite or NaN input becomes 0. Half-up rounding applies to the exact binary value of the
	 * double, so 2.675 to two places gives 2.67, because that value lies just below 2.675.
	 */
	public static double formatDouble(double data, int length) {
		if (Double.isInfinite(data) || Double.isNaN(data)) {
			data = 0.0;
		}
		BigDecimal bd = new BigDecimal(data);
		bd = bd.setScale(length, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Formats a fraction as a percentage with one decimal, rounding toward negative infinity, so
	 * 0.1239 gives 12.3% in an English locale; symbols follow the default locale.
	 */
	public static String formateNumber2(double data) {
		NumberFormat format = NumberFormat.getPercentInstance();
		format.setRoundingMode(RoundingMode.FLOOR);
		format.setMinimumFractionDigits(1);
		return format.format(data);
	}

	public static synchronized String format0(double data) {
		return fmt0.format(data);
	}

	public static synchronized String format1(double data) {
		return fmt1.format(data);
	}

	public static synchronized String format2(double data) {
		return fmt2.format(data);
	}

	public static String asString(String data) {
		return asString(data, "");
	}

	public static String asString(String data, String defaultValue) {
		if (data == null) {
			return defaultValue;
		}
		return data;
	}

	public static String asString(Object data, String defaultValue) {
		if (data == null) {
			return defaultValue;
		}
		return String.valueOf(data);
	}

	public static boolean isMobileNO(String mobiles) {
		if (isBlank(mobiles))
			return false;
		// The whole input must match: one of the listed three-character prefixes followed by
		// exactly eight digits.
		Pattern p = Pattern.compile("^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static void main(String[] args) {

		System.out.println(Math.round(0.55));
	}
}
