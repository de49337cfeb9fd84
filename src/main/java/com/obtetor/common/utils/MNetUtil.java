/*
 * Groups connectivity checks, local address lookup, UDP port probing and a dialog that sends the
 * user to system settings. The checks ask ConnectivityManager for the active network on each call
 * and keep no state, so each result reflects only the moment of the call.
 */
package com.obtetor.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.util.MDialogUtil;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络工具类
 */
public class MNetUtil {

    /**
     * 判断网络状态
     *
     * @param context
     * @return 返回true,表示有网，否则无网
     */
    public static boolean checkNet(Context context) {
        boolean netstate = false;
        ConnectivityManager mConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        // Having no active network gives false, and so does an active network that reports itself
        // unavailable.
        if (info != null && info.isAvailable()) {
            netstate = true;
        }

        return netstate;
    }

    /**
     * 判断当前是否为移动网络
     *
     * @param context
     * @return 返回true,表示当前网络为移动网络
     */
    public static boolean isMobileNet(Context context) {
        boolean netstate = false;
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            // Only TYPE_MOBILE counts; Wi-Fi, Ethernet or no active network all give false.
            netstate = mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE; //移动网络
        }
        return netstate;
    }

    /**
     * 获取本地第一个非回环IP地址
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order, which can be IPv4 or
            // IPv6 depending on interface order. A SocketException, or finding only loopback
            // addresses, gives null.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("exception", ex.toString());
        }
        return null;
    }

    /**
     * 检查UDP端口是否可用
     */
    public static boolean checkPort(int port) {
        boolean flag = true;
        try {
            // Binding tests the port. A SocketException, for example because another socket
            // already holds the port, means it is unavailable. On success the socket is closed at
            // once, so the port is freed again.
            new DatagramSocket(port).close();
        } catch (SocketException ex) {
            flag = false;
        }
        return flag;
    }

    /**
     * 打开网络设置
     */
    public static void openNetworkSettings(final Context con) {
        // Only the sure callback acts, and it opens the general system settings screen, not a
        // network-specific one. The cancel callback does nothing.
        MDialogUtil.showDialogExchange(con, con.getString(R.string.prompt),
                con.getString(R.string.error_no_net), con
                        .getString(R.string.dialog_exit), con
                        .getString(R.string.setting), true,
                new IOnAlertButtonClickedListener() {

                    @Override
                    public void onSureClick() {
                        con.startActivity(new Intent(
                                Settings.ACTION_SETTINGS));
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
    }

}
