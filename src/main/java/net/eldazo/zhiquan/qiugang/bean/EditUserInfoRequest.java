/*
 * Profile-edit body whose capitalised field names become the JSON keys when passed through
 * Global.toJson. These are the same keys the test posts by hand to the edit path. Unset string
 * fields stay null, and Gson's default output leaves them out. Id is an int, so it is always
 * written, as 0 if never set, even though it has no getter.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class EditUserInfoRequest {

	private int Id;
	private String NickName;
	private String HeadPic;
	private String BackPic;
	private String Company;
	private String Professional;
	private String Signature;

	public void setId(int id) {
		Id = id;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getHeadPic() {
		return HeadPic;
	}

	public void setHeadPic(String headPic) {
		HeadPic = headPic;
	}

	public String getBackPic() {
		return BackPic;
	}

	public void setBackPic(String backPic) {
		BackPic = backPic;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public String getProfessional() {
		return Professional;
	}

	public void setProfessional(String professional) {
		Professional = professional;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

}
