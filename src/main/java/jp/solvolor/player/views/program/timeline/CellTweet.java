/*
 * Tweet row showing the user name, time, text and a thumbnail for a Timeline entry.
 * setTextMarkupState switches the text between plain and marked-up forms. In the marked-up form,
 * mentions, hashtags and URLs become clickable spans that open a browser through the ActMain
 * environment.
 */
package jp.solvolor.Player.views.program.timeline;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorUIConfig;
import jp.solvolor.Player.activity.ActMain;
import jp.solvolor.Player.model.Timeline;
import jp.solvolor.Player.util.UrlImageProvider;

public class CellTweet extends RelativeLayout {
	private TextView usernameTextView;
	private TextView whenTextView;
	private TextView descriptionTextView;
	private ImageView thumbnailImageView;
	
	public CellTweet(Context context) {
		super(context);
		inflate(context, R.layout.cell_timeline_tweet, this);
		
		thumbnailImageView = findViewById(R.id.program_timeline_cell_thumbnail);
		usernameTextView = findViewById(R.id.program_timeline_cell_username);
		whenTextView = findViewById(R.id.program_timeline_cell_when);
		descriptionTextView = findViewById(R.id.program_timeline_cell_description);
	}
	
	/**
	 * Last bound entry. It is null until bindData runs, and until then markup requests are
	 * ignored.
	 */
	private Timeline timeline;
	
	public void bindData(Timeline timeline) {
		this.timeline = timeline;
		usernameTextView.setText(timeline.name);
		whenTextView.setText(timeline.getTimelineTime());
		descriptionTextView.setText(timeline.text);
		// Shows a placeholder shape until the image arrives; the callback then removes the
		// placeholder background.
		thumbnailImageView.setImageDrawable(null);
		thumbnailImageView.setBackgroundResource(R.drawable.default_thumbnail_shape);
		UrlImageProvider.request(thumbnailImageView, timeline.img, new UrlImageProvider.Callback() {
			@Override public void onImageProvided() {
				thumbnailImageView.setBackgroundDrawable(null);
			}
		});
	}

	/**
	 * true always rebuilds the spans. false resets only when the text is currently clickable, so a
	 * repeated false leaves the text alone.
	 */
	public void setTextMarkupState(boolean isMarkuped){
		if(null == timeline){
			//do nothing
		}else{
			if(isMarkuped){
				descriptionTextView.setText(text_markup(timeline.text));
				descriptionTextView.setClickable(true);
				descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				if(descriptionTextView.isClickable()){
					descriptionTextView.setText(timeline.text);
					descriptionTextView.setClickable(false);
					descriptionTextView.setMovementMethod(null);
				}
			}
		}
	}
	
	/**
	 * Matches # or ＃ when not directly preceded by a word character (kana, kanji, full- or
	 * half-width letters and digits, &, _ or /). The body must hold at least one character other
	 * than an ASCII digit or underscore, so "#123" does not match.
	 */
	private static String regexHashtag = "(?<![ー゛゜々ヾヽぁ-ヶ一-龠ａ-ｚＡ-Ｚ０-９a-zA-Z0-9&_\\/])[#＃](?:[ー゛゜々ヾヽぁ-ヶ一-龠ａ-ｚＡ-Ｚ０-９a-zA-Z0-9_]*[ー゛゜々ヾヽぁ-ヶ一-龠ａ-ｚＡ-Ｚ０-９a-zA-Z]+[ー゛゜々ヾヽぁ-ヶ一-龠ａ-ｚＡ-Ｚ０-９a-zA-Z0-9_]*)";
	private static Pattern patternMarkup = Pattern.compile("([@＠][A-Za-z0-9_]+|"+regexHashtag+"|(?:h?tt?p?s?|ftp)://[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+)");
	
	private SpannableString text_markup(final String src)
	{
		SpannableString sb = new SpannableString(src);
		Matcher m = patternMarkup.matcher(src);
		// Each match gets its own span; find resumes after the previous match, so spans never
		// overlap.
		while(m.find() )
		{
			final int start = m.start();
			final int end = m.end();
			final String text = m.group();
			sb.setSpan(new ClickableSpan(){
	            @Override public void onClick(View widget){
	            	char c = text.charAt(0);
					String url;
					if(text.startsWith("http") || text.startsWith("ftp")){
						url = text;
					}else if(text.contains("://")){
						int i = text.indexOf("://");
						url = (text.substring(0, i).endsWith("s") ? "https" : "http") + text.substring(i);
					}else if ( c == '@' || c=='＠' ){
						// Mention: the first character is dropped, so "@abc" opens the profile
						// page for abc.
						url = "http://twitter.com/"+text.substring(1);
					}else{
						// Hashtag search: the whole match, including the # sign, is URL-encoded
						// into the query.
						url = "http://twitter.com/search/"+ Uri.encode(text);
					}
					SolvolorUIConfig.open_browser(((ActMain)getContext()).env,url);
	            }
	        }, start, end, 0);
		}
		return sb;
		
	}
}
