// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no Maven
// repository serves: only the members the app calls. A ListView that can be pulled at either end;
// the loading layouts are its header and footer rows, so the adapter's rows start at position 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		return list;
	}

	@Override protected void addLoadingLayouts(View header, View footer) {
		FrameLayout header_frame = new FrameLayout(getContext());
		header_frame.addView(header, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		refreshable_view.addHeaderView(header_frame, null, false);
		FrameLayout footer_frame = new FrameLayout(getContext());
		footer_frame.addView(footer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		refreshable_view.addFooterView(footer_frame, null, false);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshable_view.setOnItemClickListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshable_view.setAdapter(adapter);
	}

	@Override protected boolean isReadyForPullStart() {
		ListView list = refreshable_view;
		if (list.getChildCount() == 0) return true;
		return list.getFirstVisiblePosition() == 0
			&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override protected boolean isReadyForPullEnd() {
		ListView list = refreshable_view;
		int count = list.getCount();
		if (list.getChildCount() == 0) return true;
		int last = list.getChildCount() - 1;
		return list.getLastVisiblePosition() >= count - 1
			&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override protected void showEnd() {
		refreshable_view.setSelection(refreshable_view.getCount() - 1);
	}
}
