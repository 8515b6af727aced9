/*
 * Shows a collapsible tree of exam sections as list rows and starts a practice or analysis screen
 * for a chosen section. Each row has a fold indicator, connector lines, a progress bar, a star
 * rating and a practice button. The rows are a flat list of TreeElementInfo: notifyExapanded
 * expands a row by inserting its child list after it, or collapses it by removing the deeper rows
 * that follow, then renumbers positions. The row button and beginExam either open a CancelDialog,
 * when a section is finished or nearly finished, or launch the next screen at once; the dialog's
 * confirm button launches the same screens. Each launch first writes the section's ids and counts,
 * plus a copy of the current list, into static fields of ExamApplication, then calls
 * startActivityForResult with request code 546.
 */
package com.solvito.tiku.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.test_activity.DisplayAnalysisActivity;
import com.solvito.newer.tiku.test_activity.DisplayPapersActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	/**
	 * The flat list of visible rows. It is public, replaced by setList and edited in place by
	 * notifyExapanded, and row positions index into it.
	 */
	public List<TreeElementInfo> treeElementList;
	/**
	 * Holds the most recently created dialog. CancelDialog's buttons dismiss through this field,
	 * so it must point at the dialog on screen.
	 */
	private CancelDialog mCancelDialog;

	private Activity	context;
	/**
	 * When false, the practice button is hidden on every row.
	 */
	private boolean mFlag;
	/**
	 * Mode read by getView, the row click handler and CancelDialog. 1 shows the rating bar and
	 * skips the finished and near-end dialogs. 2 swaps the button icon and opens
	 * DisplayAnalysisActivity. 0 and 1 open DisplayPapersActivity.
	 */
	private int isShuaTi;

	/**
	 * Keeps the given list by reference, so rows inserted or removed by notifyExapanded also
	 * change the caller's list.
	 */
	public TreeViewAdapter(Activity context, int viewResourceId, List<TreeElementInfo> mList, boolean flag, int type)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context);
		treeElementList = mList;
		mFlag = flag;
		isShuaTi = type;
	}
	
	/**
	 * Swaps the list and mode only; rows redraw after notifyDataSetChanged is called.
	 */
	public void setList(List<TreeElementInfo> mList, int type){
		this.treeElementList = mList;
		isShuaTi = type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Holds the row's child views and is stored on the row with setTag, so recycled rows skip
		// the findViewById lookups.
		class ViewHolder
		{
			TextView caption;
			ColorImageView icon;
			View IvLine1 ;
			View IvLine2 ;
			TextView Line3 ;
			TextView Line4 ;
			
			ColorTextView tvPractice;//开始
			RatingBar ratingBar;//得分显示
			ProgressBar progressBar;//进度条
			TextView quantity;//个数
			
			View framControl ;
		}
		// 获取缓存view
		final ViewHolder holder;
		// A recycled convertView already carries its holder. Every visibility below is set in both
		// branches because a recycled row keeps whatever the previous item left on it.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.adapter_category_item, null);
			holder = new ViewHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.icon = (ColorImageView) convertView.findViewById(R.id.icon);
			holder.IvLine1 = convertView.findViewById(R.id.line1);
			holder.IvLine2 = convertView.findViewById(R.id.line2) ;
			holder.Line3 = (TextView) convertView.findViewById(R.id.line3) ;
			holder.Line4 = (TextView) convertView.findViewById(R.id.line4) ;
			holder.tvPractice = (ColorTextView) convertView.findViewById(R.id.btn_practice);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress) ;
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.framControl = convertView.findViewById(R.id.fram_control);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		if(isShuaTi == 2){
			holder.tvPractice.setDrawRight(R.attr.new_btn_analytical_normal);
		}else{
			holder.tvPractice.setDrawRight(R.attr.new_btn_practice_normal);
		}
		
		if(isShuaTi == 1){
			holder.ratingBar.setVisibility(View.VISIBLE);
		}else{
			holder.ratingBar.setVisibility(View.GONE);
		}
		
		
		if(mFlag){
			holder.tvPractice.setVisibility(View.VISIBLE);
		}else{
			holder.tvPractice.setVisibility(View.GONE);
		}
		
		
		

		// The next item is used only to decide whether a deeper row is the last in its group; it
		// stays null on the final row.
		final TreeElementInfo treeElement = treeElementList.get(position);//当前项
		
		TreeElementInfo treeElement1 = null;
		if((treeElementList.size() - 1) > position){
			 treeElement1 = treeElementList.get(position + 1);//下一项
		}
		
		
		// Connectors are chosen from SiteLevel, not from the level that notifyExapanded adjusts.
		// An expanded top-level row shows the downward line IvLine2; a collapsed one shows only
		// Line4.
		if(treeElement.isExpanded() && treeElement.SiteLevel == 1){
			
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		
		if(!treeElement.isExpanded() && treeElement.SiteLevel == 1){
			holder.IvLine1.setVisibility(View.INVISIBLE); 
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}

		// Deeper rows draw both the incoming line IvLine1 and the outgoing line IvLine2.
		if(treeElement.SiteLevel != 1 ){
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		
		// A collapsed deeper row followed by a top-level row, or by nothing, ends its branch:
		// IvLine2 is hidden and Line4 is shown. Example: the last child in the list has
		// treeElement1 null, so it takes this branch.
		if(treeElement.SiteLevel != 1 && treeElement.isExpanded() == false && (treeElement1 == null || treeElement1.SiteLevel == 1)){
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}
		
		
		// This runs after every branch above, so Line3 ends up hidden on every row whatever they
		// chose.
		holder.Line3.setVisibility(View.GONE);
		
		// Leaf rows get the plain indicator. Parents show an expand or fold icon, with separate
		// icons for top-level and deeper rows.
		if (treeElement.isHasChild())
		{
			if (treeElement.isExpanded())
			{
				if(treeElement.getSiteLevel() == 1){
					holder.icon.setImageRes(R.attr.new_indicator1_expand);
				}else{
					holder.icon.setImageRes(R.attr.new_indicator2_expand);
				}
				
			}
			else
			{
				if(treeElement.getSiteLevel() == 1){
					holder.icon.setImageRes(R.attr.new_indicator1_fold);
				}else{
					holder.icon.setImageRes(R.attr.new_indicator2_fold);
				}
			}
		} else
		{
			holder.icon.setImageRes(R.attr.new_indicator);
		}
		// Both the icon and the surrounding frame toggle the row. The listener captures the
		// element's stored position, which notifyExapanded renumbers after each insert or removal.
		holder.icon.setOnClickListener(new TreeElementIconClickListener(context, treeElementList, this, treeElement.getPosition()));
		holder.framControl.setOnClickListener(new TreeElementIconClickListener(context, treeElementList, this, treeElement.getPosition()));
		
		
		final int userTotalQuestions = treeElement.getUserTotalQuestions();
		final int totalQuestions = treeElement.getTotalQuestions();
		final String strQuantity = String.format(context.getString(R.string.tv_quantity), userTotalQuestions, totalQuestions);
		// The percentage uses integer division, and a zero total is divided by 1. Example: 12 done
		// of 40 gives 1200 / 40 = 30.
		holder.progressBar.setProgress((int) ((userTotalQuestions * 100) / Math.max(totalQuestions, 1)));
		// The stored score becomes whole stars through GetStars.
		int startCount = GetStars(treeElement.getStartCount());
		
		holder.ratingBar.setRating(startCount);
		holder.quantity.setText(strQuantity);
		holder.caption.setText(treeElement.getExamSiteName());
		 
		
		holder.tvPractice.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// In any mode but 1, a section with nothing left opens the completion dialog
				// instead of starting.
				if(isShuaTi != 1 && totalQuestions - userTotalQuestions == 0){
					mCancelDialog = new CancelDialog(context,true,0, treeElement);
					mCancelDialog.show();
				}else if(isShuaTi != 1 && treeElement.getSiteLevel() == 1 && (totalQuestions - userTotalQuestions) <= 15 && totalQuestions > 15){
					mCancelDialog = new CancelDialog(context, false, (totalQuestions - userTotalQuestions), treeElement);
					mCancelDialog.show();
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", treeElement.getSubjectId());
					// Mode 0 passes the remaining and total counts, the section id and a tag of 0
					// for top level or 1 for deeper through ExamApplication statics, not the
					// bundle.
					if(isShuaTi == 0){
						bundle.putInt("IsReset", 0);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions - treeElement.UserTotalQuestions;
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if(treeElement.getSiteLevel() == 1 ){
							ExamApplication.tag = 0;
						}else{
							ExamApplication.tag = 1;
						}
						
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						
						
						bundle.putInt("ExamType", 22);
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId",treeElement.getExamSiteId());
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						
						// A new ArrayList holding the same element objects. Later expand or
						// collapse of this adapter's list does not change the snapshot, but
						// changes made to the elements themselves still show through it.
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						
						// The result returns to the hosting activity with request code 546. The
						// transition is set right after the start so that it applies to this
						// launch.
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					}else if(isShuaTi == 1){
						bundle.putInt("ExamType", 3);
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId",treeElement.getExamSiteId());
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					}else if(isShuaTi == 2){
						// SubjectID is overwritten with a String under the same key, since a
						// Bundle keeps one value per key. ExamSiteId is also a String, so the
						// analysis screen has to read both with getString.
						bundle.putString("SubjectID", String.valueOf(treeElement.getSubjectId()));
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putString("ExamSiteId", String.valueOf(treeElement.getExamSiteId()));
						bundle.putBoolean("AnalysisModle", true);
						bundle.putInt("IsReset", 0);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions - treeElement.UserTotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 36);
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if(treeElement.getSiteLevel() == 1 ){
							ExamApplication.tag = 0;
						}else{
							ExamApplication.tag = 1;
						}
						bundle.putBoolean("AnalysisModle", true);
						Intent intent = new Intent(context, DisplayAnalysisActivity.class);
						
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						
						intent.putExtras(bundle);
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					}
				}
			}
		});
			
		
		// Posted so it runs after layout, when the child views report real heights; before layout
		// getHeight returns 0.
		holder.framControl.post(new Runnable() {
			
			@Override
			public void run() {
				
				int y;
				
				// -1 marks an element not yet measured. The first result is cached on the element,
				// so later views of it reuse that height even if the rating bar's visibility has
				// changed since.
				if(treeElement.getHeight() == - 1){
					y = getHeight(); 
					// y = 50dp + quantity + progress + caption heights, plus rating height + 16dp
					// when the rating shows, minus 22dp and the icon height.
					y -= Utils.dip2px(context, 22);
					y -= holder.icon.getHeight();
					
					treeElement.setHeight(y);
				}else{
					y = treeElement.getHeight();
				}

				// The computed or cached height is applied to IvLine2's layout params.
				ViewGroup.LayoutParams layoutParams = holder.IvLine2.getLayoutParams();
				layoutParams.height = y; 
				holder.IvLine2.setLayoutParams(layoutParams);
			}
			
			
			// Sums the measured heights of the row's text and bars over a fixed 50dp base.
			private int getHeight(){
				
				int x = Utils.dip2px(context, 50);
				
				x += holder.quantity.getHeight();
				x += holder.progressBar.getHeight();
				x += holder.caption.getHeight();
				
				
				if(holder.ratingBar.getVisibility() == View.VISIBLE){
					x += holder.ratingBar.getHeight() + Utils.dip2px(context, 16);
				}
				
				return x;
			}
		});
		
		
		return convertView;
	}

	
	
	
	/**
	 * Maps a 0–100 score to 0–5 stars in steps of 20, each upper bound inclusive. Example: 45
	 * falls in (40, 60] and gives 3. Any value below 0 or above 100 gives 0.
	 */
	private int GetStars(int data)
	{
		int i = 0;
		if (data == 0)
		{
			i = 0;
		}
		else if (data > 0 && data <= 20)
		{
			i = 1;
		}
		else if (data > 20 && data <= 40)
		{
			i = 2;
		}
		else if (data > 40 && data <= 60)
		{
			i = 3;
		}
		else if (data > 60 && data <= 80)
		{
			i = 4;
		}
		else if (data > 80 && data <= 100)
		{
			i = 5;
		}
		return i;
	}

	/**
	 * @Description:父节点扩展和隐藏
	 * @param position
	 */
	public void notifyExapanded(int position)
	{
		// A position at or past the list size does nothing.
		if (treeElementList.size() > position)
		{

			if (treeElementList.get(position).isExpanded())
			{
				treeElementList.get(position).setExpanded(false);
				TreeElementInfo element = treeElementList.get(position);
				ArrayList<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();
				// Collects the rows right after this one whose level is greater, which includes
				// any expanded grandchildren. It stops at the first row at the same or a shallower
				// level.
				for (int i = (position + 1); i < treeElementList.size(); i++)
				{
					if (element.getLevel() >= treeElementList.get(i).getLevel())
					{
						break;
					}
					temp.add(treeElementList.get(i));
				}
				treeElementList.removeAll(temp);
				// Rows after the removed block moved up, so their stored positions are reset to
				// their new indexes.
				for (int i = (position + 1); i < treeElementList.size(); i++)
				{
					treeElementList.get(i).setPosition(i);

				}
				notifyDataSetChanged();
				return;
			}

			TreeElementInfo obj = treeElementList.get(position);
			obj.setExpanded(true);

			int level = obj.getLevel();
			int nextLevel = level + 1;
			// The child list must be an ArrayList or the cast throws ClassCastException. The
			// listener only calls this for rows where isHasChild is true.
			ArrayList<TreeElementInfo> tempList = (ArrayList<TreeElementInfo>) obj.getChildList();
			for (int i = 0; i < tempList.size(); i++)
			{
				TreeElementInfo element = tempList.get(i);
				// Each child is placed one level deeper and marked collapsed, so grandchildren
				// shown before a collapse stay hidden until their parent is reopened. Example:
				// expanding row 2 with three children inserts them at 3, 4 and 5 and shifts the
				// later rows down by three.
				element.setLevel(nextLevel);
				element.setExpanded(false);
				treeElementList.add((position + i + 1), element);
			}

			// Positions from the first inserted child onward are rewritten to match the new
			// indexes.
			for (int i = (position + 1); i < treeElementList.size(); i++)
			{
				treeElementList.get(i).setPosition(i);
			}
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount()
	{
		return treeElementList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the index boxed as an Integer, not the element.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	
	/**
	 * Looks for the section whose ExamSiteId equals iZhiNeng among the top-level rows, their
	 * children and their grandchildren, then starts it the same way as the row button. The scan
	 * does not stop at a match, so the last match in list order wins. The isShuaTi parameter hides
	 * the field inside this method, but a CancelDialog shown from here reads the field.
	 */
	public void beginExam(int isShuaTi, int iZhiNeng)
	{

		TreeElementInfo treeElement = null;
		List<TreeElementInfo> childList;
		List<TreeElementInfo> childchildList;

		for (int i = 0; i < treeElementList.size(); i++)
		{

			// A top-level row that does not match has its child list and each child's child list
			// searched; null lists are skipped.
			if (treeElementList.get(i).getExamSiteId() != iZhiNeng)
			{
				childList = treeElementList.get(i).getChildList();
				if (childList != null)
				{

					for (int j = 0; j < childList.size(); j++)
					{

						if (childList.get(j).getExamSiteId() == iZhiNeng)
						{
							treeElement = childList.get(j);
							continue;
						}
						else
						{
							childchildList = childList.get(j).getChildList();
							if (childchildList != null)
							{

								for (int k = 0; k < childchildList.size(); k++)
								{

									if (childchildList.get(k).getExamSiteId() == iZhiNeng)
									{
										treeElement = childchildList.get(k);
									}
								}
							}
						}

					}
				}
			}
			else
			{

				treeElement = treeElementList.get(i);
			}
		}
		// When nothing matches, a short toast is shown and nothing starts.
		if (treeElement == null)
		{
			MyToast.show(context, "停用", Toast.LENGTH_SHORT);
		}
		else
		{
			final int userTotalQuestions = treeElement.getUserTotalQuestions();
			final int totalQuestions = treeElement.getTotalQuestions();
			// A finished section opens the completion dialog unless the mode passed in is 1.
			if(isShuaTi != 1 && totalQuestions - userTotalQuestions == 0){
				mCancelDialog = new CancelDialog(context,true,0, treeElement);
				mCancelDialog.show();
			}else if(isShuaTi != 0 && treeElement.getSiteLevel() == 1 && (totalQuestions - userTotalQuestions) <= 15 && totalQuestions > 15){
				mCancelDialog = new CancelDialog(context, false, (totalQuestions - userTotalQuestions), treeElement);
				mCancelDialog.show();
			}else{
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID", treeElement.getSubjectId());
				if(isShuaTi == 0){
						bundle.putInt("IsReset", 0);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions - treeElement.UserTotalQuestions;
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if(treeElement.getSiteLevel() == 1 ){
							ExamApplication.tag = 0;
						}else{
							ExamApplication.tag = 1;
						}
						
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						
						
						bundle.putInt("ExamType", 22);
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId",treeElement.getExamSiteId());
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				}else if(isShuaTi == 1){
						bundle.putInt("ExamType", 3);
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId",treeElement.getExamSiteId());
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);

						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}

						ExamApplication.treeElementList = ExamApplication.treeElementList0;

						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				}else if(isShuaTi == 2){
						bundle.putString("SubjectID", String.valueOf(treeElement.getSubjectId()));
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putString("ExamSiteId", String.valueOf(treeElement.getExamSiteId()));
						bundle.putBoolean("AnalysisModle", true);
						bundle.putInt("IsReset", 0);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions - treeElement.UserTotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 36);
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if(treeElement.getSiteLevel() == 1 ){
							ExamApplication.tag = 0;
						}else{
							ExamApplication.tag = 1;
						}
						bundle.putBoolean("AnalysisModle", true);
						Intent intent = new Intent(context, DisplayAnalysisActivity.class);

						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}

						ExamApplication.treeElementList = ExamApplication.treeElementList0;

						intent.putExtras(bundle);
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				}
			}
		}
	}

	/**
	 * Toggles a row or names it. It holds the list reference and position given at bind time and
	 * routes to the enclosing adapter's notifyExapanded.
	 */
	public class TreeElementIconClickListener implements View.OnClickListener
	{
		private Context				context;
		private List<TreeElementInfo>	treeElementList;
		private TreeViewAdapter		treeViewAdapter;
		private int					position;

		public TreeElementIconClickListener(Context mContext, List<TreeElementInfo> treeElementList, TreeViewAdapter mTreeViewAdapter, int position)
		{
			this.context = mContext;
			this.treeElementList = treeElementList;
			this.treeViewAdapter = mTreeViewAdapter;
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// A leaf cannot expand, so tapping it only toasts its name.
			if (!treeElementList.get(position).isHasChild())
			{
				MyToast.show(context, treeElementList.get(position).getExamSiteName(), Toast.LENGTH_SHORT);
			}
			else
			{
				// 展开隐藏
				TreeViewAdapter.this.notifyExapanded(position);
			}
		}
	}
	
	
	/**
	 * bOver true means the section is finished, and the positive button restarts it. False shows
	 * how many questions remain, and the positive button continues from where the user stopped.
	 */
	class CancelDialog extends Dialog implements View.OnClickListener {
		Activity content;
		TextView tvNegative;
		TextView tvPositive;
		
		boolean bOver = false;//是否做完
		int number = 0;
		TreeElementInfo treeElement;
		
		public CancelDialog(Activity context, boolean tag, int number, TreeElementInfo info) {
			super(context, R.style.upgrade_dialog);
			// Android throws if a window feature is requested after content is set, so this must
			// stay before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The dialog window is stretched to the full screen in both directions.
			getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			
			this.bOver = tag;
			this.number = number;
			this.treeElement = info;

			setContentView(R.layout.new_view_dialog);
			
			TextView tv_Title = (TextView) findViewById(R.id.tv_message);
			TextView btn_cacel = (TextView) findViewById(R.id.btn_negative);
			TextView btn_ok = (TextView) findViewById(R.id.btn_positive);

			if(tag){
				if(info.getSiteLevel() == 1){
					tv_Title.setText("恭喜您：本章节已经做完，\n距离成功又进了一步！");
				}else{
					tv_Title.setText("恭喜您：本小节已经做完，\n距离成功又进了一步！");
				}
				btn_cacel.setText("取消");
				btn_ok.setText("再刷一次");
			}else{
				// Html.fromHtml renders the font tag, so the remaining count shows in color.
				tv_Title.setText(Html.fromHtml("提醒您：还剩  <font color='#ff8800'>" + number + " </font>道题<br>马上达到终点，加油！"));
				btn_cacel.setText("取消");
				
				// The continue label depends on the adapter's mode field: viewing answers in mode
				// 2, doing questions otherwise.
				if(isShuaTi == 2){
					btn_ok.setText("继续看题");
				}else{
					btn_ok.setText("继续做题");
				}
				
				
			}

			// Touches outside the dialog do not cancel it.
			setCanceledOnTouchOutside(false);

			this.content = context;

			findViewById();
		}
		/**
		 * Binds both buttons to this dialog's onClick.
		 */
		private void findViewById() {

			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:
				// Both buttons dismiss through the adapter's mCancelDialog field, not through this
				// instance directly.
				mCancelDialog.dismiss();
				break;
			case R.id.btn_positive:
				mCancelDialog.dismiss();
				// Restart branch: IsReset is 1, and the remaining count is set to the whole
				// section's total rather than total minus done.
				if(bOver){
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", treeElement.getSubjectId());
					if(isShuaTi == 0){
						bundle.putInt("IsReset", 1);

						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if(treeElement.getSiteLevel() == 1 ){
							ExamApplication.tag = 0;
						}else{
							ExamApplication.tag = 1;
						}
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;

						bundle.putInt("ExamType", 22);
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId",treeElement.getExamSiteId());
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					}else if(isShuaTi == 1){
						bundle.putInt("ExamType", 3);
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId",treeElement.getExamSiteId());
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					}else if(isShuaTi == 2){
						bundle.putString("SubjectID", String.valueOf(treeElement.getSubjectId()));
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putBoolean("AnalysisModle", true);
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putString("ExamSiteId", String.valueOf(treeElement.getExamSiteId()));
						bundle.putInt("IsReset", 1);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 36);
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if(treeElement.getSiteLevel() == 1 ){
							ExamApplication.tag = 0;
						}else{
							ExamApplication.tag = 1;
						}
						bundle.putBoolean("AnalysisModle", true);
						Intent intent = new Intent(context, DisplayAnalysisActivity.class);
						intent.putExtras(bundle);
						
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					}
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", treeElement.getSubjectId());
					if(isShuaTi == 0){
						bundle.putInt("IsReset", 0);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions - treeElement.UserTotalQuestions;
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if(treeElement.getSiteLevel() == 1 ){
							ExamApplication.tag = 0;
						}else{
							ExamApplication.tag = 1;
						}
						
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 22);
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId",treeElement.getExamSiteId());
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					}else if(isShuaTi == 1){
						bundle.putInt("ExamType", 3);
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putInt("ExamSiteId",treeElement.getExamSiteId());
						Intent intent = new Intent(context, DisplayPapersActivity.class);
						intent.putExtras(bundle);
						
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					}else{
						bundle.putString("SubjectID", String.valueOf(treeElement.getSubjectId()));
						bundle.putString("DisplayTitle", treeElement.getExamSiteName());
						bundle.putString("ParseMark", "SpecialExercisePaperResult");
						bundle.putString("ExamSiteId", String.valueOf(treeElement.getExamSiteId()));
						bundle.putInt("IsReset", 0);
						ExamApplication.shengYuTiShu = treeElement.TotalQuestions - treeElement.UserTotalQuestions;
						ExamApplication.oldShengYuTiShu = treeElement.TotalQuestions;
						bundle.putInt("ExamType", 36);
						bundle.putBoolean("AnalysisModle", true);
						ExamApplication.currentId0 = treeElement.getExamSiteId();
						ExamApplication.currentId = treeElement.getExamSiteId();
						if(treeElement.getSiteLevel() == 1 ){
							ExamApplication.tag = 0;
						}else{
							ExamApplication.tag = 1;
						}
						bundle.putBoolean("AnalysisModle", true);
						Intent intent = new Intent(context, DisplayAnalysisActivity.class);
						intent.putExtras(bundle);
						
						ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>();
						for (int i = 0; i < treeElementList.size(); i++) 
						{
							ExamApplication.treeElementList0.add(treeElementList.get(i));
						}
						
						ExamApplication.treeElementList = ExamApplication.treeElementList0;
						
						context.startActivityForResult(intent, 546);
						context.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
