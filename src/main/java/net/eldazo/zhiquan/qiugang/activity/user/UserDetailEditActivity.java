/*
 * Screen for editing the signed-in user's profile: it shows the profile passed in as JSON and
 * keeps the editable fields in an EditUserInfoRequest. Text fields are edited in
 * InputUserInfoActivity, which returns the whole updated request. The avatar goes through a chain
 * of activity results: pick or capture, then a 360x360 square crop, then upload. A successful
 * upload stores the returned path in the request and posts the full request to the server. The
 * request codes and the shared fields fileUri, fileCropUri and type link each step to the next.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.EditUserInfoRequest;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.bean.NormalUploadPicResponse;
import net.eldazo.zhiquan.qiugang.bean.UserInfoResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.CameraPhotoUtil;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;
import net.eldazo.zhiquan.qiugang.view.CircleImageView;

/**
 * 编辑个人资料
 */
public class UserDetailEditActivity extends BaseActivity {
	/**
	 * Each request code (1001, 1002, 1003) is distinct so onActivityResult can tell which flow
	 * returned.
	 */
	public static final int CHANGE_REQUEST_CODE = 1003;
	/**
	 * Working copy of every editable field; it is what gets sent to InputUserInfoActivity and
	 * posted to the server, so it must stay current after each edit.
	 */
	private EditUserInfoRequest mRequest;
	/* 头像 */
	private CircleImageView avatar;
	/* 姓名 */
	private TextView name;
	/* 性别 */
	private TextView gender;
	/* 年龄 */
	private TextView age;
	/* 所在地 */
	private TextView location;
	/* 职业 */
	private TextView carrer;
	/* 公司 */
	private TextView company;
	/* 个性签名 */
	private TextView sign;
	/**
	 * The same placeholder is shown while loading, for a null URI and on failure, so the avatar is
	 * never blank.
	 */
	private DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loading_avatar).showImageForEmptyUri(R.drawable.ic_loading_avatar).showImageOnFail(R.drawable.ic_loading_avatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	public static final int IMAGE_REQUEST_CODE = 1001;
	public static final int RESULT_REQUEST_PHOTO_CROP = 1002;
	private PopupWindow choosePhoto;
	private RelativeLayout parentView;
	private Button camera;
	private Button album;
	private Button cancel;
	public static final int TYPE_NICKNAME = 0;
	public static final int TYPE_CARRER = 1;
	public static final int TYPE_COMPANY = 2;
	public static final int TYPE_SIGN = 3;
	private NormalUploadPicResponse mUpLoadPicResponse;

	/**
	 * Parsed once from the launching Intent; it is only used to seed mRequest, gender and age.
	 */
	private UserInfoResponse.UserInfo infoResponse;
	/*剪切的uri，拍照或相册得到的uri*/
	private Uri fileCropUri, fileUri;
	/**
	 * Set by onClick just before toEdit reads it, so it names the field currently being edited.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		setListener();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_user_detail_edit;
	}

	private void initView() {
		titleView.setText(R.string.edit_title);
		avatar =  (CircleImageView) findViewById(R.id.avatar);
		name =  (TextView) findViewById(R.id.name);
		gender =  (TextView) findViewById(R.id.gender);
		age =  (TextView) findViewById(R.id.age);
		location =  (TextView) findViewById(R.id.location);
		carrer =  (TextView) findViewById(R.id.carrer);
		company =  (TextView) findViewById(R.id.company);
		sign =  (TextView) findViewById(R.id.sign);
		
		// The chooser is a PopupWindow sized by App.sWidthPix and App.sHeightPix, so its backdrop
		// covers the screen and can catch taps outside the buttons.
		View choosePhotoView = LayoutInflater.from(App.getContext()).inflate(R.layout.view_choose_avatar, null, false);
		choosePhoto = new PopupWindow(choosePhotoView, App.sWidthPix, App.sHeightPix);
		choosePhoto.setAnimationStyle(android.R.style.Animation_Dialog);
		parentView = (RelativeLayout) choosePhotoView.findViewById(R.id.choose_avatar);
		camera = (Button) choosePhotoView.findViewById(R.id.from_camera);
		album = (Button) choosePhotoView.findViewById(R.id.from_ablum);
		cancel = (Button) choosePhotoView.findViewById(R.id.cancel);
	}

	private void initData() {
		// Expects a JSON UserInfo under "data"; sex 1 shows male and any other value, for example
		// 0 or 2, shows female.
		infoResponse = new Gson().fromJson(getIntent().getStringExtra("data"), UserInfoResponse.UserInfo.class);
		mRequest = new EditUserInfoRequest();
		if (infoResponse.getSex() == 1) {
			gender.setText(R.string.male);
		} else {
			gender.setText(R.string.female);
		}
		// Concatenating with "" turns the numeric age into text, for example 25 becomes "25".
		age.setText(infoResponse.getAge() + "");
		// The id comes from UserUtil, not from the passed profile, so edits always target the
		// locally stored user.
		mRequest.setId(UserUtil.getUserId());
		mRequest.setBackPic(infoResponse.getBackPic());
		mRequest.setHeadPic(infoResponse.getHeadPic());
		mRequest.setCompany(infoResponse.getCompany());
		mRequest.setProfessional(infoResponse.getProfessional());
		mRequest.setSignature(infoResponse.getSignature());
		mRequest.setNickName(infoResponse.getNickName());
		refreshData(mRequest);
	}

	/**
	 * Redraws only the fields held in the request; gender and age are set once in initData and are
	 * not part of it.
	 */
	private void refreshData(EditUserInfoRequest request) {
		ImageLoader.getInstance().displayImage(request.getHeadPic(), avatar, optionsImage);
		name.setText(request.getNickName());
		Global.setValue(carrer, request.getProfessional());
		Global.setValue(company, request.getCompany());
		Global.setValue(sign, request.getSignature());
	}

	private void setListener() {
		View.OnClickListener choosePhotoListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel:
					choosePhoto.dismiss();
					break;
				// A tap on the popup backdrop dismisses it, the same as pressing Cancel.
				case R.id.choose_avatar:
					choosePhoto.dismiss();
					break;
				case R.id.from_ablum:
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE); 
					break;
				case R.id.from_camera:
					// The camera writes its photo to fileUri. It may return no data Uri, so
					// onActivityResult falls back to this field.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					// 指定拍照获取或截取的图片存放的地址  
					fileUri = CameraPhotoUtil.getOutputMediaFileUri();  
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);  
					// Both gallery and camera share IMAGE_REQUEST_CODE, so their results are
					// handled by one branch.
					startActivityForResult(intent, IMAGE_REQUEST_CODE);
					break;
				default:
					break;
				}
			}

		};
		album.setOnClickListener(choosePhotoListener);
		camera.setOnClickListener(choosePhotoListener);
		cancel.setOnClickListener(choosePhotoListener);
		parentView.setOnClickListener(choosePhotoListener);
	}

	/**
	 * Routes taps on the profile rows; each text row records its field type before opening the
	 * editor.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_avatar:
			choosePhoto.showAtLocation((View) findViewById(R.id.edit_parent), Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.view_name:
			type = TYPE_NICKNAME;		
			toEdit();
			break;
		case R.id.view_carrer:
			type = TYPE_CARRER;
			toEdit();
			break;
		case R.id.view_company:
			type = TYPE_COMPANY;
			toEdit();
			break;
		case R.id.view_sign:
			type = TYPE_SIGN;
			toEdit();
			break;
		default:
			break;
		}
	}
	
	private void toEdit(){
		Intent intent = new Intent(this,InputUserInfoActivity.class);
		intent.putExtra("inputType", type);
		// The whole request is passed as JSON so the editor can change one field and hand back the
		// complete object.
		intent.putExtra("request", Global.toJson(mRequest));
		startActivityForResult(intent, CHANGE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMAGE_REQUEST_CODE) {//拍照或相册
			if (resultCode == Activity.RESULT_OK) {
				// A gallery pick returns its Uri in data. For a camera capture without one,
				// fileUri keeps the path chosen before launch.
				if (data != null && data.getData() != null) {  	
					fileUri = data.getData();  
				}  
				// A fresh output Uri for each crop keeps the cropped file apart from the source
				// image.
				fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
				cropImageUri(fileUri, fileCropUri, 360, 360, RESULT_REQUEST_PHOTO_CROP);
			}
		} else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {//剪切
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The cropped file is previewed straight away, before the upload has finished.
					avatar.setImageURI(fileCropUri);
					upLoadImage();
					choosePhoto.dismiss();
				} catch (Exception e) {
				}
			}
		} else if (requestCode == CHANGE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// Replaces mRequest wholesale with the editor's returned copy, including fields it
				// did not touch.
				mRequest = new Gson().fromJson(data.getStringExtra("request"), EditUserInfoRequest.class);
				refreshData(mRequest);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);  
	}
	
	/**
	 * Asks for a square crop (aspect 1:1) scaled to outputX by outputY as JPEG. With return-data
	 * false, the image is written to outputUri and not returned in the result Intent.
	 */
	private void cropImageUri(Uri uri, Uri outputUri,int outputX, int outputY, int requestCode){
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
	private void upLoadImage() {
		// Resolves the crop Uri to a filesystem path so the file can be attached to a multipart
		// POST.
		File file = new File(Global.getPath(UserDetailEditActivity.this, fileCropUri));
		try {
			RequestParams params = new RequestParams();
			params.put("", file);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(Global.SERVER + "/Upload/UploadPic", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String responseJson) {
					super.onSuccess(statusCode, responseJson);
					// Only a 200 response is parsed. The returned file path replaces headPic
					// before the full request is posted, so the server receives the new avatar
					// together with the other fields.
					if (statusCode == 200) {
						mUpLoadPicResponse = new Gson().fromJson(responseJson, NormalUploadPicResponse.class);
						mRequest.setHeadPic(mUpLoadPicResponse.getFilePath());
						postData();
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, String responseJson) {
					super.onFailure(statusCode, error, responseJson);
					Log.d("上传图片失败", String.valueOf(responseJson));
					// mRequest still holds the old headPic, so this redraws the previous avatar
					// over the unsent crop preview.
					refreshData(mRequest);
					ToastUtils.showShort(R.string.circle_add_pic_fail);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void postData() {
		Map<String, String> params = new HashMap<String, String>();
		// The server receives the whole request serialized as JSON in a single "data" field.
		params.put("data", Global.toJson(mRequest));
		GsonRequest<NormalResponse> request = new GsonRequest<NormalResponse>(Global.SERVER + "/App/UserInfo/EditUserInfo", params, NormalResponse.class,responseListener(), errorListener());
		executeRequest(request);
	}

	private Response.Listener<NormalResponse> responseListener() {
		return new Response.Listener<NormalResponse>() {
			@Override
			public void onResponse(final NormalResponse response) {
				// Nothing runs in the background. onPostExecute runs on the UI thread, where the
				// toast and the saves below take place.
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						ToastUtils.showShort(response.getReturnMsg());
						// Only return code "1" saves the new avatar and nickname locally; any
						// other code just shows the server's message.
						if ("1".equals(response.getReturnCode())) {
							UserUtil.saveAvatar(mRequest.getHeadPic());
							UserUtil.saveNickName(mRequest.getNickName());
						}
					}
				});
			}
		};
	}
	
	@Override
	public void onBackPressed() {
		// While the chooser is open, Back closes it instead of leaving the screen.
		if (choosePhoto.isShowing()) {
			choosePhoto.dismiss();
		}else{
			super.onBackPressed();
		}
	}
}
