/*
 * Downloads handouts one at a time with DownloaderHandout and shows no notification.
 * onStartCommand reads handoutId and downloadUrl from the intent and starts a download only when
 * none exists. Listener callbacks keep progress as kilobyte text, write each status into the
 * matching DataSetHandout entry and broadcast it. After status 400 or an exception, StartNextTask
 * takes the application's priority handout or the first entry with status 100, and stops the
 * service when none is left.
 */
package com.solvito.tiku.chapter.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.chapter.util.ParamsUtil;

import java.io.File;
import java.util.List;

public class DownloadHandoutService extends Service {

    private final String TAG = "com.solvito.tiku.chapter.download.DownloadHandoutService";

    private File file;
    private String handoutId, downloadUrl;
    private DownloaderHandout downloader;
    private int progress;
    private String progressText;
    private boolean stop = true;
    private DownloadBinder binder = new DownloadBinder();

    public class DownloadBinder extends Binder {  		
    		   
    	public String getDownloadUrl() {
    		return downloadUrl;
    	}
    	
    	public String getHandoutId() {
    	    return handoutId;
    	}

    	public int getProgress() {
		    return progress;
		}
    	
    	public String getProgressText() {
    		return progressText;
    	}
    	
    	public boolean isStop() {
    		return stop;
    	}
    	
    	public void pause() {
    		if (downloader != null) {
    			downloader.pause();
    		}
    	}
    	
    	/**
    	 * Unlike the video binder, this always calls start(), whatever the current status is.
    	 */
    	public void download() {
    		if (downloader != null) {
    			downloader.start();
    		}
    	}
    	
    	public void cancel() {
    		if (downloader != null) {
    			downloader.cancel();
    		}
    	}
    	
    	public int getDownloadStatus() {
    		return (downloader == null) ? 100 : downloader.getStatus();
    	}
    	
    	public void resetDowloadService() {
    		stopSelf();
    		resetDownloadService();
    	}
    }    
    
    @Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

    /**
     * Clears only progress state and the downloader; handoutId, downloadUrl and file keep their
     * old values until a new task assigns them.
     */
    public void resetDownloadService() {
        progress = 0;
        progressText = null;
        downloader = null;
        stop = true;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
        	Log.i(TAG, "intent is null.");
        	return 1;
        }
        
        if (downloader != null) {
        	Log.i(TAG, "downloader exists.");
        	return 1;
        }
        
        if (binder.getDownloadStatus() == 200) {
            Log.i(TAG, "downloader Downloading.");
            return 1;
        }

        // Both extras are read before either is checked; a missing one leaves the service idle
        // with no downloader.
        handoutId = intent.getStringExtra("handoutId");
        downloadUrl = intent.getStringExtra("downloadUrl");
        if (handoutId == null) {
        	Log.i(TAG, "handoutId is null");
        	return 1;
        }
        
        if (downloadUrl == null) {
            Log.i(TAG, "downloadUrl is null");
            return 1;
        }

        file = MediaUtil.createHandoutFile(handoutId);
        if (file == null) {
        	Log.i(TAG, "File is null");
        	return 1;
        }
        Log.v("DownloadHandoutService","file.path = "+file.getAbsolutePath()+" ,downloadUrl = "+downloadUrl);

        downloader = new DownloaderHandout(file, downloadUrl, handoutId);
        downloader.setDownloadListener(downloadListener);
        // stop must be false before callbacks arrive, or handleProcess discards them.
        stop = false;
        downloader.start();

		return super.onStartCommand(intent, flags, startId);
	}
	
	private DownloaderHandout.DownloadListener downloadListener = new DownloaderHandout.DownloadListener() {
        
        @Override
        public void handleStatus(String videoId, int status) {     	    
	    Intent intent = new Intent("handout.service.downloading");
		intent.putExtra("status", status);
		intent.putExtra("videoId", videoId);
		Log.v("DownloadHandoutService","handleStatus--- status= "+status);
        updateDownloadInfoByStatus(status);
        switch (status) {
        case 200:
            sendBroadcast(intent);
            Log.i(TAG, "download");
            break;
        case 400:
            sendBroadcast(new Intent("handout.service.downloaded"));
			sendBroadcast(intent);
			StartNextTask();
            Log.i(TAG, "download finished.");
            break;
        case 300:
            Log.i(TAG, "pause");
            break;
        }
    }
    
	@Override
        public void handleProcess(long start, long end, String handoutId) {
    	    if (!stop) {
    	        progress = (int) (((double) start / end) * 100);
                if (progress <= 100) {
                    progressText = ParamsUtil.byteToKb(start).concat(" K / ").concat(ParamsUtil.byteToKb(end).concat(" K"));
                }  
                Log.v("handleProcess","start = "+start+",end = "+end+",progress = "+progress +",progressText = "+progressText);  
    	    }
        }

        @Override
        public void handleException(Exception e, int status) {
            Log.i("DownloadHandoutService", e.toString() + " : " + handoutId);

            Intent intent = new Intent("handout.service.downloading");
            intent.putExtra("status", status);
            sendBroadcast(intent);
            
            updateDownloadInfoByStatus(status);
            StartNextTask();
        }

        @Override
        public void handleCancel(String handoutId) {
            Log.i(TAG, "cancle download, videoId: " + handoutId);
        }
    
	};

	/**
	 * Writes progress into the entry without checking which handout reported it, and calls
	 * saveData only when ExamApplication.bActivityIsAction is false, whatever the status.
	 */
	protected void updateDownloadInfoByStatus(int status) {
		DownloadInfo downloadInfo = DataSetHandout.getDownloadInfo(handoutId);

		if (downloadInfo != null) {
			downloadInfo.setStatus(status);
			if (progress > 0) {
				downloadInfo.setProgress(progress);
			}
			if (progressText != null) {
				downloadInfo.setProgressText(progressText);
			}
			DataSetHandout.updateDownloadInfo(downloadInfo);
			if (!ExamApplication.bActivityIsAction) {
				DataSetHandout.saveData();
			}
			Intent intent = new Intent("chapter.chapter.start");
			intent.putExtra("flag",1);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * If the file cannot be created, the service is left running but idle, with stop true and
	 * downloader null.
	 */
	protected void StartNextTask() {
		DownloadInfo downloadInfo =getNextDownloadId();
		if(downloadInfo==null){
			Log.v("DownloadHandoutService", "无任务下载");
			binder.resetDowloadService();
		}else{
		resetDownloadService();

		Log.v("DownloadHandoutService", "downlaod ：："+downloadInfo.getHandoutId());
		handoutId = downloadInfo.getHandoutId();
		downloadUrl = downloadInfo.getHandoutURL();

		file = MediaUtil.createHandoutFile(handoutId);
		if (file == null) {
			Log.v("DownloadHandoutService", "无创建文件");
		} else {
			Log.v("DownloadHandoutService", "file.path = " + file.getAbsolutePath());
			downloader = new DownloaderHandout(file, downloadUrl, handoutId);
			downloader.setDownloadListener(downloadListener);
			stop = false;
			downloader.start();
		}

		}	
	}
	/**
	 * The priority handout is returned once and then cleared; otherwise the first entry with
	 * status 100 is returned, else null.
	 */
	private DownloadInfo getNextDownloadId() {
		List<DownloadInfo> downloadInfos = DataSetHandout.getDownloadInfos();
		if (downloadInfos != null && !downloadInfos.isEmpty()) {
			DownloadInfo getDownloaded = null;
			if (ExamApplication.getHandoutPriorityDownload() == null) {
				for (int i = 0; i < downloadInfos.size(); i++) {
					DownloadInfo downloadInfo = downloadInfos.get(i);
					if (downloadInfo.getStatus() == 100) {
						return downloadInfo;
					}
				}
				return getDownloaded;
			} else {
				getDownloaded = ExamApplication.getHandoutPriorityDownload();
				Log.v("DownloadedHandoutService", "getHandoutPriorityDownload() = " + ExamApplication.getHandoutPriorityDownload());
				ExamApplication.setHandoutPriorityDownload(null);
				return getDownloaded;
			}
		}
		return null;
	}
	
}
