/*
 * Screen that only shows the user_change_passwd_activity layout; onCreateOptionsMenu returns true
 * without adding any items.
 */
package com.pelralin.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class UserChangePasswdActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_change_passwd_activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
