/*
 * Reformats and limits a reading as it is typed, then recomputes the row average and the table
 * statistics. The EditText's tag must already hold an EditItems when the watcher is built, because
 * the constructor reads it. Each edit trims the field to four characters, adds or clears the
 * decimal point, and clamps the value to the curve's limits. It then writes the mean of edit1 to
 * edit3 into edit4, and htInf summarizes column 4 of the table.
 */
package com.pelralin.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TableRow;

import com.pelralin.util.UtilTool;

public class DialogTextWatcher implements TextWatcher{
    private EditText mEditText;
    private CharSequence temp;//变化后的文本
    private int selectionStart;//光标开始位置
    private int selectionEnd;//光标结束位置
    EditItems editItems;
    private int beforeCount=0;
    private boolean isGz=false;

    public DialogTextWatcher(EditText mEditText){
        this.mEditText=mEditText;
        editItems=(EditItems)this.mEditText.getTag();
        if(editItems.cqqx!=null&&"0851".equals(editItems.cqqx.getCode())){
            // Chosen by the curve code "0851"; it only changes how UtilTool.htzFormat formats the
            // averages.
            isGz=true;
        }
    }
    /**
     * 文本监听的三个接口行为
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Length before the edit, which lets afterTextChanged tell a deletion down to one
        // character apart from typing a first character.
        beforeCount=s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        temp = s;
        Log.i("beforeTextChanged", ""+beforeCount);
    }

    @Override
    public void afterTextChanged(Editable s) {

        // 设置保留两位小数
        selectionStart = mEditText.getSelectionStart();
        selectionEnd = mEditText.getSelectionEnd();

        // Example: "3.45" is kept, but typing a fifth character deletes the character before the
        // cursor and puts the cursor back.
        if (temp.length() > 4) {// 侧成2位小数位
            s.delete(selectionStart - 1, selectionEnd);
            int tempSelection = selectionStart;
            mEditText.setText(s);
            mEditText.setSelection(tempSelection);

        }
        if(temp.length()==1){
            Log.i("beforeTextChanged", "beforeCount:"+beforeCount);
            // Example: typing 3 into an empty field gives "3."; deleting from "3." leaves one
            // character after two, so the field is cleared.
            if(beforeCount==2){
                mEditText.setText("");
            }else
                s.append(".");
        }
        if(!"".equals(s.toString())){
            try {
                double editValue=Double.valueOf(s.toString());
                // Values outside the dmDown to dmUP range are replaced by the nearer limit;
                // unparsable text such as "." is ignored.
                if(editValue>editItems.getCqqx().getDmUP()){
                    mEditText.setText(editItems.getCqqx().getDmUP()+"");
                    mEditText.setSelection(4);
                }
                if(editValue<editItems.getCqqx().getDmDown()){
                    mEditText.setText(editItems.getCqqx().getDmDown()+"");
                    mEditText.setSelection(4);
                }
            }catch (Exception e){

            }
        }

        int i=0;
        Double t1=0.0;
        Double t2=0.0;
        Double t3=0.0;
        String val1=editItems.edit1.getText().toString();
        if(!"".equals(val1)&&!".".equals(val1)){
            i++;
            t1=Double.valueOf(val1);
        }
        String val2=editItems.edit2.getText().toString();
        if(!"".equals(val2)&&!".".equals(val2)){
            i++;
            t2=Double.valueOf(val2);
        }
        String val3=editItems.edit3.getText().toString();
        if(!"".equals(val3)&&!".".equals(val3)){
            i++;
            t3=Double.valueOf(val3);
        }
        // Blank fields and a lone "." are skipped. Example: 3.2, 3.6 and a blank give i = 2 and an
        // average of 3.4.
        if(i>0) {
            Double ht=(t1+t2+t3)/i;
            editItems.edit4.setText(UtilTool.htzFormat(ht,isGz));
        }else{
            editItems.edit4.setText("");
        }

        htInf();
    }

    private void htInf(){
        int xs=0;
        double jtmax=0;
        // Starting values chosen so that the first non-empty reading becomes both max and min.
        double jtmin=99999;
        double jz=0;
        // Starts at child 1, skipping child 0; each of those rows must hold an EditText at child
        // 4.
        for(int i=1;i<editItems.getLayoutTable().getChildCount();i++) {
            TableRow row = (TableRow)editItems.getLayoutTable().getChildAt(i);
            EditText htk=(EditText)row.getChildAt(4);
            if(!"".equals(htk.getText().toString())){
                Double t4=Double.valueOf(htk.getText().toString());
                if(t4>jtmax) jtmax=t4;
                if(t4<jtmin) jtmin=t4;
                jz+=t4;
                xs++;
            }
        }
        // The labels keep their old text when no row has a value. Example: 3.0, 3.4 and 3.8 give
        // mean 3.4, max 3.8 and spread 0.8.
        if(xs>0) {
            jz=jz/xs;
            editItems.textJz.setText(UtilTool.htzFormat(jz,isGz));
            editItems.textMax.setText(UtilTool.numFormat(jtmax));
            editItems.textJc.setText(UtilTool.numFormat(jtmax-jtmin));
        }
    }
}
