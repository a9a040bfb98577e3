/*
 * Adds a list of InteractNotice entries to the shared response fields. Each entry holds Id, the
 * From fields, CreatedTime as text, an IsRead flag and Content, with one plain setter and getter
 * per field and no checks.
 */
package net.eldazo.zhiquan.qiugang.bean.message;

import java.util.ArrayList;

import net.eldazo.zhiquan.qiugang.bean.NormalResponse;

public class InteractNoticeListResponse extends NormalResponse {

	/**
	 * The list is private and reached only through the accessors; it is null, not empty, until
	 * set.
	 */
	private ArrayList<InteractNotice> returnData;

	public ArrayList<InteractNotice> getReturnData() {
		return returnData;
	}

	public void setReturnData(ArrayList<InteractNotice> returnData) {
		this.returnData = returnData;
	}

	/**
	 * This is a non-static inner class, so every instance is tied to an enclosing
	 * InteractNoticeListResponse.
	 */
	public class InteractNotice {

		private int Id;
		private int FromId;
		private String FromNickName;
		private String CreatedTime;
		private boolean IsRead;
		private String Content;
		private String FromHeadPic;

		public void setFromNickName(String fromNickName) {
			FromNickName = fromNickName;
		}

		public void setCreatedTime(String createdTime) {
			CreatedTime = createdTime;
		}

		public void setFromId(int fromId) {
			FromId = fromId;
		}

		public void setIsRead(boolean isRead) {
			IsRead = isRead;
		}

		public void setId(int id) {
			Id = id;
		}

		public void setFromHeadPic(String fromHeadPic) {
			FromHeadPic = fromHeadPic;
		}

		public void setContent(String content) {
			Content = content;
		}

		public String getFromNickName() {
			return FromNickName;
		}

		public String getCreatedTime() {
			return CreatedTime;
		}

		public int getFromId() {
			return FromId;
		}

		public boolean isIsRead() {
			return IsRead;
		}

		public int getId() {
			return Id;
		}

		public String getFromHeadPic() {
			return FromHeadPic;
		}

		public String getContent() {
			return Content;
		}

	}

}
