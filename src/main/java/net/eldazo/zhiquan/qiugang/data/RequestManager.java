/*
 * App.onCreate calls init, and a repeat call keeps the first queue. addRequest queues each request
 * on that single queue, and cancelAll drops the requests carrying the tag given at add time.
 */
package net.eldazo.zhiquan.qiugang.data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's Volley request queue.
 */
public class RequestManager {

	private static RequestQueue sRequestQueue;

	private RequestManager() {
	}

	public static synchronized void init(Context context) {
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		// Requires init to have run, since sRequestQueue is null until then; cancelAll, by
		// contrast, does nothing in that case.
		sRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		if (sRequestQueue != null) {
			sRequestQueue.cancelAll(tag);
		}
	}
}
