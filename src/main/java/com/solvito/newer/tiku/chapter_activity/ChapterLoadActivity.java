/*
 * Lists the whole chapter tree as indented rows for either videos or handouts, chosen by the
 * currentTag extra, and lets the user tick lessons to queue. ChapterTreeRunnable fetches the tree
 * off the main thread and mHandler flattens it into mList; refreshView then works out which rows
 * are selectable, trims mSelectList to them, and updates the buttons, the active video count and
 * the disk bar. startDownload writes one record per ticked lesson into the video or handout store,
 * saves the store and starts the matching service on its first waiting record. Service broadcasts
 * only update mDownloadingProgress and call refreshView.
 */
package com.solvito.newer.tiku.chapter_activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.download.ChapterFolderManager;
import com.solvito.tiku.chapter.download.DownloadChapterService;
import com.solvito.tiku.chapter.download.DownloadHandoutService;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.ParamsUtil;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.StandardReportParser;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择要下载的章节课视频（currentTag 0）或讲义（currentTag 1）：整棵章节树逐行列出，已开通且已上线的
 * 课程可勾选；“下载”把它们加入 DataSetVadio / DataSetHandout（状态 100）并启动下载服务，进度由服务的
 * 广播刷新。
 */
public class ChapterLoadActivity extends BaseActivity implements View.OnClickListener {
	private int currentTag;
	private ListView mListView;
	private TextView mTvEmpty, mTvLoadNumber, mDiskSpace;
	private ProgressBar mProgressBar;
	private ColorButton mBtnAllSelect, mBtnStartDownload;
	private MyDialog mMyDialog;
	/**
	 * Every tree node in depth-first order, branches included; adapter positions index this list.
	 */
	private List<TreeElementInfo> mList = new ArrayList<TreeElementInfo>();
	/**
	 * Rows the user has ticked; refreshView keeps this a subset of the selectable rows.
	 */
	private List<TreeElementInfo> mSelectList = new ArrayList<TreeElementInfo>();
	private LoadAdapter mAdapter;
	private LoadReceiver mReceiver;
	/** 正在下载的视频的进度（服务每次进度广播带来） */
	private int mDownloadingProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_chapter_load);
		currentTag = getIntent().getIntExtra("currentTag", 0);
		setTitle(currentTag == 0 ? "下载章节课" : "下载讲义");
		mListView = (ListView) findViewById(R.id.chapter_load_list);
		mTvEmpty = (TextView) findViewById(R.id.chapter_load_empty);
		mTvLoadNumber = (TextView) findViewById(R.id.chapter_loadnumber);
		mDiskSpace = (TextView) findViewById(R.id.disk_space);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mBtnAllSelect = (ColorButton) findViewById(R.id.btn_all_select);
		mBtnStartDownload = (ColorButton) findViewById(R.id.btn_start_download);
		mBtnAllSelect.setOnClickListener(this);
		mBtnStartDownload.setOnClickListener(this);
		mTvEmpty.setOnClickListener(this);
		// 章节课下载管理只列视频
		if (currentTag == 0) {
			findViewById(R.id.chapter_loadnumber_lin).setOnClickListener(this);
		} else {
			findViewById(R.id.chapter_loadnumber_lin).setVisibility(View.GONE);
		}
		mAdapter = new LoadAdapter();
		mListView.setAdapter(mAdapter);

		mReceiver = new LoadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("chapter.service.downloading");
		filter.addAction("chapter.chapter.start");
		filter.addAction("com.solvito.kuaiji.tiku.chapter.folder.notifyKJCYlist");
		filter.addAction("handout.service.downloading");
		Utils.registerOwnReceiver(this, mReceiver, filter);

		mMyDialog = new MyDialog(this, R.style.dialog);
		// refreshView runs at once on the empty list, so both buttons start disabled until the
		// tree arrives.
		loadData();
		refreshView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private void loadData() {
		mTvEmpty.setVisibility(View.GONE);
		mMyDialog.setTextTip("正在加载数据");
		mMyDialog.show();
		Utils.executeTask(new ChapterTreeRunnable());
	}

	/**
	 * Message codes sent from ChapterTreeRunnable to mHandler.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;

	/**
	 * Created during field setup on the main thread, so handleMessage runs there and may touch
	 * views and both lists.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading dialog opened by loadData is closed for either result.
			mMyDialog.dismiss();
			switch (msg.what) {
			case Success:
				// Both lists are cleared so a retry neither duplicates rows nor keeps ticks on
				// stale node objects.
				mList.clear();
				mSelectList.clear();
				List<TreeElementInfo> specialFirstList = (List<TreeElementInfo>) msg.obj;
				for (int i = 0; i < specialFirstList.size(); i++) {
					addNodes(specialFirstList.get(i));
				}
				if (mList.size() == 0) {
					mTvEmpty.setText("暂无章节课");
					mTvEmpty.setVisibility(View.VISIBLE);
				}
				refreshView();
				break;
			case Failed:
				mTvEmpty.setText("加载失败，点击重试");
				mTvEmpty.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/** 树按顺序摊平成行 */
	private void addNodes(TreeElementInfo node) {
		// A parent is added before its children, so chapter A with lessons a1 and a2 followed by
		// chapter B gives A, a1, a2, B.
		mList.add(node);
		if (node.getChildList() != null) {
			for (int i = 0; i < node.getChildList().size(); i++) {
				addNodes(node.getChildList().get(i));
			}
		}
	}

	class ChapterTreeRunnable implements Runnable {
		@Override
		public void run() {
			// The query argument is 1 for the video tree and 2 for the handout tree.
			String url = String.format(getString(R.string.url_chapter_vedio), currentTag == 0 ? "1" : "2");
			try {
				HashMap<String, Object> hashMap = new StandardReportParser()
						.parserDownloadCapter(new HttpDownload(url).getContent(), false);
				if (hashMap == null) {
					mHandler.sendEmptyMessage(Failed);
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(Success, hashMap.get("SpecialFirstList")));
				}
			} catch (Exception e) {
				Log.v("ChapterLoadActivity", "ChapterTreeRunnable :: " + e);
				mHandler.sendEmptyMessage(Failed);
			}
		}
	}

	/** 已购买或免费，且服务器给了视频 id / 讲义地址（已上线）的课程 */
	private String getLoadId(TreeElementInfo info) {
		// A node with a non-null child list, even an empty one, is a branch and never loadable; a
		// leaf also needs a buy state of 1 or an IsFree of 1. The empty string means not loadable.
		if (info.getChildList() != null || (info.getBuyState() != 1 && info.getIsFree() != 1)) {
			return "";
		}
		// Videos are identified by video id and handouts by lecture URL; a null id becomes the
		// empty string.
		String id = currentTag == 0 ? info.getVideoId() : info.getLectureURL();
		return id == null ? "" : id;
	}

	private DownloadInfo getDownloadInfo(TreeElementInfo info) {
		if ("".equals(getLoadId(info))) {
			return null;
		}
		// Handout records are looked up by lecture id as a string, not by the URL that getLoadId
		// checks; null means the lesson has no record yet.
		return currentTag == 0 ? DataSetVadio.getDownloadInfo(info.getVideoId())
				: DataSetHandout.getDownloadInfo(info.getLectureId() + "");
	}

	private boolean isSelectable(TreeElementInfo info) {
		// Selectable means loadable and without a record in the store, so lessons already queued
		// or finished cannot be ticked again.
		return !"".equals(getLoadId(info)) && getDownloadInfo(info) == null;
	}

	private List<TreeElementInfo> getSelectableList() {
		List<TreeElementInfo> list = new ArrayList<TreeElementInfo>();
		for (int i = 0; i < mList.size(); i++) {
			if (isSelectable(mList.get(i))) {
				list.add(mList.get(i));
			}
		}
		return list;
	}

	private void refreshView() {
		// Drops ticks, matched by equals, on rows that are no longer selectable, such as lessons
		// just queued by startDownload.
		mSelectList.retainAll(getSelectableList());
		mAdapter.notifyDataSetChanged();
		int selectable = getSelectableList().size();
		mBtnAllSelect.setEnabled(selectable > 0);
		// The label switches to cancel-all only when there is at least one selectable row and
		// every one of them is ticked.
		mBtnAllSelect.setText(selectable > 0 && mSelectList.size() == selectable ? "取消全选" : "全选");
		mBtnStartDownload.setEnabled(mSelectList.size() > 0);
		mBtnStartDownload.setText(mSelectList.size() > 0 ? "下载 ( " + mSelectList.size() + " )" : "下载");
		mBtnStartDownload.setTextColorResource(mSelectList.size() > 0 ? R.attr.new_wenzi_cheng : R.attr.new_wenzi_qian);
		// Counts video records whose status is not 400, even on the handout screen.
		int downloading = 0;
		List<DownloadInfo> downloadInfos = DataSetVadio.getDownloadInfos();
		for (int i = 0; i < downloadInfos.size(); i++) {
			if (downloadInfos.get(i).getStatus() != 400) {
				downloading++;
			}
		}
		mTvLoadNumber.setText("章节课下载管理（" + downloading + "个正在下载）");
		refreshDiskSpace();
	}

	private void refreshDiskSpace() {
		long downloadSize = Utils.getDownloadSizeBySql();
		long availSdcardDir = Utils.getAvailSdcardDir();
		mDiskSpace.setText("已下载 " + Utils.blockSizeFormat(downloadSize) + " 剩余"
				+ Utils.blockSizeFormat(availSdcardDir) + "可用");
		// Share of downloaded bytes in downloaded plus free space: 50 MB downloaded with 4,950 MB
		// free gives 1. If both are zero the ratio is NaN, both tests below fail and the cast
		// gives 0.
		double progressSize = (100 * downloadSize) / ((availSdcardDir + downloadSize) * 1.0);
		// A share between 0 and 1, such as 0.4, would truncate to 0, so the bar is set to 1 to
		// show that something has been downloaded.
		if (progressSize < 1 && progressSize > 0) {
			mProgressBar.setProgress(1);
		} else {
			mProgressBar.setProgress((int) progressSize);
		}
	}

	/** 把选中的课程排进下载队列，并让服务从队列里第一个等待中的开始 */
	private void startDownload() {
		// One timestamp is shared by the whole batch.
		long createTime = System.currentTimeMillis();
		for (int i = 0; i < mSelectList.size(); i++) {
			TreeElementInfo info = mSelectList.get(i);
			TreeElementInfo top = info;
			// Walks up to the root node; its site id goes into the record alongside the lesson's
			// own site id.
			while (top.getParent() != null) {
				top = top.getParent();
			}
			DownloadInfo downloadInfo = new DownloadInfo(info.getVideoId(), info.getChapterCourseId(),
					info.getLectureId(), info.getLectureURL(), info.getExamSiteName(), info.getExamSiteId(),
					top.getExamSiteId(), ExamApplication.getSubjectID());
			downloadInfo.setChapterSize(info.getChapterSize());
			// Status 100 is the value getFirstWaiting looks for.
			downloadInfo.setStatus(100);
			downloadInfo.setCreateTime(createTime);
			if (currentTag == 0) {
				DataSetVadio.addDownloadInfo(downloadInfo);
			} else {
				DataSetHandout.addDownloadInfo(downloadInfo);
			}
		}
		MyToast.show(this, "已加入下载队列（" + mSelectList.size() + "个）", Toast.LENGTH_SHORT);
		mSelectList.clear();
		// The store is saved, then the service gets the first record in store order with status
		// 100, which may be one queued earlier rather than one from this batch.
		if (currentTag == 0) {
			DataSetVadio.saveData();
			DownloadInfo next = getFirstWaiting(DataSetVadio.getDownloadInfos());
			if (next != null) {
				Intent intent = new Intent(this, DownloadChapterService.class);
				intent.putExtra("videoId", next.getVideoId());
				startService(intent);
			}
		} else {
			DataSetHandout.saveData();
			DownloadInfo next = getFirstWaiting(DataSetHandout.getDownloadInfos());
			if (next != null) {
				Intent intent = new Intent(this, DownloadHandoutService.class);
				// The handout service receives both the id and the URL as extras, while the video
				// service gets only the video id.
				intent.putExtra("handoutId", next.getHandoutId());
				intent.putExtra("downloadUrl", next.getHandoutURL());
				startService(intent);
			}
		}
		// Rows just queued now have records, so they show their status instead of a checkbox.
		refreshView();
	}

	private DownloadInfo getFirstWaiting(List<DownloadInfo> downloadInfos) {
		for (int i = 0; i < downloadInfos.size(); i++) {
			if (downloadInfos.get(i).getStatus() == 100) {
				return downloadInfos.get(i);
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_all_select:
			List<TreeElementInfo> selectable = getSelectableList();
			// Because refreshView keeps mSelectList inside the selectable set, equal sizes mean
			// everything is ticked and the button clears all; otherwise it ticks all.
			if (mSelectList.size() == selectable.size()) {
				mSelectList.clear();
			} else {
				mSelectList.clear();
				mSelectList.addAll(selectable);
			}
			refreshView();
			break;
		case R.id.btn_start_download:
			startDownload();
			break;
		case R.id.chapter_loadnumber_lin:
			startActivity(new Intent(this, ChapterFolderManager.class));
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		// The empty-state text doubles as a retry button after a load failure.
		case R.id.chapter_load_empty:
			loadData();
			break;
		default:
			break;
		}
	}

	protected class LoadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with Downloading true sets the progress; the chapter.service.downloading
			// action without that flag resets it to 0; every other action just refreshes.
			if (intent.getBooleanExtra("Downloading", false)) {
				mDownloadingProgress = intent.getIntExtra("Progress", 0);
			} else if ("chapter.service.downloading".equals(intent.getAction())) {
				mDownloadingProgress = 0;
			}
			refreshView();
		}
	}

	class ViewHolder {
		ColorImageView imCheck;
		ColorTextView tvName;
		ColorTextView tvSize;
		ColorTextView tvState;
		ProgressBar progress;
	}

	class LoadAdapter extends BaseAdapter {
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
				convertView = getLayoutInflater().inflate(R.layout.new_item_chapter_load, null);
				holder = new ViewHolder();
				holder.imCheck = (ColorImageView) convertView.findViewById(R.id.im_check_select);
				holder.tvName = (ColorTextView) convertView.findViewById(R.id.tv_load_name);
				holder.tvSize = (ColorTextView) convertView.findViewById(R.id.tv_load_size);
				holder.tvState = (ColorTextView) convertView.findViewById(R.id.tv_load_state);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.load_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TreeElementInfo info = mList.get(position);
			// Indent is 15 dp plus 20 dp per level, so a level-2 node starts at 55 dp.
			convertView.setPadding(Utils.dip2px(ChapterLoadActivity.this, 15 + 20 * info.getLevel()),
					convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
			holder.tvName.setText(info.getExamSiteName());
			holder.tvName.setColorResource(info.getChildList() != null ? R.attr.new_wenzi_shen : R.attr.new_wenzi_zhong);
			if (currentTag == 0) {
				holder.tvSize.setText(ParamsUtil.byteToM(info.getChapterSize() * 1024.0) + "M");
			} else {
				holder.tvSize.setText(ParamsUtil.byteToKb((long) (info.getChapterSize() * 1024)) + "K");
			}
			// Resets the parts that may be hidden, since a recycled row can carry the previous
			// row's progress bar or checkbox; INVISIBLE keeps the checkbox's space.
			holder.progress.setVisibility(View.GONE);
			holder.imCheck.setVisibility(View.INVISIBLE);
			DownloadInfo downloadInfo = getDownloadInfo(info);
			// Checks run in this order: branch, not bought, not online, already queued, and only
			// then a selectable row with a checkbox.
			if (info.getChildList() != null) {
				holder.tvState.setText("");
				holder.imCheck.setVisibility(View.GONE);
			} else if (info.getBuyState() != 1 && info.getIsFree() != 1) {
				holder.tvState.setText("未购买");
				holder.tvState.setColorResource(R.attr.new_wenzi_hong);
			} else if ("".equals(getLoadId(info))) {
				holder.tvState.setText("未上线");
				holder.tvState.setColorResource(R.attr.new_wenzi_qian);
			} else if (downloadInfo != null) {
				holder.tvState.setColorResource(R.attr.new_wenzi_cheng);
				if (downloadInfo.getStatus() == 200) {
					// Video rows at status 200 show the broadcast value, one number shared by
					// every such row; handout rows use their own record's progress.
					int progress = currentTag == 0 ? mDownloadingProgress : downloadInfo.getProgress();
					holder.tvState.setText(downloadInfo.getStatusInfo() + " " + progress + "%");
					holder.progress.setVisibility(View.VISIBLE);
					holder.progress.setProgress(progress);
				} else {
					holder.tvState.setText(downloadInfo.getStatusInfo());
				}
			} else {
				holder.tvState.setText("");
				holder.imCheck.setVisibility(View.VISIBLE);
				holder.imCheck.setImageRes(mSelectList.contains(info) ? R.attr.download_checkbox_on
						: R.attr.download_checkbox_off);
			}
			// The listener is set again on every bind so it captures this row's node; taps on rows
			// that are not selectable do nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isSelectable(info)) {
						return;
					}
					if (mSelectList.contains(info)) {
						mSelectList.remove(info);
					} else {
						mSelectList.add(info);
					}
					refreshView();
				}
			});
			return convertView;
		}
	}
}
