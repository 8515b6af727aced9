/*
 * Turns a JSON exam-paper response into one HashMap<String, Object> that holds the paper, a single
 * big-question group, its sub-questions and per-question side data under string keys. parser
 * unwraps the payload, checks the status field S, fills PaperInfo, and sends the flat question
 * array and each context group's question array through setXiaoTiList. That method appends to one
 * shared sub-question list and writes answers, statistics, remarks, key-values and exam sites into
 * the same map. Several keys are built from an object's toString(), so a reader needs the same
 * instance to find them. Any exception discards the whole result and yields null.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.ContextQuestionsInfo;
import com.solvito.tiku.info.PaperDaTiInfo;
import com.solvito.tiku.info.PaperExamSitesInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.info.PaperQuestionsAnswerInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.PapersAnalysisStatisticInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.tiku.info.PapersAnalysisUserRemark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperSiteInfoParser {
	private String TAG = PaperSiteInfoParser.class.getSimpleName();
	/**
	 * Holds the server's Msg text only when S is not "1"; successful calls and calls that end in
	 * an exception leave it as it was, so read it right after a parse that returned a map without
	 * paper data.
	 */
	private String error;
	public String getError() {
		return error;
	}
	/**
	 * Returns null for empty input or any exception. parserMark names the wrapper key used when
	 * the top level has no MsgCode. On success the map carries "paperInfo", "QuestionCollectMap",
	 * context groups under "context_questions"+ContextId, and, if the user has a saved attempt,
	 * "LastQuestionNumber", "UserExamPaperId" and one entry per answered QuestionId.
	 */
	public HashMap<String, Object> parser(String returnData,String parserMark) {
		HashMap<String, Object> paperHashMap = null;
		// Empty or null input returns null without touching error.
		if(TextUtils.isEmpty(returnData)){
			
		}else {
			try {
				paperHashMap = new HashMap<String, Object>();
				// Maps RealQuestionId to IsFavor. It is put into the result before parsing, so it
				// is present even when S is not "1"; setXiaoTiList fills it, and a later question
				// with the same RealQuestionId overwrites the earlier flag.
				HashMap<Integer , Integer> questioncollectmap = new HashMap<Integer, Integer>();
				paperHashMap.put("QuestionCollectMap", questioncollectmap);
				JSONObject jsonobject = new JSONObject(returnData);
				// isNull is true both for a missing MsgCode and a JSON null; then the real payload
				// sits under parserMark. If that key is absent optJSONObject gives null and the
				// next line throws, which the catch turns into a null result.
				if (jsonobject.isNull("MsgCode")) {
					jsonobject = jsonobject.optJSONObject(parserMark);
				}
				// Compared as a string, so a numeric 1 also passes because optString converts
				// numbers to text.
				if ("1".equals(jsonobject.optString("S"))) {
					PaperInfo paperInfo = new PaperInfo();
					//解析paperinfo信息
					if (!jsonobject.getString("PaperEntity").equals("null")) {
						JSONObject paperObject = jsonobject.optJSONObject("PaperEntity");
						paperInfo.setPaperId(paperObject.optInt("PaperId"));
						paperInfo.setPaperName(paperObject.optString("PaperName"));
						paperInfo.setScore(paperObject.optInt("Score"));
						paperInfo.setExamDuration(paperObject.optInt("ExamDuration"));
						paperInfo.setAreaId(paperObject.optInt("AreaId"));
						paperInfo.setIsRecommend(paperObject.optInt("IsRecommend"));
						paperInfo.setDifficultyFactor(paperObject.optString("DifficultyFactor"));
						paperInfo.setExamUserCount(paperObject.optInt("ExamUserCount"));
						paperInfo.setAverage(paperObject.optInt("Average"));
						paperInfo.setIsGenerate(paperObject.optInt("IsGenerate"));
						paperInfo.setQuestionsCount(paperObject.optInt("QuestionsCount"));
						paperInfo.setFinishCount(paperObject.optInt("FinishCount"));
						paperInfo.setUnFinishCount(paperObject.optInt("UnFinishCount"));
					}

					//解析大题信息
					List<PaperDaTiInfo> paperDaTiInfoList = new ArrayList<PaperDaTiInfo>();
					// Only one group is made, and every sub-question from both arrays below is
					// filed under it.
					PaperDaTiInfo paperDaTiInfo = new PaperDaTiInfo();
					paperDaTiInfo.setPaperId(paperInfo.getPaperId());
					paperDaTiInfoList.add(paperDaTiInfo);
					
					//解析小题的相关数据
					List<PaperXiaoTiInfo> paperXiaoTiList = new ArrayList<PaperXiaoTiInfo>();
					if (!jsonobject.getString("SiteQuestionsEntityList").equals("null")) {
						JSONArray siteQuestionsArray = jsonobject.getJSONArray("SiteQuestionsEntityList");
						// Flat questions are parsed first, so they lead paperXiaoTiList ahead of
						// the context groups' children.
						setXiaoTiList(paperHashMap, questioncollectmap, paperDaTiInfo, siteQuestionsArray,paperXiaoTiList);
					}

					
					//解析负责题型的数据
					if (!jsonobject.getString("SiteContextQuestionsEntityList").equals("null")) {
						JSONArray jsonarray = jsonobject.getJSONArray("SiteContextQuestionsEntityList");
						int k = 0;
						// Each context group stores its shared passage and images under its own
						// key, then appends its child questions to the same list, so list order is
						// flat questions, then each group's children in array order.
						while (jsonarray != null && k < jsonarray.length()) {
							JSONObject jsonarray_con_question = jsonarray.getJSONObject(k);
							//知晓问题的相关信息
							ContextQuestionsInfo contextQuestionsInfo = new ContextQuestionsInfo();
							contextQuestionsInfo.setContextId(jsonarray_con_question.optInt("ContextId"));
							contextQuestionsInfo.setFormatContent(jsonarray_con_question.optString("FormatContent"));
							//解析知晓问题的iamges
							JSONArray jsonArray_formatImages = jsonarray_con_question.getJSONArray("FormatImages");
							List<String> formatImagesList = new ArrayList<String>();
							for (int i = 0; i < jsonArray_formatImages.length(); i++) {
								formatImagesList.add(jsonArray_formatImages.getString(i));
							}
							contextQuestionsInfo.setFormatImages(formatImagesList);
							//存储知晓问题题到map中
							paperHashMap.put("context_questions"	+ contextQuestionsInfo.getContextId(),contextQuestionsInfo);
							//解析小题的相关内容
							JSONArray jSONArray_contextQuestion_Chichlid = jsonarray_con_question.getJSONArray("QuestionsEntityList");
							setXiaoTiList(paperHashMap, questioncollectmap, paperDaTiInfo, jSONArray_contextQuestion_Chichlid,paperXiaoTiList);
							k++;
						}						
					}
					// Replaces the server's QuestionsCount with the number of sub-questions
					// actually parsed, e.g. 5 flat questions plus 2 groups of 3 gives 11.
					paperInfo.setQuestionsCount(paperXiaoTiList.size());
					// The sub-question list is keyed by the group object's toString(), and the
					// group list by paperInfo.toString(); look-ups need those same instances,
					// reached through "paperInfo".
					paperHashMap.put(paperDaTiInfo.toString(), paperXiaoTiList);
					paperHashMap.put("paperInfo",paperInfo);
					paperHashMap.put(paperInfo.toString(),paperDaTiInfoList);
					if (!jsonobject.getString("UserExamPaperEntity").equals("null")) {
						JSONObject userPaperAnswer = jsonobject.optJSONObject("UserExamPaperEntity");
						paperHashMap.put("LastQuestionNumber", userPaperAnswer.optInt("LastQuestionNumber"));
						// UserExamPaperId uses getInt, so it is required once UserExamPaperEntity
						// is present, while LastQuestionNumber falls back to 0.
						paperHashMap.put("UserExamPaperId", userPaperAnswer.getInt("UserExamPaperId"));
						JSONArray answerList = userPaperAnswer.getJSONArray("TkUserAnswerEntityList");
						for (int j = 0; j < answerList.length(); j++) {
							JSONObject itemObject = answerList.getJSONObject(j);
							// Each saved answer is keyed by its QuestionId text and stored as the
							// raw JSON value as sent, sharing the map's key space with the fixed
							// names.
							paperHashMap.put(itemObject.getString("QuestionId"), itemObject.get("UserAnswer"));
						}
					}
					
				}else {
					// On a failed status the returned map is not null but holds only the empty
					// QuestionCollectMap.
					error = jsonobject.optString("Msg");
				}
			} catch (Exception e) {
				// Any failure, including a missing required field deep in setXiaoTiList, drops all
				// partial results.
				paperHashMap = null;
				e.printStackTrace();
			}
			
		}
		return paperHashMap;
	}
	/**
	 * Parses one array of question objects, appending each to paperXiaoTiList and writing its side
	 * records into paperHashMap. It serves both the flat questions and each context group; a
	 * JSONException from any required field aborts the call and propagates to parser.
	 */
	private void setXiaoTiList(	HashMap<String, Object> paperHashMap,HashMap<Integer, Integer> questioncollectmap, PaperDaTiInfo paperDaTiInfo,JSONArray jSONArray_contextQuestion_Chichlid, List<PaperXiaoTiInfo> paperXiaoTiList) throws JSONException {
		int i = 0;
		while (jSONArray_contextQuestion_Chichlid != null && i < jSONArray_contextQuestion_Chichlid.length()) {
			JSONObject jSONObject_contextQuestion_Chichlid = jSONArray_contextQuestion_Chichlid.getJSONObject(i);
			PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
			paperXiaoTiInfo.setAnswerCount(jSONObject_contextQuestion_Chichlid.optInt("AnswerCount"));
			paperXiaoTiInfo.setAnswerErrorCount(jSONObject_contextQuestion_Chichlid.optInt("AnswerErrorCount"));
			paperXiaoTiInfo.setContextQuestionId(jSONObject_contextQuestion_Chichlid.optInt("ContextQuestionId"));
			//获取音频多相关信息
			paperXiaoTiInfo.setAudioEnd(jSONObject_contextQuestion_Chichlid.optString("AudioEnd"));
			paperXiaoTiInfo.setAudioStart(jSONObject_contextQuestion_Chichlid.optString("AudioStart"));
			paperXiaoTiInfo.setAudioUrl(jSONObject_contextQuestion_Chichlid.optString("AudioUrl"));
			paperXiaoTiInfo.setIsAudio(jSONObject_contextQuestion_Chichlid.optInt("IsAudio"));
			
			paperXiaoTiInfo.setDifficultyFactor(jSONObject_contextQuestion_Chichlid.optString("DifficultyFactor"));
			paperXiaoTiInfo.setErrorScore(jSONObject_contextQuestion_Chichlid.optString("ErrorScore"));
			//存储formatContent
			paperXiaoTiInfo.setFormatContent(jSONObject_contextQuestion_Chichlid.optString("FormatContent"));
			List<String> listfm = new ArrayList<String>();
			JSONArray jSONArray_Images = jSONObject_contextQuestion_Chichlid.getJSONArray("FormatImages");
			for (int j = 0; j < jSONArray_Images.length(); j++) {
				listfm.add(jSONArray_Images.getString(j));
			}
			//存储formatImage
			paperXiaoTiInfo.setFormatImages(listfm);
			paperXiaoTiInfo.setIsFavor(jSONObject_contextQuestion_Chichlid.optInt("IsFavor"));
			paperXiaoTiInfo.setIsRandom(jSONObject_contextQuestion_Chichlid.optInt("IsRandom"));
			paperXiaoTiInfo.setIsRemark(jSONObject_contextQuestion_Chichlid.optInt("IsRemark"));
			// Position within this array, starting at 1, so numbering restarts per call: three
			// flat questions get 1 to 3 and the first context group's two children get 1 and 2
			// again. The server's RealOrderNumber is kept separately.
			paperXiaoTiInfo.setOrderNumber(i + 1);
			paperXiaoTiInfo.setPaperId(jSONObject_contextQuestion_Chichlid.optInt("PaperId"));
			paperXiaoTiInfo.setQuestionId(jSONObject_contextQuestion_Chichlid.optInt("QuestionId"));
			paperXiaoTiInfo.setQuestionScore(jSONObject_contextQuestion_Chichlid.optString("QuestionScore"));
			paperXiaoTiInfo.setQuestionTypeId(jSONObject_contextQuestion_Chichlid.optInt("QuestionTypeId"));
			paperXiaoTiInfo.setRealOrderNumber(jSONObject_contextQuestion_Chichlid.optInt("RealOrderNumber"));
			paperXiaoTiInfo.setRealPaperId(jSONObject_contextQuestion_Chichlid.optInt("RealPaperId"));
			paperXiaoTiInfo.setRealPaperName(jSONObject_contextQuestion_Chichlid.optString("RealPaperName"));
			paperXiaoTiInfo.setRealQuestionId(jSONObject_contextQuestion_Chichlid.optInt("RealQuestionId"));
			//小提的title由大提决定
			paperXiaoTiInfo.setQuestionTitle(paperDaTiInfo.getQuestionTitle());
			paperXiaoTiInfo.setShortTitle(paperDaTiInfo.getQuestionTitle());
			//存储收藏的信息到map中
			questioncollectmap.put(paperXiaoTiInfo.getRealQuestionId(),paperXiaoTiInfo.getIsFavor());

			//答案统计信息
			PapersAnalysisStatisticInfo papersAnalysisStatisticInfo = new PapersAnalysisStatisticInfo();
			if(!jSONObject_contextQuestion_Chichlid.getString("QuestionStatisticsEntity").equals("null")) {
				JSONObject analysisStatistic = jSONObject_contextQuestion_Chichlid.getJSONObject("QuestionStatisticsEntity");
				papersAnalysisStatisticInfo.setErrorItem(analysisStatistic.optString("ErrorItem"));
				papersAnalysisStatisticInfo.setQuestionId(analysisStatistic.optInt("QuestionId"));
				papersAnalysisStatisticInfo.setQuestionStatisticId(analysisStatistic.optInt("QuestionStatisticId"));
				papersAnalysisStatisticInfo.setRightCount(analysisStatistic.optInt("RightCount"));
				papersAnalysisStatisticInfo.setTotalCount(analysisStatistic.optInt("TotalCount"));
				papersAnalysisStatisticInfo.setWrongCount(analysisStatistic.optInt("WrongCount"));						
			}
			// Counts and QuestionId always come from the question itself, overriding what
			// QuestionStatisticsEntity gave, and the record is stored even when that entity is
			// null.
			papersAnalysisStatisticInfo.setAnswerCount(paperXiaoTiInfo.getAnswerCount());
			papersAnalysisStatisticInfo.setAnswerErrorCount(paperXiaoTiInfo.getAnswerErrorCount());
			papersAnalysisStatisticInfo.setQuestionId(paperXiaoTiInfo.getQuestionId());
			paperHashMap.put("analysis__Statistics"+ papersAnalysisStatisticInfo.getQuestionId(),papersAnalysisStatisticInfo);
			//用户答案信息
			if(!jSONObject_contextQuestion_Chichlid.getString("UserAnswerEntity").equals("null")) {
				JSONObject analysisUserAnswer = jSONObject_contextQuestion_Chichlid.getJSONObject("UserAnswerEntity");						
				PapersAnalysisUserAnswerInfo analysisUserAnswerInfo = new PapersAnalysisUserAnswerInfo();
				analysisUserAnswerInfo.setRealQuesttionId(analysisUserAnswer.optInt("RealQuestionId"));
				analysisUserAnswerInfo.setAnswerDuration(analysisUserAnswer.optInt("AnswerDuration"));
				analysisUserAnswerInfo.setIsState(analysisUserAnswer.optInt("IsState"));
				analysisUserAnswerInfo.setQuestionId(analysisUserAnswer.optInt("QuestionId"));
				analysisUserAnswerInfo.setQuestionScore(analysisUserAnswer.optInt("QuestionScore"));
				analysisUserAnswerInfo.setUserAnswer(analysisUserAnswer.optString("UserAnswer"));
				// User answers are keyed by RealQuestionId, while statistics and remarks use
				// QuestionId.
				paperHashMap.put("analysis__UserAnswer"+ analysisUserAnswerInfo.getRealQuesttionId(),analysisUserAnswerInfo);
			}
			//用户笔记信息
			if(!jSONObject_contextQuestion_Chichlid.getString("UserQuestionReMarkEntity").equals("null")) {
				JSONObject analysisUserRemark = jSONObject_contextQuestion_Chichlid.getJSONObject("UserQuestionReMarkEntity");
				PapersAnalysisUserRemark analysisUserRemarkInfo = new PapersAnalysisUserRemark();
				// The id comes from the question object, not from the remark entity.
				analysisUserRemarkInfo.setQuestionId(jSONObject_contextQuestion_Chichlid.optInt("QuestionId"));
				// A JSON null Remark reads as the text "null" through optString; it is turned into
				// an empty string.
				if ("null".equals(analysisUserRemark.optString("Remark"))) {
					analysisUserRemarkInfo.setRemark("");
				}else {
					analysisUserRemarkInfo.setRemark(analysisUserRemark.optString("Remark"));
				}
				if(!analysisUserRemark.getString("UserQuestionNoteImgEntities").equals("null")) {
					JSONArray UserQuestionNoteImgEntitiesArray = analysisUserRemark.getJSONArray("UserQuestionNoteImgEntities");
					
					if(UserQuestionNoteImgEntitiesArray.length() != 0){
						String listids = "";
						String listurl = "";
						for (int j = 0; j < UserQuestionNoteImgEntitiesArray.length(); j++) {
							// Each image overwrites the remark id, so the last entry's RemarkId is
							// kept.
							analysisUserRemarkInfo.setReMarkId(UserQuestionNoteImgEntitiesArray.getJSONObject(j).getInt("RemarkId"));
							listids += UserQuestionNoteImgEntitiesArray.getJSONObject(j).getInt("ImgId") + ",";
							String liststr = UserQuestionNoteImgEntitiesArray.getJSONObject(j).getString("ImgPath");
							if (liststr.startsWith("http://")) {
								listurl += liststr + ",";
							}
						}
						// Drops the trailing comma, e.g. ids 12 and 345 build "12,345," (7 chars)
						// and become "12,345".
						if (listids.length() > 5) {
							listids = listids.substring(0, listids.length()-1);
						}
						if (listurl.length() > 5) {
							listurl = listurl.substring(0, listurl.length()-1);
						}
						analysisUserRemarkInfo.setListIds(listids);
						analysisUserRemarkInfo.setListUrls(listurl);
					}				
				}
				paperHashMap.put("analysis__ReMark"+ analysisUserRemarkInfo.getQuestionId(),analysisUserRemarkInfo);
			}
			// Each pair is tagged with the question's id and type so it can be used apart from its
			// question.
			List<PaperQuestionKeyValueInfo> questionKeyValueInfos = new ArrayList<PaperQuestionKeyValueInfo>();
			//处理keyvalue相关
			JSONArray jSONArray_Key_Value = jSONObject_contextQuestion_Chichlid.getJSONArray("QuestionContentKeyValue");

			for (int j = 0; j < jSONArray_Key_Value.length(); j++) {
				JSONObject jSONArray_Key_Value_Chichlid = jSONArray_Key_Value.getJSONObject(j);
				PaperQuestionKeyValueInfo questionKeyValueInfo = new PaperQuestionKeyValueInfo();
				questionKeyValueInfo.setKey(jSONArray_Key_Value_Chichlid.optString("Key"));
				questionKeyValueInfo.setValue(jSONArray_Key_Value_Chichlid.optString("Value"));
				questionKeyValueInfo.setQuestionID(paperXiaoTiInfo.getQuestionId());
				questionKeyValueInfo.setQuestionType(paperXiaoTiInfo.getQuestionTypeId());
				questionKeyValueInfos.add(questionKeyValueInfo);
			}
			// This and the following per-question records are keyed by a prefix plus the question
			// object's toString(), so they are found through the instances in paperXiaoTiList.
			paperHashMap.put("key_value" + paperXiaoTiInfo.toString(),questionKeyValueInfos);
			//小提的相关知识点
			List<PaperExamSitesInfo> examSitesList = new ArrayList<PaperExamSitesInfo>();
			// ExamSitesEntityList is required; an empty array still stores an empty list.
			JSONArray jSONArray_ExamSites_Entity = jSONObject_contextQuestion_Chichlid	.getJSONArray("ExamSitesEntityList");
			//保存知识点数据到paperexamsitesList
			for (int k = 0; k < jSONArray_ExamSites_Entity.length(); k++) {
				JSONObject jSONArray_ExamSites_Entity_Chichlid = jSONArray_ExamSites_Entity.getJSONObject(k);
				PaperExamSitesInfo examSitesInfo = new PaperExamSitesInfo();
				examSitesInfo.setExamFrequency(jSONArray_ExamSites_Entity_Chichlid.optInt("ExamFrequency"));
				examSitesInfo.setExamParentId(jSONArray_ExamSites_Entity_Chichlid.optInt("ExamParentId"));
				examSitesInfo.setExamSiteId(jSONArray_ExamSites_Entity_Chichlid.optInt("ExamSiteId"));
				examSitesInfo.setExamSiteName(jSONArray_ExamSites_Entity_Chichlid.getString("ExamSiteName"));
				examSitesList.add(examSitesInfo);
			}
			paperHashMap.put("exam_sites" + paperXiaoTiInfo.toString(),examSitesList);
			//同步教材信息
			List<PaperExamSitesInfo> synBookExamSitesList = new ArrayList<PaperExamSitesInfo>();
			// Only this field is checked with has(), so it may be absent; a list is stored under
			// the key either way, empty when nothing was read.
			if (jSONObject_contextQuestion_Chichlid.has("ExamChapterSitesEntitiesList") && !jSONObject_contextQuestion_Chichlid.getString("ExamChapterSitesEntitiesList").equals("null")) {
				JSONArray jSONArray_ExamSites_synBook = jSONObject_contextQuestion_Chichlid	.getJSONArray("ExamChapterSitesEntitiesList");
				//保存知识点数据到paperexamsitesList
				//外层为一个jsonarray,内层也为jsonArray
				for (int k = 0; k < jSONArray_ExamSites_synBook.length(); k++) {
					// Each outer element is itself an array of site objects.
					JSONArray jSONArray_ExamSites_Book_Chichild = jSONArray_ExamSites_synBook.getJSONArray(k);
					synBookExamSitesList.clear();
					for (int j = 0; j < jSONArray_ExamSites_Book_Chichild.length(); j++) {
						JSONObject book = jSONArray_ExamSites_Book_Chichild.getJSONObject(j);
						PaperExamSitesInfo examSitesInfo = new PaperExamSitesInfo();
						examSitesInfo.setExamFrequency(book.optInt("ExamFrequency"));
						examSitesInfo.setExamSiteId(book.optInt("ExamSiteId"));
						examSitesInfo.setExamSiteName(book.getString("ExamSiteName"));
						synBookExamSitesList.add(examSitesInfo);
					}
				}
			}
			paperHashMap.put("synBook_exam_sites" + paperXiaoTiInfo.toString(),synBookExamSitesList);
			
			PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = new PaperQuestionsAnswerInfo();
			// QuestionsAnswerEntity and its AnswerArray and FormatImages are all required; a
			// missing one throws and empties the whole parse.
			JSONObject answerObject = jSONObject_contextQuestion_Chichlid.getJSONObject("QuestionsAnswerEntity");
			paperQuestionsAnswerInfo.setFormatContent(answerObject.optString("FormatContent"));
			paperQuestionsAnswerInfo.setVideoSrc(answerObject.optString("VideoSrc"));
			paperQuestionsAnswerInfo.setVId(answerObject.optString("VId"));
			List<String> answerArrays = new ArrayList<String>();
			
			JSONArray answers = answerObject.getJSONArray("AnswerArray");
			for (int j = 0; j < answers.length(); j++) {
				answerArrays.add(answers.getString(j));
			}
			paperQuestionsAnswerInfo.setAnswerArray(answerArrays);
			List<String> formatImages = new ArrayList<String>();
			JSONArray formatImagesArray = answerObject.getJSONArray("FormatImages");
			for (int j = 0; j < formatImagesArray.length(); j++) {
				formatImages.add(formatImagesArray.getString(j));
			}
			paperQuestionsAnswerInfo.setFormatImages(formatImages);

			paperHashMap.put("questions_answer" + paperXiaoTiInfo.toString(),paperQuestionsAnswerInfo);
			// The question is appended only after all its side records are in the map.
			paperXiaoTiList.add(paperXiaoTiInfo);
			i++;
		}
	}
	
	
	
}
