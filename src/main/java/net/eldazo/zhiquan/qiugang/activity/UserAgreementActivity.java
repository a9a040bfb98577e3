/*
 * Shows the user agreement as an HTML page bundled in the app's assets, loaded into a WebView
 * under the title bar.
 */
package net.eldazo.zhiquan.qiugang.activity;

import android.os.Bundle;
import android.webkit.WebView;

import net.eldazo.zhiquan.R;

public class UserAgreementActivity extends BaseActivity{
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_user_agreement;
	}

	private void initView() {
		titleView.setText(R.string.settings_agreement);
		mWebView = (WebView) findViewById(R.id.user_agreement_webview);
		mWebView.loadUrl("file:///android_asset/user_agreement.html");
	}
	
}
