/*
 * Checked exception that carries only a message for a failed network request.
 */
package com.jalvonor.service;

/**
 * 网络请求失败
 */
public class NetworkConnectionException extends Exception {

	public NetworkConnectionException(String message) {
		super(message);
	}
}
