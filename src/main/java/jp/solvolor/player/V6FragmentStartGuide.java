/*
 * A paged start guide that shows six fixed images in a ViewPager2, with a dot indicator and an
 * optional start button on the last page. onViewCreated builds the adapter from one placeholder
 * label per image and keeps the indicator in step on each page change. The page change also sends
 * a Karte view event for every page after the first. ImagePage pulls the shared settings from the
 * owning fragment and ties btnStart to the fragment's onClick. Both the close and start buttons
 * leave the guide through the activity's back handling. While the fragment is resumed, it listens
 * to the shared image downloader and refreshes every ImageView under the pager.
 */
package jp.solvolor.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import io.karte.android.visualtracking.internal.VTHook;

import java.util.ArrayList;

import jp.galdenia.view.ViewGroupTraverser;
import jp.solvolor.LibClient.ImageDownloader;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.player.view.PageIndicatorStartGuide;
import jp.solvolor.player.view.PagerAdapterBase;

public class V6FragmentStartGuide extends SolvolorFragmentBase implements View.OnClickListener{


	/**
	 * Argument key read in onViewCreated into bShowStartButton.
	 */
	static final String ARG_SHOW_START_BUTTON = "show_start_button";

	static final int PAGE_ANIMATION_POP = 1;

	/**
	 * Buttons that are wired in onViewCreated and unwired in onDestroyView. btnStart is not in the
	 * list, because it lives inside each page and is wired by ImagePage.
	 */
	static final int[] btn_id_list = {
		R.id.btnClose,
	};

	/**
	 * The length of this array sets the page count, the indicator size and the last-page test.
	 * Adding an image also needs a matching case in sendKarteEvent.
	 */
	static final int[] page_image_list = {
		R.drawable.start_guide_01,
		R.drawable.start_guide_02,
		R.drawable.start_guide_03,
		R.drawable.start_guide_04,
		R.drawable.start_guide_05,
		R.drawable.start_guide_06,
	};

	ViewPager2 pager;
	ImagesPagerAdapter adapter;
	PageIndicatorStartGuide indicator;

	int screen_width;

	boolean bShowStartButton;

	public static V6FragmentStartGuide create(boolean bShowStartButton){
		Bundle args = new Bundle();
		args.putBoolean(ARG_SHOW_START_BUTTON, bShowStartButton);
		V6FragmentStartGuide fragment = new V6FragmentStartGuide();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Refreshes every ImageView found by walking the pager's view tree, and skips the walk when
	 * the fragment is not resumed.
	 */
	final ImageDownloader.Callback image_callback = new ImageDownloader.Callback(){
		@Override public void onUpdate(){
			if( ! isResumed() )  return;
			ViewGroupTraverser.traverse(pager, new ViewGroupTraverser.Callback(){
				@Override public void onView(View view){
					if( view instanceof ImageView ) ActCustomSchema.image_downloader.updateImageView((ImageView)view);
				}
			});
		}
	};

	@Override public void onResume(){
		super.onResume();

		// 画像の更新コールバック
		ActCustomSchema.image_downloader.addCallback(image_callback);
	}

	@Override public void onPause(){
		super.onPause();
		ActCustomSchema.image_downloader.removeCallback(image_callback);
	}

	@Override public boolean handleBackPressed(){

		if( pager != null ){
			switch(pager.getCurrentItem()){
			case 1: break;
			}
		}

		return super.handleBackPressed();
	}

	@Override public void onClick(View v){
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
		switch(v.getId()){
		case R.id.btnClose:
			if( pager != null ){
				switch(pager.getCurrentItem()){
				case 1: break;
				}
			}

			// Close and start both leave the guide through the activity's back handling rather
			// than finishing anything here.
			env.act.onBackPressed();
			break;
		case R.id.btnStart:
			env.act.onBackPressed();
			break;
		}
	}

	@Override public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}

	@Override public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		return inflater.inflate(R.layout.v6_frag_start_guide, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		pager = view.findViewById(R.id.pager);
		indicator = view.findViewById(R.id.indicator);

		Bundle bundle = getArguments();
		bShowStartButton = bundle.getBoolean(ARG_SHOW_START_BUTTON);

		// The labels are only placeholders, one per image, so the adapter has the right item
		// count. Pages pick their image by position.
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < page_image_list.length; ++i) {
			list.add("page" + i);
		}
		adapter = new ImagesPagerAdapter(env, list);
		// The indicator starts at page 0 because onPageSelected is not relied on to run before the
		// first page is drawn.
		indicator.set(0, page_image_list.length);
		pager.setAdapter(adapter);
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				indicator.set(position,page_image_list.length);
				sendKarteEvent(position);
			}
		});

		for(int id : btn_id_list){
			View btn = view.findViewById(id);
			if( btn != null ) btn.setOnClickListener(this);
		}

		// The screen width is read once when the view is created.
		screen_width = getResources().getDisplayMetrics().widthPixels;

	}

	@Override public void onViewStateRestored(Bundle savedInstanceState){
		super.onViewStateRestored(savedInstanceState);

	}

	/**
	 * Clears the click listeners set in onViewCreated before the view is torn down.
	 */
	@Override public void onDestroyView(){
		View view = getView();
		if( view != null ){
			for(int id : btn_id_list){
				View btn = view.findViewById(id);
				if( btn != null ) btn.setOnClickListener(null);
			}
		}

		super.onDestroyView();
	}

	/**
	 * Page index 0 sends nothing. Index i from 1 to 5 sends "welcome_solvolor_(i+1)" with a title
	 * formatted with i+1. Example: position 2 gives "welcome_solvolor_3" and the title number 3.
	 */
	private void sendKarteEvent(int position) {
		String eventId = "";
		switch (position) {
		case 0:
			// 先頭ページではイベントを送信しない
			return;
		case 1:
			eventId = "welcome_solvolor_2";
			break;
		case 2:
			eventId = "welcome_solvolor_3";
			break;
		case 3:
			eventId = "welcome_solvolor_4";
			break;
		case 4:
			eventId = "welcome_solvolor_5";
			break;
		case 5:
			eventId = "welcome_solvolor_6";
			break;
		}
		KarteManager.getInstance().sendViewEvent(eventId, String.format(getContext().getString(R.string.karte_title_welcome_solvolor), position + 1));
	}

	public static class ImagesPagerAdapter extends PagerAdapterBase{
		private LayoutInflater inflater;

		public ImagesPagerAdapter(SolvolorFragmentEnv env,ArrayList<String> array_item){
			super(env,array_item);
			// The inflater is built once from the environment context and reused for every page.
			this.inflater = LayoutInflater.from(env.context);
		}

		@Override public PagerAdapterBase.PageViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
			View v = inflater.inflate(R.layout.page_startup_guide, parent, false);
			// Every page uses the same layout. The image and the button visibility are set later
			// in onPageCreate by position.
			return new ImagePage(env,v);
		}
	}

	public static class ImagePage extends PagerAdapterBase.PageViewHolder{
		ImageView ivImage;
		Bitmap bitmap;
		View btnStart;

		public ImagePage(SolvolorFragmentEnv env,View itemView){
			super(env,itemView);
		}

		/**
		 * Assumes env.fragment is a V6FragmentStartGuide, because the cast fails otherwise.
		 */
		@Override protected void onPageCreate(int position){
			// こいつは同じなのでキャッシュ
			V6FragmentStartGuide fragment = (V6FragmentStartGuide) env.fragment;

			ivImage = itemView.findViewById(R.id.ivImage);
			btnStart = itemView.findViewById(R.id.btnStart);

			ivImage.setImageResource(page_image_list[position]);

			// Example: with six images only position 5 shows the button, and only if the guide was
			// created with bShowStartButton set to true.
			btnStart.setVisibility( (position == page_image_list.length-1 && fragment.bShowStartButton) ? View.VISIBLE : View.GONE );
			btnStart.setOnClickListener(fragment);
		}

		/**
		 * Drops the image reference and recycles any bitmap held, so a destroyed page keeps no
		 * image memory.
		 */
		@Override protected void onPageDestroy(int position){
			if( ivImage !=null ) ivImage.setImageDrawable(null);
			if( bitmap != null ){
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

}
