/*
 * Turns the course-section response JSON into a HashMap holding a List<ClassCourseInfo> under
 * "listClassCourseInfo", a PageModelInfo under "PageModelInfo" and a Boolean under
 * "defaultShowVedio". Empty input, unparseable JSON or a MsgCode other than "1" give null; any
 * failure after that returns the map as filled so far.
 */
package com.solvito.tiku.live.vod;

import android.text.TextUtils;

import com.solvito.tiku.info.PageModelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassCourseLiveParser {
	
	public final String TAG = ClassCourseLiveParser.class.getSimpleName();
	
	private String error;

	public String getError() {
		return error;
	}
	
	/**
	 * 返回的json串解析
	 * @return Json串中的所有内容封装到Bean中再封装到HashMap
	 */
	public HashMap<String, Object> parser(String returnData) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		JSONObject jsonObject;
		HashMap<String, Object> hashMap = null;
		
		try {
			jsonObject = new JSONObject(returnData);
			// optString renders a numeric 1 as "1", so either a number or a string passes this
			// check.
			if (!"1".equals(jsonObject.optString("MsgCode"))) {
				return null;
			}
			hashMap = new HashMap<String, Object>();
		} catch (Exception e) {
			return null;
		}

		// Keys are only put after the whole list and the Pager are read, so a failure there
		// returns an empty map, and a missing Config returns a map with the first two keys but no
		// "defaultShowVedio".
		try {
			String Domain = jsonObject.optString("Domain");
			// optJSONArray gives null when SectionList is missing, which makes the loop throw and
			// yields the empty map.
			JSONArray jsonAray = jsonObject.optJSONArray("SectionList");

			List<ClassCourseInfo> listClassCourseInfo = new ArrayList<ClassCourseInfo>();
			
			for (int i = 0; i < jsonAray.length(); i++) {
				ClassCourseInfo classCourseInfo = new ClassCourseInfo();
				classCourseInfo.setDomain(Domain);
				JSONObject CourseInfoObject = jsonAray.getJSONObject(i);
				classCourseInfo.setBeginDate(CourseInfoObject.optString("BeginDate"));
				classCourseInfo.setCourseName(CourseInfoObject.optString("CourseName"));
				classCourseInfo.setEndDate(CourseInfoObject.optString("EndDate"));
				classCourseInfo.setEvaluationNum(CourseInfoObject.optString("EvaluationNum"));
				// optLong drops fractions: a StarNum of 4.5 is stored as 4.0.
				classCourseInfo.setStarNum(CourseInfoObject.optLong("StarNum"));
				classCourseInfo.setIsLive(CourseInfoObject.optBoolean("IsLive"));
				classCourseInfo.setEvaluationVal(CourseInfoObject.optString("EvaluationVal"));
				classCourseInfo.setJoinPassword(CourseInfoObject.optString("JoinPassword"));
				classCourseInfo.setLectureUrl(CourseInfoObject.optString("LectureUrl"));
				classCourseInfo.setRoomNumber(CourseInfoObject.optString("RoomNumber"));
				classCourseInfo.setSectionId(CourseInfoObject.optString("SectionId"));
				classCourseInfo.setSectionName(CourseInfoObject.optString("SectionName"));
				classCourseInfo.setSectionTime(CourseInfoObject.optString("SectionTime"));
				classCourseInfo.setSectionUrl(CourseInfoObject.optString("SectionUrl"));
				classCourseInfo.setTeacherId(CourseInfoObject.optString("TeacherId"));
				classCourseInfo.setTeacherName(CourseInfoObject.optString("TeacherName"));
				classCourseInfo.setWebcastCourseId(CourseInfoObject.optString("WebcastCourseId"));
				// Read as megabytes; the setter stores bytes.
				classCourseInfo.setVideoSize(CourseInfoObject.optLong("VideoSize"));
				classCourseInfo.setBackRoomNumber(CourseInfoObject.optString("BackRoomNumber"));
				classCourseInfo.setVodPassword(CourseInfoObject.optString("VodPassword"));
				// A missing key reads as 0, so the flag is false unless the entry holds a non-zero
				// number.
				if (CourseInfoObject.optInt("DefauleShowVideo") == 0) {
					classCourseInfo.setDefaultShowVedio(false);
				} else {
					classCourseInfo.setDefaultShowVedio(true);
				}
				
				listClassCourseInfo.add(classCourseInfo);
			}

			// optJSONObject gives null when Pager is missing, so the next line throws and the map
			// comes back empty.
			JSONObject PageModelInfoJson = jsonObject.optJSONObject("Pager");
			PageModelInfo pageModelInfo = new PageModelInfo();
			pageModelInfo.setCurrentPageIndex(PageModelInfoJson.optInt("PageIndex"));
			pageModelInfo.setTotalSum(PageModelInfoJson.optInt("TotalSum"));
			pageModelInfo.setPageCount(PageModelInfoJson.optInt("PageCount"));
			
			hashMap.put("listClassCourseInfo", listClassCourseInfo);
			hashMap.put("PageModelInfo", pageModelInfo);
			
			// 点播是否默认播放视频
			hashMap.put("defaultShowVedio", "true".equals(jsonObject.optJSONObject("Config").getString("VodDefaultShowVideo")));
		
		} catch (Exception e) {
			// 解析出错时返回已解析的部分
		}
		return hashMap;
	}
}
