/*
 * Shows one user chosen by the server's smart match and lets the current user greet or praise that
 * user, open a chat, or change match settings. onCreate binds the views, wires the clicks and
 * requests a match. The response listener stores the matched user in userInfoData and sets
 * isHaveData, which gates every action. The greet and praise requests are built from one reused
 * PraiseRequest. On a return code of "1" they flip the stored flags and recolour their buttons so
 * the screen follows the server state. New settings come back through onActivityResult as a
 * matchType and trigger a fresh match.
 */
package net.eldazo.zhiquan.qiugang.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.adapter.MatchInfoAdapter;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.PraiseRequest;
import net.eldazo.zhiquan.qiugang.bean.UserInfoResponse;
import net.eldazo.zhiquan.qiugang.bean.UserInteractiveResponse;
import net.eldazo.zhiquan.qiugang.bean.match.MatchResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

public class MatchActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 设置匹配标志
	 */
	public static final int REQUEST_MATCH_SET=0x00;
	private ImageView avatarBig,avatar,hiIcon,praiseIcon,userIcon;
	private TextView name,gender,age,sign,carrer,company,meetsTitle;
	private FrameLayout hiView,praiseView,userView;
	private Button setMatch,matchAgain;
	/**
	 * One request object shared by greet and praise; createData overwrites its from and to ids
	 * before every send.
	 */
	private PraiseRequest mRequest=new PraiseRequest();
	private ListView mListView;
	/**是否有匹配到的数据*/
	private boolean isHaveData=false;
	private RelativeLayout userInfo;
	private View lineHi,lineUser;
	/**用户信息*/
	private UserInfoResponse.UserInfo userInfoData;
	/**
	 * Sent to the match service as the "sex" filter and replaced by the value MatchSetActivity
	 * returns; 0 until then.
	 */
	private int matchType=0;
	/**
	 * Replaced by a new dialog on every getMatchData call; only the match response listener
	 * dismisses it.
	 */
	private ProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before the listeners are set and before the match response writes
		// into them.
		initView();
		setListener();
		getMatchData();
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_match;
	}

	private void initView() {
		titleView.setText(R.string.match_title);
		mListView = (ListView) findViewById(R.id.match_listview);
		avatarBig = (ImageView) findViewById(R.id.match_avatar_big);
		avatar = (ImageView) findViewById(R.id.match_avatar);
		name = (TextView) findViewById(R.id.match_name);
		gender = (TextView) findViewById(R.id.match_gender);
		age = (TextView) findViewById(R.id.match_age);
		sign = (TextView) findViewById(R.id.match_sign);
		carrer = (TextView) findViewById(R.id.match_career);
		company = (TextView) findViewById(R.id.match_company);
		setMatch = (Button) findViewById(R.id.match_setting);
		matchAgain = (Button) findViewById(R.id.match_again);
		hiView = (FrameLayout) findViewById(R.id.match_hi);
		praiseView = (FrameLayout) findViewById(R.id.match_praise);
		userView = (FrameLayout) findViewById(R.id.match_user);
		hiIcon = (ImageView) findViewById(R.id.match_hi_icon);
		praiseIcon = (ImageView) findViewById(R.id.match_praise_icon);
		userIcon = (ImageView) findViewById(R.id.match_user_icon);
		userInfo = (RelativeLayout) findViewById(R.id.match_user_info);
		lineHi = findViewById(R.id.match_line_hi);
		lineUser=findViewById(R.id.match_line_user);
		meetsTitle = (TextView) findViewById(R.id.match_meets_title);
	}
	
	private void setListener() {
		setMatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MatchActivity.this,MatchSetActivity.class);
				intent.putExtra("matchType", matchType);
				// The chosen value comes back in onActivityResult under REQUEST_MATCH_SET.
				startActivityForResult(intent,REQUEST_MATCH_SET);
			}
		});
		hiView.setOnClickListener(this);
		praiseView.setOnClickListener(this);
		userView.setOnClickListener(this);
		matchAgain.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.match_again:
			getMatchData();
			// getMatchData has already created and shown a new dialog, so this call acts on that
			// same instance.
			mDialog.show();
			break;
		case R.id.match_hi:
			sendHi();
			break;
		case R.id.match_praise:
			sendPraise();
			break;
		case R.id.match_user:
			// Swaps the large avatar and the detail panel, inverting the button colours. The icon
			// is green on white while the avatar shows, and white on green while the details show.
			if(isHaveData){
				if(avatarBig.getVisibility()==View.GONE){
					avatarBig.setVisibility(View.VISIBLE);
					userInfo.setVisibility(View.GONE);
					userView.setBackgroundColor(Global.getColor(R.color.white));
					userIcon.setImageResource(R.drawable.ic_user_green);
				}else{
					avatarBig.setVisibility(View.GONE);
					userInfo.setVisibility(View.VISIBLE);
					userView.setBackgroundColor(Global.getColor(R.color.green));
					userIcon.setImageResource(R.drawable.ic_user);
				}
			}else{
				ToastUtils.showShort(R.string.no_match_data);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 点赞
	 */
	private void sendPraise() {
		if(isHaveData){
			//调用点赞接口,如果成功,改变图标颜色
			sendPraiseData();
		}else{
			ToastUtils.showShort(R.string.no_match_data);
		}
	}

	private void sendPraiseData() {
		// The request carries one "data" field holding the PraiseRequest as JSON.
		if(isHaveData){
			Map<String, String>  params = new HashMap<String, String> ();
			params.put("data", Global.toJson(createData()));
			if(ToolUtils.isConnectInternet()){
				executeRequest(new GsonRequest<UserInteractiveResponse>(Global.SERVER + "/App/UserInfo/PraiseOrCancel", params, UserInteractiveResponse.class, praiseListener(),
	    				errorListener()));
			}else{
				ToastUtils.showShort(R.string.no_internet);
			}
		}else{
			ToastUtils.showShort(R.string.no_match_data);
		}
	}
	
	private PraiseRequest createData() {
		mRequest.setFromId(UserUtil.getUserId());
		// userInfoData is set here because every caller first checks isHaveData.
		mRequest.setToId(userInfoData.getId());
		return mRequest;
	}
	
	private void toChatUI() {
		Intent intent=new Intent(this, ChatActivity.class);
		// The chat is keyed by the matched user's phone number, while zId carries the numeric user
		// id.
		intent.putExtra("userId", userInfoData.getPhoneNo());
		intent.putExtra("userName", userInfoData.getNickName());
		intent.putExtra("userPic", userInfoData.getHeadPic());
		intent.putExtra("zId", userInfoData.getId());
		startActivity(intent);
	}

	private Response.Listener<UserInteractiveResponse> praiseListener() {
		return new Response.Listener<UserInteractiveResponse>() {
			@Override
			public void onResponse(final UserInteractiveResponse response) {
				// doInBackground does nothing, so the AsyncTask only serves to run onPostExecute
				// on the main thread, where the views are changed.
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					protected Object doInBackground(Object... params) {
						return null;
					}

					@SuppressWarnings("deprecation")
					protected void onPostExecute(Object result) {
						ToastUtils.showShort(response.getReturnMsg());
						if("1".equals(response.getReturnCode())){
							// The endpoint toggles the praise. If the user was already praised,
							// success means it was cancelled, so the button returns to white with
							// a green icon, and the reverse otherwise.
							if(userInfoData.isIsPraise()){
								praiseView.setBackgroundColor(Global.getColor(R.color.white));
								praiseIcon.setImageResource(R.drawable.ic_praise_green);
								lineUser.setBackgroundColor(Global.getColor(R.color.green));
								userInfoData.setIsPraise(false);
							}else{
								praiseView.setBackgroundColor(Global.getColor(R.color.green));
								praiseIcon.setImageResource(R.drawable.ic_praise);
								lineUser.setBackgroundColor(Global.getColor(R.color.white));
								userInfoData.setIsPraise(true);
							}
							//环信发送消息
							if(response.isAddFriend()){
								EMConversation conversation=EMChatManager.getInstance().getConversation(userInfoData.getPhoneNo());
								final EMMessage message=EMMessage.createSendMessage(EMMessage.Type.TXT);
								TextMessageBody txtBody=new TextMessageBody(getString(R.string.we_are_friends));
								message.addBody(txtBody);
								message.setReceipt(userInfoData.getPhoneNo());
								conversation.addMessage(message);
								EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
									
									@Override
									public void onSuccess() {
										
									}
									
									@Override
									public void onProgress(int progress, String status) {
										
									}
									
									@Override
									public void onError(int code, String message) {
										
									}
								});
							}
						}
					};
				});
			}
		};
	}

	/**
	 * 向匹配到的用户打招呼
	 */
	private void sendHi() {
		if(isHaveData){
			// Compares numeric ids to block greeting oneself before any request is sent.
			if(userInfoData.getId()==UserUtil.getUserId()){
				ToastUtils.showShort("不能给自己打招呼哦");
				return;
			}
			// Greeted friends go straight to chat, and a user not yet greeted triggers the greet
			// request. A user who was greeted but is not a friend gets no action at all.
			if(userInfoData.isIsFriend()&&userInfoData.isIsGreet()){
				toChatUI();
			}else if(!userInfoData.isIsGreet()){
				//调用打招呼接口,如果成功,改变图标颜色,并且进入聊天页面
				Map<String, String>  params = new HashMap<String, String> ();
				params.put("data", Global.toJson(createData()));
				if(ToolUtils.isConnectInternet()){
					executeRequest(new GsonRequest<UserInteractiveResponse>(Global.SERVER + "/App/UserInfo/GreetSb", params, UserInteractiveResponse.class, hiListener(),
		    				errorListener()));
				}else{
					ToastUtils.showShort(R.string.no_internet);
				}
			}
		}else{
			ToastUtils.showShort(R.string.no_match_data);
		}
	}
	
	private Response.Listener<UserInteractiveResponse> hiListener() {
		return new Response.Listener<UserInteractiveResponse>() {
			@Override
			public void onResponse(final UserInteractiveResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					protected Object doInBackground(Object... params) {
						return null;
					}

					@SuppressWarnings("deprecation")
					protected void onPostExecute(Object result) {
						ToastUtils.showShort(response.getReturnMsg());
						if("1".equals(response.getReturnCode())){
							if("1".equals(response.getReturnCode())){
								hiView.setBackgroundColor(Global.getColor(R.color.green));
								hiIcon.setImageResource(R.drawable.ic_hi);
								lineHi.setBackgroundColor(Global.getColor(R.color.white));
								// Records the greeting locally so a later tap goes to chat once
								// the users are friends.
								userInfoData.setIsGreet(true);
								if(userInfoData.isIsFriend()){
									toChatUI();
								}
							}
						}
					};
				});
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_MATCH_SET&&resultCode==RESULT_OK){
			// Falls back to 0 if the result carries no matchType.
			matchType=data.getIntExtra("matchType", 0);
			getMatchData();
		}
	}
	/**
	 * 获取匹配数据
	 */
	private void getMatchData(){
		// Cancelable, so the user can close the dialog. The offline branch below never dismisses
		// it.
		mDialog = ProgressDialog.show(this, null, "正在匹配中...");
		mDialog.setCancelable(true);
		if(ToolUtils.isConnectInternet()){
			Map<String, String> params = new HashMap<String, String>();
			// The age range is fixed at 0 to 100, and only the sex filter varies with the
			// settings.
			params.put("userId", Integer.toString(UserUtil.getUserId()));
			params.put("sex", String.valueOf(matchType));
			params.put("minAge", "0");
			params.put("maxAge", "100");
			executeRequest(new GsonRequest<MatchResponse>(Global.SERVER + "/App/UserInfo/SmartMatch", params, MatchResponse.class, responseListener(),
					errorListener()));
		}else{
			ToastUtils.showShort(R.string.no_internet);
		}
	}
	
	private Response.Listener<MatchResponse> responseListener() {
		return new Response.Listener<MatchResponse>() {

			@Override
			public void onResponse(final MatchResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}

					@SuppressLint("NewApi")
					@Override
					protected void onPostExecute(Object result) {
						// Only return code "1" counts as a match. Any other code clears
						// isHaveData, which disables the greet, praise and details actions.
						if("1".equals(response.getReturnCode())){
							refreshData(response.getReturnData());
							userInfoData = response.getReturnData();
							isHaveData = true;
						}else{
							isHaveData = false;
							ToastUtils.showShort(R.string.no_match_data);
						}
						if(mDialog.isShowing()){
							// Keeps the progress dialog up for one more second before dismissing
							// it.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									mDialog.dismiss();
								}
							}, 1000);
						}
					}
				});
				
			}
		};
	}
	
	/**
	 * 刷新界面数据
	 */
	@SuppressLint("NewApi")
	private void refreshData(UserInfoResponse.UserInfo response){
		name.setText(response.getNickName());
		// Sex 1 shows as male; any other value shows as female.
		if(response.getSex()==1){
			gender.setText(R.string.male);
		}else{
			gender.setText(R.string.female);
		}
		age.setText(String.valueOf(response.getAge()));
		Global.setValue(sign, response.getSignature());
		Global.setValue(carrer, response.getProfessional());
		Global.setValue(company, response.getCompany());
		if(response.getMeets().size()==0){
			// An empty meet list hides the title with INVISIBLE, keeping its space in the layout.
			meetsTitle.setVisibility(View.INVISIBLE);
		}else{
			meetsTitle.setVisibility(View.VISIBLE);
		}
		mListView.setAdapter(new MatchInfoAdapter(response.getMeets()));
		// The same head picture feeds both the small avatar and the large one that the user button
		// toggles.
		ImageLoader.getInstance().displayImage(response.getHeadPic(), avatar, ImageLoadTool.optionsAvatar);
		ImageLoader.getInstance().displayImage(response.getHeadPic(), avatarBig, ImageLoadTool.optionsAvatar);
		// Green background with a white icon marks an action already done, and white with a green
		// icon marks one still open. The divider line takes the opposite colour.
		if(response.isIsGreet()){
			hiView.setBackgroundColor(Global.getColor(R.color.green));
			hiIcon.setImageResource(R.drawable.ic_hi);
			lineHi.setBackgroundColor(Global.getColor(R.color.white));
		}else{
			hiView.setBackgroundColor(Global.getColor(R.color.white));
			hiIcon.setImageResource(R.drawable.ic_hi_green);
			lineHi.setBackgroundColor(Global.getColor(R.color.green));
		}
		if(response.isIsPraise()){
			praiseView.setBackgroundColor(Global.getColor(R.color.green));
			praiseIcon.setImageResource(R.drawable.ic_praise);
			lineUser.setBackgroundColor(Global.getColor(R.color.white));
		}else{
			praiseView.setBackgroundColor(Global.getColor(R.color.white));
			praiseIcon.setImageResource(R.drawable.ic_praise_green);
			lineUser.setBackgroundColor(Global.getColor(R.color.green));
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is set after the activity starts finishing, for code elsewhere to read.
		App.isBackFrom = true;
	}
}
