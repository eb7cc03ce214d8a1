/*
 * Builds a Baidu LocationClient with GPS on, bd09ll coordinates, a scan span of 5000 and addresses
 * requested, and registers the listener on it without starting the client.
 */
package com.pelralin.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位：返回已注册监听、已设置参数（GPS、百度经纬度、地址）的定位客户端，由调用者 start/stop
 */
public class LocationUtil {

	public static LocationClient getLocationClient(Context context, BDAbstractLocationListener listener) {
		LocationClient client = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开GPS
		option.setCoorType("bd09ll");// 返回百度经纬度
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.registerLocationListener(listener);
		return client;
	}
}
