package net.eldazo.zhiquan.qiugang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

/** Starts the stand-in backend for each test and waits for the app's network answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

	protected Backend backend;

	@Before
	public void startBackend() {
		backend = Backend.start(0);
		Global.SERVER = "http://127.0.0.1:" + backend.getPort();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts a form to the backend directly, as another user's app would, and returns the answer. */
	protected String post(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(Global.SERVER + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a user through the backend and returns the user's id. */
	protected int register(String phone, String password, String nickName, int sex, String birthDay) {
		post("/App/UserInfo/GetSMSCode", "phoneNo", phone, "codeType", "1");
		post("/App/UserInfo/ValidateRegister", "validateCode", backend.smsCode(phone, 1), "data",
				"{\"PhoneNo\":\"" + phone + "\",\"Password\":\"" + password + "\",\"NickName\":\"" + nickName
						+ "\",\"Sex\":" + sex + ",\"BirthDay\":\"" + birthDay + "\"}");
		String login = post("/App/UserInfo/Login", "phoneNo", phone, "password", password, "registKey", "");
		return Integer.parseInt(login.replaceAll(".*\"UserId\":(\\d+).*", "$1"));
	}

	/** Registers a user and signs the app in as that user, as LoginActivity does after a login. */
	protected int signIn(String phone, String nickName, int sex, String birthDay) {
		int id = register(phone, "pw" + phone, nickName, sex, birthDay);
		UserUtil.saveUserId(id);
		UserUtil.saveNickName(nickName);
		EMChatManager.getInstance().login(phone, "pw" + phone, new EMCallBack() {
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		return id;
	}
}
