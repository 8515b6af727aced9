/*
 * Keeps every question-and-answer message from the room in mAllQa and shows a filtered copy,
 * mShowQa, in a list. The SDK delivers messages to onQa, which replaces or appends an entry under
 * a lock and then posts message 0; the handler rebuilds mShowQa from mAllQa, taking all entries or
 * only the user's own when bOnlyMine is set, and refreshes the adapter. The shared input widgets
 * must be handed over through initWidget before onClick can send questions or toggle the filter,
 * and a failed submission posts message 1, which only shows a toast.
 */
package com.solvito.tiku.live;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.view.MyToast;
import com.gensee.callback.IQACallBack;
import com.gensee.entity.QAMsg;
import com.gensee.room.RtSdk;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.ChatEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 直播间的问答页：向老师提问（RtSdk.qaAddQuestion），列出房间里的问题和老师的回答（IQACallBack.onQa）。
 * 和聊天页共用直播间底部的输入框、发送键、表情键和切换键（initWidget）：切换键在这里是“只看我的”/“查看全部”。
 */
@SuppressLint("ValidFragment")
public class QAChatFragment extends Fragment implements View.OnClickListener, IQACallBack {

	private static final String TAG = "QAChatFragment";

	/**
	 * Both are set only by the two-argument constructor; the no-argument one leaves them null,
	 * while onActivityCreated calls into mRtSdk.
	 */
	private RtSdk mRtSdk;
	private UserInfo mSelf;

	private ListView mQaListView;
	private TextView mTvEmpty;
	private QaAdapter mQaAdapter;

	private TextView mQaSwitch;
	private ChatEditText mChatEditText;
	private ColorButton mSendmsgButton;

	// 房间里所有的问答（按到达顺序），以及界面上显示的（全部或只有自己的）
	private List<QAMsg> mAllQa = new ArrayList<QAMsg>();
	private List<QAMsg> mShowQa = new ArrayList<QAMsg>();
	private boolean bOnlyMine = false;

	public QAChatFragment() {

	}

	public QAChatFragment(RtSdk rtSdk, UserInfo self) {
		this.mRtSdk = rtSdk;
		this.mSelf = self;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.new_fragment_qa, null);
		mQaListView = (ListView) mainView.findViewById(R.id.qa_listview);
		mTvEmpty = (TextView) mainView.findViewById(R.id.tv_qa_empty);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mQaAdapter = new QaAdapter();
		mQaListView.setAdapter(mQaAdapter);
		mQaListView.setEmptyView(mTvEmpty);
		mRtSdk.setQACallback(this);
		// The first refresh builds the list from whatever is already stored and sets the
		// empty-view text before any message arrives.
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * 切到问答页时由直播间调用（此时本页可能还没显示）：接管共用的输入控件。
	 */
	public void initWidget(TextView mTextView, ChatEditText mChatEditText, ColorButton sendmsg_button,
			ColorButton expression_button, GridView expression_grid) {
		mQaSwitch = mTextView;
		this.mChatEditText = mChatEditText;
		mSendmsgButton = sendmsg_button;

		// 问题只收文字，表情键和表情栏收起
		expression_button.setVisibility(View.GONE);
		expression_grid.setVisibility(View.GONE);

		mChatEditText.setEnabled(true);
		mChatEditText.setText("");
		mChatEditText.setHint("向老师提问");
		mSendmsgButton.setText("提问");
		mSendmsgButton.setBackgroundResource(R.attr.selector_button_greenround_little);
		mQaSwitch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		mQaSwitch.setText(bOnlyMine ? "查看全部" : "只看我的");

		mTextView.setOnClickListener(this);
		sendmsg_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_sendmsg) {// 提问
			// Trimming makes input of only spaces count as empty, so it is rejected before any SDK
			// call.
			String question = mChatEditText.getChatText().toString().trim();
			if (question.isEmpty()) {
				MyToast.show(v.getContext(), "提问内容不能为空", Toast.LENGTH_SHORT);
				return;
			}
			mRtSdk.qaAddQuestion(question, new OnTaskRet() {
				@Override
				public void onTaskRet(boolean ret, int id, String desc) {
					Log.v(TAG, "qaAddQuestion " + ret + " " + desc);
					if (!ret) {
						// A failure is routed through mHandler, so the toast is shown from the
						// handler's looper rather than from inside the callback.
						mHandler.sendEmptyMessage(1);
					}
				}
			});
			// The box is cleared and the keyboard hidden right after sending, without waiting for
			// the result.
			mChatEditText.setText("");
			if (getActivity() != null) {
				((PlayerLiveActivity) getActivity()).hideSoftWindow();
			}
		} else if (v.getId() == R.id.qa_switch) {// 只看我的 / 查看全部
			// Toggling only flips the flag and re-filters; mAllQa is untouched, so switching back
			// restores every entry.
			bOnlyMine = !bOnlyMine;
			mQaSwitch.setText(bOnlyMine ? "查看全部" : "只看我的");
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 一个问题提出时到达一次（还没有回答），老师回答后再带着回答到达一次：同一问题（同人、同时、同内容）换成新的。
	 */
	@Override
	public void onQa(QAMsg msg) {
		synchronized (mAllQa) {
			int index = -1;
			// A match needs the same time, question text and owner, so an answered copy of a
			// question overwrites its unanswered entry and keeps its position. The loop does not
			// stop at the first hit, so if several entries match, the last one is replaced.
			for (int i = 0; i < mAllQa.size(); i++) {
				QAMsg old = mAllQa.get(i);
				if (old.getTime() == msg.getTime() && equal(old.getQuestion(), msg.getQuestion())
						&& equal(old.getQuestionOwner(), msg.getQuestionOwner())) {
					index = i;
				}
			}
			if (index >= 0) {
				mAllQa.set(index, msg);
			} else {
				mAllQa.add(msg);
			}
		}
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Compares strings with null allowed: two nulls match, and a null never matches a non-null.
	 */
	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 is the failure signal from qaAddQuestion; any other value means rebuild the
			// visible list.
			if (msg.what == 1) {
				if (getActivity() != null) {
					MyToast.show(getActivity(), "提问失败，请稍后再试", Toast.LENGTH_SHORT);
				}
				return;
			}
			// A message can arrive before onActivityCreated has created the adapter; skipping it
			// then loses nothing, because onActivityCreated posts its own refresh.
			if (mQaAdapter == null) {
				return;
			}
			mShowQa.clear();
			synchronized (mAllQa) {
				for (QAMsg qa : mAllQa) {
					// With the filter on, an entry counts as the user's when its question owner
					// equals the user's name; if mSelf is null nothing matches and the list stays
					// empty.
					if (!bOnlyMine || (mSelf != null && equal(mSelf.getName(), qa.getQuestionOwner()))) {
						mShowQa.add(qa);
					}
				}
			}
			mTvEmpty.setText(bOnlyMine ? "您还没有提问哦" : "还没有人提问，快来向老师提问吧");
			mQaAdapter.notifyDataSetChanged();
			// Selecting the position equal to the count scrolls to the newest entry at the bottom.
			mQaListView.setSelection(mQaAdapter.getCount());
		}
	};

	class QaAdapter extends BaseAdapter {
		/**
		 * Formats the question time as 24-hour hour and minute, for example 14:05.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("HH:mm");

		@Override
		public int getCount() {
			return mShowQa.size();
		}

		@Override
		public Object getItem(int position) {
			return mShowQa.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qa_listitem_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.tvQuestionOwner = (TextView) convertView.findViewById(R.id.tv_question_owner);
				viewHolder.tvQuestionTime = (TextView) convertView.findViewById(R.id.tv_question_time);
				viewHolder.tvQuestion = (TextView) convertView.findViewById(R.id.tv_question);
				viewHolder.tvAnswer = (TextView) convertView.findViewById(R.id.tv_answer);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			QAMsg qa = mShowQa.get(position);
			String owner = qa.getQuestionOwner();
			// Rows whose owner equals the user's own name show 我 in place of the name.
			if (mSelf != null && equal(mSelf.getName(), owner)) {
				owner = "我";
			}
			viewHolder.tvQuestionOwner.setText(owner);
			viewHolder.tvQuestionTime.setText(format.format(new Date(qa.getTime())));
			viewHolder.tvQuestion.setText("问：" + qa.getQuestion());
			// A null or empty answer means the question is still waiting; the grey placeholder
			// stays until onQa replaces the entry with the answered copy.
			if (qa.getAnswer() == null || qa.getAnswer().length() == 0) {
				viewHolder.tvAnswer.setText("等待老师回答…");
				viewHolder.tvAnswer.setTextColor(Color.parseColor("#999999"));
			} else {
				viewHolder.tvAnswer.setText("答（" + qa.getAnswerOwner() + "）：" + qa.getAnswer());
				// The answer colour follows ExamApplication.currentTheme: one value for theme 0
				// and another for any other theme.
				viewHolder.tvAnswer.setTextColor(Color.parseColor(ExamApplication.currentTheme == 0 ? "#18c4c2" : "#1c7174"));
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView tvQuestionOwner;
		TextView tvQuestionTime;
		TextView tvQuestion;
		TextView tvAnswer;
	}
}
