/*
 * Runs the home screen. onCreate starts GetLocationService, builds the views and asks the location
 * client for one fix. When a fix arrives, the client stops, the position is stored as "lat,lng" in
 * mLatLng, and getNearCircles fetches the circles near it. The circle list fills mCircles and
 * FixLocationView. Each circle button carries a ClickButtonParam whose index points back into
 * mCircles, and toCircle opens that circle with mLatLng. The friend list is reloaded on every
 * resume, and tapping a friend opens a chat keyed by the friend's phone number. All list changes
 * happen on the main thread, in onPostExecute.
 */
package net.eldazo.zhiquan.qiugang.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.circle.CircleListActivity;
import net.eldazo.zhiquan.qiugang.activity.circle.MyPostActivity;
import net.eldazo.zhiquan.qiugang.activity.circle.MyReplyActivity;
import net.eldazo.zhiquan.qiugang.activity.message.MsgCenterActivity;
import net.eldazo.zhiquan.qiugang.activity.user.ProfileActivity;
import net.eldazo.zhiquan.qiugang.adapter.FriendsAdapter;
import net.eldazo.zhiquan.qiugang.bean.FriendListResponse;
import net.eldazo.zhiquan.qiugang.bean.location.HuoXingResponse;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.service.GetLocationService;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;
import net.eldazo.zhiquan.qiugang.view.FixLocationView;

/**
 * Home screen: the circles near the device, the friend list and the entries to the other screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/** Tag of a circle button: the index of its circle in the nearby list. */
	public static class ClickButtonParam {
		/**
		 * Position in mCircles. It stays valid only while the list it was built from is the
		 * current contents of mCircles.
		 */
		public int index;

		public ClickButtonParam(int index) {
			this.index = index;
		}
	}

	private FixLocationView mFixLocationView;
	/**
	 * Filled by circleListener and read by toCircle through the button index. Both run on the main
	 * thread.
	 */
	private ArrayList<HuoXingResponse.HuoXingBean> mCircles = new ArrayList<HuoXingResponse.HuoXingBean>();
	private ListView mFriendListView;
	private FriendsAdapter mFriendsAdapter;
	/**
	 * Backs mFriendsAdapter directly, so it must be changed in place and the adapter notified
	 * afterwards.
	 */
	private ArrayList<FriendListResponse.FriendResponse> mFriends = new ArrayList<FriendListResponse.FriendResponse>();
	private LocationClient mLocationClient;
	/** 设备位置 "lat,lng" */
	private String mLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, GetLocationService.class));
		initView();
		startLocation();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_main;
	}

	private void initView() {
		titleView.setText(R.string.app_name);
		// Every button FixLocationView creates is expected to carry a ClickButtonParam tag; the
		// listener casts it without checking.
		mFixLocationView = new FixLocationView(findViewById(R.id.main_circle_container), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toCircle(((ClickButtonParam) v.getTag()).index);
			}
		});
		mFriendListView = (ListView) findViewById(R.id.main_friend_listview);
		mFriendsAdapter = new FriendsAdapter(mFriends);
		mFriendListView.setAdapter(mFriendsAdapter);
		mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so the clicked position indexes mFriends directly.
				FriendListResponse.FriendResponse friend = mFriends.get(position);
				Intent intent = new Intent(MainActivity.this, ChatActivity.class);
				// The chat screen keys its conversation by this phone number.
				intent.putExtra("userId", friend.getPhoneNo());
				intent.putExtra("userName", friend.getNickName());
				intent.putExtra("userPic", friend.getHeadPic());
				intent.putExtra("zId", friend.getId());
				startActivity(intent);
			}
		});
		findViewById(R.id.main_to_match).setOnClickListener(this);
		findViewById(R.id.main_to_profile).setOnClickListener(this);
		findViewById(R.id.main_to_msg).setOnClickListener(this);
		findViewById(R.id.main_to_my_post).setOnClickListener(this);
		findViewById(R.id.main_to_my_reply).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_to_match:
			startActivity(new Intent(this, MatchActivity.class));
			break;
		case R.id.main_to_profile:
			startActivity(new Intent(this, ProfileActivity.class));
			break;
		case R.id.main_to_msg:
			startActivity(new Intent(this, MsgCenterActivity.class));
			break;
		case R.id.main_to_my_post:
			startActivity(new Intent(this, MyPostActivity.class));
			break;
		case R.id.main_to_my_reply:
			startActivity(new Intent(this, MyReplyActivity.class));
			break;
		default:
			break;
		}
	}

	private void toCircle(int index) {
		HuoXingResponse.HuoXingBean circle = mCircles.get(index);
		Intent intent = new Intent(this, CircleListActivity.class);
		intent.putExtra("circleId", circle.getID());
		intent.putExtra("circleName", circle.getDistrictName());
		intent.putExtra("circleType", circle.getTypeName());
		// Circle buttons only exist after a fix set mLatLng, so the value passed on here is the
		// position the circles were loaded for.
		intent.putExtra("circleLocation", mLatLng);
		startActivity(intent);
	}

	private void startLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopped on the first callback, which makes location a one-shot request per
				// screen.
				mLocationClient.stop();
				// A fix of exactly 0,0 is treated as no fix: a toast is shown and no circles are
				// loaded.
				if (location.getLatitude() == 0 && location.getLongitude() == 0) {
					ToastUtils.showShort(R.string.main_no_location);
					return;
				}
				// Joins the two numbers with a comma. For example, latitude 31.2 and longitude
				// 121.5 give "31.2,121.5".
				mLatLng = location.getLatitude() + "," + location.getLongitude();
				getNearCircles();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Requests coordinates in the gcj02 system, so mLatLng is sent to the server in that
		// system.
		option.setCoorType("gcj02");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private void getNearCircles() {
		if (ToolUtils.isConnectInternet()) {
			// The position travels in the query string, and no parameter map is passed.
			executeRequest(new GsonRequest<HuoXingResponse>(Global.SERVER + "/App/Circle/GetNearCircle?latLng=" + mLatLng, null,
					HuoXingResponse.class, circleListener(), errorListener()));
		} else {
			ToastUtils.showShort(R.string.no_internet);
		}
	}

	private Response.Listener<HuoXingResponse> circleListener() {
		return new Response.Listener<HuoXingResponse>() {
			@Override
			public void onResponse(final HuoXingResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// The list is cleared first, so a response with no list still empties the
						// buttons through setData.
						mCircles.clear();
						if (response.getmPIO() != null) {
							mCircles.addAll(response.getmPIO());
						}
						mFixLocationView.setData(mCircles);
					}
				});
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so friends added elsewhere appear when the user comes back.
		getFriends();
	}

	private void getFriends() {
		if (ToolUtils.isConnectInternet()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", Integer.toString(UserUtil.getUserId()));
			executeRequest(new GsonRequest<FriendListResponse>(Global.SERVER + "/App/UserInfo/GetFriendList", params,
					FriendListResponse.class, friendListener(), errorListener()));
		} else {
			ToastUtils.showShort(R.string.no_internet);
		}
	}

	private Response.Listener<FriendListResponse> friendListener() {
		return new Response.Listener<FriendListResponse>() {
			@Override
			public void onResponse(final FriendListResponse response) {
				TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// Only a return code of "1" replaces the list. Any other code leaves the
						// last good list on screen.
						if ("1".equals(response.getReturnCode())) {
							mFriends.clear();
							if (response.getReturnData() != null) {
								mFriends.addAll(response.getReturnData());
							}
							mFriendsAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		};
	}

	@Override
	protected void onDestroy() {
		// The client may still be running if the screen closes before the first fix arrives.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
}
