/*
 * Lets a user set a new password with a phone number and an SMS verification code. The send button
 * checks the number, starts a 60-second lockout countdown and requests a code. The commit button
 * checks the form and posts the number, the new password and the code. Both server replies are
 * shown as toasts in onPostExecute, which runs on the UI thread, and a password reply with return
 * code "1" closes the screen.
 */
package net.eldazo.zhiquan.qiugang.activity.user;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.bean.CheckCodeResponse;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;

public class ChangePwdActivity extends BaseActivity {

	private EditText phone, checkCode, passWd, rePassWd;
	private Button sendCheckCode, commit;
	/**
	 * Holds the latest code-request reply; it is written in the background step and read in
	 * onPostExecute.
	 */
	private CheckCodeResponse mCheckCodeResponse;

	/**
	 * Set only by the send-code click, so postData sends the number captured then, not the field's
	 * current text, and sends null if no code was ever requested.
	 */
	private String phoneNum;
	private ProgressDialog mProgressDialog;
	private LinearLayout userAgreementArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
	}

	@Override
	protected int getLayoutResource() {
		// Reuses the registration layout, which is why initView hides the user-agreement row it
		// contains.
		return R.layout.activity_register_final;
	}

	private void initView() {

		titleView.setText(R.string.change_pwd_title);

		phone = (EditText) findViewById(R.id.register_phone_et);
		checkCode = (EditText) findViewById(R.id.register_code_et);
		passWd = (EditText) findViewById(R.id.register_pwd_et);
		rePassWd = (EditText) findViewById(R.id.register_re_pwd_et);

		sendCheckCode = (Button) findViewById(R.id.register_send_code);
		commit = (Button) findViewById(R.id.register_commit);

		userAgreementArea = (LinearLayout) findViewById(R.id.register_user_agree_area);
		userAgreementArea.setVisibility(View.GONE);

	}

	private void setListener() {

		sendCheckCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				phoneNum = phone.getText().toString();
				checkCode.requestFocus();

				// Accepts only text whose trimmed length is exactly 11; eleven digits with
				// surrounding spaces pass, but the untrimmed text is what gets stored and sent.
				if (TextUtils.isEmpty(phoneNum)
						|| phoneNum.trim().length() != 11) {

					ToastUtils.showShort("请输入正确的手机号~");

					return;
				}

				if (ToolUtils.isConnectInternet()) {
					// 开始倒数计时
					new CountDownTimer(1000 * 60, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							sendCheckCode.setText(millisUntilFinished / 1000 + " 秒");
							sendCheckCode.setEnabled(false);
							sendCheckCode
									.setBackgroundColor(getResources()
											.getColor(
													R.color.register_send_code_disable));
						}

						@Override
						public void onFinish() {
							sendCheckCode
									.setText(R.string.register_send_code);
							sendCheckCode.setBackgroundColor(getResources()
									.getColor(R.color.check_code_bg));

							sendCheckCode.setEnabled(true);
						}
					}.start();

					Map<String, String> mParam = new HashMap<String, String>();
					mParam.put("phoneNo", phoneNum);
					mParam.put("codeType", "2");

					executeRequest(new GsonRequest<CheckCodeResponse>(
							Global.SERVER + "/App/UserInfo/GetSMSCode", mParam,
							CheckCodeResponse.class, checkCodeListener(),
							errorListener()));
				} else {
					ToastUtils.showShort("Internate error!");
				}
			}
		});

		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hides the keyboard for all four fields before any validation toast appears.
				Global.hideKeyBoard(phone);
				Global.hideKeyBoard(passWd);
				Global.hideKeyBoard(rePassWd);
				Global.hideKeyBoard(checkCode);

				if (ToolUtils.isConnectInternet()) {
					postData();
				} else {
					ToastUtils.showShort(R.string.no_internet);
				}

			}
		});
	}

	private void postData() {
		if (checkData()) {
			// The dialog is cancelable, so the user can close it while the request is pending;
			// changeListener dismisses it again when the reply arrives.
			mProgressDialog = ProgressDialog.show(ChangePwdActivity.this,
					null, "正在修改");
			mProgressDialog.setCancelable(true);

			Map<String, String> params = new HashMap<String, String>();
			params.put("phoneNo", phoneNum);
			// Sends the confirmation field; checkData has already ensured it equals passWd.
			params.put("newPsw", rePassWd.getText().toString());
			params.put("validateCode", checkCode.getText().toString());

			executeRequest(new GsonRequest<NormalResponse>(
					Global.SERVER + "/App/UserInfo/ChangePassword", params, NormalResponse.class,
					changeListener(), errorListener()));
		}
	}

	/** 输入判断 */
	private boolean checkData() {
		boolean flag = false;

		// Checks run in order: code present, passwords equal, password non-empty; the first
		// failure shows a toast and returns false. Because equality is tested first, two empty
		// password fields pass that test and are then caught by the emptiness check.
		if (TextUtils.isEmpty(checkCode.getText().toString())) {
			ToastUtils.showShort("请输入验证码");
		} else if (!passWd.getText().toString()
				.equals(rePassWd.getText().toString())) {
			ToastUtils.showShort("两次输入密码不相同");
		} else if (TextUtils.isEmpty(passWd.getText().toString())) {
			ToastUtils.showShort("密码不能为空");
		} else {
			flag = true;
		}
		return flag;
	}

	private Response.Listener<CheckCodeResponse> checkCodeListener() {
		return new Response.Listener<CheckCodeResponse>() {
			@Override
			public void onResponse(final CheckCodeResponse response) {
				// The background step only stores the reply; onPostExecute then shows the server
				// message on the UI thread.
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... arg0) {
						mCheckCodeResponse = response;
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						ToastUtils.showShort(mCheckCodeResponse.getReturnMsg());
					}
				});
			}
		};
	}

	private Response.Listener<NormalResponse> changeListener() {
		return new Response.Listener<NormalResponse>() {
			@Override
			public void onResponse(final NormalResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... arg0) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						ToastUtils.showShort(response.getReturnMsg());
						mProgressDialog.dismiss();
						// Only return code "1" finishes the activity; any other code shows the
						// message and leaves the form open for another try.
						if("1".equals(response.getReturnCode())){
							finish();
						}
					}

				});
			}
		};
	}
}
