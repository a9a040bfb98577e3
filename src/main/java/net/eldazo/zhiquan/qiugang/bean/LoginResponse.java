/*
 * Gson model of the login reply; returnData carries the user id, nickname and head picture, and is
 * null if the reply has no returnData key.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class LoginResponse extends NormalResponse {

	private UserInfo returnData;

	public UserInfo getReturnData() {
		return returnData;
	}

	public static class UserInfo {

		private int UserId;
		private String NickName;
		private String HeadPic;

		public int getUserId() {
			return UserId;
		}

		public String getNickName() {
			return NickName;
		}

		public String getHeadPic() {
			return HeadPic;
		}
	}

}
