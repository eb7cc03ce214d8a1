/*
 * Lists Gongcheng items as rows that show each item's name and commission number after fixed
 * labels. A map from row position to a selected flag is kept in parallel with the list. The
 * constructor and resetData seed that map with false for every position. Other code reads and
 * writes the map through the getter and setter, and getView never reads it.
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

public class LbyGongchengAdapter extends ArrayAdapter<Gongcheng>{
	private LayoutInflater mInflater;
    private List<Gongcheng> mItems;
    private ViewHolder holder = null;
    public HashMap<Integer, Boolean> isSelected;
    private Context mContext;
    private Activity mActivity;
    
    /**
     * textViewResourceId is not used; the super call always passes the list item layout.
     */
    public LbyGongchengAdapter(Context context, int textViewResourceId, List<Gongcheng> objects, Activity activity) {
    	super(context, R.layout.lby_select_gc_list_item, objects);
    	mInflater = LayoutInflater.from(context);
    	mContext = context;
        mItems = objects;
        mActivity=activity;
        isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据  
		for (int i = 0; i < mItems.size();i++) {  
			isSelected.put(i, false);  
		} 
    }

    public final class ViewHolder{
    	public TextView wtbh;
    	public TextView gcmc;
	}
    
    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
    	// A recycled row reuses the holder from its tag, so findViewById runs only once per
    	// created row.
    	if (convertView == null) {
        	holder = new ViewHolder();  
            convertView = mInflater.inflate(R.layout.lby_select_gc_list_item, null);   
            holder.wtbh=(TextView)convertView.findViewById(R.id.lby_gc_select_wtbh);
            holder.gcmc=(TextView)convertView.findViewById(R.id.lby_gc_select_gcmc);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
    	holder.gcmc.setText("工程名称："+mItems.get(position).getGcmc());
    	holder.wtbh.setText("委托编号："+mItems.get(position).getWtbh());
        return convertView;
    }
    
    /**
     * Swaps the list that getCount and getView read and replaces the map with a fresh all-false
     * one, so earlier flags are lost. The list passed to the ArrayAdapter constructor is not
     * changed here.
     */
    public void resetData(List<Gongcheng> objects){
    	mItems = objects;
    	isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据  
		for (int i = 0; i < mItems.size();i++) {  
			isSelected.put(i, false);  
		} 
    }
    
    @Override
    public int getCount() {
         // Counts mItems rather than the superclass list, so after resetData or setmItems the row
         // count follows the new list.
         return mItems.size();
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

	/**
	 * Unlike resetData, this leaves isSelected keyed to the old list's positions.
	 */
	public void setmItems(List<Gongcheng> mItems) {
		this.mItems = mItems;
	}
}
