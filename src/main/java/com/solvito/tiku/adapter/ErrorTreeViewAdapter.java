/*
 * Shows a flat list of tree nodes as indented rows and opens or closes a node in place. Opening
 * inserts the node's children right after it, and closing removes the deeper rows that follow it.
 * The adapter edits the list it was given, not a copy. Each row offers either purchase (textbook
 * tab, site not bought) or the buttons from bindButtons, which a subclass may replace. Every route
 * launches a screen for a result through the host activity.
 */
package com.solvito.tiku.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.test_activity.DisplayAnalysisActivity;
import com.solvito.newer.tiku.test_activity.DisplayPapersActivity;
import com.solvito.newer.tiku.test_activity.SecurePayInfo2Activity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.NoteTreeElementInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The error book of one tab (0 真题, 1 教材, 2 模考) as a tree of exam sites with their count of
 * wrong questions. A site is redone (ExamType 14, or 19 for the textbook) or browsed with the
 * answers (ExamType 10, the errors of this tab); a textbook site not bought offers the pay screen (request 273, handled
 * by the host).
 */
public class ErrorTreeViewAdapter extends BaseAdapter {
	protected Activity mActivity;
	private LayoutInflater mInflater;
	private int mLayout;
	private List<NoteTreeElementInfo> mList;
	protected int mTab;
	protected int mSubjectId;

	public ErrorTreeViewAdapter(Activity activity, int layout, List<NoteTreeElementInfo> list, int tab, int subjectId) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mLayout = layout;
		mList = list;
		mTab = tab;
		mSubjectId = subjectId;
	}

	/** Shows this list; the host notifies when it wants the rows redrawn. */
	public void setList(List<NoteTreeElementInfo> list, boolean notify) {
		mList = list;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
		}
		final NoteTreeElementInfo node = mList.get(position);
		View framControl = convertView.findViewById(R.id.fram_control);
		// The indent grows by 16dp per level: a level-2 node at density 2 gets 2 * 32 = 64 px of
		// left padding.
		framControl.setPadding(node.level * dip(16), 0, 0, 0);
		ColorImageView icon = (ColorImageView) convertView.findViewById(R.id.icon);
		if (node.isHasChild) {
			icon.setImageRes(node.isExpanded ? (node.level == 0 ? R.attr.new_indicator1_expand : R.attr.new_indicator2_expand)
					: (node.level == 0 ? R.attr.new_indicator1_fold : R.attr.new_indicator2_fold));
		} else {
			icon.setImageRes(R.attr.new_indicator);
		}
		((TextView) convertView.findViewById(R.id.caption)).setText(node.ExamSiteName);
		((TextView) convertView.findViewById(R.id.quantity)).setText(node.QuestionCount + "题");
		// The listener is set on every bind because rows are recycled, so it must capture this
		// row's position.
		framControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyExpanded(position);
			}
		});
		Button btnBuy = (Button) convertView.findViewById(R.id.btn_buy);
		View buttons = convertView.findViewById(R.id.ll_buttons);
		// Only the textbook tab is sold per site.
		if (mTab == 1 && node.BuyState != 1) {
			buttons.setVisibility(View.GONE);
			btnBuy.setVisibility(View.VISIBLE);
			// A BuyState of -1 shows the renew text; any other value except 1 shows the buy text.
			btnBuy.setText(node.BuyState == -1 ? "续费" : "购买");
			btnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mActivity, "V2_5_BuyStart");
					Intent intent = new Intent(mActivity, SecurePayInfo2Activity.class);
					intent.putExtra("ExamSiteId", node.ExamSiteId);
					intent.putExtra("subjectId", mSubjectId);
					mActivity.startActivityForResult(intent, 273);
					mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				}
			});
		} else {
			btnBuy.setVisibility(View.GONE);
			buttons.setVisibility(View.VISIBLE);
			// Both branches set both visibilities, because a recycled row may still carry the
			// other branch's state.
			bindButtons(convertView, node);
		}
		return convertView;
	}

	/** 练习 redoes the wrong questions of the site, 浏览 shows them with their answers. */
	protected void bindButtons(View row, final NoteTreeElementInfo node) {
		row.findViewById(R.id.btn_error_redo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "ErrorPapersRedo");
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID", mSubjectId);
				bundle.putString("DisplayTitle", node.ExamSiteName);
				bundle.putInt("ExamType", mTab == 1 ? 19 : 14);
				bundle.putInt("ExamSiteId", node.ExamSiteId);
				bundle.putString("ParseMark", "ErrorPaperResult");
				start(DisplayPapersActivity.class, bundle);
			}
		});
		row.findViewById(R.id.btn_error_browse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Here SubjectID and ExamSiteId are put as strings, while the redo bundle puts
				// them as ints. A Bundle getter of the other type would not find them.
				bundle.putString("SubjectID", mSubjectId + "");
				bundle.putString("DisplayTitle", node.ExamSiteName);
				bundle.putInt("ExamType", 10);
				bundle.putInt("ErrorTab", mTab);
				bundle.putString("ExamSiteId", node.ExamSiteId + "");
				bundle.putString("ParseMark", "ErrorPaperResult");
				start(DisplayAnalysisActivity.class, bundle);
			}
		});
	}

	/**
	 * Every screen opened from a row uses request code 546, so the host can tell these results
	 * apart from the purchase result.
	 */
	protected void start(Class<?> screen, Bundle bundle) {
		Intent intent = new Intent(mActivity, screen);
		intent.putExtras(bundle);
		mActivity.startActivityForResult(intent, 546);
		mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	/** Opens a site's children below it, or closes them (with any opened below them). */
	private void notifyExpanded(int position) {
		NoteTreeElementInfo node = mList.get(position);
		// A leaf, or a node whose children are not loaded, ignores the click.
		if (!node.isHasChild || node.childList == null) {
			return;
		}
		if (node.isExpanded) {
			node.isExpanded = false;
			List<NoteTreeElementInfo> below = new ArrayList<NoteTreeElementInfo>();
			// The descendants are the rows after the node that have a deeper level, and the scan
			// stops at the first row of equal or shallower level. For example, with a level-0 node
			// at 2, rows 3 and 4 at levels 1 and 2, and row 5 at level 0, rows 3 and 4 are
			// removed. They are also marked folded, so they reappear closed.
			for (int i = position + 1; i < mList.size() && mList.get(i).level > node.level; i++) {
				mList.get(i).isExpanded = false;
				below.add(mList.get(i));
			}
			// Removal happens after the scan, because removing inside the loop would shift the
			// indices being read.
			mList.removeAll(below);
		} else {
			node.isExpanded = true;
			for (int i = 0; i < node.childList.size(); i++) {
				NoteTreeElementInfo child = node.childList.get(i);
				// The level is set from the parent on each open, and the children go in directly
				// after the parent, in their list order.
				child.level = node.level + 1;
				child.isExpanded = false;
				mList.add(position + 1 + i, child);
			}
		}
		notifyDataSetChanged();
	}

	private int dip(int dp) {
		// Converts dp to px, rounding to nearest: 16dp at density 1.5 gives 24 + 0.5, which
		// truncates to 24.
		return (int) (dp * mActivity.getResources().getDisplayMetrics().density + 0.5f);
	}
}
