/*
 * Shows a dialog telling the user a program needs registration or login, and sends analytics
 * events for showing the dialog, tapping a link, cancelling and logging in. Before the view
 * exists, the caller fills the event context with setTDParams and registers listeners; newInstance
 * carries the page id and login state. onViewCreated builds the HTML message, hides the login
 * control for logged-in users, sends the view events and attaches the link callback. Button clicks
 * reach onViewClick through ButterKnife, which logs the choice, notifies the listeners and
 * dismisses. The host activity must be an ActCustomSchema, because its solvolor manager is read
 * through a cast.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Date;
import java.util.HashMap;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.player.expansion.ExLinkMovementMethod;

public class V6FragmentDialogRequestRegister extends DialogFragment {
    private static final String KEY_TO_PAGE_ID = "KEY_TO_PAGE_ID";
    private static final String KEY_IS_LOGIN = "KEY_IS_LOGIN";
    TextView textView_dialogContent;
    /**
     * Extra context sent with the click events. setTDParams replaces this map as a whole, so it
     * stays empty if setTDParams is never called.
     */
    HashMap<String, Object> tdParams = new HashMap<>();
    private OnLoginListener listener;
    private OnCloseListener closeListener;
    private SolvolorProgram.Item program;
    private String areaId;
    private String stationId;

    public V6FragmentDialogRequestRegister() {
    }

    public static V6FragmentDialogRequestRegister newInstance(String pageId, boolean isLogin) {
        Bundle args = new Bundle();
        args.putString(KEY_TO_PAGE_ID, pageId);
        args.putBoolean(KEY_IS_LOGIN, isLogin);
        V6FragmentDialogRequestRegister fragment = new V6FragmentDialogRequestRegister();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlg_login_require, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the close icon and the login container to onViewClick.
        ButterKnife.bind(this, view);
        textView_dialogContent = view.findViewById(R.id.tv_dialog_content);
        SolvolorManager solvolor = ((ActCustomSchema) getActivity()).solvolor;

        textView_dialogContent.setText(Html.fromHtml(
                getString(R.string.require_register_dialog_content,
                        solvolor.getMeta().getURL(50))));

        // For a logged-in user the login control is made INVISIBLE, which keeps its space, and the
        // message set just above is replaced by the logged-in wording.
        if (getArguments().getBoolean(KEY_IS_LOGIN)) {
            view.findViewById(R.id.login_container).setVisibility(View.INVISIBLE);
            textView_dialogContent.setText(Html.fromHtml(
                    getString(R.string.require_register_logined_dialog_content, solvolor.getMeta().getURL(50))));
        }

        String pageId = getArguments().getString(KEY_TO_PAGE_ID);
        // This call sends a copy of tdParams, whereas the link callback below passes the field
        // itself.
        TreasureDataManager.getInstance().sendClickEvent(((ActCustomSchema) getActivity()).solvolor, "out_of_area_message", pageId, "", new HashMap<String, Object>(tdParams));

        // Without a program, the title is empty and both dates are null. The start date fills two
        // of the date parameters of the custom event.
        String title = program != null ? program.title : "";
        Date start = program != null ? new Date(program.time_start) : null;
        Date end = program != null ? new Date(program.time_end) : null;

        KarteManager.getInstance().sendCustomEvent("out_of_area_message", title, stationId, start, start, end, "timefree", areaId);
        KarteManager.getInstance().sendViewEvent("dialog_tap_areafree_program", title);

        // The movement method receives a callback that sends the web-link events, using the page
        // id, title and dates captured above.
        textView_dialogContent.setMovementMethod(ExLinkMovementMethod.newInstance(() -> {
            TreasureDataManager.getInstance().sendClickEvent(
                    ((ActCustomSchema) getActivity()).solvolor,
                    "out_of_area_message_web",
                    pageId,
                    "",
                    tdParams);
            KarteManager.getInstance()
                    .sendCustomEvent("out_of_area_message_web", title, stationId, start, start, end, "timefree", areaId);
        }));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing the dim flag and setting dimAmount to zero below both leave the screen behind
        // the dialog undimmed.
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.copyFrom(dialog.getWindow().getAttributes());
        windowParams.dimAmount = 0f;
        window.setAttributes(windowParams);
        return dialog;
    }

    @OnClick({R.id.imv_close, R.id.login_container})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.imv_close:
                ActCustomSchema mainActivity = (ActCustomSchema) getActivity();
                if (mainActivity != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    String pageId = getArguments().getString(KEY_TO_PAGE_ID);
                    TreasureDataManager.getInstance().sendClickEvent(mainActivity.solvolor, "login_cancel", pageId, pageId, params);
                    String title = "";
                    // Without a program, the cancel event gets an empty title and type and dates
                    // at epoch zero, unlike the view event, which passes null dates.
                    long start = 0;
                    long end = 0;
                    String type = "";
                    if (program != null) {
                        title = program.title;
                        start = program.time_start;
                        end = program.time_end;
                        type = "timefree";
                    }
                    KarteManager.getInstance()
                            .sendCustomEvent("login_cancel", title, stationId, new Date(start), new Date(start), new Date(end), type, areaId);
                }
                break;

            case R.id.login_container:
                if (listener != null) {
                    listener.onLogin();
                }
                KarteManager.getInstance().sendCustomEvent("login");
                break;
        }

        // dialogClose fires here for each button and fires again from onDestroyView when dismissal
        // destroys the view, so one close can reach the listener twice.
        if (closeListener != null) {
            closeListener.dialogClose();
        }

        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (closeListener != null) {
            closeListener.dialogClose();
        }
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.listener = listener;
    }

    public void setOnCloseDialog(OnCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * These overloads take stationId from the program, or an empty string when the program is
     * null, and use SearchType.OTHER unless a start type is given.
     */
    public void setTDParams(String areaId, SolvolorProgram.Item program) {
        String stationId = program == null ? "" : program.station_id;
        setTDParams(areaId, stationId, program, V6FragmentLookUpResult.SearchType.OTHER);
    }

    public void setTDParams(String areaId, SolvolorProgram.Item program, V6FragmentLookUpResult.SearchType startType) {
        String stationId = program == null ? "" : program.station_id;
        setTDParams(areaId, stationId, program, startType);
    }

    public void setTDParams(String areaId, String stationId) {
        setTDParams(areaId, stationId, null, V6FragmentLookUpResult.SearchType.OTHER);
    }

    /**
     * Rebuilds tdParams from scratch and stores the area, station and program for the custom
     * events. It must be called before the view is created for these values to reach the events
     * sent on display.
     */
    private void setTDParams(String areaId, String stationId, SolvolorProgram.Item program, V6FragmentLookUpResult.SearchType startType) {

        tdParams = new HashMap<>();
        tdParams.put("program_title", program == null ? "" : program.title);

        tdParams.put("station_id", stationId);
        // program_date comes from the start time passed through two conversions. The start and end
        // times use convertTimeToString directly.
        tdParams.put("program_date", program == null ? "" : TreasureDataManager.convertTimeStringToDateString(TreasureDataManager.convertTimeToString2(new Date(program.time_start))));
        tdParams.put("program_start_time", program == null ? "" : TreasureDataManager.convertTimeToString(new Date(program.time_start)));
        tdParams.put("program_end_time", program == null ? "" : TreasureDataManager.convertTimeToString(new Date(program.time_end)));

        tdParams.put("starting_point", startType.code);
        tdParams.put("current_area_id", areaId);
        this.areaId = areaId;
        this.stationId = stationId;
        this.program = program;
    }

    public interface OnLoginListener {
        void onLogin();
    }

    public interface OnCloseListener {
        void dialogClose();
    }


}
