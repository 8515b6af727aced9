/*
 * Runs one video download at a time through the SDK Downloader and exposes its state and controls
 * to bound clients through DownloadBinder. onStartCommand starts the first download only when no
 * downloader exists. Each listener status callback writes the status and progress into the
 * matching DataSetVadio entry and broadcasts it. When a download reports status 400, the
 * notification switches to a finished message and StartNextTask picks the next entry: the
 * application's priority item first, otherwise the first entry with status 100.
 * resetDownloadService clears progress, text and downloader and sets stop, before a new downloader
 * is assigned.
 */
package com.solvito.tiku.chapter.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.bokecc.sdk.mobile.download.DownloadListener;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.chapter.util.ParamsUtil;

import java.io.File;
import java.util.List;

public class DownloadChapterService extends Service {
    private final int NOTIFY_ID = 10;
    private final String TAG = "com.bokecc.sdk.mobile.demo.download.DownloadService";
    /**
     * videoIdHandProgress holds the id last reported by handleProcess. updateDownloadInfoByStatus
     * copies progress into the store only while it equals videoId, so one video's progress is not
     * written onto another video's entry.
     */
    private String videoId,videoIdHandProgress = "";
    private File file;
    private Downloader downloader;
    private int progress;
    private String progressText;

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Starts true and is set false once a downloader has been started; handleProcess ignores every
     * callback while it is true.
     */
    private boolean stop = true;
    private DownloadBinder binder = new DownloadBinder();

	/**
	 * One intent is reused for every progress broadcast; its Downloading and Progress extras are
	 * overwritten on each callback.
	 */
	private Intent chapterIntent = new Intent("com.solvito.kuaiji.tiku.chapter.folder.notifyKJCYlist");

    public class DownloadBinder extends Binder {  		
    		   
    	public String getVideoId() {
    		return videoId;
    	}

		public String getHandVideoIdProgess() {
			return videoIdHandProgress;
		}
    	public int getProgress() {
		    return progress;
		}
		public void setProgress(int progressNext) {
		    progress = progressNext;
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
    	 * Calls start for a downloader with status 100 and resume or start for status 300; any
    	 * other status is left untouched.
    	 */
    	public void download() {
    		if (downloader != null) {
    			if (downloader.getStatus() == 100) {
    				downloader.start();
    			}
    			if (downloader.getStatus() == 300) {
					DownloadInfo downloadInfo = DataSetVadio.getDownloadInfo(videoId);
					// Five hours is 5*60*60*1000 = 18,000,000 ms, so an entry created six hours
					// earlier (21,600,000 ms) is started again, while an entry missing from
					// DataSetVadio is always resumed.
					long currentTime=System.currentTimeMillis();
					// entries older than five hours are restarted instead of resumed
					if(downloadInfo != null && (currentTime - downloadInfo.getCreateTime() )> (5* 60) * 60 * 1000){
						downloader.start();
					}else{
						downloader.resume();
					}
    			}
    		}
    	}
    	
    	public void cancel() {
    		if (downloader != null) {
    			downloader.cancel();
				Log.v("DownloadChapterService","downloader.cancel()");
    		}
    	}
    	
    	/**
    	 * Reports 100 when no downloader exists, the same value getNextDownloadId looks for in
    	 * queued entries.
    	 */
    	public int getDownloadStatus() {
    		return (downloader == null) ? 100 : downloader.getStatus();
    	}
    	
    	/**
    	 * stopSelf only requests the stop, so the fields are still cleared afterwards within this
    	 * same call.
    	 */
    	public void resetDowloadService() {
    		stopSelf();
    		resetDownloadService();
    	}
    }    
    
    @Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}

	/**
	 * Every early exit returns 1, which is START_STICKY. A start while a downloader exists is
	 * ignored, so later videos are only started from StartNextTask.
	 */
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

        videoId = intent.getStringExtra("videoId");
        if (videoId == null) {
        	Log.i(TAG, "videoId is null");
        	return 1;
        }

        file = MediaUtil.createVadioFile(videoId);
        if (file == null) {
        	Log.i(TAG, "File is null");
        	return 1;
        }
        Log.v("DownloadChapterService","file.path = "+file.getAbsolutePath());

        downloader = new Downloader(file, videoId, "YOUR_USER_ID", "YOUR_API_KEY");
        downloader.setDownloadListener(downloadListener);
        downloader.start();

        // This first broadcast carries status 100 before any listener callback has arrived.
        Intent intentStatus = new Intent("chapter.service.downloading");
        intentStatus.putExtra("status", 100);
        intentStatus.putExtra("videoId", videoId);
        sendBroadcast(intentStatus);
        
        setUpNotification();
		// stop is cleared only after the notification exists, because handleProcess reads
		// notification.contentView once stop is false.
		stop = false;
		Log.i(TAG, "Start download service");

		return super.onStartCommand(intent, flags, startId);
	}
	
	   @Override
	    public void onTaskRemoved(Intent rootIntent) {
	        if (downloader != null) {
	            downloader.cancel();
	            resetDownloadService();
	        }
	        notificationManager.cancel(NOTIFY_ID);
	        super.onTaskRemoved(rootIntent);
	    }
	    /**
	     * Builds the progress notification from a custom layout showing the video id; assigning
	     * FLAG_ONGOING_EVENT replaces all flags, so the auto-cancel set on the builder no longer
	     * applies.
	     */
	    private void setUpNotification() {
	        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
	        contentView.setTextViewText(R.id.fileName, videoId);
	        Notification.Builder builder = new Notification.Builder(this.getApplicationContext())
	                .setContentTitle("开始下载").setContent(contentView)
	                .setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis())
	                .setAutoCancel(true);
	        notification = builder.getNotification();
	        notification.flags = Notification.FLAG_ONGOING_EVENT;
	        notificationManager.notify(NOTIFY_ID, notification);
		}

		private DownloadListener downloadListener = new DownloadListener() {
	        
	        @Override
	        public void handleStatus(String videoId, int status) {     	    
		    Intent intent = new Intent("chapter.service.downloading");
			intent.putExtra("status", status);
			intent.putExtra("videoId", videoId);
			Log.v("DownloadChapterService","handleStatus--- status= "+status);
			updateDownloadInfoByStatus(status);
	        switch (status) {
	        case 200:
                sendBroadcast(intent);
                Log.i(TAG, "download");
	            break;
	        case 400:
	            notification.flags = Notification.FLAG_AUTO_CANCEL;
	            // With the content view removed, setLatestEventInfo shows plain text and
	            // handleProcess skips any further progress updates on this notification.
	            notification.contentView = null;
	            notification.setLatestEventInfo(getApplicationContext(), "下载完成", "文件已下载完毕", null);
	            notificationManager.notify(NOTIFY_ID, notification);
				sendBroadcast(new Intent("chapter.service.downloaded"));
				sendBroadcast(new Intent("com.solvito.kuaiji.tiku.chapter.folder.notifyKJCYlist"));
				sendBroadcast(intent);
				// StartNextTask replaces videoId and downloader, so it runs only after the
				// broadcasts about the finished video.
				StartNextTask();
	            Log.i(TAG, "download finished.");
	            break;
	        case 300:
	            Log.i(TAG, "pause");
	            break;
	        }
	        }
		// With no entry left, the service is stopped; otherwise state is cleared and a downloader
		// is started for the chosen entry. If the file cannot be created, downloader stays null
		// and stop stays true, so nothing more downloads until onStartCommand runs again.
		protected void StartNextTask() {
			DownloadInfo downloadInfo =getNextDownloadId();
			if(downloadInfo==null){
				Log.v("DownloadChapterService", "无任务下载");
				binder.resetDowloadService();
			}else{
				Log.v("handleProcess","handleProcess--- progress= "+"StartNextTask");
				resetDownloadService();
			videoId = downloadInfo.getVideoId();
			file = MediaUtil.createVadioFile(videoId);
			if (file == null) {
				Log.v("DownloadChapterService", "无创建文件");
			} else {
				Log.v("DownloadChapterService", "file.path = " + file.getAbsolutePath());
				downloader = new Downloader(file, videoId, "YOUR_USER_ID", "YOUR_API_KEY");
				stop = false;
				downloader.setDownloadListener(downloadListener);
				downloader.start();
				setUpNotification();
			}
			
			}
		}
		@Override
	        public void handleProcess(long start, long end, String videoId) {
	    	if(!stop){
			Log.v("handleProcess","handleProcess--- progress= "+progress+" , -- videoIdProgress = "+videoId+" , 状态== "+DataSetVadio.getDownloadStateById(DownloadChapterService.this.videoId)+",binderID = "+binder.getVideoId());
	    	// Recorded so updateDownloadInfoByStatus can tell whether the current progress belongs
	    	// to the current videoId.
	    	videoIdHandProgress = videoId;
	        progress = (int) (((double) start / end) * 100);
	        if (progress <= 100) {
	            progressText = ParamsUtil.byteToM(start).concat(" M / ").concat(ParamsUtil.byteToM(end).concat(" M"));
	                if (progress % 10 == 0) {
	                    RemoteViews contentView = notification.contentView;
	                    // the finished notification drops its content view
	                    if (contentView != null) {
	                        contentView.setTextViewText(R.id.progressRate, progress + "%");
	                        contentView.setProgressBar(R.id.progress, 100, progress, false);
	                        notificationManager.notify(NOTIFY_ID, notification);
	                    }
	                }
					chapterIntent.putExtra("Downloading",true);
                chapterIntent.putExtra("Progress", progress);
                sendBroadcast(chapterIntent);
	            }
	    	}
	    
	        }

	        @Override
	        public void handleException(DreamwinException e, int status) {
	    	Log.i("Download exception", e.getErrorCode().Value() + " : " + videoId);
	    	DownloadChapterService.this.stopSelf();
			binder.resetDowloadService();
			updateDownloadInfoByStatus(status);

			Intent intent = new Intent("chapter.service.downloading");
			intent.putExtra("errorCode", e.getErrorCode().Value());
			intent.putExtra("videoId", videoId);
			sendBroadcast(intent);
            notificationManager.cancel(NOTIFY_ID);
		}

	        @Override
	        public void handleCancel(String videoId) {
	    	Log.i(TAG, "cancle download, videoId: " + videoId);
	        }
	    
	};
	/**
	 * Does nothing when no entry exists for videoId. The entry is saved with saveData when
	 * ExamApplication.bActivityIsAction is false or the status is 400; otherwise only
	 * updateDownloadInfo is called. The broadcast carries flag 0 here and 1 in the handout
	 * service.
	 */
	private void updateDownloadInfoByStatus(int status) {
		DownloadInfo downloadInfo = DataSetVadio.getDownloadInfo(videoId);

		if (downloadInfo != null) {
			downloadInfo.setStatus(status);
			Log.v("Handler","updateDownloadInfoByStatus= "+progress+" , -- videoIdProgress = "+binder.getHandVideoIdProgess()+" , 状态== "+DataSetVadio.getDownloadStateById(videoId)+",binderID = "+binder.getVideoId());
			if(binder.getHandVideoIdProgess().equals(binder.getVideoId())){
				if (progress > 0) {
					downloadInfo.setProgress(progress);
				}
				if (progressText != null){
					downloadInfo.setProgressText(progressText);
				}
			}
			DataSetVadio.updateDownloadInfo(downloadInfo);
			if (!ExamApplication.bActivityIsAction || status == 400) {
				DataSetVadio.saveData();
			}
			Intent intent = new Intent("chapter.chapter.start");
			intent.putExtra("flag",0);
			sendBroadcast(intent);
		}
	}
	/**
	 * A priority item set in ExamApplication wins and is cleared, so it is returned once;
	 * otherwise the first entry with status 100 in list order is returned, or null. A null or
	 * empty list also returns null, and the priority item is consulted only when the list has
	 * entries.
	 */
	public DownloadInfo getNextDownloadId() {
			List<DownloadInfo> downloadInfos = DataSetVadio.getDownloadInfos();
			if (downloadInfos == null) {
				Log.v("DownloadChapterService", "DownloadChapterService:: null ");
			} else if (downloadInfos.isEmpty()) {
				Log.v("DownloadChapterService", "DownloadChapterService:: isEmpty ");
			} else {
								DownloadInfo getDownload = null;

								Log.v("DownloadChapterService", "downloadInfos.size()::" + downloadInfos.size());
								if(ExamApplication.getVadioPriorityDownload() == null){

				for (int i = 0; i < downloadInfos.size(); i++) {
					DownloadInfo downloadInfo = downloadInfos.get(i);
					if (downloadInfo.getStatus() == 100) {
						return downloadInfo;
					}
				}
									return getDownload;
								} else {
									getDownload = ExamApplication.getVadioPriorityDownload();
									Log.v("DownloadedReceiver", "ExamApplication.getPriorityVideoId() = " + getDownload.getProgress() + " , VideoId = " + getDownload.getVideoId());
									ExamApplication.setVadioPriorityDownload(null);
									return getDownload;
			}
			}

		return null;
	}
	/**
	 * Leaves videoId, file and the notification untouched; callers assign the new values after
	 * calling it.
	 */
	private void resetDownloadService() {
		progress = 0;
		progressText = null;
		downloader = null;
		stop = true;
    }
}
