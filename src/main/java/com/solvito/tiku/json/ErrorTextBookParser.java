/*
 * Reads a reply with a top-level MsgCode and hands the node tree to NoteTopicParser.parserList,
 * starting at level 0 with no parent.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教材 / 模考的错题与笔记：{"MsgCode":1,"<listKey>":[节点]}，节点与 NoteTopicParser 相同。
 * 结果 map 的 "ErrorTextBook" 为顶层节点列表；输入为空、格式错误或 MsgCode 不为 1 时返回 null。
 */
public class ErrorTextBookParser {
	public final String TAG = ErrorTextBookParser.class.getSimpleName();

	/**
	 * One key names both the top-level array and each node's child array.
	 */
	private String listKey;

	public ErrorTextBookParser(String listKey) {
		this.listKey = listKey;
	}

	public HashMap<String, Object> parse(String returnData) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			if (jsonObject.optInt("MsgCode") != 1) {
				Log.v(TAG, "MsgCode = " + jsonObject.optString("MsgCode") + " " + jsonObject.optString("Msg"));
				return null;
			}
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// optJSONArray gives null for a missing key, and parserList treats null as empty. A
			// success reply without the list therefore yields an empty list, not null.
			hashMap.put("ErrorTextBook", NoteTopicParser.parserList(jsonObject.optJSONArray(listKey), listKey, null, 0));
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
