/*
 * Lists the recorded lectures of one course so the user can download them, using pages fetched
 * from a web endpoint and the Gensee VodSite SDK. onCreate reads the course id and binds the
 * views. When the device is online, initData creates the database helper, VodSite, receiver and
 * adapter, then runs OnLineLiveRunnable in the background; it fetches and parses a page and posts
 * the rows to mHandler, which fills the shared list and sets the pull mode. Each row's download
 * state is read from the local database. Tapping an empty state calls getVodObject and stores
 * WAIT. Broadcasts carrying "vodentity" redraw the rows and disk usage, but only while the
 * receiver is registered between onResume and onPause.
 */
package com.solvito.tiku.live.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.colorUi.widget.ColorListView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.LiveVodBean;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.download.VodDownLoadStatus;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.vod.VodSite;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnVodListener so that VodSite can report results of getVodObject through onVodObject
 * and failures through onVodErr.
 */
public class LiveLoadActivity extends BaseActivity implements View.OnClickListener,VodSite.OnVodListener {
	private TextView mDiskSpace,mChapterLoadNumber;
	private MyDialog mMyDialog;
	/**
	 * Rows shown by LiveAdapter. They are created in initData only when online, replaced on
	 * Success and appended on Success_Next.
	 */
	private List<LiveVodBean> list;
	private View include_network;
	private ProgressBar mProgressBar;
	private MyPullToRefreshListView mPullToRefreshListView;
	private LinearLayout mChapterLoadnumberLin;
	private String mCourseId;
	private LayoutInflater inflater;
	/**
	 * Paging state. The parsed result from each fetch replaces it, and a pull-down resets it to a
	 * fresh object. Pull-up passes the current object into the next runnable.
	 */
	private PageModelInfo mPageModelInfo;
	private LiveAdapter liveAdapter = null;
	private VodSite vodSite;
	private DatabaseUtil baseUtil;
	private Button reLoading;
	private LiveReceiver receiver;
	private IntentFilter filter;
	/**
	 * Records whether onResume actually registered the receiver, so that onPause unregisters it at
	 * most once per resume.
	 */
	private boolean receiverRegistered = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_topic_live);
		mCourseId = getIntent().getStringExtra("CourseId");
		findViewById();
		initData();
		refreshDiskSpace();
	}
	private void findViewById() {
		// This global SDK flag is set here, before initData builds the VodSite instance.
		GenseeConfig.thirdCertificationAuth = false;
		mChapterLoadNumber = (TextView) findViewById(R.id.chapter_loadnumber);
		mChapterLoadnumberLin = (LinearLayout) findViewById(R.id.chapter_loadnumber_lin);
		mChapterLoadnumberLin.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mDiskSpace = (TextView) findViewById(R.id.disk_space);
		mPullToRefreshListView = (MyPullToRefreshListView) findViewById(R.id.list);
		// The list starts with only pull-up enabled. mHandler widens or narrows the mode once the
		// total count is known.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		inflater = getLayoutInflater();
		include_network = findViewById(R.id.include_network);
		reLoading = (Button) findViewById(R.id.reLoading);
		reLoading.setOnClickListener(this);
	}	
	
	/**
	 * Sums sizes recursively. A missing path counts as 0, a file returns its length, and a
	 * directory returns the sum of its children. For example, a directory holding files of 2 and 3
	 * bytes gives 5.
	 */
	public  static long getDirSize(File file) {
	    //判断文件是否存在  
	    if (file.exists()) {  
	        //如果是目录则递归计算其内容的总大小  
	        if (file.isDirectory()) {  
	            File[] children = file.listFiles();  
	            long size = 0;  
	            for (File f : children)  
	                size += getDirSize(f);  
	            return size;  
	        } else {//如果是文件则直接返回其大小, 以byte为单位  
	            long size = file.length();  
	            return size;  
	        }  
	    } else {  
	        return 0;  
	    }  
	}  	
	
	public void refreshDiskSpace() {
		// The GSVod folder on external storage is measured as the amount already downloaded.
		File file = new File(Environment.getExternalStorageDirectory()
				.toString() + "/GSVod/");
		long downloadSzie = getDirSize(file);
		long availSize = Utils.getAvailSdcardDir();
		mDiskSpace.setText("已下载 " + Utils.blockSizeFormat(downloadSzie) + " 剩余"
				+ Utils.blockSizeFormat(availSize) + "可用");
		// Gives the downloaded share of downloaded plus free space, in percent. For example, 50 MB
		// downloaded and 950 MB free gives 5000/1000.0 = 5.0. If both sizes are 0 the result is
		// NaN, which the int cast turns into 0.
		double progressSize = downloadSzie * 100L
				/ ((availSize + downloadSzie) * 1.0);
		Log.v("SDcardDir", "progressSize = " + progressSize);
		// A share between 0 and 1 would be cast to 0. For example, 0.4 is bumped to 1 so that a
		// small download still shows on the bar.
		if (progressSize < 1 && progressSize> 0) {
			mProgressBar.setProgress(1);
		} else {
			mProgressBar.setProgress((int) progressSize);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs from onCreate and again from the reLoading button. When offline it only shows the
	 * network panel and creates none of the working objects.
	 */
	private void initData() {
		setTitle(getIntent().getStringExtra("name"));
		if (!Utils.isNetConnected(this)) {
			include_network.setVisibility(View.VISIBLE);
		}else {
			include_network.setVisibility(View.GONE);
			baseUtil = new DatabaseUtil(LiveLoadActivity.this);
			vodSite = new VodSite(this);
			vodSite.setVodListener(this); 
			startService(new Intent(this, com.solvito.tiku.service.LiveDownloadService.class));
			mPullToRefreshListView.setAdapter(liveAdapter);
			receiver = new LiveReceiver();
			filter = new IntentFilter();
			// This is the only action the receiver accepts; see LiveReceiver.
			filter.addAction("com.solvito.tiku.live.vod.notifyZCYYlist");
			onRefreshScrollViewListener();
			// The list must exist before the adapter is attached, because getCount reads
			// list.size().
			list = new ArrayList<LiveVodBean>();
			liveAdapter = new LiveAdapter();
			mPullToRefreshListView.setAdapter(liveAdapter);
			mPageModelInfo = new PageModelInfo();
			mMyDialog = new MyDialog(this, R.style.dialog);
			mMyDialog.setTextTip("正在加载数据");
			// The dialog stays up until mHandler receives Success, Failed or Success_Next.
			mMyDialog.show();
			// The first fetch passes isPullNext false, so its result replaces the list instead of
			// being appended.
			Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo,false));
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chapter_loadnumber_lin:
			// Opens the folder screen with a slide-in transition.
			Intent intentLoadnumber = new Intent(LiveLoadActivity.this, LiveFloderActivity.class);
			startActivity(intentLoadnumber);
			overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);
			break;
		case R.id.reLoading:
			// Retries the whole setup, which matters after the offline branch left everything
			// uncreated.
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * Message codes that the background runnable sends to mHandler. Each *_Next code marks a
	 * pull-up page that is appended to the list.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;
	private final int Success_Next = 0x333;
	private final int Failed_Next = 0x444;

	/**
	 * Created on the main thread, so handleMessage touches views on the UI thread even though the
	 * runnable posts from a worker.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				mMyDialog.dismiss();
				mPullToRefreshListView.onRefreshComplete();
				List<LiveVodBean> listCache = (List<LiveVodBean>) msg.obj;
				// A null or empty first page leaves the previously shown rows in place.
				if (listCache != null && listCache.size() > 0) {
					list.clear();
					list.addAll(listCache);
					liveAdapter.notifyDataSetChanged();
				}
				// Once the loaded rows reach the server total, only pull-down stays enabled. For
				// example, with a total of 25, 20 rows gives BOTH and 25 rows gives
				// PULL_FROM_START.
				if (list.size() >= mPageModelInfo.getTotalSum()) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				liveAdapter.notifyDataSetChanged();
				break;
			case Failed:
				mMyDialog.dismiss();
				mPullToRefreshListView.onRefreshComplete();
				MyToast.show(LiveLoadActivity.this, "加载数据失败", 100);
				break;
			case Success_Next:
				mMyDialog.dismiss();
				mPullToRefreshListView.onRefreshComplete();
				List<LiveVodBean> listNext = (List<LiveVodBean>) msg.obj;
				// Appends the next page directly. Unlike Success, it performs no null or empty
				// check.
				list.addAll(listNext);
				if (list.size() >= mPageModelInfo.getTotalSum()) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				liveAdapter.notifyDataSetChanged();
				break;
			case Failed_Next:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fetches one page on a worker thread. isPullNext decides whether the handler replaces or
	 * appends.
	 */
	class OnLineLiveRunnable implements Runnable {
		PageModelInfo pageModelInfo;
		boolean isPullNext;
		public OnLineLiveRunnable(PageModelInfo pageModelInfo,boolean isPullNext) {
			this.pageModelInfo = pageModelInfo;
			this.isPullNext = isPullNext;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// The stored index is zero-based. Index 0 requests page 1, formatted into the URL
			// together with mCourseId.
			String httpUrl = String.format(getString(R.string.url_Webcast_offline),pageModelInfo.getCurrentPageIndex() + 1, mCourseId);
			try {
				HttpDownload httpDownload = new HttpDownload(httpUrl);
				String content = httpDownload.getContent();
				Log.v("onLineLiveFragment", "content :: " + content);
				LiveVedioLoadParser liveVedioLoadParser = new LiveVedioLoadParser(baseUtil,LiveLoadActivity.this);
				HashMap<String, Object> hashMap = liveVedioLoadParser
						.parser(content);
				// A null parse result and any thrown exception both end in Failed, which dismisses
				// the dialog and shows a toast.
				if (hashMap == null) {
					mHandler.sendEmptyMessage(Failed);
				} else {
					// Overwrites the shared paging state from the worker thread, so the next
					// pull-up sends the updated page index.
					mPageModelInfo = (PageModelInfo) hashMap.get("PageModelInfo");
					List<LiveVodBean> classCourseInfosCache = (List<LiveVodBean>) hashMap.get("listClassCourseInfo");
					Message msg = new Message();
					msg.obj = classCourseInfosCache;
					if (isPullNext){
						msg.what = Success_Next;
					}else {
						msg.what = Success;
					}
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Failed);
			}
		}
	}

	class ViewHolder {
		TextView mTvName;
		TextView mTvSize;
		ColorTextView mTvState;
		ProgressBar mProgress;
		public LinearLayout mLinear;
	}

	public class LiveAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean. Callers read rows through list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.live_down_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mTvName = (TextView) convertView.findViewById(R.id.live_name);
				viewHolder.mTvSize = (TextView) convertView.findViewById(R.id.live_size);
				viewHolder.mTvState = (ColorTextView) convertView.findViewById(R.id.live_btn_state);
				viewHolder.mProgress = (ProgressBar) convertView.findViewById(R.id.live_progress);
				viewHolder.mLinear = (LinearLayout) convertView.findViewById(R.id.fram_control);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final LiveVodBean liveVodBean = list.get(position);  
			viewHolder.mTvName.setText(liveVodBean.sectionname);
			viewHolder.mTvSize.setText(liveVodBean.vediosize);
			// State is looked up by the row's number. An empty status means the video was never
			// queued, so the download icon is shown.
			LiveVod liveVod = baseUtil.queryByNumber(liveVodBean.number);
			final String status = liveVod.status;
			if("".equals(status)){
				viewHolder.mTvState.setText("");
				viewHolder.mTvState.setDrawRight(R.attr.chapter_download);
			}else {
				// The stored status is parsed as an int. A non-numeric value throws
				// NumberFormatException. A code matching none of the branches keeps whatever text
				// the recycled row last showed.
				int getnStatus = Integer.parseInt(status);
				if(getnStatus == VodDownLoadStatus.FINISH.getStatus()){
					viewHolder.mTvState.setText("已完成");
					viewHolder.mTvState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}else if(getnStatus == VodDownLoadStatus.FAILED.getStatus() || getnStatus == VodDownLoadStatus.STOP.getStatus()
						|| getnStatus == VodDownLoadStatus.DENY.getStatus()){
					viewHolder.mTvState.setText("暂停中");
					viewHolder.mTvState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}else if(getnStatus == VodDownLoadStatus.BEGIN.getStatus()
						|| getnStatus == VodDownLoadStatus.START.getStatus()){
					viewHolder.mTvState.setText("下载中");
					viewHolder.mTvState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}else if(getnStatus == VodDownLoadStatus.WAIT.getStatus()){
					viewHolder.mTvState.setText("等待中");
					viewHolder.mTvState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else if (getnStatus == 100) {
					viewHolder.mTvState.setText("加载中");
					viewHolder.mTvState.setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, null);
				}
			}
			// A final copy lets the click listener update this same row without rebinding it.
			final ViewHolder holder =  viewHolder;
			viewHolder.mTvState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When not on WIFI, the dialog asks for confirmation first. On WIFI, only a
					// row with an empty status is queued, so taps on rows with any other status do
					// nothing.
					if (!"WIFI".equalsIgnoreCase(Utils.getNetworkType(LiveLoadActivity.this))) {
						NetWorkWorningDialog netWorkWorningDialog = new NetWorkWorningDialog(LiveLoadActivity.this, liveVodBean, status, holder);
						netWorkWorningDialog.show(); 
					}else {
						if("".equals(status)){
							// getVodObject answers through onVodObject. Meanwhile the row is shown
							// as waiting and the database stores WAIT, so later getView calls show
							// the same state.
							vodSite.getVodObject(getInitParams(liveVodBean));
							holder.mTvState.setText("等待中");
							holder.mTvState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							LiveVod lv = baseUtil.queryByVodId(liveVodBean.vodId);
							lv.status = VodDownLoadStatus.WAIT.getStatus() +"";
							baseUtil.UpdateVodId(lv, liveVodBean.vodId);
						}
					}
				}
			});
			viewHolder.mLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}

	/**
	 * Confirmation dialog for mobile data. The btn_negative view is labelled as continue and
	 * repeats the WIFI queueing steps. The btn_positive view is labelled as cancel and only
	 * dismisses.
	 */
	class NetWorkWorningDialog extends Dialog implements View.OnClickListener{
		private LiveVodBean liveVodBean;
		private String status;
		private ViewHolder viewHolder;
		Activity content;
		TextView tvNegative;
		TextView tvPositive;
		public NetWorkWorningDialog(Activity context,LiveVodBean liveVodBean,String status,ViewHolder viewHolder) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Fills the screen, and setCanceledOnTouchOutside(false) below forces a choice through
			// one of the two buttons.
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			setContentView(R.layout.new_view_dialog);
			TextView tvMessage = (TextView) findViewById(R.id.tv_message);
			tvMessage.setText("您正在使用移动应用网络，继续使用会产生流量费用。还要继续吗？");
			setCanceledOnTouchOutside(false);
			content = context;
			this.liveVodBean = liveVodBean;
			this.status = status;
			this.viewHolder = viewHolder;
			findViewById();
		}
		private void findViewById(){
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
			tvNegative.setText("继续下载");
			tvPositive.setText("取消");
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:
				this.dismiss();
				if("".equals(status)){
					vodSite.getVodObject(getInitParams(liveVodBean));
					viewHolder.mTvState.setText("等待中");
					viewHolder.mTvState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					LiveVod lv = baseUtil.queryByVodId(liveVodBean.vodId);
					lv.status = VodDownLoadStatus.WAIT.getStatus() +"";
					baseUtil.UpdateVodId(lv, liveVodBean.vodId);
				}
				break;
			case R.id.btn_positive:
				this.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Pull-down starts again from a new PageModelInfo and replaces the rows. Pull-up requests the
	 * page after the one held in mPageModelInfo and appends it.
	 */
	private void onRefreshScrollViewListener(){
		 mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ColorListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					mPageModelInfo = new PageModelInfo();
					Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo,false));
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo,true));
				}
			});
	}
	
	@Override
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		finish();
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
	
	@Override 
	protected void onPause() { 
	    super.onPause(); 
	    // umeng 
	    MobclickAgent.onPause(this);
	    // Unregistering here means list updates broadcast while the screen is hidden are not
	    // received.
	    if (receiverRegistered) {
	        unregisterReceiver(receiver);
	        receiverRegistered = false;
	    }
	}
	@Override 
	protected void onResume() { 
	    super.onResume(); 
	    // umeng 
	    MobclickAgent.onResume(this);
	    // The receiver is null when initData ran offline, so in that case nothing is registered.
	    if (receiver != null) {
	        Utils.registerOwnReceiver(this, receiver, filter);
	        receiverRegistered = true;
	    }
	    // Half a second after resuming, and after the receiver is registered, this broadcasts the
	    // notifylist.service action.
	    mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.solvito.tiku.live.vod.notifylist.service");
				LiveLoadActivity.this.sendBroadcast(intent);
			}
		}, 500);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	

	/**
	 * Builds SDK parameters from the bean's domain, number and join password, with fixed account,
	 * password and nickname values and the ST_CASTLINE service type.
	 */
	protected InitParam getInitParams(LiveVodBean liveVodBean) {
        InitParam param = new InitParam();
        param.setDomain(liveVodBean.domain);
        param.setNumber(liveVodBean.number);
        param.setLoginAccount("account");
        param.setLoginPwd("pwd");
        param.setVodPwd(liveVodBean.joinpwd);
        param.setNickName("nickname");
        param.setServiceType(ServiceType.ST_CASTLINE);
        return param;
    }

	@Override
	public void onVodObject(String string) {
		Intent i = new Intent("com.solvito.tiku.live.vod.add");
		i.putExtra("vodId", string);
		sendBroadcast(i);
	}
	
	@Override
	public void onVodErr(final int errCode) {
		 runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                String msg = getErrMsg(errCode);
	                // Codes that getErrMsg does not map yield an empty string, so no toast is
	                // shown.
	                if(!"".equals(msg)){
	                	Toast.makeText(LiveLoadActivity.this, msg, 0).show();
	                }
	            }
	        });

	}
	
	/**
	 * Maps SDK error codes to Chinese messages: negative codes for parameter and connection
	 * problems, 14 to 18 for lookup, password and device failures. Any other code returns "".
	 */
	private String getErrMsg(int errCode) {
        String msg = "";
        switch (errCode) {
            case -106:
                msg = "请检查填写的serviceType";
                break;
            case -105:
                msg = "数据过期";
                break;
            case -104:
                msg = "无网络请检查网络连接";
                break;
            case -103:
                msg = "站点不可用";
                break;
            case -101:
                msg = "超时";
                break;
            case -100:
                msg = "domain 不正确";
                break;
            case -107:
                msg = "请检查参数";
                break;
            case -201:
                msg = "请先调用getVodObject";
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
              case 14:
                  msg = "调用getVodObject失败";
                  break;
        }
        return msg;
        
    }

	protected class LiveReceiver extends BroadcastReceiver{
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both the action and the "vodentity" extra must match. Anything else is ignored.
			if("com.solvito.tiku.live.vod.notifyZCYYlist".equals(action) && intent.hasExtra("vodentity")){
				notifyData((List<VodDownEntity>) intent.getSerializableExtra("vodentity"));
			}
		}
	}
	


	/**
	 * The passed list is not read. Rows are redrawn from the database state in getView, and the
	 * disk usage bar is recomputed.
	 */
	public void notifyData(List<VodDownEntity> vodList) {
		liveAdapter.notifyDataSetChanged();
		refreshDiskSpace();
	}

	@Override
	public void onVodDetail(VodObject arg0) {
	}

	@Override
	public void onChatHistory(String listId, List<ChatMsg> chatHistory,
			int totalPage, boolean end) {
	}

	@Override
	public void onQaHistory(String arg0, List<QAMsg> arg1, int arg2, boolean arg3) {
	}

}
