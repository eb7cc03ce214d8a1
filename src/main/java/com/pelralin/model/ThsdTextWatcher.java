/*
 * Reshapes decimal input in an EditText as it is typed. It caps the length, adds a dot after a
 * first digit, and clamps the value to the bounds of the QuxianObject stored as the field's tag.
 * beforeTextChanged records the old length and onTextChanged keeps the new text. afterTextChanged
 * then acts on both.
 */
package com.pelralin.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.jalvonor.object.QuxianObject;

public class ThsdTextWatcher implements TextWatcher {
		private CharSequence temp; 
		private int selectionStart; 
		private int selectionEnd;
		private int beforeCount=0;
		private EditText mEditText;
		private boolean isGz=false;
		private QuxianObject cqqx;
		
		
		public ThsdTextWatcher(EditText editText){
			super();
			mEditText=editText;
			cqqx=(QuxianObject)mEditText.getTag();
			if(cqqx!=null){
				if("0851".equals(cqqx.getCode())){
					isGz=true;
				}
			}
		}
		
		@Override 
		public void beforeTextChanged(CharSequence s, int start, int count, 
				int after) { 
			// The old length lets afterTextChanged tell a deletion from 2 characters to 1 apart
			// from typing a first digit.
			beforeCount=s.length();

		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp=s;
			Log.i("beforeTextChanged",beforeCount+"");
		}
		


		@Override
		public void afterTextChanged(Editable s) {
			
			cqqx=(QuxianObject)mEditText.getTag();
			if(cqqx!=null){
				if("0851".equals(cqqx.getCode())){
					isGz=true;
				}
			}
			
			selectionStart = mEditText.getSelectionStart();  
			selectionEnd = mEditText.getSelectionEnd();  

           // Over 4 characters, the character before the cursor is deleted, which undoes the typed
           // one. For example, typing "5" after "3.14" gives delete(4,5), leaving "3.14".
           if (temp.length() > 4) {  
               s.delete(selectionStart - 1, selectionEnd);  
               int tempSelection = selectionStart;  
               // setText fires this watcher again on the shortened text.
               mEditText.setText(s);  
               mEditText.setSelection(tempSelection);  
           }  
         
		   // A first digit gets a dot appended ("3" becomes "3."), with the cursor after it; a lone
		   // dot stays alone, as the decimal input takes no second one. Deleting the dot, from 2
		   // characters to 1, clears the field instead.
		   if(temp.length()==1){
			   Log.i("beforeTextChanged","beforeCount:"+beforeCount);
			   if(beforeCount==2){
				   mEditText.setText("");
				   
			   }else{
				   s.append(".");
				   mEditText.setSelection(s.length());
			   }
		   }
	
		   // A value above getDmUP, or below getDmDown, is replaced by that bound. Parse failures,
		   // such as a lone ".", are ignored.
		   if(!"".equals(s.toString())){
			   try{
				   double f=Double.valueOf(s.toString());
				   if(f>cqqx.getDmUP()){
					   mEditText.setText((cqqx.getDmUP())+"");
					   mEditText.setSelection(4);
				   }
				   if(f<cqqx.getDmDown()){
					   mEditText.setText((cqqx.getDmDown())+"");
					   mEditText.setSelection(4);
				   }
			   }catch(Exception e){
				   
			   }
			   
		   }
		   
		}  

	}
