/*
 * Searches the posts of one circle for text the user submits with the keyboard's search action,
 * and shows the results in a PageListView, 10 per page. The circle id is read from the intent on
 * every request, and the post type is always 0. Submitting a search loads page 1, and the list
 * view's load-next callback asks for mPage + 1. The response handler, like the circle list's,
 * records the page, replaces or appends results, shows a toast when page 1 is empty and sets the
 * footer state that controls further paging.
 */
package net.eldazo.zhiquan.qiugang.activity.circle;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.adapter.CircleListAdapter;
import net.eldazo.zhiquan.qiugang.bean.CicleListResponse;
import net.eldazo.zhiquan.qiugang.bean.CircleResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.view.LoadingFooter;
import net.eldazo.zhiquan.qiugang.view.PageListView;

/**
 * <dl>
 * <dt><b>Package：</b></dt>
 * <dd>net.eldazo.zhiquan.qiugang.activity.circle</dd>
 * </dl>
 */
public class CircleSearchActivity extends BaseActivity {

    private EditText mEditText;
    private TextView cacelView;
    private PageListView mListView;
    private CircleListAdapter mAdapter;
    private List<CircleResponse> mCircles = new ArrayList<>();
    /**
     * Updated only when a search is submitted, so later pages keep using the submitted text even
     * if the field has been edited since.
     */
    private String searchContent;

    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setListener();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_circle_search;
    }

    private void initView() {
        mEditText = (EditText) findViewById(R.id.editText);
        cacelView = (TextView) findViewById(R.id.topbar_right_button);
        mListView = (PageListView) findViewById(R.id.circle_search_listview);
        mAdapter = new CircleListAdapter(mCircles, this);
        mListView.setAdapter(mAdapter);
    }

    private void setListener() {
        //设置回车搜索
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchContent = mEditText.getText().toString();
                    loadFirstPageData();
                    Global.hideKeyBoard(mEditText);
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });

        //删除
        cacelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the input field; the results already shown stay in the list.
                mEditText.setText("");
            }
        });

        // PageListView decides when the end of the list is reached and calls this to fetch the
        // next page.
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
        loadData(mPage + 1);
    }

    private void loadData(int page) {
        if (ToolUtils.isConnectInternet()) {
            Map<String, String> params = new HashMap<>();
            params.put("circleId", getIntent().getStringExtra("circleId"));
            // postType 0 matches the "all types" choice in the circle list's type popup.
            params.put("postType", Integer.toString(0));
            params.put("search", searchContent);
            params.put("pageIndex", Integer.toString(page));
            // The page size of 10 must match the >= 10 test in responseListener.
            params.put("pageSize", Integer.toString(10));
            executeRequest(new GsonRequest<CicleListResponse>(Global.SERVER + "/App/Post/GetCirclePost", params, CicleListResponse.class, responseListener(page), errorListener()));
        } else {
            ToastUtils.showShort(R.string.no_internet);
            mListView.setState(LoadingFooter.State.Idle);
        }
    }

    private Response.Listener<CicleListResponse> responseListener(final int page) {
        return new Response.Listener<CicleListResponse>() {
            @Override
            public void onResponse(final CicleListResponse response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // mPage changes only on success, and a page-1 result replaces the previous
                        // search's rows.
                        mPage = page;
                        if (mPage == 1) {
                            mCircles.clear();
                        }
                        if (response.getReturnData() != null && mCircles != null) {
                            mCircles.addAll(response.getReturnData());
                        }
                        // The no-data toast appears only for the first page. An empty later page
                        // just ends paging.
                        if (mPage == 1 && (response.getReturnData() == null || response.getReturnData().size() == 0)) {
                            ToastUtils.showShort(R.string.no_search_data);
                        }
                        // For example, 10 results keep the footer Idle for another page, while 4
                        // results set TheEnd.
                        if (response.getReturnData() != null && response.getReturnData().size() >= 10) {
                            mListView.setState(LoadingFooter.State.Idle, 1000);
                        } else {
                            mListView.setState(LoadingFooter.State.TheEnd, 1000);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort("加载数据失败");
                // Returns to Idle with mPage unchanged, so the next load retries the same page.
                mListView.setState(LoadingFooter.State.Idle);
            }
        };
    }
}
