/*
 * Gson base for replies: returnCode and returnMsg, both kept as text.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class NormalResponse {

	private String returnCode;
	private String returnMsg;

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

}
