/*
 * Measures video durations in the background: each queued path is opened with MediaPlayer and the
 * duration it reports is written to that path's media record. The path set and the service's
 * worker field are both guarded by the service's monitor, so this thread's exit and the start of a
 * new one never overlap.
 */
package com.velvilix.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaPlayer;

import java.util.HashSet;
import java.util.Iterator;

final class DurationWorker extends Thread  {

	/**
	 * A set, so a path queued twice before it is taken is measured once.
	 */
	private HashSet pendingPaths = new HashSet();

	final MediaScanService service;
	
	DurationWorker(MediaScanService context) {
		this.service = context;
	}

	public final void addPath(String path) {
		synchronized (service) {
			pendingPaths.add(path);
		}
	}

	@Override
	public final void run() {

		while (true) {
			String path = "";
			synchronized (service) {
				if (!pendingPaths.isEmpty()) {
					Iterator ite = pendingPaths.iterator();
					while (ite.hasNext()) {
						path = (String) ite.next();
						break;
					}
					pendingPaths.remove(path);
				} else {
					service.worker = null;
					break;
				}
			}
			MediaPlayer mp = null;
			try {

				// A file MediaPlayer cannot prepare throws, and that path is skipped; its player is
				// still released.
				mp = new MediaPlayer();
				mp.setDataSource(path);
				mp.prepare();
				long duration = mp.getDuration();
				mp.release();

				ContentValues values = new ContentValues();
				values.put("duration", duration);
				Cursor cursor = null;
				try {
					cursor = service.getContentResolver().query(
							MediaProvider.CONTENT_URI, null,
							"_path=?", new String[] { path },
							null);
					// Rows are matched by exact path; with no single matching row nothing is
					// written.
					if (cursor != null && cursor.getCount() == 1) {
						cursor.moveToPosition(0);
						int index = cursor
								.getColumnIndex("duration");

						long oldDura = cursor.getLong(index);

						// Only a non-positive stored value, such as the -1 written by scanFile, is
						// replaced.
						if (oldDura <= 0) {
							service.getContentResolver().update(
									MediaProvider.CONTENT_URI, values,
									"_path=?",
									new String[] { path });

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mp != null) {
					mp.release();
				}
			}
		}

	}

}
