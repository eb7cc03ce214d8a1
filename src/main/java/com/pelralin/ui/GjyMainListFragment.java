package com.pelralin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.pelralin.database.GjyGoujianDbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists wtbh strings from the local database or the server and reports the chosen one to the
 * activity through Callbacks.
 */
public class GjyMainListFragment extends Fragment implements Runnable{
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
    private ListView listView;

    private List<String> wtbhList;
    private ArrayAdapter<String> arrayAdapter;

    /**
     * 消息处理器
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message is treated as a query result, because run() sets no what code. A result
            // that arrives once the fragment has left its activity is dropped.
            if(!isAdded()){
                return;
            }
            ApiResult result = (ApiResult) msg.obj;
            if(result.isSuccessful()){
                List<String> list = (List<String>) result.getData();
                wtbhList.clear();
                wtbhList.addAll(list);
                arrayAdapter.notifyDataSetChanged();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // With entries, the fragment is shown and the first row is activated and reported.
                // With none, it hides itself and reports null.
                if(wtbhList.size() > 0){
                    transaction.show(GjyMainListFragment.this);
                    setActivatedPosition(0);
                    mCallbacks.onItemSelected(wtbhList.get(0));
                }else{
                    transaction.hide(GjyMainListFragment.this);
                    mCallbacks.onItemSelected(null);
                }
                transaction.commitAllowingStateLoss();
            }else{
                Toast.makeText(GjyMainListFragment.this.getActivity(),result.getMsg(),Toast.LENGTH_LONG).show();
            }

        }
    };


    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks{
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(String wtbh);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks(){
        @Override
        public void onItemSelected(String wtbh){
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GjyMainListFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        wtbhList = new ArrayList<String>();
        // The adapter wraps wtbhList directly, so the list must be changed in place and then
        // notified.
        arrayAdapter = new ArrayAdapter<String>(this.getActivity(),
                R.layout.gjy_wtbh_list,R.id.gjy_wtbh_list_item,wtbhList);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.gjy_gj_view, container, false);
        listView = (ListView)view.findViewById(R.id.gjy_goujian_listview);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(mOnClickListener);
        return listView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        if(savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)){
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }



    /**
     * Fails fast if the host activity cannot receive selections. Everything after attach may cast
     * mCallbacks safely.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if(!(activity instanceof Callbacks)){
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach(){
        // After detach, selections go to the no-op callbacks instead of the old activity.
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GjyMainListFragment.this.onListItemClick((ListView) parent, view, position, id);
        }
    };


    public void onListItemClick(ListView listView, View view, int position, long id){
        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        String wtbh = wtbhList.get(position);
        mCallbacks.onItemSelected(wtbh);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Only a real position is saved. On restore, onViewCreated re-activates it.
        if(mActivatedPosition != ListView.INVALID_POSITION){
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick){
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row. Any other value checks the given
     * row.
     */
    private void setActivatedPosition(int position){
        if(position == ListView.INVALID_POSITION){
            getListView().setItemChecked(mActivatedPosition, false);
        }else{
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }

    public ListView getListView(){
        return listView;
    }

    public void query(){
        new Thread(this).start();
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void run() {
        // Locks on GjyMainDetailFragment.class, the same lock the detail fragment uses, so the two
        // loads are serialized.
        synchronized (GjyMainDetailFragment.class){
            ApiResult result = null;
            GjyMainActivity mainActivity = (GjyMainActivity) getActivity();
            if(mainActivity == null){
                return;
            }
            if(mainActivity.isLocalData()){
                List<String> wtbhList = GjyGoujianDbManager.getInstance().getWtbhList();
                result = ApiResult.successResult(wtbhList);
            }else{
                result = ServiceFactory.getDefaultRequestService().getGjyWtbhList();
            }

            Message msg = mHandler.obtainMessage();
            msg.obj = result;
            mHandler.sendMessage(msg);

        }
    }
}
