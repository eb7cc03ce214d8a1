/*
 * Shows a form for creating or editing one curve record and saving it through CqqxDbManager. When
 * the launching intent carries oper "edit", initValues loads the record by its id, remembers that
 * id in mId and copies every value into the form. The save button first rejects an empty name,
 * then uses checkInfo to reject empty numeric fields. It then reads the two radio groups' tags as
 * integer codes, fills a QuxianObject and either updates the loaded record or saves a new one.
 * Finally it shows a success dialog that returns RESULT_OK and closes the screen.
 */
package com.pelralin.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvonor.object.QuxianObject;
import com.pelralin.database.CqqxDbManager;

public class CqqxSetAddActivity extends BaseActivity {
	private LinearLayout layoutGsjs;
	private Button btnSave;
	private EditText editTextName;
	private EditText editText_scdm;
	private EditText editText_bzmc;
	private EditText editText_bzbh;
	private RadioGroup groupHgfc;
	private RadioGroup groupThxz;
	private EditText editA;
	private EditText editB;
	private EditText editK;
	private EditText editC;
	private EditText editFcuMax;
	private EditText editFcuMin;
	private EditText editDmMax;
	private EditText editDmMin;
	private CheckBox checkBoxBsqx;
	private CheckBox checkBoxsfxz;
	private Long mId=null;
	/**
	 * Created on the first save click, before validation runs, and reused by any later click on
	 * the same screen.
	 */
	private QuxianObject cqqx = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cqqx_set_add);
        MyApplicationExit.getInstance().addActivity(this);
        layoutGsjs = (LinearLayout)findViewById(R.id.linearLayout_gsjs);
        btnSave = (Button)findViewById(R.id.btn_save);
        //曲线名称
        editTextName = (EditText)findViewById(R.id.editText_name);
        //生产代码
        editText_scdm = (EditText)findViewById(R.id.editText_scdm);
        //标准名称
        editText_bzmc= (EditText)findViewById(R.id.editText_bzmc);
        //标准编号
        editText_bzbh = (EditText)findViewById(R.id.editText_bzbh);
        //回归方程
        groupHgfc = (RadioGroup)findViewById(R.id.radioGroup);
        //碳化修正
        groupThxz = (RadioGroup)findViewById(R.id.radioGroup1);
        editA = (EditText)findViewById(R.id.editTextA);
        editB = (EditText)findViewById(R.id.editTextB);
        editK = (EditText)findViewById(R.id.editTextK);
        editC = (EditText)findViewById(R.id.editTextC);
        editFcuMax = (EditText)findViewById(R.id.editTextFcuMax);
        editFcuMin = (EditText)findViewById(R.id.editTextFcuMin);
        editDmMax = (EditText)findViewById(R.id.editTextDmMax);
        editDmMin = (EditText)findViewById(R.id.editTextDmMin);
        checkBoxBsqx = (CheckBox)findViewById(R.id.checkBox1);
        checkBoxsfxz = (CheckBox)findViewById(R.id.checkBoxsfxz);
        Intent intent = getIntent();
        String oper = intent.getStringExtra("oper");
        // Only the exact extra "edit" loads a record, and any other or missing value leaves an
        // empty form. This call must come after every findViewById above, because initValues
        // writes into those views.
        if("edit".equals(oper)){
        	// The id arrives as text and initValues parses it with Long.parseLong.
        	String id = intent.getStringExtra("id");
        	initValues(id);
        }
		btnSave.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View v) {
				
				Log.i("btnSave", "btnSave---");
				if(cqqx==null){
					cqqx=new QuxianObject();
				}
				String quxiangmingcheng = editTextName.getText().toString();
				// Only an exactly empty name is rejected, so a name made of spaces passes.
				if("".equals(quxiangmingcheng)){
					showAlertDialog("曲线名称不能为空！");
					return;
				}
				// checkInfo has already shown its own dialog when it returns true, so the handler
				// only stops here.
				if(checkInfo()){
					return;
				}
				// Each radio button's tag is a numeric string. For example, tag "2" stores 2,
				// which initValues maps back to radioButton_h2.
				RadioButton hg = (RadioButton)findViewById(groupHgfc.getCheckedRadioButtonId());
				String hgong = (String)hg.getTag();
				cqqx.setHuiguifangcheng(Integer.parseInt(hgong));
				
				RadioButton th = (RadioButton)findViewById(groupThxz.getCheckedRadioButtonId());
				String tanhua = (String)th.getTag();
				cqqx.setTanhuaxiuzheng(Integer.parseInt(tanhua));
				
				cqqx.setQuxiangmingcheng(quxiangmingcheng);//曲线名称
				cqqx.setCode(editText_scdm.getText().toString());//生产代码
				cqqx.setBzmc(editText_bzmc.getText().toString());//标准名称
				cqqx.setBzbh(editText_bzbh.getText().toString());//标准编号
				// The four coefficients are parsed as doubles and the four limits as integers, so
				// a limit typed as 40 is accepted, while 40.0 makes Integer.valueOf throw.
				cqqx.setA(Double.valueOf(editA.getText().toString()));
				cqqx.setB(Double.valueOf(editB.getText().toString()));
				cqqx.setC(Double.valueOf(editC.getText().toString()));
				cqqx.setK(Double.valueOf(editK.getText().toString()));
				cqqx.setFcuUP(Integer.valueOf(editFcuMax.getText().toString()));
				cqqx.setFcuDown(Integer.valueOf(editFcuMin.getText().toString()));
				cqqx.setDmUP(Integer.valueOf(editDmMax.getText().toString()));
				cqqx.setDmDown(Integer.valueOf(editDmMin.getText().toString()));
				cqqx.setBensong(checkBoxBsqx.isChecked());
				cqqx.setXiuzheng(checkBoxsfxz.isChecked());
				// mId is set only by initValues, so an edited record is updated and any other form
				// is saved as a new row.
				if(mId!=null){
					cqqx.setId(mId);
					CqqxDbManager.getInstance().update(cqqx);
				}else{
					CqqxDbManager.getInstance().save(cqqx);
				}
				// Pressing OK sets RESULT_OK and finishes, so the calling screen receives a result
				// only after a save.
				new AlertDialog.Builder(CqqxSetAddActivity.this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("回弹仪")
				.setMessage("保存成功！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				}).show();
			}
		});
    }
    /**
     * Returns true when input is invalid. Fields are checked in the fixed order a, b, c, K, Fcu
     * lower, Fcu upper, Dm lower, Dm upper, and checking stops at the first empty one, so only one
     * dialog appears at a time.
     */
    private boolean checkInfo(){
    	if(checkIsNull(editA, "a")){
    		return true;
    	}
    	if(checkIsNull(editB, "b")){
    		return true;
    	}
    	if(checkIsNull(editC, "c")){
    		return true;
    	}
    	if(checkIsNull(editK, "K")){
    		return true;
    	}
    	if(checkIsNull(editFcuMin, "Fcu下限")){
    		return true;
    	}
    	if(checkIsNull(editFcuMax, "Fcu上限")){
    		return true;
    	}
    	if(checkIsNull(editDmMin, "Dm下限")){
    		return true;
    	}
    	if(checkIsNull(editDmMax, "Dm上限")){
    		return true;
    	}
    	return false;
    }
    /**
     * Returns true and shows the label followed by "不能为空！" only when the text is exactly empty.
     */
    private boolean checkIsNull(EditText ed,String vname){
    	if("".equals(ed.getText().toString())){
    		showAlertDialog(vname+"不能为空！");
			return true;
    	}
    	return false;
    }
    /**
     * Unlike the success dialog, pressing OK here sets RESULT_OK but does not finish, so the user
     * stays on the form to correct it.
     */
    public void showAlertDialog(String msg) {
		new AlertDialog.Builder(CqqxSetAddActivity.this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle("回弹仪")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
					}
				}).show();
	}
    @Override
	protected void onRestart() {
		super.onRestart();
	}
    /**
     * Fills the form from the stored record and sets mId, so the next save updates that row
     * instead of inserting a new one.
     */
    private void initValues(String id){
    	QuxianObject cq = CqqxDbManager.getInstance().getEntityById(Long.parseLong(id));
    	mId = cq.getId();
    	editTextName.setText(cq.getQuxiangmingcheng());
    	editText_scdm.setText(cq.getCode());
    	editText_bzmc.setText(cq.getBzmc());
    	editText_bzbh.setText(cq.getBzbh());
    	// layoutGsjs is made visible only on this edit path.
    	layoutGsjs.setVisibility(View.VISIBLE);
    	// A stored value of 0, 1 or 2 selects the matching button. Any other value leaves the
    	// group's layout default checked.
    	if(cq.getHuiguifangcheng()==0){
    		groupHgfc.check(R.id.radioButton_h0);
    	}else if(cq.getHuiguifangcheng()==1){
    		groupHgfc.check(R.id.radioButton_h1);
    	}	else if(cq.getHuiguifangcheng()==2){
    		groupHgfc.check(R.id.radioButton_h2);
    	}
    	if(cq.getTanhuaxiuzheng()==0){
    		groupThxz.check(R.id.radioButton_t0);
    	}else if(cq.getTanhuaxiuzheng()==1){
    		groupThxz.check(R.id.radioButton_t1);
    	}
    	// Numbers are written with String.valueOf. For example, a coefficient of 1.0 shows as
    	// "1.0", which Double.valueOf reads back unchanged on save.
    	editA.setText(String.valueOf(cq.getA()));
    	editB.setText(String.valueOf(cq.getB()));
    	editK.setText(String.valueOf(cq.getK()));
    	editC.setText(String.valueOf(cq.getC()));
    	editFcuMax.setText(String.valueOf(cq.getFcuUP()));
    	editFcuMin.setText(String.valueOf(cq.getFcuDown()));
    	editDmMax.setText(String.valueOf(cq.getDmUP()));
    	editDmMin.setText(String.valueOf(cq.getDmDown()));
    	checkBoxBsqx.setChecked(cq.isBensong());
    	checkBoxsfxz.setChecked(cq.isXiuzheng());
    }
}
