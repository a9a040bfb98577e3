/*
 * Forwards chat logout to the chat SDK's manager singleton, passing the caller's callback through
 * unchanged.
 */
package net.eldazo.zhiquan.qiugang.app;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * Chat account helpers.
 */
public class HelperManager {

	public static void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
