/*
 * A course-evaluation screen that only hosts a CommentVodFragment inside its frame layout.
 */
package com.solvito.tiku.live.vod;

import android.os.Bundle;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.shuiwu.R;

/**
 * 一节回放的评价列表：放一个 CommentVodFragment，它从本页的 Intent 读 Sectionid、TeacherId，
 * 列出评价（自己的在最上面），并可去写评价。
 */
public class SectionEvaluationListActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_section_evaluation_list);
		setTitle("课程评价");
		// On re-creation the fragment manager restores the earlier fragment, so adding again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_section_evaluation, new CommentVodFragment()).commit();
		}
	}
}
