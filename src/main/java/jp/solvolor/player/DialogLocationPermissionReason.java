/*
 * Inflates the explanation layout through view binding and wires its one button. The caller
 * creates the dialog with newInstance, sets the listener, then shows it. The listener lives only
 * in a field, not in the arguments, so a dialog rebuilt by the system has none, and its button
 * then only closes it.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import jp.solvolor.player.databinding.DialogReasonForLocationPermissionBinding;

/**
 * Dialog explaining location use, shown once where the system asks for no runtime permission.
 * Its button closes it and runs the click listener.
 */
public class DialogLocationPermissionReason extends DialogFragment {

    private DialogReasonForLocationPermissionBinding binding;
    private View.OnClickListener clickListener;

    public static DialogLocationPermissionReason newInstance() {
        return new DialogLocationPermissionReason();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogReasonForLocationPermissionBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is dismissed before the listener runs. The listener gets the button's view,
        // so it can use its context.
        binding.permissionButton.setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }
}
