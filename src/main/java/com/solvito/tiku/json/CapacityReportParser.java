/*
 * Parses a report JSON string into a HashMap with four entries: the answer-card list, a summary
 * report, the capabilities whose star count changed, and a three-level tree of exercise reports.
 * parser returns null for empty input, or when S is not "1", in which case Msg is kept for
 * getError. On a JSONException partway through, it returns the map as built so far, so callers may
 * see only some keys. The error field is the only state shared between the two methods.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.CapabilityReportCompareInfo;
import com.solvito.tiku.info.CapacityReportInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.TreeElementReportExamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapacityReportParser {
	private String TAG = CapacityReportParser.class.getSimpleName();
	/**
	 * Set only when a response's S is not "1". A later successful parse does not clear it.
	 */
	private String error;

	public String getError() {
		return error;
	}

	public HashMap<String, Object> parser(String returnData) {
		HashMap<String, Object> map = null;
		// Null or empty input returns null and leaves error untouched.
		if (TextUtils.isEmpty(returnData)) {
			return map;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			// If the top level has no MsgCode, the payload is taken to be wrapped in
			// GetFastReportResult. If that wrapper is also missing, JSONException is thrown, which
			// the catch below handles.
			if(jsonObject.isNull("MsgCode")){
				jsonObject = jsonObject.getJSONObject("GetFastReportResult");
			}
			// Any S other than the string "1" is a failure, including a missing S, which optString
			// reads as empty text.
			if ("1".equals(jsonObject.optString("S")) == false) {
				error = jsonObject.optString("Msg");
				return map;
			}
			// The map is created only after the status check, so a failed status yields null
			// rather than an empty map.
			map = new HashMap<String, Object>();
			
			// AnswerCardList and each card's three ints are required; if any is missing, the parse
			// stops with the map still empty.
			JSONArray jsonAnswerCardArray = jsonObject.getJSONArray("AnswerCardList");
			List<PaperAnswerCartInfo> PaperAnswerCartInfoList = new ArrayList<PaperAnswerCartInfo>();
			for (int i = 0; i < jsonAnswerCardArray.length(); i++) {
				JSONObject jsonObectAnswerCard = jsonAnswerCardArray.getJSONObject(i);
				PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
				paperAnswerCartInfo.isAnswered = jsonObectAnswerCard.getInt("QuestionState");
				paperAnswerCartInfo.postionInItem = jsonObectAnswerCard.getInt("QuestionNumber");
				paperAnswerCartInfo.qustionId = jsonObectAnswerCard.getInt("QuestionId");
				PaperAnswerCartInfoList.add(paperAnswerCartInfo);
			}
			map.put("PaperAnswerCartInfoList", PaperAnswerCartInfoList);
			
			CapacityReportInfo capacityReportInfo = new CapacityReportInfo();
			// Summary fields use optInt and optString, so missing ones become 0 or empty text
			// instead of failing.
			capacityReportInfo.setAnswerQuestions(jsonObject.optInt("AnswerQuestions"));
			capacityReportInfo.setCreateDate(jsonObject.optString("CreateDate"));
			capacityReportInfo.setPaperName(jsonObject.optString("PaperName"));
			capacityReportInfo.setRightAnswerQuestion(jsonObject.optInt("RightAnswerQuestion"));
			capacityReportInfo.setTotalQuestions(jsonObject.optInt("TotalQuestions"));
			map.put("CapacityReportInfo", capacityReportInfo);

			List<CapabilityReportCompareInfo> capabilityReportCompareList = new ArrayList<CapabilityReportCompareInfo>();
			// A missing CapabilityReportList throws. A JSON null is read as the text "null", which
			// skips the block and leaves the list empty.
			if (!jsonObject.getString("CapabilityReportList").equals("null")) {
				JSONArray jsonArrayCompareReport = jsonObject.getJSONArray("CapabilityReportList");
				int iCompareEnd = jsonArrayCompareReport.length();

				for (int iCompare = 0; iCompare < iCompareEnd; iCompare++) {
					JSONObject jSONCompareCompare = jsonArrayCompareReport.getJSONObject(iCompare);
					CapabilityReportCompareInfo capabilityReportCompareInfo = new CapabilityReportCompareInfo();
					capabilityReportCompareInfo.setBeforeStarCount(jSONCompareCompare.getInt("BeforeStarCount"));
					capabilityReportCompareInfo.setCurrentStarCount(jSONCompareCompare.getInt("CurrentStarCount"));

					capabilityReportCompareInfo.setCapabilityName(jSONCompareCompare.getString("CapabilityName"));
					//仅显示2次能力测验星级不相同的信息
					if (capabilityReportCompareInfo.getBeforeStarCount() != capabilityReportCompareInfo.getCurrentStarCount()) {
						capabilityReportCompareList.add(capabilityReportCompareInfo);
					}
					// Every entry is marked true, kept or not. For example, with A(2→3), B(3→3)
					// and C(1→2), A and C are kept and both are true; after the loop, C is set to
					// false, so false marks the last kept entry.
					capabilityReportCompareInfo.setIsLastSliding(true);
				}
				// This guard avoids get(-1) when no star count changed.
				if (capabilityReportCompareList.size() > 0) {
					capabilityReportCompareList.get(capabilityReportCompareList.size() - 1).setIsLastSliding(false);
				}

			}
			map.put("capabilityReportList", capabilityReportCompareList);

			// A nested ExerciseReportList is required at the top level and in each first- and
			// second-level node. If any is missing, the parse throws before the tree is put in the
			// map.
			JSONArray jsonArrayReportExamContentFirst = jsonObject.getJSONArray("ExerciseReportList");
			List<TreeElementReportExamInfo> ReportExamTreeInfoListFirst = new ArrayList<TreeElementReportExamInfo>();
			int iFirstEnd = jsonArrayReportExamContentFirst.length();

			for (int iFirst = 0; iFirst < iFirstEnd; iFirst++) {
				TreeElementReportExamInfo reportExamTreeElementFirstInfo = new TreeElementReportExamInfo();
				JSONObject examReportFirstJsonObject = jsonArrayReportExamContentFirst.getJSONObject(iFirst);
				reportExamTreeElementFirstInfo.setAnswerCount(examReportFirstJsonObject.getInt("AnswerCount"));
				reportExamTreeElementFirstInfo.setAnswerDuration(examReportFirstJsonObject.getInt("AnswerDuration"));
				reportExamTreeElementFirstInfo.setExerciseName(examReportFirstJsonObject.getString("ExerciseName"));
				reportExamTreeElementFirstInfo.setTotalCount(examReportFirstJsonObject.getInt("TotalCount"));
				reportExamTreeElementFirstInfo.setRightQuestions(examReportFirstJsonObject.getInt("RightQuestions"));

				// level counts from 0 while SiteLevel counts from 1, so first-level nodes are
				// level 0 and SiteLevel 1. position is the node's index among its siblings.
				reportExamTreeElementFirstInfo.setLevel(0);
				reportExamTreeElementFirstInfo.setSiteLevel(1);
				reportExamTreeElementFirstInfo.setPosition(iFirst);
				reportExamTreeElementFirstInfo.setExpanded(false);
				ReportExamTreeInfoListFirst.add(reportExamTreeElementFirstInfo);
				// 子数据1
				JSONArray jsonArrayReportExamContentSecond = examReportFirstJsonObject.getJSONArray("ExerciseReportList");
				List<TreeElementReportExamInfo> ReportExamTreeListSecond = new ArrayList<TreeElementReportExamInfo>();
				int iSecondEnd = jsonArrayReportExamContentSecond.length();

				for (int iSecond = 0; iSecond < iSecondEnd; iSecond++) {
					// 每一个子Info TreeElementReportExamInfo
					TreeElementReportExamInfo reportExamTreeElementSecondInfo = new TreeElementReportExamInfo();
					JSONObject examReportSecondJsonObject = jsonArrayReportExamContentSecond.getJSONObject(iSecond);
					reportExamTreeElementSecondInfo.setAnswerCount(examReportSecondJsonObject.getInt("AnswerCount"));
					reportExamTreeElementSecondInfo.setAnswerDuration(examReportSecondJsonObject.getInt("AnswerDuration"));
					reportExamTreeElementSecondInfo.setExerciseName(examReportSecondJsonObject.getString("ExerciseName"));
					reportExamTreeElementSecondInfo.setTotalCount(examReportSecondJsonObject.getInt("TotalCount"));
					reportExamTreeElementSecondInfo.setRightQuestions(examReportSecondJsonObject.getInt("RightQuestions"));
					reportExamTreeElementSecondInfo.setLevel(1);
					reportExamTreeElementSecondInfo.setSiteLevel(2);
					reportExamTreeElementSecondInfo.setExpanded(false);
					reportExamTreeElementSecondInfo.setPosition(iSecond);
					ReportExamTreeListSecond.add(reportExamTreeElementSecondInfo);

					JSONArray jsonArrayReportExamContentThree = examReportSecondJsonObject.getJSONArray("ExerciseReportList");
					List<TreeElementReportExamInfo> ReportExamTreeListThree = new ArrayList<TreeElementReportExamInfo>();
					int iThreeEnd = jsonArrayReportExamContentThree.length();

					for (int iThree = 0; iThree < iThreeEnd; iThree++) {
						TreeElementReportExamInfo reportExamTreeElementThreeInfo = new TreeElementReportExamInfo();
						JSONObject examReportThreeJsonObject = jsonArrayReportExamContentThree.getJSONObject(iThree);
						// Third-level name, count and duration default to empty text or 0 when
						// absent, but TotalCount and RightQuestions are still required.
						reportExamTreeElementThreeInfo.setAnswerCount(examReportThreeJsonObject.optInt("AnswerCount"));
						reportExamTreeElementThreeInfo.setAnswerDuration(examReportThreeJsonObject.optInt("AnswerDuration"));
						reportExamTreeElementThreeInfo.setExerciseName(examReportThreeJsonObject.optString("ExerciseName"));
						reportExamTreeElementThreeInfo.setTotalCount(examReportThreeJsonObject.getInt("TotalCount"));
						reportExamTreeElementThreeInfo.setRightQuestions(examReportThreeJsonObject.getInt("RightQuestions"));
						reportExamTreeElementThreeInfo.setLevel(2);
						reportExamTreeElementThreeInfo.setSiteLevel(3);
						reportExamTreeElementThreeInfo.setExpanded(false);
						reportExamTreeElementThreeInfo.setHasChild(false);
						reportExamTreeElementThreeInfo.setLastSibling(true);
						reportExamTreeElementThreeInfo.setPosition(iThree);
						// Only third-level nodes get a parent link; second-level nodes are not
						// linked to their first-level node.
						reportExamTreeElementThreeInfo.setParent(reportExamTreeElementSecondInfo);
						ReportExamTreeListThree.add(reportExamTreeElementThreeInfo);
					}

					// 子数据结束
					if (ReportExamTreeListThree.size() > 0) {
						// Here lastSibling follows whether the node has children, not its place
						// among its siblings. A node with two children gets hasChild true and
						// lastSibling false, and a node with none gets false and true.
						reportExamTreeElementSecondInfo.setChildList(ReportExamTreeListThree);
						reportExamTreeElementSecondInfo.setHasChild(true);
						reportExamTreeElementSecondInfo.setLastSibling(false);
					}else{
						reportExamTreeElementSecondInfo.setHasChild(false);
						reportExamTreeElementSecondInfo.setLastSibling(true);
					}

				}
				// 1子数据结束
				if (ReportExamTreeListSecond.size() > 0) {
					// The same rule applies one level up: a first-level node with any second-level
					// entries gets the child list, hasChild true and lastSibling false.
					reportExamTreeElementFirstInfo.setChildList(ReportExamTreeListSecond);
					reportExamTreeElementFirstInfo.setHasChild(true);
					reportExamTreeElementFirstInfo.setLastSibling(false);
				}else{
					reportExamTreeElementFirstInfo.setHasChild(false);
					reportExamTreeElementFirstInfo.setLastSibling(true);
				}

			}
			// 子数据结束
			map.put("ReportExamTreeInfoListFirst", ReportExamTreeInfoListFirst);
		} catch (JSONException e) {
			// The exception is only printed. error stays unchanged, and the partly filled map, or
			// null if the map was never created, is returned.
			e.printStackTrace();
		}
		return map;
	}
}
