/*
 * A clickable layout that works as a picker. init stores an array of choices and shows one of them
 * in the second child TextView, whose tag holds the chosen index. A tap opens a dialog that lists
 * all choices in a table. Picking a row writes its text and index back to that TextView and closes
 * the dialog. getXLName and getXLValue read the current text and index. init must run before any
 * method that uses xlValue, because xlValue is only assigned there.
 */
package com.pelralin.model;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelralin.ui.R;

public class XlLayout extends RelativeLayout implements View.OnClickListener{
	private TableLayout mTable;
	private String[]  datas;
	private AlertDialog alertDialog;
	private String xlTitle="";
	private TextView xlValue;
	public XlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 构造方法
	 * @param context
	 */
	public XlLayout(Context context) {
		super(context);
	}
	
	/**
	 * 构造方法
	 * @param context
	 */
	public XlLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 初始化xl
	 */
	public void init(String[] datas,int nowv,String xlTitle){
		this.xlTitle=xlTitle;
		this.datas=datas;
		// Child 1 must be a TextView, as the cast requires.
		xlValue=(TextView)this.getChildAt(1);
		if(datas!=null){
			// An out-of-range index falls back to the first entry: with 3 entries, nowv 5 shows
			// datas[0] and tag 0.
			if(datas.length>nowv){
				xlValue.setText(datas[nowv]);
				xlValue.setTag(nowv);
			}else{
				xlValue.setText(datas[0]);
				xlValue.setTag(0);
			}
		}else{
			// With no data the text is empty but the tag is still 0, so getXLValue returns 0.
			xlValue.setText("");
			xlValue.setTag(0);
		}
		this.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// The table is rebuilt on every tap; null datas gives an empty table. The current index's row
		// is highlighted, and each entry row is followed by a separator row.
		LayoutInflater layoutInflater=LayoutInflater.from(this.getContext());
		View dialogView=layoutInflater.inflate(R.layout.xl_table_info, (ViewGroup) findViewById(R.id.dialog_Layout));
		mTable=(TableLayout)dialogView.findViewById(R.id.xl_tableLayout_main);
		for(int i=0;datas!=null&&i<datas.length;i++){
			TableRow row=new TableRow(this.getContext());
			row.setGravity(Gravity.CENTER);
			TextView cell1=new TextView(this.getContext());
			cell1.setText(datas[i]);
			cell1.setTextColor(Color.BLACK);
			cell1.setTextSize(22);
			cell1.setPadding(0, 5, 0, 5);
			cell1.setGravity(Gravity.CENTER);					
			// The tag is compared as an Integer with the row index, so the current choice's row is
			// tinted.
			if(xlValue.getTag()!=null){
				if((Integer)xlValue.getTag()==i){
					row.setBackgroundColor(Color.parseColor("#BFEFFF"));
				}
			}
			// The row's index rides on its tag so the shared click code knows which entry was
			// picked.
			row.setTag(i);
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Picking stores the row's index and text, then closes the dialog. alertDialog is
					// assigned below, before any row can be tapped.
					xlValue.setTag(v.getTag());
					xlValue.setText(datas[(Integer)v.getTag()]);
			        
			    	alertDialog.cancel();
				}
			});
			row.addView(cell1);
			mTable.addView(row);

			 // The separator row holds a single view drawn with line_bg.
			 View fgx=new View(this.getContext());
			 fgx.setBackgroundResource(R.drawable.line_bg);
			 TableRow fgxRow=new TableRow(this.getContext());
			 fgxRow.addView(fgx);
			 mTable.addView(fgxRow);

		}
                
		// alertDialog is replaced on every tap, so each row listener closes the dialog that is
		// currently shown.
		alertDialog = new AlertDialog.Builder(this.getContext())  
                .setTitle(xlTitle)
                .setView(dialogView)
                .show(); 
		
	}

	public String[] getDatas() {
		return datas;
	}

	public void setDatas(String[] datas) {
		this.datas = datas;
	}
	
	public String getXLName(){
		return xlValue.getText().toString();
	}
	
	public int getXLValue(){
		// Unboxes the tag, which init always sets to an Integer.
		return (Integer)xlValue.getTag();
	}
	
	public void setXLValue(int nowv){
		// An index past the end is ignored and the current choice is kept, unlike init, which
		// falls back to entry 0.
		if(datas.length>nowv){
			xlValue.setText(datas[nowv]);
			xlValue.setTag(nowv);
		}
	}

	public String getXlTitle() {
		return xlTitle;
	}

	public void setXlTitle(String xlTitle) {
		this.xlTitle = xlTitle;
	}
	
	public void setOnTextChange(TextWatcher tw){
		// The watcher fires on later text changes, which come from picks and setXLValue.
		xlValue.addTextChangedListener(tw);
	}

}
