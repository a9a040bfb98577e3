/*
 * Holds a list of records that each carry an ID, a DistrictName and a TypeName as strings; from
 * outside, the list can only be read.
 */
package net.eldazo.zhiquan.qiugang.bean.location;

import java.util.ArrayList;

public class HuoXingResponse {

	/**
	 * There is no setter, so this stays null until the private field is filled directly, for
	 * example by reflection.
	 */
	private ArrayList<HuoXingBean> mPIO;

	public ArrayList<HuoXingBean> getmPIO() {
		return mPIO;
	}

	public class HuoXingBean {
		private String ID;
		private String DistrictName;
		private String TypeName;

		public void setID(String iD) {
			ID = iD;
		}

		public void setDistrictName(String districtName) {
			DistrictName = districtName;
		}

		public void setTypeName(String typeName) {
			TypeName = typeName;
		}

		public String getID() {
			return ID;
		}

		public String getDistrictName() {
			return DistrictName;
		}

		public String getTypeName() {
			return TypeName;
		}

	}
}
