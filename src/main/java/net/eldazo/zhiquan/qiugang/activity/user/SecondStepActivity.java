/*
 * Second sign-up step: collects career, company and signature text plus a required avatar, then
 * forwards them, together with the incoming extras, to RegisterFinalActivity. The avatar comes
 * from a full-screen popup offering camera, gallery or cancel. Both sources return under
 * IMAGE_REQUEST_CODE, and onActivityResult then starts a square crop whose output URI is kept in
 * fileCropUri. The next button checks only that fileCropUri is set and passes it on as the avatar
 * string.
 */
package net.eldazo.zhiquan.qiugang.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.util.CameraPhotoUtil;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;

public class SecondStepActivity extends BaseActivity {

    private Button nextStep;
    private EditText carrer, company, sign;
    private ImageView imageView;


    private PopupWindow choosePhoto;
    private RelativeLayout parentView;
    private Button camera, album, cancel;

    /**
     * Source image: the camera's output file, replaced by the gallery pick's URI in
     * onActivityResult when the result carries one.
     */
    private Uri fileUri;
    /**
     * Crop output file; a non-null value is what lets the user continue to the final step.
     */
    private Uri fileCropUri;
    /**
     * Shared by camera and gallery; onActivityResult tells them apart by whether the result
     * carries a data URI.
     */
    public static final int IMAGE_REQUEST_CODE = 1001;
    public static final int RESULT_REQUEST_PHOTO_CROP = 1002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setListener();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_second_step;
    }

    private void initView() {
        titleView.setText(R.string.info_title);

        nextStep = (Button) findViewById(R.id.second_step_bu);
        carrer = (EditText) findViewById(R.id.info_career_et);
        company = (EditText) findViewById(R.id.info_company_et);
        sign = (EditText) findViewById(R.id.info_sign_et);
        imageView = (ImageView) findViewById(R.id.info_avatar);

        View choosePhotoView = LayoutInflater.from(App.getContext()).inflate(R.layout.view_choose_avatar, null, false);

        // Sized to the whole screen, so its backdrop, parentView, covers the activity and a tap on
        // it closes the popup.
        choosePhoto = new PopupWindow(choosePhotoView, App.sWidthPix, App.sHeightPix);

        parentView = (RelativeLayout) choosePhotoView.findViewById(R.id.choose_avatar);

        camera = (Button) choosePhotoView.findViewById(R.id.from_camera);
        album = (Button) choosePhotoView.findViewById(R.id.from_ablum);
        cancel = (Button) choosePhotoView.findViewById(R.id.cancel);

    }

    private void setListener() {
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileCropUri == null)
                    ToastUtils.showShort("选择了头像再继续哦");
                else {
                    // The incoming extras are reused and extended, so keys from earlier steps
                    // reach the final step along with avatar, carrer, company and sign.
                    Bundle bundle = getIntent().getExtras();
                    Intent intent = new Intent(SecondStepActivity.this,
                            RegisterFinalActivity.class);
                    bundle.putString("avatar", fileCropUri.toString());
                    bundle.putString("carrer", carrer.getText().toString());
                    bundle.putString("company", company.getText().toString());
                    bundle.putString("sign", sign.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.hideKeyBoard(carrer);
                Global.hideKeyBoard(company);
                Global.hideKeyBoard(sign);
                // Shown at 0,0 with no gravity, which together with the full-screen size places it
                // over the whole screen.
                choosePhoto.showAtLocation((View) findViewById(R.id.view_second_step),
                        Gravity.NO_GRAVITY, 0, 0);
            }
        });

        View.OnClickListener choosePhotoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.choose_avatar:
                        choosePhoto.dismiss();
                        break;
                    case R.id.cancel:
                        choosePhoto.dismiss();
                        break;
                    case R.id.from_camera:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to fileUri through EXTRA_OUTPUT, so its result does
                        // not need to contain the image.
                        fileUri = CameraPhotoUtil.getOutputMediaFileUri();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        break;
                    case R.id.from_ablum:
                        Intent intentFromGallery = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A gallery pick returns its URI in data and replaces fileUri; a camera result
                // without data keeps the URI chosen before capture.
                if (data != null && data.getData() != null) {
                    fileUri = data.getData();
                }
                // fileCropUri is assigned as soon as the pick succeeds, before the crop result
                // arrives.
                fileCropUri = CameraPhotoUtil.getOutputMediaFileUri();
                // Crops to 360 by 360 pixels.
                cropImageUri(fileUri, fileCropUri, 360, 360, RESULT_REQUEST_PHOTO_CROP);
            }
        } else if (requestCode == RESULT_REQUEST_PHOTO_CROP) {
            if (resultCode == RESULT_OK) {
                try {
                    // If setImageURI throws, the exception is ignored and the popup is not
                    // dismissed.
                    imageView.setImageURI(fileCropUri);
                    choosePhoto.dismiss();
                } catch (Exception e) {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds a crop request with a 1:1 aspect, the given output size and scaling; return-data
     * false has the tool write a JPEG to outputUri instead of returning a bitmap in the intent.
     */
    private void cropImageUri(Uri uri, Uri outputUri, int outputX, int outputY,
                              int requestCode) {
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


    @Override
    public void onBackPressed() {
        // Back first closes the popup and leaves the screen only when no popup is showing.
        if (choosePhoto.isShowing())
            choosePhoto.dismiss();
        else
            super.onBackPressed();
    }
}
