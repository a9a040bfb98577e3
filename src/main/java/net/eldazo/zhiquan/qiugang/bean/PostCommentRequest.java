/*
 * Write-only comment body: it has setters only, so its values leave only through Gson, which reads
 * the fields by their capitalised names.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class PostCommentRequest {

	private int PostId;
	private int FromId;
	private int ToId;
	private String ToNickName;
	private String Content;

	public void setPostId(int postId) {
		PostId = postId;
	}

	public void setFromId(int fromId) {
		FromId = fromId;
	}

	public void setToId(int toId) {
		ToId = toId;
	}

	public void setToNickName(String toNickName) {
		ToNickName = toNickName;
	}

	public void setContent(String content) {
		Content = content;
	}

}
