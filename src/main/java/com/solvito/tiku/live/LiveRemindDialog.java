/*
 * Shows a full-screen, title-less prompt that a live session, named by its short slogan, has
 * started, with buttons to enter now or later. Tapping outside does not close it, so one of the
 * two buttons must be used. The positive button opens PlayerLiveActivity with the session only
 * when the app reports a logged-in user; otherwise it just closes the dialog.
 */
package com.solvito.tiku.live;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.shuiwu.R;

public class LiveRemindDialog extends Dialog implements View.OnClickListener {
    TextView tvNegative, tvPositive, tvTextTitle;
    Context content;
    LivePlayInfo livePlayInfo;

    public LiveRemindDialog(Context context, LivePlayInfo livePlayInfo) {
        super(context, R.style.upgrade_dialog);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setContentView(R.layout.new_view_dialog);
        setCanceledOnTouchOutside(false);
        content = context;
        this.livePlayInfo = livePlayInfo;
        // Runs last because the title text reads livePlayInfo, which is assigned on the line
        // above.
        findViewById();
    }

    private void findViewById() {
        tvNegative = (TextView) findViewById(R.id.btn_negative);
        tvPositive = (TextView) findViewById(R.id.btn_positive);
        tvTextTitle = (TextView) findViewById(R.id.tv_message);
        tvNegative.setOnClickListener(this);
        tvPositive.setOnClickListener(this);
        tvNegative.setText("暂不进入");
        tvPositive.setText("立即进入");
        tvTextTitle.setText("直播 《" + livePlayInfo.getShortSlogan() + "》 已经开始");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                if (!ExamApplication.getLogined()) {
                    dismiss();
                    break;
                }
                Intent intent = new Intent();
                // The session goes along as a Serializable extra under "liveinfo", and "Flag" is
                // set to true for the player activity to read.
                intent.putExtra("Flag", true);
                intent.putExtra("liveinfo", livePlayInfo);
                intent.setClass(content, PlayerLiveActivity.class);
                content.startActivity(intent);
                this.dismiss();
                break;
            case R.id.btn_negative:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
