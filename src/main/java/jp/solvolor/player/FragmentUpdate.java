/*
 * A full-screen update prompt whose title, message and two button labels come from the arguments
 * set by newInstance. Each button only forwards to the UpdateCallBack set with setUpdateCallBack,
 * the store button to update and the close button to close. Neither button dismisses the screen
 * itself, so the callback owns what happens next.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.solvolor.player.databinding.FragmentUpdateBinding;

public class FragmentUpdate extends SolvolorFragmentBase {

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_MSG = "KEY_MSG";
    private static final String KEY_OK = "KEY_OK";
    private static final String KEY_CANCEL = "KEY_CANCEL";

    private FragmentUpdateBinding binding;

    private UpdateCallBack updateCallBack;

    public static FragmentUpdate newInstance(String title, String msg, String ok, String cancel) {
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MSG, msg);
        args.putString(KEY_OK, ok);
        args.putString(KEY_CANCEL, cancel);

        FragmentUpdate fragment = new FragmentUpdate();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        binding = FragmentUpdateBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments the views keep their layout defaults and no button is wired, so taps
        // do nothing.
        if (arguments == null) return;

        // The empty listener makes the root clickable, so taps on its background are consumed here
        // instead of falling through to views beneath it.
        binding.getRoot().setOnClickListener(v -> {
        });
        binding.title.setText(arguments.getString(KEY_TITLE));
        binding.message.setText(arguments.getString(KEY_MSG));
        binding.storeButton.setText(arguments.getString(KEY_OK));
        binding.storeButton.setOnClickListener(v -> {
            // The field is read at tap time, so setUpdateCallBack works before or after the view
            // is created. A null callback makes the button do nothing.
            if (updateCallBack != null) {
                updateCallBack.update();
            }
        });
        binding.close.setText(arguments.getString(KEY_CANCEL));
        binding.close.setOnClickListener(v -> {
            if (updateCallBack != null) {
                updateCallBack.close();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setUpdateCallBack(UpdateCallBack updateCallBack) {
        this.updateCallBack = updateCallBack;
    }

    /**
     * Implemented by the caller: update is called for the store button and close for the cancel
     * button.
     */
    interface UpdateCallBack {
        void update();

        void close();
    }
}
