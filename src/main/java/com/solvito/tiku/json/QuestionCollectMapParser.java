/*
 * Builds a map from each RealQuestionId to its IsFavor value, read from the "DynamicDataResult"
 * object, and never returns null.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取收藏状态集合
 */
public class QuestionCollectMapParser {
	private String TAG = QuestionCollectMapParser.class.getSimpleName();

	private String error;

	/**
	 * 获取错误信息
	 */
	public String getError() {
		return error;
	}

	/**
	 * 解析题目收藏状态，返回题目Id到收藏状态的映射
	 * 
	 * @param returnData
	 */
	public HashMap<Integer, Integer> parser(String returnData) {
		// Empty input, a non-"1" "S" (which also stores "Msg" in error) and any exception all
		// return this map. An empty map can therefore mean no entries or a failure.
		HashMap<Integer, Integer> questionCollectMap = new HashMap<Integer, Integer>();
		if (TextUtils.isEmpty(returnData)) {
			return questionCollectMap;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(returnData);
				jsonObject = jsonObject.optJSONObject("DynamicDataResult");
				if ("1".equals(jsonObject.optString("S"))) {
					JSONArray jsonArray = jsonObject.getJSONArray("List");
					int end = jsonArray.length();
					for(int i = 0 ; i < end ; i++){
						JSONObject jsonObjectList = jsonArray.getJSONObject(i);
						Integer RealQuestionId = jsonObjectList.getInt("RealQuestionId");
						Integer IsFavor  = jsonObjectList.getInt("IsFavor");
						// A repeated RealQuestionId keeps the later IsFavor.
						questionCollectMap.put(RealQuestionId, IsFavor);
					}
				} else {
					this.error = jsonObject.optString("Msg");
				}
			} catch (Exception e) {
				// 解析出错时返回已解析的部分
			}
			// Reached after a non-"1" "S" or any exception, including the NullPointerException
			// raised when "DynamicDataResult" is missing and optJSONObject gives null. Entries put
			// before the error stay in the map.
			return questionCollectMap;
		}
	}

}
