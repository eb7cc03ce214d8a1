/*
 * Draws one of two views, chosen by showGrid. The grid view is a 5×5 grid with bars for the Hh
 * entries of gj's Xh and Yxh lists. The sampling view repeats the bottom boxes and crosshair and
 * adds an axis over the current 500-unit window of wy, a filled profile from xhList and blue bars
 * from cdList. setDirection switches to the sampling view, and setXinhao shows the grid only when
 * passed Integer.MIN_VALUE. getTitle builds a header string from gj's fields.
 */
package com.pelralin.gjy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.jalvonor.object.GjyCeDianObject;
import com.jalvonor.object.GjyGoujianObject;
import com.pelralin.util.UIUtil;

public class TXChart extends Chart2D {
    /**蓝色光圈最大范围*/
    private static final int WY_MAX = 500;
    /**
     * A signal value equal to SIGNAL_MAX reaches yBase, which is 80% of the plot height.
     */
    private static final int SIGNAL_MAX = 110;
    private static final int RECT_HEIGHT = 60;
    private static int WY_RECT_HEIGHT = 0;
    /**
     * Computed once, on the first sampling draw. Because it is static and never reset, later width
     * changes and other instances reuse the first value.
     */
    private static int COOR_PADDING = 0;
    private static int CIRCLE_TEXT_SIZE = 0;
    
    /**激光的最大坐标值**/
    private static final int ZUOBIAO_MAX = 200;

    /**
     * A new chart starts in grid view until setDirection or setXinhao changes this flag.
     */
    private boolean showGrid = true;
	private Rect rect = null;
	public TXChart(View v) {
        super(v);
        WY_RECT_HEIGHT = UIUtil.dp2px(v.getContext(), 50);
        CIRCLE_TEXT_SIZE = UIUtil.dp2px(v.getContext(), 20);
        rect = new Rect();
        showGrid = true;
	}
	
	@Override
	public void draw(Canvas canvas) {
        drawHeader(canvas);
        if(showGrid) {
        	drawGrid(canvas);
        }else{
        	drawCaiyang(canvas);
        }        
	}

	private void drawCaiyang(Canvas canvas) {		
		// Index of the 500-unit window that holds wy: 1250 gives 2, which is the window 1000–1500.
		int wyIndex = wy / WY_MAX;
		int width = view.getWidth();
        int height = view.getHeight();        
        int top = height - WY_RECT_HEIGHT - (10);
        paint.setStyle(Paint.Style.STROKE);
        rectF.set(10, top, width / 2 - 10 - 5, top + WY_RECT_HEIGHT);
        canvas.drawRoundRect(rectF, 20, 20, paint);
        paint.setStyle(Paint.Style.STROKE);
        rectF.set(width / 2 - 10 + 5, top, width - 10, top + WY_RECT_HEIGHT);
        canvas.drawRoundRect(rectF, 20, 20, paint);
        
        String text;
        if("X".equals(direction)){
        	text = "横向";
        }else{
        	text = "纵向";
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(UIUtil.dp2px(view.getContext(), 30));
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Unlike the centred form in the other chart, the baseline here is pulled up by the bottom
        // inset and by half the font's descent.
        float textBaseline = top + WY_RECT_HEIGHT - (WY_RECT_HEIGHT - textBounds.height())/2 - paint.descent() / 2;
        canvas.drawText(text, 10 + (WY_RECT_HEIGHT - textBounds.height())/2, textBaseline, paint);
        
        paint.setTextAlign(Paint.Align.RIGHT);
        text = "mm";
        canvas.drawText(text, width / 2 - 10 - 5 - (WY_RECT_HEIGHT - textBounds.height())/2, textBaseline, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        // rectF holds the right box at this point, so the value is only approximately centred in
        // the left box.
        canvas.drawText(String.valueOf(wy), rectF.width()/2 + 10, textBaseline, paint);


        // The axis lies one box height plus 10 px above the boxes' top.
        int bottom = height - WY_RECT_HEIGHT - (10) - 10 - WY_RECT_HEIGHT;
        if(COOR_PADDING == 0){
        	String tmp = "5000";
        	// Only the first three characters of the sample are measured.
        	paint.getTextBounds(tmp, 0, 3, textBounds);
        	int tmpWidth = width - 20 - textBounds.width();
        	// Rounds the usable width down to a multiple of 10 so that the ten parts are equal,
        	// then splits the remainder evenly. Width 1080 and bounds 70 give 990, so the padding
        	// is 45.
        	tmpWidth = (tmpWidth / 10) * 10;
        	COOR_PADDING = (width - tmpWidth) / 2;
        }
        int realWidth = width - (COOR_PADDING * 2);
        int part = realWidth / 10;
        canvas.drawLine(COOR_PADDING, bottom, width - COOR_PADDING, bottom, paint);
        // Draws eleven ticks, one at each part boundary: even ones are 30 px long and odd ones 15
        // px.
        for(int i = 0; i < 11; i++){
            canvas.drawLine(COOR_PADDING + i * part, bottom, 
            		        COOR_PADDING + i * part, bottom + ((i % 2 == 0)?30:15), paint);        	
        }
        paint.setTextSize(CIRCLE_TEXT_SIZE);
        paint.setTextAlign(Paint.Align.CENTER);
        int onceWy = wyIndex * WY_MAX;
        text = String.valueOf(onceWy);
        // ascent is negative, so subtracting it places the text just below the long ticks.
        canvas.drawText(text, COOR_PADDING, bottom + 30 - paint.ascent(), paint);
        text = String.valueOf((wyIndex + 1) * WY_MAX);
        canvas.drawText(text, width - COOR_PADDING, bottom + 30 - paint.ascent(), paint);        

        path.reset();
        path.moveTo(COOR_PADDING, bottom);

        // Height in pixels available to signal values, 80% of the span between the header line and
        // the axis.
        int yBase = (int) ((bottom - headLineY) * 0.8);
        int xBase = 0, yBase2 = 0;
        // The profile starts at the window's left end on the axis and adds one vertex for each
        // xhList point beyond onceWy, then closes down to the axis at the last x.
        for(int i = 0; i < xhList.size(); i++){
        	GjyCeDianObject cd = xhList.get(i);
        	if(cd.getWy() > onceWy){
        		xBase = COOR_PADDING + cd.getWy() % WY_MAX * realWidth / WY_MAX;
        		// hd 55 with yBase 400 gives 55 * 400 / 110 = 200 px above the axis.
        		yBase2 = bottom - cd.getHd() * yBase / SIGNAL_MAX; 
        		path.lineTo(xBase, yBase2);
        	}
        }
        path.lineTo(xBase, bottom);
        path.lineTo(COOR_PADDING, bottom);
        paint.setColor(frontColor);
        paint.setStyle(Paint.Style.FILL);        
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        if(cdList != null){
        
        String str = "55";
        paint.setTextSize(CIRCLE_TEXT_SIZE);
        paint.getTextBounds(str, 0, str.length(), textBounds);
        int lastX = 0;
        int lastWy = 0;
        xBase = 0;
        yBase2 = 0;
        for(int i = 0; i < cdList.size(); i++){
        	GjyCeDianObject cd = cdList.get(i);
        	if(cd.getWy() > onceWy){
        		xBase = COOR_PADDING + cd.getWy() % WY_MAX * realWidth / WY_MAX;        		
        		// The bar height comes from getXh, while the label at the bar's top shows getHd.
        		yBase2 = bottom - cd.getXh() * yBase / SIGNAL_MAX;
        		paint.setColor(Color.BLUE);
        		paint.setStrokeWidth(5);
        		canvas.drawLine(xBase, bottom, xBase, yBase2, paint);
        		paint.setColor(frontColor);
        		paint.setTextAlign(Paint.Align.CENTER);
        		canvas.drawText(String.valueOf(cd.getHd()), xBase, yBase2, paint);
        		paint.setStrokeWidth(3);
        		// Between consecutive drawn points, vertical lines run from the axis to the boxes
        		// and a labelled dimension line sits half a box height above them.
        		if(lastWy != 0) {
        			paint.setTextAlign(Paint.Align.CENTER);
        			canvas.drawLine(xBase, bottom, xBase, top, paint);
        			canvas.drawLine(lastX, bottom, lastX, top, paint);
        			int baseY = top - WY_RECT_HEIGHT/2;
        			canvas.drawLine(lastX, baseY, xBase, baseY, paint);
        			text = String.valueOf(cd.getWy() - lastWy);
        			//偏移量
        			int offset = (xBase - lastX)/2;
        			paint.getTextBounds(text, 0, text.length(), textBounds);
					rectF.set(lastX + offset - textBounds.width()/2, baseY - textBounds.height()/2, lastX + offset + textBounds.width()/2, baseY + textBounds.height()/2);
					paint.setColor(Color.BLACK);
					canvas.drawRect(rectF, paint);
					paint.setColor(frontColor);
					canvas.drawText(text, lastX + offset, baseY + textBounds.height()/2, paint);
        		}
        		lastWy = cd.getWy();
        		lastX = xBase;
        	}
        }
        }
        // Equal to the box's vertical centre; for an odd height, it rounds toward the bottom.
        top = top + WY_RECT_HEIGHT - (WY_RECT_HEIGHT / 2);
        int left = width / 2 - 10 + 5;
        int right = width - 10;
        int middle = 0;

        middle = left + zuobiao * (right - left) / ZUOBIAO_MAX;
        //202 时居中显示
        if(zuobiao == 202){
            middle = left + (right - left) / 2;         	
        }        
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frontColor);
        paint.setStrokeWidth(5);
        path.reset();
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

	private void drawGrid(Canvas canvas){
		int width = view.getWidth();
		int height = view.getHeight();
		// Cell size that fits five cells into the height below the header minus 20 px. The canvas
		// is shifted so the square grid is centred horizontally and starts 10 px below the header.
		int len = (height - headLineY - 20)/5;
		int fx = len*5;
		canvas.translate((width - fx)/2, headLineY+10);
		paint.setColor(frontColor);

		for(int i=0;i<6;i++){
			canvas.drawLine(0, len*i, fx, len*i, paint);
			canvas.drawLine(len*i, 0, len*i, fx, paint);
		}
		GjyCeDianObject cd = null;
		if(gj.getXh() != null){
			for (int i = 0; i < gj.getXh().size(); i++) {
				cd = gj.getXh().get(i);
				if(cd.isHh()){
		            // Centres the bar on the row: len 100 and row 2 give 250. The bar is 60 px
		            // thick, and a wy of 1000 spans the full grid.
		            int y = (cd.getRow() + 1) * len - len / 2;
		            int x = cd.getWy() * fx / 1000;
		            rect.set(0, y - 30, x, y + 30);
		            canvas.drawRect(rect, paint);
				}
			}
		}
		if(gj.getYxh() != null){
			for (int i = 0; i < gj.getYxh().size(); i++) {
				cd = gj.getYxh().get(i);
				if(cd.isHh()){
		            // Yxh entries mirror the Xh bars, running down the column centres.
		            int x = (cd.getRow() + 1) * len - len / 2;
		            int y = cd.getWy() * fx / 1000;
		            rect.set(x - 30, 0, x + 30, y);
		            canvas.drawRect(rect, paint);
				}
			}
		}
	}

	@Override
	public void setDirection(String direction) {
		super.setDirection(direction);
		// Any direction call switches to the sampling view.
		showGrid = false;
	}
	
	@Override
	public void setXinhao(int xinhao) {
		super.setXinhao(xinhao);
		// The grid returns only when passed Integer.MIN_VALUE; any other value shows the sampling
		// view.
		showGrid = xinhao == Integer.MIN_VALUE;
	}

	@Override
	protected String getTitle() {
		StringBuffer sb = new StringBuffer();
		// getSmlx and getGjlx index name arrays directly, so each must be within its array's
		// bounds. The fields are separated by two spaces.
		sb.append(GjyGoujianObject.JCFS_MC[gj.getSmlx()]).append("  ");
		//构件名称
		sb.append("构件名称:").append(gj.getGjmc()).append("  ");
		//类型
		sb.append("类型:").append(GjyGoujianObject.GJLX_MC[gj.getGjlx()]).append("  ");
		//直径
		sb.append("设计直径X/Y(mm):").append(gj.getXzjzj()).append("/").append(gj.getYzjzj()).append("  ");
		//厚度
		sb.append("设计厚度X/Y(mm):").append(gj.getXsjhd()).append("/").append(gj.getYsjhd());		
		return sb.toString();
	}

}
