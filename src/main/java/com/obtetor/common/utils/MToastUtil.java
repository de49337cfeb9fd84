/*
 * Shows toasts. Overloads without a Context use the global context from MGlobalContext, so they
 * can be called from code that holds no Activity; the others use the Context given.
 */
package com.obtetor.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.obtetor.common.data.MGlobalContext;

/**
 * 框架提供的Toast功能接口
 *
 */
public class MToastUtil {

    public static void show(String msg) {
        Toast.makeText(MGlobalContext.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int strId) {
        Toast.makeText(MGlobalContext.getContext(), strId, Toast.LENGTH_SHORT).show();
    }

    /**
     * length goes straight to Toast, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(String msg, int length) {
        Toast.makeText(MGlobalContext.getContext(), msg, length).show();
    }

    public static void show(Context con, String msg) {
        Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context con, int strId) {
        Toast.makeText(con, strId, Toast.LENGTH_SHORT).show();
    }
}
