package com.obtetor.common.utils;

/**
 * show dialog的点击监听器
 */
public interface IOnAlertButtonClickedListener {
    /**
     * 以确定方式返回
     */
    public void onSureClick();

    /**
     * 以取消方式返回
     */
    public void onCancelClick();
}
