/*
 * Parses one JSON reply with org.json into a map under fixed keys, after checking its code and
 * subject. Each MenuList item becomes a SlidingMenuContentInfo holding its name and type.
 */
package com.solvito.newer.tiku.tools;

import android.text.TextUtils;
import android.util.Log;

import com.solvito.tiku.info.SlidingMenuContentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个科目首页的学习功能：{"MsgCode":1,"SubjectId":11,"Chapter":true,"Live":true,"LiveVod":false,
 * "MenuList":[{"Name":"真题模考","Type":0}]}。
 * 结果 map："slidingMenuEaxmList" 为功能列表；"chapter"、"live"、"livevod" 只在回复带有对应开关时放入。
 * 输入为空、格式错误、MsgCode 不为 1 或回复不是这个科目的（缓存的旧内容）时返回 null。
 */
public class TestSubjectParser {
	/**
	 * Tag for the log line written when a reply is rejected.
	 */
	public final String TAG = TestSubjectParser.class.getSimpleName();

	public HashMap<String, Object> parser(String returnData, int subjectId) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			// optInt returns 0 for a missing key, so a reply without MsgCode is rejected. A reply
			// without SubjectId matches only subjectId 0.
			if (jsonObject.optInt("MsgCode") != 1 || jsonObject.optInt("SubjectId") != subjectId) {
				Log.v(TAG, "MsgCode = " + jsonObject.optString("MsgCode") + " SubjectId = " + jsonObject.optString("SubjectId"));
				return null;
			}
			List<SlidingMenuContentInfo> list = new ArrayList<SlidingMenuContentInfo>();
			// getJSONArray throws when MenuList is missing or is not an array, so the catch
			// returns null. An empty array gives an empty list.
			JSONArray jsonArray = jsonObject.getJSONArray("MenuList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				SlidingMenuContentInfo info = new SlidingMenuContentInfo();
				// A missing Name reads as "" and a missing Type reads as 0.
				info.setName(jsonItem.optString("Name"));
				info.setType(jsonItem.optInt("Type"));
				list.add(info);
			}
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("slidingMenuEaxmList", list);
			if (jsonObject.has("Chapter")) {
				// getBoolean also accepts the strings "true" and "false". Any other value throws,
				// and the whole reply then yields null.
				hashMap.put("chapter", jsonObject.getBoolean("Chapter"));
			}
			if (jsonObject.has("Live")) {
				hashMap.put("live", jsonObject.getBoolean("Live"));
			}
			if (jsonObject.has("LiveVod")) {
				hashMap.put("livevod", jsonObject.getBoolean("LiveVod"));
			}
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
