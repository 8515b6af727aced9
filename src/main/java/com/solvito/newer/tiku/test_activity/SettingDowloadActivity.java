/*
 * Runs a settings screen that downloads exam papers for offline use and clears the local paper
 * cache. On creation it fetches the account subject's list of paper ids on a worker thread. A
 * main-thread handler stores those ids, and RefreshDownLoadText compares them with the papers
 * already in the ExamORM database to fill in the size hints and the button state. Tapping the
 * paper button builds a batch of the missing papers and runs one PaperDownloadJson task per paper;
 * a second handler counts their results into the DownloadDialog, using a batch number to drop
 * results from an abandoned batch. The dialog's cancelState and the shared bIsdownLoading flag
 * decide whether a new batch is built and whether clearing the cache is allowed.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.download.ChapterFolderManager;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.http.ThreadPoolWrap;
import com.solvito.tiku.info.PaperDownloadIdInfo;
import com.solvito.tiku.json.PaperIdDownloadParser;
import com.solvito.tiku.live.vod.LiveFloderActivity;
import com.solvito.tiku.util.FileUtils;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SettingDowloadActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private ColorTextView mTvpaperDownload;
    private TextView         mTVPaperDownloadHint;
    private Button btn_setting_chapter_download, btn_setting_VIP_download;
    private TextView mbtnRemovecache;
    /**
     * Every paper id returned by the list request; its size is the total that the hints and the
     * finished check compare against.
     */
    private List<PaperDownloadIdInfo> mPaperIdList;
    /**
     * Tasks queued for the current batch, kept so the dialog's cancel button can remove them from
     * the thread pool; cleared when a new non-empty batch starts.
     */
    private List<PaperDownloadJson> mPaperDownloadJsonList;
    private DownloadDialog mDownloadDialog;
    private LinearLayout Lin_remove_cache;
    /**
     * Size of the current batch and how many of its papers have reported back, counting both
     * successes and failures.
     */
    private int mPaperDowanloadTotal,mPaperDownloadProgress;
    /**
     * How many list requests were started and how many have answered; the hint is refreshed only
     * when a success brings the two level.
     */
    private int mSlidingMenuTotal,mCallBackSlidingMenu;
    /**
     * Set when a batch is opened and cleared when it completes or is cancelled; while it is set,
     * clearing the cache is refused.
     */
    private boolean bIsdownLoading = false;
    /**
     * Raised for each new batch; every download task and its result messages carry the value that
     * was current when the task was built.
     */
    private int mBatchNo;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.new_activity_setting_download);
        
        // Views must be found before initView attaches listeners, and initMember must create the
        // lists before initData's handler adds to them.
        findViewById();
        initMember();
        initView();
        initData();
        
    }
    private void findViewById() {
        mTvpaperDownload = (ColorTextView) findViewById(R.id.tv_paper_download);
        mTVPaperDownloadHint = (TextView) findViewById(R.id.text_audio_download_hint);
        btn_setting_chapter_download = (Button) findViewById(R.id.btn_setting_chapter_download);
        btn_setting_VIP_download = (Button) findViewById(R.id.btn_setting_VIP_download);
        Lin_remove_cache = (LinearLayout) findViewById(R.id.Lin_remove_cache);
        mbtnRemovecache = (TextView) findViewById(R.id.tv_remove_cache);
        setTitle("下载管理");
    }
    
    private void initView() {
        
        mTvpaperDownload.setOnClickListener(this);
        btn_setting_chapter_download.setOnClickListener(this);
        Lin_remove_cache.setOnClickListener(this);
        btn_setting_VIP_download.setOnClickListener(this);
        mDownloadDialog = new DownloadDialog(this, R.style.upgrade_dialog);
    }   
 
    private void initMember() {
        mPaperIdList  = new ArrayList<PaperDownloadIdInfo>();
        mPaperDownloadJsonList = new ArrayList<SettingDowloadActivity.PaperDownloadJson>();
    }
    
    private void initData() {
        // Counter and id list start empty so that the handler's count of answers begins at zero.
        mCallBackSlidingMenu = 0;
        mPaperIdList.clear();
        if(VersionConfig.getGWyuanState()) {
            Utils.executeTask(new PaperAllFastList(ExamApplication.getAccountInfo().subjectId));
            // Set after the task is queued but still before any result arrives, because the
            // handler runs on this main thread only after initData returns.
            mSlidingMenuTotal = 1;
        }else {
            List<ExamSubject> SlidingMenuEaxmListInfoList = StaticMemberUtils.geSlidingMenuExamList();
            // With no sliding-menu list, no request is made and the hint views are left as the
            // layout sets them.
            if(SlidingMenuEaxmListInfoList != null){
                Utils.executeTask(new PaperAllFastList(ExamApplication.getAccountInfo().subjectId)); 
                mSlidingMenuTotal = 1;
            }
        }
    }
    
    class PaperAllFastList implements Runnable{
        int subjectId ;
        public PaperAllFastList(int subjectId){
            this.subjectId = subjectId;
        }
        
        @Override
        public void run() {
            String Md5 = Utils.buildSecureCode("GetArticleList");
            String URL = getPaperAllFastList(Md5);
            try {
                HttpDownload downloader = new HttpDownload(URL);
                PaperIdDownloadParser paperIdDownloadParser = new PaperIdDownloadParser();
                // The parser returns a map whose "listPaperId" entry is cast to the id list; if
                // the entry is missing, the null is reported as a failure.
                List<PaperDownloadIdInfo> list = (List<PaperDownloadIdInfo>) paperIdDownloadParser.parser(downloader.getContent()).get("listPaperId");
                Message msg = new Message();
                msg.obj = list;
                if(list == null){
                    msg.what = PaperFastFailed;
                    PaperAllFastListHandler.sendMessage(msg);
                }else{
                    msg.what = PaperFastSuccess;
                    PaperAllFastListHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                PaperAllFastListHandler.sendEmptyMessage(PaperFastFailed);
                e.printStackTrace();
            }
        }
        
        /**
         * Fills the string-resource pattern with subject id, user id, page 1 and page size 100,
         * then appends the secure code.
         */
        private String getPaperAllFastList(String md5) {
            String URL = String.format(getString(R.string.url_paper_download),
                    subjectId, ExamApplication.getAccountInfo().userId,1,100)+ md5;   
            return URL;
        }
    }
    final private int PaperFastSuccess = 0x111;
    final private int  PaperFastFailed = 0x222;
    /**
     * Created on the main thread without a looper argument, so it is bound to the main looper and
     * touches views and lists only on the UI thread.
     */
    private Handler PaperAllFastListHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            
            case PaperFastSuccess:
                List<PaperDownloadIdInfo> paperIdListCach = (List<PaperDownloadIdInfo>) msg.obj;
                if (paperIdListCach != null) {
                    mCallBackSlidingMenu ++;
                    mPaperIdList.addAll(paperIdListCach);
                }
                // With a single request, the first success triggers the refresh.
                if(mSlidingMenuTotal == mCallBackSlidingMenu){
                    RefreshDownLoadText();                 
                }
                break;
            // A failed request only counts as answered; the hint text and button are not updated.
            case PaperFastFailed:
                mCallBackSlidingMenu ++;
                break;
            default:
                break;
            }
        }
    };
    
    protected void RefreshDownLoadText() {
        mTvpaperDownload.setVisibility(View.VISIBLE);
        mTVPaperDownloadHint.setVisibility(View.VISIBLE);
        List<PaperDownloadIdInfo> dbPaperList = ExamORM.getInstance(SettingDowloadActivity.this).queryAllPapers();
        int downloadCounted = dbPaperList.size();
        int downloadTotalCount = mPaperIdList.size();
        // Each paper is estimated at 200 KiB, and the long factor keeps the products in long
        // arithmetic: 10 papers give 2,048,000 bytes, 4 stored give 819,200.
        long downloadSize = 200 * 1024;
        String strDownloadText =  String.format(getString(R.string.text_paper_download_hint),
                FileUtils.getFileSize(downloadTotalCount * downloadSize),FileUtils.getFileSize( downloadCounted * downloadSize));
        mTVPaperDownloadHint.setText(strDownloadText);
        String strCache = String.format(getString(R.string.remove_cache),
        		FileUtils.getFileSize( downloadCounted * downloadSize));
        mbtnRemovecache.setText(strCache);
        // Equal counts, including an empty list with an empty database (0 == 0), disable the
        // button with the finished background; none stored shows the start background; any other
        // count shows the partial one.
        if(downloadCounted == downloadTotalCount) {
        	mTvpaperDownload.setBackResource(R.attr.new_setting_paper_finish);
        	mTvpaperDownload.setEnabled(false);
        }else if(downloadCounted == 0){
        	mTvpaperDownload.setEnabled(true);
        	mTvpaperDownload.setBackResource(R.attr.new_setting_paper_down);
        }else{
        	mTvpaperDownload.setEnabled(true);
        	mTvpaperDownload.setBackResource(R.attr.new_setting_paper_downing);
      }
  }
    
    protected void startPapersDownload() {
        // The flag is raised before anything else so the cache button is blocked even when the
        // dialog only shows a running batch.
        bIsdownLoading = true;
		mDownloadDialog.show();
		// Brings back the progress panel, which a finished batch replaced with the done panel.
		mDownloadDialog.resetView();
        Log.v("DownloadDialogState", "DownloadDialogState = " + mDownloadDialog.getCancelState());
        // cancelState is true on first use, after the negative button, after a batch ends and
        // after the cache is cleared. Only then is a new batch built. After the positive button it is false, so
        // reopening the dialog just shows the running batch without queueing its papers again.
        if(mDownloadDialog.getCancelState()) {
            mBatchNo++;
            // Papers in the server list but not yet in the database; List.contains relies on
            // PaperDownloadIdInfo's equals to match them.
            List<PaperDownloadIdInfo> PaperIdListCach = new ArrayList<PaperDownloadIdInfo>();  
        	List<PaperDownloadIdInfo> DBPaperIdList = ExamORM.getInstance(SettingDowloadActivity.this).queryAllPapers();
        	for(int i=0; i<mPaperIdList.size(); i++) {
        		PaperDownloadIdInfo paperDownloadIdInfo = mPaperIdList.get(i);
				if(!DBPaperIdList.contains(paperDownloadIdInfo)){
					PaperIdListCach.add(paperDownloadIdInfo);
				}
			}
        	mDownloadDialog.setMaxProgress(PaperIdListCach.size());
        	mPaperDowanloadTotal  = PaperIdListCach.size();
        	mPaperDownloadProgress = 0 ;
        	mDownloadDialog.setTextDownload(mPaperDownloadProgress,mPaperDowanloadTotal);
			mDownloadDialog.setCurrentProgress(mPaperDownloadProgress);
			// With nothing missing, the max and progress are both 0, so setCurrentProgress above
			// has already switched the dialog to the finished panel. The message then ends the
			// batch.
			if(PaperIdListCach.size() == 0) {
			    PaperDownloadJsonhandler.obtainMessage(PaperDownloadFailed, mBatchNo, 0).sendToTarget();
			    return;
			}
			mPaperDownloadJsonList.clear();
			for(int i=0; i< PaperIdListCach.size(); i++) {
				PaperDownloadIdInfo paperDownloadIdInfo = PaperIdListCach.get(i);
				// The task copies mBatchNo when it is built, after the increment above, so its
				// messages belong to this batch.
				PaperDownloadJson paperDownloadJson = new PaperDownloadJson(paperDownloadIdInfo.getSubjectId(), paperDownloadIdInfo.getPaperId());
				Utils.executeTask(paperDownloadJson); 
				mPaperDownloadJsonList.add(paperDownloadJson);
			}
        }  
    }
    
    final private int PaperDownloadSucess = 0x666;
    final private int PaperDownloadFailed = 0x777;
    private Handler PaperDownloadJsonhandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Results from an earlier batch are ignored: after cancelling batch 3 and starting
    		// batch 4, a late success tagged 3 leaves the new counts untouched.
    		if (msg.arg1 != mBatchNo) {
    			return;
    		}
    		switch (msg.what) {
    		case PaperDownloadSucess:
    			// The dialog then recomputes the percentage and refreshes the activity's hints
    			// from the database.
    			mPaperDownloadProgress ++;
    			mDownloadDialog.setTextDownload(mPaperDownloadProgress,mPaperDowanloadTotal);
    			mDownloadDialog.setCurrentProgress(mPaperDownloadProgress);
    			break;
			case PaperDownloadFailed:
				// A failed paper counts as handled, so a batch with failures still ends (and the
				// summary shows what was really stored).
				mPaperDownloadProgress ++;
				mDownloadDialog.setTextDownload(mPaperDownloadProgress,mPaperDowanloadTotal);
				mDownloadDialog.setCurrentProgress(mPaperDownloadProgress);
			break;
    		default:
    			break;
    		}
    	}
    };
    
	class PaperDownloadJson implements Runnable{
    	int subjectId,paperID;
    	/**
    	 * Field initializer that reads the activity's current batch number when the task object is
    	 * created.
    	 */
    	int batchNo = mBatchNo;
    	
    	public PaperDownloadJson(int subjectId, int paperID) {
    		this.subjectId = subjectId;
    		this.paperID = paperID;
		}

    	@Override
    	public void run() {
    		String Md5 = Utils.buildSecureCode("GetArticleList");
            String URL = getPaperDownloadURL(Md5);
            try {
				HttpDownload downloader = new HttpDownload(URL);
				// The raw response is stored unchanged, keyed by exam area and paper id; the
				// insert runs on the worker thread.
				String paperJson = downloader.getContent();
				
	            int AreaID = ExamApplication.getExamAreaId();
				ExamORM.getInstance(SettingDowloadActivity.this).insertExamDownload(AreaID,paperID,paperJson);
				// Sent only after the insert, so the hint refresh this message triggers already
				// counts the paper.
				PaperDownloadJsonhandler.obtainMessage(PaperDownloadSucess, batchNo, 0).sendToTarget();
			} catch (Exception e) {
				PaperDownloadJsonhandler.obtainMessage(PaperDownloadFailed, batchNo, 0).sendToTarget();
				e.printStackTrace();
			}
    	}
    	
    	/**
    	 * Fills the string-resource pattern with subject id, user id and paper id, then appends
    	 * the secure code.
    	 */
    	private String getPaperDownloadURL(String Md5){
    		String URL = String.format(getString(R.string.url_past_papers),
    				subjectId, ExamApplication.getAccountInfo().userId, paperID)+ Md5;
		  return URL;	
    	}
    }
    
	@Override
	public void onClick(View v) {
		// Each branch records an analytics event before doing its work.
		switch (v.getId()) {
		case R.id.tv_paper_download:
		    MobclickAgent.onEvent(SettingDowloadActivity.this, "V3_SettingPaper");
			startPapersDownload();
			break;
		case R.id.Lin_remove_cache:
		    MobclickAgent.onEvent(SettingDowloadActivity.this, "V3_SettingCache");
		    // Clearing is refused while a batch is running so the download tasks keep writing to
		    // an intact database.
		    if(bIsdownLoading) {
		        MyToast.show(SettingDowloadActivity.this, "试卷正在下载,稍后操作!", Toast.LENGTH_LONG);
		        return;
		    }
		    
			List<PaperDownloadIdInfo> dbPaperList = ExamORM.getInstance(SettingDowloadActivity.this).queryAllPapers();
			int downloadCounted = dbPaperList.size();
			// With no stored papers the cache is cleared at once without asking; otherwise the
			// user must confirm in PapersCancelDialog.
			if(downloadCounted == 0){
				ExamORM.getInstance(SettingDowloadActivity.this).clearCache();
				MyToast.show(SettingDowloadActivity.this, "缓存已经被清除", Toast.LENGTH_SHORT);
				break;
			}
			PapersCancelDialog();
			break;
		case R.id.btn_setting_chapter_download:
			MobclickAgent.onEvent(SettingDowloadActivity.this, "V3_btn_setting_chapter_download");
			Intent intent = new Intent(SettingDowloadActivity.this, ChapterFolderManager.class);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case R.id.btn_setting_VIP_download:
			MobclickAgent.onEvent(SettingDowloadActivity.this, "V3_btn_setting_VIP_download");
			startActivity(new Intent(SettingDowloadActivity.this,LiveFloderActivity.class));
			break;
		default:
			break;
		}
	}
	
    /**
     * Inner dialog showing batch progress; as an inner class it reads and writes the activity's
     * bIsdownLoading and task list and calls its RefreshDownLoadText.
     */
    class DownloadDialog extends Dialog implements View.OnClickListener{
    /**
     * True means the next open builds a new batch; false means a batch is still running behind the
     * hidden dialog.
     */
    boolean cancelState = true;
	TextView textDownloadTip,textDownload,btnPositive, btnNegative, btnDownloadedOk;
	ProgressBar progressBar;
	LinearLayout linContainer,linDownloading, linDownloadedOk;

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		// The no-title feature is requested before setContentView, as Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_downlaod_dialog);
		// Tapping outside does not close the dialog, so the user leaves through the buttons.
		setCanceledOnTouchOutside(false);
		findViewById();
	}
	
	//获取取消的状态
	public boolean getCancelState() {
        return cancelState;
    }
	
	public void setCancelState(boolean cancelState) {
        this.cancelState = cancelState;
    }

	private void findViewById() {
		textDownloadTip = (TextView) findViewById(R.id.text_download_tip);
		textDownload = (TextView) findViewById(R.id.text_download);
		btnNegative = (TextView) findViewById(R.id.btn_negative);
		btnPositive = (TextView) findViewById(R.id.btn_positive);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		linDownloading = (LinearLayout) findViewById(R.id.lin_downloading);
		linDownloadedOk = (LinearLayout) findViewById(R.id.lin_downloaded_ok);
		btnDownloadedOk = (TextView) findViewById(R.id.btn_downloaded_ok);
		linContainer = (LinearLayout) findViewById(R.id.container_info);
		btnNegative.setOnClickListener(this);
		btnPositive.setOnClickListener(this);
		btnDownloadedOk.setOnClickListener(this);
	}

	//设置最大进度
	public void setMaxProgress(int maxProgress) {
		progressBar.setMax(maxProgress);
	}

	/**
	 * Sets the bar, refreshes the activity's hints from the database, and switches to the done
	 * panel once the value equals the bar's max.
	 */
	public void setCurrentProgress(int CurrentProgress) {
		progressBar.setProgress(CurrentProgress);
		RefreshDownLoadText();
		// For a batch of 8, progress 8 matches max 8 and shows the done panel; an empty batch
		// matches at 0 and 0.
		if (CurrentProgress == progressBar.getMax()) {
			linDownloading.setVisibility(View.GONE);
			linDownloadedOk.setVisibility(View.VISIBLE);
		}
	}	
	
	public void resetView() {
		linDownloading.setVisibility(View.VISIBLE);
		linDownloadedOk.setVisibility(View.GONE);
	}
	
	public void setTextDownload(int downloading,int download) {
	    // The divisor is the larger of progress and total, never below 1: 3 of 8 gives 300 / 8 =
	    // 37; 0 of 0 gives 0; 1 of 0, from the empty-batch message, gives 100 / 1 = 100.
	    int percent = downloading * 100 / Math.max(1, downloading >= download ? downloading : download);
	    String textDownloadProgress = String.format(getString(R.string.text_download_audio_percent), percent + "%");
	    // Reaching 100% ends the batch: the downloading flag clears and cancelState returns to
	    // true, so the next open builds a fresh batch.
	    if (percent == 100) {
	    	this.textDownload.setText("下载完成");
	    	bIsdownLoading = false;
	    	cancelState = true;
	    }else {
	        this.textDownload.setText(textDownloadProgress);
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_negative:
			// Cancelling ends the batch: cache clearing is allowed again, the next open builds a
			// new batch, and each queued task of this batch is removed from the pool.
			bIsdownLoading = false;
		    cancelState = true;
		    for(int i=0; i< mPaperDownloadJsonList.size(); i++){
		    	ThreadPoolWrap.getThreadPool().removeTask(mPaperDownloadJsonList.get(i));
		    }
			this.dismiss();
			break;
		case R.id.btn_positive:
		    // Only hides the dialog; the download goes on, and reopening shows the same batch
		    // without queueing it again.
		    cancelState = false;
			this.dismiss();
			break;

		case R.id.btn_downloaded_ok:
			this.dismiss();
			break;
		default:
			break;
		}

	}
}
    
    /**
     * Asks for confirmation before clearing stored papers; the left button only closes the prompt.
     */
    public void PapersCancelDialog() {
    	new DialogUtils(this, 2, "您确定清除所有缓存数据吗？",
    			new String[]{"取消", "确认"}, false,
    			new OnDialogListener(){
    		
    		@Override
    		public void onLeftButton() {
    			super.onLeftButton();
    		}
    		@Override
    		public void onRightButton() {
    			super.onRightButton();
    			ExamORM.getInstance(SettingDowloadActivity.this).clearCache();
    			MyToast.show(SettingDowloadActivity.this, "清除缓存成功", Toast.LENGTH_SHORT);
    			// After clearing, cancelState is set to true so the next download builds a batch
    			// against the cleared database, and the refresh shows the new stored count.
    			mDownloadDialog.setCancelState(true);
    			RefreshDownLoadText();
    		}
    	});
    }
 
}
