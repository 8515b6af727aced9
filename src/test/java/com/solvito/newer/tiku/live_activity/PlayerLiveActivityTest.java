/*
 * Robolectric tests of the live class room screen. Each test builds PlayerLiveActivity from
 * LiveTesting's room intent and waits until the hand-up button shows before doing anything. Chat,
 * questions, votes, hand-up, roll call, lottery and sharing are then driven through the screen's
 * views and the room callbacks. Dialogs are read through ShadowDialog's latest dialog and toasts
 * through LiveTesting.toast, so each check sees the most recent one. Waits go through idleUntil
 * with a condition on the screen.
 */
package com.solvito.newer.tiku.live_activity;

import static com.solvito.tiku.live.vod.LiveTesting.post;
import static com.solvito.tiku.live.vod.LiveTesting.toast;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.callback.IChatCallBack;
import com.gensee.room.RtSimpleImpl;
import com.gensee.routine.UserInfo;
import com.gensee.view.ChatEditText;
import com.gensee.vote.VoteAnswer;
import com.gensee.vote.VoteGroup;
import com.gensee.vote.VoteQuestion;
import com.solvito.AppTest;
import com.solvito.shuiwu.R;
import com.solvito.tiku.live.ChatFragment;
import com.solvito.tiku.live.VoteAnswerWindow;
import com.solvito.tiku.live.vod.LiveTesting;

/**
 * The live room of today's class 301, entered from Home's list. The Gensee stand-in room holds
 * only the viewer; where a teacher would act, the test calls the room's callbacks itself.
 */
public class PlayerLiveActivityTest extends AppTest {
	/**
	 * Kept so a test can recreate the activity. After that, room and input must be looked up again
	 * through joined.
	 */
	private ActivityController<PlayerLiveActivity> controller;
	private PlayerLiveActivity room;
	private ChatEditText input;

	@Before
	public void enterRoom() throws Exception {
		controller = Robolectric.buildActivity(PlayerLiveActivity.class, LiveTesting.liveRoomIntent()).setup();
		joined();
	}

	/**
	 * The hand-up button turning visible is the sign used here that joining has finished. The
	 * input field is fetched only after that wait, so it belongs to the current activity instance.
	 */
	private void joined() throws Exception {
		room = controller.get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return room.findViewById(R.id.iv_handup).getVisibility() == View.VISIBLE;
			}
		});
		input = (ChatEditText) room.findViewById(R.id.chat_edittext);
	}

	/**
	 * A send counts as done when the input box is empty again, which is taken here as the sign
	 * that the click was handled.
	 */
	private void send(String text) throws Exception {
		input.setText(text);
		room.findViewById(R.id.chat_sendmsg).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return input.getText().length() == 0;
			}
		});
	}

	/**
	 * Waits for an exact row count, not a minimum, so an extra unexpected row keeps the wait from
	 * ending.
	 */
	private void idleUntilRows(final int listId, final int rows) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) room.findViewById(listId)).getAdapter().getCount() == rows;
			}
		});
	}

	/** The teacher's side of the room. */
	private RtSimpleImpl teacher() {
		// Reads the private simpleImpl field by reflection, so renaming that field breaks every
		// test that calls teacher.
		return ReflectionHelpers.getField(room, "simpleImpl");
	}

	/**
	 * Fails the test at once if no dialog has been shown yet.
	 */
	private Dialog latestDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}

	@Test
	public void chatQuestionsAndLeavingPostsStudyTime() throws Exception {
		// The chat tab label carries the room's head count, which reads 1 here.
		assertEquals("聊天 (1人)", ((TextView) room.findViewById(R.id.btn_shuati)).getText().toString());
		send("老师好");
		idleUntilRows(R.id.chat_context_listview, 1);

		// A teacher writes privately; switching to 私聊 answers that teacher.
		ChatFragment chat = (ChatFragment) room.getSupportFragmentManager().getFragments().get(0);
		((IChatCallBack) chat).onChatWithPersion(new UserInfo(9, "李老师"), "同学有问题吗", "同学有问题吗");
		room.findViewById(R.id.qa_switch).performClick();
		// After a private message, the switch moves to private chat, and its label then offers 公聊
		// as the way back.
		assertEquals("公聊", ((TextView) room.findViewById(R.id.qa_switch)).getText().toString());
		send("请问视同销售怎么算");
		idleUntilRows(R.id.chat_context_listview1, 2);
		// The private reply lands in the second list, while the public list still holds only the
		// first greeting.
		assertEquals(1, ((ListView) room.findViewById(R.id.chat_context_listview)).getAdapter().getCount());

		// btn_zhineng opens the question page, so the next send is a question and shows up in
		// qa_listview.
		room.findViewById(R.id.btn_zhineng).performClick();
		send("增值税怎么算");
		idleUntilRows(R.id.qa_listview, 1);

		// Leaving asks for confirmation. The dialog's right button confirms, and the room
		// finishes.
		room.onBackPressed();
		latestDialog().findViewById(R.id.btn_dialog_right).performClick();
		assertTrue(room.isFinishing());
		// Each save is counted by the server; this test's own save of 0 s comes after the room's.
		final int[] saves = { 0 };
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return post("Zhibo/SaveLearnTime", "CourseID", "301", "learnDurationLen", "0").getInt("SaveTimes") > ++saves[0];
			}
		});
	}

	@Test
	public void roomMadeAgainByTheSystemJoinsAgainAndChats() throws Exception {
		// recreate destroys and rebuilds the activity, so joined runs again to wait for the new
		// instance and to refresh room and input.
		controller.recreate();
		joined();
		send("老师好");
		idleUntilRows(R.id.chat_context_listview, 1);
	}

	@Test
	public void emptyChatIsRefused() throws Exception {
		// With the box empty, the click is refused with a toast before any looper task runs.
		room.findViewById(R.id.chat_sendmsg).performClick();
		assertEquals("聊天内容不能为空", toast());
		// Runs the pending main-looper tasks, so any row added late would show up before the count
		// is checked.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) room.findViewById(R.id.chat_context_listview)).getAdapter().getCount());
	}

	@Test
	public void voteIsAnsweredAndSubmitted() throws Exception {
		List<VoteAnswer> answers = Arrays.asList(new VoteAnswer("听懂了"), new VoteAnswer("没听懂"));
		List<VoteQuestion> questions = new ArrayList<VoteQuestion>();
		questions.add(new VoteQuestion("视同销售听懂了吗", "single", answers));
		// The vote arrives through the activity's publish callback. Its dialog appears only after
		// main-looper work, hence the wait.
		room.onVotePublish(new VoteGroup("课堂小调查", questions));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog vote = latestDialog();
		assertEquals("课堂小调查", ((TextView) vote.findViewById(R.id.tv_subjectName)).getText().toString());
		ListView question = (ListView) ((ViewGroup) vote.findViewById(R.id.ll_votes)).getChildAt(0);
		// For a single-choice question, the later click wins. Position 1 ending on answers[0]
		// shows that the list positions sit one above the answers' indexes.
		org.robolectric.Shadows.shadowOf(question).performItemClick(2);
		org.robolectric.Shadows.shadowOf(question).performItemClick(1);
		assertTrue(answers.get(0).isM_bChoose());
		assertFalse(answers.get(1).isM_bChoose());
		vote.findViewById(R.id.btn_positive).performClick();
		// The submit is taken as finished once a VoteAnswerWindow is the latest dialog.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof VoteAnswerWindow;
			}
		});
		assertEquals("投票成功", toast());
		assertFalse(vote.isShowing());
	}

	@Test
	public void handUpThenMicOpensAndCloses() throws Exception {
		room.findViewById(R.id.iv_handup).performClick();
		Dialog hand = latestDialog();
		assertTrue(hand.isShowing());
		hand.findViewById(R.id.text_sign).performClick();
		assertFalse(hand.isShowing());

		// Opening the mic from the room side shows a toast and a voice dialog. Closing it
		// dismisses that same dialog, which the second wait checks.
		teacher().onAudioMicOpened();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "转接成功，发言开始".equals(toast());
			}
		});
		final Dialog voice = latestDialog();
		assertTrue(voice.isShowing());
		teacher().onAudioMicClosed();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !voice.isShowing();
			}
		});
	}

	@Test
	public void rollCallIsSignedIn() throws Exception {
		// The roll call opens a sign-in dialog. Its text_sign button signs in, shows a toast and
		// closes the dialog.
		teacher().onRoomRollcall(30);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog sign = latestDialog();
		sign.findViewById(R.id.text_sign).performClick();
		assertEquals("签到成功", toast());
		assertFalse(sign.isShowing());
	}

	@Test
	public void lotteryNamesTheViewerAWinner() throws Exception {
		// The two lottery calls are made in this order. The second one carries the names separated
		// by CRLF, and one of those names matches the viewer, so the dialog shows the
		// congratulation.
		teacher().onLottery((byte) 1, "");
		teacher().onLottery((byte) 2, "张三\r\n税务小白");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null
						&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tag1)).getText().length() > 0;
			}
		});
		assertEquals("恭喜您，中奖了！", ((TextView) latestDialog().findViewById(R.id.tv_tag1)).getText().toString());
	}

	@Test
	public void sharingNeedsWeChat() throws Exception {
		// Picking the first entry of the share list only produces a toast, because the app that
		// entry needs is not installed.
		room.findViewById(R.id.checked_right).performClick();
		AlertDialog share = (AlertDialog) latestDialog();
		org.robolectric.Shadows.shadowOf(share.getListView()).performItemClick(0);
		assertEquals("您还没有安装微信，无法分享", toast());
	}
}
