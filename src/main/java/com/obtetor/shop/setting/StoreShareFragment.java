/*
 * Shows a grid of share targets and sends the static share text to the chosen platform through
 * ShareSDK. The caller sets the text with newInstance. Then onCreate loads the labels and
 * initialises the SDK, onCreateView finds the grid, and onActivityCreated fills it, so each step
 * relies on the one before. A tap maps the grid position to one share method, which registers a
 * listener and starts the share. The listener's result goes through the handler and shows as a
 * toast on the handler's thread.
 */
package com.obtetor.shop.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.app_32.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreShareFragment extends Fragment {
	/**
	 * Number of grid cells built. It is static, so all instances share it. It must not exceed
	 * images.length or the length of the share label array, or PrepareGV throws an index
	 * exception.
	 */
	private static int size = 5;
	/**
	 * Icon order fixes the click mapping: position 0 is Wechat, 1 WechatMoments, 2 QQ, 3 QZone and
	 * 4 SinaWeibo.
	 */
	public static int[] images = { R.drawable.share_weixin, R.drawable.share_friend, R.drawable.share_qq, R.drawable.share_qqzone,
			R.drawable.share_sina };
	/**
	 * Static, so each newInstance call replaces the text for existing and future instances alike.
	 */
	public static String shareString = "快来下载邻家小店APP哦！免费送货上门哦！ http://shop.example/download";
	private GridView gridview;
	String[] share;
	private ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The listeners send 0 on error and 1 on completion; a cancel sends nothing, so no
			// toast appears.
			int result = msg.what;
			switch (result) {
			case 0:
				MToastUtil.show(R.string.error_share_fail);
				break;
			case 1:
				MToastUtil.show(R.string.share_success);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The text goes into the static field, not into fragment arguments. With issuc true, size is
	 * set to 5; with false, the current size is kept.
	 */
	public static StoreShareFragment newInstance(boolean issuc, String shareContent) {
		StoreShareFragment fragment = new StoreShareFragment();
		shareString = shareContent;
		if (issuc) {
			size = 5;
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Labels are read here, before onActivityCreated builds the grid from them; share[i] pairs
		// with images[i].
		share = getResources().getStringArray(R.array.share);
		// 在使用SDK各种功能前，需要调用初始化接口进行SDK初始化
		ShareSDK.initSDK(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so gridview is already set when the adapter is attached.
		PrepareGV();
	}

	private void PrepareGV() {

		// With size 5 this builds five maps. Their keys must match the adapter's from array, or
		// the cell views stay empty.
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", images[i]);// 添加图像资源的ID
			map.put("ItemText", share[i]);// 按序号做ItemText
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(getActivity(),
				lstImageItem,// 数据来源
				R.layout.store_share_adapter,

				new String[] { "ItemImage", "ItemText" }, // 动态数组与ImageItem对应的子项
				new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// Cases follow the images order, so reordering images means reordering these
				// cases.
				switch (pos) {
				case 0:
					shareWeiXin();

					break;
				case 1:
					shareFriends();
					break;
				case 2:
					shareQQ();
					break;
				case 3:
					shareQQZone();
					break;
				case 4:
					shareSina();
					break;
				default:
					break;
				}

			}
		});
	}

	/** 新浪微博 */
	protected void shareSina() {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(shareString);
		Platform weibo = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
		// 设置分享事件回调
		weibo.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform platform, int action, Throwable t) {
				handler.sendEmptyMessage(0);
			}

			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				handler.sendEmptyMessage(1);
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		weibo.share(sp);
	}

	/** qq空间 */
	protected void shareQQZone() {
		// Unlike the other platforms, QZone also gets a title, a title link, a site name and a
		// site URL.
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setText(shareString);
		sp.setTitle("商家助手");
		sp.setTitleUrl("http://sharesdk.cn"); // 标题的超链接
		sp.setSite("http://sharesdk.cn");
		sp.setSiteUrl("http://sharesdk.cn");
		Platform qzone = ShareSDK.getPlatform(getActivity(), QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform platform, int action, Throwable t) {
				handler.sendEmptyMessage(0);
			}

			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				handler.sendEmptyMessage(1);
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		qzone.share(sp);
	}

	/** qq */
	protected void shareQQ() {

		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setText(shareString);
		sp.setTitle("邻家小店");
		Platform qq = ShareSDK.getPlatform(getActivity(), QQ.NAME);
		// 设置分享事件回调
		qq.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform platform, int action, Throwable t) {
				handler.sendEmptyMessage(0);
			}

			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				handler.sendEmptyMessage(1);
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		qq.share(sp);
	}

	/** 朋友圈 */
	protected void shareFriends() {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setText(shareString);
		Platform weixin = ShareSDK.getPlatform(getActivity(), WechatMoments.NAME);
		// 设置分享事件回调
		weixin.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform platform, int action, Throwable t) {
				handler.sendEmptyMessage(0);
			}

			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				handler.sendEmptyMessage(1);
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		weixin.share(sp);
	}

	/** 微信好友 */
	private void shareWeiXin() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setText(shareString);
		Platform weixin = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
		// 设置分享事件回调
		weixin.setPlatformActionListener(new PlatformActionListener() {
			public void onError(Platform platform, int action, Throwable t) {
				handler.sendEmptyMessage(0);
			}

			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				handler.sendEmptyMessage(1);
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		weixin.share(sp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the grid reference is kept for PrepareGV to fill later.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.store_share_fragment, null);
		gridview = (GridView) view.findViewById(R.id.gv_share);
		return view;
	}

}
