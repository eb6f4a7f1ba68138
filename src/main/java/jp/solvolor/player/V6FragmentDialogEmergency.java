/*
 * Shows a dialog with a title, body text and a close control on a transparent window background.
 * Before the view is created, the caller sets the texts with setTextDialog and the dismiss
 * callback with setBtnClickListener. onCreateView inflates the layout. onViewCreated then copies
 * the stored texts into the views and wires the close control, which notifies the listener and
 * then dismisses the dialog.
 */
package jp.solvolor.player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class V6FragmentDialogEmergency extends DialogFragment {
    V6FragmentDialogEmergency mInstance;
    TextView mTitle;
    TextView mContent;
    TextView btnClose;
    String txtTitle;
    String txtContent;

    DialogOnClickListener mListener;

    /**
     * Creates the instance held in mInstance on the first call on this object and returns it on
     * later calls. The returned dialog is a separate fragment from the one getInstance is called
     * on.
     */
    public V6FragmentDialogEmergency getInstance() {
        if (mInstance == null)
            mInstance = new V6FragmentDialogEmergency();
        return mInstance;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
        setupEvent();
    }

    public V6FragmentDialogEmergency() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background means only the inflated layout is drawn, not the default
        // dialog frame behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_city_infor_emergency, container, false);
    }

    private void setupView(View view) {
        mTitle = view.findViewById(R.id.emergency_title);
        mContent = view.findViewById(R.id.emergency_content);
        btnClose = view.findViewById(R.id.emergency_btn_close);

        // The views are filled only here, so texts passed to setTextDialog after the view exists
        // do not appear.
        mTitle.setText(txtTitle);
        mContent.setText(txtContent);

    }

    private void setupEvent() {
        if (btnClose != null) {
            btnClose.setOnClickListener(view -> {
                // The listener is notified before dismiss runs, so it still sees the dialog
                // attached.
                mListener.onDismiss();
                dismiss();
            });
        }
    }

    public void setTextDialog(String title, String content) {
        txtTitle = title;
        txtContent = content;
    }
    public interface DialogOnClickListener {
        void onDismiss();
    }

    public void setBtnClickListener(DialogOnClickListener listener){
        mListener=listener;
    }


}
