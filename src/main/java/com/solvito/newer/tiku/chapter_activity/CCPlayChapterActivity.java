/*
 * Builds a playlist from the intent's download records, keeping only those with a non-empty video
 * id, and starts at index 0 through play, which prefers a finished local file over the streaming
 * URL. savePosition runs at three points: when a video completes (with its full duration, then
 * auto-advance), before a prev or next jump, and in onPause. Each save inserts one offline record
 * and then asks VideoDateSave to send the stored records. The handout button hands the whole
 * playlist and the current site id to ChapterWebViewActivity.
 */
package com.solvito.newer.tiku.chapter_activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataOfflinePlayer;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.chapter.util.OfflinePlayerInfo;
import com.solvito.tiku.chapter.util.VideoDateSave;
import com.solvito.tiku.view.MyToast;

import java.io.File;
import java.util.ArrayList;

/**
 * 播放章节课视频：CCDownloadInfoList 为播放列表（第一项先播，没有 VideoId 的章节行跳过），已下载完的
 * 播本地文件，否则播在线地址。看到的位置（秒）记入 DataOfflinePlayer，再由 VideoDateSave 上传。
 * jiangyi 为 true 时可打开本节的讲义。
 */
public class CCPlayChapterActivity extends BaseActivity implements View.OnClickListener {
	private VideoView mVideoView;
	private TextView mTvName;
	private Button mBtnPrev, mBtnNext, mBtnJiangyi;
	private ArrayList<DownloadInfo> mList;
	/**
	 * Stays -1 until play runs; savePosition and onPause both test it, so when an empty playlist
	 * makes onCreate finish early, the onPause that follows never indexes mList.
	 */
	private int mIndex = -1;
	private boolean bJiangyi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTag(3);
		setContentLayout(R.layout.new_activity_cc_play_chapter);
		bJiangyi = getIntent().getBooleanExtra("jiangyi", false);
		mList = new ArrayList<DownloadInfo>();
		ArrayList<DownloadInfo> list = getIntent().getParcelableArrayListExtra("CCDownloadInfoList");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getVideoId() != null && !"".equals(list.get(i).getVideoId())) {
					mList.add(list.get(i));
				}
			}
		}
		mVideoView = (VideoView) findViewById(R.id.cc_video_view);
		mTvName = (TextView) findViewById(R.id.tv_play_name);
		mBtnPrev = (Button) findViewById(R.id.btn_play_prev);
		mBtnNext = (Button) findViewById(R.id.btn_play_next);
		mBtnJiangyi = (Button) findViewById(R.id.btn_play_jiangyi);
		mBtnPrev.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnJiangyi.setOnClickListener(this);
		if (mList.size() == 0) {
			MyToast.show(this, "暂无可播放的视频", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Saving the duration rather than the current position records the video as
				// watched to its end; after the last item playback stops without wrapping.
				savePosition(mVideoView.getDuration());
				if (mIndex < mList.size() - 1) {
					play(mIndex + 1);
				}
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				MyToast.show(CCPlayChapterActivity.this, "视频播放失败，请检查网络", Toast.LENGTH_SHORT);
				// Returning true marks the error handled, so VideoView skips its default error
				// dialog, whose dismissal would call the completion listener and advance the
				// playlist.
				return true;
			}
		});
		play(0);
	}

	private void play(int index) {
		mIndex = index;
		DownloadInfo downloadInfo = mList.get(index);
		setTitle(downloadInfo.getName());
		mTvName.setText(downloadInfo.getName());
		File file = getLocalFile(downloadInfo.getVideoId());
		if (file != null) {
			mVideoView.setVideoPath(file.getAbsolutePath());
		} else {
			mVideoView.setVideoURI(Uri.parse(String.format(getString(R.string.url_chapter_video_file),
					downloadInfo.getVideoId())));
		}
		Log.v("CCPlayChapterActivity", "play " + downloadInfo.getVideoId() + " local = " + (file != null));
		mVideoView.start();
		// Disabling the buttons at the ends keeps mIndex - 1 and mIndex + 1 in onClick inside the
		// list.
		mBtnPrev.setEnabled(index > 0);
		mBtnNext.setEnabled(index < mList.size() - 1);
		boolean hasHandout = downloadInfo.getHandoutURL() != null && !"".equals(downloadInfo.getHandoutURL());
		mBtnJiangyi.setVisibility(bJiangyi && hasHandout ? View.VISIBLE : View.GONE);
	}

	/** 下载完成且文件还在时的本地文件 */
	private File getLocalFile(String videoId) {
		DownloadInfo downloadInfo = DataSetVadio.getDownloadInfo(videoId);
		// Only a record with status 400 and a file of non-zero length is used; an empty or missing
		// file falls back to streaming.
		if (downloadInfo != null && downloadInfo.getStatus() == 400) {
			File file = MediaUtil.createVadioFile(videoId);
			if (file != null && file.length() > 0) {
				return file;
			}
		}
		return null;
	}

	/** 记下当前课程看到的位置（毫秒换成秒），并把未上传的记录发给服务器 */
	private void savePosition(int mills) {
		// Integer division decides the cutoff: 999 ms gives 0 and nothing is saved, while 65,432
		// ms gives 65 seconds.
		if (mIndex < 0 || mills / 1000 <= 0) {
			return;
		}
		DownloadInfo downloadInfo = mList.get(mIndex);
		OfflinePlayerInfo offlinePlayerInfo = new OfflinePlayerInfo();
		offlinePlayerInfo.setUserId(ExamApplication.getAccountInfo().userId);
		offlinePlayerInfo.setSubjectId(ExamApplication.getAccountInfo().subjectId);
		offlinePlayerInfo.setSiteId(downloadInfo.getSiteId());
		offlinePlayerInfo.setChapterCourseId(downloadInfo.getChapterCourseId());
		offlinePlayerInfo.setCurrentPosition(mills / 1000);
		DataOfflinePlayer.insertofflineData(offlinePlayerInfo);
		VideoDateSave.dataSave();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play_prev:
			// Saving must come before play, because savePosition reads the entry at mIndex and
			// play overwrites mIndex.
			savePosition(mVideoView.getCurrentPosition());
			play(mIndex - 1);
			break;
		case R.id.btn_play_next:
			savePosition(mVideoView.getCurrentPosition());
			play(mIndex + 1);
			break;
		case R.id.btn_play_jiangyi:
			Intent intent = new Intent(this, ChapterWebViewActivity.class);
			intent.putParcelableArrayListExtra("CCDownloadInfoList", mList);
			// Sent as a string because ChapterWebViewActivity compares the string form of each
			// entry's site id against it.
			intent.putExtra("siteId", mList.get(mIndex).getSiteId() + "");
			startActivity(intent);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mIndex >= 0) {
			mVideoView.pause();
			savePosition(mVideoView.getCurrentPosition());
		}
	}
}
