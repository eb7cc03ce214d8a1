/*
 * Shows GoujianObject items as numbered rows, each with a checkbox. The checked items are kept in
 * a list owned by the adapter. Each checkbox carries its item as a tag, and its listener adds or
 * removes that item as the box changes. getSelectedGoujians returns that same live list, not a
 * copy. The selection is held by object, not by position, so recycled rows show the right state.
 */
package com.pelralin.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalvonor.object.GoujianObject;
import com.pelralin.ui.LianJiActivity;
import com.pelralin.ui.R;

import java.util.ArrayList;
import java.util.List;

public class LianJiAdapter extends ArrayAdapter<GoujianObject>{
	private LayoutInflater mInflater;
    private List<GoujianObject> mItems;
    /**
     * Holds each checked item at most once, in the order it was checked.
     */
    private List<GoujianObject> selectedGoujians=null;
    private ViewHolder holder = null;
    
    private LianJiActivity activity;
    
    public LianJiAdapter(Context context, int resource, List<GoujianObject> objects) {
    	super(context, resource, objects);
    	mInflater = LayoutInflater.from(context);
    	mItems = objects;
    	selectedGoujians=new ArrayList<GoujianObject>();
    }

    public final class ViewHolder{
    	public TextView xuhao;
		public CheckBox checkBox;
		public TextView title;
		public TextView gId;
	}
    
    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
    	if (convertView == null) {
        	holder = new ViewHolder();  
            convertView = mInflater.inflate(R.layout.lianji_list_item, null);   
            holder.xuhao=(TextView)convertView.findViewById(R.id.textView_xuhao);
            holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkBox_1);
            holder.title=(TextView)convertView.findViewById(R.id.textView_title);
            holder.gId=(TextView)convertView.findViewById(R.id.textView_id);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
    	GoujianObject g=mItems.get(position);
    	// Title joins the commission number, code, name and minimum value with underscores.
    	holder.title.setText(g.getWeituobianhao()+"_"+g.getBianhao()+"_"+g.getMingcheng()+"_"+g.getZuixiaozhi());
    	holder.gId.setText(g.getId()+"");
    	holder.checkBox.setTag(g);
    	// The old listener is detached before setChecked, so restoring a recycled row's state
    	// cannot fire the previous row's listener and change the selection.
    	holder.checkBox.setOnCheckedChangeListener(null);
    	holder.checkBox.setChecked(selectedGoujians.contains(g));
    	holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				GoujianObject go=(GoujianObject)buttonView.getTag();
				if(isChecked){
					// The contains check keeps a repeated check event from adding a duplicate.
					if(!(selectedGoujians.contains(go))){
						selectedGoujians.add(go);
					}
				}else{
					// Removing an item that is not in the list leaves the list unchanged.
					selectedGoujians.remove(go);
				}
			}
		});
    	// One-based serial number: position 0 shows 1.
    	holder.xuhao.setText((position+1)+"");
        return convertView;
    }
    
    @Override
    public int getCount() {
         return mItems.size();
    }

    public void selectAll(){
    	
    }
    
    public List<GoujianObject> getSelectedGoujians() {
		return selectedGoujians;
	}

	public List<GoujianObject> getmItems() {
		return mItems;
	}

	/**
	 * The selection list is kept as is, so items from the old list can stay selected.
	 */
	public void setmItems(List<GoujianObject> mItems) {
		this.mItems = mItems;
	}
}
