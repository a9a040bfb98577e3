/*
 * Shows three entries, each with a badge giving a count of new notices, and opens the matching
 * paged list screen when an entry is tapped. The counts come from one server request, made in
 * onCreate and again in onRestart, so the badges are refreshed when the user comes back from a
 * list screen. A response changes the badges only when its return code is "1". Pressing back sets
 * a static flag on App after the default back handling.
 */
package net.eldazo.zhiquan.qiugang.activity.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.message.NoticeMsgResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

/**
 * @describe 信息中心
 */
public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Badge views for the new reply, praise and greeting counts. updateLabel hides a badge when
     * its count is zero.
     */
    private TextView commentLabel;
    private TextView praiseLabel;
    private TextView hiLabel;
    /**
     * Clickable rows. Their ids are the cases onClick switches on.
     */
    private RelativeLayout comments;
    private RelativeLayout praises;
    private RelativeLayout his;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The views must be bound before this call, since the response writes to the label fields.
        getData();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_msg_center;
    }

    private void initView() {
        titleView.setText(R.string.center_title);
        comments = (RelativeLayout) findViewById(R.id.center_comment);
        praises = (RelativeLayout) findViewById(R.id.center_praise);
        his = (RelativeLayout) findViewById(R.id.center_hi);
        commentLabel = (TextView) findViewById(R.id.center_comment_label);
        praiseLabel = (TextView) findViewById(R.id.center_praise_label);
        hiLabel = (TextView) findViewById(R.id.center_hi_label);
        comments.setOnClickListener(this);
        praises.setOnClickListener(this);
        his.setOnClickListener(this);
    }

    private void getData() {
        if (ToolUtils.isConnectInternet()) {
            // Unlike the list screens, this request puts userId in the query string and passes a
            // null params map.
            executeRequest(new GsonRequest<NoticeMsgResponse>(Global.SERVER + "/App/Notice/GetNewNoticeCount" + "?userId=" + UserUtil.getUserId(), null, NoticeMsgResponse.class, responseListener(), errorListener()));
        } else {
            // When offline, the badges keep whatever they last showed; nothing here schedules a
            // retry.
            ToastUtils.showShort(R.string.no_internet);
        }
    }

    private Response.Listener<NoticeMsgResponse> responseListener() {
        return new Response.Listener<NoticeMsgResponse>() {
            @Override
            public void onResponse(final NoticeMsgResponse response) {
                // The empty background step only serves to run the label update in onPostExecute
                // on the main thread.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Any other return code leaves all three badges as they were.
                        if ("1".equals(response.getReturnCode())) {
                            updateData(response.getReturnData());
                        }
                    }
                });
            }
        };
    }

    /**
     * Each count goes to one badge: replies to the comment entry, praises to the praise entry and
     * greetings to the hi entry.
     */
    private void updateData(final NoticeMsgResponse.NoticeCount data) {
        updateLabel(commentLabel, data.getNewReplyCount());
        updateLabel(praiseLabel, data.getNewPriseCount());
        updateLabel(hiLabel, data.getNewGreetCount());
    }

    private void updateLabel(TextView v, int count) {
        // A count of zero hides the badge instead of showing "0". Any other value, e.g. 5, is
        // shown as the text "5", and a negative count would be shown as it is.
        if (count == 0) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            v.setText(Integer.toString(count));
        }
    }

    @Override
    public void onClick(View v) {
        // Each row opens its own list activity, and any other id is ignored.
        switch (v.getId()) {
            case R.id.center_comment:
                startActivity(new Intent(this, CommentsActivity.class));
                break;
            case R.id.center_praise:
                startActivity(new Intent(this, PraisesActivity.class));
                break;
            case R.id.center_hi:
                startActivity(new Intent(this, HisActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when this stopped activity returns to the foreground, such as after
        // leaving one of the list screens it started, so the counts are fetched again.
        getData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set only on the back press path, not when this activity finishes in any
        // other way.
        App.isBackFrom = true;
    }
}
