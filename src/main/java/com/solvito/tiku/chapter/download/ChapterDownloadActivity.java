/*
 * Lists chapter video downloads from DataSetVadio. With SubjectId -1 it lists every download not
 * at status 400 (finished); otherwise it lists the finished ones of that subject. A tap goes to
 * onItemAction, which plays, pauses, stops or resumes a download, either through the bound
 * DownloadChapterService binder or by starting the service. In edit mode a tap instead toggles the
 * row's videoId in mSelectList for delSelectItem. Status changes made here are saved by setStatus,
 * which calls notifyData to rebuild mList from the store. DownloadReceiver redraws rows on
 * progress broadcasts and reloads the list on any other broadcast.
 */
package com.solvito.tiku.chapter.download;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.chapter_activity.CCPlayChapterActivity;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.chapter.util.ParamsUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个科目已下载完的章节课视频（SubjectId 为 -1 时是各科还没下载完的）：播放、暂停、继续、删除。
 * 绑定 DownloadChapterService 控制正在下载的那一个。
 */
public class ChapterDownloadActivity extends BaseActivity implements View.OnClickListener {
	private int mSubjectId;
	private ListView mListView;
	private TextView mTvEmpty, mDiskSpace;
	private ProgressBar mProgressBar;
	private View mLinControl;
	private ColorButton mBtnAllSelect, mBtnAllDel;
	/**
	 * Rows the adapter shows, rebuilt from the store by notifyData; play() finds the tapped row in
	 * it with indexOf, so it must hold the same DownloadInfo instances the adapter handed out.
	 */
	private List<DownloadInfo> mList = new ArrayList<DownloadInfo>();
	/**
	 * VideoIds ticked in edit mode; notifyData drops ids no longer listed, and leaving edit mode
	 * empties it.
	 */
	private List<String> mSelectList = new ArrayList<String>();
	/**
	 * Edit mode: rows show check boxes, taps select instead of acting, and the control bar is
	 * visible.
	 */
	private boolean bBianji;
	private DownloadAdapter mAdapter;
	private DownloadReceiver mReceiver;
	/**
	 * Null until the connection completes and after a disconnect, so each use below first checks
	 * it for null.
	 */
	private DownloadChapterService.DownloadBinder mBinder;
	/** 正在下载的视频的进度（服务每次进度广播带来） */
	private int mDownloadingProgress;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (DownloadChapterService.DownloadBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_chapter_download);
		setTitle(getIntent().getStringExtra("TittleName"));
		// A missing extra gives -1, which switches notifyData to the all-subjects view of
		// unfinished downloads.
		mSubjectId = getIntent().getIntExtra("SubjectId", -1);
		mListView = (ListView) findViewById(R.id.chapter_download_list);
		mTvEmpty = (TextView) findViewById(R.id.chapter_download_empty);
		mDiskSpace = (TextView) findViewById(R.id.disk_space);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mLinControl = findViewById(R.id.lin_control);
		mBtnAllSelect = (ColorButton) findViewById(R.id.btn_all_select);
		mBtnAllDel = (ColorButton) findViewById(R.id.btn_all_del);
		mBtnAllSelect.setOnClickListener(this);
		mBtnAllDel.setOnClickListener(this);
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setText("编辑");
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setBianji(!bBianji);
			}
		});
		mAdapter = new DownloadAdapter();
		mListView.setAdapter(mAdapter);

		mReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("chapter.service.downloading");
		filter.addAction("chapter.chapter.start");
		// delSelectItem sends this action too, so the activity also reloads after its own
		// deletions.
		filter.addAction("com.solvito.kuaiji.tiku.chapter.folder.notifyKJCYlist");
		Utils.registerOwnReceiver(this, mReceiver, filter);
		// Binding only lets this screen reach whatever the service is downloading; new downloads
		// are started separately by startDownloadService.
		bindService(new Intent(this, DownloadChapterService.class), mConnection, BIND_AUTO_CREATE);
		notifyData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		unbindService(mConnection);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode and only closes the screen when edit mode is off.
		if (bBianji) {
			setBianji(false);
		} else {
			super.onBackPressed();
		}
	}

	/** -1：各科未下载完的；否则这个科目下载完的 */
	private void notifyData() {
		mList.clear();
		List<DownloadInfo> downloadInfos = DataSetVadio.getDownloadInfos();
		for (int i = 0; i < downloadInfos.size(); i++) {
			DownloadInfo downloadInfo = downloadInfos.get(i);
			// For example, with mSubjectId 3 a status-400 item of subject 3 is kept, while a
			// status-200 item of subject 3 is kept only in the -1 view.
			if (mSubjectId == -1 ? downloadInfo.getStatus() != 400
					: downloadInfo.getSubjectId() == mSubjectId && downloadInfo.getStatus() == 400) {
				mList.add(downloadInfo);
			}
		}
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < mList.size(); i++) {
			ids.add(mList.get(i).getVideoId());
		}
		// Keeps selections valid after items vanish, e.g. when they finish or are deleted
		// elsewhere, so the delete count and select-all label stay correct.
		mSelectList.retainAll(ids);
		mTvEmpty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
		refreshSelectDelViewState();
		refreshDiskSpace();
	}

	private void setBianji(boolean bianji) {
		// Edit mode can only turn on while there are rows; asking for it on an empty list leaves
		// it off.
		bBianji = bianji && mList.size() > 0;
		mLinControl.setVisibility(bBianji ? View.VISIBLE : View.GONE);
		getbtn_right().setText(bBianji ? "取消" : "编辑");
		if (!bBianji) {
			mSelectList.clear();
		}
		mAdapter.notifyDataSetChanged();
		refreshSelectDelViewState();
	}

	private void refreshSelectDelViewState() {
		if (mSelectList.size() > 0) {
			mBtnAllDel.setEnabled(true);
			mBtnAllDel.setTextColorResource(R.attr.new_wenzi_hong);
			mBtnAllDel.setText("删除 ( " + mSelectList.size() + " )");
		} else {
			mBtnAllDel.setEnabled(false);
			mBtnAllDel.setTextColorResource(R.attr.new_wenzi_qian);
			mBtnAllDel.setText("删除");
		}
		// The label is "deselect all" only when every row is ticked; an empty list always shows
		// "select all".
		mBtnAllSelect.setText(mList.size() > 0 && mSelectList.size() == mList.size() ? "取消全选" : "全选");
	}

	private void refreshDiskSpace() {
		long downloadSize = Utils.getDownloadSizeBySql();
		long availSdcardDir = Utils.getAvailSdcardDir();
		mDiskSpace.setText("已下载 " + Utils.blockSizeFormat(downloadSize) + " 剩余"
				+ Utils.blockSizeFormat(availSdcardDir) + "可用");
		// Share of downloaded bytes in downloaded plus free space, e.g. 50 MB downloaded and 4950
		// MB free gives 1.0. With both zero the result is NaN, which falls to the else branch and
		// is cast to 0.
		double progressSize = (100 * downloadSize) / ((availSdcardDir + downloadSize) * 1.0);
		// A nonzero share under 1%, e.g. 10 MB against 9990 MB free giving 0.1, still shows one
		// step so the bar is not empty.
		if (progressSize < 1 && progressSize > 0) {
			mProgressBar.setProgress(1);
		} else {
			mProgressBar.setProgress((int) progressSize);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_all_select:
			// With every row ticked this clears the selection; otherwise it ticks all rows,
			// replacing any partial selection.
			if (mSelectList.size() == mList.size()) {
				mSelectList.clear();
			} else {
				mSelectList.clear();
				for (int i = 0; i < mList.size(); i++) {
					mSelectList.add(mList.get(i).getVideoId());
				}
			}
			mAdapter.notifyDataSetChanged();
			refreshSelectDelViewState();
			break;
		case R.id.btn_all_del:
			delSelectItem();
			break;
		default:
			break;
		}
	}

	/** 点一行：已下载的播放，下载中的暂停，等待中的停下，暂停或失败的继续 */
	private void onItemAction(DownloadInfo downloadInfo) {
		switch (downloadInfo.getStatus()) {
		case 400:
			play(downloadInfo);
			break;
		case 200:
			// Pause through the service only if it is working on this very video; otherwise the
			// stored 200 is stale and is just set to 300.
			if (mBinder != null && downloadInfo.getVideoId().equals(mBinder.getVideoId())) {
				mBinder.pause();
			} else {
				// 服务已不在下载它（如程序被关掉过）
				setStatus(downloadInfo, 300);
			}
			break;
		case 100:
			setStatus(downloadInfo, 300);
			break;
		default:
			resume(downloadInfo);
			break;
		}
	}

	private void resume(DownloadInfo downloadInfo) {
		if (mBinder != null && downloadInfo.getVideoId().equals(mBinder.getVideoId())
				&& mBinder.getDownloadStatus() == 300) {
			mBinder.download();
			return;
		}
		setStatus(downloadInfo, 100);
		// While another video is downloading, this one is marked 100 and handed to ExamApplication
		// to be downloaded next.
		if (mBinder != null && mBinder.getDownloadStatus() == 200) {
			// 等正在下载的完成后先下它
			ExamApplication.setVadioPriorityDownload(downloadInfo);
		} else {
			if (mBinder != null) {
				// The service is idle or finished, so its state is reset before it is started with
				// this videoId.
				mBinder.resetDowloadService();
			}
			startDownloadService(downloadInfo);
		}
	}

	private void setStatus(DownloadInfo downloadInfo, int status) {
		downloadInfo.setStatus(status);
		DataSetVadio.updateDownloadInfo(downloadInfo);
		DataSetVadio.saveData();
		// Reloading after each save keeps the list and the selection in step with the store.
		notifyData();
	}

	private void startDownloadService(DownloadInfo downloadInfo) {
		Intent intent = new Intent(this, DownloadChapterService.class);
		intent.putExtra("videoId", downloadInfo.getVideoId());
		startService(intent);
	}

	/** 从这一个起，播放这个科目已下载的视频 */
	private void play(DownloadInfo downloadInfo) {
		ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
		// mList here holds only finished videos of this subject, so the player gets the tapped one
		// and every finished one after it in list order.
		for (int i = mList.indexOf(downloadInfo); i < mList.size(); i++) {
			list.add(mList.get(i));
		}
		Intent intent = new Intent(this, CCPlayChapterActivity.class);
		intent.putParcelableArrayListExtra("CCDownloadInfoList", list);
		intent.putExtra("jiangyi", true);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	/** 删除选中的：正在下载的先取消，再删记录和文件；取消了正在下载的就接着下一个等待中的 */
	private void delSelectItem() {
		boolean cancelled = false;
		for (int i = 0; i < mSelectList.size(); i++) {
			String videoId = mSelectList.get(i);
			// Only a download the service holds at a status other than 100 is cancelled; a waiting
			// one is simply removed from the store.
			if (mBinder != null && videoId.equals(mBinder.getVideoId()) && mBinder.getDownloadStatus() != 100) {
				mBinder.cancel();
				mBinder.resetDowloadService();
				cancelled = true;
			}
			// The record is dropped from memory now and written once by saveData after the loop;
			// createVadioFile gives the file to delete, or null without storage.
			DataSetVadio.removeDownloadInfo(videoId);
			File file = MediaUtil.createVadioFile(videoId);
			if (file != null) {
				file.delete();
			}
		}
		DataSetVadio.saveData();
		// The count is read before the clear below, e.g. three ticked rows give a toast for 3
		// videos.
		MyToast.show(this, "已删除" + mSelectList.size() + "个视频", Toast.LENGTH_SHORT);
		mSelectList.clear();
		// Cancelling left the service idle, so the first status-100 download in store order is
		// started next; at most one is started.
		if (cancelled) {
			List<DownloadInfo> downloadInfos = DataSetVadio.getDownloadInfos();
			for (int i = 0; i < downloadInfos.size(); i++) {
				if (downloadInfos.get(i).getStatus() == 100) {
					startDownloadService(downloadInfos.get(i));
					break;
				}
			}
		}
		// 下载管理的列表跟着刷新
		sendBroadcast(new Intent("com.solvito.kuaiji.tiku.chapter.folder.notifyKJCYlist"));
		// Leaving edit mode also clears the selection before the reload.
		setBianji(false);
		notifyData();
	}

	protected class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress-only broadcasts update the number shown for the status-200 row and redraw
			// without reloading the store.
			if (intent.getBooleanExtra("Downloading", false)) {
				mDownloadingProgress = intent.getIntExtra("Progress", 0);
				mAdapter.notifyDataSetChanged();
				return;
			}
			// A state broadcast from the service resets the shown progress, because the next
			// download starts from its own updates; an errorCode extra also shows a failure toast.
			if ("chapter.service.downloading".equals(intent.getAction())) {
				mDownloadingProgress = 0;
				if (intent.hasExtra("errorCode")) {
					MyToast.show(ChapterDownloadActivity.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT);
				}
			}
			notifyData();
		}
	}

	class ViewHolder {
		ColorImageView imCheck;
		ColorTextView tvName;
		ColorTextView tvSize;
		ColorTextView tvState;
		ProgressBar progress;
	}

	class DownloadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.new_item_chapter_download, null);
				holder = new ViewHolder();
				holder.imCheck = (ColorImageView) convertView.findViewById(R.id.im_check_select);
				holder.tvName = (ColorTextView) convertView.findViewById(R.id.tv_download_name);
				holder.tvSize = (ColorTextView) convertView.findViewById(R.id.tv_download_size);
				holder.tvState = (ColorTextView) convertView.findViewById(R.id.tv_download_state);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DownloadInfo downloadInfo = mList.get(position);
			holder.tvName.setText(downloadInfo.getName());
			// chapterSize is in KB, so 5120 becomes 5242880 bytes and shows as "5.00M".
			holder.tvSize.setText(ParamsUtil.byteToM(downloadInfo.getChapterSize() * 1024.0) + "M");
			// The downloading row uses the live broadcast value, and the others use their stored
			// progress.
			int progress = downloadInfo.getStatus() == 200 ? mDownloadingProgress : downloadInfo.getProgress();
			holder.progress.setVisibility(downloadInfo.getStatus() == 400 ? View.GONE : View.VISIBLE);
			holder.progress.setProgress(progress);
			switch (downloadInfo.getStatus()) {
			case 400:
				holder.tvState.setText("播放");
				holder.tvState.setDrawRight(R.attr.chapter_play_local);
				break;
			case 200:
				holder.tvState.setText(downloadInfo.getStatusInfo() + " " + progress + "%");
				holder.tvState.setDrawRight(R.attr.chapter_pause);
				break;
			case 100:
				holder.tvState.setText(downloadInfo.getStatusInfo());
				holder.tvState.setDrawRight(R.attr.chapter_wait);
				break;
			default:
				holder.tvState.setText(downloadInfo.getStatusInfo());
				holder.tvState.setDrawRight(R.attr.chapter_download);
				break;
			}
			holder.imCheck.setVisibility(bBianji ? View.VISIBLE : View.GONE);
			holder.tvState.setVisibility(bBianji ? View.INVISIBLE : View.VISIBLE);
			holder.imCheck.setImageRes(mSelectList.contains(downloadInfo.getVideoId()) ? R.attr.download_checkbox_on
					: R.attr.download_checkbox_off);
			// A new listener is set on each bind because rows are reused and it must capture the
			// DownloadInfo now in this row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bBianji) {
						if (mSelectList.contains(downloadInfo.getVideoId())) {
							mSelectList.remove(downloadInfo.getVideoId());
						} else {
							mSelectList.add(downloadInfo.getVideoId());
						}
						mAdapter.notifyDataSetChanged();
						refreshSelectDelViewState();
					} else {
						onItemAction(downloadInfo);
					}
				}
			});
			return convertView;
		}
	}
}
