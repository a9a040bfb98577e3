/*
 * Gson target for a reply whose returnData is a list of CircleResponse posts; the list is null if
 * the key is absent.
 */
package net.eldazo.zhiquan.qiugang.bean;

import java.util.ArrayList;

public class CicleListResponse extends NormalResponse {

	private ArrayList<CircleResponse> returnData;

	public ArrayList<CircleResponse> getReturnData() {
		return returnData;
	}

}
