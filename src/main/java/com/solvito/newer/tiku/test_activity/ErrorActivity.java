/*
 * Shows one user's wrong-answer lists for one subject in three tabs, held in currentTag as 0
 * (zhenti), 1 (jiaocai) and 2 (moni). initData reads the tab's cached server response from
 * MySharedPreferences. On a cache miss it shows a loading dialog and downloads; on a hit it
 * renders the cache at once and still downloads to refresh it. Each download runnable runs off the
 * main thread, parses the response, stores the raw text as the new cache and posts a message to
 * mHandler. The handler rebuilds the list only if currentTag still names the tab that message
 * belongs to.
 */
package com.solvito.newer.tiku.test_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.adapter.ErrorTreeViewAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.NoteTreeElementInfo;
import com.solvito.tiku.json.ErrorTextBookParser;
import com.solvito.tiku.json.NoteTopicParser;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks for its own three tab buttons and the reload button, so onClick tells them apart
 * by view id.
 */
public class ErrorActivity extends BaseActivity implements View.OnClickListener{

	
	private ColorButton mZhentiBtn;
	private ColorButton mJiaocaiBtn;
	private ColorButton mMoniBtn;
	private LinearLayout mEmpty;
	private TextView mEmptyDip;
	private Button mReLoading;

	private MyDialog mMyDialog;
	private ListView mListView;	
	/**
	 * Taken from the "SubjectID" intent extra, or from ExamApplication.getSubjectID() when the
	 * extra is missing; it forms part of every cache key and download URL.
	 */
	private int mSubjectID;
	/**
	 * Each tab's list is replaced by a fresh ArrayList on every successful load; null means that
	 * tab has never loaded, which the failure cases use to choose between the network-error view
	 * and the old list.
	 */
	private List<NoteTreeElementInfo> mListZhenti;
	private List<NoteTreeElementInfo> mListJiaocai;
	private List<NoteTreeElementInfo> mListMoni;
	private MySharedPreferences mMySharedPreferences;
	private ErrorTreeViewAdapter mTreeViewAdapter;
	private ColorTextView mHeaderLineZhenti;
	private ColorTextView mHeaderLineJiaocai;
	private ColorTextView mHeaderLineMoni;
	private View mTitleLayout;
    private String valueZhenti  = "";
    private String valueJiaocai  = "";
    private String valueMoni = "";
	/**
	 * Selected tab, shared by onClick, setMode, doChange, initData and the handler; only 0, 1 and
	 * 2 have any effect.
	 */
	private int currentTag  = 0;
	/**
	 * Network-error panel holding the reLoading button; failure messages show it only when the
	 * current list is empty.
	 */
	private View mIncludeNetwork;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_error_collection);
		// View lookup must come first because initListener and initView use the fields it fills,
		// and initPopupView must run before initData, which may show mMyDialog.
		findViewById();
		initListener();
		initView();
		initPopupView();
		initData();
		MobclickAgent.onEvent(this, "V3_ExerciseError");
	}
	
	private void initListener()
	{
		mZhentiBtn.setOnClickListener(this);
		mJiaocaiBtn.setOnClickListener(this);
		mMoniBtn.setOnClickListener(this);
	}
	
	private void initPopupView()
	{
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
	}

	private void findViewById()
	{
			mListView = (ListView) getContentView().findViewById(R.id.detail_list);
			mZhentiBtn = (ColorButton) getContentView().findViewById(R.id.btn_zhenti);
			mJiaocaiBtn = (ColorButton) getContentView().findViewById(R.id.btn_jiaocai);
			mMoniBtn=(ColorButton) getContentView().findViewById(R.id.btn_moni);
			mHeaderLineZhenti= (ColorTextView) getContentView().findViewById(R.id.tv_zhenti);
			mHeaderLineJiaocai = (ColorTextView) getContentView().findViewById(R.id.tv_jiocai);
			mHeaderLineMoni = (ColorTextView) getContentView().findViewById(R.id.tv_moni);
			mEmpty = (LinearLayout) getContentView().findViewById(R.id.personal_empty);
			mEmptyDip = (TextView) getContentView().findViewById(R.id.EmptyDip);
			mEmptyDip.setText("暂无错题");
			mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
			mIncludeNetwork = getContentView().findViewById(R.id.include_network);
			mReLoading = (Button) getContentView().findViewById(R.id.reLoading);
			mSubjectID = getIntent().getIntExtra("SubjectID", ExamApplication.getSubjectID());
			this.setTitle(getIntent().getStringExtra("SelectSubjectName"));
	}
	
	private void initView()
	{
		mZhentiBtn.setText("真题错题");
		mJiaocaiBtn.setText("教材错题");
		mMoniBtn.setText("模考错题");
		mReLoading.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setMode();
	}
	
	/**
	 * Colours the selected tab's text and underline with new_wenzi_cheng, and gives the other two
	 * new_wenzi_shen text and new_fenge_line underlines; any other currentTag value leaves the
	 * colours unchanged.
	 */
	private void setMode()
	{
		if (currentTag == 0)
		{
			mZhentiBtn.setTextColorResource(R.attr.new_wenzi_cheng);
			mJiaocaiBtn.setTextColorResource(R.attr.new_wenzi_shen);
			mMoniBtn.setTextColorResource(R.attr.new_wenzi_shen);
			mHeaderLineZhenti.setBackResource(R.attr.new_wenzi_cheng);
			mHeaderLineJiaocai.setBackResource(R.attr.new_fenge_line);
			mHeaderLineMoni.setBackResource(R.attr.new_fenge_line);
		}else if (currentTag == 1)
		{
			mZhentiBtn.setTextColorResource(R.attr.new_wenzi_shen);
			mMoniBtn.setTextColorResource(R.attr.new_wenzi_shen);
			mJiaocaiBtn.setTextColorResource(R.attr.new_wenzi_cheng);
			mHeaderLineZhenti.setBackResource(R.attr.new_fenge_line);
			mHeaderLineMoni.setBackResource(R.attr.new_fenge_line);
			mHeaderLineJiaocai.setBackResource(R.attr.new_wenzi_cheng);
		}else if (currentTag == 2)
		{
			mZhentiBtn.setTextColorResource(R.attr.new_wenzi_shen);
			mJiaocaiBtn.setTextColorResource(R.attr.new_wenzi_shen);
			mMoniBtn.setTextColorResource(R.attr.new_wenzi_cheng);
			mHeaderLineZhenti.setBackResource(R.attr.new_fenge_line);
			mHeaderLineJiaocai.setBackResource(R.attr.new_fenge_line);
			mHeaderLineMoni.setBackResource(R.attr.new_wenzi_cheng);
		}
	}
	
	private void initData()
	{
		// startTag is matched with commas on both sides, so ",300,306," hides only rl_moni, and a
		// bare "3000" does not count as 300.
		String stringExtra = ExamApplication.startTag;
		Log.v("stringExtra","stringExtra == "+stringExtra);
		if(!stringExtra.contains(",300,")){
			getContentView().findViewById(R.id.rl_zhenti).setVisibility(View.GONE);
		}
		if(!stringExtra.contains(",306,")){
			getContentView().findViewById(R.id.rl_jiaocai).setVisibility(View.GONE);
		}
		if(!stringExtra.contains(",310,")){
			getContentView().findViewById(R.id.rl_moni).setVisibility(View.GONE);
		}
		// The error_real_text_item view stays visible while either the 306 or the 310 tab is
		// enabled.
		if(!stringExtra.contains(",306,") && !stringExtra.contains(",310,")){
			getContentView().findViewById(R.id.error_real_text_item).setVisibility(View.GONE);
		}
		
		if(currentTag == 0)
		{
			// Cache key is userId, subject id and a per-tab suffix joined by "#$$#"; for example,
			// user 42 and subject 7 give "42#$$#7#$$#ErrorActivityZhenti". The runnables write
			// under the same key, so the format must match on both sides.
			valueZhenti = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#"
					+mSubjectID + "#$$#" + "ErrorActivityZhenti","");
			
			
			 // Empty string means nothing is cached, so the blocking dialog is shown until the
			 // handler dismisses it on success or failure.
			 if("".equals(valueZhenti)){
			  
			  mMyDialog.show();        
			  Utils.executeTask(new SpacialExamRunnalbe(mSubjectID, ExamApplication.getAccountInfo().userId)); 
			  }else{//后台加载
			  showCacheZhenti(valueZhenti);
			  Utils.executeTask(new SpacialExamRunnalbe(mSubjectID,ExamApplication.getAccountInfo().userId));
			  } 
		}else if (currentTag == 1)
		{
			valueJiaocai = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#"
					+mSubjectID + "#$$#" + "ErrorActivityJiaocai","");
			if("".equals(valueJiaocai))
			{
				// If scheduling the download throws, the dialog is closed straight away, because
				// no handler message will come to close it.
				try
				{
					mMyDialog.show();
					Utils.executeTask(new GetTextBookRunnalbe(mSubjectID, ExamApplication.getAccountInfo().userId));
				} catch (Exception e)
				{
					mMyDialog.dismiss();
				}
				
			}else{
			  Log.d("exam8", "显示right的cache："+valueJiaocai);
			  showCacheJiaocai(valueJiaocai); 
			  Utils.executeTask(new GetTextBookRunnalbe(mSubjectID, ExamApplication.getAccountInfo().userId)); 
			} 
		}
		else if (currentTag == 2)
		{
			valueMoni = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId + "#$$#"
					+mSubjectID + "#$$#" + "ErrorActivityMoni","");
			if("".equals(valueMoni))
			{
				try
				{
					mMyDialog.show();
					Utils.executeTask(new GetMoniRunnalbe(mSubjectID, ExamApplication.getAccountInfo().userId));
				} catch (Exception e)
				{
					mMyDialog.dismiss();
				}
				
			}else{
			  
			  showCacheMoni(valueMoni); 
			  Utils.executeTask(new GetMoniRunnalbe(mSubjectID, ExamApplication.getAccountInfo().userId)); 
			} 
		}
	}

	/**
	 * Parses cached text with the same parser and tags as SpacialExamRunnalbe and posts the same
	 * message codes, so cached and downloaded data go through one handler path.
	 */
	private void showCacheZhenti(String value)
	{
		NoteTopicParser spacialExamInfoParser = new NoteTopicParser("GetErrorResult", "ErrorList");
	    HashMap<String, Object> hashMap = spacialExamInfoParser.parser(value);
	    if (hashMap == null)
			{
				mHandler.sendEmptyMessage(FAILED);
			} else
			{
				List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
				Message msg = new Message();
				msg.what = SUECESS;
				msg.obj = SpecialFirstList;
				mHandler.sendMessage(msg);
			}
	}

	/**
	 * Posts SUECESS_TEXT, or FAILED_TEXT when the parser returns null.
	 */
	private void showCacheJiaocai(String value)
	{
		ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");
	    HashMap<String, Object> hashMap = parser.parse(value);
	    if (hashMap == null)
	        {
	            mHandler.sendEmptyMessage(FAILED_TEXT);
	        } else
	        {
	            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>)hashMap.get("ErrorTextBook");
	            Message msg = new Message();
	            msg.what = SUECESS_TEXT;
	            msg.obj = SpecialFirstList;
	            mHandler.sendMessage(msg);
	        }
	}

	/**
	 * Uses the jiaocai parser settings but posts SUCCESS_MONI, so the list is shown only while the
	 * moni tab is selected.
	 */
	private void showCacheMoni(String value)
	{
		ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");
	    HashMap<String, Object> hashMap = parser.parse(value);
	    if (hashMap == null)
	        {
	            mHandler.sendEmptyMessage(FAILED_TEXT);
	        } else
	        {
	            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>)hashMap.get("ErrorTextBook");
	            Message msg = new Message();
	            msg.what = SUCCESS_MONI;
	            msg.obj = SpecialFirstList;
	            mHandler.sendMessage(msg);
	        }
	}
	/**
	 * Runs on a worker thread from Utils.executeTask and reports back only through mHandler,
	 * because it must not touch views itself.
	 */
	class SpacialExamRunnalbe implements Runnable
	{
		int SubjectID;
		int UserID;
		
		public SpacialExamRunnalbe(int subjectID, int userID)
		{
			SubjectID = subjectID;
			UserID = userID;
		}

		@Override
		public void run()
		{
			String Md5 = Utils.buildSecureCode("GetError");
			String url = getNoteURL(Md5);
			try
			{
				HttpDownload downloader = new HttpDownload(url);
				NoteTopicParser spacialExamInfoParser = new NoteTopicParser("GetErrorResult", "ErrorList");
				String content = downloader.getContent();
				HashMap<String, Object> hashMap = spacialExamInfoParser.parser(content);
				if (hashMap == null)
				{
					mHandler.sendEmptyMessage(FAILED);
				} else
				{
				    Log.d("exam8", "ErrorUrl+"+url);
	                Log.d("exam8", "ErrorContent+"+content);
					List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
					Message msg = new Message();
					// The cache is overwritten only after the content parses to a non-null map, so
					// a bad response leaves the previous cache in place.
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId
							+ "#$$#"+mSubjectID+"#$$#" + "ErrorActivityZhenti",
							content);
					msg.what = SUECESS;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e)
			{
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}

		private String getNoteURL(String md5)
		{
			// url_error is a format string that takes the subject id first and the user id second.
			String url = String.format(getString(R.string.url_error), SubjectID, UserID);
			return url;
		}
	}
	
	class GetTextBookRunnalbe implements Runnable
	{
		int SubjectID;
		int UserID;
		
		public GetTextBookRunnalbe(int subjectID, int userID)
		{
			SubjectID = subjectID;
			UserID = userID;
		}

		@Override
		public void run()
		{
			String url = getTextBookURL();
			try
			{
				HttpDownload downloader = new HttpDownload(url);
				ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");
				Log.d("exam8", "ErrorTextUrl+"+url);
                Log.d("exam8", "ErrorText+"+downloader.getContent());
				String content = downloader.getContent();
				// Parses the content from the second getContent call; the logged text comes from
				// the first call.
				HashMap<String, Object> hashMap = parser.parse(content);
				if (hashMap == null)
				{
					mHandler.sendEmptyMessage(FAILED_TEXT);
				} else
				{
					List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
					Message msg = new Message();
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId
							+ "#$$#"+mSubjectID+"#$$#" + "ErrorActivityJiaocai",content);
					msg.what = SUECESS_TEXT;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e)
			{
				mHandler.sendEmptyMessage(FAILED_TEXT);
				e.printStackTrace();
			}
		}

		private String getTextBookURL()
		{
			// Fills url_error_textbook with the subject id, then the user id.
			String url = String.format(getString(R.string.url_error_textbook), SubjectID,UserID);
			return url;
		}
	}
	
	class GetMoniRunnalbe implements Runnable
	{
		int SubjectID;
		int UserID;
		
		public GetMoniRunnalbe(int subjectID, int userID)
		{
			SubjectID = subjectID;
			UserID = userID;
		}

		@Override
		public void run()
		{
			String url = getTextBookURL();
			try
			{
				HttpDownload downloader = new HttpDownload(url);
				ErrorTextBookParser parser = new ErrorTextBookParser("ErrorList");
				Log.d("exam8", "ErrorTextUrl+"+url);
                Log.d("exam8", "ErrorText+"+downloader.getContent());
				String content = downloader.getContent();
				HashMap<String, Object> hashMap = parser.parse(content);
				if (hashMap == null)
				{
					mHandler.sendEmptyMessage(FAILED_TEXT);
				} else
				{
					List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
					Message msg = new Message();
					mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId
							+ "#$$#"+mSubjectID+"#$$#" + "ErrorActivityMoni",content);
					msg.what = SUCCESS_MONI;
					msg.obj = SpecialFirstList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e)
			{
				mHandler.sendEmptyMessage(FAILED_MONI);
				e.printStackTrace();
			}
		}

		private String getTextBookURL()
		{
			// Same argument order as the other URLs, using url_error_moni.
			String url = String.format(getString(R.string.url_error_moni), SubjectID,UserID);
			return url;
		}
	}

	
	/**
	 * Message codes shared by the runnables, the cache readers and mHandler; each value must stay
	 * unique or the switch would route a result to the wrong tab.
	 */
	private final int SUECESS = 0x111;
	private final int FAILED = 0x222;
	private final int SUECESS_TEXT = 0x333;
	private final int FAILED_TEXT = 0x444;
	private final int SUECESS2 = 0x555;
	private final int SUECESS_TEXT2 = 0x666;
	private final int SUCCESS_MONI = 0x777;
	private final  int FAILED_MONI=0x888;
	private final  int SUCCESS_MONI2=0x999;
	
	/**
	 * Created without an explicit Looper, so it is bound to the thread that builds the activity,
	 * and every view update from a download happens on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case SUECESS:
				// A result that arrives after the user has switched tabs is dropped, so a slow
				// response cannot replace the list of another tab.
				if(currentTag == 0)
				{
				    mMyDialog.dismiss();
                    mIncludeNetwork.setVisibility(View.GONE);
					List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
					// Copies into a new list so that a null parser result counts as an empty list
					// rather than failing.
					mListZhenti = new ArrayList<NoteTreeElementInfo>();
					if(SpecialFirstList!=null){
					    mListZhenti.addAll(SpecialFirstList);
					}
					if(mListZhenti.size()==0){
						mEmpty.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						// This break leaves the whole switch, so no adapter is built and the empty
						// view stays shown.
						break;
					}else{
						mEmpty.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}		
						// The 0 passed to the adapter matches the tab index; jiaocai passes 1 and
						// moni passes 2.
						mTreeViewAdapter = new ErrorTreeViewAdapter(ErrorActivity.this,R.layout.new_adapter_error_item,mListZhenti,0,mSubjectID);
						mListView.setAdapter(mTreeViewAdapter);
				}
				break;
			// Not tied to currentTag; if the zhenti list was shown from cache, a failed refresh
			// keeps it visible instead of showing the network-error panel.
			case FAILED:
				mMyDialog.dismiss();
				mEmpty.setVisibility(View.GONE);
				if(mListZhenti==null||mListZhenti.size()==0){
					mIncludeNetwork.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					mListView.setVisibility(View.VISIBLE);
				}
				break;
			// Same flow as SUECESS, but for mListJiaocai and tab 1; mListJiaocai is also what
			// onActivityResult edits.
			case SUECESS_TEXT:
				if(currentTag == 1)
				{
                    mMyDialog.dismiss();
                    mIncludeNetwork.setVisibility(View.GONE);
					List<NoteTreeElementInfo> firstList = (List<NoteTreeElementInfo>) msg.obj;
    					mListJiaocai = new ArrayList<NoteTreeElementInfo>();
    					if(firstList!=null){
    					    mListJiaocai.addAll(firstList);
	                    }
    					if(mListJiaocai.size()==0){
    						mEmpty.setVisibility(View.VISIBLE);
    						mListView.setVisibility(View.GONE);
    						break;
    					}else{
    						mEmpty.setVisibility(View.GONE);
    						mListView.setVisibility(View.VISIBLE);
    					}
    					mTreeViewAdapter = new ErrorTreeViewAdapter(ErrorActivity.this,R.layout.new_adapter_error_item,mListJiaocai,1,mSubjectID);
    					mListView.setAdapter(mTreeViewAdapter);
				}
				break;
			// Also sent by showCacheMoni and by GetMoniRunnalbe when parsing returns null, and
			// this case checks only mListJiaocai.
			case FAILED_TEXT:
				mMyDialog.dismiss();
				mEmpty.setVisibility(View.GONE);
				if(mListJiaocai==null||mListJiaocai.size()==0){
					mIncludeNetwork.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					mListView.setVisibility(View.VISIBLE);
				}
				break;
			// These codes only close the dialog and hide the network panel, without touching any
			// list.
			case SUECESS_TEXT2:
                mMyDialog.dismiss();
                mIncludeNetwork.setVisibility(View.GONE);
                break;
			case SUECESS2:
                mMyDialog.dismiss();
                mIncludeNetwork.setVisibility(View.GONE);
                break;
			case SUCCESS_MONI:
				if(currentTag == 2)
				{
                    mMyDialog.dismiss();
                    mIncludeNetwork.setVisibility(View.GONE);
					List<NoteTreeElementInfo> firstList = (List<NoteTreeElementInfo>) msg.obj;
		
    					mListMoni = new ArrayList<NoteTreeElementInfo>();
    					if(firstList!=null){
    					    mListMoni.addAll(firstList);
	                    }
    					if(mListMoni.size()==0){
    						mEmpty.setVisibility(View.VISIBLE);
    						mListView.setVisibility(View.GONE);
    						break;
    					}else{
    						mEmpty.setVisibility(View.GONE);
    						mListView.setVisibility(View.VISIBLE);
    					}
    					mTreeViewAdapter = new ErrorTreeViewAdapter(ErrorActivity.this,R.layout.new_adapter_error_item,mListMoni,2,mSubjectID);
    					mListView.setAdapter(mTreeViewAdapter);
				}
				break;
			// Sent only when GetMoniRunnalbe throws; a null parse result sends FAILED_TEXT
			// instead.
			case FAILED_MONI:
				mMyDialog.dismiss();
				mEmpty.setVisibility(View.GONE);
				if(mListMoni==null||mListMoni.size()==0){
					mIncludeNetwork.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					mListView.setVisibility(View.VISIBLE);
				}
				break;
				case SUCCESS_MONI2:
                mMyDialog.dismiss();
                mIncludeNetwork.setVisibility(View.GONE);
                break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Clicking the tab that is already selected does nothing, so it causes no reload.
		case R.id.btn_zhenti:
			if (currentTag != 0)
			{
				currentTag = 0;
				doChange(currentTag);
				setMode();
			}
			break;
		case R.id.btn_jiaocai:
			if (currentTag != 1)
			{
				currentTag = 1;
				doChange(currentTag);
				setMode();
			}
			break;
		case R.id.btn_moni:
			if (currentTag != 2)
			{
				currentTag = 2;
				doChange(currentTag);
				setMode();
			}
			break;
		// Clears the error panel and runs initData again for the current tab, which reuses the
		// cache when there is one.
		case R.id.reLoading:
			onReLoading();
			break;
		default:
			break;
		}
	}
	/*
	 * 刷新
	 * */
	private void onReLoading(){
		mIncludeNetwork.setVisibility(View.GONE);
		initData();
	}

	/**
	 * Runs setMode, makes the selected tab's underline 2 pixels tall and the others 1 pixel, then
	 * loads the new tab. onClick runs setMode again afterwards, which gives the same colours.
	 */
	private void doChange(int tag)
	{
		setMode();
		if (tag == 0)
		{
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			// LayoutParams height is in raw pixels, so the underline is thinner on dense screens.
			pZhenti.height = 2;
			mHeaderLineZhenti.setLayoutParams(pZhenti);
			ViewGroup.LayoutParams pJiaocai = mHeaderLineJiaocai.getLayoutParams();
			pJiaocai.height = 1;
			mHeaderLineJiaocai.setLayoutParams(pJiaocai);
			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height = 1;
			mHeaderLineMoni.setLayoutParams(pMoni);
		} else if (tag == 1)
		{
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			pZhenti.height = 1;
			mHeaderLineZhenti.setLayoutParams(pZhenti);
			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height = 1;
			mHeaderLineMoni.setLayoutParams(pMoni);
			ViewGroup.LayoutParams pJiaocai = mHeaderLineJiaocai.getLayoutParams();
			pJiaocai.height = 2;
			mHeaderLineJiaocai.setLayoutParams(pJiaocai);
			
		} else if (tag == 2)
		{
			ViewGroup.LayoutParams pZhenti = mHeaderLineZhenti.getLayoutParams();
			pZhenti.height = 1;
			mHeaderLineZhenti.setLayoutParams(pZhenti);
			ViewGroup.LayoutParams pJiaocao = mHeaderLineJiaocai.getLayoutParams();
			pJiaocao.height = 1;
			mHeaderLineJiaocai.setLayoutParams(pJiaocao);
			ViewGroup.LayoutParams pMoni = mHeaderLineMoni.getLayoutParams();
			pMoni.height = 2;
			mHeaderLineMoni.setLayoutParams(pMoni);
			
		}
		// Hides any error panel left from the previous tab before initData decides what to show.
		mIncludeNetwork.setVisibility(View.GONE);
		initData();
	}
	
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Works only on request code 273 with RESULT_OK, and relies on mListJiaocai and
		// mTreeViewAdapter having been filled by an earlier jiaocai load.
		if (requestCode == 273 && resultCode == RESULT_OK)
		{
			// Without the "all" flag, only items whose ExamSiteId equals the returned ExamSiteId
			// get BuyState 1; a missing extra gives -1 and matches only items with that id.
			if (!data.getBooleanExtra("all", false))
			{
				int intExtra = data.getIntExtra("ExamSiteId", -1);
				for (int i = 0; i < mListJiaocai.size(); i++)
				{
					int ExamSiteId = mListJiaocai.get(i).ExamSiteId;
					if (ExamSiteId == intExtra)
					{
						mListJiaocai.get(i).BuyState = 1;
					}
				}
			} else
			{
				for (int i = 0; i < mListJiaocai.size(); i++)
				{
					mListJiaocai.get(i).BuyState = 1;
				}
			}
			// Gives the adapter the edited jiaocai list even if another tab is showing, since
			// mTreeViewAdapter always holds whichever tab was built last.
			mTreeViewAdapter.setList(mListJiaocai, true);
			mTreeViewAdapter.notifyDataSetChanged();
		}
	}
}
