/*
 * Shows today's live courses in a pull-to-refresh list and lets the user book, cancel or enter a
 * course from each row. LiveCourseListRunnable fetches the course list, turns each JSON entry into
 * a LivePlayInfo and sends the result to mHandler, which replaces mLivePlayInfoList, refreshes
 * LivePlayAdapter and shows either the list or an empty or error view. A tap on a row goes through
 * OnPlayStateClick, which changes that LivePlayInfo in place, rebinds the list and, for bookings
 * and cancellations, sends OrderCurserRunnable to the server; a failed request reloads the whole
 * list. Paid bookings open LiveCourseDetailDialog with request code 273, and an OK result for that
 * code also reloads the list.
 */
package com.solvito.newer.tiku.live_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorListView;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.inter.OnFragmentClick;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.WebviewActivity;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.newer.tiku.view.CircleImageView;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.live.LivePlayInfo;
import com.solvito.tiku.live.vod.LiveCourseDetailDialog;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.CustomToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodayLiveFrament extends BaseFragment {
    private MyPullToRefreshListView mPullToRefreshListView;

    /**
     * Backing list for LivePlayAdapter; it is only filled by the Success branch of mHandler, which
     * clears it and copies in the freshly parsed list, so rows never mix two downloads.
     */
    private List<LivePlayInfo> mLivePlayInfoList;

    private LivePlayAdapter mLivePlayAdapter;

    private LayoutInflater inflater;

    /**
     * Set to true when a load yields no courses or finishes while the fragment is detached, and to
     * false when courses are shown; refreshDataNull reloads only while it is true.
     */
    private boolean bDataCreate = false;

    /**
     * Both animations come from the same resource; mPanimation plays on the booking label and
     * mDanimation on the cancel label of a row.
     */
    private Animation mPanimation;
    private Animation mDanimation;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // The inflated layout is handed to setContentView of the base fragment, and the view
        // returned to the system is whatever super.onCreateView builds around it.
        View view = inflater.inflate(R.layout.new_fragment_today_live_list, null);
        setContentView(view);
        initView(view);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initView(View view) {
        mPullToRefreshListView = (MyPullToRefreshListView) view.findViewById(R.id.list);
    }

    @Override
    public void onFirstUserVisible() {
        // The adapter must be attached before the first LiveCourseListRunnable result arrives,
        // because the Success branch of mHandler calls notifyDataSetChanged on mLivePlayAdapter.
        initData();
        onRefreshScrollViewListener();
        initMember();
        showHideLoading(true);
        Utils.executeTask(new LiveCourseListRunnable());
    }

    private void initMember() {
        mPanimation = AnimationUtils.loadAnimation(getActivity(),R.anim.applaud_animation);
        mDanimation = AnimationUtils.loadAnimation(getActivity(),R.anim.applaud_animation);
    }

    private void initData() {
        mLivePlayInfoList = new ArrayList<>();
        mLivePlayAdapter = new LivePlayAdapter();
        mPullToRefreshListView.setAdapter(mLivePlayAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("onActivityResult", "onResume()");
        // Reloads on every resume, so returning from the player or the web view shows current play
        // states and booking counts instead of the values changed locally by OnPlayStateClick.
        Utils.executeTask(new LiveCourseListRunnable());
    }


    private void onRefreshScrollViewListener() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ColorListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                // Pulling down starts a full reload; the refresh spinner is stopped by mHandler in
                // both the Success and Failed branches.
                Utils.executeTask(new LiveCourseListRunnable());
            }

            // Pulling up does nothing because the whole list comes back in one request.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });

    }

    /**
     * Only reloads once initData has created the adapter, so a call before the fragment was first
     * shown is ignored.
     */
    public void initRefresh() {
        if (mLivePlayAdapter != null) {
            showHideLoading(true);
            Utils.executeTask(new LiveCourseListRunnable());
        }
    }

    public void refreshDataNull() {
        if (bDataCreate) {
            Log.v("refreshDataNull", "TodayLiveFrament :: ");
            initRefresh();
        }
    }

    /**
     * Downloads the course list and posts either Success with a new list or Failed to mHandler; it
     * never touches mLivePlayInfoList itself, so the list and adapter are only changed inside
     * mHandler.
     */
    class LiveCourseListRunnable implements Runnable {

        @Override
        public void run() {
            // getString needs an attached fragment, so a task that runs after the fragment left
            // its activity stops here without posting anything.
            if (!isAdded()) {
                return;
            }
            String listURl = getString(R.string.url_zhibo_getCourseList);
            try {
                HttpDownload httpDownload = new HttpDownload(listURl);
                String httpContent = httpDownload.getContent();
                JSONObject jsonObject = new JSONObject(httpContent);
                // Only MsgCode 1 counts as success; any other code, a network error, unparsable
                // text or a missing ZhiboConfig or CourseList (getJSONObject and getJSONArray
                // throw) ends in the Failed message.
                if (jsonObject.optInt("MsgCode") == 1) {
                    JSONObject zhiboConfigJsonObject = jsonObject.getJSONObject("ZhiboConfig");
                    // Stores the CompelPush flag from the shared config in a static field of
                    // ExamApplication, so it outlives this fragment.
                    ExamApplication.RapePushLive =zhiboConfigJsonObject.optBoolean("CompelPush");
                    JSONArray jsonArray = jsonObject.getJSONArray("CourseList");
                    List<LivePlayInfo> livePlayInfoList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LivePlayInfo livePlayInfo = new LivePlayInfo();
                        JSONObject liveJsonObject = jsonArray.getJSONObject(i);
                        // OpenWebAndroid belongs to the config, not the course, so every item gets
                        // the same value; IntentLivePlay uses it to choose between the web view
                        // and PlayerLiveActivity.
                        livePlayInfo.setOpenWebAndroid(zhiboConfigJsonObject.optBoolean("OpenWebAndroid"));
                        // Any nonzero DefauleShowVideo counts as true, so 2 is treated the same as
                        // 1.
                        if(liveJsonObject.optInt("DefauleShowVideo")==0){
                            livePlayInfo.setDefauleShowVideo(false);
                        }else
                            livePlayInfo.setDefauleShowVideo(true);
                        livePlayInfo.setBookingNum(liveJsonObject.optInt("BookingNum"));
                        // The server times are in seconds and OnPlayStateClick compares them with
                        // System.currentTimeMillis, so they are scaled to milliseconds, for
                        // example 1500 seconds becomes 1500000.
                        livePlayInfo.setDataEndTime(liveJsonObject.optLong("dataEndTime") * 1000);
                        livePlayInfo.setDataStartTime(liveJsonObject.optLong("dataStartTime") * 1000);
                        livePlayInfo.setDomain(liveJsonObject.optString("domain"));
                        livePlayInfo.setJoinpwd(liveJsonObject.optString("JoinPassword"));
                        livePlayInfo.setLiveUrl(liveJsonObject.optString("CourseUrl"));
                        livePlayInfo.setNumber(liveJsonObject.optString("RoomNumber"));
                        livePlayInfo.setPlayState(liveJsonObject.optInt("PlayState"));
                        livePlayInfo.setPlayTime(liveJsonObject.optString("PlayTime"));
                        livePlayInfo.setSubjectName(liveJsonObject.optString("CourseTitle"));
                        livePlayInfo.setTeacherName(liveJsonObject.optString("TeacherName"));
                        livePlayInfo.setUrlPhoto(liveJsonObject.optString("TeacherUrl"));
                        livePlayInfo.setCourseID(liveJsonObject.optInt("CourseID"));
                        livePlayInfo.setShortSlogan(liveJsonObject.optString("ShortTitle"));

                        livePlayInfo.setLimitBookingNum(liveJsonObject.optInt("LimitBookingNum"));
                        livePlayInfo.setRemainBookingNum(liveJsonObject.optInt("RemainBookingNum"));
                        livePlayInfo.setIsShowBookingNum(liveJsonObject.optInt("IsShowBookingNum"));//1是隐藏
                        livePlayInfo.setIsBookingJoinRoom(liveJsonObject.optInt("IsBookingJoinRoom"));
                        livePlayInfo.setIsBooking(liveJsonObject.optInt("IsBooking"));//1是已预约
                        // optDouble yields NaN when CoursePrice is absent, and NaN > 0 is false,
                        // so such a course is handled as free by the price checks in getView and
                        // OnPlayStateClick.
                        livePlayInfo.setCoursePrice(liveJsonObject.optDouble("CoursePrice"));
                        livePlayInfoList.add(livePlayInfo);
                    }
                    Message msg = new Message();
                    msg.what = Success;
                    msg.obj = livePlayInfoList;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(Failed);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(Failed);
            }
        }
    }

    /**
     * Message codes shared by LiveCourseListRunnable and mHandler to tell a parsed list from a
     * failed load.
     */
    private final int Success = 0x111;
    private final int Failed = 0x222;

    /**
     * Runs on the thread whose looper it was created with, so results from the download tasks are
     * applied to the list and views there rather than on the task thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Success:
                    showHideLoading(false);
                    // Stops the pull-to-refresh spinner whether the load came from a pull,
                    // initRefresh, onResume or a failed booking.
                    mPullToRefreshListView.onRefreshComplete();
                    if (mLivePlayInfoList == null) {
                        mLivePlayInfoList = new ArrayList<>();
                    }
                    // Clearing before addAll replaces the old rows entirely; the adapter reads
                    // mLivePlayInfoList directly, so notifyDataSetChanged must follow.
                    mLivePlayInfoList.clear();
                    mLivePlayInfoList.addAll((List<LivePlayInfo>) msg.obj);
                    mLivePlayAdapter.notifyDataSetChanged();                    
                    if (mLivePlayInfoList.size() == 0) {
                        bDataCreate = true;
                        // An empty day shows an empty view whose button asks HomeActivity to
                        // switch to the recent-live list; the cast assumes the fragment sits in
                        // HomeActivity.
                        showHideEmpty(true, "今日无直播", "查看近期直播", new OnFragmentClick() {
                            @Override
                            public void onClick() {
                                ((HomeActivity) getActivity()).onLookNearLive();
                            }
                        });
                    } else {
                        bDataCreate = false;
                        showContentView(true);
                    }
                    if (!isAdded() || mLivePlayInfoList == null) {
                        bDataCreate = true;
                    } else {
                        refreshBtnState();
                    }

                    break;
                case Failed:
                    showHideLoading(false);
                    mPullToRefreshListView.onRefreshComplete();
                    // A failed load shows the empty view with a retry button that shows the
                    // loading view again and starts a new download.
                    showHideEmpty(true, "", new OnFragmentClick() {
                        @Override
                        public void onClick() {
                            showHideLoading(true);
                            Utils.executeTask(new LiveCourseListRunnable());
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Renders mLivePlayInfoList by position; item ids are simply positions, so they change when
     * the list is reloaded.
     */
    class LivePlayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mLivePlayInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLivePlayInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A final copy of the holder is kept so the click listeners created below can reach
            // the same row views.
            final ViewHolder viewHolderCahche;
            ViewHolder viewHolder = null;
            // New rows build a ViewHolder and store it as the view tag; recycled rows read it
            // back, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_adpter_live_play_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ImHeadPhoto = (CircleImageView) convertView.findViewById(R.id.ImHeadPhone);
                viewHolder.TvSubjectName = (TextView) convertView.findViewById(R.id.tv_subject_name);
                viewHolder.TvPlayTime = (TextView) convertView.findViewById(R.id.tv_play_time);
                viewHolder.ImPlayState = (ColorImageView) convertView.findViewById(R.id.Im_play_state_name);
                viewHolder.TvTeacher = (TextView) convertView.findViewById(R.id.tv_teacher);
                viewHolder.ReMain = (RelativeLayout) convertView.findViewById(R.id.re_main);
                viewHolder.LinOrderNumber = (LinearLayout) convertView.findViewById(R.id.lin_order_number);
                viewHolder.TvOrderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
                viewHolder.TvAnimationAdd = (TextView) convertView.findViewById(R.id.live_near_animation_add);
                viewHolder.TvAnimationDifference = (TextView) convertView.findViewById(R.id.live_near_animation_difference);
                viewHolder.LinOrderLimit = (LinearLayout) convertView.findViewById(R.id.lin_order_Limit);
                viewHolder.TvRemainNumber = (TextView) convertView.findViewById(R.id.tv_remain_number);
                viewHolder.TvUpperLimitNumber = (TextView) convertView.findViewById(R.id.tv_Upper_limit_number);
                viewHolder.ImOrderFull = (ImageView) convertView.findViewById(R.id.im_order_full);
                viewHolder.tv_live_buy = (TextView) convertView.findViewById(R.id.tv_live_buy);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolderCahche = viewHolder;
            // Every field, visibility and listener is set again on each bind because a recycled
            // row still carries the previous course's state.
            final LivePlayInfo livePlayInfo = mLivePlayInfoList.get(position);
            viewHolder.TvSubjectName.setText(livePlayInfo.getSubjectName());
            viewHolder.TvPlayTime.setText(livePlayInfo.getPlayTime());
            viewHolder.TvTeacher.setText("主讲：" + livePlayInfo.getTeacherName());
            ExamApplication.imageLoader.displayImage(livePlayInfo.getUrlPhoto(), viewHolder.ImHeadPhoto, Utils.optionshead);

            viewHolder.TvOrderNumber.setText(livePlayInfo.getBookingNum() + "");//预约人数
            viewHolder.TvRemainNumber.setText(livePlayInfo.getRemainBookingNum() + "");//余额
            viewHolder.TvUpperLimitNumber.setText(livePlayInfo.getLimitBookingNum() + "");//上限
            // The price is cut to a whole number for the label, so 19.9 is shown as 19 followed by
            // the booking text.
            viewHolder.tv_live_buy.setText((int) livePlayInfo.getCoursePrice() + "元约");

            // Chooses the state icon, the full badge and which count row is visible; with
            // IsShowBookingNum 0 the booking count row shows, otherwise the remaining and limit
            // row. A state other than 0, 1, 2, 3 or 5 matches no case and keeps whatever the
            // recycled row showed before.
            switch (livePlayInfo.getPlayState()) {
                case 0://可预约
                    viewHolder.ImPlayState.setImageRes(R.attr.new_live_unorder);
                    viewHolder.ImOrderFull.setVisibility(View.INVISIBLE);
                    if(livePlayInfo.getIsShowBookingNum() == 0){
                        viewHolder.LinOrderNumber.setVisibility(View.VISIBLE);
                        viewHolder.LinOrderLimit.setVisibility(View.GONE);
                    }else {
                        viewHolder.LinOrderNumber.setVisibility(View.GONE);
                        viewHolder.LinOrderLimit.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1://已预约
                    viewHolder.ImOrderFull.setVisibility(View.INVISIBLE);
                    if(livePlayInfo.getIsShowBookingNum() == 0){
                        viewHolder.LinOrderNumber.setVisibility(View.VISIBLE);
                        viewHolder.LinOrderLimit.setVisibility(View.GONE);
                    }else {
                        viewHolder.LinOrderNumber.setVisibility(View.GONE);
                        viewHolder.LinOrderLimit.setVisibility(View.VISIBLE);
                    }
                    viewHolder.ImPlayState.setImageRes(R.attr.new_live_order);
                    break;
                case 2://直播中
                    viewHolder.ImOrderFull.setVisibility(View.INVISIBLE);
                    viewHolder.LinOrderNumber.setVisibility(View.GONE);
                    viewHolder.LinOrderLimit.setVisibility(View.GONE);
                    viewHolder.ImPlayState.setImageRes(R.attr.new_live_playing);
                    break;
                case 3://已结束
                    viewHolder.ImOrderFull.setVisibility(View.INVISIBLE);
                    viewHolder.LinOrderNumber.setVisibility(View.GONE);
                    viewHolder.LinOrderLimit.setVisibility(View.GONE);
                    viewHolder.ImPlayState.setImageRes(R.attr.new_live_over);
                    break;
                // A full course still shows whether this user booked it, by picking the booked or
                // unbooked icon from IsBooking.
                case 5:// 预约已满
                    viewHolder.ImOrderFull.setVisibility(View.VISIBLE);
                    if(livePlayInfo.getIsShowBookingNum() == 0){
                        viewHolder.LinOrderNumber.setVisibility(View.VISIBLE);
                        viewHolder.LinOrderLimit.setVisibility(View.GONE);
                    }else {
                        viewHolder.LinOrderNumber.setVisibility(View.GONE);
                        viewHolder.LinOrderLimit.setVisibility(View.VISIBLE);
                    }
                    if(livePlayInfo.getIsBooking() == 0){
                        viewHolder.ImPlayState.setImageRes(R.attr.new_live_unorder);
                    }else {
                        viewHolder.ImPlayState.setImageRes(R.attr.new_live_order);
                    }
                    break;
            }

            // A paid course the user has not booked and that is not live or ended shows the price
            // button instead of the state icon; for example price 19, IsBooking 0 and state 0
            // shows the button, while the same course with state 2 shows the icon.
            if(livePlayInfo.getCoursePrice()>0){
                if(livePlayInfo.getIsBooking() == 0 && livePlayInfo.getPlayState() != 2 && livePlayInfo.getPlayState() != 3) {
                    viewHolder.tv_live_buy.setVisibility(View.VISIBLE);
                    viewHolder.ImPlayState.setVisibility(View.GONE);
                }else {
                    viewHolder.tv_live_buy.setVisibility(View.GONE);
                    viewHolder.ImPlayState.setVisibility(View.VISIBLE);
                }
            }else  {
                viewHolder.tv_live_buy.setVisibility(View.GONE);
                viewHolder.ImPlayState.setVisibility(View.VISIBLE);
            }

            viewHolder.tv_live_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // A full course only shows a message; otherwise the course detail screen opens
                    // for result with code 273, which onActivityResult answers by reloading the
                    // list.
                    if(livePlayInfo.getPlayState() == 5){
                        CustomToast.show(getActivity(),"预约已满~");
                    }else {
                        Intent intent = new Intent(getActivity(), LiveCourseDetailDialog.class);
                        intent.putExtra("vip_course_id", livePlayInfo.getCourseID() + "");
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 273);
                    }
                }
            });

            // The icon and the whole row run the same action; notifyDataSetChanged afterwards
            // rebinds the rows from the LivePlayInfo that OnPlayStateClick just changed.
            viewHolder.ImPlayState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    OnPlayStateClick(viewHolderCahche,livePlayInfo);

                    notifyDataSetChanged();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //刷新操作,根据预约状态修改播放状态
                    OnPlayStateClick(viewHolderCahche,livePlayInfo);

                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Acts on the tapped course according to its play state and current time, changing the
     * LivePlayInfo in place before any server reply; the caller rebinds the list afterwards.
     * Booking and cancelling also send OrderCurserRunnable with flag 0 or 1.
     */
    private void OnPlayStateClick(final ViewHolder viewHolderCahche,final LivePlayInfo livePlayInfo) {
        if (livePlayInfo.getPlayState() == 0) {//可预约
            // For a bookable course the clock decides: before the start it is booked, after the
            // end it is marked ended, and in between it is marked live and the user is sent into
            // the room.
            if (System.currentTimeMillis() < livePlayInfo.getDataStartTime()) {
                viewHolderCahche.TvAnimationAdd.setVisibility(View.VISIBLE);
                viewHolderCahche.TvAnimationAdd.startAnimation(mPanimation);
                // The plus label is hidden again after one second, roughly when the animation
                // ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewHolderCahche.TvAnimationAdd.setVisibility(View.GONE);
                    }
                },1000);
                CustomToast.show(getActivity(), "预约成功");
                // Counts change locally before the booking request returns; if the request
                // fails, OrderCurserRunnable reloads the list from the server.
                livePlayInfo.setRemainBookingNum(livePlayInfo.getRemainBookingNum()-1);
                livePlayInfo.setBookingNum(livePlayInfo.getBookingNum() + 1);
                livePlayInfo.setIsBooking(1);//1是已预约
                // A limit of 0 means no cap, so the course becomes full only when a limit exists;
                // for example remain 1 and limit 30 gives remain 0 and state 5, while limit 0
                // gives state 1 even if remain drops below zero.
                if(livePlayInfo.getRemainBookingNum()<=0 && livePlayInfo.getLimitBookingNum() != 0){
                    livePlayInfo.setPlayState(5);//预约已满
                }else {
                    livePlayInfo.setPlayState(1);//已预约
                }
                //预约接口
                Utils.executeTask(new OrderCurserRunnable(livePlayInfo, 0));
            } else if (System.currentTimeMillis() > livePlayInfo.getDataEndTime()) {
                CustomToast.show(getActivity(), "直播已结束,无法为您预约");
                livePlayInfo.setPlayState(3);//直播已结束
            } else {
                livePlayInfo.setPlayState(2);//直播中
                IntentLivePlay(livePlayInfo);
            }
        } else if (livePlayInfo.getPlayState() == 1) {//已预约

            // A booked paid course cannot be cancelled here; only free courses take the cancel
            // path with flag 1.
            if(livePlayInfo.getCoursePrice()>0) {
                CustomToast.show(getActivity(), "您已预约~");
            }else {
                viewHolderCahche.TvAnimationDifference.setVisibility(View.VISIBLE);
                viewHolderCahche.TvAnimationDifference.startAnimation(mDanimation);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewHolderCahche.TvAnimationDifference.setVisibility(View.GONE);
                    }
                },1000);
                CustomToast.show(getActivity(), "预约已取消");
                // Cancelling undoes the local booking: one fewer booked, one more remaining, and
                // the course returns to state 0 and unbooked.
                livePlayInfo.setBookingNum(livePlayInfo.getBookingNum() - 1);
                livePlayInfo.setRemainBookingNum(livePlayInfo.getRemainBookingNum()+1);//余额增加
                livePlayInfo.setPlayState(0);//可预约
                livePlayInfo.setIsBooking(0);//0是未预约
                Utils.executeTask(new OrderCurserRunnable(livePlayInfo, 1));
            }

        } else if (livePlayInfo.getPlayState() == 2) {//直播中

            // A live course past its end time is marked ended instead of opened, so a stale list
            // can correct itself on tap.
            if (System.currentTimeMillis() > livePlayInfo.getDataEndTime()) {
                CustomToast.show(getActivity(), "直播已结束");
                livePlayInfo.setPlayState(3);//直播已结束
            } else {
                /***
                 IsBookingJoinRoom 是否预约后才能进入直播间，0表示无需预约，1表示需要预约才能进入直播间
                 IsBooking 是否预约了此课程，0.未预约， 1.已预约
                 CoursePrice 付费直播课程价格
                 */
                if(livePlayInfo.getIsBooking() == 0 && livePlayInfo.getCoursePrice()>0) {
                    showCancelDialog(livePlayInfo);
                }else {
                    IntentLivePlay(livePlayInfo);
                }
            }
        } else if (livePlayInfo.getPlayState() == 3) {
            CustomToast.show(getActivity(), "直播已结束");
        } else if (livePlayInfo.getPlayState() == 5) {// 预约已满
            // A full course the user booked for free can be cancelled like state 1, which moves it
            // back to state 0 and frees one place.
            if(livePlayInfo.getIsBooking() == 1 && livePlayInfo.getCoursePrice() <=0){
                viewHolderCahche.TvAnimationDifference.setVisibility(View.VISIBLE);
                viewHolderCahche.TvAnimationDifference.startAnimation(mDanimation);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewHolderCahche.TvAnimationDifference.setVisibility(View.GONE);
                    }
                },1000);
                CustomToast.show(getActivity(), "预约已取消");
                livePlayInfo.setBookingNum(livePlayInfo.getBookingNum() - 1);
                livePlayInfo.setRemainBookingNum(livePlayInfo.getRemainBookingNum()+1);//余额增加
                livePlayInfo.setPlayState(0);//可预约
                Utils.executeTask(new OrderCurserRunnable(livePlayInfo, 1));
            }else if(livePlayInfo.getIsBooking() == 1){
                CustomToast.show(getActivity(), "您已预约~");
            }else {
                CustomToast.show(getActivity(), "预约已满");
            }
        }
    }

    /**
     * Blocks entry only when the course requires a booking to join and the user has none;
     * otherwise it records an analytics event and opens either the web view or PlayerLiveActivity,
     * depending on the OpenWebAndroid config copied into the item.
     */
    private void IntentLivePlay(LivePlayInfo livePlayInfo) {
        if (livePlayInfo.getIsBooking() == 0 && livePlayInfo.getIsBookingJoinRoom() == 1){
            CustomToast.show(getActivity(), "抱歉，您未预约！");
        }else {
            MobclickAgent.onEvent(getActivity(),"V3_live_today_IntentLivePlay");
            if(livePlayInfo.isOpenWebAndroid()) {
                startWebLive(livePlayInfo);
            }else {
                Intent intent = new Intent();
                intent.putExtra("Flag", true);
                // The whole LivePlayInfo is passed to the player under the key liveinfo, together
                // with a Flag of true.
                intent.putExtra("liveinfo", livePlayInfo);
                intent.setClass(getActivity(), PlayerLiveActivity.class);
                startActivity(intent);
            }
        }
    }

    protected void refreshBtnState() {
        int state;
        for (int i = 0; i < mLivePlayInfoList.size(); i++) {
            LivePlayInfo livePlayInfo = mLivePlayInfoList.get(i);
            state = livePlayInfo.getPlayState();
            if (state != 3 && state != 5) {// 结束和预约已满除去
                break;
            }
        }
    }

    /**
     * Opens the live page in WebviewActivity with the user's display name added as the nickName
     * query parameter, using the same request code 273 as the booking screens.
     */
    private void startWebLive(final LivePlayInfo livePlayInfo) {
        String nickName = ExamApplication.getAccountInfo().nickName;
        // An empty nickname falls back to the account user name.
        if("".equals(nickName)){
            nickName = ExamApplication.getAccountInfo().userName;
        }
        // When Utils.isPhone1 accepts the name, characters 0 to 2 and 7 to 10 are kept with four
        // asterisks between; a name shorter than 11 characters throws inside the try and keeps its
        // full value.
        boolean b = Utils.isPhone1(nickName);
        if(b){
            try{
                nickName = nickName.substring(0, 3) + "****"+nickName.substring(7,11);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        intent.putExtra("Type", "Live");
        intent.putExtra("Title", livePlayInfo.getShortSlogan());
        intent.putExtra("Url", livePlayInfo.getLiveUrl() + "?nickName="+nickName);
        intent.setClass(getActivity(), WebviewActivity.class);
        startActivityForResult(intent, 273);
    }

    /**
     * Sends a booking or cancel request for one course; success is only logged, while a failure
     * shows a message and reloads the list.
     */
    class OrderCurserRunnable implements Runnable {

        /**
         * The course whose id goes into the request; the same object the list shows, already
         * changed by OnPlayStateClick.
         */
        LivePlayInfo livePlayInfo;
        /**
         * Callers pass 0 for a booking and 1 for a cancellation; the value goes into the request
         * URL unchanged.
         */
        int flag;

        public OrderCurserRunnable(LivePlayInfo livePlayInfo, int flag) {
            this.livePlayInfo = livePlayInfo;
            this.flag = flag;
        }

        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            // The booking URL resource is a format string filled with the course id and then the
            // flag, in that order.
            String url = String.format(getString(R.string.url_zhibo_booking), livePlayInfo.getCourseID(), flag);
            try {
                HttpDownload httpDownload = new HttpDownload(url);
                String content = httpDownload.getContent();
                JSONObject jsonObject = new JSONObject(content);
                int msgCode = jsonObject.optInt("MsgCode");
                if (msgCode == 1) {
                    // A successful reply changes nothing, because the list already shows the new
                    // counts and state.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Log.v("OrderCurser", "Success");
                        }
                    });
                } else {
                    onOrderFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onOrderFailed();
            }
        }

        /**
         * The message is posted to mHandler and checks isAdded first so it is not shown once the
         * fragment is detached; the reload then replaces the locally changed counts with the
         * server's values.
         */
        private void onOrderFailed() {
            mHandler.post(new Runnable() {
                public void run() {
                    if (isAdded()) {
                        CustomToast.show(getActivity(), "操作失败，请重试");
                    }
                }
            });
            Utils.executeTask(new LiveCourseListRunnable());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 273 comes from the price button, the booking dialog and the web live page; only
            // an OK result shows the booked message and reloads the list.
            case 273:
                if (resultCode == getActivity().RESULT_OK) {
                    Log.v("onActivityResult", "Success--onActivityResult--TodayLive");
                    CustomToast.show(getActivity(), "预约成功~");
                    Utils.executeTask(new LiveCourseListRunnable());
                }
                break;
        }
    }

    /**
     * Offers a paid, unbooked live course: the left button only closes the dialog, while the right
     * one opens the course detail screen for result with code 273, the same path as the price
     * button.
     */
    public void showCancelDialog(final LivePlayInfo livePlayInfo) {
        DialogUtils dialogUtils = new DialogUtils(getActivity(), 2,
                "您未预约此课程,现在预约马上可观看直播!", new String[]{"遗憾错过", "立即观看"}, false, new OnDialogListener() {
            @Override
            public void onLeftButton() {
                super.onLeftButton();
            }

            @Override
            public void onRightButton() {
                super.onRightButton();
                //立即观看
                Intent intent = new Intent(getActivity(), LiveCourseDetailDialog.class);
                intent.putExtra("vip_course_id", livePlayInfo.getCourseID() + "");
                intent.putExtra("type", 1);
                startActivityForResult(intent, 273);
            }
        });
    }

    /**
     * Row views looked up once per inflated row and reused through the view tag; getView and
     * OnPlayStateClick read and change them.
     */
    class ViewHolder {
        CircleImageView ImHeadPhoto;
        TextView TvSubjectName;
        TextView TvPlayTime;
        ColorImageView ImPlayState;
        TextView TvTeacher;
        RelativeLayout ReMain;
        LinearLayout LinOrderNumber;
        TextView TvOrderNumber;
        /**
         * Labels shown for one second with an animation when a booking is added or cancelled on
         * that row.
         */
        TextView TvAnimationAdd;
        TextView TvAnimationDifference;

        LinearLayout LinOrderLimit;
        TextView TvRemainNumber;
        TextView TvUpperLimitNumber;
        ImageView ImOrderFull;

        /**
         * Price button shown instead of ImPlayState for paid courses the user can still book.
         */
        TextView tv_live_buy;

    }
}
