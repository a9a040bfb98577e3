/*
 * Shows the current user's reply notices as a paged list that grows downward. onCreate builds the
 * list and requests page 1, and the list's load-next callback requests each following page. Each
 * page is a form-parameter request for ten items. Its response handler appends the items to
 * mComment, which the adapter reads directly, then sets the footer to Idle or TheEnd. mPage is the
 * state shared by the load paths: it is raised before each request and lowered again by loadData
 * when there is no connection.
 */
package net.eldazo.zhiquan.qiugang.activity.message;

import android.os.AsyncTask;
import android.os.Bundle;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.adapter.NoticeCommentsAdapter;
import net.eldazo.zhiquan.qiugang.bean.message.CommentListResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;
import net.eldazo.zhiquan.qiugang.view.LoadingFooter;
import net.eldazo.zhiquan.qiugang.view.PageListView;

/**
 * @describe 所有评论
 */
public class CommentsActivity extends BaseActivity {

    /**
     * The adapter is given this same list, so each response appends to it and then the adapter is
     * notified; rows from earlier pages stay in place.
     */
    private ArrayList<CommentListResponse.MsgComment> mComment = new ArrayList<CommentListResponse.MsgComment>();
    private PageListView mListView;
    private NoticeCommentsAdapter mAdapter;
    /**
     * The page number last requested, 1-based. It is raised before each next-page request and
     * lowered again only when that request could not be sent.
     */
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because loadFirstPageData sets the footer state on mListView,
        // which is null until initView assigns it.
        initView();
        loadFirstPageData();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_comments;
    }


    private void initView() {
        titleView.setText(R.string.all_comment);
        mListView = (PageListView) findViewById(R.id.comments_listview);
        mAdapter = new NoticeCommentsAdapter(mComment, this);
        mListView.setAdapter(mAdapter);
        // The view calls this to go to loadNextPage, which raises mPage and requests the following
        // page.
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                // 底部提示还有更多，请加载下一页
                loadNextPage();
            }
        });
    }


    private void loadFirstPageData() {
        mListView.setState(LoadingFooter.State.Loading);  // 加载第一页 显示底部提示
        // The first request sends pageIndex=1.
        mPage = 1;
        loadData(mPage);
    }

    /**
     * 加载下一页数据
     */
    protected void loadNextPage() {
        mListView.setState(LoadingFooter.State.Loading);  // 加载下一页 显示底部提示
        // The page is raised before the request. If there is no connection, loadData sets it back,
        // e.g. 3 returns to 2, so the next attempt asks for page 3 again.
        mPage = mPage + 1;
        loadData(mPage);
    }

    /**
     * 从网络获取数据
     *
     * @param page 页码
     */
    private void loadData(int page) {
        // With no connection, no request is sent. The user sees a toast, the page number is rolled
        // back, and the footer is set to Idle, the same state used after a full page.
        if (ToolUtils.isConnectInternet()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", Integer.toString(UserUtil.getUserId()));
            params.put("pageIndex", Integer.toString(page));
            // Page size is fixed at 10, and the response handler uses the same 10 to decide
            // whether more pages may follow.
            params.put("pageSize", Integer.toString(10));
            // executeRequest comes from BaseActivity. A success goes to responseListener and a
            // failure goes to the inherited errorListener.
            executeRequest(new GsonRequest<CommentListResponse>(Global.SERVER + "/App/Notice/GetReplyNoticeList", params, CommentListResponse.class, responseListener(), errorListener()));
        } else {
            ToastUtils.showShort(R.string.no_internet);
            mPage = page - 1;
            mListView.setState(LoadingFooter.State.Idle, 3000L);
        }
    }

    private Response.Listener<CommentListResponse> responseListener() {
        return new Response.Listener<CommentListResponse>() {
            @Override
            public void onResponse(final CommentListResponse response) {
                // doInBackground does no work and returns null. Its only effect is that
                // onPostExecute runs on the main thread, where the list and adapter may be
                // changed.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // Null return data adds nothing, but it still reaches the footer update
                        // below and ends paging.
                        if (response.getReturnData() != null && mComment != null) {
                            mComment.addAll(response.getReturnData());
                        }

                        // Ten or more items means more may exist, so the footer goes to Idle.
                        // Fewer items, or null data, sets TheEnd; e.g. 7 items on page 3 stops
                        // paging.
                        if (response.getReturnData() != null && response.getReturnData().size() >= 10) {
                            mListView.setState(LoadingFooter.State.Idle, 3000L);  // 数据加载完毕, 未加载是状态
                        } else {
                            mListView.setState(LoadingFooter.State.TheEnd);  // 所有数据加载完毕，没有更多数据的状态
                        }
                        // Because the adapter holds mComment itself, this notify is what makes the
                        // appended rows appear.
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }
        };
    }

}
