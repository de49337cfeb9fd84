/*
 * Shows a fragment that inflates the about_company_activity layout and logs its onCreateView,
 * onStart, onPause and onDestroyView callbacks under the tag "mxp", so the order of these
 * lifecycle steps can be followed in logcat.
 */
package com.ixletec.fragmenttabstudy.tabA;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obtetor.shop.app_32.R;

public class AppTabAFirstFragment extends Fragment {
	
	private Button mGotoButton;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.about_company_activity, container, false);
		Log.i("mxp", "AppTabAFirstFragment onCreateView");
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("mxp", "AppTabAFirstFragment onPause");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i("mxp", "AppTabAFirstFragment onStart");
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.i("mxp", "AppTabAFirstFragment onDestroyView");
	}
	
}
