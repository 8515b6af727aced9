/*
 * Parses a question search response from "GetSearchResult" into a map holding the total count, the
 * total page count and a list of SearchSubjectInfo. parser returns null for empty input and for a
 * non-"1" "S", which also stores "Msg" in error. It also returns null for any exception before the
 * map exists, while a later exception returns the partly filled map.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.SearchSubjectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜素相关试题信息解析
 */
public class SearchSubjectInfoParser {
	private String TAG = SearchSubjectInfoParser.class.getSimpleName();

	private String error;

	/**
	 * 获取错误时返回信息
	 */
	public String getError() {
		return error;
	}

	/**
	 * 解析Json获取里面的数据，解析中途出错时返回已解析的部分
	 * 
	 * @param returnData
	 */
	public HashMap<String, Object> parser(String returnData) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		} else {
			JSONObject jsonObject =null ;
			// Stays null until "S" is "1", so the catch returns null for any failure up to that
			// point.
			HashMap<String, Object> returnMap = null;
			try {
				jsonObject = new JSONObject(returnData);
				// optJSONObject gives null for a missing wrapper. The NullPointerException on the
				// next line is caught below and returns null.
				jsonObject = jsonObject.optJSONObject("GetSearchResult");
				if ("1".equals(jsonObject.optString("S"))) {
					returnMap = new HashMap<String, Object>();
					// The two totals go in first, so a failure in the list loop leaves a map with
					// TotalCount and TotalPageCount but no SearchInfoList.
					returnMap.put("TotalCount",
							jsonObject.getInt("TotalCount"));
					returnMap.put("TotalPageCount",
							jsonObject.getInt("TotalPageCount"));
					JSONArray jsonArray = jsonObject
							.getJSONArray("SearchQuestionEntityList");
					List<SearchSubjectInfo> searchInfoList = new ArrayList<SearchSubjectInfo>();
					int end = jsonArray.length();
					for (int i = 0; i < end; i++) {
						JSONObject objectSearchQuestion = jsonArray
								.getJSONObject(i);
						SearchSubjectInfo searchSubjectInfo = new SearchSubjectInfo();
						// Every field is required through getInt or getString, so one incomplete
						// entry discards the whole list.
						searchSubjectInfo
								.setBasicQuestionId(objectSearchQuestion
										.getInt("BasicQuestionId"));
						searchSubjectInfo
								.setQuestionContent(objectSearchQuestion
										.getString("QuestionContent"));
						searchSubjectInfo.setOrderNumber(objectSearchQuestion
								.getInt("OrderNumber"));
						searchSubjectInfo.setPaperId(objectSearchQuestion
								.getInt("PaperId"));
						searchSubjectInfo.setPaperName(objectSearchQuestion
								.getString("PaperName"));
						searchSubjectInfo.setQuestionId(objectSearchQuestion
								.getInt("QuestionId"));
						searchSubjectInfo.setQuestionTitle(objectSearchQuestion
								.getString("QuestionTitle"));
						searchSubjectInfo
								.setQuestionTypeId(objectSearchQuestion
										.getInt("QuestionTypeId"));
						searchSubjectInfo.setExamSiteId(objectSearchQuestion
								.getInt("ExamSiteId"));
						searchInfoList.add(searchSubjectInfo);
					}
					returnMap.put("SearchInfoList", searchInfoList);
					return returnMap;
				} else {
					this.error = jsonObject.optString("Msg");
					return null;
				}
			} catch (Exception e) {
				// Catches every exception, not only JSONException, and returns the map as it
				// stands.
				return returnMap;
			} 
		}
	}
}
