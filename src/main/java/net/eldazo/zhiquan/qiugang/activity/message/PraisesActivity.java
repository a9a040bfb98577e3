/*
 * Shows the current user's interact notices of type 2 as a paged list that grows downward.
 * onCreate builds the list and requests page 1, and the list's load-next callback requests each
 * following page. Each request asks for ten items with noticeType=2. The response handler appends
 * them to mNotice, which the adapter reads directly, then sets the footer to Idle or TheEnd. mPage
 * is the state shared by the load paths: it is raised before each request and lowered again by
 * loadData when there is no connection.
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
import net.eldazo.zhiquan.qiugang.adapter.InteractivesAdapter;
import net.eldazo.zhiquan.qiugang.bean.message.InteractNoticeListResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;
import net.eldazo.zhiquan.qiugang.view.LoadingFooter;
import net.eldazo.zhiquan.qiugang.view.PageListView;

/**
 * @describe 所有赞
 */
public class PraisesActivity extends BaseActivity {

    /**
     * The adapter is given this same list, so each page is appended to it and then the adapter is
     * notified; earlier rows stay in place.
     */
    private ArrayList<InteractNoticeListResponse.InteractNotice> mNotice = new ArrayList<InteractNoticeListResponse.InteractNotice>();
    private PageListView mListView;
    private InteractivesAdapter mAdapter;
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
        return R.layout.activity_listview;
    }


    private void initView() {
        titleView.setText(R.string.praise);
        mListView = (PageListView) findViewById(R.id.normal_listview);
        // TYPE_PRAISE selects the adapter mode that matches the noticeType 2 rows requested below.
        mAdapter = new InteractivesAdapter(mNotice, InteractivesAdapter.TYPE_PRAISE, this);
        mListView.setAdapter(mAdapter);
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                // Raises mPage and requests the following page.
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
        // e.g. 2 returns to 1, so a retry asks for page 2 again.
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
        // back, and the footer is set to Idle.
        if (ToolUtils.isConnectInternet()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", Integer.toString(UserUtil.getUserId()));
            params.put("pageIndex", Integer.toString(page));
            // Page size is fixed at 10, the same threshold the response handler uses to decide
            // whether more pages may follow.
            params.put("pageSize", Integer.toString(10));
            // noticeType 2 is what separates this list from HisActivity, which calls the same
            // endpoint with 1.
            params.put("noticeType", Integer.toString(2));
            // A success goes to responseListener and a failure goes to errorListener, which is
            // inherited from BaseActivity.
            executeRequest(new GsonRequest<InteractNoticeListResponse>(Global.SERVER + "/App/Notice/GetInteractNoticeList", params, InteractNoticeListResponse.class, responseListener(), errorListener()));
        } else {
            ToastUtils.showShort(R.string.no_internet);
            mPage = page - 1;
            mListView.setState(LoadingFooter.State.Idle, 3000L);
        }
    }

    private Response.Listener<InteractNoticeListResponse> responseListener() {
        return new Response.Listener<InteractNoticeListResponse>() {
            @Override
            public void onResponse(final InteractNoticeListResponse response) {
                // The background step does no work. Its only effect is that onPostExecute runs on
                // the main thread, where mNotice and the adapter may be changed.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // Null return data appends nothing, but it still reaches the footer update
                        // and ends paging.
                        if (response.getReturnData() != null && mNotice != null) {
                            mNotice.addAll(response.getReturnData());
                        }

                        // Ten or more items keeps paging open with Idle. Fewer items, or null
                        // data, sets TheEnd; e.g. 9 items on page 1 means no next page is
                        // requested.
                        if (response.getReturnData() != null && response.getReturnData().size() >= 10) {
                            mListView.setState(LoadingFooter.State.Idle, 3000L);  // 数据加载完毕, 未加载是状态
                        } else {
                            mListView.setState(LoadingFooter.State.TheEnd);  // 所有数据加载完毕，没有更多数据的状态
                        }
                        // The adapter reads mNotice directly, so this notify makes the appended
                        // rows appear.
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }
        };
    }


}
