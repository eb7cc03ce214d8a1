package com.pelralin.lby;

import android.app.Dialog;
import android.os.AsyncTask;

import com.jalvonor.object.LbyCeDianObject;
import com.jalvonor.object.LbyGoujianObject;
import com.pelralin.lby.activity.LbyGoujianViewActivity;
import com.pelralin.util.DialogUtils;

public class GoujianPrintTask extends AsyncTask<LbyGoujianObject, Integer, Boolean> {

	private Dialog dialog;
	private LbyGoujianViewActivity activity;

	public GoujianPrintTask(LbyGoujianViewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(LbyGoujianObject... params) {
		try {

			StringBuffer buff = new StringBuffer();
			String data = "";
			for (int i = 0; i < params.length; i++) {
				LbyGoujianObject gj = params[i];
				data = gj.getWtbh();
				printData(gj, buff);
			}
			activity.getmPrinter().init();
			// 标题

			activity.getmPrinter().printText(""+data+"");
			activity.getmPrinter().printText((buff.toString() + "\n\n\n"));
			// 空出三行
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void printData(LbyGoujianObject gj, StringBuffer builder) {
		builder.append("");
		builder.append("");
		builder.append(gj.getGjmc());
		builder.append("\n");
		builder.append("");
		builder.append(gj.getSjhd());
		builder.append("");
		builder.append("");
		builder.append(gj.getZxbw());
		builder.append("\n");
		builder.append("");
		builder.append(gj.getCds());
		builder.append("\n");

		builder.append("");
		builder.append(gj.getZdhd());
		builder.append("");
		builder.append("");
		builder.append(gj.getZxhd());
		builder.append("");
		builder.append("");
		builder.append(gj.getPjhd());
		builder.append("");
		builder.append("");
		builder.append(gj.getHgl());
		builder.append("\n");
		builder.append("");
		builder.append(gj.getGjlx());
		builder.append("\n");

		builder.append("");
		builder.append(gj.getCjsj());
		builder.append("\n");

		builder.append("");

		builder.append("\n");
		if (gj.getCd() != null && gj.getCd().size() > 0) {
			int i = 1;
			for (LbyCeDianObject d : gj.getCd()) {

				builder.append(i + "");
				builder.append(d.getHd());
				builder.append("");
				builder.append(d.getPc());
				builder.append("");
				builder.append(d.getXdpc());
				builder.append("");
				builder.append(d.getHg() == 0 ? "" : "");

				i++;
				builder.append("\n");

			}
		} else {
			builder.append("");
		}
		builder.append("");

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = DialogUtils.createLoadingDialog(activity, "", false);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		DialogUtils.closeDialog(dialog);

	}
}
