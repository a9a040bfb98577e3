/*
 * Read-only Gson model of one post. Gson maps JSON keys to field names by default, so these names,
 * capitals included, must match the JSON keys exactly. A renamed field is silently left at its
 * default.
 */
package net.eldazo.zhiquan.qiugang.bean;

import java.util.ArrayList;

public class CircleResponse {

	private int Id;
	private int UserInfoId;
	private String NickName;
	private String HeadPic;
	private String Content;
	/**
	 * Null, not empty, when the reply has no Pics key.
	 */
	private ArrayList<String> Pics;
	private int PostType;
	/**
	 * Kept as the server's text; Global's date helpers parse the yyyy-MM-dd HH:mm:ss form and
	 * return any other text unchanged.
	 */
	private String CreatedTime;
	private int Overdue;
	private int BrowseNo;
	private int ReplyNo;
	private String CircleName;
	private boolean IsAnonymous;

	public int getId() {
		return Id;
	}

	public int getUserInfoId() {
		return UserInfoId;
	}

	public String getNickName() {
		return NickName;
	}

	public String getHeadPic() {
		return HeadPic;
	}

	public String getContent() {
		return Content;
	}

	public ArrayList<String> getPics() {
		return Pics;
	}

	public int getPostType() {
		return PostType;
	}

	public String getCreatedTime() {
		return CreatedTime;
	}

	public int getOverdue() {
		return Overdue;
	}

	public int getBrowseNo() {
		return BrowseNo;
	}

	public int getReplyNo() {
		return ReplyNo;
	}

	public String getCircleName() {
		return CircleName;
	}

	public boolean isIsAnonymous() {
		return IsAnonymous;
	}

}
