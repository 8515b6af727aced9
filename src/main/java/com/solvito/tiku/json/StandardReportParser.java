/*
 * Builds a TreeElementInfo tree from the chapter reply through the recursive parserLevel, then
 * sums the top-level question counts into a StandardReportInfo. Each parserLevel call handles one
 * level: it links children to their parent, records level and sibling position, and marks the last
 * node of each sibling list. The onlyBought filter applies at every level, so an unbought node is
 * dropped along with its whole subtree.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;
import android.util.Log;

import com.solvito.tiku.info.StandardReportInfo;
import com.solvito.tiku.info.TreeElementInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节树（章节课程、能力评估报告共用）：回复中 "SpecialFirstList" 为顶层考点数组，每个节点的键名同
 * TreeElementInfo 的字段（ExamSiteId、ExamSiteName、ChapterCourseId、VideoId、LectureId、LectureURL、BuyState、
 * IsFree、IsGuide、ChapterSize、SiteLevel、IsUpload、learncount、TotalQuestions、UserTotalQuestions、StartCount），
 * 下级节点放在节点的 "ChildList" 数组里，最多三层。
 */
public class StandardReportParser {
	public final String TAG = StandardReportParser.class.getSimpleName();

	/**
	 * 结果 map："SpecialFirstList" 为顶层节点（已设好 level、position、parent、childList），
	 * "StandardReportInfo" 为顶层题数的汇总。onlyBought 为 true 时只留下已购买（BuyState 1）的节点，
	 * 供选择下载用。输入为空、格式错误或没有 SpecialFirstList 时返回 null。
	 */
	public HashMap<String, Object> parserDownloadCapter(String returnData, boolean onlyBought) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			ArrayList<TreeElementInfo> specialFirstList = parserLevel(jsonObject.getJSONArray("SpecialFirstList"), null, 0, onlyBought);
			StandardReportInfo standardReportInfo = new StandardReportInfo();
			// Only top-level nodes are summed, so children are not counted twice. For example,
			// tops with 50 and 70 questions give TotalQuestions 120, whatever their children hold.
			for (int i = 0; i < specialFirstList.size(); i++) {
				standardReportInfo.TotalQuestions += specialFirstList.get(i).TotalQuestions;
				standardReportInfo.UserTotalQuestions += specialFirstList.get(i).UserTotalQuestions;
			}
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("SpecialFirstList", specialFirstList);
			hashMap.put("StandardReportInfo", standardReportInfo);
			return hashMap;
		} catch (JSONException e) {
			Log.v(TAG, "parserDownloadCapter :: " + e.getMessage());
			return null;
		}
	}

	private ArrayList<TreeElementInfo> parserLevel(JSONArray jsonArray, TreeElementInfo parent, int level, boolean onlyBought) throws JSONException {
		ArrayList<TreeElementInfo> list = new ArrayList<TreeElementInfo>();
		// A null array, as for a node without ChildList, gives an empty list.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject jsonItem = jsonArray.getJSONObject(i);
			// With the filter on, a node whose BuyState is 0 or -1 is skipped before any field is
			// read, so its children are never parsed.
			if (onlyBought && jsonItem.optInt("BuyState") != 1) {
				continue;
			}
			TreeElementInfo element = new TreeElementInfo();
			element.setExamSiteId(jsonItem.optInt("ExamSiteId"));
			element.setExamSiteName(jsonItem.optString("ExamSiteName"));
			element.setChapterCourseId(jsonItem.optInt("ChapterCourseId"));
			element.setVideoId(jsonItem.optString("VideoId"));
			element.setLectureId(jsonItem.optInt("LectureId"));
			element.setLectureURL(jsonItem.optString("LectureURL"));
			element.setBuyState(jsonItem.optInt("BuyState"));
			element.setIsFree(jsonItem.optInt("IsFree"));
			element.setIsGuide(jsonItem.optInt("IsGuide"));
			// optDouble with a default of 0 turns a missing size into 0, and the value is then
			// narrowed to float.
			element.setChapterSize((float) jsonItem.optDouble("ChapterSize", 0));
			element.setIsUpload(jsonItem.optInt("IsUpload"));
			element.setLearncount(jsonItem.optString("learncount"));
			element.setTotalQuestions(jsonItem.optInt("TotalQuestions"));
			element.setUserTotalQuestions(jsonItem.optInt("UserTotalQuestions"));
			element.setStartCount(jsonItem.optInt("StartCount"));
			// The server's SiteLevel is used when present; otherwise it falls back to level + 1,
			// for example 1 for a top node.
			element.setSiteLevel(jsonItem.optInt("SiteLevel", level + 1));
			element.setLevel(level);
			// Taken from list.size() before the add, so positions count only kept nodes. If the
			// filter drops the second of three, the third gets position 1.
			element.setPosition(list.size());
			element.setExpanded(false);
			element.setParent(parent);
			// Children are read only at levels 0 and 1, so a ChildList on a level-2 node is
			// ignored and the tree is at most three deep.
			if (level < 2) {
				ArrayList<TreeElementInfo> childList = parserLevel(jsonItem.optJSONArray("ChildList"), element, level + 1, onlyBought);
				// An empty child result leaves childList null instead of setting an empty list.
				if (childList.size() > 0) {
					element.setChildList(childList);
				}
			}
			// isHasChild therefore mirrors whether childList is non-null.
			element.setHasChild(element.getChildList() != null);
			list.add(element);
		}
		// Marked after filtering, so the flag goes to the last kept node, not the last one in the
		// JSON.
		if (list.size() > 0) {
			list.get(list.size() - 1).setLastSibling(true);
		}
		return list;
	}
}
