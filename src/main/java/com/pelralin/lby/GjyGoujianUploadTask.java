/*
 * Uploads the stored records whose ids are passed in, one after another, on a background thread
 * while a loading dialog is shown. After each successful upload the record's send flag is set to
 * uploaded in the local database. The first failed upload stops the batch, and its result drives
 * the toast.
 */
package com.pelralin.lby;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalvonor.object.ApiResult;
import com.jalvonor.object.GjyGoujianObject;
import com.jalvonor.service.ServiceFactory;
import com.pelralin.database.GjyGoujianDbManager;
import com.pelralin.util.DialogUtils;

public class GjyGoujianUploadTask extends AsyncTask<Long, Integer, ApiResult> {

	private Dialog dialog = null;
	private Context context = null;

	public GjyGoujianUploadTask(Context context) {
		this.context = context;
	}

	@Override
	protected ApiResult doInBackground(Long... params) {
		ApiResult r = null;
	
		// Records uploaded before a failure keep their uploaded flag, so a retry with the same ids
		// sends them again.
		for (Long id : params) {
			GjyGoujianObject og = GjyGoujianDbManager.getInstance().find(id);
			r = ServiceFactory.getDefaultRequestService().uploadGjyGoujian(og);
			if(r.isSuccessful()){
				GjyGoujianDbManager.getInstance().updateFlag(String.valueOf(og.getId()), GjyGoujianObject.FSBZ_YSC);
			}else{
				break;
			}
		}
		return r;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = DialogUtils.createLoadingDialog(context, "构件正在上传...", false);
	}

	@Override
	protected void onPostExecute(ApiResult result) {
		super.onPostExecute(result);
		DialogUtils.closeDialog(dialog);
		if(result.isSuccessful()){
			Toast.makeText(context, "上传成功",Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(context, result.getMsg(),Toast.LENGTH_LONG).show();
		}
	}
}
