/*
 * Adds a list of MsgComment entries to the shared response fields. Each entry is a plain holder
 * with a setter and getter per field and no checks: Id, the From fields, CreatedTime kept as text,
 * an IsRead flag, ExtraId, Content, ReplyContent, and both a nested CircleResponse Post and a
 * separate int PostId. Nothing in this class keeps PostId in step with Post.
 */
package net.eldazo.zhiquan.qiugang.bean.message;

import java.util.ArrayList;

import net.eldazo.zhiquan.qiugang.bean.CircleResponse;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;

public class CommentListResponse extends NormalResponse {

	/**
	 * The list is public and also has accessors, so code may read or replace it either way; it is
	 * null, not empty, until set.
	 */
	public ArrayList<MsgComment> returnData;

	public ArrayList<MsgComment> getReturnData() {
		return returnData;
	}

	public void setReturnData(ArrayList<MsgComment> returnData) {
		this.returnData = returnData;
	}

	/**
	 * This is a non-static inner class, so each MsgComment holds a reference to an enclosing
	 * CommentListResponse and can only be created through one.
	 */
	public class MsgComment {
		private int Id;
		private int FromId;
		private String FromNickName;
		private String CreatedTime;
		private boolean IsRead;
		private int ExtraId;
		private String Content;
		private String FromHeadPic;
		private String ReplyContent;

		private CircleResponse Post;
		private int PostId;

		public String getReplyContent() {
			return ReplyContent;
		}

		public void setReplyContent(String replyContent) {
			ReplyContent = replyContent;
		}

		public CircleResponse getPost() {
			return Post;
		}

		public void setPost(CircleResponse post) {
			Post = post;
		}

		public int getPostId() {
			return PostId;
		}

		public void setPostId(int postId) {
			PostId = postId;
		}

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

		public void setExtraId(int extraId) {
			ExtraId = extraId;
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

		/**
		 * The getter name is "is" put in front of the field name IsRead, which gives the doubled
		 * prefix.
		 */
		public boolean isIsRead() {
			return IsRead;
		}

		public int getId() {
			return Id;
		}

		public int getExtraId() {
			return ExtraId;
		}

		public String getFromHeadPic() {
			return FromHeadPic;
		}

		public String getContent() {
			return Content;
		}
	}

}
