package com.pelralin.model;

import android.view.View;

/**
 * Click listener that keeps a choices array but does nothing when clicked.
 */
public class XlOnClickListener implements View.OnClickListener {
	private String[] datas;
	
	public XlOnClickListener(String[] datas){
		this.datas=datas;
	}

	@Override
	public void onClick(View v) {
	}

}
