/*
 * Shows one goods item in a dialog anchored to the bottom of the screen. The list and sales line
 * are drawn at once from the model passed in the arguments. A detail request then replaces that
 * model with the server copy and renders its HTML body into the note. Refresh events from the list
 * adapter are passed on to the listener set through setOnGoodsDetailFreshLisner. onCreateView must
 * run before onActivityCreated, since the latter writes to the views it binds.
 */
package com.obtetor.shop.goods.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtetor.common.data.MGlobalStatic;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.utils.showpicintextview.HtmlImageGetter;
import com.obtetor.shop.active.Utility;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.adapter.GoodsAdapter;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.goods.model.JsonGoodsModelDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GoodsDetailFragment extends DialogFragment {
	private ListView lv_detail;
	private GoodsModel mGoodsModel;
	private Button btn_sure;
	private TextView tv_name;
	private TextView tv_note;
	private TextView tv_num;
	private TextView tv_storage;
	private ProgressBar pbr_image;
	private Bitmap mBitmap;
	private MAsyncImageLoaderUtil mAsyncImageLoaderUtil;
	private DisplayImageOptions mOptions;
	private ImageView iv_img;
	/**
	 * Receives onFresh each time the adapter in the list reports a refresh; while it is null,
	 * nobody is told.
	 */
	IOnGoodsDetailFreshLisner mIOnOrderListFreshLisner;
	/**
	 * Starts as true and is overwritten from the arguments; its only use is being handed to
	 * GoodsAdapter.
	 */
	private boolean isClose = true;
	private String eventId;

	public void setOnGoodsDetailFreshLisner(
			IOnGoodsDetailFreshLisner ionListFreshLisner) {
		mIOnOrderListFreshLisner = ionListFreshLisner;
	}

	private void notifyFresh() {
		if (mIOnOrderListFreshLisner != null) {
			mIOnOrderListFreshLisner.onFresh();
		}
	}

	/**
	 * Leaves out the "id" key, so eventId reads back null and the detail request is sent with a
	 * null event id.
	 */
	public static GoodsDetailFragment newInstance(GoodsModel goodsModel,
			Bitmap image, boolean isClose) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", goodsModel);
		bundle.putBoolean("isClose", isClose);
		bundle.putParcelable("smallPic", image);
		GoodsDetailFragment fragment = new GoodsDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public static GoodsDetailFragment newInstance(GoodsModel goodsModel,
			Bitmap image, boolean isClose, String eventId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", goodsModel);
		bundle.putBoolean("isClose", isClose);
		bundle.putParcelable("smallPic", image);
		bundle.putString("id", eventId);
		GoodsDetailFragment fragment = new GoodsDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CXLOG.i("GoodsFragment onCreate");

		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
		// Style STYLE_NO_TITLE with theme 0 removes the dialog title bar and keeps the default
		// dialog theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CXLOG.i("onActivityCreated ");

		Bundle bundle = getArguments();
		if (bundle != null) {
			mGoodsModel = (GoodsModel) bundle.getSerializable("model");
			mBitmap = (Bitmap) bundle.getParcelable("smallPic");
			isClose = bundle.getBoolean("isClose", true);
			eventId = bundle.getString("id");
			mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).build();
			// Drawing from the argument model first puts content on screen before the network
			// reply arrives.
			if (mGoodsModel != null) {
				tv_num.setText("销量:" + mGoodsModel.goods_salenum + "  "
						+ "库存:" + mGoodsModel.goods_storage);
				GoodsAdapter mAdapter = new GoodsAdapter(getActivity(),
						mGoodsModel, isClose);
				mAdapter.setOnGoodsListFreshLisner(new GoodsAdapter.IOnGoodsListFreshLisner() {

					@Override
					public void onFresh() {
						notifyFresh();
					}
				});
				mAdapter.setChangeHeightScrollviewListView(lv_detail);

				lv_detail.setAdapter(mAdapter);
				// Runs after setAdapter so the helper sees the adapter's rows; the list sits
				// inside the ScrollView root inflated in onCreateView.
				Utility.setListViewHeightBasedOnChildren(lv_detail);
			}
		}
		// Runs even when there were no arguments, but the request reads mGoodsModel.cate_id and
		// goods_id, so a model argument is required.
		httpGoodsDetail();

	}

	private void httpGoodsDetail() {
		// Example: cate_id "100000" sends isActivity 1 along with eventId, and any other id sends
		// 0.
		int isActivity = 0;
		// the activity category is marked by cate_id "100000"
		if (mGoodsModel.cate_id.equals("100000")) {
			isActivity = 1;
		}
		HttpResponse httpResponse = new HttpResponse(getActivity());
		httpResponse.setRefreshEnable(true);
		httpResponse.postData(JsonGoodsModelDetail.class,
				CommonRequestParams.getGoodsDetail(mGoodsModel.goods_id,
						isActivity, eventId), new RequestDataHandler() {

					@Override
					public void onSuccess(Object obj) {
						JsonGoodsModelDetail model = (JsonGoodsModelDetail) obj;
						// The reply replaces the argument model outright, but the adapter built
						// earlier still holds the old one, so only the sales line and the note
						// change.
						mGoodsModel = model.data;
						// Only the angle-bracket entities are unescaped so that Html.fromHtml sees
						// real tags, e.g. "&lt;p&gt;" becomes "<p>". Other entities stay as sent. A
						// goods without a body keeps null, which hides the note below.
						if (mGoodsModel.goods_body != null) {
							mGoodsModel.goods_body = mGoodsModel.goods_body
									.replace("&lt;", "<");
							mGoodsModel.goods_body = mGoodsModel.goods_body
									.replace("&gt;", ">");
						}
						GJCLOG.v(mGoodsModel.goods_body);
						tv_num.setText("销量:" + mGoodsModel.goods_salenum + "  "
								+ "库存:" + mGoodsModel.goods_storage);
						GJCLOG.i("销量:" + mGoodsModel.goods_salenum + "  " + "库存:"
								+ mGoodsModel.goods_storage);
						// The reply can arrive after the dialog is detached, when getActivity is
						// null; in that case, and for a body that fails MStringUtil.isOK, the note
						// is hidden.
						if (getActivity() != null
								&& MStringUtil
										.isOK(mGoodsModel.goods_body)) {
							Drawable defaultDrawable = getActivity()
									.getResources().getDrawable(
											R.drawable.image_no_view);
							// Html.fromHtml asks the HtmlImageGetter for each img tag, with
							// image_no_view as the fallback drawable; since there is no tag
							// handler, tags Html does not know are skipped.
							Spanned sp = Html.fromHtml(mGoodsModel.goods_body,
									new HtmlImageGetter(tv_note,
											"/esun_msg", defaultDrawable),
									null);
							tv_note.setVisibility(View.VISIBLE);
							tv_note.setText(sp);
						} else {
							tv_note.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFail(ResultModel error) {
						// The counts and list drawn from the arguments stay on screen.
						MToastUtil.show(error.err_msg);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Width is the full screen width and height is two thirds of the screen height in integer
		// math, so a height of 1920 gives 1280 and 1000 gives 666.
		getDialog().getWindow().setLayout(MGlobalStatic.sScreenWidth,
				MGlobalStatic.sScreenHeight * 2 / 3);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CXLOG.i("GoodsFragment onCreateView");

		// Inflated with a null parent, so the root's layout params are not applied; the dialog
		// size comes from onResume instead.
		ScrollView view = (ScrollView) inflater.inflate(
				R.layout.goods_detail_fragment, null);
		btn_sure = (Button) view.findViewById(R.id.btn_goods_detail_fragment_sure);
		tv_note = (TextView) view.findViewById(R.id.tv_goods_detail_fragment_note);
		iv_img = (ImageView) view.findViewById(R.id.iv_goods_adapter_logo);
		pbr_image = (ProgressBar) view.findViewById(R.id.pbr_goods_desc);
		lv_detail = (ListView) view.findViewById(R.id.lv_goodsevent_detail);
		tv_num = (TextView) view.findViewById(R.id.tv_goods_detail_fragment_salenum);
		tv_storage = (TextView) view.findViewById(R.id.tv_goods_detail_fragment_storage);
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Touching outside cancels the dialog, and bottom gravity pins it to the lower edge, which
		// pairs with the two-thirds height set in onResume.
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	/**
	 * For hosts that must reload after a change made in the detail list; onFresh carries no data.
	 */
	public interface IOnGoodsDetailFreshLisner {
		void onFresh();
	}

}
