/*
 * Parses paged lists of past exam papers into a map holding "pastExamInfoList" and
 * "pageModelInfo". parser reads the "GetPapersResult" object. parserTwo accepts either of two
 * wrapper names or falls back to the root object, and it reads AreaId and optional statistics
 * instead of IsNew. Both return null only for empty input. A non-"1" "S" stores "Msg" in error and
 * returns an empty map, while a JSONException returns whatever was put so far.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.info.PastExamInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastExamInfoParser {
	public final String TAG = PastExamInfoParser.class.getSimpleName();

	/**
	 * Written only when "S" is not "1" and never cleared, so after a call it can still hold an
	 * earlier failure's message.
	 */
	private String error;

	public String getError() {
		return error;
	}

	public HashMap<String, Object> parser(String returnData) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		} else {
			// Created up front, so every non-empty input gets a map back; callers tell a failure
			// apart by missing keys, not by null.
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			try {
				JSONObject jsonobject = new JSONObject(returnData);
				// A missing "GetPapersResult" wrapper throws JSONException, which the catch
				// below handles by returning the empty map.
				jsonobject = jsonobject.getJSONObject("GetPapersResult");
				if ("1".equals(jsonobject.optString("S"))) {
					JSONArray jsonArray = jsonobject.getJSONArray("EntityList");
					ArrayList<PastExamInfo> pastExamInfoList = new ArrayList<PastExamInfo>();
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						PastExamInfo pastExamInfo = new PastExamInfo();
						// Each of these fields uses an opt read, so a missing value becomes "" or
						// 0 instead of ending the parse.
						pastExamInfo.setDifficultyFactor(jsonobj
								.optString("DifficultyFactor"));
						pastExamInfo.setPaperName(jsonobj.optString("PaperName"));
						pastExamInfo
								.setFinishCount(jsonobj.optInt("FinishCount"));
						pastExamInfo.setUnFinishCount(jsonobj
								.optInt("UnFinishCount"));
						pastExamInfo.setPaperId(jsonobj.optInt("PaperId"));
						pastExamInfo.setExamUserCount(jsonobj
								.optInt("ExamUserCount"));
						// IsNew is optional, but when present it must be an int, since getInt
						// throws otherwise.
						if (jsonobj.has("IsNew")) {
							pastExamInfo.setIsNew(jsonobj.getInt("IsNew"));
						}
						pastExamInfoList.add(pastExamInfo);
					}
					// The paper list is put before PageModel is read, so a missing PageModel
					// leaves the list in the map without pageModelInfo.
					returnMap.put("pastExamInfoList", pastExamInfoList);
					PageModelInfo pageModelInfo = new PageModelInfo();
					JSONObject pageModelObject = jsonobject
							.getJSONObject("PageModel");
					pageModelInfo.setCurrentPageIndex(pageModelObject
							.optInt("CurrentPageIndex"));
					pageModelInfo.setPageCount(pageModelObject
							.optInt("PageCount"));
					pageModelInfo.setPageSize(pageModelObject.optInt("PageSize"));
					pageModelInfo.setTotalSum(pageModelObject.optInt("TotalSum"));
					returnMap.put("pageModelInfo", pageModelInfo);
				} else {
					this.error = jsonobject.optString("Msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return returnMap;
		}
	}

	public HashMap<String, Object> parserTwo(String returnData) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		} else {
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			try {
				JSONObject jsonobject = new JSONObject(returnData);
				// The recommended-paper wrapper is checked first. If neither name is present, "S"
				// and the lists are read from the root object itself.
				if (jsonobject.has("GetGwyRecommendPaperNewResult")) {
					jsonobject = jsonobject
							.optJSONObject("GetGwyRecommendPaperNewResult");
				} else if (jsonobject.has("GetGwyPaperResult")) {
					jsonobject = jsonobject.optJSONObject("GetGwyPaperResult");
				}
				if ("1".equals(jsonobject.optString("S"))) {
					JSONArray jsonArray = jsonobject.getJSONArray("EntityList");
					ArrayList<PastExamInfo> pastExamInfoList = new ArrayList<PastExamInfo>();
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						PastExamInfo pastExamInfo = new PastExamInfo();
						// Statistics are read only when present, and any failure there is
						// swallowed so the rest of the paper still parses. AnswerCount may then be
						// set while UserExamPaperCount is not.
						try {
							if (jsonobj.has("PaperStatisticsEntity")) {
								pastExamInfo.setAnswerCount(jsonobj
										.getJSONObject("PaperStatisticsEntity")
										.getInt("AnswerCount"));
								pastExamInfo.setUserExamPaperCount(jsonobj
										.getJSONObject(
												"PaperStatisticsEntity").getInt(
												"UserExamPaperCount"));
							}
						} catch (Exception e) {
						}
						pastExamInfo.setDifficultyFactor(jsonobj
								.optString("DifficultyFactor"));
						pastExamInfo.setAreaId(jsonobj.optInt("AreaId"));
						pastExamInfo.setPaperName(jsonobj
								.optString("PaperName"));
						pastExamInfo.setFinishCount(jsonobj
								.optInt("FinishCount"));
						pastExamInfo.setUnFinishCount(jsonobj
								.optInt("UnFinishCount"));
						pastExamInfo.setPaperId(jsonobj.optInt("PaperId"));
						pastExamInfo.setExamUserCount(jsonobj
								.optInt("ExamUserCount"));
						pastExamInfoList.add(pastExamInfo);
					}
					// Uses the same order as parser: the list goes in before PageModel is
					// required.
					returnMap.put("pastExamInfoList", pastExamInfoList);
					PageModelInfo pageModelInfo = new PageModelInfo();
					JSONObject pageModelObject = jsonobject
							.getJSONObject("PageModel");
					pageModelInfo.setCurrentPageIndex(pageModelObject
							.optInt("CurrentPageIndex"));
					pageModelInfo.setPageCount(pageModelObject
							.optInt("PageCount"));
					pageModelInfo.setPageSize(pageModelObject.optInt("PageSize"));
					pageModelInfo.setTotalSum(pageModelObject.optInt("TotalSum"));
					returnMap.put("pageModelInfo", pageModelInfo);
				} else {
					this.error = jsonobject.optString("Msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return returnMap;
		}
	}
}
