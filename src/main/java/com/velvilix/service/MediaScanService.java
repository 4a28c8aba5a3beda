/*
 * Keeps the media table in step with video files on storage. onStartCommand turns each request
 * into a path and option entry in scanQueue and starts at most one scan thread running run(),
 * which drains the queue: it inserts records through scanFile, deletes records and optionally
 * files, and queues subdirectories a few levels deep. scanFile hands inserted files to a
 * DurationWorker. onFileEvent turns removals into delete requests and parks new files in
 * pendingEvents until ScanTimerTask sees them settle.
 */
package com.velvilix.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.provider.MediaStore;

import com.velvilix.util.LLog;
import com.velvilix.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

public class MediaScanService extends Service implements FileEventListener,
        Runnable {

	public static final String SCAN_FILE_END_ACTION = "com.velvilix.service.media.SCAN_FILE_END_ACTION";

	public static final String SCAN_FILE_BEGIN_ACTION = "com.velvilix.service.media.SCAN_FILE_BEGIN_ACTION";

	public static final String TAG = MediaScanService.class.getSimpleName();

	/**
	 * Maps a lowercase extension with its dot to a MIME type; files whose extension is not here
	 * are never recorded.
	 */
	private static final HashMap MIME_TYPES = new HashMap();

	/**
	 * Path to option bits, guarded by its own monitor; a second request for a queued path replaces
	 * its options, and entries are taken in no fixed order.
	 */
	private final HashMap scanQueue = new HashMap();

	/**
	 * Shared with ScanTimerTask on the timer thread and guarded by the list itself.
	 */
	final ArrayList pendingEvents = new ArrayList();

	private Timer timer;

	/**
	 * Set and cleared only while holding this service's monitor.
	 */
	DurationWorker worker;

	/**
	 * Written only under the scanQueue lock; null means no scan thread is draining the queue.
	 */
	private Thread scanThread;

	/**
	 * Returns null for no dot, an unknown extension, an unreadable file or any exception, an empty
	 * string when the insert yields no uri, else the lowercase extension. Example:
	 * /sdcard/Movies/Clip.MP4 gives .MP4, lowered to .mp4, mapped to video/mp4.
	 */
	private String scanFile(File file, boolean highLight) {
		try {
			int lastPoint = file.getAbsolutePath().lastIndexOf('.');
			if (lastPoint == -1) {
				return null;
			}
			String extension = file.getAbsolutePath().substring(lastPoint)
					.toLowerCase();
			String mime = (String) MIME_TYPES.get(extension);

			if (mime == null || mime.equals("")) {
				return null;
			}

			if (file.canRead()) {
				long time = System.currentTimeMillis() / 1000;
				ContentValues values = new ContentValues();
				values.put("_path", file.getAbsolutePath());
				values.put("_display_name", file.getName());
				values.put("_size", file.length());
				values.put("_thumb_path", "");
				values.put("mime_type", mime);
				values.put("date_added", time);
				values.put("date_modified",
						file.lastModified() / 1000);
				values.put("duration", -1L);
				values.put("play_duration", 0);
				values.put("high_light", highLight);

				Uri uri = getContentResolver().insert(
						MediaProvider.CONTENT_URI, values);
				// The empty extension keeps run from counting this file, while a non-null result
				// still gets its folder watched; the path goes to the worker either way.
				if (uri == null) {
					extension = "";
				}
				// The worker ends once its set is empty, so a new one is started whenever none is
				// running. The worker checks its set and clears this field under the same lock.
				synchronized (this) {
					if (worker == null) {
						worker = new DurationWorker(this);
						worker.addPath(file.getAbsolutePath());
						worker.start();
					} else {
						worker.addPath(file.getAbsolutePath());
					}
				}
				return extension;
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Walks every record, newest modification first, and deletes each one whose file no longer
	 * exists; any exception ends the walk and an opened cursor is still closed.
	 */
	private void pruneMissingFiles() {
		Cursor c = null;
		try {
			c = getContentResolver().query(MediaProvider.CONTENT_URI, null,
					null, null, "date_modified desc");
			c.getCount();

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				int columnIndex = c
						.getColumnIndex("_path");

				String path = c.getString(columnIndex);
				File file = new File(path);
				if (!file.exists()) {
					getContentResolver().delete(
							MediaProvider.CONTENT_URI,
							"_path=?",
							new String[] { path });
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public final void onFileEvent(int event, String path) {
		if ((event & FileObserver.CREATE) != 0
				|| (event & FileObserver.DELETE) != 0
				|| (event & FileObserver.MOVED_FROM) != 0
				|| (event & FileObserver.MOVED_TO) != 0
				|| (event & FileObserver.DELETE_SELF) != 0
				|| (event & FileObserver.MOVE_SELF) != 0) {

			File file = new File(path);

			// Removals are not applied here but sent as requests, so the scan thread performs them
			// in turn with the other queued work.
			if ((event & FileObserver.MOVED_FROM) != 0
					|| (event & FileObserver.DELETE) != 0) {

				LLog.log("onFileEvent", "MOVED_FROM || DELETE " + path);

				// The path is already gone, so the event's IN_ISDIR bit tells a folder apart.
				boolean isDir = (event & 0x40000000) != 0;
				if (isDir) {
					MediaScanRequests.requestDeleteDirectory(this, path, false);
				} else {
					MediaScanRequests.requestDelete(this, path, false);
				}
			}
			// New files are not scanned at once: the path, its modification time and the event
			// time are recorded, and ScanTimerTask requests a highlight scan once the file stops
			// changing.
			if ((event & FileObserver.MOVED_TO) != 0
					|| (event & FileObserver.CREATE) != 0) {
				LLog.log("onFileEvent", "MOVED_TO || CREATE" + path);
				synchronized (pendingEvents) {
					PendingEvent pendingEvent = new PendingEvent();
					pendingEvent.path = path;
					pendingEvent.lastModified = new File(pendingEvent.path).lastModified();
					pendingEvent.addedTime = System.currentTimeMillis();
					pendingEvents.add(pendingEvent);
				}
			}
			if ((event & FileObserver.DELETE_SELF) != 0) {
				LLog.log("onFileEvent", "DELETE_SELF " + path);
			}

			if ((event & FileObserver.MOVE_SELF) != 0) {
				LLog.log("onFileEvent", "MOVE_SELF " + path);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		timer = new Timer();
		timer.schedule(new ScanTimerTask(this), 1000, 1000);
		// The manager is a singleton, so this listener stays registered until onDestroy removes
		// it.
		FileWatcherManager.getInstance().addListener(this);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		FileWatcherManager.getInstance().removeListener(this);
		FileWatcherManager.getInstance().stopAll();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		int res = super.onStartCommand(intent, flags, startId);
		// A null intent or action is ignored and only the base result is returned.
		if (intent == null) {
			return res;
		}

		String action = intent.getAction();

		if (action == null) {
			return res;
		}

		if (action.equals(MediaScanRequests.PRE_SCAN_FILE_ACTION)) {
			pruneMissingFiles();
		} else if (action.equals(MediaScanRequests.SCAN_FILE_ACTION)) {
			String path = intent
					.getStringExtra(MediaScanRequests.EXTRA_STRING_PATH);
			int opt = intent.getIntExtra(MediaScanRequests.EXTRA_INT_OPT, 0);

			// An empty path asks for a default scan of the storage roots. Example: with primary
			// storage mounted and a secondary path present, the primary root is scanned with
			// 0x4000 | 0x10 = 0x4010 and the secondary root is queued with the same bits.
			if (path == null || path.equals("")) {

				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					path = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					opt = MediaScanRequests.FLAG_SCAN_DEFAULT
							| MediaScanRequests.FLAG_SCAN_FILE;
				}
				String secondaryPath = StorageUtil.getSecondaryStoragePath();
				if (secondaryPath != null && !secondaryPath.equals("")) {
					if (path == null || path.equals("")) {
						path = secondaryPath;
						opt = MediaScanRequests.FLAG_SCAN_DEFAULT
								| MediaScanRequests.FLAG_SCAN_FILE;
					} else {
						synchronized (scanQueue) {
							scanQueue.put(secondaryPath,
									MediaScanRequests.FLAG_SCAN_DEFAULT
											| MediaScanRequests.FLAG_SCAN_FILE);
						}
					}
				}
				pruneMissingFiles();
			} else if (path.startsWith("file://")) {
				// MediaScanReceiver passes the data uri as a string, percent-encoded ("My%20Clip.mp4").
				path = Uri.decode(path.substring(7));
			}
			synchronized (scanQueue) {
				if (path != null && !path.equals("") && opt != 0x0000) {
					scanQueue.put(path, opt);
				}
				// Only one scan thread runs at a time. Later requests just add to the queue it is
				// draining. With nothing to scan the thread still broadcasts the scan end.
				if (scanThread == null) {
					scanThread = new Thread(this, "MediaScanThread");
					scanThread.start();
				}
			}
		}
		return res;
	}

	/**
	 * Drains scanQueue until it is empty, tracking totals for default scans: elapsed time, time to
	 * the first default-scan file, the count of counted files and their extensions.
	 */
	@Override
	public void run() {

		sendBroadcast(new Intent(SCAN_FILE_BEGIN_ACTION));
		long startTime = System.currentTimeMillis();
		// extensions of the videos counted by a default scan
		HashSet extensions = new HashSet();
		long videoCount = 0;
		long firstInterval = -1;
		while (true) {
			String path = "";
			int opt = 0x0000;
			synchronized (scanQueue) {
				if (!scanQueue.isEmpty()) {
					Set keys = scanQueue.keySet();
					Iterator ite = keys.iterator();
					while (ite.hasNext()) {
						path = (String) ite.next();
						break;
					}
					opt = (Integer) scanQueue.get(path);
					scanQueue.remove(path);
				} else {
					// Cleared under the lock, so that the next request starts a new thread.
					scanThread = null;
					break;
				}
			}

			try {
				File f = new File(path);

				// Any operation bits other than FLAG_SCAN_FILE mean a removal; a directory removal
				// needs both the delete operation and FLAG_SCAN_DELETE_DIR. Example: 0x2020 takes
				// the directory branch, 0x1020 removes one record and its file.
				if ((opt & 0x00f0) != MediaScanRequests.FLAG_SCAN_FILE) {

					if ((opt & 0x00f0) == MediaScanRequests.FLAG_SCAN_DELETE
							&& (opt & MediaScanRequests.FLAG_SCAN_DELETE_DIR) != 0) {

						// The prefix match removes every record below the directory. Escaped, a
						// '_' or '%' in the directory's path matches only itself.
						getContentResolver().delete(
								MediaProvider.CONTENT_URI,
								"_path like ? escape '\\'",
								new String[] { MediaProvider.escapeLike(f.getAbsolutePath()) + "/%" });

						// The map is a work set of directories: each pass takes one, deletes its
						// plain files and adds its subdirectories, so only files are removed and
						// the directories remain.
						if ((opt & MediaScanRequests.FLAG_DELETE_FILE) != 0) {
							HashMap map = new HashMap();
							map.put(f, 0);
							while (!map.isEmpty()) {
								File file = null;
								Set keys = map.keySet();
								Iterator ite = keys.iterator();
								while (ite.hasNext()) {
									file = (File) ite.next();
									map.remove(file);
									break;
								}
								if (file != null) {
									File[] files = file.listFiles();
									for (int i = 0; files != null
											&& i < files.length; i++) {
										if (files[i].isDirectory()) {
											map.put(files[i], 0);
										} else {
											files[i].delete();
										}
									}
								}
							}
						}

					} else {
						getContentResolver().delete(MediaProvider.CONTENT_URI,
								"_path=?",
								new String[] { f.getAbsolutePath() });

						if ((opt & MediaScanRequests.FLAG_DELETE_FILE) != 0) {
							// If the direct delete fails on a file or an empty directory, removal
							// is retried through the system media store. deleted is true only once
							// the path is gone.
							boolean deleted = f.delete();
							if (!deleted) {
								String filePath = f.getPath();

								File file = new File(filePath);
								// A path that no longer exists counts as deleted.
								deleted = true;
								if (file.exists()) {
									deleted = false;
									String[] tmpFiles;
									// Only a plain file, an empty directory or a directory that
									// cannot be listed goes through the media store.
									if (!file.isDirectory()
											|| (tmpFiles = file.list()) == null
											|| tmpFiles.length <= 0) {

										// remove the file through the media store
										String[] selectionArgs = { file
												.getAbsolutePath() };

										getContentResolver().delete(
												MediaStore.Files
														.getContentUri("external"),
												MediaStore.Files.FileColumns.DATA
														+ "=?", selectionArgs);

										// If the path survives, a row for it is put into the
										// images table and the same media-store delete is tried
										// again.
										if (file.exists()) {

											ContentValues valuesDir = new ContentValues();
											valuesDir.put(
													MediaStore.MediaColumns.DATA,
													file.getAbsolutePath());

											getContentResolver()
													.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
															valuesDir);
											getContentResolver()
													.delete(MediaStore.Files
															.getContentUri("external"),
															MediaStore.Files.FileColumns.DATA
																	+ "=?",
															selectionArgs);
										}

										if (!file.exists()) {
											deleted = true;
										}
									}
								}
								if (!deleted) {
									LLog.log(TAG, "delete "
											+ f.getAbsolutePath() + " failed");
								}
							}
						}
					}
				} else if (!f.isDirectory()) {
					// A single file is scanned on its own; its folder is not watched in this
					// branch.
					String ext = scanFile(f,
							(opt & MediaScanRequests.FLAG_SCAN_HIGH_LIGHT) != 0);

					// Only default scans feed the totals, and files under
					// StorageUtil.getRootDir() are left out of the count.
					if ((opt & MediaScanRequests.FLAG_SCAN_DEFAULT) != 0) {
						if (ext != null && !ext.equals("")
								&& !f.getAbsolutePath().startsWith(StorageUtil.getRootDir())) {
							extensions.add(ext);
							videoCount++;
						}
						// Recorded at the first default-scan file, counted or not.
						if (firstInterval == -1) {
							firstInterval = System.currentTimeMillis() - startTime;
						}
					}
				} else {
					// Only the directory's direct children are handled now; plain files are
					// scanned and subdirectories are queued as new entries.
					File[] files = f.listFiles();

					for (int i = 0; files != null && i < files.length; i++) {
						if (!files[i].isDirectory()) {
							String ext = scanFile(files[i],
									(opt & MediaScanRequests.FLAG_SCAN_HIGH_LIGHT) != 0);

							if ((opt & MediaScanRequests.FLAG_SCAN_DEFAULT) != 0) {

								if (ext != null
										&& !ext.equals("")
										&& !files[i].getAbsolutePath()
												.startsWith(StorageUtil.getRootDir())) {
									extensions.add(ext);
									videoCount++;
								}
								// Any known extension, counted or not, gets the file's folder
								// watched non-recursively; watchPath ignores folders already
								// watched.
								if (ext != null) {
									FileWatcherManager
											.getInstance()
											.watchPath(
													files[i].getParentFile()
															.getAbsolutePath(),
													FileObserver.CREATE
															| FileObserver.DELETE
															| FileObserver.MOVED_FROM
															| FileObserver.MOVED_TO
															| FileObserver.DELETE_SELF
															| FileObserver.MOVE_SELF,
													false);
								}
								if (firstInterval == -1) {
									firstInterval = System.currentTimeMillis() - startTime;
								}
							}
						} else {
							// The low nibble is the depth. Example: a root at 0x4010 queues its
							// subdirectories as 0x4011, theirs as 0x4012, then 0x4013, whose
							// subdirectories are not queued, so four levels are scanned and the
							// depth never reaches the operation bits.
							int depth = opt & 0x000f;
							// Hidden folders and folders holding a .nomedia file are skipped along
							// with everything under them.
							if (depth < 3 && !files[i].isHidden()
									&& !new File(files[i].getAbsolutePath()
											+ "/.nomedia").exists()) {
								synchronized (scanQueue) {
									scanQueue.put(files[i].getAbsolutePath(),
											opt + 1);
								}
							}

						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
		}

		// Elapsed and first-file times are in milliseconds; the extension set travels as a
		// Serializable extra.
		sendBroadcast(new Intent(SCAN_FILE_END_ACTION)
				.putExtra("key_long_timeinterval",
						System.currentTimeMillis() - startTime)
				.putExtra("key_long_firstinterval", firstInterval)
				.putExtra("key_long_allvideonum", videoCount)
				.putExtra("key_hash_set_exts", extensions));
	}

	static {
		// Keys are lowercase with the dot, matching the lowered suffix scanFile looks up.
		MIME_TYPES.put(".mpeg", "video/mpeg");
		MIME_TYPES.put(".mpg", "video/mpeg");
		MIME_TYPES.put(".m4v", "video/mpeg");

		MIME_TYPES.put(".mp4", "video/mp4");

		MIME_TYPES.put(".3gp", "video/3gpp");
		MIME_TYPES.put(".3gpp", "video/3gpp");
		MIME_TYPES.put(".3g2", "video/3gpp2");
		MIME_TYPES.put(".3gpp2", "video/3gpp2");
		MIME_TYPES.put(".mkv", "video/x-matroska");
		MIME_TYPES.put(".avi", "video/avi");
		MIME_TYPES.put(".flv", "video/flv");
		MIME_TYPES.put(".rm", "video/rm");
		MIME_TYPES.put(".rmvb", "video/rmvb");
		MIME_TYPES.put(".asf", "video/asf");
		MIME_TYPES.put(".mov", "video/mov");
		MIME_TYPES.put(".ts", "video/ts");
		MIME_TYPES.put(".vob", "video/vob");
		MIME_TYPES.put(".wmv", "video/wmv");
		MIME_TYPES.put(".f4v", "video/f4v");
		// DownloadManager saves downloads as ".vp"
		MIME_TYPES.put(".vp", "video/vp");
	}
}
