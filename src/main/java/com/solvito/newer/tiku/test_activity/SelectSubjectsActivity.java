/*
 * Shows a list of exam subjects and opens a follow-on screen for the one tapped. On start it shows
 * a dialog and, if shared preferences hold a cached list for this user and subject parent, posts
 * that list for display. It then downloads a fresh list on a background task in every case. Both
 * paths report to a main-thread Handler through SUECESS or FAILED messages; the Handler dismisses
 * the dialog and, on success, replaces the adapter's backing list. The "SelectIntent" extra read
 * at creation decides which screen a tap opens.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.json.SlidingMenuExamListInfoPare;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectSubjectsActivity extends BaseActivity {
	private List<ExamSubject> mListInfo;
	private SelectSubjectAdapter mSelectSubjectAdapter;
	/**
	 * Message codes: SUECESS carries the parsed subject list in obj, while FAILED carries nothing.
	 */
	private final int SUECESS = 0x111;
	private final int FAILED = 0x222;
	private MyDialog mMyDialog;
	/**
	 * Holds the cached JSON at first, then is overwritten from the background thread with the
	 * downloaded content.
	 */
	private String mCurrentContent;
	private ListView listView;
	/**
	 * 0 opens the standard report screen, 1 opens user history, and any other value makes taps do
	 * nothing; it stays 0 when the extra is absent.
	 */
	private int flag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.new_activity_select_subject);
		
		listView=(ListView) findViewById(R.id.gridView);
		setTitle(getIntent().getStringExtra("SelectSubjectName"));
		flag=getIntent().getIntExtra("SelectIntent", 0);
		
		initData();
	
	}

	private void initData() {
		mSelectSubjectAdapter = new SelectSubjectAdapter();
		// The backing list must exist before the adapter is attached, because the ListView calls
		// getCount on it.
		mListInfo = new ArrayList<ExamSubject>();
		listView.setAdapter(mSelectSubjectAdapter);

		// Stays visible until the first SUECESS or FAILED message reaches the Handler.
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.show();
		executeControl();
	}
	
	protected void executeControl() {
		// The key is the user id and subject parent joined by an underscore, so user 42 with
		// parent 7 reads "42_7"; the "" default marks that nothing is cached.
		mCurrentContent = MySharedPreferences.getMySharedPreferences(this)
				.getValue(
						ExamApplication.getAccountInfo().userId + "_"
								+ VersionConfig.getSubjectParent(), "");
		
		if (!"".equals(mCurrentContent)) {
			SlidingMenuExamListInfoPare slidingMenuExamListInfo = new SlidingMenuExamListInfoPare();
			List<ExamSubject> listInfo = (List<ExamSubject>) slidingMenuExamListInfo
					.parser(mCurrentContent).get("slidingMenuEaxmList");

			Message msg = new Message();
			// An empty or null cached result posts nothing, so the dialog stays up until the
			// download reports.
			if (listInfo!=null && listInfo.size() > 0 ) {
				StaticMemberUtils.setSlidingMenuExamList(listInfo);
				msg.what = SUECESS;
				msg.obj = listInfo;
				mHandler.sendMessage(msg);
			} 
			// The download runs even after a cache hit, so the shown list is later replaced by the
			// fresh one.
			Utils.executeTask(new SlidingMenuExamListRunnable(
					VersionConfig.getSubjectParent()));
		} else {
			Utils.executeTask(new SlidingMenuExamListRunnable(
					VersionConfig.getSubjectParent()));
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can safely
	 * touch views posted from the worker.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:
				mMyDialog.dismiss();

				List<ExamSubject> ListInfoCache = (List<ExamSubject>) msg.obj;

				// Clearing and refilling keeps the same list instance that the adapter reads from.
				mListInfo.clear();
				mListInfo.addAll(ListInfoCache);
				mSelectSubjectAdapter.notifyDataSetChanged();

				break;
			case FAILED:
				mMyDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	class SelectSubjectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListInfo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ExamSubject.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(SelectSubjectsActivity.this).inflate(R.layout.new_select_subjet_item, null);
				holder = new ViewHolder();
				
				holder.mTvName = (TextView) convertView.findViewById(R.id.comm_name);
				 
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mTvName.setText(mListInfo.get(position).getExamName());
			
			// The listener is set again on every bind, so a recycled row's click uses its current
			// position.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					switch (flag) {
						case 0:
							Bundle bundle = new Bundle();
							bundle.putInt("SubjectID", mListInfo.get(position).getSubjectID());
							bundle.putString("DisplayTitle",
									ExamApplication.getAccountInfo().displayTitle);
							bundle.putInt("ExamType", 5);
							bundle.putString("SelectSubjectName",mListInfo.get(position).getExamName());
							IntentUtil.startStandardReportAcitvity(SelectSubjectsActivity.this,
									bundle);
							break;
						case 1:
							Intent intentUserHistory = new Intent(SelectSubjectsActivity.this, UserHistoryActivity.class);
							intentUserHistory.putExtra("SubjectID", mListInfo.get(position).getSubjectID());
							intentUserHistory.putExtra("SelectSubjectName",mListInfo.get(position).getExamName());
							startActivity(intentUserHistory);
							overridePendingTransition(R.anim.animation_right_in,
									R.anim.animation);
							break;
						default:
							break;
					}
				}
			});
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView mTvName;
	}
	
	class SlidingMenuExamListRunnable implements Runnable {
		int subjectID;
		public SlidingMenuExamListRunnable(int subjectID) {
			this.subjectID = subjectID;
		}
		@Override
		public void run() {
			try {
				String url = getExamListInfoListURL();
				HttpDownload downloader = new HttpDownload(url);
				SlidingMenuExamListInfoPare slidingMenuExamListInfo = new SlidingMenuExamListInfoPare();
				mCurrentContent = downloader.getContent();
				List<ExamSubject> listInfo = (List<ExamSubject>) slidingMenuExamListInfo
						.parser(mCurrentContent).get("slidingMenuEaxmList");
				Message msg = new Message();
				// A null or empty result reports FAILED, which dismisses the dialog and leaves any
				// list already shown.
				if (listInfo==null || listInfo.size() == 0) {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
	
				}
				else{
					msg.what = SUECESS;
					msg.obj = listInfo;
					mHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				// Any failure is logged and reported as FAILED so the dialog is dismissed.
				e.printStackTrace();
				// Exceptions from the download or the parser also end as FAILED, so the dialog
				// never stays open after a failure.
				mHandler.sendEmptyMessage(FAILED);
			}
		}

		private String getExamListInfoListURL() {
			String url = 
					String.format(getString(R.string.url_slidingmenu_subject));
			return url;
		}
	}
}
