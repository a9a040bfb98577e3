/*
 * Gson model of one comment, keyed by the exact capitalised JSON names. Only CreatedTime has a
 * setter, so it is the one field that can be changed after parsing.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class CommentResponse {

	private int Id;
	private int FromId;
	private String NickName;
	private String ToNickName;
	private String Content;
	private String CreatedTime;
	private String HeadPic;

	public int getId() {
		return Id;
	}

	public int getFromId() {
		return FromId;
	}

	public String getNickName() {
		return NickName;
	}

	public String getToNickName() {
		return ToNickName;
	}

	public String getContent() {
		return Content;
	}

	public String getCreatedTime() {
		return CreatedTime;
	}

	public void setCreatedTime(String createdTime) {
		CreatedTime = createdTime;
	}

	public String getHeadPic() {
		return HeadPic;
	}

}
