/*
 * Downloads recorded sessions in the background through VodDownLoader and keeps each download's
 * database row in step with its state. On creation it restarts entries whose status is START,
 * BEGIN, WAIT or DENY. It then listens for broadcasts that add, delete, begin or stop downloads or
 * ask for the list. Each downloader callback writes the new status through DatabaseUtil and then
 * calls notifyData, which copies the downloader's whole list into VodDownEntity objects and
 * broadcasts it with a rising counter. Binding is not supported.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.Toast;

import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.vod.VodDownEntity;
import com.gensee.download.VodDownLoadEntity;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.download.VodDownLoader;
import com.gensee.utils.GenseeLog;
import com.solvito.tiku.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveDownloadService extends Service  implements
		VodDownLoader.OnDownloadListener{
	private static final String TAG = "DownloadService";
	private static final int DURTIME = 2000;
	private VodDownLoader mVodDownLoader;
	private LiveReceiver receiver;
	private IntentFilter filter;
	
	private DatabaseUtil baseUtil;
	
	/**
	 * Set only in onDLPrepare, so it holds the id of the download that most recently entered the
	 * prepare stage.
	 */
	private String currentVodId;
	/**
	 * Static, so the counter keeps rising across service instances in the same process and every
	 * list broadcast gets the next number.
	 */
	private static int index=0;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		baseUtil=new DatabaseUtil(this);

		// The service passes itself as both context and listener, so all downloader callbacks
		// arrive in the onDL methods below.
		mVodDownLoader = VodDownLoader.instance(this, this, null);
		mVodDownLoader.setAutoDownloadNext(true);
		
		// Resume downloads that were still pending or running
		List<VodDownLoadEntity> downloadList = mVodDownLoader.getDownloadList();
		for(int i=0;i<downloadList.size();i++){
			// Only entries that were started, beginning, waiting or denied are requeued; finished,
			// stopped and failed entries are left alone.
			if(downloadList.get(i).getnStatus()==VodDownLoadStatus.START.getStatus()||downloadList.get(i).getnStatus()==VodDownLoadStatus.BEGIN.getStatus()||downloadList.get(i).getnStatus()==VodDownLoadStatus.WAIT.getStatus()||downloadList.get(i).getnStatus()==VodDownLoadStatus.DENY.getStatus()){
				mVodDownLoader.download(downloadList.get(i).getDownLoadId());
			}
		}

		receiver = new LiveReceiver();		
		filter=new IntentFilter();
		filter.addAction("com.solvito.tiku.live.vod.add");
		filter.addAction("com.solvito.tiku.live.vod.delete");
		filter.addAction("com.solvito.tiku.live.vod.begin");
		filter.addAction("com.solvito.tiku.live.vod.stop");
		filter.addAction("com.solvito.tiku.live.vod.notifylist.service");
		Utils.registerOwnReceiver(this, receiver, filter);
	}
	
	@Override
	public void onDLFinish(String downLoadId, String localPath) {
		GenseeLog.i(TAG, "onDLFinish downLoadId = " + downLoadId);
		LiveVod basebean = baseUtil.queryByVodId(downLoadId);
		// Statuses are stored as text, so the library's numeric FINISH code is turned into a
		// string by appending "".
		basebean.status = VodDownLoadStatus.FINISH.getStatus()+"";
		basebean.localPath = localPath;

		baseUtil.UpdateVodId(basebean,downLoadId);
		notifyData(5);
	}
	@Override
	public void onDLPosition(String downLoadId, int percent) {
		// Progress is not written to the database; the new percent reaches listeners through the
		// list snapshot that notifyData reads from the downloader.
		notifyData(6);
	}
	@Override
	public void onDLPrepare(String downLoadId) {
		GenseeLog.i(TAG, "onDLPrepare downLoadId = " + downLoadId);
		currentVodId = downLoadId;
		LiveVod basebean = baseUtil.queryByVodId(downLoadId);
		// The prepare stage is recorded as the literal "100" rather than a library status code.
		basebean.status = "100";
		baseUtil.UpdateVodId(basebean, downLoadId);
		notifyData(7);
	}
	@Override
	public void onDLStart(String downLoadId) {
		GenseeLog.i(TAG, "onDLStart downLoadId = " + downLoadId);
		LiveVod basebean = baseUtil.queryByVodId(downLoadId);
		basebean.status = VodDownLoadStatus.START.getStatus()+"";
		baseUtil.UpdateVodId(basebean,downLoadId);
		notifyData(8);
	}
	@Override
	public void onDLStop(String downLoadId) {
		LiveVod basebean = baseUtil.queryByVodId(downLoadId);
		// The stop is recorded and broadcast only when the stored status is not empty.
		if(!"".equals(basebean.status)){
			basebean.status = VodDownLoadStatus.STOP.getStatus()+"";
			baseUtil.UpdateVodId(basebean,downLoadId);
			notifyData(9);
		}
	}
	@Override
	public void onDLError(String downLoadId, int errorCode) {
		LiveVod basebean = baseUtil.queryByVodId(downLoadId);
		basebean.status = VodDownLoadStatus.FAILED.getStatus()+"";
		baseUtil.UpdateVodId(basebean,downLoadId);
		notifyData(10);
	}
	
	@Override
	public void onDestroy() {
		// The receiver is removed before the downloader is released, so no broadcast can reach a
		// released downloader.
		unregisterReceiver(receiver);
		mVodDownLoader.release();
		mVodDownLoader = null;
		super.onDestroy();
	}
	
	private void download(String vodId) {
		mVodDownLoader.setAutoDownloadNext(true);
		// Locks on the service while the download is queued, and the returned code chooses the
		// toast. Code 1 means already queued, 3 a storage card problem, 4 a missing target, 5 an
		// empty argument and 6 an empty download address. Any other code shows nothing.
		synchronized (this) {
			int ret = mVodDownLoader.download(vodId);
			switch (ret) {
			case 1:
				Toast.makeText(this, "录制件已在下载队列中", DURTIME).show();
				break;
			case 3:
				Toast.makeText(this, "SD卡异常", DURTIME).show();
				break;
			case 4:
				Toast.makeText(this, "目标不存在", DURTIME).show();
				break;
			case 5:
				Toast.makeText(this, "传入参数为空", DURTIME).show();
				break;
			case 6:
				Toast.makeText(this, "下载地址为空", DURTIME).show();
				break;
			default:
				break;
			}
		}
	}
	
	private void notifyData(int tag) {
		// Copies five fields of each downloader entity into a VodDownEntity, so receivers get a
		// snapshot rather than the library's objects. The result is an ArrayList, which makes the
		// cast to Serializable hold.
		List<VodDownLoadEntity> downloadList = mVodDownLoader.getDownloadList();
		List<VodDownEntity> downlist=new ArrayList<VodDownEntity>();
		for(int i=0;i<downloadList.size();i++){
			VodDownEntity ve=new VodDownEntity();
			ve.getnStatus = downloadList.get(i).getnStatus();
			ve.getVodSubject = downloadList.get(i).getVodSubject();
			ve.getnPercent = downloadList.get(i).getnPercent();
			ve.getDownloadId = downloadList.get(i).getDownLoadId();
			ve.getnLength = downloadList.get(i).getnLength();
			
			downlist.add(ve);
		}
		
		Intent intent=new Intent("com.solvito.tiku.live.vod.notifyZCYYlist");
		intent.putExtra("vodentity", (Serializable) downlist);
		// Post-increment, so the first broadcast carries 0, the next 1, and so on, letting
		// receivers order the snapshots.
		intent.putExtra("index", index++);
		sendBroadcast(intent);
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
	    return null;
	}
	
	protected class LiveReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("com.solvito.tiku.live.vod.add".equals(action)){
				String vodId=intent.getStringExtra("vodId");
				// Adding goes through download(), which reports the return code by toast; the
				// begin action calls the downloader directly and only rebroadcasts the list.
				download(vodId);
			}else if("com.solvito.tiku.live.vod.delete".equals(action)){
				// Deletion takes a list of download ids from the "vodlist" extra.
				mVodDownLoader.delete(intent.getStringArrayListExtra("vodlist"));
				notifyData(1);
			}else if("com.solvito.tiku.live.vod.begin".equals(action)){
				mVodDownLoader.download(intent.getStringExtra("vodId"));
				notifyData(2);
			}else if("com.solvito.tiku.live.vod.stop".equals(action)){
				mVodDownLoader.stop(intent.getStringExtra("vodId"));
				notifyData(3);
			}else if("com.solvito.tiku.live.vod.notifylist.service".equals(action)){
				notifyData(4);
			}
		}
	}

}
