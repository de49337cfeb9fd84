package com.obtetor.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetor.common.api.API;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.personal.SwitchStoreActivity;

/**
 * Shown in the nearby tab instead of MainBusinessFragment when no business serves the delivery
 * address. Like LocationActivity's no-store view, it offers to locate again and to see the nearby
 * stores.
 */
public class MainNoBusinessFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_no_business_fragment,
				container, false);
		view.findViewById(R.id.btn_main_no_business_retry).setOnClickListener(this);
		view.findViewById(R.id.btn_main_no_business_see_more).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_main_no_business_retry:
			// HomeTabActivity gets the new location by the HAS_LOCATION broadcast and asks for the
			// nearby business again.
			MToastUtil.show(getString(R.string.location_in_wait));
			API.sendChangeAddress(getActivity());
			break;
		case R.id.btn_main_no_business_see_more:
			MActivityUtil.startActivity(getActivity(), SwitchStoreActivity.class);
			break;
		default:
			break;
		}
	}
}
