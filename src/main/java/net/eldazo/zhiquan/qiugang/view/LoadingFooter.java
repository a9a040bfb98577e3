/*
 * One state field drives the views: Loading shows the content row with spinner and text, TheEnd
 * shows the text without the spinner, and Idle hides the row. The delayed setState posts a
 * Runnable on the view. Any later setState, delayed or immediate, first cancels a pending one, so
 * the latest call wins.
 */
package net.eldazo.zhiquan.qiugang.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.eldazo.zhiquan.R;

/**
 * The footer row of a paged list: a spinner while loading, a note at the end, nothing when idle.
 */
public class LoadingFooter {

	public enum State {
		Idle, Loading, TheEnd
	}

	private final View mView;
	private final View mContent;
	private final ProgressBar mProgress;
	private final TextView mText;
	private State mState = State.Idle;
	private Runnable mPending;

	public LoadingFooter(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.view_loading_footer, null);
		mContent = mView.findViewById(R.id.loading_footer_content);
		mProgress = (ProgressBar) mView.findViewById(R.id.loading_footer_progress);
		mText = (TextView) mView.findViewById(R.id.loading_footer_text);
		// Applies Idle to the views so the row starts hidden whatever the layout file sets.
		setState(State.Idle);
	}

	public View getView() {
		return mView;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		if (mPending != null) {
			mView.removeCallbacks(mPending);
			mPending = null;
		}
		mState = state;
		switch (state) {
		case Loading:
			mContent.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.VISIBLE);
			mText.setText("正在加载…");
			break;
		case TheEnd:
			mContent.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mText.setText("已经到底了");
			break;
		default:
			mContent.setVisibility(View.GONE);
			break;
		}
	}

	public void setState(final State state, long delayMillis) {
		if (mPending != null) {
			mView.removeCallbacks(mPending);
		}
		mPending = new Runnable() {
			@Override
			public void run() {
				// Cleared before setState so that call does not try to cancel this very runnable.
				mPending = null;
				setState(state);
			}
		};
		mView.postDelayed(mPending, delayMillis);
	}
}
