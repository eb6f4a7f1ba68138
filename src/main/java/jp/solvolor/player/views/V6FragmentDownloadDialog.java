/*
 * The dialog keeps percent and done in fields, and updateView copies them onto the views, so
 * values reported before the view exists show up once onViewCreated runs. onViewCreated calls
 * onDownloadStart only on a fresh creation, not when the dialog is rebuilt from saved state.
 * Neither the callback nor the progress goes into the saved state, so a rebuilt dialog has no
 * callback and shows 0% until the caller sets them again.
 */
package jp.solvolor.player.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.solvolor.player.R;

/**
 * Progress dialog of the town-info data download. The download starts once the dialog shows;
 * the caller reports its progress and its end, and the callback hears the user's cancel and the
 * tap that closes the finished dialog.
 */
public class V6FragmentDownloadDialog extends DialogFragment {

    /**
     * The dialog calls onDownloadStart from onViewCreated, onDownloadCancel and
     * onDownloadDoneClick from its buttons, and onDownloadDone from downloadDone.
     */
    public interface DownloadCallback {
        void onDownloadStart();

        void onDownloadDoneClick();

        void onDownloadDone();

        void onDownloadCancel();

        void onDownloadError();
    }

    private DownloadCallback downloadCallback;
    private ProgressBar progressBar;
    private TextView tvPercent;
    private TextView tvMessage;
    private Button btnCancel;
    private Button btnDone;
    private int percent;
    private boolean done;

    public static V6FragmentDownloadDialog newInstance() {
        return new V6FragmentDownloadDialog();
    }

    public void setDownloadCallBack(DownloadCallback callback) {
        this.downloadCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the buttons close the dialog.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_download_town_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_download);
        tvPercent = view.findViewById(R.id.tv_download_percent);
        tvMessage = view.findViewById(R.id.tv_download_message);
        btnCancel = view.findViewById(R.id.btn_download_cancel);
        btnDone = view.findViewById(R.id.btn_download_done);
        // Each button closes the dialog before telling the callback. dismissAllowingStateLoss does
        // not throw when the host's state is already saved.
        btnCancel.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (downloadCallback != null)
                downloadCallback.onDownloadCancel();
        });
        btnDone.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (downloadCallback != null)
                downloadCallback.onDownloadDoneClick();
        });
        updateView();
        if (savedInstanceState == null && downloadCallback != null)
            downloadCallback.onDownloadStart();
    }

    /**
     * The value is shown as given: 42 sets the bar to 42 and the text to "42%". The bar clamps to
     * its range, but the text does not.
     */
    public void setDownloadPercent(int percent) {
        this.percent = percent;
        updateView();
    }

    /**
     * Shows the finished state, whose button closes the dialog, and tells the callback.
     */
    public void downloadDone() {
        // Whatever was last reported, percent is forced to 100. Each call tells the callback
        // again.
        done = true;
        percent = 100;
        updateView();
        if (downloadCallback != null)
            downloadCallback.onDownloadDone();
    }

    private void updateView() {
        // A null progressBar means the view is not made yet; the values wait in the fields until
        // onViewCreated calls this.
        if (progressBar == null)
            return;
        progressBar.setProgress(percent);
        tvPercent.setText(percent + "%");
        tvMessage.setText(done ? R.string.download_town_info_done : R.string.download_town_info_progress);
        // The two buttons swap: Cancel shows while running and Done once finished, so only one is
        // ever visible.
        btnCancel.setVisibility(done ? View.GONE : View.VISIBLE);
        btnDone.setVisibility(done ? View.VISIBLE : View.GONE);
    }
}
