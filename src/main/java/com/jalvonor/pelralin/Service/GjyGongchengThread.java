/*
 * Reuses GongchengThread's run, which posts the result to the handler, and only swaps the query so
 * the same customer id, wtbh and gcmc go to getGjyGongcheng.
 */
package com.jalvonor.pelralin.Service;

import android.os.Handler;

import com.jalvonor.object.ApiResult;
import com.jalvonor.service.ServiceFactory;

/**
 * 从服务器查询钢筋检测工程列表，结果（List&lt;Gongcheng&gt;，失败为 null）放在消息的 obj 中发给 handler
 */
public class GjyGongchengThread extends GongchengThread {

	public GjyGongchengThread(Handler handler, String customId, String wtbh, String gcmc) {
		super(handler, customId, wtbh, gcmc);
	}

	@Override
	protected ApiResult query(String customId, String wtbh, String gcmc) {
		return ServiceFactory.getDefaultRequestService().getGjyGongcheng(customId, wtbh, gcmc);
	}
}
