// Stand-in (stubs/sdk) for the CC video (bokecc) SDK: only what the app calls; see the class comment.
package com.bokecc.sdk.mobile.download;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.exception.DreamwinException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the CC video (bokecc) SDK: downloads one video into the file it is given. There
 * is no CC server (the account is not used): the "video" is a small generated body of LENGTH
 * bytes, written in chunks by a background thread. Status (getStatus): 100 waiting, 200
 * downloading, 300 paused, 400 finished. start writes from the beginning, pause stops at the
 * current byte, resume goes on from the file's length, cancel stops and goes back to 100. The
 * listener hears, on the main thread, handleStatus on each change, handleProcess(done, LENGTH)
 * per chunk, handleCancel after cancel, and handleException(FILE_ERROR, 300) when the file
 * cannot be written (it stays paused there).
 */
public class Downloader {
	public static final int LENGTH = 64 * 1024;
	private static final int CHUNK = 4 * 1024;

	private File file;
	private String videoId;
	private DownloadListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	private volatile int status = 100;
	private Worker worker;

	public Downloader(File file, String videoId, String userId, String apiKey) {
		this.file = file;
		this.videoId = videoId;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	public int getStatus() {
		return status;
	}

	public void start() {
		run(false);
	}

	public void resume() {
		if (status == 300) {
			run(true);
		}
	}

	public void pause() {
		if (status == 200) {
			halt();
			setStatus(300);
		}
	}

	public void cancel() {
		halt();
		status = 100;
		tell(new Runnable() {
			@Override
			public void run() {
				listener.handleCancel(videoId);
			}
		});
	}

	private void run(boolean append) {
		halt();
		setStatus(200);
		worker = new Worker(append);
		worker.start();
	}

	private void halt() {
		if (worker != null) {
			worker.cancelled = true;
			worker = null;
		}
	}

	private void setStatus(final int newStatus) {
		status = newStatus;
		tell(new Runnable() {
			@Override
			public void run() {
				listener.handleStatus(videoId, newStatus);
			}
		});
	}

	private void tell(final Runnable r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					r.run();
				}
			}
		});
	}

	private class Worker extends Thread {
		boolean append;
		volatile boolean cancelled;

		Worker(boolean append) {
			this.append = append;
		}

		/** Runs r on the main thread while this is still the running download. */
		private void report(final Runnable r) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (worker == Worker.this) {
						r.run();
					}
				}
			});
		}

		@Override
		public void run() {
			byte[] line = ("CC video stand-in " + videoId + "\n").getBytes();
			FileOutputStream out = null;
			try {
				long done = append ? Math.min(file.length(), LENGTH) : 0;
				out = new FileOutputStream(file, done > 0);
				while (done < LENGTH) {
					Thread.sleep(50);
					if (cancelled) {
						return;
					}
					int n = (int) Math.min(CHUNK, LENGTH - done);
					byte[] chunk = new byte[n];
					for (int i = 0; i < n; i++) {
						chunk[i] = line[(int) ((done + i) % line.length)];
					}
					out.write(chunk);
					done += n;
					final long now = done;
					report(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.handleProcess(now, LENGTH, videoId);
							}
						}
					});
				}
				out.close();
				out = null;
				report(new Runnable() {
					@Override
					public void run() {
						worker = null;
						setStatus(400);
					}
				});
			} catch (IOException e) {
				final DreamwinException error = new DreamwinException(
						DreamwinException.ErrorCode.FILE_ERROR, e.getMessage());
				report(new Runnable() {
					@Override
					public void run() {
						worker = null;
						status = 300;
						if (listener != null) {
							listener.handleException(error, 300);
						}
					}
				});
			} catch (InterruptedException e) {
				// nothing here interrupts it; it would end like a pause
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// nothing left to do with it
					}
				}
			}
		}
	}
}
