// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no Maven
// repository serves: only the members the app calls. The labels and the image of a loading
// layout (the header or footer row shown while the list is pulled).
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
