/*
 * Lists Content rows, each showing a title and an id, with delete and edit buttons. Delete records
 * the row's id and index in fields and asks for confirmation. On confirm, the record is removed
 * from CqqxDbManager by id and from the in-memory list, and the list redraws. Edit opens
 * CqqxSetAddActivity for that id through the host activity with request code 1, so the host
 * receives the result.
 */
package com.pelralin.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelralin.database.CqqxDbManager;
import com.pelralin.ui.CqqxSetAddActivity;
import com.pelralin.ui.R;

import java.util.List;

public class CqqxAdapter extends ArrayAdapter<Content> {
    /**
     * Reassigned on every getView call; only its value for the current row means anything.
     */
    private ViewHolder holder = null;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * getCount, getView and the delete path all read this list rather than the one handed to
     * super; resetData swaps it.
     */
    private List<Content> mItems;
    private Activity mActivity;
    /**
     * mId and deleteIndex are written by a delete click and read later by the confirm callback, so
     * they always describe the most recently clicked row.
     */
    private String mId;
    private int deleteIndex = 0;

    public CqqxAdapter(Context context, int textViewResourceId,
                       List<Content> objects, Activity ac) {
        super(context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mItems = objects;
        mActivity = ac;
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    public final class ViewHolder {

        public TextView title;
        public Button delBtn;
        public Button editBtn;
        public TextView qxId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates once per recycled view and caches the child lookups in its tag; reused views
        // take the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cqqx_list_item, null);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.delBtn = (Button) convertView.findViewById(R.id.del_btn);
            holder.editBtn = (Button) convertView.findViewById(R.id.edit_btn);
            holder.qxId = (TextView) convertView.findViewById(R.id.text_id);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mItems.get(position).getTitle());
        holder.qxId.setText(mItems.get(position).getId());


        // The position goes into the button's tag, so the click handler reads the row from the
        // clicked button itself.
        holder.delBtn.setTag(Integer.valueOf(position));
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mId = mItems.get((Integer) v.getTag()).getId();
                deleteIndex = (Integer) v.getTag();
                deleteInfo();
            }
        });


        holder.editBtn.setTag(Integer.valueOf(position));
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idStr = mItems.get((Integer) v.getTag()).getId();
                Intent intent = new Intent();
                intent.setClass(mContext, CqqxSetAddActivity.class);
                intent.putExtra("oper", "edit");
                intent.putExtra("id", idStr);
                // Request code 1 identifies this edit in the host activity's onActivityResult.
                mActivity.startActivityForResult(intent, 1);
            }
        });
        return convertView;
    }

    public void deleteInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("回弹仪");
        builder.setMessage("您确定删除该条信息吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String[] args = {mId};
                // Deletes where id equals mId, which is passed as a bound argument.
                CqqxDbManager.getInstance().deleteInfo("id=?", args);
                showAlertDialog("删除成功！");
                // Looks the item up at deleteIndex, then removes it by object; the database and
                // the list both change before the redraw.
                mItems.remove(mItems.get(deleteIndex));
                CqqxAdapter.this.setNotifyOnChange(true);
                CqqxAdapter.this.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    public void showAlertDialog(String string) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("回弹仪");
        builder.setMessage(string);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    public void resetData(List<Content> mItems) {
        // Only swaps the reference; notifyDataSetChanged must be called afterwards for the list to
        // redraw.
        this.mItems = mItems;
    }

}
