/*
 * Shows the account screen: plan and payment labels, alert banners, linked sign-in providers, and
 * buttons to edit the profile, e-mail, password, plan and payment, to leave, and to log out.
 * onViewCreated wires the toolbar, the width caps and the click listeners, then updateView works
 * out which of these views are visible from the shared login state. The profile, e-mail, password,
 * plan and unlink flows show the shared refreshProgress dialog, ask AuthManager to refetch user
 * info, and finish in a paired FetchUserInfoCallback/AuthCallback field that opens the next
 * screen, or replaces the stored account and shows a dialog when the areafree flag has changed.
 * Presenter results come back through the SessionContract callbacks for logout, lodging and
 * unlink, and onResume/onPause add and release the listener that keeps the unread badge current.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import jp.solvolor.LibBase.AuthManager;
import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.LibBase.SolvolorServiceConfig;
import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.databinding.FragmentMemberInfoBinding;
import jp.solvolor.player.model.event.FetchUserInfoFailedErrorEvent;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.ConvertUtils;
import jp.solvolor.player.util.StringUtils;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.presenter.SessionMemberInfoPresenter;
import jp.solvolor.singleton.StationsByArea;

import net.openid.appauth.AuthorizationException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Runs inside a parent fragment that plan selection needs to be a BaseFragment, and implements the
 * presenter's callback interface so that logout, lodging and unlink results arrive as method calls
 * on this class.
 */
public class FragmentMemberInfo extends SolvolorContentFragmentBase
        implements SessionContract.MemberInfoSessionCallback {

    private static final String TAG = "FragmentMemberInfo";
    /**
     * One progress dialog shared by every refetch and unlink flow: a click shows it and the
     * matching callback dismisses it, so a new flow that shows it must also dismiss it on each
     * success and error path.
     */
    private ProgressDialog refreshProgress;
    @Inject
    public SessionMemberInfoPresenter presenter;
    /**
     * Provider name such as "line", stored by onUnLinkSNSSuccess before the async refetch starts
     * and read later by the SNSUnLink callbacks to reset the right button.
     */
    private String unLinkProvider;
    private FragmentMemberInfoBinding binding;
    /**
     * Parent fragment if it is a BaseFragment, else null; plan selection is pushed through it
     * rather than through the activity.
     */
    private BaseFragment baseFragment;
    /**
     * Holds the unread-badge subscription; it is created once per view, filled in onResume and
     * emptied in onPause.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Created only when the user confirms logout, so onLogoutSuccess and onLogoutError rely on the
     * confirm path having run first.
     */
    private ProgressDialog logoutProgress;
    /**
     * Overwritten with the response's sub hash at the end of every successful user-info fetch.
     */
    private String userId = "";

    /**
     * Sets an empty argument bundle so getArguments() returns non-null even though no arguments
     * are passed.
     */
    public static FragmentMemberInfo newInstance() {
        Bundle args = new Bundle();
        FragmentMemberInfo fragment = new FragmentMemberInfo();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentMemberInfoBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Injection runs before anything else so the presenter exists before onResume and the
        // click handlers use it.
        AndroidSupportInjection.inject(this);
        super.onViewCreated(view, savedInstanceState);
        // The view event fires each time the view is rebuilt, including on return from the back
        // stack.
        KarteManager.getInstance().sendViewEvent("member_info", "会員情報");
        try {
            // getParentFragment returns null when the fragment is not nested, and casting null
            // just yields null; a parent of another type throws ClassCastException, which is
            // mapped to null here.
            this.baseFragment = (BaseFragment) getParentFragment();
        } catch (NullPointerException | ClassCastException e) {
            this.baseFragment = null;
        }
        // A new container per view, so subscriptions from an earlier view are not reused.
        compositeDisposable = new CompositeDisposable();

        // The toolbar back button goes through the activity's back handling rather than popping
        // this fragment directly.
        binding.toolbar.btnHeaderBack.setOnClickListener(clickedView -> env.act.onBackPressed());
        binding.toolbar.tvHeaderTitle.setText("ユーザー情報");
        // The bell sends a click event with this screen's ID and then pushes the information list
        // on the activity.
        binding.toolbar.badgeView.setOnClickListener(clickedView -> {
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "bell_notice", getCurrentTDScreenId(), "G-7-0", new HashMap<String, Object>());
            env.act.addFragment(V6FragmentInformationList.create());
        });


        //会員ステータスの余白を加えた長さがカードコンテナの閾値を超えないようにする
        ViewTreeObserver memberStatusVto = binding.memberStatus.getViewTreeObserver();
        // Runs after layout, once widths are known, and caps the status label so that title plus
        // status plus a 60dp margin fit in the plan container.
        memberStatusVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Returns without removing the listener, so a detached fragment skips this pass
                // and the check runs again on the next layout.
                if (getContext() == null) {
                    return;
                }
                int titleWidth = binding.memberStatusTitle.getWidth();
                int statusWidth = binding.memberStatus.getWidth();
                // Example: container 1000px, title 300px, 60dp worked out as 180px gives a border
                // of 520; a 600px status is cut to 520, while a 400px one stays at 400.
                int border = binding.planContainer.getWidth() - titleWidth - ConvertUtils.convertDpToPixel(60, getContext());
                if (statusWidth > border) {
                    binding.memberStatus.setWidth(border);
                    // Both branches remove the listener, so the width is fixed once; setWidth pins
                    // an exact width, so later text changes will not widen the label.
                    memberStatusVto.removeOnGlobalLayoutListener(this);
                } else {
                    binding.memberStatus.setWidth(statusWidth);
                    memberStatusVto.removeOnGlobalLayoutListener(this);
                }
            }
        });
        //支払い方法の余白を加えた長さがカードコンテナの閾値を超えないようにする
        ViewTreeObserver paymentVto = binding.paymentType.getViewTreeObserver();
        // Same cap as for the status label, applied to the payment label inside the payment
        // container.
        paymentVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getContext() == null) {
                    return;
                }
                int titleWidth = binding.paymentTitle.getWidth();
                int paymentWidth = binding.paymentType.getWidth();
                // Example: container 900px, title 250px, 60dp worked out as 180px gives a border
                // of 470 for the payment label.
                int border = binding.paymentContainer.getWidth() - titleWidth - ConvertUtils.convertDpToPixel(60, getContext());
                if (paymentWidth > border) {
                    binding.paymentType.setWidth(border);
                    paymentVto.removeOnGlobalLayoutListener(this);
                } else {
                    binding.paymentType.setWidth(paymentWidth);
                    paymentVto.removeOnGlobalLayoutListener(this);
                }
            }
        });

        // A link movement method is needed for ClickableSpan taps to reach onClick.
        binding.description.setMovementMethod(LinkMovementMethod.getInstance());
        // The description is shown only when the account's timefreeplus flag is set.
        if (env.getSolvolor().getLoginState().account_data.timefreeplus) {
            binding.description.setVisibility(View.VISIBLE);
            // Below API 24 (Android N) the plain config message is shown without a link; from N
            // on, the text gets a tappable link.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String str = App1.ui_backend.area_auth.result.getConfig().get1("mypage_newplan_message_unusable_os");
                binding.description.setText(str);
            } else {
                setSpannableString(binding.description);
            }
        } else {
            binding.description.setVisibility(View.GONE);
        }

        // Back cancels the dialog but an outside tap does not; with no cancel listener, cancelling
        // only hides it, and the pending request still runs its callback later.
        refreshProgress = new ProgressDialog(env.act);
        refreshProgress.setMessage("ログイン状態の確認中");
        refreshProgress.setCancelable(true);
        refreshProgress.setCanceledOnTouchOutside(false);
        refreshProgress.setIndeterminate(false);
        refreshProgress.setOnCancelListener(null);

        // updateView sets label text before setupOnClick wires the listeners, and both finish
        // before the layout listeners above run.
        updateView();
        setupOnClick();
    }

    /**
     * Reads the message, link text and link URL from the area config and maps the link text to the
     * URL for createSpannableString.
     */
    private void setSpannableString(TextView tv) {
        String message = App1.ui_backend.area_auth.result.getConfig().get1("mypage_newplan_message");
        String text = App1.ui_backend.area_auth.result.getConfig().get1("mypage_newplan_message_link_text");
        String url = App1.ui_backend.area_auth.result.getConfig().get1("mypage_newplan_message_link_url");
        Map<String, String> patterns = new HashMap<>();
        patterns.put(text, url);
        tv.setText(createSpannableString(message, patterns));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each map key is compiled as a regex and only its first match becomes clickable. Example:
     * text "Read FAQ here" with key "FAQ" spans 5 to 8. With no match the span covers 0 to 0, so
     * nothing is tappable, and regex symbols in a key change what it matches.
     */
    private SpannableString createSpannableString(String text, Map<String, String> patterns) {
        SpannableString spannableString = new SpannableString(text);
        for (Map.Entry<String, String> entry : patterns.entrySet()) {
            int startIndexRef = 0;
            int endIndexRef = 0;
            Pattern p = Pattern.compile(entry.getKey());
            Matcher m = p.matcher(text);
            if (m.find()) {
                startIndexRef = m.start();
                endIndexRef = m.end();
            }
            // A tap opens the entry's value through the activity's browser helper; the inclusive
            // flags make text typed at either edge extend the span.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    String value = entry.getValue();
                    env.act.open_browser(value);
                }
            }, startIndexRef, endIndexRef, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public void onResume() {
        // The count is refreshed at once because events published while paused were not received.
        super.onResume();
        updateUnreadInfoNum();
        // Each resume re-subscribes; the subscription goes into compositeDisposable, which is also
        // handed to the presenter.
        Disposable disposable = RxBus.listen(UpdateReadInformationListEvent.class)
                .subscribe(event -> updateUnreadInfoNum());
        compositeDisposable.add(disposable);
        presenter.addDisposable(compositeDisposable);
    }

    @Override
    public void onPause() {
        // clear() disposes the held subscriptions but keeps the container usable, so the next
        // onResume can add to it; dispose() would make later additions get disposed at once.
        compositeDisposable.clear();
        presenter.clearDisposable();
        super.onPause();
    }

    /**
     * A null memberTypeName falls back to the free-plan label; an empty string is returned as it
     * is.
     */
    private String getLoginTypeText() {
        String str = env.getSolvolor().getLoginState().account_data.memberTypeName;
        if (str == null) {
            str = "無料プラン";
        }
        return str;
    }

    /**
     * Picks the unlink icon for a linked provider and the link icon otherwise, then sets it on the
     * matching button. Example: ("line", true) gives the LINE button the unlink icon; an unknown
     * string such as "email" changes nothing.
     */
    private void updateSNSButtonUI(String provider, boolean isLinked) {
        int buttonResourceId = 0;
        if (isLinked) {
            buttonResourceId = R.drawable.ic_sns_unlink;
        } else {
            buttonResourceId = R.drawable.ic_sns_link;
        }
        switch (provider) {
            case "facebook":
                binding.linkSnsMenu.linkButtonFacebook.setImageResource(buttonResourceId);
                break;
            case "line":
                binding.linkSnsMenu.linkButtonLine.setImageResource(buttonResourceId);
                break;
            case "twitter":
                binding.linkSnsMenu.linkButtonTwitter.setImageResource(buttonResourceId);
                break;
            case "apple":
                binding.linkSnsMenu.linkButtonApple.setImageResource(buttonResourceId);
                break;
            case "google":
                binding.linkSnsMenu.linkButtonGoogle.setImageResource(buttonResourceId);
                break;
            case "yahoojapan":
                binding.linkSnsMenu.linkButtonYahoo.setImageResource(buttonResourceId);
                break;
            default:
                break;
        }
    }

    /**
     * A linked provider is unlinked with the progress dialog shown, and the result goes to
     * onUnLinkSNSSuccess or onUnLinkSNSError. An unlinked one sends a click event and requests a
     * transaction code, which comes back through onLodgingSuccess.
     */
    private void onClickSNS(ActCustomSchema.SNSProvider provider) {
        String accessToken = AuthManager.getInstance().getAccessToken();
        if (provider.isLinked(env)) {
            refreshProgress.show();
            presenter.unLinkSNS(accessToken, provider);
        } else {
            sendSNSClickEvent("open_sns_connect_page", provider.name);
            presenter.getLodging(accessToken, provider);
        }

    }

    private void showDialogLogout() {
        // The message view is built in code so its centering and padding (pixels, not dp) can be
        // set directly.
        TextView tv = new TextView(getContext());
        tv.setText("ログアウトしますか？");
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 100, 0, 50);
        AlertDialog adb = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                .setView(tv)
                .setPositiveButton("続ける", (dialogInterface, i) -> {
                    TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "logout_continue", "G-2-1", "A-0-0", new HashMap<String, Object>());
                    KarteManager.getInstance().sendIdentifyEvent(env.getSolvolor().getLoginState().account_data.getSubHash());
                    logoutProgress = new ProgressDialog(env.act);
                    logoutProgress.setCancelable(true);
                    logoutProgress.setCanceledOnTouchOutside(false);
                    logoutProgress.setIndeterminate(true);

                    Intent intent = new Intent("event_logout");
                    logoutProgress.setMessage("ログアウト処理中");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Each link of the AuthManager, token and access-token chain is checked for
                    // null before the presenter call.
                    if (AuthManager.getInstance() != null && AuthManager.getInstance().getOidcToken() != null && AuthManager.getInstance().getOidcToken().getAccessToken() != null) {
                        presenter.postLogout(AuthManager.getInstance().getOidcToken().getAccessToken());
                    }

                    logoutProgress.show();
                })
                .setNegativeButton("キャンセル", (dialogInterface, i) ->

                        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "logout_cancel", "G-2-1", getCurrentTDScreenId(), new HashMap<String, Object>())).create();
        // The view event for the dialog is sent after the dialog is shown.
        env.show_dialog(adb);
        KarteManager.getInstance().sendViewEvent("dialog_logout", "（ダイアログ）ログアウトの確認");
    }

    /**
     * Shows the server's error_message under a fixed title, with a single close button that does
     * nothing else.
     */
    private void showDialogUnLinkSNSError(String message) {
        TextView tv = new TextView(getContext());
        tv.setText(message);
        tv.setPadding(50, 100, 50, 50);
        AlertDialog adb = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                .setTitle("エラーが発生しました")
                .setView(tv)
                .setPositiveButton("閉じる", (dialogInterface, i) -> {
                }).create();
        env.show_dialog(adb);
    }

    private void showDialogUnsubscribe() {
        // The leave messages come from the area config, so their text can change without touching
        // this code.
        final SolvolorServiceConfig config = App1.ui_backend.area_auth.result.getConfig();
        boolean isEmailLogin = false;
        // A single "email" entry among the account's providers is enough to count as an e-mail
        // login; the loop stops at the first one.
        for (String provider : env.getSolvolor().getLoginState().account_data.providers) {
            if ("email".equals(provider)) {
                isEmailLogin = true;
                break;
            }
        }

        if (isEmailLogin) {
            AlertDialog.Builder abd = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle);

            TextView tv = new TextView(getContext());
            tv.setPadding(50, 100, 50, 50);

            final Map<String, String> patterns = new HashMap<>();
            // The word "FAQ" in the config message becomes the link, through the same regex
            // matching as createSpannableString.
            patterns.put("FAQ", "https://faq.solvolor.jp/faq/show/643");

            tv.setText(createSpannableString(config.get1("mypage_leave_message_before_spweb"), patterns));
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            abd.setView(tv)
                    .setPositiveButton("退会する", (dialog, which) -> {
                        // The leave page URL is the base URL from meta slot 50 with a fixed path
                        // appended.
                        String url = env.getSolvolor().getMeta().getURL(50);
                        url += "/app-pages/leave";
                        env.act.open_browser(url);
                    })
                    .setNegativeButton("キャンセル", (dialog, which) -> {
                    });

            AlertDialog ad = abd.create();
            env.show_dialog(ad);
        } else {
            // Accounts without e-mail login get only the config message and a close button, with
            // no way to leave from here.
            AlertDialog.Builder abd = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle);

            TextView tv = new TextView(getContext());
            tv.setText(config.get1("mypage_leave_message_for_snslogin"));
            tv.setPadding(50, 100, 50, 50);

            abd.setView(tv)
                    .setNegativeButton("閉じる", (dialog, which) -> {
                    });

            AlertDialog ad = abd.create();

            env.show_dialog(ad);
        }
    }

    @Override
    public void onLogoutSuccess(ResponseBody responseBody) {
        // Steps run in this order: dismiss, track the logout, reset auth state, then clear the
        // stored last area and the station selection, so no user-specific location is left behind.
        logoutProgress.dismiss();
        env.act.trackLogout();
        AuthManager.getInstance().initializeAuthState();
        RealmOperation.deleteLastArea();
        StationsByArea.getInstance().setCurrentLocationId("");
        StationsByArea.getInstance().getStations().clear();

        // ログイン状態解除のたびにリセットする
        SharedPreferences.Editor sp_ed = env.getSolvolor().pref().edit();
        // apply() writes the preference change in the background; the in-memory value is removed
        // at once.
        sp_ed.remove("areafree_disclaimer_shown");
        sp_ed.apply();

        // The app switches to anonymous login before the area check restarts, so the check runs as
        // a signed-out user.
        env.getSolvolor().setLoginAnonymous();


        env.restartAreaCheck();
    }

    @Override
    public void onLogoutError(Throwable e) {
        logoutProgress.dismiss();
        // Only a toast is shown; login state, stored area and preferences stay unchanged.
        env.show_toast(true, getString(R.string.logout_error));
    }

    @Override
    public void onLodgingSuccess(String prepared_transaction_code, ActCustomSchema.SNSProvider provider) {

        if (provider == ActCustomSchema.SNSProvider.EMAIL) {
            env.act.linkSNS(prepared_transaction_code, provider, getCurrentTDScreenId());
        } else {
            env.act.linkSNS(prepared_transaction_code, provider);
        }

    }

    @Override
    public void onLodgingError(Throwable e) {
        // A failed lodging request is only logged; no dialog or progress dialog is involved, since
        // none was shown for this path.
        Log.d("sns_link", e.getMessage());
    }

    @Override
    public void onUnLinkSNSSuccess(ActCustomSchema.SNSProvider provider) {
        // The provider name must be stored before the refetch, because the callback that updates
        // the button reads it from this field.
        this.unLinkProvider = provider.name;
        sendSNSClickEvent("success_sns_disconnect", provider.name);
        // Refetches user info so the stored provider list matches the server before the button is
        // reset.
        AuthManager.getInstance().requestFetchUserInfo(SNSUnLinkFetchUserInfoCallback, 0, true);
    }

    @Override
    public void onUnLinkSNSError(Throwable e) {
        refreshProgress.dismiss();
        // Errors that are not an HttpException only dismiss the progress. A
        // dialog appears only when error_description contains "Bad Request". Other HTTP errors
        // just dismiss the progress, and unreadable or non-JSON bodies are only logged.
        if (!(e instanceof HttpException)) {
            return;
        }
        HttpException httpException = (HttpException) e;
        try {
            // A missing error_description or error_message key also throws JSONException, which is
            // caught and only logged.
            JSONObject jObject = new JSONObject(httpException.response().errorBody().string());
            if (jObject.getString("error_description").contains("Bad Request")) {
                showDialogUnLinkSNSError(jObject.getString("error_message"));
            }
        } catch (JSONException | IOException ex) {
            ex.printStackTrace();
        }
    }

    private void updateUnreadInfoNum() {
        // Reads the unread count from local storage; this runs on resume, on each read-list event
        // and from updateView.
        int unreadNum = RealmOperation.getUnreadInformationNum();
        binding.toolbar.badgeView.setCount(unreadNum);
    }

    /**
     * Refetch result for the profile edit button. If the fresh areafree flag differs from the
     * stored one, the account is replaced and the dialog shown. Otherwise the login data is
     * updated, and on a retry a fresh auth comes first, through the paired AuthCallback, before
     * the edit page opens.
     */
    final AuthManager.FetchUserInfoCallback editMemberInfoFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse loginAPIResponse, Boolean isAlreadyRetry) {
            // Compares the stored areafree flag with the fresh one; a change stops the flow, so
            // the edit page does not open.
            if (env.getSolvolor().getLoginState().account_data.areafree != loginAPIResponse.areafree) {
                refreshProgress.dismiss();

                env.getSolvolor().setLoginAccount(loginAPIResponse);
                showAreafreeStateChangedDialog();
            } else {
                env.getSolvolor().getLoginState().setLoginData(loginAPIResponse);
                if (isAlreadyRetry) {
                    // On a retry the progress dialog stays up; editMemberInfoAuthCallback
                    // dismisses it and opens the same page.
                    AuthManager.getInstance().requestAuth(editMemberInfoAuthCallback);
                } else {
                    refreshProgress.dismiss();
                    String edit_user_info_web_url = env.getSolvolor().renderURLMacro(env.getMeta().getURL(156));
                    env.act.addFragment(FragmentEditUserInfo.newInstance(getString(R.string.edit_member_info), edit_user_info_web_url, getCurrentTDScreenId()));

                }
            }
            // Runs after either branch, so the sub hash is recorded even when the areafree dialog
            // was shown.
            userId = loginAPIResponse.getSubHash();
        }

        @Override
        public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException e) {
            refreshProgress.dismiss();
            if (loginAPIResponse != null) {
                Log.e(TAG, "fetchUserInfoCallback onError. HttpStatusCode:" + loginAPIResponse.status);
            }
            if (e != null) {
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else {
                if (loginAPIResponse != null && loginAPIResponse.status == (HttpURLConnection.HTTP_FORBIDDEN)) {
                    RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
                } else if (loginAPIResponse != null && loginAPIResponse.status != (HttpURLConnection.HTTP_OK)) {
                    RxBus.publish(new FetchUserInfoFailedErrorEvent());
                } else {
                    String edit_user_info_web_url = env.getSolvolor().renderURLMacro(env.getMeta().getURL(156));
                    env.act.addFragment(FragmentEditUserInfo.newInstance(getString(R.string.edit_member_info), edit_user_info_web_url, getCurrentTDScreenId()));
                }
            }
        }
    };

    /**
     * Second leg of the profile retry: once auth succeeds the edit page opens; on failure it is
     * only logged.
     */
    final AuthManager.AuthCallback editMemberInfoAuthCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(String accessToken) {
            refreshProgress.dismiss();
            String url = env.getSolvolor().renderURLMacro(env.getMeta().getURL(156));
            env.act.addFragment(FragmentEditUserInfo.newInstance(getString(R.string.edit_member_info), url, getCurrentTDScreenId()));
        }

        @Override
        public void onError() {
            refreshProgress.dismiss();
            android.util.Log.e(TAG, "auth error.");
        }
    };

    /**
     * Same flow as the profile callback, but opens the e-mail change page from meta slot 157 under
     * the e-mail title.
     */
    final AuthManager.FetchUserInfoCallback editMailAddressFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse loginAPIResponse, Boolean isAlreadyRetry) {
            if (env.getSolvolor().getLoginState().account_data.areafree != loginAPIResponse.areafree) {
                refreshProgress.dismiss();

                env.getSolvolor().setLoginAccount(loginAPIResponse);
                showAreafreeStateChangedDialog();
            } else {
                env.getSolvolor().getLoginState().setLoginData(loginAPIResponse);
                if (isAlreadyRetry) {
                    AuthManager.getInstance().requestAuth(editMailAddressAuthCallback);
                } else {
                    refreshProgress.dismiss();
                    String edit_address_web_url_with_param = env.getSolvolor().renderURLMacro(env.getMeta().getURL(157));
                    env.act.addFragment(FragmentEditUserInfo.newInstance(getString(R.string.edit_mail_address), edit_address_web_url_with_param, getCurrentTDScreenId()));
                }
            }
            userId = loginAPIResponse.getSubHash();
        }

        @Override
        public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException e) {
            refreshProgress.dismiss();
            if (loginAPIResponse != null) {
                Log.e(TAG, "fetchUserInfoCallback onError. HttpStatusCode:" + loginAPIResponse.status);
            }
            if (e != null) {
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else {
                if (loginAPIResponse != null && loginAPIResponse.status == (HttpURLConnection.HTTP_FORBIDDEN)) {
                    RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
                } else if (loginAPIResponse != null && loginAPIResponse.status != (HttpURLConnection.HTTP_OK)) {
                    RxBus.publish(new FetchUserInfoFailedErrorEvent());
                } else {
                    String edit_address_web_url_with_param = env.getSolvolor().renderURLMacro(env.getMeta().getURL(157));
                    env.act.addFragment(FragmentEditUserInfo.newInstance(getString(R.string.edit_mail_address), edit_address_web_url_with_param, getCurrentTDScreenId()));
                }
            }
        }
    };

    /**
     * Second leg of the e-mail retry; success opens the e-mail change page, failure is only
     * logged.
     */
    final AuthManager.AuthCallback editMailAddressAuthCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(String accessToken) {
            refreshProgress.dismiss();
            String url = env.getSolvolor().renderURLMacro(env.getMeta().getURL(157));
            env.act.addFragment(FragmentEditUserInfo.newInstance(getString(R.string.edit_mail_address), url, getCurrentTDScreenId()));
        }

        @Override
        public void onError() {
            refreshProgress.dismiss();
            android.util.Log.e(TAG, "auth error.");
        }
    };

    /**
     * Same flow again for the password page from slot 158, except that no screen ID is passed to
     * the edit fragment.
     */
    final AuthManager.FetchUserInfoCallback editPasswordFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse loginAPIResponse, Boolean isAlreadyRetry) {


            if (env.getSolvolor().getLoginState().account_data.areafree != loginAPIResponse.areafree) {
                refreshProgress.dismiss();

                env.getSolvolor().setLoginAccount(loginAPIResponse);
                showAreafreeStateChangedDialog();
            } else {
                env.getSolvolor().getLoginState().setLoginData(loginAPIResponse);
                if (isAlreadyRetry) {
                    AuthManager.getInstance().requestAuth(editPasswordAuthCallback);
                } else {
                    refreshProgress.dismiss();
                    String edit_password_web_url = env.getSolvolor().renderURLMacro(env.getMeta().getURL(158));
                    env.act.addFragment(FragmentEditUserInfo.newInstance(getString(R.string.edit_password), edit_password_web_url, null));
                }

            }
            userId = loginAPIResponse.getSubHash();

        }

        @Override
        public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException e) {
            refreshProgress.dismiss();
            if (loginAPIResponse != null) {
                Log.e(TAG, "fetchUserInfoCallback onError. HttpStatusCode:" + loginAPIResponse.status);
            }
            if (e != null) {
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else {
                if (loginAPIResponse != null && loginAPIResponse.status == (HttpURLConnection.HTTP_FORBIDDEN)) {
                    RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
                } else if (loginAPIResponse != null && loginAPIResponse.status != (HttpURLConnection.HTTP_OK)) {
                    RxBus.publish(new FetchUserInfoFailedErrorEvent());
                } else {
                    String edit_password_web_url = env.getSolvolor().renderURLMacro(env.getMeta().getURL(158));
                    env.act.addFragment(FragmentEditUserInfo.newInstance(getString(R.string.edit_password), edit_password_web_url, null));
                }
            }
        }
    };

    /**
     * Second leg of the password retry; it also opens the page with a null screen ID.
     */
    final AuthManager.AuthCallback editPasswordAuthCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(String accessToken) {
            refreshProgress.dismiss();
            String url = env.getSolvolor().renderURLMacro(env.getMeta().getURL(158));
            env.act.addFragment(FragmentEditUserInfo.newInstance(getString(R.string.edit_password), url, null));
        }

        @Override
        public void onError() {
            refreshProgress.dismiss();
            android.util.Log.e(TAG, "auth error.");
        }
    };

    /**
     * Same flow for plan changes, but plan selection is pushed through baseFragment instead of the
     * activity.
     */
    final AuthManager.FetchUserInfoCallback changePlanFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse loginAPIResponse, Boolean isAlreadyRetry) {
            if (env.getSolvolor().getLoginState().account_data.areafree != loginAPIResponse.areafree) {
                refreshProgress.dismiss();

                env.getSolvolor().setLoginAccount(loginAPIResponse);
                showAreafreeStateChangedDialog();
            } else {
                env.getSolvolor().getLoginState().setLoginData(loginAPIResponse);
                if (isAlreadyRetry) {
                    AuthManager.getInstance().requestAuth(changePlanAuthCallback);
                } else {
                    refreshProgress.dismiss();
                    baseFragment.addFragment(FragmentSelectPlan.newInstance());
                }
            }
            userId = loginAPIResponse.getSubHash();
        }

        @Override
        public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException e) {
            refreshProgress.dismiss();
            if (loginAPIResponse != null) {
                Log.e(TAG, "fetchUserInfoCallback onError. HttpStatusCode:" + loginAPIResponse.status);
            }
            if (e != null) {
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else {
                if (loginAPIResponse != null && loginAPIResponse.status == HttpURLConnection.HTTP_FORBIDDEN) {
                    RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
                } else if (loginAPIResponse != null && loginAPIResponse.status != HttpURLConnection.HTTP_OK) {
                    RxBus.publish(new FetchUserInfoFailedErrorEvent());
                } else {
                    baseFragment.addFragment(FragmentSelectPlan.newInstance());
                }
            }
        }
    };

    /**
     * Second leg of the plan retry; it pushes plan selection through baseFragment.
     */
    final AuthManager.AuthCallback changePlanAuthCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(String accessToken) {
            refreshProgress.dismiss();
            baseFragment.addFragment(FragmentSelectPlan.newInstance());
        }

        @Override
        public void onError() {
            refreshProgress.dismiss();
            android.util.Log.e(TAG, "auth error.");
        }
    };

    /**
     * Refetch after an unlink. Instead of opening a page, success resets the unlinked provider's
     * button to the link icon, using the name stored in unLinkProvider.
     */
    final AuthManager.FetchUserInfoCallback SNSUnLinkFetchUserInfoCallback = new AuthManager.FetchUserInfoCallback() {
        @Override
        public void onComplete(LoginAPIResponse loginAPIResponse, Boolean isAlreadyRetry) {
            if (env.getSolvolor().getLoginState().account_data.areafree != loginAPIResponse.areafree) {
                refreshProgress.dismiss();

                env.getSolvolor().setLoginAccount(loginAPIResponse);
                showAreafreeStateChangedDialog();
            } else {
                env.getSolvolor().getLoginState().setLoginData(loginAPIResponse);
                if (isAlreadyRetry) {
                    AuthManager.getInstance().requestAuth(SNSUnLinkAuthCallback);
                } else {
                    refreshProgress.dismiss();
                    updateSNSButtonUI(unLinkProvider, false);
                }

            }
            userId = loginAPIResponse.getSubHash();
        }

        @Override
        public void onError(LoginAPIResponse loginAPIResponse, AuthorizationException e) {
            refreshProgress.dismiss();
            if (loginAPIResponse != null) {
                Log.e(TAG, "fetchUserInfoCallback onError. HttpStatusCode:" + loginAPIResponse.status);
            }
            if (e != null) {
                RxBus.publish(new RefreshTokenInvalidEvent());
            } else {
                if (loginAPIResponse != null && loginAPIResponse.status == (HttpURLConnection.HTTP_FORBIDDEN)) {
                    RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
                } else if (loginAPIResponse != null && loginAPIResponse.status != (HttpURLConnection.HTTP_OK)) {
                    RxBus.publish(new FetchUserInfoFailedErrorEvent());
                } else {
                    // A null response or a 200 without an exception also resets the button, just
                    // as success does.
                    refreshProgress.dismiss();
                    updateSNSButtonUI(unLinkProvider, false);
                }
            }
        }
    };

    /**
     * Second leg of the unlink retry; success resets the button.
     */
    final AuthManager.AuthCallback SNSUnLinkAuthCallback = new AuthManager.AuthCallback() {
        @Override
        public void onComplete(String accessToken) {
            refreshProgress.dismiss();
            updateSNSButtonUI(unLinkProvider, false);
        }

        @Override
        public void onError() {
            refreshProgress.dismiss();
            android.util.Log.e(TAG, "auth error.");
        }
    };

    /**
     * Re-subscribe button: "google" billing opens the store's subscription page, "apple" billing
     * gets an error dialog, and any other or null method opens a login-check page under meta slot
     * 50.
     */
    private void sendSubscription() {
        String paymentMethod = env.getSolvolor().getLoginState().account_data.paymentMethod;
        if (paymentMethod != null && paymentMethod.equals("google")) {
            env.act.open_browser("https://play.google.com/store/account/subscriptions");
        } else if (paymentMethod != null && paymentMethod.equals("apple")) {
            AlertDialog alertDialog = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                    .setTitle(R.string.dialog_error_edit_payment_title)
                    .setView(getDialogErrorEditPaymentTextView(getContext()))
                    .setCancelable(true)
                    .setNegativeButton(R.string.close, null)
                    .create();
            env.show_dialog(alertDialog);
        } else {
            String url = env.getSolvolor().getMeta().getURL(50);
            url += "/member/login-check-page";
            env.act.open_browser(url);
        }
    }

    /**
     * Payment button: the same three-way split as sendSubscription, except that the web fallback
     * goes to the payment choice path.
     */
    private void sendPayment() {
        String paymentMethod = env.getSolvolor().getLoginState().account_data.paymentMethod;
        if (paymentMethod != null && paymentMethod.equals("google")) {
            env.act.open_browser("https://play.google.com/store/account/subscriptions");
        } else if (paymentMethod != null && paymentMethod.equals("apple")) {
            AlertDialog alertDialog = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                    .setTitle(R.string.dialog_error_edit_payment_title)
                    .setView(getDialogErrorEditPaymentTextView(getContext()))
                    .setCancelable(true)
                    .setNegativeButton(R.string.close, null)
                    .create();
            env.show_dialog(alertDialog);
        } else {
            String url = env.getSolvolor().getMeta().getURL(50);
            url += "/member/update/payment/choice-payment-auth";
            env.act.open_browser(url);
        }
    }

    private void setupOnClick() {
        // Payment editing needs no refetch, so it goes straight to sendPayment after the click
        // event.
        binding.editPaymentType.setOnClickListener(view -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "register_payment_method", getCurrentTDScreenId(), "", new HashMap<String, Object>());
            sendPayment();
        });
        // The three account-edit buttons each show refreshProgress, send their events and start
        // the refetch; their callback then opens the page or dismisses the dialog.
        binding.editAccountData.setOnClickListener(v -> {
            refreshProgress.show();
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "change_member_info", getCurrentTDScreenId(), "J-2-1", new HashMap<String, Object>());
            KarteManager.getInstance().sendViewEvent("member_info_edit", "会員情報編集");
            AuthManager.getInstance().requestFetchUserInfo(editMemberInfoFetchUserInfoCallback);
        });

        binding.emailContainer.setOnClickListener(v -> {
            refreshProgress.show();
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "change_mailaddress", getCurrentTDScreenId(), "J-2-2", new HashMap<String, Object>());
            KarteManager.getInstance().sendViewEvent("member_info_address", "メアド変更");
            AuthManager.getInstance().requestFetchUserInfo(editMailAddressFetchUserInfoCallback);
        });

        binding.changePassword.setOnClickListener(v -> {
            refreshProgress.show();
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "change_password", getCurrentTDScreenId(), "J-2-3", new HashMap<String, Object>());
            KarteManager.getInstance().sendViewEvent("member_info_pass", "パスワード変更");
            AuthManager.getInstance().requestFetchUserInfo(editPasswordFetchUserInfoCallback);
        });

        // The click event carries the current plan type and payment method as parameters.
        binding.changePlan.setOnClickListener(v -> {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("plan_type", env.getSolvolor().getLoginState().account_data.member_type);
            parameters.put("payment_method", env.getSolvolor().getLoginState().account_data.paymentMethod);
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "change_plan", getCurrentTDScreenId(), "K-0-2", parameters);

            // A signed-out user goes straight to plan selection with no refetch and no progress
            // dialog.
            if (!(env.getSolvolor().getLoginState().isLogin())) {
                showSelectPlan();
            } else {
                refreshProgress.show();
                AuthManager.getInstance().requestFetchUserInfo(changePlanFetchUserInfoCallback);
            }
        });

        binding.reRegisterPlan.setOnClickListener(v -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "open_inapp_repurchase", getCurrentTDScreenId(), "", new HashMap<String, Object>());
            sendSubscription();
        });

        // Unsubscribe opens only the dialog; any further step happens in the browser.
        binding.unsubscribe.setOnClickListener(v -> {
            showDialogUnsubscribe();
        });

        binding.logout.setOnClickListener(v -> {
            TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, "logout", getCurrentTDScreenId(), "G-2-1", new HashMap<String, Object>());
            showDialogLogout();
        });

        // E-mail registration uses the same link path as the providers, with the EMAIL provider.
        binding.registerEmail.setOnClickListener(view -> {
            onClickSNS(ActCustomSchema.SNSProvider.EMAIL);
        });

        binding.linkSnsMenu.linkButtonTwitter.setOnClickListener(view -> {
            onClickSNS(ActCustomSchema.SNSProvider.TWITTER);
        });

        binding.linkSnsMenu.linkButtonFacebook.setOnClickListener(view -> {
            onClickSNS(ActCustomSchema.SNSProvider.FACEBOOK);
        });

        binding.linkSnsMenu.linkButtonLine.setOnClickListener(view -> {
            onClickSNS(ActCustomSchema.SNSProvider.LINE);
        });

        binding.linkSnsMenu.linkButtonApple.setOnClickListener(view -> {
            onClickSNS(ActCustomSchema.SNSProvider.APPLE);
        });

        binding.linkSnsMenu.linkButtonGoogle.setOnClickListener(view -> {
            onClickSNS(ActCustomSchema.SNSProvider.GOOGLE);
        });

        binding.linkSnsMenu.linkButtonYahoo.setOnClickListener(view -> {
            onClickSNS(ActCustomSchema.SNSProvider.YAHOO);
        });
    }

    /**
     * Depends on baseFragment being set; it is also the final step of the plan-change callbacks.
     */
    public void showSelectPlan() {

        baseFragment.addFragment(FragmentSelectPlan.newInstance());
    }

    /**
     * Works out every button and banner from login state: all are shown first and then hidden rule
     * by rule, so later rules win. Example: a paid user has editPaymentType hidden by the isUnpaid
     * check, but COUPON_PAYMENT_INCOMPLETE shows it again.
     */
    public void updateView() {
        LoginState loginState = env.getSolvolor().getLoginState();

        // The badge update is posted to the UI thread, so it may run after the rest of this
        // method.
        env.act.runOnUiThread(() -> {
            updateUnreadInfoNum();
        });

        // Resets these views to visible so a second call does not keep visibility from the
        // previous state.
        binding.logout.setVisibility(View.VISIBLE);
        binding.reRegisterPlan.setVisibility(View.VISIBLE);
        binding.changePlan.setVisibility(View.VISIBLE);
        binding.editPaymentType.setVisibility(View.VISIBLE);
        binding.unpaidAlert.setVisibility(View.VISIBLE);
        binding.trialAlert.setVisibility(View.VISIBLE);
        binding.couponAlert.setVisibility(View.VISIBLE);
        binding.downgradeAlert.setVisibility(View.VISIBLE);
        binding.unsubscribe.setVisibility(View.VISIBLE);
        binding.renewalPaymentType.setVisibility(View.VISIBLE);
        if (loginState.isLogin()) {
            binding.memberStatus.setText(getLoginTypeText());
            String pName = env.getSolvolor().getLoginState().account_data.paymentMethodName;
            if (pName == null || pName.isEmpty()) {
                binding.paymentType.setText("なし");
            } else {
                binding.paymentType.setText(pName);
            }

            // Interim trial members lose the profile, e-mail, password, unsubscribe and e-mail
            // registration entries, and the provider buttons are left as they are.
            if (env.getSolvolor().getLoginState().account_data.isIntermMembersTrial) {
                binding.editAccountData.setVisibility(View.GONE);
                binding.emailContainer.setVisibility(View.GONE);
                binding.changePassword.setVisibility(View.GONE);
                binding.unsubscribe.setVisibility(View.GONE);
                binding.registerEmail.setVisibility(View.GONE);
            } else {
                binding.linkSnsMenu.linkSnsContainer.setVisibility(View.VISIBLE);
                // An "email" provider shows the e-mail entries with the stored address and hides
                // registration; each other provider only gets its unlink icon.
                for (String provider : env.getSolvolor().getLoginState().account_data.providers) {

                    if ("email".equals(provider)) {
                        String mail_address = env.getSolvolor().getLoginState().mail_address;
                        binding.editAccountData.setVisibility(View.VISIBLE);
                        binding.changePassword.setVisibility(View.VISIBLE);
                        binding.registerEmail.setVisibility(View.GONE);
                        binding.emailContainer.setVisibility(View.VISIBLE);
                        binding.emailAddress.setText(mail_address);
                    } else {
                        this.updateSNSButtonUI(provider, true);
                    }
                }
            }

            // Accounts billed through the "apple" or "google" store get no logout button.
            String paymentMethod = loginState.account_data.paymentMethod;
            if (paymentMethod != null) {
                if (paymentMethod.equals("apple") || paymentMethod.equals("google")) {
                    binding.logout.setVisibility(View.GONE);
                }
            }

            // Unpaid users lose re-subscribe and plan change; all others lose the payment edit
            // button.
            if (loginState.isUnpaid()) {
                binding.reRegisterPlan.setVisibility(View.GONE);
                binding.changePlan.setVisibility(View.GONE);
            } else {
                binding.editPaymentType.setVisibility(View.GONE);
            }
            if (loginState.account_data.isTrial) {
                binding.reRegisterPlan.setVisibility(View.GONE);
            }
            String renewalPaymentMethod = loginState.account_data.renewalPaymentMethod;

            // An empty renewal method hides the renewal label; "Free" shows re-subscribe and hides
            // plan change.
            if (StringUtils.isEmpty(renewalPaymentMethod)) {
                binding.renewalPaymentType.setVisibility(View.GONE);
            } else if (renewalPaymentMethod.equals("Free")) {
                binding.reRegisterPlan.setVisibility(View.VISIBLE);
                binding.changePlan.setVisibility(View.GONE);
            }
            LoginAPIResponse.CouponMemberStatus couponMemberStatus = loginState.account_data.couponMemberStatus;
            // Wraps the renewal method name in parentheses. Example: "Card" becomes "(Card)", and
            // a null name becomes "(null)".
            String paymentMethodNamePurchaseMade = String.format("(%s)", loginState.account_data.renewalPaymentMethodName);

            // Coupon states adjust the buttons further; a state with no case leaves them as the
            // earlier rules set them.
            switch (couponMemberStatus) {
                // "coupon" billing with no payment due also hides plan change; other methods keep
                // it.
                case COUPON_PAYMENT_UNNECESSARY:
                    binding.reRegisterPlan.setVisibility(View.GONE);
                    if (paymentMethod != null) {
                        if (paymentMethod.equals("coupon")) {
                            binding.changePlan.setVisibility(View.GONE);
                        }
                    }
                    break;
                case COUPON_PAYMENT_UNREGISTER:
                    binding.renewalPaymentType.setText(paymentMethodNamePurchaseMade);
                    binding.reRegisterPlan.setVisibility(View.GONE);
                    break;
                case COUPON_DOWNGRADE:
                    binding.renewalPaymentType.setText(paymentMethodNamePurchaseMade);
                    binding.changePlan.setVisibility(View.GONE);
                    break;
                case COUPON_PAYMENT_INCOMPLETE:
                    binding.editPaymentType.setVisibility(View.VISIBLE);
                    binding.reRegisterPlan.setVisibility(View.GONE);
                    binding.changePlan.setVisibility(View.GONE);
                    break;
                // Unpaid coupon members see the renewal name and payment editing, but neither
                // re-subscribe nor plan change.
                case COUPON_PAYMENT_UNPAID:
                    binding.renewalPaymentType.setText(paymentMethodNamePurchaseMade);
                    binding.editPaymentType.setVisibility(View.VISIBLE);
                    binding.reRegisterPlan.setVisibility(View.GONE);
                    binding.changePlan.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Each banner takes its message and is hidden when the message is empty.
            String unpaid_message = loginState.account_data.unpaid_message;
            binding.unpaidAlert.setText(unpaid_message);
            if (StringUtils.isEmpty(unpaid_message)) {
                binding.unpaidAlert.setVisibility(View.GONE);
            }
            String trialMessage = loginState.account_data.trialMessage;
            binding.trialAlert.setText(trialMessage);
            if (StringUtils.isEmpty(trialMessage)) {
                binding.trialAlert.setVisibility(View.GONE);
            }
            String couponMessage = loginState.account_data.couponMessage;
            binding.couponAlert.setText(couponMessage);
            // An empty coupon message also hides re-subscribe, overriding the "Free" renewal rule
            // above.
            if (StringUtils.isEmpty(couponMessage)) {
                binding.couponAlert.setVisibility(View.GONE);
                binding.reRegisterPlan.setVisibility(View.GONE);
            }
            String downgradeMessage = loginState.account_data.downgradeMessage;
            binding.downgradeAlert.setText(downgradeMessage);
            if (StringUtils.isEmpty(downgradeMessage)) {
                binding.downgradeAlert.setVisibility(View.GONE);
            }

            // Runs last, so a "Free" renewal member type shows re-subscribe again. Example: with
            // an empty coupon message, re-subscribe is hidden and then shown again here.
            String renewalMemberType = loginState.account_data.renewalMemberType;
            if (!StringUtils.isEmpty(renewalMemberType)) {
                if (renewalMemberType.equals("Free")) {
                    binding.reRegisterPlan.setVisibility(View.VISIBLE);
                    binding.changePlan.setVisibility(View.GONE);
                }
            }

        } else {
            binding.unpaidAlert.setVisibility(View.GONE);
            binding.trialAlert.setVisibility(View.GONE);
            binding.couponAlert.setVisibility(View.GONE);
            binding.downgradeAlert.setVisibility(View.GONE);
            binding.editPaymentType.setVisibility(View.GONE);
            binding.memberStatus.setText("無料プラン");
            binding.paymentType.setText("なし");
            binding.renewalPaymentType.setVisibility(View.GONE);
            binding.editAccountData.setVisibility(View.GONE);
            binding.emailContainer.setVisibility(View.GONE);
            binding.registerEmail.setVisibility(View.GONE);
            binding.changePassword.setVisibility(View.GONE);
            binding.unsubscribe.setVisibility(View.GONE);
            binding.reRegisterPlan.setVisibility(View.GONE);
            binding.logout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialog body used for "apple" billing: centered black text, size 16 in scaled
     * pixels, padding in raw pixels.
     */
    public TextView getDialogErrorEditPaymentTextView(Context context) {
        final TextView textView = new TextView(context);
        textView.setText(R.string.dialog_error_edit_payment_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(16);
        textView.setPadding(65, 30, 65, 0);

        return textView;
    }

    /**
     * Sends a click event that carries the provider name as sns_type and an empty target ID.
     */
    private void sendSNSClickEvent(String eventName, String snsTypeName) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("sns_type", snsTypeName);
        TreasureDataManager.getInstance().sendClickEvent(env.act.solvolor, eventName, getCurrentTDScreenId(), "", parameters);
    }

    /**
     * A fixed ID, used as the screen ID in this fragment's click events and passed to the edit
     * fragments.
     */
    @Override
    public String getCurrentTDScreenId() {
        return "J-2-0";
    }
}
