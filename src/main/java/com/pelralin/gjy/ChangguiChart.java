/*
 * Draws a chart from state inherited from Chart2D: the header, a background bitmap near the bottom
 * with the blue bitmap slid along it by wy, and markers from gj.getXcequs() for the current WY_MAX
 * window. It also draws a signal bar at the right edge, text readouts, a dashed centre line and a
 * crosshair placed by zuobiao. Unlike BXChart, positions span the full view width rather than a
 * padded ruler. Shared paint and path carry their style, colour and stroke width from step to
 * step, so each step sets what it relies on.
 */
package com.pelralin.gjy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.View;

import com.jalvonor.object.GjyCeDianObject;
import com.pelralin.util.UIUtil;

/**
 * 绘制常规
 */
public class ChangguiChart extends Chart2D {
    
    /**
     * Width in pixels of the signal bar at the right edge.
     */
    private static final int XINHAO_RECT_WIDTH = 50;
    private static final int WY_MAX = 500;
    /**
     * xinhao value that fills the whole signal bar.
     */
    private static final int SIGNAL_MAX = 120;
    private static final int ZUOBIAO_MAX = 200;
    private static final int CIRCLE_RADIUS = 15;
    private static String HDZ_DEFAULT = "---mm";
    private static final int gjarea_height = 150;

    /**
     * Reused first for the bar outline and then for its filled part.
     */
    private Rect signalBox = new Rect();

    public ChangguiChart(View v) {
        super(v);
    }

    @Override
    public void draw(Canvas canvas) {
        final int width = view.getWidth();
        final int height = view.getHeight();

        drawHeader(canvas);
        
        paint.setStrokeWidth(3);
        final int yCenter = height - gjarea_height - 10;
        // The background bitmap ends CIRCLE_RADIUS above yCenter, and the signal area lies above
        // signalBottom, 10 px over it.
        final int gjyY = yCenter - gjy_background.getHeight() - CIRCLE_RADIUS;
        
        canvas.drawBitmap(gjy_background, 10, gjyY, paint);
        
        final int signalBottom = gjyY - 10;
        
        // 绘制蓝色刀具
        final int x2 = width - 10;
        // delta centres the blue bitmap vertically on the background.
        int delta = gjy_background.getHeight() - blue.getHeight();
        // Offset within the window scaled to the full width, e.g. wy 1234 on a 1000 px view gives
        // 234 * 1000 / 500 = 468.
        final int blueX = wy % WY_MAX * width / WY_MAX;
        canvas.drawBitmap(blue, blueX, gjyY + delta / 2, paint);
        
        // Window start in wy units, e.g. 1234 becomes 1000.
        int wyfloor = wy / WY_MAX * WY_MAX;
        
        // 绘制转向点
        final int centerY = height - CIRCLE_RADIUS - 10;
        
        int hdx = 0;
        int wy0 = 0;
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(UIUtil.dp2px(view.getContext(), 20));
        if (gj != null && gj.getXcequs() != null) {
            for (int i = 0; i < gj.getXcequs().size(); ++i) {
                GjyCeDianObject ceDian = gj.getXcequs().get(i);
                // Markers at or before the window start are not drawn but still set wy0, and hdx
                // returns to 0. The first visible marker therefore measures from the last earlier
                // one, with its line starting at x 0.
                if (ceDian.getWy() <= wyfloor) {
                    wy0 = ceDian.getWy();
                    hdx = 0;
                    
                    continue;
                }
                
                int x = ceDian.getWy() % WY_MAX * width / WY_MAX;
                paint.setStrokeWidth(CIRCLE_RADIUS);
                paint.setColor(Color.GREEN);
                // Each visible marker gets a thick green bar over the background band, a line down
                // to its circle, and a distance line back to the previous marker.
                canvas.drawLine(x, centerY - gjarea_height - gjy_background.getHeight(), x, centerY - gjarea_height, paint);
                paint.setStrokeWidth(3);
                paint.setColor(frontColor);
                canvas.drawLine(x, centerY - gjarea_height, x, centerY, paint);
                paint.setColor(frontColor);
                canvas.drawLine(hdx, centerY, x, centerY, paint);
                paint.setStyle(Style.FILL);
                canvas.drawText(String.valueOf(ceDian.getWy() - wy0), hdx + (x - hdx) / 2, centerY - 10, paint);
                
                String hd = String.valueOf(ceDian.getHd());
                int y = centerY - 75;
                paint.getTextBounds(hd, 0, hd.length(), textBounds);
                // A black box behind the getHd value, 75 px above the circle row, keeps it
                // readable over the lines.
                rectF.set(x - textBounds.width() / 2, y - textBounds.height(), x + textBounds.width() / 2, y);
                paint.setColor(Color.BLACK);
                canvas.drawRect(rectF, paint);
                paint.setColor(frontColor);
                canvas.drawText(hd, x, y, paint);
                
                // Style is FILL here, so the circle is solid; it returns to STROKE before the next
                // marker.
                canvas.drawCircle(x, centerY, CIRCLE_RADIUS, paint);
                
                paint.setStyle(Style.STROKE);
                
                wy0 = ceDian.getWy();
                hdx = x;
            }
        }
        
        // 绘制实时信号强度
        paint.setTextAlign(Align.LEFT);
        
        signalBox.set(x2 - XINHAO_RECT_WIDTH,
                headLineY + 10,
                x2,
                signalBottom - 10);
        int h = signalBox.height();
        paint.setStyle(Style.STROKE);
        canvas.drawRect(signalBox, paint);
        paint.setStyle(Style.FILL);
        if (xinhao > 0) {
            // The bar fills from the bottom, e.g. h 240 and xinhao 60 give 60 * 240 / 120 = 120
            // px, half the bar.
            int inner = xinhao * h / SIGNAL_MAX;
            signalBox.set(x2 - XINHAO_RECT_WIDTH,
                    signalBottom - 10 - inner,
                    x2,
                    signalBottom - 10);
            
            canvas.drawRect(signalBox, paint);
        }
        
        String hdText = HDZ_DEFAULT;
        if (sshd > 0) {
            hdText = String.valueOf(sshd) + "mm";
        }
        paint.setTextSize(UIUtil.dp2px(view.getContext(), 30));
        paint.getTextBounds(hdText, 0, hdText.length(), textBounds);
        // The text is placed by its measured width so it ends 10 px left of the signal bar, on the
        // baseline of the bar's bottom.
        canvas.drawText(hdText,
                x2 - XINHAO_RECT_WIDTH - textBounds.width() - 10,
                signalBottom - 10,
                paint);
        
        canvas.drawText(String.valueOf(wy), 200, signalBottom - 10, paint);
        
        float compassCenterY = (yCenter - blue.getHeight() - 10) / 2.0F;
        int compassCenterX = 0;
        // 202 centres the crosshair; other values map 0 to ZUOBIAO_MAX across the width, e.g. 50
        // on a 1000 px view gives x 250.
        if (zuobiao == 202) {
            compassCenterX = width / 2;
        } else {
            compassCenterX = width * zuobiao / ZUOBIAO_MAX;
        }
        paint.setStyle(Style.STROKE);
        // Saving and restoring the path effect keeps only the centre line dashed.
        PathEffect ef = paint.getPathEffect();
        paint.setPathEffect(dashPathEffect);
        path.reset();
        path.moveTo(width / 2.0F, headLineY + 10 + 20);
        path.lineTo(width / 2.0F, signalBottom - 10);
        canvas.drawPath(path, paint);
        paint.setPathEffect(ef);
        
        paint.setStrokeWidth(8);
        // Arms reach 2 * CIRCLE_RADIUS from the centre, and four ticks run from 4 to 8 radii out,
        // stroked at width 8.
        path.reset();
        path.moveTo(compassCenterX - CIRCLE_RADIUS * 2, compassCenterY);
        path.lineTo(compassCenterX + CIRCLE_RADIUS * 2, compassCenterY);
        
        path.moveTo(compassCenterX, compassCenterY - CIRCLE_RADIUS * 2);
        path.lineTo(compassCenterX, compassCenterY + CIRCLE_RADIUS * 2);
        
        path.moveTo(compassCenterX - CIRCLE_RADIUS * 8, compassCenterY);
        path.lineTo(compassCenterX - CIRCLE_RADIUS * 8 + CIRCLE_RADIUS * 4, compassCenterY);
        
        path.moveTo(compassCenterX + CIRCLE_RADIUS * 2 + CIRCLE_RADIUS * 2, compassCenterY);
        path.lineTo(compassCenterX + CIRCLE_RADIUS * 2 + CIRCLE_RADIUS * 2 + CIRCLE_RADIUS * 4, compassCenterY);
        
        path.moveTo(compassCenterX, compassCenterY - CIRCLE_RADIUS * 8);
        path.lineTo(compassCenterX, compassCenterY - CIRCLE_RADIUS * 8 + CIRCLE_RADIUS * 4);
        
        path.moveTo(compassCenterX, compassCenterY + CIRCLE_RADIUS * 2 + CIRCLE_RADIUS * 2);
        path.lineTo(compassCenterX, compassCenterY + CIRCLE_RADIUS * 2 + CIRCLE_RADIUS * 2 + CIRCLE_RADIUS * 4);
        
        canvas.drawPath(path, paint);
    }
}
