/*
 * Reads a paged paper-list reply and collects each paper's id, paired with the reply's single
 * SubjectId, into a list stored under the key "listPaperId". Empty input yields null, while a
 * non-success status or any parse failure yields an empty map, so callers must check for both.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.PaperDownloadIdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperIdDownloadParser {

	private String error;
	public final String TAG =  PaperIdDownloadParser.class.getSimpleName();
	

	public String getError() {
		return error;
	}

	public HashMap<String, Object> parser(String returnData) {

		HashMap<String, Object> hashMap = null;
		
		if (TextUtils.isEmpty(returnData)) {
			return hashMap;
		}
		
		hashMap = new HashMap<String, Object>();
		
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			
			//解析第一层
			jsonObject = jsonObject.optJSONObject("GetPapersByPageSizeResult");
			
			// If GetPapersByPageSizeResult is missing, jsonObject is null here and the resulting
			// exception returns the empty map.
			if ("1".equals(jsonObject.optString("S"))){
				
				//第二层List--获取List下的的N多id
				int SubjectId = jsonObject.optInt("SubjectId");
				JSONArray jsonArrayList = jsonObject.getJSONArray("EntityList");
				
				List<PaperDownloadIdInfo> listPaperId = new ArrayList<PaperDownloadIdInfo>();
				
				//某个科目下面的N多id
				for (int i = 0; i < jsonArrayList.length(); i++) {
					PaperDownloadIdInfo paperDownloadIdInfo =new PaperDownloadIdInfo();
					// A missing PaperId becomes 0 through optInt, and every entry gets the same
					// SubjectId.
					paperDownloadIdInfo.setPaperId(jsonArrayList.getJSONObject(i).optInt("PaperId"));
					paperDownloadIdInfo.setSubjectId(SubjectId);
					listPaperId.add(paperDownloadIdInfo);
				}
				
				hashMap.put("listPaperId", listPaperId);
				
				
			}else {
				return hashMap;
			}
			
		} catch (Exception e) {
			return hashMap;
		} 
		return hashMap;
	}

}
