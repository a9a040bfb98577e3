/*
 * The key read is isAddFriend, in lower camel case like returnCode.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class UserInteractiveResponse extends NormalResponse {

	private boolean isAddFriend;

	public boolean isAddFriend() {
		return isAddFriend;
	}

}
