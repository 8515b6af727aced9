/*
 * Shows downloaded chapter lessons as folders: first one "downloading" folder that gathers every
 * download whose status is not 400, then one folder per exam subject that counts that subject's
 * status-400 downloads. onCreate binds the views, registers a broadcast receiver, builds the list
 * and shows disk usage. The receiver either moves the downloading row's progress bar in place or
 * rebuilds the whole list, and then refreshes disk usage. The adapter stores each bound row's
 * ViewHolder in mHashMap under its subject id, so the receiver can reach the downloading row (key
 * "-1") without rebinding. Tapping a row opens ChapterDownloadActivity for that subject id.
 */
package com.solvito.tiku.chapter.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.ParamsUtil;
import com.solvito.tiku.info.ChapterFolderInfo;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChapterFolderManager extends BaseActivity {
	private MyPullToRefreshListView chapter_folder_list;
	private TextView mDiskSpace;
	private ProgressBar mProgressBar;
	/**
	 * Filled by getView with the subject id turned into a string as the key; the receiver reads
	 * only the "-1" entry.
	 */
	private HashMap<String, ViewHolder> mHashMap;
	private List<ChapterFolderInfo> mListChapterFolder;

	private LiveAdapter mLiveAdapter;
	private ChapterFolderReceiver chapterFolderReceiver;
	private IntentFilter filter;

	/**
	 * Stored on the aggregate downloading folder through setDownLoadState; finished subject
	 * folders get Downlaoded instead.
	 */
	private static final int Downlaoding = 273;

	private static final int Downlaoded = 546;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_folder_manager);
		// findViewbyId must run first: it creates mHashMap and finds the list view, and initData
		// then sets the adapter on that view, which can call getView.
		findViewbyId();
		initData();
		refreshDiskSpace();
		
	}

	private void initData() {
		chapterFolderReceiver = new ChapterFolderReceiver();
		filter = new IntentFilter();
		filter.addAction("com.solvito.kuaiji.tiku.chapter.folder.notifyKJCYlist");
		Utils.registerOwnReceiver(this, chapterFolderReceiver, filter);
		mListChapterFolder = new ArrayList<ChapterFolderInfo>();
		mLiveAdapter = new LiveAdapter();
		chapter_folder_list.setAdapter(mLiveAdapter);
		// The adapter exists before this first fill, because the fill ends by calling
		// notifyDataSetChanged on it.
		notifySetDataChapterFolder();
	}

	private void notifySetDataChapterFolder() {
		// The list is cleared and refilled in place because the adapter reads mListChapterFolder
		// directly and keeps no copy.
		mListChapterFolder.clear();
		mListChapterFolder.addAll(getChapterListChapterFolder());
		mLiveAdapter.notifyDataSetChanged();
	
		if (mListChapterFolder == null ||mListChapterFolder.size() == 0) {
			findViewById(com.solvito.shuiwu.R.id.personal_empty).setVisibility(View.VISIBLE);
			chapter_folder_list.setVisibility(View.GONE);
		}else {
			findViewById(com.solvito.shuiwu.R.id.personal_empty).setVisibility(View.GONE);
			chapter_folder_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When the exam list is null this returns an empty list, and the caller then shows the empty
	 * view. Example: downloads of status 200 (size 10), status 100 (size 5) and status 400 for
	 * subject 3 (size 8) give a downloading folder of size 15 with 2 files, then a subject-3
	 * folder of size 8 with 1 file.
	 */
	private List<ChapterFolderInfo> getChapterListChapterFolder() {
		
		List<DownloadInfo> downloadInfos = DataSetVadio.getDownloadInfos();
		List<ChapterFolderInfo> listCache = new ArrayList<ChapterFolderInfo>();
		if (StaticMemberUtils.geSlidingMenuExamList() !=null) {
			Log.v("ChapterFolder","StaticMemberUtils.geSlidingMenuExamList().size() :: " + StaticMemberUtils.geSlidingMenuExamList().size());
			Log.v("ChapterFolder","downloadInfos.size() :: " + downloadInfos.size());
			ChapterFolderInfo chapterFolderInfo = new ChapterFolderInfo();
			chapterFolderInfo.setChapterName("正在下载");
			chapterFolderInfo.setDownLoadState(Downlaoding);
			chapterFolderInfo.setSubjectId(-1);
			float chapterFolderSize = 0;
			int fileNume = 0;
			for (DownloadInfo downloadInfo : downloadInfos) {
				if (downloadInfo.getStatus() != 400) {
					Log.v("chapterFolderSize","downloadInfo.getChapterSize() :: " + downloadInfo.getChapterSize());
					chapterFolderSize += downloadInfo.getChapterSize();
					fileNume++;
					// If more than one download has status 200, the last one in the list sets the
					// shown progress.
					if (downloadInfo.getStatus() == 200) {
						chapterFolderInfo.setProgress(downloadInfo.getProgress());	
					}
				}
			}
			chapterFolderInfo.setFileLeng(chapterFolderSize);
			chapterFolderInfo.setFileNume(fileNume);
			
			// The downloading folder is added before any subject folder, so it is always the top
			// row, and it is dropped when it holds no files.
			if (chapterFolderInfo.getFileNume() != 0) {
				listCache.add(chapterFolderInfo);
			}
			// Subject folders follow the exam list order; a subject with no status-400 downloads
			// gets no row.
			for (int i = 0; i < StaticMemberUtils.geSlidingMenuExamList().size(); i++) {
				ExamSubject ExamSubject1 = StaticMemberUtils.geSlidingMenuExamList().get(i);
				ChapterFolderInfo chapterFolderInfoFinsh = getChapterInfo(downloadInfos,ExamSubject1);
				Log.v("ChapterFolder","chapterFolderInfo.getFileNume() :: " + chapterFolderInfo.getFileNume());
				if (chapterFolderInfoFinsh.getFileNume() != 0) {
					listCache.add(chapterFolderInfoFinsh);
				}
			}
		}
		return listCache;
	}
	
	/**
	 * Matches downloads on both subject id and status 400, so a subject's downloads that are still
	 * running are counted only in the downloading folder.
	 */
	private ChapterFolderInfo getChapterInfo(List<DownloadInfo> downloadInfos,ExamSubject examSubject) {
		ChapterFolderInfo chapterFolderInfo = new ChapterFolderInfo();
		chapterFolderInfo.setChapterName(examSubject.getExamName());
		chapterFolderInfo.setDownLoadState(Downlaoded);
		chapterFolderInfo.setSubjectId(examSubject.getSubjectID());
		float chapterFolderSize = 0;
		int fileNume = 0;
		for (DownloadInfo downloadInfo : downloadInfos) {
			if (downloadInfo.getSubjectId() == examSubject.getSubjectID() && downloadInfo.getStatus() == 400) {
				chapterFolderSize += downloadInfo.getChapterSize();
				fileNume++;
			}
		}
		chapterFolderInfo.setFileLeng(chapterFolderSize);
		chapterFolderInfo.setFileNume(fileNume);
		return chapterFolderInfo;
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver made in initData so broadcasts no longer reach this finished
		// activity.
		if (chapterFolderReceiver!= null) {
			unregisterReceiver(chapterFolderReceiver);
		}
	}

	private void findViewbyId() {
		chapter_folder_list = (MyPullToRefreshListView) findViewById(R.id.chapter_folder_list);
		mDiskSpace = (TextView) findViewById(R.id.disk_space);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		setTitle("章节课下载管理");
		mHashMap = new HashMap<String, ViewHolder>();
	}
	
	private void refreshDiskSpace() {
		long downloadSize = Utils.getDownloadSizeBySql();
		long availSdcardDir = Utils.getAvailSdcardDir();
		mDiskSpace.setText("已下载 " + Utils.blockSizeFormat(downloadSize)
				+ " 剩余" + Utils.blockSizeFormat(availSdcardDir) + "可用");
		// Percentage of downloaded bytes out of downloaded plus free space. Example: 50 downloaded
		// and 950 free give 5.0, so the bar shows 5. The 1.0 factor forces floating-point
		// division.
		double progressSize = (100 * downloadSize)/ ((availSdcardDir + downloadSize)*1.0);
		Log.v("SDcardDir", "progressSize = " + progressSize);
		// A share between 0 and 1, such as 0.3, is raised to 1 so a small nonzero use stays
		// visible. When both sizes are 0 the result is NaN, which fails this test and casts to 0.
		if (progressSize < 1 && progressSize > 0) {
			mProgressBar.setProgress(1);
		}else {
			mProgressBar.setProgress((int)progressSize);
		}
	}



	class ViewHolder {
		ColorTextView mTvName;
		TextView mTvSize;
		ProgressBar mProgress;
		TextView mTvStateName;
		ColorImageView mIvFloder;
	}

	protected class ChapterFolderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solvito.kuaiji.tiku.chapter.folder.notifyKJCYlist".equals(action)) {
				// A true "Downloading" extra only moves the downloading row's bar; any other
				// notice of this action rebuilds the list. Disk usage is refreshed in both cases.
				if (intent.getBooleanExtra("Downloading", false)) {   //true 更新正在下载
					// "-1" matches the key getView builds from the downloading folder's subject id
					// -1; the row may not be bound yet, hence the null check.
					ViewHolder viewHolder = mHashMap.get("-1");
					if (viewHolder != null) {
						viewHolder.mProgress.setProgress(intent.getIntExtra("Progress", 0));
					}
				}else {  //false 全部刷新列表
					Log.v("ChapterFolder","notifySetDataChapterFolder");
					notifySetDataChapterFolder();
				}
				refreshDiskSpace();
			}
		}
	}

	public class LiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListChapterFolder == null ? 0 : mListChapterFolder.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// Inflates a row and caches its child views in a ViewHolder tag only when no recycled
			// view is offered; recycled views reuse their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.live_floder_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.mTvName = (ColorTextView) convertView.findViewById(R.id.live_name);
				viewHolder.mTvSize = (TextView) convertView.findViewById(R.id.live_size);
				viewHolder.mProgress = (ProgressBar) convertView.findViewById(R.id.live_progress);
				viewHolder.mTvStateName = (TextView) convertView
						.findViewById(R.id.live_state);
				viewHolder.mIvFloder = (ColorImageView) convertView
						.findViewById(R.id.iv_floder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ChapterFolderInfo chapterFolderInfo = mListChapterFolder.get(position);
			mHashMap.put(chapterFolderInfo.getSubjectId() + "", viewHolder);
			viewHolder.mTvName.setText(chapterFolderInfo.getChapterName());
			// The summed chapter size is multiplied by 1024.0 before ParamsUtil.byteToM formats it
			// for the " M" label.
			viewHolder.mTvSize.setText(ParamsUtil.byteToM(chapterFolderInfo.getFileLeng() * 1024.0)+ " M");
			viewHolder.mTvStateName.setText(chapterFolderInfo.getFileNume() + "个文件");
			// Subject id -1 marks the downloading folder. Both branches set the colour, progress
			// visibility and icon, because a recycled row may carry the other kind's settings.
			if (chapterFolderInfo.getSubjectId() == -1) {
				viewHolder.mTvName.setColorResource(R.attr.new_wenzi_hong);
				viewHolder.mProgress.setVisibility(View.VISIBLE);
				viewHolder.mProgress.setProgress(chapterFolderInfo.getProgress());
				viewHolder.mIvFloder.setImageRes(R.attr.new_vod_downing);
			}else {
				viewHolder.mTvName.setColorResource(R.attr.new_wenzi_shen);
				viewHolder.mProgress.setVisibility(View.GONE);
				viewHolder.mIvFloder.setImageRes(R.attr.new_vod_down_over);
			}
			// A new listener is set on each bind and captures this position's folder, so a
			// recycled view opens the folder it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ChapterFolderManager.this, ChapterDownloadActivity.class);
					// The downloading folder passes a fixed title, while subject folders pass
					// their exam name; both pass their subject id, including -1.
					if (chapterFolderInfo.getSubjectId() == -1) {
						intent.putExtra("TittleName", "章节课下载管理");
					}else {
						intent.putExtra("TittleName", chapterFolderInfo.getChapterName());
					}
					intent.putExtra("SubjectId", chapterFolderInfo.getSubjectId());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
