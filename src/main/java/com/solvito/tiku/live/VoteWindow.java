/*
 * Shows a live-session vote group in a dialog and sends the user's choices back through the
 * session SDK. The constructors set the layout. init must then be called before showing: it stores
 * the SDK and group, finds the views, hooks up the two buttons and builds one list per question.
 * Each list has its question text as a header row and an adapter over that question's answers.
 * Taps flip the choice flags on the group's own VoteAnswer objects, so the positive button submits
 * the same group object that the lists edited.
 */
package com.solvito.tiku.live;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.view.MyListView;
import com.solvito.tiku.view.MyToast;
import com.gensee.room.RtSdk;
import com.gensee.taskret.OnTaskRet;
import com.gensee.vote.VoteAnswer;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VoteQuestion;

import java.util.List;

public class VoteWindow extends Dialog implements View.OnClickListener {

	private Activity mActivity;
	private RtSdk rtSdk;
	private VoteGroup voteGroup;
	private TextView mBtnNegtive;
	private TextView mBtnPosition;
	private TextView mTvSubjectName;
	private TextView mBtnNegative;
	private LinearLayout mLinearVotes;
	private LayoutInflater inflater;
	public VoteWindow(Activity mActivity, int theme) {
		super(mActivity, theme);
		setContentView(R.layout.vote_dialog);
		this.mActivity = mActivity;
	}

	public VoteWindow(Activity mActivity) {
		super(mActivity);
		setContentView(R.layout.vote_dialog);
		this.mActivity = mActivity;
	}

	/**
	 * Must follow construction, because it looks up views in the layout the constructor set and
	 * wires both buttons; calling it again rebuilds the question lists from the new group.
	 */
	public void init(RtSdk rtSdk, VoteGroup voteGroup) {
		this.rtSdk = rtSdk;
		this.voteGroup = voteGroup;
		mTvSubjectName = (TextView) findViewById(R.id.tv_subjectName);
		mLinearVotes = (LinearLayout) findViewById(R.id.ll_votes);
		mBtnPosition = (TextView) findViewById(R.id.btn_positive);
		mBtnNegative = (TextView) findViewById(R.id.btn_negative);
		mBtnPosition.setOnClickListener(this);
		mBtnNegative.setOnClickListener(this);
		initWidget();
	}

	private void initWidget() {
		inflater = mActivity.getLayoutInflater();
		// With no group or no questions the method stops here, leaving the title and the vote area
		// as the layout inflated them.
		if (null == voteGroup || null == voteGroup.getM_questions()
				|| 0 == voteGroup.getM_questions().size())
			return;
		// Clearing first keeps a second init from stacking new question lists under the old ones.
		mLinearVotes.removeAllViews();
		mTvSubjectName.setText(voteGroup.getM_strText());

		for (int i = 0; i < voteGroup.getM_questions().size(); i++) {
			final VoteQuestion voteMyQuestion = voteGroup.getM_questions()
					.get(i);
			// Each question gets its own list view, added to the vote area in question order.
			MyListView listView = new MyListView(mActivity);
			ColorTextView mQuestionView = new ColorTextView(mActivity);
			mQuestionView.setText("Q：" + voteMyQuestion.getM_strText());
			mQuestionView.setPadding(20, 20, 20, 20);
			mQuestionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			mQuestionView.setColorResource(R.attr.new_wenzi_hong);
			mQuestionView.setBackResource(R.attr.new_bg_white);
			listView.addHeaderView(mQuestionView);
			listView.setDividerColor(R.attr.new_fenge_line);
			listView.setDividerHeight(1);
			mLinearVotes.addView(listView);
			// A question without answers still gets its list view and header, but no adapter and
			// no click handling.
			if (null == voteMyQuestion.getM_answers()
					|| 0 == voteMyQuestion.getM_answers().size())
				continue;
			final MyAdapter adapter = new MyAdapter(voteMyQuestion);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Position 0 is the question header, so answer rows start at 1 and map to
					// index position - 1; tapping the second answer gives position 2 and answer
					// index 1.
					if(position != 0) {
						// Tapping a chosen answer simply unchooses it, for single and multi
						// questions alike.
						if (voteMyQuestion.getM_answers().get(position - 1).isM_bChoose()) {
							voteMyQuestion.getM_answers().get(position - 1).setM_bChoose(false);
						} else {
							// For a single-choice question every answer is cleared before the
							// tapped one is set, so at most one stays chosen.
							if (voteMyQuestion.getM_strType().equals("single")) {
								setNormal(voteMyQuestion.getM_answers());
							}	
							voteMyQuestion.getM_answers().get(position - 1).setM_bChoose(true);
						}
						adapter.notifyDataSetChanged();
					}
				}
			});
			listView.setAdapter(adapter);
		}
	}

	// 把若干子项的单选状态重置
	private void setNormal(List<VoteAnswer> m_answers) {
		for (int i = 0; i < m_answers.size(); i++) {
			m_answers.get(i).setM_bChoose(false);
		}
	}

	/**
	 * Maps the question's type string to a row style: "single" is 0, "multi" 1, "text" 2, and any
	 * other string keeps the field's initial 0, because field initializers run before the
	 * constructor body.
	 */
	public class MyAdapter extends BaseAdapter {
		VoteQuestion voteMyQuestion;

		public MyAdapter(VoteQuestion voteMyQuestion1) {
			this.voteMyQuestion = voteMyQuestion1;
			if (voteMyQuestion.getM_strType().equals("single")) {
				type = 0;
			} else if (voteMyQuestion.getM_strType().equals("multi")) {
				type = 1;
			} else if (voteMyQuestion.getM_strType().equals("text")) {
				type = 2;
			}
		}

		private int type = 0;
		ViewHolder viewHolder;

		@Override
		public int getCount() {
			return voteMyQuestion.getM_answers().size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.view_live_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mTvKey = (ColorTextView) convertView
						.findViewById(R.id.tv_key);
				viewHolder.mTvValue = (TextView) convertView
						.findViewById(R.id.tv_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only types 0 and 1 set a key background; a type-2 row keeps whatever the layout or
			// the recycled row gave it.
			if (type == 0) {
				viewHolder.mTvKey.setBackResource(R.attr.selector_live_round);
			} else if (type == 1) {
				viewHolder.mTvKey.setBackResource(R.attr.selector_live_matrix);
			}
			VoteAnswer voteAnswer = voteMyQuestion.getM_answers().get(pos);
			viewHolder.mTvValue.setText(voteAnswer.getM_strText());
			// The key's selected state mirrors the answer's choice flag, which is how a tap shows
			// up once notifyDataSetChanged redraws the rows.
			viewHolder.mTvKey.setSelected(voteAnswer.isM_bChoose());
			return convertView;
		}
	}

	class ViewHolder {
		ColorTextView mTvKey;
		TextView mTvValue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Submits the whole group as the lists edited it; the dialog closes right after the call,
		// without waiting for the callback.
		case R.id.btn_positive:
			rtSdk.voteSubmit(voteGroup, new OnTaskRet() {

				@Override
				public void onTaskRet(boolean succ, int id, String statusDesc) {
					MyToast.show(mActivity, "投票成功", Toast.LENGTH_SHORT);
				}
			});
			dismiss();
			break;
		// Cancelling only closes the dialog; choice flags already set on the group objects stay as
		// they are.
		case R.id.btn_negative:
			dismiss();
			break;
		default:
			break;
		}
	}
}
