/*
 * Backs an expandable list of component records. Each group row shows one record's summary and a
 * checkbox, and its only child shows that record's names, up to three photos and a table of
 * measuring points. Checkbox state is kept in a set of group positions, not in the records, so
 * callers read that set through getSelected() to find what is ticked. One ViewHolder class serves
 * both the group and child layouts; each layout fills only the fields it uses.
 */
package com.pelralin.lby;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalvonor.object.LbyCeDianObject;
import com.jalvonor.object.LbyGoujianObject;
import com.jalvonor.util.StringUtil;
import com.pelralin.ui.R;
import com.pelralin.util.ImageLoaderUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LbyGoujianViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds view references so a recycled row skips findViewById; group and child views each set
	 * their own subset, and index is not used by the code here.
	 */
	static class ViewHolder {
		private TextView wtbh;
		private TextView sczt;
		protected CheckBox checkbox_id;
		private TextView sjhd;
		private TextView cds;
		private TextView zdhd;
		private TextView zxhd;
		private TextView pjhd;
		private TextView hgl;
		private TextView gjlx;
		private TextView csrq;
		private LinearLayout imageLayout;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;
		private TextView gjmc;
		private TextView zxbw;
		private TextView lh;
		private TextView dyh;
		private TextView lc;
		int index;
		private ImageView imageView;
		private TableLayout cqTable;
	}

	private List<LbyGoujianObject> objects = null;
	/**
	 * The record last bound in getChildView, exposed through getGj(); it stays null until a child
	 * view has been drawn.
	 */
	private LbyGoujianObject gj = null;
	private LayoutInflater mInflater = null;
	/**
	 * Holds group positions, not record ids, so replacing the list through setObjects keeps the
	 * old positions ticked.
	 */
	private Set<Integer> selected = null;
	private Context context = null;

	public LbyGoujianViewAdapter(List<LbyGoujianObject> objs, Context context) {
		objects = objs;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		selected = new HashSet<Integer>();
	}

	public Set<Integer> getSelected() {
		return selected;
	}

	public void setObjects(List<LbyGoujianObject> objects) {
		this.objects = objects;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (objects == null) {
			return null;
		}
		return objects.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// childPosition is always 0 here because getChildrenCount returns 1.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Log.v("MyListViewBase", "getView " + groupPosition + " " + convertView);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lby_goujianview_item_detail_child, null);
			holder = new ViewHolder();
			holder.cqTable = (TableLayout) convertView.findViewById(R.id.lby_goujianview_detail_cq_tb);
			holder.gjmc = (TextView) convertView.findViewById(R.id.lby_goujianview_detail_cq_gjmc);
			holder.zxbw = (TextView) convertView.findViewById(R.id.lby_goujianview_detail_cq_zxbw);
			holder.lh = (TextView) convertView.findViewById(R.id.lby_goujianview_detail_cq_lh);
			holder.dyh = (TextView) convertView.findViewById(R.id.lby_goujianview_detail_cq_dyh);
			holder.lc = (TextView) convertView.findViewById(R.id.lby_goujianview_detail_cq_lc);
			holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.lby_goujianview_detail_img);
			holder.image1 = (ImageView) convertView.findViewById(R.id.lby_goujianview_detail_img1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.lby_goujianview_detail_img2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.lby_goujianview_detail_img3);
			// Each image view is tagged with its photo slot, 0 to 2, under a separate key so it
			// does not clash with other tags on the view.
			holder.image1.setTag(R.id.lby_gjview_photo_index, 0);
			holder.image2.setTag(R.id.lby_gjview_photo_index, 1);
			holder.image3.setTag(R.id.lby_gjview_photo_index, 2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		gj = objects.get(groupPosition);
		holder.gjmc.setText(gj.getGjmc());
		holder.zxbw.setText(gj.getZxbw());
		holder.lh.setText(gj.getLh());
		holder.dyh.setText(gj.getDyh());
		holder.lc.setText(gj.getLc());
		// 先重置图片
		holder.image1.setImageBitmap(null);
		holder.image2.setImageBitmap(null);
		holder.image3.setImageBitmap(null);
		holder.imageLayout.setVisibility(View.GONE);
		// Only the first photo path decides whether the strip is shown; the second and third are
		// loaded into their views either way.
		if (StringUtil.isNotBlank(gj.getPhotoPath1())) {
			holder.imageLayout.setVisibility(View.VISIBLE);
			ImageLoaderUtils.display(context, holder.image1, gj.getPhotoPath1());
		}
		if (StringUtil.isNotBlank(gj.getPhotoPath2())) {
			ImageLoaderUtils.display(context, holder.image2, gj.getPhotoPath2());
		}
		if (StringUtil.isNotBlank(gj.getPhotoPath3())) {
			ImageLoaderUtils.display(context, holder.image3, gj.getPhotoPath3());
		}
		// The table is rebuilt on every bind because a recycled view still holds the previous
		// record's rows.
		holder.cqTable.removeAllViews();
		if (gj.getCd() != null && gj.getCd().size() > 0) {
			// Uses the same row layout as the data rows, so the header and the values line up in
			// the same columns.
			View cqling = mInflater.inflate(R.layout.lby_goujianview_item_detail_child_row, holder.cqTable, false);
			((TextView) cqling.findViewById(R.id.lby_goujianview_detail_child_row_xh)).setText("序号");
			((TextView) cqling.findViewById(R.id.lby_goujianview_detail_child_row_hd)).setText("厚度值");
			((TextView) cqling.findViewById(R.id.lby_goujianview_detail_child_row_pc)).setText("偏差");
			((TextView) cqling.findViewById(R.id.lby_goujianview_detail_child_row_xdpc)).setText("相对偏差");
			((TextView) cqling.findViewById(R.id.lby_goujianview_detail_child_row_hg)).setText("是否合格");
			holder.cqTable.addView(cqling);
			// i is incremented inside the body, before xh is taken, so the labels run from 1;
			// three points give a header row plus rows 1, 2 and 3.
			for (int i = 0; i < gj.getCd().size();) {
				LbyCeDianObject dian = gj.getCd().get(i);
				View linearLayout = mInflater.inflate(R.layout.lby_goujianview_item_detail_child_row, holder.cqTable, false);
				i++;
				String xh = String.valueOf(i);
				((TextView) linearLayout.findViewById(R.id.lby_goujianview_detail_child_row_xh)).setText(xh);
				((TextView) linearLayout.findViewById(R.id.lby_goujianview_detail_child_row_hd)).setText(String.valueOf(dian.getHd()));
				((TextView) linearLayout.findViewById(R.id.lby_goujianview_detail_child_row_pc)).setText(String.valueOf(dian.getPc()));
				((TextView) linearLayout.findViewById(R.id.lby_goujianview_detail_child_row_xdpc)).setText(String.valueOf(dian.getXdpc()));
				((TextView) linearLayout.findViewById(R.id.lby_goujianview_detail_child_row_hg)).setText(dian.getHg() == LbyCeDianObject.HG_YES ? "合格" : "不合格");
				holder.cqTable.addView(linearLayout);
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the detail view of the same record.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (objects == null) {
			return null;
		}
		return objects.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null list shows an empty list and does not throw.
		if (objects == null) {
			return 0;
		}
		return objects.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Log.v("MyListViewBase", "getView " + groupPosition + " " + convertView);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.lby_goujianview_item_detail_parent, null);
			holder = new ViewHolder();
			holder.wtbh = (TextView) convertView.findViewById(R.id.wtbh);
			holder.sczt = (TextView) convertView.findViewById(R.id.lby_goujianview_detail_sczt);
			holder.checkbox_id = (CheckBox) convertView.findViewById(R.id.lby_goujianview_detail_checkbox_id);
			holder.sjhd = (TextView) convertView.findViewById(R.id.sjhd);
			holder.cds = (TextView) convertView.findViewById(R.id.cds);
			holder.zdhd = (TextView) convertView.findViewById(R.id.zdhd);
			holder.zxhd = (TextView) convertView.findViewById(R.id.zxhd);
			holder.pjhd = (TextView) convertView.findViewById(R.id.pjhd);
			holder.hgl = (TextView) convertView.findViewById(R.id.hgl);
			holder.gjlx = (TextView) convertView.findViewById(R.id.gjlx);
			holder.csrq = (TextView) convertView.findViewById(R.id.csrq);

			holder.imageView = (ImageView) convertView.findViewById(R.id.lby_goujianview_detail_up_down_icon);
			// The listener is attached only when the view is inflated; it finds the current
			// position through the tag set on each bind.
			holder.checkbox_id.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// the recycled view carries the position it is currently bound to
					int position = (Integer) buttonView.getTag();
					if (isChecked) {
						getSelected().add(position);
					} else {
						getSelected().remove(position);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LbyGoujianObject object = this.objects.get(groupPosition);
		holder.wtbh.setText(object.getGcmc());
		holder.sczt.setText("");
		// The tag has to be set before setChecked, because setChecked fires the listener, which
		// reads the tag. In the other order, restoring this row's state would add or remove the
		// recycled row's old position instead.
		holder.checkbox_id.setTag(groupPosition);
		holder.checkbox_id.setChecked(selected.contains(groupPosition));
		// The checkbox label shows the send state, not selection: not uploaded when fsbz equals
		// FSBZ_WSC, uploaded otherwise.
		holder.checkbox_id.setText(object.getFsbz() == LbyGoujianObject.FSBZ_WSC ? "未上传" : "已上传");
		holder.sjhd.setText(object.getSjhd() + "mm");
		holder.cds.setText(object.getCds() + "");
		holder.zdhd.setText(object.getZdhd() + "mm");
		holder.zxhd.setText(object.getZxhd() + "mm");
		holder.pjhd.setText(object.getPjhd() + "mm");
		holder.hgl.setText(object.getHgl());
		holder.gjlx.setText(object.getGjlx());
		holder.csrq.setText(object.getCjsj());
		// The arrow icon follows the expanded state, so it is set on every bind, including for
		// recycled views.
		if (isExpanded) {
			holder.imageView.setBackgroundResource(R.drawable.up);
		} else {
			holder.imageView.setBackgroundResource(R.drawable.down);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are list positions, so they stay stable only while the list order does not change.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected; only the group checkbox changes the selection.
		return false;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	public LbyGoujianObject getGj() {
		return gj;
	}

}
