/*
 * Gets a device position from the Baidu LocationClient and posts it to the server's AddFootPoint
 * path. onCreate builds the client in high-accuracy mode with gcj02 coordinates, and each start
 * request either starts the client or, if it is already started, asks it for a fresh fix.
 * MyLocationListener rounds each fix to three decimals into the shared latitute and lonitude
 * fields. When both are non-zero, it sends them with the user id through a Volley GsonRequest and
 * stops the client. A reply with return code "1" resets the fields to 0, and onDestroy stops and
 * drops the client.
 */
package net.eldazo.zhiquan.qiugang.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.bean.PostLocationRequest;
import net.eldazo.zhiquan.qiugang.data.GsonRequest;
import net.eldazo.zhiquan.qiugang.data.RequestManager;
import net.eldazo.zhiquan.qiugang.util.Global;
import net.eldazo.zhiquan.qiugang.util.LogUtil;
import net.eldazo.zhiquan.qiugang.util.TaskUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

public class GetLocationService extends Service {

    /**
     * These fields are shared: the listener writes the rounded fix, postData reads it, and the
     * success callback resets both to 0.
     */
    private double latitute, lonitude;
    private LocationClient mLocationClient;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "gcj02";// 国内地图gcj02,国际地图wgs84(gps)
    // 固定使用'.'作小数点,保证格式化结果能被Double.parseDouble解析
    private DecimalFormat mFormat = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * The listener is created at field initialisation, so it already exists when initLocation
     * registers it.
     */
    private MyLocationListener mLocationListener = new MyLocationListener();
    public static final String TAG = GetLocationService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // The null check keeps an existing client instead of building a second one.
        if (mLocationClient == null)
            initLocation();

    }

    private void initLocation() {
        mLocationClient = new LocationClient(App.getContext());
        // The listener is registered and the options are set here, before onStart starts the
        // client.
        mLocationClient.registerLocationListener(mLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);// 设置定位模式
        option.setCoorType(tempcoor);// 设置返回的坐标类型
        mLocationClient.setLocOption(option);
    }

    /**
     * 关闭位置监听
     */
    public void stopListener() {
        // Only a started client is stopped and dropped; a client that the listener has already
        // stopped stays referenced.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * 重新刷新位置监听
     */
    public void updateListener() {
        // This does nothing when the client is missing or not started; only onStart starts it
        // again.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
            LogUtil.d("update the location","");
        }
    }

    private void postData() {
        // Without a connection nothing is sent, and nothing here retries later.
        if (ToolUtils.isConnectInternet()) {
            Map<String, String> params = new HashMap<String, String>();
            PostLocationRequest mRequest = new PostLocationRequest();
            // The position is sent as "lat,lng": for example, 39.916 and 116.404 give
            // "39.916,116.404".
            mRequest.setLatLng(latitute + "," + lonitude);
            mRequest.setUserInfoId(Integer.toString(UserUtil
                    .getUserId()));
            // The request object is serialized to JSON and sent as the single "data" form
            // parameter.
            String strParam = Global.toJson(mRequest);
            params.put("data", strParam);
            GsonRequest<NormalResponse> mRequestPost = new GsonRequest<NormalResponse>(
                    Global.SERVER + "/App/UserInfo/AddFootPoint", params, NormalResponse.class,
                    responseListener(), errorListener());
            RequestManager.addRequest(mRequestPost, this);
        }
    }

    private Response.Listener<NormalResponse> responseListener() {

        return new Response.Listener<NormalResponse>() {

            @Override
            public void onResponse(final NormalResponse response) {
                // doInBackground does nothing; the check runs in onPostExecute, which AsyncTask
                // runs on the main thread.
                TaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // Comparing from the literal avoids a NullPointerException when the return
                        // code is null; any other code leaves the fields unchanged.
                        if ("1".equals(response.getReturnCode())) {
                            Log.d(TAG, "位置Post成功");
                            latitute = 0;
                            lonitude = 0;
                        }
                    }
                });

            }
        };

    }

    private Response.ErrorListener errorListener() {

        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only logged; the fields keep the last fix and no retry is made.
                Log.d(TAG, "位置Post失败");
            }
        };
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.d(TAG, "latitute" + location.getLatitude() + "lontitude" + location.getLongitude() + "address" + location.getAddrStr());
            // Each coordinate is rounded to three decimals by formatting and parsing back: for
            // example, 116.40449 gives "116.404" and then 116.404. DecimalFormat rounds half-even
            // by default.
            latitute = Double.parseDouble(mFormat.format(location.getLatitude()));
            lonitude = Double.parseDouble(mFormat.format(location.getLongitude()));

            // If either coordinate rounds to 0 (for example 0.0004 gives "0"), nothing is posted
            // and the client is left started.
            if (latitute != 0 && lonitude != 0) {
                postData();
                // Stopping after a post means each start gives one report; the next onStart finds
                // the client stopped and calls start() again.
                mLocationClient.stop();
            }
        }

    }

    @Override
    public void onDestroy() {
        // The client is stopped and dropped so that it does not keep running after the service
        // ends.
        stopListener();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {

        // Returning null means the service cannot be bound and works only through start requests.
        return null;
    }

    /**
     * The default onStartCommand calls this deprecated onStart, so it runs on every start request.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // mLocationClient must be non-null here; it is built in onCreate and set to null only by
        // stopListener.
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }

}
