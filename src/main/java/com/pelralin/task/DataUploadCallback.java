/*
 * Interface through which an upload task hands its ApiResult back when it finishes.
 */
package com.pelralin.task;

import com.jalvonor.object.ApiResult;

/**
 * 上传任务结束后的回调
 */
public interface DataUploadCallback {
	void uploadFinished(ApiResult result);
}
