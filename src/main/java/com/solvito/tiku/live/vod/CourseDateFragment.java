/*
 * Shows a course schedule, with the date, the hours and the teacher and section of each entry, in
 * a list that the caller supplies through notifyDataSetChanged. It does no loading of its own. A
 * list given before the view exists is kept and bound once onCreateView has found the list view.
 */
package com.solvito.tiku.live.vod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;

import java.util.List;

/**
 * 课程日程
 */
public class CourseDateFragment extends Fragment{
	
	private List<CourseDateInfo> mList;
	
	private CourseDateAdapter mCourseDateAdapter;
	private MyPullToRefreshListView mPullToRefreshListView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_courser_date, null);
		mPullToRefreshListView = (MyPullToRefreshListView) view.findViewById(R.id.list);
		// Binds a list that was handed in before the view existed; a null mList leaves the list
		// view without an adapter.
		if (mList != null) notifyDataSetChanged(mList);
		return view;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Replaces the data and sets a new adapter each time; a list that comes before onCreateView is
	 * kept and shown there, since the list view is only found there.
	 */
	public void notifyDataSetChanged(List<CourseDateInfo> list){
		
		mList = list;
		if (mPullToRefreshListView == null) return;
		mCourseDateAdapter = new CourseDateAdapter();
		mPullToRefreshListView.setAdapter(mCourseDateAdapter);
	}
	
	class CourseDateAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The adapter reads mList on every call, so the list passed in must not be null once
			// an adapter is set.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the row positions.
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			
	       ViewHolder viewHolder;
	       
			// Views are looked up once per inflated row and cached in its tag; recycled rows reuse
			// them and get all three texts set again.
			if (contentView == null) {
				
				 contentView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_course_data_item, null);

		       viewHolder = new ViewHolder();
		       viewHolder.BeginDateStr = (TextView) contentView.findViewById(R.id.BeginDateStr);
		       viewHolder.HourStr = (TextView) contentView.findViewById(R.id.HourStr);
		       viewHolder.Teacher_Section = (TextView) contentView.findViewById(R.id.Teacher_Section);
		       
		       contentView.setTag(viewHolder);
		       
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			
			CourseDateInfo courseDateInfo = mList.get(position);
			
			viewHolder.BeginDateStr.setText(courseDateInfo.getBeginDateStr());
			viewHolder.HourStr.setText(courseDateInfo.getHourStr());
			// Teacher and section share one line, e.g. a teacher "Li" and section "Tax law" show
			// as "Li - Tax law".
			viewHolder.Teacher_Section.setText(courseDateInfo.getTeacherName() + " - " + courseDateInfo.getSectionName());
			
			return contentView;
		}
		
		class ViewHolder{
			
			TextView BeginDateStr;
			TextView HourStr;
			TextView Teacher_Section;
		}
	}
}
