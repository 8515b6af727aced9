/*
 * Buys a locked chapter site from the practice history through the Alipay screen and checks that
 * nothing unlocks until a payment succeeds. First a real paper and an error paper on site 2012 are
 * practised, so the history holds a locked row. The purchase is then tried twice: first with no
 * status set, then with PayTask's static fields set so that the order's notify URL is posted a
 * success during payment. noPayment clears those fields after each test so they cannot carry over.
 * practiceOfLockedChapter asks the server directly, with no screen involved.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_fragment.CompleteHistoryFragment;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;

/** Buying a locked exam site from the history: unpaid changes nothing, paid unlocks the row and the site. */
public class SecurePayTest extends AppTest {
	static final String LOCKED = "真题错题练习 - 第二章 增值税";

	@After
	public void noPayment() {
		PayTask.nextResultStatus = null;
		PayTask.whilePaying = null;
	}

	/** What the server answers to practising the locked chapter. */
	static String practiceOfLockedChapter() throws Exception {
		// Formats url_create_paper with 22, SUBJECT, the user id, site 2012 and 0, appends the
		// secure code for GetArticleList and returns the raw reply.
		return new HttpDownload(String.format(app().getString(R.string.url_create_paper), 22, SUBJECT, ExamApplication.getAccountInfo().userId,
				2012, 0) + Utils.buildSecureCode("GetArticleList")).getContent();
	}

	/**
	 * Reads the quoted value of key from the order string: i lands just past the opening quote,
	 * which is the key's length plus two for the = and the quote. For out_trade_no="42" it returns
	 * 42.
	 */
	static String field(String orderInfo, String key) {
		int i = orderInfo.indexOf(key + "=\"") + key.length() + 2;
		return orderInfo.substring(i, orderInfo.indexOf('"', i));
	}

	@Test
	public void lockedSiteIsBoughtOnlyOncePaid() throws Exception {
		loggedIn();
		Bundle real = paper(2, "PaperResult", 0);
		real.putInt("PaperId", 101);
		practise(real, false);
		practise(paper(14, "ErrorPaperResult", 2012), true);
		PaperHistoryActivity h = open(PaperHistoryActivity.class, intent(PaperHistoryActivity.class, subject("")));
		View row = row(HistoryTest.history(h, CompleteHistoryFragment.class), R.id.tv_PaperName, LOCKED);
		// Before buying, the locked row hides its execute button and offers buy.
		assertEquals(View.GONE, row.findViewById(R.id.btn_execute).getVisibility());
		row.findViewById(R.id.btn_buy).performClick();
		Intent buy = started(SecurePayInfo2Activity.class);
		assertEquals(2012, buy.getIntExtra("ExamSiteId", 0));

		final SecurePayInfo2Activity pay = open(SecurePayInfo2Activity.class, buy);
		final View alipay = pay.findViewById(R.id.btn_pay_alipay);
		// Waits for the Alipay button to be enabled before tapping it, then checks the name of
		// what is being bought.
		idleUntil(() -> alipay.isEnabled());
		assertEquals("《税法一》第二章 增值税", text(pay.findViewById(android.R.id.content), R.id.tv_pay_name));
		alipay.performClick();
		// With no status set, the payment ends in a failure toast, and the pay screen stays open.
		idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		assertTrue("nothing unlocked", practiceOfLockedChapter().contains("该章节需购买后使用"));

		PayTask.nextResultStatus = "9000";
		// During payment, the order's notify_url is posted TRADE_SUCCESS for its out_trade_no, so
		// the server records the order as paid; checked exceptions are wrapped because the
		// callback cannot throw them.
		PayTask.whilePaying = orderInfo -> {
			try {
				assertEquals("success", post(field(orderInfo, "notify_url"), "out_trade_no", field(orderInfo, "out_trade_no"), "trade_status", "TRADE_SUCCESS"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
		alipay.performClick();
		idleUntil(() -> pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		Intent result = shadowOf(pay).getResultIntent();
		assertEquals(2012, result.getIntExtra("ExamSiteId", 0));
		// The result names site 2012 with all set to false, and the pay result screen reports
		// success.
		assertFalse(result.getBooleanExtra("all", true));
		assertEquals("支付宝支付成功", text(follow(SecurePayResultActivity.class).findViewById(android.R.id.content), R.id.tv_pay_result));

		// The history screen gets the result by hand; the reloaded row then shows execute instead
		// of buy.
		shadowOf(h).receiveResult(buy, Activity.RESULT_OK, result);
		ListView lv = HistoryTest.history(h, CompleteHistoryFragment.class);
		row = row(lv, R.id.tv_PaperName, LOCKED);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_execute).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.btn_buy).getVisibility());
		assertFalse("the chapter is open", practiceOfLockedChapter().contains("该章节需购买后使用"));
	}
}
