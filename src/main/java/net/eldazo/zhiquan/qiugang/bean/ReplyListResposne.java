/*
 * Gson model of a reply list. Each static nested Replay holds a full CircleResponse under Post,
 * plus ToNickName and ReplyContent.
 */
package net.eldazo.zhiquan.qiugang.bean;

import java.util.ArrayList;

public class ReplyListResposne extends NormalResponse {

	private ArrayList<Replay> returnData;

	public ArrayList<Replay> getReturnData() {
		return returnData;
	}

	public static class Replay {

		private CircleResponse Post;
		private String ToNickName;
		private String ReplyContent;

		public CircleResponse getPost() {
			return Post;
		}

		public String getToNickName() {
			return ToNickName;
		}

		public String getReplyContent() {
			return ReplyContent;
		}
	}

}
