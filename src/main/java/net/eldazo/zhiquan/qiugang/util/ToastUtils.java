/*
 * Both overloads use App's application context, so they need App.onCreate to have run and hold no
 * activity.
 */
package net.eldazo.zhiquan.qiugang.util;

import android.widget.Toast;

import net.eldazo.zhiquan.qiugang.app.App;

/**
 * Short toasts shown with the application context.
 */
public class ToastUtils {

	public static void showShort(String text) {
		Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(int stringResId) {
		Toast.makeText(App.getContext(), stringResId, Toast.LENGTH_SHORT).show();
	}
}
