/*
 * Offers an exit confirmation dialog and a hard shutdown path. showExitDialog does not exit by
 * itself; it only forwards the confirm click to the supplied listener. exit clears the store
 * caches, stops OularService, drops global data, finishes the Activity and kills the process.
 */
package com.obtetor.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.obtetor.common.data.MGlobalDataCache;
import com.obtetor.shop.OularService;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.util.MDialogUtil;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.store.util.StoreAPI;

public class MExitUtil {
	
	public static interface IOnExitListener {
		public void onExit();
	}
	
	private long exitTime = 0;
	
	public static void exit(Activity act) {
		// 清空Store相关缓存
		if (StoreAPI.getTemplateStore()) {
			StoreAPI.clearStore();
			ShoppingCartAPI.clearGoods();
			StoreAPI.saveTemplateStore(false);
		}
		
        Intent intent = new Intent(act, OularService.class);
        act.stopService(intent);

        MGlobalDataCache.clearData();
        System.gc();
		act.finish();
        // Killing the process comes last because nothing after it runs; the earlier steps must
        // finish first.
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static void showExitDialog(final Activity act, final IOnExitListener iOnExitListener) {

        MDialogUtil.showDialogExchange(act, act.getString(
                R.string.dialog_exit_title),
                act.getString(R.string.dialog_exit_text),
                act.getString(R.string.cancel),
                act.getString(R.string.dialog_exit),
                true, new IOnAlertButtonClickedListener() {

                    @Override
                    public void onSureClick() {
                    	if(null != iOnExitListener) {
                    		iOnExitListener.onExit();
                    	}
                        
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
	}
}
