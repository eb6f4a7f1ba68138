// Stand-in for the Twitter sign-in page (the app's own page is missing here; the real one signs in at the
// Twitter service, outside this build). It shows that no account can be linked here and, when it
// closes, tells the share screen to check the account again, which stays unlinked.
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.player.helper.ShareType;

/**
 * Twitter sign-in page opened from the share screen for the given share type; the callback runs
 * once when it closes.
 */
public class V6FragmentTwitterAuth extends SolvolorFragmentBase {
	V6FragmentShare.AuthCompleteCallback callback;

	public static V6FragmentTwitterAuth create(ShareType share_type, V6FragmentShare.AuthCompleteCallback callback) {
		V6FragmentTwitterAuth f = new V6FragmentTwitterAuth();
		f.callback = callback;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v6_frag_twitter_auth, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		V6Styler.updateHeaderClose(env, view, false, getString(R.string.twitter_auth_title), 1);
	}

	@Override
	public void onDestroyView() {
		V6Styler.disposeHeaderClose(getView());
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (callback != null) {
			callback.authComplete();
			callback = null;
		}
	}
}
