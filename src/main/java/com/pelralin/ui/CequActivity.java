/*
 * Shows one member's test areas. It reads goujianId, jcjd and jcm from the intent, loads the
 * member, and adds one text row per CeiquObject to a simple list. If the member is not found, the
 * screen shows a toast and closes.
 */
package com.pelralin.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonor.object.CeiquObject;
import com.jalvonor.object.GoujianObject;
import com.pelralin.database.GoujianDbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个构件的测区数据：每个测区的回弹值、平均值、碳化深度和强度换算值
 */
public class CequActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityTitle = "测区数据";
		setContentView(R.layout.cequ);
		MyApplicationExit.getInstance().addActivity(this);

		// An absent id becomes 0. jcjd and jcm default to 4 and 1, which are indexes into the csjd
		// and jcm arrays.
		long goujianId = getIntent().getLongExtra("goujianId", 0L);
		int jcjd = getIntent().getIntExtra("jcjd", 4);
		int jcm = getIntent().getIntExtra("jcm", 1);
		GoujianObject goujian = GoujianDbManager.getInstance().getGoujianById(goujianId);
		if (goujian == null) {
			showToast("构件不存在");
			finish();
			return;
		}
		// An index outside either array shows an empty label instead of throwing.
		String[] csjd = getResources().getStringArray(R.array.csjd);
		String[] jcms = getResources().getStringArray(R.array.jcm);
		((TextView) findViewById(R.id.cequ_title)).setText(goujian.getWeituobianhao() + "  "
				+ goujian.getBianhao() + " " + goujian.getMingcheng() + "\n检测角度："
				+ (jcjd >= 0 && jcjd < csjd.length ? csjd[jcjd] : "") + "  检测面："
				+ (jcm >= 0 && jcm < jcms.length ? jcms[jcm] : ""));

		// 设置中“查看强度值”关闭时不显示强度
		boolean hideQiangdu = getSharedPreferences("sysset", Context.MODE_PRIVATE).getInt("ckqdz", 0) != 0;
		List<String> rows = new ArrayList<String>();
		List<CeiquObject> cequs = goujian.getCeiquObjects();
		for (int i = 0; i < cequs.size(); i++) {
			CeiquObject cequ = cequs.get(i);
			// Areas are numbered from 1, so the first row starts with 测区1：.
			StringBuilder sb = new StringBuilder("测区" + (i + 1) + "：");
			// Null readings print as "-", and each value is followed by a space; for example, 32,
			// null, 35 gives "32 - 35 ".
			for (Number n : cequ.getValue()) {
				sb.append(n == null ? "-" : n).append(' ');
			}
			sb.append("\n平均值：").append(cequ.getPingjunzhi());
			Double thsd = cequ.getPingjuntanhuashendu1();
			// A null carbonation depth also prints "-".
			sb.append("  碳化深度：").append(thsd == null ? "-" : thsd);
			// The preference reads 0 when absent, so strengths show by default; any nonzero value
			// hides them.
			if (!hideQiangdu) {
				sb.append("  强度换算值：").append(cequ.getQiangduzhi());
			}
			rows.add(sb.toString());
		}
		ListView listView = (ListView) findViewById(R.id.listView_main);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
