/*
 * Collects a feedback text and posts it, together with the current user id, to the server's
 * feedback endpoint via Volley. The top-bar right button triggers postData. postData validates the
 * input and checks connectivity before sending. A server return code of "1" shows a success toast
 * and closes the screen. Any other code shows the server's message.
 */
package net.eldazo.zhiquan.qiugang.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

/**
 * Sends a feedback text; the top-bar right button sends it.
 */
public class FeedBackActivity extends BaseActivity {

	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.feedback_title);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.feedback_send);
		content = (EditText) findViewById(R.id.feedback_content);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postData();
			}
		});
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_feedback;
	}

	private void postData() {
		// Trimmed before the empty check, so a text made only of spaces counts as empty and is
		// sent trimmed.
		String text = content.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			ToastUtils.showShort(R.string.feedback_empty);
			return;
		}
		if (ToolUtils.isConnectInternet()) {
			Map<String, String> params = new HashMap<String, String>();
			// The user id is sent as a decimal string, for example 42 becomes "42".
			params.put("userId", Integer.toString(UserUtil.getUserId()));
			params.put("content", text);
			executeRequest(new GsonRequest<NormalResponse>(Global.SERVER + "/App/UserInfo/FeedBack", params,
					NormalResponse.class, responseListener(), errorListener()));
		} else {
			ToastUtils.showShort(R.string.no_internet);
		}
	}

	private Response.Listener<NormalResponse> responseListener() {
		return new Response.Listener<NormalResponse>() {
			@Override
			public void onResponse(final NormalResponse response) {
				// The background step does nothing. The task only serves to run onPostExecute on
				// the main thread, where the toast and finish are handled.
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// The comparison is written as "1".equals so that a null return code falls
						// into the else branch without throwing.
						if ("1".equals(response.getReturnCode())) {
							ToastUtils.showShort(R.string.feedback_success);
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
