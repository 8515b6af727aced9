/*
 * Shows the user's notes for one subject under three tabs, labelled real-exam, textbook and
 * mock-exam notes, selected by currentTag 0, 1 or 2. For the selected tab, initData first draws
 * any cached server response from MySharedPreferences. It then starts a runnable through
 * Utils.executeTask that downloads, parses and re-caches the response. Cache renders and runnables
 * all report through mHandler, whose success cases rebuild the list only if their tab is still
 * selected, so a late result for another tab is dropped. Tab clicks update currentTag, restyle the
 * headers and reload; the reload button retries the current tab.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.adapter.NoteTreeViewAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.NoteTreeElementInfo;
import com.solvito.tiku.json.ErrorTextBookParser;
import com.solvito.tiku.json.NoteTopicParser;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *@description: 我的笔记
 **/
public class NoteTopicActivity extends BaseActivity implements
        View.OnClickListener {

    private ListView mListView;
    private ColorButton mZhentiBtn;
    private ColorButton mJiaocaiBtn;
    private ColorButton mMoniBtn;
    private ColorTextView mHeaderLineZhenti;
    private ColorTextView mHeaderLineJiaocai;
    private ColorTextView mHeaderLineMoni;
    private NoteTreeViewAdapter mTreeViewAdapter;
    /**
     * Subject whose notes are shown. It is used both in the request URLs and in the cache keys.
     */
    private int mSubjectID;
    private MyDialog mMyDialog;
    /**
     * Last list delivered for each tab. Each stays null until that tab's first success message,
     * and the failure cases check it to choose between keeping the list and showing the network
     * error panel.
     */
    private List<NoteTreeElementInfo> mListZhenti;
    private List<NoteTreeElementInfo> mListJiaocai;
    private List<NoteTreeElementInfo> mListMoni;
    private MySharedPreferences mMySharedPreferences;
    /**
     * Raw cached response text for each tab. An empty string means nothing is cached, which makes
     * initData show the loading dialog and wait for the download.
     */
    private String valueZhenti = "";
    private String valueJiaocai = "";
    private String valueMoni = "";
    /**
     * Network error panel that holds mReLoading. A failure message shows it only when the failed
     * tab has no list yet.
     */
    private View mIncludeNetwork;
    private Button mReLoading;
    /**
     * Selected tab: 0 is real-exam, 1 is textbook, 2 is mock. setMode, initData, onClick and the
     * success cases of mHandler all read it.
     */
    private int currentTag = 0;
    private TextView mEmptyDip;
    private LinearLayout mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById must run first because every later step uses the views it looks up.
        // initData runs last because it may show mMyDialog, which initPopupView creates.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.new_activity_error_collection);
        findViewById();
        initListener();
        initView();
        initPopupView();
        initData();
    }

    /**
     * 设置监听器
     */
    private void initListener() {
        mZhentiBtn.setOnClickListener(this);
        mJiaocaiBtn.setOnClickListener(this);
        mMoniBtn.setOnClickListener(this);
    }

    /**
     * 初始化弹出框
     */
    private void initPopupView() { // 初始化弹出对话框
        mMyDialog = new MyDialog(this, R.style.dialog, true);
        mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
    }

    /**
     * 根据id找到相应的控件
     */
    private void findViewById() {
        mListView = (ListView) getContentView().findViewById(R.id.detail_list);
        mZhentiBtn = (ColorButton) getContentView().findViewById(R.id.btn_zhenti);
        mJiaocaiBtn = (ColorButton) getContentView().findViewById(R.id.btn_jiaocai);
        mMoniBtn = (ColorButton) getContentView().findViewById(R.id.btn_moni);
        mHeaderLineZhenti = (ColorTextView) getContentView().findViewById(R.id.tv_zhenti);
        mHeaderLineJiaocai = (ColorTextView) getContentView().findViewById(R.id.tv_jiocai);
        mHeaderLineMoni = (ColorTextView) getContentView().findViewById(R.id.tv_moni);
        mEmpty=(LinearLayout) getContentView().findViewById(R.id.personal_empty);
        mEmptyDip=(TextView) getContentView().findViewById(R.id.EmptyDip);
        mEmptyDip.setText("暂无笔记");
        mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
        mIncludeNetwork = getContentView().findViewById(R.id.include_network);
        mReLoading = (Button) getContentView().findViewById(R.id.reLoading);
        // Falls back to the application's current subject when the starting intent carries no
        // SubjectID extra.
        mSubjectID = getIntent().getIntExtra("SubjectID",
                ExamApplication.getSubjectID());
        setTitle(getIntent().getStringExtra("SelectSubjectName"));
    }

    /**
     * 设置界面显示内容
     */
    private void initView() {
        mZhentiBtn.setText("真题笔记");
        mJiaocaiBtn.setText("教材笔记");
        mMoniBtn.setText("模考笔记");
        mReLoading.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applies the tab colours each time the activity becomes visible; setMode only restyles
        // and does not reload anything.
        setMode();
    }

    /**
     * 设置切换模式
     */
    private void setMode() {
        // The selected tab gets new_wenzi_cheng for its text and underline. The other two get
        // new_wenzi_shen text and a new_fenge_line underline. A currentTag outside 0 to 2 changes
        // nothing.
        if (currentTag == 0) {
            mZhentiBtn.setTextColorResource(R.attr.new_wenzi_cheng);
            mJiaocaiBtn.setTextColorResource(R.attr.new_wenzi_shen);
            mMoniBtn.setTextColorResource(R.attr.new_wenzi_shen);
            mHeaderLineZhenti.setBackResource(R.attr.new_wenzi_cheng);
            mHeaderLineJiaocai.setBackResource(R.attr.new_fenge_line);
            mHeaderLineMoni.setBackResource(R.attr.new_fenge_line);
        } else if (currentTag == 1) {
            mZhentiBtn.setTextColorResource(R.attr.new_wenzi_shen);
            mMoniBtn.setTextColorResource(R.attr.new_wenzi_shen);
            mJiaocaiBtn.setTextColorResource(R.attr.new_wenzi_cheng);
            mHeaderLineZhenti.setBackResource(R.attr.new_fenge_line);
            mHeaderLineMoni.setBackResource(R.attr.new_fenge_line);
            mHeaderLineJiaocai.setBackResource(R.attr.new_wenzi_cheng);
        } else if (currentTag == 2) {
            mZhentiBtn.setTextColorResource(R.attr.new_wenzi_shen);
            mJiaocaiBtn.setTextColorResource(R.attr.new_wenzi_shen);
            mMoniBtn.setTextColorResource(R.attr.new_wenzi_cheng);
            mHeaderLineZhenti.setBackResource(R.attr.new_fenge_line);
            mHeaderLineJiaocai.setBackResource(R.attr.new_fenge_line);
            mHeaderLineMoni.setBackResource(R.attr.new_wenzi_cheng);
        }

    }

    /**
     * 初始化服务器数据
     */
    private void initData() {
        // startTag is matched as comma-delimited tokens, so each marker needs a comma on both
        // sides. With startTag ",300,310," the real-exam and mock tabs stay, the textbook tab is
        // hidden, and error_real_text_item stays because ",310," is present.
        String startTag = ExamApplication.startTag;
        if (!startTag.contains(",300,")) {
            getContentView().findViewById(R.id.rl_zhenti).setVisibility(View.GONE);
        }
        if (!startTag.contains(",306,")) {
            getContentView().findViewById(R.id.rl_jiaocai).setVisibility(View.GONE);
        }
        if (!startTag.contains(",310,")) {
            getContentView().findViewById(R.id.rl_moni).setVisibility(View.GONE);
        }
        if (!startTag.contains(",306,") && !startTag.contains(",310,")) {
            getContentView().findViewById(R.id.error_real_text_item).setVisibility(View.GONE);
        }
        // Cache-then-refresh. When a cached response exists it is drawn at once and the download
        // still runs to replace it. When none exists, the loading dialog stays up until the
        // download's message arrives.
        if (currentTag == 0) {
            // The cache key is userId#$$#subjectId#$$#suffix, so caches are kept apart per
            // account, subject and tab. The runnables write under these same keys.
            valueZhenti = mMySharedPreferences.getValue(ExamApplication
                    .getAccountInfo().userId + "#$$#" + mSubjectID + "#$$#" + "NoteTopicActivityZhenti", "");
            if ("".equals(valueZhenti)) {
                mMyDialog.show();
                Utils.executeTask(new SpacialExamRunnalbe(mSubjectID, ExamApplication
                        .getAccountInfo().userId));
            } else {
                showCacheZhenti(valueZhenti);
                Utils.executeTask(new SpacialExamRunnalbe(mSubjectID, ExamApplication
                        .getAccountInfo().userId));
            }
        } else if (currentTag == 1) {
            valueJiaocai = mMySharedPreferences.getValue(ExamApplication
                    .getAccountInfo().userId + "#$$#" + mSubjectID + "#$$#" + "NoteTopicActivityJiaocai", "");
            if ("".equals(valueJiaocai)) {
                // If scheduling the task throws, the dialog is dismissed here, because no handler
                // message would arrive to close it.
                try {
                    mMyDialog.show();
                    Utils.executeTask(new GetTextBookRunnalbe(mSubjectID,
                            ExamApplication.getAccountInfo().userId));
                } catch (Exception e) {
                    mMyDialog.dismiss();
                }
            } else {
                Log.d("exam8", "显示right的cache：" + valueJiaocai);
                showCacheJiaocai(valueJiaocai);
                Utils.executeTask(new GetTextBookRunnalbe(mSubjectID,
                        ExamApplication.getAccountInfo().userId));
            }
        } else if (currentTag == 2) {
            valueMoni = mMySharedPreferences.getValue(ExamApplication
                    .getAccountInfo().userId + "#$$#" + mSubjectID + "#$$#" + "NoteTopicActivityMoni", "");
            if ("".equals(valueMoni)) {
                try {
                    mMyDialog.show();
                    Utils.executeTask(new GetMoniRunnalbe(mSubjectID,
                            ExamApplication.getAccountInfo().userId));
                } catch (Exception e) {
                    mMyDialog.dismiss();
                }
            } else {
                Log.d("exam8", "显示right的cache：" + valueMoni);
                showCacheMoni(valueMoni);
                Utils.executeTask(new GetMoniRunnalbe(mSubjectID,
                        ExamApplication.getAccountInfo().userId));
            }
        }
    }

    /**
     * Parses cached text with the same parser and keys as SpacialExamRunnalbe, so a cached render
     * and a network render send the same message. The message is queued, so drawing happens only
     * after initData returns. A parse that yields null sends FAILED.
     */
    private void showCacheZhenti(String value) {
        NoteTopicParser spacialExamInfoParser = new NoteTopicParser(
                "GetNoteResult", "NoteList"); // 解析类
        HashMap<String, Object> hashMap = spacialExamInfoParser.parser(value);
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED);
        } else {
            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap
                    .get("SpecialFirstList");
            Message msg = new Message();
            msg.what = SUECESS;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Textbook-tab counterpart of showCacheZhenti. It uses ErrorTextBookParser and reads the list
     * under the ErrorTextBook key.
     */
    private void showCacheJiaocai(String value) {
        ErrorTextBookParser parser = new ErrorTextBookParser("NoteList");
        HashMap<String, Object> hashMap = parser.parse(value);
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED_TEXT);
        } else {
            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap
                    .get("ErrorTextBook");
            Message msg = new Message();
            msg.what = SUECESS_TEXT;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Parses like the textbook tab but tags success as SUECESS_MONI, so the handler fills
     * mListMoni. A null parse sends FAILED_TEXT.
     */
    private void showCacheMoni(String value) {
        ErrorTextBookParser parser = new ErrorTextBookParser("NoteList");
        HashMap<String, Object> hashMap = parser.parse(value);
        if (hashMap == null) {
            mHandler.sendEmptyMessage(FAILED_TEXT);
        } else {
            List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap
                    .get("ErrorTextBook");
            Message msg = new Message();
            msg.what = SUECESS_MONI;
            msg.obj = SpecialFirstList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Clicking the tab that is already selected does nothing, so it triggers no reload. Otherwise
     * currentTag is set before doChange, because initData reads it to pick which tab to load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_zhenti:
                if (currentTag != 0) {
                    currentTag = 0;
                    doChange(currentTag);
                    setMode();
                }
                break;
            case R.id.btn_jiaocai:
                if (currentTag != 1) {
                    currentTag = 1;
                    doChange(currentTag);
                    setMode();
                }
                break;
            case R.id.btn_moni:
                if (currentTag != 2) {
                    currentTag = 2;
                    doChange(currentTag);
                    setMode();
                }
                break;
            // Retries after a failure and reloads whichever tab is current.
            case R.id.reLoading:
                onReLoading();
                break;
            default:
                break;
        }

    }

    /**
     * Hides the error panel before reloading, so it reappears only if the new attempt fails while
     * the tab has no list.
     */
    private void onReLoading() {
        mIncludeNetwork.setVisibility(View.GONE);
        initData();
    }

    /**
     * Message codes for mHandler. Each tab has its own success and failure code, so results are
     * routed to the right list. SUECESS doubles as the request code that onActivityResult checks.
     */
    private final int SUECESS = 273;
    private final int FAILED = 546;
    private final int SUECESS_TEXT = 819;
    private final int SUECESS_MONI = 2457;
    private final int FAILED_TEXT = 1092;
    private final int FAILED_MONI = 1911;
    private final int SUECESS2 = 1365;
    private final int SUECESS_TEXT2 = 1638;
    private final int SUECESS_MONI2 = 2184;

    /**
     * Sets the selected tab's underline to height 2 and the others to 1; LayoutParams heights are
     * in pixels. It then hides the error panel and loads the new tab through initData, which shows
     * its cache or the loading dialog.
     */
    private void doChange(int tag) {
        setMode();
        if (tag == 0) {
            ViewGroup.LayoutParams p1 = mHeaderLineZhenti
                    .getLayoutParams();
            p1.height = 2;
            mHeaderLineZhenti.setLayoutParams(p1);
            ViewGroup.LayoutParams p2 = mHeaderLineJiaocai
                    .getLayoutParams();
            p2.height = 1;
            mHeaderLineJiaocai.setLayoutParams(p2);
            ViewGroup.LayoutParams p3 = mHeaderLineMoni
                    .getLayoutParams();
            p3.height = 1;
            mHeaderLineMoni.setLayoutParams(p3);
        } else if (tag == 1) {
            ViewGroup.LayoutParams p1 = mHeaderLineZhenti
                    .getLayoutParams();
            p1.height = 1;
            mHeaderLineZhenti.setLayoutParams(p1);

            ViewGroup.LayoutParams p3 = mHeaderLineMoni
                    .getLayoutParams();
            p3.height = 1;
            mHeaderLineMoni.setLayoutParams(p3);

            ViewGroup.LayoutParams p2 = mHeaderLineJiaocai
                    .getLayoutParams();
            p2.height = 2;
            mHeaderLineJiaocai.setLayoutParams(p2);
        } else if (tag == 2) {
            ViewGroup.LayoutParams p1 = mHeaderLineZhenti
                    .getLayoutParams();
            p1.height = 1;
            mHeaderLineZhenti.setLayoutParams(p1);

            ViewGroup.LayoutParams p2 = mHeaderLineJiaocai
                    .getLayoutParams();
            p2.height = 1;
            mHeaderLineJiaocai.setLayoutParams(p2);


            ViewGroup.LayoutParams p3 = mHeaderLineMoni
                    .getLayoutParams();
            p3.height = 2;
            mHeaderLineMoni.setLayoutParams(p3);
        }
        mIncludeNetwork.setVisibility(View.GONE);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the first non-empty list is shown. Once it exists, its current
        // rows are redrawn on each resume.
        if (mTreeViewAdapter != null) {
            mTreeViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the textbook list is changed here, in place, and it is then handed back to the
        // adapter and redrawn.
        if (requestCode == SUECESS && resultCode == RESULT_OK) {
            // With "all" false (one site bought), only entries whose ExamSiteId matches the
            // returned id are marked bought. For example, id 12 marks only items with
            // ExamSiteId 12. With "all" true, every entry is marked.
            if (!data.getBooleanExtra("all", false)) {
                int intExtra = data.getIntExtra("ExamSiteId", -1);
                for (int i = 0; i < mListJiaocai.size(); i++) {
                    int examSiteId = mListJiaocai.get(i).ExamSiteId;
                    if (examSiteId == intExtra) {
                        mListJiaocai.get(i).BuyState = 1;
                    }
                }
            } else {
                for (int i = 0; i < mListJiaocai.size(); i++) {
                    mListJiaocai.get(i).BuyState = 1;
                }
            }
            mTreeViewAdapter.setList(mListJiaocai, true);
            mTreeViewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * @description: 真题笔记
     **/
    class SpacialExamRunnalbe implements Runnable {

        /**
         * Captured at creation and used only to build the request URL. The cache key below is
         * built from the activity's mSubjectID and the account's userId instead.
         */
        int SubjectID;
        int UserID;

        public SpacialExamRunnalbe(int SubjectID, int UserID) {
            this.SubjectID = SubjectID;
            this.UserID = UserID;
        }

        @Override
        public void run() {
            String Md5 = Utils.buildSecureCode("GetNote");
            String url = getNoteURL(Md5);
            try {
                HttpDownload downloader = new HttpDownload(url);

                NoteTopicParser spacialExamInfoParser = new NoteTopicParser(
                        "GetNoteResult", "NoteList"); // 解析类
                // Any exception from the download or from parsing falls to the catch below, which
                // sends FAILED.
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = spacialExamInfoParser
                        .parser(content);

                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED);
                } else {
                    List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
                    Message msg = new Message();
                    // The raw response is cached only after it parsed to a non-null map, and
                    // before the success message is sent. The next initData for this tab therefore
                    // finds it.
                    mMySharedPreferences.setValue(ExamApplication
                            .getAccountInfo().userId + "#$$#" + mSubjectID + "#$$#" + "NoteTopicActivityZhenti", content);
                    msg.what = SUECESS;
                    msg.obj = SpecialFirstList;
                    mHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED);
                e.printStackTrace();
            }
        }

        /**
         * 获取笔记地址
         **/
        private String getNoteURL(String md5) {
            // The format arguments are passed in the order SubjectID, then UserID, so the
            // url_note_topic resource's placeholders must expect that order.
            String url = String
                    .format(getString(R.string.url_note_topic),
                            SubjectID, UserID);
            return url;
        }

    }

    /**
     * @description: 教材笔记
     **/
    class GetTextBookRunnalbe implements Runnable {

        int SubjectID;
        int UserID;

        public GetTextBookRunnalbe(int SubjectID, int UserID) {
            this.SubjectID = SubjectID;
            this.UserID = UserID;
        }

        @Override
        public void run() {
            // Same download, parse and cache flow as SpacialExamRunnalbe, but with
            // ErrorTextBookParser, the Jiaocai cache key and the textbook message codes.
            String url = getTextBookURL();
            try {
                HttpDownload downloader = new HttpDownload(url);
                ErrorTextBookParser parser = new ErrorTextBookParser("NoteList");
                Log.d("exam8", "ErrorTextUrl+" + url);
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = parser.parse(content);
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED_TEXT);
                } else {
                    List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
                    Message msg = new Message();
                    mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#" + mSubjectID + "#$$#" + "NoteTopicActivityJiaocai", content);
                    msg.what = SUECESS_TEXT;
                    msg.obj = SpecialFirstList;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED_TEXT);
                e.printStackTrace();
            }
        }

        private String getTextBookURL() {
            String url = String.format(getString(R.string.url_note_textbook),
                    SubjectID, UserID);
            return url;
        }

    }

    /**
     * @description: 模考笔记
     **/
    class GetMoniRunnalbe implements Runnable {

        int SubjectID;
        int UserID;

        public GetMoniRunnalbe(int SubjectID, int UserID) {
            this.SubjectID = SubjectID;
            this.UserID = UserID;
        }

        @Override
        public void run() {
            // Despite its name, this method formats url_note_moni. Results are cached under the
            // Moni key and reported as SUECESS_MONI or FAILED_MONI.
            String url = getTextBookURL();
            try {
                HttpDownload downloader = new HttpDownload(url);
                ErrorTextBookParser parser = new ErrorTextBookParser("NoteList");
                Log.d("exam8", "ErrorTextUrl+" + url);
                String content = downloader.getContent();
                HashMap<String, Object> hashMap = parser.parse(content);
                if (hashMap == null) {
                    mHandler.sendEmptyMessage(FAILED_MONI);
                } else {
                    List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) hashMap.get("ErrorTextBook");
                    Message msg = new Message();
                    mMySharedPreferences.setValue(ExamApplication.getAccountInfo().userId + "#$$#" + mSubjectID + "#$$#" + "NoteTopicActivityMoni", content);
                    msg.what = SUECESS_MONI;
                    msg.obj = SpecialFirstList;
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                mHandler.sendEmptyMessage(FAILED_MONI);
                e.printStackTrace();
            }
        }

        private String getTextBookURL() {
            String url = String.format(getString(R.string.url_note_moni),
                    SubjectID, UserID);
            return url;
        }

    }

    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * activity. Every view change below runs on that thread, whichever thread sent the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUECESS:
                    // A result that arrives after the user switched tabs is ignored entirely, and
                    // the dialog is left as it is. The payload is copied into a fresh ArrayList,
                    // so a null payload becomes an empty list.
                    if (currentTag == 0) {
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
                        mListZhenti = new ArrayList<NoteTreeElementInfo>();
                        if (SpecialFirstList != null) {
                            mListZhenti.addAll(SpecialFirstList);
                        }
                        // An empty list shows the no-notes panel. Otherwise a new adapter is built
                        // on each success with tab index 0 and mode "note", replacing the one from
                        // any earlier cache render.
                        if (mListZhenti.size() == 0){
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }else{
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mTreeViewAdapter = new NoteTreeViewAdapter(
                                    NoteTopicActivity.this,
                                    R.layout.new_adapter_notetopic_item, mListZhenti, 0, "note",
                                    mSubjectID);
                            mListView.setAdapter(mTreeViewAdapter);
                        }

                    }
                    break;
                case SUECESS_TEXT:
                    if (currentTag == 1) {
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
                        mListJiaocai = new ArrayList<NoteTreeElementInfo>();
                        if (SpecialFirstList != null) {
                            mListJiaocai.addAll(SpecialFirstList);
                        }
                        if (mListJiaocai.size() == 0){
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }else{
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            // Tab index 1 marks this as the textbook list. mListJiaocai is the
                            // same list object that onActivityResult later updates in place.
                            mTreeViewAdapter = new NoteTreeViewAdapter(
                                    NoteTopicActivity.this,
                                    R.layout.new_adapter_notetopic_item, mListJiaocai, 1,"note",
                                    mSubjectID);
                            mListView.setAdapter(mTreeViewAdapter);
                        }

                    }
                    break;
                case SUECESS_MONI:
                    if (currentTag == 2) {
                        mMyDialog.dismiss();
                        mIncludeNetwork.setVisibility(View.GONE);
                        List<NoteTreeElementInfo> SpecialFirstList = (List<NoteTreeElementInfo>) msg.obj;
                        mListMoni = new ArrayList<NoteTreeElementInfo>();
                        if (SpecialFirstList != null) {
                            mListMoni.addAll(SpecialFirstList);
                        }
                        if (mListMoni.size() == 0){
                            mEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }else{
                            mEmpty.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mTreeViewAdapter = new NoteTreeViewAdapter(
                                    NoteTopicActivity.this,
                                    R.layout.new_adapter_notetopic_item, mListMoni, 2, "note",
                                    mSubjectID);
                            mListView.setAdapter(mTreeViewAdapter);
                        }

                    }
                    break;
                // Failure codes do not check currentTag. When the list for that tab already has
                // items, for example from the cache, it stays visible; otherwise the network error
                // panel replaces it.
                case FAILED_MONI:
                    mMyDialog.dismiss();
                    mEmpty.setVisibility(View.GONE);
                    if (mListMoni == null || mListMoni.size() == 0){
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }else{
                        mListView.setVisibility(View.VISIBLE);
                    }
                    break;
                case FAILED_TEXT:
                    mMyDialog.dismiss();
                    mEmpty.setVisibility(View.GONE);
                    if (mListJiaocai == null || mListJiaocai.size() == 0) {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }else{
                        mListView.setVisibility(View.VISIBLE);
                    }
                    break;
                case FAILED:
                    mMyDialog.dismiss();
                    mEmpty.setVisibility(View.GONE);
                    if (mListZhenti == null || mListZhenti.size() == 0) {
                        mIncludeNetwork.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }else{
                        mListView.setVisibility(View.VISIBLE);
                    }
                    break;
                // These codes carry no list. They only close the dialog and hide the error panel.
                case SUECESS2:
                case SUECESS_TEXT2:
                case SUECESS_MONI2:
                    mMyDialog.dismiss();
                    mIncludeNetwork.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
}
