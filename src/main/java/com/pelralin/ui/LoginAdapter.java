/*
 * Supplies a grid or list with six fixed image tiles, one drawable per position. The adapter's
 * backing array of six empty strings serves only to give it a count of six. getView reuses
 * recycled rows through a ViewHolder stored as the view tag.
 */
package com.pelralin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class LoginAdapter extends ArrayAdapter<String> {

    public LoginAdapter(Context context, int layoutId) {
        // The array of six nulls only sets getCount to 6; getView never reads the string items.
        super(context, layoutId, new String[6]);
    }

    public static class ViewHolder {
        public int index;
        public ScaleImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            v = inflater.inflate(R.layout.row_staggered_demo, null);
            ViewHolder vh = new ViewHolder();
            vh.imageView = (ScaleImageView) v.findViewById(R.id.imageView1);
            // index is set only when a row is first inflated; a recycled row keeps its first
            // position here.
            vh.index = position;
            v.setTag(vh);
        }
        ViewHolder vh = (ViewHolder) v.getTag();
        // Positions 0 to 5 each map to their own drawable. With a count of 6 no other position
        // reaches this code.
        int id = 0;
        if (position == 0) {
            id = R.drawable.htjc;
        } else if (position == 1) {
            id = R.drawable.lbhd;
        } else if (position == 2) {
            id = R.drawable.gjjc;
        } else if (position == 3) {
            id = R.drawable.lfjc;
        } else if (position == 4) {
            id = R.drawable.yybg;
        } else if (position == 5) {
            id = R.drawable.wxcw;
        }
        // The bitmap is decoded from resources on every getView call, including for recycled rows.
        Bitmap bitmap = BitmapFactory.decodeResource(this
                .getContext().getResources(), id);
        vh.imageView.setImageBitmap(bitmap);
        return v;
    }


}
