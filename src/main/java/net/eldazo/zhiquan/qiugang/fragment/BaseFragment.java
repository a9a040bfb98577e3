/*
 * Empty subclass of the framework android.app.Fragment that adds nothing to its behaviour.
 */
package net.eldazo.zhiquan.qiugang.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {

}
