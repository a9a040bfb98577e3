/*
 * The date helpers share one path: parse reads the server's text, then format or dayToNow turn the
 * Date into display text. Each returns the input unchanged when it is empty or does not parse. The
 * size and colour helpers read resources through App.getContext, so App.onCreate must have run
 * first.
 */
package net.eldazo.zhiquan.qiugang.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;

import net.eldazo.zhiquan.qiugang.app.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared settings and small helpers: the server address, JSON, time texts, sizes, colours, files and views.
 */
public class Global {

	/**
	 * Not final, so it can be reassigned at run time.
	 */
	public static String SERVER = "http://127.0.0.1:8080";

	private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

	public static String toJson(Object o) {
		return new Gson().toJson(o);
	}

	/** "2015-06-01 08:05:00" → "06-01 08:05"; other texts are returned as they are. */
	public static String dateChangtoString(String time) {
		return format(time, "MM-dd HH:mm");
	}

	/** "2015-06-01 08:05:00" → "6月1日"; other texts are returned as they are. */
	public static String dateChangtoMonth(String time) {
		return format(time, "M月d日");
	}

	/** The time from then to now as 刚刚, N分钟前, N小时前 or N天前. */
	public static String dayToNow(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		// Whole minutes, truncated: 59 s gives 0. A future time gives a negative count, which also
		// lands in the first branch.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		// Example: 150 minutes is not under 60 but is under 1440, so it shows 150 / 60 = 2 hours.
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		// Integer days: 2879 minutes gives 1.
		return minutes / (24 * 60) + "天前";
	}

	public static int dpToPx(int dp) {
		// Rounds instead of truncating: 3 dp at density 1.5 is 4.5, giving 5.
		return Math.round(dp * App.getContext().getResources().getDisplayMetrics().density);
	}

	public static int getColor(int colorResId) {
		return App.getContext().getResources().getColor(colorResId);
	}

	public static String getPath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// A uri with no scheme is treated as a plain file path.
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(scheme)) {
			String[] projection = { MediaStore.MediaColumns.DATA };
			Cursor cursor = null;
			try {
				// Gives null when the provider returns no row, lacks the DATA column or throws.
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index >= 0) {
						return cursor.getString(index);
					}
				}
			} catch (RuntimeException e) {
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	public static void hideKeyBoard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static void setValue(TextView textView, String text) {
		// TextUtils.isEmpty treats null and "" alike, so both show the placeholder text.
		if (TextUtils.isEmpty(text)) {
			textView.setText("未填写");
		} else {
			textView.setText(text);
		}
	}

	private static String format(String time, String pattern) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		// A new SimpleDateFormat per call, since that class is not thread-safe and so cannot be
		// shared.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String time) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		try {
			return new SimpleDateFormat(SERVER_TIME, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
