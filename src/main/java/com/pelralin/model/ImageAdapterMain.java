/*
 * Supplies a fixed grid of six icon and label pairs, matched by index between the images and texts
 * arrays. With the three-argument constructor and nonzero sizes, each cell is sized from wp.
 */
package com.pelralin.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralin.ui.R;

public class ImageAdapterMain extends BaseAdapter {
    private Context context;// 运行上下文
    /**
     * hp is only checked against zero; every size is computed from wp.
     */
    private int hp = 0;
    private int wp = 0;

    public ImageAdapterMain(Context c) {
        context = c;
    }

    public ImageAdapterMain(Context c, int hp, int wp) {
        context = c;
        this.hp = hp;
        this.wp = wp;
    }

    /**
     * Must be the same length as texts, since getCount uses this array and getView indexes both.
     */
    private Integer[] images = {R.drawable.caiji, R.drawable.chakan,
            R.drawable.shezhi, R.drawable.sdsr, R.drawable.lvding,
            R.drawable.dayin};// 资源数组

    private String[] texts = {"采样", "查看", "设置", "手动输入", "率定", "打印"};

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a stored object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ImgTextWrapper itw;
        if (convertView == null) {
            itw = new ImgTextWrapper();
            v = LayoutInflater.from(context)
                    .inflate(R.layout.imageadapter, null);
            v.setTag(itw);
        } else {
            itw = (ImgTextWrapper) convertView.getTag();
            v = convertView;
        }
        // These lookups run on every call, even for reused views.
        itw.imageView = (ImageView) v.findViewById(R.id.image);
        itw.imageView.setBackgroundResource(images[position]);
        itw.textView = (TextView) v.findViewById(R.id.text);
        itw.textView.setText(texts[position]);
        // Example: wp = 720 gives a 120 by 120 icon and a label 180 wide and 120 tall; the
        // one-argument constructor leaves both sizes zero, so the layout sizes stay as inflated.
        if (hp != 0 && wp != 0) {
            ViewGroup.LayoutParams imgp = itw.imageView.getLayoutParams();
            imgp.height = wp / 6;
            imgp.width = wp / 6;
            itw.imageView.setLayoutParams(imgp);

            ViewGroup.LayoutParams txtp = itw.textView.getLayoutParams();
            txtp.height = 120;
            txtp.width = wp / 4;
            itw.textView.setLayoutParams(txtp);
        }
        itw.textView.getPaint().setFakeBoldText(true);
        return v;
    }

}
