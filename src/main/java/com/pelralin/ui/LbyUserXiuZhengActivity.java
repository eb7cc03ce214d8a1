/*
 * Collects up to three rebound readings from a measuring device and pairs each with a reading the
 * user types in, then returns all six values to the calling activity. onCreate registers this
 * activity's handler with the shared upload thread, which then delivers live readings,
 * connection-state changes and reset requests to it. Each reading message updates the current
 * value dqhd and the running valid value yxhd and redraws the chart. The sample button copies dqhd
 * into the next empty device slot, and save checks the slots against the typed values before
 * finishing with RESULT_OK.
 */
package com.pelralin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvonor.service.BluetoothService;
import com.jalvonor.util.StringUtil;
import com.pelralin.lby.DataUploadThread;
import com.pelralin.lby.activity.LbyCaiyangActivity;
import com.pelralin.lby.activity.LbyChartView;
import com.pelralin.util.DialogUtils;

public class LbyUserXiuZhengActivity extends BaseActivity {

	@ViewInject(id=R.id.lbyChartView)
	private LbyChartView view = null;
	
	
	/**
	 * Holds at most one player at a time; startMediaPlayer releases the old one before creating
	 * another, and onDestroy releases the last.
	 */
	private MediaPlayer mMediaPlayer = null;// 铃声播放器
	
	@ViewInject(id=R.id.lby_button_bc)
	private Button bcButton = null;
	@ViewInject(id=R.id.lby_button_cy)
	private Button cyButton = null;
	
	
	@ViewInject(id=R.id.textView7)
	private TextView textView7 = null;
	@ViewInject(id=R.id.textView8)
	private TextView textView8 = null;
	@ViewInject(id=R.id.textView9)
	private TextView textView9 = null;
	
	
	/**
	 * Device values captured by caiyang; 0 marks a slot that has not been sampled yet.
	 */
	private int sbclz1 = 0;
	private int sbclz2 = 0;
	private int sbclz3 = 0;
	
	
	@ViewInject(id=R.id.editText1)
	private EditText editText1 = null;
	@ViewInject(id=R.id.editText2)
	private EditText editText2 = null;
	@ViewInject(id=R.id.editText3)
	private EditText editText3 = null;
	
	
	/**
	 * User-entered values parsed in save, sent back alongside the matching device values.
	 */
	private int sgclz1 = 0;
	private int sgclz2 = 0;
	private int sgclz3 = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lby_user_xiu_zheng_horizontal);
		// Without this registration no readings reach the handler, so dqhd stays 0 and the sample
		// button's state never changes.
		DataUploadThread.getThread().setHandler(handler);
		
	}
	
	
	
	/**
	 * 停止播放铃声，释放资源
	 */
	private void stopMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	/**
	 * 开始播放警告铃声
	 */
	private void startMediaPlayer(int raw_res_id) {
		try {
			// Releasing any previous player first keeps repeated alerts from leaking players.
			stopMediaPlayer();
			mMediaPlayer = MediaPlayer.create(LbyUserXiuZhengActivity.this,
					raw_res_id);
			mMediaPlayer.start();
		} catch (Exception e) {

		}
	}
	
	public void caiyang(View view){
		// Fills the first empty slot with the current reading. For example, with slot one holding
		// 300, the next press stores dqhd in slot two. Once all three are filled, further presses
		// do nothing.
		if(this.sbclz1 == 0){
			this.startMediaPlayer(R.raw.finish);
			this.sbclz1 =this.dqhd;
			this.textView7.setText(String.valueOf(this.dqhd));
		}else if(sbclz2 == 0){
			this.startMediaPlayer(R.raw.finish);
			this.sbclz2 =this.dqhd;
			this.textView8.setText(String.valueOf(this.dqhd));
		}else if(sbclz3 == 0){
			this.startMediaPlayer(R.raw.finish);
			this.sbclz3 =this.dqhd;
			this.textView9.setText(String.valueOf(this.dqhd));
		}
	}
	
	
	public void save(View view){
		// Point one is required: the typed value must be present and the device value must have
		// been sampled.
		if (StringUtil.isBlank(this.editText1.getText().toString())) {
			DialogUtils.showAlertDialog(this, "请输入测点一测量值！");
			editText1.requestFocus();
			return;
		}else{
			this.sgclz1 = Integer.parseInt(editText1.getText().toString());
			if (this.sbclz1==0) {
				DialogUtils.showAlertDialog(this, "请采样设备测量值一！");
				editText1.requestFocus();
				return;
			}
		}
		
		// Points two and three need a typed value only when their device value was sampled;
		// otherwise they stay 0 in the result.
		if(this.sbclz2 !=0){
			if (StringUtil.isBlank(this.editText2.getText().toString())) {
				DialogUtils.showAlertDialog(this, "请输入测点二测量值！");
				editText2.requestFocus();
				return;
			}else{
				this.sgclz2 = Integer.parseInt(editText2.getText().toString());
			}
		}
		if(this.sbclz3 != 0){
			if (StringUtil.isBlank(this.editText3.getText().toString())) {
				DialogUtils.showAlertDialog(this, "请输入测点三测量值！");
				editText3.requestFocus();
				return;
			}else{
				this.sgclz3 = Integer.parseInt(editText3.getText().toString());
			}
		}
		
		Intent reIntent=new Intent();	    				
		reIntent.putExtra("sbclz1", this.sbclz1);
		reIntent.putExtra("sbclz2", this.sbclz2);
		reIntent.putExtra("sbclz3", this.sbclz3);
		
		reIntent.putExtra("sgclz1", this.sgclz1);
		reIntent.putExtra("sgclz2", this.sgclz2);
		reIntent.putExtra("sgclz3", this.sgclz3);
		setResult(Activity.RESULT_OK, reIntent);
		finish();
		
	}
	
	
	
	/**
	 * Leaves without returning any data.
	 */
	public void quit(View view){
		this.setResult(Activity.RESULT_CANCELED);
		this.finish();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopMediaPlayer();
	}
	
	
	
	
	/**
	 * Lets the finish sound play once on reaching position_x 9; it is re-armed when a reading
	 * arrives at any other position.
	 */
	private boolean needNotification;
	/**
	 * 当前回弹
	 */
	private int dqhd;
	
	/**
	 * 有效回弹
	 */
	private int yxhd;
	
	
	
	private int position_x;
	private int position_y;
	
	private String message;
	
	private Dialog waitingDialog = null;
	

	
	/**
	 * Created on the thread that constructs the activity, so messages from the upload thread are
	 * handled there, where the views can be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LbyCaiyangActivity.MESSAGE_DATA: {
				// 当前、有效回弹
				Integer yx = null;
				// Fields missing from the bundle keep their previous values.
				dqhd = msg.getData().getInt("dqhd", dqhd);
				
				position_x=msg.getData().getInt("position_x", position_x);
				position_y=msg.getData().getInt("position_y", position_y);
				String dqhdStr;
				// An out-of-range reading shows a limit label and pushes yxhd to
				// Integer.MAX_VALUE, so the range check below resets it.
				if (dqhd > LbyCaiyangActivity.YXHD_MAX) {
					dqhdStr = ">950";
					yxhd = Integer.MAX_VALUE;
				} else if (dqhd < LbyCaiyangActivity.YXHD_MIN) {
					dqhdStr = "<40";
					yxhd = Integer.MAX_VALUE;
				} else {
					dqhdStr = String.valueOf(dqhd);
					// 已经是有效回弹，则与当前回弹比较，比较小的值为有效回弹
					if (yxhd > dqhd) {
						yxhd = dqhd;
					}
				}

				// 有效回弹 不在有效范围时不显示
				if (yxhd < LbyCaiyangActivity.YXHD_MIN || yxhd > LbyCaiyangActivity.YXHD_MAX) {
					yxhd = dqhd;
				} else {
					if (yxhd > dqhd) {
						yxhd = dqhd;
					}
					yx = yxhd;
				}
				// Sampling is allowed only while the valid value lies within [YXHD_MIN, YXHD_MAX].
				if (yxhd < LbyCaiyangActivity.YXHD_MIN || yxhd > LbyCaiyangActivity.YXHD_MAX) {
					cyButton.setEnabled(false);
				}
				else{
					cyButton.setEnabled(true);
				}
				

				view.setDqhdStr(dqhdStr);
				view.setYxhdStr(yx);
				view.setPosition_x(position_x);
				view.setPosition_y(position_y);
				view.setMessage(message);
				view.invalidate();

				// 提醒还有测区结束制图
				if (position_x == 9) {
					if (needNotification) {
						startMediaPlayer(R.raw.finish);
						needNotification = false;
					}
				} else {
					needNotification = true;
				}
				break;
			}
			case BluetoothService.MESSAGE_STATE_CHANGE: {
				// 连接状态变化
				if (msg.arg1 == BluetoothService.STATE_CONNECTING) {
					// The dialog is kept so the failed or connected state can close it.
					waitingDialog = DialogUtils.createLoadingDialog(
							LbyUserXiuZhengActivity.this, "正在连接...", false);
				} else if (msg.arg1 == BluetoothService.STATE_CONNECT_FAILED) {
					DialogUtils.closeDialog(waitingDialog);
					DialogUtils.showAlertDialog(LbyUserXiuZhengActivity.this,
							"连接失败!", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Dismissing the connection-failure alert closes the whole
									// screen.
									finish();
								}
							});
				} else if (msg.arg1 == BluetoothService.STATE_CONNECTED) {
					DialogUtils.closeDialog(waitingDialog);
				}
				break;
			}
			case LbyCaiyangActivity.MESSAGE_RESET: {
				// 清空图表数据
				view.setDqhdStr("--");
				view.setYxhdStr(null);
				view.setPosition_x(position_x);
				view.setPosition_y(position_y);
				view.setCdh(1);
				view.setMessage("");
				view.invalidate();
				
				break;
			}
			}	//switch (msg.what)

		}

	};

	
}
