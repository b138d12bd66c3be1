package com.galriza.app.data.model;

import java.io.Serializable;

/**
 * A newer version offered by the update check; passed to DownloadService as "versionInfo".
 */
public class VersionInfo implements Serializable {

	/** Where the APK is downloaded from. */
	private String upGradeUrl;
	/** The new version's code, as text. */
	private String version;

	public String getUpGradeUrl() {
		return upGradeUrl;
	}

	public void setUpGradeUrl(String upGradeUrl) {
		this.upGradeUrl = upGradeUrl;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
