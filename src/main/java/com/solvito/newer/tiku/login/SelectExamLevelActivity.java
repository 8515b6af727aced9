/*
 * Lets the user pick one exam level, tick subjects under it, and store that choice. onCreate shows
 * a loading dialog and runs LevelRunnable in the background. LevelRunnable parses the level list
 * into three parallel lists and posts them to mHandler, which swaps them in on the main thread and
 * refreshes both adapters. Tapping a level changes mCurrentLevel, which both adapters read, and
 * tapping a subject flips its own selected flag. The title button calls submit, which saves the
 * level and first subject to preferences. It then either returns result 546 at once or posts the
 * subject ids to the server before finishing.
 */
package com.solvito.newer.tiku.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试科目 of the double-level editions: an exam level first, then its subjects. The choice is
 * handed back like SelectExamActivity does (registration: result 546; otherwise saved on the server).
 */
public class SelectExamLevelActivity extends BaseActivity {
	private ListView mLvLevel, mLvSubject;
	private MyDialog mMyDialog;
	private boolean mResgistUserLogin;
	/**
	 * mLevelIds, mLevelNames and mLevelSubjects are parallel: index i of each describes the same
	 * level, and mHandler replaces all three together.
	 */
	private List<Integer> mLevelIds = new ArrayList<Integer>();
	private List<String> mLevelNames = new ArrayList<String>();
	private List<List<ExamSubject>> mLevelSubjects = new ArrayList<List<ExamSubject>>();
	/**
	 * Index into the three level lists; -1 means no level, which gives the subject list no rows
	 * and makes chosen() return an empty list.
	 */
	private int mCurrentLevel = -1;
	private LevelAdapter mLevelAdapter = new LevelAdapter();
	private SubjectAdapter mSubjectAdapter = new SubjectAdapter();
	/**
	 * what codes for mHandler's messages; mHandler treats any code other than SUCCESS as a
	 * failure.
	 */
	private final int SUCCESS = 0x111;
	private final int FAILED = 0x222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_select_exam_level);
		setTitle("考试科目");
		// True when opened during registration; submit then returns result 546 without contacting
		// the server.
		mResgistUserLogin = getIntent().getBooleanExtra("RegistLogin", false);
		mLvLevel = (ListView) findViewById(R.id.lv_level);
		mLvSubject = (ListView) findViewById(R.id.lv_subject);
		mLvLevel.setAdapter(mLevelAdapter);
		mLvSubject.setAdapter(mSubjectAdapter);
		mLvLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Changing level only switches which subject list is shown; ticks made under
				// another level stay on their ExamSubject objects, but chosen() reads only the
				// current level.
				mCurrentLevel = position;
				mLevelAdapter.notifyDataSetChanged();
				mSubjectAdapter.notifyDataSetChanged();
			}
		});
		mLvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection lives on the ExamSubject itself, so getView reads it back to show or
				// hide the mark.
				ExamSubject examSubject = mLevelSubjects.get(mCurrentLevel).get(position);
				examSubject.setSelect(!examSubject.isSelect());
				mSubjectAdapter.notifyDataSetChanged();
			}
		});
		getbtn_right().setText("完成");
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// The same dialog is reused by submit with another tip; mHandler dismisses it when loading
		// ends either way.
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载科目");
		mMyDialog.show();
		// Loading runs off the main thread; its result comes back only through mHandler.
		Utils.executeTask(new LevelRunnable());
	}

	/** The subjects chosen under the current level, or an empty list. */
	private List<ExamSubject> chosen() {
		List<ExamSubject> list = new ArrayList<ExamSubject>();
		// With mCurrentLevel at -1 (nothing loaded or no levels) the list stays empty, so submit
		// shows its warning.
		if (mCurrentLevel >= 0) {
			for (ExamSubject examSubject : mLevelSubjects.get(mCurrentLevel)) {
				if (examSubject.isSelect()) {
					list.add(examSubject);
				}
			}
		}
		return list;
	}

	private void submit() {
		final List<ExamSubject> list = chosen();
		// An empty choice stops here, before anything is saved.
		if (list.size() == 0) {
			MyToast.show(this, "您还没有选择任何考试科目，请选择！", Toast.LENGTH_SHORT);
			return;
		}
		// Preferences keep only the level and the first chosen subject's id; the whole list goes
		// to StaticMemberUtils and, on the server path, to the cached JSON.
		StaticMemberUtils.setSlidingMenuExamList(list);
		ConfigExam.subject_exam_level = mLevelIds.get(mCurrentLevel);
		MySharedPreferences prefs = MySharedPreferences.getMySharedPreferences(this);
		prefs.setIntValue("LevelID", ConfigExam.subject_exam_level);
		prefs.setValue("LevelName", mLevelNames.get(mCurrentLevel));
		// list holds at least one item here, because the empty case returned above.
		prefs.setIntValue("subjectId", list.get(0).getSubjectID());
		// The registration path ends here with result 546; nothing is sent to the server.
		if (mResgistUserLogin) {
			setResult(546);
			finish();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			return;
		}
		mMyDialog.setTextTip("正在提交~");
		mMyDialog.show();
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				// Builds a comma-joined id string alongside a JSON array of the same subjects;
				// e.g. ids 12 and 15 give "12" at i=0, then "12,15" at i=1.
				String subjectIds = "";
				JSONArray jsonArray = new JSONArray();
				boolean ok = false;
				try {
					for (int i = 0; i < list.size(); i++) {
						ExamSubject info = list.get(i);
						subjectIds = subjectIds + (i == 0 ? "" : ",") + info.getSubjectID();
						JSONObject json = new JSONObject();
						json.put("SubjectId", info.getSubjectID());
						json.put("SubjectName", info.getExamName());
						json.put("IsOption", info.getIsOption());
						// Every sent subject is written with IsSelect 1, since list holds only
						// chosen subjects.
						json.put("IsSelect", 1);
						jsonArray.put(json);
					}
					List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
					maPlist.add(LoginPhoneActivity.param("UserId", ExamApplication.getAccountInfo().userId + ""));
					maPlist.add(LoginPhoneActivity.param("SubjectIds", subjectIds));
					// The reply must be JSON; success needs its S field equal to 1, and any other
					// value or any exception leaves ok false.
					JSONObject result = new JSONObject(HttpUtil.post(getString(R.string.url_updata_subject), maPlist));
					if (result.optInt("S") == 1) {
						// On success the chosen subjects are cached in preferences under the user
						// id, "_" and the subject parent, in the MsgCode/Msg/SubjectEntities
						// shape.
						JSONObject cache = new JSONObject();
						cache.put("MsgCode", "1");
						cache.put("Msg", "成功");
						cache.put("SubjectEntities", jsonArray);
						MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).setValue(
								ExamApplication.getAccountInfo().userId + "_" + VersionConfig.getSubjectParent(), cache.toString());
						ok = true;
					}
				} catch (Exception e) {
					Log.v("SelectExamLevel", "submit: " + e);
				}
				// Copied into a final local so the UI runnable can read it.
				final boolean success = ok;
				// Dismissing the dialog, toasts and finish have to run on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMyDialog.dismiss();
						if (success) {
							MyToast.show(SelectExamLevelActivity.this, "提交成功~", 1000);
							// Lets an open HomeActivity switch to the new subjects before this
							// screen closes.
							if (HomeActivity.SActivity != null) {
								HomeActivity.SActivity.changeSubjectType();
							}
							setResult(RESULT_OK);
							finish();
							overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
						} else {
							MyToast.show(SelectExamLevelActivity.this, "提交失败！", 1000);
						}
					}
				});
			}
		});
	}

	/** GET url_exam_level: LevelList[{LevelID, LevelName, SubjectEntities[]}]. */
	class LevelRunnable implements Runnable {
		@Override
		public void run() {
			try {
				JSONObject jsonObject = new JSONObject(new HttpDownload(getString(R.string.url_exam_level)).getContent());
				// A MsgCode other than 1 fails the whole load and leads to the error toast.
				if (jsonObject.optInt("MsgCode") != 1) {
					mHandler.sendEmptyMessage(FAILED);
					return;
				}
				// -1 is the default when no level was saved before.
				int savedLevel = MySharedPreferences.getMySharedPreferences(SelectExamLevelActivity.this).getIntValue("LevelID", -1);
				JSONArray levels = jsonObject.getJSONArray("LevelList");
				// The saved level is preselected if it appears in the list, otherwise the first
				// level, or -1 for an empty list; e.g. saved LevelID 3 with levels [1, 3] gives
				// current 1.
				int current = levels.length() > 0 ? 0 : -1;
				List<Integer> ids = new ArrayList<Integer>();
				List<String> names = new ArrayList<String>();
				// Filled into fresh local lists rather than the fields, so the adapters never read
				// a half-built list; mHandler swaps them in whole.
				List<List<ExamSubject>> subjects = new ArrayList<List<ExamSubject>>();
				for (int i = 0; i < levels.length(); i++) {
					JSONObject level = levels.getJSONObject(i);
					ids.add(level.optInt("LevelID"));
					names.add(level.optString("LevelName"));
					if (level.optInt("LevelID") == savedLevel) {
						current = i;
					}
					JSONArray jsonArray = level.getJSONArray("SubjectEntities");
					List<ExamSubject> list = new ArrayList<ExamSubject>();
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject item = jsonArray.getJSONObject(j);
						ExamSubject examSubject = new ExamSubject();
						examSubject.setExamName(item.optString("SubjectName"));
						examSubject.setSubjectID(item.optInt("SubjectId"));
						examSubject.setIsOption(item.optInt("IsOption"));
						// The server's IsSelect 1 marks subjects already chosen, so earlier ticks
						// show up again.
						examSubject.setSelect(item.optInt("IsSelect") == 1);
						list.add(examSubject);
					}
					subjects.add(list);
				}
				// The lists travel in obj in the order ids, names, subjects, and the chosen index
				// in arg1; mHandler unpacks them in that order.
				Message msg = mHandler.obtainMessage(SUCCESS, current, 0, new Object[] { ids, names, subjects });
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				// Any network or JSON error, such as a missing LevelList or SubjectEntities, ends
				// as FAILED.
				Log.v("SelectExamLevel", "levels: " + e);
				mHandler.sendEmptyMessage(FAILED);
			}
		}
	}

	/**
	 * Built with no looper argument while the activity is constructed, so it runs handleMessage on
	 * the main thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog closes on either outcome.
			mMyDialog.dismiss();
			switch (msg.what) {
			case SUCCESS:
				Object[] data = (Object[]) msg.obj;
				mLevelIds = (List<Integer>) data[0];
				mLevelNames = (List<String>) data[1];
				mLevelSubjects = (List<List<ExamSubject>>) data[2];
				mCurrentLevel = msg.arg1;
				mLevelAdapter.notifyDataSetChanged();
				mSubjectAdapter.notifyDataSetChanged();
				break;
			default:
				MyToast.show(SelectExamLevelActivity.this, "数据加载失败！", Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	/**
	 * Row builder shared by both lists: reuses convertView when given, sets the name, and shows
	 * the mark image only when mark is true, using INVISIBLE so the row keeps its layout.
	 */
	private View getRow(View convertView, String name, boolean mark) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.view_select_examitem, null);
		}
		((TextView) convertView.findViewById(R.id.tv_select)).setText(name);
		((ImageView) convertView.findViewById(R.id.iv_select)).setVisibility(mark ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/**
	 * Lists level names; the row at mCurrentLevel carries the mark.
	 */
	class LevelAdapter extends BaseAdapter {
		public int getCount() {
			return mLevelNames.size();
		}

		public Object getItem(int position) {
			return mLevelNames.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return getRow(convertView, mLevelNames.get(position), position == mCurrentLevel);
		}
	}

	/**
	 * Shows the subjects of mCurrentLevel, marking each one whose select flag is set.
	 */
	class SubjectAdapter extends BaseAdapter {
		public int getCount() {
			// No rows until a level is current.
			return mCurrentLevel < 0 ? 0 : mLevelSubjects.get(mCurrentLevel).size();
		}

		public Object getItem(int position) {
			return mLevelSubjects.get(mCurrentLevel).get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ExamSubject examSubject = mLevelSubjects.get(mCurrentLevel).get(position);
			return getRow(convertView, examSubject.getExamName(), examSubject.isSelect());
		}
	}
}
