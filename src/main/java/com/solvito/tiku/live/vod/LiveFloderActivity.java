/*
 * Shows the downloaded lecture videos as folder rows, each with a file count and a total size,
 * plus one row for all downloads still in progress. It also shows how much disk space the video
 * folder uses. When the screen is created it starts LiveDownloadService and builds the adapter and
 * the broadcast filter. On each resume it registers LiveReceiver and, after a short delay, asks
 * for a fresh list by broadcast. Each list that arrives goes through notifyData, which groups the
 * entries using database records, sorts them, updates the disk bar and refreshes the list view.
 */
package com.solvito.tiku.live.vod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.service.LiveDownloadService;
import com.solvito.tiku.util.Utils;
import com.gensee.download.VodDownLoadStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveFloderActivity extends BaseActivity{

	private LayoutInflater inflater;
	private DatabaseUtil baseUtil;
	private LiveAdapter liveAdapter = null;
	/**
	 * Stays null until the first notifyData call, so the adapter treats null as an empty list.
	 */
	private List<FloderVodDownEntity> list;
	/**
	 * Only used to post the delayed refresh request in onResume.
	 */
	private Handler mHandler = new Handler() {
	};

	private MyPullToRefreshListView mPullToRefreshListView;
	private TextView mTvDownloadNumber;
	private TextView mDiskSpace;
	private ProgressBar mProgressBar;
	class ViewHolder {
		ColorTextView mTvName;
		TextView mTvSize;
		ProgressBar mProgress;
		TextView mTvStateName;
		ImageView mIvFloder;
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentLayout(R.layout.activity_live_floder);
		findViewById();
		initData();
		refreshDiskSpace();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with the registration in onResume, so the receiver is active only while the screen
		// is in the foreground.
		this.unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Utils.registerOwnReceiver(this, receiver, filter);
		// Sends the notifylist broadcast half a second after the receiver is registered; the list
		// itself comes back through LiveReceiver.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent i1 = new Intent(
						"com.solvito.tiku.live.vod.notifylist.service");
				sendBroadcast(i1);
			}
		}, 500);
	}

	private void findViewById() {
		mTvDownloadNumber = (TextView) findViewById(R.id.tv_download_number);
		mDiskSpace = (TextView) findViewById(R.id.disk_space);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		setTitle("下载管理");
		mPullToRefreshListView = (MyPullToRefreshListView) findViewById(R.id.list);
		// Pull-to-refresh is turned off; the list is refreshed only by broadcasts.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		inflater = getLayoutInflater();
	}
	/**
	 * 刷新存储空间
	 */
	public void refreshDiskSpace() {
		// Measures only the GSVod folder on external storage, against the free space that Utils
		// reports.
		File gsvod = new File(Environment.getExternalStorageDirectory()
				.toString() + "/GSVod/");
			long dirSize = getDirSize(gsvod);
			long sdcardAvail = Utils.getAvailSdcardDir();
			mDiskSpace.setText("已下载 "+Utils.blockSizeFormat(dirSize)+" 剩余"+Utils.blockSizeFormat(sdcardAvail)+"可用");
		long aaa = dirSize * 100;
		// Gives the share of downloaded plus free space used by downloads, as a percentage; for
		// example 1 GB downloaded with 3 GB free gives 100/4 = 25. If both are zero the result is
		// NaN, which the int cast turns into 0.
		double progressSize = aaa / ((sdcardAvail + dirSize) * 1.0);
		Log.v("SDcardDir", "progressSize = " + progressSize);
		// A share above 0 but below 1 percent is shown as 1, so a small nonzero use still shows on
		// the bar.
		if (progressSize < 1 && progressSize > 0) {
			mProgressBar.setProgress(1);
		} else {
			mProgressBar.setProgress((int) progressSize);
		}
	}

	/**
	 * Adds up file lengths by walking folders recursively. A path that does not exist, or a folder
	 * whose listing returns null, counts as 0.
	 */
	public static long getDirSize(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] children = file.listFiles();
				if (children == null) {
					return 0;
				}
				long size = 0;
				for (File f : children) {
					size += getDirSize(f);
				}
				return size;
			} else {
				long size = file.length();
				return size;
			}
		} else {
			return 0;
		}
	}
	private void initData() {
		baseUtil = new DatabaseUtil(this);
		liveAdapter = new LiveAdapter();
		mPullToRefreshListView.setAdapter(liveAdapter);
		Intent intent = new Intent(this, LiveDownloadService.class);
		// Starts the download service before the screen asks it for the list in onResume.
		startService(intent);

		// 注册广播
		receiver = new LiveReceiver();
		 filter = new IntentFilter();
		// Only the list action is accepted; notifyData handles each list that arrives with it.
		filter.addAction("com.solvito.tiku.live.vod.notifyZCYYlist");
	}

	private LiveReceiver receiver;
	private IntentFilter filter;

	public class LiveAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's entity; the click listener reads the
			// entity from list instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Reuses recycled rows through the ViewHolder kept in the view's tag, so each row is
			// inflated and looked up only once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.live_floder_item, null);
				holder = new ViewHolder();
				holder.mTvName = (ColorTextView) convertView
						.findViewById(R.id.live_name);
				holder.mTvSize = (TextView) convertView
						.findViewById(R.id.live_size);
				holder.mProgress = (ProgressBar) convertView
						.findViewById(R.id.live_progress);
				holder.mTvStateName = (TextView) convertView
						.findViewById(R.id.live_state);
				holder.mIvFloder = (ImageView) convertView.findViewById(R.id.iv_floder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FloderVodDownEntity liveVodBean = list.get(position);
			holder.mTvName.setText(liveVodBean.getVodSubject);
			holder.mTvSize.setText(Utils.blockSizeFormat(liveVodBean.getnLength));
			holder.mTvStateName.setText(liveVodBean.number+"个文件");
			// The entry with siteId "-1" is the in-progress group built by notifyData. It gets the
			// highlight colour, a visible progress bar and the downloading icon. Finished folders
			// hide the bar.
			if("-1".equals(liveVodBean.siteId)){
				holder.mTvName.setColorResource(R.attr.new_wenzi_hong);
				holder.mProgress.setVisibility(View.VISIBLE);
				holder.mProgress.setProgress(liveVodBean.getnPercent);
				holder.mIvFloder.setImageResource(R.drawable.vod_downing);
			}else{
				holder.mTvName.setColorResource(R.attr.new_wenzi_shen);
				holder.mProgress.setVisibility(View.GONE);
				holder.mIvFloder.setImageResource(R.drawable.vod_down_over);
			}
			convertView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					Intent intent2 = new Intent(LiveFloderActivity.this,LiveDownloadActivity.class);
					// Passes the folder's parent id, or "-1" for the downloading group, to
					// LiveDownloadActivity as "id".
					intent2.putExtra("id", liveVodBean.siteId);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent2);
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	protected class LiveReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if (("com.solvito.tiku.live.vod.notifyZCYYlist").equals(action)) {
				if (arg1.hasExtra("vodentity")) {
					// The sender is expected to put a serializable List of VodDownEntity under
					// "vodentity"; if the extra is missing, the broadcast is ignored.
					List<VodDownEntity> vodEntities = (List<VodDownEntity>) arg1
							.getSerializableExtra("vodentity");
					notifyData(vodEntities);
				}
			}
		}
	}

	/**
	 * Rebuilds list from scratch on every call. Entries with no database record, or with an empty
	 * status, are skipped. Finished entries are grouped by parentId, and every other entry goes
	 * into the single "-1" group. For example, two finished videos under parent P of sizes 100 and
	 * 200, plus one downloading video of size 50, give P with 2 files and 300, and "-1" with 1
	 * file and 50.
	 */
	public void notifyData(List<VodDownEntity> vodEntities) {
		List<VodDownEntity> mylist = vodEntities;
		if (list == null) {
			list = new ArrayList<FloderVodDownEntity>();
		}
		list.clear();
		for (int i = 0; i < mylist.size(); i++) {
			VodDownEntity vodDownEntity = mylist.get(i);
			LiveVod queryByVodId = baseUtil.queryByVodId(vodDownEntity.getDownloadId);
			if(queryByVodId==null || "".equals(queryByVodId.status)){
				continue;
			}
			if(vodDownEntity.getnStatus == VodDownLoadStatus.FINISH.getStatus()){
				// Lookup builds a throwaway entity from just the id, so matching depends on
				// FloderVodDownEntity's equals comparing that id.
				if(!list.contains(new FloderVodDownEntity(queryByVodId.parentId))){
					FloderVodDownEntity floder = new FloderVodDownEntity();
					floder.getVodSubject = queryByVodId.parentName;
					floder.siteId = queryByVodId.parentId;
					floder.number = 1;
					// The stored size must be a decimal number, otherwise Long.parseLong throws
					// NumberFormatException and the rebuild stops partway.
					floder.getnLength = Long.parseLong(queryByVodId.size);
					list.add(floder);
				}else{
					int indexOf = list.indexOf(new FloderVodDownEntity(queryByVodId.parentId));
					list.get(indexOf).number = list.get(indexOf).number + 1;
					list.get(indexOf).getnLength = list.get(indexOf).getnLength + Long.parseLong(queryByVodId.size);
				}
			}else{
				if(!list.contains(new FloderVodDownEntity("-1"))){
					FloderVodDownEntity floder = new FloderVodDownEntity();
					floder.getVodSubject = "正在下载";
					floder.siteId = "-1";
					floder.number = 1;
					floder.getnLength = Long.parseLong(queryByVodId.size);
					// The percent comes only from the first in-progress entry; later entries add
					// to the count and size but leave it unchanged.
					floder.getnPercent = vodDownEntity.getnPercent;
					list.add(floder);
				}else{
					int indexOf = list.indexOf(new FloderVodDownEntity("-1"));
					list.get(indexOf).number = list.get(indexOf).number + 1;
					list.get(indexOf).getnLength = list.get(indexOf).getnLength + Long.parseLong(queryByVodId.size);
				}
			}
			
		}
		// Order comes from FloderVodDownEntity's own compareTo.
		Collections.sort(list);
		refreshDiskSpace();
		liveAdapter.notifyDataSetChanged();
		// Swaps to the empty view when every entry was skipped or the broadcast list was empty.
		if (list == null || list.size() == 0) {
			findViewById(R.id.personal_empty).setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.personal_empty).setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Divides down to whole kilobytes, then shows megabytes with up to two decimals above 1024 K;
	 * for example 3145728 bytes gives 3072 K, which shows as 3M.
	 */
	public String getSize(long n) {
		long a = n / 1024;
		return a > 1024 ? new DecimalFormat("##.##").format(a / 1024.0) + "M"
				: a + "K";
	}

}
