/*
 * Shows the questions the user asked as a paged list through BaseListActivity. getUrl builds each
 * page's address, and parse turns the AskList reply into PersonalQuizInfo items with their source
 * subject, paper and question number. bindRow then shows the content, source, date, reward and
 * answer state. The static source helper is also used by PersonalResponseActivity.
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
 * 我的提问: the questions the user asked (url_personal_quiz), with the number of answers.
 */
public class PersonalQuizActivity extends BaseListActivity<PersonalQuizInfo> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的提问");
		reload();
	}

	@Override
	protected String getUrl(int page) {
		// The url resource is a format string taking the user id first and the page number second.
		return String.format(getString(R.string.url_personal_quiz), ExamApplication.getAccountInfo().userId, page);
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
		JSONArray jsonArray = json.getJSONArray("AskList");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			PersonalQuizInfo info = new PersonalQuizInfo();
			info.askId = item.optInt("AskId");
			info.askContent = item.optString("AskContent");
			info.createDateFormat = item.optString("CreateDateFormat");
			info.replyCount = item.optInt("ReplyCount");
			info.isAccept = item.optInt("IsAccept");
			info.rewardScore = item.optInt("RewardScore");
			info.askState = item.optInt("AskState");
			// mSourceInfo is filled in place here, not created.
			info.mSourceInfo.subjectName = item.optString("SubjectName");
			info.mSourceInfo.paperName = item.optString("PaperName");
			info.mSourceInfo.orderNumber = item.optInt("OrderNumber");
			list.add(info);
		}
		return list;
	}

	@Override
	protected void bindRow(RowHolder holder, PersonalQuizInfo item) {
		holder.title.setText(item.askContent);
		holder.content.setText(source(item));
		// The reward is appended only when positive, e.g. 20 gives "  悬赏20积分" after the date.
		holder.time.setText(item.createDateFormat + (item.rewardScore > 0 ? "  悬赏" + item.rewardScore + "积分" : ""));
		// An accepted question shows 已采纳 instead of its answer count.
		holder.state.setText(item.isAccept == 1 ? "已采纳" : item.replyCount + "个回答");
	}

	@Override
	protected String getEmptyText() {
		return "您还没有提过问题";
	}

	/** "来源：科目 试卷 第N题" */
	static String source(PersonalQuizInfo item) {
		// E.g. subject A, paper B, order 3 gives "来源：A B 第3题".
		return "来源：" + item.mSourceInfo.subjectName + " " + item.mSourceInfo.paperName + " 第" + item.mSourceInfo.orderNumber + "题";
	}
}
