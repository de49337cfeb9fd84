/*
 * Keeps the shopping cart as a LinkedHashMap from goods_id to GoodsModel, cached in a static field
 * and written to a file through MFileUtil after each change. Every read goes through
 * getShoppingCart, which loads the file only while the cache is null. Every change goes through
 * saveShoppingCart, which replaces the cache and then writes. Totals, the post string and the
 * goods list walk the entries in insertion order. clearGoods saves null, so the next read loads
 * the file again.
 */
package com.obtetor.shop.shoppingcart.util;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalConstants;
import com.obtetor.common.data.MGlobalContext;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MFileUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.shoppingcart.view.GoodsAddReduceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

/**
 * @Description: <购物车存储API>
 */
public class ShoppingCartAPI {
	final static String SHOPPINGCART_FILE_NAME = "shoppingcart";
	/**
	 * Shared map from cate_id to the count last computed by getNumByCate; entries build up across
	 * categories and nothing here removes them.
	 */
	public static final HashMap<String, Integer> mHashMap = new HashMap<String, Integer>();
	/**
	 * In-memory copy of the cart. A null value makes getShoppingCart load the saved file on its
	 * next call, so it starts null and the first read after a start finds the saved cart.
	 */
	public static LinkedHashMap<String, GoodsModel> mHashMapCache = null;
	/**
	 * Evaluated once at class load, so MGlobalContext must already hold a context when this class
	 * is first used.
	 */
	final static String SHOPPING_CART_PATH = MGlobalContext
			.getContext().getFilesDir().getAbsolutePath()
			+ File.separator
			+ MGlobalConstants.FileInfo.ROOT_DIR
			+ File.separator
			+ MGlobalConstants.FileInfo.DATA + File.separator;

	public static void saveShoppingCart(
			LinkedHashMap<String, GoodsModel> hashMap) {
		// The cache is set before the write, so later reads in this process use this map instead
		// of reading the file.
		mHashMapCache = hashMap;
		MFileUtil.saveObject(hashMap, SHOPPING_CART_PATH,
				SHOPPINGCART_FILE_NAME);
	}

	public static void addGood(GoodsModel goods) {
		if (goods != null) {
			LinkedHashMap<String, GoodsModel> hashMap = getShoppingCart();
			if (hashMap == null) {
				hashMap = new LinkedHashMap<String, GoodsModel>();
			}
			// Putting an existing goods_id replaces that entry, so the cart holds one model per
			// goods and its add_num carries the quantity.
			hashMap.put(goods.goods_id, goods);

			// 购物车中只有这一件商品时保存其预订标记
			boolean hasOne = hashMap.size() == 1;
			// With &, both sides are evaluated; the flag is stored only when this goods is the
			// cart's single entry after the put.
			if (hasOne & MStringUtil.isOK(goods.goods_open_booking)) {
				MDataAccess.saveValueByKey("goods_open_booking",
						goods.goods_open_booking);
			}

			saveShoppingCart(hashMap);
		} else {
			CXLOG.e("add good null");
		}
	}

	/**
	 * Stores the model like addGood(goods) but skips the booking-flag step; the saved quantity is
	 * goods.add_num.
	 */
	public static void addGood(GoodsModel goods, int num) {
		if (goods != null) {
			LinkedHashMap<String, GoodsModel> hashMap = getShoppingCart();
			if (hashMap == null) {
				hashMap = new LinkedHashMap<String, GoodsModel>();
			}
			hashMap.put(goods.goods_id, goods);
			saveShoppingCart(hashMap);
		} else {
			CXLOG.e("add good null");
		}
	}

	public static void removeGood(GoodsModel goods) {
		if (goods != null) {
			LinkedHashMap<String, GoodsModel> hashMap = getShoppingCart();
			if (hashMap == null) {
				hashMap = new LinkedHashMap<String, GoodsModel>();
			}
			// An unknown id leaves the map unchanged, but it is still saved; a null cart is saved
			// as an empty map.
			hashMap.remove(goods.goods_id);
			saveShoppingCart(hashMap);
		} else {
			CXLOG.e("remove good null");
		}
	}

	/**
	 * Sums add_num over entries whose cate_id matches, e.g. two items with 2 and 3 give 5, then
	 * returns the whole shared map; cate_id must be non-null because equals is called on it.
	 */
	public static HashMap<String, Integer> getNumByCate(String cate_id) {
		int totalNum = 0;
		LinkedHashMap<String, GoodsModel> hashMap = getShoppingCart();
		if (hashMap == null) {
			hashMap = new LinkedHashMap<String, GoodsModel>();
		}
		Iterator<Entry<String, GoodsModel>> iter = hashMap.entrySet()
				.iterator();

		while (iter.hasNext()) {
			Entry<String, GoodsModel> entry = iter.next();

			GoodsModel data = entry.getValue();
			if (cate_id.equals(data.cate_id)) {
				totalNum = totalNum + data.add_num;
			}
		}
		mHashMap.put(cate_id, Integer.valueOf(totalNum));

		MXPLOG.i(totalNum + "");
		return mHashMap;
	}

	public static GoodsModel getModelById(String goods_id) {
		// Returns null for an id isOK rejects, a null cart or an id not in the cart.
		if (MStringUtil.isOK(goods_id)) {
			LinkedHashMap<String, GoodsModel> hashMap = getShoppingCart();
			if (hashMap != null) {
				return hashMap.get(goods_id);
			}
		} else {
			CXLOG.e("isHasThisGood null");
		}
		return null;
	}

	public static LinkedHashMap<String, GoodsModel> getShoppingCart() {
		if (mHashMapCache == null) {
			// Unchecked cast: the file must hold the LinkedHashMap saveShoppingCart wrote; if the
			// read gives null, the cache stays null and the next call reads again.
			mHashMapCache = (LinkedHashMap<String, GoodsModel>) MFileUtil
					.readObject(SHOPPING_CART_PATH, SHOPPINGCART_FILE_NAME);
		}
		return mHashMapCache;
	}

	/**
	 *获取价格
	 */
	public static String getPrice() {
		// Adds goods_price times add_num per entry; an unparsable price is logged and skipped,
		// e.g. "2.5" x 4 plus "abc" x 1 gives "10.0", while a null or empty cart gives "0".
		LinkedHashMap<String, GoodsModel> hashMap = getShoppingCart();
		double priceTotal = 0;
		String total = "0";
		if ((hashMap != null) && (hashMap.size() != 0)) {
			Iterator<Entry<String, GoodsModel>> iter = hashMap.entrySet()
					.iterator();

			while (iter.hasNext()) {
				Entry<String, GoodsModel> entry = iter.next();

				GoodsModel data = entry.getValue();
				try {
					double price = Double.parseDouble(data.goods_price);
					priceTotal += price * data.add_num;
				} catch (Exception  e) {
					CXLOG.e("cart price error" + data.toString());
				}
			}

			CXLOG.d("shopping cart price total  " + priceTotal);

			total = String.valueOf(priceTotal);
		}
		return total;
	}

	/**
	 * 购物车中是否有与该商品预订标记不同的商品
	 */
	public static boolean isSellGoods(GoodsModel mGoodsModel) {
		// Returns true at the first entry whose goods_open_booking differs from the argument's; a
		// comparison that throws is logged and that entry skipped; an empty cart gives false.
		LinkedHashMap<String, GoodsModel> hashMap = getShoppingCart();
		double priceTotal = 0;
		boolean isSell = false;
		if ((hashMap != null) && (hashMap.size() != 0)) {
			Iterator<Entry<String, GoodsModel>> iter = hashMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Entry<String, GoodsModel> entry = iter.next();
				GoodsModel data = entry.getValue();
				try {
					if (mGoodsModel.goods_open_booking
							.equals(data.goods_open_booking)) {
						isSell = false;
					} else {
						isSell = true;
						break;
					}

				} catch (Exception  e) {
					CXLOG.e("cart price error" + data.toString());
				}
			}

			CXLOG.d("shopping cart price total  " + priceTotal);

		}
		return isSell;
	}

	/** 清空购物车 */
	public static void clearGoods() {
		// Also empties the static limit-purchase map in GoodsAddReduceView, so the count of
		// distinct limited goods starts again from zero.
		saveShoppingCart(null);
		GoodsAddReduceView.goodsId.clear();
	}

	public static String getNum() {
		// Sums add_num over all entries as text; a null or empty cart gives "0".
		LinkedHashMap<String, GoodsModel> hashMap = getShoppingCart();
		int totalNum = 0;
		String num = "0";
		if ((hashMap != null) && (hashMap.size() != 0)) {
			Iterator<Entry<String, GoodsModel>> iter = hashMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Entry<String, GoodsModel> entry = iter.next();
				GoodsModel data = entry.getValue();
				totalNum += data.add_num;
			}
			CXLOG.d("shopping cart num " + totalNum);
			num = String.valueOf(totalNum);
		}

		return num;
	}

	/**
	 * 获取post参数
	 */
	public static String getPostParams() {
		// Builds "id|num" pairs joined by commas, e.g. a with 2 and b with 1 give "a|2,b|1"; the
		// last comma is cut, and an empty cart gives "".
		LinkedHashMap<String, GoodsModel> hashMap = getShoppingCart();
		String postParams = "";
		if ((hashMap != null) && (hashMap.size() != 0)) {
			Iterator<Entry<String, GoodsModel>> iter = hashMap.entrySet()
					.iterator();

			while (iter.hasNext()) {
				Entry<String, GoodsModel> entry = iter.next();
				GoodsModel data = entry.getValue();
				postParams += data.goods_id + "|" + data.add_num + ",";
			}

			if (postParams.endsWith(",")) {
				postParams = postParams.substring(0, postParams.length() - 1);
			}
			CXLOG.d("getPostParams " + postParams);
		}
		return postParams;
	}

	public static ArrayList<GoodsModel> getGoodsList() {

		// New list in cart order, holding the same model objects as the cart, so changing one
		// changes the cached cart.
		ArrayList<GoodsModel> list = new ArrayList<GoodsModel>();

		LinkedHashMap<String, GoodsModel> hashMap = getShoppingCart();
		if ((hashMap != null) && (hashMap.size() != 0)) {

			Iterator<Entry<String, GoodsModel>> iter = hashMap.entrySet()
					.iterator();

			while (iter.hasNext()) {

				Entry<String, GoodsModel> entry = iter.next();

				GoodsModel data = entry.getValue();

				list.add(data);
			}
		}
		return list;
	}

	public static boolean isHasGoods() {// 是否有商品
		// Entries whose add_num values sum to 0 count as no goods.
		return getShoppingCart() != null
				&& getShoppingCart().size() != 0 && !"0".equals(getNum());
	}
}
