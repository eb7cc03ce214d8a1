/*
 * Loads the list of goujian members for one wtbh and shows each as a group in an expandable list.
 * Loading runs on a background thread, and the activity's isLocalData flag picks the source: the
 * local database or the request service. The ApiResult goes back through mHandler to the handler's
 * thread, which replaces datas and clears the selection. The adapter's selected set holds indexes
 * into datas, so deleting, collecting the selection and uploading all keep those indexes in step
 * with the list. A lock on the class makes overlapping loads run one after another.
 */
package com.pelralin.lby.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.jalvonor.object.ApiResult;
import com.jalvonor.object.LbyGoujianObject;
import com.jalvonor.service.ServiceFactory;
import com.jalvonor.util.StringUtil;
import com.pelralin.database.LbyGoujianDbManager;
import com.pelralin.lby.LbyGoujianUploadTask;
import com.pelralin.lby.LbyGoujianViewAdapter;
import com.pelralin.ui.R;
import com.pelralin.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A fragment showing the goujian list of a single wtbh. This fragment is
 * contained in a {@link LbyGoujianViewActivity}.
 */
public class LbyGoujianViewDetailFragment extends Fragment implements Runnable {
    /**
     * The fragment argument representing the wtbh that this fragment
     * represents.
     */
    public static final String ARG_ITEM_WTBH = "item_wtbh";
    public static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CODE_QUERY_GJ = 1000;
    private static final int REQUEST_CODE_GET_WTBH = 100;


    private ExpandableListView listView = null;
    private Dialog dialog  = null;


    private LbyGoujianViewAdapter listAdapter;
    private List<LbyGoujianObject> datas;

    /**
     * The wtbh this fragment is presenting.
     */
    private String mItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datas = new ArrayList<>();

        if (getArguments() != null && getArguments().containsKey(ARG_ITEM_WTBH)) {
            mItem = getArguments().getString(ARG_ITEM_WTBH);
        }
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = inflater.inflate(
                R.layout.gjy_gj_detail_parent_view, container, false);
        listView = (ExpandableListView) parentView.findViewById(R.id.gjy_goujian_detail_parent_listview);
        listView.setGroupIndicator(null);
        listAdapter = new LbyGoujianViewAdapter(datas, getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                // getCount counts the visible rows, so an open group's child rows are included in
                // this bound.
                int count = listView.getCount();
                // 当某组展开列表时，其他组都折叠起来
                for (int i = 0; i < count; i++)
                {
                    if (groupPosition != i)
                    {
                        listView.collapseGroup(i);
                    }
                }

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Deleting is offered only for local data; for server data the long click is left
                // unconsumed and nothing happens.
                boolean localData = ((LbyGoujianViewActivity)getActivity()).isLocalData();
                if(!localData) return false;
                // position counts the open group's child rows too: the member is its group
                final int group = ExpandableListView.getPackedPositionGroup(listView.getExpandableListPosition(position));
                new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_DARK).
                        setTitle("确定要从本地删除构件？").
                        setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).
                        setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The group index is also the member's index in datas, because the
                                // adapter is built directly on this list.
                                LbyGoujianObject gj = datas.remove(group);
                                if(gj!=null){
                                    LbyGoujianDbManager.getInstance().delete(gj.getId());
                                }
                                // the selections below the removed member move up one
                                Set<Integer> kept = new HashSet<>();
                                for (int s : listAdapter.getSelected()) {
                                    // Indexes above the removed one shift down so they still point
                                    // at the same members, for example selections {1, 3, 5} with
                                    // group 3 deleted become {1, 4}.
                                    if (s != group) kept.add(s > group ? s - 1 : s);
                                }
                                listAdapter.getSelected().clear();
                                listAdapter.getSelected().addAll(kept);
                                listAdapter.notifyDataSetChanged();
                                // Once the last member is gone, the wtbh list fragment queries
                                // again, so the list of wtbh values is refreshed from the current
                                // source.
                                if(datas.size()==0){
                                    ((LbyGoujianViewActivity)getActivity()).getListFragment().query();
                                }

                            }
                        }).show();
                return false;
            }
        });

        listView.setAdapter(listAdapter);

        // A load starts here only if a wtbh came in through the arguments; otherwise the list
        // stays empty until setmItem is called.
        if (StringUtil.isNotBlank(mItem)) {
            // The loading dialog is kept in a field so that mHandler can close it when the result
            // arrives.
            dialog=DialogUtils.createLoadingDialog(getActivity());
            new Thread(this).start();
        }
        return parentView;
    }

    /**
     * The activity flag must be set before the thread starts, because run reads it to choose the
     * source.
     */
    public void viewLocalGoujian(){
        //加载本地构件
        ((LbyGoujianViewActivity)getActivity()).setLocalData(true);
        new Thread(this).start();
    }
    public void viewServerGoujian(){
        //加载服务器构件
        ((LbyGoujianViewActivity)getActivity()).setLocalData(false);
        new Thread(this).start();
    }

    /**
     * Returns null rather than an empty array when nothing is selected; otherwise the members
     * appear in the iteration order of the selected set.
     */
    public LbyGoujianObject[] getSelectedData(){
        if(listAdapter.getSelected().isEmpty()) return null;
        LbyGoujianObject[] gjs = new LbyGoujianObject[listAdapter.getSelected().size()];
        int i=0;
        for (Iterator iterator = listAdapter.getSelected().iterator(); iterator.hasNext(); ) {
            int next = (int) iterator.next();
            gjs[i]=datas.get(next); i++;
        }
        return gjs;
    }

    public void upload(){
        if(!((LbyGoujianViewActivity)getActivity()).isLocalData()){
            Toast.makeText(getActivity(),"当前查看的是服务器构件，无法上传！",Toast.LENGTH_LONG).show();
            return;
        }
        if(listAdapter.getSelected().isEmpty()){
            Toast.makeText(getActivity(),"请先选中需要上传的构件",Toast.LENGTH_LONG).show();
            return;
        }

        // The ids are collected in the same pass as the check, so the task only starts if no
        // selected member is already uploaded.
        Long[] selectedGoujianIds = new Long[listAdapter.getSelected().size()];
        int i=0;
        for (Iterator iterator = listAdapter.getSelected().iterator(); iterator.hasNext(); ) {
            int next = (int) iterator.next();
            LbyGoujianObject gj = datas.get(next);
            selectedGoujianIds[i] = gj.getId();i++;
            // A single member marked FSBZ_YSC stops the whole upload, and the user must unselect
            // it first.
            if(LbyGoujianObject.FSBZ_YSC==gj.getFsbz()) {
                Toast.makeText(getActivity(), "选中的构件中，有已经上传的，请先取消", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // When the upload ends, the list is reloaded so that each member's upload mark reflects
        // the new state.
        LbyGoujianUploadTask task = new LbyGoujianUploadTask(getActivity()){
            @Override
            protected void onPostExecute(ApiResult apiResult) {
                super.onPostExecute(apiResult);
                //刷新视图
                new Thread(LbyGoujianViewDetailFragment.this).start();
            }
        };
        task.execute(selectedGoujianIds);
    }

    /**
     * A Handler built with no looper argument binds to the thread that creates the fragment, so
     * handleMessage can touch the views and the adapter.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_CODE_QUERY_GJ) {
                DialogUtils.closeDialog(dialog);
                ApiResult apiResult = (ApiResult) msg.obj;
                if (apiResult.isSuccessful()) {
                    // The list is replaced only on success; on failure the old rows stay and a
                    // toast is shown, if an activity is still attached.
                    datas.clear();
                    datas.addAll((List<LbyGoujianObject>) apiResult.getData());
                    // Old selections are cleared because their indexes pointed into the list that
                    // has just been replaced.
                    listAdapter.getSelected().clear();
                    listAdapter.notifyDataSetChanged();
                }else if(getActivity() != null){
                    Toast.makeText(getActivity(), apiResult.getMsg(), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    };

    public void run() {
        // The lock is on the class, not on the instance, so loads from every instance of this
        // fragment run one at a time.
        synchronized (LbyGoujianViewDetailFragment.class) {
            ApiResult apiResult = null;
            // the screen may be gone by the time this thread gets the lock
            LbyGoujianViewActivity activity = (LbyGoujianViewActivity) getActivity();
            if (activity == null) return;
            boolean localData = activity.isLocalData();
            if(localData){
                //本地构件列表
                apiResult= ApiResult.successResult(LbyGoujianDbManager.getInstance().getScrollDataByWtbh(mItem));
            }else{
                //服务器
                apiResult = ServiceFactory.getDefaultRequestService()
                        .getLbyGoujianByWtbh(mItem);
            }

            Message message = mHandler.obtainMessage();
            message.what = REQUEST_CODE_QUERY_GJ;
            message.obj = apiResult;
            mHandler.sendMessage(message);
        }
    }

    /**
     * A null wtbh empties the list without loading anything. Both branches use datas and
     * listAdapter, so the method must be called only after onCreate and onCreateView have run.
     */
    public void setmItem(String wtbh) {
        this.mItem = wtbh;
        if(wtbh==null) {
            datas.clear();
            listAdapter.notifyDataSetChanged();
        }else{
            dialog=DialogUtils.createLoadingDialog(getActivity());
            new Thread(this).start();
        }
    }


    /**
     * Returns the live list that backs the adapter, not a copy, so any change to it affects the
     * rows shown.
     */
    public List<LbyGoujianObject> getDatas() {
        return datas;
    }

    public LbyGoujianObject getGoujian(){
        return listAdapter.getGj();
    }
}
