/*
 * Binds a list of GjyGoujianObject records to an expandable list in which every group has exactly
 * one child. getGroupView fills a summary header for each record, with a checkbox whose ticks add
 * or remove that group's position in the shared selected set. getChildView fills the detail panel
 * for the record: an X table and a Y table of measuring points, and up to three photos. Both kinds
 * of view reuse their inflated layouts through one ViewHolder class. The child binding also stores
 * the last record it drew, which getGoujian returns.
 */
package com.pelralin.ui;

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
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvonor.object.GjyCeDianObject;
import com.jalvonor.object.GjyGoujianObject;
import com.jalvonor.util.StringUtil;
import com.pelralin.util.ImageLoaderUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GjyGoujianViewAdapter extends BaseExpandableListAdapter {

    /**
     * Records shown, one per group. If this is null, getGroupCount reports 0 and getGroup/getChild
     * return null, but both view methods index it directly.
     */
    private List<GjyGoujianObject> objects = null;
    private LayoutInflater mInflater = null;
    /**
     * Record last bound in getChildView. It stays null until a child view has been bound and is
     * overwritten on every child binding, so it reflects the last panel drawn rather than a record
     * the user picked.
     */
    private GjyGoujianObject goujian;
    /*
     * 选中的对象索引
     */
    private Set<Integer> selected = null;
    /*
     * 当前上下文
     */
    private Context context = null;

    /**
     * 构造函数
     */
    public GjyGoujianViewAdapter(List<GjyGoujianObject> objects, Context context) {
        this.objects = objects;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // Starts empty and holds group positions, not record identities, so setObjects leaves it
        // unchanged and the stored positions then refer to the new list.
        selected = new HashSet<Integer>();
    }

    /**
     * 向表格添加一行测点数据
     */
    public void addRow(TableLayout tb, GjyGoujianObject goujian, GjyCeDianObject ceDian, GjyCeDianObject micu, String label, String sum) {
        // Inflated with tb as parent but attachToRoot false, so the layout params come from the
        // table while the row is attached explicitly at the end.
        View row = mInflater.inflate(R.layout.gjy_main_item_detail_row_cg, tb, false);

        // Only the listed scan types fill the row; for any other getSmlx value the row is added
        // with the layout's default text. The first branch needs ceDian to be non-null. The second
        // branch leaves all four cells empty when ceDian is null, which gives a blank filler row.
        if (goujian.getSmlx() == GjyGoujianObject.JCFS_DD ||
                goujian.getSmlx() == GjyGoujianObject.JCFS_PM ||
                goujian.getSmlx() == GjyGoujianObject.JCFS_BX) {
            ((TextView) row.findViewById(R.id.gjy_detail_row_xh)).setText(label);
            ((TextView) row.findViewById(R.id.gjy_detail_row_hd)).setText(String.valueOf(ceDian.getHd()));
            ((TextView) row.findViewById(R.id.gjy_detail_row_zj)).setText(String.valueOf(ceDian.getZj()));
            ((TextView) row.findViewById(R.id.gjy_detail_row_hg)).setText(ceDian.isHg() ? "√" : "×");
        } else if (goujian.getSmlx() == GjyGoujianObject.JCFS_TX || goujian.getSmlx() == GjyGoujianObject.JCFS_WG) {
            ((TextView) row.findViewById(R.id.gjy_detail_row_xh)).setText(ceDian == null ? "" : label);
            ((TextView) row.findViewById(R.id.gjy_detail_row_hd)).setText(ceDian == null ? "" : String.valueOf(ceDian.getHd()));
            ((TextView) row.findViewById(R.id.gjy_detail_row_zj)).setText(ceDian == null ? "" : String.valueOf(ceDian.getZj()));
            ((TextView) row.findViewById(R.id.gjy_detail_row_hg)).setText(ceDian == null ? "" : ceDian.isHg() ? "√" : "×");
        }
        tb.addView(row);
    }

    /**
     * 被选中的索引
     */
    public Set<Integer> getSelected() {
        // Returns the live set, not a copy, so callers read and change the same selection that the
        // checkboxes update.
        return selected;
    }

    /**
     * 设置对象列表
     */
    public void setObjects(List<GjyGoujianObject> objects) {
        // Only swaps the reference. It does not call notifyDataSetChanged, and both selected and
        // goujian are left as they are.
        this.objects = objects;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (objects == null) {
            return null;
        }
        // Each group's single child is the group's own record, so childPosition is not read.
        return objects.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // In practice this is always 0, since each group has one child.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Log.v("MyListViewBase", "getView " + groupPosition + " " + convertView);
        // The child layout is inflated and its views looked up only once; recycled views carry the
        // holder in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gjy_main_item_detail_child, null);
            holder = new ViewHolder();
            holder.cqTable = (TableLayout) convertView.findViewById(R.id.gjy_detail_cq_tb);
            holder.ycqTable = (TableLayout) convertView.findViewById(R.id.gjy_detail_cq_y_tb);
            holder.cq_y_title = (TextView) convertView.findViewById(R.id.gjy_detail_cq_y_title);

            holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.gjy_detail_img);
            holder.image1 = (ImageView) convertView.findViewById(R.id.gjy_detail_img1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.gjy_detail_img2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.gjy_detail_img3);

            // Each photo view stores its slot, 0 to 2, under the photo-index key, so the slot can
            // be read back from the view itself.
            holder.image1.setTag(R.id.lby_gjview_photo_index, 0);
            holder.image2.setTag(R.id.lby_gjview_photo_index, 1);
            holder.image3.setTag(R.id.lby_gjview_photo_index, 2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Sets the record that getGoujian returns; objects must be non-null at this point.
        goujian = objects.get(groupPosition);
        // Both tables are emptied first because a recycled panel still holds the rows of the
        // record it last showed.
        holder.cqTable.removeAllViews();
        holder.ycqTable.removeAllViews();
        // The header row is added only when there are X points. With none, the X table stays empty
        // but remains visible, unlike the Y table below.
        if (goujian.getXcequs() != null && goujian.getXcequs().size() > 0) {
            View row = mInflater.inflate(R.layout.gjy_main_item_detail_row_cg, holder.cqTable, false);
            ((TextView) row.findViewById(R.id.gjy_detail_row_xh)).setText("序号");
            ((TextView) row.findViewById(R.id.gjy_detail_row_hd)).setText("厚度(mm)");
            ((TextView) row.findViewById(R.id.gjy_detail_row_zj)).setText("直径(mm)");
            ((TextView) row.findViewById(R.id.gjy_detail_row_hg)).setText("合格");
            holder.cqTable.addView(row);
            int index1 = 1;

            // For JCFS_TX the label is X, then the point's 0-based getRow plus 1, a dash and a
            // running index; other types use the 1-based list position. Example: three points in
            // row 0 with the third marked isHh, followed by one point in row 1, are labelled X1-1,
            // X1-2, X1-3, X2-1.
            for (int k = 0; k < goujian.getXcequs().size(); k++) {
                GjyCeDianObject ceDian = goujian.getXcequs().get(k);
                row = mInflater.inflate(R.layout.gjy_main_item_detail_row_cg, holder.cqTable, false);
                String str = "";
                if (goujian.getSmlx() == GjyGoujianObject.JCFS_TX) {
                    int row1 = ceDian.getRow() + 1;
                    str = "X" + row1 + "-" + index1;
                } else {
                    str = String.valueOf(k + 1);
                }
                ((TextView) row.findViewById(R.id.gjy_detail_row_xh)).setText(str);
                ((TextView) row.findViewById(R.id.gjy_detail_row_hd)).setText(String.valueOf(ceDian.getHd()));
                ((TextView) row.findViewById(R.id.gjy_detail_row_zj)).setText(String.valueOf(ceDian.getZj()));
                ((TextView) row.findViewById(R.id.gjy_detail_row_hg)).setText(ceDian.isHg() ? "√" : "×");
                holder.cqTable.addView(row);
                // The reset happens after the row is added, so the isHh point keeps its own
                // running number and the next point starts again at 1.
                if (ceDian.isHh()) {
                    index1 = 1;
                } else {
                    index1++;
                }
            }
        }

        // Uses the same labelling as the X table with a Y prefix. The Y table and its title are
        // hidden entirely when there are no Y points, so a recycled panel does not keep them
        // visible.
        if (goujian.getYcequs() != null && goujian.getYcequs().size() > 0) {
            View row = mInflater.inflate(R.layout.gjy_main_item_detail_row_cg, holder.ycqTable, false);
            ((TextView) row.findViewById(R.id.gjy_detail_row_xh)).setText("序号");
            ((TextView) row.findViewById(R.id.gjy_detail_row_hd)).setText("厚度(mm)");
            ((TextView) row.findViewById(R.id.gjy_detail_row_zj)).setText("直径(mm)");
            ((TextView) row.findViewById(R.id.gjy_detail_row_hg)).setText("合格");
            holder.ycqTable.addView(row);

            int index1 = 1;
            for (int k = 0; k < goujian.getYcequs().size(); k++) {
                GjyCeDianObject ceDian = goujian.getYcequs().get(k);
                row = mInflater.inflate(R.layout.gjy_main_item_detail_row_cg, holder.cqTable, false);
                String str = "";
                if (goujian.getSmlx() == GjyGoujianObject.JCFS_TX) {
                    int row1 = ceDian.getRow() + 1;
                    str = "Y" + row1 + "-" + index1;
                } else {
                    str = String.valueOf(k + 1);
                }
                ((TextView) row.findViewById(R.id.gjy_detail_row_xh)).setText(str);
                ((TextView) row.findViewById(R.id.gjy_detail_row_hd)).setText(String.valueOf(ceDian.getHd()));
                ((TextView) row.findViewById(R.id.gjy_detail_row_zj)).setText(String.valueOf(ceDian.getZj()));
                ((TextView) row.findViewById(R.id.gjy_detail_row_hg)).setText(ceDian.isHg() ? "√" : "×");
                holder.ycqTable.addView(row);
                if (ceDian.isHh()) {
                    index1 = 1;
                } else {
                    index1++;
                }
            }
            holder.ycqTable.setVisibility(View.VISIBLE);
            holder.cq_y_title.setVisibility(View.VISIBLE);
        } else {
            holder.ycqTable.setVisibility(View.GONE);
            holder.cq_y_title.setVisibility(View.GONE);
        }
        // 图片
        holder.image1.setImageBitmap(null);
        holder.image2.setImageBitmap(null);
        holder.image3.setImageBitmap(null);
        holder.imageLayout.setVisibility(View.GONE);

        // Only photo 1 decides whether the strip is shown. Photos 2 and 3 are loaded whenever
        // their paths are set, but they are visible only when photo 1 exists.
        if (StringUtil.isNotBlank(goujian.getPhotoPath1())) {
            holder.imageLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtils.display(context, holder.image1, goujian.getPhotoPath1());
        }
        if (StringUtil.isNotBlank(goujian.getPhotoPath2())) {
            ImageLoaderUtils.display(context, holder.image2, goujian.getPhotoPath2());
        }
        if (StringUtil.isNotBlank(goujian.getPhotoPath3())) {
            ImageLoaderUtils.display(context, holder.image3, goujian.getPhotoPath3());
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each record has exactly one child row, which is its detail panel.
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
        ViewHolder holder = null;
        Log.v("MyListViewBase", "getView " + groupPosition + " " + convertView);
        // Header views are looked up once per inflated layout. The checkbox listener is also
        // registered here, once, and it reads the position from the checkbox tag at the moment of
        // each change.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gjy_main_item_detail_parent, null);
            holder = new ViewHolder();

            holder.gcmc = (TextView) convertView.findViewById(R.id.gjy_detail_gcmc);
            holder.gjmc = (TextView) convertView.findViewById(R.id.gjy_detail_gjmc);
            holder.sczt = (TextView) convertView.findViewById(R.id.gjy_detail_sczt);
            holder.gjlx = (TextView) convertView.findViewById(R.id.gjy_detail_gjlx);
            holder.smlx = (TextView) convertView.findViewById(R.id.gjy_detail_smlx);
            holder.csrq = (TextView) convertView.findViewById(R.id.gjy_detail_csrq);
            holder.zhgl = (TextView) convertView.findViewById(R.id.gjy_detail_zhgl);

            holder.xsjzj = (TextView) convertView.findViewById(R.id.gjy_detail_xsjzj);
            holder.xsjhd = (TextView) convertView.findViewById(R.id.gjy_detail_xsjhd);
            holder.xcds = (TextView) convertView.findViewById(R.id.gjy_detail_xcds);
            holder.xhgs = (TextView) convertView.findViewById(R.id.gjy_detail_xhgs);
            holder.xhgl = (TextView) convertView.findViewById(R.id.gjy_detail_xhgl);
            holder.checkbox_id = (CheckBox) convertView.findViewById(R.id.gjy_main_detail_checkbox_id);
            holder.ysjzj = (TextView) convertView.findViewById(R.id.gjy_detail_ysjzj);
            holder.ysjhd = (TextView) convertView.findViewById(R.id.gjy_detail_ysjhd);
            holder.ycds = (TextView) convertView.findViewById(R.id.gjy_detail_ycds);
            holder.yhgs = (TextView) convertView.findViewById(R.id.gjy_detail_yhgs);
            holder.yhgl = (TextView) convertView.findViewById(R.id.gjy_detail_yhgl);

            holder.row_y_1 = (TableRow) convertView.findViewById(R.id.gjy_detail_row_y_1);
            holder.row_y_2 = (TableRow) convertView.findViewById(R.id.gjy_detail_row_y_2);

            holder.imageView = (ImageView) convertView.findViewById(R.id.gjy_detail_up_down_icon);
            holder.checkbox_id.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The tag is the group position set during binding. Adding a position that
                        // is already present changes nothing, since selected is a set.
                        getSelected().add((Integer) buttonView.getTag());
                    } else {
                        getSelected().remove(buttonView.getTag());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GjyGoujianObject useObject = objects.get(groupPosition);
        holder.sczt.setText(useObject.getFsbz() == GjyGoujianObject.FSBZ_YSC ? "已上传云端" : "未上传云端");
        // The tag must be set before setChecked, because setChecked fires the listener when the
        // state changes. In this order the listener acts on the new position and only re-applies
        // its stored state, so selected is unchanged. Reversed, it would add or drop the recycled
        // view's previous position.
        holder.checkbox_id.setTag(groupPosition);
        holder.checkbox_id.setChecked(selected.contains(groupPosition));
        holder.gcmc.setText(useObject.getGcmc());
        holder.gjmc.setText(useObject.getGjmc());
        // getGjlx and getSmlx index the name arrays directly, so their values must lie within
        // GJLX_MC and JCFS_MC.
        holder.gjlx.setText(GjyGoujianObject.GJLX_MC[useObject.getGjlx()]);

        String smlx = GjyGoujianObject.JCFS_MC[useObject.getSmlx()];
        String xsjzj = useObject.getXzjzj() + "";
        String xsjhd = useObject.getXsjhd() + "";
        String xcds = useObject.getXcds() + "";
        String xhgs = useObject.getXhgs() + "";
        String xhgl = useObject.getXhgl() + "%";
        // For JCFS_TX and JCFS_WG the Y figure is appended to each X figure after a slash. For
        // example, X 12 and Y 14 become "12/14mm", and rates of 80 and 90 become "80%/90%". Other
        // types show only the X value.
        if (useObject.getSmlx() == GjyGoujianObject.JCFS_TX || useObject.getSmlx() == GjyGoujianObject.JCFS_WG) {
            smlx += "(X/Y)";
            xsjzj += "/" + useObject.getYzjzj();
            xsjhd += "/" + useObject.getYsjhd();
            xcds += "/" + useObject.getYcds();
            xhgs += "/" + useObject.getYhgs();
            xhgl += "/" + useObject.getYhgl() + "%";
        }
        // The unit goes after the whole pair, so both values share one mm suffix.
        xsjzj = xsjzj + "mm";
        xsjhd = xsjhd + "mm";

        holder.smlx.setText(smlx);
        holder.csrq.setText(useObject.getCjsj() == null ? "" : useObject.getCjsj());
        holder.zhgl.setText(useObject.getZhgl() + "%");

        holder.xsjzj.setText(xsjzj);
        holder.xsjhd.setText(xsjhd);
        holder.xcds.setText(xcds);
        holder.xhgs.setText(xhgs);
        holder.xhgl.setText(xhgl);

        // The Y fields are filled for every scan type, with the unit in parentheses.
        holder.ysjzj.setText(useObject.getYzjzj() + "(mm)");
        holder.ysjhd.setText(useObject.getYsjhd() + "(mm)");
        holder.ycds.setText(useObject.getYcds() + "");
        holder.yhgs.setText(useObject.getYhgs() + "");
        holder.yhgl.setText(useObject.getYhgl() + "%");
        // The arrow is set on every bind because a recycled header may carry either state.
        if (isExpanded) {
            holder.imageView.setBackgroundResource(R.drawable.up);
        } else {
            holder.imageView.setBackgroundResource(R.drawable.down);
        }
        return convertView;
    }

    /**
     * 获取最近一次显示明细的构件
     */
    public GjyGoujianObject getGoujian() {
        return goujian;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // True only when objects is null or holds no records.
        return getGroupCount() == 0;
    }

    /**
     * Shared by both kinds of view. Header views fill only the summary fields, checkbox and arrow;
     * detail views fill only the tables, the Y title and the images. The other fields stay null in
     * each.
     */
    static class ViewHolder {

        protected CheckBox checkbox_id;
        int index;

        private TextView gcmc;
        private TextView gjmc;
        private TextView sczt;

        private TextView gjlx;
        private TextView smlx;
        private TextView csrq;
        private TextView zhgl;

        private TextView xsjzj;
        private TextView xsjhd;
        private TextView xcds;
        private TextView xhgs;
        private TextView xhgl;

        private TextView ysjzj;
        private TextView ysjhd;
        private TextView ycds;
        private TextView yhgs;
        private TextView yhgl;
        private TableRow row_y_1;
        private TableRow row_y_2;

        private ImageView imageView;

        private TableLayout cqTable;
        private TableLayout ycqTable;
        private TextView cq_y_title;

        private LinearLayout imageLayout;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
    }
}
