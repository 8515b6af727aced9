/*
 * Turns a JSON reply about a set of questions into per-question objects, and separately fetches a
 * note list over SOAP. parser fills two maps owned by the caller: each question's favourite flag
 * keyed by its real question id, and statistics, user answer and remark objects stored under
 * string keys made of a prefix plus an id. A reply with a failed status leaves its message for
 * getError instead. postListNote does not touch parser's maps and returns the raw response text.
 */
package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.info.PapersAnalysisStatisticInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.tiku.info.PapersAnalysisUserRemark;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class DynamicDataParser {

	/**
	 * Holds the Msg text from the last reply whose status S was not "1"; a later successful call
	 * or a parse exception does not clear it.
	 */
	private String error;
	private String TAG = DynamicDataParser.class.getSimpleName();

	public String getError() {
		return error;
	}
	/**
	 * Writes into both maps passed in rather than returning them, so callers keep any entries
	 * added before an exception; empty or null input leaves both maps untouched.
	 */
	public void parser(String returnData, HashMap<String, Object> hashMap,
			HashMap<Integer, Integer> QuestionCollectMap) {
		if (!TextUtils.isEmpty(returnData)) {
			try {
				JSONObject jsonObject = new JSONObject(
						returnData);
				// A reply may be the result object itself, carrying MsgCode, or wrap it under
				// DynamicNoteDataResult; if that key is also missing, the next call fails on null
				// and the catch below swallows it.
				if (jsonObject.isNull("MsgCode")) {
					jsonObject = jsonObject
							.optJSONObject("DynamicNoteDataResult");
				}
				if ("1".equals(jsonObject.optString("S"))) {
					JSONArray jsonArray = jsonObject.getJSONArray("List");
					int end = jsonArray.length();
					for (int i = 0; i < end; i++) {
						JSONObject jsonObjectList = jsonArray.getJSONObject(i);
						Integer RealQuestionId = jsonObjectList
								.getInt("RealQuestionId");
						// 当前试题的收藏状态
						Integer IsFavor = jsonObjectList.getInt("IsFavor");

						// A repeated RealQuestionId overwrites the earlier favourite flag.
						QuestionCollectMap.put(RealQuestionId, IsFavor);

						// 实体题目统计
						PapersAnalysisStatisticInfo papersAnalysisStatisticInfo = new PapersAnalysisStatisticInfo();

						// 题目统计信息非空情况
						if (!jsonObjectList.getString("QuestionStatisticsEntity")
								.equals("null")) {
							// The string test above treats an entity whose text is "null" as
							// absent, so the statistics fields then keep their defaults.
							JSONObject jesonObjectStatis = jsonObjectList
									.getJSONObject("QuestionStatisticsEntity");
							papersAnalysisStatisticInfo.setErrorItem(jesonObjectStatis.optString("ErrorItem"));
							// This QuestionId is overwritten below by the list item's own
							// QuestionId, and that second value is the one used in the map key.
							papersAnalysisStatisticInfo.setQuestionId(jesonObjectStatis.optInt("QuestionId"));
							papersAnalysisStatisticInfo.setQuestionStatisticId(jesonObjectStatis.optInt("QuestionStatisticId"));
							papersAnalysisStatisticInfo.setRightCount(jesonObjectStatis.optInt("RightCount"));
							papersAnalysisStatisticInfo.setTotalCount(jesonObjectStatis.optInt("TotalCount"));
							papersAnalysisStatisticInfo.setWrongCount(jesonObjectStatis.optInt("WrongCount"));
							papersAnalysisStatisticInfo.setAskCount(jesonObjectStatis.optInt("AskCount"));
						}
						// 做题的人数
						papersAnalysisStatisticInfo
								.setAnswerCount(jsonObjectList.optInt("AnswerCount"));
						// 错误做题的人数
						papersAnalysisStatisticInfo
								.setAnswerErrorCount(jsonObjectList
										.optInt("AnswerErrorCount"));
						// 题目ID
						papersAnalysisStatisticInfo
								.setQuestionId(jsonObjectList
										.optInt("QuestionId"));
						// 以题目ID为KEY存放
						hashMap.put(
								"analysis__Statistics"
										+ papersAnalysisStatisticInfo
												.getQuestionId(),
								papersAnalysisStatisticInfo);

						// 用户答案非空情况
						if (!jsonObjectList.getString("UserAnswerEntity")
								.equals("null")) {
							// Unlike the statistics and remark entries, the user answer is keyed
							// by the RealQuestionId inside this entity, not by the list item's
							// QuestionId.
							JSONObject jesonObjectUserAnswer = jsonObjectList
									.getJSONObject("UserAnswerEntity");
							PapersAnalysisUserAnswerInfo papersAnalysisUserAnswerInfo = new PapersAnalysisUserAnswerInfo();
							// 用户答题时间
							papersAnalysisUserAnswerInfo
									.setAnswerDuration(jesonObjectUserAnswer
											.optInt("AnswerDuration"));
							// 用户做对状态
							papersAnalysisUserAnswerInfo
									.setIsState(jesonObjectUserAnswer
											.optInt("IsState"));
							// 问题ID
							papersAnalysisUserAnswerInfo
									.setQuestionId(jesonObjectUserAnswer
											.optInt("QuestionId"));
							// 问题分数
							papersAnalysisUserAnswerInfo
									.setQuestionScore(jesonObjectUserAnswer
											.optInt("QuestionScore"));
							// 用户答案
							papersAnalysisUserAnswerInfo
									.setUserAnswer(jesonObjectUserAnswer
											.optString("UserAnswer"));
							// 以当前题目ID为KEY存放
							hashMap.put(
									"analysis__UserAnswer"
											+ jesonObjectUserAnswer.optInt("RealQuestionId"),
									papersAnalysisUserAnswerInfo);
						}
						// 用户是否做过笔记
						if (!jsonObjectList.getString("UserQuestionReMarkEntity")
								.equals("null")) {
							JSONObject jsonObjectReMarkEntity = jsonObjectList
									.getJSONObject("UserQuestionReMarkEntity");
							// The remark is put in the map before its image fields are set, so the
							// setters further down still change the stored entry.
							PapersAnalysisUserRemark papersAnalysisUserRemark = new PapersAnalysisUserRemark();
							papersAnalysisUserRemark.setQuestionId(jsonObjectList
									.optInt("QuestionId"));
							// A remark whose text is "null" is stored as an empty string.
							if ("null".equals(jsonObjectReMarkEntity
									.optString("Remark"))) {
								papersAnalysisUserRemark.setRemark("");
							} else {
								papersAnalysisUserRemark
										.setRemark(jsonObjectReMarkEntity
												.optString("Remark"));
							}

							// 以问题ID为KEY存放
							hashMap.put("analysis__ReMark"
									+ papersAnalysisUserRemark.getQuestionId(),
									papersAnalysisUserRemark);
							// 用户是否做过图片笔记
							JSONArray jsonArray2 = jsonObjectReMarkEntity
									.getJSONArray("UserQuestionNoteImgEntities");
							// With no image notes the remark keeps no RemarkId or id and url
							// lists; continue skips nothing else, because this is the item's last
							// step.
							if (jsonArray2.length() == 0) {
								continue;
							}
							String strIds = "";
							String strUrls = "";
							for (int index = 0; index < jsonArray2.length(); index++) {
								papersAnalysisUserRemark.setReMarkId(jsonArray2
										.getJSONObject(index).getInt("RemarkId"));
								strIds = strIds
										+ jsonArray2.getJSONObject(index)
												.getInt("ImgId") + ",";
								String strUrl = jsonArray2.getJSONObject(index)
										.getString("ImgPath");
								if (strUrl.startsWith("http://")) {
									strUrls = strUrls + strUrl + ",";
								}
							}
							// Drops the trailing comma when the text is longer than five
							// characters, e.g. ids 101 and 102 give "101,102," (8 characters),
							// which becomes "101,102".
							if (strIds.length() > 5) {
								strIds = strIds.substring(0,
										strIds.length() - 1);
							}
							if (strUrls.length() > 5) {
								strUrls = strUrls.substring(0,
										strUrls.length() - 1);
							}
							papersAnalysisUserRemark.setListIds(strIds);
							papersAnalysisUserRemark.setListUrls(strUrls);
						}
					}
				} else {
					// The status S was not "1", so the server's Msg is kept for getError and
					// neither map is changed.
					error = jsonObject.optString("Msg");
				}

			} catch (Exception e) {
				// Any missing key or type mismatch ends parsing here, and entries already added
				// stay in the maps.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends paras to the GetNoteList SOAP operation and returns the text of the response object;
	 * network and XML errors propagate to the caller.
	 */
	public String postListNote(String paras) throws IOException, XmlPullParserException {
		String nameSpace = "http://tempuri.org/";
		String methodName = "GetNoteList";
		// The SOAP action is the namespace joined directly to the method name.
		final String SOAP_ACTION = nameSpace + methodName;

		SoapObject request = new SoapObject(nameSpace, methodName);
		request.addProperty("paras", paras);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Registers date marshalling, and dotNet switches ksoap2 to the encoding style used by
		// .NET services.
		new MarshalDate().register(envelope);
		envelope.dotNet = true;
		envelope.bodyOut = request;

		envelope.setOutputSoapObject(request);
		AndroidHttpTransport hts = new AndroidHttpTransport("http://api.service.example/tiku/UploadImage.asmx");
		hts.call(SOAP_ACTION, envelope);

		Object o = envelope.getResponse();
		return o.toString();
	}
}
