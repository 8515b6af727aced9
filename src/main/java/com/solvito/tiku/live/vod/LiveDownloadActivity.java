/*
 * Shows video-on-demand downloads: either every unfinished download (when the "id" extra is "-1")
 * or the finished downloads whose parent id matches that extra. It also shows a bar of disk use
 * and an edit mode for selecting and deleting several rows. Data arrives only by broadcast:
 * initData registers LiveReceiver and then asks for the current list, and the reply reaches
 * notifyData, which filters it against DatabaseUtil records and redraws. The entity list with its
 * bChecked flags, the bBianji edit flag and the database status and localPath per vod id are
 * shared by the activity, the adapter and the row click handlers. Row buttons change the database
 * status and send begin, stop or delete broadcasts.
 */
package com.solvito.tiku.live.vod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.gensee.common.GenseeConfig;
import com.gensee.download.VodDownLoadStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveDownloadActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mDiskSpace;
	private ProgressBar mProgressBar;
	private LayoutInflater inflater;
	/**
	 * Entities currently on screen, read by the adapter and by every selection helper; notifyData
	 * clears and refills it on each incoming broadcast.
	 */
	private List<VodDownEntity> list = new ArrayList<VodDownEntity>();
	private MyPullToRefreshListView mPullToRefreshListView;
	private LiveAdapter liveAdapter = null;

	private ColorButton mBtnAllSelect;
	private ColorButton mBtnAllDel;
	private LinearLayout mLinControl;
	private TextView mTvDownloadNumber;
	private LiveReceiver receiver;// 广播接收者
	private IntentFilter filter;// 广播过滤器
	private String siteid;
	/**
	 * Edit-mode flag read in getView: when true, rows show a checkbox in place of the state
	 * button.
	 */
	private boolean bBianji;

	private DatabaseUtil baseUtil;
	/**
	 * Becomes the screen title, so it must be set before findViewById runs setTitle.
	 */
	private String parentName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_live_download);
		baseUtil = new DatabaseUtil(getApplicationContext());

		siteid = this.getIntent().getStringExtra("id");
		// "-1" selects the unfinished-downloads view with a fixed title; any other value is a
		// parent id whose title comes from the database.
		if (siteid.equals("-1")) {
			parentName = "正在下载";
		} else {
			parentName = baseUtil.queryById(siteid);
		}

		GenseeConfig.thirdCertificationAuth = false;

		// Order matters: views must be found before initView attaches listeners and before
		// initData sets the adapter on the list view.
		findViewById();
		initView();
		initData();

		this.refreshDiskSpace();
	}

	private void findViewById() {
		mBtnAllSelect = (ColorButton) findViewById(R.id.btn_all_select);
		mBtnAllDel = (ColorButton) findViewById(R.id.btn_all_del);

		mTvDownloadNumber = (TextView) findViewById(R.id.tv_download_number);

		mDiskSpace = (ColorTextView) findViewById(R.id.disk_space);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);

		mLinControl = (LinearLayout) findViewById(R.id.lin_control);

		// The right title-bar button toggles edit mode and swaps its label between the edit and
		// cancel texts.
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setText("编辑");
		getbtn_right().setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClickBianJi();
			}
		});
		setTitle(parentName);

		mPullToRefreshListView = (MyPullToRefreshListView) findViewById(R.id.list);
		// Pull-to-refresh is disabled, so the list changes only when a broadcast reaches
		// LiveReceiver.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		inflater = getLayoutInflater();

	}

	private void initView() {
		mBtnAllSelect.setOnClickListener(this);
		mBtnAllDel.setOnClickListener(this);
	}

	public void refreshDiskSpace() {

		String p = Environment.getExternalStorageDirectory().toString();
		File f = new File(p + "/GSVod/");
		// Downloaded size is the recursive sum of the GSVod folder on external storage.
		long downloadSize = getDirSize(f);
		long availSize = Utils.getAvailSdcardDir();

		mDiskSpace.setText("已下载 " + Utils.blockSizeFormat(downloadSize) + " 剩余"
				+ Utils.blockSizeFormat(availSize) + "可用");

		// Share of downloads in downloaded plus free space: with 200 MB downloaded and 800 MB
		// free, 200*100/1000 = 20.0 and the bar shows 20.
		double percent = (downloadSize * 100l)
				/ ((availSize + downloadSize) * 1.0);
		Log.v("SDcardDir", "progressSize = " + percent);
		// A share between 0 and 1 is forced up to 1 so that a small non-zero download still shows;
		// for example, 5 MB out of 1000 gives 0.5, which would otherwise truncate to 0.
		if (percent < 1 && percent > 0) {
			mProgressBar.setProgress(1);
		} else {
			mProgressBar.setProgress((int) percent);
		}
	}

	/** 递归求取目录大小 */
	public static long getDirSize(File dir) {
		// Sums file lengths depth-first and returns 0 for a path that does not exist. An exception
		// while listing a folder returns 0 for that folder only, and the parent loop keeps adding
		// its other children.
		try {
			if (!dir.exists()) {
				return 0;
			}

			long size = 0;
			if (dir.isDirectory()) {
				for (File sub : dir.listFiles()) {
					size += getDirSize(sub);
				}
			} else {
				size = dir.length();
			}

			return size;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private void initData() {

		baseUtil = new DatabaseUtil(this);
		liveAdapter = new LiveAdapter();
		mPullToRefreshListView.setAdapter(liveAdapter);
		// The receiver is registered before the request broadcast is sent, so the reply list
		// cannot arrive unheard.
		receiver = new LiveReceiver();
		filter = new IntentFilter();
		filter.addAction("com.solvito.tiku.live.vod.notifyZCYYlist");

		Utils.registerOwnReceiver(this, receiver, filter);

		// Asks the download side to publish its current list; the answer comes back under the
		// notifyZCYYlist action and goes to notifyData.
		Intent intentnotifyIntent = new Intent(
				"com.solvito.tiku.live.vod.notifylist.service");
		sendBroadcast(intentnotifyIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in initData.
		unregisterReceiver(receiver);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_all_select: {
			onBtnAllSelect();
		}
			break;
		case R.id.btn_all_del: {
			onBtnAllDel();
		}
			break;

		}
	}

	private void onClickBianJi() {

		// Edit mode opens only when it is hidden and there is at least one row. Every other press,
		// including one made while the list is empty, closes it.
		if (mLinControl.getVisibility() == View.GONE && !isEmptyData()) {
			mLinControl.setVisibility(View.VISIBLE);
			getbtn_right().setText("取消");
			this.notifySetChangeShiPing(true);
			this.refreshSelectDelViewState();
		} else {
			mLinControl.setVisibility(View.GONE);
			getbtn_right().setText("编辑");
			this.notifySetChangeShiPing(false);
			this.refreshSelectDelViewState();
		}

	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode; only a press made outside edit mode leaves the screen.
		if (mLinControl.getVisibility() != View.GONE) {

			mLinControl.setVisibility(View.GONE);
			getbtn_right().setText("编辑");
			this.notifySetChangeShiPing(false);
		} else {
			super.onBackPressed();
		}

	}

	private void onBtnAllDel() {
		// The visible list is not trimmed here; it changes when the next list broadcast arrives
		// after the delete broadcast.
		this.delSelectItem();
		this.refreshSelectDelViewState();
	}

	private void onBtnAllSelect() {
		if (isSlelctAll()) {
			this.cancelAllItem();

		} else {
			this.selectAllItem();

		}
		this.refreshSelectDelViewState();
	}

	/**
	 * 刷新选择控制的可点击状态
	 */
	public void refreshSelectDelViewState() {
		int delNumber = this.getDelNumber();
		Log.v("refreshPauseStartViewState", "delNumber = " + delNumber);
		// With rows checked, the delete button is enabled and shows the count; for example, 3
		// checked rows give the label "删除 ( 3 )".
		if (delNumber > 0) {
			mBtnAllDel.setEnabled(true);
			mBtnAllDel.setTextColorResource(R.attr.new_wenzi_hong);
			mBtnAllDel.setText("删除 ( " + delNumber + " )");
		} else {
			mBtnAllDel.setEnabled(false);
			mBtnAllDel.setTextColorResource(R.attr.new_wenzi_shen);
			mBtnAllDel.setText("删除");
		}

		Log.v("refreshPauseStartViewState", "isSlelctAll() = " + isSlelctAll());

		// The empty check must come first because isSlelctAll returns true for an empty list,
		// which would otherwise show the cancel-all label.
		if (isEmptyData()) {
			mBtnAllSelect.setText("全选");
			mBtnAllSelect.setEnabled(false);
			mBtnAllSelect.setTextColorResource(R.attr.new_wenzi_shen);
		} else if (isSlelctAll()) {
			mBtnAllSelect.setText("取消全选");
			mBtnAllSelect.setEnabled(true);
			mBtnAllSelect.setTextColorResource(R.attr.new_wenzi_cheng);
		} else {
			mBtnAllSelect.setText("全选");
			mBtnAllSelect.setEnabled(true);
			mBtnAllSelect.setTextColorResource(R.attr.new_wenzi_cheng);
		}
	}

	/**
	 * 刷新是否关闭状态
	 */
	public void refreshDelState() {
		// Closes edit mode when it is open, without recounting the selection buttons.
		if (mLinControl.getVisibility() != View.GONE) {
			mLinControl.setVisibility(View.GONE);
			getbtn_right().setText("编辑");
			this.notifySetChangeShiPing(false);
		}
	}

	public void notifyData(List<VodDownEntity> listEnties) {
		List<VodDownEntity> listCache = listEnties;
		// Copies bChecked from old entries onto the matching new ones so that a selection survives
		// a refresh. Matching relies on VodDownEntity equality through contains and indexOf, and
		// the caller's list is modified in place.
		for (int i = 0; i < list.size(); i++) {
			if (listCache.contains(list.get(i))) {
				listCache.get(listCache.indexOf(list.get(i))).bChecked = list
						.get(i).bChecked;
			}
		}
		list.clear();
		for (int i = 0; i < listCache.size(); i++) {
			VodDownEntity vodDownEntity = listCache.get(i);
			LiveVod vod = baseUtil.queryByVodId(vodDownEntity.getDownloadId);
			// Entities with no database record are dropped from both views.
			if (vod == null)
				continue;
			// The "-1" view keeps any entity not yet finished, whatever its parent; other views
			// keep only finished entities whose parentId equals siteid.
			if ("-1".equals(siteid)) {
				if (vodDownEntity.getnStatus != VodDownLoadStatus.FINISH
						.getStatus())
					list.add(vodDownEntity);

			} else {
				if (vodDownEntity.getnStatus == VodDownLoadStatus.FINISH
						.getStatus()
						&& vod.parentId.equals(siteid))
					list.add(vodDownEntity);
			}
		}
		refreshDiskSpace();
		liveAdapter.notifyDataSetChanged();
		this.refreshSelectDelViewState();
		// An empty result closes the screen, for example after the last row has been deleted.
		if (list.size() == 0)
			finish();
	}

	public String getSize(long size) {
		// Whole kilobytes are computed first, and only values above 1024 K switch to M with up to
		// two decimals. For example, 1,572,864 bytes gives 1536 K and then "1.5M", while 1,048,576
		// bytes gives exactly 1024 K and stays "1024K".
		long kliobytes = size / 1024;
		if (kliobytes > 1024) {
			double megabytes = kliobytes / 1024.0;
			DecimalFormat df = new DecimalFormat("##.##");
			return df.format(megabytes) + "M";
		} else {
			return kliobytes + "K";
		}

	}

	public void notifySetChangeShiPing(boolean bBianJi) {
		// Stores the flag that getView reads and redraws every row so the checkboxes appear or
		// disappear.
		this.bBianji = bBianJi;
		liveAdapter.notifyDataSetChanged();
	}

	public void delSelectItem() {

		ArrayList<String> listSelect = new ArrayList<String>();
		// Collects the ids of checked rows and clears their database status and localPath so that
		// those records read as not downloaded. The ids are then broadcast under "vodlist".
		for (int i = 0; i < list.size(); i++) {
			boolean isSelectState = list.get(i).bChecked;
			if (isSelectState) {
				listSelect.add(list.get(i).getDownloadId);

				LiveVod vod = baseUtil.queryByVodId(list.get(i).getDownloadId);
				if (vod != null) {
					vod.status = "";
					vod.localPath = "";
					baseUtil.UpdateVodId(vod, list.get(i).getDownloadId);
				}
			}
		}

		// 缓存取消通知
		Intent intent = new Intent("com.solvito.tiku.live.vod.delete");
		intent.putStringArrayListExtra("vodlist", listSelect);
		sendBroadcast(intent);
	}

	public boolean isSlelctAll() {
		// True when no row is unchecked, which includes an empty list.
		boolean bRet = true;
		for (int i = 0; i < list.size(); i++) {
			boolean isSelectState = list.get(i).bChecked;
			if (!isSelectState) {
				bRet = false;
			}
		}
		return bRet;
	}

	public void cancelAllItem() {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).bChecked = false;
		}
		liveAdapter.notifyDataSetChanged();
		this.refreshSelectDelViewState();
	}

	public void selectAllItem() {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).bChecked = true;
		}
		liveAdapter.notifyDataSetChanged();
		this.refreshSelectDelViewState();
	}

	public int getDelNumber() {
		int nNumber = 0;
		for (int i = 0; i < list.size(); i++) {
			boolean isSelectState = list.get(i).bChecked;
			if (isSelectState) {
				nNumber++;
			}
		}
		return nNumber;
	}

	public boolean isEmptyData() {
		return list.size() == 0;
	}

	/** 广播接收者 */
	protected class LiveReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the list action carrying a "vodentity" extra is used; the cast assumes that
			// extra holds a serialized List<VodDownEntity>.
			if ("com.solvito.tiku.live.vod.notifyZCYYlist".equals(action)) {
				if (intent.hasExtra("vodentity")) {
					List<VodDownEntity> vodentities = (List<VodDownEntity>) intent
							.getSerializableExtra("vodentity");
					notifyData(vodentities);
				}
			}
		}
	}

	public class LiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself rather than the entity; row data is read straight from
			// list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Child views are found once per inflated row and cached in the tag. A recycled row
			// keeps the last state set on it, which is why visibility and text are set again below
			// for every position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.live_downing_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mTvName = (TextView) convertView
						.findViewById(R.id.live_name);
				viewHolder.mTvSize = (TextView) convertView
						.findViewById(R.id.live_size);
				viewHolder.mTvState = (ColorTextView) convertView
						.findViewById(R.id.live_btn_state);
				viewHolder.mProgress = (ProgressBar) convertView
						.findViewById(R.id.live_progress);
				viewHolder.mLinear = (LinearLayout) convertView
						.findViewById(R.id.fram_control);
				viewHolder.imCheckSelect = (ColorImageView) convertView
						.findViewById(R.id.im_check_select);
				viewHolder.mTvStateName = (TextView) convertView
						.findViewById(R.id.live_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final VodDownEntity liveVodBean = list.get(position);
			viewHolder.mTvName.setText(liveVodBean.getVodSubject);

			// The database size is parsed as bytes, and the done part is size times percent over
			// 100. For example, size "2097152" at 50 percent gives 1048576, so the text reads
			// "1024K/2M".
			viewHolder.mTvSize
					.setText(getSize((Long.parseLong(baseUtil
							.queryByVodId(liveVodBean.getDownloadId).size) * liveVodBean.getnPercent / 100))
							+ "/"
							+ getSize((Long.parseLong(baseUtil
									.queryByVodId(liveVodBean.getDownloadId).size))));
			// The bar is shown again because a recycled row may have hidden it in the finished
			// branch.
			viewHolder.mProgress
					.setVisibility(android.view.View.VISIBLE);
			viewHolder.mProgress.setProgress(liveVodBean
					.getnPercent);
			// INVISIBLE in place of GONE keeps the state button's space, so the row layout does
			// not shift in edit mode.
			if (bBianji) {
				viewHolder.imCheckSelect.setVisibility(View.VISIBLE);
				viewHolder.mTvState.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.imCheckSelect.setVisibility(View.GONE);
				viewHolder.mTvState.setVisibility(View.VISIBLE);
			}

			if (liveVodBean.bChecked) {
				viewHolder.imCheckSelect.setImageRes(R.attr.download_checkbox_on);
			} else {
				viewHolder.imCheckSelect
						.setImageRes(R.attr.download_checkbox_off);
			}

			// The checkbox flips the entity's own flag, then redraws and recounts the delete and
			// select-all buttons.
			viewHolder.imCheckSelect
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							liveVodBean.bChecked = !liveVodBean.bChecked;
							liveAdapter.notifyDataSetChanged();
							LiveDownloadActivity.this.refreshSelectDelViewState();
						}
					});
			final ViewHolder holder = viewHolder;
			final String liveVodId = liveVodBean.getDownloadId;
			// Status and localPath are read at bind time and captured by the click handler, so a
			// click acts on the state as of the last redraw.
			final String string = baseUtil.queryByVodId(liveVodId).status;
			final String localPath = baseUtil.queryByVodId(liveVodId).localPath;
			/** 未下载 */
			if ("".equals(string)) {
				// 设置图片
				viewHolder.mTvState.setText("");
				viewHolder.mTvState.setDrawRight(R.attr.chapter_download);
				viewHolder.mTvStateName.setText("未下载");
			} else {
				// The status is stored as a decimal string of a VodDownLoadStatus value; 100 is
				// checked as a literal alongside them.
				int getnStatus = Integer.parseInt(string);
				if (getnStatus == VodDownLoadStatus.FINISH.getStatus()) {
					viewHolder.mTvState.setDrawRight(R.attr.chapter_play_local);
					viewHolder.mTvStateName.setText("已下载");
					viewHolder.mProgress
							.setVisibility(android.view.View.GONE);
				} else if (getnStatus == VodDownLoadStatus.FAILED.getStatus()
						|| getnStatus == VodDownLoadStatus.STOP.getStatus()
						|| getnStatus == VodDownLoadStatus.DENY.getStatus()) {
					viewHolder.mTvState.setDrawRight(R.attr.chapter_download);
					viewHolder.mTvStateName.setText("暂停中");

				} else if (getnStatus == VodDownLoadStatus.BEGIN.getStatus()
						|| getnStatus == VodDownLoadStatus.START.getStatus()) {
					viewHolder.mTvStateName.setText("正在下载");
					viewHolder.mTvState.setDrawRight(R.attr.chapter_pause);

				} else if (getnStatus == VodDownLoadStatus.WAIT.getStatus()) {
					viewHolder.mTvStateName.setText("等待中");
					viewHolder.mTvState.setDrawRight(R.attr.chapter_wait);
				} else if (getnStatus == 100) {
					viewHolder.mTvStateName.setText("加载中");
					viewHolder.mTvState.setDrawRight(R.attr.chapter_pause);

				}
			}

			viewHolder.mTvState
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if ("".equals(string))
								return;
							else {
								int getnStatus = Integer.parseInt(string);

								// For a finished row whose file still exists, the player opens
								// with its local path. If the file is gone, the record is cleared,
								// a toast is shown and a delete broadcast is sent for this one id.
								if (getnStatus == VodDownLoadStatus.FINISH
										.getStatus()) {

									final String loacalPath = localPath;
									File finaFile = new File(loacalPath);
									if (!finaFile.exists()) {
										ArrayList<String> listSelect = new ArrayList<String>();
										MyToast.show(
												getApplicationContext(),
												"本地视频不存在", 0);
										LiveVod vod = baseUtil
												.queryByVodId(liveVodId);
										if (vod != null) {
											vod.status = "";
											vod.localPath = "";
											baseUtil.UpdateVodId(vod,
													liveVodId);
										}
										listSelect.add(liveVodId);
										Intent intent = new Intent(
												"com.solvito.tiku.live.vod.delete");
										intent.putStringArrayListExtra(
												"vodlist", listSelect);
										sendBroadcast(intent);
										liveAdapter.notifyDataSetChanged();
									} else {
										Intent intent = new Intent(
												LiveDownloadActivity.this,
												PlayerSingleVodActivity.class);
										intent.putExtra("play_path", loacalPath);
										startActivity(intent);
									}
								} else if (getnStatus == VodDownLoadStatus.FAILED
										.getStatus()
										|| getnStatus == VodDownLoadStatus.STOP
												.getStatus()
										|| getnStatus == VodDownLoadStatus.DENY
												.getStatus()) {
									// A failed, stopped or denied row shows waiting at once, is
									// stored as WAIT and is re-queued through the begin broadcast.
									holder.mTvStateName.setText("等待中");
									holder.mTvState.setCompoundDrawablesWithIntrinsicBounds(null, null,
											getResources().getDrawable(R.drawable.chapter_wait), null);
									LiveVod vod = baseUtil
											.queryByVodId(liveVodId);
									vod.status = VodDownLoadStatus.WAIT
											.getStatus() + "";
									baseUtil.UpdateVodId(vod, liveVodId);
									Intent intent = new Intent(
											"com.solvito.tiku.live.vod.begin");
									intent.putExtra("vodId", liveVodId);
									sendBroadcast(intent);

								} else if (getnStatus == VodDownLoadStatus.BEGIN
										.getStatus()
										|| getnStatus == VodDownLoadStatus.START
												.getStatus()
										|| getnStatus == 100) {
									// Downloading rows, including status 100, only get a stop
									// broadcast; unlike the WAIT branch, this branch writes
									// nothing to the database.
									Intent intent = new Intent(
											"com.solvito.tiku.live.vod.stop");
									intent.putExtra("vodId",
											liveVodBean.getDownloadId);
									sendBroadcast(intent);

								} else if (getnStatus == VodDownLoadStatus.WAIT
										.getStatus()) {

									// A waiting row is shown as paused, stored as STOP and sent a
									// stop broadcast, so it leaves the queue.
									holder.mTvStateName.setText("暂停中");
									holder.mTvState.setCompoundDrawablesWithIntrinsicBounds(null, null,
											getResources().getDrawable(R.drawable.chapter_downbg), null);
									LiveVod vod = baseUtil
											.queryByVodId(liveVodId);
									vod.status = VodDownLoadStatus.STOP
											.getStatus() + "";
									baseUtil.UpdateVodId(vod, liveVodId);
									Intent intent = new Intent(
											"com.solvito.tiku.live.vod.stop");
									intent.putExtra("vodId",
											liveVodBean.getDownloadId);
									sendBroadcast(intent);
								}
							}
						}
					});

			return convertView;
		}

	}

	/**
	 * Holds the child views of one inflated row so that getView does not look them up again on
	 * reuse.
	 */
	class ViewHolder {
		public LinearLayout mLinear;
		TextView mTvName;
		TextView mTvSize;
		TextView mTvStateName;
		ColorTextView mTvState;
		ProgressBar mProgress;
		ColorImageView imCheckSelect;

	}

}
