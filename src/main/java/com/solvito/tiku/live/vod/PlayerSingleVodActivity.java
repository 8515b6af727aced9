/*
 * Plays one recorded lesson with VODPlayer, which is given either a saved local path or a vod id
 * from the intent. The player draws into a video view and a document view that share one box, and
 * only one of the two is visible at a time. Below the box, a pager holds a handout fragment and a
 * comment fragment, but only for online playback. Each player callback posts a numbered message to
 * mHandler, which updates the seek bar, the time labels and the play/pause icon on the main
 * thread. The last position is saved in the "VOD_RPOGRESS" preferences under the path or id and is
 * restored when the video starts.
 */
package com.solvito.tiku.live.vod;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.UiUtil;
import com.solvito.tiku.view.AlwaysMarqueeTextView;
import com.solvito.tiku.view.MyToast;
import com.gensee.common.GenseeConfig;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.media.VODPlayer;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.GSDocView.OnDocViewEventListener;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PlayerSingleVodActivity extends BaseFragmentActivity implements  OnClickListener, VODPlayer.OnVodPlayListener, OnSeekBarChangeListener{
	private static final String     TAG = "PlayerDemoActivity";
	private GSDocViewGx             docView;
	private VODPlayer mGSOLPlayer;
	private GSVideoView             videoView;
	private SeekBar mSeekBarPlayViedo;//控制视屏播放进度条 
	private TextView mNowTimeTextview; //现在时间
	private TextView mAllTimeTextView;//一共时间
	private ImageView mPauseScreenplay;//控制暂停播放的
	private ViewPager mViewPager;
	private View mRlTitle,mRlSeek;
	private ArrayList<Fragment> list;
	private CheckedTextView mCheckedLeft,mCheckedRight;
	private CheckedTextView mCheckedTitle;
	private HandoutLookFragment mDocFragment;
	private CommentVodFragment mCommentFragment;
	/**
	 * True when the intent has no "TeacherId" extra. It is set in getVodIdOrLocalPath and read by
	 * initData and onBackPressed.
	 */
	private boolean bLocal;
	// 讲义和评论的切换
	private ColorButton mBtnShuaTi,mBtnZhiNeng;
	private ColorTextView mTvLineShuaTi,mTvLineZhiNeng;
	//文档和视屏的切换
	private ImageView mIvPptVedio;
	// 大屏的和小屏的切换按钮
	private ImageView mIvBigSmall;
	public Button mBtnPrivate;
	public RelativeLayout mRlPrivate;
	private LinearLayout lyTop2;
	//显示消息
	private AlwaysMarqueeTextView mTvMessage;
	/**
	 * Index of the selected pager page, 0 or 1. onPageSelected updates it, and it decides which
	 * tab showColor highlights and whether a tab click needs to move the pager.
	 */
	private int bShuaTi;
	/**
	 * Passed as the duration argument of the error toasts in the handler.
	 */
	private static final int DURITME = 2000;
	/**
	 * True while the video view is shown and false while the document view is shown. It starts
	 * from the "DefaultShowVedio" intent extra and is flipped by the iv_ppt_vedio button.
	 */
	private boolean bIsVedio = false;
	/**
	 * Whether the title and seek bars are showing. Only setLayoutVisibility writes it, and the tap
	 * listeners read it to decide whether to hide or show.
	 */
	private boolean isDisplay;
	protected boolean audioAvailable;
	private List<DocInfo> docInfos;
	public long beginTime = 0;
	/**
	 * Changed only by handler messages 9 and 10, so it follows the pause or resume the player
	 * reports, not the button press itself.
	 */
	private int VIEDOPAUSEPALY = 0;//正在播放是0，暂停是1
	private ImageView mIvLiveBg;
	/**
	 * Also the key for the saved progress in the "VOD_RPOGRESS" preferences.
	 */
	private String vodIdOrLocalPath;
	/**
	 * True while the user drags the seek bar, so that periodic position updates (message 3) don't
	 * pull the thumb back. Message 6, which follows a completed seek, clears it.
	 */
	private boolean isTouch = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTag(3);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before any content is set, so it comes before
		// super.onCreate and setContentLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.player_vod_layout);
		hideTitleView();
		// The order matters. initWidget finds the views that initPlayer attaches to the player,
		// and initPlayer sets bLocal, which initData then reads.
		initWidget();
		setLayoutVisibility(View.VISIBLE, true);
		initPlayer();
		initData();
	}

	private void initData() {
		bIsVedio = getIntent().getBooleanExtra("DefaultShowVedio", false);
		list = new ArrayList<Fragment>();
		// For local playback no fragments are added, so the adapter reports zero pages.
		if(!bLocal){
			mDocFragment =  new HandoutLookFragment(getIntent().getStringExtra("LectureUrl"));
			mCommentFragment = new CommentVodFragment();
			list.add(mDocFragment);
			list.add(mCommentFragment);
		}
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Keeps bShuaTi in step with swipes as well as tab clicks, then recolors the tabs.
				bShuaTi = arg0;
				showColor();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		mViewPager.setCurrentItem(bShuaTi);
		// Local playback is forced to sensor landscape and the big/small button is hidden. The box
		// is sized width = getScreenHeight(), height = getScreenWidth(), the same swapped pair the
		// landscape branch of onClick uses.
		if(bLocal){//本地的
			mIvBigSmall.setVisibility(View.GONE);
			//横屏
			int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			android.view.ViewGroup.LayoutParams layoutParams = 
					findViewById(R.id.rl_vedio_ppt).getLayoutParams();
			layoutParams.width = UiUtil.getScreenHeight();
			layoutParams.height = UiUtil.getScreenWidth();
			findViewById(R.id.rl_vedio_ppt).setLayoutParams(layoutParams);
			setRequestedOrientation(orientation);
		}
		// Makes exactly one of the two views visible, with the same icon pairing that the
		// iv_ppt_vedio click uses.
		if(bIsVedio){//true 显示视屏
			mIvPptVedio.setBackgroundResource(R.drawable.selector_live_ppt);
			videoView.setVisibility(View.VISIBLE);
			docView.setVisibility(View.GONE);
		}else{//显示lecture
			mIvPptVedio.setBackgroundResource(R.drawable.selector_live_vedio);
			videoView.setVisibility(View.GONE);
			docView.setVisibility(View.VISIBLE);
		}
	}

	// 获取vodid 或者本地路径
	private String getVodIdOrLocalPath() {
		// A non-empty local path wins over the vod id. If both are empty, the method returns null.
		String vodId = getIntent().getStringExtra("play_param");
		String localpath = getIntent().getStringExtra("play_path");
		GenseeLog.d(TAG, "path = " + localpath + " vodId = " + vodId);
		String path = null;

		if (!StringUtil.isEmpty(localpath)) {
			path = localpath;
		} else if (!StringUtil.isEmpty(vodId)) {
			path = vodId;
		}
		// bLocal depends only on whether "TeacherId" is present, not on which of the two values
		// was picked above.
		if(getIntent().hasExtra("TeacherId")){
			bLocal = false;
		}else{//本地的
			bLocal = true;
		}
		return path;
	}

	/**
	 * 初始化播放器
	 */
	private void initPlayer() {
		vodIdOrLocalPath = getVodIdOrLocalPath();
		// With no path, only a toast is shown and no player is created. Later uses check
		// mGSOLPlayer for null.
		if (vodIdOrLocalPath == null) {
			Toast.makeText(this, "路径不对", Toast.LENGTH_SHORT).show();
		} else {
			// Both views are attached before play so the output has somewhere to render. Passing
			// this as the listener starts the callbacks further down.
			if (mGSOLPlayer == null) {
				mGSOLPlayer = new VODPlayer();
				mGSOLPlayer.setGSVideoView(videoView);
				mGSOLPlayer.setGSDocViewGx(docView);
				 mGSOLPlayer.play(vodIdOrLocalPath, this, "");
			}
		}
	}

	/**
	 * 初始化组件
	 */
	public void initWidget() { 
		//是否进行http开口接入
		GenseeConfig.thirdCertificationAuth = false;
		lyTop2 = (LinearLayout) findViewById(R.id.top2_ly);
		mIvLiveBg = (ImageView) findViewById(R.id.iv_live_bg);
		// Theme 0 uses the day background and any other theme uses the night one.
		if(ExamApplication.currentTheme == 0){
			mIvLiveBg.setBackgroundResource(R.drawable.live_bg);
		}
		else{
			mIvLiveBg.setBackgroundResource(R.drawable.live_bg_night);
		}
		mIvPptVedio = (ImageView) findViewById(R.id.iv_ppt_vedio);
		mTvMessage = (AlwaysMarqueeTextView) findViewById(R.id.tv_message);
		mRlTitle = findViewById(R.id.include);
		mRlSeek = findViewById(R.id.playerBottomLayout);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left1);
		mCheckedRight = (CheckedTextView) findViewById(R.id.checked_right);
		mIvBigSmall = (ImageView) findViewById(R.id.iv_big_small);
		mSeekBarPlayViedo = (SeekBar) findViewById(R.id.skbProgress);
		mSeekBarPlayViedo
				.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style));
		mPauseScreenplay = (ImageView) findViewById(R.id.ImagePlay);
		mNowTimeTextview = (TextView) findViewById(R.id.videoDuration);
		mAllTimeTextView = (TextView) findViewById(R.id.playDuration);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mSeekBarPlayViedo.setOnSeekBarChangeListener(this);
		mPauseScreenplay.setOnClickListener(this);

		mBtnShuaTi = (ColorButton) findViewById(R.id.btn_shuati);
		mBtnZhiNeng = (ColorButton) findViewById(R.id.btn_zhineng);
		mTvLineShuaTi = (ColorTextView) findViewById(R.id.line_shuati);
		mTvLineZhiNeng = (ColorTextView) findViewById(R.id.line_zhineng);
		mCheckedTitle = (CheckedTextView) findViewById(R.id.title_bar);
		mCheckedTitle.setText("直播点播课");

		videoView = (GSVideoView) findViewById(R.id.videoCasting);
		docView = (GSDocViewGx) findViewById(R.id.docView);
		// The document starts in fill mode, and a double tap switches between fill and adapt.
		docView.showFillView();
		if (ExamApplication.currentTheme == 0){
			docView.setBackgroundColor(Color.parseColor("#18c4c2"));
		}
		else{
			docView.setBackgroundColor(Color.parseColor("#1c7174"));
		}
		docView.setOnDocViewClickedListener(new OnDocViewEventListener() {
			
			@Override
			public boolean onSingleClicked(GSDocView docView) {
				GenseeLog.d(TAG, "onSingleClicked ");
				// A tap toggles the bars. When they are shown, a hide message (101) is queued for
				// 5 seconds later, and any pending one is removed first so an older timer can't
				// cut the new 5 seconds short.
				if (isDisplay) {
					setLayoutVisibility(View.GONE, false);
					 mHandler.removeMessages(101);
				} else {
					setLayoutVisibility(View.VISIBLE, true);
					mHandler.removeMessages(101);
					mHandler.sendEmptyMessageDelayed(101, 5000);
				}
				return true;
			}
			
			@Override
			public boolean onEndHDirection(GSDocView docView, int type) {
				return false;
			}
			
			@Override
			public boolean onDoubleClicked(GSDocView docView) {
				GenseeLog.d(TAG, "onDoubleClicked ");
				Log.d(TAG, "onDoubleClicked");
				int docfillMode = docView.getShowMode();
				// 1 为填充模式
				if (docfillMode != 1){
					docView.showFillView();
				}
				else{
					docView.showAdaptView();
				}
				return true;
			}
		});

		mIvPptVedio.setOnClickListener(this);
		mIvBigSmall.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mCheckedRight.setOnClickListener(this);

		mBtnShuaTi.setOnClickListener(this);
		mBtnZhiNeng.setOnClickListener(this);
		// Taps on the video view use the same show/hide toggle as taps on the document.
		videoView.setOnClickListener(touchListener1);
		android.view.ViewGroup.LayoutParams layoutParams = 
				findViewById(R.id.rl_vedio_ppt).getLayoutParams();
		layoutParams.width = UiUtil.getScreenWidth();
		// Gives the box a 4:3 shape, for example a width of 1080 gives a height of 1080 * 3 / 4 =
		// 810.
		layoutParams.height = layoutParams.width * 3/4;
		findViewById(R.id.rl_vedio_ppt).setLayoutParams(layoutParams);
		// Paints the tabs for the starting page, where bShuaTi is still 0.
		showColor();
	}

	// 将秒数转换为00:00:00格式的字符串
	private String getTime(int mTime) {
		// Turns seconds into HH:MM:SS, for example 3725 gives 01:02:05. %02d only pads to at least
		// two digits, so 360000 seconds gives 100:00:00.
		return new StringBuilder(String.format("%02d",(mTime / 3600)))
				.append(":").append(String.format("%02d",(mTime % 3600) / 60)).append(":")
				.append(String.format("%02d",(mTime % 3600) % 60)).toString();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImagePlay:
			if (mGSOLPlayer == null) {
				break;
			}
			// Pause or resume is chosen from the state the player last reported. The icon changes
			// only when messages 9 or 10 come back.
			if (VIEDOPAUSEPALY == 0) {
				mGSOLPlayer.pause();
			} else if (VIEDOPAUSEPALY == 1) {
				mGSOLPlayer.resume();
			}
			
			break;
		case R.id.checked_left1://返回主界面上一界面
			onBackPressed();
			break;
		case R.id.iv_ppt_vedio:
			if(bIsVedio){
				mIvPptVedio.setBackgroundResource(R.drawable.selector_live_vedio);
				bIsVedio = false;
				videoView.setVisibility(View.GONE);
				docView.setVisibility(View.VISIBLE);
			}
			else {
				bIsVedio = true;
				mIvPptVedio.setBackgroundResource(R.drawable.selector_live_ppt);
				videoView.setVisibility(View.VISIBLE);
				docView.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_big_small:
			// This checks the requested orientation, not the actual one. Any value other than the
			// two portrait constants leads to the portrait branch, and both branches resize the
			// box before asking for the rotation.
			int orientation = getRequestedOrientation();
			android.view.ViewGroup.LayoutParams layoutParams = null;
			if(orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
					&& orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				//竖屏
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				layoutParams = 
						findViewById(R.id.rl_vedio_ppt).getLayoutParams();
				layoutParams.width = UiUtil.getScreenHeight();
				layoutParams.height = UiUtil.getScreenHeight() * 3 / 4;
				findViewById(R.id.rl_vedio_ppt).setLayoutParams(layoutParams);
			}
			else{
				//横屏
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				layoutParams = 
						findViewById(R.id.rl_vedio_ppt).getLayoutParams();
				layoutParams.width = UiUtil.getScreenHeight();
				layoutParams.height = UiUtil.getScreenWidth();
				findViewById(R.id.rl_vedio_ppt).setLayoutParams(layoutParams);
			}
			setRequestedOrientation(orientation);
			break;
		case R.id.btn_shuati:
			// No call is made when the tab's page is already selected.
			if(bShuaTi != 0)
			mViewPager.setCurrentItem(0);
			break;
		case R.id.btn_zhineng:
			if(bShuaTi != 1)
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	public void dialogLeave(){
		CancelDialog();
	}

	// 返回键
	@Override
	public void onBackPressed() {
		int orientation = getRequestedOrientation();
		// In landscape, Back returns to portrait instead of leaving. Local playback requests
		// SENSOR_LANDSCAPE, which only counts for non-local playback, so for local playback Back
		// goes straight to the leave dialog.
		if((!bLocal && orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE )
				|| orientation ==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			android.view.ViewGroup.LayoutParams layoutParams = 
					findViewById(R.id.rl_vedio_ppt).getLayoutParams();
			layoutParams.width = UiUtil.getScreenHeight();
			layoutParams.height = UiUtil.getScreenHeight() * 3 / 4;
			findViewById(R.id.rl_vedio_ppt).setLayoutParams(layoutParams);
			setRequestedOrientation(orientation);
		}
		else{
			// Any other case asks the user to confirm before leaving.
			dialogLeave();
		}
	}

	private void release() {
		stopPlay();
		// Nulling the player makes the second call, from onDestroy after the leave dialog has
		// already released it, do nothing.
		if (mGSOLPlayer != null) {
			mGSOLPlayer.release();
			mGSOLPlayer = null;
		}
	}

	private void stopPlay() {
		if (mGSOLPlayer != null) {

			mGSOLPlayer.stop();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Responds to the actual rotation: landscape hides lyTop2 and makes the window full
		// screen, and portrait undoes both.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			videoFullScreen();
		} else {
			// 竖屏
			videoNormalScreen();
		}
	}



	private void videoFullScreen() {
		lyTop2.setVisibility(View.GONE);
		full(true);
	}

	private void videoNormalScreen() {
		lyTop2.setVisibility(View.VISIBLE);
		full(false);
	}

	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The full-screen flag is set through the window attributes, and the no-limits flag
			// lets the layout extend under the system bars. The else branch clears the same two
			// flags.
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * 设置视图显隐
	 * 
	 * @param visibility
	 *            为View.GONE,View.VISIBLE
	 * @param isDisplay
	 *            是否处于显示状态
	 */
	private void setLayoutVisibility(int visibility, boolean isDisplay) {
		// The parameter has the same name as the field, so this. is needed to store it.
		this.isDisplay = isDisplay;
		mRlTitle.setVisibility(visibility);
		mRlSeek.setVisibility(visibility);

	}

	/**
	 * 获取通知栏高度
	 */
	public int getStatusBarHeight() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			// Reads the system status_bar_height resource id by reflection. If any step throws,
			// the stack trace is printed and 0 is returned.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return statusBarHeight;
	}

	@Override
	protected void onDestroy() {
		// Removing all callbacks and messages with null stops pending messages, such as the
		// delayed 101, from reaching views after the activity is destroyed.
		release();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

	/**
	 * Built while the activity is constructed, so handleMessage runs on the main thread. Each what
	 * code matches one listener method further down.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 播放成功

				mPauseScreenplay.setClickable(true);
				mPauseScreenplay.setImageResource(R.drawable.selector_btn_play);
				// The duration is in milliseconds. It becomes the seek bar maximum as is and the
				// label in seconds, so 5400000 gives a max of 5400000 and the label 01:30:00.
				// Message 102 then hides the placeholder background.
				int totalTime = (Integer) msg.obj;
				mSeekBarPlayViedo.setMax(totalTime);
				totalTime = totalTime / 1000;
				mAllTimeTextView.setText(getTime(totalTime));
				mHandler.sendEmptyMessage(102);
				break;
			case 2: // 播放结束
				// When playback ends the saved position is reset to 0, so the next opening starts
				// from the beginning.
				getSharedPreferences("VOD_RPOGRESS", 0).edit().putInt(vodIdOrLocalPath, 0).commit();
				Toast.makeText(getApplicationContext(), "播放结束",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:// 按照播放的进度更新进度
				// When not dragging, case 3 deliberately falls through to case 6 and shares its
				// update.
				if(isTouch){
					return;
				}
				// 拖动结束后的跳转同样更新进度
			case 6:
				// A finished seek ends the drag state and moves the thumb and the label to the new
				// position, given in milliseconds.
				isTouch = false;
				int pos = (Integer) msg.obj;
				mSeekBarPlayViedo.setProgress(pos);
				pos = pos / 1000;
				mNowTimeTextview.setText(getTime(pos));
				break;
			case 4:
				
				break;
			case 5:
				
				break;
			case 7:
				
				break;
			case 8:// 错误播出
				int errCode = (Integer) msg.obj;
				// Maps player error codes 1 to 5 to messages for play, pause, resume, stop and
				// seek failures. Other codes are ignored.
				switch (errCode) {
				case 1:
					Toast.makeText(getApplicationContext(), "播放失败",
							DURITME).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "暂停失败",
							DURITME).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "恢复失败",
							DURITME).show();
					break;
				case 4:
					Toast.makeText(getApplicationContext(), "停止失败",
							DURITME).show();
					break;
				case 5:
					Toast.makeText(getApplicationContext(), "进度变化失败",
							DURITME).show();
					break;
				default:
					break;
				}
				break;
			case 9: // 暂停播放
				// 1 means paused, and the icon switches to the pause selector.
				VIEDOPAUSEPALY = 1;
				mPauseScreenplay.setImageResource(R.drawable.selector_btn_pause);
				break;
			case 10:// 恢复播放
				VIEDOPAUSEPALY = 0;
				mPauseScreenplay.setImageResource(R.drawable.selector_btn_play);
				break;
			case 101:// 设置视图显隐
				// The delayed auto-hide queued by the tap handlers.
				setLayoutVisibility(View.GONE, false);
				break;
			case 102:
				mIvLiveBg.setVisibility(View.GONE);
				break;
			case 103:
				mTvMessage.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private OnClickListener touchListener1 = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Any pending auto-hide is cancelled before toggling. A new one is queued only when
			// the bars become visible.
			mHandler.removeMessages(101);
			if (isDisplay) {
				setLayoutVisibility(View.GONE, false);
			} else {
				setLayoutVisibility(View.VISIBLE, true);
				mHandler.sendEmptyMessageDelayed(101, 5000);
			}
		}
	};

	private void toast(final String msg) {
		// 当前运行线程判断
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyToast.show(getApplicationContext(), msg,
						Toast.LENGTH_SHORT);
			}
		});
	}
	public void CancelDialog() {
		// This is the leave confirmation. Cancel only runs the base behaviour, while confirm saves
		// the position and closes the screen.
		new DialogUtils(this, 2, "亲，真的要离开么？", new String[] {  "取消",
				"确认" }, false, new OnDialogListener() {

			@Override
			public void onLeftButton() {
				super.onLeftButton();
			}

			@Override
			public void onRightButton() {
				super.onRightButton();
				try {
					// The seek bar progress is in milliseconds, the same unit seekTo takes in
					// onVideoStart.
					int pos = mSeekBarPlayViedo.getProgress();
					getSharedPreferences("VOD_RPOGRESS", 0).edit().putInt(vodIdOrLocalPath, pos).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Releases before finish, and onDestroy's later release then finds the player
				// already null.
				release();
				finish();
			}
		});

	}

	@Override
	public void onInit(int result, boolean haveVideo, int duration,
			List<DocInfo> docs) {
		// Only the duration is used, and result, haveVideo and docs are ignored here.
		mHandler.sendMessage(mHandler.obtainMessage(1, duration));
		
	}

	@Override
	public void onPlayStop() {
		mHandler.sendMessage(mHandler.obtainMessage(2, 0));
	}

	@Override
	public void onPosition(int position) {
		GenseeLog.d(TAG, "onPosition pos = " + position);
		mHandler.sendMessage(mHandler.obtainMessage(3, position));
		
	}

	@Override
	public void onVideoSize(int position, int videoWidth, int videoHeight) {
		// Messages 4, 5 and 7 have empty cases in the handler, so these callbacks have no visible
		// effect.
		mHandler.sendMessage(mHandler.obtainMessage(4, 0));
	}

	@Override
	public void onPageSize(int arg0, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(5, arg0));
	}

	@Override
	public void onSeek(int position) {
		mHandler.sendMessage(mHandler.obtainMessage(6, position));
	}

	@Override
	public void onAudioLevel(int level) {
		mHandler.sendMessage(mHandler.obtainMessage(7, level));

	}

	@Override
	public void onError(int errCode) {
		mHandler.sendMessage(mHandler.obtainMessage(8, errCode));
	}

	@Override
	public void onPlayPause() {
		mHandler.sendMessage(mHandler.obtainMessage(9, 0));
	}
	@Override
	public void onPlayResume() {
		mHandler.sendMessage(mHandler.obtainMessage(10, 0));
	}
	@Override
	public void onCaching(final boolean arg0) {
		// This callback goes through runOnUiThread instead of the handler to show or hide the
		// cache spinner.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.cache_progress).setVisibility(
						arg0 ? View.VISIBLE : View.GONE);
			}
		});

	}
	/**
	 * Reads the list field each time, so the list must exist before setAdapter, as initData
	 * arranges.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}
	@Override
	public void onChat(List<ChatMsg> chat) {
		
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops periodic position updates from moving the thumb while the user drags.
		isTouch = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mGSOLPlayer != null) {
			// The progress is in milliseconds. isTouch stays true until the player's onSeek posts
			// message 6.
			int pos = seekBar.getProgress();
			GenseeLog.d(TAG, "onStopTrackingTouch pos = " + pos);
			mGSOLPlayer.seekTo(pos);
		}
	}

	@Override
	public void onVideoStart() {
		try {
			// Resumes from the saved position, or from 0 when none is stored. Any exception is
			// only printed.
			int pos = getSharedPreferences("VOD_RPOGRESS", 0).getInt(vodIdOrLocalPath, 0);
			mGSOLPlayer.seekTo(pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showColor() {
		// Highlights the text and underline of the selected tab and dims the other. Values other
		// than 0 and 1 leave the colors unchanged.
		if (bShuaTi == 0) {			
			mBtnShuaTi.setTextColorResource(R.attr.new_live_color);
			mBtnZhiNeng.setTextColorResource(R.attr.new_wenzi_shen);
			
			mTvLineShuaTi.setBackResource(R.attr.new_live_color);
			mTvLineZhiNeng.setBackResource(R.attr.new_fenge_line);
		} else if (bShuaTi == 1) {		
			mTvLineShuaTi.setBackResource(R.attr.new_fenge_line);
			mTvLineZhiNeng.setBackResource(R.attr.new_live_color);
			
			mBtnShuaTi.setTextColorResource(R.attr.new_wenzi_shen);
			mBtnZhiNeng.setTextColorResource(R.attr.new_live_color);
		}
	}
	/**
	 * 设置进度
	 * 
	 * @param timeStamp
	 *            毫秒
	 */
	public void seekTo(int timeStamp) {
		try {
		if (mGSOLPlayer != null) {
			mGSOLPlayer.seekTo(timeStamp);
			
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
