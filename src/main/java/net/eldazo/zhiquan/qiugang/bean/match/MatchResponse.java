/*
 * Adds one payload to the shared response fields: a UserInfoResponse.UserInfo record, stored and
 * returned as is through a plain setter and getter, and null until set.
 */
package net.eldazo.zhiquan.qiugang.bean.match;

import net.eldazo.zhiquan.qiugang.bean.NormalResponse;
import net.eldazo.zhiquan.qiugang.bean.UserInfoResponse;

public class MatchResponse extends NormalResponse {

    private UserInfoResponse.UserInfo returnData;

    public UserInfoResponse.UserInfo getReturnData() {
        return returnData;
    }

    public void setReturnData(UserInfoResponse.UserInfo returnData) {
        this.returnData = returnData;
    }

}
