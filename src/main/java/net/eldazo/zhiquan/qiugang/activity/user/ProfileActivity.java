/*
 * Shows the signed-in user's profile and lets the user replace the profile background picture.
 * onCreate finds the views, loads user data and then wires the listeners. The data comes from the
 * server, or from the cached copy when offline. The background flow runs as a chain: tapping the
 * background opens a full-screen popup, the camera or album returns an image, a square crop is
 * requested, the cropped file is uploaded, and its server path is sent in an edit-user request.
 * The data is then fetched again. The userInfo field gates editing, the background popup and the
 * circle list, and it is set only by a successful server response.
 */
package net.eldazo.zhiquan.qiugang.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.activity.SettingsActivity;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.EditUserInfoRequest;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.bean.NormalUploadPicResponse;
import net.eldazo.zhiquan.qiugang.bean.UserInfoResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.CameraPhotoUtil;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

/**
 * 
 * 名称：ProfileActivity.java<br>
 * 用途：用户个人详情页<br>
 */
public class ProfileActivity extends BaseActivity {

	/**
	 * 选择照片（相册或相机）
	 */
	public final static int IMAGE_REQUEST_CODE = 1001;
	/**
	 * 裁剪完成
	 */
	public final static int RESULT_REQUEST_PHOTO_CROP = 1002;

	private ImageView backImg, avatarImg;

	private TextView name, gender, age, location, sign, carrer, company, circleCount;

	private Button edit;

	/**
	 * Assigned only in userInfoListener after return code "1"; the offline cache path in getData
	 * never sets it, so the taps that check it do nothing until a fetch succeeds.
	 */
	private UserInfoResponse.UserInfo userInfo;

	/**
	 * 个人背景图
	 */
	private PopupWindow choosePhoto;

	/**
	 * 选择背景图
	 */
	private Uri fileUri;
	/**
	 * Destination the crop activity writes to; upLoadImage later turns it into a file path.
	 */
	private Uri fileCropUri;
	/**
	 * Built in two steps per upload: backPic from the upload reply, then the other fields from
	 * userInfo in createData.
	 */
	private EditUserInfoRequest mRequest = new EditUserInfoRequest();
	private NormalUploadPicResponse mUpLoadPicResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initListener, because the listeners are attached to views that
		// initView looks up.
		initView();
		getData();
		initListener();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_profile;
	}

	private RelativeLayout parentView;
	private Button camera, album, cancel;

	private void initView() {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.profile_right_title);
		rightButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		titleView.setText(R.string.profile_title);
		backImg = (ImageView) findViewById(R.id.profile_back_img);
		avatarImg = (ImageView) findViewById(R.id.profile_image);
		name = (TextView) findViewById(R.id.profile_name);
		gender = (TextView) findViewById(R.id.profile_gender);
		age = (TextView) findViewById(R.id.profile_age);
		location = (TextView) findViewById(R.id.profile_location);
		sign = (TextView) findViewById(R.id.profile_sign_tv);
		carrer = (TextView) findViewById(R.id.profile_career_tv);
		company = (TextView) findViewById(R.id.profile_company_tv);
		edit = (Button) findViewById(R.id.profile_edit);
		circleCount = (TextView) findViewById(R.id.profile_circle_count);

		// 选择照片
		View choosePhotoView = LayoutInflater.from(App.getContext()).inflate(R.layout.view_choose_avatar, null, false);
		// Sized to the full screen so parentView covers everything; a tap outside the buttons
		// reaches parentView and dismisses the popup.
		choosePhoto = new PopupWindow(choosePhotoView, App.sWidthPix, App.sHeightPix);
		choosePhoto.setAnimationStyle(android.R.style.Animation_InputMethod);

		parentView = (RelativeLayout) choosePhotoView.findViewById(R.id.choose_avatar);// 用于点击隐藏popMenu
		camera = (Button) choosePhotoView.findViewById(R.id.from_camera);
		album = (Button) choosePhotoView.findViewById(R.id.from_ablum);
		cancel = (Button) choosePhotoView.findViewById(R.id.cancel);
	}

	private void getData() {
		if (ToolUtils.isConnectInternet()) {
			executeRequest(
				new GsonRequest<UserInfoResponse>(
					Global.SERVER + "/App/UserInfo/GetUserInfo?userId=" + UserUtil.getUserId(),
					null,
					UserInfoResponse.class,
					userInfoListener(),
					errorListener()
				)
			);
		} else {
			// Offline fallback fills the screen from the cached user info but leaves userInfo
			// null.
			if (UserUtil.getUserInfo() != null) {
				refreshData(UserUtil.getUserInfo());
			}
		}
	}

	private void initListener() {
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileActivity.this, SettingsActivity.class));

			}
		});

		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ToolUtils.isConnectInternet()) {
					// Serializes the loaded user info as JSON for the edit screen under the "data"
					// extra.
					if (userInfo != null) {
						Intent intent = new Intent(ProfileActivity.this, UserDetailEditActivity.class);
						intent.putExtra("data", new Gson().toJson(userInfo));
						startActivity(intent);
					}
				} else {
					ToastUtils.showShort(R.string.no_internet);
				}
			}
		});

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (userInfo != null) {
					// Shown over the whole layout at 0,0 and only once server data has loaded,
					// since the later request copies fields from userInfo.
					choosePhoto.showAtLocation((View) findViewById(R.id.profile_parent), Gravity.NO_GRAVITY, 0, 0);
				}
			}
		});

		View.OnClickListener choosePhotoListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.choose_avatar:
					choosePhoto.dismiss();
					break;

				case R.id.from_camera:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to this URI; its result intent may carry no data, so
					// onActivityResult then keeps this value.
					fileUri = CameraPhotoUtil.getOutputMediaFileUri();
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
					break;

				case R.id.from_ablum:
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;

				case R.id.cancel:
					choosePhoto.dismiss();
					break;

				}
			}
		};

		album.setOnClickListener(choosePhotoListener);
		camera.setOnClickListener(choosePhotoListener);
		cancel.setOnClickListener(choosePhotoListener);
		// Tapping the dimmed area around the buttons behaves like cancel.
		parentView.setOnClickListener(choosePhotoListener);

		circleCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (userInfo != null) {
					Intent intent = new Intent(ProfileActivity.this, OccupCircleListActivity.class);
					intent.putExtra("circles", Global.toJson(userInfo.getOccupCircles()));
					startActivity(intent);
				}
			}
		});
	}

	private Response.Listener<UserInfoResponse> userInfoListener() {
		return new Response.Listener<UserInfoResponse>() {
			@Override
			public void onResponse(final UserInfoResponse response) {
				// The task does no background work; the point is that onPostExecute runs on the UI
				// thread, where views may be updated.
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... arg0) {
						return null;
					}

					@Override
					protected void onPostExecute(Object obj) {
						// Only return code "1" counts as success; any other reply leaves the
						// screen and cache unchanged.
						if ("1".equals(response.getReturnCode())) {
							refreshData(response.getReturnData());
							userInfo = response.getReturnData();
							UserUtil.saveUserInfo(Global.toJson(userInfo));
						}
					}
				});
			}
		};
	}

	private void refreshData(UserInfoResponse.UserInfo response) {

		name.setText(response.getNickName());

		// A sex value of 1 shows male; any other value, such as 0 or 2, shows female.
		if (response.getSex() == 1) {
			gender.setText(R.string.male);
		} else {
			gender.setText(R.string.female);
		}

		age.setText(response.getAge() + "");

		circleCount.setText(response.getOccupCircles().size() + "");

		Global.setValue(sign, response.getSignature());

		Global.setValue(carrer, response.getProfessional());

		Global.setValue(company, response.getCompany());

		ImageLoader.getInstance().displayImage(response.getHeadPic(), avatarImg, ImageLoadTool.optionsAvatar);

		ImageLoader.getInstance().displayImage(response.getBackPic(), backImg, ImageLoadTool.optionsBackImg);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMAGE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// An album pick returns its image URI in data; a camera capture usually does not,
				// so the URI set before launching the camera is used.
				if (data != null && data.getData() != null) {
					fileUri = data.getData();
				}
				fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
				// Asks for a 720 by 720 square crop whose result comes back under
				// RESULT_REQUEST_PHOTO_CROP.
				cropImageUri(fileUri, fileCropUri, 720, 720, RESULT_REQUEST_PHOTO_CROP);
			}
		} else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The upload is asynchronous, so this catch only covers setup errors; a failed
					// POST is logged later and the popup is already closed.
					upLoadImage();
					choosePhoto.dismiss();
				} catch (Exception e) {
					ToastUtils.showShort(R.string.circle_add_pic_fail);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 * @param outputUri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	private void cropImageUri(Uri uri, Uri outputUri, int outputX, int outputY, int requestCode) {
		// The extras request a 1:1 crop scaled to outputX by outputY and saved as JPEG to
		// outputUri, with no bitmap returned in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 上传背景图
	 */
	private void upLoadImage() {
		// Resolves the crop output URI to a filesystem path so the file can be attached to the
		// multipart request.
		File file = new File(Global.getPath(ProfileActivity.this, fileCropUri));

		try {
			RequestParams params = new RequestParams();
			params.put("", file);

			AsyncHttpClient client = new AsyncHttpClient();

			client.post(Global.SERVER + "/Upload/UploadPic", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);

					// Only status 200 is parsed; the returned file path becomes backPic before the
					// profile edit is sent.
					if (statusCode == 200) {
						mUpLoadPicResponse = new Gson().fromJson(content, NormalUploadPicResponse.class);
						mRequest.setBackPic(mUpLoadPicResponse.getFilePath());
						postData();
					}

				}

				@Override
				public void onFailure(int statusCode, Throwable error, String content) {
					super.onFailure(statusCode, error, content);
					// Failure is only logged; the user sees no message and the old background
					// stays.
					Log.d("上传图片失败", String.valueOf(content));
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showShort(R.string.circle_add_pic_fail);
		}
	}

	private void postData() {
		createData();

		Map<String, String> params = new HashMap<String, String>();
		// The whole request object travels as one JSON string in the "data" form field.
		params.put("data", Global.toJson(mRequest));
		this.executeRequest(new GsonRequest<NormalResponse>(Global.SERVER + "/App/UserInfo/EditUserInfo", params, NormalResponse.class, changeBackImgListener(),
				errorListener()));
	}

	private void createData() {

		// Copies the current profile values so the edit request resends them unchanged next to the
		// new backPic.
		mRequest.setCompany(userInfo.getCompany());
		mRequest.setHeadPic(userInfo.getHeadPic());
		mRequest.setId(userInfo.getId());
		mRequest.setNickName(userInfo.getNickName());
		mRequest.setProfessional(userInfo.getProfessional());
		mRequest.setSignature(userInfo.getSignature());

	}

	private Response.Listener<NormalResponse> changeBackImgListener() {
		return new Response.Listener<NormalResponse>() {
			@Override
			public void onResponse(final NormalResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... arg0) {
						return null;
					}

					@Override
					protected void onPostExecute(Object obj) {
						// The server message is shown whether or not the change succeeded.
						ToastUtils.showShort(response.getReturnMsg());
						if ("1".equals(response.getReturnCode())) {
							// On success the new picture is shown at once; the refetch below
							// replaces it with the server's stored values either way.
							ImageLoader.getInstance().displayImage(mRequest.getBackPic(), backImg);
						}
						getData();
					}
				});
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open photo popup instead of leaving the screen.
		if (choosePhoto.isShowing()) {
			choosePhoto.dismiss();
		} else {
			super.onBackPressed();
			// Set only when the screen is actually left, not when back just closes the popup.
			App.isBackFrom = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetches on return so that changes made on screens launched from here, such as the edit
		// screen, appear here.
		getData();
	}
}
