/*
 * Reads the active network through ConnectivityManager and reports whether it is connected, and
 * whether it is Wi-Fi or mobile. Both public methods share one private lookup that returns null
 * when the service or active network is missing, and both treat that as 0. NETWORK_CONNECTED and
 * TYPE_WIFI share the value 1, so callers must know which method produced a number.
 */
package com.eltelin.lockmarket.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
@SuppressWarnings("deprecation")
public final class NetworkState {
	/** 无网络 */
	public static final int NETWORK_NONE = 0;
	/** 已连接 */
	public static final int NETWORK_CONNECTED = 1;
	/** wifi */
	public static final int TYPE_WIFI = 1;
	/** 移动网络 */
	public static final int TYPE_MOBILE = 2;

	/**
	 * 网络是否连接，无网络时返回0
	 */
	public static int getNetworkState(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Returns 1 only when an active network exists and is connected; otherwise 0.
		return (info != null && info.isConnected()) ? NETWORK_CONNECTED : NETWORK_NONE;
	}

	/**
	 * 当前连接的网络类型：wifi为1，移动网络为2，其他为0
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A disconnected or missing network yields 0, the same as an unsupported type.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return TYPE_WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return TYPE_MOBILE;
		}
		// Other connected types, such as Ethernet, also return 0.
		return NETWORK_NONE;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo may itself return null when no network is active.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
