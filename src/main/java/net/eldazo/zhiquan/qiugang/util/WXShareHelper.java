/*
 * One lazily built instance holds the SDK API object, registered with APP_ID once in the
 * constructor. The share methods only fill a WXMediaMessage. send then wraps it in a request with
 * the scene and a time-based transaction and returns the boolean from sendReq.
 */
package net.eldazo.zhiquan.qiugang.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares web pages and pictures to WeChat through the WeChat open SDK.
 */
public class WXShareHelper {

	public static final String APP_ID = "wx_app_id";
	private static final int THUMB_SIZE = 120;

	private static WXShareHelper sInstance;

	private final IWXAPI mApi;

	private WXShareHelper(Context context) {
		mApi = WXAPIFactory.createWXAPI(context, APP_ID);
		mApi.registerApp(APP_ID);
	}

	/**
	 * Keeps the application context so the singleton never holds an activity; synchronized so two
	 * first callers cannot build two instances.
	 */
	public static synchronized WXShareHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WXShareHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	public boolean shareWebPage(int scene, String url, String title, String description) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = title;
		message.description = description;
		return send(scene, message, "webpage");
	}

	public boolean shareImage(int scene, Bitmap bitmap, String description) {
		WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
		message.description = description;
		// Keeps the aspect ratio at 120 px wide: a 1080x1920 bitmap gives 1920 * 120 / 1080 = 213
		// px high. The max(1, …) guards stop a zero width from dividing and a zero height from
		// reaching createScaledBitmap.
		int thumbHeight = Math.max(1, bitmap.getHeight() * THUMB_SIZE / Math.max(1, bitmap.getWidth()));
		message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, thumbHeight, true));
		return send(scene, message, "img");
	}

	private boolean send(int scene, WXMediaMessage message, String type) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The type prefix plus the current time in milliseconds, so two sends of the same type
		// differ unless made in the same millisecond.
		req.transaction = type + System.currentTimeMillis();
		req.message = message;
		req.scene = scene;
		return mApi.sendReq(req);
	}
}
