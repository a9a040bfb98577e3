/*
 * Edits one text field of a user profile. The caller passes an inputType and the whole profile as
 * JSON under "request", and the screen shows that field's current value under a matching title.
 * The commit button writes the edited text back into the profile and posts the whole profile as
 * JSON. On return code "1" it hands the updated JSON back to the caller with RESULT_OK. The type
 * read in initView steers both switches, so the cases must match the UserDetailEditActivity
 * constants.
 */
package net.eldazo.zhiquan.qiugang.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.bean.EditUserInfoRequest;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;

/**
 * 编辑页面
 * */
public class InputUserInfoActivity extends BaseActivity {

	private EditText mInput;
	/**
	 * Defaults to 0 when the extra is missing; a type that matches no case leaves the title unset
	 * and the input empty, and a commit then posts the profile unchanged.
	 */
	private int type;
	private EditUserInfoRequest mRequest;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_input_user_info;
	}

	private void initView() {

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.commit);

		mInput = (EditText) findViewById(R.id.input_user_info);

		type = getIntent().getIntExtra("inputType", 0);
		// mRequest holds the whole profile, not just the edited field, so every field goes back to
		// the server on commit.
		mRequest = new Gson().fromJson(
				getIntent().getStringExtra("request"),
				EditUserInfoRequest.class);

		switch (type) {
		case UserDetailEditActivity.TYPE_NICKNAME:
			titleView.setText(R.string.change_nickname);
			mInput.setText(mRequest.getNickName());
			break;
		case UserDetailEditActivity.TYPE_CARRER:
			titleView.setText(R.string.change_carrer);
			mInput.setText(mRequest.getProfessional());
			break;
		case UserDetailEditActivity.TYPE_COMPANY:
			titleView.setText(R.string.change_company);
			mInput.setText(mRequest.getCompany());
			break;
		case UserDetailEditActivity.TYPE_SIGN:
			titleView.setText(R.string.change_sign);
			mInput.setText(mRequest.getSignature());
			break;

		default:
			break;
		}

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				content = mInput.getText().toString();

				// Empty input is never posted; only the nickname case tells the user, and other
				// types ignore the click without a message.
				if (!TextUtils.isEmpty(content)) {
					switch (type) {
					case UserDetailEditActivity.TYPE_NICKNAME:
						mRequest.setNickName(content);
						break;
					case UserDetailEditActivity.TYPE_CARRER:
						mRequest.setProfessional(content);
						break;
					case UserDetailEditActivity.TYPE_COMPANY:
						mRequest.setCompany(content);
						break;
					case UserDetailEditActivity.TYPE_SIGN:
						mRequest.setSignature(content);
						break;

					default:
						break;
					}
					postData();
				} else if (type == UserDetailEditActivity.TYPE_NICKNAME) {
					ToastUtils.showShort("没有输入昵称,请重新填写哦");
				}

			}
		});
	}

	private void postData() {
		if (ToolUtils.isConnectInternet()) {

			Map<String, String> params = new HashMap<String, String>();
			// The profile is sent as one JSON string under the key "data".
			params.put("data", Global.toJson(mRequest));

			executeRequest(new GsonRequest<NormalResponse>(
					Global.SERVER + "/App/UserInfo/EditUserInfo", params, NormalResponse.class,
					responseListener(), errorListener()));
		} else {
			ToastUtils.showShort(R.string.no_internet);
		}

	}

	private Response.Listener<NormalResponse> responseListener() {
		return new Response.Listener<NormalResponse>() {

			@Override
			public void onResponse(final NormalResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

					@Override
					protected Object doInBackground(Object... arg0) {
						return null;
					}

					@Override
					protected void onPostExecute(Object o) {
						super.onPostExecute(o);

						// On success the edited profile JSON goes back in the result intent under
						// "request"; on failure the server message is shown and the screen stays
						// open.
						if ("1".equals(response.getReturnCode())) {
							Intent intent = new Intent();
							intent.putExtra("request",
									Global.toJson(mRequest));
							setResult(RESULT_OK, intent);
							finish();
						} else {
							ToastUtils.showShort(response.getReturnMsg());
						}
					}
				});
			}
		};
	}
}
