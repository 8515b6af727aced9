/*
 * Extends the practice history screen with three links for one subject. onCreate shows the link
 * row and routes its buttons to this onClick, which builds one intent carrying the subject and
 * opens the error book, the notes or the collection; every other view id falls through to the
 * parent's handler.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 收藏 错题 历史 笔记 of one subject (from SelectSubjectsActivity: SubjectID, SelectSubjectName): the
 * practice history, with links to the error book, the notes and the collected questions.
 */
public class UserHistoryActivity extends PaperHistoryActivity {
	private int mSubjectID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "V3_new_user_history");
		// Falls back to the application's subject when no SubjectID extra is given; every link
		// passes this value on.
		mSubjectID = getIntent().getIntExtra("SubjectID", ExamApplication.getSubjectID());
		getContentView().findViewById(R.id.ll_history_links).setVisibility(View.VISIBLE);
		getContentView().findViewById(R.id.btn_history_error).setOnClickListener(this);
		getContentView().findViewById(R.id.btn_history_note).setOnClickListener(this);
		getContentView().findViewById(R.id.btn_history_collect).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("SubjectID", mSubjectID);
		switch (v.getId()) {
		case R.id.btn_history_error:
			intent.setClass(this, ErrorActivity.class);
			intent.putExtra("SelectSubjectName", "错题本");
			break;
		case R.id.btn_history_note:
			intent.setClass(this, NoteTopicActivity.class);
			intent.putExtra("SelectSubjectName", "我的笔记");
			break;
		case R.id.btn_history_collect:
			intent.setClass(this, CollectActivity.class);
			// The collection screen gets its title as DisplayTitle, while the other two get it as
			// SelectSubjectName.
			intent.putExtra("DisplayTitle", "我的收藏");
			break;
		default:
			super.onClick(v);
			// Returning here keeps clicks handled by the parent from also starting the intent.
			return;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}
}
