/*
 * Parses the JSON reply into a list of LiveVodBean and a PageModelInfo, and for each section
 * checks the database through queryByNumber, inserting a LiveVod row with empty status and path
 * when none exists yet. The database writes happen during parsing, so a reply that fails partway
 * still leaves rows inserted for the sections already read, even though null is returned.
 */
package com.solvito.tiku.live.vod;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.LiveVodBean;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可下载回放列表（url_Webcast_offline）。每一节都在下载表里登记一行（已有的保留原状态），
 * 这样列表与下载服务都能按回放编号或下载编号查到它。
 * 结果 map："listClassCourseInfo" 为 LiveVodBean 列表，"PageModelInfo" 为分页；
 * 输入为空、格式错误或 MsgCode 不为 1 时返回 null。
 */
public class LiveVedioLoadParser {
	public final String TAG = LiveVedioLoadParser.class.getSimpleName();

	private DatabaseUtil baseUtil;

	public LiveVedioLoadParser(DatabaseUtil baseUtil, Context context) {
		this.baseUtil = baseUtil;
	}

	public HashMap<String, Object> parser(String returnData) {
		if (TextUtils.isEmpty(returnData)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			// MsgCode is compared as a string, so both the number 1 and the string "1" pass.
			if (!"1".equals(jsonObject.optString("MsgCode"))) {
				Log.v(TAG, "MsgCode = " + jsonObject.optString("MsgCode"));
				return null;
			}
			String domain = jsonObject.optString("Domain");
			// getJSONArray and getJSONObject throw when SectionList or Pager is missing, which
			// ends in the catch with a null result; optString fields fall back to empty strings.
			JSONArray jsonArray = jsonObject.getJSONArray("SectionList");
			List<LiveVodBean> list = new ArrayList<LiveVodBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
				// VideoSize is taken as megabytes and turned into bytes: 5 becomes 5 × 1024 × 1024
				// = 5242880, and a missing value gives 0.
				long size = jsonItem.optLong("VideoSize") * 1024 * 1024;
				LiveVodBean liveVodBean = new LiveVodBean();
				liveVodBean.sectionname = jsonItem.optString("SectionName");
				liveVodBean.vediosize = Utils.blockSizeFormat(size);
				liveVodBean.number = jsonItem.optString("BackRoomNumber");
				liveVodBean.vodId = jsonItem.optString("VodId");
				liveVodBean.domain = domain;
				liveVodBean.joinpwd = jsonItem.optString("VodPassword");
				list.add(liveVodBean);
				// The lookup is by playback number; an existing row is not updated, so its status,
				// path and size stay as stored.
				if (baseUtil.queryByNumber(liveVodBean.number) == null) {
					LiveVod liveVod = new LiveVod();
					liveVod.number = liveVodBean.number;
					liveVod.vodid = liveVodBean.vodId;
					liveVod.parentId = jsonItem.optString("WebcastCourseId");
					liveVod.parentName = jsonItem.optString("CourseName");
					liveVod.status = "";
					liveVod.localPath = "";
					liveVod.size = String.valueOf(size);
					baseUtil.Insert(liveVod);
				}
			}
			JSONObject pagerObject = jsonObject.getJSONObject("Pager");
			PageModelInfo pageModelInfo = new PageModelInfo();
			pageModelInfo.setCurrentPageIndex(pagerObject.optInt("PageIndex"));
			pageModelInfo.setPageCount(pagerObject.optInt("PageCount"));
			pageModelInfo.setTotalSum(pagerObject.optInt("TotalSum"));
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("listClassCourseInfo", list);
			hashMap.put("PageModelInfo", pageModelInfo);
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
