/*
 * Final sign-up step: collects phone, SMS check code and password, then chains network calls that
 * register the user and log them in. The send-code button locks itself for 60 seconds and requests
 * an SMS code. The create button runs a fixed chain: upload the avatar named in the extras,
 * validate the form and post the registration, log in with the same phone and password, then log
 * in to the Easemob chat server and open MainActivity. One ProgressDialog field is shared across
 * the chain, and profile fields come from the intent extras.
 */
package net.eldazo.zhiquan.qiugang.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.activity.MainActivity;
import net.eldazo.zhiquan.qiugang.activity.UserAgreementActivity;
import net.eldazo.zhiquan.qiugang.bean.CheckCodeResponse;
import net.eldazo.zhiquan.qiugang.bean.LoginResponse;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.bean.NormalUploadPicResponse;
import net.eldazo.zhiquan.qiugang.bean.UserRequest;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

public class RegisterFinalActivity extends BaseActivity {

    private EditText phone;
    private EditText checkCode;
    private EditText passWd;
    private EditText rePassWd;
    private Button sendCheckCode;
    private Button createUser;
    /**
     * Shared by the register and login steps and reassigned in doLogin, so each dismiss call acts
     * on whichever dialog is current at that moment.
     */
    private ProgressDialog mProgressDialog;
    private TextView userAgreement;

    private Gson mGson;
    /**
     * Reply to the SMS code request; written by checkCodeListener and read only there to show its
     * message.
     */
    private CheckCodeResponse mCheckCodeResponse;
    /**
     * Created once in initData and filled by createData; doLogin later reads its phone and
     * password back, so it must be filled before login starts.
     */
    private UserRequest mUserRequest;
    private Bundle mBundle;
    /**
     * User data from a successful login reply; set in loginListener just before loginHx, whose
     * success callback saves its id, nick name and avatar.
     */
    private LoginResponse.UserInfo mResponse;
    /**
     * Parsed reply of the avatar upload; createData takes the stored file path from it, so
     * postData must run only after the upload has returned.
     */
    private NormalUploadPicResponse mUploadPicResponse;


    /**
     * titleView and executeRequest are not declared here and come from BaseActivity; setListener
     * runs last because its listeners use the views and data set by the two calls before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_register_final;
    }

    private void initView() {
        titleView.setText(R.string.register);
        phone = (EditText) findViewById(R.id.register_phone_et);
        checkCode = (EditText) findViewById(R.id.register_code_et);
        passWd = (EditText) findViewById(R.id.register_pwd_et);
        rePassWd = (EditText) findViewById(R.id.register_re_pwd_et);
        sendCheckCode = (Button) findViewById(R.id.register_send_code);
        createUser = (Button) findViewById(R.id.register_commit);
        userAgreement = (TextView) findViewById(R.id.register_user_agreement);
        // Underlines the agreement text so it reads as a link.
        userAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initData() {
        mGson = new Gson();
        mUserRequest = new UserRequest();
        mBundle = getIntent().getExtras();
    }

    private void setListener() {
        userAgreement.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        startActivity(new Intent(RegisterFinalActivity.this,
                                UserAgreementActivity.class));
                    }
                });
        sendCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode.requestFocus();
                // The phone is accepted only when its trimmed length is exactly 11 characters; an
                // empty field or, for example, a 10-character value shows a toast and sends
                // nothing.
                if (TextUtils.isEmpty(phone.getText().toString())
                        || phone.getText().toString().trim().length() != 11) {
                    ToastUtils.showShort("请输入正确的手机号~");
                } else {
                    if (ToolUtils.isConnectInternet()) {
                        // Locks the button for 60 s, ticking every second; the label is whole
                        // seconds left by integer division, so 42,700 ms shows 42. The lockout
                        // starts before the request is sent, so it runs whatever the request's
                        // outcome.
                        new CountDownTimer(60 * 1000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                sendCheckCode.setText(millisUntilFinished / 1000
                                        + " 秒");
                                sendCheckCode.setEnabled(false);
                                sendCheckCode.setBackgroundColor(getResources()
                                        .getColor(R.color.register_send_code_disable));
                            }

                            public void onFinish() {
                                sendCheckCode.setText(R.string.register_send_code);
                                sendCheckCode.setBackgroundColor(getResources()
                                        .getColor(R.color.check_code_bg));
                                sendCheckCode.setEnabled(true);
                            }
                        }.start();
                        // The phone and codeType 1 go to the SMS code endpoint; the reply goes to
                        // checkCodeListener, failures go to errorListener.
                        Map<String, String> mParam = new HashMap<String, String>();
                        mParam.put("phoneNo", phone.getText().toString());
                        mParam.put("codeType", "1");
                        executeRequest(new GsonRequest<CheckCodeResponse>(
                                Global.SERVER + "/App/UserInfo/GetSMSCode", mParam,
                                CheckCodeResponse.class, checkCodeListener(),
                                errorListener()));
                    } else {
                        ToastUtils.showShort("Internate error!");
                    }

                }

            }

        });
        createUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.hideKeyBoard(phone);
                Global.hideKeyBoard(passWd);
                Global.hideKeyBoard(rePassWd);
                Global.hideKeyBoard(checkCode);
                if (ToolUtils.isConnectInternet()) {
                    // The dialog is shown before the upload begins and stays open across the chain
                    // until one of its steps dismisses it.
                    mProgressDialog = ProgressDialog.show(RegisterFinalActivity.this, null,
                            "正在注册");
                    //是否可以通过 Back 键取消
                    mProgressDialog.setCancelable(true);
                    // Registration starts with the avatar upload; the form checks run only later,
                    // in postData, after the upload returns.
                    upLoadImage();
                } else {
                    ToastUtils.showShort(R.string.no_internet);
                }
            }
        });

    }


    // 上传图片
    private void upLoadImage() {
        // The avatar extra holds a URI string; Global.getPath turns it into a file path for the
        // upload.
        File file = new File(Global.getPath(RegisterFinalActivity.this, Uri.parse(mBundle.getString("avatar"))));
        try {
            RequestParams params = new RequestParams();
            // The file is posted under an empty part name.
            params.put("", file);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(Global.SERVER + "/Upload/UploadPic", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    // The chain continues to postData only on status 200, after parsing the reply
                    // into mUploadPicResponse.
                    if (statusCode == 200) {
                        mUploadPicResponse = new Gson().fromJson(content, NormalUploadPicResponse.class);
                        postData();
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error, String content) {
                    super.onFailure(statusCode, error, content);
                    // String.valueOf turns a null body into the text "null" for the log.
                    Log.d("上传图片失败", String.valueOf(content));
                    mProgressDialog.dismiss();
                    ToastUtils.showShort(R.string.circle_add_pic_fail);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postData() {
        // On failed validation checkData has already shown the reason, so only the dialog is
        // closed here.
        if (checkData()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("validateCode", checkCode.getText().toString());
            // The profile travels as one JSON string under data, next to the check code; success
            // goes to registerListener.
            params.put("data", mGson.toJson(createData()));
            executeRequest(new GsonRequest<NormalResponse>(
                    Global.SERVER + "/App/UserInfo/ValidateRegister", params, NormalResponse.class,
                    registerListener(), errorListener()));
        } else {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: an empty code first, then a
     * password mismatch. Two empty passwords are equal and pass.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(checkCode.getText().toString())) {
            ToastUtils.showShort("请输入验证码");
            return false;
        } else if (!passWd.getText().toString().equals(rePassWd.getText().toString())) {
            ToastUtils.showShort("两次输入密码不相同");
            return false;
        } else
            return true;
    }

    /**
     * Fills the shared mUserRequest: the password comes from the confirm field, which checkData
     * has made equal to the first, the phone is trimmed, and the head picture is the path returned
     * by the upload.
     */
    private UserRequest createData() {
        mUserRequest.setBirthDay(mBundle.getString("birth"));
        mUserRequest.setCompany(mBundle.getString("company"));
        mUserRequest.setHeadPic(mUploadPicResponse.getFilePath());
        mUserRequest.setNickName(mBundle.getString("name"));
        mUserRequest.setPassword(rePassWd.getText().toString());
        mUserRequest.setPhoneNo(phone.getText().toString().trim());
        mUserRequest.setProfessional(mBundle.getString("carrer"));
        // Bundle.getInt returns 0 when sex is absent from the extras.
        mUserRequest.setSex(mBundle.getInt("sex"));
        mUserRequest.setSignature(mBundle.getString("sign"));
        return mUserRequest;
    }

    private Response.Listener<CheckCodeResponse> checkCodeListener() {
        return new Response.Listener<CheckCodeResponse>() {
            @Override
            public void onResponse(final CheckCodeResponse response) {
                // The reply is stored in doInBackground and read in onPostExecute, which runs on
                // the UI thread after it, so the toast sees the stored value.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        mCheckCodeResponse = response;
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object object) {
                        ToastUtils.showShort(mCheckCodeResponse.getReturnMsg());
                    }
                });
            }
        };
    }

    private Response.Listener<NormalResponse> registerListener() {
        return new Response.Listener<NormalResponse>() {
            @Override
            public void onResponse(final NormalResponse response) {
                // doInBackground does nothing; the task only moves the handling to onPostExecute
                // on the UI thread.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object object) {
                        ToastUtils.showShort(response.getReturnMsg());
                        // close the registering dialog before doLogin replaces it
                        mProgressDialog.dismiss();
                        // Return code "1" means success here; any other code stops after the
                        // toast.
                        if ("1".equals(response.getReturnCode())) {
                            doLogin();
                        }
                    }
                });
            }
        };
    }


    // 登陆
    private void doLogin() {
        // Re-runs the form check on the current fields before logging in; if it fails, the toast
        // is shown and login is skipped without a dialog.
        if (checkData()) {
            mProgressDialog = ProgressDialog.show(this, null,
                    getString(R.string.login_now));
            //是否可以通过 Back 键取消
            mProgressDialog.setCancelable(true);
            // Connectivity is tested after the dialog is shown, so the offline branch must dismiss
            // it.
            if (ToolUtils.isConnectInternet()) {
                Map<String, String> params = new HashMap<>();
                params.put("phoneNo", mUserRequest.getPhoneNo());
                params.put("password", mUserRequest.getPassword());
                // An empty id only raises a toast; the request is still sent with that value as
                // registKey.
                if (TextUtils.isEmpty(UserUtil.getJpushId())){
                    ToastUtils.showShort("Jpush id is null");
                }
                params.put("registKey",UserUtil.getJpushId());
                executeRequest(new GsonRequest<>(
                        Global.SERVER + "/App/UserInfo/Login", params, LoginResponse.class,
                        loginListener(), errorListener()

                ));
            } else {
                mProgressDialog.dismiss();
                ToastUtils.showShort(R.string.no_internet);
            }
        }
    }

    private Response.Listener<LoginResponse> loginListener() {
        return new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(final LoginResponse response) {
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object object) {
                        ToastUtils.showShort(response.getReturnMsg());
                        // On success mResponse is set before loginHx, because loginHx's success
                        // callback reads it; on failure the login dialog is closed.
                        if ("1".equals(response.getReturnCode())) {
                            mResponse = response.getReturnData();
                            loginHx();
                        } else {
                            mProgressDialog.dismiss();
                        }

                    }
                });
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // the check code request fails without any dialog shown
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                ToastUtils.showShort(R.string.no_internet);
            }
        };
    }

    private void loginHx() {
        // Logs in to the Easemob chat server with the phone and password text as typed; UI work in
        // its callbacks is posted with runOnUiThread.
        EMChatManager
                .getInstance()
                .login(phone.getText().toString(),
                        passWd.getText().toString(), new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Conversations are loaded and the user id, nick name and
                                        // avatar are saved before MainActivity opens; finish then
                                        // removes this screen from the back stack.
                                        EMChatManager.getInstance().loadAllConversations();
                                        UserUtil.saveUserId(mResponse.getUserId());
                                        UserUtil.saveNickName(mResponse.getNickName());
                                        UserUtil.saveAvatar(mResponse.getHeadPic());
                                        Log.d("main", "登陆聊天服务器成功！");
                                        mProgressDialog.dismiss();
                                        startActivity(new Intent(
                                                RegisterFinalActivity.this, MainActivity.class));
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }

                            @Override
                            public void onError(int code, String message) {
                                Log.d("main", "登陆聊天服务器失败！");
                                RegisterFinalActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShort("登陆聊天服务器失败！");
                                    }
                                });
                                mProgressDialog.dismiss();
                            }
                        });
    }
}
