// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no Maven
// repository serves: only the members the app calls. A vertical layout around a scrollable view
// that, when the view is at its start (or end) and is pulled further, shows the start (or end)
// loading layout; released past the threshold it turns to "refreshing" and calls the listener,
// until onRefreshComplete hides it again. The mode says which ends may be pulled.
package com.handmark.pulltorefresh.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED,
		PULL_FROM_START,
		PULL_FROM_END,
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	// The pull moves the content by half the finger's travel.
	static final float FRICTION = 2.0f;

	final T refreshable_view;
	final LoadingLayout header_layout;
	final LoadingLayout footer_layout;
	final int touch_slop;
	final int pull_threshold;

	Mode mode = Mode.PULL_FROM_START;
	OnRefreshListener2<T> listener;

	float down_y;
	boolean pulling;
	boolean refreshing;
	LoadingLayout pull_layout;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touch_slop = ViewConfiguration.get(context).getScaledTouchSlop();
		pull_threshold = (int) (64 * context.getResources().getDisplayMetrics().density);

		refreshable_view = createRefreshableView(context, attrs);
		addView(refreshable_view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		header_layout = new LoadingLayout(context);
		footer_layout = new LoadingLayout(context);
		header_layout.setVisibility(View.GONE);
		footer_layout.setVisibility(View.GONE);
		addLoadingLayouts(header_layout, footer_layout);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Places the two loading layouts, hidden, where the refreshable view shows them. */
	protected abstract void addLoadingLayouts(View header, View footer);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Scrolls the refreshable view so that its end, where the footer is shown, is in sight. */
	protected abstract void showEnd();

	public final T getRefreshableView() {
		return refreshable_view;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final LoadingLayout start = includeStart ? header_layout : null;
		final LoadingLayout end = includeEnd ? footer_layout : null;
		return new ILoadingLayout() {
			@Override public void setLastUpdatedLabel(CharSequence label) {
				if (start != null) start.setLastUpdatedLabel(label);
				if (end != null) end.setLastUpdatedLabel(label);
			}

			@Override public void setLoadingDrawable(Drawable drawable) {
				if (start != null) start.setLoadingDrawable(drawable);
				if (end != null) end.setLoadingDrawable(drawable);
			}

			@Override public void setPullLabel(CharSequence label) {
				if (start != null) start.setPullLabel(label);
				if (end != null) end.setPullLabel(label);
			}

			@Override public void setRefreshingLabel(CharSequence label) {
				if (start != null) start.setRefreshingLabel(label);
				if (end != null) end.setRefreshingLabel(label);
			}

			@Override public void setReleaseLabel(CharSequence label) {
				if (start != null) start.setReleaseLabel(label);
				if (end != null) end.setReleaseLabel(label);
			}
		};
	}

	/**
	 * Ends the refresh: the loading layout is hidden. A label that is not null becomes the
	 * last-updated label of both ends.
	 */
	public final void onRefreshComplete(CharSequence lastUpdatedLabel) {
		refreshing = false;
		if (lastUpdatedLabel != null) {
			header_layout.setLastUpdatedLabel(lastUpdatedLabel);
			footer_layout.setLastUpdatedLabel(lastUpdatedLabel);
		}
		hide(header_layout);
		hide(footer_layout);
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	void hide(LoadingLayout layout) {
		layout.setState(LoadingLayout.STATE_PULL);
		layout.setVisibility(View.GONE);
	}

	@Override public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down_y = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - down_y;
			if (dy > touch_slop && mode.permitsPullFromStart() && isReadyForPullStart()) {
				startPull(header_layout);
			} else if (dy < -touch_slop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
				startPull(footer_layout);
			}
			break;
		}
		return pulling;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override public final boolean onTouchEvent(MotionEvent event) {
		if (!pulling) return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float distance = Math.abs(event.getY() - down_y) / FRICTION;
			pull_layout.setState(distance >= pull_threshold ? LoadingLayout.STATE_RELEASE : LoadingLayout.STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			LoadingLayout layout = pull_layout;
			pull_layout = null;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && layout.state == LoadingLayout.STATE_RELEASE) {
				refreshing = true;
				layout.setState(LoadingLayout.STATE_REFRESHING);
				if (listener != null) {
					if (layout == header_layout) {
						listener.onPullDownToRefresh(this);
					} else {
						listener.onPullUpToRefresh(this);
					}
				}
			} else {
				hide(layout);
			}
			return true;
		}
		return true;
	}

	void startPull(LoadingLayout layout) {
		pulling = true;
		pull_layout = layout;
		layout.setState(LoadingLayout.STATE_PULL);
		layout.setVisibility(View.VISIBLE);
		if (layout == footer_layout) showEnd();
	}
}
