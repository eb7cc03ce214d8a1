/*
 * Paints a measuring dial and its labels onto the view's canvas from values that callers push in
 * through the setters. The setters only store values, and the picture is rebuilt from those fields
 * on each onDraw. The top row holds the point number and an optional message, and when a message
 * is present a vertical bar at the right edge is filled according to dqhd. The bottom row holds
 * the effective thickness value and the measurement mode. The centre is a circle split into eight
 * sectors, with one sector filled, four arrow bitmaps coloured red or blue, and the dqhdStr text
 * in the middle, all chosen by position_x.
 */
package com.pelralin.lby.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelralin.ui.R;
import com.pelralin.util.UIUtil;

public class LbyChartView extends View{
	
	/**
	 * Width in pixels of the signal bar frame drawn against the right padding.
	 */
	private static final int XINHAO_RECT_WIDTH = 50;
	
	/**
	 * Full scale for dqhd: the bar is filled by (SIGNAL_MAX - dqhd) / SIGNAL_MAX of its height, so
	 * a smaller dqhd gives a fuller bar.
	 */
	private static final int SIGNAL_MAX = 1000;
	
	private static final String TAG = "LbyChartView";
	
	/**
	 * Sector start angles indexed by position_x - 1. Canvas angles run clockwise from the positive
	 * x axis, so 270 points up, 0 right and 90 down: position 1 is the top sector, 3 the right one
	 * and 5 the bottom one.
	 */
	private static final float[] angles = new float[]{270, 315, 0, 45, 90, 135, 180, 225};
	
	/**
	 * Arrow size taken from the blue bitmap and used for both arrows, for the gap reserved around
	 * the dial and for the bottom of the signal bar.
	 */
	private int bm_width = 0;
	private int bm_height = 0;

	private Bitmap blue = null;
	private Bitmap red = null; 
	/**
	 * Loaded on the first draw with position_x 9, then kept.
	 */
	private Bitmap focus = null; 
	
	private Paint paint = new Paint();
	
	private Rect signalBox = null;
	
	private Rect signalRect = null;

	/**
	 * Scratch rectangles reused by every onDraw so drawing does not allocate them.
	 */
	private Rect textBound = null;
	
	private RectF oval = null;
	
	private String gcmc;
	private String wtbh;
	
	private String message = null;
	private int cdh = 1;
	private int cqh = 1;
	private Integer yxhdStr = null;
	private String dqhdStr = "";
	
	private int dqhd = 0;
	/**
	 * 1 to 8 fills that sector and turns the arrows beside it red, 9 turns all four arrows red and
	 * shows the centre focus bitmap, and any other value highlights nothing.
	 */
	private int position_x = 0;
	private int position_y = 0;
	private int signal = 0;
	
	private String clfs = null;
	
	private boolean isxiuzheng;
	
	private int blueColor = 0;
	
	public LbyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LbyChartView);
		// The isxiuzheng attribute of LbyChartView. When true, the point number and effective thickness
		// labels are not drawn.
		isxiuzheng = array.getBoolean(R.styleable.LbyChartView_isxiuzheng, false);
		array.recycle();
				
		// The casts require these drawable resources to be bitmaps.
		blue = ((BitmapDrawable)getResources().getDrawable(R.drawable.arrow_blue)).getBitmap();
		red = ((BitmapDrawable)getResources().getDrawable(R.drawable.arrow_red)).getBitmap();
		blueColor = getContext().getResources().getColor(R.color.blue);
		
		bm_width = blue.getWidth();
		bm_height = blue.getHeight();
		
		signalBox = new Rect();
		signalRect = new Rect();
		textBound = new Rect();
		
		oval = new RectF();
		
		gcmc = "";
		wtbh = "";
		
	}
	
	/**
	 * This constructor leaves isxiuzheng false and gcmc/wtbh null.
	 */
	public LbyChartView(Context context) {
		super(context);

		blue = ((BitmapDrawable)getResources().getDrawable(R.drawable.arrow_blue)).getBitmap();
		red = ((BitmapDrawable)getResources().getDrawable(R.drawable.arrow_red)).getBitmap();
		blueColor = getContext().getResources().getColor(R.color.blue);
		
		bm_width = blue.getWidth();
		bm_height = blue.getHeight();
		
		signalBox = new Rect();
		signalRect = new Rect();
		textBound = new Rect();
		
		oval = new RectF();
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		int x = width / 2;
		int y = height / 2;

		
		// The top padding is used as the margin on every side.
		int layout_margin = super.getPaddingTop();

		paint.reset();
		paint.setColor(blueColor);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		paint.setTextSize(UIUtil.dp2px(this.getContext(), 30f));

		paint.getTextBounds("", 0, "".length(), textBound);
		
		if(!isxiuzheng){
			//绘制测点号：(左上角)
			canvas.drawText("测点号：" + this.cdh, layout_margin, UIUtil.getY(paint, layout_margin), paint);
		}
		
		
		//(第一行右侧)
		if(message != null && message.trim().length() > 0){

			// Right-aligned by hand, so the text ends 20 px from the right edge.
			canvas.drawText(message, width - paint.measureText(message) - 20, UIUtil.getY(paint, layout_margin), paint);

			paint.setColor(blueColor);
			paint.setStrokeWidth(2);
			// The bar starts one text height plus one margin below the first baseline and ends
			// bm_height above the view's vertical centre.
			int signal_rect_y = UIUtil.getY(paint, layout_margin) + textBound.height() + layout_margin;
			int signal_rect_r = width - layout_margin;
			int signal_rect_l = signal_rect_r - XINHAO_RECT_WIDTH;
			int signal_rect_b = y - bm_height;
			
			signalBox.set(signal_rect_l, signal_rect_y, signal_rect_r, signal_rect_b);
			
			paint.setStyle(Paint.Style.STROKE);
			
			//画信号框
			canvas.drawRect(signalBox, paint);
			
			//画信号强度（填充矩形）
			paint.setStyle(Paint.Style.FILL);
			if(dqhd > 0 && dqhd < SIGNAL_MAX){
				// Integer maths with the multiplication first, so no precision is lost. With a
				// frame height of 200 and dqhd 250, signal is 750 and hei = 200 * 750 / 1000 =
				// 150, which fills from top + 50 down to the bottom.
				signal = SIGNAL_MAX - dqhd;
				int hei = ((signalBox.height() * signal) / SIGNAL_MAX);
				signalRect.set(signal_rect_l, signal_rect_y + (signalBox.height() - hei), signal_rect_r, signal_rect_b);
				
				canvas.drawRect(signalRect, paint);
			}
			
			paint.setColor(blueColor);
		}
		
		//手动模式下不显示有效厚度值
		if("手动".equals(this.clfs)){
			// Clears the stored field itself, not just the drawn text, so manual mode shows "---"
			// until setYxhdStr is called again.
			yxhdStr = null;
		}
		
		//绘制有效厚度值
		paint.setTextSize(UIUtil.dp2px(this.getContext(),30f));
		paint.getTextBounds("有效厚度值", 0, "有效厚度值".length(), textBound);
		
		if(!isxiuzheng){
			canvas.drawText("有效厚度值", layout_margin, height - layout_margin - textBound.height() - layout_margin, paint);
	
			// The width of the first two characters sets a split point on the bottom baseline:
			// "mm" starts there, and the value is right-aligned to end there.
			paint.getTextBounds("有效", 0, "有效".length(), textBound);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("mm", layout_margin + textBound.width(), height - layout_margin, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(yxhdStr == null ? "---" : yxhdStr.toString(), layout_margin + textBound.width(), 
					height - layout_margin, paint);
		}
		
		//底部测量方式
		paint.setTextAlign(Paint.Align.RIGHT);
		// A null clfs is labelled as manual mode. RIGHT alignment is still set here.
		canvas.drawText((clfs == null ? "手动" : clfs) + "模式", width - layout_margin, height - layout_margin, paint);
		
		paint.setColor(blueColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		// Half of the shorter side, minus room for one arrow plus 10 px on each side. For a 600 x
		// 800 view with 40 px arrows: (600 - 50 * 2) / 2 = 250.
		int radius = ((width > height ? height : width) - (bm_width + 10) * 2) / 2;
		// From here on, coordinates are relative to the view's centre.
		canvas.translate(x, y);
		
		paint.setStrokeWidth(10);
		paint.setColor(blueColor);
		// Draws four diameters at 0, 45, 90 and 135 degrees, thick for the axes and thin for the
		// diagonals. The final rotate(-135) brings the net rotation back to zero before the sector
		// and arrows are drawn.
		canvas.drawLine(-radius, 0, radius, 0, paint);
		paint.setStrokeWidth(3);
		canvas.rotate(45);
		canvas.drawLine(-radius, 0, radius, 0, paint);
		paint.setStrokeWidth(10);
		canvas.rotate(45);
		canvas.drawLine(-radius, 0, radius, 0, paint);
		paint.setStrokeWidth(3);
		canvas.rotate(45);
		canvas.drawLine(-radius, 0, radius, 0, paint);
		canvas.rotate(-135);
		
		paint.setStyle(Paint.Style.FILL);
		if(position_x > 0 && position_x < 9){
			oval.set(-radius, -radius, radius, radius);
			// A pie wedge 22.5 degrees either side of the start angle. For position 3, angles[2] =
			// 0, so the wedge spans -22.5 to 22.5 and points right.
			canvas.drawArc(oval, angles[position_x - 1] - 22.5f, 45, true, paint);
		}
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		// The black disc covers the inner third of the wedge and the lines, then three rings are
		// outlined at the full radius, at two thirds (thin) and at one third.
		canvas.drawCircle(0, 0, radius / 3, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(blueColor);
		paint.setStrokeWidth(10);
		canvas.drawCircle(0, 0, radius, paint);
		paint.setStrokeWidth(1);
		canvas.drawCircle(0, 0, 2 * (radius / 3), paint);
		paint.setStrokeWidth(10);
		canvas.drawCircle(0, 0, radius / 3, paint);
		
		//北
		position_y = -position_y;
		
		// Each arrow sits just outside the circle, centred on the axis. Each following rotate(90)
		// turns clockwise, so the four arrows land left, top, right and bottom. An arrow is red
		// when the filled sector touches its side, for example top for 8, 1 and 2.
		canvas.drawBitmap((position_x) == 6 || (position_x) == 7 || 
				(position_x) == 8 || (position_x) == 9 ? red : blue, -radius - blue.getWidth(), -blue.getHeight() / 2, null);
		//北东
		canvas.rotate(90);
		
		canvas.drawBitmap(
				(position_x) == 8 || (position_x) == 1 || (position_x) == 2 || (position_x) == 9
				? red : blue, -radius - blue.getWidth(), -blue.getHeight() / 2, null);
		canvas.rotate(90);
		
		canvas.drawBitmap(
				(position_x) == 2 || (position_x) == 3 || (position_x) == 4 || (position_x) == 9
				? red : blue, -radius - blue.getWidth(), -blue.getHeight() / 2, null);
		canvas.rotate(90);
		
		canvas.drawBitmap(
				(position_x) == 4 || (position_x) == 5 || (position_x) == 6 || (position_x) == 9
				? red : blue, -radius - blue.getWidth(), -blue.getHeight() / 2, null);
		
		// After four quarter turns the net rotation is 360 degrees, which matches the unrotated
		// canvas.
		canvas.rotate(90);
		
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		canvas.translate(0, 0);
		
		//补空白
		paint.setColor(blueColor);
		paint.setStyle(Paint.Style.FILL);
		
		oval.set(-radius, -radius, radius, radius);
		//测量中心
		paint.setColor(blueColor);
		
			
		if(position_x == 9){
			// The shader stays on paint after this block, so the centre text below is also drawn
			// with the gradient until paint.reset() runs at the start of the next draw.
			RadialGradient shader = new RadialGradient(0, 0, radius / 3,  blueColor, Color.BLACK, Shader.TileMode.MIRROR);
			paint.setShader(shader);
			
			if(focus == null)
				focus = ((BitmapDrawable)getResources().getDrawable(R.drawable.lby_caiyang_focus)).getBitmap();
			
			canvas.drawBitmap(focus, -focus.getWidth() / 2, -focus.getHeight() / 2, paint);
			paint.setColor(Color.BLACK); 
		}
		
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(UIUtil.dp2px(this.getContext(), 40f));
		// Half the text height is used as the baseline so the centred text sits roughly on the
		// origin. dqhdStr must not be null because length() is called on it.
		paint.getTextBounds(this.dqhdStr, 0, this.dqhdStr.length(), textBound);
		
		canvas.drawText(this.dqhdStr, 0, textBound.height() / 2, paint);
	}


	public Bitmap getRed() {
		return red;
	}


	/**
	 * Replacing red does not change bm_width or bm_height, which were taken from the blue bitmap.
	 */
	public void setRed(Bitmap red) {
		this.red = red;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public int getCdh() {
		return cdh;
	}


	public void setCdh(int cdh) {
		this.cdh = cdh;
	}


	public Integer getYxhdStr() {
		return yxhdStr;
	}


	public void setYxhdStr(Integer yxhdStr) {
		this.yxhdStr = yxhdStr;
	}


	public String getDqhdStr() {
		return dqhdStr;
	}


	public void setDqhdStr(String dqhdStr) {
		this.dqhdStr = dqhdStr;
	}


	public void setPosition_x(int position_x) {
		this.position_x = position_x;
	}

	public void setPosition_y(int position_y) {
		this.position_y = position_y;
	}

	public void setClfs(String clfs) {
		this.clfs = clfs;
	}

	public int getCqh() {
		return cqh;
	}


	public void setCqh(int cqh) {
		this.cqh = cqh;
	}


	public void setSignal(int signal) {
		this.signal = signal;
	}

	/**
	 * Read on the next draw only when message is non-blank, because only then is the signal bar
	 * drawn.
	 */
	public void setDqhd(int dqhd) {
		this.dqhd = dqhd;
	}

	public void setWtbh(String wtbh) {
		this.wtbh = wtbh;
	}


	public void setGcmc(String gcmc) {
		this.gcmc = gcmc;
	}
}
