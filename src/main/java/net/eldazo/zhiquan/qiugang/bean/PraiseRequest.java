/*
 * Body of two int ids, each 0 until set; only ToId can be read back.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class PraiseRequest {

	private int FromId;
	private int ToId;

	public void setFromId(int fromId) {
		FromId = fromId;
	}

	public int getToId() {
		return ToId;
	}

	public void setToId(int toId) {
		ToId = toId;
	}

}
