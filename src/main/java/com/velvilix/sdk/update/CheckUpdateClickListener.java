/*
 * Click handler that hands the update check to LeoStat.checkUpdate and does nothing with the
 * screen or its manager.
 */
package com.velvilix.sdk.update;

import android.view.View;

import com.leoers.leoanalytics.LeoStat;

/**
 * 点击检查 更新按钮
 * 调用更新sdk进行升级
 * 
 *
 */
final class CheckUpdateClickListener implements View.OnClickListener {
	final UpdateActivity activity;

	CheckUpdateClickListener(UpdateActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		LeoStat.checkUpdate();
	}

}
