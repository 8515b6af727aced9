/*
 * Feeds a chat list with either the public chat or one private conversation, using the message
 * list that init takes from the matching chat manager. Each row renders the sender name and the
 * rich message as HTML through MyTextView, with the name colored by role and theme. Tapping the
 * name passes the sender's full name and id to the MyTouch callback given to the constructor. init
 * must be called before the list is shown, and again to switch conversations, because it replaces
 * the list and then refreshes.
 */
package com.solvito.tiku.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.inter.MyTouch;
import com.solvito.tiku.live.chat.AbsChatMessage;
import com.solvito.tiku.live.chat.PrivateChatManager;
import com.solvito.tiku.live.chat.PublicChatManager;

import java.util.ArrayList;
import java.util.List;

public class OnChatAdapter extends AbstractAdapter<AbsChatMessage> {

	private TextView mSendNameText;
	private MyTextView mViewContextText;
	private List<AbsChatMessage> mList = new ArrayList<AbsChatMessage>();
	private long mUserId;
	private Context mContext;
	private MyTouch myTouch;

	public OnChatAdapter(Context mContext, MyTouch myTouch) {
		super(mContext);
		mList = new ArrayList<AbsChatMessage>();
		this.mContext = mContext;
		this.myTouch = myTouch;
	}

	/**
	 * A currentUserID of -1000 selects public chat, and any other value selects the private thread
	 * with that user; userId is only stored.
	 */
	public void init(long userId, long currentUserID) {
		this.mUserId = userId;
		if (currentUserID == -1000)// 公聊
		{
			mList = new ArrayList<AbsChatMessage>();
			mList = PublicChatManager.getIns().getMsgList();
		} else
		// 私聊
		{
			mList = new ArrayList<AbsChatMessage>();
			mList = PrivateChatManager.getIns().getMsgListByUserId(currentUserID);
		}

		notifyDataSetChanged();
	}

	public AbsChatMessage getUserInfo(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView. The holder constructor
		// stores its views in the adapter's shared fields, and init runs straight after it, so
		// those fields point at the row being bound.
		convertView = createView();
		AbstractViewHolder mAbstractViewHolder = createViewHolder(convertView);
		convertView.setTag(mAbstractViewHolder);
		mAbstractViewHolder.init(position);
		return convertView;
	}

	@Override
	protected View createView() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.chat_listitem_layout, null);
		return v;
	}

	@Override
	protected AbstractViewHolder createViewHolder(View view) {
		ViewHolder mViewHolder = new ViewHolder(view);
		return mViewHolder;
	}

	protected class ViewHolder extends AbstractViewHolder {

		public ViewHolder(View currView) {
			// These views go into fields of the enclosing adapter, not of the holder, so they stay
			// valid only until the next row is created.
			mViewContextText = (MyTextView) currView.findViewById(R.id.chatcontexttextview);

			mSendNameText = (TextView) currView.findViewById(R.id.chatnametext);

		}

		@Override
		public void init(final int position) {
			mList.get(position).getTime();
			String sendUserName = mList.get(position).getSendUserName();
			// Cuts names longer than 12 characters for display, so a 15-character name keeps only
			// its first 12, while the tap callback still sends the full name from the message.
			if (sendUserName.length() > 12)
				sendUserName = sendUserName.substring(0, 12);

			// Teacher names use the same red in both themes; only the "说:" label turns darker when
			// currentTheme is 1.
			if (mList.get(position).getRole() == 1) {// 老师
				String strName = "<font color='#da5744'>" + sendUserName + "</font>" + "     " + "<font color='#999999'>" + "说:" + "</font>" + "     ";
				if (ExamApplication.currentTheme == 1) {
					strName = "<font color='#da5744'>" + sendUserName + "</font>" + "     " + "<font color='#555555'>" + "说:" + "</font>" + "     ";
				}

				String strContent = strName + mList.get(position).getRich();
				// position is final so that the callback reads the sender from mList when the tap
				// happens, not when the row is bound.
				mViewContextText.setRichText(sendUserName, strContent, new MyTouch() {

					@Override
					public void down() {
						myTouch.livePrivate(mList.get(position).getSendUserName(), mList.get(position).getSendUserId());
					}
				});
			} else// 学生
			{
				// Students get a lighter teal name on theme 0 and a darker one on any other theme,
				// and the label color switches the same way.
				if (ExamApplication.currentTheme == 0) {
					mViewContextText.setRichText(sendUserName, "<font color='#18c4c2'>" + sendUserName + "</font>" + "     "
							+ "<font color='#999999'>" + "说:" + "</font>" + "     " + mList.get(position).getRich(), new MyTouch() {

						@Override
						public void down() {
							myTouch.livePrivate(mList.get(position).getSendUserName(), mList.get(position).getSendUserId());
						}
					});
				} else {
					mViewContextText.setRichText(sendUserName, "<font color='#1c7174'>" + sendUserName + "</font>" + "     "
							+ "<font color='#555555'>" + "说:" + "</font>" + "     " + mList.get(position).getRich(), new MyTouch() {

						@Override
						public void down() {
							myTouch.livePrivate(mList.get(position).getSendUserName(), mList.get(position).getSendUserId());
						}
					});
				}
			}
		}
	}

}
