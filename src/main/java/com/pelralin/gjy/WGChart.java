/*
 * Draws a paged measurement chart on a view's canvas: the base class header, two rounded boxes
 * along the bottom, an X scale of 500 units per page, a Y scale of 200 units per page, and the
 * measured points that fall in the current page. draw() first works out the page from the current
 * displacement wy and the direction. It then lays out the axes, computing that layout once and
 * caching it in fields, and plots X points as vertical lines and Y points as horizontal lines.
 * Between consecutive visible points it draws dimension marks labelled with their spacing, and it
 * ends with a crosshair whose place in the right box follows zuobiao.
 */
package com.pelralin.gjy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.jalvonor.object.GjyCeDianObject;
import com.jalvonor.object.GjyGoujianObject;
import com.pelralin.util.UIUtil;

public class WGChart extends Chart2D{
	private int coorPaddingLeft = 0; //坐标轴左侧空间
	private int coorXLength = 0; //X轴长度
	private int coorYLength = 0; //y轴长度
	/**
	 * Static like CIRCLE_TEXT_SIZE, so each constructor overwrites both for all instances with the
	 * pixel values of its own view.
	 */
	private static int WY_RECT_HEIGHT;//XX上下矩形区域高度
	private static int CIRCLE_TEXT_SIZE;//X轴、Y轴文字大小
	private static final int ZUOBIAO_MAX = 200;
	private static final int WY_X_MAX = 500; //范围
	private static final int WY_Y_MAX = 200; //范围
	/**
	 * Shared by both axes, so one tick is 50 units on each: 10 steps span 500 on X and 4 steps
	 * span 200 on Y.
	 */
	private int tickSpacing; //刻度间距
	/**
	 * Only updated while the direction is X, so it keeps its last value while Y is shown; pageNO_Y
	 * behaves the same way for Y.
	 */
	private int pageNO_X;
	private int pageNO_Y;
	
	public WGChart(View v) {
		super(v);
		WY_RECT_HEIGHT = UIUtil.dp2px(v.getContext(), 50);
		CIRCLE_TEXT_SIZE = UIUtil.dp2px(v.getContext(), 20);
	}

	@Override
	public void draw(Canvas canvas) {
		int viewWidth = view.getWidth();
		int viewHeight = view.getHeight();
		// Integer division picks the page: with wy 750 on X, page 1 covers 500 to 1000.
		if(isYDirection())
			pageNO_Y = wy/WY_Y_MAX;
		else
			pageNO_X = wy/WY_X_MAX;
		
		drawHeader(canvas);

		int wyRectBottom = viewHeight-10;
		paint.setStyle(Paint.Style.STROKE);
		// The left box spans x 10 to viewWidth/2-15 and the right box starts at viewWidth/2-5,
		// leaving a 10 px gap; both are WY_RECT_HEIGHT tall and end 10 px above the bottom.
		rectF.set(10, wyRectBottom-WY_RECT_HEIGHT, (viewWidth/2-10)-5, wyRectBottom);
		canvas.drawRoundRect(rectF, 20, 20, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		rectF.set((viewWidth/2-10)+5, wyRectBottom-WY_RECT_HEIGHT, viewWidth-10, wyRectBottom);
		canvas.drawRoundRect(rectF, 20, 20, paint);
		
		String text = isYDirection()?"纵向":"横向";
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(UIUtil.dp2px(view.getContext(), 30));
		paint.getTextBounds(text, 0, text.length(), textBounds);
		// Vertical inset that centres the text in the box, reused as the horizontal inset from the
		// box edges.
		int margin = (WY_RECT_HEIGHT-textBounds.height())/2;
		float y = wyRectBottom-margin-paint.descent()/2;
		canvas.drawText(text, 10+margin, y, paint);
		
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("mm", (viewWidth/2-10)-5-margin, y, paint);
		
		paint.setTextAlign(Paint.Align.CENTER);
		// rectF still holds the right box, whose width is viewWidth/2-5; half of it plus 10 falls
		// near the centre of the left box, e.g. viewWidth 1000 gives x 257.5 against a left box
		// from 10 to 485.
		canvas.drawText(String.valueOf(wy), rectF.width()/2+10, y, paint);

		paint.setTextSize(CIRCLE_TEXT_SIZE);
		int coorY = headLineY + WY_RECT_HEIGHT;
		// Later draws reuse this layout whatever the view size. Example: viewWidth 1080,
		// WY_RECT_HEIGHT 150 and a "5000" width of 100 give an X length of 880 and spacing 88; if
		// the Y room is 300 the spacing drops to 75, the X length to 750 and the left padding to
		// 280, leaving half a label width clear on the right.
		if(coorPaddingLeft == 0){ //第一次绘制时计算坐标轴参数
			paint.getTextBounds("5000", 0, 4, textBounds);
			coorXLength = viewWidth-WY_RECT_HEIGHT-textBounds.width()/2; //保证右边留出文字够显示完全
			tickSpacing = coorXLength/10;
			coorYLength = wyRectBottom-WY_RECT_HEIGHT-20-textBounds.height()-coorY;
			if(tickSpacing>(coorYLength/4)) //保证上面留出更多空间
				tickSpacing = coorYLength/4;
			coorXLength = 10*tickSpacing;
			coorPaddingLeft = viewWidth-coorXLength-textBounds.width()/2;
		}
		
		canvas.drawLine(coorPaddingLeft, coorY, coorPaddingLeft+coorXLength, coorY, paint);
		// Eleven ticks mark ten steps; even ticks are 20 px and odd ticks 10 px tall, drawn upward
		// from the axis.
		for (int i = 0; i < 11; i++) {//X轴刻度
			canvas.drawLine(coorPaddingLeft+tickSpacing*i, coorY, coorPaddingLeft+tickSpacing*i, coorY-(i%2==0?20:10), paint);
		}
		paint.setTextSize(CIRCLE_TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		// Only the first and last X values of the page are labelled, 30 px above the axis so they
		// clear the tall ticks.
		canvas.drawText(String.valueOf(pageNO_X*WY_X_MAX), coorPaddingLeft, coorY-20-10, paint);
		canvas.drawText(String.valueOf((pageNO_X+1)*WY_X_MAX), coorPaddingLeft+coorXLength, coorY-20-10, paint);
		
		canvas.drawLine(coorPaddingLeft, coorY, coorPaddingLeft, coorY+4*tickSpacing, paint);
		// After the loop temp is the bottom of the Y axis (coorY plus 4 spacings); the X points
		// use it as the lower end of their lines and to place their labels.
		int temp = 0;
		for (int i = 0; i < 5; i++) {//y轴刻度
			temp = coorY+i*tickSpacing;
			canvas.drawLine(coorPaddingLeft, temp, coorPaddingLeft-(i%2==0?20:10), coorY+i*tickSpacing,paint);
		}
		paint.setTextSize(CIRCLE_TEXT_SIZE);
		paint.setTextAlign(Paint.Align.RIGHT);
		String d = String.valueOf(pageNO_Y*WY_Y_MAX);
		paint.getTextBounds(d, 0, d.length(), textBounds);
		canvas.drawText(d, coorPaddingLeft-20-10, coorY+textBounds.height()/2, paint);
		// The start label is vertically centred on the first tick, the end label sits one text
		// height below the last tick.
		canvas.drawText(String.valueOf((pageNO_Y+1)*WY_Y_MAX), coorPaddingLeft-20-10, temp+textBounds.height(), paint);
		
		//画点
		int pageStart = pageNO_X*WY_X_MAX; //当前页第一个点位移
		paint.setStyle(Paint.Style.FILL);
		if(gj!=null&&gj.getXcequs()!=null){
			int zbLast = 0;
			int x,wyLast = 0;
			
			// Measured only to get a text height for offsetting the value labels of the points.
			d = "55";
			paint.setTextSize(CIRCLE_TEXT_SIZE);
			paint.getTextBounds(d, 0, d.length(), textBounds);
			for (int i = 0; i < gj.getXcequs().size(); i++) {
				GjyCeDianObject m = gj.getXcequs().get(i);
				// Both bounds are exclusive, so points lying exactly on a page edge, such as 500
				// or 1000, are not drawn.
				if(m.getWy() > pageStart && m.getWy() < pageStart+WY_X_MAX){
					int z = m.getWy()%WY_X_MAX;
					// Example: on page 1 a point at 620 gives z 120 and sits 120/500, that is 24
					// %, of the way along the X axis.
					x = coorPaddingLeft+z*coorXLength/WY_X_MAX;
					
					//画点
					paint.setColor(frontColor);
					paint.setStrokeWidth(5);
					canvas.drawLine(x, coorY, x, temp, paint);//点连线
					
					paint.setColor(frontColor);
					paint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(String.valueOf(m.getHd()), x, temp+10+textBounds.height(), paint);
					
					paint.setStrokeWidth(3);
					// wyLast is still 0 on the first visible point, so no dimension is drawn for
					// it; from the second point on it spans from the previous one.
					if(wyLast != 0){
						paint.setTextAlign(Paint.Align.CENTER);
						// Extension lines from the header line down to the axis at both points,
						// then a dimension line across the middle of the header band with the
						// spacing centred on it.
						canvas.drawLine(zbLast, headLineY, zbLast, coorY, paint);
						canvas.drawLine(x, headLineY, x, coorY, paint);
						canvas.drawLine(zbLast, headLineY+WY_RECT_HEIGHT/2, x, headLineY+WY_RECT_HEIGHT/2, paint);
						
						canvas.drawText(String.valueOf(m.getWy()-wyLast), zbLast+(x-zbLast)/2, headLineY+WY_RECT_HEIGHT/2, paint);
					}
					wyLast = m.getWy();
					zbLast = x;
					
				}
			}
		}
		//画点
		pageStart = pageNO_Y*WY_Y_MAX; //当前页第一个点位移
		// temp now holds the Y axis length in pixels, so a Y point maps to coorY + z*length/200.
		temp = tickSpacing*4;
		if(gj!=null&&gj.getYcequs()!=null){
			int zbLast = 0;
			int pointY,wyLast = 0;
			
			d = "55";
			paint.setTextSize(CIRCLE_TEXT_SIZE);
			paint.getTextBounds(d, 0, d.length(), textBounds);
			for (int i = 0; i < gj.getYcequs().size(); i++) {
				GjyCeDianObject m = gj.getYcequs().get(i);
				if(m.getWy() > pageStart && m.getWy() < pageStart+WY_Y_MAX){
					int z = m.getWy()%WY_Y_MAX;
					pointY = coorY+z*temp/WY_Y_MAX;
					
					//画点
					paint.setColor(frontColor);
					paint.setStrokeWidth(5);
					canvas.drawLine(coorPaddingLeft, pointY, coorPaddingLeft+coorXLength, pointY, paint);//点连线
					
					paint.setColor(frontColor);
					paint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(String.valueOf(m.getHd()), coorPaddingLeft+coorXLength, pointY+textBounds.height()/2, paint);
					
					paint.setStrokeWidth(3);
					if(wyLast != 0){
						paint.setTextAlign(Paint.Align.CENTER);
						// Y dimensions go in the left padding: extension lines from the axis to
						// the view edge and a vertical line halfway through the padding.
						canvas.drawLine(coorPaddingLeft, zbLast, 0, zbLast, paint);
						canvas.drawLine(coorPaddingLeft, pointY, 0, pointY, paint);
						canvas.drawLine(coorPaddingLeft/2, zbLast, coorPaddingLeft/2, pointY, paint);
						
						paint.setTextAlign(Paint.Align.CENTER);
						canvas.drawText(String.valueOf(m.getWy()-wyLast), coorPaddingLeft/2, zbLast+(pointY-zbLast)/2, paint);
					}
					wyLast = m.getWy();
					zbLast = pointY;
					
				}
			}
		}
		int wyline = wyRectBottom-WY_RECT_HEIGHT/2;
		int zbLeft = (viewWidth/2-10)+5;
		int zbRight = viewWidth-10;
		// 202 centres the marker; other values map 0 to 200 linearly across the right box, e.g. 50
		// places it a quarter of the way in.
		int zb = zuobiao==202?zbLeft+(zbRight-zbLeft)/2:zbLeft+zuobiao*(zbRight-zbLeft)/ZUOBIAO_MAX;
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(frontColor);
		paint.setStrokeWidth(5);
		// Crosshair made of 40 px cross arms plus four 10 px ticks standing 30 to 40 px from the
		// centre.
		path.reset();
		path.moveTo(zb-20, wyline);
		path.lineTo(zb+20, wyline);
		
		path.moveTo(zb, wyline-20);
		path.lineTo(zb, wyline+20);
		
		path.moveTo(zb-30, wyline);
		path.lineTo(zb-40, wyline);
		
		path.moveTo(zb+30, wyline);
		path.lineTo(zb+40, wyline);
		
		path.moveTo(zb, wyline-30);
		path.lineTo(zb, wyline-40);
		
		path.moveTo(zb, wyline+30);
		path.lineTo(zb, wyline+40);
		
		canvas.drawPath(path, paint);
	}

	@Override
	protected String getTitle(){
		// smlx and gjlx index the name arrays; the name, design diameters and design thicknesses
		// for X/Y follow.
		return GjyGoujianObject.JCFS_MC[gj.getSmlx()]
				+"  构件名称:"+gj.getGjmc()
				+"  类型:"+GjyGoujianObject.GJLX_MC[gj.getGjlx()]
				+"  设计直径X/Y(mm):"+gj.getXzjzj()+"/"+gj.getYzjzj()
				+"  设计厚度X/Y(mm):"+gj.getXsjhd()+"/"+gj.getYsjhd();
	}
	
	private boolean isYDirection(){
		// The constant is compared first, so a null direction counts as X.
		return "Y".equals(direction);
	}
}
