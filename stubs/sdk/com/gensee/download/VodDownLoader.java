// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Gensee SDK: downloads recordings by vod id, one at a time, into
 * &lt;dir&gt;/&lt;vodId&gt;.vod (dir: the path given to instance, else /sdcard/GSVod). There is no
 * Gensee server: a "download" writes a small generated file (LENGTH bytes) in a background thread.
 * The listener hears, on the main thread: onDLPrepare, onDLStart, onDLPosition(percent) per
 * chunk, then onDLFinish(id, path), or onDLStop after stop, or onDLError(id, 3) when the file
 * cannot be written. download answers 0 (queued), 1 (already queued, running or done), 3 (no
 * storage) or 5 (no id). The download list lives as long as the process; after release, what
 * was running or waiting stays WAIT, for the next instance to start again.
 */
public class VodDownLoader {

	public interface OnDownloadListener {
		void onDLFinish(String downLoadId, String localPath);

		void onDLPosition(String downLoadId, int percent);

		void onDLPrepare(String downLoadId);

		void onDLStart(String downLoadId);

		void onDLStop(String downLoadId);

		void onDLError(String downLoadId, int errorCode);
	}

	public static final int LENGTH = 64 * 1024;
	private static final int CHUNK = 4 * 1024;

	private static final List<VodDownLoadEntity> list = new ArrayList<VodDownLoadEntity>();
	private static VodDownLoader ins;

	private Handler handler = new Handler(Looper.getMainLooper());
	private OnDownloadListener listener;
	private File dir;
	private boolean autoNext;
	private List<String> queue = new ArrayList<String>();
	private Worker worker;

	private VodDownLoader(String dirPath) {
		dir = dirPath != null ? new File(dirPath)
				: new File(Environment.getExternalStorageDirectory(), "GSVod");
	}

	public static VodDownLoader instance(Context context, OnDownloadListener listener, String dirPath) {
		if (ins == null) {
			ins = new VodDownLoader(dirPath);
		}
		ins.listener = listener;
		return ins;
	}

	/** Whether the next waiting recording starts when one finishes, stops or fails. */
	public void setAutoDownloadNext(boolean autoNext) {
		this.autoNext = autoNext;
	}

	public List<VodDownLoadEntity> getDownloadList() {
		return new ArrayList<VodDownLoadEntity>(list);
	}

	public int download(String vodId) {
		if (vodId == null || vodId.length() == 0) {
			return 5;
		}
		VodDownLoadEntity e = find(vodId);
		if (e != null && (queue.contains(vodId) || (worker != null && worker.entity == e)
				|| e.nStatus == VodDownLoadStatus.FINISH.getStatus())) {
			return 1;
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return 3;
		}
		if (e == null) {
			e = new VodDownLoadEntity(vodId);
			list.add(e);
		}
		e.nStatus = VodDownLoadStatus.WAIT.getStatus();
		queue.add(vodId);
		next();
		return 0;
	}

	public void stop(final String vodId) {
		VodDownLoadEntity e = find(vodId);
		if (e == null) {
			return;
		}
		if (worker != null && worker.entity == e) {
			worker.cancelled = true;
			worker = null;
		} else if (!queue.remove(vodId)) {
			return;
		}
		e.nStatus = VodDownLoadStatus.STOP.getStatus();
		tell(new Runnable() {
			@Override
			public void run() {
				listener.onDLStop(vodId);
			}
		});
		if (autoNext) {
			next();
		}
	}

	public void delete(List<String> vodIds) {
		for (String vodId : vodIds) {
			VodDownLoadEntity e = find(vodId);
			if (e == null) {
				continue;
			}
			if (worker != null && worker.entity == e) {
				worker.cancelled = true;
				worker = null;
			}
			queue.remove(vodId);
			list.remove(e);
			new File(dir, vodId + ".vod").delete();
		}
		if (autoNext) {
			next();
		}
	}

	public void release() {
		if (worker != null) {
			worker.cancelled = true;
			worker.entity.nStatus = VodDownLoadStatus.WAIT.getStatus();
			worker = null;
		}
		queue.clear();
		listener = null;
		ins = null;
	}

	private void next() {
		if (worker != null || queue.isEmpty()) {
			return;
		}
		final VodDownLoadEntity e = find(queue.remove(0));
		e.nStatus = VodDownLoadStatus.BEGIN.getStatus();
		e.nPercent = 0;
		e.nLength = LENGTH;
		worker = new Worker(e, new File(dir, e.downLoadId + ".vod"));
		tell(new Runnable() {
			@Override
			public void run() {
				listener.onDLPrepare(e.downLoadId);
			}
		});
		worker.start();
	}

	private VodDownLoadEntity find(String vodId) {
		for (VodDownLoadEntity e : list) {
			if (e.downLoadId.equals(vodId)) {
				return e;
			}
		}
		return null;
	}

	/** Runs r on the main thread if a listener is still there. */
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
		VodDownLoadEntity entity;
		File file;
		volatile boolean cancelled;

		Worker(VodDownLoadEntity entity, File file) {
			this.entity = entity;
			this.file = file;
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
			final String id = entity.downLoadId;
			report(new Runnable() {
				@Override
				public void run() {
					entity.nStatus = VodDownLoadStatus.START.getStatus();
					if (listener != null) {
						listener.onDLStart(id);
					}
				}
			});
			byte[] chunk = new byte[CHUNK];
			byte[] line = ("Gensee VOD stand-in recording " + id + "\n").getBytes();
			for (int i = 0; i < CHUNK; i++) {
				chunk[i] = line[i % line.length];
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				for (int done = 0; done < LENGTH;) {
					Thread.sleep(50);
					if (cancelled) {
						return;
					}
					out.write(chunk);
					done += CHUNK;
					final int percent = (int) (done * 100L / LENGTH);
					report(new Runnable() {
						@Override
						public void run() {
							entity.nPercent = percent;
							if (listener != null) {
								listener.onDLPosition(id, percent);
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
						entity.nStatus = VodDownLoadStatus.FINISH.getStatus();
						if (listener != null) {
							listener.onDLFinish(id, file.getAbsolutePath());
						}
						if (autoNext) {
							next();
						}
					}
				});
			} catch (IOException e) {
				report(new Runnable() {
					@Override
					public void run() {
						worker = null;
						entity.nStatus = VodDownLoadStatus.FAILED.getStatus();
						if (listener != null) {
							listener.onDLError(id, 3);
						}
						if (autoNext) {
							next();
						}
					}
				});
			} catch (InterruptedException e) {
				// nothing here interrupts it; it would end like a stop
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
