/*
 * Fragment that shows one static image under a close-style header. The image is decoded as a
 * bitmap no wider than the screen and kept so it can be freed. onDestroyView undoes onViewCreated:
 * it disposes the header, detaches the image from the ImageView and recycles the bitmap.
 */
package jp.solvolor.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibUtil.UIUtil;

public class V6FragmentAboutSolvolor extends SolvolorFragmentBase implements
		View.OnClickListener {

	ImageView ivImage;
	Bitmap  aboutSolvolorBitmap;

	public static V6FragmentAboutSolvolor create() {
		Bundle args = new Bundle();
		V6FragmentAboutSolvolor instance = new V6FragmentAboutSolvolor();
		instance.setArguments(args);
		return instance;
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_about_solvolor, container, false);
	}

	@Override public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		V6Styler.updateHeaderClose(env, v, true, "ラジコとは?", 1);

		ivImage = v.findViewById(R.id.ivImage);

		// Decodes the image at most the display width in pixels wide and keeps the returned bitmap
		// for recycling in onDestroyView.
		aboutSolvolorBitmap = UIUtil.loadMaxWidth(getResources(), ivImage,
				R.drawable.about_solvolor, getResources().getDisplayMetrics().widthPixels);
	}

	@Override public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override public void onDestroyView() {
		View v = getView();
		if (v != null) {
			V6Styler.disposeHeaderClose(v);
		}
		if (ivImage != null) {
			// The drawable is cleared before the bitmap is recycled, so the ImageView never tries
			// to draw a recycled bitmap.
			ivImage.setImageDrawable(null);
			ivImage = null;
		}

		if (aboutSolvolorBitmap != null) {
			aboutSolvolorBitmap.recycle();
			aboutSolvolorBitmap = null;
		}

		super.onDestroyView();
	}

	@Override public void onClick(View v) {
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
		switch (v.getId()) {
		}
	}


}
