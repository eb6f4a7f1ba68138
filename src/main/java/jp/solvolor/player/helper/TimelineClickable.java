package jp.solvolor.player.helper;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.LibClient.SolvolorFeed;

/**
 * A timeline post's text with each link in it made tappable: a tap hands the link to the listener.
 * The feed carries the short (t.co) link only, so it is passed as both the short and the expanded URL.
 */
public class TimelineClickable {

	public interface ClickListener {
		boolean isBlue();

		void onClick(String tco_url, String expand_url);
	}

	static final Pattern reUrl = Pattern.compile("https?://[\\w\\-./?%&=#~+:;,!@$*'()]+");

	public static CharSequence getSnsTextAsClickable(SolvolorFeed item, final ClickListener listener) {
		String text = ( item == null || TextUtils.isEmpty(item.text) ) ? "" : item.text;
		SpannableString sp = new SpannableString(text);
		final int color = listener.isBlue() ? 0xff00a7e9 : 0xffe73c64;
		Matcher m = reUrl.matcher(text);
		while( m.find() ){
			final String url = m.group();
			sp.setSpan(new ClickableSpan() {
				@Override public void onClick(View widget) {
					listener.onClick(url, url);
				}

				@Override public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(color);
				}
			}, m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}
}
