/*
 * Adapts a list of AddressModel entries to rows of address_adapter_item, each showing the name,
 * phone, address and mark label, with an icon chosen by the mark. The adapter holds the list
 * passed to the constructor by reference. getCount, getItem and getView read it directly, and an
 * item's id is just its position. Row views are recycled, with their child views cached in a
 * ViewHolder stored as the row's tag.
 */
package com.obtetor.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.app_32.R;

import java.util.List;

public class MainAddressAdapter extends BaseAdapter {

	private Context mContext;
	private List<AddressModel> list;

	public MainAddressAdapter(Context context, List<AddressModel> list) {
		this.mContext = context;
		this.list = list;
	}

	public class ViewHolder {
		TextView tv_name;
		TextView tv_type;
		TextView tv_phone;
		TextView tv_address;
		ImageView iv_logo;
		Button btn_deleter;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated, and its children looked up, only when there is no view to
		// recycle. A recycled row reuses the holder from its tag, so every recycled view must
		// carry a ViewHolder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.address_adapter_item, null);
			holder = new ViewHolder();
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address_adapter_address);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_address_adapter_name);
			holder.iv_logo = (ImageView) convertView
					.findViewById(R.id.iv_address_adapter_logo);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_address_adapter_phone);
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.tv_address_adapter_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text is set on each call, because a recycled row still shows the previous entry's
		// values until it is overwritten.
		AddressModel addressModel = list.get(position);
		holder.tv_address.setText(addressModel.address);
		holder.tv_phone.setText(addressModel.mob_phone);
		holder.tv_name.setText(addressModel.true_name);
		holder.tv_type.setText(addressModel.addr_mark);
		// addr_mark must be non-null here, because equals is called on it. Exact matches for 家庭,
		// 自定义 and 公司 each get their own icon, and any other value falls back to mark_common. The
		// else branch matters for recycling too, since it replaces an icon left over from an
		// earlier row.
		if (addressModel.addr_mark.equals("家庭")) {
			holder.iv_logo.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.mark_family));
		} else if (addressModel.addr_mark.equals("自定义")) {
			holder.iv_logo.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.mark_define));
		} else if (addressModel.addr_mark.equals("公司")) {
			holder.iv_logo.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.mark_company));
		} else {
			holder.iv_logo.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.mark_common));
		}
		return convertView;
	}

}
