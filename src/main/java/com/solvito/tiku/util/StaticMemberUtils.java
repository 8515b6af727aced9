package com.solvito.tiku.util;

import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.tiku.info.PaperXiaoTiInfo;

import java.util.List;
import java.util.Map;

/**
 * In-memory state shared between screens: the user's subject list and the paper being worked on.
 */
public class StaticMemberUtils {

	/**
	 * Plain static fields: they live only as long as the process, and each is null until set (or,
	 * for the subjects, after clearlistChoice).
	 */
	private static List<ExamSubject> slidingMenuExamList;

	private static List<PaperXiaoTiInfo> paperXiaoTiInfoList;

	private static Map<String, Object> paperMap;

	public static List<ExamSubject> geSlidingMenuExamList() {
		// Returns the stored list itself, so a caller's changes show on every screen.
		return slidingMenuExamList;
	}

	public static void setSlidingMenuExamList(List<ExamSubject> list) {
		slidingMenuExamList = list;
	}

	/** Forgets the subjects chosen on the picker screens. */
	public static void clearlistChoice() {
		slidingMenuExamList = null;
	}

	public static List<PaperXiaoTiInfo> getPaperXiaoTiInfoList() {
		return paperXiaoTiInfoList;
	}

	public static void setPaperXiaoTiInfoList(List<PaperXiaoTiInfo> list) {
		paperXiaoTiInfoList = list;
	}

	public static Map<String, Object> getPaperMap() {
		return paperMap;
	}

	public static void setPaperMap(Map<String, Object> map) {
		paperMap = map;
	}
}
