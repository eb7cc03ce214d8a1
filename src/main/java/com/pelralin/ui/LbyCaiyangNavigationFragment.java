/*
 * Drawer fragment holding nine sampling input fields, with a text getter and setter for each
 * field. onCreateView inflates the drawer layout and binds the fields. The host must then call
 * setUp with the fragment's container id and its DrawerLayout. Until setUp runs, openDrawer and
 * closeDrawer do nothing and isDrawerOpen returns false. The getters and setters use the EditText
 * fields directly, so they only work once onCreateView has run.
 */
package com.pelralin.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Navigation drawer fragment holding the sampling input fields.
 */
public class LbyCaiyangNavigationFragment extends Fragment {
	/**
	 * 当前打开的布局
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * 侧滑栏的容器
	 */
	private View mFragmentContainerView;
	/**
	 * Root of the inflated drawer layout, which onCreateView returns.
	 */
	private View mDrawerView;
	
	/**
	 * All nine fields stay null until onCreateView binds them; calling any getter or setter before
	 * then throws a NullPointerException.
	 */
	private EditText wtbh=null,gjlx=null,gjmc=null,sjhd=null,zxbw=null,gcmc=null,lh=null,dyh=null,lc=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The returned preferences object is not kept, so this call leaves no state in the
		// fragment.
		PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets this fragment take part in the host activity's options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mDrawerView = inflater.inflate(R.layout.lby_caiyang_navigation_drawer, container, false);
		
		wtbh  = (EditText) mDrawerView.findViewById(R.id.edit_wtbh);
		gjlx  = (EditText) mDrawerView.findViewById(R.id.edit_gjlx);
		gjmc  = (EditText) mDrawerView.findViewById(R.id.edit_gjmc);
		sjhd  = (EditText) mDrawerView.findViewById(R.id.edit_sjhd);
		zxbw  = (EditText) mDrawerView.findViewById(R.id.edit_zxbw);
		gcmc  = (EditText) mDrawerView.findViewById(R.id.edit_gcmc);
		lh    = (EditText) mDrawerView.findViewById(R.id.edit_lh);
		dyh   = (EditText) mDrawerView.findViewById(R.id.edit_dyh);
		lc    = (EditText) mDrawerView.findViewById(R.id.edit_lc);
		
		return mDrawerView;
	}

	public boolean isDrawerOpen() {
		// Returns false both before setUp and while the drawer is closed.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		// The null check turns calls made before setUp into no-ops instead of crashes.
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	public void openDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(mFragmentContainerView);
		}
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 * @param fragmentId   The android:id of this fragment in its activity's layout.
	 * @param drawerLayout The DrawerLayout containing this fragment's UI.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The container is looked up in the activity's view tree, so setUp needs getActivity()
		// non-null and the activity layout already set, or the container is null.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// The shadow is drawn on the START edge, the side the drawer slides in from.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public String getWtbh() {
		// Returns the field's current text, which is "" when the field is empty.
		return wtbh.getText().toString();
	}
	/**
	 * Hands out the widget itself so a caller can attach listeners or move focus, which the String
	 * accessors cannot do.
	 */
	public EditText getWtbhEditText() {
		return wtbh;
	}

	public void setWtbh(String wtbh) {
		// Replaces the whole field content, not appending to it.
		this.wtbh.setText(wtbh);
	}

	public String getGjlx() {
		return gjlx.getText().toString();
	}

	public void setGjlx(String gjlx) {
		this.gjlx.setText(gjlx);
	}

	public String getGjmc() {
		return gjmc.getText().toString();
	}

	public void setGjmc(String gjmc) {
		this.gjmc.setText(gjmc);
	}

	public String getSjhd() {
		return sjhd.getText().toString();
	}

	public void setSjhd(String sjhd) {
		this.sjhd.setText(sjhd);
	}

	public String getZxbw() {
		return zxbw.getText().toString();
	}

	public void setZxbw(String zxbw) {
		this.zxbw.setText(zxbw);
	}

	public String getGcmc() {
		return gcmc.getText().toString();
	}

	public void setGcmc(String gcmc) {
		this.gcmc.setText(gcmc);
	}

	public String getLh() {
		return lh.getText().toString();
	}

	public void setLh(String lh) {
		this.lh.setText(lh);
	}

	public String getDyh() {
		return dyh.getText().toString();
	}

	public void setDyh(String dyh) {
		this.dyh.setText(dyh);
	}

	public String getLc() {
		return lc.getText().toString();
	}

	public void setLc(String lc) {
		this.lc.setText(lc);
	}
}
