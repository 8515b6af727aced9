/*
 * Hosts two history lists in one container and switches between them by showing one and hiding the
 * other, recolouring the tab buttons to match. When the activity is recreated, the fragment
 * manager already holds both fragments, so they are looked up by type instead of being added
 * again. Results of activities started from here are forwarded to every attached fragment.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.test_fragment.CompleteHistoryFragment;
import com.solvito.newer.tiku.test_fragment.UnCompleteHistoryFragment;
import com.solvito.shuiwu.R;

import java.util.List;

/**
 * 做题记录: finished and unfinished practice of the subject (int extra SubjectID, else the current
 * subject) in two tabs. The lists start the pay screen from this activity, so every result is
 * handed on to them.
 */
public class PaperHistoryActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ColorButton mBtnComplete;
	private ColorButton mBtnUnComplete;
	private Fragment mCompleteFragment;
	private Fragment mUnCompleteFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_paper_history);
		// SelectSubjectName, when given, replaces the default title.
		String title = getIntent().getStringExtra("SelectSubjectName");
		setTitle(title != null ? title : "做题记录");
		mBtnComplete = (ColorButton) getContentView().findViewById(R.id.btn_complete);
		mBtnUnComplete = (ColorButton) getContentView().findViewById(R.id.btn_uncomplete);
		mBtnComplete.setOnClickListener(this);
		mBtnUnComplete.setOnClickListener(this);
		// Only a restore (non-null saved state) can bring back fragments; on a first start the
		// list stays null and both fragments are created.
		List<Fragment> restored = savedInstanceState != null ? getSupportFragmentManager().getFragments() : null;
		for (int i = 0; restored != null && i < restored.size(); i++) {
			Fragment f = restored.get(i);
			if (f instanceof CompleteHistoryFragment) {
				mCompleteFragment = f;
			} else if (f instanceof UnCompleteHistoryFragment) {
				mUnCompleteFragment = f;
			}
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mCompleteFragment == null) {
			mCompleteFragment = new CompleteHistoryFragment();
			ft.add(R.id.fl_history, mCompleteFragment);
		}
		if (mUnCompleteFragment == null) {
			mUnCompleteFragment = new UnCompleteHistoryFragment();
			// The unfinished list is added hidden, so both views sit in fl_history but only the
			// finished one shows at first.
			ft.add(R.id.fl_history, mUnCompleteFragment).hide(mUnCompleteFragment);
		}
		ft.commit();
		// Always opens on the finished tab, even after a restore, since the chosen tab is not
		// saved.
		selectTab(true);
	}

	private void selectTab(boolean complete) {
		// The chosen tab gets new_wenzi_cheng and the other gets new_wenzi_shen.
		mBtnComplete.setTextColorResource(complete ? R.attr.new_wenzi_cheng : R.attr.new_wenzi_shen);
		mBtnUnComplete.setTextColorResource(complete ? R.attr.new_wenzi_shen : R.attr.new_wenzi_cheng);
		getSupportFragmentManager().beginTransaction().show(complete ? mCompleteFragment : mUnCompleteFragment)
				.hide(complete ? mUnCompleteFragment : mCompleteFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:
			selectTab(true);
			break;
		case R.id.btn_uncomplete:
			selectTab(false);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (int i = 0; fragments != null && i < fragments.size(); i++) {
			// Null entries in the fragment list are skipped.
			if (fragments.get(i) != null) {
				fragments.get(i).onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
