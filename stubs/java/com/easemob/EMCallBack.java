// Stand-in for the Easemob chat SDK 2.x: the callback of login, logout and sendMessage.
// It keeps the SDK's names so the app compiles; it is not the real SDK.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
