/*
 * Turns a downward drag at the top of the list into a refresh request, using a three-state machine
 * held in mState. onTouchEvent notes where a drag starts and turns finger movement into extra
 * header padding through setState. On release it either fires the listener or snaps the header
 * back. Every touch still reaches ListView's own handling. The list stays in REFRESHING and
 * ignores new pulls until the owner calls onRefreshComplete.
 */
package brinovex.app.dicteasylearning2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a header row at position 0. Pulling the list down from the top past the header
 * and letting go calls the OnRefreshListener; onRefreshComplete resets the header.
 */
public class PullToRefreshListView extends ListView {
	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener mOnRefreshListener;
	private View mHeader;
	private TextView mText;
	private ProgressBar mProgress;
	private int mHeaderPaddingTop;
	/**
	 * One of the three constants above. While it is REFRESHING, move events are ignored and
	 * release does not reset the header.
	 */
	private int mState;
	// -1 while no pull is going on, else the y where it started
	private float mDownY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mProgress = (ProgressBar) mHeader.findViewById(R.id.pull_to_refresh_progress);
		// The header's own top padding is kept so that each pull is added to it, not to the
		// padding a previous pull already grew.
		mHeaderPaddingTop = mHeader.getPaddingTop();
		// false makes the header row unselectable. It sits at adapter position 0, which is why
		// ACTION_DOWN checks getFirstVisiblePosition() against 0.
		addHeaderView(mHeader, null, false);
		setState(PULL_TO_REFRESH, 0);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		setState(PULL_TO_REFRESH, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag only counts when it starts while the header row is the first visible row;
			// otherwise -1 disables the pull until the next down.
			mDownY = (getFirstVisiblePosition() == 0) ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY >= 0 && mState != REFRESHING) {
				// The cast happens before the division, so the header moves half as far as the
				// finger: a 101.6 px drag becomes 101, then 50. An upward drag gives zero or less
				// and leaves the header alone.
				int pull = (int) (event.getY() - mDownY) / 2;
				if (pull > 0)
					setState(pull > mHeader.getHeight() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, pull);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (mState == RELEASE_TO_REFRESH) {
				setState(REFRESHING, 0);
				if (mOnRefreshListener != null)
					mOnRefreshListener.onRefresh();
			} else if (mState != REFRESHING) {
				setState(PULL_TO_REFRESH, 0);
			}
			break;
		}
		// The event always goes on to ListView, so the list still scrolls normally while a pull is
		// tracked.
		return super.onTouchEvent(event);
	}

	private void setState(int state, int pull) {
		mState = state;
		mHeader.setPadding(mHeader.getPaddingLeft(), mHeaderPaddingTop + pull,
				mHeader.getPaddingRight(), mHeader.getPaddingBottom());
		mProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE_TO_REFRESH)
			mText.setText(R.string.pull_to_refresh_release_label);
		else if (state == REFRESHING)
			mText.setText(R.string.pull_to_refresh_refreshing_label);
		else
			mText.setText(R.string.pull_to_refresh_pull_label);
	}
}
