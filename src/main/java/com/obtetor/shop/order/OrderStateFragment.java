/*
 * Shows one order's status screen. newInstance packs an OrderModel and a display flag into the
 * fragment arguments. onCreate unpacks them and caches the order id and store phone. onCreateView
 * finds every view, picks one of two header layouts by the flag, then calls setValue to fill in
 * the texts, action buttons, step icons, payment countdown and log list. Refresh requests from
 * OrderButton and TimeLimitUtil are forwarded through notifyFresh to the listener the host
 * registered, if any.
 */
package com.obtetor.shop.order;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.TimeLimitUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.adapter.OrderStateAdapter;
import com.obtetor.shop.order.model.OrderModel;
import com.obtetor.shop.order.view.OrderButton;
import com.obtetor.shop.order.view.ScrollListview;

public class OrderStateFragment extends Fragment {
	private LinearLayout llt_state;
	private RelativeLayout rl_state;
	private RelativeLayout rl_icon;
	private TextView tv_state, tv_info, tv_presell, tv_time;
	private TextView tv_one, tv_two, tv_three, tv_four;
	private ImageView iv_one, iv_two, iv_three, iv_four;
	private View line_two, line_three;
	private ImageView iv_state;
	private ListView mListView;
	private OrderModel mOrderModel;
	private OrderButton mButton;
	private String order_id;
	private String phone;
	/**
	 * When true, the bottom state bar is shown and the top step strip and icon row are hidden;
	 * when false it is the other way round.
	 */
	private boolean isShow = false;
	private Activity mActivity;
	private View view;
	/**
	 * Host callback for refresh requests; while it is null, notifyFresh drops them.
	 */
	IOnOrderDescFreshLisner mIOnOrderDescFreshLisner;

	public interface IOnOrderDescFreshLisner {
		public void onFresh();
	}

	public OrderStateFragment() {

	}

	/**
	 * Uses showStates false, so the top step strip and the clickable icon row are shown.
	 */
	public static OrderStateFragment newInstance(OrderModel model) {
		return newInstance(model, false);
	}

	public static OrderStateFragment newInstance(OrderModel model,
			boolean showStates) {
		Bundle bundle = new Bundle();
		// The keys "model" and "order_state" must match the ones onCreate reads back.
		bundle.putSerializable("model", model);
		bundle.putBoolean("order_state", showStates);
		OrderStateFragment fragment = new OrderStateFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setOnOrderDescFreshLisner(IOnOrderDescFreshLisner ionDescFreshLisner) {
		mIOnOrderDescFreshLisner = ionDescFreshLisner;
	}

	private void notifyFresh() {
		if (mIOnOrderDescFreshLisner != null) {
			mIOnOrderDescFreshLisner.onFresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is captured here because setIcons, OrderButton, the log adapter and the
		// click handler all use it later; onCreate runs before onCreateView in the fragment
		// lifecycle.
		mActivity = getActivity();
		Bundle bundle = getArguments();
		// The fragment must be built through newInstance: setValue reads mOrderModel without a
		// null check, and this line also needs extend_store to be non-null.
		if (bundle != null) {
			mOrderModel = (OrderModel) bundle.getSerializable("model");
			order_id = mOrderModel.order_id;
			phone = mOrderModel.extend_store.store_tel;
			isShow = bundle.getBoolean("order_state");
		}
	}

	private void setValue() {
		String state = mOrderModel.order_state_desc;
		// order_state must be a decimal integer, or parseInt throws NumberFormatException. The
		// same id drives both the action buttons and the step icons.
		int State_id = Integer.parseInt(mOrderModel.order_state);
		tv_presell.setText(mOrderModel.delivery_time);
		tv_state.setText(getString(R.string.order) + state);
		tv_info.setText(mOrderModel.order_state_info);
		mButton.setButton(State_id, phone, order_id, false);
		// Button actions that change the order ask for a refresh, which is passed on to the host
		// listener.
		mButton.setOnOrderButtonFreshLisner(new OrderButton.IOnOrderButtonFreshLisner() {
			@Override
			public void onFresh() {
				notifyFresh();
			}
		});
		// The icon is applied unless order_accept is "0" and the state text is "已取消" at the same
		// time; in that case the layout's own background stays.
		if (!(mOrderModel.order_accept.equals("0") && state.equals("已取消"))) {
			iv_state.setBackgroundResource(R.drawable.icon_share_success);
		}
		setIcons(State_id);
		// The constant comes first, so a null order_state_info simply hides the countdown instead
		// of throwing.
		if ("待付款".equals(mOrderModel.order_state_info)) {
			tv_time.setVisibility(View.VISIBLE);
			TimeLimitUtil tLimitUtil = new TimeLimitUtil();
			// The limit is add_time plus 15 * 60 minus now_timestamp. For example, add_time 1000
			// and now_timestamp 1300 give 1000 + 900 − 1300 = 600. Both values go through
			// Long.valueOf, which throws on non-numeric text.
			tLimitUtil.countTime(tv_time, (Long.valueOf(mOrderModel.add_time)+ 15 * 60) - Long.valueOf(mOrderModel.now_timestamp), "支付剩余时间:", "支付时间已过");
			tLimitUtil.setOnOrderButtonFreshLisner(new TimeLimitUtil.IOnOrderButtonFreshLisner() {
						@Override
						public void onFresh() {
							notifyFresh();
						}
					});
		} else
			tv_time.setVisibility(View.GONE);

		mListView.setAdapter(new OrderStateAdapter(mActivity,
				mOrderModel.extend_order_log));
	}

	/**
	 * Maps the state id onto the four-step progress bar. 0 collapses it to a two-step cancelled
	 * view, 5 and 10 mark step one as current, and higher ids mark earlier steps as passed. Any
	 * other id leaves the icons as inflated.
	 */
	private void setIcons(int state_id) {
		switch (state_id) {
		case 0:
			// Cancelled orders show only steps one and two, so both connector lines and the last
			// two steps are hidden.
			line_three.setVisibility(View.GONE);
			line_two.setVisibility(View.GONE);
			tv_three.setVisibility(View.GONE);
			tv_four.setVisibility(View.GONE);
			iv_three.setVisibility(View.GONE);
			iv_four.setVisibility(View.GONE);

			// Step two is relabelled as cancelled and given the current-step color, while step one
			// gets the passed color. The two labels are pushed to opposite edges.
			tv_two.setText(mActivity.getString(R.string.order_canceled));
			iv_two.setImageResource(R.drawable.order_cancel);
			tv_two.setTextColor(Color.parseColor("#35B15B"));
			tv_one.setTextColor(Color.parseColor("#666666"));
			iv_one.setImageResource(R.drawable.order_one_cancel);
			tv_one.setGravity(Gravity.LEFT);
			tv_two.setGravity(Gravity.RIGHT);

			break;
		// Trace for id 40: step four is current (2), and steps three, two and one are passed (1).
		case 40:
			changeView(tv_four, iv_four, 2);
			changeView(tv_three, iv_three, 1);
			changeView(tv_two, iv_two, 1);
			changeView(tv_one, iv_one, 1);
			break;
		case 30:
			changeView(tv_four, iv_four, 0);
			changeView(tv_three, iv_three, 2);
			changeView(tv_two, iv_two, 1);
			changeView(tv_one, iv_one, 1);
			break;
		case 20:
			changeView(tv_four, iv_four, 0);
			changeView(tv_three, iv_three, 0);
			changeView(tv_two, iv_two, 2);
			changeView(tv_one, iv_one, 1);
			break;
		case 10:
			changeView(tv_four, iv_four, 0);
			changeView(tv_three, iv_three, 0);
			changeView(tv_two, iv_two, 0);
			changeView(tv_one, iv_one, 2);
			break;
		// Id 5 renders exactly like id 10.
		case 5:
			changeView(tv_four, iv_four, 0);
			changeView(tv_three, iv_three, 0);
			changeView(tv_two, iv_two, 0);
			changeView(tv_one, iv_one, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the drawable pair for a step, then applies the color and image for the requested
	 * state.
	 */
	private void changeView(TextView tv, ImageView iv, int state) {
		// state 0: step not reached, 1: step passed, 2: current step
		int imageId = 0;
		int imageId_wait = 0;
		// Only the text view's id is checked, so callers must pass the image view that belongs to
		// the same step. An unmatched id leaves both image ids at 0.
		switch (tv.getId()) {
		case R.id.tv_state_one:
			imageId = R.drawable.order_one_normal;
			imageId_wait = R.drawable.order_one_wait;
			break;
		case R.id.tv_state_two:
			imageId = R.drawable.order_two_normal;
			imageId_wait = R.drawable.order_two_wait;
			break;
		case R.id.tv_state_three:
			imageId = R.drawable.order_three_normal;
			imageId_wait = R.drawable.order_three_wait;
			break;
		case R.id.tv_state_four:
			imageId = R.drawable.order_four_normal;
			imageId_wait = R.drawable.order_four_wait;
			break;
		default:
			break;
		}
		// A state outside 0–2 changes neither color nor image.
		switch (state) {
		case 0:
			tv.setTextColor(Color.parseColor("#999999"));
			iv.setImageResource(imageId_wait);
			break;
		case 1:
			tv.setTextColor(Color.parseColor("#666666"));
			iv.setImageResource(imageId);
			break;
		case 2:
			tv.setTextColor(Color.parseColor("#35B15B"));
			iv.setImageResource(imageId);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root's own XML layout params are not applied.
		view = inflater.inflate(R.layout.order_state_fragment,
				null);
		// The list is found as a ScrollListview but kept as a plain ListView, so only the ListView
		// API is used here.
		mListView = (ScrollListview) view.findViewById(R.id.lv_order_state);
		// OrderButton is handed the root view and uses it to reach its buttons inside this layout.
		mButton = new OrderButton(mActivity, view);
		tv_state = (TextView) view.findViewById(R.id.tv_order_state);
		tv_info = (TextView) view.findViewById(R.id.tv_order_state_info);
		iv_state = (ImageView) view.findViewById(R.id.iv_order_state);
		rl_state = (RelativeLayout) view.findViewById(R.id.rl_state_bottom);
		rl_icon = (RelativeLayout) view.findViewById(R.id.rl_state_bottom_icon);
		llt_state = (LinearLayout) view.findViewById(R.id.llt_state_top);
		tv_presell = (TextView) view
				.findViewById(R.id.tv_order_desc_deliver_presell);
		tv_time = (TextView)view.findViewById(R.id.tv_order_state_time);
		tv_one = (TextView) view.findViewById(R.id.tv_state_one);
		tv_two = (TextView) view.findViewById(R.id.tv_state_two);
		tv_three = (TextView) view.findViewById(R.id.tv_state_three);
		tv_four = (TextView) view.findViewById(R.id.tv_state_four);

		iv_one = (ImageView) view.findViewById(R.id.iv_state_one);
		iv_two = (ImageView) view.findViewById(R.id.iv_state_two);
		iv_three = (ImageView) view.findViewById(R.id.iv_state_three);
		iv_four = (ImageView) view.findViewById(R.id.iv_state_four);

		line_two = view.findViewById(R.id.line_state_two);
		line_three = view.findViewById(R.id.line_state_three);

		if (isShow) {
			rl_state.setVisibility(View.VISIBLE);
			llt_state.setVisibility(View.GONE);
			rl_icon.setVisibility(View.GONE);
		} else {
			rl_state.setVisibility(View.GONE);
			llt_state.setVisibility(View.VISIBLE);
			rl_icon.setVisibility(View.VISIBLE);
		}
		// setValue must run after every lookup above, because it writes into all of those views.
		setValue();
		rl_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Bundle mBundle = new Bundle();
				mBundle.putString("id", mOrderModel.order_id);
				// Opens OrderStateActivity with the order id under the key "id".
				MActivityUtil.startActivity(mActivity,OrderStateActivity.class, mBundle);
			}
		});
		return view;
	}
}
