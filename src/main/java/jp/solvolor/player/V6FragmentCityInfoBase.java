/*
 * Runs the shared flow behind a town-information on/off switch, which, when turned on, leads
 * through an explanation dialog, the RECORD_AUDIO runtime permission and a one-time data download
 * before the feature is recorded as enabled. State lives in two preference flags:
 * "key_receive_town_info" (feature on) and "key_download_town_info_data" (data downloaded). The
 * switch shows checked only when both are true. The download runs through SoundUDManager sync with
 * this fragment as listener, so progress, success and failure come back through onSyncProgress,
 * onSuccess and onFailed. Subclasses react through onReceiveInfoSwitchChange and name themselves
 * for analytics through getScreenId.
 */
package jp.solvolor.player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.player.view.BlurHelper;
import jp.solvolor.player.views.V6FragmentDownloadDialog;
import jp.solvolor.soundud.SoundUDManager;

public abstract class V6FragmentCityInfoBase extends SolvolorFragmentBase implements ActCustomSchema.PermissionListener, SoundUDManager.SyncListener {

    /**
     * The dialog type values are layout resource ids. showPermissionDialog hands them to the
     * dialog, and onClickSubmit compares the returned id with the request layout, so only the
     * request variant goes on to permission handling.
     */
    protected static final int TYPE_IGNORE_PERMISSION = R.layout.dialog_city_info_ignor_permission;

    protected static final int TYPE_REQUEST_PERMISSION = R.layout.dialog_city_info_request_permission;

    /**
     * Request code for ActivityCompat.requestPermissions; the outcome comes back through the
     * PermissionListener methods onGranted and onIgnore.
     */
    protected static final int REQUEST_MIC_PERMISSION = 8899;

    /**
     * Rebound by setupView on every onStart.
     */
    protected Switch btnSwitch;

    /**
     * Assigned in onViewCreated through initVariable; every preference read or write in this class
     * depends on that having run first.
     */
    protected ConfigurationFileSP mPrefs;

    private final String DOWNLOAD_DIALOG_TAG = "DOWNLOAD_DIALOG_TAG";

    /**
     * The dialog most recently created by showDownloadDialog; the sync callbacks update or dismiss
     * it.
     */
    private V6FragmentDownloadDialog fragmentDownloadDialog;

    private BlurHelper downloadDialogBlurHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Must run here, before onStart, because onStart reads mPrefs.
        initVariable();
    }

    /**
     * Blurs the fragment container behind the reason dialog, and each button path ends the blur.
     * Submit continues only for the request-permission variant. Close unchecks the switch. The
     * settings button opens this app's system details page.
     */
    protected void showPermissionDialog(int type) {
        BlurHelper blurHelper = new BlurHelper(env.act, (ViewGroup) env.act.findViewById(R.id.fragment_container));
        V6FragmentDialogMicPermissionReason warningDialog = V6FragmentDialogMicPermissionReason.newInstance(type);

        final FragmentManager fragmentManager = getFragmentManager();

        warningDialog.setBtnListener(new V6FragmentDialogMicPermissionReason.DialogButtonListener() {
            @Override
            public void onClickSubmit(int dialogId) {
                blurHelper.endBlur();
                if (dialogId == R.layout.dialog_city_info_request_permission) {
                    handleWarningDialog(warningDialog);
                }
            }

            @Override
            public void onClickClose() {
                handleCloseDialog();
                blurHelper.endBlur();
            }

            @Override
            public void onClickGotoSetting() {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "jp.solvolor.player", null);
                intent.setData(uri);
                startActivity(intent);
                blurHelper.endBlur();
            }
        });
        // Shown under an empty tag, unlike the download dialog, which onSuccess looks up by
        // DOWNLOAD_DIALOG_TAG.
        warningDialog.show(fragmentManager, "");
        blurHelper.startBlur();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The change listener is attached before setChecked below, so a state change there calls
        // handleGetTownInfoSwitch. When it turns the switch on, that call returns at once because
        // key_receive_town_info is already true.
        setupView(getView());
        boolean isReceiveInfor = mPrefs.getBoolean("key_receive_town_info", false);
        boolean isDownloadData = mPrefs.getBoolean("key_download_town_info_data", false);
        // Example: receive true but download false gives an unchecked switch.
        btnSwitch.setChecked(isReceiveInfor && isDownloadData);
    }

    @Override
    public void onSuccess() {

        FragmentActivity act = getActivity();
        if (act == null)
            return;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null)
            return;

        Fragment fragmentByTag = getActivity().getSupportFragmentManager().findFragmentByTag(DOWNLOAD_DIALOG_TAG);
        if (fragmentByTag != null) {
            fragmentDownloadDialog.downloadDone();
            btnSwitch.setChecked(true);
            downloadDone();
        }
    }

    @Override
    public void onFailed(SoundUDManager.SyncError error) {
        btnSwitch.setChecked(false);
        if (fragmentDownloadDialog != null) {
            fragmentDownloadDialog.dismiss();
        }
        if (downloadDialogBlurHelper != null) {
            downloadDialogBlurHelper.endBlur();
        }
        showErrorDialog();
    }

    @Override
    public void onSyncProgress(int total, int finished) {
        Activity act = getActivity();
        if (act == null)
            return;
        act.runOnUiThread(() -> {
            fragmentDownloadDialog.setDownloadPercent(total > 0 ? finished * 100 / total : 0);
        });
    }

    private void setupView(View view) {
        btnSwitch = view.findViewById(R.id.switch_city_information);

        btnSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            handleGetTownInfoSwitch(isChecked);
        });
    }

    /**
     * Subclasses may override this to do more when the reason dialog is closed without going on.
     */
    protected void handleCloseDialog() {
        btnSwitch.setChecked(false);
    }

    /**
     * Stores the dialog's ask-again choice. When the stored value is true, later switch-on
     * attempts skip the explanation dialog and go straight to the permission check.
     */
    protected void handleWarningDialog(V6FragmentDialogMicPermissionReason warningDialog) {
        putBoolean("key_show_dialog_enable_receive_town_info", warningDialog.isAskAgain());
        if (isMicPermissionGranted()) {
            hasMicPermission();
        } else {
            requestPermission();
        }
    }

    /**
     * Asks the package manager about the fixed package name and needs a non-null activity.
     */
    protected Boolean isMicPermissionGranted() {
        final int readPermission = getActivity().getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, "jp.solvolor.player");
        return readPermission == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MIC_PERMISSION);
    }

    @Override
    public void onGranted() {
        hasMicPermission();
    }

    /**
     * Called when the user refuses the permission. It shows the ignore-type dialog, which offers
     * the settings page, and logs two analytics view events.
     */
    @Override
    public void onIgnore() {
        showPermissionDialog(TYPE_IGNORE_PERMISSION);
        KarteManager.getInstance().sendViewEvent("dialog_check_mic_to_use_town_info", "（ダイアログ）「街の情報」利用のためのマイク設定注意喚起");
        KarteManager.getInstance().sendViewEvent("dialog_access_to_mic", "（ダイアログ）マイクへのアクセス許認可");
    }

    private void initVariable() {
        mPrefs = env.getSolvolor().pref();
    }

    protected V6FragmentDownloadDialog showDownloadDialog() {
        return showDownloadDialog(null);
    }

    /**
     * Creates the dialog under DOWNLOAD_DIALOG_TAG and wraps the optional callback. Each event
     * forwards to the caller's callback and then applies the base behaviour, except
     * onDownloadDone, which runs downloadDone first. Start launches the sync, and cancel and error
     * both uncheck the switch and request SoundUD disable.
     */
    protected V6FragmentDownloadDialog showDownloadDialog(V6FragmentDownloadDialog.DownloadCallback callback) {
        downloadDialogBlurHelper = new BlurHelper(env.act, (ViewGroup) env.act.findViewById(R.id.fragment_container));
        fragmentDownloadDialog = V6FragmentDownloadDialog.newInstance();
        fragmentDownloadDialog.setDownloadCallBack(new V6FragmentDownloadDialog.DownloadCallback() {
            @Override
            public void onDownloadStart() {
                if (callback != null)
                    callback.onDownloadStart();
                // This fragment is the sync listener, so results arrive in onSyncProgress,
                // onSuccess and onFailed.
                env.act.soundudManager.sync(V6FragmentCityInfoBase.this);
            }

            @Override
            public void onDownloadDoneClick() {
                if (callback != null)
                    callback.onDownloadDoneClick();
                fragmentDownloadDialog.dismissAllowingStateLoss();
                downloadDialogBlurHelper.endBlur();
            }

            @Override
            public void onDownloadDone() {
                downloadDone();
                if (callback != null)
                    callback.onDownloadDone();
            }

            @Override
            public void onDownloadCancel() {
                if (callback != null)
                    callback.onDownloadCancel();
                // Unchecking fires the switch listener's off branch, which records the feature as
                // off and notifies the subclass when the state actually changed.
                btnSwitch.setChecked(false);
                env.act.soundudManager.requestDisable();
                downloadDialogBlurHelper.endBlur();
            }

            @Override
            public void onDownloadError() {
                if (callback != null)
                    callback.onDownloadError();
                btnSwitch.setChecked(false);
                env.act.soundudManager.requestDisable();
                downloadDialogBlurHelper.endBlur();
                showErrorDialog();
            }
        });
        fragmentDownloadDialog.show(getActivity().getSupportFragmentManager(), DOWNLOAD_DIALOG_TAG);
        downloadDialogBlurHelper.startBlur();
        return fragmentDownloadDialog;
    }

    /**
     * Generic error alert with a single OK button and no action, shown through env.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("エラー");
        builder.setMessage("エラーが発生しました。時間をおいて再度お試しください。");
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        env.show_dialog(dialog);
    }

    /**
     * Decides what turning the switch on needs. If the feature is already on, nothing happens. If
     * the ask-again flag is false (the default), the explanation dialog comes first. Otherwise a
     * missing permission triggers a request, missing data opens the download dialog, and with both
     * present the feature is enabled at once. Turning it off always records false and notifies the
     * subclass.
     */
    protected void handleGetTownInfoSwitch(boolean isChecked) {
        if (isChecked) {
            if (mPrefs.getBoolean("key_receive_town_info", false))
                return;
            if (!mPrefs.getBoolean("key_show_dialog_enable_receive_town_info", false)) {
                showPermissionDialog(TYPE_REQUEST_PERMISSION);
                KarteManager.getInstance().sendViewEvent("dialog_town_info", "（ダイアログ）「街の情報」サービス詳細");
            } else {
                if (!isMicPermissionGranted()) {
                    requestPermission();
                } else if (!mPrefs.getBoolean("key_download_town_info_data", false)) {
                    showDownloadDialog();
                } else {
                    sendTreasureData(true);
                    onReceiveInfoSwitchChange(true);
                    putBoolean("key_receive_town_info", true);
                }
            }
        } else {
            // Must come before putBoolean, because sendTreasureData compares against the stored
            // flag.
            sendTreasureData(false);
            putBoolean("key_receive_town_info", false);
            onReceiveInfoSwitchChange(false);
        }
    }

    private void sendTreasureData(boolean isEnable) {
        // Sends only on a real change. Example: stored true with isEnable true sends nothing.
        // Callers must therefore call this before writing key_receive_town_info.
        if (getBoolean("key_receive_town_info") == isEnable) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("is_enable", isEnable ? "1" : "0");
        // The subclass screen id is passed for both screen arguments, with is_enable set to "1" or
        // "0".
        TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "soundud_toggl", getScreenId(), getScreenId(), params);
    }

    abstract void onReceiveInfoSwitchChange(boolean isEnable);

    /**
     * Continues after permission is granted. It downloads data if that has not happened yet,
     * otherwise it enables the feature directly. Because the wrapper in showDownloadDialog also
     * calls downloadDone, it runs twice on success; the second call sends no analytics since the
     * flag is already true.
     */
    private void hasMicPermission() {
        if (!getBoolean("key_download_town_info_data")) {
            showDownloadDialog(new V6FragmentDownloadDialog.DownloadCallback() {
                @Override
                public void onDownloadStart() {

                }

                @Override
                public void onDownloadDone() {
                    downloadDone();
                }

                @Override
                public void onDownloadCancel() {

                }

                @Override
                public void onDownloadDoneClick() {

                }

                @Override
                public void onDownloadError() {

                }
            });
        } else {
            sendTreasureData(true);
            putBoolean("key_receive_town_info", true);
            onReceiveInfoSwitchChange(true);
        }
    }

    /**
     * Records both flags and notifies the subclass, with analytics sent before the flag write for
     * the change check.
     */
    protected void downloadDone() {
        sendTreasureData(true);
        putBoolean("key_receive_town_info", true);
        putBoolean("key_download_town_info_data", true);
        onReceiveInfoSwitchChange(true);
    }

    /**
     * commit writes synchronously, so a following getBoolean sees the new value.
     */
    protected void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    /**
     * Missing keys read as false, which is the "not yet" state for every flag used here.
     */
    protected boolean getBoolean(String key) {
        return mPrefs.getBoolean(key, false);
    }

    /**
     * Builds the service page address from a metadata URL plus a fixed path; the menu's link opens
     * it.
     */
    protected String getSOUNDUD_URL() {
        return env.getSolvolor().getMeta().getURL(51) + "/rg/soundud/";
    }

    protected abstract String getScreenId();
}
