package net.eldazo.zhiquan.qiugang.bean;

/** Post type; a post's PostType code is ordinal() + 1 (0 means none/all). */
public enum PostType {

	HEART("情感"), NEWS("新闻"), LIFE("生活"), HELP("求助"), CUSTOM("自定义");

	private final String displayName;

	PostType(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

}
