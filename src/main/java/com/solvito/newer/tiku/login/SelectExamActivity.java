/*
 * Lets the user pick exam subjects from a server-supplied list and saves the choice. A background
 * task downloads the subjects, sorts each into one of two lists, and signals the UI handler, which
 * then attaches an adapter to each ListView. Taps toggle the select flag stored on each shared
 * ExamSubject, and both adapters redraw from those flags. On confirm, the selected subjects go to
 * StaticMemberUtils. Outside the registration flow they are then posted to the server, and the
 * reply decides whether the screen closes.
 */
package com.solvito.newer.tiku.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SelectExamActivity extends BaseActivity {

	/**
	 * mLvChoiced shows mListChoiced and mLvChoiceing shows mListChoiceing; each adapter reads its
	 * list directly, so a list and its view must change together.
	 */
	private ListView mLvChoiced, mLvChoiceing;
	private List<ExamSubject> mListChoiced, mListChoiceing;
	/**
	 * What the load handler receives; the load task sends -1 for any exception, which falls to the
	 * handler's default branch.
	 */
	private static final int SUCCESS = 0x111, FAILED = 0x222;
	private ChoicedExamAdapter mChoicedExamAdapter;
	private ChoiceingExamAdapter mChoiceingExamAdapter;
	private LayoutInflater mInflater;
	/**
	 * Read from the "RegistLogin" extra; when true, back and confirm only store the selection and
	 * return result 546, with no upload.
	 */
	private boolean mResgistUserLogin = false;
	private MyDialog mMyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_select_exam);
		findViewById();
		// initData creates both lists before any click, back or key handler can read them.
		initMember();
		initData();
		initListListener();
		submitSelectExamListener();
	}

	private void findViewById() {
		mLvChoiced = (ListView) findViewById(R.id.lv_choiced_exam);
		mLvChoiceing = (ListView) findViewById(R.id.lv_choiceing_exam);
		mResgistUserLogin = getIntent().getBooleanExtra("RegistLogin", false);
		getbtn_right().setText("完成");
		setTitle("考试科目");
		getbtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackClick();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackClick();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void onBackClick() {
		if (!mResgistUserLogin) {
			finish();
			overridePendingTransition(R.anim.animation,
					R.anim.animation_right_out);
		} else {
			// In the registration flow, if both lists are empty (for example, loading failed),
			// leave without demanding a selection.
			if (mListChoiced.size() == 0 && mListChoiceing.size() == 0) {
				finish();
				overridePendingTransition(R.anim.animation,
						R.anim.animation_right_out);
			} else {
				boolean isSelect = isSelect();
				if (isSelect) {
					List<ExamSubject> choicedInfolist = new ArrayList<ExamSubject>();
					for (int i = 0; i < mListChoiced.size(); i++) {
						ExamSubject selectInfo = mListChoiced.get(i);
						if (selectInfo.isSelect()) {
							choicedInfolist.add(selectInfo);
						}
					}
					for (int i = 0; i < mListChoiceing.size(); i++) {
						ExamSubject selectInfo = mListChoiceing.get(i);
						if (selectInfo.isSelect()) {
							choicedInfolist.add(selectInfo);
						}
					}
					// Selected subjects from the always-shown list come first, then those from the
					// optional list.
					StaticMemberUtils.setSlidingMenuExamList(choicedInfolist);
					// 546 tells the caller the selection was stored only locally.
					setResult(546);
					finish();
					overridePendingTransition(R.anim.animation,
							R.anim.animation_right_out);
				} else {
					MyToast.show(SelectExamActivity.this, "您还没有选择任何考试科目，请选择！",
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

	private void initMember() {
		mInflater = getLayoutInflater();
	}

	private void initData() {
		// The same dialog is reused as the loading indicator here and later as the submit
		// indicator.
		mMyDialog = new MyDialog(SelectExamActivity.this, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载科目");
		mListChoiced = new ArrayList<ExamSubject>();
		mListChoiceing = new ArrayList<ExamSubject>();
		mMyDialog.show();
		// The lists are filled by getAllSelectExam, but the adapters are created only when the
		// handler gets SUCCESS.
		Utils.executeTask(new getAllSelectExam());
	}

	private void initListListener() {
		mLvChoiceing.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExamSubject examSubject = mListChoiceing.get(position);
				// Explain rows act as section labels and cannot be selected.
				if (!examSubject.isExplain()) {
					examSubject.setSelect(!examSubject.isSelect());
					mChoiceingExamAdapter.notifyDataSetChanged();
				}
			}
		});
		mLvChoiced.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExamSubject examSubject = mListChoiced.get(position);
				examSubject.setSelect(!examSubject.isSelect());
				mChoicedExamAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Created as a field initializer with the no-argument constructor, so it runs messages on the
	 * thread that builds the activity, which lets it touch the views.
	 */
	private Handler mAllSelectExamHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				mMyDialog.dismiss();
				// Both adapters are built only after the lists are filled, so a ListView shows
				// nothing until a load succeeds.
				mChoiceingExamAdapter = new ChoiceingExamAdapter();
				mLvChoiceing.setAdapter(mChoiceingExamAdapter);
				mChoicedExamAdapter = new ChoicedExamAdapter();
				mLvChoiced.setAdapter(mChoicedExamAdapter);
				break;
			// The server answered with a MsgCode other than 1; the dialog closes but no message is
			// shown.
			case FAILED:
				mMyDialog.dismiss();
				break;
			default:
				// Reached by the -1 sent when download or parsing throws.
				mMyDialog.dismiss();
				MyToast.show(SelectExamActivity.this, "数据加载失败！",
						Toast.LENGTH_SHORT);
				break;
			}
		};
	};

	private void submitSelectExamListener() {
		getbtn_right().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSelectExam();
			}
		});
	}

	/**
	 * Returns true on the first selected subject, checking the always-shown list first; returns
	 * false if both lists are empty or nothing is selected.
	 */
	private boolean isSelect() {
		boolean isSelect = false;
		for (int j = 0; j < mListChoiced.size(); j++) {
			ExamSubject examSubject = mListChoiced.get(j);
			if (examSubject.isSelect()) {
				isSelect = true;
				return isSelect;
			}
		}
		for (int i = 0; i < mListChoiceing.size(); i++) {
			ExamSubject examSubject = mListChoiceing.get(i);
			if (examSubject.isSelect()) {
				isSelect = true;
				return isSelect;
			}
		}
		return isSelect;
	}

	/**
	 * Confirm button handler: stores the selection, then either uploads it or returns result 546
	 * in the registration flow. With nothing selected, it shows a prompt and stays.
	 */
	private void submitSelectExam() {
		boolean isSelect = isSelect();
		if (isSelect) {
			List<ExamSubject> choicedInfolist = new ArrayList<ExamSubject>();
			for (int i = 0; i < mListChoiced.size(); i++) {
				ExamSubject selectInfo = mListChoiced.get(i);
				if (selectInfo.isSelect()) {
					choicedInfolist.add(selectInfo);
				}
			}
			for (int i = 0; i < mListChoiceing.size(); i++) {
				ExamSubject selectInfo = mListChoiceing.get(i);
				if (selectInfo.isSelect()) {
					choicedInfolist.add(selectInfo);
				}
			}
			StaticMemberUtils.setSlidingMenuExamList(choicedInfolist);

			if (!mResgistUserLogin) {
				// Body in the same shape the server sends (MsgCode, Msg, SubjectEntities). It is
				// saved to preferences after a successful upload, not posted.
				JSONObject jSecond = new JSONObject();
				try {
					jSecond.put("MsgCode", "1");
					jSecond.put("Msg", "成功");
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < choicedInfolist.size(); i++) {
						ExamSubject info = choicedInfolist.get(i);
						JSONObject json = new JSONObject();
						json.put("SubjectId", info.getSubjectID());
						json.put("SubjectName", info.getExamName());
						json.put("IsOption", info.getIsOption());
						// Only selected subjects are in choicedInfolist, so every entry written
						// here gets IsSelect 1.
						if (info.isSelect()) {
							json.put("IsSelect", 1);
						} else {
							json.put("IsSelect", 0);
						}
						jsonArray.put(json);
					}
					jSecond.put("SubjectEntities", jsonArray);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (mResgistUserLogin) {
					setResult(546);
					finish();
					overridePendingTransition(R.anim.animation,
							R.anim.animation_right_out);
				} else {
					mMyDialog.setTextTip("正在提交~");
					mMyDialog.show();
					// The upload task reads the IDs from StaticMemberUtils, which was set just
					// above; the JSON string is only kept for saving.
					Utils.executeTask(new updataSubjectExam(jSecond.toString()));
				}
			} else {
				setResult(546);
				finish();
				overridePendingTransition(R.anim.animation,
						R.anim.animation_right_out);
			}
		} else
			MyToast.show(SelectExamActivity.this, "您还没有选择任何考试科目，请选择！",
					Toast.LENGTH_SHORT);
	}

	/**
	 * Rows for mListChoiced; a check icon is visible only when the subject is selected.
	 */
	private final class ChoicedExamAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListChoiced.size();
		}

		@Override
		public Object getItem(int position) {
			return mListChoiced.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as-is, so every visibility the row depends on is set again
			// below.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_select_examitem, null);
			}
			ImageView mIvIcon = (ImageView) convertView
					.findViewById(R.id.iv_select);
			TextView mTvSelect = (TextView) convertView
					.findViewById(R.id.tv_select);
			ExamSubject examSubject = mListChoiced.get(position);
			mTvSelect.setText(examSubject.getExamName());
			if (examSubject.isSelect()) {
				mIvIcon.setVisibility(View.VISIBLE);
			} else {
				mIvIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Rows for mListChoiceing; explain rows replace the subject line with a label.
	 */
	private final class ChoiceingExamAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListChoiceing.size();
		}

		@Override
		public Object getItem(int position) {
			return mListChoiceing.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_select_examitem, null);
			}
			ImageView mIvIcon = (ImageView) convertView
					.findViewById(R.id.iv_select);
			TextView mTvSelect = (TextView) convertView
					.findViewById(R.id.tv_select);
			LinearLayout mLin = (LinearLayout) convertView.findViewById(R.id.exam_tip);
			TextView mExamKemu = (TextView) convertView.findViewById(R.id.exam_kemu);
			ExamSubject examSubject = mListChoiceing.get(position);
			mTvSelect.setText(examSubject.getExamName());
			if (examSubject.isSelect()) {
				mIvIcon.setVisibility(View.VISIBLE);
			} else {
				mIvIcon.setVisibility(View.INVISIBLE);
			}

			if (examSubject.isExplain()) {
				mLin.setVisibility(View.VISIBLE);
				mExamKemu.setText(examSubject.getExplainName());
				// GONE overrides the VISIBLE/INVISIBLE set just above, so an explain row never
				// shows a check icon.
				mIvIcon.setVisibility(View.GONE);
				mTvSelect.setVisibility(View.GONE);
			} else {
				// The subject text visibility is not reset here, so a recycled row that was an
				// explain row keeps its text hidden.
				mLin.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Downloads all subjects, fills both lists and reports to mAllSelectExamHandler with SUCCESS,
	 * FAILED or -1.
	 */
	class getAllSelectExam implements Runnable {
		@Override
		public void run() {
			String url = getAllSlectExamURL();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				JSONObject jsonObject = new JSONObject(
						httpDownload.getContent());
				// getInt throws if MsgCode is missing or not numeric, which goes to the catch
				// branch and the -1 message.
				if (jsonObject.getInt("MsgCode") == 1) {
					JSONArray jsonArray = jsonObject
							.getJSONArray("SubjectEntities");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemObject = jsonArray.getJSONObject(i);
						ExamSubject examSubject = new ExamSubject();
						examSubject.setExamName(itemObject
								.optString("SubjectName"));
						examSubject.setIsOption(itemObject.optInt("IsOption"));
						examSubject
								.setSubjectID(itemObject.optInt("SubjectId"));
						// Unlike the opt calls above, a missing IsSelect throws and aborts the
						// whole load, leaving any subjects added so far in the lists.
						if (itemObject.getInt("IsSelect") == 1) {
							examSubject.setSelect(true);
						} else {
							examSubject.setSelect(false);
						}

						// With single level 1, every subject goes to mListChoiced; otherwise
						// IsOption 0 goes to mListChoiced and any other value goes to
						// mListChoiceing.
						if (VersionConfig.getSingleLevel(SelectExamActivity.this) == 1) {
							mListChoiced.add(examSubject);
						} else {
							if (examSubject.getIsOption() == 0) {
								mListChoiced.add(examSubject);
							} else {
								mListChoiceing.add(examSubject);
							}
						}
					}
					mAllSelectExamHandler.sendEmptyMessage(SUCCESS);
				} else {
					mAllSelectExamHandler.sendEmptyMessage(FAILED);
				}
			} catch (Exception e) {
				mAllSelectExamHandler.sendEmptyMessage(-1);
				e.printStackTrace();
				Log.v("Exam8Exception", "exception = " + e.toString());
			}
		}

		private String getAllSlectExamURL() {
			String url = String.format(getString(R.string.url_slidingmenu_subject));
			return url;
		}
	}

	/**
	 * Posts the user ID and selected subject IDs to the update URL, then handles the reply on the
	 * UI thread; strContent is stored only if the post succeeds.
	 */
	class updataSubjectExam implements Runnable {
		String strContent;// 提交的json

		public updataSubjectExam(String strJson) {
			strContent = strJson;
		}

		@Override
		public void run() {

			List<HashMap<String, String>> listMap = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> userIDMap = new HashMap<String, String>();
			userIDMap.put("key", "UserId");
			userIDMap.put("value", ExamApplication.getAccountInfo().userId + "");
			String examSubjects = "";
			// Joins IDs with commas and no trailing comma: subjects with IDs 3, 7 and 9 give
			// "3,7,9"; an empty list gives "".
			for (int i = 0; i < StaticMemberUtils.geSlidingMenuExamList().size(); i++) {
				ExamSubject examSubject = StaticMemberUtils.geSlidingMenuExamList().get(i);
				examSubjects = examSubjects + examSubject.getSubjectID();
				if(i!=StaticMemberUtils.geSlidingMenuExamList().size()-1)
				examSubjects = examSubjects + ",";
				
			}
			// Form fields are passed as maps with "key" and "value" entries: UserId, then
			// SubjectIds.
			HashMap<String, String> LocationIdMap = new HashMap<String, String>();
			LocationIdMap.put("key", "SubjectIds");
			LocationIdMap.put("value", examSubjects);
			listMap.add(userIDMap);
			listMap.add(LocationIdMap);
			try {
				final String strPostResult = HttpUtil
						.post(getString(R.string.url_updata_subject), listMap);
				Log.v("PostResult", "strPostResult = " + strPostResult);
				// The reply is parsed on the UI thread because the dialog, toasts and finish must
				// run there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(strPostResult);
							mMyDialog.dismiss();
							// Success is field "S" equal to 1; optInt gives 0 when it is missing,
							// which counts as failure.
							if (jsonObject.optInt("S") == 1) {
								MyToast.show(SelectExamActivity.this, "提交成功~",
										1000);
								// The key is the user ID, "_", then the subject parent, so each
								// user keeps a separate saved selection per subject parent.
								MySharedPreferences
										.getMySharedPreferences(
												SelectExamActivity.this)
										.setValue(
												ExamApplication
														.getAccountInfo().userId
														+ "_"+VersionConfig.getSubjectParent(),
												strContent);
								

								// Already on the UI thread; posting again queues the home screen
								// refresh to run after this callback.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(HomeActivity.SActivity!=null)
											HomeActivity.SActivity.changeSubjectType();
									}
								});

								// RESULT_OK, not 546, marks a selection that was uploaded.
								setResult(RESULT_OK);
								finish();
								overridePendingTransition(R.anim.animation,
										R.anim.animation_right_out);

							} else {
								MyToast.show(SelectExamActivity.this, "提交失败！",
										1000);
							}
						} catch (JSONException e) {
							mMyDialog.dismiss();
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				// Network or other post failures are reported here; a reply that fails to parse
				// only closes the dialog.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mMyDialog.dismiss();
						MyToast.show(SelectExamActivity.this, "提交失败~", 1000);
					}
				});
				e.printStackTrace();
			}

		}
	}
}
