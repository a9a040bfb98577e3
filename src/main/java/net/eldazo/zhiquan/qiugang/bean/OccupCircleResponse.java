/*
 * One entry of UserInfo's OccupCircles list, holding just a CircleName.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class OccupCircleResponse {

	private String CircleName;

	public String getCircleName() {
		return CircleName;
	}

}
