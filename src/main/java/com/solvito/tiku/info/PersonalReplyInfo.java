package com.solvito.tiku.info;

/**
 * 一个提问收到的回复（PersonalQuizInfo.mReplyInfo）。
 */
public class PersonalReplyInfo {
}
