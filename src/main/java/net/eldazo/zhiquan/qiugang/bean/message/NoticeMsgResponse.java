/*
 * Adds a NoticeCount payload to the shared response fields; it holds three int counters that are
 * read and written through plain accessors.
 */
package net.eldazo.zhiquan.qiugang.bean.message;

import net.eldazo.zhiquan.qiugang.bean.NormalResponse;

public class NoticeMsgResponse extends NormalResponse {

	private NoticeCount returnData;

	public NoticeCount getReturnData() {
		return returnData;
	}

	public void setReturnData(NoticeCount returnData) {
		this.returnData = returnData;
	}

	/**
	 * This is a non-static inner class; a counter that is never set keeps the int default 0, so a
	 * missing value reads the same as a real zero.
	 */
	public class NoticeCount {
		private int newPriseCount;
		private int newReplyCount;
		private int newGreetCount;

		public void setNewPriseCount(int newPriseCount) {
			this.newPriseCount = newPriseCount;
		}

		public void setNewReplyCount(int newReplyCount) {
			this.newReplyCount = newReplyCount;
		}

		public void setNewGreetCount(int newGreetCount) {
			this.newGreetCount = newGreetCount;
		}

		public int getNewPriseCount() {
			return newPriseCount;
		}

		public int getNewReplyCount() {
			return newReplyCount;
		}

		public int getNewGreetCount() {
			return newGreetCount;
		}

	}

}
