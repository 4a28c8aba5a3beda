/*
 * Holds one version found by a check. UpdateManager keeps the same instance for every check that
 * reports that versionCode, so the declined flag and the cancel flag outlast later checks of the
 * same version.
 */
package com.velvilix.sdk.update;

/***
 * 检查得到的新版本：版本号、类型（3 为强制更新）、说明和安装包地址，
 * 以及用户对它的选择（拒绝更新、取消下载）
 *
 */
public final class Release {
	final int versionCode;
	final int releaseType;
	final String notes;
	final String apkUrl;
	// 用户拒绝了这个版本，不再发通知提示
	boolean declined;
	// 下载线程看到后停止下载
	volatile boolean downloadCancelled;

	public Release(int versionCode, int releaseType, String notes, String apkUrl) {
		this.versionCode = versionCode;
		this.releaseType = releaseType;
		this.notes = notes;
		this.apkUrl = apkUrl;
	}

	final int getReleaseType() {
		return releaseType;
	}

	final void onCancelUpdate() {
		// Only suppresses the new-version notification; a type 3 release still opens the screen on
		// automatic checks.
		declined = true;
	}

	final void onCancelDownload() {
		downloadCancelled = true;
	}
}
