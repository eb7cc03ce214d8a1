/*
 * Uploads the local component records for the given ids on a background thread while a loading
 * dialog is shown. Each record gets its measuring points loaded from the point table before it is
 * sent. On success its send flag is set to uploaded. The first failure ends the batch, and that
 * result decides the toast.
 */
package com.pelralin.lby;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvonor.object.ApiResult;
import com.jalvonor.object.LbyGoujianObject;
import com.jalvonor.service.ServiceFactory;
import com.pelralin.database.LbyCeDianDbManager;
import com.pelralin.database.LbyGoujianDbManager;
import com.pelralin.util.DialogUtils;

public class LbyGoujianUploadTask extends AsyncTask<Long, Integer, ApiResult> {

	private Dialog dialog = null;
	private Context context = null;

	public LbyGoujianUploadTask(Context context) {
		this.context = context;
	}

	@Override
	protected ApiResult doInBackground(Long... params) {
		ApiResult result = null;
		for (Long id : params) {
			LbyGoujianObject gj = LbyGoujianDbManager.getInstance().find(id);
			// The points are stored apart from the component, so they have to be attached here or
			// the upload would carry none.
			gj.setCd(LbyCeDianDbManager.getInstance().getByGoujianId(gj.getId()));
			result = ServiceFactory.getDefaultRequestService().uploadLbyGoujian(gj);
			if (result.isSuccessful()) {
				LbyGoujianDbManager.getInstance().updateFlag(String.valueOf(gj.getId()), LbyGoujianObject.FSBZ_YSC);
			} else {
				// Components after a failed one are never tried, while earlier ones stay flagged
				// as uploaded.
				break;
			}
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = DialogUtils.createLoadingDialog(context, "构件正在上传中...", false);
	}

	@Override
	protected void onPostExecute(ApiResult result) {
		super.onPostExecute(result);
		DialogUtils.closeDialog(dialog);
		if (result.isSuccessful()) {
			Toast.makeText(context, "上传成功", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
		}
	}
}
