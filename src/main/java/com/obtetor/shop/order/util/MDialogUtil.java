/*
 * Builds and shows bottom-styled dialogs for plain messages, confirm prompts, a single-choice list
 * and a two-field input with a code button. Each show method creates a new Dialog, writes it and
 * its views into static fields that callers can reach after the call, and then shows it. Cancel
 * buttons dismiss through the shared dialog field. getChooseItem reads the selection from the
 * adapter that showRbnListDialog builds. handler runs a countdown on the code button that
 * showInputListDialog sets up, so each of these needs its show method to have run first.
 */
package com.obtetor.shop.order.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetor.common.utils.IOnAlertButtonClickedListener;
import com.obtetor.shop.app_32.R;

import java.util.ArrayList;

public class MDialogUtil {
	
	public static TextView tv_second_text;
	public static TextView tv_title;
	public static TextView tv_text;
	public static Button btn_ok;
	public static Button btn_cancel;
	public static Button btn_getcode;
	public static EditText et_one;
	public static EditText et_two;
	/**
	 * Overwritten by every show call. Click handlers read this field only when clicked, so they
	 * dismiss whichever dialog was built most recently.
	 */
	public static Dialog dialog;
	public static ListView lv_dialog;
	public static DialogAdapter adapter;
	public static Context mContext;
	/**
	 * Refilled by showRbnListDialog and handed to the adapter without a copy, so the next list
	 * dialog also clears the data behind the previous adapter.
	 */
	public static ArrayList<String> items = new ArrayList<String>();
	public static int posion = -1;
	/**
	 * Set back to true by handler when the countdown reaches zero.
	 */
	public static boolean mGetCodeEnabled = true;

	//隐藏标题
	public static void showDialog(Context context, String text,String okString,String cancelString,Boolean showCancel){
		// The ok button gets its text here but no click listener, so any action for it has to be
		// attached through btn_ok after this method returns.
		dialog = new Dialog(context,R.style.myDialogStyleBottom);
		dialog.setContentView(R.layout.white_dialog);
		tv_text =(TextView) dialog.findViewById(R.id.dialog_text);
		tv_text.setText(text);
		btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
		if(showCancel)
			btn_cancel.setVisibility(View.VISIBLE);
		else
		    btn_cancel.setVisibility(View.GONE);
		btn_ok.setText(okString);
		btn_cancel.setText(cancelString);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		}); 
	    dialog.show();
	}
	
	public static void showDialog(Context context, String title, String text, String okString,
			 					  String cancelString,Boolean showCancel){
		dialog = new Dialog(context,R.style.myDialogStyleBottom);
		dialog.setContentView(R.layout.white_dialog);
		// Same as the untitled overload, except that title_text is made visible and filled with
		// the given title.
		tv_title=(TextView) dialog.findViewById(R.id.title_text);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		tv_text =(TextView) dialog.findViewById(R.id.dialog_text);
		tv_text.setText(text);
		btn_ok =(Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_cancel =(Button) dialog.findViewById(R.id.dialog_button_cancel);
		if(showCancel)
			btn_cancel.setVisibility(View.VISIBLE);
		else
	        btn_cancel.setVisibility(View.GONE);
		btn_ok.setText(okString);
		btn_cancel.setText(cancelString);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    dialog.show();
	}
	
	public static void showDialog(Context context,String text,Boolean showCancel)
	{
		// 仅在未结束的Activity中显示
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
		// This overload sets no button texts, so both buttons keep the labels from the layout, and
		// btn_ok gets no listener.
		dialog = new Dialog(context,R.style.myDialogStyleBottom);
		dialog.setContentView(R.layout.white_dialog);
		tv_text =(TextView) dialog.findViewById(R.id.dialog_text);
		tv_text.setText(text);
		btn_ok =(Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_cancel =(Button) dialog.findViewById(R.id.dialog_button_cancel);
		if(showCancel)
			btn_cancel.setVisibility(View.VISIBLE);
		else
	        btn_cancel.setVisibility(View.GONE);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    dialog.show();
	}
	
	public static void showDialog(Context context, String title, String text, String okString,
								  String cancelString, Boolean showCancel,
								  final IOnAlertButtonClickedListener listener) {
		dialog = new Dialog(context,R.style.myDialogStyleBottom);
		dialog.setContentView(R.layout.white_dialog);
		tv_title=(TextView) dialog.findViewById(R.id.title_text);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		tv_text =(TextView) dialog.findViewById(R.id.dialog_text);
		tv_text.setText(text);
		btn_ok =(Button) dialog.findViewById(R.id.dialog_button_ok);
		// Ok calls onSureClick and cancel calls onCancelClick, each before dismissing. The
		// listener is used without a null check, so a null listener throws on the first click.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				listener.onSureClick();
				dialog.dismiss();
			}
		});
		btn_cancel =(Button) dialog.findViewById(R.id.dialog_button_cancel);
		if(showCancel)
			btn_cancel.setVisibility(View.VISIBLE);
		else
			btn_cancel.setVisibility(View.GONE);
		btn_ok.setText(okString);
		btn_cancel.setText(cancelString);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				listener.onCancelClick();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public static void showDialogExchange(Context context, String title, String text, String okString,
			  							  String cancelString,Boolean showCancel,
			  							  final IOnAlertButtonClickedListener listener){
		dialog = new Dialog(context,R.style.myDialogStyleBottom);
		dialog.setContentView(R.layout.white_dialog);
		tv_title=(TextView) dialog.findViewById(R.id.title_text);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		tv_text =(TextView) dialog.findViewById(R.id.dialog_text);
		tv_text.setText(text);
		btn_ok =(Button) dialog.findViewById(R.id.dialog_button_ok);
		// Same layout and wiring as the listener overload, but with the callbacks crossed: btn_ok
		// triggers onCancelClick and btn_cancel triggers onSureClick.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				listener.onCancelClick();
				dialog.dismiss();
			}
		});
		btn_cancel =(Button) dialog.findViewById(R.id.dialog_button_cancel);
		if(showCancel)
		    btn_cancel.setVisibility(View.VISIBLE);
		else
	        btn_cancel.setVisibility(View.GONE);
		btn_ok.setText(okString);
		btn_cancel.setText(cancelString);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				listener.onSureClick();
				dialog.dismiss();
			}
		});
	    dialog.show();
	}
	
	public static void showRbnListDialog(Context context, String dialogTitle, String secondTitle,
										 Boolean showCancel, final String[] arrays,Boolean showEditText)
	{
		dialog = new Dialog(context,R.style.myDialogStyleBottom);
		dialog.setContentView(R.layout.white_select_dialog);
		
		lv_dialog =(ListView) dialog.findViewById(R.id.lv_dialog_list);
		lv_dialog.setVisibility(View.VISIBLE);
		tv_text =(TextView) dialog.findViewById(R.id.title_text);
		tv_text.setText(dialogTitle);
		tv_second_text =(TextView)dialog.findViewById(R.id.dialog_text);
		// showEditText controls both this subtitle line and the adapter's last-row input, so the
		// subtitle appears only when the final item is an edit field.
		if(showEditText)
		{
			tv_second_text.setVisibility(View.VISIBLE);
			tv_second_text.setText(secondTitle);
		}else
			tv_second_text.setVisibility(View.GONE);
		
		btn_ok =(Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_cancel =(Button) dialog.findViewById(R.id.dialog_button_cancel);
		
		if(showCancel)
			btn_cancel.setVisibility(View.VISIBLE);
		else
	        btn_cancel.setVisibility(View.GONE);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// items is cleared and refilled from arrays in order. For example, {"A","B","Other"} with
		// showEditText true gives two labelled rows followed by an input row.
		if (items != null) items.clear();
		for(int i = 0; i < arrays.length; i++)
		{
			items.add(arrays[i]);
		}  
        adapter = new DialogAdapter(context,items,showEditText);
		lv_dialog.setAdapter(adapter);
		//子项优先获得焦点
		lv_dialog.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Sizing has to follow setAdapter because it reads the adapter back from the ListView.
        // Without one it returns early and leaves the height unchanged.
        setListViewHeightBasedOnChildren(lv_dialog);
	    dialog.show();
	}
	
	public static void showInputListDialog(Context context,String title,
			Boolean showCancel)
	{
		// mContext and btn_getcode are kept for handler, which resolves strings, colours and
		// drawables through them.
		mContext = context;
		dialog = new Dialog(context,R.style.myDialogStyleBottom);
		dialog.setContentView(R.layout.white_input_dialog);
		
		tv_title =(TextView) dialog.findViewById(R.id.title_text);
		tv_title.setText(title);
		btn_ok =(Button) dialog.findViewById(R.id.dialog_button_ok);
		btn_cancel =(Button) dialog.findViewById(R.id.dialog_button_cancel);
		btn_getcode = (Button) dialog.findViewById(R.id.dialog_one_getcode);
		
		et_one =(EditText) dialog.findViewById(R.id.dialog_edit_one);
		et_two =(EditText) dialog.findViewById(R.id.dialog_edit_two);
		
		if(showCancel)
			btn_cancel.setVisibility(View.VISIBLE);
		else
	        btn_cancel.setVisibility(View.GONE);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    dialog.show();
	}
	
	/**
	 * Sets a ListView's height to fit all of its rows so that it does not scroll inside the
	 * dialog. Each row is built through getView with no recycled view, so DialogAdapter's bind
	 * steps, which fill states and set et_why, also run here on throwaway rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {   
        // 获取ListView对应的Adapter   
        Adapter listAdapter = listView.getAdapter();    
  
        if (listAdapter == null) {   
            return;   
        }   
  
        int totalHeight = 0;   
        int childCount = listAdapter.getCount();
        
        for (int i = 0; i < childCount; i++) {
            // listAdapter.getCount()返回数据项的数目   
            View listItem = listAdapter.getView(i, null, listView);   
            // 计算子项View 的宽高   
            listItem.measure(0, 0);    
            // 统计所有子项的总高度   
            totalHeight += listItem.getMeasuredHeight();    
        }   
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        // The height is the sum of the rows, plus one divider between each pair of rows, plus 50
        // pixels. For example, three 40px rows with 1px dividers give 120 + 2 + 50 = 172. With no
        // rows the divider term is negative, giving 50 minus one divider height.
        params.height = totalHeight     
                 + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+50;   
        listView.setLayoutParams(params);   
    }
	
	public static int getChooseItem()
	{
		// This needs showRbnListDialog to have run, because adapter is assigned only there. It
		// returns -1 if no row has yet been bound as checked.
		posion = -1;
		posion = adapter.choosePosion;
		return posion;
	}
	
	// 验证码按钮倒计时，what为剩余秒数
	public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of 0 ends the countdown: it restores the label, the yellow background and
            // clickability, and sets mGetCodeEnabled.
            if (msg.what == 0) {
                mGetCodeEnabled = true;
                btn_getcode.setTextColor(Color.WHITE);
                btn_getcode.setText(mContext.getString(R.string.login_get_code));
                btn_getcode.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_common_button_yellow));
                btn_getcode.setClickable(true);
            } else {
                // Each tick shows one less than what and reposts that smaller value a second
                // later. Sending 60 shows the label with 59, then 58, down to 0, and the 0 message
                // one second after that restores the button, 60 seconds in all.
                int time = msg.what - 1;
                btn_getcode.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_grey));
                btn_getcode.setClickable(false);
                btn_getcode.setText(mContext.getString(R.string.login_get_code) + time);
                btn_getcode.setTextColor(Color.BLACK);
                handler.sendEmptyMessageDelayed(time, 1000);
            }
        }

    };
}
