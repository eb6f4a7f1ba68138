/*
 * Fragment that introduces a feature with two images and two buttons. One button pushes the tabbed
 * detail fragment; the other opens a web page built from a meta URL. btn_id_list drives both
 * setting and removing the click listeners, which keeps onViewCreated and onDestroyView in step,
 * and buttons missing from the layout are skipped. The header back button calls the activity's
 * back handling, and the menu icon is hidden.
 */
package jp.solvolor.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.karte.android.visualtracking.internal.VTHook;
import io.reactivex.disposables.CompositeDisposable;

public class V6FragmentAboutTimeFree1 extends SolvolorFragmentBase implements View.OnClickListener {

	ImageView ivImage;
	ImageView ivImage2;
	Bitmap timeFree1Bitmap;

	ImageView btnHeaderBack;
	ImageView imageView_Menu;
	TextView tvHeaderTitle;

	public static V6FragmentAboutTimeFree1 create() {
		Bundle args = new Bundle();
		V6FragmentAboutTimeFree1 instance = new V6FragmentAboutTimeFree1();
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
		return inflater.inflate(R.layout.v6_frag_about_timefree_1, container, false);
	}
	private CompositeDisposable compositeDisposable;

	@Override public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Created here and cleared in onPause, which follows onViewCreated in the fragment
		// lifecycle.
		compositeDisposable = new CompositeDisposable();
		btnHeaderBack = v.findViewById(R.id.btnHeaderBack);

		btnHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
				env.act.onBackPressed();
			}
		});
		imageView_Menu= v.findViewById(R.id.imageView_Menu);
		imageView_Menu.setVisibility(View.GONE);

		tvHeaderTitle = v.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText("タイムフリーとは？");
		ivImage = v.findViewById(R.id.ivImage);

		ivImage.setImageResource(R.drawable.about_timefree_01);

		ivImage2 = v.findViewById(R.id.ivImage2);
		// Glide.with(this) ties the image load to this fragment's lifecycle.
		Glide.with(this).load(R.drawable.about_timefree_1b).into(ivImage2);

		for (int btn_id : btn_id_list) {
			View btn = v.findViewById(btn_id);
			if (btn != null) {
				btn.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		compositeDisposable.clear();
	}

	@Override public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override public void onDestroyView() {
		View v = getView();
		if (v != null) {
			V6Styler.disposeHeaderClose(v);
			// Listeners are removed using the same id list that set them, so any id added there is
			// unwired here too.
			for (int btn_id : btn_id_list) {
				View btn = v.findViewById(btn_id);
				if (btn != null) {
					btn.setOnClickListener(null);
				}
			}
		}
		if (ivImage != null) {
			ivImage.setImageDrawable(null);
			ivImage = null;
		}
		if (ivImage2 != null) {
			ivImage2.setImageDrawable(null);
			ivImage2 = null;
		}
		if (timeFree1Bitmap != null) {
			timeFree1Bitmap.recycle();
			timeFree1Bitmap = null;
		}

		super.onDestroyView();
	}

	/**
	 * An id added here is wired and unwired automatically, but onClick must also handle it.
	 */
	static final int[] btn_id_list = {
			R.id.btnStart, R.id.btnDetail,
	};
	@Override public void onClick(View v) {
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
		switch (v.getId()) {
			case R.id.btnStart:
				env.act.addFragment(new V6FragmentAboutTImeFreeDetail());
				break;
			case R.id.btnDetail:
				// For a base URL B, the target page becomes B/rg/restriction/.
				String url = env.getSolvolor().getMeta().getURL(51);
				url += "/rg/restriction/";
				env.act.open_browser(url);
				break;
		}
	}
}
