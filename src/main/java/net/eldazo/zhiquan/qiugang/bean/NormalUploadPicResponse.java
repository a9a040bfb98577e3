/*
 * Does not extend NormalResponse; it maps only a FilePath key from the upload reply.
 */
package net.eldazo.zhiquan.qiugang.bean;

public class NormalUploadPicResponse {

	private String FilePath;

	public String getFilePath() {
		return FilePath;
	}

}
