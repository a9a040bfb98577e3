// Stand-in for the Easemob chat SDK 2.x: init(Context) hands the context to the in-memory chat manager,
// which restores the user who logged in last. It keeps the SDK's names; it is not the real SDK.
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat sInstance = new EMChat();

	private EMChat() {
	}

	public static EMChat getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context.getApplicationContext());
	}
}
