/*
 * Shows one circle post, passed in as a JSON string under the intent extra "circle", above the
 * list of its replies. The post view is the list header, and the replies come from the
 * GetPostReplies endpoint for that post id. Replies are appended to the shared mComments list,
 * which the adapter draws. Pull-to-refresh and a RESULT_OK return from PostCommentActivity both
 * clear that list and reload it. Long-pressing one of your own replies opens a two-item dialog,
 * and its first item sends DeleteReply; on success the reply is removed locally.
 */
package net.eldazo.zhiquan.qiugang.activity.circle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.activity.user.NormalProfileActivity;
import net.eldazo.zhiquan.qiugang.adapter.CommentListAdapter;
import net.eldazo.zhiquan.qiugang.adapter.ListDialogAdapter;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.CircleResponse;
import net.eldazo.zhiquan.qiugang.bean.CommentListResponse;
import net.eldazo.zhiquan.qiugang.bean.CommentResponse;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.bean.PostType;
import net.eldazo.zhiquan.qiugang.common.ClickImage;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;
import net.eldazo.zhiquan.qiugang.util.Screenshot;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;
import net.eldazo.zhiquan.qiugang.view.LoadingFooter;
import net.eldazo.zhiquan.qiugang.view.PageListView;
import net.eldazo.zhiquan.qiugang.view.circle.ContentAreaImages;

/**
 * 圈子详情的页面
 */
public class CircleDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TextView name;
    private TextView type;
    private TextView postTime;
    private TextView deleteTime;
    private TextView content;
    private ImageView avatar;
    private TextView lookCount;
    private TextView conmentCount;
    private PageListView mListView;
    private CommentListAdapter mAdapter;
    private Button postCommnet;
    private SwipeRefreshLayout mRefreshLayout;
    private View circleView;
    private ImageView shareToWX;
    private int imageWidth;
    //圈子详情信息
    private CircleResponse mCircle;
    private AlertDialog delDialog;
    private ListView delListView;
    /**
     * Item order matters: position 0 ("del") starts the delete in the delListView click handler,
     * and any other position only closes the dialog.
     */
    private int[] mData = new int[]{R.string.del, R.string.cancel};
    /**
     * Index into mComments, not a list position: the long-press handler has already subtracted the
     * header. delComment and delListener both read it.
     */
    private int delPosition;

    /**
     * Set to 1 by loadFirstPageData and handed to loadData.
     */
    private int mPage;
    /**
     * The adapter is built over this same list object, so adding or removing here and then calling
     * notifyDataSetChanged updates the screen. Reply i sits at list position i + 1 because of the
     * header.
     */
    private List<CommentResponse> mComments = new ArrayList<>();

    /**
     * onActivityResult reloads replies only for this request code together with RESULT_OK.
     */
    public static final int POST_COMMENT_CODE = 1;
    private ProgressDialog delProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order is required: initView finds the views that initData and setListener use, and
        // loadFirstPageData needs the mCircle parsed in initData.
        initView();
        initData();
        setListener();
        loadFirstPageData();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_circle_detail;
    }

    private void initView() {
        shareToWX = (ImageView) findViewById(R.id.topbar_right_image);
        shareToWX.setImageResource(R.drawable.share_icon);
        shareToWX.setVisibility(View.VISIBLE);

        postCommnet = (Button) findViewById(R.id.comment);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.circle_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.green);
        mRefreshLayout.setOnRefreshListener(this);

        mListView = (PageListView) findViewById(R.id.circle_comment_listview);

        // The dialog and its ListView are built once and reused for every long press, so the
        // delete target lives in delPosition rather than in the dialog.
        delListView = (ListView) LayoutInflater.from(App.getContext()).inflate(R.layout.dialog_set_time, null, false);
        delListView.setAdapter(new ListDialogAdapter(mData));
        delDialog = new AlertDialog.Builder(this).setView(delListView).create();

        circleView = LayoutInflater.from(this).inflate(R.layout.view_circle_detail, null, false);
        avatar = (ImageView) circleView.findViewById(R.id.circle_detail_avatar);
        name = (TextView) circleView.findViewById(R.id.name);
        type = (TextView) circleView.findViewById(R.id.type);
        postTime = (TextView) circleView.findViewById(R.id.time);
        deleteTime = (TextView) circleView.findViewById(R.id.delete_time);
        content = (TextView) circleView.findViewById(R.id.circle_content);
        //链接处理
        content.setAutoLinkMask(Linkify.ALL);
        lookCount = (TextView) circleView.findViewById(R.id.looks);
        conmentCount = (TextView) circleView.findViewById(R.id.comments);

        // The header occupies list position 0, which is why both item listeners skip position 0
        // and subtract 1.
        mListView.addHeaderView(circleView);
    }

    private void initData() {
        // 发送过来的数据
        imageWidth = Global.dpToPx(App.sWidthDp - 105 - 6) / 3;
        // Every later method reads mCircle, so the activity cannot work without the "circle"
        // extra.
        mCircle = new Gson().fromJson(getIntent().getStringExtra("circle"), CircleResponse.class);
        titleView.setText(mCircle.getCircleName());
        mAdapter = new CommentListAdapter(mComments, mCircle.getNickName(), mCircle.isIsAnonymous(), this);
        mListView.setAdapter(mAdapter);

        //图片设置
        ClickImage onClickImage = new ClickImage(this);
        ContentAreaImages contentArea = new ContentAreaImages(circleView, null, onClickImage, null, imageWidth);
        contentArea.setData(mCircle.getContent(), mCircle.getPics());
        postTime.setText(Global.dayToNow(mCircle.getCreatedTime()));
        // A positive overdue value shows the time-limited reading label. INVISIBLE keeps the
        // label's space in the layout.
        if (mCircle.getOverdue() > 0) {
            deleteTime.setVisibility(View.VISIBLE);
            deleteTime.setText("限时阅读");
        } else {
            deleteTime.setVisibility(View.INVISIBLE);
        }
        name.setText(mCircle.getNickName());
        // postType 0 hides the label. Other values index PostType with a one-based offset, so
        // postType 2 reads PostType.values()[1].
        if (mCircle.getPostType() == 0) {
            type.setVisibility(View.GONE);
        } else {
            type.setVisibility(View.VISIBLE);
            type.setText(PostType.values()[mCircle.getPostType() - 1].getDisplayName());
        }
        if (TextUtils.isEmpty(mCircle.getContent())) {
            content.setVisibility(View.GONE);
            content.setText(mCircle.getContent());
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(mCircle.getContent());
        }
        ImageLoader.getInstance().displayImage(mCircle.getHeadPic(),
                avatar, ImageLoadTool.optionsAvatar);
    }

    private void setListener() {
        shareToWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Screenshot.share(CircleDetailActivity.this, getResources().getString(R.string.share_pic_to_wechat));
            }
        });
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous posts do not open the author's profile.
                if (!mCircle.isIsAnonymous()) {
                    Intent intent = new Intent(CircleDetailActivity.this, NormalProfileActivity.class);
                    intent.putExtra("userid", mCircle.getUserInfoId());
                    startActivity(intent);
                }
            }
        });
        postCommnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleDetailActivity.this, PostCommentActivity.class);
                intent.putExtra("id", mCircle.getId());
                intent.putExtra("toId", mCircle.getUserInfoId());
                intent.putExtra("toName", mCircle.getNickName());
                startActivityForResult(intent, POST_COMMENT_CODE);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the post header, not a reply.
                if (position != 0) {
                    CommentResponse comment = mComments.get(position - 1);
                    // Tapping someone else's reply opens the composer addressed to that reply's
                    // author. Your own replies are handled by the long press instead.
                    if (UserUtil.getUserId() != comment.getFromId()) {
                        Intent intent = new Intent(CircleDetailActivity.this, PostCommentActivity.class);
                        intent.putExtra("id", mCircle.getId());
                        intent.putExtra("toId", comment.getFromId());
                        intent.putExtra("toName",comment.getNickName());
                        startActivityForResult(intent, POST_COMMENT_CODE);
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    CommentResponse comment = mComments.get(position - 1);
                    // Only the current user's replies can be deleted. delPosition must be stored
                    // before the dialog opens, because delComment reads it later.
                    if (UserUtil.getUserId() == comment.getFromId()) {
                        delPosition = position - 1;
                        delDialog.show();
                    }
                }
                return false;
            }
        });

        delListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 matches R.string.del in mData.
                switch (position) {
                    case 0:
                        //Loading
                        delProgress = ProgressDialog.show(CircleDetailActivity.this, "", "正在删除...");
                        delComment();
                        break;
                    default:
                        break;
                }
                // The choice dialog is closed whichever entry was tapped.
                delDialog.dismiss();
            }
        });
    }

    /**
     * 此处获取评论数据并更新列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == POST_COMMENT_CODE && resultCode == RESULT_OK) {
            // Cleared first because responseListener appends with addAll, and keeping the old
            // replies would duplicate them.
            mComments.clear();
            loadFirstPageData();
        }
    }

    private void loadFirstPageData() {
        // The footer is reset to Idle here, and responseListener sets it to TheEnd after a single
        // response, so one request loads the whole reply list.
        mListView.setState(LoadingFooter.State.Idle);
        mPage = 1;
        loadData(mPage);
    }

    private void loadData(int page) {
        // Offline, no request is sent, so this branch itself stops the refresh spinner and marks
        // the footer as finished.
        if (ToolUtils.isConnectInternet()) {
            Map<String, String> params = new HashMap<>();
            params.put("postId", Integer.toString(mCircle.getId()));
            executeRequest(new GsonRequest<>(Global.SERVER + "/App/Post/GetPostReplies", params,
                    CommentListResponse.class, responseListener(), errorListener()));
        } else {
            ToastUtils.showShort(R.string.no_internet);
            mListView.setState(LoadingFooter.State.TheEnd);
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void delComment() {
        if (ToolUtils.isConnectInternet()) {
            Map<String, String> params = new HashMap<>();
            params.put("postId", Integer.toString(mCircle.getId()));
            // The reply id comes from the entry chosen by the long press, through delPosition.
            params.put("replyId", Integer.toString(mComments.get(delPosition).getId()));
            params.put("userId", Integer.toString(UserUtil.getUserId()));
            executeRequest(new GsonRequest<>(Global.SERVER + "/App/Post/DeleteReply", params,
                    NormalResponse.class, delListener(), delErrorListener()));
        } else {
            ToastUtils.showShort(R.string.no_internet);
            // No Volley callback will run in this branch, so the progress dialog is closed here.
            delProgress.dismiss();
        }
    }

    private Response.Listener<CommentListResponse> responseListener() {
        return new Response.Listener<CommentListResponse>() {
            @Override
            public void onResponse(final CommentListResponse response) {
                // doInBackground does nothing. The real work runs in onPostExecute on the UI
                // thread, where the views and mComments are touched.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);

                        if (response.getReturnData() != null) {
                            for (CommentResponse c : response.getReturnData()) {
                                // Each reply's creation time is rewritten in place with
                                // Global.dateChangtoString before the reply is added to the list.
                                c.setCreatedTime(Global.dateChangtoString(c.getCreatedTime()));
                            }
                            mComments.addAll(response.getReturnData());
                        }

                        // The shown reply count is the size of the loaded list, not a server-side
                        // total.
                        conmentCount.setText(mComments.size() + "");

                        // The view count is never shown below the reply count. With browseNo 3 and
                        // 5 replies it shows 5, and with browseNo 8 it shows 8.
                        if (mCircle.getBrowseNo() < mComments.size()) {
                            lookCount.setText(mComments.size() + "");
                        } else {
                            lookCount.setText(mCircle.getBrowseNo() + "");
                        }

                        // When a pull-to-refresh started this load, the spinner stays up for
                        // another 3000 ms before it is hidden.
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRefreshLayout.setRefreshing(false);
                                }
                            }, 3000L);
                        }
                        // Every response ends paging, because the endpoint is called with only the
                        // post id.
                        mListView.setState(LoadingFooter.State.TheEnd);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
    }

    private Response.Listener<NormalResponse> delListener() {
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
                        // The server's message is toasted whether or not the delete succeeded.
                        ToastUtils.showShort(response.getReturnMsg());

                        // Only return code "1" removes the reply locally. It uses the same
                        // delPosition that was sent as replyId.
                        if ("1".equals(response.getReturnCode())) {
                            mComments.remove(delPosition);
                            conmentCount.setText(mComments.size() + "");
                            mAdapter.notifyDataSetChanged();
                        }
                        // Runs on both the success and failure codes, so the progress dialog never
                        // stays open after a response.
                        delProgress.cancel();
                    }
                });
            }
        };
    }

    /**
     * Overrides BaseActivity's error listener, which loadData passes to its request. A failed load
     * shows the no-internet toast and stops the refresh spinner.
     */
    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(R.string.no_internet);
                mRefreshLayout.setRefreshing(false);
            }
        };
    }

    /**
     * Delete failures only toast and close the progress dialog. mComments stays unchanged, so the
     * reply remains listed.
     */
    protected Response.ErrorListener delErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(R.string.no_internet);
                delProgress.dismiss();
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The shared App.isBackFrom flag is set after the back key leaves this screen.
        App.isBackFrom = true;
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh follows the same clear-then-reload path as returning from posting a
        // comment.
        mComments.clear();
        loadFirstPageData();
    }
}
