/*
 * Static helpers that read device state through App's context: network availability, whether
 * external storage is mounted, and the telephony device id. Also includes a shallow cleaner for a
 * directory's contents.
 */
package net.eldazo.zhiquan.qiugang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

import net.eldazo.zhiquan.qiugang.app.App;

/**
 * 工具类
 * 
 */
public class ToolUtils {

	/**
	 * 检测网络是否连接
	 */
	public static boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) App
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that case is reported
		// as not connected.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 判断sdcard是否存在
	 */
	public static boolean isExitsSdcard() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 清除文件夹下的文件（不包括文件夹）
	 */
	public static void deleteFilesByDirectory(File fileDir) {
		if (null == fileDir || !fileDir.exists() || !fileDir.isDirectory())
			return;
		// Only direct children are removed. File.delete removes a subdirectory only when it is
		// empty, so nested content stays.
		for (File file : fileDir.listFiles()) {
			Log.d("delete file", file.toString());
			file.delete();
		}
	}


	/**
	 * 取得设备识别码
	 */
	public static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
