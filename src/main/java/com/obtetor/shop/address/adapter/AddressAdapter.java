/*
 * Binds a list of AddressModel entries to rows that show the address, name and phone, and gives
 * each row a menu icon that opens one shared popup. The popup lists two options taken from the
 * edit and delete string resources. When isOrder is true, a marker shows on the row whose
 * address_id equals the id saved by AddressAPI; otherwise the marker is removed from the layout.
 * Tapping a menu icon records that row's position in mPositionClick before the popup shows.
 * Choosing a popup item then reports that position and the option index to the registered
 * IOnAddressMenuClick, and the popup closes.
 */
package com.obtetor.shop.address.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.address.util.AddressAPI;
import com.obtetor.shop.app_32.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<AddressModel> mAddressList;
	/**
	 * May stay null, in which case a popup choice only dismisses the popup.
	 */
	IOnAddressMenuClick mIOnAddressMenuClick;
	/**
	 * True shows or hides the selection marker per row; false removes the marker from the layout
	 * entirely.
	 */
	private boolean isOrder = false;

	/**
	 * The list is kept by reference, so later changes to it are what getCount and getItem read.
	 */
	public AddressAdapter(Context mContext, List<AddressModel> mAddressList,
			boolean isOrder) {
		super();
		this.mContext = mContext;
		this.isOrder = isOrder;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mAddressList = mAddressList;
		// The popup is built once here and shared by every row, so it must exist before the first
		// getView.
		initPopup();

	}

	/**
	 * menuIndex is the popup row position: 0 for the edit entry and 1 for the delete entry,
	 * following the order in getData.
	 */
	public interface IOnAddressMenuClick {
		public void onClick(int addressPosition, int menuIndex);
	}

	public void setOnAddressMenuClick(IOnAddressMenuClick mIOnAddressMenuClick) {
		this.mIOnAddressMenuClick = mIOnAddressMenuClick;
	}

	private void initPopup() {
		listView = (ListView) mInflater.inflate(R.layout.address_popup_list,
				null);
		adapter = new SimpleAdapter(mContext, getData(),
				R.layout.address_popup_item, new String[] { "info" },
				new int[] { R.id.tx });
		listView.setAdapter(adapter);
		listView.setFocusable(true);
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mIOnAddressMenuClick != null) {
					// mPositionClick was set by the menu icon tap that opened this popup, so it
					// names the address row, while position names the option.
					mIOnAddressMenuClick.onClick(mPositionClick, position);
				}
				pop.dismiss();
			}
		});
		// The width is 150 pixels and the height wraps the two option rows.
		pop = new PopupWindow(listView, 150, ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background drawable set and outside touches enabled, a touch outside the popup
		// closes it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setTouchable(true);
		pop.setFocusable(true);
	}

	@Override
	public int getCount() {
		return mAddressList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	/**
	 * Changes marker mode; rows already on screen keep their old state until they are bound again.
	 */
	public void setAddressManager(boolean b) {
		this.isOrder = b;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row caches its views in a ViewHolder tag, so recycled rows skip the findViewById
		// lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.yingxiao_address_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.tv_tel = (TextView) convertView
					.findViewById(R.id.tv_address_adapter_tel);
			viewHolder.tv_location = (TextView) convertView
					.findViewById(R.id.tv_address_adapter_location);
			viewHolder.tv_personal = (TextView) convertView
					.findViewById(R.id.tv_address_adapter_personal);
			viewHolder.iv_adress_selected = (ImageView) convertView
					.findViewById(R.id.iv_adress_isdefault);
			viewHolder.iv_array = (ImageView) convertView
					.findViewById(R.id.iv_yingxiao_address_item_arrar);
			viewHolder.iv_menu = (ImageView) convertView
					.findViewById(R.id.iv_address_item_menu);
			viewHolder.tv_person = (TextView) convertView
					.findViewById(R.id.tv_address_adapter_location);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AddressModel addressModel = (AddressModel) getItem(position);
		viewHolder.tv_location.setText(addressModel.address);
		viewHolder.tv_personal.setText(addressModel.true_name);
		viewHolder.tv_tel.setText(addressModel.mob_phone);
		if (isOrder) {
			// If no id has been saved, getAddressId returns "-1", no row matches, and every marker
			// is INVISIBLE but still takes up its space.
			if (addressModel.address_id.equals(AddressAPI.getAddressId()))
				viewHolder.iv_adress_selected.setVisibility(View.VISIBLE);
			else
				viewHolder.iv_adress_selected.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.iv_adress_selected.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind, so a recycled row reports its current position
		// and not the one it had before.
		viewHolder.iv_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPositionClick = position;
				showMenu(v);

			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView iv_adress_selected = null;
		TextView tv_personal;
		TextView tv_tel;
		TextView tv_location;
		TextView tv_person;
		ImageView iv_array;
		ImageView iv_menu;
	}

	PopupWindow pop;
	ListView listView;
	SimpleAdapter adapter;
	/**
	 * Position of the row whose menu icon was tapped last; it is read when a popup option is
	 * chosen.
	 */
	private int mPositionClick;

	/**
	 * Each map holds its label under "info", the key that the SimpleAdapter maps to R.id.tx; list
	 * order fixes the menuIndex values.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("info", mContext.getString(R.string.edit));
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("info", mContext.getString(R.string.delete));
		list.add(map);

		return list;
	}

	private void showMenu(View v) {
		// Anchors the popup below the tapped icon, shifted 100 pixels to the left.
		pop.showAsDropDown(v, -100, 0);
		pop.update();
	}
}
