/*
 * Renders a flattened tree of exam topics as list rows. Each row shows connector lines, a fold
 * indicator, a completion progress bar with count text, and a star rating. The list passed in is
 * shared and changed in place. Tapping a row with children either inserts its child list after it
 * or removes its deeper descendants, then renumbers the stored positions of the rows that follow
 * and refreshes the list. Tapping a leaf only shows its name in a toast. Row listeners capture the
 * element's stored position, so that number has to match the element's index in the list.
 */
package com.solvito.newer.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class ReportTreeViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<TreeElementInfo> treeElementList;
	private Context context;

	public ReportTreeViewAdapter(Context context,List<TreeElementInfo> mList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		treeElementList = mList;
	}

	// 会被多次调动
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Row views are recycled, and their child views are looked up once and cached in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_report_adapter_item,null);
			holder = new ViewHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.icon = (ColorImageView) convertView.findViewById(R.id.icon);
			holder.IvLine1 = (View) convertView.findViewById(R.id.line1);
			holder.IvLine2 = (View) convertView.findViewById(R.id.line2);
			holder.Line3 = (TextView) convertView.findViewById(R.id.line3);
			holder.Line4 = (TextView) convertView.findViewById(R.id.line4);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rating);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress);
			holder.quantity = (TextView) convertView
					.findViewById(R.id.quantity);
			holder.framControl = convertView.findViewById(R.id.fram_control);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TreeElementInfo treeElement = (TreeElementInfo) treeElementList
				.get(position);

		// Following element, or null for the last row. It decides whether a collapsed lower-level
		// row closes its group.
		TreeElementInfo treeElement1 = null;
		if (treeElementList.size() - 1 > position) {
			treeElement1 = treeElementList.get(position + 1);
		}

		// Connector lines depend on SiteLevel and the expanded flag. A top-level row hides the
		// upper line and shows the lower line only while expanded, while deeper rows show both
		// lines.
		if (treeElement.isExpanded() && treeElement.SiteLevel == 1) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}

		if (!treeElement.isExpanded() && treeElement.SiteLevel == 1) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}

		if (treeElement.SiteLevel != 1) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}

		// A collapsed deeper row that is last in the list, or is followed by a top-level row, ends
		// its branch. Its lower line is hidden and Line4 is shown instead.
		if (treeElement.SiteLevel != 1 && !treeElement.isExpanded()) {
			if (treeElement1 == null || treeElement1.SiteLevel == 1) {
				holder.IvLine1.setVisibility(View.VISIBLE);
				holder.IvLine2.setVisibility(View.INVISIBLE);
				holder.Line3.setVisibility(View.GONE);
				holder.Line4.setVisibility(View.VISIBLE);
			}
		}
		// Whatever the branches above chose, Line3 ends up hidden on every row.
		holder.Line3.setVisibility(View.GONE);
		// Rows with children get an expand or fold indicator chosen by level, and leaves get a
		// plain one. A guide row overrides either choice.
		if (treeElement.isHasChild()) {
			if (treeElement.isExpanded()) {
				if (treeElement.getSiteLevel() == 1) {
					holder.icon.setImageRes(R.attr.new_indicator1_expand);
				} else {
					holder.icon.setImageRes(R.attr.new_indicator2_expand);
				}
			} else {
				if (treeElement.getSiteLevel() == 1) {
					holder.icon.setImageRes(R.attr.new_indicator1_fold);
				} else {
					holder.icon.setImageRes(R.attr.new_indicator2_fold);
				}
			}
		} else {
			holder.icon.setImageRes(R.attr.new_indicator);
		}
		
		if(treeElement.getIsGuide() == 1){
			holder.icon.setImageRes(R.attr.new_learning_guide);
		}

		// 设置完成率
		int userTotalQuestions = treeElement.getUserTotalQuestions();
		int totalQuestions = treeElement.getTotalQuestions();
		String strQuantity = String.format(
				context.getString(R.string.tv_quantity), userTotalQuestions,
				totalQuestions);
		// Integer percentage done, for example 3 of 8 gives 37. The divisor is floored at 1, so a
		// zero total does not divide by zero.
		holder.progressBar.setProgress(userTotalQuestions * 100
				/ Math.max(totalQuestions, 1));

		int startCount = GetStars(treeElement.getStartCount());
		holder.ratingBar.setRating(startCount);
		holder.quantity.setText(strQuantity);
		holder.caption.setText(treeElement.getExamSiteName());

		// New listeners are bound on every call, and they capture the element's stored position
		// rather than the adapter position.
		holder.icon.setOnClickListener(new TreeElementIconClickListener(context,
				treeElementList, this, treeElement.getPosition()));

		holder.framControl.setOnClickListener(new TreeElementIconClickListener(
				context, treeElementList, this, treeElement.getPosition()));
		
		
		return convertView;
	}

	/**
	 * Maps a 0 to 100 proficiency score to stars in steps of 20, with each upper bound inclusive:
	 * 20 gives 1, 45 gives 3 and 100 gives 5. Negative values and values above 100 give 0.
	 */
	private int GetStars(int SiteProficiencyh) {
		int stars = 0;

		if (SiteProficiencyh == 0) {
			stars = 0;
		} else if (SiteProficiencyh > 0 && SiteProficiencyh <= 20) {
			stars = 1;
		} else if (SiteProficiencyh > 20 && SiteProficiencyh <= 40) {
			stars = 2;
		} else if (SiteProficiencyh > 40 && SiteProficiencyh <= 60) {
			stars = 3;
		} else if (SiteProficiencyh > 60 && SiteProficiencyh <= 80) {
			stars = 4;
		} else if (SiteProficiencyh > 80 && SiteProficiencyh <= 100) {
			stars = 5;
		}
		return stars;
	}

	// 内部展开
	public void notifyExapanded(int position) {
		// Out-of-range positions are ignored.
		if (treeElementList.size() > position) {
			if (treeElementList.get(position).isExpanded()) {// 若已展开则缩起节点
			treeElementList.get(position).setExpanded(false);
			TreeElementInfo tep = (TreeElementInfo) treeElementList
					.get(position);
			ArrayList<TreeElementInfo> mm = new ArrayList<TreeElementInfo>();

			// Collects the run of rows right after this one whose level is deeper, stopping at the
			// first row at the same or a shallower level, so grandchildren are taken too. For
			// example, row 2 at level 1, followed by rows 3 and 4 at level 2 and row 5 at level 1,
			// loses rows 3 and 4.
			for (int i = position + 1; i < treeElementList.size(); i++) {
				if (tep.getLevel() < treeElementList.get(i).getLevel()) {
					mm.add(treeElementList.get(i));
				} else {
					break;
				}
			}
			treeElementList.removeAll(mm);
			// Renumbers the rows that shifted up so their stored positions match their new
			// indices; in the example, row 5 becomes 3.
			for (int i = position + 1; i < treeElementList.size(); i++) {
				treeElementList.get(i).setPosition(i);
			}
			notifyDataSetChanged();
		} else {// 若未展开则展开节点
			TreeElementInfo obj = (TreeElementInfo) treeElementList
					.get(position);

				obj.setExpanded(true);

				int level = obj.getLevel();

				int level1 = level + 1;

				ArrayList<TreeElementInfo> mm = (ArrayList<TreeElementInfo>) ((TreeElementInfo) obj)
						.getChildList();

				// Children are inserted in order right after the parent, one level deeper, and
				// each is reset to collapsed. None of their own descendants are shown yet.
				for (int j = 0; j < mm.size(); j++) {// 开始添加二级内容
					TreeElementInfo eachNode = mm.get(j);
					eachNode.setLevel(level1);
					eachNode.setExpanded(false);// 保证每次展开都是false
					treeElementList.add(position + j + 1, eachNode);
				}

				// 对当前的position 进行记录
				for (int n = position + 1; n < treeElementList.size(); n++) {
					treeElementList.get(n).setPosition(n);
				}
				notifyDataSetChanged();
			}
		}
	}

	class ViewHolder {
		TextView caption;
		ColorImageView icon;
		View framControl;
		View IvLine1;
		View IvLine2;
		TextView Line3;
		TextView Line4;
		RatingBar ratingBar;
		ProgressBar progressBar;
		TextView quantity;
	}

	/**
	 * 节点图片监听器
	 */
	public class TreeElementIconClickListener implements
			android.view.View.OnClickListener {
		private Context context;
		private List<TreeElementInfo> treeElementList;
		private ReportTreeViewAdapter treeViewAdapter;
		private int position;

		public TreeElementIconClickListener(Context mContext,
				List<TreeElementInfo> treeElementList,
				ReportTreeViewAdapter mTreeViewAdapter, int position) {
			this.context = mContext;
			this.treeElementList = treeElementList;
			this.treeViewAdapter = mTreeViewAdapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Reads the element at the captured position when clicked, which is why
			// notifyExapanded keeps stored positions equal to list indices.
			if (!treeElementList.get(position).isHasChild()) {
				MyToast.show(context, treeElementList.get(position)
						.getExamSiteName(),0);
			} else {
				ReportTreeViewAdapter.this.notifyExapanded(position);
			}
		}
	}

	@Override
	public int getCount() {
		return treeElementList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
