/*
 * Presents the plan-selection screen, choosing between a free-user layout and an area-free-user
 * layout from the login state. It shows a price taken either from Google Play billing or from
 * server configuration. onViewCreated builds the screen through updateView and wires taps in
 * setupOnClick; these log TreasureDataManager events and open login, the billing bottom sheet or
 * subscription management. When no Play price is available yet, updateView asks
 * InAppBillingManager for product details with this fragment as listener, and onSuccess or
 * onFailed later redraw the price. While resumed, an RxBus subscription keeps the bell badge in
 * step with the unread count.
 */
package jp.solvolor.player;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.databinding.FragmentSelectPlanBinding;
import jp.solvolor.player.model.event.UpdateReadInformationListEvent;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.views.SolvolorContentFragmentBase;
import jp.solvolor.singleton.InAppBillingManager;

public class FragmentSelectPlan extends SolvolorContentFragmentBase implements InAppBillingManager.QueryProductDetailsListener {
    private static final String TAG = "FragmentMemberInfo";
    private String userId = "";
    private FragmentSelectPlanBinding binding;
    /**
     * Holds the RxBus subscription made in onResume. It is created in onViewCreated, so onResume
     * depends on the view having been created first.
     */
    private CompositeDisposable compositeDisposable;

    public static FragmentSelectPlan newInstance() {
        Bundle args = new Bundle();
        FragmentSelectPlan fragment = new FragmentSelectPlan();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSelectPlanBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        compositeDisposable = new CompositeDisposable();

        binding.toolbar.btnHeaderBack.setOnClickListener(v -> env.act.onBackPressed());
        binding.toolbar.tvHeaderTitle.setText("\u6599\u91d1\u30d7\u30e9\u30f3\u306e\u5909\u66f4");

        updateView();
        setupOnClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is refreshed at once because read-state events sent while this screen was
        // paused were not received.
        updateUnreadInfoNum();

        Disposable disposable = RxBus.listen(UpdateReadInformationListEvent.class)
                .subscribe(updateReadInformationListEvent -> updateUnreadInfoNum());
        compositeDisposable.add(disposable);

    }

    @Override
    public void onPause() {
        // clear disposes the subscriptions but keeps the container usable, so the next onResume
        // can add to it again.
        compositeDisposable.clear();
        super.onPause();
    }

    @Override
    public void onSuccess() {
        // Callback from queryProductDetails. It re-reads the price from InAppBillingManager; if
        // that is still null or empty, updatePriceView hides the price rows.
        String priceText = getPlayStorePriceText();
        updatePriceView(priceText);
    }

    @Override
    public void onFailed() {
        // An empty price hides both price containers rather than showing a blank amount.
        updatePriceView("");
    }

    private void updateUnreadInfoNum() {
        int number = RealmOperation.getUnreadInformationNum();
        binding.toolbar.badgeView.setCount(number);
    }

    private void setupOnClick() {
        binding.toolbar.badgeView.setOnClickListener(v -> {
            // The screen id for this event comes from getCurrentTDScreenId, which returns an empty
            // id for this screen.
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "bell_notice", getCurrentTDScreenId(), "G-7-0", new HashMap<>());
            env.act.addFragment(V6FragmentInformationList.create());
        });

        // The event is logged on every tap, but login starts only for a user who is not logged in;
        // updateView already hides this container for logged-in users.
        binding.login.setOnClickListener(v -> {
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "login", "K-0-1", "G-2-2", new HashMap<>());
            if (!env.getSolvolor().getLoginState().isLogin()) {
                env.act.startLogin("K-0-1");
            }
        });

        binding.billing.setOnClickListener(v -> {
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "open_inapp_purchase", "K-0-1", "Z-2-0", new HashMap<>());
            boolean isLogin = env.getSolvolor().getLoginState().isLogin();
            // paymentMethod may be null and is passed to the bottom sheet unchanged, along with
            // the login flag.
            String paymentMethod = env.getSolvolor().getLoginState().account_data.paymentMethod;
            InAppBillingManager.getInstance(getContext()).showAreaFreeBillingBottomSheet(env.act.getSupportFragmentManager(), isLogin, paymentMethod);
        });

        binding.moveSubscription.setOnClickListener(v -> {
            TreasureDataManager.getInstance().sendClickEvent(env.getSolvolor(), "open_plan_unsubscribe", "K-0-2", "", new HashMap<>());
            sendSubscription();
        });

    }

    private void updateView() {

        // Area-free users get their own layout. The web-billing info block appears only when the
        // payment method is non-null and is neither apple nor google.
        if (env.getSolvolor().getLoginState().isAreaFree()) {
            binding.freeUser.setVisibility(View.GONE);
            binding.areaFreeUser.setVisibility(View.VISIBLE);
            String  paymentMethod = env.getSolvolor().getLoginState().account_data.paymentMethod;
            if (paymentMethod != null && !(paymentMethod.equals("apple") || paymentMethod.equals("google"))) {
                binding.webBillingMemberInfo.setVisibility(View.VISIBLE);
            }
        } else {
            binding.freeUser.setVisibility(View.VISIBLE);
            binding.areaFreeUser.setVisibility(View.GONE);
        }
        // This only ever hides the login container. For logged-out users, the container keeps
        // whatever visibility the layout gives it.
        if (env.getSolvolor().getLoginState().isLogin()) {
            binding.loginContainer.setVisibility(View.GONE);
        }
        // The URL from getURL(50) fills the placeholder in the info string. fromHtml and
        // LinkMovementMethod then make its markup render as tappable links.
        binding.areaFreeInfo.setText(Html.fromHtml(getString(R.string.select_plan_areafree_info, env.getMeta().getURL(50))));
        binding.areaFreeInfo.setMovementMethod(LinkMovementMethod.getInstance());
        binding.areafreeLinks.setText(Html.fromHtml(getString(R.string.bottomsheet_areafree_links)));
        binding.areafreeLinks.setMovementMethod(LinkMovementMethod.getInstance());

        String priceText;
        String paymentMethod = env.getSolvolor().getLoginState().account_data.paymentMethod;
        // A null, apple or google payment method uses the Play price, and anything else uses the
        // web price. Only an empty Play price triggers the asynchronous query; meanwhile the empty
        // text hides the price rows until a callback redraws them.
        if (paymentMethod == null || paymentMethod.equals("apple") || paymentMethod.equals("google")) {
            priceText = getPlayStorePriceText();
            if (priceText.isEmpty()) {
                InAppBillingManager.getInstance(getContext()).queryProductDetails(this);
            }
        } else {
            priceText = getWebPriceText();
        }
        updatePriceView(priceText);
    }

    private void updatePriceView(String priceText) {
        binding.price.setText(priceText);
        binding.planCardPrice.setText(priceText);

        // There are three display states, for example: "¥0" shows the price but hides both
        // tax-included labels; "" hides both price containers; "¥500" shows the containers and the
        // tax labels. The first branch leaves container visibility untouched.
        if (priceText.equals("¥0")) {
            binding.planTaxIncluded.setVisibility(View.GONE);
            binding.planCardTaxIncluded.setVisibility(View.GONE);
        } else if (priceText.isEmpty()) {
            binding.planCardPriceContainer.setVisibility(View.GONE);
            binding.priceContainer.setVisibility(View.GONE);
        } else {
            binding.planCardPriceContainer.setVisibility(View.VISIBLE);
            binding.priceContainer.setVisibility(View.VISIBLE);
            binding.planTaxIncluded.setVisibility(View.VISIBLE);
            binding.planCardTaxIncluded.setVisibility(View.VISIBLE);
        }
    }

    private String getPlayStorePriceText() {
        String priceText = InAppBillingManager.getInstance(getContext()).getPrice();
        // A null price from the billing manager becomes an empty string, so callers never see
        // null.
        return priceText == null ? "" : priceText;
    }

    private String getWebPriceText() {
        // Reads web_price_areafree from the area-auth config. Null or empty gives an empty string;
        // otherwise the value gets a yen sign in front, for example "980" becomes "¥980".
        String webPrice = App1.ui_backend.area_auth.result.getConfig().get1("web_price_areafree");
        return  (webPrice == null || webPrice.isEmpty()) ? "" : "¥" + webPrice;
    }

    private void sendSubscription() {
        // paymentMethodによってurl表示分岐

        String  paymentMethod = env.getSolvolor().getLoginState().account_data.paymentMethod;
        // The literal comes first in each comparison, so a null payment method reaches the final
        // branch instead of throwing.
        if ("google".equals(paymentMethod)) {
            String googleSubscriptionUrl = "https://play.google.com/store/account/subscriptions";
            // Google subscribers are sent to the Play Store subscription page in the browser.
            env.act.open_browser(googleSubscriptionUrl);
        } else if ("apple".equals(paymentMethod)) {
            // For apple, a cancelable dialog with a close button is shown instead of a link. Its
            // body is a text view built by a new FragmentMemberInfo instance with this fragment's
            // context.
            AlertDialog dialog = new AlertDialog.Builder(env.act, R.style.MyAlertDialogStyle)
                    .setTitle(R.string.dialog_error_edit_payment_title)
                    .setView(FragmentMemberInfo.newInstance().getDialogErrorEditPaymentTextView(getContext()))
                    .setCancelable(true)
                    .setNegativeButton(R.string.close, null)
                    .create();
            env.show_dialog(dialog);
        } else {
            // Any other value, including null, opens the web plan-change path appended to the base
            // URL from getURL(50).
            String webSubscriptionUrl = env.getSolvolor().getMeta().getURL(50) + "/member/update/payment/choice-plan-auth"; // URLはメタデータから取ってくる
            env.act.open_browser(webSubscriptionUrl);
        }
    }

    @Override
    public String getCurrentTDScreenId() {
        return "";
    }

}
