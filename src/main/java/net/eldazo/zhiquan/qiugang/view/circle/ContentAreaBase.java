/*
 * Fills a list row's content TextView with a CircleResponse's text and sends taps on that text to
 * the supplied click listener.
 */
package net.eldazo.zhiquan.qiugang.view.circle;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import net.eldazo.zhiquan.R;
import net.eldazo.zhiquan.qiugang.bean.CircleResponse;

public class ContentAreaBase {

	/**
	 * Protected so subclasses can set its text directly.
	 */
	protected TextView content;

	public ContentAreaBase(View convertView, OnClickListener onClickcontent) {

		content = (TextView) convertView
				.findViewById(R.id.circle_content);
		content.setOnClickListener(onClickcontent);
	}

	public void setData(CircleResponse response) {
		String data = response.getContent();
		content.setText(data);
	}
}
