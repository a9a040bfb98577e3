package net.eldazo.zhiquan.qiugang.view.circle;

import android.text.method.LinkMovementMethod;

/**
 * The shared movement method that makes links in post texts clickable.
 */
public class ClickLinkMovementMethod extends LinkMovementMethod {

	private static ClickLinkMovementMethod sInstance;

	public static ClickLinkMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new ClickLinkMovementMethod();
		}
		return sInstance;
	}
}
