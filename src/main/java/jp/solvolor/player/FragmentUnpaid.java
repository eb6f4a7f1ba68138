/*
 * Presents a full-screen warning to unpaid members and logs a view event when it is shown. The
 * done button can record a seven-day suppression for the email passed to newInstance, and it sends
 * a click event if setLoginAPIResponse was called. It then notifies the callback and removes the
 * full-screen fragment, so callers should set the callback and response before the user taps done.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.databinding.FragmentUnpaidBinding;

public class FragmentUnpaid extends SolvolorFragmentBase {

    /**
     * Argument key under which newInstance stores the email, later used to build the suppression
     * preference key.
     */
    private static final String KEY_EMAIL = "KEY_EMAIL";

    private FragmentUnpaidBinding binding;

    private LoginAPIResponse loginAPIResponse;
    private UnpaidWarning.Callback callback;

    public static FragmentUnpaid newInstance(String email) {
        FragmentUnpaid fragment = new FragmentUnpaid();

        Bundle args = new Bundle();
        args.putString(KEY_EMAIL, email);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        binding = FragmentUnpaidBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        KarteManager.getInstance().sendViewEvent("dialog_unpaid_member_alert", "（ダイアログ）未払いユーザー警告");

        binding.doneButton.setOnClickListener(v -> {
            HashMap<String, Object> params = new HashMap<>();
            // "hide" stays 0 unless the checkbox is ticked, when it becomes 1, and the same map
            // goes out with the click event.
            params.put("hide", 0);

            if (binding.check.isChecked() && getArguments() != null) {
                params.put("hide", 1);
                String pref_key = "suppress_unpaid:" + getArguments().getString(KEY_EMAIL);
                // Stores an expiry time rather than a flag: now plus 1000*60*60*24*7 = 604,800,000
                // ms, which is seven days and still fits in an int before it is added to the long.
                // commit writes synchronously before the screen closes.
                env.act.solvolor.pref().edit().putLong(pref_key, System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7).commit();
            }

            if (loginAPIResponse != null) {
                TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, loginAPIResponse, "notify_unpaid", "Z-0-10", "", params);
            }
            close();
        });

        binding.link.setOnClickListener(v -> env.act.open_browser("https://faq.solvolor.jp/faq/show/44?site_domain=default"));
    }

    private void close() {
        // The callback, if one was set, is notified first. The full-screen fragment is cleared
        // whether or not a callback was set.
        if (this.callback != null) {
            this.callback.onComplete();
        }
        env.act.getFragmentController().clearFullScreenFragment();
    }

    public void setCallback(UnpaidWarning.Callback callback) {
        this.callback = callback;
    }

    public void setLoginAPIResponse(LoginAPIResponse loginAPIResponse) {
        this.loginAPIResponse = loginAPIResponse;
    }
}
