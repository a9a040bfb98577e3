/*
 * Lets the user write a reply to a post and send it to ReplyPost. Tapping the right top-bar button
 * runs postData. That method checks connectivity and validates and stores the text, which also
 * disables the button. It then fills in ids from the launching Intent and sends the whole request
 * object as one JSON "data" field. On return code "1" the screen finishes with RESULT_OK. Any
 * other code and any error re-enable the button so the user can try again.
 */
package net.eldazo.zhiquan.qiugang.activity.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.bean.PostCommentRequest;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.data.RequestManager;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

/**
 * Extends plain Activity, so it sets its own content view and wires its own top bar rather than
 * using the base activity's.
 */
public class PostCommentActivity extends Activity implements View.OnClickListener {

    private TextView leftBu, rightBu, title, subTitle;
    private EditText content;

    /**
     * One request object per screen, filled in stages: checkData sets the content, then createData
     * sets the ids.
     */
    private PostCommentRequest mRequest = new PostCommentRequest();

    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comment);
        initView();
        initListener();
    }

    private void initView() {
        content = (EditText) findViewById(R.id.post_comment_content);
        initTopbar();
    }

    private void initTopbar() {
        leftBu = (TextView) findViewById(R.id.topbar_left_button);
        rightBu = (TextView) findViewById(R.id.topbar_right_button);
        title = (TextView) findViewById(R.id.topbar_title);
        subTitle = (TextView) findViewById(R.id.topbar_sub_title);
        title.setText(R.string.post_comment_title);
        // The subtitle shows the current user's nickname as the sender.
        subTitle.setText(UserUtil.getNickName());
    }

    private void initListener() {
        leftBu.setOnClickListener(this);
        rightBu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_button:
                finish();
                break;
            case R.id.topbar_right_button:
                postData();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: checkData must pass before the dialog opens, because it also stores the
     * content and disables the send button.
     */
    private void postData() {
        if (ToolUtils.isConnectInternet()) {
            if (checkData()) {
                mDialog = ProgressDialog.show(this, "", "正在发送");
                // Cancelable, so the user can close the dialog while the request is still running;
                // the callbacks later call dismiss on it.
                mDialog.setCancelable(true);
                createData();

                Map<String, String> params = new HashMap<>();
                // The whole request is serialized into one "data" parameter instead of separate
                // form fields.
                params.put("data", Global.toJson(mRequest));

                GsonRequest<NormalResponse> gsonRequest = new GsonRequest<>(Global.SERVER + "/App/Post/ReplyPost", params,
                        NormalResponse.class, responseListener(), errorListener());
                // Sent through RequestManager with this activity as the tag, because the base
                // activity's executeRequest is not available here.
                RequestManager.addRequest(gsonRequest,this);

            }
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
                    protected Object doInBackground(Object... params) {
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        mDialog.dismiss();
                        ToastUtils.showShort(response.getReturnMsg());

                        // Success ("1") returns RESULT_OK to the caller and closes the screen.
                        // Otherwise the button is enabled again and the text stays for another
                        // try.
                        if ("1".equals(response.getReturnCode())) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            rightBu.setEnabled(true);
                        }
                    }
                });
            }
        };
    }

    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                rightBu.setEnabled(true);
                ToastUtils.showShort("发送失败");
            }
        };
    }

    private void createData() {
        // Missing extras become -1 for the ids and null for the name; they are sent as they are.
        mRequest.setPostId(getIntent().getIntExtra("id", -1));

        mRequest.setFromId(UserUtil.getUserId());
        mRequest.setToId(getIntent().getIntExtra("toId", -1));
        mRequest.setToNickName(getIntent().getStringExtra("toName"));
    }

    private boolean checkData() {
        boolean isTrue = false;
        // TextUtils.isEmpty only checks for zero length, so text made only of spaces passes.
        if (TextUtils.isEmpty(content.getText().toString())) {
            ToastUtils.showShort("说点什么吧~");
        } else {
            mRequest.setContent(content.getText().toString());
            // Disabled here so that a second tap cannot send a duplicate reply; only the response
            // and error callbacks enable it again.
            rightBu.setEnabled(false);
            isTrue = true;
        }
        return isTrue;
    }

}
