/*
 * Shows three buttons and routes each tap. onClick logs a per-button analytics event through
 * MobclickAgent, picks the target screen, then starts it with a right-side slide-in.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.participate_in.PersonalEvaluationActivity;
import com.solvito.newer.tiku.participate_in.PersonalQuizActivity;
import com.solvito.newer.tiku.participate_in.PersonalResponseActivity;
import com.solvito.shuiwu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 参与: the user's questions, answers and evaluations.
 */
public class CanYuActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_canyu);
		setTitle("参与");
		// The activity itself listens to all three buttons, so onClick tells them apart by view
		// id.
		findViewById(R.id.btn_quiz).setOnClickListener(this);
		findViewById(R.id.btn_response).setOnClickListener(this);
		findViewById(R.id.btn_evaluation).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.btn_quiz:
			MobclickAgent.onEvent(this, "V3_PersonalQuiz");
			target = PersonalQuizActivity.class;
			break;
		case R.id.btn_response:
			MobclickAgent.onEvent(this, "V3_PersonalResponse");
			target = PersonalResponseActivity.class;
			break;
		// Of the registered buttons only btn_evaluation reaches here, but any other view id would
		// also open the evaluation screen.
		default:
			MobclickAgent.onEvent(this, "V3_PersonalEvaluation");
			target = PersonalEvaluationActivity.class;
			break;
		}
		startActivity(new Intent(this, target));
		// This call must follow startActivity so that it replaces the default transition of the
		// screen just started.
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}
}
