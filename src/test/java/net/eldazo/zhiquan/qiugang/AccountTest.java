/*
 * Each test builds real activities with Robolectric, types into their fields and clicks their
 * buttons. It then checks toasts, the next started activity, what UserUtil stores and what the
 * server reports through post. Checks made before any network call are asserted at once. Steps
 * that depend on a server reply wait with waitToast or waitStarted.
 */
package net.eldazo.zhiquan.qiugang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chat.EMChatManager;
import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.MainActivity;
import net.eldazo.zhiquan.qiugang.activity.SettingsActivity;
import net.eldazo.zhiquan.qiugang.activity.user.ChangePwdActivity;
import net.eldazo.zhiquan.qiugang.activity.user.LoginActivity;
import net.eldazo.zhiquan.qiugang.activity.user.OneStepActivity;
import net.eldazo.zhiquan.qiugang.activity.user.RegisterFinalActivity;
import net.eldazo.zhiquan.qiugang.activity.user.SecondStepActivity;
import net.eldazo.zhiquan.qiugang.util.FileUtil;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

public class AccountTest extends TestBase {

	/**
	 * Replaces the whole field text, so retyping a field overwrites the earlier value.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Passes as soon as the latest toast has exactly this text, so an identical toast already
	 * showing satisfies it at once.
	 */
	private static void waitToast(final String text) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the screen starts the activity of the class, passing over the other apps it started. */
	private static Intent waitStarted(final Activity from, final Class<?> to) {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes the next queued intent off the shadow, so intents for other
				// classes, or implicit ones with no component, are thrown away for good.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null && started[0].getComponent() != null
						&& to.getName().equals(started[0].getComponent().getClassName());
			}
		});
		return started[0];
	}

	/** Writes a small PNG where the camera or the crop app would write its picture. */
	private static byte[] picture(Uri where) throws Exception {
		File file = new File(where.getPath());
		// Creates the folder the uri points into, and returns the bytes read back from disk so
		// they can be compared later.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return FileUtil.read(new FileInputStream(file));
	}

	@Test
	public void logIn() {
		// The id returned here is what a successful login must store in UserUtil.
		int id = register("13800000001", "secret", "Ann", 2, "1990-01-01");
		// Gives the account a head picture on the server so the login reply has one to save.
		post("/App/UserInfo/EditUserInfo", "data", "{\"Id\":" + id + ",\"HeadPic\":\"http://pic/ann.png\"}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_commit);
		// Empty fields are refused before any request, so the toast is there at once.
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone_et, "13800000001");
		type(login, R.id.login_pwd_et, "wrong");
		click(login, R.id.login_commit);
		// This check needs the server's reply, so the toast is waited for.
		waitToast("密码错误");
		type(login, R.id.login_pwd_et, "secret");
		click(login, R.id.login_commit);
		waitStarted(login, MainActivity.class);
		// Login finishes itself once it has moved on to the main screen.
		assertTrue(login.isFinishing());
		assertEquals(id, UserUtil.getUserId());
		assertEquals("Ann", UserUtil.getNickName());
		assertEquals("http://pic/ann.png", UserUtil.getAvatar());
		// Login also signs into chat, using the phone number as the chat user name.
		assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());

		// With a user now stored, a fresh login screen forwards to the main screen during setup,
		// with no waiting.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void registerInThreeSteps() throws Exception {
		OneStepActivity one = Robolectric.buildActivity(OneStepActivity.class).setup().get();
		click(one, R.id.one_step_next);
		// A missing name is caught locally, showing the string-resource toast at once.
		assertEquals(one.getString(R.string.one_step_no_name), ShadowToast.getTextOfLatestToast());
		type(one, R.id.one_step_name, "Bea");
		click(one, R.id.one_step_female);
		click(one, R.id.one_step_next);
		Intent toSecond = shadowOf(one).getNextStartedActivity();
		// The female button becomes sex 2, carried to step two as an intent extra.
		assertEquals(2, toSecond.getIntExtra("sex", 0));

		SecondStepActivity second = Robolectric.buildActivity(SecondStepActivity.class, toSecond).setup().get();
		ShadowActivity s2 = shadowOf(second);
		type(second, R.id.info_career_et, "cook");
		type(second, R.id.info_company_et, "Inn");
		type(second, R.id.info_sign_et, "hi");
		click(second, R.id.second_step_bu);
		// Step two will not go on until an avatar is chosen.
		assertEquals("选择了头像再继续哦", ShadowToast.getTextOfLatestToast());
		click(second, R.id.info_avatar);
		// The avatar tap opens a popup window whose buttons choose album or camera.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.from_ablum).performClick();
		ShadowActivity.IntentForResult gallery = s2.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = Uri.fromFile(new File(second.getCacheDir(), "picked.png"));
		picture(picked);
		// After an album pick, the next activity started for a result gets the picked uri as its
		// data.
		s2.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, s2.getNextStartedActivityForResult().intent.getData());
		// a camera app that answers an intent without data: the crop still gets the camera's file
		popup.findViewById(R.id.from_camera).performClick();
		Intent shot = s2.getNextStartedActivityForResult().intent;
		s2.receiveResult(shot, Activity.RESULT_OK, new Intent());
		assertEquals(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT), s2.getNextStartedActivityForResult().intent.getData());
		popup.findViewById(R.id.from_camera).performClick();
		ShadowActivity.IntentForResult camera = s2.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		picture((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A null result intent is accepted too; the crop is asked to read the camera's output
		// file.
		s2.receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = s2.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
		// Writes the crop's output file; these bytes are the avatar expected on the server at the
		// end.
		byte[] avatar = picture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		s2.receiveResult(crop.intent, Activity.RESULT_OK, null);
		// With an avatar set, the button now moves on to the final step.
		click(second, R.id.second_step_bu);
		Intent toFinal = s2.getNextStartedActivity();

		RegisterFinalActivity fin = Robolectric.buildActivity(RegisterFinalActivity.class, toFinal).setup().get();
		type(fin, R.id.register_phone_et, "13800000002");
		click(fin, R.id.register_send_code);
		waitToast("验证码已发送到 13800000002");
		// Types back the code the test backend issued for this phone.
		type(fin, R.id.register_code_et, backend.smsCode("13800000002", 1));
		type(fin, R.id.register_pwd_et, "pw");
		type(fin, R.id.register_re_pwd_et, "pw");
		click(fin, R.id.register_commit);
		// Registering lands on the main screen just as a login does.
		waitStarted(fin, MainActivity.class);

		String info = post("/App/UserInfo/GetUserInfo", "userId", "" + UserUtil.getUserId());
		// The step-two texts must appear together and in this order in the profile the server
		// returns.
		assertTrue(info, info.contains("\"NickName\":\"Bea\"") && info.contains("\"Sex\":2,")
				&& info.contains("\"Signature\":\"hi\",\"Professional\":\"cook\",\"Company\":\"Inn\""));
		// Pulls the HeadPic value out of the JSON text with a regex.
		String headPic = info.replaceAll(".*\"HeadPic\":\"([^\"]*)\".*", "$1");
		assertEquals(headPic, UserUtil.getAvatar());
		// Downloads the stored head picture and compares it byte for byte with the cropped file.
		assertArrayEquals(avatar, FileUtil.read(new URL(headPic).openStream()));
	}

	@Test
	public void changePassword() {
		register("13800000003", "old", "Cy", 1, "1990-01-01");
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
		// Ten digits are rejected locally before any code is requested.
		type(change, R.id.register_phone_et, "1380000000");
		click(change, R.id.register_send_code);
		assertEquals("请输入正确的手机号~", ShadowToast.getTextOfLatestToast());
		type(change, R.id.register_phone_et, "13800000003");
		click(change, R.id.register_send_code);
		waitToast("验证码已发送到 13800000003");
		type(change, R.id.register_code_et, backend.smsCode("13800000003", 2));
		type(change, R.id.register_pwd_et, "new");
		// The mismatched repeat is caught locally before anything is sent.
		type(change, R.id.register_re_pwd_et, "neu");
		click(change, R.id.register_commit);
		assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());
		type(change, R.id.register_re_pwd_et, "new");
		click(change, R.id.register_commit);
		waitToast("密码修改成功");
		assertTrue(change.isFinishing());
		// Logs in on the server with the new password, then confirms the old one now fails.
		assertTrue(post("/App/UserInfo/Login", "phoneNo", "13800000003", "password", "new", "registKey", "")
				.contains("登录成功"));
		assertTrue(post("/App/UserInfo/Login", "phoneNo", "13800000003", "password", "old", "registKey", "")
				.contains("密码错误"));
	}

	@Test
	public void logOut() {
		signIn("13800000004", "Dee", 1, "1990-01-01");
		// Stores an avatar so its removal can be seen.
		UserUtil.saveAvatar("http://x/a.png");
		// A main screen is open too, so the exit has to close more than the settings screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.setting_exit);
		// Exit resets the stored id to 0 and the name and avatar to empty strings, and signs out
		// of chat.
		assertEquals(0, UserUtil.getUserId());
		assertEquals("", UserUtil.getNickName());
		assertEquals("", UserUtil.getAvatar());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(main.isFinishing() && settings.isFinishing());
		// Exit then opens the login screen.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// offline the chat logout fails; the wiped user still lands on the login screen
		signIn("13800000005", "Eve", 2, "1990-01-01");
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(settings, R.id.setting_exit);
		assertEquals(0, UserUtil.getUserId());
		assertTrue(settings.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
