/*
 * Runs at launch and on incoming links: it makes sure the host server configuration is loaded,
 * checks whether the terms of use were accepted at their current revision, and then forwards the
 * launching intent. onCreate fetches the host URL with GetHostServerUrlTask, first with true and
 * then with false, before getHostServerUrlTaskOnSuccess handles any link and starts
 * CheckInitTermUpdateDateTask. That task compares the fetched update date with the one stored in
 * the config preferences. A match hands off to ActCustomSchema or to the AppAuth redirect
 * receiver, and a mismatch or repeated failure adds InitTermFragment. The fields env, meta,
 * isFirstBoot and retryCount are shared across these steps.
 */
package jp.solvolor.player;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.karte.android.KarteApp;

import java.io.IOException;
import java.util.List;

import jp.valnerio.model.ContentInfo;
import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibClient.PreferencesUtils;
import jp.solvolor.LibClient.SolvolorPref;
import jp.solvolor.LibUtil.ConfigurationFileSP;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.player.common.SolvolorMeta1;

import net.openid.appauth.RedirectUriReceiverActivity;

import okhttp3.OkHttpClient;

public class InitTermActivity extends AppCompatActivity {

    /**
     * Counts failed terms-date checks over the activity's lifetime; it is never reset, so later
     * checks share the same retry budget.
     */
    private int retryCount = 0;
    private HelperEnv env;
    /**
     * True when no terms update date was stored when the server URL step finished; set in
     * getHostServerUrlTaskOnSuccess and read by showActCustomSchema.
     */
    private boolean isFirstBoot = false;
    private SolvolorMeta1 meta;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link delivered to the running activity is handled at once, without repeating the
        // server URL step.
        Uri data = intent.getData();
        if (data != null) {
            schemeAction(data);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The migration runs before anything below reads the config preferences.
        SolvolorPref.migrateConfigurationFileSPIfNeed(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.act_root);

        env = new HelperEnv(getApplicationContext());
        meta = new SolvolorMeta1(env);

        // An existing service configuration means the host URL is already known, so both fetch
        // attempts are skipped.
        if (App1.serviceConfigManager != null) {
            getHostServerUrlTaskOnSuccess();
        } else {
            /**
             * ホストURLを取得する。
             * 失敗した場合は引数falseで再取得する。
             */
            OkHttpClient httpClient = new OkHttpClient().newBuilder()
                    .followSslRedirects(false)
                    .followRedirects(false)
                    .build();

            // Both attempts share one client with redirects turned off. The first passes true, and
            // only its failure starts the second with false.
            new GetHostServerUrlTask(meta, httpClient, true, new GetHostServerUrlTask.GetHostServerUrlListener() {
                @Override
                public void onSuccess() {

                    // The client id is set with the same flag the successful attempt used: true
                    // here, false in the retry.
                    AuthManager.getInstance().setClientId(true);
                    getHostServerUrlTaskOnSuccess();
                }

                @Override
                public void onError() {
                    new GetHostServerUrlTask(meta, httpClient, false, new GetHostServerUrlTask.GetHostServerUrlListener() {
                        @Override
                        public void onSuccess() {

                            AuthManager.getInstance().setClientId(false);
                            getHostServerUrlTaskOnSuccess();
                        }

                        @Override
                        public void onError() {
                            // When both attempts fail, the terms fragment is shown with a null
                            // date.
                            addFragment(InitTermFragment.newInstance(null));
                        }
                    }).execute();
                }
            }).execute();
        }
    }

    private void getHostServerUrlTaskOnSuccess() {
        if (getIntent() != null) {
            Uri data = getIntent().getData();
            // A link on the onelink host only restarts the terms check, which runs below anyway.
            if (data != null && !"solvolor.onelink.me".equals(data.getHost())) {
                schemeAction(data);
            }
        }

        try {
            // No stored terms date marks a first boot; an IOException leaves the flag false.
            isFirstBoot = SolvolorPref.getConfig(this).getString("KEY_TERM_UPDATE_DATE", null) == null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (SolvolorMeta1.DEVELOPER_MODE) {
            // In developer mode the check waits for the storage permission; if a request is made,
            // onRequestPermissionsResult starts the check once the user answers.
            if (checkAppPermission()) {
                runCheckInitTermUpdateDateTask();
            }
        } else {
            runCheckInitTermUpdateDateTask();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded only to InitTermFragment; with any other content nothing happens,
        // because the default handling is never called.
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContainerId());

        if (fragment instanceof InitTermFragment) {
            ((InitTermFragment) fragment).onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The check goes ahead whatever the grant result, so a refused permission does not stop
        // startup.
        runCheckInitTermUpdateDateTask();
    }

    private void runCheckInitTermUpdateDateTask() {
        new CheckInitTermUpdateDateTask(getHtmlUrl(),
                new CheckInitTermUpdateDateTask.RequestInitTermUrlListener() {

                    @Override
                    public void onRequestFinished(String updateDate) {
                        String originUpdateDate = null;
                        try {
                            ConfigurationFileSP pref = SolvolorPref.getConfig(InitTermActivity.this);
                            originUpdateDate = pref.getString("KEY_TERM_UPDATE_DATE", null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A null date never matches, so it also leads to the terms fragment.
                        if (updateDate != null && updateDate.equals(originUpdateDate)) {
                            // An OIDC login callback goes to the AppAuth redirect receiver, except
                            // up to KitKat, where it goes to ActCustomSchema like any other
                            // launch.
                            if (getIntent().getData() != null && getIntent().getData().getEncodedPath().contains("/oidc_login")) {
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                                    showActCustomSchema();
                                } else {
                                    showAppAuthActivity();
                                }
                            } else {
                                showActCustomSchema();
                            }
                        } else {
                            addFragment(InitTermFragment.newInstance(updateDate));
                        }
                    }

                    @Override
                    public void onError() {
                        // With retryCount starting at 0, the check runs at most four times (the
                        // first call plus three retries) before the terms fragment is shown with a
                        // null date.
                        if (retryCount < 3) {
                            retryCount ++;
                            runCheckInitTermUpdateDateTask();
                        } else {
                            addFragment(InitTermFragment.newInstance(null));
                        }
                    }
                }).execute();
    }


    public void showActCustomSchema() {
        Application app = getApplication();
        if (app instanceof App1) {
            ((App1)app).setupDmpSdk();
        }
        Intent intent = new Intent(this, ActCustomSchema.class);
        int beacon = 0;
        Uri uri = null;

        // On a first boot the launching intent's data and extras are dropped, so ActCustomSchema
        // opens without them.
        if (!isFirstBoot) {
            Intent executeIntent = getIntent();
            intent.setFlags(executeIntent.getFlags());
            intent.setAction(executeIntent.getAction());
            intent.setClipData(executeIntent.getClipData());
            Bundle bundle = executeIntent.getExtras();
            uri = executeIntent.getData();

            if (uri != null) {
                /**
                 * uriがある場合はuriを優先的にセットする。
                 */
                intent.setData(uri);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            } else if (bundle != null) {
                // When there is no data, a link_url extra becomes the intent data; failing that, a
                // BB_Content extra sets beacon so the forward below still happens.
                intent.putExtras(bundle);
                String linkUri = bundle.getString("link_url");
                ContentInfo contentInfo= (ContentInfo) bundle.get("BB_Content");

                if (linkUri != null) {
                    uri = Uri.parse(linkUri);
                    intent.setData(uri);
                } else if (contentInfo != null) {
                    beacon = 1;
                }
            }
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Only the top task is asked for; an empty list ends this activity without forwarding.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
        if (taskInfos.isEmpty()) {
            finish();
            return;
        }
        String currentClassName = taskInfos.get(0).baseActivity.getClassName();

        // With nothing to deliver and ActCustomSchema already the base of the top task, this
        // activity just finishes, so the existing screen returns instead of a second copy
        // starting.
        if (beacon == 0 && uri == null && currentClassName.equals(ActCustomSchema.class.getName())) {
            finish();
        } else {
            startActivity(intent);
            finish();
        }
    }

    public void showAppAuthActivity() {
        // The launching intent's data, flags, action, clip data and extras are all copied to
        // AppAuth's redirect receiver.
        Intent intent = new Intent(this, RedirectUriReceiverActivity.class);
        Intent bundle = getIntent();

        intent.setData(bundle.getData());
        intent.setFlags(bundle.getFlags());
        intent.setAction(bundle.getAction());
        intent.setClipData(bundle.getClipData());

        if (bundle.getExtras() != null) {
            intent.putExtras(bundle.getExtras());
        }

        startActivity(intent);
        finish();
    }

    public void addFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the background task callbacks add the fragment even after
        // the state has been saved, at the cost of the transaction not being restored.
        getSupportFragmentManager()
                .beginTransaction()
                .add(getContainerId(), fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    public void schemeAction(Uri schemeUri) {
        // The host is compared ignoring case and the scheme exactly; an empty path ends handling.
        if ("solvolor.jp".equalsIgnoreCase(schemeUri.getHost()) && "solvolor".equals(schemeUri.getScheme())) {
            String path = schemeUri.getPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            if (path.equals("/treasuredata")) {
                setTDEventEnable(schemeUri);
            } else if (path.equals("/karte")) {
                setKarteEventEnable(schemeUri);
            }
        } else if ("solvolor.onelink.me".equals(schemeUri.getHost())) {
            // Each such link starts another check with its own callbacks, which can add another
            // terms fragment or hand off again.
            runCheckInitTermUpdateDateTask();
        } else if (SolvolorMeta1.DEVELOPER_MODE && "debug".equals(schemeUri.getHost()) && "/settings".equals(schemeUri.getPath())) {
            // The debug settings link is honoured only in developer mode; each domain parameter
            // present is saved, and absent ones keep their stored value.
            if (schemeUri.getQueryParameter("solvolor_domain") != null) {
                PreferencesUtils.putString(this, "KEY_DEBUG_SELECT_DOMAIN", schemeUri.getQueryParameter("solvolor_domain"));
            }
            if (schemeUri.getQueryParameter("api_solvolor_domain") != null) {
                PreferencesUtils.putString(this, "KEY_DEBUG_SELECT_API_DOMAIN", schemeUri.getQueryParameter("api_solvolor_domain"));
            }
            if (schemeUri.getQueryParameter("account_solvolor_domain") != null) {
                PreferencesUtils.putString(this, "KEY_DEBUG_SELECT_ACCOUNT_DOMAIN", schemeUri.getQueryParameter("account_solvolor_domain"));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_debug_scheme_change_host_message);
            // The dialog cannot be cancelled and has no button.
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * env and meta are built on demand if still null, so the URL can be read before onCreate has
     * set them.
     */
    public String getHtmlUrl() {
        if (env == null) {
            env = new HelperEnv(getApplicationContext());
        }

        if (meta == null) {
            meta = new SolvolorMeta1(env);
        }

        return meta.getURL(154);
    }
    private void setTDEventEnable(Uri uri) {
        String send_status = uri.getQueryParameter("send_status");
        if (send_status == null) {
            return;
        }
        String message = "";
        // Any other send_status value changes nothing but still shows a dialog, with an empty
        // message.
        if(send_status.equals("enable")) {
            // Enabling stores true under the td_event_disable key, and disabling stores false.
            setDMPEnable("td_event_disable", true);
            message = "Arm Treasure Data CDPへのデータ転送を有効にしました。";
        } else if(send_status.equals("disable")) {
            setDMPEnable("td_event_disable", false);
            message = "Arm Treasure Data CDPへのデータ転送を無効にしました。";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    private void setKarteEventEnable(Uri uri) {
        String send_status = uri.getQueryParameter("send_status");
        if (send_status == null) {
            return;
        }
        // As with the other setting, an unknown send_status leaves the opt-in state alone and
        // shows an empty message.
        String message = "";
        if(send_status.equals("enable")) {
            KarteApp.optIn();
            message = "KARTE for Appへのデータ転送を有効にしました。";
        } else if(send_status.equals("disable")) {
            KarteApp.optOut();
            message = "KARTE for Appへのデータ転送を無効にしました。";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    private void setDMPEnable(String key, boolean enable) {
        try {
            // The flag goes into the solvolor_pref file. Failing to open it is logged and otherwise
            // ignored.
            ConfigurationFileSP mPref = ConfigurationFileSP.getInstance(getFileStreamPath("solvolor_pref.jp.solvolor.player").getPath(), false);
            mPref.edit().putBoolean(key, enable).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean checkAppPermission() {
        // Below API 23, or with the permission already held, this returns true at once; otherwise
        // it asks with request code 1 and returns false, and onRequestPermissionsResult continues
        // the flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            return false;
        }
        return true;
    }

    /**
     * Holds every fragment added by addFragment and is where onBackPressed looks; subclasses can
     * override it.
     */
    protected int getContainerId() {
        return R.id.fragment_container;
    }

}
