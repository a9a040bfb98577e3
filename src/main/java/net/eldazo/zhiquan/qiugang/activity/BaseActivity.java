/*
 * Gives every screen that extends it a common lifecycle: onCreate inflates the subclass layout,
 * binds the top-bar title and right button, and wires the back button. It also registers the
 * screen with the App instance, which onDestroy undoes. Network calls go through executeRequest,
 * which tags each Volley request with the screen, so onDestroy can cancel whatever is still
 * pending. Subclasses must call super.onCreate before touching titleView or rightButton, because
 * both are null until it runs.
 */
package net.eldazo.zhiquan.qiugang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.app.App;
import net.eldazo.zhiquan.qiugang.data.RequestManager;
import net.eldazo.zhiquan.qiugang.util.ToastUtils;

/**
 * Base of the app's screens: sets the layout, binds the shared top bar and runs Volley requests tagged with the screen.
 */
public abstract class BaseActivity extends Activity {

	protected TextView titleView;
	protected TextView rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they would find nothing.
		setContentView(getLayoutResource());
		titleView = (TextView) findViewById(R.id.topbar_title);
		rightButton = (TextView) findViewById(R.id.topbar_right_button);
		View back = findViewById(R.id.topbar_left_button);
		// Some layouts have no back button, so the listener is only attached when the view exists.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		App.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels every request tagged with this screen, so Volley delivers no late response to a
		// destroyed screen.
		RequestManager.cancelAll(this);
		App.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Each subclass returns the layout resource that onCreate inflates.
	 */
	protected abstract int getLayoutResource();

	protected void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);
	}

	/**
	 * Every failure gets the same no-internet toast, whatever its cause, including server errors
	 * and timeouts.
	 */
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showShort(R.string.no_internet);
			}
		};
	}
}
