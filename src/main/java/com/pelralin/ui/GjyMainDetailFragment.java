/*
 * Shows the parts (GjyGoujianObject) for one wtbh value in an expandable list. It loads them on a
 * background thread from the local database or from the request service, depending on the
 * activity's isLocalData flag. Each load runs run(), which posts an ApiResult to mHandler, and the
 * handler refills datas in place, clears the adapter's selected indices and refreshes the list.
 * Selections are indices into datas, so deleting a part shifts them, and upload and
 * getSelectedData read parts through them. Loads start from a wtbh argument when the view is
 * built, from setmItem, from the local/server switches and after an upload.
 */
package com.pelralin.ui;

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
import com.jalvonor.object.GjyGoujianObject;
import com.jalvonor.service.ServiceFactory;
import com.jalvonor.util.StringUtil;
import com.pelralin.database.GjyGoujianDbManager;
import com.pelralin.lby.GjyGoujianUploadTask;
import com.pelralin.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GjyMainDetailFragment extends Fragment implements Runnable{
    /**
     * 构件查询code.
     */
    private static final int REQUEST_CODE_QUERY_GJ = 1000;

    public static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * 蓝牙连接请求码
     */
    private static final int REQUEST_ENABLE_BT = 2;

    private static final int REQUEST_CODE_GET_WTBH = 100;

    public static final String ARG_ITEM_WTBH = "item_wtbh";

    /**
     * Backing list shared with the adapter; it is assigned once in onCreate and afterwards only
     * cleared and refilled, so the adapter keeps seeing the same list.
     */
    private List<GjyGoujianObject> datas;
    private Dialog dialog;
    private GjyGoujianViewAdapter listAdapter;
    private ExpandableListView listView;

    /**
     * The wtbh whose parts are shown; when it is blank at view creation nothing is loaded.
     */
    private String mItem;

    /**
     * 消息处理器
     */
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // run() is the only sender here and always sets this code.
            if(msg.what == REQUEST_CODE_QUERY_GJ){
                DialogUtils.closeDialog(dialog);
                ApiResult result = (ApiResult) msg.obj;
                // On success the old selections are cleared because their indices would now point
                // at different parts; on failure the list is left as it was and only the message
                // is shown.
                if(result.isSuccessful()){
                    datas.clear();
                    datas.addAll((List<GjyGoujianObject>) result.getData());
                    listAdapter.getSelected().clear();
                    listAdapter.notifyDataSetChanged();
                }else{
                    Toast.makeText(getActivity(),result.getMsg(),Toast.LENGTH_LONG).show();
                }
            }
        }
    };


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GjyMainDetailFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Created before onCreateView so the adapter built there wraps this same list.
        this.datas = new ArrayList<GjyGoujianObject>();
        if(getArguments() != null && getArguments().containsKey(ARG_ITEM_WTBH)){
            mItem = getArguments().getString(ARG_ITEM_WTBH);
        }
        setHasOptionsMenu(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.gjy_gj_detail_parent_view, container, false);
        listView = (ExpandableListView) rootView.findViewById(R.id.gjy_goujian_detail_parent_listview);
        listView.setGroupIndicator(null);
        listAdapter = new GjyGoujianViewAdapter(datas, this.getActivity());
        listView.setAdapter(listAdapter);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                              @Override
                                              public void onGroupExpand(int groupPosition) {
                                                  // Collapses every other group so only the one just
                                                  // expanded stays open.
                                                  int count = listView.getCount();
                                                  for (int i = 0; i < count; i++) {
                                                      if (groupPosition != i) {
                                                          listView.collapseGroup(i);
                                                      }
                                                  }
                                              }
                                          }
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                GjyMainActivity activity = (GjyMainActivity) getActivity();
                // Deleting is offered only while local parts are shown; server parts cannot be
                // removed here.
                if(!activity.isLocalData()){
                    return false;
                }
                // position counts flat rows, children included, so it is converted to a packed
                // position to get the group index into datas; e.g. group 0 expanded with 3
                // children makes flat row 4 group 1.
                final int group = ExpandableListView.getPackedPositionGroup(listView.getExpandableListPosition(position));
                new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_DARK)
                        .setTitle("确定要从本地删除构件？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // group is the member whose row was long-pressed when the dialog was built. The
                        // part is removed from the list first, then from the local database by id.
                        GjyGoujianObject go = datas.remove(group);
                        if(go != null){
                            GjyGoujianDbManager.getInstance().delete(go.getId());
                        }
                        // the selections below the removed member move up one
                        Set<Integer> kept = new HashSet<Integer>();
                        // Example: selections {0, 2, 3} and deleting group 2 give {0, 2}: 0 stays,
                        // 2 is dropped and 3 becomes 2.
                        for (int s : listAdapter.getSelected()) {
                            if (s != group) kept.add(s > group ? s - 1 : s);
                        }
                        listAdapter.getSelected().clear();
                        listAdapter.getSelected().addAll(kept);
                        listAdapter.notifyDataSetChanged();
                        // With the last part of this wtbh gone, the list fragment reloads the wtbh
                        // list, which then selects its first entry or hides itself when none
                        // remain.
                        if(datas.size() == 0){
                            GjyMainActivity activity = (GjyMainActivity) getActivity();
                            GjyMainListFragment fragment = activity.getListFragment();
                            fragment.query();

                        }
                    }
                }).show();


                return false;
            }
        });

        listView.setAdapter(listAdapter);

        // A wtbh given as an argument is loaded as soon as the view exists, behind a loading
        // dialog that mHandler closes.
        if(StringUtil.isNotBlank(mItem)){
            dialog = DialogUtils.createLoadingDialog(getActivity());
            new Thread(this).start();
        }

        return rootView;
    }

    /**
     * 面板查询本地构件
     */
    public void viewLocalGoujian(){
        ((GjyMainActivity)getActivity()).setLocalData(true);
        // The flag is set before the thread starts, so run() reads the local database.
        new Thread(this).start();
    }

    /**
     * 查询服务器构件
     */
    public void viewServerGoujian(){
        ((GjyMainActivity)getActivity()).setLocalData(false);
        // The flag is set before the thread starts, so run() asks the request service.
        new Thread(this).start();
    }

    public void upload(){

        if(!((GjyMainActivity)getActivity()).isLocalData()){
            Toast.makeText(getActivity(),"当前查看的是服务器构件，无法上传！",Toast.LENGTH_LONG).show();
            return ;
        }
        if(listAdapter.getSelected().isEmpty()){
            Toast.makeText(getActivity(),"请先选中需要上传的构件",Toast.LENGTH_LONG).show();
            return ;
        }
        
        // Ids are gathered in the order the selected set yields them; any selected part already
        // marked FSBZ_YSC stops the whole upload before the task starts.
        Long[] goujians = new Long[listAdapter.getSelected().size()];
        Iterator<Integer> it = listAdapter.getSelected().iterator();
        int i = 0;
        while(it.hasNext()){
            GjyGoujianObject go = datas.get(it.next());
            goujians[i++] = go.getId();
            if(GjyGoujianObject.FSBZ_YSC == go.getFsbz()){
                Toast.makeText(getActivity(),"选中的构件中，有已经上传的，请先取消",Toast.LENGTH_LONG).show();
                return;
            }
        }

        new GjyGoujianUploadTask(getActivity()){
            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);
                // Reloads the list once the task finishes so the shown parts reflect the upload.
                new Thread(GjyMainDetailFragment.this).start();
            }
        }.execute(goujians);
    }

    public GjyGoujianObject[] getSelectedData(){
        // Returns null rather than an empty array when nothing is selected.
        if(listAdapter.getSelected().isEmpty()){
            return null;
        }
        GjyGoujianObject[] goujians = new GjyGoujianObject[listAdapter.getSelected().size()];
        Iterator<Integer> it = listAdapter.getSelected().iterator();
        int i = 0;
        while(it.hasNext()){
            goujians[i++] = datas.get(it.next());
        }
        return goujians;
    }


    @Override
    public void run() {
        // Locks on the same class object that GjyMainListFragment.run() locks, so list and detail
        // queries run one at a time.
        synchronized (GjyMainDetailFragment.class){
            ApiResult result = null;
            GjyMainActivity mainActivity = (GjyMainActivity) getActivity();
            // A fragment with no activity skips the query and posts no message.
            if(mainActivity == null){
                return;
            }
            if(mainActivity.isLocalData()){
                List<GjyGoujianObject> goujianList = GjyGoujianDbManager.getInstance().getScrollDataByWtbh(mItem);
                // Local rows are wrapped in a success result so both sources reach mHandler in the
                // same form.
                result = ApiResult.successResult(goujianList);
            }else{
                result = ServiceFactory.getDefaultRequestService().getGjyGoujianByWtbh(mItem);
            }

            Message msg = mHandler.obtainMessage();
            msg.what= REQUEST_CODE_QUERY_GJ;
            msg.obj = result;
            mHandler.sendMessage(msg);

        }

    }

    public void setmItem(String mItem) {
        this.mItem = mItem;
        // Null clears the list at once without a query; any other value starts a load behind a
        // loading dialog.
        if(mItem == null){
            datas.clear();
            listAdapter.notifyDataSetChanged();
        }else{
            dialog = DialogUtils.createLoadingDialog(getActivity());
            new Thread(this).start();
        }

    }

    public GjyGoujianObject getGoujian() {
        return this.listAdapter.getGoujian();
    }

}
