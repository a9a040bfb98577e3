/*
 * Gson model of a profile reply whose nested UserInfo mirrors the user JSON by exact capitalised
 * names. Only PraiseCount, IsPraise and IsGreet have setters. Those three can therefore be changed
 * on an already parsed object, and the rest are read-only.
 */
package net.eldazo.zhiquan.qiugang.bean;

import java.util.ArrayList;

public class UserInfoResponse extends NormalResponse {

	private UserInfo returnData;

	public UserInfo getReturnData() {
		return returnData;
	}

	/**
	 * Static nested, so Gson can build it without an outer object.
	 */
	public static class UserInfo {

		private int Id;
		private String PhoneNo;
		private String NickName;
		private String HeadPic;
		private String BackPic;
		/**
		 * An int code; the registration test shows the female choice arriving on the server as 2.
		 */
		private int Sex;
		private int Age;
		private String Signature;
		private String Professional;
		private String Company;
		private int PraiseCount;
		private boolean IsPraise;
		private boolean IsGreet;
		private boolean IsFriend;
		/**
		 * This list and Meets are null, not empty, when their keys are missing from the reply.
		 */
		private ArrayList<OccupCircleResponse> OccupCircles;
		private ArrayList<String> Meets;

		public int getId() {
			return Id;
		}

		public String getPhoneNo() {
			return PhoneNo;
		}

		public String getNickName() {
			return NickName;
		}

		public String getHeadPic() {
			return HeadPic;
		}

		public String getBackPic() {
			return BackPic;
		}

		public int getSex() {
			return Sex;
		}

		public int getAge() {
			return Age;
		}

		public String getSignature() {
			return Signature;
		}

		public String getProfessional() {
			return Professional;
		}

		public String getCompany() {
			return Company;
		}

		public int getPraiseCount() {
			return PraiseCount;
		}

		public void setPraiseCount(int praiseCount) {
			PraiseCount = praiseCount;
		}

		public boolean isIsPraise() {
			return IsPraise;
		}

		public void setIsPraise(boolean isPraise) {
			IsPraise = isPraise;
		}

		public boolean isIsGreet() {
			return IsGreet;
		}

		public void setIsGreet(boolean isGreet) {
			IsGreet = isGreet;
		}

		public boolean isIsFriend() {
			return IsFriend;
		}

		public ArrayList<OccupCircleResponse> getOccupCircles() {
			return OccupCircles;
		}

		public ArrayList<String> getMeets() {
			return Meets;
		}
	}

}
