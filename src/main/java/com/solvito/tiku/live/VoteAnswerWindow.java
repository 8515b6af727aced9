/*
 * Builds a read-only list of vote results in mLinearVotes: for each question a header row, then
 * one inflated row per answer, marked selected when it was chosen, and a placeholder row when
 * nothing in that question was chosen. init clears the previous rows first, so calling it again on
 * the same dialog replaces the content.
 */
package com.solvito.tiku.live;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.gensee.room.RtSdk;
import com.gensee.vote.VoteAnswer;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VoteQuestion;

/**
 * 老师公布的投票结果：每道题列出全部选项，标出被选中的（VoteAnswer.isM_bChoose）。
 * 构造后调用 init，界面在 init 里填。
 */
public class VoteAnswerWindow extends Dialog implements View.OnClickListener {

	private Activity mActivity;
	private TextView mTvSubjectName;
	private LinearLayout mLinearVotes;

	public VoteAnswerWindow(Activity mActivity, int theme) {
		super(mActivity, theme);
		setContentView(R.layout.vote_answer_dialog);
		this.mActivity = mActivity;
		mTvSubjectName = (TextView) findViewById(R.id.tv_subjectName);
		mLinearVotes = (LinearLayout) findViewById(R.id.ll_votes);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	public void init(RtSdk rtSdk, VoteGroup voteGroup) {
		mLinearVotes.removeAllViews();
		// A null group leaves the list empty and the title unchanged; a group with no questions
		// gets a title but no rows.
		if (null == voteGroup) {
			return;
		}
		mTvSubjectName.setText(voteGroup.getM_strText() + "（投票结果）");
		if (null == voteGroup.getM_questions()) {
			return;
		}
		LayoutInflater inflater = mActivity.getLayoutInflater();
		for (VoteQuestion voteQuestion : voteGroup.getM_questions()) {
			ColorTextView mQuestionView = new ColorTextView(mActivity);
			mQuestionView.setText("Q：" + voteQuestion.getM_strText());
			// This padding is in raw pixels, not scaled by screen density.
			mQuestionView.setPadding(20, 20, 20, 20);
			mQuestionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mQuestionView.setColorResource(R.attr.new_wenzi_hong);
			mQuestionView.setBackResource(R.attr.new_bg_white);
			mLinearVotes.addView(mQuestionView);
			// Counts the chosen answers of this question only; it starts again at zero for each
			// question.
			int chosen = 0;
			if (null != voteQuestion.getM_answers()) {
				for (VoteAnswer voteAnswer : voteQuestion.getM_answers()) {
					// Inflated with the parent so the row gets its layout parameters, but not
					// attached, because addView below attaches it.
					View item = inflater.inflate(R.layout.view_live_item, mLinearVotes, false);
					ColorTextView mTvKey = (ColorTextView) item.findViewById(R.id.tv_key);
					TextView mTvValue = (TextView) item.findViewById(R.id.tv_value);
					// Only a type exactly equal to "multi" gets the square-style key background;
					// every other type, null included, gets the round one.
					if ("multi".equals(voteQuestion.getM_strType())) {
						mTvKey.setBackResource(R.attr.selector_live_matrix);
					} else {
						mTvKey.setBackResource(R.attr.selector_live_round);
					}
					mTvKey.setSelected(voteAnswer.isM_bChoose());
					if (voteAnswer.isM_bChoose()) {
						chosen++;
						mTvValue.setText(voteAnswer.getM_strText() + "（已选）");
					} else {
						mTvValue.setText(voteAnswer.getM_strText());
					}
					mLinearVotes.addView(item);
				}
			}
			// Zero also results when a question has no answers at all, so such a question shows
			// the 未选择 line too.
			if (chosen == 0) {
				ColorTextView mTvNone = new ColorTextView(mActivity);
				mTvNone.setText("未选择");
				mTvNone.setPadding(20, 10, 20, 10);
				mTvNone.setColorResource(R.attr.new_wenzi_qian);
				mLinearVotes.addView(mTvNone);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_close) {
			dismiss();
		}
	}
}
