/*
 * Settings menu that sends each row tap to its screen or action. The rows open feedback, the user
 * agreement, about and password change screens. They also clear cached files or log out through
 * UserUtil. All six rows share this activity's onClick, which dispatches on the view id.
 */
package net.eldazo.zhiquan.qiugang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.activity.user.ChangePwdActivity;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;
import net.eldazo.zhiquan.qiugang.util.ToolUtils;
import net.eldazo.zhiquan.qiugang.util.UserUtil;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout exit,about,feedBack,changePwd,userAgreement,clearCache;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_setting;
	}

	private void initView() {
		titleView.setText(R.string.settings_title);
		exit=(RelativeLayout) findViewById(R.id.setting_exit);
		about=(RelativeLayout) findViewById(R.id.setting_about);
		feedBack=(RelativeLayout) findViewById(R.id.setting_feedback);
		changePwd=(RelativeLayout) findViewById(R.id.setting_change_pwd);
		userAgreement=(RelativeLayout) findViewById(R.id.setting_agreement);
		clearCache=(RelativeLayout) findViewById(R.id.setting_clear);
		
		exit.setOnClickListener(this);
		about.setOnClickListener(this);
		feedBack.setOnClickListener(this);
		changePwd.setOnClickListener(this);
		userAgreement.setOnClickListener(this);
		clearCache.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_feedback:
			feedBack();
			break;
		case R.id.setting_agreement:
			startActivity(new Intent(this,UserAgreementActivity.class));
			break;
		case R.id.setting_about:
			about();
			break;
		case R.id.setting_clear:
			clearCache();
			break;
		case R.id.setting_change_pwd:
			changePwd();
			break;
		case R.id.setting_exit:
			exit();
			break;

		default:
			break;
		}
	}
	
	private void changePwd() {
		startActivity(new Intent(this,ChangePwdActivity.class));
	}

	private void about() {
		startActivity(new Intent(this,AboutUsActivity.class));
	}

	private void feedBack() {
		startActivity(new Intent(this,FeedBackActivity.class));
	}

	private void clearCache() {
		// Deletes the files in the "volley" and "img" folders under the app cache directory. These
		// are likely the network and image caches.
		ToolUtils.deleteFilesByDirectory(new File(getCacheDir(), "volley"));
		ToolUtils.deleteFilesByDirectory(new File(getCacheDir(), "img"));
		// The confirmation is shown without checking what the deletes did.
		ToastUtils.showShort("已经清理啦");
	}

    private void exit() {
    	// Logout is handed to UserUtil with this activity as context. Nothing else here runs after
    	// it.
    	UserUtil.logout(this);
	}
	
}
