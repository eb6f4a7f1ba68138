/*
 * Full-screen dialog with a transparent background that shows the synchro ad's content page in a
 * WebView. newInstance stores the content URL in the arguments. onCreateView reads it back and
 * loads it through a WebViewWrapper, which sends browser requests to the external browser.
 * updateAd loads another ad's URL into the same wrapper without recreating the dialog.
 */
package jp.solvolor.Player.views.program.timeline;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import jp.solvolor.LibClient.ui_helper.WebViewWrapper;
import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorUIConfig;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.model.SynchroAd;

public class DialogFragmentSynchroAd extends DialogFragment {
	public static final String TAG = "DialogFragmentSynchroAd";
	private static final String ARG_CONTENT_URI = "ARG_CONTENT_URI";
	
	public static DialogFragmentSynchroAd newInstance(SynchroAd ad) {
		final DialogFragmentSynchroAd fragment = new DialogFragmentSynchroAd();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_CONTENT_URI, ad.content_url);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The window is styled here, where the dialog is created, before any content is set, since
		// a window feature must be requested before content is added.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//背景透過
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//タイトル非表示
		return dialog;
	}
	
	@Override public void onStart() {
		super.onStart();
		final Dialog dialog = getDialog();
		// The size is set in onStart, once the window exists, so the dialog fills the screen
		// instead of wrapping its content.
		if(dialog != null && dialog.getWindow() != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.expand_synchroad, container);
		view.findViewById(R.id.expand_synchroad_close).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dismiss();
			}
		});
		final Bundle bundle = getArguments();
		// The wrapper is created only when a content URL was passed; otherwise mWrapper stays
		// null.
		if(bundle != null && bundle.containsKey(ARG_CONTENT_URI)) {
			WebView web = view.findViewById(R.id.expand_synchroad_content);
			mWrapper = new WebViewWrapper(((ActMain)getActivity()).env,((ActMain)getActivity()).env.solvolor,((ActMain)getActivity()).env.getMeta(),true, web, "expand CM", new WebViewWrapper.Callback() {
				@Override public void updateTitle(String new_title) {}
				@Override public void openBrowser(String url) {
					SolvolorUIConfig.open_browser(((ActMain)getActivity()).env,url);
				}
				@Override public void onRequestClosing() {}
			});
			mWrapper.showPage(bundle.getString(ARG_CONTENT_URI));
		}
		return view;
	}
	
	/**
	 * Null until onCreateView finds a content URL in the arguments.
	 */
	private WebViewWrapper mWrapper = null;
	
	/**
	 * May be called only after onCreateView has created the wrapper, which needs a fragment made
	 * by newInstance and a view that already exists.
	 */
	public void updateAd(SynchroAd ad){
		mWrapper.showPage(ad.content_url);
	}
}
