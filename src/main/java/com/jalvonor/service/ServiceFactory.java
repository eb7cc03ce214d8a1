/*
 * Holds one DefaultRequestService, created when the class loads, and hands that same instance to
 * every caller.
 */
package com.jalvonor.service;

/**
 * 取得请求服务
 */
public class ServiceFactory {

	private static final RequestService defaultRequestService = new DefaultRequestService();

	public static RequestService getDefaultRequestService() {
		return defaultRequestService;
	}
}
