/*
 * Maps system and app broadcasts onto MediaScanRequests: boot and the app's own scan action
 * request a scan with an empty path, media mount and scanner-file intents request a scan of the
 * intent's data string, and unmount requests deletion of that directory. The scan-end broadcast is
 * turned into Analytics events instead.
 */
package com.velvilix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.velvilix.sdk.Analytics;

import java.util.HashSet;

public class MediaScanReceiver extends BroadcastReceiver{
	private static final String TAG = MediaScanReceiver.class.getSimpleName();
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null){
			return ;
		}
		String action = intent.getAction();
		if(action == null){
			return ;
		}
		if(action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("com.velvilix.service.media.SCAN_FILE_ACTION")){//开机启动时和自己启动，都扫一次
			MediaScanRequests.requestScan(context, "");
		}else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){//SD卡mount时扫描
			String path = intent.getDataString();
			MediaScanRequests.requestScan(context, path);
		}else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){//SD卡未mount时请求删除该目录
			String path = intent.getDataString();
			MediaScanRequests.requestDeleteDirectory(context, path, false);
		}else if(action.equals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)){//当文件发生变化时扫描
			String path = intent.getDataString();
			MediaScanRequests.requestScan(context, path);
		}else if (action.equals("com.velvilix.service.media.SCAN_FILE_END_ACTION")) {//扫描文件结束，广播获得扫描信息进行统计
			// -1 marks an extra the sender did not include; both interval checks below rely on it.
			long allInterval = intent.getLongExtra("key_long_timeinterval", -1);
			long firstInterval = intent.getLongExtra("key_long_firstinterval", -1);
			@SuppressWarnings("unchecked")
			HashSet<String> extensions = (HashSet<String>) intent.getSerializableExtra("key_hash_set_exts");
			boolean firstRun = PreferenceManager.getDefaultSharedPreferences(context)
			        .getBoolean("first_run", true);
			// first_run starts true and is set false below, so these events go out once until the
			// preferences are cleared.
			if (firstRun) {
			    PackageManager packageManager = context.getPackageManager();
			    try {
			        // getPackageInfo throws when a package is not installed, so true is sent only
			        // if both packages are present.
			        packageManager.getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES);
			        packageManager.getPackageInfo("com.android.vending", PackageManager.GET_SIGNATURES);
			        Analytics.onEvent(context, 1 ,"gp_exist", "true");
			    } catch (Exception e) {
			        Analytics.onEvent(context, 1 ,"gp_exist", "false");
			    }
			    
			    if (allInterval != -1) {
			        // Milliseconds to seconds: 2500 gives 2.5.
			        float seconds = (float)allInterval/1000.0f;
			        Analytics.onEvent(context, 1, "local_scan_all", "" + seconds);
			    }
			    // Whether a first-result time arrived decides the local_content_exist value.
			    if(firstInterval != -1){
			        float seconds = (float)firstInterval/1000.0f;
			        Analytics.onEvent(context, 1, "local_scan_first", "" + seconds);
			        Analytics.onEvent(context, 1, "local_content_exist", "1");
			    }else{
			        Analytics.onEvent(context, 1, "local_content_exist", "0");
			    }
			    PreferenceManager.getDefaultSharedPreferences(context)
			            .edit().putBoolean("first_run", false).commit();
			}
			
			// Extensions are reported on every scan end, not just the first run.
			if (extensions != null) {
				for (String extension : extensions) {
					Analytics.onEvent(context, 1, "local_ext_name", extension);
				}
			}
		}
	}
}
