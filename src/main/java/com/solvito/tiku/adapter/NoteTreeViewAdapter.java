package com.solvito.tiku.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solvito.newer.tiku.test_activity.DisplayAnalysisActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.NoteTreeElementInfo;

import java.util.List;

/**
 * The notes ("note") or the collected questions ("collect") of one tab as a tree of exam sites;
 * 查看 shows the questions of a site with the answers and the user's notes (ExamType 31 notes, 32
 * collection). Opening and buying work as in ErrorTreeViewAdapter.
 */
public class NoteTreeViewAdapter extends ErrorTreeViewAdapter {
	private String mKind;

	public NoteTreeViewAdapter(Activity activity, int layout, List<NoteTreeElementInfo> list, int tab, String kind, int subjectId) {
		super(activity, layout, list, tab, subjectId);
		mKind = kind;
	}

	/**
	 * Replaces the redo and browse buttons with 查看 alone, so the row layout must contain
	 * btn_note_view.
	 */
	@Override
	protected void bindButtons(View row, final NoteTreeElementInfo node) {
		row.findViewById(R.id.btn_note_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any kind other than "note" opens the collection.
				boolean note = "note".equals(mKind);
				Bundle bundle = new Bundle();
				// SubjectID and ExamSiteId go as strings, as DisplayAnalysisActivity reads them in
				// the error browse too.
				bundle.putString("SubjectID", mSubjectId + "");
				bundle.putString("DisplayTitle", node.ExamSiteName);
				bundle.putInt("ExamType", note ? 31 : 32);
				bundle.putString("ExamSiteId", node.ExamSiteId + "");
				bundle.putString("ParseMark", note ? "NotePaperResult" : "CollectPaperResult");
				// Only looking: the end page just leads back.
				bundle.putBoolean("IsExercise", true);
				start(DisplayAnalysisActivity.class, bundle);
			}
		});
	}
}
