/*
 * Connects the plus and minus buttons and the count label of one goods row to a GoodsModel and to
 * ShoppingCartAPI. The constructors only look up views. setData must come before any click, since
 * it fills the label and installs the listeners. Plus checks store or user purchase limits against
 * the static goodsId map and AroundStoreActivity.storeGoodsLimit, or checks stock, then add raises
 * add_num, saves and notifies. Minus lowers the count or removes the goods at one, and prompts go
 * out through optional OnRestrictionPrompt callbacks.
 */
package com.obtetor.shop.shoppingcart.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetor.common.api.API;
import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.around.AroundStoreActivity;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.shoppingcart.fragment.ShoppingOrderFragment;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;

import java.util.HashMap;
import java.util.Map;

public class GoodsAddReduceView {
	private ImageView iv_reduce;
	private ImageView iv_add;
	private TextView tv_num;
	private GoodsModel mGoodsModel;
	private Context mContext;
	private String goods_id;
	/**
	 * Used only on the plain stock path; both limit paths call add with true.
	 */
	private Boolean addAnimation;

	private ShoppingOrderFragment.IOnShoppingcartButtonClick iButtonClick;

	public void setOnShoppingcartButtonClick(
			ShoppingOrderFragment.IOnShoppingcartButtonClick ionButtonClick) {
		this.iButtonClick = ionButtonClick;
	}

	/**
	 * @Title: GoodsAddReduceView
	 * @Description: 设置商品数单
	 * @param mContext
	 * @param view
	 * @param goods_id
	 * @param addAnimation
	 *            是否添加购物车动画
	 */
	public GoodsAddReduceView(Context mContext, View view, String goods_id,
			boolean addAnimation) {
		this.mContext = mContext;
		this.goods_id = goods_id;
		this.addAnimation = addAnimation;
		iv_reduce = (ImageView) view.findViewById(R.id.iv_goods_reduce);
		iv_add = (ImageView) view.findViewById(R.id.iv_goods_add);
		tv_num = (TextView) view.findViewById(R.id.tv_goods_count);
	}

	/**
	 * Set only by the three-argument constructor.
	 */
	HttpResponse mHttpResponse;

	public GoodsAddReduceView(Context mContext, View view, String goods_id) {
		this.mContext = mContext;
		this.goods_id = goods_id;
		addAnimation = false;
		mHttpResponse = new HttpResponse(mContext);
		iv_reduce = (ImageView) view.findViewById(R.id.iv_goods_reduce);
		iv_add = (ImageView) view.findViewById(R.id.iv_goods_add);
		tv_num = (TextView) view.findViewById(R.id.tv_goods_count);
	}

	public void setData(GoodsModel mGoodsModel) {
		this.mGoodsModel = mGoodsModel;
		setListener();
	}

	/**
	 * Static map from goods_id to cate_id of limited goods shared by every instance; its size is
	 * the number of distinct limited goods compared with storeGoodsLimit.
	 */
	public static Map<String, String> goodsId = new HashMap<String, String>();

	private void setListener() {
		tv_num.setText(String.valueOf(mGoodsModel.add_num));

		// A count below 1 hides the minus button and the label, leaving only plus.
		if (mGoodsModel.add_num < 1) {
			iv_reduce.setVisibility(View.GONE);
			tv_num.setVisibility(View.GONE);

			iv_add.setBackgroundResource(R.drawable.selector_btn_cate_spec_add);

		} else {
			iv_reduce.setVisibility(View.VISIBLE);
			tv_num.setVisibility(View.VISIBLE);

			iv_add.setBackgroundResource(R.drawable.selector_btn_cate_spec_add);
		}

		// 加号按钮
		iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MXPLOG.i("storeGoodsLimit:" + AroundStoreActivity.storeGoodsLimit);
				if (mGoodsModel.goods_limit_buy != null
						&& mGoodsModel.goods_limit_buy.equals("1")) {// 门店商品限购!!
					// Goods already in goodsId skip the distinct-goods check and go straight to
					// the per-goods quantity check.
					if (goodsId.containsKey(mGoodsModel.goods_id)) {
						addLimitGoodsOne(v);
					} else if (AroundStoreActivity.storeGoodsLimit <= goodsId.size()
							&& AroundStoreActivity.storeGoodsLimit != 0) {
						// storeGoodsLimit 0 means no cap on distinct goods; with a cap of 2 and
						// two other ids recorded, a third is refused.
						MToastUtil.show("最多只能购买" + AroundStoreActivity.storeGoodsLimit + "种限购商品！");

					} else {
						// The id is recorded before addLimitGoodsOne checks goods_limit_num.
						goodsId.put(mGoodsModel.goods_id,
								mGoodsModel.cate_id);

						addLimitGoodsOne(v);
					}
				} else if (mGoodsModel.goods_limit_buy != null
						&& mGoodsModel.goods_limit_buy.equals("2")) {// 用户限购
					// The user limit applies only while is_buy is "no"; otherwise the plus button
					// looks pressed and the already-bought prompt is raised.
					if (mGoodsModel.is_buy != null
							&& mGoodsModel.is_buy.equals("no")) {
						if (goodsId.containsKey(mGoodsModel.goods_id)) {
							addLimitGoodsTwo(v);
						} else if (goodsId.size() < AroundStoreActivity.storeGoodsLimit
								|| AroundStoreActivity.storeGoodsLimit == 0) {
							goodsId.put(mGoodsModel.goods_id,
									mGoodsModel.cate_id);
							addLimitGoodsTwo(v);
						} else {
							MToastUtil.show("最多只能购买" + AroundStoreActivity.storeGoodsLimit + "种商品！");
						}
					} else {
						iv_add.setBackgroundResource(R.drawable.cate_spec_add_pressed);
						oneOnShowHasBuy();
					}
				} else {
					// Allows adding only while add_num is below goods_storage: with storage 5,
					// count 4 passes (4 < 4 is false) and becomes 5, and count 5 then shows the
					// stock toast.
					if (mGoodsModel.goods_storage - 1 < mGoodsModel.add_num) { // 做是否大于库存监测
						// 提醒库存不足

						MToastUtil.show("库存不足！");
						iv_add.setBackgroundResource(R.drawable.cate_spec_add_pressed);
					} else {

						add(v, addAnimation);
					}
				}
			}
		});
		// 减号按钮
		iv_reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At one or less, the goods is removed from the cart instead of saved with 0, and
				// its id leaves goodsId so its limit slot is freed.
				if (mGoodsModel.add_num <= 1) {
					mGoodsModel.add_num = 0;
					iv_reduce.setVisibility(View.GONE);
					tv_num.setVisibility(View.GONE);

					ShoppingCartAPI.removeGood(mGoodsModel);
					if (goodsId != null) {
						if (goodsId.containsKey(mGoodsModel.goods_id)) {
							goodsId.remove(mGoodsModel.goods_id);
						}
					}

				} else {
					mGoodsModel.add_num--;
					tv_num.setText(String.valueOf(mGoodsModel.add_num));
					// Saving the same goods_id replaces the entry with the lower count;
					// getNumByCate then refreshes the category total.
					ShoppingCartAPI.addGood(mGoodsModel);
					ShoppingCartAPI.getNumByCate(mGoodsModel.cate_id);

					iv_add.setBackgroundResource(R.drawable.selector_btn_cate_spec_add);
					OffShowRestrictionPrompt();
				}
				// Runs after both branches, so the cart change and the price callback follow every
				// minus click.
				notifyShoppingcart();

			}
		});
	}

	/** 门店单商品限购 */
	private void addLimitGoodsOne(View v) {
		// goods_limit_num must parse as an int, or the exception leaves the click handler; with a
		// limit of 3, adds go on until the count reaches 3.
		if (Integer.parseInt(mGoodsModel.goods_limit_num) > mGoodsModel.add_num) {
			add(v, true);
			iv_add.setBackgroundResource(R.drawable.selector_btn_cate_spec_add);
		} else {
			iv_add.setBackgroundResource(R.drawable.cate_spec_add_pressed);
			twoOnShowRestrictionPrompt();
		}
	}

	/** 用户限购 */
	private void addLimitGoodsTwo(View v) {
		if (Integer.parseInt(mGoodsModel.goods_limit_num) > mGoodsModel.add_num) {
			add(v, true);
			iv_add.setBackgroundResource(R.drawable.selector_btn_cate_spec_add);
		} else {
			iv_add.setBackgroundResource(R.drawable.cate_spec_add_pressed);
			// The user-limit case raises the "One" prompt, while the store-limit case above raises
			// "Two".
			oneOnShowRestrictionPrompt();
		}
	}

	/** 通知页面接口 */
	private void notifyShoppingcart() {
		// 通知购物车有变化
		API.sendShoppingCartChange(mContext);
		// 通知购物车更改价格
		if (iButtonClick != null) {
			iButtonClick.onClick();
		}
	}

	private void add(View v, boolean addAnimation) {
		// The cart view is looked up only for an Activity context with animation on.
		if (mContext instanceof Activity && addAnimation) {
			View cart = (View) MGlobalDataCache.getShare("iv_shoppingcart");
		}

		iv_reduce.setVisibility(View.VISIBLE);
		tv_num.setVisibility(View.VISIBLE);
		// Raises the count, saves the model, refreshes its category total, and sends the
		// goods-change broadcast before the cart notice.
		mGoodsModel.add_num++;
		tv_num.setText(String.valueOf(mGoodsModel.add_num));
		ShoppingCartAPI.addGood(mGoodsModel);
		ShoppingCartAPI.getNumByCate(mGoodsModel.cate_id);
		API.sendGoodAddReduceChange(mContext);

		// 通知页面刷新价格
		notifyShoppingcart();
	}

	/**
	 * Prompt callbacks: One when the user limit is reached, Two when the store limit is reached,
	 * Off after a minus click that keeps goods, HasBuy when the user has already bought.
	 */
	public interface OnRestrictionPrompt {
		public void setOneOnShowRestrictionPrompt();

		public void setTwoOnShowRestrictionPrompt();

		public void setOffShowRestrictionPrompt();

		public void setOneOnShowHasBuy();

	}

	public void setOnRestrictionPrompt(
			OnRestrictionPrompt onRestrictionPrompt) {
		this.mOnRestrictionPrompt = onRestrictionPrompt;

	}

	OnRestrictionPrompt mOnRestrictionPrompt;

	private void oneOnShowRestrictionPrompt() {
		// Each prompt helper does nothing until setOnRestrictionPrompt has set a listener.
		if (mOnRestrictionPrompt != null) {
			mOnRestrictionPrompt.setOneOnShowRestrictionPrompt();
		}
	}

	private void oneOnShowHasBuy() {
		if (mOnRestrictionPrompt != null) {
			mOnRestrictionPrompt.setOneOnShowHasBuy();
		}
	}

	private void OffShowRestrictionPrompt() {
		if (mOnRestrictionPrompt != null) {
			mOnRestrictionPrompt.setOffShowRestrictionPrompt();
		}
	}

	private void twoOnShowRestrictionPrompt() {
		if (mOnRestrictionPrompt != null) {
			mOnRestrictionPrompt.setTwoOnShowRestrictionPrompt();
		}
	}
}
