/*
 * Checks the profile screens: one's own profile with its background, the detail editor with its
 * avatar and text fields, another user's profile with praise, greeting and chat, and the settings
 * screens. A picture choice is acted out with intents, from the popup button through the camera or
 * album request and the crop request. A 16 px PNG is written where each request's EXTRA_OUTPUT
 * points, and the result is then fed back. Native graphics mode makes the decoded picture keep
 * that width. me() reads the backend's copy of the user to see what the app sent. Failures come
 * from going offline, a wrong Global.SERVER, or backend fields changed by reflection.
 */
package net.eldazo.zhiquan.qiugang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.easemob.chat.*;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.*;
import net.eldazo.zhiquan.qiugang.activity.user.*;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

/** Native graphics: ImageView.setImageURI decodes the cropped avatar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends TestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when returnData lacks the key, so a wait can poll until a field such as BackPic
	 * first appears.
	 */
	private String me(int id, String key) {
		JsonObject o = JsonParser.parseString(post("/App/UserInfo/GetUserInfo", "userId", "" + id)).getAsJsonObject()
				.getAsJsonObject("returnData");
		return o.has(key) ? o.get(key).getAsString() : null;
	}

	/**
	 * Callers pass a null intent for screens opened with no extras.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Writes a small PNG where another app (camera, gallery, crop) would put its picture. */
	private static File picture(String path) throws Exception {
		// The parent directories are made first, because the crop and cache paths may not exist
		// yet.
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps a button of the picture popup, answers camera or album, then the crop the screen asks for. */
	private static void choosePicture(Activity a, int button, Intent data) throws Exception {
		// The popup is the latest one shown by the app. button picks the camera or the album, and
		// the screen answers with a request for a result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		Intent chosen = shadowOf(a).getNextStartedActivityForResult().intent;
		// A null data means the camera: the photo is written to the path the capture request
		// named, as a camera app would. For the album, data carries the picture's Uri instead.
		if (data == null) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, chosen.getAction());
			picture(((Uri) chosen.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		}
		shadowOf(a).receiveResult(chosen, Activity.RESULT_OK, data);
		// Answering the first request must start a crop request. The cropped file is written to
		// its EXTRA_OUTPUT, and the answer carries no data, so the screen has to read that file.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		picture(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** The camera app answers an intent without data, as some do: the crop must still get the camera's file. */
	private static void emptyCameraAnswer(Activity a) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.from_camera).performClick();
		Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
		// The answer is an empty Intent with no Uri. The assertion takes the crop request the
		// screen then started and requires that it names the capture's output Uri.
		shadowOf(a).receiveResult(shot, Activity.RESULT_OK, new Intent());
		assertEquals(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(a).getNextStartedActivityForResult().intent.getData());
	}

	private static <T extends Activity> T opened(Activity from, int view, Class<T> screen) {
		// Taps the view, checks that the started intent targets screen, then builds it.
		from.findViewById(view).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	@Test
	public void myProfileShowsCachesAndChangesBackground() throws Exception {
		int id = signIn("13800000001", "Alice", 2, "1990-05-01");
		post("/App/UserInfo/EditUserInfo", "data", "{\"Id\":" + id + ",\"Signature\":\"hello\",\"Professional\":\"cook\",\"Company\":\"Acme\"}");
		post("/App/Post/AddPost", "userId", "" + id, "circleId", "c1", "circleName", "Park", "content", "hi");
		ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
		ProfileActivity a = c.get();
		waitUntil(() -> "Alice".equals(text(a, R.id.profile_name)));
		assertEquals("女", text(a, R.id.profile_gender));
		// The age is compared with the backend's Age field, so the test does not depend on today's
		// date.
		assertEquals(me(id, "Age"), text(a, R.id.profile_age));
		assertEquals("hello", text(a, R.id.profile_sign_tv));
		assertEquals("cook", text(a, R.id.profile_career_tv));
		assertEquals("Acme", text(a, R.id.profile_company_tv));
		// The single post added above gives a circle count of 1.
		assertEquals("1", text(a, R.id.profile_circle_count));

		OccupCircleListActivity circles = opened(a, R.id.profile_circle_count, OccupCircleListActivity.class);
		ListView list = (ListView) circles.findViewById(R.id.occup_circle_listview);
		assertEquals("Park", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_occup_title)).getText());
		// With one circle, the empty view of the circle list is hidden.
		assertEquals(View.GONE, circles.findViewById(R.id.occup_circle_emptyview).getVisibility());
		opened(a, R.id.topbar_right_button, SettingsActivity.class);
		assertEquals("Alice", text(opened(a, R.id.profile_edit, UserDetailEditActivity.class), R.id.name));

		// background: album, crop, upload, EditUserInfo with BackPic, then shown
		a.findViewById(R.id.profile_back_img).performClick();
		// The camera branch is tried first with an empty answer. Then the album picture goes
		// through crop and upload, and the backend gets BackPic.
		emptyCameraAnswer(a);
		choosePicture(a, R.id.from_ablum, new Intent().setData(Uri.fromFile(picture(a.getCacheDir() + "/album.png"))));
		waitUntil(() -> me(id, "BackPic") != null);
		ImageView back = (ImageView) a.findViewById(R.id.profile_back_img);
		// Waits until the image view holds the decoded crop, which is a 16 px wide bitmap.
		waitUntil(() -> back.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) back.getDrawable()).getBitmap().getWidth() == 16);
		// editing another detail next keeps the new background, on the backend and in the cache
		String backPic = me(id, "BackPic");
		// The cached user must hold the same BackPic, or the next detail edit could send an older
		// one.
		waitUntil(() -> backPic.equals(UserUtil.getUserInfo().getBackPic()));
		input(opened(a, R.id.profile_edit, UserDetailEditActivity.class), R.id.view_carrer, "baker");
		assertEquals("baker", me(id, "Professional"));
		assertEquals(backPic, me(id, "BackPic"));

		// offline: the cached profile
		c.pause().stop().destroy();
		// With no active network the new screen sees itself offline and shows the cached profile.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ProfileActivity off = start(ProfileActivity.class, null);
		assertEquals("Alice", text(off, R.id.profile_name));
		assertEquals("1", text(off, R.id.profile_circle_count));
		// no background change from the cached profile: the edit it sends needs the loaded one
		off.findViewById(R.id.profile_back_img).performClick();
		// The background popup stays closed on the cached profile.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	private static void input(UserDetailEditActivity e, int row, String value) {
		e.findViewById(row).performClick();
		Intent request = shadowOf(e).getNextStartedActivityForResult().intent;
		// The row starts the input screen for a result. It is built from that request so that its
		// answer can be fed back to the editor.
		InputUserInfoActivity in = start(InputUserInfoActivity.class, request);
		((EditText) in.findViewById(R.id.input_user_info)).setText(value);
		in.findViewById(R.id.topbar_right_button).performClick();
		// An empty value is refused with a toast and the input screen does not finish, so there is
		// no result to pass back.
		if (!value.isEmpty()) {
			waitUntil(in::isFinishing);
			shadowOf(e).receiveResult(request, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
		}
	}

	@Test
	public void editDetailsAvatarAndTexts() throws Exception {
		int id = signIn("13800000002", "Bob", 1, "1992-01-01");
		ActivityController<ProfileActivity> pc = Robolectric.buildActivity(ProfileActivity.class).setup();
		ProfileActivity p = pc.get();
		waitUntil(() -> "Bob".equals(text(p, R.id.profile_name)));
		UserDetailEditActivity e = opened(p, R.id.profile_edit, UserDetailEditActivity.class);

		e.findViewById(R.id.view_avatar).performClick();
		// The avatar goes through the same camera and crop flow, and the uploaded picture's path
		// must contain "/Upload/Pic/" and match HeadPic on the backend.
		emptyCameraAnswer(e);
		choosePicture(e, R.id.from_camera, null);
		waitUntil(() -> UserUtil.getAvatar().contains("/Upload/Pic/"));
		assertEquals(UserUtil.getAvatar(), me(id, "HeadPic"));
		// the upload is refused (404): the saved avatar again, and a message
		String server = Global.SERVER;
		// A path under "/gone" makes the upload get a 404. The server is restored right after the
		// toast, since every later step needs the backend.
		Global.SERVER = server + "/gone";
		e.findViewById(R.id.view_avatar).performClick();
		choosePicture(e, R.id.from_camera, null);
		waitUntil(() -> e.getString(R.string.circle_add_pic_fail).equals(ShadowToast.getTextOfLatestToast()));
		Global.SERVER = server;

		// Parallel arrays: the row to tap, the view showing the value, the backend field and the
		// new value.
		int[] rows = { R.id.view_name, R.id.view_carrer, R.id.view_company, R.id.view_sign };
		int[] shown = { R.id.name, R.id.carrer, R.id.company, R.id.sign };
		String[] keys = { "NickName", "Professional", "Company", "Signature" };
		String[] values = { "Bobby", "chef", "Acme", "hi all" };
		for (int i = 0; i < 4; i++) {
			input(e, rows[i], values[i]);
			assertEquals(values[i], text(e, shown[i]));
			assertEquals(values[i], me(id, keys[i]));
		}
		// An empty nickname shows the expected toast, and the backend keeps "Bobby".
		input(e, R.id.view_name, "");
		assertEquals("没有输入昵称,请重新填写哦", ShadowToast.getTextOfLatestToast());
		assertEquals("Bobby", me(id, "NickName"));

		// Resuming the profile makes it reload, so it shows the edited name and signature.
		pc.pause().stop().restart().resume();
		waitUntil(() -> "Bobby".equals(text(p, R.id.profile_name)) && "hi all".equals(text(p, R.id.profile_sign_tv)));

		// the server refuses an edit (the account is gone there): the input screen stays, with the server's message
		Field users = Backend.class.getDeclaredField("users");
		users.setAccessible(true);
		((Map<?, ?>) users.get(backend)).remove(id);
		e.findViewById(R.id.view_sign).performClick();
		InputUserInfoActivity in = start(InputUserInfoActivity.class, shadowOf(e).getNextStartedActivityForResult().intent);
		((EditText) in.findViewById(R.id.input_user_info)).setText("gone");
		in.findViewById(R.id.topbar_right_button).performClick();
		waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// On that error the input screen shows the message and does not finish.
		assertFalse(in.isFinishing());
	}

	private NormalProfileActivity other(int userId, String name) {
		NormalProfileActivity n = start(NormalProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NormalProfileActivity.class).putExtra("userid", userId));
		waitUntil(() -> name.equals(text(n, R.id.profile_name)));
		return n;
	}

	private static int color(Activity a, int id) {
		// The cast assumes the view's background is a plain ColorDrawable.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	/**
	 * The two looks swap colours. Praised means white count text on a green button with a white
	 * footer. Not praised means green text on white with a green footer.
	 */
	private static void assertPraiseLook(NormalProfileActivity n, String count, boolean praised) {
		int green = Global.getColor(R.color.green), white = Global.getColor(R.color.white);
		assertEquals(count, text(n, R.id.normal_profile_praise_count));
		assertEquals(praised ? white : green, ((TextView) n.findViewById(R.id.normal_profile_praise_count)).getCurrentTextColor());
		assertEquals(praised ? green : white, color(n, R.id.normal_profile_praise));
		assertEquals(praised ? white : green, color(n, R.id.normal_profile_line_footer));
	}

	@Test
	public void otherProfilePraiseGreetAndChat() {
		int carol = register("13800000004", "pwC", "Carol", 2, "1995-03-03");
		int dave = signIn("13800000003", "Dave", 1, "1990-01-01");
		// Carol praised Dave first, so Dave's praise below is mutual, and the app is expected to
		// send the friends chat message.
		post("/App/UserInfo/PraiseOrCancel", "data", "{\"FromId\":" + carol + ",\"ToId\":" + dave + "}");
		// opened offline, the profile never loaded: a praise tapped once back online is not sent
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The profile is opened offline so it never loads. The network is restored before the tap,
		// and the fresh screen still counting 0 shows the tap sent nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		NormalProfileActivity blank = start(NormalProfileActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NormalProfileActivity.class).putExtra("userid", carol));
		shadowOf(cm).setActiveNetworkInfo(net);
		blank.findViewById(R.id.normal_profile_praise).performClick();
		NormalProfileActivity n = other(carol, "Carol");
		assertPraiseLook(n, "0", false);

		n.findViewById(R.id.normal_profile_praise).performClick();
		waitUntil(() -> "1".equals(text(n, R.id.normal_profile_praise_count)));
		assertPraiseLook(n, "1", true);
		// The chat user names are the phone numbers, so the message must go from Dave's phone to
		// Carol's.
		List<EMMessage> sent = EMChatManager.getInstance().getConversation("13800000004").getAllMessages();
		EMMessage last = sent.get(sent.size() - 1);
		assertEquals("13800000004", last.getTo());
		assertEquals("13800000003", last.getFrom());
		assertEquals(n.getString(R.string.we_are_friends), ((TextMessageBody) last.getBody()).getMessage());

		n.findViewById(R.id.normal_profile_hi).performClick();
		waitUntil(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));

		// friends and greeted: hi opens the chat; praise again cancels
		NormalProfileActivity again = other(carol, "Carol");
		assertPraiseLook(again, "1", true);
		assertEquals(Global.getColor(R.color.green), color(again, R.id.normal_profile_hi));
		assertEquals("13800000004", opened(again, R.id.normal_profile_hi, ChatActivity.class).getIntent().getStringExtra("userId"));
		// A second praise cancels it, and the count falls back to 0.
		again.findViewById(R.id.normal_profile_praise).performClick();
		waitUntil(() -> "0".equals(text(again, R.id.normal_profile_praise_count)));
		assertPraiseLook(again, "0", false);

		// oneself: greeting refused at once; no circles gives the empty view
		NormalProfileActivity self = other(dave, "Dave");
		// A greeting to oneself is refused at once with a toast, without waiting for the network.
		self.findViewById(R.id.normal_profile_hi).performClick();
		assertEquals("不能给自己打招呼哦", ShadowToast.getTextOfLatestToast());
		OccupCircleListActivity none = opened(self, R.id.normal_profile_circle_count, OccupCircleListActivity.class);
		// Dave has no posts, so his circle list shows the empty view.
		assertEquals(View.VISIBLE, none.findViewById(R.id.occup_circle_emptyview).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void settingsScreens() throws Exception {
		int id = signIn("13800000005", "Eve", 2, "1991-02-02");
		SettingsActivity s = start(SettingsActivity.class, null);
		AboutUsActivity about = opened(s, R.id.setting_about, AboutUsActivity.class);
		assertEquals("知圈", text(about, R.id.about_app_name));
		assertEquals("版本 1.0", text(about, R.id.about_version));

		FeedBackActivity feedback = opened(s, R.id.setting_feedback, FeedBackActivity.class);
		feedback.findViewById(R.id.topbar_right_button).performClick();
		// Sending with no text is refused with the feedback_empty toast.
		assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("More circles please");
		feedback.findViewById(R.id.topbar_right_button).performClick();
		waitUntil(feedback::isFinishing);
		// The backend keeps each feedback as a {userId, content} pair in its private feedbacks
		// list. The first one must be this user's text.
		Field f = Backend.class.getDeclaredField("feedbacks");
		f.setAccessible(true);
		String[] stored = ((List<String[]>) f.get(backend)).get(0);
		assertEquals("" + id, stored[0]);
		assertEquals("More circles please", stored[1]);

		UserAgreementActivity agreement = opened(s, R.id.setting_agreement, UserAgreementActivity.class);
		// The agreement comes from the app's assets, and the asset must not be empty.
		assertEquals("file:///android_asset/user_agreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl());
		assertTrue(agreement.getAssets().open("user_agreement.html").read() > 0);

		// Clearing the cache removes the files under volley/ and img/ but leaves other files in
		// the cache directory.
		File volley = picture(s.getCacheDir() + "/volley/a"), img = picture(s.getCacheDir() + "/img/b");
		File other = picture(s.getCacheDir() + "/c");
		s.findViewById(R.id.setting_clear).performClick();
		assertFalse(volley.exists() || img.exists());
		assertTrue(other.exists());
		opened(s, R.id.setting_change_pwd, ChangePwdActivity.class);
	}
}
