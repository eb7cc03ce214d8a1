/*
 * Edits the default test settings kept in the private SharedPreferences file "sysset". onCreate
 * reads each stored key to fill the text fields and the XlLayout selectors. It loads every curve
 * from CqqxDbManager into listCqqx to fill the detection-basis selector, turning the stored curve
 * id back into a list position. Choosing a curve reformats the carbonation-depth field and forces
 * or frees the pumping selector. Saving writes every value back under the same keys, commits, and
 * closes with RESULT_OK. listCqqx and selectedCqqx are shared by onCreate, the listeners and the
 * save handler, so loadJcyj must run before any of them reads a curve.
 */
package com.pelralin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.jalvonor.object.QuxianObject;
import com.pelralin.database.CqqxDbManager;
import com.pelralin.model.Content;
import com.pelralin.model.ThsdTextWatcher;
import com.pelralin.model.XlLayout;
import com.pelralin.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

public class DefaultSetActivity extends BaseActivity{
	private Button saveBut;//保存按钮
	private EditText testNum;// 测试次数
	private EditText editThsd;//碳化深度
	private EditText editGjbw;//构件部位
	
	private XlLayout jcmLayout;// 检测面
	private XlLayout jcjdLayout;// 检测角度
	private XlLayout bsfsLayout;// 泵送方式
	private XlLayout csLayout;
	private XlLayout ccLayout;
	private XlLayout tjfsLayout;// 弹击方式
	private XlLayout sjqdLayout;// 设计强度
	private XlLayout jcyjLayout;// 检测依据
	
	/**
	 * loadJcyj replaces this list. Its order matches jcyjLayout's items, which is how a selector
	 * position is turned back into a curve.
	 */
	private List<QuxianObject> listCqqx = new ArrayList<QuxianObject>();
	private ArrayAdapter<String> mAdapter;
	
	/**
	 * Written by the matching loop, by the selector's text watcher and at the end of onCreate.
	 * Read by the depth field's focus handler.
	 */
	QuxianObject selectedCqqx = null;//检测依据
	
	View.OnClickListener saveListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The keys written here are the ones onCreate reads back, each with its own default.
			SharedPreferences preference = getSharedPreferences("sysset",MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("P_TEST_NUM", testNum.getText().toString());
			editor.putInt("P_JCM", jcmLayout.getXLValue());
			editor.putInt("P_JCJD", jcjdLayout.getXLValue());
			editor.putInt("P_BSFS", bsfsLayout.getXLValue());
			editor.putInt("P_CSD", csLayout.getXLValue());
			editor.putInt("P_CCD", ccLayout.getXLValue());
			editor.putInt("P_SJQD", sjqdLayout.getXLValue());
			editor.putInt("P_TJFS", tjfsLayout.getXLValue());
			editor.putString("P_THSD", editThsd.getText().toString());
			editor.putString("P_GJBW", editGjbw.getText().toString());
			// The detection basis is stored as the curve's database id, not its list position.
			// onCreate maps it back to a position. With no curves the stored one is kept.
			if (!listCqqx.isEmpty()) {
				Long cqqxId = listCqqx.get(jcyjLayout.getXLValue()).getId();
				editor.putLong("P_JCYJ", cqqxId);//检测依据
			}
			// commit writes synchronously, so the values are stored before the dialog that closes
			// the screen appears.
			editor.commit();
			showAlertDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_set);
		SharedPreferences preference = getSharedPreferences("sysset",MODE_PRIVATE);
		MyApplicationExit.getInstance().addActivity(this);
		testNum = (EditText) findViewById(R.id.editText1);
		// Shows "1" when nothing has been saved yet.
		testNum.setText(preference.getString("P_TEST_NUM", "1"));//默认测试次数
		testNum.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				// Caps the count at 20. Typing "25" is replaced by "20", and that setText calls
				// this method again, which sees 20 and stops. Parsing as double means "20.5" is
				// capped too.
				String testStr = testNum.getText().toString();
				if(!"".equals(testStr)){
					double dnum = Double.valueOf(testStr);
					if(dnum>20){
			            testNum.setText("20");        		
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		// Applies the same cap of 20 whenever the field gains or loses focus.
		testNum.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String testStr = testNum.getText().toString();
				if(!"".equals(testStr)){
					double dnum = Double.valueOf(testStr);
					if(dnum>20){
			            testNum.setText("20");        		
					}
				}
			}
			
		});
		// Each selector starts at its stored position, defaulting to 0, the first item.
		int jcm = preference.getInt("P_JCM", 0);
		jcmLayout = (XlLayout) findViewById(R.id.jcm_layout);
		jcmLayout.init(getResources().getStringArray(R.array.jcm), jcm, "检测面");
		
		int jcjd = preference.getInt("P_JCJD", 0);
		jcjdLayout = (XlLayout) findViewById(R.id.jcjd_layout);
		jcjdLayout.init(getResources().getStringArray(R.array.csjd), jcjd, "检测角度");
		
		int bsfs = preference.getInt("P_BSFS", 0);
		bsfsLayout = (XlLayout) findViewById(R.id.bsfs_layout);
		bsfsLayout.init(getResources().getStringArray(R.array.bsfs), bsfs, "泵送方式");
		
		int cs = preference.getInt("P_CSD", 0);
		csLayout = (XlLayout) findViewById(R.id.cs_layout);
		csLayout.init(getResources().getStringArray(R.array.csd), cs, "检测环境");
		
		int ccd = preference.getInt("P_CCD", 0);
		ccLayout = (XlLayout) findViewById(R.id.cc_layout);
		ccLayout.init(getResources().getStringArray(R.array.ccd), ccd, "检测环境");
		
		int tjfs = preference.getInt("P_TJFS", 0);
		tjfsLayout = (XlLayout) findViewById(R.id.tjfs_layout);
		tjfsLayout.init(getResources().getStringArray(R.array.tjfs), tjfs, "弹击方式");
		
		int sjqd = preference.getInt("P_SJQD", 0);
		sjqdLayout = (XlLayout) findViewById(R.id.sjqd_layout);
		sjqdLayout.init(getResources().getStringArray(R.array.sjqd), sjqd, "设计强度");
		
		// Stays 0 when no curve has the stored id, so the first curve is shown.
		int jcyjval = 0;
		// The stored value is boxed so that equals compares it with getId by value. For example, a
		// stored 7 matches the curve whose id is 7.
		Long jcyj = preference.getLong("P_JCYJ", 0L);//检测依据
		// Must run before the loop below, because it fills listCqqx.
		String[] jcyjArr = loadJcyj();
		for(int i=0;i<listCqqx.size();i++){
			selectedCqqx = listCqqx.get(i);
			if(jcyj.equals(selectedCqqx.getId())){
				jcyjval = i;
				// A pumped curve forces the pumping selector to position 1 and locks it.
				if(selectedCqqx.isBensong()){
					bsfsLayout.setXLValue(1);
					bsfsLayout.setClickable(false);
				}
				break;
			}  
		}
		editThsd = (EditText)findViewById(R.id.editText_thsd);
		jcyjLayout = (XlLayout) findViewById(R.id.jcyj_layout);
		jcyjLayout.init(jcyjArr, jcyjval, "检测依据");
		jcyjLayout.setOnTextChange(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			public void afterTextChanged(Editable s) {
				// selectedCqqx tracks the selected curve so the focus handler below formats with the
				// same rule.
				QuxianObject qx=listCqqx.get(jcyjLayout.getXLValue());
				selectedCqqx=qx;
				
				// Stores the curve as the field's tag, the same way onCreate does for the initial
				// curve.
				editThsd.setTag(qx);
				
				boolean isHuigui ;
				String th = null;
				// For a curve whose code is "0851", the field is reset to 1.0 and formatted with
				// isHuigui true. For any other curve, the current text is reformatted with
				// isHuigui false.
				if(selectedCqqx!=null && "0851".equals(selectedCqqx.getCode())){
					isHuigui = true;
					th = "1.0";
				}else{
					th = editThsd.getText().toString();
					isHuigui = false;
				}
				// Empty text or a lone point is skipped, because Double.valueOf cannot parse
				// either.
				if(th!=null && !"".equals(th) && !".".equals(th)){
					editThsd.setText(UtilTool.htzFormat(Double.valueOf(th), isHuigui));
				}
				// Switching to a non-pumped curve resets the pumping selector to 0 and unlocks it,
				// so any earlier choice there is replaced.
				if(qx.isBensong()){
					bsfsLayout.setXLValue(1);
					bsfsLayout.setClickable(false);
				}else{
					bsfsLayout.setXLValue(0);
					bsfsLayout.setClickable(true);
				}
			}
		});
		
		
		editThsd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// The saved depth is restored before ThsdTextWatcher is attached, so this setText does not
		// pass through that watcher.
		String ths = preference.getString("P_THSD", "");
		if(!"".equals(ths)){
			editThsd.setText(ths);
		}
		// selectedCqqx is the curve the selector shows: the matched one, the first when none matched,
		// or null when the list is empty.
		selectedCqqx = listCqqx.isEmpty() ? null : listCqqx.get(jcyjval);
		editThsd.setTag(selectedCqqx);
		editThsd.addTextChangedListener(new ThsdTextWatcher(editThsd));
		editThsd.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			// Runs both when the field gains focus and when it loses it.
			public void onFocusChange(View v, boolean hasFocus) {
				boolean isHuigui = false;
				if(selectedCqqx!=null && "0851".equals(selectedCqqx.getCode())){
					isHuigui = true;
				}
				String ths = editThsd.getText().toString();
				// A lone point is left as typed.
				if(!"".equals(ths) && !".".equals(ths)){
					editThsd.setText(UtilTool.htzFormat(Double.valueOf(ths), isHuigui));
				}
			}
			
		});
		editGjbw = (EditText)findViewById(R.id.editText_gjbw);
		String gjbw = preference.getString("P_GJBW", "");
		if(!"".equals(gjbw)){
			editGjbw.setText(gjbw);
		}
		
		saveBut = (Button) findViewById(R.id.button_save);
		saveBut.setOnClickListener(saveListener);
		
	}

	/**
	 * Pressing OK returns RESULT_OK and closes the settings screen.
	 */
	public void showAlertDialog() {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("回弹仪")
				.setMessage("保存成功！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				}).show();
	}
	/**
	 * Fills listCqqx from findAll and returns the curve names in the same order. With no curves it
	 * returns a single empty label, so the selector still has one item.
	 */
	private String[] loadJcyj() {
		listCqqx = CqqxDbManager.getInstance().findAll();
		String[] itemStr = null;
		if (listCqqx == null || listCqqx.isEmpty()) {
			itemStr = new String[1];
			itemStr[0] = "";
		} else {
			itemStr = new String[listCqqx.size()];
			for(int i=0;i<listCqqx.size();i++){
				QuxianObject q = listCqqx.get(i);
				Content cc = new Content();
				cc.setTitle(q.getQuxiangmingcheng());
				cc.setId(String.valueOf(q.getId()));
				itemStr[i] = q.getQuxiangmingcheng(); 
			}
			
		}
		return itemStr;
	}
}
