/*
 * Shows a list of Gongcheng entries, each as its gcmc and wtbh under fixed labels, and keeps a
 * selection map from row position to Boolean. The map starts with every position false and is
 * rebuilt by resetData. Nothing in this class sets an entry to true, so callers change it through
 * getIsSelected or setIsSelected.
 */
package com.pelralin.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelralin.database.Gongcheng;
import com.pelralin.ui.R;

import java.util.HashMap;
import java.util.List;

public class GongchengAdapter extends ArrayAdapter<Gongcheng> {
    private ViewHolder holder = null;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Gongcheng> mItems;
    private Activity mActivity;
    /**
     * Keyed by position, so it must be rebuilt when the list changes; resetData does this, but
     * setmItems does not.
     */
    public HashMap<Integer, Boolean> isSelected;

    public GongchengAdapter(Context context, int textViewResourceId,
                            List<Gongcheng> objects, Activity ac) {
        super(context, R.layout.lby_select_gc_list_item, objects);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mItems = objects;
        mActivity = ac;
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mItems.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        // Counts mItems, the list swapped by resetData, rather than the one handed to super.
        return this.mItems.size();
    }

    public final class ViewHolder {

        public TextView wtbh;
        public TextView gcmc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates once per recycled view and caches its two TextViews in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lby_select_gc_list_item,
                    null);

            holder.wtbh = (TextView) convertView
                    .findViewById(R.id.lby_gc_select_wtbh);
            holder.gcmc = (TextView) convertView
                    .findViewById(R.id.lby_gc_select_gcmc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.gcmc.setText("工程名称："
                + mItems.get(position).getGcmc());
        holder.wtbh.setText("委托编号："
                + mItems.get(position).getWtbh());
        return convertView;
    }

    /**
     * Replaces the list and clears every selection; the list redraws only after
     * notifyDataSetChanged.
     */
    public void resetData(List<Gongcheng> mItems) {
        this.mItems = mItems;
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < this.mItems.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    public List<Gongcheng> getmItems() {
        return mItems;
    }

    public void setmItems(List<Gongcheng> mItems) {
        this.mItems = mItems;
    }
}
