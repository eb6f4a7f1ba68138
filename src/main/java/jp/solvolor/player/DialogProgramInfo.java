/*
 * Packs the program item, the colour flag and a prepared link into the arguments, so they survive
 * the fragment being recreated, and builds the view from them in onCreateView. Each of the three
 * sections (performers, description, link) is hidden when its text is null or empty. The
 * SolvolorManager is set separately and is used only to expand macros in the program's own url.
 */
package jp.solvolor.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.player.databinding.DialogProgramInfoBinding;

/**
 * The program's description opened from the detail header: performers, description and info (as
 * HTML) and the program's link. is_blue colours the link as live (blue) or time-free.
 */
public class DialogProgramInfo extends DialogFragment {

	private static final String ARG_PROGRAM = "program";
	private static final String ARG_IS_BLUE = "is_blue";
	private static final String ARG_LINE_URL = "program_line_url";

	/**
	 * Not in the arguments. When it is null the program's url is shown as stored, without macro
	 * expansion.
	 */
	private SolvolorManager solvolor;

	public static DialogProgramInfo newInstance(SolvolorProgram.Item item, boolean is_blue, String program_line_url) {
		DialogProgramInfo dialog = new DialogProgramInfo();
		Bundle args = new Bundle();
		args.putBundle(ARG_PROGRAM, item.encodeBundle());
		args.putBoolean(ARG_IS_BLUE, is_blue);
		args.putString(ARG_LINE_URL, program_line_url);
		dialog.setArguments(args);
		return dialog;
	}

	public void setSolvolorManager(SolvolorManager solvolor) {
		this.solvolor = solvolor;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (getDialog() != null) {
			// A feature must be requested before the window gets its content, so this has to run
			// before the view is returned.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		DialogProgramInfoBinding binding = DialogProgramInfoBinding.inflate(inflater, container, false);
		Bundle args = requireArguments();
		SolvolorProgram.Item item = SolvolorProgram.decodeBundle(args.getBundle(ARG_PROGRAM));
		boolean is_blue = args.getBoolean(ARG_IS_BLUE);
		// getString with a default also turns an explicit null into "", so a null program_line_url
		// from newInstance simply falls through to the program's url.
		String program_line_url = args.getString(ARG_LINE_URL, "");

		if (isEmpty(item.pfm)) {
			binding.performerContainer.setVisibility(View.GONE);
		} else {
			binding.textPerformer.setText(Html.fromHtml(item.pfm, Html.FROM_HTML_MODE_LEGACY));
		}

		// Description and info are joined into one HTML page. For example, desc "<p>a</p>" with
		// info null gives "<p>a</p>", and both empty hides the section.
		String html = (isEmpty(item.desc) ? "" : item.desc) + (isEmpty(item.info) ? "" : item.info);
		if (html.isEmpty()) {
			binding.infoContainer.setVisibility(View.GONE);
		} else {
			binding.textInfo.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}

		// The link carrying the uid macro was expanded by the caller; otherwise the program's url.
		String url = !program_line_url.isEmpty() ? program_line_url
				: (solvolor != null && !isEmpty(item.url) ? solvolor.renderURLMacro(item.url) : item.url);
		// Still empty when both program_line_url and the program's url are empty.
		if (isEmpty(url)) {
			binding.urlContainer.setVisibility(View.GONE);
		} else {
			binding.textUrl.setText(url);
			binding.textUrl.setTextColor(ContextCompat.getColor(inflater.getContext(), is_blue ? R.color.program_info_live : R.color.program_info_timefree));
			binding.textUrl.setMovementMethod(LinkMovementMethod.getInstance());
			// The link opens through an ACTION_VIEW intent with the same url that is shown.
			binding.textUrl.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
		}
		binding.btnClose.setOnClickListener(v -> dismiss());
		return binding.getRoot();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
