/*
 * Volley calls parseNetworkResponse on a worker thread. It decodes the body as UTF-8 and maps it
 * to mClazz with one Gson shared by all requests. The parsed object then reaches deliverResponse
 * on the main thread, which hands it to the listener. A bad encoding or malformed JSON becomes a
 * ParseError that goes to the error listener instead.
 */
package net.eldazo.zhiquan.qiugang.data;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request whose JSON answer is parsed with Gson: GET when there are no params, else a form POST.
 */
public class GsonRequest<T> extends Request<T> {

	private static final Gson GSON = new Gson();

	private final Map<String, String> mParams;
	private final Class<T> mClazz;
	private final Response.Listener<T> mListener;

	public GsonRequest(String url, Map<String, String> params, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// Even an empty map makes this a POST, sent as form fields through getParams; only null
		// gives GET.
		super(params == null ? Method.GET : Method.POST, url, errorListener);
		mParams = params;
		mClazz = clazz;
		mListener = listener;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, "UTF-8");
			return Response.success(GSON.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
