/*
 * Builds the form parameters for the app's HTTP calls, using the loopj RequestParams class. Every
 * request gets a common set of values: agent and client identity, device and app version, login
 * key and member id, session, store, push client id, language and coordinates. The constructor
 * gathers these into the static sParams. getCommonRequestParams() runs the constructor and returns
 * that fresh object. Each named builder then adds an act/op pair and its own fields.
 * getNearBusinessList and getStoreDefault skip the common set and build a shorter one themselves.
 */
package com.obtetor.common.net;

import android.os.Build;

import com.obtetor.common.data.MDataAccess;
import com.obtetor.common.data.MGlobalContext;
import com.obtetor.common.log.MXPLOG;
import com.obtetor.common.utils.MAppInfoUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.shop.address.model.AddressModel;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.location.util.LocationUtil;
import com.obtetor.shop.login.utils.UserAPI;
import com.obtetor.shop.store.util.BusinessAPI;
import com.obtetor.shop.store.util.StoreAPI;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

public class CommonRequestParams {

	 /**
	  * Set by the constructor to a newly built parameter set on every construction, so it always
	  * holds the most recently built set; getCommonRequestParams returns it right after
	  * constructing.
	  */
	 static RequestParams sParams = null;
	 
	 /**
	  * Read once from a string resource when the class initialises; sent as agent_appid by the
	  * constructor, saveComment and getComment.
	  */
	 private static final String AGENT_ID = MResUtil.getString(R.string.app_agent_id);


	/**
	 * The constructor's only effect is to replace the static sParams; the instance itself carries
	 * no data. Call getCommonRequestParams rather than reading sParams after a separate
	 * construction.
	 */
	public CommonRequestParams() {
		sParams = new RequestParams();
		
		
		sParams.put("agent_appid", AGENT_ID);
		sParams.put("client", "android");
		sParams.put("deviceid", MAppInfoUtil.getDeviceId(MGlobalContext.getContext()));
		// Joins the device model and OS release with one space, so model X on release 12 gives "X
		// 12".
		sParams.put("client_type",Build.MODEL+" "+ Build.VERSION.RELEASE);
		sParams.put("appversion", MAppInfoUtil.getAppVersionName(MGlobalContext.getContext()));

		// "-1" is treated as "no auth key", so key and member_id are sent only for a user with a
		// stored key.
		if(!"-1".equals(UserAPI.getAuthKey())){
			sParams.put("key", UserAPI.getAuthKey());
			sParams.put("member_id", UserAPI.getMemberId());
		}

		// The lookup passes "-1" as the default, so a missing sess_id entry compares equal to "-1"
		// and is skipped; the value sent is then read again without a default.
		if(!"-1".equals(MDataAccess.getStringValueByKey("sess_id", "-1"))){
			sParams.put("sess_id", MDataAccess.getStringValueByKey("sess_id"));
		}

        // The check is on StoreAPI's store id, but the value sent is the stored "store_id" entry.
        if (!"-1".equals(StoreAPI.getStoreId())) {
            sParams.put("store_id", MDataAccess.getStringValueByKey("store_id"));
        }

		// cid is added only when MStringUtil.isOK accepts the stored clientid; several builders
		// below put their own cid over it.
		if(MStringUtil.isOK(MDataAccess.getStringValueByKey("clientid"))){
			sParams.put("cid", MDataAccess.getStringValueByKey("clientid"));
		}

		// Locale.getLanguage gives the lowercase language code of the default locale, for example
		// "en" for an English locale.
		sParams.put("lang", Locale.getDefault().getLanguage());

		// Coordinates come from the first source that applies. A logged-in user with both post
		// coordinates uses those. Otherwise the current location is used if both of its values
		// pass isOK. Otherwise no coordinates are sent. For example, a logged-out user with a
		// current location gets lat/lon from getLat/getLon, even if post coordinates exist. Each
		// source fills both point_lat/point_lng and lat/lon with the same pair.
		if (UserAPI.isLogin() && MStringUtil.isOK(LocationUtil.getPostLat()) && MStringUtil.isOK(LocationUtil.getPostLon())) {
			sParams.put("point_lat", LocationUtil.getPostLat());
			sParams.put("lat", LocationUtil.getPostLat());
			sParams.put("point_lng", LocationUtil.getPostLon());
			sParams.put("lon", LocationUtil.getPostLon());
		} else if (MStringUtil.isOK(LocationUtil.getLat()) &&  MStringUtil.isOK(LocationUtil.getLon())) {
			sParams.put("point_lat", LocationUtil.getLat());
			sParams.put("lat", LocationUtil.getLat());
			sParams.put("point_lng", LocationUtil.getLon());
			sParams.put("lon", LocationUtil.getLon());
		}
	}

	/**
	 * Synchronized on the class, so another call to this method cannot replace sParams between
	 * construction and the return. Each call yields a new RequestParams, so later puts by one
	 * builder do not reach the object another builder got.
	 */
	public static synchronized RequestParams getCommonRequestParams() {
		new CommonRequestParams();
		return sParams;
	}
	/**
	 * The caller's CID replaces any cid taken from the stored clientid in the common set.
	 */
	public static RequestParams getLoginParams(String username, String password, String CID) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "register");
		params.put("op", "login");
		params.put("user_phone", username);
		params.put("password", password);
		params.put("cid", CID);
		return params;
	}

	/**
	 * Login by phone and a received code instead of a password; uses the same act as the password
	 * login, with a different op.
	 */
	public static RequestParams getFastLoginParams(String username, String code) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "register");
		params.put("op", "login_simple");
		params.put("user_phone", username);
		params.put("user_code", code);
		return params;
	}

	public static RequestParams getLoginOffParams() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "logout");
		params.put("op", "index");
		return params;
	}

	public static RequestParams getFindPasswordParams(String username) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member");
		params.put("op", "zhanhuiForgetPass");
		params.put("user_phone", username);
		return params;
	}

	/**
	 * Asks the server for a verification code for the phone number. codeType is passed through
	 * unchanged as "type", and the same value is expected by the check, register and reset
	 * builders below.
	 */
	public static RequestParams getRegisterAuthCodeParams(String username, String codeType) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "register");
		params.put("op", "getcode");
		params.put("user_phone", username);
		params.put("type", codeType);
		return params;
	}

	/**
	 * Checks a received code against the phone number and codeType before the final submit.
	 */
	public static RequestParams getRegisterAuthCodeAuthParams(String username, String codeType, String authCode) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "register");
		params.put("op", "authcode");
		params.put("user_phone", username);
		params.put("user_code", authCode);
		params.put("type", codeType);
		return params;
	}

	/**
	 * Final registration step: sends the phone, code, type and new password together.
	 */
	public static RequestParams getRegisterSubmitParams(String username, String codeType, String authCode, String password) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "register");
		params.put("op", "regist");
		params.put("user_phone", username);
		params.put("user_code", authCode);
		params.put("type", codeType);
		params.put("password", password);
		return params;
	}

	/**
	 * Same fields as registration, sent under the resetPass op.
	 */
	public static RequestParams getPassResetParams(String username, String codeType, String authCode, String password) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "register");
		params.put("op", "resetPass");
		params.put("user_phone", username);
		params.put("user_code", authCode);
		params.put("type", codeType);
		params.put("password", password);
		return params;
	}

	public static RequestParams getSessIdParams() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "register");
		params.put("op", "get_sess_id");
		return params;
	}

	public static RequestParams getAppVersionParams() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "main");
		params.put("op", "appVersion");
		return params;
	}

	/**
	 * Fetches the article classes with fixed paging values, page 100 and curpage 1. The list
	 * builder below takes curpage from the caller and uses page 20.
	 */
	public static RequestParams getNewsCategoryList() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "article");
		params.put("op", "articleClass");
		params.put("class_id", "0");
		params.put("page", 100);
		params.put("curpage", 1);
		return params;
	}

	public static RequestParams getNewsList(String classId,int curpage) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "article");
		params.put("op", "articleList");
		params.put("class_id", classId);
		params.put("page", 20);
		params.put("curpage", curpage);
		return params;
	}

	/**
	 * return_type "html" here differs from getUserActicle, which asks for "json".
	 */
	public static RequestParams getNewsDesc(String article_id) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "article");
		params.put("op", "articleInfo");
		params.put("article_id", article_id);
		params.put("return_type", "html");
		return params;
	}

	/**
	 * Puts key and agent_appid again over the common values. Turning the JSON streamer off makes
	 * loopj send the body as an ordinary form or multipart entity rather than a streamed JSON
	 * object.
	 */
	public static RequestParams saveComment(String comment_object_id, String comment_message) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "comment");
		params.put("op", "comment_save");
		params.put("key", UserAPI.getAuthKey());
		params.put("agent_appid", AGENT_ID);
		params.put("comment_object_id", comment_object_id);
		params.put("comment_type", "article");
		params.put("comment_message", comment_message);
		params.setUseJsonStreamer(false);
		return params;
	}


	/**
	 * Lists comments for one article, matching saveComment's comment_type "article" and object id.
	 */
	public static RequestParams getComment(String comment_object_id) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "comment");
		params.put("op", "comment_list");
		params.put("agent_appid", AGENT_ID);
		params.put("comment_object_id", comment_object_id);
		params.put("comment_type", "article");
		return params;
	}

	/**
	 * Generic builder whose act and op come from the caller. It writes a line to standard output
	 * each time it runs.
	 */
	public static RequestParams getNewsDescShort(String act,String op,String id) {
		RequestParams params = getCommonRequestParams();
		System.out.println("装载请求参数了");
		params.put("act", act);
		params.put("op", op);
		params.put("id", id);

		return params;
	}


	public static RequestParams getServices() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "service_tool");
		params.put("op", "tool_list");
		params.put("open_type", "link");
		return params;
	}

	/**
	 * The caller's lat/lon replace any coordinates the common set already put under those keys;
	 * point_lat/point_lng keep the common values.
	 */
	public static RequestParams getNearStoreList(String lat, String lon) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "store");
		params.put("op", "userNearStore");
		params.put("lat", lat);
		params.put("lon", lon);
		return params;
	}

    /**
     * Built from a new RequestParams rather than the common set. Compared with it, this set has no
     * agent_appid, store_id or coordinates of its own, so the caller's lat/lon are the only
     * position sent. It does not touch sParams.
     */
    public static RequestParams getNearBusinessList(String lat, String lon) {
        RequestParams params = new RequestParams();
        params.put("client", "android");
        params.put("deviceid", MAppInfoUtil.getDeviceId(MGlobalContext.getContext()));
        params.put("client_type",Build.MODEL+" "+ Build.VERSION.RELEASE);
        params.put("appversion", MAppInfoUtil.getAppVersionName(MGlobalContext.getContext()));

        if(!"-1".equals(UserAPI.getAuthKey())){
            params.put("key", UserAPI.getAuthKey());
            params.put("member_id", UserAPI.getMemberId());
        }

        if(!"-1".equals(MDataAccess.getStringValueByKey("sess_id", "-1"))){
            params.put("sess_id", MDataAccess.getStringValueByKey("sess_id"));
        }

        if(MStringUtil.isOK(MDataAccess.getStringValueByKey("clientid"))){
            params.put("cid", MDataAccess.getStringValueByKey("clientid"));
        }

        params.put("lang", Locale.getDefault().getLanguage());
        params.put("act", "store");
        params.put("op", "userNearBusiness");
        params.put("lat", lat);
        params.put("lon", lon);
        return params;
    }

	/**
	 * Adds item fid of kind ftype to the member's favorites; getStoreFavoritesCancel sends the
	 * same pair to remove it.
	 */
	public static RequestParams getStoreFavorites(String fid, String ftype) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_favorites");
		params.put("op", "memberFavorites");
		params.put("fid", fid);
		params.put("ftype", ftype);
		return params;
	}

	public static RequestParams getStoreFavoritesCancel(String fid, String ftype) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_favorites");
		params.put("op", "memberFavoritesCancel");
		params.put("fid", fid);
		params.put("ftype", ftype);
		return params;
	}

	public static RequestParams getStoreInfo() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "store");
		params.put("op", "storeInfo");
		return params;
	}

    /**
     * Hand-built like getNearBusinessList, without agent_appid, store_id or common coordinates. It
     * adds the business ids held by BusinessAPI along with the caller's lat/lon.
     */
    public static RequestParams getStoreDefault(String lat, String lon) {
        RequestParams params = new RequestParams();
        params.put("client", "android");
        params.put("deviceid", MAppInfoUtil.getDeviceId(MGlobalContext.getContext()));
        params.put("client_type", Build.MODEL + " " + Build.VERSION.RELEASE);
        params.put("appversion", MAppInfoUtil.getAppVersionName(MGlobalContext.getContext()));

        if (!"-1".equals(UserAPI.getAuthKey())) {
            params.put("key", UserAPI.getAuthKey());
            params.put("member_id", UserAPI.getMemberId());
        }

        if (!"-1".equals(MDataAccess.getStringValueByKey("sess_id", "-1"))) {
            params.put("sess_id", MDataAccess.getStringValueByKey("sess_id"));
        }

        if (MStringUtil.isOK(MDataAccess.getStringValueByKey("clientid"))) {
            params.put("cid", MDataAccess.getStringValueByKey("clientid"));
        }

        params.put("lang", Locale.getDefault().getLanguage());
        params.put("act", "store");
        params.put("op", "businessInfo");
        params.put("business_id", BusinessAPI.getBusinessId());
        params.put("business_store_id", BusinessAPI.getBusinessStoreId());
        params.put("lat", lat);
        params.put("lon", lon);
        return params;
    }

	public static RequestParams getGoodsCommendList() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "goods");
		params.put("op", "goodsCommendList");
		return params;
	}

	/**
	 * When eventId passes isOK, it is sent as is_from_activity_info and the int argument is
	 * ignored. For example, eventId "" with is_from_activity_info 1 sends "1", while eventId "7"
	 * sends "7".
	 */
	public static RequestParams getGoodsDetail(String goods_id, int is_from_activity_info,String eventId) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "goods");
		params.put("op", "goodsInfo");
		params.put("goods_id", goods_id);
		if(MStringUtil.isOK(eventId)){
			params.put("is_from_activity_info", eventId);
		}else{
			params.put("is_from_activity_info", is_from_activity_info);
		}
		return params;
	}

	public static RequestParams getGoodsHistoryList() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member");
		params.put("op", "goodsHistoryList");
		return params;
	}

	public static RequestParams getGoodsSearchHotWordList() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "main");
		params.put("op", "getHotKeyword");
		return params;
	}

	public static RequestParams getGoodsCateList() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "goods_class");
		params.put("op", "storeGoodsClass");
		return params;
	}

    /**
     * The linjia_ variant of getGoodsCateList, scoped by the current BusinessAPI business id.
     */
    public static RequestParams getBusinessGoodsCateList() {
        RequestParams params = getCommonRequestParams();
        params.put("act", "goods_class");
        params.put("op", "linjia_storeGoodsClass");
        params.put("business_id", BusinessAPI.getBusinessId());
        return params;
    }

	public static RequestParams getGoodsSearchList(String keyword) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "goods");
		params.put("op", "goodsSearch");
		params.put("keyword", keyword);
		return params;
	}

	/**
	 * Logs the feedback text through MXPLOG before adding it to the parameters.
	 */
	public static RequestParams getFeedBackParams(String comment){
		RequestParams params =getCommonRequestParams();
		MXPLOG.i(comment);
		params.put("act", "main");
		params.put("op", "feedback");
		params.put("comment", comment);
		return params;
	}

	/**
	 * cid is set to the device id, replacing any stored clientid the common set put under that
	 * key.
	 */
	public static  RequestParams getRecordMsg(String store_id){
		RequestParams params=getCommonRequestParams();
		params.put("act","main");
		params.put("op","recordMsg");
		params.put("option_type","store_user");
		params.put("cid", MAppInfoUtil.getDeviceId(MGlobalContext.getContext()));
		params.put("store_id",store_id);
		return params;
	}

	/**
	 * version is passed through as given; getEventsListParams uses the same op with a fixed
	 * cate_id and no version.
	 */
	public static RequestParams getGoodsList(String cate_id, String version) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "goods");
		params.put("op", "storeGoodsList");
		params.put("cate_id", cate_id);
		params.put("version", version);
		return params;
	}

    /**
     * Business counterpart of getGoodsList. It adds both BusinessAPI ids alongside the caller's
     * category and version.
     */
    public static RequestParams getBusinessGoodsList(String cate_id, String version) {
        RequestParams params = getCommonRequestParams();
        params.put("act", "goods");
        params.put("op", "linjia_storeGoodsList");
        params.put("cate_id", cate_id);
        params.put("business_store_id", BusinessAPI.getBusinessStoreId());
        params.put("version", version);
        params.put("business_id", BusinessAPI.getBusinessId());
        return params;
    }

    /**
     * store_id is fixed to "1" here, replacing whatever store_id the common set took from storage.
     */
    public static RequestParams getHomePageInfo() {
        RequestParams params = getCommonRequestParams();
        params.put("act", "goods");
        params.put("op", "linjia_index");
        params.put("business_id", BusinessAPI.getBusinessId());
        params.put("store_id", "1");
        return params;
    }

	public static RequestParams getAddressList() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_address");
		params.put("op", "address_list");
		return params;
	}

	/**
	 * Copies the address fields from the model one by one. address_id is not sent here;
	 * getAddressEdit adds it so the server can tell which address to change.
	 */
	public static RequestParams getAddressAdd(AddressModel addressModel) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_address");
		params.put("op", "address_add");
		params.put("true_name", addressModel.true_name);
		params.put("pos_address", addressModel.pos_address);
		params.put("address", addressModel.address);
		params.put("mob_phone", addressModel.mob_phone);
		params.put("point_lng", addressModel.point_lng);
		params.put("point_lat", addressModel.point_lat);
		params.put("addr_mark", addressModel.addr_mark);
		return params;
	}

	public static RequestParams getAddressEdit(AddressModel addressModel) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_address");
		params.put("op", "address_edit");

		params.put("address_id", addressModel.address_id);
		params.put("pos_address", addressModel.pos_address);
		params.put("true_name", addressModel.true_name);
		params.put("address", addressModel.address);
		params.put("mob_phone", addressModel.mob_phone);
		params.put("point_lng", addressModel.point_lng);
		params.put("point_lat", addressModel.point_lat);
		params.put("addr_mark", addressModel.addr_mark);
		return params;
	}

	public static RequestParams getAddressDel(String address_id) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_address");
		params.put("op", "address_del");
		params.put("address_id", address_id);
		return params;
	}

	/**
	 * isLinJia picks the order target. When true, the business and business-store ids come from
	 * BusinessAPI under the linjia op. When false, the caller's store_id is sent under buy_step.
	 * The caller's CID and point coordinates replace the common cid and point values.
	 */
	public static RequestParams getOrderSubmit(String cart_id, String address_id, String ture_name,
											   String address_info, String store_id, String user_note,
											   String CID, String pay_name, String voucher, boolean isUse,
											   String delivery_time, String order_hash, int delivery_type, String point_lat, String point_lng,boolean isLinJia) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_buy");
		params.put("op", "buy_step");
        if (isLinJia) {
            params.put("op", "linjia_buy_step");
            params.put("business_id", BusinessAPI.getBusinessId());
            params.put("business_store_id", BusinessAPI.getBusinessStoreId());
        } else {
            params.put("op", "buy_step");
            params.put("store_id", store_id);
        }
		params.put("address_id", address_id);
		params.put("true_name", ture_name);
		params.put("address_info", address_info);
		params.put("cart_id", cart_id);
		params.put("user_note", user_note);
		params.put("cid", CID);
		params.put("delivery_time", delivery_time);
		params.put("delivery_type", 0);
		params.put("order_hash", order_hash);
		params.put("pay_name", pay_name);
		params.put("delivery_type", delivery_type);
		// isUse chooses between the two discount fields. When false, the voucher string is sent.
		// When true, if_cashback "1" is sent and voucher is left out.
		if (!isUse) {
		    params.put("voucher", voucher);
		} else {
            params.put("if_cashback", "1");
		}
		params.put("point_lat", point_lat);
		params.put("point_lng", point_lng);
		return params;
	}

	/**
	 * Same isLinJia split as getOrderSubmit, but only the cart is sent; it uses the _auth ops.
	 */
	public static RequestParams getOrderSubmitInfor(String cart_id, String store_id,boolean isLinJia) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_buy");
        if (isLinJia) {
            params.put("op", "linjia_buy_step_auth");
            params.put("business_id", BusinessAPI.getBusinessId());
            params.put("business_store_id", BusinessAPI.getBusinessStoreId());
        } else {
            params.put("op", "buy_step_auth");
            params.put("store_id", store_id);
        }

		params.put("cart_id", cart_id);
		return params;
	}

    /**
     * member_phone is accepted but not put into the parameters. business_id is put after the
     * branch, so it is present in both cases.
     */
    public static RequestParams getOrderNoLoginSubmitInfor(String cart_id, String store_id, String member_phone,boolean isLinJia) {
        RequestParams params = getCommonRequestParams();
        params.put("act", "member_buy_nologin");
        if (isLinJia) {
            params.put("op", "linjia_buy_nologin_auth");
            params.put("business_id", BusinessAPI.getBusinessId());
            params.put("business_store_id", BusinessAPI.getBusinessStoreId());
        } else {
            params.put("op", "buy_nologin_auth");
            params.put("store_id", store_id);
        }
        params.put("cart_id", cart_id);
        params.put("business_id",BusinessAPI.getBusinessId());
        return params;
    }

	/**
	 * quantity is sent as the int given, for the goods_id item, under the cart_add op.
	 */
	public static RequestParams getCartChange(String goods_id, int quantity) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_cart");
		params.put("op", "cart_add");
		params.put("quantity", quantity);
		params.put("goods_id", goods_id);
		return params;
	}

	public static RequestParams getOrderList() {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_order");
		params.put("op", "order_list");
		return params;
	}

	public static RequestParams getOrderSure(String order_id) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_order");
		params.put("op", "order_receive");
		params.put("order_id", order_id);
		return params;
	}

	/**
	 * The caller's CID replaces the common cid, and extend_msg carries the caller's text with the
	 * cancellation.
	 */
	public static RequestParams getOrderCancel(String order_id, String extend_msg, String CID) {
		RequestParams params = getCommonRequestParams();
		params.put("act", "member_order");
		params.put("op", "order_cancel");
		params.put("order_id", order_id);
		params.put("extend_msg", extend_msg);
		params.put("cid", CID);
		return params;
	}




	public static  RequestParams getPersonalInfor(){
		RequestParams params=getCommonRequestParams();
		params.put("op", "memberInfo");
		params.put("act","member");
		return params;
	}



	/**
	 * Sends both the old and the new password.
	 */
	public static RequestParams updatePassWord(String old_password,String password){
		RequestParams params=getCommonRequestParams();
		params.put("op", "updatePass");
		params.put("act","member");
		params.put("old_password",old_password);
		params.put("password",password);
		return params;
	}

	public static RequestParams updateName(String member_name){
		RequestParams params=getCommonRequestParams();
		params.put("op", "updateName");
		params.put("act","member");
		params.put("member_name",member_name);
		return params;
	}

	public static RequestParams getOrderState(String order_id){
		RequestParams params=getCommonRequestParams();
		params.put("op", "orderLog");
		params.put("act","member_order");
		params.put("order_id",order_id);
		return params;
	}

	public static RequestParams getOrderInfo(String order_id){
		RequestParams params=getCommonRequestParams();
		params.put("op", "orderInfo");
		params.put("act","member_order");
		params.put("order_id",order_id);
		return params;
	}
	//根据地址来检索所有的符合的店铺
	public static RequestParams getAddressRearchStore(String address){
		RequestParams params=getCommonRequestParams();
		params.put("op", "storeSearch");
		params.put("act","store");
		params.put("keyword",address);
		params.put("type","city");
		return params;
	}

	public static RequestParams getstoreHistoreyList(){
		RequestParams params=getCommonRequestParams();
		params.put("op", "storeHistoreyList");
		params.put("act","member");
		return params;
	}
	public static RequestParams getTemplateStore(){
		RequestParams params=getCommonRequestParams();
		params.put("op", "storeRecommendList");
		params.put("act","store");
		return params;
	}

	public static RequestParams getFavoritesStore(String ftype){
		RequestParams params=getCommonRequestParams();
		params.put("op", "memberFavoritesList");
		params.put("act","member_favorites");
		params.put("ftype",ftype);
		return params;
	}

	public static RequestParams getMessageList(String type){
		RequestParams params=getCommonRequestParams();
		params.put("op", "messageList");
		params.put("act","member");
		params.put("type",type);
		return params;
	}

	/**
	 * Requests a fixed article id from the main act as JSON rather than HTML.
	 */
	public static RequestParams getUserActicle(){
		RequestParams params=getCommonRequestParams();
		params.put("op", "articleInfo");
		params.put("act","main");
		params.put("article_id","53");
		params.put("return_type","json");
		return params;
	}

	public static RequestParams searchStoreParams(String keyword){
		RequestParams params=getCommonRequestParams();
		params.put("act","store");
		params.put("op","storeSearch");
		params.put("keyword",keyword);
		params.put("type", "name");
		return params;
	}

	public static RequestParams sendLogParams(String message){
		RequestParams params=getCommonRequestParams();
		params.put("act","main");
		params.put("op","logRecord");
		params.put("message",message);
		return params;
	}


	/**
	 * Lists the member's vouchers, filtered by voucher_state "1".
	 */
	public static RequestParams getMyVoucherParams(){
		RequestParams params=getCommonRequestParams();
		params.put("act","member");
		params.put("op","memberVoucherList");
		params.put("voucher_state","1");
		return params;
	}

	public static RequestParams getPayListParams(String order_id){
		RequestParams params=getCommonRequestParams();
		params.put("act","member_order");
		params.put("op","orderPayInfo");
		params.put("order_id",order_id);
		return params;
	}

	/**
	 * if_predeposit is sent as the int given, together with the pay serial and payment code.
	 */
	public static RequestParams getPayCheckParams(String pay_sn, String payment_code, int if_predeposit){
		RequestParams params=getCommonRequestParams();
		params.put("act","member_payment");
		params.put("op","payAuth");
		params.put("pay_sn",pay_sn);
		params.put("payment_code", payment_code);
		params.put("if_predeposit",if_predeposit);
		return params;
	}
	public static RequestParams getHomePageAdParams(){
		RequestParams params=getCommonRequestParams();
		params.put("op", "store_layout_config");
		params.put("act","store");
		return params;
	}

	/**
	 * Uses the goods-list op with a fixed category and no version. getBusinessEventsListParams is
	 * its linjia counterpart scoped by business id.
	 */
	public static RequestParams getEventsListParams(){
		RequestParams params =getCommonRequestParams();
		params.put("act", "goods");
		params.put("op", "storeGoodsList");
		params.put("cate_id", "100000");
		return params;
	}

	public static RequestParams getBusinessEventsListParams(){
		RequestParams params =getCommonRequestParams();
		params.put("act", "goods");
		params.put("op", "linjia_storeGoodsList");
		params.put("cate_id", "100000");
		params.put("business_id", BusinessAPI.getBusinessId());
		return params;
	}

	public static RequestParams getEventsDetailParams(String id){
		RequestParams params=getCommonRequestParams();
		params.put("act","goods");
		params.put("op","getJSON_goodslist");
		params.put("id",id);
		return params;


	}

	/**
	 * share is sent under "type" and hongbao_id as the int given.
	 */
	public static RequestParams getShareCountParams(String share,int hongbao_id){
		RequestParams params=getCommonRequestParams();
		params.put("act","hongbao");
		params.put("op","record_hongbao_share");
		params.put("type",share);
		params.put("hongbao_id",hongbao_id);
		return params;
	}

}
