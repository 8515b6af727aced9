/*
 * Turns a paper-report JSON response into one map holding answer-card data, an overall score
 * summary, changed capability ratings and a three-level exercise tree. parser reads everything
 * from the "GetPaperReportResult" object and goes on only when its "S" field is "1"; otherwise it
 * stores "Msg" in error and returns null. The sections are put into the map in a fixed order. A
 * JSONException part way through therefore returns whatever was already put, or null if it came
 * before the map was created.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.CapabilityReportCompareInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PapersReportInfo;
import com.solvito.tiku.info.TreeElementReportExamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷报告解析
 */
public class PapersReportParser {
	private String TAG = PapersReportParser.class.getSimpleName();

	/**
	 * Written only on the path where "S" is not "1" and never cleared, so after a successful call
	 * it can still hold an earlier failure's message.
	 */
	private String error;

	/**
	 * 获取错误信息
	 */
	public String getError() {
		return error;
	}

	/**
	 * 解析试卷报告Json，解析中途出错时返回已解析的部分
	 * 
	 * @param returnData
	 */
	public HashMap<String, Object> parser(String returnData) {
		// TextUtils.isEmpty is true for both null and "", so either input returns null without
		// touching the error text.
		if (TextUtils.isEmpty(returnData)) {
			return null;
		} else {
			// Starts as null. A JSONException before the "S" check then returns null, while one
			// after it returns the partly filled map.
			HashMap<String, Object> returnMap = null;
			try {
				JSONObject jsonObject = new JSONObject(returnData);
				// A missing "GetPaperReportResult" wrapper throws JSONException here, which the
				// JSONException catch below handles.
				jsonObject = jsonObject.getJSONObject("GetPaperReportResult");
				// Putting the literal first avoids a null check; optString gives "" when "S" is
				// absent, which takes the failure branch.
				if ("1".equals(jsonObject.optString("S"))) {
					returnMap = new HashMap<String, Object>();
					// Holds each section's questions keyed by its ShortTitle. Two sections with
					// the same title leave only the later list here, though ParentList keeps both
					// titles.
					Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap = new HashMap<String, List<PaperAnswerCartInfo>>();
					// Holds the section titles in response order, which gives callers an order for
					// walking the map above.
					List<String> parentList = new ArrayList<String>();
					JSONArray jsonArrayAnswerCart = jsonObject
							.getJSONArray("AnswerCardList");
					// A flat list of every question across all sections. The same
					// PaperAnswerCartInfo objects also sit in the per-section lists, so changing
					// one changes both views.
					List<PaperAnswerCartInfo> paperAnswerCartAllList = new ArrayList<PaperAnswerCartInfo>();
					for (int iJsonAnswerCart = 0; iJsonAnswerCart < jsonArrayAnswerCart
							.length(); iJsonAnswerCart++) {
						JSONObject jsonObjectCart = jsonArrayAnswerCart
								.getJSONObject(iJsonAnswerCart);
						parentList.add(jsonObjectCart.getString("ShortTitle"));
						JSONArray jsonCartArray = jsonObjectCart
								.getJSONArray("AnswerCardList");
						List<PaperAnswerCartInfo> paperAnswerCartInfoList = new ArrayList<PaperAnswerCartInfo>();
						for (int iJsonCart = 0; iJsonCart < jsonCartArray
								.length(); iJsonCart++) {
							JSONObject JSONObjectCartItem = jsonCartArray
									.getJSONObject(iJsonCart);
							PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
							// isAnswered takes QuestionState and postionInItem takes
							// QuestionNumber. All three fields use getInt, so a missing or
							// non-numeric value aborts the whole parse.
							paperAnswerCartInfo.isAnswered = JSONObjectCartItem
									.getInt("QuestionState");
							paperAnswerCartInfo.postionInItem = JSONObjectCartItem
									.getInt("QuestionNumber");
							paperAnswerCartInfo.qustionId = JSONObjectCartItem
									.getInt("QuestionId");
							paperAnswerCartInfoList.add(paperAnswerCartInfo);
							paperAnswerCartAllList.add(paperAnswerCartInfo);
						}
						paperAnswerCartMap.put(
								jsonObjectCart.getString("ShortTitle"),
								paperAnswerCartInfoList);
					}
					// The answer-card entries are put only after every section has parsed, so an
					// error inside the loop leaves the map empty.
					returnMap.put("PaperAnswerCartInfoList",
							paperAnswerCartAllList);
					returnMap.put("ParentList", parentList);
					returnMap.put("PaperAnswerCartMap", paperAnswerCartMap);

					// Score figures such as AvgScore and UserScore are kept as strings, while
					// question counts are ints. Every key is required, so a missing one stops
					// parsing with only the answer-card entries in the map.
					PapersReportInfo papersReportInfo = new PapersReportInfo();
					papersReportInfo.setAnswerQuestions(jsonObject
							.getInt("AnswerQuestions"));
					papersReportInfo.setAvgScore(jsonObject
							.getString("AvgScore"));
					papersReportInfo.setBeatCount(jsonObject
							.getString("BeatCount"));
					papersReportInfo.setCreateDate(jsonObject
							.getString("CreateDate"));
					papersReportInfo.setPaperName(jsonObject
							.getString("PaperName"));
					papersReportInfo.setPaperTotalScore(jsonObject
							.getString("PaperTotalScore"));
					papersReportInfo.setRightAnswerQuestion(jsonObject
							.getInt("RightAnswerQuestion"));
					papersReportInfo.setTotalCount(jsonObject
							.getInt("TotalCount"));
					papersReportInfo.setUserScore(jsonObject
							.getString("UserScore"));
					papersReportInfo.setRigthRatio(jsonObject
							.getString("RigthRatio"));
					returnMap.put("PapersReportInfo", papersReportInfo);

					List<CapabilityReportCompareInfo> capabilityReportCompareList = new ArrayList<CapabilityReportCompareInfo>();
					// getString turns a JSON null into the text "null", so a null list is skipped
					// and an empty list is stored. A missing key throws instead.
					if (!jsonObject.getString("CapabilityReportList").equals(
							"null")) {
						JSONArray jsonArrayCompareReport = jsonObject
								.getJSONArray("CapabilityReportList");
						int iCompareEnd = jsonArrayCompareReport.length();
						for (int iCompare = 0; iCompare < iCompareEnd; iCompare++) {
							JSONObject jSONCompareCompare = jsonArrayCompareReport
									.getJSONObject(iCompare);
							CapabilityReportCompareInfo capabilityReportCompareInfo = new CapabilityReportCompareInfo();
							capabilityReportCompareInfo
									.setBeforeStarCount(jSONCompareCompare
											.getInt("BeforeStarCount"));
							capabilityReportCompareInfo
									.setCurrentStarCount(jSONCompareCompare
											.getInt("CurrentStarCount"));
							capabilityReportCompareInfo
									.setCapabilityName(jSONCompareCompare
											.getString("CapabilityName"));
							// Only capabilities whose star count changed are kept: BeforeStarCount
							// 2 with CurrentStarCount 4 is added, while 3 with 3 is dropped.
							if (capabilityReportCompareInfo
									.getBeforeStarCount() != capabilityReportCompareInfo
									.getCurrentStarCount()) {
								capabilityReportCompareList
										.add(capabilityReportCompareInfo);
							}
							// Every parsed entry gets the flag true, whether or not it was kept.
							capabilityReportCompareInfo
									.setIsLastSliding(true);// 设置是为最后一个
						}
						// After the loop, the last kept entry is switched to false, so a kept list
						// of three reads true, true, false. An empty list is left alone.
						if (capabilityReportCompareList.size() > 0) {
							capabilityReportCompareList.get(
									capabilityReportCompareList.size() - 1)
									.setIsLastSliding(false);// 设置是为最后一个
						}
					}
					returnMap
							.put("capabilityReportList", capabilityReportCompareList);

					// ExerciseReportList nests the same object shape three deep. Each object
					// becomes a TreeElementReportExamInfo with level 0, 1 or 2, a siteLevel one
					// higher, its index among its siblings as position, and expanded set to false.
					JSONArray jsonArrayReportExamContentFirst = jsonObject
							.getJSONArray("ExerciseReportList");
					List<TreeElementReportExamInfo> ReportExamTreeInfoListFirst = new ArrayList<TreeElementReportExamInfo>();
					int iFirstEnd = jsonArrayReportExamContentFirst.length();
					// 第一层遍历
					for (int iFirst = 0; iFirst < iFirstEnd; iFirst++) {
						TreeElementReportExamInfo reportExamTreeElementFirstInfo = new TreeElementReportExamInfo();
						JSONObject examReportFirstJsonObject = jsonArrayReportExamContentFirst
								.getJSONObject(iFirst);
						reportExamTreeElementFirstInfo
								.setAnswerCount(examReportFirstJsonObject
										.getInt("AnswerCount"));
						reportExamTreeElementFirstInfo
								.setAnswerDuration(examReportFirstJsonObject
										.getInt("AnswerDuration"));
						reportExamTreeElementFirstInfo
								.setExerciseName(examReportFirstJsonObject
										.getString("ExerciseName"));
						reportExamTreeElementFirstInfo
								.setTotalCount(examReportFirstJsonObject
										.getInt("TotalCount"));
						reportExamTreeElementFirstInfo
								.setRightQuestions(examReportFirstJsonObject
										.getInt("RightQuestions"));
						// Top-level nodes get no parent, and position is the index in the top
						// list; for example, the third exercise gets 2.
						reportExamTreeElementFirstInfo.setLevel(0);
						reportExamTreeElementFirstInfo.setSiteLevel(1);
						reportExamTreeElementFirstInfo.setPosition(iFirst);
						reportExamTreeElementFirstInfo.setExpanded(false);
						ReportExamTreeInfoListFirst
								.add(reportExamTreeElementFirstInfo);

						// The child array is required at this level and the next, even when it is
						// empty, so a missing key throws and ends the parse.
						JSONArray jsonArrayReportExamContentSecond = examReportFirstJsonObject
								.getJSONArray("ExerciseReportList");
						List<TreeElementReportExamInfo> ReportExamTreeListSecond = new ArrayList<TreeElementReportExamInfo>();
						int iSecondEnd = jsonArrayReportExamContentSecond
								.length();
						for (int iSecond = 0; iSecond < iSecondEnd; iSecond++) {
							TreeElementReportExamInfo reportExamTreeElementSecondInfo = new TreeElementReportExamInfo();
							JSONObject examReportSecondJsonObject = jsonArrayReportExamContentSecond
									.getJSONObject(iSecond);
							reportExamTreeElementSecondInfo
									.setAnswerCount(examReportSecondJsonObject
											.getInt("AnswerCount"));
							reportExamTreeElementSecondInfo
									.setAnswerDuration(examReportSecondJsonObject
											.getInt("AnswerDuration"));
							reportExamTreeElementSecondInfo
									.setExerciseName(examReportSecondJsonObject
											.getString("ExerciseName"));
							reportExamTreeElementSecondInfo
									.setTotalCount(examReportSecondJsonObject
											.getInt("TotalCount"));
							reportExamTreeElementSecondInfo
									.setRightQuestions(examReportSecondJsonObject
											.getInt("RightQuestions"));
							reportExamTreeElementSecondInfo.setLevel(1);
							reportExamTreeElementSecondInfo.setSiteLevel(2);
							reportExamTreeElementSecondInfo
									.setExpanded(false);
							reportExamTreeElementSecondInfo.setPosition(iSecond);
							ReportExamTreeListSecond
									.add(reportExamTreeElementSecondInfo);

							JSONArray jsonArrayReportExamContentThree = examReportSecondJsonObject
									.getJSONArray("ExerciseReportList");
							List<TreeElementReportExamInfo> ReportExamTreeListThree = new ArrayList<TreeElementReportExamInfo>();
							int iThreeEnd = jsonArrayReportExamContentThree
									.length();
							for (int iThree = 0; iThree < iThreeEnd; iThree++) {
								TreeElementReportExamInfo reportExamTreeElementThreeInfo = new TreeElementReportExamInfo();
								JSONObject examReportThreeJsonObject = jsonArrayReportExamContentThree
										.getJSONObject(iThree);
								// Unlike the upper levels, the third level tolerates a missing
								// AnswerCount, AnswerDuration or ExerciseName, which become 0 or
								// "". It still requires TotalCount and RightQuestions through
								// getInt.
								reportExamTreeElementThreeInfo
										.setAnswerCount(examReportThreeJsonObject
												.optInt("AnswerCount"));
								reportExamTreeElementThreeInfo
										.setAnswerDuration(examReportThreeJsonObject
												.optInt("AnswerDuration"));
								reportExamTreeElementThreeInfo
										.setExerciseName(examReportThreeJsonObject
												.optString("ExerciseName"));
								reportExamTreeElementThreeInfo
										.setTotalCount(examReportThreeJsonObject
												.getInt("TotalCount"));
								reportExamTreeElementThreeInfo
										.setRightQuestions(examReportThreeJsonObject
												.getInt("RightQuestions"));
								reportExamTreeElementThreeInfo.setLevel(2);
								reportExamTreeElementThreeInfo.setSiteLevel(3);
								reportExamTreeElementThreeInfo
										.setExpanded(false);
								// Third-level nodes are always leaves, and every one gets
								// lastSibling true whatever its position. Only this level gets a
								// parent link, to its second-level node.
								reportExamTreeElementThreeInfo
										.setHasChild(false);
								reportExamTreeElementThreeInfo
										.setLastSibling(true);
								reportExamTreeElementThreeInfo
										.setPosition(iThree);
								reportExamTreeElementThreeInfo
										.setParent(reportExamTreeElementSecondInfo);
								ReportExamTreeListThree
										.add(reportExamTreeElementThreeInfo);
							}
							// A node with children gets the list, hasChild true and lastSibling
							// false. A node with an empty child array becomes a leaf with
							// lastSibling true, and the first level applies the same rule below.
							if (ReportExamTreeListThree.size() > 0) {
								reportExamTreeElementSecondInfo
										.setChildList(ReportExamTreeListThree);
								reportExamTreeElementSecondInfo.setHasChild(true);
								reportExamTreeElementSecondInfo
										.setLastSibling(false);
							} else {
								reportExamTreeElementSecondInfo
										.setHasChild(false);
								reportExamTreeElementSecondInfo
										.setLastSibling(true);
							}
						}
						if (ReportExamTreeListSecond.size() > 0) {
							reportExamTreeElementFirstInfo
									.setChildList(ReportExamTreeListSecond);
							reportExamTreeElementFirstInfo.setHasChild(true);
							reportExamTreeElementFirstInfo.setLastSibling(false);
						} else {
							reportExamTreeElementFirstInfo.setHasChild(false);
							reportExamTreeElementFirstInfo.setLastSibling(true);
						}
					}
					// The tree is put last, so it appears only when every earlier section parsed.
					returnMap.put("ReportExamTreeInfoListFirst",
							ReportExamTreeInfoListFirst);
					return returnMap;
				} else {
					this.error = jsonObject.optString("Msg");
					return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Returns the map as built so far, or null if the failure came before the "S"
				// check, so callers must check each key before using it.
				return returnMap;
			}
		}
	}

}
