/*
 * Renders LbyGoujianObject records as checkable rows and keeps the selection as a set of row
 * positions, which the activity reads and edits directly. getView reuses row views through
 * ViewHolder, sets each checkbox from that set and from the record's upload flag, and formats the
 * measurement points as numbered lines. Positions double as item ids, so a selection refers to a
 * row, not to a record, and the owner has to shift the positions when rows are removed.
 */
package com.pelralin.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvonor.object.LbyCeDianObject;
import com.jalvonor.object.LbyGoujianObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LbyGoujianViewAdapter extends BaseAdapter{
	/**
	 * Held by reference, so changes the activity makes to its list appear after
	 * notifyDataSetChanged.
	 */
	private List<LbyGoujianObject> objects = null;
	private LayoutInflater mInflater = null;
	/**
	 * Positions of the checked rows; exposed through getSelected and changed by the activity.
	 */
	private Set<Integer> selected = null;
	
	
	public LbyGoujianViewAdapter(List<LbyGoujianObject> oj, Context context) {
		this.objects =oj;
		mInflater = LayoutInflater.from(context);
		selected = new HashSet<Integer>();
	}
	

	@Override
	public int getCount() {
		if(objects == null) {
			return 0;
		}
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		if(objects == null) {
			return null;
		}
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("MyListViewBase", "getView " + position + " " + convertView);
		ViewHolder holder;
		if (convertView == null)  
        {  
            // A new row is inflated and its views are looked up once. Recycled rows reuse the
            // holder stored as the tag, and the activity's click listener reads that same tag.
            convertView = mInflater.inflate(R.layout.lby_gj_detail, null);  
            holder = new ViewHolder();  
            holder.wtbh=(TextView)convertView.findViewById(R.id.wtbh);
            holder.sczt=(TextView)convertView.findViewById(R.id.sczt);
            holder.checkbox_id=(CheckBox)convertView.findViewById(R.id.checkbox_id);
            holder.gjmc=(TextView)convertView.findViewById(R.id.gjmc);
            holder.sjhd=(TextView)convertView.findViewById(R.id.sjhd);
            holder.zxbw=(TextView)convertView.findViewById(R.id.zxbw);
            holder.cds=(TextView)convertView.findViewById(R.id.cds);
            holder.zdhd=(TextView)convertView.findViewById(R.id.zdhd);
            holder.zxhd=(TextView)convertView.findViewById(R.id.zxhd);
            holder.pjhd=(TextView)convertView.findViewById(R.id.pjhd);
            holder.hgl=(TextView)convertView.findViewById(R.id.hgl);
            holder.gjlx=(TextView)convertView.findViewById(R.id.gjlx);
            holder.csrq=(TextView)convertView.findViewById(R.id.csrq);
            holder.cdxx=(TextView)convertView.findViewById(R.id.cdxx);
            
            convertView.setTag(holder); 
        }else{  
              
            holder = (ViewHolder)convertView.getTag();  
        }
		
		LbyGoujianObject oj = objects.get(position);
		holder.wtbh.setText(oj.getWtbh());
		holder.sczt.setText("");
		// The checked state is reset from the set every time, so a recycled view never keeps the
		// previous row's check.
		holder.checkbox_id.setChecked(selected.contains(position));
		// The checkbox label shows the upload flag: one text for FSBZ_WSC and the other for any
		// other value.
		holder.checkbox_id.setText(oj.getFsbz()==LbyGoujianObject.FSBZ_WSC?"未上传":"已上传");
		holder.gjmc.setText(oj.getGjmc());
		holder.sjhd.setText(oj.getSjhd()+"mm");
		holder.zxbw.setText(oj.getZxbw());
		holder.cds.setText(String.valueOf(oj.getCds()));
		holder.zdhd.setText(oj.getZdhd()+"mm");
		holder.zxhd.setText(oj.getZxhd()+"mm");
		holder.pjhd.setText(oj.getPjhd()+"mm");
		holder.hgl.setText(oj.getHgl());
		holder.gjlx.setText(oj.getGjlx());
		holder.csrq.setText(oj.getCjsj());
		// Each measurement point becomes one line numbered from 1, so two points give lines
		// starting "1:" and "2:", each ending in a newline. A row without points gets empty text,
		// so a recycled view is cleared.
		if(oj.getCd() != null && oj.getCd().size() > 0){
			int i = 1;
    		StringBuffer sb = new StringBuffer("");
    		if(oj.getCd() != null && oj.getCd().size() > 0){
    			for (LbyCeDianObject cdObj : oj.getCd()) {
    				sb.append(i).append(": 厚度值:").append(cdObj.getHd()).append(" 偏差:").append(cdObj.getPc()).append(" 相对偏差:").append(cdObj.getXdpc()).append("%").append(cdObj.getHg()==LbyCeDianObject.HG_YES?" 合格":" 不合格").append("\n");
    				i++;
    			}
    		}else{
    			sb.append("无测区信息");
    		}
			holder.cdxx.setText(sb.toString());
		}else{
			holder.cdxx.setText("");
		}
		return convertView;  
	}
	
	
	static class ViewHolder  
    {  
        private TextView wtbh;
        private TextView sczt;
        protected CheckBox checkbox_id;
        private TextView gjmc;
        private TextView sjhd;
        private TextView zxbw;
        private TextView cds;
        private TextView zdhd;
        private TextView zxhd;
        private TextView pjhd;
        private TextView hgl;
        private TextView gjlx;
        private TextView csrq;
        private TextView cdxx;
        
        int index;  
    }


	/**
	 * Returns the live set, not a copy. Callers change it and then call notifyDataSetChanged.
	 */
	public Set<Integer> getSelected() {
		return selected;
	}


	/**
	 * Swaps the backing list without notifying; the list view shows the new data only after
	 * notifyDataSetChanged.
	 */
	public void setObjects(List<LbyGoujianObject> objects) {
		this.objects = objects;
	}
}
