/*
 * Supplies the rows of the slide-out menu list: each row shows the label from str and the icon
 * from imgArr at the same position, and voucherCount picks which rows show a small red dot.
 * getView reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.obtetor.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.utils.MResUtil;
import com.obtetor.shop.app_32.R;

public class SlideFragmentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private String[] str;
	/**
	 * Set by the four-argument constructor; getView reads only voucherCount.
	 */
	private int msgCount;// 消息小红点接受
	private int voucherCount;// 消息小红点接受
	Bundle bundle = new Bundle();
	// 图片资源和图片点击之后产生的图片覆盖资源
	private Integer[] imgArr = { R.drawable.selector_slide_listview_goods,
			R.drawable.selector_slide_listview_order,
			R.drawable.selector_slide_listview_personal,
			R.drawable.selector_slide_listview_voucher,
			R.drawable.selector_slide_listview_message,
			R.drawable.selector_slide_listview_setting

	};
	private Integer[] imgArrSt = { R.drawable.slide_icon_goods_pressed,
			R.drawable.slide_icon_order_pressed,
			R.drawable.slide_icon_personal_pressed,
			R.drawable.slide_icon_setting_pressed,
			R.drawable.shoppingcart_selected,
			R.drawable.shoppingcart_selected,

	};

	public SlideFragmentAdapter(Context context, String[] str, int message_sys) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		// The message count argument is not stored and voucherCount stays 0, so getView hides the
		// red dot on every row.
		msgCount = 0;
		this.str = str;

		bundle.putString("type", "slide");
	}

	public SlideFragmentAdapter(Context context, String[] str,
			int message_sys_count, int voucher_count) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		msgCount = message_sys_count;
		voucherCount = voucher_count;
		this.str = str;

		bundle.putString("type", "slide");
	}

	@Override
	public Object getItem(int position) {
		return str.length;
	}

	@Override
	public int getCount() {
		// str sets the row count, and it may hold at most six entries, because getView indexes
		// imgArr with the same position.
		return str.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its four views looked up once; recycled rows take them back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.home_slide_list_item_adapter, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_home_slide_list_adapter_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.slide_information_Modulename);
			holder.llt_bg = (RelativeLayout) convertView
					.findViewById(R.id.slide_list_adapter);
			holder.riv_red = (ImageView) convertView
					.findViewById(R.id.round_red_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 展示数据
		holder.title.setText(str[position]);
		holder.iv_icon.setImageResource(imgArr[position]);
		holder.title.setTextColor(MResUtil.getColor(R.color.background));

		// Example: voucherCount 3 lights rows 3 and 4, 1 only row 4, 2 only row 3; 0 hides the dot
		// everywhere, and any other value, negatives included, shows it on every row. Cases 1 to 3
		// only switch the dot on and leave other rows as they are.
		switch (voucherCount) {
		case 0:
			holder.riv_red.setVisibility(View.GONE);
			break;
		case 1:
			if (position == 4)
				holder.riv_red.setVisibility(View.VISIBLE);
			break;
		case 2:
			if (position == 3)
				holder.riv_red.setVisibility(View.VISIBLE);
			break;
		case 3:
			if (position == 3 || position == 4)
				holder.riv_red.setVisibility(View.VISIBLE);
			break;
		default:
			holder.riv_red.setVisibility(View.VISIBLE);
			break;
		}

		return convertView;

	}

	/**
	 * Holds one row's looked-up views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView title;
		ImageView iv_icon;
		RelativeLayout llt_bg;
		ImageView riv_red;
	}
}
