/*
 * Click handler that opens ImagePagerActivity for the clicked view, passing the image URL list and
 * the start position taken from that view's tag.
 */
package net.eldazo.zhiquan.qiugang.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import net.eldazo.zhiquan.qiugang.activity.ImagePagerActivity;
import net.eldazo.zhiquan.qiugang.activity.circle.CircleListActivity;

public class ClickImage implements View.OnClickListener {
    public Context mContext;

    public ClickImage(Context context) {
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a CircleListActivity.ClickImageParam: any other tag type throws
        // ClassCastException here, and a null tag throws NullPointerException at the first field
        // read.
        CircleListActivity.ClickImageParam mParam = (CircleListActivity.ClickImageParam) v.getTag();
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        // 图片URL地址
        intent.putStringArrayListExtra("urls", mParam.urls);
        intent.putExtra("position", mParam.pos);
        mContext.startActivity(intent);
    }
}
