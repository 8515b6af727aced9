/*
 * Drives the Mine tab from the home screen with Robolectric. Each test taps an entry, follows the
 * screen it starts and checks what that screen shows and what the server reports afterwards
 * through get(...). mine() is the shared entry: it opens home and taps the Mine tab, and every
 * test except the last starts there. Results from finished screens are handed back to home by hand
 * with receiveResult. The last test skips home: it logs in, takes the network down before opening
 * the subject list, and then waits for the latest dialog to stop showing.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.participate_in.PersonalQuizActivity;
import com.solvito.newer.tiku.participate_in.PersonalResponseActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;

/** Mine: user info and avatar, sign-in, messages and notices, wallet and the other entries. */
public class MineTest extends AppTest {
	/**
	 * Returns the home activity with the Mine tab selected; tests keep using it both to tap
	 * entries and to receive results from the screens they open.
	 */
	static HomeActivity mine() throws Exception {
		HomeActivity h = home().get();
		click(h, R.id.home_it_mine);
		return h;
	}

	@Test
	public void userInfoIsShownAndEdited() throws Exception {
		HomeActivity h = mine();
		waitText((TextView) h.findViewById(R.id.tv_grade), "学渣 LV1");
		click(h, R.id.ImHeadPhone);
		Intent edit = started(PersonalInfoActivity.class);
		PersonalInfoActivity info = open(PersonalInfoActivity.class, edit);
		EditText nick = (EditText) info.findViewById(R.id.et_nickname);
		assertEquals("税务小白", nick.getText().toString());
		// A nickname of only a space is refused with a toast before the valid name is tried, so
		// the save check does not accept blank input.
		nick.setText(" ");
		info.getbtn_right().performClick();
		waitToast("昵称不能为空");
		nick.setText("税务达人");
		info.getbtn_right().performClick();
		waitToast("保存成功");
		assertTrue(info.isFinishing());
		// Robolectric does not deliver the finished screen's result by itself, so it is passed to
		// home by hand with the result code the info screen set; only after that is the new name
		// expected in home's title.
		shadowOf(h).receiveResult(edit, shadowOf(info).getResultCode(), null);
		assertEquals("税务达人", h.getTitleView().getText().toString());
		// The server copy is read back to show that the change was sent and not only shown on
		// screen.
		assertEquals("税务达人", get(R.string.url_getuserinfo, 1).getJSONObject("UserInfo").getString("NickName"));
	}

	@Test
	public void avatarIsUploaded() throws Exception {
		HomeActivity h = mine();
		click(h, R.id.ImHeadPhone);
		PersonalInfoActivity info = follow(PersonalInfoActivity.class);
		click(info, R.id.rl_head);
		// The gallery is opened with an implicit ACTION_PICK intent, so no activity class is given
		// to started.
		Intent pick = started(null);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(app().getCacheDir(), "photo.png"); // the picture the user picks
		// A real 120×120 PNG is written so the upload gets decodable image bytes; the fill colour
		// only keeps the picture from being blank.
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(photo);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The picked file comes back to the info screen as the data URI of the picker's result,
		// the way a gallery returns it.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitToast("头像已更新");
		String url = ExamApplication.getAccountInfo().picUrl;
		// The stored avatar URL points into the server's upload path, and the server reports that
		// same URL back.
		assertTrue(url, url.contains("/files/upload/"));
		assertEquals(url, get(R.string.url_getuserinfo, 1).getJSONObject("UserInfo").getString("PicUrl"));
	}

	@Test
	public void signInOncePerDay() throws Exception {
		HomeActivity h = mine();
		click(h, R.id.tv_sign);
		SignInActivity sign = follow(SignInActivity.class);
		final TextView btn = (TextView) sign.findViewById(R.id.btn_sign);
		// Waits for the button to become enabled before tapping it, since a click on a disabled
		// view does nothing.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return btn.isEnabled();
			}
		});
		btn.performClick();
		waitToast("签到成功，积分+5");
		waitText((TextView) sign.findViewById(R.id.tv_sign_days), "已连续签到1天");
		// An IsSign of 1 from the sign-info endpoint shows that the server recorded today's
		// sign-in.
		assertEquals(1, get(R.string.url_sign_info, 1).getInt("IsSign"));
		// a second visit the same day cannot sign again
		SignInActivity again = open(SignInActivity.class, null);
		// A new SignInActivity loads today's state and shows the signed label on a disabled
		// button.
		waitText((TextView) again.findViewById(R.id.btn_sign), "今日已签到");
		assertFalse(again.findViewById(R.id.btn_sign).isEnabled());
	}

	@Test
	public void messagesAndNoticesAreRead() throws Exception {
		HomeActivity h = mine();
		click(h, R.id.rl_news);
		NewsMessageActivity news = follow(NewsMessageActivity.class);
		waitRows((ListView) news.findViewById(R.id.lv_list), 1);
		// Tapping the first message opens a dialog titled with that message.
		tapRow(news, R.id.lv_list, 0);
		assertEquals("欢迎使用税务师题库", text(messageDialog(), R.id.tv_dialog_title));
		// The read is reported to the server in the background, so the test polls until SysMesNum
		// there drops to 0.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get(R.string.url_noticeaccount_download, 1, VersionConfig.getSubjectParent()).getInt("SysMesNum") == 0;
			}
		});
		// The notice list is opened from home again; the second of its two rows opens that
		// notice's detail page.
		click(h, R.id.rl_notice);
		NotificationMessageActivity notices = follow(NotificationMessageActivity.class);
		waitRows((ListView) notices.findViewById(R.id.lv_list), 2);
		tapRow(notices, R.id.lv_list, 1);
		NotificationInfoActivity notice = follow(NotificationInfoActivity.class);
		waitText((TextView) notice.findViewById(R.id.tv_title), "题库更新：新增增值税章节练习");
		// After one of the two notices is read, the notice count the server reports is checked to
		// be 1.
		assertEquals(1, get(R.string.url_noticeaccount_download, 1, VersionConfig.getSubjectParent()).getInt("NoticeNum"));
	}

	@Test
	public void myQuestionsAndAnswersArePaged() throws Exception {
		HomeActivity h = mine();
		click(h, R.id.tv_participate_in);
		CanYuActivity canyu = follow(CanYuActivity.class);
		click(canyu, R.id.btn_quiz);
		ListView asks = (ListView) follow(PersonalQuizActivity.class).findViewById(R.id.lv_list);
		waitRows(asks, 4); // the second page follows the first at the list's end
		// A row's content names the source of the question; tv_state shows the answer count, or
		// that an answer was adopted as in row 1.
		assertEquals("来源：税法一 2016年税务师《税法一》真题（节选） 第7题", cell(asks, 0, R.id.tv_content));
		assertEquals("2个回答", cell(asks, 0, R.id.tv_state));
		assertEquals("已采纳", cell(asks, 1, R.id.tv_state));
		assertEquals("来源：涉税服务实务 2016年税务师《涉税服务实务》真题（节选） 第3题", cell(asks, 3, R.id.tv_content));
		assertEquals("0个回答", cell(asks, 3, R.id.tv_state));
		click(canyu, R.id.btn_response);
		ListView replies = (ListView) follow(PersonalResponseActivity.class).findViewById(R.id.lv_list);
		waitRows(replies, 4);
		assertEquals("回答 考友小林：实质课税原则为什么属于税法基本原则？", cell(replies, 0, R.id.tv_content));
		// The time cell ends with the source, so only its suffix is compared.
		assertTrue(cell(replies, 0, R.id.tv_time).endsWith("来源：税法一 2016年税务师《税法一》真题（节选） 第10题"));
		assertEquals("已采纳", cell(replies, 1, R.id.tv_state));
		assertEquals("2年就是10000×1.05×1.05，等于11025元。", cell(replies, 3, R.id.tv_title));
	}

	@Test
	public void walletAndOtherEntries() throws Exception {
		HomeActivity h = mine();
		click(h, R.id.btn_wallet);
		WalletAcitivty wallet = follow(WalletAcitivty.class);
		assertEquals("我的钱包", wallet.getTitleView().getText().toString());
		ListView lv = (ListView) wallet.findViewById(R.id.lv_list);
		// The first wallet row is built straight from the adapter, so its text can be awaited
		// without the list being laid out.
		waitText((TextView) lv.getAdapter().getView(0, null, lv), "红包余额：￥0.00\n单笔最高：￥0.00");
		click(h, R.id.btn_set_up);
		// Home stays the same activity for every entry. started takes only the next intent without
		// opening it, and here it shows that Settings gets a number extra of 300.
		assertEquals(300, started(SettingsActivity.class).getIntExtra("number", 0));
		click(h, R.id.tv_participate_in);
		started(CanYuActivity.class);
		click(h, R.id.btn_user_history);
		// History goes through the subject picker; tapping the second of its five subjects starts
		// the history screen with SubjectID 202.
		SelectSubjectsActivity subjects = follow(SelectSubjectsActivity.class);
		waitRows((ListView) subjects.findViewById(R.id.gridView), 5);
		tapRow(subjects, R.id.gridView, 1);
		assertEquals(202, started(UserHistoryActivity.class).getIntExtra("SubjectID", 0));
		click(h, R.id.btn_do_statistics);
		// Statistics uses the same picker; the first subject gives SubjectID 201, and the report
		// opens with ExamType 5.
		subjects = follow(SelectSubjectsActivity.class);
		waitRows((ListView) subjects.findViewById(R.id.gridView), 5);
		tapRow(subjects, R.id.gridView, 0);
		Intent report = started(StandardReportAcitvity.class);
		assertEquals(201, report.getIntExtra("SubjectID", 0));
		assertEquals(5, report.getIntExtra("ExamType", 0));
	}

	@Test
	public void subjectListOfflineClosesItsLoadingDialog() throws Exception {
		login();
		networkDown();
		open(SelectSubjectsActivity.class, new Intent().putExtra("SelectSubjectName", "能力评估报告").putExtra("SelectIntent", 0));
		// With the network down, the screen's loading dialog still has to close; the test passes
		// once the latest dialog is no longer showing.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
