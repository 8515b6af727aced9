/*
 * Shows a paid order's receipt from the type, ordername, time and duration extras, and closes with
 * the slide-out animation when its button is pressed.
 */
package com.solvito.newer.tiku.test_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.shuiwu.R;

/**
 * Receipt after a paid order: extras type (1 Alipay, 3 WeChat), ordername, time (how long it is
 * valid) and duration (until when).
 */
public class SecurePayResultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_secure_pay_result);
		setTitle("支付结果");
		// Defaults to 1, so only an explicit 3 shows the WeChat wording and any other value reads
		// as Alipay.
		int type = getIntent().getIntExtra("type", 1);
		((TextView) getContentView().findViewById(R.id.tv_pay_result)).setText((type == 3 ? "微信" : "支付宝") + "支付成功");
		((TextView) getContentView().findViewById(R.id.tv_order_name)).setText("商品：" + getIntent().getStringExtra("ordername"));
		((TextView) getContentView().findViewById(R.id.tv_order_time)).setText("有效期：" + getIntent().getStringExtra("time"));
		((TextView) getContentView().findViewById(R.id.tv_order_duration)).setText("到期时间：" + getIntent().getStringExtra("duration"));
		getContentView().findViewById(R.id.btn_pay_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			}
		});
	}
}
