/*
 * Carries the outcome of a server request: successResult marks it successful with a data payload,
 * and failedResult marks it failed with a message. Callers check isSuccessful before choosing data
 * or msg.
 */
package com.jalvonor.object;

/**
 * 服务器请求结果
 */
public class ApiResult {

	private boolean successful;
	private String msg;
	private Object data;

	/**
	 * msg stays null on success, and data stays null on failure.
	 */
	public static ApiResult successResult(Object data) {
		ApiResult result = new ApiResult();
		result.setSuccessful(true);
		result.setData(data);
		return result;
	}

	public static ApiResult failedResult(String msg) {
		ApiResult result = new ApiResult();
		result.setSuccessful(false);
		result.setMsg(msg);
		return result;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
