/*
 * Shows a paged list of a course's recorded class sessions and plays the one the user taps. A
 * background runnable fetches one page over HTTP, parses it and posts the result to a main-thread
 * Handler, which replaces or extends the shared list and sets whether pull-up is allowed. Tapping
 * a row plays a downloaded copy when its file still exists. Otherwise it asks VodSite for an
 * online object, and the onVodObject and onVodErr callbacks later open the player or show an
 * error. init must run before the fragment first becomes visible, because each request uses the
 * stored course id.
 */
package com.solvito.tiku.live.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorListView;
import com.solvito.newer.tiku.inter.OnFragmentClick;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.CustomToast;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.vod.VodSite;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own VodSite listener, so the playback lookups started from list rows report back
 * through the callback methods below.
 */
public class OffLineLiveFragment extends BaseFragment implements VodSite.OnVodListener {

	// 课程Id
	private String mCourseId;
	// 回放
	private TextView live_tittle, live_download;
	// 是否默认显示视频
	private boolean defalutViode = false;
	// 本地回放缓存数据库
	private DatabaseUtil baseUtil;
	// 当前点击的课节信息
	protected String currentSectionid;
	protected String currentTeacherId;
	protected String currentLectureUrl;
	private MyPullToRefreshListView mPullToRefreshListView;
	/**
	 * Backing list for the adapter; it is mutated only inside the Handler, so changes happen on
	 * the main thread.
	 */
	private List<ClassCourseInfo> mClassCourseInfos;
	private OnLineLiveAdapter mOnLineLiveAdapter;
	/**
	 * Paging state read by the runnable to pick the next page; each successful parse replaces it
	 * with the server's model, and a pull-down or retry swaps in a fresh one.
	 */
	private PageModelInfo mPageModelInfo;
	private MyDialog dialog;
	private VodSite vodSite;
	// 接收传入的标题
	private String title;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is passed to BaseFragment through setContentView, and the view
		// returned comes from the superclass.
		View view = inflater.inflate(R.layout.new_fragment_online_live, null);
		setContentView(view);
		initView(view);
		GenseeConfig.thirdCertificationAuth = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initView(View view) {
		live_tittle = (TextView) view.findViewById(R.id.live_tittle);
		mPullToRefreshListView = (MyPullToRefreshListView) view.findViewById(R.id.list);
		dialog = new MyDialog(getActivity(), R.style.dialog);
		dialog.setTextTip("正在进入，请稍后...");
		live_download = (TextView) view.findViewById(R.id.live_download);
		
		live_download.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFirstUserVisible() {
		// initData must come first, since the refresh listener, the Handler and the adapter all
		// use the list, adapter and page model it creates.
		initData();
		onRefreshScrollViewListener();
		showHideLoading(true);
		// The first load uses isPullNext false, so the Handler replaces rather than appends.
		Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo, false));
	}

	/**
	 * Only the course id and title are stored; currentTag is ignored.
	 */
	public void init(String courseId,int currentTag,String courseTitle) {
		mCourseId = courseId;
		title = courseTitle;
	}

	private void initData() {
		// Each lookup's result arrives through this fragment's OnVodListener methods.
		vodSite = new VodSite(getActivity());
		vodSite.setVodListener(this);
		mClassCourseInfos = new ArrayList<ClassCourseInfo>(); 
		mOnLineLiveAdapter = new OnLineLiveAdapter();
		mPullToRefreshListView.setAdapter(mOnLineLiveAdapter);

		mPageModelInfo = new PageModelInfo();
		
		live_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the download screen only when the network is up and at least one session
				// has loaded.
				if (!Utils.isNetConnected(getActivity())) {
					CustomToast.show(getActivity(), "请检查您的网络 ~");
				} else if (mClassCourseInfos.size() == 0) {
					CustomToast.show(getActivity(), "暂无回放数据 ~");
				} else {
			Intent intent = new Intent(getActivity(), LiveLoadActivity.class);
			intent.putExtra("name",title);
			intent.putExtra("CourseId",mCourseId);
			startActivity(intent);
				}
			}
		});
		
		// Local cache of downloaded videos, looked up by back room number when a row is tapped.
		baseUtil = new DatabaseUtil(getActivity());

	}

	/**
	 * 上拉下拉刷新
	 */
	private void onRefreshScrollViewListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ColorListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉时从第一页重新加载
				mPageModelInfo = new PageModelInfo();
				Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo, false));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Reuses the page model that the last successful parse stored, so the request asks
				// for the page after it.
				Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo, true));
			}
		});
	}

	

	/**
	 * Distinct message codes for a full reload, a failure and an appended next page.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;
	private final int Success_Next = 0x333;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading indicator is hidden for every message, including failures.
			showHideLoading(false);

			switch (msg.what) {
			case Success:

				mPullToRefreshListView.onRefreshComplete();

				List<ClassCourseInfo> list = (List<ClassCourseInfo>) msg.obj;
				// The header shows the server's total, not the number of rows loaded so far.
				live_tittle.setText(mPageModelInfo.getTotalSum() + "堂回放");

				// A non-empty first page replaces the whole list; an empty one shows the empty
				// view and keeps the old rows.
				if (list != null && list.size() > 0) {
					mClassCourseInfos.clear();
					mClassCourseInfos.addAll(list);
					mOnLineLiveAdapter.notifyDataSetChanged();
					showContentView(true);
				} else {
					showHideEmpty(true, "暂无回放列表", null);
				}

				// With a total of 25 and 20 rows loaded the mode is BOTH, so pull-up fetches more;
				// at 25 it becomes PULL_FROM_START and paging stops.
				if (mClassCourseInfos.size() >= mPageModelInfo.getTotalSum())
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				else
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

				mOnLineLiveAdapter.notifyDataSetChanged();
				break;
			case Success_Next:
				mPullToRefreshListView.onRefreshComplete();

				List<ClassCourseInfo> listNext = (List<ClassCourseInfo>) msg.obj;
				// A next page is appended to the rows already shown.
				mClassCourseInfos.addAll(listNext);
				if (mClassCourseInfos.size() >= mPageModelInfo.getTotalSum())
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				else
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

				mOnLineLiveAdapter.notifyDataSetChanged();

				break;
			case Failed:
				mPullToRefreshListView.onRefreshComplete();

				// With nothing on screen, a failure shows an empty view whose click reloads from a
				// fresh page model; with rows already shown, only a toast appears.
				if (mClassCourseInfos == null || mClassCourseInfos.size() == 0) {
					showHideEmpty(true, "", new OnFragmentClick() {

						@Override
						public void onClick() {
							mPageModelInfo = new PageModelInfo();
							Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo, false));
						}
					});
				} else {
					MyToast.show(getActivity(), "加载数据失败", 100);
				}

				break;

			default:
				break;
			}

		}
	};

	class OnLineLiveRunnable implements Runnable {
		PageModelInfo pageModelInfo;
		boolean isPullNext;

		public OnLineLiveRunnable(PageModelInfo pageModelInfo, boolean isPullNext) {
			this.pageModelInfo = pageModelInfo;
			this.isPullNext = isPullNext;
		}

		@Override
		public void run() {
			// Skips the request when the fragment is detached, because getActivity would be needed
			// to build the URL.
			if (isAdded()) {
				// The page argument is one past the model's current page index, followed by the
				// course id.
				String httpUrl = String.format(getActivity().getString(R.string.url_Webcast_offline),
						pageModelInfo.getCurrentPageIndex() + 1, mCourseId);

				try {
					HttpDownload httpDownload = new HttpDownload(httpUrl);
					String content = httpDownload.getContent();
					Log.v("onLineLiveFragment", "content :: " + content);

					ClassCourseLiveParser classCourseLiveParser = new ClassCourseLiveParser();
					HashMap<String, Object> hashMap = classCourseLiveParser.parser(content);
					// A null parse result is treated as a failure, the same as an exception.
					if (hashMap == null) {
						mHandler.sendEmptyMessage(Failed);
					} else {
						// The server's paging model becomes the shared one, so the next pull-up
						// and the Handler's mode check use the new totals.
						mPageModelInfo = (PageModelInfo) hashMap.get("PageModelInfo");
						List<ClassCourseInfo> classCourseInfosCache = (List<ClassCourseInfo>) hashMap.get("listClassCourseInfo");

						Message msg = new Message();
						msg.obj = classCourseInfosCache;
						if (isPullNext) {
							msg.what = Success_Next;
						} else {
							msg.what = Success;
						}
						mHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					// Network or parse errors all end in a Failed message, so the list stops
					// refreshing and the user gets feedback.
					e.printStackTrace();
					mHandler.sendEmptyMessage(Failed);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onVodDetail(VodObject arg0) {
	}

	@Override
	public void onVodErr(final int errCode) {
		// Callbacks can arrive after the fragment detaches; with no activity, nothing is shown.
		final Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				String msg = getErrMsg(errCode);
				if (!"".equals(msg))
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Turns a VodSite error code into a user message; any code not listed gives an empty string,
	 * and onVodErr then shows no toast.
	 */
	private String getErrMsg(final int errCode) {
		String msg = "";
		switch (errCode) {
		case 14:
			msg = "调用getVodObject失败";
			break;
		case 15:
			msg = "点播编号不存在或点播不存在";
			break;
		case 16:
			msg = "点播密码错误";
			break;
		case 17:
			msg = "登录帐号或登录密码错误";
			break;
		case 18:
			msg = "不支持移动设备";
			break;
		case -100:
			msg = "domain 不正确";
			break;
		case -104:
			msg = "无网络请检查网络连接";
			break;
		case -105:
			msg = "数据过期";
			break;
		case -103:
			msg = "站点不可用";
			break;
		case -101:
			msg = "超时";
			break;
		case -107:
			msg = "请检查参数";
			break;
		case -106:
			msg = "请检查填写的serviceType";
			break;
		default:
			break;
		}
		return msg;
	}

	@Override
	public void onVodObject(final String vodid) {
		// Runs on the UI thread because the player is started from here, using the section ids
		// saved when the row was tapped.
		final Activity activity = getActivity();
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				// The dialog is dismissed first, so it closes even when the fragment is no longer
				// added and no player opens.
				if (!isAdded())
					return;
				Intent intent = new Intent(activity, PlayerSingleVodActivity.class);
				intent.putExtra("play_param", vodid);
				intent.putExtra("Sectionid", currentSectionid);
				intent.putExtra("TeacherId", currentTeacherId);
				intent.putExtra("LectureUrl", currentLectureUrl);
				intent.putExtra("DefaultShowVedio", defalutViode);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onChatHistory(String arg0, List<ChatMsg> arg1, int arg2, boolean arg3) {
	}

	@Override
	public void onQaHistory(String arg0, List<QAMsg> arg1, int arg2, boolean arg3) {
	}
	
	/**
	 * Binds each session row and wires its evaluation, handout and play actions.
	 */
	class OnLineLiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mClassCourseInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mClassCourseInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since the list is rebuilt on each reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and caches child views only for new rows; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_offline_live_item, null);
				viewHolder = new ViewHolder();
				viewHolder.im_state = (ImageView) convertView.findViewById(R.id.im_state);
				viewHolder.tv_Section_Time = (TextView) convertView.findViewById(R.id.tv_Section_Time);
				viewHolder.Teacher_Section = (TextView) convertView.findViewById(R.id.Teacher_Section);
				viewHolder.rating_course_teacher = (RatingBar) convertView.findViewById(R.id.rating_course_teacher);
				viewHolder.StarValue = (TextView) convertView.findViewById(R.id.StarValue);
				viewHolder.tv_people_number = (TextView) convertView.findViewById(R.id.tv_people_number);
				viewHolder.tv_jiangyi = (TextView) convertView.findViewById(R.id.tv_jiangyi);
				viewHolder.rl_main = (RelativeLayout) convertView.findViewById(R.id.re_main);
				viewHolder.lin_evaluation_go = (LinearLayout) convertView.findViewById(R.id.lin_evaluation_go);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final ClassCourseInfo classCourseInfo = mClassCourseInfos.get(position);
			viewHolder.tv_Section_Time.setText(classCourseInfo.getSectionTime());
			viewHolder.Teacher_Section.setText(classCourseInfo.getTeacherName() + " - " + classCourseInfo.getSectionName());
			viewHolder.rating_course_teacher.setRating(classCourseInfo.getStarNum());
			viewHolder.tv_people_number.setText(classCourseInfo.getEvaluationNum() + "人");
			viewHolder.StarValue.setText(classCourseInfo.getEvaluationVal() + "分");

			// Listeners are set again on every bind so that a recycled row acts on its current
			// session, not the one it showed before.
			viewHolder.lin_evaluation_go.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SectionEvaluationListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Sectionid", classCourseInfo.getSectionId());
					bundle.putString("TeacherId", classCourseInfo.getTeacherId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			viewHolder.tv_jiangyi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!Utils.isNetConnected(getActivity())) {
						CustomToast.show(getActivity(), "请检查您的网络 ~");
					} else {
						Intent initHandout = new Intent(getActivity(), HandoutLookActivity.class);
						initHandout.putExtra("HandloutUrl", classCourseInfo.getLectureUrl());
						initHandout.putExtra("Tittle", classCourseInfo.getSectionName());
						startActivity(initHandout);
					}
				}
			});

			viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped row's ids are saved in fields because the online path finishes
					// later in onVodObject, which has no access to this row.
					currentSectionid = classCourseInfo.getSectionId();
					currentTeacherId = classCourseInfo.getTeacherId();
					currentLectureUrl = classCourseInfo.getLectureUrl();
					defalutViode = classCourseInfo.isDefaultShowVedio();

					LiveVod liveVod = null;
					// A cached record with a non-empty local path means the session was
					// downloaded.
					liveVod = baseUtil.queryByNumber(classCourseInfo.getBackRoomNumber());
					if (liveVod != null && liveVod.localPath != null && !"".equals(liveVod.localPath)) {
						String loacalPath = liveVod.localPath;
						File file = new File(loacalPath);
						// When the downloaded file is gone, the record's status and path are
						// cleared and a delete broadcast carries its vod id, then playback falls
						// back to online.
						if (!file.exists()) {
							MyToast.show(getActivity(), "本地视频文件不存在", 0);
							ArrayList<String> vodlist = new ArrayList<String>();
							if (liveVod != null) {
								liveVod.status = "";
								liveVod.localPath = "";
								baseUtil.UpdateVodId(liveVod, liveVod.vodid);

							}
							vodlist.add(liveVod.vodid);
							Intent intent = new Intent("com.solvito.tiku.live.vod.delete");
							intent.putStringArrayListExtra("vodlist", vodlist);
							getActivity().sendBroadcast(intent);

							dialog.show();
							// The dialog stays up until onVodObject or onVodErr dismisses it.
							vodSite.getVodObject(getInitParams(classCourseInfo));
						} else {
							// An existing local file plays straight from play_path, with no
							// network lookup.
							Intent intent = new Intent(getActivity(), PlayerSingleVodActivity.class);
							intent.putExtra("play_path", loacalPath);
							intent.putExtra("Sectionid", currentSectionid);
							intent.putExtra("TeacherId", currentTeacherId);
							intent.putExtra("LectureUrl", currentLectureUrl);
							intent.putExtra("DefaultShowVedio", defalutViode);
							startActivity(intent);
						}
					} else {
						// With no usable download, playback always goes through the online lookup.
						dialog.show();
						vodSite.getVodObject(getInitParams(classCourseInfo));
					}

				}
			});

			return convertView;
		}

		/**
		 * Builds VodSite login parameters from the session's domain, room number and password plus
		 * the current account, always with the ST_CASTLINE service type.
		 */
		protected InitParam getInitParams(ClassCourseInfo classCourseInfo) {
			InitParam loginInfo = new InitParam();
			loginInfo.setDomain(classCourseInfo.getDomain());
			loginInfo.setNumber(classCourseInfo.getBackRoomNumber());
			loginInfo.setVodPwd(classCourseInfo.getVodPassword());

			String userName = ExamApplication.getAccountInfo().nickName;
			// An empty nickname falls back to the account's user name.
			if ("".equals(userName))
				userName = ExamApplication.getAccountInfo().userName;

			boolean isPhone = Utils.isPhone1(userName);
			if (isPhone) {
				try {
					// When Utils.isPhone1 accepts the name, digits 4 to 7 are masked, so
					// 13812345678 becomes 138****5678; if the string is too short, the exception
					// is caught and the name is left unmasked.
					userName = userName.substring(0, 3) + "****" + userName.substring(7, 11);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			loginInfo.setNickName(userName);

			try {
				// A registered mobile number that is not numeric leaves the user id unset.
				loginInfo.setUserId(Long.parseLong(ExamApplication.getRegMobile()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			loginInfo.setServiceType(ServiceType.ST_CASTLINE);
			return loginInfo;
		}
	}

	/**
	 * Caches one row's child views so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {

		ImageView im_state;
		TextView tv_Section_Time;
		TextView Teacher_Section;
		RatingBar rating_course_teacher;
		TextView StarValue;
		TextView tv_people_number;
		TextView tv_jiangyi;
		RelativeLayout rl_main;
		LinearLayout lin_evaluation_go;
	}
}
