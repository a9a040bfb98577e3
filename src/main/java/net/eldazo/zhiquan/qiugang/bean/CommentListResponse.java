/*
 * Gson target for a reply whose returnData is a list of CommentResponse entries, null when that
 * key is missing.
 */
package net.eldazo.zhiquan.qiugang.bean;

import java.util.ArrayList;

public class CommentListResponse extends NormalResponse {

	private ArrayList<CommentResponse> returnData;

	public ArrayList<CommentResponse> getReturnData() {
		return returnData;
	}

}
