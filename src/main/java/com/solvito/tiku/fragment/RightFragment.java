/*
 * Shows the closing page of an answer-analysis screen and sends the learner to the next action for
 * the current practice mode. onCreateView inflates the layout and wires four buttons: back to
 * list, continue, next and buy. onActivityCreated reads the host intent's IsExercise, ExamType,
 * shengyu and shengyuCount extras to choose texts and which buttons are visible. For modes 18, 22,
 * 24 and 25 with no questions left, it asks Utils for the following tree element and keeps it in
 * treeElementInfo and treeElement for the click handlers. The handlers then build a Bundle for
 * DisplayPapersActivity or open SecurePayInfo2Activity, reading and writing static progress fields
 * on ExamApplication that this screen and the paper screen share.
 */
package com.solvito.tiku.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.DisplayAnalysisActivity;
import com.solvito.newer.tiku.test_activity.DisplayPapersActivity;
import com.solvito.newer.tiku.test_activity.SecurePayInfo2Activity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class RightFragment extends MyFragment{
	private static final String TAG= RightFragment.class.getSimpleName();
	/**
	 * Host screen, cast from getActivity() in onActivityCreated. Every click handler dereferences
	 * it, so the handlers rely on onActivityCreated having run first. A host of any other class
	 * fails that cast with a ClassCastException.
	 */
	private DisplayAnalysisActivity mActivity;
	private TextView mTvTagInfo;
	private Button mBtnContinue;
	private TextView mTvTagInfo1;
	private Button mBtnNext;
	private Button mBtnBuy;
	private LinearLayout mLinearContinue;
	private Button mBtnBackList;
	/**
	 * Questions still left, read from the host intent's "shengyu" extra for ExamType 18, 22, 24
	 * and 25. A missing extra reads as 0, which sends those modes down the nothing-left path. The
	 * continue button copies this value into ExamApplication.shengYuTiShu.
	 */
	private int remainQuesiton;
	/**
	 * Two-slot result from Utils.getTreeElementInfo(-1) or Utils.getSpecialTreeElementInfo(). Slot
	 * 0 is cast to TreeElementInfo, and slot 1's toString() is the label that decides button text
	 * and which branch a Next or Buy click takes. It is filled only when a chapter-style mode has
	 * 0 questions left, and stays null otherwise.
	 */
	private Object[] treeElementInfo;
	/**
	 * Slot 0 of treeElementInfo, kept so the click handlers can read its question totals, name and
	 * exam-site id. It stays null unless a following element was found.
	 */
	private TreeElementInfo treeElement=null;
	/**
	 * Only delegates to the superclass; mActivity is assigned later, in onActivityCreated, not
	 * here.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Inflates the layout with no parent, binds every view the lifecycle code toggles and installs
	 * the click listeners. It sets no texts or visibility. onActivityCreated does that once the
	 * host and its extras are available.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.new_continue_fragment,null);
		mTvTagInfo=(TextView) layout.findViewById(R.id.tv_taginfo);
		mBtnContinue = (Button) layout.findViewById(R.id.btn_continue);
		mTvTagInfo1=(TextView) layout.findViewById(R.id.tv_taginfo1);
		mBtnNext = (Button) layout.findViewById(R.id.btn_next);
		mBtnBuy = (Button) layout.findViewById(R.id.btn_next_goumai);
		mLinearContinue = (LinearLayout) layout.findViewById(R.id.ll_continue);

		mBtnBackList = (Button) layout.findViewById(R.id.btn_backlist);
		// Returns RESULT_OK to whoever started the host, closes it, then replaces the exit
		// animation. overridePendingTransition has to come right after finish() to apply to this
		// transition.
		mBtnBackList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
				mActivity.overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			}
		});
		//下一章购买的监听事件
		mBtnBuy.setOnClickListener(new View.OnClickListener() {
			// Buy button, made visible only when the following element's label is the purchase or
			// renewal label. It expects the host intent to carry extras and expects
			// treeElementInfo and treeElement to be set. Only ExamType 22 and 18 act; any other
			// type does nothing.
			@Override
			public void onClick(View arg0) {
				Bundle b = mActivity.getIntent().getExtras();
				int ExamType=b.getInt("ExamType");
				if(ExamType==22){//章节顺序练习
					// Saves currentId and treeElementList into their 0 copies before the next
					// paper starts. onActivityCreated copies them back the next time it sees 0
					// questions left.
					ExamApplication.currentId0=ExamApplication.currentId;
					ExamApplication.treeElementList0=ExamApplication.treeElementList;
					// oldShengYuTiShu keeps the element's full total and shengYuTiShu its
					// unanswered part. For example, TotalQuestions 40 and UserTotalQuestions 25
					// give 40 and 15.
					ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
					ExamApplication.shengYuTiShu = treeElement.TotalQuestions- treeElement.UserTotalQuestions;
					 Bundle bundle = new Bundle();
					 // With the continue-next-chapter label, tag is cleared to 0, so the next
					 // analysis page uses the tag==0 layout in onActivityCreated.
					 if ("继续下一章".equals(treeElementInfo[1].toString())) {
						 ExamApplication.tag=0;
						}
					 // IsReset defaults to 0 and becomes 1 only for the practise-again label. That
					 // label also puts shengYuTiShu back to the full total (15 becomes 40 in the
					 // example above) and keeps the current DisplayTitle instead of the next
					 // element's name.
					 bundle.putInt("IsReset", 0);
					if ("再刷一遍".equals(treeElementInfo[1].toString())) {
					bundle.putInt("IsReset", 1);
					ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
					bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
					}else {
						bundle.putString("DisplayTitle",((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
					}
					 // Integer.parseInt throws NumberFormatException when the SubjectID extra is
					 // missing or not numeric. Every launch in this class parses it the same way.
					 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
					 bundle.putInt("ExamType", 22);
					 bundle.putString("ParseMark", "SpecialExercisePaperResult");
					 // ExamSiteId is taken from currentId0, the value saved at the top of this
					 // branch, not from treeElement.
					 bundle.putInt("ExamSiteId", ExamApplication.currentId0);
					 Intent intent = new Intent(mActivity,DisplayPapersActivity.class);
					 intent.putExtras(bundle);
					 // Request code 546 is shared by the direct DisplayPapersActivity launches for
					 // modes 22, 24 and 25. The host's close() is called right after starting it.
					 mActivity.startActivityForResult(intent,
					 546);
					 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					 mActivity.close();
				}
				// In mode 18, a purchase or renewal label sends the learner to the payment screen
				// with the following element's exam-site id. Any other label launches the next
				// paper as mode 22 does, but through IntentUtil.
				if(ExamType==18){//教材同步刷题模式
					//如果有购买 和续费      直接购买
					if (("购买".equals(treeElementInfo[1].toString()))||("续费".equals(treeElementInfo[1].toString()))) {
						//购买用户行为统计
						MobclickAgent.onEvent(mActivity, "V2_5_BuyStart");
						
						Intent intent = new Intent(mActivity, SecurePayInfo2Activity.class);
						intent.putExtra("ExamSiteId", treeElement.getExamSiteId());
						mActivity.startActivityForResult(intent,
								273);
						mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						// The payment screen is started with request code 273. The host then
						// reports RESULT_OK to its own caller and finishes.
						mActivity.setResult(Activity.RESULT_OK);
						mActivity.finish();
					}else {
						// Same bookkeeping as mode 22, with the two counters assigned in the
						// opposite order. Neither assignment reads the other, so the resulting
						// values are the same.
						ExamApplication.currentId0=ExamApplication.currentId;
						ExamApplication.treeElementList0=ExamApplication.treeElementList;
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions- treeElement.UserTotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						 Bundle bundle = new Bundle();
						 if ("继续下一章".equals(treeElementInfo[1].toString())) {
							 ExamApplication.tag=0;
							}
						 bundle.putInt("IsReset", 0);
						if ("再刷一遍".equals(treeElementInfo[1].toString())) {
						bundle.putInt("IsReset", 1);
						ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
						bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
						}else {
							bundle.putString("DisplayTitle",((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
						}
						 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
						 bundle.putString("ParseMark", "SpecialExercisePaperResult");
						 bundle.putInt("ExamSiteId", ExamApplication.currentId0);
						 // This bundle goes to IntentUtil.startDisplayPapersAcitvity instead of a
						 // direct startActivityForResult, so the launch details are decided there.
						 bundle.putInt("ExamType", 18);
						IntentUtil.startDisplayPapersAcitvity(mActivity,
								bundle);
						 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						 mActivity.close();
					}
				}
				
			}
		});
//        下一章按钮的监听事件
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			// Next button, shown when a chapter-style mode has nothing left and a following
			// element exists. For modes 18 and 22 it is shown only when that element's label is
			// not purchase or renewal. It branches on ExamType: 25 and 24 mirror each other, and
			// 22 and 18 repeat the Buy handler's logic.
			@Override
			public void onClick(View arg0) {
				Bundle b = mActivity.getIntent().getExtras();
				int ExamType=b.getInt("ExamType");
				if(ExamType==25){//高频考点
					ExamApplication.currentId0=ExamApplication.currentId;
					ExamApplication.treeElementList0=ExamApplication.treeElementList;
					ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
					ExamApplication.shengYuTiShu = treeElement.TotalQuestions- treeElement.UserTotalQuestions;
					 Bundle bundle = new Bundle();
					        // Modes 25 and 24 clear tag unconditionally, whatever the label.
					        ExamApplication.tag=0;
							bundle.putInt("IsReset", 0);
							// The practise-again label gives IsReset 1, restores shengYuTiShu to
							// the full total and keeps the current title. Any other label uses the
							// following element's name as DisplayTitle.
							if ("再刷一遍".equals(treeElementInfo[1].toString())) {
							bundle.putInt("IsReset", 1);
							ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
							bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
							}else {
								bundle.putString("DisplayTitle",((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
							}
							 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
							 bundle.putInt("ExamType", 25);
							 bundle.putString("ParseMark", "SpecialExercisePaperResult");
							 // These two modes pass the saved id as HighFrequencyType rather than
							 // ExamSiteId.
							 bundle.putInt("HighFrequencyType", ExamApplication.currentId0);
							 Intent intent = new Intent(mActivity,DisplayPapersActivity.class);
							 intent.putExtras(bundle);
							 mActivity.startActivityForResult(intent,
							 546);
							 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
							 mActivity.close();
				}
				// Identical to mode 25 except that ExamType 24 goes into the bundle.
				if(ExamType==24){//高频错题
					ExamApplication.currentId0=ExamApplication.currentId;
					ExamApplication.treeElementList0=ExamApplication.treeElementList;
					ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
					ExamApplication.shengYuTiShu = treeElement.TotalQuestions- treeElement.UserTotalQuestions;
					 Bundle bundle = new Bundle();
					        ExamApplication.tag=0;
							bundle.putInt("IsReset", 0);
							if ("再刷一遍".equals(treeElementInfo[1].toString())) {
							bundle.putInt("IsReset", 1);
							ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
							bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
							}else {
								bundle.putString("DisplayTitle",((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
							}
							 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
							 bundle.putInt("ExamType", 24);
							 bundle.putString("ParseMark", "SpecialExercisePaperResult");
							 bundle.putInt("HighFrequencyType", ExamApplication.currentId0);
							 Intent intent = new Intent(mActivity,DisplayPapersActivity.class);
							 intent.putExtras(bundle);
							 mActivity.startActivityForResult(intent,
							 546);
							 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
							 mActivity.close();
				}
				if(ExamType==22){//章节顺序练习
					ExamApplication.currentId0=ExamApplication.currentId;
					ExamApplication.treeElementList0=ExamApplication.treeElementList;
					ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
					ExamApplication.shengYuTiShu = treeElement.TotalQuestions- treeElement.UserTotalQuestions;
					 Bundle bundle = new Bundle();
					 // With the continue-next-chapter label, DisplayTitle is set here and then set
					 // again by the else branch below to the same element name, so the final value
					 // is that name.
					 if ("继续下一章".equals(treeElementInfo[1].toString())) {
						 ExamApplication.tag=0;
						 
						 bundle.putString("DisplayTitle",((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
						}
					 bundle.putInt("IsReset", 0);
					if ("再刷一遍".equals(treeElementInfo[1].toString())) {
					bundle.putInt("IsReset", 1);
					ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
					bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
					}else {
						bundle.putString("DisplayTitle",((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
					}
					 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
					 bundle.putInt("ExamType", 22);
					 bundle.putString("ParseMark", "SpecialExercisePaperResult");
					 bundle.putInt("ExamSiteId", ExamApplication.currentId0);
					 Intent intent = new Intent(mActivity,DisplayPapersActivity.class);
					 intent.putExtras(bundle);
					 mActivity.startActivityForResult(intent,
					 546);
					 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					 mActivity.close();
				}
				// Same as the mode 18 branch of the Buy handler: payment for a purchase or renewal
				// label, otherwise the next paper through IntentUtil.
				if(ExamType==18){//教材同步刷题模式
					//如果有购买 和续费      直接购买
					if (("购买".equals(treeElementInfo[1].toString()))||("续费".equals(treeElementInfo[1].toString()))) {
						//购买用户行为统计
						MobclickAgent.onEvent(mActivity, "V2_5_BuyStart");
						
						Intent intent = new Intent(mActivity, SecurePayInfo2Activity.class);
						intent.putExtra("ExamSiteId", treeElement.getExamSiteId());
						mActivity.startActivityForResult(intent,
								273);
						mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						mActivity.setResult(Activity.RESULT_OK);
						mActivity.finish();
					}else {
						ExamApplication.currentId0=ExamApplication.currentId;
						ExamApplication.treeElementList0=ExamApplication.treeElementList;
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions- treeElement.UserTotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						 Bundle bundle = new Bundle();
						 if ("继续下一章".equals(treeElementInfo[1].toString())) {
							 ExamApplication.tag=0;
							}
						 bundle.putInt("IsReset", 0);
						if ("再刷一遍".equals(treeElementInfo[1].toString())) {
						bundle.putInt("IsReset", 1);
						ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
						bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
						}else {
							bundle.putString("DisplayTitle",((TreeElementInfo) treeElementInfo[0]).ExamSiteName);
						}
						 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
						 bundle.putString("ParseMark", "SpecialExercisePaperResult");
						 bundle.putInt("ExamSiteId", ExamApplication.currentId0);
						 bundle.putInt("ExamType", 18);
						IntentUtil.startDisplayPapersAcitvity(mActivity,
								bundle);
						 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
						 mActivity.close();
					}
				}
				
				
			}
		});
		
		mBtnContinue.setOnClickListener(new View.OnClickListener() {

			// Continue button: relaunches the paper screen for the same node and mode, built from
			// the host intent's SubjectID, DisplayTitle and ExamSiteId extras. ExamType values not
			// listed below do nothing.
			public void onClick(View v) {
				Bundle b = mActivity.getIntent().getExtras();
				
				int ExamType=b.getInt("ExamType");
				Bundle bundle;
				if(ExamType==19){//教材错题继续执行
					MobclickAgent.onEvent(mActivity, "ErrorPapersRedo");
				    bundle = new Bundle();
					bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
					bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
					// Modes 19 and 14 also write the title into the stored AccountInfo and save it
					// back through ExamApplication.setAccountInfo.
					AccountInfo accountInfo = ExamApplication.getAccountInfo();
					accountInfo.displayTitle = b.getString("DisplayTitle");
					ExamApplication.setAccountInfo(accountInfo);
					bundle.putInt("ExamType", 19);
					// ExamSiteId arrives as a string extra here, so it is parsed. A missing or
					// non-numeric value throws NumberFormatException.
					bundle.putInt("ExamSiteId", Integer.parseInt(b.getString("ExamSiteId")));
					bundle.putString("ParseMark", "ErrorPaperResult");
					 IntentUtil.startDisplayPapersAcitvity(mActivity, bundle);
					 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					 mActivity.close();
				}else if(ExamType==14){//真题错题继续执行
					MobclickAgent.onEvent(mActivity, "ErrorPapersRedo");
				    bundle = new Bundle();
					bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
					bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
					AccountInfo accountInfo = ExamApplication.getAccountInfo();
					accountInfo.displayTitle = b.getString("DisplayTitle");
					ExamApplication.setAccountInfo(accountInfo);
					bundle.putInt("ExamType", 14);
					bundle.putInt("ExamSiteId", Integer.parseInt(b.getString("ExamSiteId")));
					bundle.putString("ParseMark", "ErrorPaperResult");
					 IntentUtil.startDisplayPapersAcitvity(mActivity, bundle);
					 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					 mActivity.close();
				}else if(ExamType==10){//错题重新浏览
					// Mode 10 starts nothing new. After showContent() it moves the host's pager
					// back to its first page so the questions can be browsed again.
					MobclickAgent.onEvent(mActivity, "IncorrectReBrowse");
					mActivity.showContent();
				    mActivity.mViewPager.setCurrentItem(0);
				}else if(ExamType==0){//快速智能练习
					// Mode 0 sends no ExamSiteId. Instead it adds a boolean "tag" extra set to
					// true, with a ParseMark of its own.
					MobclickAgent.onEvent(mActivity, "FastIntelligent");
					MobclickAgent.onEvent(mActivity, "ContinuePractice");
					bundle = new Bundle();
					bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
					bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
					bundle.putInt("ExamType", 0);
					bundle.putString("ParseMark", "FastIntelligentPaperResult");
					bundle.putBoolean("tag", true);
					 IntentUtil.startDisplayPapersAcitvity(mActivity, bundle);
					 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					 mActivity.close();
				}else if(ExamType==3){//专项智能练习
					//统计
					MobclickAgent.onEvent(mActivity, "SpecialIntelligence");
					MobclickAgent.onEvent(mActivity, "ContinuePractice");
					bundle = new Bundle();
					bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
					bundle.putInt("ExamType", 3);
					bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
					bundle.putString("ParseMark", "SpecialExercisePaperResult");
					bundle.putInt("ExamSiteId", Integer.parseInt(b.getString("ExamSiteId")));
					 IntentUtil.startDisplayPapersAcitvity(mActivity, bundle);
					 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					 mActivity.close();
				}else if(ExamType==17){//教材同步   智能模式
				 // Mode 17 records no analytics event, unlike modes 0 and 3, and otherwise builds
				 // the same kind of bundle as mode 3.
				 bundle = new Bundle();
				 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
				 bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
				 bundle.putString("ParseMark", "SpecialExercisePaperResult");
				 bundle.putInt("ExamSiteId", Integer.parseInt(b.getString("ExamSiteId")));
				 bundle.putInt("ExamType", 17);
				 IntentUtil.startDisplayPapersAcitvity(mActivity, bundle);
				 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				 mActivity.close();
				}else if(ExamType==18){//教材同步刷题模式
					// The chapter-style modes restore shengYuTiShu from remainQuesiton; at 0 they
					// request a reset and put back oldShengYuTiShu. For example, remainQuesiton 0
					// with oldShengYuTiShu 40 gives IsReset 1 and shengYuTiShu 40, while
					// remainQuesiton 7 gives IsReset 0 and shengYuTiShu 7.
					ExamApplication.shengYuTiShu = remainQuesiton;
					 bundle = new Bundle();
					 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
					 bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
					 bundle.putString("ParseMark", "SpecialExercisePaperResult");
					 bundle.putInt("ExamSiteId", Integer.parseInt(b.getString("ExamSiteId")));
					 if(ExamApplication.shengYuTiShu==0){
							bundle.putInt("IsReset", 1);
							ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
					}else {
						bundle.putInt("IsReset", 0);
					}
					 bundle.putInt("ExamType", 18);
					 IntentUtil.startDisplayPapersAcitvity(mActivity, bundle);
					 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					 mActivity.close();
				}else if(ExamType==22){//章节顺序练习
					// Mode 22 uses the same counter rule but launches DisplayPapersActivity
					// directly with request code 546.
					ExamApplication.shengYuTiShu = remainQuesiton;
					 bundle = new Bundle();
					 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
					 if(ExamApplication.shengYuTiShu==0){
							bundle.putInt("IsReset", 1);
							ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
					}else {
						bundle.putInt("IsReset", 0);
					}
					 bundle.putInt("ExamType", 22);
					 bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
					 bundle.putString("ParseMark", "SpecialExercisePaperResult");
					 bundle.putInt("ExamSiteId", Integer.parseInt(b.getString("ExamSiteId")));
					 Intent intent1 = new Intent(mActivity,DisplayPapersActivity.class);
					 intent1.putExtras(bundle);
					 mActivity.startActivityForResult(intent1,546);
					 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					 mActivity.close();
				}else if(ExamType==25){//高频考点
					// Modes 25 and 24 differ from 22 only in sending the parsed id as
					// HighFrequencyType instead of ExamSiteId.
					ExamApplication.shengYuTiShu = remainQuesiton;
					 bundle = new Bundle();
					 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
					 if(ExamApplication.shengYuTiShu==0){
							bundle.putInt("IsReset", 1);
							ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
					}else {
						bundle.putInt("IsReset", 0);
					}
					 bundle.putInt("ExamType", 25);
					 bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
					 bundle.putString("ParseMark", "SpecialExercisePaperResult");
					 bundle.putInt("HighFrequencyType", Integer.parseInt(b.getString("ExamSiteId")));
					 Intent intent1 = new Intent(mActivity,DisplayPapersActivity.class);
					 intent1.putExtras(bundle);
					 mActivity.startActivityForResult(intent1,546);
					 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					 mActivity.close();
				}else if(ExamType==24){//高频错题
					ExamApplication.shengYuTiShu = remainQuesiton;
					 bundle = new Bundle();
					 bundle.putInt("SubjectID", Integer.parseInt(b.getString("SubjectID")));
					 if(ExamApplication.shengYuTiShu==0){
							bundle.putInt("IsReset", 1);
							ExamApplication.shengYuTiShu = ExamApplication.oldShengYuTiShu;
					}else {
						bundle.putInt("IsReset", 0);
					}
					 bundle.putInt("ExamType", 24);
					 bundle.putString("DisplayTitle",b.getString("DisplayTitle"));
					 bundle.putString("ParseMark", "SpecialExercisePaperResult");
					 bundle.putInt("HighFrequencyType", Integer.parseInt(b.getString("ExamSiteId")));
					 Intent intent1 = new Intent(mActivity,DisplayPapersActivity.class);
					 intent1.putExtras(bundle);
					 mActivity.startActivityForResult(intent1,546);
					 mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					 mActivity.close();
				}
			}
		});
		return layout;
	}

	/**
	 * Runs after onCreateView, so every view field is already bound. The host field is assigned
	 * first because the click handlers and the checks below depend on it. For the chapter-style
	 * modes this method also restores shared ExamApplication state and loads treeElementInfo.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.mActivity = (DisplayAnalysisActivity) getActivity();
		// getBoolean returns false when IsExercise is absent. Only an explicit true leaves the
		// back-to-list button as the single visible control.
		boolean IsExercise=mActivity.getIntent().getExtras().getBoolean("IsExercise");
		if (IsExercise) {
			mTvTagInfo.setVisibility(View.GONE);
			mBtnContinue.setVisibility(View.GONE);
			mBtnBackList.setVisibility(View.VISIBLE);
			mTvTagInfo1.setVisibility(View.GONE);
			mBtnNext.setVisibility(View.GONE);
			mBtnBuy.setVisibility(View.GONE);
		}else{
			int ExamType=mActivity.getIntent().getExtras().getInt("ExamType");
			if(ExamType==19){//教材错题继续执行
				mBtnBackList.setVisibility(View.VISIBLE);
				mBtnContinue.setText("继续做题");
				mTvTagInfo.setText("教材错题\n错题练习");
				// shengyuCount defaults to 0 when absent. For example, 3 shows Continue; 0 hides
				// it and switches to the all-done message; a negative value hides it but keeps the
				// mode caption.
				int shengyuCount=mActivity.getIntent().getExtras().getInt("shengyuCount");
				
					if(shengyuCount>0){
						mBtnContinue.setVisibility(View.VISIBLE);
					}else {
						mBtnContinue.setVisibility(View.GONE);
						if (shengyuCount==0) {
							mTvTagInfo.setText("该节点下的错题已经做完");
						}
					}
				
				
			
			}else if(ExamType==14){//真题错题继续执行
				mBtnBackList.setVisibility(View.VISIBLE);
				mBtnContinue.setText("继续做题");
				mTvTagInfo.setText("真题错题\n错题练习");
				int shengyuCount1=mActivity.getIntent().getExtras().getInt("shengyuCount");
				
					if(shengyuCount1>0){
						mBtnContinue.setVisibility(View.VISIBLE);
					}else {
						mBtnContinue.setVisibility(View.GONE);
						if (shengyuCount1==0) {
							mTvTagInfo.setText("该节点下的错题已经做完");
						}
					}
				
			
			}else if(ExamType==10){//错题浏览
				
				mTvTagInfo.setText("你已经浏览完当前考点中所有错题");
				mBtnContinue.setText("重新浏览");
				mBtnBackList.setVisibility(View.VISIBLE);
			} else if (ExamType==0) {//快速智能练习
				mBtnContinue.setText("继续做题");
				// Mode 0 hides the back-to-list button, while modes 3, 10 and 17 show it.
				mBtnBackList.setVisibility(View.GONE);
				mTvTagInfo.setText("快速智能练习");			
				
			} else if (ExamType==3) {//专项智能练习
				mBtnBackList.setVisibility(View.VISIBLE);
				mBtnContinue.setText("继续做题");
				mTvTagInfo.setText("专项智能练习\n智能模式");
			}else if (ExamType==17) {//教材同步  智能模式
				mBtnBackList.setVisibility(View.VISIBLE);
				mBtnContinue.setText("继续做题");
				mTvTagInfo.setText("教材同步\n智能模式");
			
			}else if (ExamType==18) {//教材同步刷题模式
				 // A missing "shengyu" extra reads as 0. ExamApplication.tag then picks one of two
				 // layouts, each split into three cases: 0 left, any other value up to 15, and
				 // above 15. For example, 12 with tag 0 shows the remaining-count message with the
				 // number 12.
				 remainQuesiton = mActivity.getIntent().getIntExtra("shengyu", 0);
				//点击继续下一章 时remainQuesiton尚未赋值为0 判断值 tag  ==0 继续下一章
				if (ExamApplication.tag==0) {
					if (remainQuesiton == 0) {
						// Nothing left: currentId and treeElementList are restored from the copies
						// the Next and Buy handlers saved. Continue is hidden, and Utils is asked
						// for the following element with the argument -1.
						Utils.setSameNumber();
						ExamApplication.currentId =ExamApplication.currentId0;
						ExamApplication.treeElementList=ExamApplication.treeElementList0;
						mTvTagInfo.setText("恭喜您：本章已做完，距离成功又进一步！");
						mBtnContinue.setVisibility(View.GONE);
						mBtnBackList.setVisibility(View.VISIBLE);
						
						treeElementInfo = Utils.getTreeElementInfo(-1);
						// A null result means there is no following element, so Next, Buy and the
						// caption are all hidden. Otherwise Next shows the element's label.
						if (treeElementInfo == null) {
							mBtnNext.setVisibility(View.GONE);
							mBtnBuy.setVisibility(View.GONE);
							mTvTagInfo1.setVisibility(View.GONE);
						} else {
							mBtnNext.setVisibility(View.VISIBLE);
							// The caption gets its text but stays hidden unless the purchase or
							// renewal check below makes it visible.
							mTvTagInfo1.setVisibility(View.GONE);
							treeElement = (TreeElementInfo) treeElementInfo[0];
							mTvTagInfo1.setText("下一章\n" + treeElement.getExamSiteName());
							mBtnNext.setText(treeElementInfo[1].toString());
							//如果含有 购买 和 续费   说明还没有购买该章节  需要点击购买再进行下一步操作
							if(treeElementInfo[1].toString().equals("购买")||treeElementInfo[1].toString().equals("续费")){
								mBtnBuy.setVisibility(View.VISIBLE);
								mBtnNext.setVisibility(View.GONE);
								mTvTagInfo1.setVisibility(View.VISIBLE);
							}
							// The practise-again label replaces the headline with the
							// all-chapters-finished message.
							if(treeElementInfo[1].toString().equals("再刷一遍")){
								mTvTagInfo.setText("恭喜您，全部章节已做完，获得学霸称号！");
							}
						}
					} else if (remainQuesiton <= 15) {
						mBtnContinue.setText("继续做题");
						mBtnBackList.setVisibility(View.VISIBLE);
						mTvTagInfo.setText("还剩 " + remainQuesiton + "道题，马上达到终点，加油！");
					} else {
						mBtnContinue.setText("继续做题");
						mBtnBackList.setVisibility(View.VISIBLE);
						 mTvTagInfo.setText("教材同步\n刷题模式");
					}
				}else {
					// With tag not 0, the headline starts as the mode name and only the label
					// checks below replace it. Here the caption begins with the label itself
					// instead of a next-chapter prefix.
					mTvTagInfo.setText("教材同步\n刷题模式");
					if (remainQuesiton == 0) {
						Utils.setSameNumber();
						ExamApplication.currentId =ExamApplication.currentId0;
						ExamApplication.treeElementList=ExamApplication.treeElementList0;
						mBtnContinue.setVisibility(View.GONE);
						mBtnBackList.setVisibility(View.VISIBLE);
						
						treeElementInfo = Utils.getTreeElementInfo(-1);
						if (treeElementInfo == null) {
							mBtnNext.setVisibility(View.GONE);
							mTvTagInfo1.setVisibility(View.GONE);
						} else {
							mBtnNext.setVisibility(View.VISIBLE);
							mTvTagInfo1.setVisibility(View.GONE);
							treeElement = (TreeElementInfo) treeElementInfo[0];
							mTvTagInfo1.setText(treeElementInfo[1].toString()+"\n" + treeElement.getExamSiteName());
							mBtnNext.setText(treeElementInfo[1].toString());
							if(treeElementInfo[1].toString().equals("继续下一章")){
								mTvTagInfo.setText("恭喜您：本章已做完，距离成功又进一步！");
							}
							if(treeElementInfo[1].toString().equals("再刷一遍")){
								mTvTagInfo.setText("恭喜您，全部章节已做完，获得学霸称号！");
							}
							//如果含有 购买 和 续费   说明还没有购买该章节  需要点击购买再进行下一步操作
							if(treeElementInfo[1].toString().equals("购买")||treeElementInfo[1].toString().equals("续费")){
								mTvTagInfo.setText("恭喜您：本章已做完，距离成功又进一步！");
								mBtnBuy.setVisibility(View.VISIBLE);
								mBtnNext.setVisibility(View.GONE);
								mTvTagInfo1.setVisibility(View.VISIBLE);
							}
						}
					} else if (remainQuesiton <= 15) {
						// In this layout the up-to-15 and above-15 cases show the same texts.
						mBtnContinue.setText("继续做题");
						mBtnBackList.setVisibility(View.VISIBLE);
						mTvTagInfo.setText("教材同步\n刷题模式");
					} else {
						mBtnContinue.setText("继续做题");
						mBtnBackList.setVisibility(View.VISIBLE);
						 mTvTagInfo.setText("教材同步\n刷题模式");
					}
				}
				
			}else if (ExamType==22) {//章节顺序练习
				 // Mode 22 follows the mode 18 logic but loads the following element with
				 // Utils.getSpecialTreeElementInfo() and uses its own mode captions.
				 remainQuesiton = mActivity.getIntent().getIntExtra("shengyu", 0);
				//点击继续下一章 时remainQuesiton尚未赋值为0 判断值 tag  ==0 继续下一章
				if (ExamApplication.tag==0) {
					if (remainQuesiton == 0) {
						Utils.setSameNumber();
						ExamApplication.currentId =ExamApplication.currentId0;
						ExamApplication.treeElementList=ExamApplication.treeElementList0;
						mTvTagInfo.setText("恭喜您：本章已做完，距离成功又进一步！");
						mBtnContinue.setVisibility(View.GONE);
						mBtnBackList.setVisibility(View.VISIBLE);
						
						treeElementInfo =Utils.getSpecialTreeElementInfo();
						if (treeElementInfo == null) {
							mBtnNext.setVisibility(View.GONE);
							mTvTagInfo1.setVisibility(View.GONE);
						} else {
							mBtnNext.setVisibility(View.VISIBLE);
							mTvTagInfo1.setVisibility(View.GONE);
							treeElement = (TreeElementInfo) treeElementInfo[0];
							mTvTagInfo1.setText("下一章\n" + treeElement.getExamSiteName());
							mBtnNext.setText(treeElementInfo[1].toString());
							if(treeElementInfo[1].toString().equals("再刷一遍")){
								mTvTagInfo.setText("恭喜您，全部章节已做完，获得学霸称号！");
							}
							//如果含有 购买 和 续费   说明还没有购买该章节  需要点击购买再进行下一步操作
							if(treeElementInfo[1].toString().equals("购买")||treeElementInfo[1].toString().equals("续费")){
								mBtnBuy.setVisibility(View.VISIBLE);
								mBtnNext.setVisibility(View.GONE);
								mTvTagInfo1.setVisibility(View.VISIBLE);
							}
						}
					} else if (remainQuesiton <= 15) {
						mBtnContinue.setText("继续做题");
						mBtnBackList.setVisibility(View.VISIBLE);
						mTvTagInfo.setText("还剩 " + remainQuesiton + "道题，马上达到终点，加油！");
					} else {
						mBtnContinue.setText("继续做题");
						mBtnBackList.setVisibility(View.VISIBLE);
						 mTvTagInfo.setText("专项智能练习\n刷题模式");
					}
				}else {
					mTvTagInfo.setText("专项智能练习\n刷题模式");
					if (remainQuesiton == 0) {
						Utils.setSameNumber();
						ExamApplication.currentId =ExamApplication.currentId0;
						ExamApplication.treeElementList=ExamApplication.treeElementList0;
						mBtnContinue.setVisibility(View.GONE);
						mBtnBackList.setVisibility(View.VISIBLE);
						
						treeElementInfo =Utils.getSpecialTreeElementInfo();
						if (treeElementInfo == null) {
							mBtnNext.setVisibility(View.GONE);
							mTvTagInfo1.setVisibility(View.GONE);
						} else {
							mBtnNext.setVisibility(View.VISIBLE);
							mTvTagInfo1.setVisibility(View.GONE);
							treeElement = (TreeElementInfo) treeElementInfo[0];
							mTvTagInfo1.setText(treeElementInfo[1].toString()+"\n" + treeElement.getExamSiteName());
							mBtnNext.setText(treeElementInfo[1].toString());
							if(treeElementInfo[1].toString().equals("继续下一章")){
								mTvTagInfo.setText("恭喜您：本章已做完，距离成功又进一步！");
							}
							if(treeElementInfo[1].toString().equals("再刷一遍")){
								mTvTagInfo.setText("恭喜您，全部章节已做完，获得学霸称号！");
							}
							//如果含有 购买 和 续费   说明还没有购买该章节  需要点击购买再进行下一步操作
							if(treeElementInfo[1].toString().equals("购买")||treeElementInfo[1].toString().equals("续费")){
								mTvTagInfo.setText("恭喜您：本章已做完，距离成功又进一步！");
								mBtnBuy.setVisibility(View.VISIBLE);
								mBtnNext.setVisibility(View.GONE);
								mTvTagInfo1.setVisibility(View.VISIBLE);
							}
						}
					} else if (remainQuesiton <= 15) {
						mBtnContinue.setText("继续做题");
						mBtnBackList.setVisibility(View.VISIBLE);
						mTvTagInfo.setText("专项智能练习\n刷题模式");
					} else {
						mBtnContinue.setText("继续做题");
						mBtnBackList.setVisibility(View.VISIBLE);
						 mTvTagInfo.setText("专项智能练习\n刷题模式");
					}
				}
				
			}else if (ExamType==25) {//高频考点
				 // Modes 25 and 24 have no tag split and no purchase case. With nothing left, Next
				 // is relabelled to continue with the next part, or to practise again when that is
				 // the returned label. Otherwise Continue stays available.
				 remainQuesiton = mActivity.getIntent().getIntExtra("shengyu", 0);
				if (remainQuesiton == 0) {
						Utils.setSameNumber();
						ExamApplication.currentId =ExamApplication.currentId0;
						ExamApplication.treeElementList=ExamApplication.treeElementList0;
						mBtnContinue.setVisibility(View.GONE);
						mBtnBackList.setVisibility(View.VISIBLE);
						
						treeElementInfo =Utils.getSpecialTreeElementInfo();
						if (treeElementInfo == null) {
							mBtnNext.setVisibility(View.GONE);
							mTvTagInfo1.setVisibility(View.GONE);
						} else {
							mBtnNext.setVisibility(View.VISIBLE);
							mTvTagInfo1.setVisibility(View.GONE);
							treeElement = (TreeElementInfo) treeElementInfo[0];
							mTvTagInfo.setText("高频考点\n刷题模式");
							mBtnNext.setText("继续下部分");
						    if(treeElementInfo[1].toString().equals("再刷一遍")){
								mTvTagInfo.setText("恭喜您，高频考点已做完，新一代的学霸就是你！");
								mBtnNext.setText("再刷一遍");
							}
						}
					} else {
						mBtnContinue.setText("继续做题");
						mBtnBackList.setVisibility(View.VISIBLE);
						 mTvTagInfo.setText("高频考点\n刷题模式");
					}
			}else if(ExamType==24){//高频错题
				// Same rules as mode 25, with the wrong-question captions.
				remainQuesiton = mActivity.getIntent().getIntExtra("shengyu", 0);
				if (remainQuesiton == 0) {
						Utils.setSameNumber();
						ExamApplication.currentId =ExamApplication.currentId0;
						ExamApplication.treeElementList=ExamApplication.treeElementList0;
						mBtnContinue.setVisibility(View.GONE);
						mBtnBackList.setVisibility(View.VISIBLE);
						
						treeElementInfo =Utils.getSpecialTreeElementInfo();
						if (treeElementInfo == null) {
							mBtnNext.setVisibility(View.GONE);
							mTvTagInfo1.setVisibility(View.GONE);
						} else {
							mBtnNext.setVisibility(View.VISIBLE);
							mTvTagInfo1.setVisibility(View.GONE);
							treeElement = (TreeElementInfo) treeElementInfo[0];
							mTvTagInfo.setText("高频错题\n刷题模式");
							mBtnNext.setText("继续下部分");
						    if(treeElementInfo[1].toString().equals("再刷一遍")){
								mTvTagInfo.setText("恭喜您，高频错题已做完，新一代的学霸就是你！");
								mBtnNext.setText("再刷一遍");
							}
							
						}
					} else {
						mBtnContinue.setText("继续做题");
						mBtnBackList.setVisibility(View.VISIBLE);
						 mTvTagInfo.setText("高频错题\n刷题模式");
					}
			}
		}
		
	}
	
	/**
	 * Delegates only to the superclass.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Delegates only; views are bound in onCreateView and configured in onActivityCreated instead
	 * of here.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
}
