// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no Maven
// repository serves. The row shown at the start or the end of the list while it is pulled: an
// image and a label that follows the pull's state, and a smaller line with the last-updated label.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The image stays still in every state here; in the library the loading image moves with the pull
 * and is animated while refreshing.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;

	final ImageView image;
	final TextView label;
	final TextView sub_label;

	CharSequence pull_label = "";
	CharSequence release_label = "";
	CharSequence refreshing_label = "";
	int state = STATE_PULL;

	LoadingLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		image = new ImageView(context);
		addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		label = new TextView(context);
		sub_label = new TextView(context);
		sub_label.setVisibility(View.GONE);
		texts.addView(label);
		texts.addView(sub_label);
		addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void setState(int state) {
		this.state = state;
		switch (state) {
		case STATE_RELEASE:
			label.setText(release_label);
			break;
		case STATE_REFRESHING:
			label.setText(refreshing_label);
			break;
		default:
			label.setText(pull_label);
			break;
		}
	}

	@Override public void setLastUpdatedLabel(CharSequence text) {
		sub_label.setText(text);
		sub_label.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override public void setLoadingDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
	}

	@Override public void setPullLabel(CharSequence text) {
		pull_label = text;
		setState(state);
	}

	@Override public void setRefreshingLabel(CharSequence text) {
		refreshing_label = text;
		setState(state);
	}

	@Override public void setReleaseLabel(CharSequence text) {
		release_label = text;
		setState(state);
	}
}
