/*
 * Binds a list of GoodsModel items to rows that show a name, a price, a limit badge, a logo image
 * and an add-to-cart button with the count already in the cart. Each bind reads that count from
 * ShoppingCartAPI into the model. Taps on the add button pass stock and purchase-limit checks
 * before add() raises the model's count, hands it to ShoppingCartAPI and broadcasts the change
 * through API. A static map shared by every instance records which limited goods were added, and
 * its size is checked against AroundStoreActivity.storeGoodsLimit. When a FragmentManager or
 * GoodsFragment was given, tapping the logo opens a GoodsDetailFragment dialog; otherwise a large
 * image loads in place of the thumbnail.
 */
package com.obtetor.shop.goods.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.api.API;
import com.obtetor.common.application.MGlobalApplication;
import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.common.log.GJCLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.goods.fragment.GoodsDetailFragment;
import com.obtetor.shop.goods.fragment.GoodsFragment;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.order.util.MNumberKeepDigits;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsAdapter extends BaseAdapter {

	/**
	 * The list constructors keep the caller's list reference rather than a copy, so edits to it
	 * show here after notifyDataSetChanged.
	 */
	ArrayList<GoodsModel> list;

	private Context mContext;
	LayoutInflater mInflater = null;

	/**
	 * Maps goods_id to cate_id for limited goods added from any adapter instance. This class only
	 * puts entries; its size caps how many different limited goods can be added.
	 */
	public static Map<String, String> goodsId = new HashMap<String, String>();

	MAsyncImageLoaderUtil mAsyncImageLoaderUtil;

	IOnGoodsListFreshLisner mIOnOrderListFreshLisner;
	private DisplayImageOptions mOptions;

	/**
	 * When false, the add button of a buyable row is made invisible; the two three-argument
	 * constructors keep the default true. The value is also passed to the detail dialog.
	 */
	boolean isClose = true;
	String event_id;

	/**
	 * Wraps one model in a new one-item list. fManager and goodsFragment stay null, so after the
	 * thumbnail loads, the large image replaces it in place and no tap-to-open dialog is set.
	 */
	public GoodsAdapter(Context context, GoodsModel goodsModel, boolean isClose) {
		list = new ArrayList<GoodsModel>();
		list.add(goodsModel);
		lv_list = null;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
		this.isClose = isClose;
	}

	public GoodsAdapter(Context context, ArrayList<GoodsModel> list, FragmentManager fManager) {
		this.list = list;
		lv_list = null;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
		goodsFragment = null;
		this.fManager = fManager;
	}

	public GoodsAdapter(Context context, ArrayList<GoodsModel> list, FragmentManager fManager, boolean isClose) {
		this.list = list;
		mContext = context;
		lv_list = null;
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
		goodsFragment = null;
		this.fManager = fManager;
		this.isClose = isClose;
	}

	/**
	 * With a GoodsFragment, the detail dialog is shown on that fragment's FragmentManager, and
	 * fManager stays null.
	 */
	public GoodsAdapter(Context context, ArrayList<GoodsModel> list, GoodsFragment goodsFragment) {
		this.list = list;
		mContext = context;
		lv_list = null;
		mInflater = LayoutInflater.from(context);
		mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();
		this.goodsFragment = goodsFragment;
	}

	public void setOnGoodsListFreshLisner(IOnGoodsListFreshLisner lisner) {
		mIOnOrderListFreshLisner = lisner;
	}

	/**
	 * Called only after some add-button taps: a limited item already in goodsId, or an unlimited
	 * item within stock. A limited item's first addition does not call it.
	 */
	private void notifyFresh() {
		if (mIOnOrderListFreshLisner != null) {
			mIOnOrderListFreshLisner.onFresh();
		}
	}

	public interface IOnGoodsListFreshLisner {
		public void onFresh();
	}

	ListView lv_list;

	public void setChangeHeightScrollviewListView(ListView lv) {
		this.lv_list = lv;
	}

	/**
	 * Passed unchanged to GoodsDetailFragment.newInstance when the logo is tapped.
	 */
	public void setEventId(String eventId) {
		this.event_id = eventId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns null and 0, so code that needs a row's model reads it from list by position, as the
	 * logo tap does.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	GoodsFragment goodsFragment;
	FragmentManager fManager;

	@Override
	public View getView(final int position, View convertView, ViewGroup par) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goods_new_adapter, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_goods_adapter_name);
			holder.tv_name.setSelected(true);
			holder.tv_if_buy = (TextView) convertView.findViewById(R.id.tv_goods_adapter_if_buy_infor);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_goods_adapter_price);
			holder.tv_restriction_prompt = (TextView) convertView.findViewById(R.id.tv_goods_adapter_restriction_prompt);
			holder.tv_goods_count = (TextView) convertView.findViewById(R.id.tv_goods_adapter_num);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_goods_adapter_logo);
			holder.iv_restriction = (ImageView) convertView.findViewById(R.id.iv_goods_adapter_restriction);
			holder.rl_goods_adapter = (RelativeLayout) convertView.findViewById(R.id.rl_goods_adapter);
			holder.rl_line = (RelativeLayout) convertView.findViewById(R.id.line_goods_adapter);
			holder.rl_restriction_prompt = (RelativeLayout) convertView.findViewById(R.id.rl_goods_adapter_restriction_prompt);
			holder.rl_goods_logo = (RelativeLayout) convertView.findViewById(R.id.rl__goods_adapter_logo);
			holder.btn_goods_presell = (Button) convertView.findViewById(R.id.btn_goods_adapter_presell);
			holder.btn_goods_add = (Button) convertView.findViewById(R.id.btn_goods_add);
			holder.tv_markprice = (TextView) convertView.findViewById(R.id.tv_goods_adapter_markprice);
			holder.pbr_image = (ProgressBar) convertView.findViewById(R.id.pbr_goods_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last row gets a 1-pixel grey line pinned to its bottom, appended as an extra child
		// of rl_goods_adapter. Other rows drop the child at index 3, treating the first three
		// children as the layout's own, so a recycled row that was last loses that line.
		if (position == (list.size() - 1)) {
			View view = new View(mContext);
			view.setBackgroundColor(mContext.getResources().getColor(R.color.line_color_grey));
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lineParams.topMargin = 10;
			view.setLayoutParams(lineParams);
			holder.rl_goods_adapter.addView(view);
			MXPLOG.i("line visible getChildCount:" + holder.rl_goods_adapter.getChildCount());
		} else {
			MXPLOG.i("getChildCount:" + holder.rl_goods_adapter.getChildCount());
			if (holder.rl_goods_adapter.getChildCount() > 3) {
				holder.rl_goods_adapter.removeViewAt(3);
			}
		}

		final GoodsModel model = list.get(position);
		// The cart's count overrides add_num on every bind; goods not found in the cart get 0,
		// which hides the count badge.
		if (ShoppingCartAPI.getModelById(model.goods_id) != null) {
			model.add_num = ShoppingCartAPI.getModelById(model.goods_id).add_num;
		} else {
			model.add_num = 0;
		}

		if (model.add_num == 0) {
			holder.tv_goods_count.setVisibility(View.GONE);
		} else {
			holder.tv_goods_count.setVisibility(View.VISIBLE);
			holder.tv_goods_count.setText(String.valueOf(model.add_num));
		}
		// 判断LOGO图片是否显示
		if (model.goods_image_url.equals("http://images.example/data/upload/shop/common/default_goods_image_160.gif")
				|| model.goods_image_url_big
						.equals("http://images.example/data/upload/shop/common/default_goods_image_160.gif")
				|| model.goods_image_url.equals("http://static.example/data/upload/shop/common/default_goods_image_160.gif")
				|| model.goods_image_url_big
						.equals("http://static.example/data/upload/shop/common/default_goods_image_360.gif")
				|| model.goods_image_url
						.equals("http://images.example/data/upload/shop/store/goods/1016/2014/12/30/1016_04732775378495254_160.jpg")
				|| model.goods_image_url_big
						.equals("http://images.example/data/upload/shop/store/goods/1016/2014/12/30/1016_04732775378495254_360.jpg")) {
			// For the fixed image URLs matched above, the logo is hidden. The line under it is
			// placed with num -4, so its margin subtracts dip2px(11) instead of dip2px(15), and
			// the logo container gets a 10dp bottom margin.
			holder.iv_logo.setVisibility(View.GONE);
			changeHeightButton(holder, -MGlobalApplication.dip2px(4));
			RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) holder.rl_goods_logo.getLayoutParams();
			tlp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, MGlobalApplication
					.getInstance().getResources().getDisplayMetrics());
			holder.rl_goods_logo.setLayoutParams(tlp);
			MXPLOG.i("goods_image_url gone");
		} else {
			MXPLOG.i("goods_image_url visible");
			holder.rl_goods_logo.setVisibility(View.VISIBLE);
			// A recycled row may have hidden the logo or kept the tap of the goods it showed before.
			holder.iv_logo.setVisibility(View.VISIBLE);
			holder.iv_logo.setOnClickListener(null);

			changeHeightButton(holder);
			// The thumbnail loads first. Its bitmap is kept on the holder so the large-image load
			// can show it while waiting and the detail dialog can receive it.
			mAsyncImageLoaderUtil.loadImageAsync(model.goods_image_url, holder.iv_logo, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					holder.mBitmap = loadedImage;
					// With neither a FragmentManager nor a GoodsFragment, the large image loads
					// into the same view with memory and disc caching. A progress bar shows while
					// it loads and hides on success, cancel or failure.
					if (fManager == null && goodsFragment == null) {
						mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
						mAsyncImageLoaderUtil.loadImageAsyncBig(model.goods_image_url_big, holder.iv_logo, mOptions,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										super.onLoadingStarted(imageUri, view);
										holder.iv_logo.setImageBitmap(holder.mBitmap);
										holder.pbr_image.setVisibility(View.VISIBLE);
									};
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										holder.pbr_image.setVisibility(View.INVISIBLE);
										try {
											ViewGroup.LayoutParams lp = holder.iv_logo.getLayoutParams();
											int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, MGlobalApplication
													.getInstance().getResources().getDisplayMetrics());
											// On success the logo becomes a 180dp square. Its
											// height has changed, so the line margin is measured
											// again after the next layout.
											lp.width = px;
											lp.height = px;
											holder.iv_logo.setLayoutParams(lp);
											changeHeightButton(holder);
										} catch (Exception e) {
											e.printStackTrace();
										}
									};

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										super.onLoadingCancelled(imageUri, view);
										holder.pbr_image.setVisibility(View.INVISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
										holder.pbr_image.setVisibility(View.INVISIBLE);
									}
								});
					} else {
						// Otherwise a tap opens the detail dialog. The model is read from list by
						// position when the tap happens, not when the row was bound.
						holder.iv_logo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogFragment newFragment = GoodsDetailFragment.newInstance(list.get(position), holder.mBitmap,
										isClose, event_id);
								// The dialog's refresh callback broadcasts a cart change through
								// API.
								if (fManager != null || goodsFragment != null) {
									((GoodsDetailFragment) newFragment).setOnGoodsDetailFreshLisner(new GoodsDetailFragment.IOnGoodsDetailFreshLisner() {
										@Override
										public void onFresh() {
											API.sendShoppingCartChange(mContext);
										}
									});
								}
								// A GoodsFragment, when present, supplies the FragmentManager;
								// otherwise fManager is used.
								if (goodsFragment == null) {
									newFragment.show(fManager, "dialog");
								} else {
									newFragment.show(goodsFragment.getFragmentManager(), "dialog");
								}
							}
						});
					}
				}
			});
		}

		MXPLOG.i("goods_booking_type:" + model.goods_booking_type);

		// With if_buy equal to 1, the add button and count show, and the presell button shows only
		// when goods_open_booking is set and not "0". Any other value hides both buttons and the
		// count and shows the fixed out-of-stock label instead.
		if (model.if_buy == 1) {
			if (model.goods_open_booking == null || model.goods_open_booking.equals("0")) {
				holder.btn_goods_presell.setVisibility(View.GONE);
				if (model.add_num == 0) {
					holder.tv_goods_count.setVisibility(View.GONE);
				} else {
					holder.tv_goods_count.setVisibility(View.VISIBLE);
					holder.tv_goods_count.setText(String.valueOf(model.add_num));
				}
				holder.btn_goods_add.setVisibility(View.VISIBLE);
				holder.tv_if_buy.setVisibility(View.INVISIBLE);

			} else {
				holder.btn_goods_presell.setVisibility(View.VISIBLE);
				if (model.add_num == 0) {
					holder.tv_goods_count.setVisibility(View.GONE);
				} else {
					holder.tv_goods_count.setVisibility(View.VISIBLE);
					holder.tv_goods_count.setText(String.valueOf(model.add_num));
				}
				holder.btn_goods_add.setVisibility(View.VISIBLE);
				holder.tv_if_buy.setVisibility(View.INVISIBLE);
			}

			// isClose false hides the add button even for buyable goods. INVISIBLE keeps the
			// button's space in the layout.
			if (!isClose) {
				holder.btn_goods_add.setVisibility(View.INVISIBLE);
			} else {
				holder.btn_goods_add.setVisibility(View.VISIBLE);
			}

		} else {
			holder.btn_goods_presell.setVisibility(View.GONE);
			holder.tv_goods_count.setVisibility(View.GONE);
			holder.btn_goods_add.setVisibility(View.INVISIBLE);
			holder.tv_if_buy.setVisibility(View.VISIBLE);
			holder.tv_if_buy.setText("补货中");
		}

		// 隐藏错误提示界面
		OffShowRestrictionPrompt(holder);

		// Set again on every bind so the listener closes over this row's model and holder.
		holder.btn_goods_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MXPLOG.i("storeGoodsLimit:" + AroundStoreActivity.storeGoodsLimit);
				// Limit type "1": goods already in goodsId skip the store cap. A new one is
				// refused when storeGoodsLimit is non-zero and goodsId already holds that many; 0
				// means no cap. Example: with a cap of 2 and two goods tracked, a third is refused
				// with a toast, while either tracked one can still be added.
				if (model.goods_limit_buy != null && model.goods_limit_buy.equals("1")) {
					if (goodsId.containsKey(model.goods_id)) {
						addLimitGoodsOne(v, holder, model);
						notifyFresh();
					} else if (AroundStoreActivity.storeGoodsLimit <= goodsId.size()
							&& AroundStoreActivity.storeGoodsLimit != 0) {
						MToastUtil.show("最多只能购买" + AroundStoreActivity.storeGoodsLimit + "种限购商品！");
					} else {
						goodsId.put(model.goods_id, model.cate_id);
						addLimitGoodsOne(v, holder, model);
					}
				} else if (model.goods_limit_buy != null && model.goods_limit_buy.equals("2")) {
					// Limit type "2": unless is_buy is exactly "no", the item counts as already
					// bought. The button shows pressed, the bought prompt appears, and nothing is
					// added. Otherwise the same store cap applies, written as the inverse test.
					if (model.is_buy == null || !model.is_buy.equals("no")) {
						holder.btn_goods_add.setBackgroundResource(R.drawable.goods_add_pressed);
						// 此购买为不再允许购买
						oneOnShowHasBuy(holder);
						return;
					} else {
						if (goodsId.containsKey(model.goods_id)) {
							addLimitGoodsTwo(v, holder, model);
							notifyFresh();
						} else if (goodsId.size() < AroundStoreActivity.storeGoodsLimit
								|| AroundStoreActivity.storeGoodsLimit == 0) {
							goodsId.put(model.goods_id, model.cate_id);
							addLimitGoodsTwo(v, holder, model);
						} else {
							MToastUtil.show("最多只能购买" + AroundStoreActivity.storeGoodsLimit + "种商品！");
						}
					}
				} else if (model.goods_storage - 1 < model.add_num) {
					// Unlimited goods stop at stock. With goods_storage 5, add_num 4 passes
					// because 4 < 4 is false and becomes 5; the next tap fails because 4 < 5 and
					// shows this toast.
					MToastUtil.show("库存不足！");
					holder.btn_goods_add.setBackgroundResource(R.drawable.goods_add_pressed);
				} else {
					// notifyFresh runs before add here, while add_num still holds the count from
					// before this tap.
					notifyFresh();
					add(v, false, holder, model);
				}
			}
		});

		// The badge drawable follows the limit type, "1" or "2". Any other value, null included,
		// hides the badge.
		if (model.goods_limit_buy != null && model.goods_limit_buy.equals("1")) {
			holder.iv_restriction.setVisibility(View.VISIBLE);
			holder.iv_restriction.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.restriction_one));
		} else if (model.goods_limit_buy != null && model.goods_limit_buy.equals("2")) {
			holder.iv_restriction.setVisibility(View.VISIBLE);
			holder.iv_restriction.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.restriction_two));
		} else {
			holder.iv_restriction.setVisibility(View.GONE);
		}
		holder.tv_name.setText(model.goods_name);
		// A market price of exactly "0.00" shows only goods_price, in the layout's red and without
		// the strike-through a recycled row may carry. Otherwise goods_price moves to
		// tv_markprice, and tv_price shows the market price in grey with flag 16
		// (Paint.STRIKE_THRU_TEXT_FLAG). This setFlags call replaces all paint flags on the view.
		if ("0.00".equals(model.goods_marketprice)) {
			holder.tv_markprice.setVisibility(View.GONE);
			holder.tv_price.setTextColor(Color.parseColor("#fd5050"));
			holder.tv_price.getPaint().setFlags(holder.tv_price.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_price.setText(mContext.getResources().getString(R.string.money_unit)
					+ MNumberKeepDigits.priceKeepDigits(model.goods_price));

		} else {
			holder.tv_markprice.setText(mContext.getResources().getString(R.string.money_unit)
					+ MNumberKeepDigits.priceKeepDigits(model.goods_price));
			holder.tv_markprice.setVisibility(View.VISIBLE);

			holder.tv_price.setTextColor(Color.parseColor("#999999"));
			holder.tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_price.setText(mContext.getResources().getString(R.string.money_unit)
					+ MNumberKeepDigits.priceKeepDigits(model.goods_marketprice));
			holder.tv_markprice.setSelected(true);
		}

		return convertView;
	}

	/**
	 * Stored as the row view's tag when the row is inflated and fetched back on reuse. mBitmap
	 * holds the last thumbnail loaded into the row.
	 */
	private class ViewHolder {
		/**
		 * 商品预售按钮
		 * */
		Button btn_goods_presell;
		/**
		 * 商品数量
		 * */
		TextView tv_goods_count;
		/**
		 * 商品添加购物车按钮
		 * */
		Button btn_goods_add;
		/**
		 * 商品描述图片显示
		 * */
		ImageView iv_logo;
		/**
		 * 限购标识
		 * */
		ImageView iv_restriction;
		/**
		 * 商品名称
		 * */
		TextView tv_name;
		/**
		 * 商品是否可购买
		 * */
		TextView tv_if_buy;
		/**
		 * 商品价格
		 * */
		TextView tv_price;

		/**
		 * 有市场价时显示的商品价格
		 */
		TextView tv_markprice;
		/** 商品列表item */
		RelativeLayout rl_goods_adapter;
		/** 商品列表item线 */
		RelativeLayout rl_line;
		/** 限购提示 */
		TextView tv_restriction_prompt;
		/** 限购提示框 */
		RelativeLayout rl_restriction_prompt;
		/** 商品Logo */
		RelativeLayout rl_goods_logo;
		/** progress bar */
		ProgressBar pbr_image;
		/** bitmap **/
		Bitmap mBitmap;

	}

	private void changeHeightButton(final ViewHolder holder) {
		// Uses the default offset, so the margin subtracts dip2px(15).
		changeHeightButton(holder, 0);
	}

	/**
	 * 根据商品Logo的高度调整分隔线的上边距。
	 * */
	private void changeHeightButton(final ViewHolder holder, final int num) {
		// The logo's measured height is only known after layout, so this registers a layout
		// listener that removes itself first and runs once per call. topMargin = measured height -
		// dip2px(15 + num). For example, a 120px logo where dip2px(15) returns 30 gives a margin
		// of 90.
		ViewTreeObserver vto = holder.rl_goods_logo.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = holder.rl_goods_logo.getViewTreeObserver();

				obs.removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.rl_line.getLayoutParams();
				GJCLOG.i("goods iv height:" + holder.rl_goods_logo.getMeasuredHeight());
				rlp.topMargin = (holder.rl_goods_logo.getMeasuredHeight() - MGlobalApplication.dip2px(15 + num));
				holder.rl_line.setLayoutParams(rlp);
			}
		});
	}

	/**
	 * Raises add_num by one, shows the new count, and passes the model to ShoppingCartAPI.addGood.
	 * It then sends two broadcasts through API: a goods add/reduce change and a cart change. No
	 * stock or limit check happens here, so callers make those checks first.
	 */
	private void add(View v, boolean isAnimation, ViewHolder holder, GoodsModel model) {

		if (mContext instanceof Activity) {
			if (isAnimation) {
				View shopCartIv = (View) MGlobalDataCache.getShare("iv_shoppingcart");
			}
		}

		holder.tv_goods_count.setVisibility(View.VISIBLE);
		model.add_num++;
		holder.tv_goods_count.setText(String.valueOf(model.add_num));
		ShoppingCartAPI.addGood(model);
		ShoppingCartAPI.getNumByCate(model.cate_id);
		// 有改动需要更新的页面。
		API.sendGoodAddReduceChange(mContext);
		notifyShoppingcart();
	}

	private void addLimitGoodsOne(View v, ViewHolder holder, GoodsModel model) {

		// goods_limit_num is parsed on every tap, and a non-numeric value throws
		// NumberFormatException. With a limit of 3, add_num 2 adds and becomes 3. The next tap
		// finds 3 > 3 false, so the button shows pressed and the goods_restriction_two prompt
		// appears.
		if (Integer.parseInt(model.goods_limit_num) > model.add_num) {
			add(v, false, holder, model);
			holder.btn_goods_add.setBackgroundResource(R.drawable.selector_goods_adapter_add);
		} else {
			holder.btn_goods_add.setBackgroundResource(R.drawable.goods_add_pressed);
			twoOnShowRestrictionPrompt(holder, model);
		}
	}

	/**
	 * 更新购物车数目
	 * */
	private void notifyShoppingcart() {
		API.sendShoppingCartChange(mContext);
	}

	private void addLimitGoodsTwo(View v, ViewHolder holder, GoodsModel model) {
		// Same per-item cap as addLimitGoodsOne, but add gets isAnimation true, and at the cap the
		// goods_restriction_one prompt text is shown.
		if (Integer.parseInt(model.goods_limit_num) > model.add_num) {
			add(v, true, holder, model);
			holder.btn_goods_add.setBackgroundResource(R.drawable.selector_goods_adapter_add);
		} else {
			holder.btn_goods_add.setBackgroundResource(R.drawable.goods_add_pressed);
			oneOnShowRestrictionPrompt(holder, model);
		}
	}

	/**
	 * 类型一显示商品错误信息
	 * */
	private void oneOnShowRestrictionPrompt(ViewHolder holder, GoodsModel model) {
		holder.rl_restriction_prompt.setVisibility(View.VISIBLE);
		// The text is the goods_restriction_one string, then the limit number, then the
		// shopping_cart_piece string.
		holder.tv_restriction_prompt.setText(MResUtil.getString(R.string.goods_restriction_one) + model.goods_limit_num
				+ MResUtil.getString(R.string.shopping_cart_piece));
	}

	/**
	 * 商品错误信息，已购买
	 * */
	private void oneOnShowHasBuy(ViewHolder holder) {
		holder.rl_restriction_prompt.setVisibility(View.VISIBLE);
		holder.tv_restriction_prompt.setText(MResUtil.getString(R.string.goods_restriction_one_buyed));
	}

	/**
	 * 隐藏商品错误信息
	 * */
	private void OffShowRestrictionPrompt(ViewHolder holder) {
		// Called on every bind, so a prompt shown by a tap stays visible only until the row is
		// bound again.
		holder.rl_restriction_prompt.setVisibility(View.GONE);
	}

	/**
	 * 类型二显示商品错误信息
	 * */
	private void twoOnShowRestrictionPrompt(ViewHolder holder, GoodsModel model) {
		holder.rl_restriction_prompt.setVisibility(View.VISIBLE);
		// Built like the type-one prompt, but starting with the goods_restriction_two string.
		holder.tv_restriction_prompt.setText(MResUtil.getString(R.string.goods_restriction_two) + model.goods_limit_num
				+ MResUtil.getString(R.string.shopping_cart_piece));
	}

}
