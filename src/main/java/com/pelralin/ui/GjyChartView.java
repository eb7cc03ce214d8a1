/*
 * Shows one chart for a structural component by handing all drawing to a Chart2D object. The
 * object is picked by the component's detection type when setGj is called. The other setters pass
 * display settings and point lists on to that object, so setGj has to come first, while chart is
 * still null. onMeasure fixes the view's size from the parent's limits. The gesture callbacks only
 * show a short toast or write log lines.
 */
package com.pelralin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.jalvonor.object.GjyCeDianObject;
import com.jalvonor.object.GjyGoujianObject;
import com.pelralin.gjy.BXChart;
import com.pelralin.gjy.ChangguiChart;
import com.pelralin.gjy.Chart2D;
import com.pelralin.gjy.PoumianChart;
import com.pelralin.gjy.TXChart;
import com.pelralin.gjy.WGChart;

import java.util.List;

public class GjyChartView extends View implements GestureDetector.OnGestureListener{
	private static String TAG="GjyChartView";
	/**
	 * Holds the strategy that does the actual drawing; it stays null until setGj runs, and each
	 * setter and onDraw works through it.
	 */
	private Chart2D chart=null;
	private Context context=null;
	public GjyChartView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;

		// Sends touches to onTouchEvent, which only uses View's default handling, so touches never
		// reach the chart.
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
				
		
		// Before setGj runs, the view draws only its background.
		if(chart!=null)chart.draw(canvas);
		

		
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightMeasure = MeasureSpec.getSize(heightMeasureSpec);
		int width, height;

		// EXACTLY and AT_MOST both use the parent's full width; UNSPECIFIED falls back to 500
		// pixels.
		if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)
			width = widthMeasure;

		else {
			width = 500;
		}

		if (heightMode == MeasureSpec.EXACTLY)
			height = heightMeasure;

		else if (heightMode == MeasureSpec.AT_MOST)
			height = Math.min(widthMeasure, heightMeasure);

		else {
			height = 100;

		}
		this.setMeasuredDimension(width, height);
	}
	
	public int getBackgroundColor() {
		Drawable background = getBackground();
		// Black is the fallback when the background is not a plain color, such as an image or no
		// background at all.
		int color = getResources().getColor(R.color.black);
		
		if (background instanceof ColorDrawable)
			color = ((ColorDrawable) background).getColor();
		
		return color;
	}
	
	/**
	 * Passes the value on to the current chart; chart must already exist, so call setGj first.
	 */
	public void setXinhao(int xinhao){
		chart.setXinhao(xinhao);
	}
	
	public void setWy(int wy){
		chart.setWy(wy);
	}
	
	public void setZuobiao(int zuobiao){
		chart.setZuobiao(zuobiao);
	}
	
	public void setGjhd(int gjhd){
		chart.setGjhd(gjhd);
	}
	
	public void setGjwy(int gjwy){
		chart.setGjwy(gjwy);
	}
	
	public void setSshd(int sshd){
		chart.setSshd(sshd);
	}
	public void setDirection(String direction){
		chart.setDirection(direction);
	}
	
	public void setCdList(List<GjyCeDianObject> cdList){
		chart.setCdList(cdList);
	}
	
	public void setXhList(List<GjyCeDianObject> xhList){
		chart.setXhList(xhList);
	}

	public void setGj(GjyGoujianObject gj){
		
		// Each detection-type constant maps to its own chart class. If no constant matches, chart
		// keeps whatever it held before and receives the new component.
		if(gj.getSmlx()==GjyGoujianObject.JCFS_DD)
			chart=new ChangguiChart(this);
		else if(gj.getSmlx()==GjyGoujianObject.JCFS_PM)
			chart=new PoumianChart(this);
		else if(gj.getSmlx()==GjyGoujianObject.JCFS_BX)
			chart=new BXChart(this);
		else if(gj.getSmlx()==GjyGoujianObject.JCFS_WG)
			chart=new WGChart(this);
		else if(gj.getSmlx()==GjyGoujianObject.JCFS_TX)
			chart=new TXChart(this);
		
		// The component is given to the newly built chart, so any settings made before this call
		// on an earlier chart do not carry over.
		chart.setGj(gj);
	}

	/**
	 * Each gesture callback only shows a toast. Those that return a value return false, which
	 * marks the gesture as not handled.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		Toast.makeText(context, "onDown", Toast.LENGTH_SHORT).show();
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Toast.makeText(context, "onLongPress", Toast.LENGTH_SHORT).show();
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		Toast.makeText(context, "onLongPress", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Logs the total drag since the first touch next to the distance of this single scroll
		// step, first on the X axis, then on the Y axis.
		Log.e(TAG, "onScroll"+(e2.getX()-e1.getX())+" "+distanceX);
		Log.e(TAG, "onScroll"+(e2.getY()-e1.getY())+" "+distanceY);
		Toast.makeText(context, "onScroll", Toast.LENGTH_SHORT).show();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		Toast.makeText(context, "onShowPress", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		Toast.makeText(context, "onSingleTapUp", Toast.LENGTH_SHORT).show();
		return false;
	}

	
	
	

	
}
