/*
 * Shows a permission explanation dialog whose layout the caller picks through newInstance, so one
 * fragment serves several layouts. The layout id travels in the arguments bundle and is read back
 * in onCreate. onCreateView inflates that layout, and onViewCreated looks up whichever controls
 * the layout contains and wires only those. Each button reports to the listener set by
 * setBtnListener and then dismisses. The checkbox only records its state in showAgain, which the
 * caller reads through isAskAgain.
 */
package jp.solvolor.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class V6FragmentDialogMicPermissionReason extends DialogFragment {

    private ImageView btnClose;
    private TextView btnSubmit;
    private CheckBox ckbAskAgain;
    private DialogButtonListener dialogButtonListener;
    private int layoutId;
    private boolean showAgain;
    private TextView btnGotoSetting;
    private TextView btnCancel;

    /**
     * Keeping the layout id in the arguments rather than a plain field keeps it available when the
     * framework recreates the fragment.
     */
    public static V6FragmentDialogMicPermissionReason newInstance(int layoutId) {
        V6FragmentDialogMicPermissionReason fragmentDialogPermission = new V6FragmentDialogMicPermissionReason();
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        fragmentDialogPermission.setArguments(args);
        return fragmentDialogPermission;
    }

    public V6FragmentDialogMicPermissionReason() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelling turned off, back presses and outside touches do not close the dialog, so
        // it ends only through one of the wired buttons.
        setCancelable(false);
        layoutId = getArguments().getInt("layoutId");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Passing 0 under the dim-behind mask clears that flag, so the screen behind the dialog is
        // not darkened.
        getDialog().getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
        setupEvent();
    }

    private void setupView(View view) {
        // Each lookup returns null when the chosen layout lacks that id, and setupEvent skips the
        // null views.
        btnClose = view.findViewById(R.id.btn_close_dialog_mic_permission);
        btnSubmit = view.findViewById(R.id.btn_submit_dialog_mic_permission);
        ckbAskAgain = view.findViewById(R.id.ckbAskAgain);
        btnGotoSetting = view.findViewById(R.id.micro_warning_dialog_btn_setting);
        btnCancel = view.findViewById(R.id.micro_warning_dialog_btn_cancel);
    }

    /**
     * Returns false until the checkbox is changed. After that it returns the last checked state,
     * even after the dialog is dismissed.
     */
    public boolean isAskAgain() {
        return showAgain;
    }

    private void setupEvent() {
        if (btnClose != null) {
            btnClose.setOnClickListener(view -> {
                dialogButtonListener.onClickClose();
                dismiss();
            });
        }

        if (btnSubmit != null)
            btnSubmit.setOnClickListener(view -> {
                // The layout id is passed on so that one listener can tell which variant of the
                // dialog was confirmed.
                dialogButtonListener.onClickSubmit(layoutId);
                dismiss();
            });

        if (btnGotoSetting != null) {
            btnGotoSetting.setOnClickListener(view -> {
                dialogButtonListener.onClickGotoSetting();
                dismiss();
            });
        }

        if (btnCancel != null) {
            btnCancel.setOnClickListener(view -> {
                // Cancel reports through onClickClose, the same callback as the close icon, so the
                // listener cannot tell the two apart.
                dialogButtonListener.onClickClose();
                dismiss();
            });
        }

        if (ckbAskAgain != null) {
            ckbAskAgain.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                this.showAgain = isChecked;
            });
        }
    }

    public void setBtnListener(DialogButtonListener listener) {
        dialogButtonListener = listener;
    }

    public interface DialogButtonListener {
        void onClickClose();

        void onClickSubmit(int layoutId);

        void onClickGotoSetting();
    }
}
