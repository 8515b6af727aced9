/*
 * Runs an attendee's view of a live class. The LivePlayInfo from the launching intent becomes an
 * InitParam for RtComp, and onInited passes the returned parameter string to RtSimpleImpl to join
 * the room. Room callbacks post their view work with runOnUiThread: the shared video/document
 * area, the online-user count, the chat and Q&A pages, and the roll-call, lottery, hand-up and
 * vote dialogs. mHandler carries delayed messages that hide the controls, background, banner and
 * dialogs. The chosen tab is kept in shared preferences under Live_Index, and a confirmed exit
 * posts the seconds since the live first turned active before the room is left.
 */
package com.solvito.newer.tiku.live_activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.shuiwu.R;
import com.solvito.tiku.live.ChatFragment;
import com.solvito.tiku.live.LivePlayInfo;
import com.solvito.tiku.live.MyUserInfo;
import com.solvito.tiku.live.QAChatFragment;
import com.solvito.tiku.live.VoiceDialog;
import com.solvito.tiku.live.VoteAnswerWindow;
import com.solvito.tiku.live.VoteWindow;
import com.solvito.tiku.live.chat.PublicChatManager;
import com.solvito.tiku.live.vod.LiveCourseDetailDialog;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.UiUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.AlwaysMarqueeTextView;
import com.solvito.tiku.view.MyToast;
import com.gensee.callback.IVoteCallBack;
import com.gensee.card.Card;
import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.net.RtComp;
import com.gensee.pdu.GSDocView;
import com.gensee.room.RtSdk;
import com.gensee.room.RtSimpleImpl;
import com.gensee.routine.UserInfo;
import com.gensee.rtlib.ChatResource;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.ChatEditText;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.vote.VoteGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as RtComp.Callback for the init result (onInited or onErr), as IVoteCallBack for votes and
 * cards, and as the click listener for the title bar, the size and video/document toggles and the
 * tab buttons.
 */
public class PlayerLiveActivity extends BaseFragmentActivity implements
		RtComp.Callback, IVoteCallBack, View.OnClickListener {

	/**
	 * videoView and docView share one area, and only one of them is visible at a time, chosen
	 * through bIsVedio.
	 */
	private GSVideoView videoView;
	private GSDocViewGx docView;
	/**
	 * Built in initWidget. rtSdk is taken from it there, so both stay null until initWidget has
	 * run.
	 */
	private RtSimpleImpl simpleImpl;
	private RtSdk rtSdk;

	private ServiceType serviceType = ServiceType.ST_CASTLINE;
	private LivePlayInfo mLivePlayInfo;

	/**
	 * Filled by onInited just before the join.
	 */
	private String rtParam;
	private int statusBarHeight;
	/**
	 * Set in onRoomJoin. While it is null, onBackPressed leaves at once instead of asking, and
	 * LotteryDialog.end cannot tell the user whether they won.
	 */
	private UserInfo self;

	/**
	 * True while the video is shown and the document view is hidden.
	 */
	private boolean bIsVedio = false;

	public Button mBtnPrivate;

	public RelativeLayout mRlPrivate;

	/**
	 * Epoch seconds recorded the first time the room reports the in-progress state (value 1). Zero
	 * means not yet set, and saveTime subtracts this value from the current time.
	 */
	public long beginTime = 0;

	private CheckedTextView mCheckedLeft, mCheckedTitle, mCheckedRight;

	private ChatEditText mChatEditText;
	private ColorButton mSendmsgButton, mExpressionButton;
	/**
	 * Expression grid of the chat input. While it is visible, the back key only hides it.
	 */
	public GridView mGridView;

	private ImageView mIvLiveBg, mIvPptVedio, mIvBigSmall, mIvHand;

	/**
	 * Both dialogs are built once in onCreate and reused for every draw or hand-up.
	 */
	private LotteryDialog mLotteryDialog;
	private HandupDialog mHandDialog;

	// 是否显示界面 显示见面 在mHandler中会处理隐藏界面 点击屏幕会处理显示界面
	private boolean isDisplay, isVideoFront = true;
	// 是否首次进入播放课程 加入直播间的时候会用到
	public boolean firstIn = true;

	// 当前页面 刷题 文字 解析 记录选择页 存储在SharePreference中用于下次启动直接选择最终结果
	private int bShuaTi;

	/**
	 * Hidden together with the bottom bar in landscape by videoFullScreen.
	 */
	private LinearLayout lyTop2;

	private ViewPager mViewPager;

	/**
	 * Passed into the chat and Q&A fragments as part of the shared input widgets.
	 */
	public TextView mHandUp;

	// 底部选择线
	private ColorTextView mTvLineShuaTi, mTvLineZhiNeng, mTvLineJieXi;

	/**
	 * Pager pages in tab order: the chat fragment at index 0 and the Q&A fragment at index 1,
	 * filled by initData.
	 */
	private ArrayList<Fragment> list;

	private ChatFragment mChatFragment;

	private QAChatFragment mQaFragment;

	private ColorButton mBtnShuaTi, mBtnZhiNeng, mBtnJieXi;

	private View mRlTitle;

	private SignDialog mSignDialog;

	/**
	 * Ids, as strings, of users seen joining. Its size is the count shown on the chat tab.
	 */
	private List<String> mListUsers;

	/**
	 * Banner for plain broadcast text. It is hidden again by message 103.
	 */
	private AlwaysMarqueeTextView mTvMessage;

	/**
	 * Hosts, presenters and panelists currently in the room, kept in join order without
	 * duplicates.
	 */
	public List<MyUserInfo> hostUsers = new ArrayList<MyUserInfo>();

	interface HANDlER {
		int USERINCREASE = 0X01;
		int USERDECREASE = 0X02;
		int USERUPDATE = 0X03;
		int SUCCESSJOIN = 0X04;
		int SUCCESSLEAVE = 0X05;
		int CACHING = 0X06;
		int CACHING_END = 0X07;
		int RECONNECTING = 0X08;
	}

	/**
	 * A Handler built without a looper binds to the thread that builds it, here the activity's UI
	 * thread. Code 101 hides the controls, 102 the background image and 103 the banner. 105 closes
	 * the lottery and 106 the roll-call dialog. Each delayed message is removed before it is
	 * rescheduled, so the latest event owns the timer.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// Scheduled 5 s after the controls appear, so they fade out on their own.
				setLayoutVisibility(View.GONE, false);
				break;
			case 102:
				mIvLiveBg.setVisibility(View.GONE);
				break;
			case 103:
				mTvMessage.setVisibility(View.GONE);
				break;
			case 105:
				// Sent 30 s after a lottery result, or on a roll-call timeout in case 106. Both
				// cases check isShowing so a dialog the user already closed is left alone.
				if (mLotteryDialog != null && mLotteryDialog.isShowing()) {
					mLotteryDialog.dismiss();
				}
				break;
			case 106:
				if (mSignDialog != null && mSignDialog.isShowing()) {
					mSignDialog.dismiss();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flag and the no-title feature are set before super.onCreate and the content
		// layout, because a window feature must be requested before any content is installed.
		// No saved state is restored: the chat and Q&A fragments hold the joined room and are made
		// again once the room is joined.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTag(3);
		super.onCreate(null);
		setContentLayout(R.layout.new_liveplayer_layout);
		hideTitleView();
		mSignDialog = new SignDialog(PlayerLiveActivity.this);
		mHandDialog = new HandupDialog(PlayerLiveActivity.this);
		mLotteryDialog = new LotteryDialog(PlayerLiveActivity.this);
		// The intent must carry a LivePlayInfo under "liveinfo". Without it the next line throws.
		mLivePlayInfo = (LivePlayInfo) getIntent().getSerializableExtra(
				"liveinfo");
		isVideoFront = mLivePlayInfo.isDefauleShowVideo();
		initWidget();
		// mCheckedRight is the share button in onClick, so it is hidden for a vod live.
		if (mLivePlayInfo.isVodLive()) {
			mCheckedRight.setVisibility(View.GONE);
		} else {
			mCheckedRight.setVisibility(View.VISIBLE);
		}
		// Chat resources are loaded before the room is joined and the chat fragment is built.
		ChatResource.initChatResource(this);
		// The controls start visible. They are not auto-hidden until the room reports state 1.
		setLayoutVisibility(View.VISIBLE, true);
		initInitParam();
		// Set while a live is open and cleared in onDestroy.
		ExamApplication.UserInPlay = true;
		GenseeConfig.thirdCertificationAuth = false;
	}

	/**
	 * Builds the join parameters and starts RtComp. The result comes back through onInited on
	 * success or onErr on failure, so nothing is joined when this returns.
	 */
	public void initInitParam() {

		String account = "";
		String pwd = "";

		final String domain = mLivePlayInfo.getDomain();
		final String number = mLivePlayInfo.getNumber();

		String nickName = ExamApplication.getAccountInfo().nickName;
		// An empty nickname falls back to the account's user name. A null one is not equal to ""
		// and is kept.
		if ("".equals(nickName)) {
			nickName = ExamApplication.getAccountInfo().userName;
		}
		boolean mobile = Utils.isPhone1(nickName);
		// A name that looks like a phone number is masked from index 3 to 7, e.g. "12345678901"
		// becomes "123****8901". A shorter match throws inside the try, and the name is then kept
		// unmasked.
		if (mobile) {
			try {
				nickName = nickName.substring(0, 3) + "****"
						+ nickName.substring(7, 11);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String joinPwd = mLivePlayInfo.getJoinpwd();
		// With no domain or number, nothing reaches RtComp and the activity stays open with only
		// the toast.
		if ("".equals(domain) || "".equals(number)) {
			toastMsg("域名和编号都不能为空");
			return;
		}
		final InitParam p = new InitParam();
		p.setDomain(domain);
		p.setNumber(number);
		p.setLoginAccount(account);
		p.setLoginPwd(pwd);
		p.setNickName(nickName);
		p.setJoinPwd(joinPwd);
		// A registration mobile that is not a number leaves the user id unset and still goes on to
		// join.
		try {
			p.setUserId(Long.parseLong(ExamApplication.getRegMobile()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		p.setServiceType(serviceType);

		RtComp comp = new RtComp(getApplicationContext(), this);
		comp.setbAttendeeOnly(true);
		comp.initWithGensee(p);
	}

	/**
	 * Looks up the views, wires the tap, double-tap and button handlers, and sizes the player
	 * area. It builds RtSimpleImpl with every room callback and binds the two views to it, so
	 * rtSdk exists from here on. Finally it restores the saved tab index and paints the tabs.
	 */
	public void initWidget() {

		lyTop2 = (LinearLayout) findViewById(R.id.top2_ly);
		mIvLiveBg = (ImageView) findViewById(R.id.iv_live_bg);
		// Theme 0 picks the day drawables and any other value the night ones. The same test recurs
		// for the document background and the pause and stop images.
		if (ExamApplication.currentTheme == 0) {
			mIvLiveBg.setBackgroundResource(R.drawable.live_bg);
		} else {
			mIvLiveBg.setBackgroundResource(R.drawable.live_bg_night);
		}
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIvBigSmall = (ImageView) findViewById(R.id.iv_big_small);
		mIvPptVedio = (ImageView) findViewById(R.id.iv_ppt_vedio);

		mBtnPrivate = (Button) findViewById(R.id.btn_private);

		mRlPrivate = (RelativeLayout) findViewById(R.id.rl_private);

		mBtnShuaTi = (ColorButton) findViewById(R.id.btn_shuati);
		mBtnZhiNeng = (ColorButton) findViewById(R.id.btn_zhineng);
		mBtnJieXi = (ColorButton) findViewById(R.id.btn_jiexi);
		mTvLineShuaTi = (ColorTextView) findViewById(R.id.line_shuati);
		mTvLineZhiNeng = (ColorTextView) findViewById(R.id.line_zhineng);
		mTvLineJieXi = (ColorTextView) findViewById(R.id.line_jiexi);

		mListUsers = new ArrayList<String>();

		mTvMessage = (AlwaysMarqueeTextView) findViewById(R.id.tv_message);

		mRlTitle = (View) findViewById(R.id.include);

		mIvHand = (ImageView) findViewById(R.id.iv_handup);
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left1);
		mCheckedRight = (CheckedTextView) findViewById(R.id.checked_right);
		mCheckedTitle = (CheckedTextView) findViewById(R.id.title_bar);
		mSendmsgButton = (ColorButton) findViewById(R.id.chat_sendmsg);
		mExpressionButton = (ColorButton) findViewById(R.id.chat_expression);
		mGridView = (GridView) findViewById(R.id.chat_grid_view);
		mChatEditText = (ChatEditText) findViewById(R.id.chat_edittext);
		mHandUp = (TextView) findViewById(R.id.qa_switch);

		vioDialog = new VoiceDialog(PlayerLiveActivity.this, R.style.dialog);
		// Closing the voice dialog, by the user or by onAudioMicClosed, always closes the
		// microphone.
		vioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (rtSdk != null) {
					rtSdk.audioCloseMic(null);
				}
			}
		});

		mCheckedTitle.setText("直播课");

		videoView = (GSVideoView) findViewById(R.id.videoCasting);
		docView = (GSDocViewGx) findViewById(R.id.docView);
		docView.showFillView();
		if (ExamApplication.currentTheme == 0) {
			docView.setBackgroundColor(Color.parseColor("#18c4c2"));
		} else {
			docView.setBackgroundColor(Color.parseColor("#1c7174"));
		}
		docView.setOnDocViewClickedListener(new GSDocView.OnDocViewEventListener() {

			@Override
			public boolean onDoubleClicked(GSDocView docView) {
				// Each double tap switches between fill view and adapt view.
				int docfillMode = docView.getShowMode();
				if (docfillMode != 1) {
					docView.showFillView();
				} else {
					docView.showAdaptView();
				}
				return true;
			}

			@Override
			public boolean onSingleClicked(GSDocView docView) {
				// A tap hides the controls at once and cancels the pending auto-hide, or shows
				// them and restarts the 5 s timer. touchListener1 does the same for the video
				// view.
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
			public boolean onEndHDirection(GSDocView arg0, int arg1) {
				return false;
			}
		});

		mBtnJieXi.setOnClickListener(this);
		mBtnShuaTi.setOnClickListener(this);
		mBtnZhiNeng.setOnClickListener(this);
		mIvPptVedio.setOnClickListener(this);
		mIvBigSmall.setOnClickListener(this);
		mCheckedLeft.setOnClickListener(this);
		mCheckedRight.setOnClickListener(this);
		videoView.setOnClickListener(touchListener1);
		ViewGroup.LayoutParams layoutParams = findViewById(R.id.rl_vedio_ppt)
				.getLayoutParams();
		// The player area is 4:3 at full width, e.g. a 1080 px wide screen gives 1080 × 810.
		layoutParams.width = UiUtil.getScreenWidth();
		layoutParams.height = layoutParams.width * 3 / 4;
		findViewById(R.id.rl_vedio_ppt).setLayoutParams(layoutParams);

		simpleImpl = new RtSimpleImpl() {
			@Override
			protected void onRelease(final int reason) {
				runOnUiThread(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						String msg;
						switch (reason) {
						case 0:
							msg = "您已经成功退出";
							break;
						case 1:
							msg = "您已被踢出";
							break;
						case 2:
							msg = "时间已过";
							break;
						case 3:
							msg = "直播间已经被关闭";
							break;
						default:
							msg = "非正常退出";
							break;
						}
						toast(msg);
						if (Build.VERSION.SDK_INT < 17 ? !PlayerLiveActivity.this
								.isFinishing() : !PlayerLiveActivity.this
								.isDestroyed()) {
							try {
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

			}

			@Override
			protected void onVideoStart() {
			}

			@Override
			protected void onVideoEnd() {
			}

			@Override
			public void onJoin(boolean bIsJoin) {

			}

			@Override
			public void onChatMode(final int nChatMode) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (nChatMode == 0) {
							mChatFragment.chatEnable(false);
						} else {
							mChatFragment.chatEnable(true);
						}
					}
				});
			}

			@Override
			public void onAudioMicAvailable(boolean bIsMicAvailable) {
				// Read by the hand-up button, which refuses to raise a hand while this is false.
				audioAvailable = bIsMicAvailable;
			}

			@Override
			public void onAudioMicClosed() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (vioDialog != null && vioDialog.isShowing()) {
							vioDialog.dismiss();
						}

					}
				});

			}

			@Override
			public void onAudioMicOpened() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MyToast.show(PlayerLiveActivity.this, "转接成功，发言开始", 0);
						vioDialog.show();
					}
				});

			}

			@Override
			public void onRoomRollcallAck(long userId) {
				super.onRoomRollcallAck(userId);
			}

			// timeout is in seconds, e.g. 60 schedules message 106 at 60000 ms to close the
			// sign-in dialog. A timer from an earlier roll call is removed first so it cannot
			// close the new dialog early.
			@Override
			public void onRoomRollcall(int timeout) {
				super.onRoomRollcall(timeout);
				if (mHandler.hasMessages(106))
					mHandler.removeMessages(106);
				mHandler.sendEmptyMessageDelayed(106, timeout * 1000);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mSignDialog.show();
					}
				});
			}

			@Override
			public void onLottery(byte b, String sUserlist) {
				super.onLottery(b, sUserlist);
				switch (b) {
				case 1:
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mLotteryDialog == null) {
								mLotteryDialog = new LotteryDialog(
										PlayerLiveActivity.this);
							}
							mHandler.removeMessages(105);
							mLotteryDialog.show();
							mLotteryDialog.begin();
						}
					});
					break;
				case 2:
					// An empty or null winner list is ignored. Results also apply only while the
					// draw dialog is open, and the dialog then closes itself after 30 s.
					if (sUserlist != null && sUserlist.length() > 0) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mLotteryDialog != null
										&& mLotteryDialog.isShowing()) {
									mLotteryDialog.end(sUserlist);
									mHandler.sendEmptyMessageDelayed(105, 30000);
								}
							}
						});

					}
					break;
				case 3:
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mLotteryDialog.dismiss();
						}
					});

					break;
				default:
					break;
				}
			}

			@Override
			public void onRoomUserUpdate(UserInfo userInfo) {
				super.onRoomUserUpdate(userInfo);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only refreshes the count text; the user list itself changes on join and
						// leave.
						mBtnShuaTi.setText("聊天 (" + mListUsers.size() + "人)");
					}
				});

			}

			@Override
			public void onRoomBroadcastMsg(final String msg) {
				super.onRoomBroadcastMsg(msg);
				PlayerLiveActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (msg.contains("#&&#")) {
							// 表示收到的为广播消息
							if (msg.startsWith("IOS#&&#")
									|| msg.startsWith("WEB#&&#")) {
								// 发送者不是安卓, 不处理
							} else {
								String msg1 = msg;
								if (msg.startsWith("ANDROID#&&#")) {
									msg1 = msg.replace("ANDROID#&&#", "");
								}
								final String[] split = msg1.split("#&&#");
								if (split[0].equals("购买VIP课")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Keeps onPause from closing the speaker while the
											// detail screen covers this one.
											mControlAudio = true;
											Intent intent = new Intent();
											intent.setClass(
													PlayerLiveActivity.this,
													LiveCourseDetailDialog.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable(
													"vip_course_id", split[1]);
											// type 0 is used for the VIP course command and type 1
											// for the live course command. A completed purchase
											// returns to onActivityResult under request code
											// 0x111.
											intent.putExtra("type", 0);
											intent.putExtras(bundle);
											PlayerLiveActivity.this
													.startActivityForResult(
															intent, 0x111);
										}
									});

								} else if (split[0].equals("购买直播课")) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mControlAudio = true;
											Intent intent = new Intent();
											intent.setClass(
													PlayerLiveActivity.this,
													LiveCourseDetailDialog.class);
											Bundle bundle = new Bundle();
											bundle.putSerializable(
													"vip_course_id", split[1]);
											intent.putExtra("type", 1);
											intent.putExtras(bundle);
											PlayerLiveActivity.this
													.startActivityForResult(
															intent, 0x111);
										}
									});

								}
							}
						} else {
							// A new message restarts the 20 s hide timer, so the latest text gets
							// its full time.
							if (mHandler.hasMessages(103))
								mHandler.removeMessages(103);
							mTvMessage.setVisibility(View.VISIBLE);
							mTvMessage.setText(msg);
							mHandler.sendEmptyMessageDelayed(103, 20000);
						}
					}
				});
			}

			@Override
			public void onRoomUserJoin(final UserInfo userInfo) {
				super.onRoomUserJoin(userInfo);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (userInfo.IsHost() || userInfo.IsPresentor()
								|| userInfo.IsPanelist()) {
							MyUserInfo userInfo1 = new MyUserInfo();
							userInfo1.setId(userInfo.getId());
							userInfo1.setName(userInfo.getName());
							// Hosts are stored as MyUserInfo objects, so duplicate checks and the
							// removal on leave rely on MyUserInfo.equals (same id).
							if (!hostUsers.contains(userInfo1)) {
								hostUsers.add(userInfo1);
							}
						}
						// The contains check stops a repeated join of the same id from being
						// counted twice.
						if (!mListUsers.contains(""
								+ userInfo.getId())) {
							mListUsers.add(""
									+ userInfo.getId() );
						}
						mBtnShuaTi.setText("聊天 (" + mListUsers.size() + "人)");
					}
				});

			}

			@Override
			public void onRoomUserLeave(final UserInfo userInfo) {
				super.onRoomUserLeave(userInfo);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (userInfo.IsHost() || userInfo.IsPresentor()
								|| userInfo.IsPanelist()) {
							MyUserInfo leaveUser = new MyUserInfo();
							leaveUser.setId(userInfo.getId());
							hostUsers.remove(leaveUser);
						}
						// The argument is a String, so remove(Object) drops the entry by equality
						// and not by index.
						mListUsers.remove(""
								+ userInfo.getId());
						mBtnShuaTi.setText("聊天 (" + mListUsers.size() + "人)");

					}
				});

			}

			@Override
			public Context onGetContext() {
				return getBaseContext();
			}

			@Override
			public void onRoomLeave(int result) {
				super.onRoomLeave(result);

				rtSdk.release(new OnTaskRet() {
					@Override
					public void onTaskRet(boolean succeeded, int ret, String desc) {

					}
				});
			}

			@Override
			public void onRoomJoin(final int retCode, UserInfo userInfo) {
				super.onRoomJoin(retCode, userInfo);
				self = userInfo;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String result = null;
						switch (retCode) {
						case 0:
							toast("您已加入成功");
							if (firstIn) {
								firstIn = false;
								if (self != null) {
									initData(self);
								}
								if (isVideoFront) {
									bIsVedio = true;
									mIvPptVedio
											.setBackgroundResource(R.drawable.selector_live_ppt);
									videoView.setVisibility(View.VISIBLE);
									docView.setVisibility(View.GONE);
								} else {
									mIvPptVedio
											.setBackgroundResource(R.drawable.selector_live_vedio);
									bIsVedio = false;
									videoView.setVisibility(View.GONE);
									docView.setVisibility(View.VISIBLE);
								}
							}
							break;
						case 1:
							result = "加入失败，重试或联系管理员";
							break;
						case 2:
							result = "直播间已被锁定";
							break;
						case 3:
							result = "老师已经加入，请以其他身份加入";
							break;
						case 4:
							result = "人数已满，联系管理员";
							break;
						case 5:
							result = "编码不匹配";
							break;
						case 6:
							result = "已经超过直播结束时间";
							break;
						default:
							result = "其他结果码：" + retCode + "联系管理员";
							break;
						}
						if (result != null) {
							onBackPressed();
						}
					}
				});

			}

			@Override
			public void onRoomPublish(final com.gensee.routine.State state) {
				super.onRoomPublish(state);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (state.getValue() == 0) {
							toast("直播未开始");
							mIvLiveBg.setVisibility(View.VISIBLE);
						} else if (state.getValue() == 3) {
							toast("直播暂停");
							mIvLiveBg.setVisibility(View.VISIBLE);
							if (ExamApplication.currentTheme == 0) {
								mIvLiveBg
										.setBackgroundResource(R.drawable.live_bg_pause);
							} else {
								mIvLiveBg
										.setBackgroundResource(R.drawable.live_bg_pause_night);
							}
						} else if (state.getValue() == 1) {
							toast("直播进行中");
							// Without an SDK or a joined user the live cannot be shown, so the
							// activity closes.
							if (rtSdk == null || self == null) {
								PlayerLiveActivity.this.finish();
								return;
							}
							// The background goes after 2 s and the controls after 5 s. beginTime
							// keeps its first value, so a pause and resume does not reset the
							// timed duration.
							mHandler.sendEmptyMessageDelayed(102, 2000);
							mHandler.sendEmptyMessageDelayed(101, 5000);
							if (beginTime < 1) {
								beginTime = System.currentTimeMillis() / 1000;
							}

						} else if (state.getValue() == 2) {
							toast("直播停止");
							mIvLiveBg.setVisibility(View.VISIBLE);
							if (ExamApplication.currentTheme == 0) {
								mIvLiveBg
										.setBackgroundResource(R.drawable.live_bg_stop);
							} else {
								mIvLiveBg
										.setBackgroundResource(R.drawable.live_bg_stop_night);
							}
						}
					}
				});
			}
		};
		rtSdk = simpleImpl.getRtSdk();
		simpleImpl.setVideoView(videoView);
		simpleImpl.setGSDocViewGx(docView);
		rtSdk.setVoteCallback(this);
		bShuaTi = MySharedPreferences.getMySharedPreferences(
				PlayerLiveActivity.this).getIntValue("Live_Index", 0);

		showColor();
	}

	/**
	 * Shows the bottom bar and pager, hides the buffering indicator, and builds the two pages.
	 * Chat and Q&A share one input row. The pager starts on the saved index, and every page change
	 * updates bShuaTi and repaints and saves the choice through showColor.
	 */
	private void initData(UserInfo user) {

		findViewById(R.id.ll_bottoms).setVisibility(View.VISIBLE);
		mViewPager.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_caching).setVisibility(View.GONE);
		findViewById(R.id.pb_caching).setVisibility(View.GONE);
		list = new ArrayList<Fragment>();
		mChatFragment = new ChatFragment(rtSdk);
		mChatFragment.initWidget(mHandUp, mChatEditText, mSendmsgButton,
				mExpressionButton, mGridView, findViewById(R.id.rl_private));
		mQaFragment = new QAChatFragment(rtSdk, user);

		list.add(mChatFragment);
		list.add(mQaFragment);
		mIvHand.setVisibility(View.VISIBLE);
		mIvHand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 举手回调
				if (audioAvailable == false) {
					MyToast.show(PlayerLiveActivity.this, "您的音频设备不可用", 0);
				} else {
					rtSdk.roomHandup("", null);
					mHandDialog.show();
				}
			}
		});
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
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
	}

	/**
	 * Serves the pages straight from list, so list must be filled before the adapter is set.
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

	/**
	 * Set when a broadcast opens the course detail screen, so the next onPause leaves the speaker
	 * on.
	 */
	private boolean mControlAudio = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The speaker is reopened on every resume because onPause normally closes it.
		if (rtSdk != null) {
			rtSdk.audioOpenSpeaker(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (rtSdk != null) {
			if (mControlAudio == false) {
				rtSdk.audioCloseSpeaker(null);
				mControlAudio = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left1:
			onBackPressed();
			break;
		case R.id.checked_right:
			// 点击分享键
			new ShareUtils(
					PlayerLiveActivity.this,
					"我在学习《" + mLivePlayInfo.getShortSlogan()
							+ "》直播课，你也过来吧！这老师讲的很好！",
					BitmapFactory.decodeResource(getResources(),
							R.drawable.share_img), mLivePlayInfo.getLiveUrl(),
					"万题库直播间", false).share();
			break;
		case R.id.iv_ppt_vedio:// 此处处理 ppt和vedio之间的切换
			if (bIsVedio) {
				mIvPptVedio.setBackgroundResource(R.drawable.selector_live_vedio);
				bIsVedio = false;
				videoView.setVisibility(View.GONE);
				docView.setVisibility(View.VISIBLE);
			} else {
				bIsVedio = true;
				mIvPptVedio.setBackgroundResource(R.drawable.selector_live_ppt);
				videoView.setVisibility(View.VISIBLE);
				docView.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_big_small:
			// 如果当前不是竖屏
			int orientation = getRequestedOrientation();
			// Any requested orientation other than portrait switches to sensor portrait with a 4:3
			// area, otherwise to sensor landscape. The landscape area uses screen height by screen
			// width, e.g. 1080 and 1920 give 1080 × 1920. onConfigurationChanged then hides or
			// restores the bars.
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
					&& orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				// 设置为竖屏
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

				// 设置宽高比
				ViewGroup.LayoutParams docLayoutParams = findViewById(
						R.id.rl_vedio_ppt).getLayoutParams();
				docLayoutParams.width = UiUtil.getScreenHeight();
				docLayoutParams.height = UiUtil.getScreenHeight() * 3 / 4;
				findViewById(R.id.rl_vedio_ppt).setLayoutParams(docLayoutParams);
			} else {
				// 设置为横屏
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

				// 设置宽高比
				ViewGroup.LayoutParams docLayoutParams = findViewById(
						R.id.rl_vedio_ppt).getLayoutParams();
				docLayoutParams.width = UiUtil.getScreenHeight();
				docLayoutParams.height = UiUtil.getScreenWidth();
				findViewById(R.id.rl_vedio_ppt).setLayoutParams(docLayoutParams);
			}
			setRequestedOrientation(orientation);
			break;
		case R.id.btn_shuati:
			if (bShuaTi != 0) {
				mViewPager.setCurrentItem(0);
			}
			break;
		case R.id.btn_zhineng:
			if (bShuaTi != 1) {
				mViewPager.setCurrentItem(1);
			}

			break;
		case R.id.btn_jiexi:
			if (bShuaTi != 2) {
				mViewPager.setCurrentItem(2);
			}
			break;
		default:
			break;
		}
	}

	protected boolean audioAvailable;
	private VoiceDialog vioDialog;

	/**
	 * Tap handler for the video view, with the same toggle and 5 s auto-hide as a single tap on
	 * the document view.
	 */
	private View.OnClickListener touchListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mHandler.removeMessages(101);
			if (isDisplay) {
				setLayoutVisibility(View.GONE, false);
			} else {
				setLayoutVisibility(View.VISIBLE, true);
				mHandler.sendEmptyMessageDelayed(101, 5000);
			}
		}
	};

	/**
	 * Shown after a purchase returns RESULT_OK. Both of its buttons only close it.
	 */
	class BuySuccessDialog extends Dialog implements View.OnClickListener {
		TextView tv_buy_msg;

		public BuySuccessDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_live_pay_success);
			this.setCanceledOnTouchOutside(false);
			findViewById(R.id.im_close).setOnClickListener(this);
			findViewById(R.id.btn_go_live).setOnClickListener(this);
			tv_buy_msg = (TextView) findViewById(R.id.tv_buy_msg);
			tv_buy_msg.setText("恭喜您成功购买直播课程");
			((TextView) findViewById(R.id.btn_go_live)).setText("继续听课");
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.im_close:
				this.dismiss();
				break;

			case R.id.btn_go_live:
				this.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Modal notice with one confirm button that closes the activity. Touches outside do not
	 * dismiss it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PlayerLiveActivity.this);
		builder.setMessage("你已经被踢出");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				PlayerLiveActivity.this.finish();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.show();
	}

	public void dialogLeave() {
		CancelDialog();
	}

	@Override
	public void onBackPressed() {

		int orientation = getRequestedOrientation();
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

			// 设置宽高比
			ViewGroup.LayoutParams docLayoutParams = findViewById(
					R.id.rl_vedio_ppt).getLayoutParams();
			docLayoutParams.width = UiUtil.getScreenHeight();
			docLayoutParams.height = UiUtil.getScreenHeight() * 3 / 4;
			findViewById(R.id.rl_vedio_ppt).setLayoutParams(docLayoutParams);
			setRequestedOrientation(orientation);
			return;
		}

		if (mGridView != null && mGridView.getVisibility() == View.VISIBLE) {
			mGridView.setVisibility(View.GONE);
			hideSoftWindow();
			return;
		}

		if (self != null) {
			dialogLeave();
		} else {
			// 结束activity
			leaveCast();
			finish();
			overridePendingTransition(R.anim.animation,
					R.anim.animation_right_out);
		}
	}

	/**
	 * Posts a system Toast, so it can be called from any thread. A null message shows nothing.
	 */
	private void toastMsg(final String msg) {
		if (msg != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}
			});

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			/* ## 横屏 ## */
			videoFullScreen();
		} else {
			/* ## 竖屏 ## */
			videoNormalScreen();
		}
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together, so each mode undoes the
	 * other exactly.
	 */
	private void full(boolean enable) {
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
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
	 * Uses the chat field's window token. It is called on every control show or hide as well as
	 * from the back key.
	 */
	public void hideSoftWindow() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
	}

	private void videoFullScreen() {
		lyTop2.setVisibility(View.GONE);
		findViewById(R.id.ll_bottoms).setVisibility(View.GONE);
		full(true);
	}

	private void videoNormalScreen() {
		lyTop2.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_bottoms).setVisibility(View.VISIBLE);
		full(false);
	}

	/**
	 * 设置布局是否可见 同时设置isDisplay
	 *
	 */
	private void setLayoutVisibility(int visible, boolean isDisplay) {
		this.isDisplay = isDisplay;
		mRlTitle.setVisibility(visible);
		mIvBigSmall.setVisibility(visible);
		hideSoftWindow();
	}

	/**
	 * Saves index 0 and rebinds the shared input row to the chat fragment, including the
	 * private-message area.
	 */
	protected void selectShuaTi() {
		MySharedPreferences.getMySharedPreferences(PlayerLiveActivity.this)
				.setIntValue("Live_Index", 0);
		bShuaTi = 0;
		if (mChatFragment != null) {
			mChatFragment.initWidget(mHandUp, mChatEditText, mSendmsgButton,
					mExpressionButton, mGridView,
					findViewById(R.id.rl_private));
		}
	}

	/**
	 * Saves index 1 and rebinds the shared input row to the Q&A fragment, which has no private
	 * area, so that area is hidden.
	 */
	protected void selectZhiNeng() {
		MySharedPreferences.getMySharedPreferences(PlayerLiveActivity.this)
				.setIntValue("Live_Index", 1);
		bShuaTi = 1;
		if (mQaFragment != null) {
			mQaFragment.initWidget(mHandUp, mChatEditText, mSendmsgButton,
					mExpressionButton, mGridView);
		}
		findViewById(R.id.rl_private).setVisibility(View.GONE);
	}

	protected void selectJieXi() {
		MySharedPreferences.getMySharedPreferences(PlayerLiveActivity.this)
				.setIntValue("Live_Index", 2);
		bShuaTi = 2;
	}

	/**
	 * Highlights the tab and underline for bShuaTi, dims the others, and calls the matching select
	 * method. That method writes the index to preferences, so every page change is saved.
	 */
	public void showColor() {
		if (bShuaTi == 0) {
			mBtnShuaTi.setTextColorResource(R.attr.new_live_color);
			mBtnZhiNeng.setTextColorResource(R.attr.new_wenzi_shen);
			mBtnJieXi.setTextColorResource(R.attr.new_wenzi_shen);

			mTvLineShuaTi.setBackResource(R.attr.new_live_color);
			mTvLineZhiNeng.setBackResource(R.attr.new_fenge_line);
			mTvLineJieXi.setBackResource(R.attr.new_fenge_line);
			selectShuaTi();
		} else if (bShuaTi == 1) {
			mTvLineShuaTi.setBackResource(R.attr.new_fenge_line);
			mTvLineJieXi.setBackResource(R.attr.new_fenge_line);
			mTvLineZhiNeng.setBackResource(R.attr.new_live_color);

			mBtnShuaTi.setTextColorResource(R.attr.new_wenzi_shen);
			mBtnZhiNeng.setTextColorResource(R.attr.new_live_color);
			mBtnJieXi.setTextColorResource(R.attr.new_wenzi_shen);

			selectZhiNeng();
		} else if (bShuaTi == 2) {
			mTvLineJieXi.setBackResource(R.attr.new_live_color);
			mBtnJieXi.setTextColorResource(R.attr.new_live_color);
			mTvLineShuaTi.setBackResource(R.attr.new_fenge_line);
			mTvLineZhiNeng.setBackResource(R.attr.new_fenge_line);

			mBtnShuaTi.setTextColorResource(R.attr.new_wenzi_shen);
			mBtnZhiNeng.setTextColorResource(R.attr.new_wenzi_shen);
			selectJieXi();
		}
	}

	/**
	 * 获取状态栏的高度
	 *
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	@Override
	public void onInited(String rtParam) {
		this.rtParam = rtParam;
		simpleImpl.joinWithParam("", rtParam);
	}

	@Override
	public void onErr(int err) {
		switch (err) {
		case 0:
			toast("直播间不存在");
			break;
		case 4:
			toast("口令错误");
			break;
		case -100:
			toast("domain不正确");
			break;
		case -101:
			toast("连接超时，请重试");
			break;
		case -104:
			toast("请检查网络");
			break;
		case -106:
			toast("请选择正确服务类型（webcast meeting training）");
			break;
		case -107:
			toast("initParam 不正确");
			break;
		default:
			toast("初始化错误，错误码：" + err + ",请查对");
			break;
		}
	}

	/**
	 * Each step has its own try, so a failure while clearing chat still lets the room be left. On
	 * a confirmed exit it runs twice, once in the dialog and again in onDestroy, and failures are
	 * only logged.
	 */
	private void leaveCast() {
		try {
			PublicChatManager ins = PublicChatManager.getIns();
			if (ins != null) {
				ins.clearAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			simpleImpl.leave(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExamApplication.UserInPlay = false;
		leaveCast();
	}

	/**
	 * 将播放时间存到服务器
	 *
	 */
	public void saveTime() {
		new Thread() {
			@Override
			public void run() {
				try {
					List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> param1 = new HashMap<String, String>();
					HashMap<String, String> param2 = new HashMap<String, String>();
					param1.put("key", "CourseID");
					param1.put("value",
							mLivePlayInfo.getCourseID() + "");
					param2.put("key", "learnDurationLen");
					param2.put("value", System.currentTimeMillis() / 1000
							- beginTime + "");
					params.add(param1);
					params.add(param2);
					HttpUtil.post(getResources().getString(
							R.string.url_zhibo_save), params);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Posts to the UI thread, so SDK callbacks can call it directly.
	 */
	private void toast(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MyToast.show(getApplicationContext(), msg, 0);
			}
		});
	}

	/**
	 * Confirming saves the study time, leaves the room and finishes with the slide-out animation.
	 * Cancelling only closes the dialog.
	 */
	public void CancelDialog() {
		new DialogUtils(this, 2, "亲，真的要离开么？",
				new String[] { "取消", "确认" }, false, new OnDialogListener() {
					@Override
					public void onRightButton() {
						super.onRightButton();
						saveTime();
						leaveCast();
						finish();
						overridePendingTransition(R.anim.animation,
								R.anim.animation_right_out);
					}

					@Override
					public void onLeftButton() {
						super.onLeftButton();
					}

				});
	}

	@Override
	public void onVoteAdd(VoteGroup voteGroup) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	@Override
	public void onVoteDeadline(final VoteGroup arg0) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (voteDialog != null) {
					if (voteDialog.isShowing()) {
						voteDialog.dismiss();
					}
				}
			}
		});

	}

	@Override
	public void onVoteDel(VoteGroup arg0) {

	}

	@Override
	public void onVoteJoinConfirm(boolean arg0) {

	}

	@Override
	public void onVotePostUrl(String arg0, long arg1) {

	}

	/**
	 * Created on first use and then reused for every later vote or result.
	 */
	private VoteWindow voteDialog;
	private VoteAnswerWindow voteAnswerDialog;

	@Override
	public void onVotePublish(final VoteGroup group) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (voteDialog == null) {
					voteDialog = new VoteWindow(PlayerLiveActivity.this,
							R.style.MyDialogStyleBottom);
					final Window window = voteDialog.getWindow();
					window.getDecorView().setPadding(0, 0, 0, 0); // 设置宽满屏
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.width = WindowManager.LayoutParams.FILL_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					window.setAttributes(lp);
					window.setWindowAnimations(R.style.AnimBottom);
				} else {
					if (voteDialog != null) {
						if (voteDialog.isShowing()) {
							voteDialog.dismiss();
						}
					}
				}

				if (voteAnswerDialog != null) {
					if (voteAnswerDialog.isShowing()) {
						voteAnswerDialog.dismiss();
					}
				}
				try {
					voteDialog.init(rtSdk, group);
					voteDialog.show();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onVotePublishResult(final VoteGroup group) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (voteAnswerDialog == null) {
					voteAnswerDialog = new VoteAnswerWindow(
							PlayerLiveActivity.this, R.style.MyDialogStyleBottom);
					final Window window = voteAnswerDialog.getWindow();
					window.getDecorView().setPadding(0, 0, 0, 0); // 设置宽满屏
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.width = WindowManager.LayoutParams.FILL_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					window.setAttributes(lp);
					window.setWindowAnimations(R.style.AnimBottom);
				} else {
					if (voteAnswerDialog != null) {
						if (voteAnswerDialog.isShowing()) {
							voteAnswerDialog.dismiss();
						}
					}
				}
				if (voteDialog != null) {
					if (voteDialog.isShowing()) {
						voteDialog.dismiss();
					}
				}

				try {
					voteAnswerDialog.init(rtSdk, group);
					voteAnswerDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onVoteSubmit(VoteGroup voteGroup) {

	}

	/**
	 * Full-screen draw dialog. begin shows the spinning animation and end replaces it with the
	 * winner list and the user's own result.
	 */
	class LotteryDialog extends Dialog {
		Activity content;
		ImageView ivLottery;
		private AnimationDrawable animDrawable;
		TextView mTving, mTvTag, mTvTag1, mTvTag2;
		Button mBtnCancel;
		ImageView mImClose;

		public LotteryDialog(Activity context) {
			super(context, R.style.MyDialogStyleBottom1);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
					android.view.WindowManager.LayoutParams.MATCH_PARENT);
			this.setContentView(R.layout.view_lottery_dialog);
			setCanceledOnTouchOutside(false);
			ivLottery = (ImageView) this.findViewById(R.id.iv_vote);
			animDrawable = (AnimationDrawable) ivLottery.getBackground();
			mTving = (TextView) this.findViewById(R.id.tving);

			mTvTag = (TextView) this.findViewById(R.id.tv_tag);
			mTvTag1 = (TextView) this.findViewById(R.id.tv_tag1);
			mTvTag2 = (TextView) this.findViewById(R.id.tv_list);
			mTvTag.getPaint().setFakeBoldText(true);
			mTvTag1.getPaint().setFakeBoldText(true);
			mBtnCancel = (Button) this.findViewById(R.id.btn_close);
			mImClose = (ImageView) this.findViewById(R.id.im_close);
			mTvTag2.setMovementMethod(new ScrollingMovementMethod());
			mImClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			mBtnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			content = context;
		}

		public void begin() {
			ivLottery.setVisibility(View.VISIBLE);
			mTving.setVisibility(View.VISIBLE);
			mImClose.setVisibility(View.GONE);
			mTvTag.setVisibility(View.GONE);
			mTvTag1.setVisibility(View.GONE);
			mTvTag2.setVisibility(View.GONE);
			animDrawable.start();
		}

		public void end(String str) {
			animDrawable.stop();
			ivLottery.setVisibility(View.GONE);
			mTving.setVisibility(View.GONE);
			mImClose.setVisibility(View.VISIBLE);
			mTvTag.setVisibility(View.VISIBLE);
			mTvTag1.setVisibility(View.VISIBLE);
			mTvTag2.setVisibility(View.VISIBLE);
			mTvTag2.setText(str);
			// Winners are separated by CRLF and matched exactly against this user's name, e.g.
			// "A\r\nB" gives ["A", "B"]. With no self the verdict text is left unchanged.
			List<String> asList = Arrays.asList(str.split("\r\n"));
			if (self != null) {
				if (asList.contains(self.getName())) {
					mTvTag1.setText("恭喜您，中奖了！");
					mTvTag1.setTextColor(Color.parseColor("#da5744"));
				} else {
					mTvTag1.setText("很遗憾，您没有中奖");
					mTvTag1.setTextColor(Color.parseColor("#666666"));
				}
			}
		}
	}

	/**
	 * Full-screen hand-up notice. Both its button and any dismissal send roomHanddown.
	 */
	class HandupDialog extends Dialog {
		Activity content;

		public HandupDialog(Activity context) {
			super(context, R.style.MyDialogStyleBottom1);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
					android.view.WindowManager.LayoutParams.MATCH_PARENT);
			this.setContentView(R.layout.view_hand_dialog);
			setCanceledOnTouchOutside(false);
			setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					rtSdk.roomHanddown(false, null);
				}
			});
			content = context;
			findViewById(R.id.text_sign).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rtSdk.roomHanddown(false, null);
					dismiss();
				}
			});
		}
	}

	/**
	 * Full-screen roll-call dialog. Signing in sends the acknowledgment, and any dismissal cancels
	 * the pending 106 timeout.
	 */
	class SignDialog extends Dialog {
		Activity content;

		public SignDialog(Activity context) {
			super(context, R.style.MyDialogStyleBottom1);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
					android.view.WindowManager.LayoutParams.MATCH_PARENT);
			this.setContentView(R.layout.view_sign_dialog);
			setCanceledOnTouchOutside(false);
			setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mHandler.removeMessages(106);
				}
			});
			content = context;
			findViewById(R.id.text_sign).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHandler.removeMessages(106);
					MyToast.show(content, "签到成功", 0);
					rtSdk.roomRollcallAck(new OnTaskRet() {

						@Override
						public void onTaskRet(boolean arg0, int arg1, String arg2) {

						}
					});
					dismiss();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0x111) {
			if (resultCode == RESULT_OK) {
				BuySuccessDialog buySuccessDialog = new BuySuccessDialog(
						PlayerLiveActivity.this, R.style.dialog);
				buySuccessDialog.show();
			}
		}
	}

	@Override
	public void onCardEnd() {

	}

	@Override
	public void onCardPublish(Card arg0) {

	}

	@Override
	public void onCardResultPublish(int arg0, int arg1, int[] arg2, int[] arg3) {

	}

	@Override
	public void onCardSubmit(long arg0, int[] arg1) {

	}

}
