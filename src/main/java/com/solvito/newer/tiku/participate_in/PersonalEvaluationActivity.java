/*
 * Shows the user's evaluations as a paged list on top of BaseListActivity. onCreate sets the title
 * and calls reload. The base class then asks getUrl for each page, passes the reply text to parse
 * on a background thread, and calls bindRow for every row on the main thread. parse maps each
 * EvaluationList entry to a PersonalEvaluatInfo and records the page count through readPager.
 */
package com.solvito.newer.tiku.participate_in;

import android.os.Bundle;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.BaseListActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.PersonalEvaluatInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评价: the user's ratings and comments on questions and videos (url_personal_evaluation).
 */
public class PersonalEvaluationActivity extends BaseListActivity<PersonalEvaluatInfo> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的评价");
		reload();
	}

	@Override
	protected String getUrl(int page) {
		// The url resource is a format string taking the user id first and the page number second.
		return String.format(getString(R.string.url_personal_evaluation), ExamApplication.getAccountInfo().userId, page);
	}

	@Override
	protected List<PersonalEvaluatInfo> parse(String content) throws Exception {
		JSONObject json = new JSONObject(content);
		// Returning null tells the base class the page failed.
		if (json.optInt("MsgCode") != 1) {
			return null;
		}
		// Sets mPageCount, which stops scroll loading after the last page.
		readPager(json);
		List<PersonalEvaluatInfo> list = new ArrayList<PersonalEvaluatInfo>();
		JSONArray jsonArray = json.getJSONArray("EvaluationList");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			PersonalEvaluatInfo info = new PersonalEvaluatInfo();
			info.setCreateDateFormat(item.optString("CreateDateFormat"));
			info.setExamSiteId(item.optInt("ExamSiteId"));
			info.setIsToll(item.optInt("IsToll"));
			info.setMsgContent(item.optString("MsgContent"));
			info.setOrderNumber(item.optInt("OrderNumber"));
			info.setPaperId(item.optInt("PaperId"));
			info.setPaperName(item.optString("PaperName"));
			info.setQuestionId(item.optInt("QuestionId"));
			// StarLevel may be fractional; a missing value reads as 0.
			info.setStarLevel((float) item.optDouble("StarLevel", 0));
			info.setSubjectId(item.optInt("SubjectId"));
			info.setSubjectName(item.optString("SubjectName"));
			info.setVId(item.optString("VId"));
			info.setVideoCommentId(item.optInt("VideoCommentId"));
			list.add(info);
		}
		return list;
	}

	@Override
	protected void bindRow(RowHolder holder, PersonalEvaluatInfo item) {
		holder.title.setText(item.getMsgContent());
		// The question number is added only when QuestionId is non-zero, e.g. order 5 gives "
		// 第5题"; otherwise only the subject and paper names show.
		holder.content.setText(item.getSubjectName() + " " + item.getPaperName()
				+ (item.getQuestionId() != 0 ? " 第" + item.getOrderNumber() + "题" : ""));
		holder.time.setText(item.getCreateDateFormat());
		// The float is printed as is, so a level of 4 reads "4.0星".
		holder.state.setText(item.getStarLevel() + "星");
	}

	@Override
	protected String getEmptyText() {
		return "您还没有评价过";
	}
}
