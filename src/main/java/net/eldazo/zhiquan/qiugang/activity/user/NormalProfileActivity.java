/*
 * Shows another user's profile and lets the viewer praise that user or send a greeting. The
 * profile is requested from the server with the "userid" intent extra and the logged-in user's id.
 * The response's UserInfo is kept in userInfo, which stays null until a successful load, so the
 * praise, greeting and circle-count taps do nothing before then. isPraise and userInfo's greet
 * flag mirror server state and are flipped locally after each successful request. Every response
 * listener does its UI work in onPostExecute of an AsyncTask whose background step is empty.
 */
package net.eldazo.zhiquan.qiugang.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import net.eldazo.zhiquan.qiugang.activity.BaseActivity;
import net.eldazo.zhiquan.qiugang.activity.ChatActivity;
import net.eldazo.zhiquan.qiugang.bean.PraiseRequest;
import net.eldazo.zhiquan.qiugang.bean.UserInfoResponse;
import net.eldazo.zhiquan.qiugang.bean.UserInteractiveResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.ImageLoadTool;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

public class NormalProfileActivity extends BaseActivity {

	private TextView age;
	private TextView circleCount;
	private TextView gender;
	private TextView carrer;
	private TextView name;
	private TextView sign;
	private TextView praiseCount;
	private ImageView backImg;
	private ImageView avatarImg;
	private ImageView imgPraise;
	private ImageView imgHi;
	private FrameLayout sendPraise;
	private FrameLayout sendHi;
	private View line;
	private UserInfoResponse.UserInfo userInfo;
	private boolean isPraise;
	private boolean isHi;
	/**
	 * One request object is reused for both praise and greeting; createData overwrites its from
	 * and to ids before each send.
	 */
	private PraiseRequest mRequest = new PraiseRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be looked up before initListener attaches click handlers to them, and before
		// initData's response fills them in.
		initView();
		initListener();
		initData();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_normal_profile;
	}

	private void initView() {
		titleView.setText(getIntent().getStringExtra("username"));
		name = (TextView) findViewById(R.id.profile_name);
		backImg = (ImageView) findViewById(R.id.normal_profile_bg);
		avatarImg = (ImageView) findViewById(R.id.normal_profile_avatar);
		gender = (TextView) findViewById(R.id.profile_gender);
		age = (TextView) findViewById(R.id.profile_age);
		sign = (TextView) findViewById(R.id.normal_profile_sign);
		carrer = (TextView) findViewById(R.id.normal_profile_carrer);
		sendPraise = (FrameLayout) findViewById(R.id.normal_profile_praise);
		sendHi = (FrameLayout) findViewById(R.id.normal_profile_hi);
		imgPraise = (ImageView) findViewById(R.id.normal_profile_praise_img);
		imgHi = (ImageView) findViewById(R.id.normal_profile_hi_img);
		line = findViewById(R.id.normal_profile_line_footer);
		praiseCount = (TextView) findViewById(R.id.normal_profile_praise_count);
		circleCount = (TextView)findViewById(R.id.normal_profile_circle_count);
	}

	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		// If the "userid" extra is missing, the target is sent as "-1".
		params.put("tagetId",
				Integer.toString(getIntent().getIntExtra("userid", -1)));
		params.put("userId", Integer.toString(UserUtil.getUserId()));
		if (ToolUtils.isConnectInternet()) {
			executeRequest(new GsonRequest<UserInfoResponse>(
					Global.SERVER + "/App/UserInfo/GetOtherInfo", params,
					UserInfoResponse.class, userInfoListener(), errorListener()));
		} else {
			ToastUtils.showShort(R.string.no_internet);
		}
	}

	private void initListener() {
		sendPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendPraise();
			}
		});
		sendHi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendHi();
			}
		});
		circleCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The tap is ignored until the profile has loaded, because the circle list comes
				// from userInfo.
				if(userInfo != null){
					Intent intent = new Intent(NormalProfileActivity.this, OccupCircleListActivity.class);
					// The circles go to the list screen as a JSON string, which that screen parses
					// back into an array.
					intent.putExtra("circles", Global.toJson(userInfo.getOccupCircles()));
					startActivity(intent);
				}
			}
		});
	}

	private void sendPraise() {
		// profile not loaded yet
		if (userInfo == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// The same JSON payload of from and to ids goes to both the praise and the greeting
		// endpoints.
		params.put("data", Global.toJson(createData()));
		if (ToolUtils.isConnectInternet()) {
			executeRequest(new GsonRequest<UserInteractiveResponse>(
					Global.SERVER + "/App/UserInfo/PraiseOrCancel", params,
					UserInteractiveResponse.class, praiseListener(),
					errorListener()));
		} else {
			ToastUtils.showShort(R.string.no_internet);
		}
	}

	/**
	 * The to-id is re-read from the intent on each call, so it matches the id used to load the
	 * profile.
	 */
	private PraiseRequest createData() {
		mRequest.setFromId(UserUtil.getUserId());
		mRequest.setToId(getIntent().getIntExtra("userid", -1));
		return mRequest;
	}

	private void sendHi() {
		// This check runs before the null check on userInfo, so greeting oneself shows the toast
		// even while the profile is still loading.
		if (createData().getToId() == UserUtil.getUserId()) {
			ToastUtils.showShort("不能给自己打招呼哦");
		} else {
			// profile not loaded yet
			if (userInfo == null) {
				return;
			}
			// Friend and already greeted opens chat; not yet greeted sends a greeting request.
			// Greeted but not a friend matches neither branch, so the tap does nothing.
			if (userInfo.isIsFriend() && userInfo.isIsGreet()) {
				toChatUI();
			} else if (!userInfo.isIsGreet()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", Global.toJson(createData()));
				if (ToolUtils.isConnectInternet()) {
					executeRequest(new GsonRequest<UserInteractiveResponse>(
							Global.SERVER + "/App/UserInfo/GreetSb", params,
							UserInteractiveResponse.class, hiListener(),
							errorListener()));
				} else {
					ToastUtils.showShort(R.string.no_internet);
				}
			}

		}
	}

	private void toChatUI() {
		 Intent intent = new Intent(NormalProfileActivity.this,ChatActivity.class);
		 // The chat is keyed by the phone number, the same id used for the conversation in
		 // praiseListener; the numeric id goes separately as "zId".
		 intent.putExtra("userId", userInfo.getPhoneNo());
		 intent.putExtra("userName", userInfo.getNickName());
		 intent.putExtra("userPic", userInfo.getHeadPic());
		 intent.putExtra("zId", getIntent().getIntExtra("userid", -1));
		 // If ChatActivity is already in the task, the activities above it are cleared instead of
		 // stacking a second copy.
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(intent);
	}
	
	private Response.Listener<UserInteractiveResponse> praiseListener() {
		return new Response.Listener<UserInteractiveResponse>() {
			@Override
			public void onResponse(final UserInteractiveResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// The server message is shown whatever the return code; views and counts
						// change only when the code is "1".
						ToastUtils.showShort(response.getReturnMsg());
						if ("1".equals(response.getReturnCode())) {
							// The server call toggles praise, so success while isPraise is true
							// means it was cancelled. The styling returns to the unpraised look
							// and the count drops, for example from 5 to 4; the else branch raises
							// it from 4 to 5.
							if (isPraise) {
								sendPraise.setBackgroundColor(Global
										.getColor(R.color.white));
								imgPraise
										.setImageResource(R.drawable.ic_praise_green);
								line.setBackgroundColor(
										Global.getColor(R.color.green));
								userInfo.setPraiseCount(userInfo
										.getPraiseCount() - 1);
								praiseCount.setTextColor(Global
										.getColor(R.color.green));
								isPraise = false;
							} else {
								sendPraise.setBackgroundColor(Global
										.getColor(R.color.green));
								imgPraise.setImageResource(R.drawable.ic_praise);
								line.setBackgroundColor(Global
										.getColor(R.color.white));
								userInfo.setPraiseCount(userInfo
										.getPraiseCount() + 1);
								praiseCount.setTextColor(Global
										.getColor(R.color.white));
								isPraise = true;
							}
							setPraiseCount();
							if(response.isAddFriend()){//成为好友后发送一条提示消息
								// The friend notice is added to the local conversation before
								// sending, so it is in that conversation's message list without
								// waiting for the send to finish.
								EMConversation conversation = EMChatManager.getInstance().getConversation(userInfo.getPhoneNo());
								EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
								TextMessageBody txtBody = new TextMessageBody(getString(R.string.we_are_friends));
								message.addBody(txtBody);
								message.setReceipt(userInfo.getPhoneNo());
								conversation.addMessage(message);
								EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
									
									@Override
									public void onSuccess() {
										Log.d("we are friends", "发送成功");
									}
									@Override
									public void onProgress(int arg0, String arg1) {}
									@Override
									public void onError(int arg0, String arg1) {}
								});
							}
						}
					}
				});
			}
		};
	}

	private Response.Listener<UserInteractiveResponse> hiListener() {
		return new Response.Listener<UserInteractiveResponse>() {
			@Override
			public void onResponse(final UserInteractiveResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						ToastUtils.showShort(response.getReturnMsg());
						// After a successful greeting, the button switches to its greeted style.
						if ("1".equals(response.getReturnCode())) {
							sendHi.setBackgroundColor(Global
									.getColor(R.color.green));
							imgHi.setImageResource(R.drawable.ic_hi);
							// Marking the greeting locally means a later tap goes straight to chat
							// if the users are friends, and otherwise does nothing.
							userInfo.setIsGreet(true);
							if(userInfo.isIsFriend()){
								toChatUI();
							}
						}
					}
				});
			}
		};
	}

	private Response.Listener<UserInfoResponse> userInfoListener() {
		return new Response.Listener<UserInfoResponse>() {
			@Override
			public void onResponse(final UserInfoResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// A return code other than "1" leaves userInfo null, so every action on
						// this screen stays inert.
						if ("1".equals(response.getReturnCode())) {
							// refreshData works from its argument, so it can run before userInfo
							// is assigned.
							refreshData(response.getReturnData());
							userInfo = response.getReturnData();
						}
					}
				});
			}
		};
	}

	private void refreshData(UserInfoResponse.UserInfo response) {
		titleView.setText(response.getNickName());
		// Only 1 shows as male; any other value, including an unset one, shows as female.
		if (response.getSex() == 1) {
			gender.setText(R.string.male);
		}else{
			gender.setText(R.string.female);
		}
		circleCount.setText(response.getOccupCircles().size() +"");
		name.setText(response.getNickName());
		age.setText(response.getAge() + "");
		Global.setValue(sign, response.getSignature());
		Global.setValue(carrer, response.getProfessional());
		ImageLoader.getInstance().displayImage(response.getHeadPic(),
				avatarImg, ImageLoadTool.optionsAvatar);
		ImageLoader.getInstance().displayImage(response.getBackPic(), backImg,
				ImageLoadTool.optionsBackImg);

		// isPraise is seeded here so the first praise tap toggles in the right direction.
		isPraise = response.isIsPraise();
		// Only the praised style is applied here; the unpraised look comes from the layout and
		// matches what praiseListener restores on cancel.
		if (response.isIsPraise()) {
			sendPraise.setBackgroundColor(Global.getColor(R.color.green));
			imgPraise.setImageResource(R.drawable.ic_praise);
			line.setBackgroundColor(Global.getColor(R.color.white));
			praiseCount.setTextColor(Global.getColor(R.color.white));
		}
		praiseCount.setText(response.getPraiseCount() + "");

		// As with praise, only the greeted state changes the button; otherwise it keeps its layout
		// style.
		if (response.isIsGreet()) {
			sendHi.setBackgroundColor(Global.getColor(R.color.green));
			imgHi.setImageResource(R.drawable.ic_hi);
		}
	}

	/**
	 * Reads userInfo, so it must be non-null when called; its only caller runs after a loaded
	 * profile has been praised.
	 */
	private void setPraiseCount() {
		praiseCount.setText(userInfo.getPraiseCount() + "");
	}

}
