package com.pelralin.lby.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.jalvonor.object.ApiResult;
import com.jalvonor.service.ServiceFactory;
import com.pelralin.database.LbyGoujianDbManager;
import com.pelralin.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fragment representing a list of wtbh. List items can be given an
 * 'activated' state upon selection, which helps indicate which item is
 * currently being viewed.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class LbyWtbhListFragment extends Fragment implements Runnable {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    private ListView listView = null;
    private List<String> wtbhList = null;
    private ArrayAdapter<String> arrayAdapter = null;
    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(String id);
    }

    /**
     * Runs on the main thread. On success the list is replaced, the first wtbh is activated and
     * reported, and the fragment is shown. An empty result hides the fragment and reports null
     * instead.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // a list that arrives once the screen is gone has nowhere to show
            if (getActivity() == null) return;
            ApiResult apiResult = (ApiResult) msg.obj;
            if (apiResult != null && apiResult.isSuccessful()) {
                List<String> list = (List<String>) apiResult.getData();
                wtbhList.clear();
                wtbhList.addAll(list);
                arrayAdapter.notifyDataSetChanged();

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                if (wtbhList.size() > 0) {
                    ft.show(LbyWtbhListFragment.this);
                    // Every reload activates the first item again, replacing any position restored
                    // in onViewCreated.
                    setActivatedPosition(0);
                    mCallbacks.onItemSelected(wtbhList.get(0));
                }else{
                    ft.hide(LbyWtbhListFragment.this);
                    mCallbacks.onItemSelected(null);
                }
                // Show or hide is committed only after the callback has been told the new
                // selection.
                ft.commit();
            }else{
                Toast.makeText(getActivity(), apiResult.getMsg(), Toast.LENGTH_LONG)
                        .show();
            }
        }
    };
    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }
    };
    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LbyWtbhListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wtbhList = new ArrayList<>();
        // The adapter wraps wtbhList directly, so the list is refilled in place and the adapter
        // notified rather than replaced.
        arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.gjy_wtbh_list,R.id.gjy_wtbh_list_item, wtbhList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = inflater.inflate(
                R.layout.gjy_gj_view, container, false);
        listView = (ListView) parentView.findViewById(R.id.gjy_goujian_listview);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(mOnClickListener);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Queried here rather than in onCreate because run() casts getActivity() to
        // LbyGoujianViewActivity, so the fragment must already be attached.
        super.onActivityCreated(savedInstanceState);
        //获取委托编号列表
        query();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails fast on attach, so mCallbacks is never left as the dummy while attached.
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    public void onListItemClick(ListView listView, View view, int position,
                                long id) {
        // The position indexes wtbhList directly; the adapter shows that same list.
        String wtbh = wtbhList.get(position);
        mCallbacks.onItemSelected(wtbh);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        // INVALID_POSITION unchecks the previously activated row instead of checking a new one.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * 查询委托编号列表
     */
    public void query() {
        new Thread(this).start();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void run() {
            // The class-level lock runs one query at a time. The message carries no what value;
            // mHandler treats every message as a wtbh result.
            synchronized (LbyWtbhListFragment.class) {
                ApiResult apiResult = null;
                // the screen may be gone by the time this thread gets the lock
                LbyGoujianViewActivity activity = (LbyGoujianViewActivity) getActivity();
                if (activity == null) return;
                boolean localData = activity.isLocalData();
                if(localData){
                    //本地委托编号列表
                    List<String> wtbhList = LbyGoujianDbManager.getInstance().getWtbhList();
                    apiResult= ApiResult.successResult(wtbhList);
                }else{
                    //服务器
                    apiResult = ServiceFactory.getDefaultRequestService()
                            .getLbyWtbhList();
                }
                Message message = mHandler.obtainMessage();
                message.obj = apiResult;
                mHandler.sendMessage(message);
            }
    }
}
