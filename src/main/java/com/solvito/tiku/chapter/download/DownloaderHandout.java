/*
 * Downloads one handout file over HTTP on a background task and reports status and progress
 * through a DownloadListener. start moves state to DOWNLOAD and submits the read loop through
 * Utils.executeTask. pause and cancel only change the shared state field, which the loop checks
 * before each block and stops on. The task ends by reporting the final state or a cancel, and any
 * exception becomes FAILED unless the state was already CANCEL. The listener must be set before
 * start, since both start and the task call it without a null check.
 */
package com.solvito.tiku.chapter.download;

import android.util.Log;

import com.solvito.tiku.util.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloaderHandout {
	public final static int WAIT = 100;
	public final static int DOWNLOAD = 200;
	public final static int PAUSE = 300;
	public final static int FINISH = 400;
	public final static int FAILED = 500;
	/**
	 * Kept private, so outside code sees it only as 600 from getStatus.
	 */
	private final int CANCEL = 600;

	private File file;
	private String downloadUrl;
	private String handoutId;

	private int state;
	private int progress;

	public DownloaderHandout(File file, String downloadUrl, String handoutId) {
		this.file = file;
		this.downloadUrl = downloadUrl;
		this.handoutId = handoutId;
		this.state = WAIT;
	}

	public void start() {
		this.state = DOWNLOAD;
		downloadListener.handleStatus(handoutId, state);
		Utils.executeTask(new DownloadFileRunnable());
	}

	public void resume() {

	}

	public void pause() {
		state = PAUSE;
	}

	public void cancel() {
		state = CANCEL;
	}

	public int getStatus() {
		return state;
	}

	private DownloadListener downloadListener = null;

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	/**
	 * handleStatus, handleProcess and handleCancel receive the handoutId given to the constructor.
	 */
	interface DownloadListener {
		void handleStatus(String videoId, int status);

		void handleProcess(long pos, long size, String vid);

		void handleException(Exception e, int progressStatus);
		
		void handleCancel(String vid);
	}

	/**
	 * 下载文件的任务
	 */
	class DownloadFileRunnable implements Runnable {
		@Override
		public void run() {
			HttpURLConnection httpConnection = null;
			RandomAccessFile oSavedFile = null;
			InputStream input = null;
			try {
				URL url = new URL(downloadUrl);
				httpConnection = (HttpURLConnection) url
						.openConnection();
				// Asks for an uncompressed body so getContentLength counts the same bytes the loop
				// reads and writes.
				httpConnection.setRequestProperty("Accept-Encoding", "identity");
				httpConnection.connect();

				int nStartPos = 0;
				int nEndPos = 0;

				// getContentLength returns -1 when the server sends no length; then the stream is
				// read to its end.
				nEndPos = httpConnection.getContentLength();

				// Opened at position 0 and never moved, so bytes are written from the start of the
				// file.
				oSavedFile = new RandomAccessFile(file, "rw");
				Log.v("DownloaderHandout","file = "+ file.getAbsolutePath()+",nEndPos ::" + nEndPos);
				input = httpConnection.getInputStream();
				byte[] b = new byte[1024];
				int nRead;
				// Reads up to 1024 bytes per pass; the length test stops the loop once nStartPos
				// reaches a known nEndPos.
				while ((nRead = input.read(b, 0, 1024)) > 0 && (nEndPos < 0 || nStartPos < nEndPos)) {
					Log.v("DownloaderHandout", "nRead" + nRead);
					if (state != DOWNLOAD)
						break;

					oSavedFile.write(b, 0, nRead);
					nStartPos += nRead;

					// Percent of a known length, e.g. 512 of 2048 bytes gives 25.
					progress = (int) (nStartPos * 100 / (nEndPos * 1.0));
					Log.v("DownloaderHandout", "nStartPos = "+ nStartPos+ " progress = "+ nStartPos * 100/ (nEndPos * 1.0) + ",progress = " +progress);
					downloadListener.handleProcess(nStartPos, nEndPos , handoutId);
				}
				httpConnection.disconnect();

				// A full read marks FINISH even if pause or cancel came after the last block. Without
				// a length the read is full when the stream ended while still downloading.
				if (nEndPos >= 0 ? nStartPos >= nEndPos : state == DOWNLOAD)
					state = FINISH;
				if (state == CANCEL)
					downloadListener.handleCancel(handoutId);
				else
					downloadListener.handleStatus(handoutId, state);
			} catch (Exception e) {
				e.printStackTrace();
				// If the state was already CANCEL, the exception is reported as a cancel rather
				// than a failure.
				if(state != CANCEL){
					state = FAILED;
					downloadListener.handleException(e, state);
				}else{
					downloadListener.handleCancel(handoutId);
				}
			} finally {
				// Runs on every path, so the stream and file are closed even after an exception.
				closeQuietly(input);
				closeQuietly(oSavedFile);
				if (httpConnection != null)
					httpConnection.disconnect();
			}
		}

		/**
		 * Close errors are only logged, so one failing close cannot skip the remaining cleanup in
		 * the finally block.
		 */
		private void closeQuietly(Closeable closeable) {
			if (closeable == null)
				return;
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
