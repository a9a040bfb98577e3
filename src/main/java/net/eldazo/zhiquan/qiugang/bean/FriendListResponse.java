/*
 * Gson model of a friend-list reply: NormalResponse's code and message plus returnData, a list of
 * per-friend profile fields and counts keyed by their exact JSON names.
 */
package net.eldazo.zhiquan.qiugang.bean;

import java.util.ArrayList;

public class FriendListResponse extends NormalResponse {

	private ArrayList<FriendResponse> returnData;

	public ArrayList<FriendResponse> getReturnData() {
		return returnData;
	}

	/**
	 * Static, so Gson can create entries without an enclosing FriendListResponse.
	 */
	public static class FriendResponse {

		private int Id;
		private String PhoneNo;
		private String NickName;
		private String Signature;
		private int HiCount;
		private int PraiseCount;
		private String HeadPic;
		private int MsgCount;

		public int getId() {
			return Id;
		}

		public String getPhoneNo() {
			return PhoneNo;
		}

		public String getNickName() {
			return NickName;
		}

		public String getSignature() {
			return Signature;
		}

		public int getHiCount() {
			return HiCount;
		}

		public int getPraiseCount() {
			return PraiseCount;
		}

		public String getHeadPic() {
			return HeadPic;
		}

		public int getMsgCount() {
			return MsgCount;
		}
	}

}
