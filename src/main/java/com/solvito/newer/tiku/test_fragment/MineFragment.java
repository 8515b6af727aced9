/*
 * Shows the signed-in user's profile page, with avatar, level text and count badges for notices
 * and messages, and opens the related screens on tap. Cached values from ExamApplication's
 * AccountInfo are drawn first. Two tasks then refresh that data from the server:
 * GetUserInfoRunnable reloads the profile and level fields, and TotalNotify reloads the notice and
 * message counts. Each task writes its results back into AccountInfo before the views are redrawn
 * on the UI thread. A broadcast receiver, registered in onStart and removed in onStop, reruns the
 * count refresh while the page is visible.
 */
package com.solvito.newer.tiku.test_fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.test_activity.CanYuActivity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.NewsMessageActivity;
import com.solvito.newer.tiku.test_activity.NotificationMessageActivity;
import com.solvito.newer.tiku.test_activity.PersonalInfoActivity;
import com.solvito.newer.tiku.test_activity.SelectSubjectsActivity;
import com.solvito.newer.tiku.test_activity.SettingsActivity;
import com.solvito.newer.tiku.test_activity.SignInActivity;
import com.solvito.newer.tiku.test_activity.WalletAcitivty;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.BadgeUtil;
import com.solvito.tiku.util.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View mainView;
    private LayoutInflater inflater;
    /**
     * Set in onActivityCreated by casting the host, so the host must be a HomeActivity or the cast
     * throws ClassCastException.
     */
    private HomeActivity mainActity;// 主页面对象
    private ImageView mCircleImageView;// 头像
    private TextView btn_sign_in;// 签到
    private ColorButton btn_user_history, btn_wallet, btn_set_up, btn_do_statistics;// 收藏错题历史 红包 设置 能力评估报告
    private RelativeLayout tv_the_news, rl_notice;// 消息 通知
    private TextView mBtnNotifyNumber, mBtnMsgNumber;// 通知条数 消息条数
    /**
     * Request code 0, used both for the notice screen (started through the host) and for the
     * settings screen (started from this fragment); onActivityResult takes no action for it.
     */
    private static final int NOTIFY = 0;
    private ColorTextView tv_sign, tv_grade, tv_participate_in;
    /**
     * Request code for the profile edit screen; it is the only code that onActivityResult acts on.
     */
    private int PERSON_INFO = 0x666;// 个人信息
    // 收到推送通知(JpushReceiver)时重新获取通知条数
    private BroadcastReceiver mJpushNumberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a new TotalNotify, so several quick broadcasts start several
            // downloads.
            Utils.executeTask(new TotalNotify());
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mainActity is read later by onClick, onActivityResult and GetUserInfoRunnable, so it has
        // to be set before any of them runs.
        mainActity = (HomeActivity) getActivity();
        // 获取缓存用户信息
        initData();
        // Runs beside the profile refresh started in initData; the two tasks write different
        // AccountInfo fields.
        Utils.executeTask(new TotalNotify());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's XML layout params are not resolved against the container.
        mainView = inflater.inflate(R.layout.new_fragment_mine, null);
        this.inflater = inflater;
        // 头像 签到 消息 参与 通知条数 消息条数
        mCircleImageView = (ImageView) mainView.findViewById(R.id.ImHeadPhone);
        tv_sign = (ColorTextView) mainView.findViewById(R.id.tv_sign);
        tv_the_news = (RelativeLayout) mainView.findViewById(R.id.rl_news);
        tv_participate_in = (ColorTextView) mainView.findViewById(R.id.tv_participate_in);
        mBtnNotifyNumber = (TextView) mainView.findViewById(R.id.notify_number);
        mBtnMsgNumber = (TextView) mainView.findViewById(R.id.msg_number);

        // 能力评估 设置 签到 收藏错题历史笔记 通知 红包 经验等级数据
        btn_do_statistics = (ColorButton) mainView.findViewById(R.id.btn_do_statistics);
        btn_set_up = (ColorButton) mainView.findViewById(R.id.btn_set_up);
        // R.id.tv_sign is the same view that tv_sign holds, so btn_sign_in and tv_sign are one
        // widget.
        btn_sign_in = (ColorTextView) mainView.findViewById(R.id.tv_sign);
        btn_user_history = (ColorButton) mainView.findViewById(R.id.btn_user_history);
        rl_notice = (RelativeLayout) mainView.findViewById(R.id.rl_notice);
        btn_wallet = (ColorButton) mainView.findViewById(R.id.btn_wallet);
        tv_grade = (ColorTextView) mainView.findViewById(R.id.tv_grade);

        // 头像 签到 能力评估 设置 收藏错题历史 通知 参与 红包 消息
        mCircleImageView.setOnClickListener(this);
        tv_sign.setOnClickListener(this);
        btn_do_statistics.setOnClickListener(this);
        btn_set_up.setOnClickListener(this);
        btn_user_history.setOnClickListener(this);
        rl_notice.setOnClickListener(this);
        btn_wallet.setOnClickListener(this);
        // Sets the same listener on the same view as tv_sign above, so a tap still produces only
        // one onClick call.
        btn_sign_in.setOnClickListener(this);
        tv_the_news.setOnClickListener(this);
        tv_participate_in.setOnClickListener(this);
        return mainView;
    }

    /**
     * Draws the cached account at once so the page is filled while the network refresh runs; it
     * touches views, so onCreateView must have run first. With group name "A" and level 3, the
     * grade text reads "A LV3".
     */
    private void initData() {
        AccountInfo accountInfo = ExamApplication.getAccountInfo();
        ExamApplication.imageLoader.displayImage(accountInfo.picUrl, mCircleImageView, Utils.optionNewHead);
        tv_grade.setText(accountInfo.level_groupName + " LV" + accountInfo.level_number);
        // A userGender of 0 picks the mm attribute; any other value picks the gg one.
        tv_grade.setDrawRight(accountInfo.userGender == 0 ? R.attr.new_mine_tv_grade_mm : R.attr.new_mine_tv_grade_gg);

        // 从网络获取用户信息
        Utils.executeTask(new GetUserInfoRunnable());
        // 显示通知消息条数
        setNotifyTag();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 设置显示条数
    private void setNotifyTag() {
        // Reads counts cached by TotalNotify; the launcher badge below uses only notify_number.
        int notify_number = ExamApplication.getAccountInfo().notify_number;
        int msg_number = ExamApplication.getAccountInfo().msg_number;
        // A nonzero notice count is shown as its number, for example 4 gives "4"; zero hides the
        // badge.
        if (0 != notify_number) {
            mBtnNotifyNumber.setVisibility(View.VISIBLE);
            mBtnNotifyNumber.setText("" + notify_number);
        } else {
            mBtnNotifyNumber.setVisibility(View.GONE);
        }

        // The message badge is only shown or hidden and its text is never set here; for example, 5
        // messages only make the view visible.
        if (0 != msg_number)
            mBtnMsgNumber.setVisibility(View.VISIBLE);
        else if (0 == msg_number)
            mBtnMsgNumber.setVisibility(View.GONE);

        //桌面角标
        BadgeUtil.setBadgeCount(ExamApplication.getInstance(), notify_number);
    }

    // 每次显示此页面时调用
    @Override
    public void onStart() {
        super.onStart();
        // Counts may have changed while the page was stopped and the receiver was off, so the
        // cached values are redrawn on every start.
        this.setNotifyTag();// 设置通知显示条数
        // The receiver listens only between onStart and onStop, so broadcasts sent while the page
        // is stopped do not reach it.
        Utils.registerOwnReceiver(getActivity(), mJpushNumberReceiver, new IntentFilter("JpushNumberReceiver"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        getActivity().unregisterReceiver(mJpushNumberReceiver);
    }

    // 设置界面数据
    private void setData() {
        // Does the same drawing as initData but starts no download, so the result and refresh
        // callbacks can call it without starting another request.
        AccountInfo accountInfo = ExamApplication.getAccountInfo();
        tv_grade.setText(accountInfo.level_groupName + " LV" + accountInfo.level_number);
        tv_grade.setDrawRight(accountInfo.userGender == 0 ? R.attr.new_mine_tv_grade_mm : R.attr.new_mine_tv_grade_gg);
        ExamApplication.imageLoader.displayImage(accountInfo.picUrl, mCircleImageView, Utils.optionNewHead);
    }

    // 获取用户信息JSON数据解析
    public boolean parser(String content) {
        // Returns true only when MsgCode is 1 and every key read below is present; any other code
        // or a JSONException gives false.
        boolean result = true;
        try {
            // Logs the whole raw response body.
            Log.v("PersonalCenter", "getmAccoutInfo--content = " + content);

            JSONObject jobj = new JSONObject(content);
            // A missing MsgCode throws JSONException; a value such as 0 skips all account updates
            // and returns false.
            int msgCode = jobj.getInt("MsgCode");

            if (msgCode == 1) {
                String pic = jobj.getJSONObject("UserInfo").getString("PicUrl");// 头像
                String nickname = jobj.getJSONObject("UserInfo").getString("NickName");// 昵称
                int userExp = jobj.getJSONObject("UserInfo").getInt("UserExpValue");// 经验值
                int UserScore = jobj.getJSONObject("UserInfo").getInt("UserScore");
                Log.v("PersonalCenter", "UserScore =  " + UserScore);

                int gender = jobj.getJSONObject("UserInfo").getInt("UserGender");// 性别
                AccountInfo getmAccoutInfo = ExamApplication.getAccountInfo();

                getmAccoutInfo.nickName = nickname;
                getmAccoutInfo.userExp = userExp;
                getmAccoutInfo.userScore = UserScore;
                getmAccoutInfo.picUrl = pic;
                getmAccoutInfo.userGender = gender;

                // Level data comes from a separate UserLevel object, and a missing key there
                // throws and makes the result false.
                getmAccoutInfo.level_expcaps = jobj.getJSONObject("UserLevel").getInt("ExpCaps");
                getmAccoutInfo.level_explimit = jobj.getJSONObject("UserLevel").getInt("ExpLimit");
                getmAccoutInfo.level_number = jobj.getJSONObject("UserLevel").getInt("Level");
                getmAccoutInfo.level_groupName = jobj.getJSONObject("UserLevel").getString("GroupName");
                getmAccoutInfo.level_name = jobj.getJSONObject("UserLevel").getString("Name");

                // Written back so that setData, initData and later screens read the new values
                // from ExamApplication.
                ExamApplication.setAccountInfo(getmAccoutInfo);
            } else {
                result = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Each case logs an analytics event and then opens a screen; ids not listed do nothing.
        switch (view.getId()) {
            case R.id.btn_user_history: {
                MobclickAgent.onEvent(getActivity(), "V3_new_user_history");
                Intent user_history = new Intent(getActivity(), SelectSubjectsActivity.class);
                user_history.putExtra("SelectSubjectName", "收藏 错题 历史 笔记");
                // SelectIntent picks the mode of SelectSubjectsActivity: 1 here for favourites,
                // wrong answers, history and notes, and 0 for the ability report below.
                user_history.putExtra("SelectIntent", 1);
                startActivity(user_history);
                break;
            }
            case R.id.ImHeadPhone: {// 用户信息设置
                MobclickAgent.onEvent(mainActity, "V3_PersonalCenterModify");
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with PERSON_INFO.
                startActivityForResult(new Intent(mainActity, PersonalInfoActivity.class), PERSON_INFO);
                mainActity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                break;
            }
            case R.id.tv_sign: {// 签到
                MobclickAgent.onEvent(getActivity(), "V3_PersonalSignIn");
                Intent intentSignIn = new Intent(getActivity(), SignInActivity.class);
                // Request code 200 has no branch in onActivityResult.
                startActivityForResult(intentSignIn, 200);
                break;
            }
            case R.id.rl_news: {// 消息
                MobclickAgent.onEvent(mainActity, "V3_PersonalCenterMessage");
                Intent newsIntent = new Intent(mainActity, NewsMessageActivity.class);
                newsIntent.putExtra("Flag", "0");
                // Started through the host activity, so the result goes to HomeActivity's
                // onActivityResult and not to this fragment.
                mainActity.startActivityForResult(newsIntent, 2457);
                mainActity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                break;
            }
            case R.id.tv_participate_in: {// 参与
                MobclickAgent.onEvent(getActivity(), "V3_CanYu");
                Intent intentCanYu = new Intent(getActivity(), CanYuActivity.class);
                startActivity(intentCanYu);
                break;
            }
            case R.id.btn_do_statistics: {// 能力评估报告
                MobclickAgent.onEvent(getActivity(), "V3_btn_do_statistics");
                Intent intentStatistics = new Intent(getActivity(), SelectSubjectsActivity.class);
                intentStatistics.putExtra("SelectSubjectName", "能力评估报告");
                intentStatistics.putExtra("SelectIntent", 0);
                startActivity(intentStatistics);
                break;
            }
            case R.id.rl_notice: {// 通知
                MobclickAgent.onEvent(mainActity, "V3_PersonalCenterNotify");
                Intent intent = new Intent(mainActity, NotificationMessageActivity.class);
                intent.putExtra("Flag", "0");
                // Also started through the host, so the NOTIFY result is handled by HomeActivity.
                mainActity.startActivityForResult(intent, NOTIFY);
                mainActity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                break;
            }
            case R.id.btn_wallet: {// 钱包
                MobclickAgent.onEvent(mainActity, "V3_btn_wallet");
                Bundle walletBundle = new Bundle();
                walletBundle.putBoolean("bIsMyBonus", true);
                walletBundle.putInt("Type", 1);
                walletBundle.putInt("tag", 2);
                // The wallet screen is opened with bIsMyBonus true, Type 1, tag 2 and userid 0.
                walletBundle.putInt("userid", 0);
                Intent intentWallet = new Intent(mainActity, WalletAcitivty.class);
                intentWallet.putExtras(walletBundle);
                mainActity.startActivity(intentWallet);
                mainActity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
                break;
            }
            case R.id.btn_set_up: {// 设置
                MobclickAgent.onEvent(getActivity(), "Settings");
                Intent intentUp = new Intent(getActivity(), SettingsActivity.class);
                intentUp.putExtra("number", 300);
                // Started from the fragment, so the result arrives here, but onActivityResult
                // ignores the NOTIFY code.
                startActivityForResult(intentUp, NOTIFY);
                break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (Activity's constant -1) results count; cancelled results leave the page
        // unchanged.
        if (resultCode == mainActity.RESULT_OK) {
            if (requestCode == PERSON_INFO) {// 修改信息界面标识
                setData();// 设置界面数据
                // The title is replaced with the new nickname only while the host's currentPage is
                // 3.
                if (mainActity.currentPage == 3)
                    mainActity.setTitle(ExamApplication.getAccountInfo().nickName);
            }
        }
    }

    /**
     * Downloads the user's profile, parses it into AccountInfo through parser, and on success
     * posts setData to the UI thread.
     */
    class GetUserInfoRunnable implements Runnable {
        private String getExerciseCountURL() {
            // Fills the url_getuserinfo format string with the cached userId; getString needs the
            // fragment to be attached.
            String url = String.format(getString(R.string.url_getuserinfo), ExamApplication.getAccountInfo().userId);
            return url;
        }

        @Override
        public void run() {
            // If the fragment is not attached when the task runs, nothing happens, because
            // getString would throw IllegalStateException.
            if (isAdded()) {
                String url = getExerciseCountURL();
                try {
                    HttpDownload download = new HttpDownload(url);
                    Log.v("PersonalCenter", "getmAccoutInfo--url = " + url);
                    // Network and parse errors end in the catch below, so a failed refresh leaves
                    // the page showing cached data.
                    boolean parsed = parser(download.getContent());
                    if (parsed) {
                        // setData changes views, so it is posted to the UI thread through the host
                        // activity.
                        mainActity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setData();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 获取消息数量
    class TotalNotify implements Runnable {
        /**
         * Fills the url_noticeaccount_download format string with the userId and VersionConfig's
         * subject parent.
         */
        private String getPaperAllFastList() {
            String URL = String.format(getString(R.string.url_noticeaccount_download), ExamApplication.getAccountInfo().userId, VersionConfig.getSubjectParent());
            return URL;
        }

        @Override
        public void run() {
            try {
                String URL = getPaperAllFastList();
                HttpDownload downloader = new HttpDownload(URL);
                // NoticeNum becomes notify_number and SysMesNum becomes msg_number; a missing key
                // throws before anything is stored, so the cached counts stay as they were.
                JSONObject jobj = new JSONObject(downloader.getContent());
                int notify_number = jobj.getInt("NoticeNum");
                int msg_number = jobj.getInt("SysMesNum");
                AccountInfo accountInfo = ExamApplication.getAccountInfo();
                accountInfo.msg_number = msg_number;
                accountInfo.notify_number = notify_number;
                // The counts are saved before any UI work, so even if the posted update is
                // skipped, the next onStart shows the new values.
                ExamApplication.setAccountInfo(accountInfo);

                // If the fragment has been detached before posting, getActivity returns null,
                // and the resulting exception is caught and printed below. The posted runnable
                // does nothing if the fragment is detached by the time it runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;
                        // 刷新数据
                        setNotifyTag();// 设置显示条数
                        ((HomeActivity) getActivity()).setNotifyTag();// 设置显示条数
                        Log.v("setNotifyTag", "setNotifyTag::runOnUiThread()");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
