/*
 * Uploads saved offline playback positions to the server and removes each one the server accepts.
 * dataSave reads the current user's rows from DataOfflinePlayer, then submits one task per row
 * through Utils.executeTask, so the uploads run separately and in no set order. A row stays stored
 * when the post throws or the reply's S field is not 1, and it is sent again on a later call.
 */
package com.solvito.tiku.chapter.util;

import android.util.Log;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VideoDateSave {

	public static void dataSave(){
		
			List<OfflinePlayerInfo> dataOfflinePlayerList = DataOfflinePlayer.getAllDataOfflinePlayer();
			// A null list (read failure) and an empty one both reach the log branch, and nothing
			// is sent.
			if(dataOfflinePlayerList!=null&&dataOfflinePlayerList.size()!=0){
				Log.v("DataOfflinePlayer","dataOfflinePlayerList.size() = "+dataOfflinePlayerList.size());
				for(int i = 0 ; i< dataOfflinePlayerList.size(); i++){
					// Final so the anonymous task can capture this row.
					final OfflinePlayerInfo offlinePlayerInfo = dataOfflinePlayerList.get(i);
					Utils.executeTask(new Runnable() {
						
						@Override
						public void run() {
					// Builds the form as a list of key/value maps, one per field: the site id, the
					// chapter course id, the stored currentPosition sent as LearnDurationLen, and
					// a fixed HistoryType of 1.
					List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();

					HashMap<String, String>  ChapterCourseSiteIdMap = new HashMap<String, String>();
					ChapterCourseSiteIdMap.put("key", "ChapterCourseSiteId");
					ChapterCourseSiteIdMap.put("value", offlinePlayerInfo.getSiteId()+"");
					
					HashMap<String, String>  ChapterCourseIdMap = new HashMap<String, String>();
					ChapterCourseIdMap.put("key", "ChapterCourseId");
					ChapterCourseIdMap.put("value", offlinePlayerInfo.getChapterCourseId()+"");
					
					HashMap<String, String>  LearnDurationLenMap = new HashMap<String, String>();
					LearnDurationLenMap.put("key", "LearnDurationLen");
					LearnDurationLenMap.put("value", offlinePlayerInfo.getCurrentPosition()+"");
					
					HashMap<String, String>  HistoryTypeMap = new HashMap<String, String>();
					HistoryTypeMap.put("key", "HistoryType");
					HistoryTypeMap.put("value", "1");
					
					maPlist.add(ChapterCourseSiteIdMap);
					maPlist.add(ChapterCourseIdMap);
					maPlist.add(LearnDurationLenMap);
					maPlist.add(HistoryTypeMap);
					
					Log.v("DataOfflinePlayer", "ChapterCourseSiteId :: "+offlinePlayerInfo.getSiteId()+",ChapterCourseId:: "+offlinePlayerInfo.getChapterCourseId()+",LearnDurationLen:: "+offlinePlayerInfo.getCurrentPosition());
					try {
						String result = HttpUtil.post(
								ExamApplication.getInstance().getString(R.string.url_chapterCourse_saveUserCourseHistory), 
								maPlist);
						JSONObject json = new JSONObject(result);
						// optInt gives 0 when S is absent or not a number, so such a reply keeps
						// the row.
						int s = json.optInt("S");
						if(s == 1){
							 // Removes the stored row for this site and subject so it is not
							 // uploaded again.
							 DataOfflinePlayer.delOfflineData(offlinePlayerInfo);
						}
						Log.v("SavePlayProgress","result::"+result);
					} catch (Exception e) {
						e.printStackTrace();
						Log.v("SavePlayProgress","Exception ::"+e.toString());
					}
						}
					});
				}
			}else{
				Log.v("DataOfflinePlayer","dataOfflinePlayerList-- null");
			}
}}
