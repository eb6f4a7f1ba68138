// The older screens' sign-in page for Twitter and mixi (share_type tells which). Both services are
// stand-ins here (jp.galdenia.social.TwitterClient, MixiClient) with no sign-in to offer: the page
// says so, and back or close returns to the screen that opened it.
package jp.solvolor.Player.activity;

import android.os.Bundle;
import android.view.Window;

import jp.solvolor.Player.R;
import jp.solvolor.Player.SolvolorActivityBase;
import jp.solvolor.Player.helper.Share;

public class ActTwitterAuth extends SolvolorActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Share.Type type = Share.Type.getIntentExtra(getIntent(), "share_type", Share.Type.TwitterTweet);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v6_frag_twitter_auth);
		setHeader2(android.R.drawable.ic_menu_close_clear_cancel, type == Share.Type.MixiVoice ? "mixi連携" : getString(R.string.twitter_auth_title));
		findViewById(R.id.btnHeaderClose).setOnClickListener(v -> finish());
	}
}
