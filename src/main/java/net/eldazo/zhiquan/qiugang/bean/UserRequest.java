/*
 * Registration body serialised by Gson from its capitalised fields. Password and PhoneNo are the
 * only values with getters. Sex is an int left at 0 if unset, while unset strings stay null and
 * are omitted by Gson's default output.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class UserRequest {

	private String BirthDay;
	private String Company;
	private String HeadPic;
	private String NickName;
	private String Password;
	private String PhoneNo;
	private String Professional;
	private int Sex;
	private String Signature;

	public void setBirthDay(String birthDay) {
		BirthDay = birthDay;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public void setHeadPic(String headPic) {
		HeadPic = headPic;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getPhoneNo() {
		return PhoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		PhoneNo = phoneNo;
	}

	public void setProfessional(String professional) {
		Professional = professional;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

}
