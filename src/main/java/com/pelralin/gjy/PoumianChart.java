/*
 * Draws a chart onto a Canvas. At the bottom are two rounded boxes: the left shows the current wy
 * value, and the right holds a crosshair placed by zuobiao. Above them is a bitmap band with a
 * marker at wy's position inside a 500-unit window. Between the header and the band, each entry of
 * gj's Xcequs list that lies beyond the window start becomes a coloured circle labelled with its
 * hd, and consecutive entries are joined by span labels. The inherited paint, rectF, path and
 * textBounds are reused throughout, so each step sets the style, colour, alignment or size it
 * depends on.
 */
package com.pelralin.gjy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.view.View;

import com.jalvonor.object.GjyCeDianObject;
import com.pelralin.util.UIUtil;

public class PoumianChart extends Chart2D {
    /**蓝色光圈最大范围*/
    private static final int WY_MAX = 500;
    /**
     * Vertical gap in pixels between the band bitmap and the boxes; the per-point ticks drawn
     * later span exactly this gap.
     */
    private static final int gjarea_height = 100;
    /**
     * These sizes are static but set from each constructor's context, so the most recently
     * constructed chart's density applies to every instance.
     */
    private static int WY_RECT_HEIGHT = 0;
    private static int CIRCLE_RADIUS = 0;
    private static int CIRCLE_TEXT_SIZE = 0;
    
    /**激光的最大坐标值**/
    private static final int ZUOBIAO_MAX = 200;

    public PoumianChart(View v) {
        super(v);
        WY_RECT_HEIGHT = UIUtil.dp2px(v.getContext(), 50);
        CIRCLE_RADIUS = UIUtil.dp2px(v.getContext(), 8);
        CIRCLE_TEXT_SIZE = UIUtil.dp2px(v.getContext(), 20);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();

        drawHeader(canvas);
        
        // The boxes sit 10 px above the view's bottom edge; both share this top and
        // WY_RECT_HEIGHT.
        int top = height - WY_RECT_HEIGHT - (10);
        paint.setColor(frontColor);
        paint.setStyle(Paint.Style.STROKE);
        // The left box covers the left half, less a 10 px outer margin and half of a 10 px centre
        // gap; the right box mirrors it.
        rectF.set(10, top, width / 2 - 10 - 5, top + WY_RECT_HEIGHT);
        canvas.drawRoundRect(rectF, 20, 20, paint);

        paint.setStyle(Paint.Style.STROKE);
        rectF.set(width / 2 - 10 + 5, top, width - 10, top + WY_RECT_HEIGHT);
        canvas.drawRoundRect(rectF, 20, 20, paint);

        paint.setStyle(Paint.Style.FILL);
        
        paint.setTextAlign(Paint.Align.LEFT);
        String text = "位移";        
        // Paint.ascent是负值，descent为正值
        paint.setTextSize(UIUtil.dp2px(view.getContext(), 30));
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Centres the measured text vertically: with a box height of 150 and a text height of 60,
        // the baseline is top + 45 + 60 = top + 105. The same inset is reused as the horizontal
        // padding.
        float textBaseline = top + (WY_RECT_HEIGHT - textBounds.height())/2 + textBounds.height();
        canvas.drawText(text, 10 + (WY_RECT_HEIGHT - textBounds.height())/2, textBaseline, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        text = "mm";
        // textBounds still holds the measurement of the left label here, so "mm" gets the same
        // right inset.
        canvas.drawText(text, width / 2 - 10 - 5 - (WY_RECT_HEIGHT - textBounds.height())/2, textBaseline, paint);

        paint.getTextBounds(text, 0, text.length(), textBounds);
        paint.setTextAlign(Paint.Align.CENTER);
        // rectF still holds the right box, so half its width plus 10 is an approximation of the
        // left box's centre.
        canvas.drawText(String.valueOf(wy), rectF.width()/2 + 10, textBaseline, paint);

        paint.setTextAlign(Paint.Align.LEFT);
        //距离蓝色框的高度是与激光器的变化成正比的,以500移动长度为最大值进行计算
        int top2 = top - gjarea_height - gjy_background.getHeight();
        canvas.drawBitmap(gjy_background, 10, top2, paint);        
        // Maps wy into the current 500-unit window across the full width, multiplying before
        // dividing: wy 1250 with width 1000 gives 250 * 1000 / 500 = 500.
        canvas.drawBitmap(blue, wy % WY_MAX * width /WY_MAX, top2 + (gjy_background.getHeight() - blue.getHeight()) / 2, paint);
        
        // A solid line is drawn halfway between the header line and the band. The dashed maxY line
        // lies a quarter of that span below it.
        int midY = this.headLineY + ((top2 - this.headLineY) / 2 );
        canvas.drawLine(10, midY, width - 10, midY, paint);
        paint.setStyle(Paint.Style.STROKE);
        PathEffect effects = paint.getPathEffect();
        paint.setPathEffect(dashPathEffect);
        path.reset();
        int maxY = midY + ((top2 - this.headLineY) / 4 );
        path.moveTo(10, maxY);
        path.lineTo(width - 10, maxY);
        canvas.drawPath(path, paint);
        
        path.reset();
        // Integer division runs left to right, so the quarter span is divided by getMax before it
        // is multiplied by getMin. With a quarter span of 100, max 10 and min -5, this gives 100 /
        // 10 * -5 = -50, so minY = midY - 50.
        int minY = midY + (top2 - this.headLineY) / 4 / gj.getMax() * gj.getMin();
        path.moveTo(10, minY);
        path.lineTo(width - 10, minY);
        canvas.drawPath(path, paint);
        // Restores the previous path effect so that the lines drawn afterwards are solid.
        paint.setPathEffect(effects);

        // The start of the current 500-unit window: wy 1250 gives 1000. Only points with a wy
        // strictly above this value are drawn.
        int margin = (wy / WY_MAX ) * WY_MAX;
        paint.setStyle(Paint.Style.FILL);
        if (gj != null && gj.getXcequs() != null) {
        
    	// A two-digit sample sets the label height used to push each hd value below its circle.
    	String str = "55";
        paint.setTextSize(CIRCLE_TEXT_SIZE);
        paint.getTextBounds(str, 0, str.length(), textBounds);
        int lastX = 0;
        int lastColor = 0;
        int lastWy = 0;
        // color and cy keep the previous point's values when a point is not Hg and its getPc is 0,
        // because none of the three branches then assigns them.
        int x ,color = Color.RED,cy = 0;
        for (int i = 0; i < gj.getXcequs().size(); i++) {
        	GjyCeDianObject cd = gj.getXcequs().get(i);
            if (cd.getWy() > margin) { 
            	x =  cd.getWy() % WY_MAX * width /WY_MAX ;
	            if (cd.isHg()) {
	            	// Linearly maps hd from [xsjhd+min, xsjhd+max] onto [minY, maxY].
	            	cy = minY + (maxY - minY) * (cd.getHd()- (gj.getXsjhd()+gj.getMin())) / ((gj.getXsjhd()+gj.getMax()) - (gj.getXsjhd()+gj.getMin()));
	            	color = Color.GREEN;
	            } else if (cd.getPc() > 0) {
	            	// For a positive getPc, maps hd from xsjhd+max up to 100 onto the range from
	            	// maxY down to the band top.
	            	cy = maxY + (top2 - maxY)  * (cd.getHd()- (gj.getXsjhd()+gj.getMax())) / (100 - (gj.getXsjhd()+gj.getMax()));
	            	color = Color.RED;
	            } else if (cd.getPc() < 0) {
	            	// For a negative getPc, maps hd from 0 up to xsjhd+min onto the range from
	            	// headLineY to minY.
	            	cy = this.headLineY + (minY - this.headLineY) * cd.getHd() / (gj.getXsjhd()+gj.getMin());
	            	color = Color.RED;
	            }
            	paint.setColor(color);
	            canvas.drawCircle(x, cy, CIRCLE_RADIUS, paint);

	            paint.setTextAlign(Paint.Align.CENTER);
	            text = String.valueOf(cd.getHd());
	            cy = cy + CIRCLE_RADIUS/2 + textBounds.height() + 20;
	            canvas.drawText(text, x, cy, paint);
	            
	            // From the second drawn point onward, both points get 15 px bars on the band in
	            // their own colours, ticks across the gap, and a dimension line labelled with
	            // their wy difference.
	            if (lastWy != 0)  {
	            	paint.setTextAlign(Paint.Align.CENTER);
		            paint.setStrokeWidth(15);
		            canvas.drawLine(x, top2, x, top2 + gjy_background.getHeight(), paint);
		            paint.setColor(lastColor);
		            canvas.drawLine(lastX, top2, lastX, top2 + gjy_background.getHeight(), paint);
		            paint.setStrokeWidth(3);
		            paint.setColor(frontColor);
		            canvas.drawLine(x, top, x, top - gjarea_height, paint);
		            canvas.drawLine(lastX, top, lastX, top - gjarea_height, paint);
		            text = String.valueOf(cd.getWy() - lastWy);

		            paint.getTextBounds(text, 0, text.length(), textBounds);
		            // The dimension line runs 50 px above the boxes.
		            cy = top - 50;
					canvas.drawLine(lastX, cy, x, cy, paint);					

					//清除背景，要不然文字看不清楚
		            int xCenter = lastX + (x - lastX)/2;
					rectF.set(xCenter - textBounds.width()/2, cy - textBounds.height()/2, xCenter + textBounds.width()/2, cy + textBounds.height()/2);
					paint.setColor(Color.BLACK);
					canvas.drawRect(rectF, paint);
					paint.setColor(frontColor);
					canvas.drawText(text, xCenter, cy + textBounds.height()/2, paint);
	            }

	            lastWy = cd.getWy();            
	            lastX = x;
	            lastColor = color;
            }
        }
        }
        
        // Moves top to the box's vertical centre for the crosshair.
        top = top + (WY_RECT_HEIGHT / 2);
        int left = width / 2 - 10 + 5;
        int right = width - 10;
        int middle = 0;
        
        // Maps zuobiao in 0..ZUOBIAO_MAX linearly across the right box: 100 lands at its middle.
        middle = left + zuobiao * (right - left) / ZUOBIAO_MAX;
        //202 时居中显示
        if(zuobiao == 202){
            middle = left + (right - left) / 2;         	
        }
        
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frontColor);
        paint.setStrokeWidth(5);
        path.reset();
    	// Draws a 40 px cross, then four 10 px ticks that start 30 px out from the centre in each
    	// direction.
    	int delta = 20;
        path.moveTo(middle - delta, top);
        path.lineTo(middle + delta, top);
        path.moveTo(middle, top - delta);
        path.lineTo(middle, top + delta);

        delta = 30;
    	path.moveTo(middle - delta, top);
    	path.lineTo(middle - delta - 10, top);
        path.moveTo(middle + delta, top);
        path.lineTo(middle + delta + 10, top);
        path.moveTo(middle, top - delta);
    	path.lineTo(middle, top - delta - 10);
        path.moveTo(middle, top + delta);
    	path.lineTo(middle, top + delta + 10);
        canvas.drawPath(path, paint);

    }
}
