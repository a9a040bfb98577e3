/*
 * Checks that the package's launch intent resolves to the login screen, that the application
 * object is the app's own class, and that the login form shows its phone and password fields and
 * commit button.
 */
package net.eldazo.zhiquan.qiugang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.activity.user.LoginActivity;

public class LauncherTest extends TestBase {

	@Test
	public void launcherOpensLoginForm() {
		// Resolved from the manifest of the package under test.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.eldazo.zhiquan");
		assertNotNull(launch);
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertTrue(activity.findViewById(R.id.login_phone_et).isShown());
		assertTrue(activity.findViewById(R.id.login_pwd_et).isShown());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_commit).getVisibility());
	}
}
