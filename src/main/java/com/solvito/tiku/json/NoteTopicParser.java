/*
 * Unwraps the reply from its resultKey object, checks the S status, and builds a
 * NoteTreeElementInfo tree through the recursive parserList, which ErrorTextBookParser also
 * reuses. Each level repeats the listKey array, so depth is limited only by the data. A
 * JSONException anywhere, such as a missing resultKey object, yields null rather than a partial
 * tree.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;
import android.util.Log;

import com.solvito.tiku.info.NoteTreeElementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 真题错题 / 真题笔记：{"<resultKey>":{"S":"1","<listKey>":[节点]}}。
 * 节点为 {"ExamSiteId","ExamSiteName","QuestionCount","BuyState","<listKey>":[下级节点]}，下级可省略。
 * 结果 map 的 "SpecialFirstList" 为顶层节点列表；输入为空、格式错误或 S 不为 "1" 时返回 null。
 */
public class NoteTopicParser {
	public final String TAG = NoteTopicParser.class.getSimpleName();

	private String resultKey;
	private String listKey;

	public NoteTopicParser(String resultKey, String listKey) {
		this.resultKey = resultKey;
		this.listKey = listKey;
	}

	public HashMap<String, Object> parser(String returnData) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		try {
			// getJSONObject throws when resultKey is absent or not an object, which ends in the
			// null return below.
			JSONObject jsonObject = new JSONObject(returnData).getJSONObject(resultKey);
			// Compared as text; a numeric 1 also passes, because optString turns it into "1".
			if (!"1".equals(jsonObject.optString("S"))) {
				Log.v(TAG, "S = " + jsonObject.optString("S") + " " + jsonObject.optString("Msg"));
				return null;
			}
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("SpecialFirstList", parserList(jsonObject.optJSONArray(listKey), listKey, null, 0));
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读一层节点及其下级（下级放在节点自己的 listKey 数组里）。
	 */
	static List<NoteTreeElementInfo> parserList(JSONArray jsonArray, String listKey, NoteTreeElementInfo parent, int level) throws JSONException {
		List<NoteTreeElementInfo> list = new ArrayList<NoteTreeElementInfo>();
		// A null array counts as empty, so a leaf with no child key gets an empty childList, never
		// null.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject jsonItem = jsonArray.getJSONObject(i);
			NoteTreeElementInfo element = new NoteTreeElementInfo();
			element.ExamSiteId = jsonItem.optInt("ExamSiteId");
			element.ExamSiteName = jsonItem.optString("ExamSiteName");
			element.QuestionCount = jsonItem.optInt("QuestionCount");
			element.BuyState = jsonItem.optInt("BuyState");
			// SiteLevel is always one more than level: a top node has 0 and 1, and its child has 1
			// and 2.
			element.SiteLevel = level + 1;
			element.level = level;
			element.parent = parent;
			// The recursion fills the children before this node is added, and passes the node
			// itself as their parent.
			element.childList = parserList(jsonItem.optJSONArray(listKey), listKey, element, level + 1);
			// True only when at least one child was parsed; an empty child array counts as no
			// children.
			element.isHasChild = element.childList.size() > 0;
			list.add(element);
		}
		return list;
	}
}
