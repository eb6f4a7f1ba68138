/*
 * Base for fragments hosted by ActMain: it fetches the app environment from the host activity and
 * caches it, and forwards progress-overlay visibility to that activity.
 */
package jp.solvolor.Player.views.common;

import androidx.fragment.app.Fragment;

import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.activity.ActMain;

/**
 * <p/>
 * Fragment の基本クラス.
 */
abstract public class AbsFragmentBase extends Fragment {

	private HelperEnvUISolvolor env;

	/**
	 * アプリ環境を取得する.
	 */
	protected HelperEnvUISolvolor getEnv() {

		// The environment is cached only once found, so while the fragment is detached this
		// returns null and retries on the next call.
		if (env == null) {

			ActMain b_act = (ActMain)getActivity();

			if (b_act != null) {
				env = b_act.getEnv();
			}
		}

		return env;
	}

    /**
     * プログレスの表示/非表示
     */
    protected void setProgressVisibility(boolean isVisible_) {

        ActMain b_act = (ActMain)getActivity();

        // With no host activity the request is dropped.
        if (b_act != null) {

            b_act.setProgressOverlayVisibility(isVisible_);
        }
    }
}
