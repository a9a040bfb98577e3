/*
 * Keeps the signed-in user's state in the private SharedPreferences file "user" (id, nickname,
 * avatar and a JSON user-info string) and the push id in a separate "Jpush" file. isLogin treats a
 * stored id of 0, which is also the default, as logged out. logout clears the user file, then ends
 * the chat session through HelperManager, and on either success or error calls AppExit and opens
 * LoginActivity. Every save uses commit, so it writes synchronously before returning.
 */
package net.eldazo.zhiquan.qiugang.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.google.gson.Gson;

import net.eldazo.zhiquan.qiugang.activity.user.LoginActivity;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.app.HelperManager;
import net.eldazo.zhiquan.qiugang.bean.UserInfoResponse;

public class UserUtil {

    /**
     * 判断用户是否登录<br>
     * 如果ID不为0，说明已经登录
     */
    public static boolean isLogin(){
        // getUserId falls back to 0 when no id is stored, so an id of 0 can never mark a signed-in
        // user.
        int userId = getUserId();
        if (userId != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void logout(final Context context){
        //清空用户信息
        SharedPreferences userSP = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Local user data is cleared before the chat logout; onError still leads to the login screen.
        userSP.edit().clear().commit();
        HelperManager.logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                // The context passed to logout is used here, after HelperManager reports back, so
                // it must still be able to start an activity at that point.
                Intent intent = new Intent(context, LoginActivity.class);
                App.getInstance().AppExit();
                context.startActivity(intent);
            }
            @Override
            public void onProgress(int arg0, String arg1) {
            }
            @Override
            public void onError(int arg0, String arg1) {
                onSuccess();
            }
        });
    }

    /**
     * 保存用户ID
     */
    public static void saveUserId(int userId){
        SharedPreferences userSP = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // This is the value isLogin reads; saving 0 makes the user count as logged out.
        userSP.edit().putInt("userId", userId).commit();
    }

    /**
     * 获取用户ID<br>
     * 如果为0，说明没有登录
     */
    public static int getUserId(){
        SharedPreferences userSP = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        return userSP.getInt("userId", 0);
    }

    /**
     * 保存用户昵称
     */
    public static void saveNickName(String nikeName){
        SharedPreferences userSP = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        userSP.edit().putString("nickName", nikeName).commit();
    }

    /**
     * 获取用户昵称
     */
    public static String getNickName(){
        SharedPreferences userSP = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Returns an empty string when nothing was saved or after logout cleared the file.
        return userSP.getString("nickName", "");
    }

    /**
     * 保存用户头像
     */
    public static void saveAvatar(String avatar){
        SharedPreferences userSP = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        userSP.edit().putString("avatar", avatar).commit();
    }

    /**
     * 获取用户头像地址
     */
    public static String getAvatar() {
        SharedPreferences userSP = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // Returns an empty string when no avatar is saved.
        return userSP.getString("avatar", "");
    }

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(String userInfo) {
        SharedPreferences userSP = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        userSP.edit().putString("userInfo", userInfo).commit();
    }

    /**
     * 获取用户信息
     */
    public static UserInfoResponse.UserInfo getUserInfo(){
        SharedPreferences userSP = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        // With nothing saved, Gson receives an empty string and returns null, so callers must
        // handle a null user info after logout or before the first save.
        return new Gson().fromJson(userSP.getString("userInfo", ""), UserInfoResponse.UserInfo.class);
    }

    /**
     * 保存JPush Id
     */
    public static void saveJpushId(String jpushId){
        // Kept in its own file, so clearing the user file on logout leaves the push id in place.
        SharedPreferences userSP = App.getContext().getSharedPreferences("Jpush", Context.MODE_PRIVATE);
        userSP.edit().putString("jpush", jpushId).commit();
    }

    /**
     * 获取JPush Id
     */
    public static String getJpushId(){
        SharedPreferences userSP = App.getContext().getSharedPreferences("Jpush", Context.MODE_PRIVATE);
        return userSP.getString("jpush", "");
    }

}
