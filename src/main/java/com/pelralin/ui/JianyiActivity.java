/*
 * Collects a suggestion (title, phone, mail, content) and sends it through MainService's task
 * queue. init starts MainService from onCreate. Submit checks the fields in a fixed order, then
 * the network, and only then wraps a JianYi in a map under "jianyi" and queues it as a
 * TASK_UPJIANYI task. The activity is then added to MainService.allActivity. refresh takes an
 * action code in param[0]: -100 shows a failure toast and REFRESH_JIANYI a success toast.
 */
package com.pelralin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralin.logic.IActivity;
import com.pelralin.logic.MainService;
import com.pelralin.logic.Task;
import com.pelralin.model.JianYi;
import com.pelralin.util.DialogUtils;
import com.pelralin.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class JianyiActivity extends BaseActivity implements IActivity{
	
	/**
	 * Task type paired with the "jianyi" map when the suggestion is queued in MainService.
	 */
	private final static int TASK_UPJIANYI = 4;
	
	private EditText editTitle,editMail,editPhone,editNeirong;
	private Button btnSubmit,btnBack;
	
	/**
	 * Action code that refresh treats as a successful submission.
	 */
	public final static int REFRESH_JIANYI = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jianyi);
		MyApplicationExit.getInstance().addActivity(this);
		// The service is started before any view is bound, so it is already running by the time
		// the user can submit.
		init();
		editTitle = (EditText) this.findViewById(R.id.edit_title);
		editPhone = (EditText) this.findViewById(R.id.edit_phone);
		editMail = (EditText) this.findViewById(R.id.edit_mail);
		editNeirong = (EditText) this.findViewById(R.id.edit_neirong);
		
		btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JianyiActivity.this.finish();
			}
		});
		
		btnSubmit = (Button) this.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = editTitle.getText().toString();
				String phone = editPhone.getText().toString();
				String mail = editMail.getText().toString();
				String content = editNeirong.getText().toString();
				// The checks compare with "" exactly, so a field holding only spaces passes.
				if("".equals(title)){
					DialogUtils.showAlertDialog(JianyiActivity.this, "标题不能为空！");
					return;
				}
				// Either a mail address or a phone number is enough; only both empty is rejected.
				if("".equals(mail)&&"".equals(phone)){
					DialogUtils.showAlertDialog(JianyiActivity.this, "邮箱和手机不能同时为空！");
					return;
				}
				if("".equals(content)){
					DialogUtils.showAlertDialog(JianyiActivity.this, "内容不能为空！");
					return;
				}
				// The network is checked only after all field checks pass; without a connection
				// nothing is queued.
				if(!NetUtil.checkNet(JianyiActivity.this)){
					Toast.makeText(JianyiActivity.this, "无法连接网络，请检查您的网络设置", Toast.LENGTH_LONG).show();
					return ;
				}else{
					Map<String,Object> map = new HashMap<String, Object>();
					JianYi jy = new JianYi();
					jy.setContent(editNeirong.getText().toString());
					jy.setMail(editMail.getText().toString());
					jy.setPhone(editPhone.getText().toString());
					jy.setTitle(editTitle.getText().toString());
					map.put("jianyi", jy);
					MainService.newTask(new Task(TASK_UPJIANYI,map));
					// Added after the task is queued; every valid tap adds this activity to the
					// list again.
					MainService.allActivity.add(JianyiActivity.this);
				}
			}
		});
	}

	@Override
	public void init() {
		startService(new Intent(this, MainService.class));
	}

	/*
	 * 任务执行完成
	 * @see com.pelralin.logic.IActivity#refresh(java.lang.Object[])
	 */
	@Override
	public void refresh(Object... param) {
		// param[0] must be an Integer, or the cast throws; codes other than -100 and
		// REFRESH_JIANYI fall through the switch without any effect.
		int action = (Integer) param[0];
		switch(action){
		case -100:
			Toast.makeText(this, "建议提交失败！", 1000).show();
			break;
		case REFRESH_JIANYI:
			Toast.makeText(this, "建议提交成功！", Toast.LENGTH_LONG).show();
			break;
		}
	}

}
