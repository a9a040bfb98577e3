/*
 * Checks the message centre, the replies-to-me list, and the praise and greeting lists against
 * data seeded straight into the backend over HTTP. Each test signs in first, then seeds posts,
 * replies, praises and greetings with the helpers below, all posted as other users. It then builds
 * the screens under Robolectric and waits on the main looper until labels and lists show that
 * data. Started screens are followed through their intents with open(), which checks the target
 * class before building. Paging is checked by seeding eleven items and expecting ten rows before
 * scrollToEnd and eleven after.
 */
package net.eldazo.zhiquan.qiugang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.circle.CircleDetailActivity;
import net.eldazo.zhiquan.qiugang.activity.circle.CircleListActivity;
import net.eldazo.zhiquan.qiugang.activity.circle.PostCommentActivity;
import net.eldazo.zhiquan.qiugang.activity.message.CommentsActivity;
import net.eldazo.zhiquan.qiugang.activity.message.HisActivity;
import net.eldazo.zhiquan.qiugang.activity.message.MsgCenterActivity;
import net.eldazo.zhiquan.qiugang.activity.message.PraisesActivity;
import net.eldazo.zhiquan.qiugang.activity.user.NormalProfileActivity;

public class MessageTest extends TestBase {

	/**
	 * Posts to circle "c1" with the content "post of <userId>" and sends the anonymous flag as
	 * "true" or "false". The tests reply to post ids 1 and 2, so the posts they add are expected
	 * to get those ids in the order added.
	 */
	private void addPost(int userId, boolean anonymous) {
		post("/App/Post/AddPost", "userId", "" + userId, "circleId", "c1", "circleName", "湖边", "content", "post of " + userId,
				"postType", "1", "isAnonymous", "" + anonymous);
	}

	/**
	 * Builds the JSON by concatenation with nothing escaped, so the content must hold no quote or
	 * backslash. ToNickName is always "x".
	 */
	private void reply(int postId, int from, int to, String content) {
		post("/App/Post/ReplyPost", "data", "{\"PostId\":" + postId + ",\"FromId\":" + from + ",\"ToId\":" + to
				+ ",\"ToNickName\":\"x\",\"Content\":\"" + content + "\"}");
	}

	/**
	 * path names the action under /App/UserInfo/ ("PraiseOrCancel" or "GreetSb" below), taken by
	 * user from toward user to.
	 */
	private void interact(String path, int from, int to) {
		post("/App/UserInfo/" + path, "data", "{\"FromId\":" + from + ",\"ToId\":" + to + "}");
	}

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** The list's rows without the loading footer. */
	private static int rows(ListView list) {
		// For example, ten rows plus a footer give getCount() 11, and this returns 10.
		return list.getCount() - list.getFooterViewsCount();
	}

	/**
	 * The class check makes a click that started a different screen fail here, before that screen
	 * is built. setup() takes the activity through create, start and resume.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Scrolls the list to its last row, as the user does, and waits for the next page. */
	private static void scrollToEnd(final ListView list, final int expectedRows) {
		// Advancing the clock 4 s runs the delayed tasks left by the first load before the scroll.
		// The scroll is meant to trigger only the next page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Selecting the last row makes the list reach its end, which starts the next page's
		// request.
		list.setSelection(rows(list) - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitUntil(() -> rows(list) == expectedRows);
	}

	@Test
	public void countsShowOnCentreAndBadgeAndFallOnceRead() {
		// Amy gets one reply, two praises from two different users and three greetings from Bob.
		// These are the counts 1, 2 and 3 checked on the message centre.
		int me = signIn("13800000001", "Amy", 2, "1990-01-01");
		int bob = register("13800000002", "pw", "Bob", 1, "1991-02-03");
		int cat = register("13800000003", "pw", "Cat", 2, "1992-03-04");
		addPost(me, false);
		reply(1, bob, me, "nice");
		interact("PraiseOrCancel", bob, me);
		// Cat's praise is the second one, because a second PraiseOrCancel from Bob would go
		// through the same praise-or-cancel action again rather than add a praise.
		interact("PraiseOrCancel", cat, me);
		for (int i = 0; i < 3; i++) {
			interact("GreetSb", bob, me);
		}
		Intent circle = new Intent().putExtra("circleId", "c1").putExtra("circleName", "湖边");
		ActivityController<CircleListActivity> list = Robolectric.buildActivity(CircleListActivity.class, circle).setup();
		final TextView badge = text(list.get(), R.id.circle_notice_label);
		// The circle list shows the notice badge only once the counts it fetched are non-zero.
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		list.get().findViewById(R.id.circle_notice).performClick();
		Intent next = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(MsgCenterActivity.class.getName(), next.getComponent().getClassName());
		// The circle list is stopped rather than destroyed, so that restarting it at the end makes
		// it fetch the counts again.
		list.pause().stop();

		ActivityController<MsgCenterActivity> centre = Robolectric.buildActivity(MsgCenterActivity.class, next).setup();
		final MsgCenterActivity c = centre.get();
		// Waits on the greeting label only. The comment and praise labels are then asserted at
		// once, so they are expected to be filled by the same answer.
		waitUntil(() -> "3".equals(text(c, R.id.center_hi_label).getText().toString()));
		assertEquals("1", text(c, R.id.center_comment_label).getText().toString());
		assertEquals("2", text(c, R.id.center_praise_label).getText().toString());
		assertEquals(View.VISIBLE, text(c, R.id.center_praise_label).getVisibility());
		// Parallel arrays: the row to tap, the screen it must open and that screen's list. Opening
		// each screen and waiting for a row is what marks that kind of notice read.
		int[] rowIds = { R.id.center_comment, R.id.center_praise, R.id.center_hi };
		Class<?>[] screens = { CommentsActivity.class, PraisesActivity.class, HisActivity.class };
		int[] listIds = { R.id.comments_listview, R.id.normal_listview, R.id.normal_listview };
		for (int i = 0; i < 3; i++) {
			c.findViewById(rowIds[i]).performClick();
			@SuppressWarnings("unchecked")
			Activity opened = open((Class<Activity>) screens[i], shadowOf(c).getNextStartedActivity());
			final ListView l = (ListView) opened.findViewById(listIds[i]);
			waitUntil(() -> rows(l) > 0);
		}
		// Restarting the centre makes it fetch the counts again on resume, and labels with a zero
		// count are hidden.
		centre.pause().stop().restart().start().resume();
		waitUntil(() -> text(c, R.id.center_hi_label).getVisibility() == View.GONE);
		assertEquals(View.GONE, text(c, R.id.center_comment_label).getVisibility());
		assertEquals(View.GONE, text(c, R.id.center_praise_label).getVisibility());
		list.restart().start().resume();
		// The badge becomes INVISIBLE, not GONE, once nothing is unread.
		waitUntil(() -> badge.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void repliesToMePageAndOpenPostReplyAndProfile() {
		int me = signIn("13800000001", "Amy", 2, "1990-01-01");
		int bob = register("13800000002", "pw", "Bob", 1, "1991-02-03");
		// Post 1 is anonymous and post 2 is not. One reply goes to post 1 and then ten to post 2,
		// so newest first the first page holds replies 9 down to 0 on post 2, and the anonymous
		// reply is row 11.
		addPost(me, true);
		addPost(me, false);
		reply(1, bob, me, "on the anonymous post");
		for (int i = 0; i < 10; i++) {
			reply(2, bob, me, "reply " + i);
		}
		CommentsActivity a = Robolectric.buildActivity(CommentsActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.comments_listview);
		waitUntil(() -> rows(list) == 10);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("回复了你:reply 9", text(row, R.id.comment_content));
		assertEquals("Bob", text(row, R.id.comment_name));
		row.findViewById(R.id.comment_circle).performClick();
		// The detail screen receives the post as JSON in the "circle" extra. The regex keeps only
		// its Content value, which must be the replied post, "post of <me>".
		assertEquals("post of " + me, open(CircleDetailActivity.class, shadowOf(a).getNextStartedActivity())
				.getIntent().getStringExtra("circle").replaceAll(".*\"Content\":\"([^\"]*)\".*", "$1"));
		row.findViewById(R.id.comment_reply).performClick();
		PostCommentActivity answer = open(PostCommentActivity.class, shadowOf(a).getNextStartedActivity());
		((EditText) answer.findViewById(R.id.post_comment_content)).setText("thanks");
		// Sending the answer finishes the screen. The backend must then count one new reply for
		// Bob and list it on post 2 with Bob as the addressee.
		answer.findViewById(R.id.topbar_right_button).performClick();
		waitUntil(answer::isFinishing);
		assertTrue(post("/App/Notice/GetNewNoticeCount", "userId", "" + bob).contains("\"newReplyCount\":1"));
		assertTrue(post("/App/Post/GetPostReplies", "postId", "2").contains("\"ToNickName\":\"Bob\",\"Content\":\"thanks\""));
		row.findViewById(R.id.comment_pic).performClick();
		// The replier's avatar opens that user's profile with the id in the "userid" extra.
		assertEquals(bob, shadowOf(a).getNextStartedActivity().getIntExtra("userid", -1));

		scrollToEnd(list, 11);
		View anonymous = list.getAdapter().getView(10, null, list);
		assertEquals("回复了你:on the anonymous post", text(anonymous, R.id.comment_content));
		anonymous.findViewById(R.id.comment_pic).performClick();
		// The avatar of a reply on an anonymous post starts no screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Returns the text as a String, unlike the Activity overload above, which returns the
	 * TextView.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void praisesAndGreetingsPage() {
		int me = signIn("13800000001", "Amy", 2, "1990-01-01");
		int first = 0;
		for (int i = 0; i < 11; i++) {
			// Pads the index to two digits, so i = 3 gives "13900000003" and i = 10 gives
			// "13900000010", all distinct phones.
			int u = register("139000000" + (i < 10 ? "0" + i : "" + i), "pw", "U" + i, 1, "1991-02-03");
			// Keeps the id of the first user, U0, who is the oldest and so the only row on the
			// second page.
			first = i == 0 ? u : first;
			interact("PraiseOrCancel", u, me);
			interact("GreetSb", u, me);
		}
		Class<?>[] screens = { PraisesActivity.class, HisActivity.class };
		// Row 0 is the newest, so it must show U10 for both lists.
		String[] texts = { "U10赞了你", "U10向你打了招呼" };
		for (int i = 0; i < 2; i++) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
			final ListView list = (ListView) a.findViewById(R.id.normal_listview);
			waitUntil(() -> rows(list) == 10);
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(texts[i], text(row, R.id.content));
			scrollToEnd(list, 11);
			// Row 11 is U0, so its avatar must open the profile of first.
			list.getAdapter().getView(10, null, list).findViewById(R.id.avatar).performClick();
			Intent profile = shadowOf(a).getNextStartedActivity();
			assertEquals(NormalProfileActivity.class.getName(), profile.getComponent().getClassName());
			assertEquals(first, profile.getIntExtra("userid", -1));
		}
	}
}
