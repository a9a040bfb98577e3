/*
 * Drives the post-board screens through Robolectric against the test backend: listing, filtering
 * and paging posts, writing a post with pictures, searching, a post with its replies, the image
 * viewer, and the user's own posts and replies. Each test first seeds data over HTTP with helpers
 * such as addPost and reply, then opens activities with start or detail and waits on row counts or
 * toasts. Failures come from two switches, online for the connectivity manager and down for the
 * server address, and each test turns them back after the action under test. fakeWeChat has to run
 * before any share, so that sentToWeChat can find the intent sent to the fake package.
 */
package net.eldazo.zhiquan.qiugang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import uk.co.senab.photoview.PhotoView;

import com.tencent.mm.opensdk.modelmsg.*;
import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.ImagePagerActivity;
import net.eldazo.zhiquan.qiugang.activity.circle.*;
import net.eldazo.zhiquan.qiugang.activity.message.MsgCenterActivity;
import net.eldazo.zhiquan.qiugang.util.Global;

public class CircleTest extends TestBase {

	private Application app = RuntimeEnvironment.getApplication();

	private int me() {
		// Signs in the acting user; the returned id is what the tests pass as userId, FromId and
		// the like.
		return signIn("13800000001", "我", 1, "1990-01-01");
	}

	/**
	 * Registers a second user without signing in as them, so their posts and replies come from
	 * someone other than the acting user.
	 */
	private int other() {
		return register("13800000002", "pw", "他", 2, "1991-01-01");
	}

	/** Posts as the user's app would; more = fields that replace the defaults. */
	private void addPost(int user, String circle, String content, String... more) {
		// Alternating key and value pairs, the 16 defaults a post needs.
		String[] form = {"userId", "" + user, "circleId", circle, "circleName", "圈" + circle, "content", content,
				"postType", "1", "isAnonymous", "false", "overdue", "0", "pics", "[]"};
		// Appends the extra pairs after the defaults: one pair ("postType", "2") grows the array
		// to 18 and lands at indexes 16 and 17, after the default postType.
		form = Arrays.copyOf(form, form.length + more.length);
		System.arraycopy(more, 0, form, form.length - more.length, more.length);
		post("/App/Post/AddPost", form);
	}

	private static int n(ListView list) {
		// Counts every adapter row; the counts the tests wait for are one above the posts loaded
		// (one post gives 2, a 20-post page gives 21).
		return list.getAdapter().getCount();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView dialogList() {
		// The list inside the latest alert dialog, used for long-press menus and the read-time
		// picker.
		return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private void reply(int post, int from, String content) {
		// Content goes into the JSON text as it is, so callers pass strings with no quotes or
		// backslashes; post ids start at 1 in the order the test added them.
		post("/App/Post/ReplyPost", "data", "{\"PostId\":" + post + ",\"FromId\":" + from + ",\"Content\":\"" + content + "\"}");
	}

	private String png(String name) throws Exception {
		File f = new File(app.getCacheDir(), name);
		// An 8x8 PNG in the cache directory; the returned file URI is used both in a post's pics
		// JSON and as a picked image.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		return Uri.fromFile(f).toString();
	}

	/** Opens the circle's list and taps its first post. */
	private CircleDetailActivity detail(String circle) {
		CircleListActivity a = start(CircleListActivity.class, new Intent(app, CircleListActivity.class).putExtra("circleId", circle));
		ListView list = (ListView) a.findViewById(R.id.circle_listview);
		// More than one row means at least one post has loaded beyond the extra row.
		waitUntil(() -> n(list) > 1);
		// The row view comes fresh from the adapter, and clicking its flag view starts the detail
		// screen, which is then built from the recorded intent.
		list.getAdapter().getView(0, null, list).findViewById(R.id.flag).performClick();
		return start(CircleDetailActivity.class, shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Captured when the test object is built, so online(true) puts back the device's own network
	 * after online(false) cleared it.
	 */
	private final NetworkInfo net = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

	private void online(boolean on) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? net : null);
	}

	/** Sends the app's requests to a path the backend doesn't serve, so they fail, or back. */
	private void down(boolean down) {
		// Both addresses point at the same backend port; only the "/down" path differs.
		Global.SERVER = "http://127.0.0.1:" + backend.getPort() + (down ? "/down" : "");
	}

	/** Pulls to refresh and waits for the spinner to stop. */
	private static void refresh(SwipeRefreshLayout r) {
		// The hosting activity has to implement OnRefreshListener, since onRefresh is called on
		// the layout's context directly; the wait only ends once that handling turns the spinner
		// off, failure paths included.
		r.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) r.getContext()).onRefresh();
		waitUntil(() -> !r.isRefreshing());
	}

	private <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Scrolls to the list's end and stays a while, as one waiting for the next page would. */
	private static void scrollDown(ListView list) {
		// Ten rounds of one list height each, with the main looper moved on two seconds per round,
		// give pending loads twenty simulated seconds.
		for (int i = 0; i < 10; i++) {
			list.scrollListBy(list.getHeight());
			list.requestLayout();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
	}

	/** A package the WeChat open SDK takes for WeChat, so its requests reach startActivity. */
	private void fakeWeChat() throws Exception {
		// Reads the SDK's own private signature constant, so the installed package passes the
		// SDK's signature check.
		Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		sig.setAccessible(true);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.signatures = new Signature[] {new Signature((String) sig.get(null))};
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private SendMessageToWX.Req sentToWeChat() {
		Intent i;
		// Skips any other started activities until one aims at the fake package; call it only
		// after a share has been triggered, or the queue runs dry and i ends up null.
		do {
			i = shadowOf(app).getNextStartedActivity();
		} while (!"com.tencent.mm".equals(i.getComponent().getPackageName()));
		// Rebuilds the request from the intent extras, the way the receiving app would read it.
		return new SendMessageToWX.Req(i.getExtras());
	}

	@Test
	public void postList() throws Exception {
		// The post-result share below needs the fake package installed.
		fakeWeChat();
		int mine = me();
		int other = other();
		Intent in = new Intent(app, CircleListActivity.class).putExtra("circleId", "c1").putExtra("circleName", "圈c1")
				.putExtra("circleLocation", "loc");
		ActivityController<CircleListActivity> c = Robolectric.buildActivity(CircleListActivity.class, in).setup();
		CircleListActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.circle_listview);
		a.findViewById(R.id.circle_bottom_bar).performClick();
		Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(CircleAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("loc", add.getStringExtra("circleLocation"));
		// The post is stored through the backend rather than the add screen, and the result is
		// then delivered as if that screen had finished with RESULT_OK.
		addPost(mine, "c1", "第一帖");
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
		// The positive button of the dialog shown after posting starts the share.
		ShadowDialog.getLatestDialog().findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();
		SendMessageToWX.Req req = sentToWeChat();
		assertEquals(1, req.scene);
		assertEquals("http://share.example/circle-share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		waitUntil(() -> n(list) == 2);
		// postType alternates: i = 0 gives 1, i = 1 gives 2, so ten of these posts are type 2 and,
		// with the first post, twelve are type 1.
		for (int i = 0; i < 21; i++) {
			addPost(other, "c1", "帖" + i, "postType", "" + (i % 2 + 1));
		}
		a.onRefresh();
		// A refresh loads a first page of 20 posts plus the extra row.
		waitUntil(() -> n(list) == 21);
		// a next page asked for offline, then one that fails, loads once the network is back
		online(false);
		scrollDown(list);
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		online(true);
		down(true);
		scrollDown(list);
		waitUntil(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
		down(false);
		// Keeps scrolling until the last 2 of the 22 posts arrive, giving 23 rows.
		waitUntil(() -> {
			scrollDown(list); // again if a failure came late
			return n(list) == 23;
		});
		a.findViewById(R.id.topbar_right_button).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView().findViewById(R.id.dialog_listview);
		assertEquals(6, n(types));
		// Position 2 picks type 2, which matches the ten posts made with odd i, so 10 rows plus
		// the extra one gives 11.
		types.performItemClick(null, 2, 0);
		assertFalse(popup.isShowing());
		waitUntil(() -> n(list) == 11);
		a.findViewById(R.id.topbar_right_button).performClick();
		// Position 0 lists all types again, so paging has to reach 23 rows once more.
		types.performItemClick(null, 0, 0);
		waitUntil(() -> n(list) > 1);
		scrollDown(list);
		waitUntil(() -> n(list) == 23);
		a.findViewById(R.id.search_area).performClick();
		assertEquals("c1", shadowOf(a).getNextStartedActivity().getStringExtra("circleId"));
		View badge = a.findViewById(R.id.circle_notice_label);
		assertEquals(View.INVISIBLE, badge.getVisibility());
		reply(1, other, "好");
		// The badge only shows after the activity goes through a restart to resume, which gives it
		// the chance to check for the reply to post 1 again.
		c.pause().stop().restart().start().resume();
		waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.circle_notice).performClick();
		assertEquals(MsgCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// An offline refresh still has to stop the spinner, or refresh would not return.
		online(false);
		refresh((SwipeRefreshLayout) a.findViewById(R.id.circle_swipe_refresh));
	}

	@Test
	public void addPost() throws Exception {
		int mine = me();
		CircleAddActivity a = start(CircleAddActivity.class,
				new Intent(app, CircleAddActivity.class).putExtra("circleId", "c2").putExtra("circleName", "圈二"));
		// Submitting with no content only shows a toast.
		a.findViewById(R.id.topbar_right_button).performClick();
		assertEquals(app.getString(R.string.circle_add_empty), ShadowToast.getTextOfLatestToast());
		Uri png = Uri.parse(png("p.png"));
		// Each pick returns the same PNG and fills the next of the three picture slots in turn.
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.circle_add_pick).performClick();
			Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png));
			View pic = a.findViewById(new int[] {R.id.circle_add_pic0, R.id.circle_add_pic1, R.id.circle_add_pic2}[i]);
			waitUntil(() -> pic.getVisibility() == View.VISIBLE);
		}
		// A fourth pick is refused, so three pictures is the limit.
		a.findViewById(R.id.circle_add_pick).performClick();
		assertEquals(app.getString(R.string.circle_add_pic_max), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.circle_add_type_row).performClick();
		Intent type = shadowOf(a).getNextStartedActivityForResult().intent;
		PickTypeActivity pick = start(PickTypeActivity.class, type);
		((ListView) pick.findViewById(R.id.pick_type_listview)).performItemClick(null, 2, 0);
		shadowOf(a).receiveResult(type, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("生活", text(a, R.id.circle_add_type));
		a.findViewById(R.id.circle_add_time_row).performClick();
		ListView times = dialogList();
		assertEquals(7, n(times));
		// Index 1 of the seven read-time options shows as 5 minutes and is stored as Overdue 5.
		times.performItemClick(null, 1, 0);
		assertEquals("5分钟", text(a, R.id.circle_add_time));
		((CheckBox) a.findViewById(R.id.circle_add_anonymous)).setChecked(true);
		((EditText) a.findViewById(R.id.circle_add_content)).setText("你好");
		a.findViewById(R.id.topbar_right_button).performClick();
		waitUntil(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		String list = post("/App/Post/GetCirclePost", "circleId", "c2", "postType", "0", "search", "", "pageIndex", "1", "pageSize", "20");
		// The uploaded picture's path ends in 3, the third upload, and the type, read time and
		// anonymous flag all reached the backend.
		assertTrue(list, list.matches(".*\\/Upload\\/Pic\\/3\".*\"PostType\":3,.*\"Overdue\":5,.*\"IsAnonymous\":true.*"));
		// Posting also records the circle name from the intent on the user's info.
		assertTrue(post("/App/UserInfo/GetUserInfo", "userId", "" + mine).contains("圈二"));
	}

	@Test
	public void search() {
		int mine = me();
		// Eleven matching posts in c3; the dog post and the cat post in c9 must not match.
		for (int i = 0; i < 11; i++) {
			addPost(mine, "c3", "猫" + i);
		}
		addPost(mine, "c3", "狗");
		addPost(mine, "c9", "猫");
		CircleSearchActivity a = start(CircleSearchActivity.class, new Intent(app, CircleSearchActivity.class).putExtra("circleId", "c3"));
		EditText text = (EditText) a.findViewById(R.id.editText);
		ListView list = (ListView) a.findViewById(R.id.circle_search_listview);
		text.setText("猫");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The first page shows 10 results plus the extra row; scrolling brings in the eleventh.
		waitUntil(() -> n(list) == 11);
		scrollDown(list);
		waitUntil(() -> n(list) == 12);
		text.setText("鱼");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search with no hits clears the earlier results, leaving only the extra row.
		waitUntil(() -> app.getString(R.string.no_search_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, n(list));
	}

	@Test
	public void postDetail() throws Exception {
		fakeWeChat();
		me();
		int other = other();
		// Type 4 with a read time of 30 and one picture, which the assertions below read back as
		// labels and a visible image.
		addPost(other, "c4", "求助帖", "postType", "4", "overdue", "30", "pics", "[\"" + png("a.png") + "\"]");
		reply(1, other, "自顶");
		CircleDetailActivity d = detail("c4");
		ListView replies = (ListView) d.findViewById(R.id.circle_comment_listview);
		// Three rows with the post's single reply; each comment sent below adds one row.
		waitUntil(() -> n(replies) == 3);
		assertEquals("求助", text(d, R.id.type));
		assertEquals("限时阅读", text(d, R.id.delete_time));
		assertEquals(View.VISIBLE, d.findViewById(R.id.image0).getVisibility());
		for (int round = 0; round < 2; round++) {
			// Round 0 comments on the post itself, round 1 answers the row-1 reply; both have to
			// address the other user, who wrote the post and that reply.
			if (round == 0) {
				d.findViewById(R.id.comment).performClick();
			} else {
				replies.performItemClick(null, 1, 0);
			}
			Intent i = shadowOf(d).getNextStartedActivityForResult().intent;
			assertEquals(other, i.getIntExtra("toId", 0));
			PostCommentActivity c = start(PostCommentActivity.class, i);
			View send = c.findViewById(R.id.topbar_right_button);
			EditText edit = (EditText) c.findViewById(R.id.post_comment_content);
			send.performClick();
			assertEquals("说点什么吧~", ShadowToast.getTextOfLatestToast());
			// nothing is sent for an empty comment; a refused or failed one can be sent again
			Dialog sending = ShadowDialog.getLatestDialog();
			// An empty comment never shows the sending dialog.
			assertTrue(sending == null || !sending.isShowing());
			edit.setText(" ");
			send.performClick();
			// A blank comment gets as far as the backend, which refuses it, and the send button
			// stays usable.
			waitUntil(() -> "回复内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(send.isEnabled());
			edit.setText("回" + round);
			// A failed send also leaves the button enabled and the dialog closed, so the same text
			// can go again.
			down(true);
			send.performClick();
			waitUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
			down(false);
			assertTrue(send.isEnabled());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			send.performClick();
			waitUntil(() -> c.isFinishing());
			// The comment screen's result goes back to the detail screen, which reloads to 4, then
			// 5 rows.
			shadowOf(d).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
			int count = 4 + round;
			waitUntil(() -> n(replies) == count);
		}
		// a delete that fails lets the screen go
		down(true);
		replies.getOnItemLongClickListener().onItemLongClick(replies, null, 2, 0);
		dialogList().performItemClick(null, 0, 0);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		down(false);
		// Row 2 holds the round-0 comment, so deleting it brings 5 rows down to 4.
		replies.getOnItemLongClickListener().onItemLongClick(replies, null, 2, 0);
		dialogList().performItemClick(null, 0, 0);
		waitUntil(() -> n(replies) == 4);
		assertFalse(post("/App/Post/GetPostReplies", "postId", "1").contains("回0"));
		d.findViewById(R.id.circle_detail_avatar).performClick();
		// The avatar of a post that isn't anonymous opens that poster's profile.
		assertEquals(other, shadowOf(d).getNextStartedActivity().getIntExtra("userid", 0));
		d.findViewById(R.id.topbar_right_image).performClick();
		SendMessageToWX.Req req = sentToWeChat();
		assertEquals(1, req.scene);
		// Sharing a post with a picture sends an image rather than a web page.
		assertTrue(req.message.mediaObject instanceof WXImageObject);
		// Both a failed and an offline refresh have to stop the spinner.
		down(true);
		refresh((SwipeRefreshLayout) d.findViewById(R.id.circle_refresh_layout));
		online(false);
		refresh((SwipeRefreshLayout) d.findViewById(R.id.circle_refresh_layout));
	}

	@Test
	public void imageViewer() throws Exception {
		int mine = me();
		String b = png("b.png");
		// An anonymous post with two pictures; b is the second one.
		addPost(mine, "c5", "", "isAnonymous", "true", "pics", "[\"" + png("a.png") + "\",\"" + b + "\"]");
		CircleDetailActivity d = detail("c5");
		d.findViewById(R.id.circle_detail_avatar).performClick();
		// The avatar of an anonymous post opens nothing.
		assertNull(shadowOf(d).getNextStartedActivity());
		d.findViewById(R.id.image1).performClick();
		ImagePagerActivity p = start(ImagePagerActivity.class, shadowOf(d).getNextStartedActivity());
		ViewPager pager = (ViewPager) p.findViewById(R.id.image_pager);
		// Tapping the second picture opens the pager at index 1, with that picture's URI in the
		// page's arguments.
		assertEquals(1, pager.getCurrentItem());
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
		assertEquals(b, f.getArguments().getString("URI"));
		ViewGroup root = (ViewGroup) f.getView().findViewById(R.id.rootLayout);
		// The page's root gets its one child, the photo view, only once the picture has loaded.
		waitUntil(() -> root.getChildCount() == 1);
		PhotoView photo = (PhotoView) root.getChildAt(0);
		// A tap on the photo closes the viewer.
		photo.getOnViewTapListener().onViewTap(photo, 0, 0);
		assertTrue(p.isFinishing());
	}

	@Test
	public void myPosts() {
		int mine = me();
		for (int i = 0; i < 11; i++) {
			addPost(mine, "c6", "我的" + i);
		}
		MyPostActivity a = start(MyPostActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.post_listview);
		// A first page of 10 posts plus the extra row.
		waitUntil(() -> n(list) == 11);
		// a failed and an offline next page, and an offline delete, leave the screen usable
		down(true);
		// Here a server failure on the next page shows the no-internet toast.
		scrollDown(list);
		waitUntil(() -> app.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
		down(false);
		online(false);
		scrollDown(list);
		// An offline delete only closes its dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		dialogList().performItemClick(null, 0, 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		online(true);
		waitUntil(() -> {
			scrollDown(list);
			return n(list) == 12;
		});
		list.performItemClick(null, 1, 0);
		// The list is newest first: row 0 is post 11 and row 1 is post 10, which holds the tenth
		// post's content.
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("circle").contains("我的9"));
		// a delete the backend refuses (post gone already) lets the screen go
		post("/App/Post/DeletePost", "userId", "" + mine, "postId", "10");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		dialogList().performItemClick(null, 0, 0);
		waitUntil(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The long press is consumed, and deleting row 0, post 11, brings the 12 rows down to 11.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		dialogList().performItemClick(null, 0, 0);
		waitUntil(() -> n(list) == 11);
		assertFalse(post("/App/Post/GetMyPost", "userId", "" + mine, "pageIndex", "1", "pageSize", "20").contains("我的10"));
	}

	@Test
	public void myReplies() throws Exception {
		int mine = me();
		int other = other();
		addPost(other, "c7", "有图", "pics", "[\"" + png("a.png") + "\"]");
		addPost(other, "c7", "无图");
		reply(1, mine, "r1");
		reply(2, mine, "r2");
		MyReplyActivity a = start(MyReplyActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.post_listview);
		// Two replies plus the extra row.
		waitUntil(() -> n(list) == 3);
		for (int i = 0; i < 2; i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.circle_reply_clickarea).performClick();
			// The newest reply comes first, so row 0 leads to the second post.
			assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("circle").contains(i == 0 ? "无图" : "有图"));
		}
	}
}
