/*
 * Shows the signed-in user's replies as a paged list backed by mReplays. Pages of ten come from
 * GetMyReplyPost and are appended on the UI thread. When the list reaches its end, PageListView
 * calls loadNextPage. Unlike the post list, mPage is raised before the request is sent and is set
 * back only when the device is offline.
 */
package net.eldazo.zhiquan.qiugang.activity.circle;

import android.os.AsyncTask;
import android.os.Bundle;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.adapter.MyReplyAdapter;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.ReplyListResposne;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;
import net.eldazo.zhiquan.qiugang.view.LoadingFooter;
import net.eldazo.zhiquan.qiugang.view.PageListView;

public class MyReplyActivity extends BaseActivity {

    private PageListView mListView;

    private int mPage;
    private MyReplyAdapter mAdapter;

    /**
     * Shared by reference with MyReplyAdapter, so appended replies show after
     * notifyDataSetChanged().
     */
    private ArrayList<ReplyListResposne.Replay> mReplays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
        loadFirstPageData();
    }

    @Override
    protected int getLayoutResource() {
        // Uses the same layout as the post list and finds the list by the same post_listview id.
        return R.layout.activity_my_post;
    }

    private void initView() {
        titleView.setText(R.string.my_replay_title);
        mListView = (PageListView) findViewById(R.id.post_listview);
    }

    private void initData() {
        mAdapter = new MyReplyAdapter(mReplays, this);
        mListView.setAdapter(mAdapter);
    }

    private void setListener() {
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNextPage();
            }
        });
    }

    private void loadFirstPageData() {
        mListView.setState(LoadingFooter.State.Loading);
        mPage = 1;
        loadData(mPage);
    }

    protected void loadNextPage() {
        mListView.setState(LoadingFooter.State.Loading);
        // mPage is raised before the request. If the network check fails, loadData sets it back.
        mPage++;
        loadData(mPage);
    }

    private void loadData(int page) {
        if (ToolUtils.isConnectInternet()) {
            Map<String, String> params = new HashMap<>();
            params.put("userId", Integer.toString(UserUtil.getUserId()));
            params.put("pageIndex", Integer.toString(page));
            params.put("pageSize", Integer.toString(10));
            GsonRequest<ReplyListResposne> gsonRequest = new GsonRequest<>(Global.SERVER + "/App/Post/GetMyReplyPost",
                    params, ReplyListResposne.class, responseListener(), errorListener());
            executeRequest(gsonRequest);
        } else {
            ToastUtils.showShort(R.string.no_internet);
            // Rolls the counter back to the last page that loaded. For example, with mPage 3,
            // loadNextPage sets 4, and offline resets it to 3.
            mPage = page - 1;
            mListView.setState(LoadingFooter.State.Idle, 1500);
        }
    }

    private Response.Listener<ReplyListResposne> responseListener() {
        return new Response.Listener<ReplyListResposne>() {
            @Override
            public void onResponse(final ReplyListResposne response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        if (response.getReturnData() != null && mReplays != null) {
                            mReplays.addAll(response.getReturnData());
                        }
                        // Uses the same rule as the post list: 10 or more rows keeps paging open,
                        // while fewer rows or null data marks the end.
                        if (response.getReturnData() != null && response.getReturnData().size() >= 10)
                            mListView.setState(LoadingFooter.State.Idle, 1500);
                        else
                            mListView.setState(LoadingFooter.State.TheEnd, 1000);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        App.isBackFrom = true;
    }
}
