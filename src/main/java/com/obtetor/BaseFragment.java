package com.obtetor;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the AndroidAnnotations fragments. mContext is the host context, set in onAttach, so it
 * is ready before the @AfterViews method of a subclass runs.
 */
public abstract class BaseFragment extends Fragment {

	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
}
