/*
 * Draws up to 16 rebound readings in a 4x4 grid inside a white box with a rounded blue border, and
 * keeps a cursor, htzNum, for entering readings digit by digit. setHtz writes at the cursor and
 * advances it only once a value has two digits. deleteHtz clears the last nonzero cell, and reset
 * replaces the whole array. Only the reset methods call invalidate, so redrawing after setHtz or
 * the delete methods is left to the caller.
 */
package com.pelralin.hty.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelralin.ui.R;
import com.pelralin.util.UIUtil;

/**
 * 以4x4表格显示16个回弹值
 *
 */
public class HtyChartView extends View {
	@SuppressWarnings("unused")
	private final static String TAG = HtyChartView.class.getSimpleName();
	
	private String message = null;
	
	private int blueColor = 0;
	
	private int whiteColor = 0;
	
	private RectF rectF = new RectF();
	
	private Rect textBounds = new Rect();
	
	private Paint paint = new Paint();
	
	/**
	 * One slot per grid cell in row-major order; 0 marks an empty cell.
	 */
	private int[] htzs = new int[16];
	
	/**
	 * Index of the cell being entered. For example, setHtz(3) stores 3 at index 0 without moving
	 * the cursor; setHtz(35) then overwrites it and moves the cursor to 1.
	 */
	private int htzNum = 0;
	
	private float textSize = 0;
	
	private String gcmc;
	
	private String wtbh;
	
	
	public HtyChartView(Context context) {
		super(context);
	}
	
	public HtyChartView(Context context,AttributeSet attrs){
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LbyChartView);
		array.recycle();
		blueColor = getContext().getResources().getColor(R.color.blue);
		whiteColor = getContext().getResources().getColor(R.color.white);
		gcmc = "";
		wtbh = "";
		// The text size is 30dp converted to pixels once, so it does not scale with the view.
		textSize = UIUtil.dp2px(getContext(), 30f);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int half_width = width/2;
		int half_height = height/2;
		
		//画白色背景
		paint.setColor(whiteColor);
		paint.setStyle(Paint.Style.FILL);
		rectF.set(0, 0, width, height);
		canvas.drawRect(rectF, paint);
		
		//画蓝色边框
		paint.setColor(blueColor);
		paint.setStyle(Paint.Style.STROKE);
		
		// Each cell is a quarter of the view; at 500x500, deltaX and deltaY are both 125.
		int deltaY = height/4;
		int deltaX = width/4;
		
		paint.setStrokeWidth(12);
		canvas.drawRoundRect(rectF, 20, 20, paint);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1f);
		//画3条横线
		canvas.drawLine(0, deltaY, width, deltaY, paint);
		canvas.drawLine(0, 2*deltaY, width, 2*deltaY, paint);
		canvas.drawLine(0, 3*deltaY, width, 3*deltaY, paint);
		
		paint.setTextSize(textSize);
		//绘制16个数字
		for (int i = 0; i < htzs.length; i++) {
			float x,y;
			String text = null;
			// 0 shows as "--". A single digit gets a trailing dash, so 7 shows as "7-", marking a
			// second digit still expected.
			if(htzs[i] == 0){
				text = "--";
			}else{
				text = String.valueOf(htzs[i]);
				if(htzs[i] < 10){//个位数
					text = htzs[i] + "-";
				}
			}
			paint.getTextBounds(text, 0, text.length(), textBounds);
			// This centers the text in its column. For example, i=5 with deltaX 125 and a text
			// width of 40 gives column 1 and x = 125 + (125-40)/2 = 167; y starts at the bottom of
			// row 1, 250, before being raised.
			x = i%4*deltaX + (deltaX-textBounds.width())/2;
			y = (i/4+1)*deltaY;
			// The baseline of "--" is raised by a quarter of the spare cell height instead of
			// half, which places the dash near the middle line.
			if("--".equals(text)){//为0时显示横线
				y -=  (deltaY - textBounds.height())/4;//横线略高于中线
			}else{
				y -=  (deltaY - textBounds.height())/2;//高于中线
			}
			
			canvas.drawText(text, x, y, paint);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec); 
		int widthSize = MeasureSpec.getSize(widthMeasureSpec); 
		int heightMode = MeasureSpec.getMode(heightMeasureSpec); 
		int heightSize = MeasureSpec.getSize(heightMeasureSpec); 
		// The default is 500x500 px. EXACTLY takes the given size, AT_MOST caps it at the limit,
		// and UNSPECIFIED keeps 500.
		int width = 500;
		int height = 500; 
		if (widthMode == MeasureSpec.EXACTLY) { 
			//Must be this size 
			width = widthSize; 
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		if (heightMode == MeasureSpec.EXACTLY) { 
			//Must be this size 
			height = heightSize; 
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height); 
	}
	
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setWtbh(String wtbh) {
		this.wtbh = wtbh;
	}


	public void setGcmc(String gcmc) {
		this.gcmc = gcmc;
	}


	/**
	 * Scans backward for the last nonzero cell and clears only that cell. The cursor moves back
	 * only for a two-digit value, because a one-digit value sits at the cursor without having
	 * advanced it.
	 */
	public void deleteHtz(){
		for (int i = htzs.length-1; i >=0 ; i--) {
			if(0 == htzs[i]){
				continue;
			}
			if(htzs[i] > 9){//说明删除的是两位数
				htzNum--;
			}
			htzs[i] = 0;
			break;
		}
	}
	
	/**
	 * 删除最后一个回弹值
	 */
	public void deleteLastHtz(){
		// Requires htzNum above 0, since it steps back before clearing.
		htzNum--;
		htzs[htzNum] = 0;
	}
	
	public void setHtz(int htz){
		// Values below 1 are ignored, so 0 cannot be entered.
		if(htz < 1){
			return;
		}
		// Requires htzNum below 16.
		htzs[htzNum] = htz;
		if(htz >= 10){
			htzNum++;
		}
	}
	
	/**
	 * nums may hold at most 16 values; the cursor is placed just after the last copied value.
	 */
	public void reset(int[] nums){
		for (int i = 0; i < htzs.length; i++) {
			htzs[i] = 0;
		}
		for (int i = 0; i < nums.length; i++) {
			htzs[i] = nums[i];
		}
		htzNum = nums.length;
		
		invalidate();
	}

	
	public void reset(){
		for (int i = 0; i < htzs.length; i++) {
			htzs[i] = 0;
		}
		htzNum = 0;
		invalidate();
	}
}
