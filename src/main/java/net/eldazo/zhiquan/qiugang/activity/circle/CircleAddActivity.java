/*
 * Composes a new post in a circle whose id and name arrive as extras. Pictures are uploaded one at
 * a time, as soon as each is picked, through AsyncHttpClient. Each returned server path goes into
 * mPics and the next preview slot, and mUploading counts uploads in flight. The post type comes
 * back from PickTypeActivity, and the reading time limit comes from a list dialog. postData
 * refuses to send while uploads are pending, when there is neither text nor pictures, or when no
 * type is chosen. Otherwise it posts everything, with the picture paths as a JSON array. On a "1"
 * return code the screen ends with RESULT_OK.
 */
package net.eldazo.zhiquan.qiugang.activity.circle;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.adapter.ListDialogAdapter;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.bean.NormalUploadPicResponse;
import net.eldazo.zhiquan.qiugang.bean.PostType;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

/**
 * 发帖: text, up to three uploaded pictures, a post type, anonymity and a reading time limit.
 */
public class CircleAddActivity extends BaseActivity implements View.OnClickListener {

	public static final int REQUEST_PICK_IMAGE = 1001;
	public static final int REQUEST_PICK_TYPE = 1002;
	/**
	 * Matches the three preview slots in picViews.
	 */
	private static final int MAX_PICS = 3;

	/**
	 * Parallel to timeValues: the same index gives the label shown and the minutes sent.
	 */
	private int[] timeTexts = {R.string.circle_add_time_none, R.string.circle_add_time_5, R.string.circle_add_time_10,
			R.string.circle_add_time_30, R.string.circle_add_time_24h, R.string.circle_add_time_48h, R.string.circle_add_time_72h};
	/** 阅读时限(分钟), 0 为不限时 */
	private int[] timeValues = {0, 5, 10, 30, 1440, 2880, 4320};

	private EditText content;
	private ImageView[] picViews;
	private TextView typeText, timeText;
	private CheckBox anonymous;
	private AlertDialog timeDialog;

	private String circleId;
	private String circleName;
	/**
	 * 0 means no type has been chosen yet. Chosen types are 1-based indexes into
	 * PostType.values().
	 */
	private int postType = 0;
	private int overdue = 0;
	/**
	 * Server paths, in the order their uploads finished. This is also the order of the preview
	 * slots.
	 */
	private ArrayList<String> mPics = new ArrayList<String>();
	/**
	 * Uploads started but not yet finished. It is counted against MAX_PICS and blocks sending.
	 */
	private int mUploading = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		circleId = getIntent().getStringExtra("circleId");
		circleName = getIntent().getStringExtra("circleName");
		initView();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_circle_add;
	}

	private void initView() {
		titleView.setText(R.string.circle_add_title);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.circle_add_send);
		rightButton.setOnClickListener(this);
		content = (EditText) findViewById(R.id.circle_add_content);
		picViews = new ImageView[] {(ImageView) findViewById(R.id.circle_add_pic0),
				(ImageView) findViewById(R.id.circle_add_pic1), (ImageView) findViewById(R.id.circle_add_pic2)};
		typeText = (TextView) findViewById(R.id.circle_add_type);
		timeText = (TextView) findViewById(R.id.circle_add_time);
		anonymous = (CheckBox) findViewById(R.id.circle_add_anonymous);
		timeText.setText(timeTexts[0]);
		findViewById(R.id.circle_add_pick).setOnClickListener(this);
		findViewById(R.id.circle_add_type_row).setOnClickListener(this);
		findViewById(R.id.circle_add_time_row).setOnClickListener(this);

		// The dialog's list is inflated without a parent, so its layout params come from the
		// inflated root alone.
		ListView timeListView = (ListView) LayoutInflater.from(App.getContext()).inflate(R.layout.dialog_set_time, null);
		timeListView.setAdapter(new ListDialogAdapter(timeTexts));
		timeDialog = new AlertDialog.Builder(this).setView(timeListView).create();
		timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				overdue = timeValues[position];
				timeText.setText(timeTexts[position]);
				timeDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_add_pick:
			// Pending uploads count toward the limit. For example, 2 finished and 1 in flight make
			// 3, so a fourth pick is refused.
			if (mPics.size() + mUploading >= MAX_PICS) {
				ToastUtils.showShort(R.string.circle_add_pic_max);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_PICK_IMAGE);
			}
			break;
		case R.id.circle_add_type_row:
			Intent intent = new Intent(this, PickTypeActivity.class);
			intent.putExtra("postType", postType);
			startActivityForResult(intent, REQUEST_PICK_TYPE);
			break;
		case R.id.circle_add_time_row:
			timeDialog.show();
			break;
		case R.id.topbar_right_button:
			postData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data and changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_PICK_IMAGE) {
			// Global.getPath turns the picked content URI into a file path for the upload.
			upLoadImage(new File(Global.getPath(this, data.getData())));
		} else if (requestCode == REQUEST_PICK_TYPE) {
			postType = data.getIntExtra("postType", 0);
			// A type of 0 leaves the label untouched. For example, type 3 shows
			// PostType.values()[2].
			if (postType > 0) {
				typeText.setText(PostType.values()[postType - 1].getDisplayName());
			}
		}
	}

	private void upLoadImage(File file) {
		try {
			RequestParams params = new RequestParams();
			params.put("", file);
			// Counted before the request starts. Both callbacks count it back down, so the total
			// returns to zero whether the upload succeeds or fails.
			mUploading++;
			new AsyncHttpClient().post(Global.SERVER + "/Upload/UploadPic", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String responseJson) {
					super.onSuccess(statusCode, responseJson);
					mUploading--;
					// Only status 200 adds a picture. Any other success status just ends the
					// upload.
					if (statusCode == 200) {
						NormalUploadPicResponse response = new Gson().fromJson(responseJson, NormalUploadPicResponse.class);
						mPics.add(response.getFilePath());
						// The new path is the last one in mPics, so size 1 fills slot 0 and size 3
						// fills slot 2. The MAX_PICS check keeps this index within the three
						// slots.
						ImageView view = picViews[mPics.size() - 1];
						view.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(response.getFilePath(), view, ImageLoadTool.optionsImage);
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String responseJson) {
					super.onFailure(statusCode, error, responseJson);
					mUploading--;
					Log.d("上传图片失败", "" + responseJson);
					ToastUtils.showShort(R.string.circle_add_pic_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(R.string.circle_add_pic_fail);
		}
	}

	private void postData() {
		String text = content.getText().toString().trim();
		// The checks run in order: pending uploads first, then empty content, then a missing type,
		// then connectivity.
		if (mUploading > 0) {
			ToastUtils.showShort(R.string.circle_add_pic_uploading);
		} else if (TextUtils.isEmpty(text) && mPics.isEmpty()) {
			ToastUtils.showShort(R.string.circle_add_empty);
		} else if (postType == 0) {
			ToastUtils.showShort(R.string.circle_add_no_type);
		} else if (ToolUtils.isConnectInternet()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", Integer.toString(UserUtil.getUserId()));
			params.put("circleId", circleId);
			params.put("circleName", circleName);
			params.put("content", text);
			params.put("postType", Integer.toString(postType));
			// Sent as "true" or "false".
			params.put("isAnonymous", Boolean.toString(anonymous.isChecked()));
			params.put("overdue", Integer.toString(overdue));
			// Serialized as a JSON array of paths, for example ["p1","p2"], or [] when there are
			// no pictures.
			params.put("pics", new Gson().toJson(mPics));
			executeRequest(new GsonRequest<NormalResponse>(Global.SERVER + "/App/Post/AddPost", params,
					NormalResponse.class, responseListener(), errorListener()));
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
					protected void onPostExecute(Object result) {
						// The server message is shown for both outcomes. Only a "1" code also
						// reports RESULT_OK to the caller and closes the screen.
						ToastUtils.showShort(response.getReturnMsg());
						if ("1".equals(response.getReturnCode())) {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
		};
	}
}
