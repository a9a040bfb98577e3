/*
 * Draws the window's decor view into an RGB_565 bitmap of the same size. It passes the bitmap to
 * WXShareHelper for the timeline scene and returns the send result.
 */
package net.eldazo.zhiquan.qiugang.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Takes a picture of the screen and shares it to WeChat Moments.
 */
public class Screenshot {

	public static boolean share(Activity activity, String text) {
		View view = activity.getWindow().getDecorView();
		// The view must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
		view.draw(new Canvas(bitmap));
		return WXShareHelper.getInstance(activity).shareImage(SendMessageToWX.Req.WXSceneTimeline, bitmap, text);
	}
}
