/*
 * Wires five fixed buttons in a container to one shared click listener and labels them with
 * district names. setData shows one button per item, up to five, and tags each with its index as a
 * MainActivity.ClickButtonParam. It hides the remaining buttons, so the listener can read the tag
 * to tell which district was tapped.
 */
package net.eldazo.zhiquan.qiugang.view;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.MainActivity;
import net.eldazo.zhiquan.qiugang.bean.location.HuoXingResponse;

/**
 * 火星定位
 *
 */
public class FixLocationView {

    private int[] itemButtons = new int[] {
            R.id.circle01, R.id.circle02, R.id.circle03, R.id.circle04, R.id.circle05
    };

    private Button[] buttons = new Button[itemButtons.length];

    public FixLocationView(View container, View.OnClickListener onClickListener) {
        for (int i = 0, j = itemButtons.length; i < j; i++) {
            // Each id must resolve to a Button inside container, or the cast or the listener call
            // fails.
            buttons[i] = (Button) container.findViewById(itemButtons[i]);
            buttons[i].setOnClickListener(onClickListener);
        }
    }

    public void setData(ArrayList<HuoXingResponse.HuoXingBean> datas) {
        // For example, 3 items show buttons 0 to 2 and hide 3 and 4, while 7 items show all five
        // and ignore the last two.
        int i = 0, j = Math.min(datas.size(), buttons.length);
        //设置显示内容
        for (; i < j; i++) {
            buttons[i].setVisibility(View.VISIBLE);
            buttons[i].setTag(new MainActivity.ClickButtonParam(i));
            buttons[i].setText(datas.get(i).getDistrictName());
        }
        //隐藏其它的
        for (; i < buttons.length; i++) {
            buttons[i].setVisibility(View.GONE);
        }
    }

}
