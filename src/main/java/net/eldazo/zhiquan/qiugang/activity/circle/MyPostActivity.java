/*
 * Shows the signed-in user's own posts as a paged list and lets them open or delete a post. Pages
 * of ten are fetched from GetMyPost and appended to mCircles, which backs the adapter. A long
 * press stores the row in delPosition and opens a two-row dialog; choosing row 0 shows delProgress
 * and sends DeletePost. The delete callbacks remove that row and close delProgress. mPage only
 * moves forward when a page arrives, so a failed load is retried with the same page number.
 */
package net.eldazo.zhiquan.qiugang.activity.circle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.adapter.ListDialogAdapter;
import net.eldazo.zhiquan.qiugang.adapter.MyPostAdapter;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.CicleListResponse;
import net.eldazo.zhiquan.qiugang.bean.CircleResponse;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;
import net.eldazo.zhiquan.qiugang.view.LoadingFooter;
import net.eldazo.zhiquan.qiugang.view.PageListView;

public class MyPostActivity extends BaseActivity {

    private PageListView mListView;
    /**
     * Inflated from a layout and placed inside delDialog; its rows come from mData, so row 0 is
     * delete and row 1 is cancel.
     */
    private ListView delListView;

    private int mPage;
    private MyPostAdapter mAdapter;

    /**
     * The order sets the meaning of the rows: the dialog's click handler treats position 0 as
     * delete and anything else as dismiss only.
     */
    private int[] mData = {R.string.del, R.string.cancel};
    private AlertDialog delDialog;

    private ProgressDialog delProgress;
    /**
     * Set on long press and read again when the delete response arrives, so it must still point to
     * the same row at that time.
     */
    private int delPosition;

    /**
     * Shared by reference with MyPostAdapter, so changes here show after notifyDataSetChanged().
     */
    private List<CircleResponse> mCircles = new ArrayList<>();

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
        return R.layout.activity_my_post;
    }

    private void initView() {
        titleView.setText(R.string.my_post_title);
        mListView = (PageListView) findViewById(R.id.post_listview);
        // Inflated with no parent because AlertDialog.Builder.setView attaches it later.
        delListView = (ListView) LayoutInflater.from(App.getContext()).inflate(R.layout.dialog_set_time, null);
        // int delPosition 储存选择删除的 circle在 mCircles 中的位置
        delListView.setAdapter(new ListDialogAdapter(mData));
        delDialog = new AlertDialog.Builder(this)
                .setView(delListView)
                .create();
    }

    private void initData() {
        mAdapter = new MyPostAdapter(mCircles, this);
        mListView.setAdapter(mAdapter);
    }

    private void setListener() {
        mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNextPage();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyPostActivity.this, CircleDetailActivity.class);
                // The whole post is sent to the detail screen as a JSON string under "circle", not
                // as an id.
                intent.putExtra("circle",new Gson().toJson(mCircles.get(position)));
                startActivity(intent);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the dialog opens, because the dialog's own click gives only the
                // dialog row, not the list row.
                delPosition = position;
                delDialog.show();
                return true;
            }
        });

        delListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the delete row; the progress dialog must be created before
                // deleteCircle, because both its offline branch and every delete callback dismiss
                // delProgress.
                if (position == 0) {
                    delProgress = ProgressDialog.show(MyPostActivity.this, "", getString(R.string.delete_now));
                    deleteCircle(delPosition);
                }

                // Runs for both rows, so cancel simply closes the dialog.
                delDialog.dismiss();
            }
        });
    }

    private void loadFirstPageData() {
        mListView.setState(LoadingFooter.State.Loading);
        // Starts the page counter at 1. mCircles is not cleared here, so this call appends onto
        // whatever the list already holds.
        mPage = 1;
        loadData(mPage);
    }

    /**
     * Asks for mPage + 1 without changing mPage. For example, with mPage 2 this requests page 3,
     * and mPage becomes 3 only when responseListener(3) runs.
     */
    protected void loadNextPage() {
        mListView.setState(LoadingFooter.State.Loading);
        loadData(mPage + 1);
    }

    private void loadData(int page) {
        // When offline, no request is made and the footer goes back to Idle, so the user can try
        // paging again.
        if (ToolUtils.isConnectInternet()) {
            Map<String, String> params = new HashMap<>();
            params.put("userId", Integer.toString(UserUtil.getUserId()));
            params.put("pageIndex", Integer.toString(page));
            // The page size of 10 must match the >= 10 check in responseListener, which decides
            // whether more pages may exist.
            params.put("pageSize", Integer.toString(10));
            GsonRequest<CicleListResponse> gsonRequest = new GsonRequest<CicleListResponse>(Global.SERVER + "/App/Post/GetMyPost",
                    params, CicleListResponse.class, responseListener(page), errorListener());
            executeRequest(gsonRequest);
        } else {
            ToastUtils.showShort(R.string.no_internet);
            mListView.setState(LoadingFooter.State.Idle);
        }
    }

    private void deleteCircle(int position) {
        if (ToolUtils.isConnectInternet()) {
            Map<String, String> params = new HashMap<>();
            params.put("userId", Integer.toString(UserUtil.getUserId()));
            // The server id is read from the list at request time, using the position saved by the
            // long press.
            params.put("postId", Integer.toString(mCircles.get(position).getId()));
            GsonRequest<NormalResponse> gsonRequest = new GsonRequest<>(Global.SERVER + "/App/Post/DeletePost",
                    params, NormalResponse.class, deleteListener(), delErrorListener());
            executeRequest(gsonRequest);
        } else {
            ToastUtils.showShort(R.string.no_internet);
            delProgress.dismiss();
        }
    }


    private Response.Listener<CicleListResponse> responseListener(final int page) {
        return new Response.Listener<CicleListResponse>() {
            @Override
            public void onResponse(final CicleListResponse response) {
                // doInBackground does nothing, so every step runs in onPostExecute, which
                // AsyncTask runs on the UI thread.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        // The page counter advances only here, on success.
                        mPage = page;
                        if (response.getReturnData() != null && mCircles != null) {
                            mCircles.addAll(response.getReturnData());
                        }
                        // A full page of 10 or more leaves the footer Idle so it can ask for more.
                        // A short page, an empty page or null data marks the end. For example, 7
                        // rows means TheEnd.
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

    private Response.Listener<NormalResponse> deleteListener() {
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
                        // The server's message is shown whether or not the delete succeeded.
                        ToastUtils.showShort(response.getReturnMsg());

                        // Only return code "1" counts as success; the row at delPosition is then
                        // removed from the shared list.
                        if ("1".equals(response.getReturnCode())) {
                            mCircles.remove(delPosition);
                            mAdapter.notifyDataSetChanged();
                        }
                        delProgress.dismiss();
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
                ToastUtils.showShort(R.string.no_internet);
                mListView.setState(LoadingFooter.State.Idle);
            }
        };
    }

    /**
     * For delete failures only: closes the progress dialog and leaves the list untouched, with no
     * message.
     */
    protected Response.ErrorListener delErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                delProgress.dismiss();
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The static flag is set after super.onBackPressed() has started finishing the activity.
        App.isBackFrom = true;
    }
}
