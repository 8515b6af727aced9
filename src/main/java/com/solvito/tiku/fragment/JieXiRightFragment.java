/*
 * Shows the end-of-section screen inside DisplayAnalysisActivity, where a learner who has reviewed
 * questions picks what to do next. setData reads the remaining count and the "ExamType" extra from
 * the host activity's intent, then sets the labels and which buttons are visible. It also stores
 * the next-section pair in treeElementInfo and treeElement. Each button first calls
 * Utils.submitAnalysisPapers with a Handler; that Handler's handleMessage checks the reply and
 * chooses to close the activity, open a payment screen, or start another analysis run. The
 * branches share progress state through static ExamApplication fields, and mActivity must be set
 * in onActivityCreated before setData or any click runs.
 */
package com.solvito.tiku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.DisplayAnalysisActivity;
import com.solvito.newer.tiku.test_activity.SecurePayInfo2Activity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;

public class JieXiRightFragment extends MyFragment {
	private static final String TAG = JieXiRightFragment.class.getSimpleName();
	private TextView mTvTagInfo;
	private Button mBtnContinue;
	private TextView mTvTagInfo1;
	private Button mBtnNext;
	private Button mBtnBuy;
	private LinearLayout mLinearContinue;
	/**
	 * Set only in onActivityCreated; every handler and setData reads it, so none of them may run
	 * before that callback.
	 */
	private DisplayAnalysisActivity mActivity;
	/**
	 * Filled by setData from Utils.getAnalysisRemainQuesiton; the continue button copies it back
	 * into ExamApplication.shengYuTiShu.
	 */
	private int remainQuesiton;
	/**
	 * A two-slot pair from Utils: slot 0 is cast to TreeElementInfo and slot 1's string is the
	 * action label (buy, renew, next chapter or redo). The code compares that label as text to
	 * pick branches. It stays null until setData reaches a zero-remaining branch.
	 */
	private Object[] treeElementInfo;
	/**
	 * Copied from treeElementInfo[0] in setData; the next and buy handlers read its question
	 * totals and ExamSiteId.
	 */
	private TreeElementInfo treeElement = null;
	private Button mBtnBackList;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null parent means the layout's own root params are used and the view is not attached
		// here; the fragment manager attaches the returned view.
		View rootView = inflater.inflate(R.layout.new_continue_fragment, null);
		mTvTagInfo = (TextView) rootView.findViewById(R.id.tv_taginfo);
		mBtnContinue = (Button) rootView.findViewById(R.id.btn_continue);
		mTvTagInfo1 = (TextView) rootView.findViewById(R.id.tv_taginfo1);
		mBtnNext = (Button) rootView.findViewById(R.id.btn_next);
		mBtnBuy = (Button) rootView.findViewById(R.id.btn_next_goumai);
		mLinearContinue = (LinearLayout) rootView.findViewById(R.id.ll_continue);
		mBtnBackList = (Button) rootView.findViewById(R.id.btn_backlist); 
		
		// Back-to-list: submits first, then leaves the activity by one of two routes, both using
		// the same exit animation.
		mBtnBackList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The no-argument Handler binds to the calling thread's Looper, which is the UI
				// thread inside onClick, so handleMessage can touch views and the activity.
				Utils.submitAnalysisPapers(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// When the reply's what is 136 the activity is closed through its own
						// close(); any other reply sets RESULT_OK and calls finish().
						if (msg.what == 136) {
							mActivity.close();
							mActivity
									.overridePendingTransition(R.anim.animation,
											R.anim.animation_right_out);
						} else {
							mActivity.setResult(Activity.RESULT_OK);
							mActivity.finish();
							mActivity
									.overridePendingTransition(R.anim.animation,
											R.anim.animation_right_out);
						}
					}
				}, mActivity);
			}
		});
		
		// Buy button: only acts for ExamType 26 or 36, and unlike the other buttons it does not
		// branch on msg.what before navigating.
		mBtnBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Utils.submitAnalysisPapers(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Bundle.getInt returns 0 when the key is absent, so a missing "ExamType"
						// matches no branch and the click does nothing after submitting.
						Bundle bundle = mActivity.getIntent().getExtras();
						int i = bundle.getInt("ExamType");
						if (i == 26
								|| i == 36) {
							// A buy or renew label sends the user to SecurePayInfo2Activity for
							// treeElement's site, logs an analytics event, and finishes this
							// activity with RESULT_OK.
							if ("购买".equals(treeElementInfo[1].toString())
									|| "续费".equals(treeElementInfo[1].toString())) {
								MobclickAgent.onEvent(mActivity, "V2_5_BuyStart");
								Intent intent = new Intent(mActivity,
										SecurePayInfo2Activity.class);
								intent.putExtra("ExamSiteId", treeElement.getExamSiteId());
								mActivity.startActivityForResult(intent, 273);
								mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
								mActivity.setResult(Activity.RESULT_OK);
								mActivity.finish();
							} else {
								// Saves currentId and the tree list into the "0" slots; setData
								// copies them back once a section reaches zero remaining.
								ExamApplication.currentId0 = ExamApplication.currentId;
								ExamApplication.treeElementList0 = ExamApplication.treeElementList;
								// Example: TotalQuestions 40 and UserTotalQuestions 12 give
								// shengYuTiShu 28, while oldShengYuTiShu keeps 40 for a later
								// reset.
								ExamApplication.shengYuTiShu = treeElement.TotalQuestions
										- treeElement.UserTotalQuestions;
								ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
								Bundle parms = new Bundle();
								// Only the next-chapter label resets ExamApplication.tag to 0, so
								// setData's tag==0 layout (with the near-end hint) is used on the
								// next visit.
								if ("继续下一章".equals(treeElementInfo[1].toString())) {
									ExamApplication.tag = 0;
								}
								parms.putInt("IsReset", 0);
								// Redo sets IsReset to 1, restores the full count (40 in the
								// example above), and keeps the current DisplayTitle instead of
								// the next section's name.
								if ("再刷一遍".equals(treeElementInfo[1].toString())) {
									parms.putInt("IsReset", 1);
									ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
									parms.putString("DisplayTitle",
											bundle.getString("DisplayTitle"));
								} else {
									parms.putString("DisplayTitle",
											((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
								}
								// Parsing and re-joining turns the stored text into plain decimal,
								// e.g. "007" becomes "7"; a null or non-numeric SubjectID throws
								// NumberFormatException.
								parms.putString("SubjectID",
										"" + Integer.parseInt(bundle.getString("SubjectID")));
								parms.putString("ParseMark",
										"SpecialExercisePaperResult");
								// ExamSiteId is sent as text here, while the 27 and 28 branches
								// pass the same id as the int "HighFrequencyType".
								parms.putString("ExamSiteId", "" + ExamApplication.currentId0);
								parms.putInt("ExamType", mActivity.getIntent()
										.getExtras().getInt("ExamType"));
								parms.putBoolean("AnalysisModle", true);
								IntentUtil.startDisplayAnalysisActivity(
										mActivity, parms);
								mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
								mActivity.close();
							}
						}
					}
				},mActivity);
			}
		});
		// Next button: acts only when the reply's what is 136, otherwise it shows the save-failed
		// toast; the branch then depends on ExamType.
		mBtnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utils.submitAnalysisPapers(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 136) {
							Bundle bundle = mActivity.getIntent().getExtras();
							int i = bundle.getInt("ExamType");
							// The 28 and 27 blocks are identical except for the ExamType they
							// forward; both always reset tag to 0 and start
							// DisplayAnalysisActivity directly with request code 546.
							if (i == 28) {
								ExamApplication.currentId0 = ExamApplication.currentId;
								ExamApplication.treeElementList0 = ExamApplication.treeElementList;
								ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
								ExamApplication.shengYuTiShu = treeElement.TotalQuestions
										- treeElement.UserTotalQuestions;
								Bundle parms = new Bundle();
								ExamApplication.tag = 0;
								parms.putInt("IsReset", 0);
								if ("再刷一遍".equals(treeElementInfo[1].toString())) {
									parms.putInt("IsReset", 1);
									ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
									parms.putString("DisplayTitle",
											bundle.getString("DisplayTitle"));
								} else {
									parms.putString("DisplayTitle",
											((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
								}
								parms.putString("SubjectID",
										"" + Integer.parseInt(bundle.getString("SubjectID")));
								parms.putInt("ExamType", i);
								parms.putBoolean("AnalysisModle", true);
								parms.putString("ParseMark",
										"SpecialExercisePaperResult");
								// currentId0 was just set from currentId, so the new run receives
								// the current section id under "HighFrequencyType".
								parms.putInt("HighFrequencyType",
										ExamApplication.currentId0);
								Intent intent = new Intent(mActivity,
										DisplayAnalysisActivity.class);
								intent.putExtras(parms);
								mActivity.startActivityForResult(intent,
										546);
								mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
								mActivity.close();
							}
							// Separate if statements rather than else-if; ExamType holds one
							// value, so at most one block runs.
							if (i == 27) {
								ExamApplication.currentId0 = ExamApplication.currentId;
								ExamApplication.treeElementList0 = ExamApplication.treeElementList;
								ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
								ExamApplication.shengYuTiShu = treeElement.TotalQuestions
										- treeElement.UserTotalQuestions;
								Bundle parms = new Bundle();
								ExamApplication.tag = 0;
								parms.putInt("IsReset", 0);
								if ("再刷一遍".equals(treeElementInfo[1].toString())) {
									parms.putInt("IsReset", 1);
									ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
									parms.putString("DisplayTitle",
											bundle.getString("DisplayTitle"));
								} else {
									parms.putString("DisplayTitle",
											((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
								}
								parms.putString("SubjectID",
										"" + Integer.parseInt(bundle.getString("SubjectID")));
								parms.putInt("ExamType", i);
								parms.putBoolean("AnalysisModle", true);
								parms.putString("ParseMark",
										"SpecialExercisePaperResult");
								parms.putInt("HighFrequencyType",
										ExamApplication.currentId0);
								Intent intent = new Intent(mActivity,
										DisplayAnalysisActivity.class);
								intent.putExtras(parms);
								mActivity.startActivityForResult(intent,
										546);
								mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
								mActivity.close();
							}
							// Same logic as the buy button's handler, reached from the next button
							// when setData left it visible with a non-purchase label.
							if (i == 26
									|| i == 36) {
								if ("购买".equals(treeElementInfo[1].toString())
										|| "续费".equals(treeElementInfo[1]
												.toString())) {
									MobclickAgent.onEvent(mActivity, "V2_5_BuyStart");
									Intent intent = new Intent(mActivity,
											SecurePayInfo2Activity.class);
									intent.putExtra("ExamSiteId", treeElement.getExamSiteId());
									mActivity.startActivityForResult(intent, 273);
									mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
									mActivity.setResult(Activity.RESULT_OK);
									mActivity.finish();
								} else {
									ExamApplication.currentId0 = ExamApplication.currentId;
									ExamApplication.treeElementList0 = ExamApplication.treeElementList;
									ExamApplication.shengYuTiShu = treeElement
											.TotalQuestions
											- treeElement
													.UserTotalQuestions;
									ExamApplication.oldShengYuTiShu = treeElement
											.TotalQuestions;
									Bundle parms = new Bundle();
									if ("继续下一章".equals(treeElementInfo[1]
											.toString())) {
										ExamApplication.tag = 0;
									}
									parms.putInt("IsReset", 0);
									if ("再刷一遍".equals(treeElementInfo[1]
											.toString())) {
										parms.putInt("IsReset", 1);
										ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
										parms.putString(
												"DisplayTitle",
												bundle.getString("DisplayTitle"));
									} else {
										parms.putString("DisplayTitle",
												((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
									}
									parms.putString(
											"SubjectID",
											"" + Integer.parseInt(bundle
													.getString("SubjectID")));
									parms.putBoolean("AnalysisModle", true);
									parms.putString("ParseMark",
											"SpecialExercisePaperResult");
									parms.putString("ExamSiteId",
											"" + ExamApplication.currentId0);
									parms.putInt(
											"ExamType",
											mActivity.getIntent().getExtras()
													.getInt("ExamType"));
									IntentUtil.startDisplayAnalysisActivity(
											mActivity, parms);
									mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
									mActivity.close();
								}
							}
						} else {
							// The toast says the viewing record could not be saved; the activity
							// stays open so the user can retry.
							MyToast.show(mActivity, "看题记录保存失败", Toast.LENGTH_SHORT);
						}
					}
				},mActivity);
			}
		});

		// Continue button: resumes the same section rather than moving to the next one, again only
		// after a 136 reply.
		mBtnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.submitAnalysisPapers(new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 136) {
							Bundle bundle = mActivity.getIntent().getExtras();
							int i = bundle.getInt("ExamType");
							if (i == 26
									|| i == 36) {
								// remainQuesiton came from setData, so the count shown on screen
								// is the one carried into the new run.
								ExamApplication.shengYuTiShu = remainQuesiton;
								Bundle parms = new Bundle();
								parms.putString("SubjectID",
										"" + Integer.parseInt(bundle.getString("SubjectID")));
								parms.putString("DisplayTitle",
										bundle.getString("DisplayTitle"));
								parms.putString("ParseMark",
										"SpecialExercisePaperResult");
								parms.putString("ExamSiteId",
										"" + Integer.parseInt(bundle.getString("ExamSiteId")));
								// Zero remaining means the section is finished, so it restarts
								// with IsReset 1 and the full count from oldShengYuTiShu;
								// otherwise it resumes with IsReset 0.
								if (ExamApplication.shengYuTiShu == 0) {
									parms.putInt("IsReset", 1);
									ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
								} else {
									parms.putInt("IsReset", 0);
								}
								parms.putBoolean("AnalysisModle", true);
								parms.putInt("ExamType", mActivity.getIntent()
										.getExtras().getInt("ExamType"));
								IntentUtil.startDisplayAnalysisActivity(
										mActivity, parms);
								mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
								mActivity.close();
							} else if (i == 27) {
								ExamApplication.shengYuTiShu = remainQuesiton;
								Bundle parms = new Bundle();
								parms.putString("SubjectID",
										"" + Integer.parseInt(bundle.getString("SubjectID")));
								if (ExamApplication.shengYuTiShu == 0) {
									parms.putInt("IsReset", 1);
									ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
								} else {
									parms.putInt("IsReset", 0);
								}
								parms.putInt("ExamType", 27);
								parms.putString("DisplayTitle",
										bundle.getString("DisplayTitle"));
								parms.putBoolean("AnalysisModle", true);
								parms.putString("ParseMark",
										"SpecialExercisePaperResult");
								parms.putInt("HighFrequencyType",
										bundle.getInt("HighFrequencyType"));
								Intent intent = new Intent(mActivity,DisplayAnalysisActivity.class);
								intent.putExtras(parms);
								mActivity.startActivityForResult(intent,
										546);
								mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
								mActivity.close();
							} else if (i == 28) {
								ExamApplication.shengYuTiShu = remainQuesiton;
								Bundle parms = new Bundle();
								parms.putString("SubjectID",
										"" + Integer.parseInt(bundle.getString("SubjectID")));
								if (ExamApplication.shengYuTiShu == 0) {
									parms.putInt("IsReset", 1);
									ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
								} else {
									parms.putInt("IsReset", 0);
								}
								parms.putInt("ExamType", 28);
								parms.putString("DisplayTitle",
										bundle.getString("DisplayTitle"));
								parms.putBoolean("AnalysisModle", true);
								parms.putString("ParseMark",
										"SpecialExercisePaperResult");
								parms.putInt("HighFrequencyType",
										bundle.getInt("HighFrequencyType"));
								Intent intent = new Intent(mActivity,DisplayAnalysisActivity.class);
								intent.putExtras(parms);
								mActivity.startActivityForResult(intent,
										546);
								mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
								mActivity.close();
							}
						}else{
							MyToast.show(mActivity, "看题记录保存失败", Toast.LENGTH_SHORT);
						}
					}
				},mActivity);
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if this fragment is placed in any other activity
		// type.
		mActivity = (DisplayAnalysisActivity) getActivity();
	}
	
	@Override
	public void setData() {
		// Reads the shared count through Utils; every label and branch below depends on this
		// value.
		remainQuesiton = Utils
				.getAnalysisRemainQuesiton(ExamApplication.shengYuTiShu);
		Bundle bundle = mActivity.getIntent().getExtras();
		int i = bundle.getInt("ExamType");
		String text = "教材同步";
		// Heading text for the 26 and 36 layouts: 36 uses its own label, all other types keep the
		// default.
		if(i == 36){
			text = "专项智能";
		}
		/**教材同步和专项智能练习 */
		if (i == 26
				|| i ==  36) {
			// Tag 0 shows completion and near-end messages; any other tag always shows the plain
			// heading plus the self-study line, except on completion.
			if (ExamApplication.tag == 0) {
				if (remainQuesiton == 0) {
					// On completion Utils.setSameNumber runs and the saved "0" slots are copied
					// back into currentId and treeElementList, undoing what the next and buy
					// handlers stored.
					Utils.setSameNumber();
					ExamApplication.currentId = ExamApplication.currentId0;
					ExamApplication.treeElementList = ExamApplication.treeElementList0;
					mTvTagInfo.setText("恭喜您：本章已看完，距离成功又进一步！");
					mBtnContinue.setVisibility(View.GONE);
					mBtnBackList.setVisibility(View.VISIBLE);
					// A null result means no next section: next, buy and the sub-label are all
					// hidden, leaving only back-to-list.
					treeElementInfo = Utils.getTreeElementInfo(i);
					if (treeElementInfo == null) {
						mBtnNext.setVisibility(View.GONE);
						mBtnBuy.setVisibility(View.GONE);
						mTvTagInfo1.setVisibility(View.GONE);
					}else{
						mBtnNext.setVisibility(View.VISIBLE);
						// The sub-label is hidden but filled in, so it only appears when the
						// buy/renew case below turns it on.
						mTvTagInfo1.setVisibility(View.GONE);
						treeElement = (TreeElementInfo) treeElementInfo[0];
						mTvTagInfo1.setText("下一章\n"+treeElement.getExamSiteName());
						mBtnNext.setText(treeElementInfo[1].toString());
						// A buy or renew label swaps the next button for the buy button and
						// reveals the next-chapter name under it.
						if (treeElementInfo[1].toString().equals("购买")||treeElementInfo[1].toString().equals("续费")) {
							mBtnBuy.setVisibility(View.VISIBLE);
							mBtnNext.setVisibility(View.GONE);
							mTvTagInfo1.setVisibility(View.VISIBLE);
						}
						// The redo label marks that every chapter is done, replacing the
						// completion text set above.
						if(treeElementInfo[1].toString().equals("再刷一遍")){
							mTvTagInfo.setText("恭喜您，全部章节已看完，获得学霸称号！");
						}
					}
				} else if (remainQuesiton <= 15) {
					mBtnContinue.setText("继续看题");
					mBtnBackList.setVisibility(View.VISIBLE);
					mTvTagInfo.setText("还剩 "+remainQuesiton+"道题，马上达到终点，加油！");
				} else {
					mBtnContinue.setText("继续看题");
					mBtnBackList.setVisibility(View.VISIBLE);
					mTvTagInfo.setText(text+"\n自学模式");
				}
			} else {
				// In this branch the heading is set first, and the completion cases below may
				// overwrite it.
				mTvTagInfo.setText(text+"\n自学模式");
				// Same completion steps as the tag 0 case, but the sub-label also carries the
				// action label, and the buy branch does not hide mBtnBuy when the result is null.
				if (remainQuesiton == 0) {
					Utils.setSameNumber();
					ExamApplication.currentId = ExamApplication.currentId0;
					ExamApplication.treeElementList = ExamApplication.treeElementList0;
					mBtnContinue.setVisibility(View.GONE);
					mBtnBackList.setVisibility(View.VISIBLE);
					treeElementInfo = Utils.getTreeElementInfo(i);
					if (treeElementInfo == null) {
						mBtnNext.setVisibility(View.GONE);
						mTvTagInfo1.setVisibility(View.GONE);
					}else{
						mBtnNext.setVisibility(View.VISIBLE);
						mTvTagInfo1.setVisibility(View.GONE);
						treeElement = (TreeElementInfo) treeElementInfo[0];
						// Label and chapter name are joined with a newline, e.g. the next-chapter
						// label above the section name.
						mTvTagInfo1.setText(treeElementInfo[1].toString()+"\n"+treeElement.getExamSiteName());
						mBtnNext.setText(treeElementInfo[1].toString());
						// The completion message is set for next-chapter and buy/renew labels;
						// redo gets the all-chapters text instead.
						if(treeElementInfo[1].toString().equals("继续下一章")){
							mTvTagInfo.setText("恭喜您：本章已看完，距离成功又进一步！");
						}
						if(treeElementInfo[1].toString().equals("再刷一遍")){
							mTvTagInfo.setText("恭喜您，全部章节已看完，获得学霸称号！");
						}
						if (treeElementInfo[1].toString().equals("购买")||treeElementInfo[1].toString().equals("续费")) {
							mTvTagInfo.setText("恭喜您：本章已看完，距离成功又进一步！");
							mBtnBuy.setVisibility(View.VISIBLE);
							mBtnNext.setVisibility(View.GONE);
							mTvTagInfo1.setVisibility(View.VISIBLE);
						}
					}
				} else if (remainQuesiton <= 15) {
					mBtnContinue.setText("继续看题");
					mBtnBackList.setVisibility(View.VISIBLE);
					mTvTagInfo.setText(text+"\n自学模式");
				} else {
					mBtnContinue.setText("继续看题");
					mBtnBackList.setVisibility(View.VISIBLE);
					mTvTagInfo.setText(text+"\n自学模式");
				}
			}
		} else if (i == 27) {
			if (remainQuesiton == 0) {
				Utils.setSameNumber();
				ExamApplication.currentId = ExamApplication.currentId0;
				ExamApplication.treeElementList = ExamApplication.treeElementList0;
				mBtnContinue.setVisibility(View.GONE);
				mBtnBackList.setVisibility(View.VISIBLE);
				// The next button reads "continue next part" unless the result's label is redo, in
				// which case both the message and the button switch to the redo text.
				treeElementInfo = Utils.getSpecialTreeElementInfo();
				if (treeElementInfo == null) {
					mBtnNext.setVisibility(View.GONE);
					mTvTagInfo1.setVisibility(View.GONE);
				}else{
					mBtnNext.setVisibility(View.VISIBLE);
					mTvTagInfo1.setVisibility(View.GONE);
					treeElement = (TreeElementInfo) treeElementInfo[0];
					mTvTagInfo.setText("高频错题\n自学模式");
					// The button text is fixed here rather than copied from treeElementInfo[1],
					// but the click handlers still compare the slot's own label.
					mBtnNext.setText("继续下部分");
					if(treeElementInfo[1].toString().equals("再刷一遍")){
						mTvTagInfo.setText("恭喜您，高频错题已看完，新一代的学霸就是你！");
						mBtnNext.setText("再刷一遍");
					}
				}
			} else {
				mBtnContinue.setText("继续看题");
				mBtnBackList.setVisibility(View.VISIBLE);
				mTvTagInfo.setText("高频错题\n自学模式");
			}
		} else if (i == 28) {
			if (remainQuesiton == 0) {
				Utils.setSameNumber();
				ExamApplication.currentId = ExamApplication.currentId0;
				ExamApplication.treeElementList = ExamApplication.treeElementList0;
				mBtnContinue.setVisibility(View.GONE);
				mBtnBackList.setVisibility(View.VISIBLE);
				treeElementInfo = Utils.getSpecialTreeElementInfo();
				if (treeElementInfo == null) {
					mBtnNext.setVisibility(View.GONE);
					mTvTagInfo1.setVisibility(View.GONE);
				}else{
					mBtnNext.setVisibility(View.VISIBLE);
					mTvTagInfo1.setVisibility(View.GONE);
					treeElement = (TreeElementInfo) treeElementInfo[0];
					mTvTagInfo.setText("高频考点\n自学模式");
					mBtnNext.setText("继续下部分");
					if(treeElementInfo[1].toString().equals("再刷一遍")){
						mTvTagInfo.setText("恭喜您，高频考点已看完，新一代的学霸就是你！");
						mBtnNext.setText("再刷一遍");
					}
				}
			} else {
				mBtnContinue.setText("继续看题");
				mBtnBackList.setVisibility(View.VISIBLE);
				mTvTagInfo.setText("高频考点\n自学模式");
			}
		}
	}

	/**
	 * Only calls the superclass; mActivity is not cleared, so handlers still pointing at it after
	 * detach reach the old activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Only calls the superclass; all view setup happens in onCreateView and setData.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

}
