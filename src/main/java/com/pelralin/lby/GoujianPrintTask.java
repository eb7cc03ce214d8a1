/*
 * Formats one or more component records, with their measuring points, into a text block and sends
 * it to the activity's printer from a background thread while a dialog is shown. doInBackground
 * builds the whole text first, then calls init() on the printer and prints a title line and the
 * body.
 */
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
			String wtbh = "";
			for (int i = 0; i < params.length; i++) {
				LbyGoujianObject gj = params[i];
				// wtbh is overwritten on every pass, so the title shows the number from the last
				// component passed in.
				wtbh = gj.getWtbh();
				printData(gj, buff);
			}
			activity.getmPrinter().init();
			// 标题

			activity.getmPrinter().printText("委托编号："+wtbh+"\n");
			activity.getmPrinter().printText((buff.toString() + "\n\n\n"));
			// 空出三行
		} catch (Exception e) {
			// Errors are only printed; the result is null in every case, and onPostExecute just
			// closes the dialog.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends one component as a header block followed by one table row per measuring point,
	 * numbered from 1. For example, a first point with thickness 12, deviation 2 and relative
	 * deviation 5 that passes gives "1  12  2  5%  合格". When the component has no points, a single
	 * placeholder line is written in place of the rows.
	 */
	private void printData(LbyGoujianObject gj, StringBuffer builder) {
		builder.append("");
		builder.append("构件名称：");
		builder.append(gj.getGjmc());
		builder.append("\n");
		builder.append("设计厚度：");
		builder.append(gj.getSjhd());
		builder.append("mm");
		builder.append("  轴线部位：");
		builder.append(gj.getZxbw());
		builder.append("\n");
		builder.append("测点数：");
		builder.append(gj.getCds());
		builder.append("\n");

		builder.append("最大厚度：");
		builder.append(gj.getZdhd());
		builder.append("mm");
		builder.append("  最小厚度：");
		builder.append(gj.getZxhd());
		builder.append("mm");
		builder.append("  平均厚度：");
		builder.append(gj.getPjhd());
		builder.append("mm");
		builder.append("  合格率：");
		builder.append(gj.getHgl());
		builder.append("\n");
		builder.append("构件类型：");
		builder.append(gj.getGjlx());
		builder.append("\n");

		builder.append("检测时间：");
		builder.append(gj.getCjsj());
		builder.append("\n");

		builder.append("序号  厚度值  偏差  相对偏差  是否合格");

		builder.append("\n");
		if (gj.getCd() != null && gj.getCd().size() > 0) {
			int i = 1;
			for (LbyCeDianObject d : gj.getCd()) {

				builder.append(i + "  ");
				builder.append(d.getHd());
				builder.append("  ");
				builder.append(d.getPc());
				builder.append("  ");
				builder.append(d.getXdpc());
				builder.append("%  ");
				builder.append(d.getHg() == LbyCeDianObject.HG_YES ? "合格" : "不合格");

				i++;
				builder.append("\n");

			}
		} else {
			builder.append("无测区信息");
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
