/*
 * Pages a list of menu entries into a ViewPager, eight per page, with each page a GridView of
 * icon-and-name cells. Tapping a cell stores the entry's name as the display title in the
 * application-wide account info, then logs an analytics event and opens a screen chosen by the
 * entry's type. setList swaps the list and calls notifyDataSetChanged, which arms a counter. While
 * the counter lasts, getItemPosition reports existing pages as gone, so the pager rebuilds them
 * from the new list.
 */
package com.solvito.newer.tiku.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.test_activity.ErrorActivity;
import com.solvito.newer.tiku.tools.BitmapManager;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.SlidingMenuContentInfo;
import com.solvito.tiku.util.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * banner的adapater
 */
public class BannerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private Activity context;
    /**
     * Flat list that is split into pages of eight. When it is null, the pager shows no pages.
     */
    private List<SlidingMenuContentInfo> listMockInfoList;

    /**
     * Number of upcoming getItemPosition calls that must answer POSITION_NONE. It is set to the
     * page count in notifyDataSetChanged and counted down to zero.
     */
    private int mChildCount = 0;

    public BannerAdapter(LayoutInflater inflater, Activity context, List<SlidingMenuContentInfo> listMockInfoList) {
        super();
        this.inflater = inflater;
        this.context = context;
        this.listMockInfoList = listMockInfoList;
    }

    @Override
    public int getCount() {
        // Page count is the item count divided by 8, rounded up, matching the slice of 8 items
        // each page shows. The count is never 0 for a non-null list, so an empty list still
        // yields one page.
        return listMockInfoList == null ? 0 : Math.max(1, (listMockInfoList.size() + 7) / 8);
    }
    
    /**
     * Replaces the whole list. The notify call is what makes existing pages be rebuilt from it.
     */
    public void setList(List<SlidingMenuContentInfo> listMockInfoList) {
        this.listMockInfoList = listMockInfoList;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.new_item_banner, null);
        // Slice for this page runs from position*8 to the list end or eight items on, whichever
        // comes first. With 19 items there are 3 pages, and page 2 gets only indices 16 to 18.
        // With an empty list the single page gets subList(0, 0) and its grid stays empty. The
        // slice is final, so the grid adapter and the click listener below read the same items.
        final List<SlidingMenuContentInfo> list = listMockInfoList.subList(position * 8, Math.min(position * 8 + 8, listMockInfoList.size()));
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SlidingMenuContentInfo info = list.get(position);
                ViewHolder holder;
                // Cells are recycled: a new cell is inflated and its views are cached in a
                // ViewHolder only when the grid has no cell to reuse.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.new_item_grid, null);
                    holder = new ViewHolder();

                    holder.mIvPic = (ColorImageView) convertView.findViewById(R.id.comm_iv);
                    holder.mTvName = (TextView) convertView.findViewById(R.id.comm_name);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.mTvName.setText(list.get(position).getName());

                // The icon resource depends only on the entry type and is looked up through
                // BitmapManager.
                int resid = BitmapManager.getInstance().getNormaDrawable(list.get(position).getType());
                // Type 7 is expected to map to an animation drawable. After the image is set, its
                // drawable is cast to AnimationDrawable and started, so any other kind of drawable
                // here would fail the cast.
                if (list.get(position).getType() == 7) {
                    holder.mIvPic.setImageRes(resid);
                    AnimationDrawable drawable = (AnimationDrawable) holder.mIvPic.getDrawable();
                    drawable.start();
                } else {
                    holder.mIvPic.setImageRes(resid);
                }



                return convertView;
            }
            
            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return list.size();
            }
        });
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title is written into the shared AccountInfo before the screen starts. The
                // launched screen and any later reads of the account info then see the tapped
                // entry's name.
                AccountInfo accountInfo = ExamApplication.getAccountInfo();
                accountInfo.displayTitle = list.get(position).getName();
                ExamApplication.setAccountInfo(accountInfo);
                // Most branches pass this bundle, which carries the subject id and title. Types 1
                // and 3 add ExamType, ParseMark and tag, and type 5 adds ExamType.
                Bundle bundle = new Bundle();
                bundle.putInt("SubjectID", accountInfo.subjectId);
                bundle.putString("DisplayTitle", list.get(position).getName());
                switch (list.get(position).getType()) {
                case 0:    //0-V3_PaperRealIntelligent
                    MobclickAgent.onEvent(context,"V3_PaperRealIntelligent");
                            IntentUtil.startPastExamAxtivity(context, bundle);
                    break;
                case 1:    //1-V3_PaperExamIntelligent
                    MobclickAgent.onEvent(context,"V3_PaperExamIntelligent");
                    bundle.putInt("ExamType", 1);
                    bundle.putString("ParseMark", "IntelligentPaperResult");
                    bundle.putBoolean("tag", true);
                    IntentUtil.startDisplayPapersAcitvity(context, bundle);
                    break;
                case 2:    //2-V3_SpecialIntelligence专项智能
                    MobclickAgent.onEvent(context,"V3_SpecialIntelligence");
                    IntentUtil.startSpacialExamActivity(context, bundle);
                    break;
                case 3:    //3-V3_FastIntelligent
                    MobclickAgent.onEvent(context,"V3_FastIntelligent");
                    bundle.putInt("ExamType", 0);
                    bundle.putString("ParseMark", "FastIntelligentPaperResult");
                    bundle.putBoolean("tag", true);
                    IntentUtil.startDisplayPapersAcitvity(context, bundle);
                    break;
                // Type 4 logs no event and opens its screen with an empty bundle, so neither the
                // subject id nor the title is passed.
                case 4:
                    IntentUtil.startErrorActivity(context, new Bundle());
                    break;
                // Type 5 logs no analytics event.
                case 5:    //5-V3_StandedExam EXAMTYPE=5标准模考
                    bundle.putInt("ExamType", 5);
                    IntentUtil.startStandardReportAcitvity(context, bundle);
                    break;
                case 6:    //6-V3_SyncBook 同步书
                    MobclickAgent.onEvent(context,"V3_SyncBook");
                    IntentUtil.startAsyncBookAcitvity(context, bundle);
                    break;
                case 7:    //7-V3_BeforeExamRush
                    MobclickAgent.onEvent(context,"V3_BeforeExamRush");
                    IntentUtil.startExamSprintAcitvity(context, bundle);
                    break;
                case 8:    //8-V3_ErrorHighFrequency
                    MobclickAgent.onEvent(context,"V3_ErrorHighFrequency");
                    IntentUtil.startHighFrequencyActivity(context, bundle);
                    break;
                // Type 9 starts ErrorActivity directly, with a fixed subject-name extra, instead
                // of using the bundle.
                case 9:    //9-V2_8_Error_exercise 错题练习
                    MobclickAgent.onEvent(context,"V2_8_Error_exercise");
                    Intent intent = new Intent(context, ErrorActivity.class);
                    intent.putExtra("SelectSubjectName", "错题练习");
                    context.startActivity(intent);
                    break;
                case 10:    //10-simulation_paper
                    MobclickAgent.onEvent(context,"V3_SimulationPaper");
                        IntentUtil.startSimulationPaperActivity(context, bundle);
                    break;
                case 11:
                    MobclickAgent.onEvent(context,"V3_BigData");
                    IntentUtil.startBigDataActivity(context, bundle);
                    break;
                case 12:
                    MobclickAgent.onEvent(context,"V3_UpScore");
                    IntentUtil.startUpScoreActivity(context, bundle);
                    break;
                case 16:
                    MobclickAgent.onEvent(context,"V3_LastNPaperActivity");
                    IntentUtil.startLastNPaperActivity(context, bundle);
                    break;
                // Types without a case here, such as 13 to 15, do nothing on tap.
                default:
                    break;
                }
            }
        });
        // The page is added to the pager container at full size. The same view is also the key
        // returned to the pager.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    class ViewHolder {
        ColorImageView mIvPic;
        TextView mTvName;
    }
    /**
     * Removes the page view that instantiateItem handed back as the key.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The base PagerAdapter reports every page as unchanged, so after a data change the pager
     * would keep its old pages. While mChildCount is positive, each call uses up one unit and
     * answers POSITION_NONE, which forces that page to be destroyed and rebuilt. With 3 pages, the
     * next three calls answer NONE and later ones fall back to the default.
     */
    @Override
    public int getItemPosition(Object object) {
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * The counter must be set before super.notifyDataSetChanged, because that call is what makes
     * the pager ask getItemPosition about each page.
     */
    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }
}
