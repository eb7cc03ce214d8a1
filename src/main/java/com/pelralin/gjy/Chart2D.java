/*
 * Abstract base for charts drawn onto a View's canvas. The constructor loads two bitmaps, the
 * front colour and reusable Paint, Path, Rect, RectF and dash objects, while the setters store the
 * measurement values, component object, direction and point lists for a subclass's draw.
 * drawHeader fills the canvas with the view's background colour, writes the title in the front
 * colour and rules a line under it, recording headLineY so a subclass can lay out below the
 * header. The title is built from gj only while title is still null, so once drawn, a later setGj
 * does not change it.
 */
package com.pelralin.gjy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.jalvonor.object.GjyCeDianObject;
import com.jalvonor.object.GjyGoujianObject;
import com.pelralin.ui.R;
import com.pelralin.util.UIUtil;

import java.util.List;

public abstract class Chart2D {
    protected static final String TAG = "GjyChartView";
    protected static final int PADDING = 10;
    protected  RectF rectF;

    protected Paint paint = null;
    protected Path path = null;

    protected List<GjyCeDianObject> cdList;
    protected List<GjyCeDianObject> xhList;

    /**
     * Measurement values for subclasses to draw; each stays 0 until its setter is called.
     */
    protected int wy = 0;
    protected int xinhao = 0;
    protected int zuobiao = 0;
    protected int gjwy = 0;
    protected int gjhd = 0;
    protected int sshd = 0;
    protected GjyGoujianObject gj = null;
    /**
     * 标题这一行的文字
     */
    protected String title = null;
    protected View view = null;

    /**
     * 标题行的底线的Y轴坐标
     */
    protected int headLineY = 0;
    protected Rect textBounds = null;
    protected Bitmap blue = null;
    protected Bitmap gjy_background = null;
    protected DashPathEffect dashPathEffect = null;
    protected String direction = "";

    //正面线条的颜色；前面
    protected int frontColor = 0;

    /**
     * Both drawables are cast to BitmapDrawable, so a resource that is not a bitmap throws
     * ClassCastException here.
     */
    protected Chart2D(View view) {
        this.view = view;

        blue = ((BitmapDrawable) view.getResources().getDrawable(R.drawable.gjy_car_72)).getBitmap();
        gjy_background = ((BitmapDrawable) view.getResources().getDrawable(R.drawable.gjy_background)).getBitmap();

        frontColor = view.getResources().getColor(R.color.blue);

        paint = new Paint();
        textBounds = new Rect();
        rectF = new RectF();
        // Dashes of 30 px drawn and 30 px skipped, starting at phase 0.
        dashPathEffect = new DashPathEffect(new float[]{30, 30}, 0);
        path = new Path();
    }

    /**
     * Shares the single paint with subclasses, so it leaves stroke width 3, FILL style, 18 dp text
     * size and left alignment set for whatever draws next.
     */
    protected void drawHeader(Canvas canvas) {
        //背景
        canvas.drawColor(getBackgroundColor(view));
        paint.setStrokeWidth(3);
        paint.setColor(frontColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(UIUtil.dp2px(view.getContext(), 18));
        paint.setTextAlign(Paint.Align.LEFT);
        // The title is built once from gj and then kept; with gj unset it is left as it is.
        if (title == null && null != gj) {
            title = getTitle();
        }
        // ascent() is negative, so the baseline at PADDING - ascent puts the top of the text at
        // PADDING; for ascent -40 the baseline is at y = 50.
        canvas.drawText(title, PADDING, PADDING - paint.ascent(), paint);
        // Bottom of the text line: with ascent -40 and descent 10 this gives 10 + 40 + 10 = 60.
        headLineY = (int) (PADDING - paint.ascent() + paint.descent());
        // The rule spans the view width less PADDING on each side, using the same paint at stroke
        // width 3.
        canvas.drawLine(PADDING, headLineY, view.getWidth() - (PADDING), headLineY, paint);
    }

    /**
     * 获取标题
     */
    protected String getTitle() {
        // JCFS_MC is indexed by smlx and GJLX_MC by gjlx, so a code outside either array's range
        // throws ArrayIndexOutOfBoundsException.
        return GjyGoujianObject.JCFS_MC[gj.getSmlx()]
                + "  构件名称:" + gj.getGjmc()
                + "  类型:" + GjyGoujianObject.GJLX_MC[gj.getGjlx()]
                + "  设计直径(mm):" + gj.getXzjzj()
                + "  设计厚度(mm):" + gj.getXsjhd();
    }

    /**
     * Only a plain ColorDrawable background yields its colour; an image, gradient or missing
     * background falls back to the black resource.
     */
    protected int getBackgroundColor(View view) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable)
            return ((ColorDrawable) background).getColor();
        else
            return view.getResources().getColor(R.color.black);
    }

    /**
     * 绘制图表
     */
    abstract public void draw(Canvas canvas);

    public void setXinhao(int xinhao) {
        this.xinhao = xinhao;
    }

    public void setWy(int wy) {
        this.wy = wy;
    }

    public void setZuobiao(int zuobiao) {
        this.zuobiao = zuobiao;
    }

    public void setGjhd(int gjhd) {
        this.gjhd = gjhd;
    }

    public void setGjwy(int gjwy) {
        this.gjwy = gjwy;
    }

    public void setSshd(int sshd) {
        this.sshd = sshd;
    }

    public void setGj(GjyGoujianObject gj) {
        this.gj = gj;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setCdList(List<GjyCeDianObject> cdList) {
        this.cdList = cdList;
    }

    public void setXhList(List<GjyCeDianObject> xhList) {
        this.xhList = xhList;
    }
}
