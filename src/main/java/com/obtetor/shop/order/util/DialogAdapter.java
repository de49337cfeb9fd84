/*
 * Supplies single-choice rows to a ListView from a list of strings, each row holding a radio
 * button, a label and an edit field. Selection lives in states, keyed by position as text: a radio
 * click clears every entry, records the clicked row and calls notifyDataSetChanged, and the rebind
 * in getView checks the matching button and copies that row into choosePosion. With isShowEditText
 * on, the last row shows its edit field instead of its label, and et_why points at that field.
 */
package com.obtetor.shop.order.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obtetor.shop.app_32.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogAdapter extends BaseAdapter {
    private Context context;
    private List<String> userList = new ArrayList<String>();
	private Boolean isShowEditText;
	public int choosePosion = -1;
	public EditText et_why;
	// 各项单选按钮的选中状态，键为位置
	public HashMap<String,Boolean> states = new HashMap<String, Boolean>(); 

    /**
     * The list is kept as given, not copied, so getCount and getItem see any later changes to it.
     */
    public DialogAdapter(Context context, ArrayList<String> list, Boolean isShowEditText)
	{
    	this.context = context;
    	userList = list;
    	this.isShowEditText = isShowEditText;
	}  

    public int getCount() {
        return userList.size();
    }

    public Object getItem(int i) {
        return userList.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.rb_list_dialog_item, null);
            holder = new ViewHolder();

            holder.et_dialog = (EditText) view.findViewById(R.id.et_dialog_reason);
            holder.tv_dialog = (TextView) view.findViewById(R.id.dialog_tv_item_info);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
       final RadioButton radio = (RadioButton) view
       .findViewById(R.id.dialog_radio_btn);
       holder.rdBtn = radio;
       
        holder.tv_dialog.setText((String) getItem(position));
        // Only position getCount() - 1 swaps its label for the input, so five items give four
        // labels and one field. Every branch sets both views because recycled rows keep the
        // visibility of the row they last showed.
        if (isShowEditText) {
			  if (position == getCount() - 1) {
			   holder.et_dialog.setVisibility(View.VISIBLE);
			   holder.tv_dialog.setVisibility(View.GONE);
			   et_why = holder.et_dialog;
			  } else {
			   holder.et_dialog.setVisibility(View.GONE);
			   holder.tv_dialog.setVisibility(View.VISIBLE);
			  }
			 } else {
			  holder.et_dialog.setVisibility(View.GONE);
			  holder.tv_dialog.setVisibility(View.VISIBLE);
			 }
        
       final ViewHolder holder1 = holder;
        
        // Taps on the label or the field are forwarded to the radio button, so a tap anywhere on
        // the row selects it.
        holder.tv_dialog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				holder1.rdBtn.performClick();//调用点击事件
			}
		});
        
        holder.et_dialog.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				holder1.rdBtn.performClick();//调用点击事件
			}
		});
        
        holder.rdBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				for (String key : states.keySet()) {  
	                states.put(key,false);   
				}
	            states.put(String.valueOf(position), radio.isChecked());   
	              
	            notifyDataSetChanged();   
			}
		});
        
        boolean res=false;
        // A missing entry is stored as false so that the clearing loop reaches it later. For
        // example, states {"0":false,"2":true} binds row 2 as checked and sets choosePosion to 2.
        if(states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false){
        	 res=false;
        	 states.put(String.valueOf(position), false);
        	 }
        else
        	 {
        	 res = true;
             choosePosion = position;
        	 }
       holder.rdBtn.setChecked(res);
     
       return view;
    }
    
    static class ViewHolder {
        RadioButton rdBtn;
        TextView tv_dialog;
        EditText et_dialog;
    }
}
