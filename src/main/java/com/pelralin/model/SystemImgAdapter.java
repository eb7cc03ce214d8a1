/*
 * Shows on/off items, each with an image and a bold label, whose state is read from the "sysset"
 * SharedPreferences under a per-item key. The four arrays are parallel by position. imagesOn sets
 * the count, so textKeys, imagesOff and texts must be at least as long. A stored 0 shows the
 * imagesOn picture and any other value shows the imagesOff one. This adapter only writes the
 * default 0 and never changes the state itself.
 */
package com.pelralin.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralin.ui.R;

public class SystemImgAdapter extends BaseAdapter {

	private Integer[] imagesOn = new Integer[] {};
	private Integer[] imagesOff = new Integer[] {};
	private String[] textKeys = new String[] {};
	private String[] texts = new String[] {};
	
	private Context context;

    public SystemImgAdapter(Context context, Integer[] imagesOn,Integer[]imagesOff,String[]textKeys, String[] texts) {
   	   this.context = context;
   	   this.imagesOn = imagesOn;
   	   this.imagesOff=imagesOff;
       this.texts = texts;
       this.textKeys=textKeys;
    }

    @Override
    public int getCount() {
           return imagesOn.length;
    }

    @Override
    public Object getItem(int position) {
           // Returns the position itself, not an element of any array.
           return position;
    }

    @Override
    public long getItemId(int position) {
           // The item id is the on-image resource id at that position.
           return imagesOn[position];
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
           View view;
           ImgTextWrapper wrapper ;
           if (convertView == null) {
        	   wrapper = new ImgTextWrapper();
        	   view = LayoutInflater.from(this.context).inflate(R.layout.systemimgadapter, null);
        	   view.setTag(wrapper);
           	}else{
           		wrapper = (ImgTextWrapper)convertView.getTag();
           		view = convertView;
           	}
           
           SharedPreferences sp=context.getSharedPreferences("sysset", Context.MODE_PRIVATE);
           SharedPreferences.Editor editor=sp.edit();
           // -1 marks a missing key. The first time an item is shown, its state is stored as 0, so
           // an item with no saved value starts in the on state.
           if(sp.getInt(textKeys[position],-1)==-1){
        	   editor.putInt(textKeys[position], 0);
        	   editor.commit();
           }
            int state=sp.getInt(textKeys[position],0);
           
           // The views are looked up again on every call, so the wrapper fields are only refreshed
           // here, not reused.
           wrapper.imageView = (ImageView) view.findViewById(R.id.image);
           // State 0 picks imagesOn; for example, a stored 1 shows imagesOff.
           if(state==0){
           wrapper.imageView.setBackgroundResource(imagesOn[position]);
           }else{
               wrapper.imageView.setBackgroundResource(imagesOff[position]);
          }
           
           wrapper.textView = (TextView) view.findViewById(R.id.text);
           wrapper.textView.setText(texts[position] );
           wrapper.textView.getPaint().setFakeBoldText(true);  //进行字体的加粗
           
           
           return view;
    }

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String[] getTexts() {
		return texts;
	}

	public void setTexts(String[] texts) {
		this.texts = texts;
	}
}
