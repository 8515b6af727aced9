/*
 * Shows the user's answers to other people's questions as a paged list through BaseListActivity.
 * getUrl builds each page's address, and parse reads the ReplyList entries into PersonalQuizInfo,
 * filling the reply fields and the asked question's source. bindRow shows the reply, whom it
 * answered, and the date with the source line from PersonalQuizActivity.source.
 */
package com.solvito.newer.tiku.participate_in;

import android.os.Bundle;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.BaseListActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.PersonalQuizInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的回答: the user's answers to others' questions (url_personal_response).
 */
public class PersonalResponseActivity extends BaseListActivity<PersonalQuizInfo> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的回答");
		reload();
	}

	@Override
	protected String getUrl(int page) {
		// The url resource is a format string taking the user id first and the page number second.
		return String.format(getString(R.string.url_personal_response), ExamApplication.getAccountInfo().userId, page);
	}

	@Override
	protected List<PersonalQuizInfo> parse(String content) throws Exception {
		JSONObject json = new JSONObject(content);
		// Returning null tells the base class the page failed.
		if (json.optInt("MsgCode") != 1) {
			return null;
		}
		// Sets mPageCount so scroll loading stops after the last page.
		readPager(json);
		List<PersonalQuizInfo> list = new ArrayList<PersonalQuizInfo>();
		JSONArray jsonArray = json.getJSONArray("ReplyList");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			PersonalQuizInfo info = new PersonalQuizInfo();
			info.replyId = item.optInt("ReplyId");
			info.replyContent = item.optString("ReplyContent");
			info.askId = item.optInt("AskId");
			info.askContent = item.optString("AskContent");
			info.nick = item.optString("Nick");
			info.faceUrl = item.optString("FaceUrl");
			info.createDateFormat = item.optString("CreateDateFormat");
			info.isAccept = item.optInt("IsAccept");
			info.mSourceInfo.subjectName = item.optString("SubjectName");
			info.mSourceInfo.paperName = item.optString("PaperName");
			info.mSourceInfo.orderNumber = item.optInt("OrderNumber");
			list.add(info);
		}
		return list;
	}

	@Override
	protected void bindRow(RowHolder holder, PersonalQuizInfo item) {
		holder.title.setText(item.replyContent);
		// Shows the asker's nick and the question, e.g. "回答 A：question text".
		holder.content.setText("回答 " + item.nick + "：" + item.askContent);
		holder.time.setText(item.createDateFormat + "  " + PersonalQuizActivity.source(item));
		// Non-accepted replies get an empty state text, which also clears any text left on a
		// recycled row.
		holder.state.setText(item.isAccept == 1 ? "已采纳" : "");
	}

	@Override
	protected String getEmptyText() {
		return "您还没有回答过问题";
	}
}
