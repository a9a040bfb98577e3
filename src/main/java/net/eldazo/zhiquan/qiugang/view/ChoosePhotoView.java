/*
 * A PopupWindow subclass with no behaviour of its own beyond a private PopupWindow field.
 */
package net.eldazo.zhiquan.qiugang.view;

import android.widget.PopupWindow;

public class ChoosePhotoView extends PopupWindow{
    private PopupWindow mPopupWindow;
}
