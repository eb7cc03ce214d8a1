/*
 * Runs one project-list query off the main thread: run calls query, then sends the handler a
 * message whose obj is the result data on success or null on failure. Subclasses override only
 * query to pick the server call.
 */
package com.jalvonor.pelralin.Service;

import android.os.Handler;
import android.os.Message;

import com.jalvonor.object.ApiResult;
import com.jalvonor.service.ServiceFactory;

/**
 * 从服务器查询回弹工程列表，结果（List&lt;Gongcheng&gt;，失败为 null）放在消息的 obj 中发给 handler
 */
public class GongchengThread extends Thread {

	private final Handler handler;
	private final String customId;
	private final String wtbh;
	private final String gcmc;

	public GongchengThread(Handler handler, String customId, String wtbh, String gcmc) {
		this.handler = handler;
		this.customId = customId;
		this.wtbh = wtbh;
		this.gcmc = gcmc;
	}

	@Override
	public void run() {
		// query blocks this worker thread; only the finished message is posted to the handler's
		// thread.
		ApiResult result = query(customId, wtbh, gcmc);
		Message msg = handler.obtainMessage();
		// The receiver sees only obj, so a failure's msg text does not reach it.
		msg.obj = result.isSuccessful() ? result.getData() : null;
		handler.sendMessage(msg);
	}

	/** 查询本模块的工程 */
	protected ApiResult query(String customId, String wtbh, String gcmc) {
		return ServiceFactory.getDefaultRequestService().getGongcheng(customId, wtbh, gcmc);
	}
}
