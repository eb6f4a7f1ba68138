/*
 * Warns about a detected double payment, reusing the unpaid-screen layout with its own title, text
 * and link text. Showing the screen logs detect_double_billing. The link logs a second event and
 * opens a help page in the browser. The done button runs close, which notifies the optional
 * callback and then clears the full-screen fragments through the activity's FragmentController.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.databinding.FragmentUnpaidBinding;

public class FragmentDoubleBilling extends SolvolorFragmentBase {
    private FragmentUnpaidBinding binding;
    private UnpaidWarning.Callback callback;

    public static FragmentDoubleBilling newInstance() {
        Bundle args = new Bundle();
        FragmentDoubleBilling fragment = new FragmentDoubleBilling();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentUnpaidBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host must be ActCustomSchema; any other activity makes this cast throw
        // ClassCastException.
        SolvolorManager solvolor = ((ActCustomSchema) getActivity()).solvolor;
        TreasureDataManager.getInstance().sendClickEvent(
                solvolor,
                "detect_double_billing",
                "Z-2-3",
                "",
                new HashMap<>()
        );

        binding.title.setText(R.string.double_billing_title);
        binding.text.setText(R.string.double_billing_text);
        binding.link.setText(R.string.double_billing_link);
        binding.link.setOnClickListener(v -> {
            TreasureDataManager.getInstance().sendClickEvent(
                    solvolor,
                    "howto_check_billing",
                    "Z-2-3",
                    "",
                    new HashMap<>()
            );
            env.act.open_browser("https://faq.solvolor.jp/faq/show/44?site_domain=default");
        });
        binding.doneButton.setOnClickListener(v -> close());
        // 2重決済時はチェックを表示しない
        binding.check.setVisibility(View.INVISIBLE);
    }

    private void close() {
        if (callback != null) {
            callback.onComplete();
        }
        // Runs after the callback has been notified; the pop it performs is queued on the back
        // stack, not executed immediately.
        env.act.getFragmentController().clearFullScreenFragment();
    }

    /**
     * The callback is a plain field set after newInstance; it is not stored in the arguments
     * Bundle.
     */
    public void setCallback(UnpaidWarning.Callback callback) {
        this.callback = callback;
    }
}
