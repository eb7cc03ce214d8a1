/*
 * Draws a chart onto a canvas from drawing state and data inherited from Chart2D. It draws two
 * rounded boxes along the bottom and a ten-step ruler above them. Over the ruler it draws a filled
 * curve of gj.getXh() points, then bars with spacing dimensions for gj.getXcequs() points, and
 * finally a crosshair placed by zuobiao. The ruler shows one window of WY_MAX units starting at wy
 * rounded down to a multiple of WY_MAX, and only points beyond that start are plotted. Style,
 * colour and text size on the shared paint carry over between steps unless a step resets them.
 */
package com.pelralin.gjy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.View;

import com.jalvonor.object.GjyCeDianObject;
import com.pelralin.util.UIUtil;

/**
 * 绘制卡尺
 */
public class BXChart extends Chart2D {
    
    /**
     * Width of one ruler window in wy units; x positions take wy modulo this value.
     */
    private static final int WY_MAX = 500;
    /**
     * Value that reaches the full curve height when scaling getHd and getXh.
     */
    private static final int SIGNAL_MAX = 110;
    private static final int ZUOBIAO_MAX = 200;

    /**
     * Static, so every BXChart shares these; each constructor rewrites the first two for its view,
     * and COOR_PADDING stays 0 until the first draw computes it.
     */
    private static int WY_RECT_HEIGHT;
    private static int CIRCLE_TEXT_SIZE;
    private static int COOR_PADDING;

    public BXChart(View v) {
        super(v);
        WY_RECT_HEIGHT = UIUtil.dp2px(v.getContext(), 50);
        CIRCLE_TEXT_SIZE = UIUtil.dp2px(v.getContext(), 20);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();
        
        // Index of the current window, e.g. wy 1234 gives 2, so the ruler spans 1000 to 1500.
        int wyfloor = wy / WY_MAX;
        
        drawHeader(canvas);

        int bottom = height - 10;
        paint.setStyle(Style.STROKE);
        rectF.set(10, bottom - WY_RECT_HEIGHT, width / 2 - 10 - 5, bottom);
        canvas.drawRoundRect(rectF, 20, 20, paint);
        
        paint.setStyle(Style.STROKE);
        rectF.set(width / 2 - 10 + 5, bottom - WY_RECT_HEIGHT, width - 10, bottom);
        canvas.drawRoundRect(rectF, 20, 20, paint);
        
        paint.setStyle(Style.FILL);
        paint.setTextAlign(Align.LEFT);
        paint.setTextSize(UIUtil.dp2px(view.getContext(), 30));
        paint.getTextBounds("位移", 0, 2, textBounds);
        // Vertical margin that centres the label in a box, reused as the horizontal inset of the
        // left and right labels.
        int textPadding = (WY_RECT_HEIGHT - textBounds.height()) / 2;
        float baseline = bottom - textPadding - paint.descent() / 2;
        canvas.drawText("位移", 10 + textPadding, baseline, paint);
        
        paint.setTextAlign(Align.RIGHT);
        canvas.drawText("mm", width / 2 - 10 - 5 - textPadding, baseline, paint);
        
        paint.setTextAlign(Align.CENTER);
        canvas.drawText(String.valueOf(wy), rectF.width() / 2 + 10, baseline, paint);
        
        // The baseline sits one box height plus 10 px above the boxes, leaving a gap where the
        // dimension lines are drawn.
        int coorBaseY = bottom - WY_RECT_HEIGHT - 10 - WY_RECT_HEIGHT;
        
        // 绘制下面的座标尺
        if (COOR_PADDING == 0) {
            // Computed once and then reused by later draws of any BXChart; the width left after
            // margins and label is rounded down to a multiple of 10, e.g. width 1000 and a 60 px
            // label give avail 920, coorWidth 920, padding 40.
            paint.getTextBounds("5000", 0, 3, textBounds);
            int avail = width - 10 * 2 - textBounds.width();
            int coorWidth = avail / 10 * 10;
            COOR_PADDING = (width - coorWidth) / 2;
        }
        
        int coorWidth = width - COOR_PADDING * 2;
        int step = coorWidth / 10;
        canvas.drawLine(COOR_PADDING, coorBaseY, width - COOR_PADDING, coorBaseY, paint);
        for (int i = 0; i < 10 + 1; ++i) {
            float sy = coorBaseY;
            float sx = COOR_PADDING + step * i;
            // Even ticks are 30 px and odd ones 15 px, so the 11 ticks have long marks at both
            // ends and in the middle.
            float ey = coorBaseY + (i % 2 == 0 ? 30 : 15);
            float ex = COOR_PADDING + step * i;
            canvas.drawLine(sx, sy, ex, ey, paint);
        }
        
        paint.setTextSize(CIRCLE_TEXT_SIZE);
        paint.setTextAlign(Align.CENTER);
        int sWy = WY_MAX * wyfloor;
        canvas.drawText(String.valueOf(WY_MAX * wyfloor), COOR_PADDING, coorBaseY + 30 - paint.ascent(), paint);
        canvas.drawText(String.valueOf(WY_MAX * (wyfloor + 1)), width - COOR_PADDING, coorBaseY + 30 - paint.ascent(), paint);
        
        path.reset();
        path.moveTo(COOR_PADDING, coorBaseY);
        // Bars and curve use 80 percent of the space between header line and ruler, so SIGNAL_MAX
        // stays below the header.
        int curveHeight = coorBaseY - headLineY;
        curveHeight = (int)(curveHeight * 0.8);
        int x = 0;
        int y = 0;
        for (int i = 0; i < gj.getXh().size(); ++i) {
            GjyCeDianObject ceDian = gj.getXh().get(i);
            if (ceDian.getWy() > sWy) {
                // Position within the window, e.g. wy 1234 with coorWidth 1000 gives
                // 234 * 1000 / 500 = 468 px past the padding; an exact multiple of 500 lands on the
                // left edge.
                x = ceDian.getWy() % WY_MAX * coorWidth / WY_MAX + COOR_PADDING;
                // Values rise from the baseline, e.g. getHd 55 reaches half the curve height.
                y = coorBaseY - ceDian.getHd() * curveHeight / SIGNAL_MAX;
                path.lineTo(x, y);
            }
        }
        
        // Dropping to the baseline under the last plotted point and back to the start closes the
        // path, so the fill covers the area under the curve.
        path.lineTo(x, coorBaseY);
        path.lineTo(COOR_PADDING, coorBaseY);
        paint.setColor(frontColor);
        paint.setStyle(Style.FILL);
        canvas.drawPath(path, paint);

        paint.setStyle(Style.FILL);
        if (gj != null && gj.getXcequs() != null) {
            String sh = "55";
            paint.setTextSize(CIRCLE_TEXT_SIZE);
            paint.getTextBounds(sh, 0, sh.length(), textBounds);
            int x0 = 0;
            int wy0 = 0;
            // Each marker past the window start gets a blue bar scaled by getXh and topped by its
            // getHd value; from the second one on, a dimension to the previous marker is drawn
            // below the ruler.
            for (int i = 0; i < gj.getXcequs().size(); ++i) {
                GjyCeDianObject latestPoint = gj.getXcequs().get(i);
                if (latestPoint.getWy() > sWy) {
                    x = latestPoint.getWy() % WY_MAX * coorWidth / WY_MAX + COOR_PADDING;
                    y = coorBaseY - latestPoint.getXh() * curveHeight / SIGNAL_MAX;
                    paint.setColor(Color.BLUE);
                    paint.setStrokeWidth(5);
                    canvas.drawLine(x, coorBaseY, x, y, paint);
                    paint.setColor(frontColor);
                    paint.setTextAlign(Align.CENTER);
                    canvas.drawText(String.valueOf(latestPoint.getHd()), x, y, paint);
                    paint.setStrokeWidth(3);
                    // wy0 is still 0 for the first plotted marker, so that marker only records its
                    // position.
                    if (wy0 != 0) {
                        paint.setTextAlign(Align.CENTER);
                        canvas.drawLine(x, coorBaseY, x, bottom - WY_RECT_HEIGHT, paint);
                        canvas.drawLine(x0, coorBaseY, x0, bottom - WY_RECT_HEIGHT, paint);
                        int yCenter = bottom - WY_RECT_HEIGHT - WY_RECT_HEIGHT / 2;
                        canvas.drawLine(x0, yCenter, x, yCenter, paint);

                        // The label is the wy distance between the two markers, e.g. 1250 and 1400
                        // give 150, drawn over a black box sized to the text.
                        String sWuli = String.valueOf(latestPoint.getWy() - wy0);
                        int xCenter = x0 + (x - x0) / 2;
                        paint.getTextBounds(sWuli, 0, sWuli.length(), textBounds);
                        rectF.set(xCenter - textBounds.width() / 2,
                                yCenter - textBounds.height() / 2,
                                xCenter + textBounds.width() / 2,
                                yCenter + textBounds.height() / 2);
                        
                        paint.setColor(Color.BLACK);
                        canvas.drawRect(rectF, paint);
                        paint.setColor(frontColor);
                        canvas.drawText(sWuli, xCenter, yCenter + textBounds.height() / 2, paint);
                    }
                    wy0 = latestPoint.getWy();
                    x0 = x;
                }
            }
        }
        
        int circleCenterY = bottom - WY_RECT_HEIGHT / 2;
        int circleRadius = 20;
        int circleCenterX = 0;
        int x1 = width / 2 - 10 + 5;
        int x2 = width - 10;
        // 202 centres the crosshair; other values map 0 to 200 across the box, e.g. x1 495, x2 990
        // and zuobiao 100 give 495 + 100 * 495 / 200 = 742.
        if (zuobiao == 202) {
            circleCenterX = x1 + (x2 - x1) / 2;
        } else {
            circleCenterX = x1 + zuobiao * (x2 - x1) / ZUOBIAO_MAX;
        }
        
        paint.setStyle(Style.STROKE);
        paint.setColor(frontColor);
        paint.setStrokeWidth(5);
        
        // One path holds a cross with arms of circleRadius plus four 10 px ticks starting 10 px
        // beyond each arm.
        path.reset();
        path.moveTo(circleCenterX - circleRadius, circleCenterY);
        path.lineTo(circleCenterX + circleRadius, circleCenterY);
        
        path.moveTo(circleCenterX, circleCenterY - circleRadius);
        path.lineTo(circleCenterX, circleCenterY + circleRadius);
        
        path.moveTo(circleCenterX - circleRadius - 10, circleCenterY);
        path.lineTo(circleCenterX - circleRadius - 10 - 10, circleCenterY);
        
        path.moveTo(circleCenterX + circleRadius + 10, circleCenterY);
        path.lineTo(circleCenterX + circleRadius + 10 + 10, circleCenterY);
        
        path.moveTo(circleCenterX, circleCenterY - circleRadius - 10);
        path.lineTo(circleCenterX, circleCenterY - circleRadius - 10 - 10);
        
        path.moveTo(circleCenterX, circleCenterY + circleRadius + 10);
        path.lineTo(circleCenterX, circleCenterY + circleRadius + 10 + 10);
        
        canvas.drawPath(path, paint);
    }

}
