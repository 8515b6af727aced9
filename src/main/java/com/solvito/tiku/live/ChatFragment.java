package com.solvito.tiku.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.live.chat.PrivateChatManager;
import com.solvito.tiku.live.chat.PrivateChatMessage;
import com.solvito.tiku.live.chat.PublicChatManager;
import com.solvito.tiku.live.chat.PublicChatMessage;
import com.solvito.tiku.view.MyToast;
import com.gensee.callback.IChatCallBack;
import com.gensee.room.RTRoom;
import com.gensee.room.RtSdk;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.ChatEditText;

import java.util.Calendar;
import java.util.List;

@SuppressLint("ValidFragment")
public class ChatFragment extends Fragment implements View.OnClickListener, IChatCallBack,
		GridViewAvatarAdapter.SelectAvatarInterface, OnTaskRet {

	private View mainView;
	private ListView mContextListView;
	private ListView mContextListView1;
	public GridView mGridView;
	// mUserID -1000 为公聊
	private long mUserID = -1000;

	private int currentAt = 0;

	private ListView mUsersListView;
	private UserAdapter mOnUserAdapter;

	private OnChatAdapter mOnChatAdapter;
	private OnChatAdapter mOnChatAdapter1;

	public TextView mHandUp;

	private RtSdk mRtSdk;
	private String[] mNameString;
	private PlayerLiveActivity mainActivity;

	private Button mExpressionButton;
	private ChatEditText mChatEditText;
	private ColorButton mSendmsgButton;

	private long currentUserId = -1000;
	private GridViewAvatarAdapter mGridViewAvatarAdapter;
	public List<MyUserInfo> allUsers;

	@SuppressLint("ValidFragment")
	public ChatFragment() {

	}

	public ChatFragment(RtSdk rtSdk) {
		this.mRtSdk = rtSdk;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (ExamApplication.currentTheme == 0) {
			mainView = inflater.inflate(R.layout.new_fragment_chat, null);
		} else {
			mainView = inflater.inflate(R.layout.new_fragment_chat_night, null);
		}
		mContextListView = (ListView) mainView.findViewById(R.id.chat_context_listview);
		mContextListView1 = (ListView) mainView.findViewById(R.id.chat_context_listview1);
		mUsersListView = (ListView) mainView.findViewById(R.id.chat_users_listview);
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = (PlayerLiveActivity) getActivity();
		mOnUserAdapter = new UserAdapter();
		mOnChatAdapter = new OnChatAdapter(mainActivity, new MyTouch() {
			@Override
			public void livePrivate(String name, long otherId) {
				if (otherId==RTRoom.getIns().getUserId()) {
					return;
				}
				if (name.length()>12) {
					name = name.substring(0,12);
				}

				mChatEditText.setHint("@" + name);
				mUserID = otherId;
				mHandUp.setText("公聊");

				boolean b = false;
				for (int i = 0; i < allUsers.size(); i++) {
					if(allUsers.get(i).getId() == otherId){
						b = true;
						currentAt = i;
					}
				}
				if(!b){
					MyUserInfo user = new MyUserInfo();
					user.setId(otherId);
					user.setName(name);
					allUsers.add(user);
					currentAt = allUsers.size() - 1;
				}
				currentUserId = mUserID;
				mOnUserAdapter.notifyDataSetChanged();

				mUsersListView.setVisibility(View.VISIBLE);
				mainActivity.mRlPrivate.setVisibility(View.VISIBLE);
				//设置主题：
				if (ExamApplication.currentTheme==0) {
					mainActivity.mBtnPrivate.setText(Html.fromHtml("与  <font color='#18c4c2'>" + name + " </font>私聊"));
				}else{
					mainActivity.mBtnPrivate.setText(Html.fromHtml("与  <font color='#1c7174'>" + name + " </font>私聊"));
				}

				mContextListView1.setVisibility(View.VISIBLE);
				mContextListView.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(0);
			}
		}
		);
		mOnChatAdapter1 = new OnChatAdapter(mainActivity, new MyTouch() {
		}
		);
		allUsers = mainActivity.hostUsers;
		mContextListView.setAdapter(mOnChatAdapter);
		mContextListView1.setAdapter(mOnChatAdapter1);

		mUsersListView.setAdapter(mOnUserAdapter);
		mUsersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentAt = position;
				allUsers.get(currentAt).setNew(false);
				mUserID = allUsers.get(currentAt).getId();
				mUsersListView.setVisibility(View.VISIBLE);

				mContextListView1.setVisibility(View.VISIBLE);
				mContextListView.setVisibility(View.GONE);
				String name = allUsers.get(currentAt).getName();
				if (name.length()>12) {
					name = name.substring(0,12);
				}

				mChatEditText.setHint("@" + name);
				mainActivity.mRlPrivate.setVisibility(View.VISIBLE);

				if (ExamApplication.currentTheme==0) {
					mainActivity.mBtnPrivate.setText(Html.fromHtml("与  <font color='#18c4c2'>" + name + " </font>私聊"));
				}else{
					mainActivity.mBtnPrivate.setText(Html.fromHtml("与  <font color='#1c7174'>" + name + " </font>私聊"));
				}
				mHandler.sendEmptyMessage(0);
				currentUserId = mUserID;
				mOnUserAdapter.notifyDataSetChanged();
			}
		});

		mRtSdk.setChatCallback(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_sendmsg) {//发送按钮
			if (!isEnable) {
				MyToast.show(mainActivity, "老师正在讲要点，请注意听讲哦", Toast.LENGTH_SHORT);
			} else {
				String mStringText = mChatEditText.getChatText().toString();
				String richText = mChatEditText.getRichText();///由文本原生的聊天内容
				if (mStringText.isEmpty() && richText.isEmpty()) {
					MyToast.show(mainActivity, "聊天内容不能为空", Toast.LENGTH_SHORT);
				} else {
					if (currentUserId == -1000) {
						mRtSdk.chatWithPublic(mStringText, richText, this);
					} else {
						mRtSdk.chatWithPersion(mStringText, richText, currentUserId, this);
					}
					if (mGridView.getVisibility() == View.VISIBLE) {
						mGridView.setVisibility(View.GONE);
					}
					mChatEditText.setText("");
					if (mainActivity != null) {
						mainActivity.hideSoftWindow();
					}
				}
			}
		} else if (v.getId() == R.id.chat_expression) {//表情按钮
			if (mGridView.getVisibility() == View.GONE) {
				mGridView.setVisibility(View.VISIBLE);
				if (mainActivity != null) {
					mainActivity.hideSoftWindow();
				}
			} else if (mGridView.getVisibility() == View.VISIBLE) {
				mGridView.setVisibility(View.GONE);
			}
			if (mGridViewAvatarAdapter == null) {
				mGridViewAvatarAdapter = new GridViewAvatarAdapter(mGridView.getContext(), this);
				mGridView.setAdapter(mGridViewAvatarAdapter);
			} else {
				mGridViewAvatarAdapter.notifyDataSetChanged();
			}
		} else if (v.getId() == R.id.qa_switch) {//切换转换按钮

			if (currentUserId != -1000) {
				mHandUp.setText("私聊");
				mChatEditText.setHint("@所有人");
				mUsersListView.setVisibility(View.GONE);
				mainActivity.mRlPrivate.setVisibility(View.GONE);
				mContextListView1.setVisibility(View.GONE);
				mContextListView.setVisibility(View.VISIBLE);
				mUserID = -1000;
				currentUserId = mUserID;
				mHandler.sendEmptyMessage(0);
			} else {
				mHandUp.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				if (allUsers.size() == 0) {
					MyToast.show(getActivity(), "您现在还没有私聊数据哦", Toast.LENGTH_SHORT);
					return;
				}
				mHandUp.setText("公聊");
				mUserID = allUsers.get(currentAt).getId();

				mUsersListView.setVisibility(View.VISIBLE);
				mContextListView1.setVisibility(View.VISIBLE);
				mContextListView.setVisibility(View.GONE);
				String name = allUsers.get(currentAt).getName();
				if (name.length()>12) {
					name = name.substring(0,12);
				}
				if(mainActivity != null){
					mainActivity.mRlPrivate.setVisibility(View.VISIBLE);
					if (ExamApplication.currentTheme==0) {
						mainActivity.mBtnPrivate.setText(Html.fromHtml("与  <font color='#18c4c2'>" + name + " </font>私聊"));
					}else{
						mainActivity.mBtnPrivate.setText(Html.fromHtml("与  <font color='#1c7174'>" + name + " </font>私聊"));
					}
				}
				mChatEditText.setHint("@" + name);
				currentUserId = mUserID;
				mHandler.sendEmptyMessage(0);
			}

		}
	}

	@Override
	public void onChatJoinConfirm(boolean bRet) {

	}

	@Override
	public void onChatWithPersion(UserInfo userInfo, String msg, String rich) {
		PrivateChatMessage message = new PrivateChatMessage();
		message.setText(msg);
		message.setTime(Calendar.getInstance().getTimeInMillis());
		message.setSendUserId(userInfo.getId());
		message.setRich(rich);
		message.setSendUserName(userInfo.getName());
		message.setRole(userInfo.IsHost() || userInfo.IsPresentor() || userInfo.IsPanelist() ? 1 : 0);
		PrivateChatManager.getIns().addMsg(userInfo.getId(), message);

		boolean b = false;
		for (int i = 0; i < allUsers.size(); i++) {
			if(allUsers.get(i).getId() == userInfo.getId()){
				b = true;
				if(currentAt != i){
					allUsers.get(i).setNew(true);
				}else{
					allUsers.get(i).setNew(false);
				}
			}
		}
		if(!b){
			MyUserInfo user = new MyUserInfo();
			user.setId(userInfo.getId());
			user.setName(userInfo.getName());
			user.setNew(true);
			allUsers.add(user);
		}

		mHandler.sendEmptyMessage(101);
		mUserID = userInfo.getId();
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onChatWithPublic(UserInfo userInfo, String msg, String rich) {
		PublicChatMessage mPublicChatMessage = new PublicChatMessage();
		mPublicChatMessage.setText(msg);
		mPublicChatMessage.setRich(rich);
		mPublicChatMessage.setSendUserName(userInfo.getName());
		mPublicChatMessage.setTime(Calendar.getInstance().getTimeInMillis());
		mPublicChatMessage.setRole(userInfo.IsHost() || userInfo.IsPresentor() || userInfo.IsPanelist() ? 1 : 0);
		mPublicChatMessage.setSendUserId(userInfo.getId());
		PublicChatManager.getIns().addMsg(mPublicChatMessage);
		mUserID = -1000;
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onChatToPersion(long receiverId, String text, String rich) {
		PrivateChatMessage message = new PrivateChatMessage();
		message.setText(text);
		message.setTime(Calendar.getInstance().getTimeInMillis());
		message.setSendUserId(RTRoom.getIns().getUserId());
		message.setRich(rich);
		message.setReceiveUserId(receiverId);
		message.setSendUserName(mRtSdk.getSelfUserInfo().getName());
		PrivateChatManager.getIns().addMsg(receiverId, message);
		mUserID = receiverId;
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onChatEnable(final boolean enable) {
		chatEnable(enable);
	}

	public void chatEnable(final boolean enable) {
		if (isAdded()) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mChatEditText.setEnabled(enable);
					mExpressionButton.setEnabled(enable);
					isEnable = enable;
					if (!enable) {
						MyToast.show(mainActivity, "你已经被禁言", Toast.LENGTH_SHORT);
						mSendmsgButton.setText("禁言");
						mSendmsgButton.setBackgroundResource(R.attr.btn_gray_little);
					} else {
						mSendmsgButton.setText("发言");
						mSendmsgButton.setBackgroundResource(R.attr.selector_button_greenround_little);
					}
				}
			});
		}
	}

	@Override
	public void selectAvatar(String sAvatar, Drawable zzID) {
		mChatEditText.insertAvatar(sAvatar, 0);
	}

	@Override
	public void onTaskRet(boolean ret, int id, String desc) {
		mHandler.sendEmptyMessage(0);
	}

	public void initWidget(TextView mTextView, ChatEditText mChatEditText, ColorButton sendmsg_button,
			ColorButton expression_button, GridView expression_grid, View users_listview) {
		mSendmsgButton = sendmsg_button;
		mSendmsgButton.setText("发言");

		mExpressionButton = expression_button;
		this.mChatEditText = mChatEditText;
		mExpressionButton.setVisibility(View.VISIBLE);
		this.mChatEditText.setText("");

		mGridView = expression_grid;
		mHandUp = mTextView;

		if (currentUserId == -1000) {
			mTextView.setText("私聊");
			mChatEditText.setHint("@所有人");
			users_listview.setVisibility(View.GONE);
		} else {
			mTextView.setText("公聊");
			String name = allUsers.get(currentAt).getName();
			if(name.length()>12){
				name = name.substring(0,12);
			}
			mChatEditText.setHint("@" + name);
			users_listview.setVisibility(View.VISIBLE);
		}
		mTextView.setOnClickListener(this);
		sendmsg_button.setOnClickListener(this);
		expression_button.setOnClickListener(this);
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 101: a new private message arrived, mark it as unread
			if (msg.what == 101) {
				if (isAdded()) {
					if (currentUserId == -1000) {
						mHandUp.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.red_point), null, null,
								null);
					}
					mOnUserAdapter.notifyDataSetChanged();
				}
			} else {
				if (currentUserId == -1000) {
					mOnChatAdapter.init(mUserID, currentUserId);
					mContextListView.setSelection(mOnChatAdapter.getCount());
				} else {
					mOnChatAdapter1.init(mUserID, currentUserId);
					mContextListView1.setSelection(mOnChatAdapter1.getCount());
				}
			}
		}
	};

	public class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = new TextView(mainActivity);
			}
			TextView mTv = (TextView) view;
			mTv.setPadding(10, 30, 10, 30);
			mTv.setSingleLine();
			mTv.setText(allUsers.get(position).getName());
			mTv.setTextColor(Color.parseColor("#666666"));

			if (ExamApplication.currentTheme==0) {
				if (currentAt == position) {
					mTv.setBackgroundColor(Color.parseColor("#F5F5F5"));
				} else {
					mTv.setBackgroundColor(Color.parseColor("#FAFAFA"));
				}
			}else{
				if (currentAt == position) {
					mTv.setBackgroundColor(Color.parseColor("#202124"));
				} else {
					mTv.setBackgroundColor(Color.parseColor("#292a2e"));
				}
			}

			if (currentAt != position) {
				if(allUsers.get(position).isNew()){
					mTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.red_point), null, null, null);
				}else{
					mTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}else{
				mTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			return view;
		}

	}

	class CancelDialog extends Dialog implements android.view.View.OnClickListener {
		Activity content;
		TextView tvNegative;

		public CancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			setContentView(R.layout.view_handup_dialog);
			setCanceledOnTouchOutside(false);
			this.content = context;
			findViewById();
		}

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvNegative.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:
				dismiss();
				break;
			}
		}
	}

	private boolean isEnable = true;
}
