/*
 * Lists a course's teachers, each with a photo, name, title, score, star rating and introduction,
 * from a list that the caller supplies through notifyDataSetChanged. A list given before the view
 * exists is kept and bound in onCreateView. Tapping a teacher's row opens
 * TeacherEvaluationListActivity for that teacher's id.
 */
package com.solvito.tiku.live.vod;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.Utils;

import java.util.List;

/**
 * 课程老师
 */
public class CourseTeacherFragment extends Fragment{
	
	private List<CourseTeacherInfo> mList;
	private MyPullToRefreshListView mPullToRefreshListView;
	private CourseTeacherAdapter mCourseTeacherAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the same layout as the schedule fragment; only its list view is looked up here.
		View view = inflater.inflate(R.layout.fragment_courser_date, null);
		mPullToRefreshListView = (MyPullToRefreshListView) view.findViewById(R.id.list);
		// Binds a list that came in before the view existed.
		if (mList != null) notifyDataSetChanged(mList);
		return view;
	}
	
	/**
	 * Takes the list as given and sets a new adapter; before onCreateView the list is kept and shown there.
	 */
	public void notifyDataSetChanged(List<CourseTeacherInfo> list){
		
		mList = list;
		if (mPullToRefreshListView == null) return;
		mCourseTeacherAdapter = new CourseTeacherAdapter();
		mPullToRefreshListView.setAdapter(mCourseTeacherAdapter);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	class CourseTeacherAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			// Reads mList on every call, so the list passed to notifyDataSetChanged must not be
			// null.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			
	       ViewHolder viewHolder;
			// Views are looked up once per inflated row and cached in its tag, so a recycled row
			// reuses them and has every field set again below.
			if (contentView == null) {
				
				 contentView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_course_teacher_item, null);

		       viewHolder = new ViewHolder();
		       viewHolder.cover_user_photo = (ImageView) contentView.findViewById(R.id.cover_user_photo);
		       viewHolder.TeacherName = (TextView) contentView.findViewById(R.id.TeacherName);
		       viewHolder.TeacherTitle = (TextView) contentView.findViewById(R.id.TeacherTitle);
		       viewHolder.StarValue = (TextView) contentView.findViewById(R.id.StarValue);
		       viewHolder.TeacherIntro = (TextView) contentView.findViewById(R.id.TeacherIntro);
		       viewHolder.re_main = (RelativeLayout) contentView.findViewById(R.id.re_main);
		       viewHolder.rating_course_teacher = (RatingBar) contentView.findViewById(R.id.rating_course_teacher);
		       
		       contentView.setTag(viewHolder);
		       
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			
			final CourseTeacherInfo courseTeacherInfo = mList.get(position);
			
			// The photo is loaded by the application's shared image loader with the options in
			// Utils.optionshead.
			ExamApplication.imageLoader.displayImage(courseTeacherInfo.getTeacherUrl(), viewHolder.cover_user_photo, Utils.optionshead);
			viewHolder.TeacherName.setText(courseTeacherInfo.getTeacherName());
			viewHolder.TeacherTitle.setText(courseTeacherInfo.getTeacherTitle());
			// The score is shown with the suffix 分, e.g. a value of 4.5 shows as "4.5分".
			viewHolder.StarValue.setText(courseTeacherInfo.getStarValue() + "分");
			viewHolder.TeacherIntro.setText(courseTeacherInfo.getTeacherIntro());
			viewHolder.rating_course_teacher.setRating(courseTeacherInfo.getStarQuantity());
			
			// A new listener is set on each bind and captures this row's teacher, so a recycled
			// row opens the teacher it now shows and not the one it showed before.
			viewHolder.re_main.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(getActivity(), TeacherEvaluationListActivity.class);
					
					Bundle bundle = new Bundle();
					// Only the teacher id is passed to the evaluation list screen.
					bundle.putString("TeacherId", courseTeacherInfo.getTeacherId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
				
			return contentView;
		}
	}
	
	class ViewHolder{
		
		ImageView cover_user_photo;
		TextView TeacherName;
		TextView TeacherTitle;
		TextView StarValue;
		TextView TeacherIntro;
		RelativeLayout re_main;
		RatingBar rating_course_teacher;
	}
}
