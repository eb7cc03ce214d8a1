/*
 * Animated progress strip made of a white rounded track, a blue fill from the left edge to offset,
 * and a car bitmap centred on offset, standing on the track. While started, each frame advances
 * offset by speed pixels and schedules the next frame. stop() redraws once and leaves the strip
 * where it is.
 */
package com.pelralin.gjy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelralin.ui.R;

public class CaiyangWaitingView extends View {
	
	private static final int speed = 3;
	private static final int PADDING = 10;
	private boolean isStarted;
	
	private Bitmap car = null;
	
	private int offset = 0;
	private Paint paint = null;
	private RectF out = new RectF();
	private RectF in = new RectF();
	private int rectHeight = 15;

	public CaiyangWaitingView(Context context) {
		super(context);
	}
	
	public CaiyangWaitingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		car = ((BitmapDrawable)getResources().getDrawable(R.drawable.gjy_car_72)).getBitmap();
		paint = new Paint();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int outWidth = canvas.getWidth();
		
		// The track sits PADDING above the bottom edge, and the car is drawn directly on top of
		// it.
		int top = canvas.getHeight() - PADDING - rectHeight;
		out.set(0, top, outWidth, top + rectHeight);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(out, 20, 20, paint);
		
		paint.setColor(Color.BLUE);
		in.set(0, top, offset, top + rectHeight);
		canvas.drawRoundRect(in, 20, 20, paint);
		
		canvas.drawBitmap(car, offset - car.getWidth() / 2, top - car.getHeight(), null);
		
		if (isStarted) {
			offset += speed;
			// offset runs up to 300 px past the right edge before wrapping back to 0.
			if (offset > outWidth + 300) {
				offset = 0;
			}
			
			postInvalidateOnAnimation();
		}
		
		super.onDraw(canvas);
	}
	
	public void start() {
		if (!isStarted) {
			isStarted = true;
			postInvalidateOnAnimation();
		}
	}
	
	public void stop() {
		if (isStarted) {
			isStarted = false;
			invalidate();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = 0;
		int measuredHeight = 0;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// The default height fits the track, the car bitmap and three PADDING gaps; the width
		// falls back to 500 unless it is given exactly.
		int height = rectHeight + car.getHeight() + PADDING * 3;

		measuredWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : 500;
		measuredHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : height;

		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
