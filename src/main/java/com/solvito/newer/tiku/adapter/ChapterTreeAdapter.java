/*
 * Binds a flat list of tree nodes, laid out by the owning video or handout fragment, to list rows
 * and turns row clicks into actions. The fragment keeps the visible order: for a parent,
 * onItemClick hands it the current list and position, then refreshes. Tapping a leaf builds a play
 * list by walking its whole top-level chapter and opens the player or the handout viewer. Tapping
 * an unopened node starts the pay screen. Both paths set ExamApplication's refresh flags, and
 * isVideo chooses which ids, icons and size units apply.
 */
package com.solvito.newer.tiku.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.chapter_activity.CCPlayChapterActivity;
import com.solvito.newer.tiku.chapter_activity.ChapterWebViewActivity;
import com.solvito.newer.tiku.chapter_fragment.ChapterHandoutFragment;
import com.solvito.newer.tiku.chapter_fragment.ChapterVedioFragment;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.test_activity.SecurePayInfo2Activity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.ParamsUtil;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节课（视频 / 讲义）树的行：名称、大小与学习人数、购买状态或下载状态。点有下级的行由所属页面的
 * notifyExapanded 展开 / 收起；点已购买（或免费）的课程播放视频或打开讲义，未购买的进入购买页。
 */
public class ChapterTreeAdapter extends BaseAdapter {
	public List<TreeElementInfo> treeElementList;
	private BaseFragment mFragment;
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean isVideo;

	public ChapterTreeAdapter(BaseFragment fragment, Context context, List<TreeElementInfo> list, boolean isVideo,
			Handler handler) {
		this.mFragment = fragment;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.treeElementList = list;
		this.isVideo = isVideo;
	}

	/**
	 * Replaces the list and mode without notifyDataSetChanged, so the caller must refresh the list
	 * view itself.
	 */
	public void setList(List<TreeElementInfo> list, boolean isVideo) {
		this.treeElementList = list;
		this.isVideo = isVideo;
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
		return treeElementList == null ? 0 : treeElementList.size();
	}

	@Override
	public Object getItem(int position) {
		return treeElementList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are reused, and the holder keeps the four child views so findViewById runs once per
		// inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_item_chapter_tree, null);
			holder = new ViewHolder();
			holder.ivIndicator = (ColorImageView) convertView.findViewById(R.id.iv_chapter_indicator);
			holder.tvName = (ColorTextView) convertView.findViewById(R.id.tv_chapter_name);
			holder.tvInfo = (ColorTextView) convertView.findViewById(R.id.tv_chapter_info);
			holder.tvState = (ColorTextView) convertView.findViewById(R.id.tv_chapter_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example for the indent below: a level-2 node gets a left padding of 15 + 20 × 2 = 55 dp.
		final TreeElementInfo info = treeElementList.get(position);
		// 每深一层缩进 20dp
		convertView.setPadding(Utils.dip2px(mContext, 15 + 20 * info.getLevel()), convertView.getPaddingTop(),
				convertView.getPaddingRight(), convertView.getPaddingBottom());

		// A node counts as a parent whenever its child list is non-null, even when that list is
		// empty.
		boolean hasChild = info.getChildList() != null;
		if (hasChild) {
			// Top-level and deeper parents use different expand and fold icons, while leaves use
			// the video or handout icon.
			if (info.getLevel() == 0) {
				holder.ivIndicator.setImageRes(info.isExpanded() ? R.attr.new_indicator1_expand : R.attr.new_indicator1_fold);
			} else {
				holder.ivIndicator.setImageRes(info.isExpanded() ? R.attr.new_indicator2_expand : R.attr.new_indicator2_fold);
			}
		} else {
			holder.ivIndicator.setImageRes(isVideo ? R.attr.new_icon1 : R.attr.new_icon2);
		}
		holder.tvName.setText(info.getExamSiteName());
		holder.tvName.setColorResource(info.getLevel() == 0 ? R.attr.new_wenzi_shen : R.attr.new_wenzi_zhong);

		// ChapterSize 以 KB 计
		String strInfo;
		// Example: a ChapterSize of 2048 is passed on as 2,097,152 bytes. Videos are shown in M;
		// handouts are cast to long bytes and shown in K.
		if (isVideo) {
			strInfo = ParamsUtil.byteToM(info.getChapterSize() * 1024.0) + "M";
		} else {
			strInfo = ParamsUtil.byteToKb((long) (info.getChapterSize() * 1024)) + "K";
		}
		// The learner count appears only on leaves, and never when it is null, empty or "0".
		if (!hasChild && info.getLearncount() != null && !"".equals(info.getLearncount())
				&& !"0".equals(info.getLearncount())) {
			strInfo += "    " + info.getLearncount() + "人已学";
		}
		holder.tvInfo.setText(strInfo);

		// Parents get no download entry, and getDownloadInfo also returns null for a leaf without
		// a play id.
		DownloadInfo downloadInfo = hasChild ? null : getDownloadInfo(info);
		// The order of checks decides the text. An unopened node shows renew (buyState -1) or buy.
		// Next, a leaf with no play id shows not yet online, then its download status. After that
		// come free, then bought for a top-level node, and any other node shows nothing.
		if (!isOpen(info)) {
			holder.tvState.setText(info.getBuyState() == -1 ? "续费" : "购买");
			holder.tvState.setColorResource(R.attr.new_wenzi_hong);
		} else if (!hasChild && "".equals(getPlayId(info))) {
			holder.tvState.setText("未上线");
			holder.tvState.setColorResource(R.attr.new_wenzi_qian);
		} else if (downloadInfo != null) {
			holder.tvState.setText(downloadInfo.getStatusInfo());
			holder.tvState.setColorResource(R.attr.new_wenzi_cheng);
		} else if (info.getIsFree() == 1) {
			holder.tvState.setText("免费");
			holder.tvState.setColorResource(R.attr.new_wenzi_cheng);
		} else if (info.getLevel() == 0) {
			holder.tvState.setText("已购买");
			holder.tvState.setColorResource(R.attr.new_wenzi_qian);
		} else {
			holder.tvState.setText("");
		}

		// Listeners are set again on every bind because rows are reused; each captures the
		// position and node of this bind.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(position);
			}
		});
		// Tapping the state text goes straight to payment for an unopened node, even a parent;
		// otherwise it acts as a row click.
		holder.tvState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOpen(info)) {
					startPay(info);
				} else {
					onItemClick(position);
				}
			}
		});
		return convertView;
	}

	private void onItemClick(int position) {
		// Ignores a position the current list no longer has, since the position was captured when
		// the row was bound.
		if (position >= treeElementList.size()) {
			return;
		}
		TreeElementInfo info = treeElementList.get(position);
		if (info.getChildList() != null) {
			// Any fragment other than ChapterVedioFragment is cast to ChapterHandoutFragment, so
			// the adapter must be given one of those two.
			if (mFragment instanceof ChapterVedioFragment) {
				((ChapterVedioFragment) mFragment).notifyExapanded(treeElementList, position);
			} else {
				((ChapterHandoutFragment) mFragment).notifyExapanded(treeElementList, position);
			}
			// The fragment received this adapter's own list, and refreshing afterwards redraws
			// whatever it changed.
			notifyDataSetChanged();
			return;
		}
		// Payment is checked before the play id, so an unopened leaf goes to payment even when it
		// has no play id yet.
		if (!isOpen(info)) {
			startPay(info);
			return;
		}
		if ("".equals(getPlayId(info))) {
			MyToast.show(mContext, isVideo ? "该课程尚未上线" : "该讲义尚未上线", Toast.LENGTH_SHORT);
			return;
		}
		Intent intent;
		if (isVideo) {
			intent = new Intent(mContext, CCPlayChapterActivity.class);
			intent.putParcelableArrayListExtra("CCDownloadInfoList", getPlayList(info));
			intent.putExtra("jiangyi", true);
			ExamApplication.goRefreshVedio = true;
			// Started from the fragment so that the fragment's onActivityResult gets the result.
			// 273 is also the code startPay uses, and handouts use 546.
			mFragment.startActivityForResult(intent, 273);
		} else {
			intent = new Intent(mContext, ChapterWebViewActivity.class);
			intent.putParcelableArrayListExtra("CCDownloadInfoList", getPlayList(info));
			intent.putExtra("siteId", info.getExamSiteId() + "");
			ExamApplication.goRefreshHandout = true;
			mFragment.startActivityForResult(intent, 546);
		}
		mFragment.getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	/** 购买后两页都要重新加载（视频和讲义按同一章节出售） */
	private void startPay(TreeElementInfo info) {
		Intent intent = new Intent(mContext, SecurePayInfo2Activity.class);
		intent.putExtra("ExamSiteId", info.getExamSiteId());
		ExamApplication.goRefreshVedio = true;
		ExamApplication.goRefreshHandout = true;
		mFragment.startActivityForResult(intent, 273);
		mFragment.getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	/** 已购买或免费 */
	private boolean isOpen(TreeElementInfo info) {
		// Open means bought (buyState 1) or free. A buyState of -1 is still closed and only
		// changes the button text to renew.
		return info.getBuyState() == 1 || info.getIsFree() == 1;
	}

	/** 视频的 VideoId 或讲义的地址，服务器只给已开通且已上线的课程 */
	private String getPlayId(TreeElementInfo info) {
		// Null becomes "", so callers test for a missing id with a single equals check.
		String id = isVideo ? info.getVideoId() : info.getLectureURL();
		return id == null ? "" : id;
	}

	private DownloadInfo getDownloadInfo(TreeElementInfo info) {
		if ("".equals(getPlayId(info))) {
			return null;
		}
		// Videos are looked up by VideoId and handouts by LectureId as text, though a handout's
		// presence is judged by its LectureURL.
		return isVideo ? DataSetVadio.getDownloadInfo(info.getVideoId())
				: DataSetHandout.getDownloadInfo(info.getLectureId() + "");
	}

	/**
	 * 所在一级章节的节点（树的顺序）：视频从点击的课程起往后播，讲义给整章，由 siteId 定位。
	 */
	private ArrayList<DownloadInfo> getPlayList(TreeElementInfo info) {
		// Climbs parent links to the top-level chapter, which is then flattened depth-first with
		// parents before their children.
		TreeElementInfo top = info;
		while (top.getParent() != null) {
			top = top.getParent();
		}
		List<TreeElementInfo> nodes = new ArrayList<TreeElementInfo>();
		addNodes(top, nodes);
		ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
		// Example: if the chapter flattens to [chapter, section, lessonA, lessonB] and lessonA was
		// clicked, the video list holds lessonA and lessonB (from index 2), while the handout list
		// holds all four nodes.
		for (int i = isVideo ? nodes.indexOf(info) : 0; i < nodes.size(); i++) {
			TreeElementInfo node = nodes.get(i);
			// Each entry carries the top chapter's ExamSiteId and the subject id read from
			// preferences at this moment.
			list.add(new DownloadInfo(node.getVideoId(), node.getChapterCourseId(), node.getLectureId(),
					node.getLectureURL(), node.getExamSiteName(), node.getExamSiteId(), top.getExamSiteId(),
					ExamApplication.getSubjectID()));
		}
		return list;
	}

	/**
	 * Pre-order recursion, so the recursion depth equals the depth of the tree.
	 */
	private void addNodes(TreeElementInfo node, List<TreeElementInfo> nodes) {
		nodes.add(node);
		if (node.getChildList() != null) {
			for (int i = 0; i < node.getChildList().size(); i++) {
				addNodes(node.getChildList().get(i), nodes);
			}
		}
	}

	class ViewHolder {
		ColorImageView ivIndicator;
		ColorTextView tvName;
		ColorTextView tvInfo;
		ColorTextView tvState;
	}
}
