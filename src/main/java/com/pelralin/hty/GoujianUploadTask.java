/*
 * Uploads records in the background while a loading dialog is shown, then hands the outcome to a
 * callback or shows it as a toast. A record already flagged as sent is skipped with a failure
 * result. Each accepted record is flagged 1 in memory and in the database, and the first rejection
 * stops the batch.
 */
package com.pelralin.hty;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.jalvonor.object.ApiResult;
import com.jalvonor.object.GoujianObject;
import com.jalvonor.service.ServiceFactory;
import com.pelralin.app.LRAppApplication;
import com.pelralin.database.GoujianDbManager;
import com.pelralin.task.DataUploadCallback;
import com.pelralin.util.DialogUtils;

public class GoujianUploadTask extends
		AsyncTask<GoujianObject, Integer, ApiResult> {

	private Dialog dialog = null;
	private Activity activity = null;
	private DataUploadCallback callback;

	public GoujianUploadTask(Activity activity) {
		this.activity = activity;
	}

	public GoujianUploadTask(Activity activity, DataUploadCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected ApiResult doInBackground(GoujianObject... objects) {
		ApiResult result = null;
		for (GoujianObject object : objects) {
			if (object.getFsbz() == 1) {
				// The loop goes on, so a later upload overwrites this result; it survives only
				// when this is the last object.
				result = ApiResult.failedResult("构件已上传，请勿重复操作!");
				continue;
			}
			// uploadGoujian puts the server's picture paths on the object; they stay only when the
			// record is accepted, so a retry sends the local pictures again.
			String[] photos = {object.getPhotoPath1(), object.getPhotoPath2(), object.getPhotoPath3()};
			result = ServiceFactory.getDefaultRequestService().uploadGoujian(
					object);
			if (!result.isSuccessful()) {
				object.setPhotoPath1(photos[0]);
				object.setPhotoPath2(photos[1]);
				object.setPhotoPath3(photos[2]);
				// Stops at the first failure and leaves later records unsent and unflagged.
				break;
			}
			object.setFsbz(1);
			GoujianDbManager.getInstance().updateFlag(object.getId().toString(), 1);
		}
		// Result of the last object processed; null when no objects were passed.
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = DialogUtils.createLoadingDialog(activity, "构件正在上传中...");
	}

	@Override
	protected void onPostExecute(ApiResult result) {
		super.onPostExecute(result);

		DialogUtils.closeDialog(dialog);
		// With a callback set, the callback alone handles the result and no toast is shown.
		if(callback != null)
			callback.uploadFinished(result);
		else if(result.isSuccessful()){
			LRAppApplication.showToast("上传成功");
		}else{
			LRAppApplication.showToast(result.getMsg());
		}
	}
}
