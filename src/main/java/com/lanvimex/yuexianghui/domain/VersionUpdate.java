/*
 * Latest-version answer: data holds the download URL, the description text and an integer
 * versionCode.
 */
package com.lanvimex.yuexianghui.domain;

/**
 * 最新版本信息
 */
public class VersionUpdate extends BaseDomain {

	public UpdateResult data;

	public static class UpdateResult {
		public String downloadUrl;
		public String upgradeDescription;
		public int versionCode;
	}
}
