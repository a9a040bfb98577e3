/*
 * Each scroll event checks whether the last row is on screen. When it is, the list holds real
 * items and the footer is Idle, onLoadNext is called. The caller must then move the footer out of
 * Idle, for example to Loading, or the next scroll event calls it again.
 */
package net.eldazo.zhiquan.qiugang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with a LoadingFooter that asks for the next page when it is scrolled to the end.
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadNextListener {
		void onLoadNext();
	}

	private final LoadingFooter mLoadingFooter;
	private OnLoadNextListener mLoadNextListener;

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadingFooter = new LoadingFooter(context);
		// Added as not selectable, so the footer row does not act as a clickable item.
		addFooterView(mLoadingFooter.getView(), null, false);
		setOnScrollListener(this);
	}

	public void setLoadNextListener(OnLoadNextListener listener) {
		mLoadNextListener = listener;
	}

	public void setState(LoadingFooter.State state) {
		mLoadingFooter.setState(state);
	}

	public void setState(LoadingFooter.State state, long delayMillis) {
		mLoadingFooter.setState(state, delayMillis);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLoadNextListener == null || mLoadingFooter.getState() != LoadingFooter.State.Idle) {
			return;
		}
		// totalItemCount includes header and footer rows, so a list holding only them is skipped:
		// with one footer and no data the total is 1, equal to the header plus footer count.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
				&& totalItemCount != getHeaderViewsCount() + getFooterViewsCount()) {
			mLoadNextListener.onLoadNext();
		}
	}
}
