/*
 * Shows one circle's posts page by page, filtered by post type, with pull-to-refresh and loading
 * of the next page when the list is scrolled to its end. The circle's id, name and type come from
 * the launching intent. onCreate runs initView, initData and initListener, then loads page 1, and
 * the order matters because initData and initListener use views that initView finds. Each load
 * sends a GsonRequest to GetCirclePost, and responseListener records the page, replaces or extends
 * mCircles and sets the footer state that the scroll listener checks. Picking a type in the popup
 * reloads from page 1. Returning from CircleAddActivity with RESULT_OK refreshes the list and may
 * offer a share dialog.
 */
package net.eldazo.zhiquan.qiugang.activity.circle;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.activity.message.MsgCenterActivity;
import net.eldazo.zhiquan.qiugang.adapter.CircleListAdapter;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.CicleListResponse;
import net.eldazo.zhiquan.qiugang.bean.CircleResponse;
import net.eldazo.zhiquan.qiugang.bean.PostType;
import net.eldazo.zhiquan.qiugang.bean.message.NoticeMsgResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;
import net.eldazo.zhiquan.qiugang.util.WXShareHelper;
import net.eldazo.zhiquan.qiugang.view.LoadingFooter;

/**
 * <dl>
 * <dt><b>Package：</b></dt>
 * <dd>net.eldazo.zhiquan.qiugang.activity.circle</dd>
 * </dl>
 * <dl>
 * <dt><b>Description：</b></dt>
 * <dd>圈子列表</dd>
 * </dl>
 */
public class CircleListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code passed to startActivityForResult for CircleAddActivity; onActivityResult
     * refreshes only when both this code and RESULT_OK come back.
     */
    public static final int REQUEST_ADD_CODE = 0;

    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private RelativeLayout searchArea;
    private Button msgNotice;
    private TextView msgNoticeLabel;

    private CircleListAdapter mAdapter;
    /**
     * Backing list for mAdapter, changed in place: cleared on refresh, on type change and on a
     * page-1 response, appended to for later pages, then notifyDataSetChanged is called.
     */
    private List<CircleResponse> mCircles = new ArrayList<>();
    private Button addCircle;

    private String circleId;
    private String circleName;
    private String circleType;
    private LoadingFooter mLoadingFooter;
    /**
     * Last page number that loaded successfully. Only the response handler assigns it, so after a
     * failed request loadNextPage asks for the same mPage + 1 again.
     */
    private int mPage;

    private MaterialDialog mMaterialDialog;

    /* 帖子类型 */
    private int mPostType;
    /**
     * Full-screen popup holding the post-type list, shown from the title bar's right button and
     * dismissed by its cancel button, by a type choice or by Back.
     */
    private PopupWindow chooseType;
    private Button cancelDialog;
    private ListView typeListView;
    /**
     * Row 0 is "全部" (all), and row n shows PostType.values()[n - 1], so a row's position is the
     * value later sent as postType. With three PostType values, getCount is 4 and rows 1 to 3 map
     * to indices 0 to 2.
     */
    private BaseAdapter typeAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return PostType.values().length + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(CircleListActivity.this).inflate(R.layout.item_circle_type, parent, false);
            TextView title = (TextView) view.findViewById(R.id.item_circle_type_title);
            if (position == 0) {
                title.setText("全部");
            } else {
                title.setText(PostType.values()[position - 1].getDisplayName());
            }
            return view;
        }
    };

    /**
     * loadFirstPageData must come last because it uses mRefreshLayout, mLoadingFooter and
     * circleId, which the three init methods set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
        loadFirstPageData();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_circle_list;
    }

    private void initView() {
        titleView.setText(getIntent().getStringExtra("circleName"));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.circle_right_title);
        msgNotice = (Button) findViewById(R.id.circle_notice);
        msgNotice.setVisibility(View.VISIBLE);
        msgNoticeLabel = (TextView) findViewById(R.id.circle_notice_label);
        searchArea = (RelativeLayout) findViewById(R.id.search_area);
        // The popup is sized to App.sWidthPix by App.sHeightPix and shown at (0, 0), so it covers
        // the whole window.
        View chooseTypeView = LayoutInflater.from(App.getContext()).inflate(R.layout.view_choose_type, null, false);
        chooseType = new PopupWindow(chooseTypeView, App.sWidthPix, App.sHeightPix);
        chooseType.setAnimationStyle(android.R.style.Animation_Dialog);
        cancelDialog = (Button) chooseTypeView.findViewById(R.id.dialog_cancel);
        typeListView = (ListView) chooseTypeView.findViewById(R.id.dialog_listview);
        typeListView.setAdapter(typeAdapter);
        mListView = (ListView) findViewById(R.id.circle_listview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.circle_swipe_refresh);
        mRefreshLayout.setColorSchemeResources(R.color.green);
        mRefreshLayout.setOnRefreshListener(this);
        addCircle = (Button) findViewById(R.id.circle_bottom_bar);
    }

    private void initData() {
        circleId = getIntent().getStringExtra("circleId");
        circleName = getIntent().getStringExtra("circleName");
        circleType = getIntent().getStringExtra("circleType");
        mAdapter = new CircleListAdapter(mCircles, this);
        mListView.setAdapter(mAdapter);
        mLoadingFooter = new LoadingFooter(this);
        // The footer counts toward the ListView's item count, which is why onScroll below compares
        // the total against the header and footer counts.
        mListView.addFooterView(mLoadingFooter.getView());
        // Built once here and shown only from onActivityResult. The positive button shares a web
        // page to the WeChat timeline before dismissing the dialog.
        mMaterialDialog = new MaterialDialog(this)
                .setTitle("占领圈子")
                .setMessage("占领圈子成功！要分享到朋友圈吗？")
                .setPositiveButton(getResources().getString(R.string.commit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WXShareHelper.getInstance(CircleListActivity.this).shareWebPage(SendMessageToWX.Req.WXSceneTimeline,"http://share.example/circle-share",
                                getResources().getString(R.string.share_url_to_wechat), getResources().getString(R.string.share_url_to_wechat));
                        mMaterialDialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly during a fling. This guard stops a second request
                // while one is in flight, and stops requests after the last page.
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                // Loads more when the last visible row reaches the end of the list. Excluding a
                // total equal to the header and footer count skips an empty list that holds only
                // the footer. Example: 20 posts plus 1 footer gives 21 items; if the first visible
                // is 15 and 6 are visible, 15 + 6 >= 21 and the next page loads.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() +
                        mListView.getFooterViewsCount() && mListView.getCount() > 0) {
                    loadNextPage();
                }
            }
        });
        // The badge is fetched once here and again in onRestart, after returning from another
        // screen.
        getNoticeCount();
    }

    private void initListener() {
        msgNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CircleListActivity.this, MsgCenterActivity.class));
            }
        });

        searchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleListActivity.this, CircleSearchActivity.class);
                intent.putExtra("circleId", circleId);
                intent.putExtra("circleType", circleType);
                startActivity(intent);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType.showAtLocation((View) findViewById(R.id.circle_list_parent), Gravity.NO_GRAVITY, 0, 0);
            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType.dismiss();
            }
        });

        addCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleListActivity.this, CircleAddActivity.class);
                intent.putExtra("circleId", circleId);
                intent.putExtra("circleName", circleName);
                intent.putExtra("circleType", circleType);
                intent.putExtra("circleLocation", getIntent().getStringExtra("circleLocation"));
                // Started for a result so that a successful add, returning RESULT_OK, triggers
                // onRefresh in onActivityResult.
                startActivityForResult(intent, REQUEST_ADD_CODE);
            }
        });

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPostType = position;//注意：PostType中从1开始的
                // The list is emptied before page 1 is requested, so rows from the previous type
                // do not stay in view while the new page loads.
                mCircles.clear();
                loadFirstPageData();
                // Runs after loadFirstPageData has set the footer to Loading, and replaces any
                // TheEnd state left by the previous type.
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                chooseType.dismiss();
            }
        });
    }

    private void getNoticeCount() {
        if (ToolUtils.isConnectInternet()) {
            executeRequest(new GsonRequest<NoticeMsgResponse>(Global.SERVER + "/App/Notice/GetNewNoticeCount?userId=" + UserUtil.getUserId(), null, NoticeMsgResponse.class,
                    noticeCountListener(), errorListener()));
        } else {
            ToastUtils.showShort(R.string.no_internet);
        }
    }

    private Response.Listener<NoticeMsgResponse> noticeCountListener() {
        return new Response.Listener<NoticeMsgResponse>() {
            @Override
            public void onResponse(final NoticeMsgResponse response) {
                // doInBackground does nothing. The task only runs the badge update in
                // onPostExecute on the main thread.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Only return code "1" counts as success. Any other code leaves the badge
                        // as it was.
                        if ("1".equals(response.getReturnCode())) {
                            NoticeMsgResponse.NoticeCount count = response.getReturnData();
                            // The badge shows when the sum of new greets, praises and replies is
                            // non-zero; for example, 0 + 2 + 0 = 2 makes it visible. INVISIBLE
                            // keeps the label's layout space.
                            int num = count.getNewGreetCount() + count.getNewPriseCount() + count.getNewReplyCount();
                            if (num != 0) {
                                msgNoticeLabel.setVisibility(View.VISIBLE);
                            } else {
                                msgNoticeLabel.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        };
    }

    private void loadFirstPageData() {
        // While the pull-to-refresh spinner is showing, the footer stays Idle rather than also
        // showing Loading.
        if (mRefreshLayout.isRefreshing()) {
            mLoadingFooter.setState(LoadingFooter.State.Idle);
        } else {
            mLoadingFooter.setState(LoadingFooter.State.Loading);
        }
        mPage = 1;
        loadData(mPage);
    }

    protected void loadNextPage() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        // mPage is not advanced here; the response handler sets it once the page arrives.
        loadData(mPage + 1);
    }

    private void loadData(int page) {
        if (ToolUtils.isConnectInternet()) {
            Map<String, String> params = new HashMap<>();
            params.put("circleId", circleId);
            params.put("postType", Integer.toString(mPostType));
            params.put("search", "");
            params.put("pageIndex", Integer.toString(page));
            // The page size of 20 must match the >= 20 test in responseListener, which decides
            // whether more pages may exist.
            params.put("pageSize", Integer.toString(20));
            executeRequest(new GsonRequest<CicleListResponse>(Global.SERVER + "/App/Post/GetCirclePost", params, CicleListResponse.class, responseListener(page), errorListener()));
        } else {
            ToastUtils.showShort(R.string.no_internet);
            setRefreshing(false);
            mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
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
                        // A page-1 response replaces the list, and any later page is appended. A
                        // null returnData leaves the list unchanged.
                        mPage = page;
                        if (mPage == 1) {
                            mCircles.clear();
                        }
                        if (response.getReturnData() != null && mCircles != null) {
                            mCircles.addAll(response.getReturnData());
                        }
                        if (mRefreshLayout.isRefreshing()) {
                            // The spinner is stopped 1500 ms after the data arrives, not at once.
                            mRefreshLayout.postDelayed(new Runnable() {
                                public void run() {
                                    mRefreshLayout.setRefreshing(false);
                                }
                            }, 1500);
                        }
                        // A full page of 20 may be followed by more, so the footer returns to Idle
                        // and scrolling can load again. Fewer than 20, for example 7, sets TheEnd,
                        // and onScroll stops requesting. When the total is an exact multiple of
                        // 20, one extra request returns fewer than 20 and ends paging.
                        if (response.getReturnData() != null && response.getReturnData().size() >= 20) {
                            mLoadingFooter.setState(LoadingFooter.State.Idle, 1500);
                        } else {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd, 1000);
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
                setRefreshing(false);
                mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_CODE && resultCode == RESULT_OK) {
            // Checked before onRefresh, because onRefresh clears mCircles. Only the unfiltered
            // view (type 0) counts.
            if (mCircles.size() == 0 && mPostType == 0) {
                /* 第一次请求该圈子 */
                mMaterialDialog.show();
            }
            onRefresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called after onCreate has already started the page-1 load, so the spinner turns on while
        // that request is in flight, and the response handler turns it off.
        mRefreshLayout.setRefreshing(true);
        return super.onCreateOptionsMenu(menu);
    }

    private void setRefreshing(final boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void onRefresh() {
        // Clears at once so old rows go away, even though a page-1 response would also clear the
        // list.
        mCircles.clear();
        loadFirstPageData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getNoticeCount();
    }

    @Override
    public void onBackPressed() {
        // Back closes the type popup first, and only a second Back leaves the activity.
        if (chooseType.isShowing()) {
            chooseType.dismiss();
        } else {
            App.isBackFrom = true;
            finish();
        }
    }

    /**
     * Carries a list of image URLs and the index of the one selected. The single-URL constructor
     * wraps one URL in a new list with pos 0.
     */
    public static class ClickImageParam {
        public ClickImageParam(ArrayList<String> urlsParam, int posParam) {
            urls = urlsParam;
            pos = posParam;
        }

        public ClickImageParam(String url) {
            urls = new ArrayList<>();
            urls.add(url);
            pos = 0;
        }

        public ArrayList<String> urls;
        public int pos;
    }

}
