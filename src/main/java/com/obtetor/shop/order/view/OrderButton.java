/*
 * Drives the action buttons of one order view from the order's numeric state. setButton stores the
 * state, phone, order id and a list-or-detail flag, then checkButton sets each button's visibility
 * and text and re-attaches click listeners that read those stored fields when clicked. Clicks open
 * dialogs through MDialogUtil's shared static dialog and button. Confirmed actions go through
 * httpAction, which posts a request and, on success, marks orders for refresh and tells the
 * registered listener through notifyFresh.
 */
package com.obtetor.shop.order.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MPhoneUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.OnlinePayActivity;
import com.obtetor.shop.order.util.MDialogUtil;
import com.loopj.android.http.RequestParams;

public class OrderButton {
	private Context context;
	private HttpResponse mHttpResponse;
	/**
	 * All five are looked up once in the constructor by id in the given view; btn_hide_one and
	 * btn_hide_two only get visibility changes here and never get listeners.
	 */
	private Button btn_three,btn_two,btn_one,btn_hide_two,btn_hide_one;
	private String order_id;
	/**
	 * Read by checkButton and by every click listener, so a later setButton call changes what
	 * listeners attached earlier will do.
	 */
	private int state;
	private String phone;
	/**
	 * True selects the compact list layout and false the full detail layout; the three-argument
	 * setButton always resets it to true.
	 */
	private boolean isList=true;
	
	public OrderButton(Context context,View view){
		this.context=context;
		mHttpResponse= new HttpResponse(context);
		// Shared by every request that httpAction sends for this view, with its progress bar
		// turned off.
		mHttpResponse.setRefreshEnable(true);
		mHttpResponse.setProgressBarEnable(false);
		this.btn_three=(Button)view.findViewById(R.id.btn_three);
		this.btn_two=(Button)view.findViewById(R.id.btn_two);
		this.btn_one=(Button)view.findViewById(R.id.btn_one);
		this.btn_hide_two=(Button)view.findViewById(R.id.btn_hide_two);
		this.btn_hide_one=(Button)view.findViewById(R.id.btn_hide_one);
	}
	
/************回调任务*************/
	
	IOnOrderButtonFreshLisner mIOnOrderListFreshLisner;
	
	public void setOnOrderButtonFreshLisner(IOnOrderButtonFreshLisner ionListFreshLisner) {
		this.mIOnOrderListFreshLisner = ionListFreshLisner;
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	private void notifyFresh() {
		if (mIOnOrderListFreshLisner != null) {
			mIOnOrderListFreshLisner.onFresh();
		}
	}
/***************************/	
	public void setButton(int state,String phone,String order_id){
		// List-mode shorthand for the four-argument form with isList set to true.
		this.setButton(state, phone,order_id,true);
	}
	
	public void setButton(int state,String phone,String order_id,boolean isList){
			this.state=state;
			this.phone=phone;
			this.order_id=order_id;
			this.isList=isList;
			// The fields must be assigned before checkButton runs, because it reads them both for
			// visibility and inside the click handlers.
			checkButton();
	}
	
	/**
	 * Visibility is set only for states 0, 40, 5, 10, 20 and 30, so any other state leaves the
	 * buttons as they were, though the listeners below are still attached. Each call replaces the
	 * previous listeners rather than adding more.
	 */
	public void checkButton(){
		//根据状态进行判断，是否显示按钮
			if (state==0||state==40) {
				btn_three.setVisibility(View.INVISIBLE);
				btn_two.setVisibility(View.INVISIBLE);
				btn_one.setVisibility(View.INVISIBLE);
				btn_hide_two.setVisibility(View.GONE);
				btn_hide_one.setVisibility(View.GONE);
			}
			
			else if(state==5||state==10){
				btn_three.setVisibility(View.VISIBLE);
				if (!isList) {
					btn_two.setVisibility(View.VISIBLE);
					btn_one.setVisibility(View.VISIBLE);
				}else {
					btn_two.setVisibility(View.INVISIBLE);
					btn_one.setVisibility(View.INVISIBLE);
				}
				// State 10 shows the pay label from resources, while state 5 uses the hard-coded
				// cancel text.
				if (state==10) {
					btn_three.setText(context.getString(R.string.order_gotopay));
				}else btn_three.setText("取消订单");
				btn_hide_two.setVisibility(View.GONE);
				btn_hide_one.setVisibility(View.GONE);
			}
			
			else if(state==20||state==30){
				if (!isList) {
					btn_two.setVisibility(View.VISIBLE);
					btn_one.setVisibility(View.VISIBLE);
					btn_three.setVisibility(View.VISIBLE);
					btn_hide_two.setVisibility(View.GONE);
					btn_hide_one.setVisibility(View.GONE);
				}else {
					// Example: state 20 in list mode leaves only btn_one visible; the two hidden
					// buttons still take up space as INVISIBLE, and btn_three and btn_two are
					// removed with GONE.
					btn_three.setVisibility(View.GONE);
					btn_two.setVisibility(View.GONE);
					btn_one.setVisibility(View.VISIBLE);
					btn_hide_two.setVisibility(View.INVISIBLE);
					btn_hide_one.setVisibility(View.INVISIBLE);
					// 动态修改布局
					LayoutParams rl = (LayoutParams) btn_one
							.getLayoutParams();
					// The zero margins go on btn_one's LinearLayout params object, and that same
					// object is then given to btn_two, so both buttons share one params instance.
					rl.setMargins(0, 0, 0, 0);
					btn_one.setLayoutParams(rl);
					btn_two.setLayoutParams(rl);
				}
				
			}
			
		//按钮点击事件的设置
		btn_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// States 5 and 10 only get a toast here. Every other state asks for confirmation,
				// and the prompt text depends on whether the state is 20.
				if (state==5 || state==10) {
					MToastUtil.show(context.getString(R.string.order_notice_error_no_accept));
				}else {
					String str="";
					if (state==20) {
						str=context.getString(R.string.order_sure_get);
					}else {
						str=context.getString(R.string.order_is_get);
					}
					MDialogUtil.showDialog(context, str, context.getString(R.string.order_sure),context.getString(R.string.cancel), true);
					// The OK action is set on MDialogUtil's static btn_ok right after showDialog.
					// On confirm, the order-sure request is posted for order_id and the shared
					// dialog is dismissed.
					MDialogUtil.btn_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							httpAction(CommonRequestParams.getOrderSure(order_id));
							MDialogUtil.dialog.dismiss();
						}
					});
				}
				
			}
		});
		
		btn_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str="";
				// State 30 shows an information dialog whose OK only closes it. Every other state
				// offers to call the stored phone number, which is placed between two resource
				// strings.
				if (state==30) {
					//发货逻辑处理
					//弹出详情Dialog
					
					str=context.getString(R.string.order_sent_get);
					MDialogUtil.showDialog(context, str, false);
					MDialogUtil.btn_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MDialogUtil.dialog.dismiss();
						}
					});
				}else {
					str=context.getString(R.string.order_phone_one)+phone+context.getString(R.string.order_phone_two);
					MDialogUtil.showDialog(context, str, true);
					MDialogUtil.btn_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MPhoneUtil.callPhone(context, phone);
							MDialogUtil.dialog.dismiss();
						}
					});
				}
			}
		});
		
		btn_three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 5 opens a list dialog of cancel_reason entries, state 10 goes to online
				// payment, and any other state shows a prompt whose OK places a call.
				if (state==5) {
					context.getString(R.string.order_is_cancel);
					MDialogUtil.showRbnListDialog(context, context.getString(R.string.prompt), context.getString(R.string.order_cancel_why), true,context.getResources().getStringArray(R.array.cancel_reason), true);
					MDialogUtil.btn_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (state==5) {
								String[] str=context.getResources().getStringArray(R.array.cancel_reason);
								String reason="";
								// Reason selection: a getChooseItem of -1 leaves the reason empty,
								// 3 takes the text typed into the adapter's et_why field, and any
								// other index picks that array entry. For example, index 1 sends
								// cancel_reason[1].
								if (MDialogUtil.getChooseItem()!=-1) {
									if (MDialogUtil.getChooseItem()==3) {
										reason=MDialogUtil.adapter.et_why.getText().toString();
									}else reason=str[MDialogUtil.getChooseItem()];
								}
								//取消订单逻辑处理
								String CID=MDataAccess.getStringValueByKey("clientid");
								// The cancel request carries the order id, the chosen reason and
								// the client id stored under "clientid".
								httpAction(CommonRequestParams.getOrderCancel(order_id, reason,CID));
							}else {
								MPhoneUtil.callPhone(context, phone);
							}
							MDialogUtil.dialog.dismiss();
						}
					});
				}else if(state==10){
					Bundle mBundle = new Bundle();
					mBundle.putString("id", order_id);
					MActivityUtil.startActivity(context, OnlinePayActivity.class, mBundle);
					// Listeners are told to refresh as soon as the pay screen is started, without
					// waiting for a payment result.
					notifyFresh();
				}else {
					String str=context.getString(R.string.order_notice_error);
					MDialogUtil.showDialog(context, str,context.getString(R.string.order_call_phone),context.getString(R.string.order_more_wait), true);
					MDialogUtil.btn_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (state==5) {
								String[] str=context.getResources().getStringArray(R.array.cancel_reason);
								String reason="";
								if (MDialogUtil.getChooseItem()!=-1) {
									if (MDialogUtil.getChooseItem()==3) {
										reason=MDialogUtil.adapter.et_why.getText().toString();
									}else reason=str[MDialogUtil.getChooseItem()];
								}
								//取消订单逻辑处理
								String CID=MDataAccess.getStringValueByKey("clientid");
								httpAction(CommonRequestParams.getOrderCancel(order_id, reason,CID));
							}else {
								MPhoneUtil.callPhone(context, phone);
							}
							MDialogUtil.dialog.dismiss();
						}
					});
				}
			}
		});
			
	}
	
	/**
	 * Posts params and expects a ResultModel back. Both success and failure toast the server's
	 * err_msg. Only success sets the stored ORDER_REFRASH flag and calls notifyFresh, so a failed
	 * request triggers no refresh.
	 */
	private void httpAction(RequestParams params) {
		mHttpResponse.postData(ResultModel.class, params,
				new RequestDataHandler() {
					@Override
					public void onSuccess(Object obj) {
						ResultModel result = (ResultModel) obj;
						MDataAccess.saveValueByKey("ORDER_REFRASH", true);
						MToastUtil.show(result.err_msg);
						//回调方法
						notifyFresh();
					}

					@Override
					public void onFail(ResultModel error) {
						MToastUtil.show(error.err_msg);
					}
				});
	}

	/**
	 * Implemented by whoever owns this view, to reload order data after a successful action or a
	 * hand-off to payment.
	 */
	public interface IOnOrderButtonFreshLisner {
		void onFresh();
	}
}
