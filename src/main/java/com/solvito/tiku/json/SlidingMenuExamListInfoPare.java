/*
 * Parses the subject list for the side menu and keeps only the subjects to show, each marked as
 * selected. Success is signalled by "MsgCode" being "1" at the top level, not by a wrapped "S"
 * field.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.tiku.config.VersionConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 侧滑菜单考试列表
 */
public class SlidingMenuExamListInfoPare {
	public final String TAG = SlidingMenuExamListInfoPare.class.getSimpleName();

	/**
	 * Holds "Msg" from the last response whose MsgCode was not "1"; it is not cleared by later
	 * calls.
	 */
	private String error;

	public String getError() {
		return error;
	}

	public HashMap<String, Object> parser(String returnData) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		} else {
			// Non-empty input always gets this map back. On a MsgCode failure or a JSONException
			// it comes back without "slidingMenuEaxmList".
			HashMap<String, Object> returnMap = new HashMap<String, Object>();
			try {
				JSONObject jsonobject = new JSONObject(returnData);
				if ("1".equals(jsonobject.optString("MsgCode"))) {
					JSONArray jsonArray = jsonobject
							.getJSONArray("SubjectEntities");
					ArrayList<ExamSubject> slidingMenuEaxmList = new ArrayList<ExamSubject>();
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						ExamSubject slidingmenuEaxmListInfo = new ExamSubject();
						JSONObject jsonobj = jsonArray.getJSONObject(i);
						slidingmenuEaxmListInfo.setExamName(jsonobj
								.getString("SubjectName"));
						slidingmenuEaxmListInfo.setSubjectID(jsonobj
								.getInt("SubjectId"));
						slidingmenuEaxmListInfo.setIsOption(jsonobj.getInt("IsOption"));
						// A subject is kept when IsSelect is 1, and every subject is kept when
						// VersionConfig.getSelectExamState() returns true. Skipped subjects are
						// dropped rather than stored unselected. IsSelect is read first with
						// getInt, so it must be present either way.
						if (jsonobj.getInt("IsSelect") == 1
								|| VersionConfig.getSelectExamState()) {
							slidingmenuEaxmListInfo.setSelect(true);
							slidingMenuEaxmList.add(slidingmenuEaxmListInfo);
						}
					}
					returnMap.put("slidingMenuEaxmList", slidingMenuEaxmList);
					return returnMap;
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
