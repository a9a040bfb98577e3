// Stand-in for the Easemob chat SDK 2.x: no chat server. Any user name and password log in; the
// conversations live in memory per logged-in user, and sendMessage delivers a copy of the message into
// the receiver's conversation with the sender. The last logged-in user is kept in SharedPreferences so
// that it is logged in again after a restart, as the SDK's auto-login does. Logout needs the chat server,
// so it fails while the device has no network. It is not the real SDK.
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager sInstance = new EMChatManager();
	private static final String PREFS = "easemob_stand_in";
	private static final String KEY_USER = "current_user";

	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
	private Context mContext;
	private SharedPreferences mPrefs;
	private String mCurrentUser;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return sInstance;
	}

	synchronized void init(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mCurrentUser = mPrefs.getString(KEY_USER, null);
	}

	public void login(String user, String pwd, EMCallBack callback) {
		synchronized (this) {
			mCurrentUser = user;
			if (mPrefs != null) {
				mPrefs.edit().putString(KEY_USER, user).apply();
			}
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		if (mContext != null && ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo() == null) {
			callback.onError(-1, "no network");
			return;
		}
		synchronized (this) {
			mCurrentUser = null;
			if (mPrefs != null) {
				mPrefs.edit().remove(KEY_USER).apply();
			}
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized String getCurrentUser() {
		return mCurrentUser;
	}

	public synchronized void loadAllConversations() {
		conversationsOf(mCurrentUser);
	}

	public synchronized EMConversation getConversation(String username) {
		return conversation(mCurrentUser, username);
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		String to = message.getTo();
		if (to == null) {
			callback.onError(-1, "no receiver");
			return;
		}
		synchronized (this) {
			message.setFrom(mCurrentUser);
			conversation(to, mCurrentUser).addMessage(message.copy());
		}
		callback.onSuccess();
	}

	private EMConversation conversation(String owner, String username) {
		Map<String, EMConversation> conversations = conversationsOf(owner);
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	private Map<String, EMConversation> conversationsOf(String owner) {
		String key = owner == null ? "" : owner;
		Map<String, EMConversation> conversations = mConversations.get(key);
		if (conversations == null) {
			conversations = new HashMap<String, EMConversation>();
			mConversations.put(key, conversations);
		}
		return conversations;
	}
}
