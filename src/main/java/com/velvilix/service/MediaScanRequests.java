/*
 * Builds the intents that start MediaScanService with SCAN_FILE_ACTION, a path and an option bit
 * field that tells the scan thread what to do with that path.
 */
package com.velvilix.service;

import android.content.Context;
import android.content.Intent;

public final class MediaScanRequests {

	public static final String SCAN_FILE_ACTION = "com.velvilix.service.media.SCAN_FILE_ACTION";
	public static final String EXTRA_STRING_PATH = "key_string_path";
	public static final String EXTRA_INT_OPT = "key_int_opt";

	/**
	 * Bits 0x00f0 hold the operation (0x10 scan, 0x20 delete) and bits 0x000f the directory depth,
	 * which the scan thread raises by one per nested directory; each request here starts at depth
	 * 0.
	 */
	public static final int FLAG_SCAN_FILE = 0x10;
	public static final int FLAG_SCAN_DELETE = 0x20;

	/**
	 * With FLAG_DELETE_FILE the file itself is removed from disk as well as its record.
	 */
	public static final int FLAG_DELETE_FILE = 0x1000;
	public static final int FLAG_SCAN_DELETE_DIR = 0x2000;
	public static final int FLAG_SCAN_DEFAULT = 0x4000;
	public static final int FLAG_SCAN_HIGH_LIGHT = 0x0100;

	/**
	 * This action only prunes records whose files are gone.
	 */
	public static final String PRE_SCAN_FILE_ACTION = "com.velvilix.service.media.PRE_SCAN_FILE_ACTION";

	public static void requestScan(Context context, String path) {

		context.startService(new Intent(context, MediaScanService.class)
				.setAction(MediaScanRequests.SCAN_FILE_ACTION).putExtra(
						MediaScanRequests.EXTRA_INT_OPT,
						FLAG_SCAN_FILE | 0x0000).putExtra(
						MediaScanRequests.EXTRA_STRING_PATH, path));
	}

	/**
	 * Example: highlight true gives 0x0100 | 0x10 = 0x0110, and the inserted record gets
	 * high_light set.
	 */
	public static void requestScanHighLight(Context context, String path,
			boolean highlight) {

		context.startService(new Intent(context,
				MediaScanService.class).setAction(
				MediaScanRequests.SCAN_FILE_ACTION).putExtra(
				EXTRA_INT_OPT,
				(highlight ? FLAG_SCAN_HIGH_LIGHT : 0) | FLAG_SCAN_FILE | 0x0000)
				.putExtra(EXTRA_STRING_PATH, path));
	}

	public static void requestDelete(Context context, String path,
			boolean deleteFile) {

		context.startService(new Intent(context, MediaScanService.class)
				.setAction(MediaScanRequests.SCAN_FILE_ACTION).putExtra(
						MediaScanRequests.EXTRA_STRING_PATH, path).putExtra(
						MediaScanRequests.EXTRA_INT_OPT,
						((deleteFile ? FLAG_DELETE_FILE : 0)
								| FLAG_SCAN_DELETE | 0x0000)));
	}

	public static void requestDeleteDirectory(Context context, String path,
			boolean deleteFile) {

		context.startService(new Intent(context, MediaScanService.class)
				.setAction(MediaScanRequests.SCAN_FILE_ACTION).putExtra(
						MediaScanRequests.EXTRA_STRING_PATH, path).putExtra(
						MediaScanRequests.EXTRA_INT_OPT,
						(FLAG_SCAN_DELETE_DIR | FLAG_SCAN_DELETE | 0x0000)));
	}
}
