/*
 * Runs one HttpTask download on a background thread and writes the data into a ".leodl" temp file
 * next to the target path. When a ".leodl.cfg" JSON file and the temp file both pass the URL, size
 * and CRC checks, the download resumes with an HTTP Range request; if any check fails, both files
 * are deleted and it starts from zero. The body is read into a 64 KiB buffer. Each full block is
 * written at the downloaded offset, followed by a cfg holding the progress and that block's CRC,
 * so an interrupted run can resume. When downloaded reaches fileSize, the temp file is renamed to
 * the target path. Any failure simply ends the thread, and TaskMonitor sees the dead thread and
 * restarts the task.
 */
package com.velvilix.download;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

final class DownloadThread extends Thread {

	final HttpTask task;

	DownloadThread(HttpTask task) {
		this.task = task;
	}

	/**
	 * Only run calls this; the fields it updates on task (position, downloaded, fileSize, crc) are
	 * read by TaskMonitor on the handler thread.
	 */
	private synchronized void download() {
		HttpEntity entity;
		InputStream stream;
		Header lengthHeader;
		long newFileSize;
		int total;
		RandomAccessFile writer;
		byte[] crcBytes;
		CRC32 crc32;
		HttpResponse response;
		int code;

		File fileTmpCfg = new File(this.task.path + ".leodl.cfg");
		File fileTmpLocal = new File(this.task.path + ".leodl");

		stream = null;
		writer = null;

		try {
			// read cfg & file from local storage
			RandomAccessFile bufReader = null;
			RandomAccessFile tmpReader = null;
			try {
				// Resumes only when both files exist; otherwise the counters keep the zero values
				// set by HttpTask.start.
				if (fileTmpCfg.exists() && fileTmpLocal.exists()) {
					bufReader = new RandomAccessFile(fileTmpCfg, "r");

					// read cfg file
					long len = bufReader.length();
					// Caps the cfg at 32768 bytes so the whole file can be read into one int-sized
					// array.
					if (len > 32768L) {
						throw new IOException("cfg file size error");
					}
					byte[] buffer = new byte[(int) len];
					bufReader.read(buffer);
					String cfg = EncodingUtils.getString(buffer, "UTF-8");

					JSONObject taskinfo = new JSONObject(cfg).getJSONObject("taskinfo");

					String url = taskinfo.getString("url");
					// A cfg written for another URL counts as invalid and discards the partial
					// download.
					if (!this.task.url.equals(url)) {
						throw new IOException("url error");
					}

					this.task.downloaded = taskinfo.getLong("downloaded");
					this.task.fileSize = taskinfo.getLong("filesize");
					this.task.elapsed = taskinfo.getLong("elapsed");
					this.task.crc = taskinfo.getLong("crc");

					int crcsize = taskinfo.getInt("crcsize");

					tmpReader = new RandomAccessFile(fileTmpLocal, "r");
					// The temp file must hold at least the bytes the cfg claims were saved.
					if (tmpReader.length() < this.task.downloaded) {
						Log.e(HttpTask.TAG,
								"file size: " + tmpReader.length());
						Log.e(HttpTask.TAG, "downloaded: "
								+ this.task.downloaded);
						throw new IOException("file size < downloaded");
					}

					// check the crc of the last saved block
					tmpReader.seek(this.task.downloaded - crcsize);
					// The check reads the last saved block: with downloaded 196608 and crcsize
					// 65536 it reads bytes 131072 to 196607 and compares their CRC32 with the
					// stored crc.
					crcBytes = new byte[crcsize];
					tmpReader.read(crcBytes);
					crc32 = new CRC32();
					crc32.update(crcBytes);
					if (this.task.crc != crc32.getValue()) {
						throw new IOException("crc error");
					}
				}
			} catch (Exception e) {
				// Any failure, including a JSON parse error, clears the counters and deletes both
				// files, so the request below starts at byte 0.
				this.task.reset();
				this.task.deleteFiles();

				Log.e(HttpTask.TAG, e.getMessage());
				e.printStackTrace();
			} finally {
				if (bufReader != null) {
					try {
						bufReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (tmpReader != null) {
					try {
						tmpReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// create download request
			if (this.task.downloaded != 0) {
				// resume from the downloaded offset
				StringBuilder pos = new StringBuilder();
				// Open-ended range: downloaded 131072 produces "Range: bytes=131072-".
				pos.append(this.task.downloaded + "-");
				this.task.request.setHeader("Range",
						"bytes=" + pos.toString());
			}

			if (!this.task.userAgent.isEmpty()) { 
				this.task.request.setHeader("User-Agent", this.task.userAgent);
			}

			if (!this.task.referer.isEmpty()) {
				this.task.request.setHeader("Referer", this.task.referer);
			}

			this.task.request.setHeader("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			this.task.request.setHeader("Accept-Language", "en-us,en;q=0.5");

			response = this.task.client.execute(this.task.request);

			// get status code
			code = response.getStatusLine().getStatusCode();
			// A 416 means the saved offset cannot be served, so the files are deleted and the next
			// restart begins at zero; any other status outside 200 to 207 just ends this attempt.
			if (HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE == code) {

				this.task.deleteFiles();
				throw new IOException("SC_REQUESTED_RANGE_NOT_SATISFIABLE");
			} else if (code < 200 || code > 207) {
				throw new IOException("response code:"
						+ Integer.toString(code));
			}

			// get file size
			lengthHeader = response.getFirstHeader("Content-Length");

			if (null == lengthHeader) {
				throw new IOException("cannot get Content-Length");
			}

			// For a range response Content-Length is the remaining byte count, so the saved bytes
			// are added back: 131072 saved plus 868928 remaining gives 1000000.
			newFileSize = Long.parseLong(lengthHeader.getValue())
					+ this.task.downloaded;

			// A fresh download takes the server's size; a resumed one must match the size stored
			// in the cfg, otherwise the files are deleted.
			if (this.task.fileSize == 0L) {
				this.task.fileSize = newFileSize;
			}

			if (newFileSize < 1L || newFileSize != this.task.fileSize) {
				this.task.deleteFiles();
				throw new IOException("Content-Length is wrong value");
			}

			entity = response.getEntity();
			stream = entity.getContent();

			// The buffer size equals the block unit and the crcsize written to the cfg, so the CRC
			// check on resume covers exactly one block.
			byte[] buffer = new byte[65536];

			// open temp file
			writer = new RandomAccessFile(fileTmpLocal, "rwd");

			// define loop related vars
			total = 0;

			// position counts every byte received, including unsaved bytes in the buffer, and
			// TaskMonitor samples it to detect progress.
			this.task.position = this.task.downloaded;
			// blockCount is the free space left in the buffer, so successive reads fill exactly
			// one block before it is saved.
			int blockCount = 65536;
			while (true) {
				// Each read appends after the bytes already buffered (offset total).
				int readed = stream.read(buffer, total, blockCount);
				if (readed == -1) {
					break;
				} else {
					// An interrupt from HttpTask.abort during this sleep throws
					// InterruptedException, which ends the download.
					sleep(10L);

					// If the thread is interrupted, the loop exits and the partial buffer is
					// dropped; only whole saved blocks count as downloaded.
					if (!this.isInterrupted()) {

						this.task.position += readed;
						total += readed;
						if (total == 65536) {
							total = 0;
							// notify listener for first block
							if (this.task.downloaded == 0
									&& this.task.listener != null) {
								// downloaded is 0 only while the first block of a fresh download
								// is pending, so this fires at most once per download that starts
								// from zero.
								this.task.listener.onFirstBlock(this.task);
							}

							// crc32 of the full block
							crcBytes = buffer;
							crc32 = new CRC32();
							crc32.update(crcBytes);
							// The CRC covers the whole 65536-byte buffer, matching crcsize, so
							// resume can check the same bytes.
							this.task.crc = crc32.getValue();

							// save data
							writer.seek(this.task.downloaded);
							writer.write(buffer);
							// downloaded advances only after the block is written, and the cfg is
							// written after that, so the stored offset never exceeds the data in
							// the temp file.
							this.task.downloaded += 65536L;

							// create & save cfg
							JSONObject taskinfo = new JSONObject();
							FileOutputStream fos = null;
							File cfgTmp = new File(this.task.path + ".leodl.cfg");

							try {
								JSONObject cfgInfo = new JSONObject();
								taskinfo.put("url", this.task.url);
								taskinfo.put("downloaded", this.task.downloaded);
								taskinfo.put("filesize", this.task.fileSize);
								taskinfo.put("elapsed", this.task.elapsed);
								taskinfo.put("crc", this.task.crc);
								taskinfo.put("crcsize", 65536);
								cfgInfo.put("taskinfo", taskinfo);

								// The cfg is overwritten on every block; a failed write is printed
								// and ignored, which leaves the previous cfg on disk.
								fos = new FileOutputStream(cfgTmp);
								fos.write(cfgInfo.toString().getBytes());
							} catch (Exception ex) {
								ex.printStackTrace();
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e2) {
										e2.printStackTrace();
									}
								}
							}

						} else if (this.task.downloaded + total == this.task.fileSize) {
							// write the final partial block
							writer.seek(this.task.downloaded);
							// Handles the last short block: with fileSize 200000, three saved
							// blocks (196608) leave total 3392, which is written without a new CRC
							// or cfg before the loop ends.
							writer.write(buffer, 0, total);
							this.task.downloaded += total;
							break;
						}
						// Asks only for the free buffer space: total 40000 leaves 25536 for the
						// next read.
						blockCount = 65536 - total;
					} else {
						break;
					}
				}
			}

			// The rename happens only when every byte has been written; the cfg is deleted only if
			// the rename succeeds.
			if (this.task.downloaded == this.task.fileSize) {
				File file = new File(this.task.path);
				if (fileTmpLocal.renameTo(file)) {
					if (!fileTmpCfg.delete()) {
						Log.e(HttpTask.TAG, "complete, delete cfg failed");
					}
				}
			}
		} catch (IOException e) {
			// the task monitor sees the finished thread and retries
		} catch (InterruptedException e) {
			// Raised by sleep when abort interrupts the thread.
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public final void run() {
		// The thread was created without a Runnable, so super.run does nothing and download does
		// all the work.
		super.run();
		download();
	}
}
