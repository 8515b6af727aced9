/*
 * Public-field holder for a question a user asked, with asker details, counts, reward, state,
 * reply data and source.
 */
package com.solvito.tiku.info;

import java.util.ArrayList;
import java.util.List;

public class PersonalQuizInfo {
	public int userId;
	public String faceUrl;
	public String  nick;
	public int replyCount;
	public int isAccept;
	public String createDate;
	public int userScore;
	public int rewardScore;
	public int replyDialogCount;
	public int userExpValue;
	public String createDateFormat;
	public String userExpValueFormat;
	public int askId;
	public String askContent;
	public int ExamSiteId;
	public int SubjectId;
	public int IsToll;
	public int askState;
	/**
	 * imageList, mSourceInfo and mReplyInfo start as new empty objects, so they are non-null
	 * unless reassigned.
	 */
	public List<String> imageList = new ArrayList<String>(); 
	public PersonalQuestionSourceInfo mSourceInfo = new PersonalQuestionSourceInfo();
	public int replyId;
	public PersonalReplyInfo mReplyInfo = new PersonalReplyInfo();
	public String replyContent;
	public int questionId;
}
