/*
 * Binds a list of GoujianObject records to list rows, one inflated goujian layout per row, and
 * starts uploads of single records. getView reuses rows through a ViewHolder kept in the view tag.
 * It fills text from the record at that position and highlights positions held in the selected
 * set, which callers reach through getSelected. Each row's view button opens CequActivity for the
 * record. Its upload button runs a GoujianUploadTask that reports back to uploadFinished on this
 * adapter, which shows a toast and, on success, asks the list to rebind.
 */
package com.pelralin.hty.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonor.object.ApiResult;
import com.jalvonor.object.GoujianObject;
import com.jalvonor.object.QuxianObject;
import com.jalvonor.util.StringUtil;
import com.pelralin.app.LRAppApplication;
import com.pelralin.database.CqqxDbManager;
import com.pelralin.hty.GoujianUploadTask;
import com.pelralin.task.DataUploadCallback;
import com.pelralin.ui.CequActivity;
import com.pelralin.ui.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoujianViewAdapter extends BaseAdapter implements DataUploadCallback{

    /**
     * Held as passed in; getCount and getItem treat a null list as empty.
     */
    private List<GoujianObject> items;
    private GoujianActivity activity = null;

    public GoujianViewAdapter(GoujianActivity activity,
            int textViewResourceId, List<GoujianObject> items) {
        this.items = items;
        this.activity = activity;
        // Starts empty and holds row positions, not record ids, so each entry means whatever
        // record currently sits at that position.
        selected = new HashSet<Integer>();
    }
    // 用来保存选中的条目
    private Set<Integer> selected = null;

    /**
     * Returns the live set, so callers add or remove positions directly and the change shows on
     * the next getView.
     */
    public Set<Integer> getSelected() {
        return selected;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Read on every bind; its ckqdz entry decides whether the strength statistics are hidden.
        final SharedPreferences preferences = activity.getSharedPreferences("sysset", Context.MODE_PRIVATE);
        // A fresh row is inflated and every child looked up once, while a recycled row takes the
        // cached holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.goujian,
                    null);
            holder.ckgj_gjbh = (TextView) convertView
                    .findViewById(R.id.ckgj_gjbh);
            holder.ck_gjmc = (TextView) convertView.findViewById(R.id.ckgj_gjmc);
            holder.ckgj_up = (TextView) convertView.findViewById(R.id.ckgj_up);
            holder.ckgj_wtbh = (TextView) convertView.findViewById(R.id.ckgj_wtbh);
            holder.chgj_cqgs = (TextView) convertView.findViewById(R.id.chgj_cqgs);
            holder.chgj_jcjd = (TextView) convertView.findViewById(R.id.chgj_jcjd);
            holder.chgj_jcm = (TextView) convertView.findViewById(R.id.chgj_jcm);
            holder.chgj_qdzxz = (TextView) convertView.findViewById(R.id.chgj_qdzxz);
            holder.chgj_qdpjz = (TextView) convertView.findViewById(R.id.chgj_qdpjz);
            holder.chgj_qdpjc = (TextView) convertView.findViewById(R.id.chgj_qdbzc);
            holder.chgj_qdtdz = (TextView) convertView.findViewById(R.id.chgj_qdtdz);
            holder.chgj_qdjl = (TextView) convertView.findViewById(R.id.chgj_qdjl);
            holder.chgj_thjz = (TextView) convertView.findViewById(R.id.content_thsd);
            holder.chgj_gcmc = (TextView) convertView.findViewById(R.id.chgj_gcmc);
            holder.chgj_jd = (TextView) convertView.findViewById(R.id.chgj_jd);
            holder.chgj_device = (TextView) convertView.findViewById(R.id.chgj_device);
            holder.chgj_ldjl = (TextView) convertView.findViewById(R.id.chgj_ldjl);
            holder.chgj_gjbw = (TextView) convertView.findViewById(R.id.chgj_gjbw);
            holder.chgj_sdsr_flag = (ImageView) convertView.findViewById(R.id.gjck_sdsr_flag);
            holder.chakanBtn = (Button) convertView.findViewById(R.id.Content_chakan);
            holder.shangchuanBtn = (Button) convertView.findViewById(R.id.Content_shangchuan);
            holder.checkbox_id = (CheckBox) convertView.findViewById(R.id.ckgj_ckb);
            holder.checkbox_id.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
            holder.t_jcyj = (TextView) convertView.findViewById(R.id.chgj_jsyj);
            holder.t_bsfs = (TextView) convertView.findViewById(R.id.chgj_bsfs);
            holder.t_tjfs = (TextView) convertView.findViewById(R.id.chgj_tjfs);
            holder.container = (LinearLayout)convertView.findViewById(R.id.ckgj_parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unlike getCount, this assumes items is non-null and position is in range.
        GoujianObject	item=items.get(position);
        // Both branches set background and checkbox, because a recycled row still shows the state
        // of the record it held before.
        if(selected.contains(position)){
        	holder.container.setBackgroundColor(activity.getResources().getColor(R.color.gray));
        	holder.checkbox_id.setChecked(true);
        }else{
        	holder.container.setBackgroundColor(activity.getResources().getColor(R.color.white));
        	holder.checkbox_id.setChecked(false);
        }
        holder.checkbox_id.setChecked(selected.contains(position));
        holder.ckgj_gjbh.setText(item.getBianhao());
        holder.ck_gjmc.setText(item.getMingcheng());
        // The sdsr code picks the flag icon: "2" shows the QR icon, "1" the sd flag, and blank or
        // "0" the hty flag; any other value keeps the image left on the recycled row.
        if ("2".equals(item.getSdsr())) {
			Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gj_view_qrcode);
			holder.chgj_sdsr_flag.setImageBitmap(icon);
		}
        if ("1".equals(item.getSdsr())) {
			Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gj_view_sdsr_flag_sd);
			holder.chgj_sdsr_flag.setImageBitmap(icon);
		}
        if (StringUtil.isBlank(item.getSdsr()) || "0".equals(item.getSdsr())) {
			Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.gj_view_sdsr_flag_hty);
			holder.chgj_sdsr_flag.setImageBitmap(icon);
		}
        // The label is empty when sdsr is "1"; otherwise it reads "(未上传)" when fsbz is 0 and
        // "(已上传)" for any other value.
        if("1".equals(item.getSdsr())){
        	holder.ckgj_up.setText("");
        } else if(item.getFsbz()==0){
        	holder.ckgj_up.setText("(未上传)");
        }else{
        	holder.ckgj_up.setText("(已上传)");
        }
        holder.ckgj_wtbh.setText(item.getWeituobianhao());
        holder.chgj_gjbw.setText(item.getJianceibuwei());
        holder.chgj_cqgs.setText(item.getCeiqushu()+"    设计强度："+item.getTongshejidengji());
        String jiaoduText = null;
        // Codes 0 to 8 run from up 90° through horizontal (4) to down 90°; any other code leaves
        // jiaoduText null.
        switch (item.getCeishijiaodu()) {
		case 0:
			jiaoduText = "向上90°";
			break;
		case 1:
			jiaoduText = "向上60°";
			break;
		case 2:
			jiaoduText = "向上45°";
			break;
		case 3:
			jiaoduText = "向上30°";
			break;
		case 4:
			jiaoduText = "水平0°";
			break;
		case 5:
			jiaoduText = "向下30°";
			break;
		case 6:
			jiaoduText = "向下45°";
			break;
		case 7:
			jiaoduText = "向下60°";
			break;
		case 8:
			jiaoduText = "向下90°";
			break;
		}
        holder.chgj_jcjd.setText(jiaoduText);
        String mianText = null;
        // Codes 0, 1 and 2 name the tested face; any other code leaves mianText null.
        switch (item.getCeimianzhuangtai1()) {
		case 0:
			mianText = "表面";
			break;
		case 1:
			mianText = "侧面";
			break;
		case 2:
			mianText = "底面";
			break;
		}
        holder.chgj_jcm.setText(mianText);
        holder.chgj_qdzxz.setText("    最小值："+String.valueOf(item.getZuixiaozhi()));
        holder.chgj_qdpjz.setText("平均值："+String.valueOf(item.getPingjunzhi()));
        holder.chgj_qdpjc.setText("    标准差："+String.valueOf(item.getBiaozhuncha()));
        holder.chgj_qdtdz.setText("推定值："+String.valueOf(item.getTuidingzhi()));
        holder.chgj_qdjl.setText("强度结论："+String.valueOf(item.getQiangdujielun()));
        // getLdz must be non-null. When ldz is above zero, for example 80, the text becomes
        // "率定结论：80," followed by ldjl; zero or below shows "/".
        holder.chgj_ldjl.setText("率定结论："+
        		(item.getLdz().intValue()>0?(item.getLdz()+","+item.getLdjl()):"/"));
        // The device line is hidden for sdsr "1". Otherwise a null model prints as empty, but the
        // instrument number is concatenated as is.
        if("1".equals(item.getSdsr())){
        	holder.chgj_device.setVisibility(View.GONE);
        }else{
        	 holder.chgj_device.setVisibility(View.VISIBLE);
        	 holder.chgj_device.setText("回弹仪："+(item.getHtyXinghao()==null?"":item.getHtyXinghao())+" "+item.getHtyBianhao());
        }
        // A nonzero ckqdz preference hides the minimum, mean, deviation and estimated-value views.
        if(preferences.getInt("ckqdz",0)!=0){
        	holder.chgj_qdzxz.setVisibility(View.GONE);
        	holder.chgj_qdpjz.setVisibility(View.GONE);
        	holder.chgj_qdpjc.setVisibility(View.GONE);
        	holder.chgj_qdtdz.setVisibility(View.GONE);
        }
        // toString is called directly, so getTanhuashengdu must be non-null.
        holder.chgj_thjz.setText(item.getTanhuashengdu().toString());
        holder.chgj_gcmc.setText(item.getGongchengmingcheng());
        holder.chgj_jd.setText("        经度："+item.getJd()+" 纬度："+item.getWd());
        // The position is stored as the tag, and the listener reads it at click time to fetch the
        // record. Binding a recycled row therefore retargets its button.
        holder.chakanBtn.setTag(position);
        holder.chakanBtn.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {
        		// CequActivity receives the record id plus its angle and face codes under the keys
        		// goujianId, jcjd and jcm.
        		Intent intent = new Intent(activity, CequActivity.class);
        		GoujianObject item = items.get((Integer)v.getTag());
        		intent.putExtra("goujianId",item.getId());
        		intent.putExtra("jcjd", item.getCeishijiaodu());
        		intent.putExtra("jcm", item.getCeimianzhuangtai1());
        		activity.startActivity(intent);
        	}
        });
        // Upload is enabled only while fsbz is 0, and the button is hidden entirely for sdsr "1"
        // or fsbz 1.
        holder.shangchuanBtn.setEnabled(item.getFsbz()==0);
        if ("1".equals(item.getSdsr()) || 1==item.getFsbz()) {
			holder.shangchuanBtn.setVisibility(View.GONE);
		} else {
			holder.shangchuanBtn.setVisibility(View.VISIBLE);
		}
        holder.shangchuanBtn.setTag(position);
        holder.shangchuanBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				GoujianObject item = items.get((Integer)v.getTag());
				 upData(item);
			}
		});
        // The curve is looked up by id on every bind; when none is found, the basis text is
        // cleared.
        QuxianObject quxian = CqqxDbManager.getInstance().getEntityById(item.getCeiqiangquxianid());
        if (quxian!=null) {
        	holder.t_jcyj.setText(quxian.getQuxiangmingcheng());
		} else {
			holder.t_jcyj.setText("");
		}
        holder.t_bsfs.setText(item.isBensong()?"泵送":"非泵送");
        // A tjfs of 0 means standard; any other value shows 超声对测.
        holder.t_tjfs.setText(item.getTjfs()==0?"标准":"超声对测");
        return convertView;
    }
    
    /**
     * A new task is built per call with this adapter as its callback, so the result arrives in
     * uploadFinished.
     */
    public void upData(GoujianObject info) {
		GoujianUploadTask task = new GoujianUploadTask(activity, this);
		task.execute(info);
    }

    public int getCount() {
        if (this.items == null) {
            return 0;
        } else {
            return this.items.size();
        }
    }

    /**
     * The row position doubles as the item id.
     */
    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        if (this.items == null) {
            return null;
        } else {
            return this.items.get(position);
        }
    }

    /**
     * Caches the child views of one inflated row so getView skips repeated findViewById calls.
     */
    static class ViewHolder {
    	TextView ckgj_gjbh;
        TextView ck_gjmc;
        TextView ckgj_up;
        TextView ckgj_wtbh;
        TextView chgj_cqgs;
        TextView chgj_jcjd;
        TextView chgj_jcm;
        TextView chgj_qdzxz;
        TextView chgj_qdpjz;
        TextView chgj_qdpjc;
        TextView chgj_qdtdz;
        TextView chgj_qdjl;
        TextView chgj_thjz;
        TextView chgj_gcmc;
        TextView chgj_jd;
        TextView chgj_device;
        TextView chgj_ldjl;
        TextView chgj_gjbw;
        CheckBox checkbox_id;
        ImageView chgj_sdsr_flag;
        Button chakanBtn;
        Button shangchuanBtn;
        TextView t_jcyj;
        TextView t_bsfs;
        TextView t_tjfs;
        LinearLayout container;
        int index;
    }

	/**
	 * 处理上传结果
	 * 
	 * @param result
	 *            上传结果
	 */
	public void uploadFinished(ApiResult result) {
		// On success the adapter calls notifyDataSetChanged, so every visible row is rebound from
		// its record's current fields. On failure the server message is appended to the toast.
		if(result.isSuccessful()){
			LRAppApplication.showToast("上传成功");
			notifyDataSetChanged();
		}else{
			LRAppApplication.showToast("上传失败："+result.getMsg());
		}
	}
}
