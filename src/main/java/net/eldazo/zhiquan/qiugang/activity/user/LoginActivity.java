/*
 * Signs a user in in two stages. The form first posts the phone, the password and the push
 * registration id to the app server. A reply with return code "1" then starts a login to the
 * Easemob chat service with the same phone and password. Only after the chat login succeeds are
 * conversations loaded, the user id, nickname and avatar saved through UserUtil, and MainActivity
 * started; mResponse carries the server's user info across that gap. One progress dialog spans
 * both stages, and each failure path dismisses it.
 */
package net.eldazo.zhiquan.qiugang.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.activity.MainActivity;
import net.eldazo.zhiquan.qiugang.bean.LoginResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

/**
 * 登录页面
 * */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText phone, passWd;
	private Button login, register, forgetPwd;
	private ProgressDialog mProgressDialog;
	/**
	 * Server user info kept from the login reply until the chat login succeeds, then saved.
	 */
	private LoginResponse.UserInfo mResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An already logged-in user is sent straight to MainActivity; initView still runs after
		// finish, so the views are set up either way.
		if (UserUtil.isLogin()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		initView();

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_login;
	}

	private void initView() {

		titleView.setText(R.string.login);

		phone = (EditText) findViewById(R.id.login_phone_et);
		passWd = (EditText) findViewById(R.id.login_pwd_et);
		login = (Button) findViewById(R.id.login_commit);
		register = (Button) findViewById(R.id.login_to_register);
		forgetPwd = (Button) findViewById(R.id.login_to_changepwd);

		login.setOnClickListener(this);
		register.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.login_commit:
			doLogin();
			break;
		case R.id.login_to_register:
			startActivity(new Intent(this, OneStepActivity.class));
			break;
		case R.id.login_to_changepwd:
			startActivity(new Intent(this, ChangePwdActivity.class));

			break;
		}
	}

	private void doLogin() {

		if (checkData()) {
			// The dialog is shown before the connectivity check, which is why the offline branch
			// must dismiss it itself.
			mProgressDialog = ProgressDialog.show(LoginActivity.this, null,
					getString(R.string.login_now));
			mProgressDialog.setCancelable(true);

			if (ToolUtils.isConnectInternet()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phoneNo", phone.getText().toString());
				params.put("password", passWd.getText().toString());
				// A missing push id only raises a toast; the request is still sent with that
				// value.
				if (TextUtils.isEmpty(UserUtil.getJpushId())) {
					ToastUtils.showShort("Jpush id is null");
				}
				params.put("registKey", UserUtil.getJpushId());

				executeRequest(new GsonRequest<LoginResponse>(Global.SERVER + "/App/UserInfo/Login",
						params, LoginResponse.class, loginListener(),
						errorListener()));
			} else {
				mProgressDialog.dismiss();
				ToastUtils.showShort(R.string.no_internet);
			}
		}

	}

	/** 输入判断 */
	private boolean checkData() {
		boolean flag = false;
		if (TextUtils.isEmpty(phone.getText().toString())
				|| TextUtils.isEmpty(passWd.getText().toString())) {
			ToastUtils.showShort("用户名或密码不能为空");
		} else {
			flag = true;
		}
		return flag;
	}

	private Response.Listener<LoginResponse> loginListener() {

		return new Response.Listener<LoginResponse>() {
			@Override
			public void onResponse(final LoginResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... arg0) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						ToastUtils.showShort(response.getReturnMsg());
						// Only code "1" moves on to the chat login, and the dialog stays up until
						// loginHx reports back; other codes dismiss it after the server message is
						// shown.
						if ("1".equals(response.getReturnCode())) {
							mResponse = response.getReturnData();

							loginHx();
						} else {
							mProgressDialog.dismiss();
						}
					}
				});
			}
		};
	}

	/**
	 * Overrides the shared error handler so that a network failure also closes this screen's
	 * progress dialog; it relies on doLogin having created mProgressDialog before the request.
	 */
	@Override
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				mProgressDialog.dismiss();
				ToastUtils.showShort(R.string.no_internet);
			}
		};
	}

	private void loginHx() {
		// The chat account credentials are read from the form fields again at this point, not
		// taken from the earlier server request.
		EMChatManager.getInstance().login(phone.getText().toString(),
				passWd.getText().toString(), new EMCallBack() {

					@Override
					public void onSuccess() {

						// UI work and the switch to MainActivity are posted with runOnUiThread, so
						// they run on the main thread whichever thread delivers the callback.
						runOnUiThread(new Runnable() {
							public void run() {
								// 加载所有会话到内存
								EMChatManager.getInstance()
										.loadAllConversations();

								// User data is saved only after both logins succeed, so a failed
								// chat login leaves nothing stored.
								UserUtil.saveUserId(mResponse.getUserId());
								UserUtil.saveNickName(mResponse.getNickName());
								UserUtil.saveAvatar(mResponse.getHeadPic());

								Log.d("main", "登陆聊天服务器成功！");

								mProgressDialog.dismiss();
								startActivity(new Intent(LoginActivity.this,
										MainActivity.class));
								finish();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						// On chat failure the user stays on the form; the server login already
						// succeeded, but its user info is not saved.
						Log.d("main", "登陆聊天服务器失败！");
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtils.showShort("登陆聊天服务器失败！");
							}
						});
						mProgressDialog.dismiss();
					}
				});
	}
}
