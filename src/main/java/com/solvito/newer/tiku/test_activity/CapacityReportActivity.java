package com.solvito.newer.tiku.test_activity;

import com.solvito.shuiwu.R;
import com.solvito.tiku.info.CapacityReportInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.json.CapacityReportParser;
import com.solvito.tiku.util.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Report of a finished practice that is not a whole paper (专项, 快速, chapter practice; history,
 * IntentUtil.startCapacityReportActivity): answered and right counts, one answer card, the
 * abilities and the report per chapter. Same extras as PapersReportActivity.
 */
public class CapacityReportActivity extends PapersReportActivity {

	@Override
	protected String getReportURL(String subjectId, int userId, String userExamPaperId) {
		return String.format(getString(R.string.url_capacity_report), subjectId, userId, userExamPaperId)
				+ Utils.buildSecureCode("GetFastReport");
	}

	@Override
	protected HashMap<String, Object> parse(String json) {
		return new CapacityReportParser().parser(json);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void showSummary(HashMap<String, Object> map) {
		CapacityReportInfo info = (CapacityReportInfo) map.get("CapacityReportInfo");
		setText(R.id.tv_report_name, info.getPaperName());
		setText(R.id.tv_report_date, info.getCreateDate());
		// The ratio is of the answered questions, not of all, rounded down: 7 right of 9 answered
		// gives 700 / 9 = 77. Nothing answered shows 0% instead of dividing by zero.
		int rightRatio = info.getAnswerQuestions() == 0 ? 0 : info.getRightAnswerQuestion() * 100 / info.getAnswerQuestions();
		setText(R.id.tv_report_score, "正确率 " + rightRatio + "%");
		setText(R.id.tv_report_detail, "共 " + info.getTotalQuestions() + " 题，作答 " + info.getAnswerQuestions()
				+ " 题，答对 " + info.getRightAnswerQuestion() + " 题");
		// One answer card with an empty heading covers every question of the practice.
		addCart("", (List<PaperAnswerCartInfo>) map.get("PaperAnswerCartInfoList"));
	}
}
