/*
 * Both fields are text, including UserInfoId, unlike the int ids in the other models.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class PostLocationRequest {

	private String LatLng;
	private String UserInfoId;

	public void setLatLng(String latLng) {
		LatLng = latLng;
	}

	public void setUserInfoId(String userInfoId) {
		UserInfoId = userInfoId;
	}

}
