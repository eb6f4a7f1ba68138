/*
 * Shows a bottom sheet that describes the area-free plan and its price, and lets the user log in
 * or start an in-app purchase. onViewCreated reads the login flag and payment method from the
 * arguments and fills three HTML labels with clickable links. It then picks the price source: the
 * in-app store price held by InAppBillingManager, or a web price read from config. When the store
 * price is not loaded yet, the sheet registers itself for a product-details query, and onSuccess
 * or onFailed later redraw the price through updatePriceView. Button taps only log and publish
 * events on RxBus; the login and purchase flows are handled by whoever subscribes to them.
 */
package jp.solvolor.player;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.player.databinding.FragmentAreafreeBillingBottomSheetBinding;
import jp.solvolor.player.model.event.AppBillingEvent;
import jp.solvolor.player.model.event.BottomSheetLoginEvent;
import jp.solvolor.singleton.InAppBillingManager;

public class FragmentAreaFreeBillingBottomSheet extends BottomSheetDialogFragment implements InAppBillingManager.QueryProductDetailsListener {
    private SolvolorManager solvolor;
    private FragmentAreafreeBillingBottomSheetBinding binding;
    public static final String KEY_IS_LOGIN = "KEY_IS_LOGIN";
    public static final String KEY_PAYMENT_METHOD = "KEY_PAYMENT_METHOD";

    public static FragmentAreaFreeBillingBottomSheet newInstance(boolean isLogin, String paymentMethod) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_LOGIN, isLogin);
        args.putString(KEY_PAYMENT_METHOD, paymentMethod);
        FragmentAreaFreeBillingBottomSheet fragment = new FragmentAreaFreeBillingBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAreafreeBillingBottomSheetBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // The host must be ActCustomSchema; any other activity makes this cast throw
        // ClassCastException.
        solvolor = ((ActCustomSchema) getActivity()).solvolor;

        // ログ
        TreasureDataManager.getInstance().sendClickEvent(
                solvolor,
                "plan_detail_modal",
                "Z-2-0",
                "",
                new HashMap<>()
        );

        // ラベルを設定する
        binding.areaFreeInfo.setText(Html.fromHtml(getString(R.string.bottomsheet_areafree_info, solvolor.getMeta().getURL(50))));
        // LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps; without
        // it the links render but do nothing when tapped.
        binding.areaFreeInfo.setMovementMethod(LinkMovementMethod.getInstance());

        binding.areafreeLinks.setText(Html.fromHtml(getString(R.string.bottomsheet_areafree_links, solvolor.getMeta().getURL(50))));
        binding.areafreeLinks.setMovementMethod(LinkMovementMethod.getInstance());

        binding.cancelInfo.setText(Html.fromHtml(getString(R.string.bottomsheet_cancel_info, solvolor.getMeta().getURL(50))));
        binding.cancelInfo.setMovementMethod(LinkMovementMethod.getInstance());

        // 支払い方法よって金額を分ける
        String paymentMethod = bundle.getString(KEY_PAYMENT_METHOD);
        String price;

        // A null method counts as in-app billing, the same as "apple" and "google"; any other
        // value, for example "credit", takes the web price.
        if (paymentMethod == null || paymentMethod.equals("apple") || paymentMethod.equals("google")) {
            // アプリ内課金
            price = getPlayStorePriceText();
            // An empty string means the store price has not been fetched yet. The query is
            // asynchronous and answers through onSuccess or onFailed, so the view first shows the
            // empty state and is redrawn afterwards.
            if (price.isEmpty()) {
                InAppBillingManager.getInstance(getContext()).queryProductDetails(this);
            }
        } else {
            // Web
            price = getWebPriceText();
        }

        updatePriceView(price);

        // A missing key reads as false, so the login row stays visible unless the caller passed
        // true.
        if (bundle.getBoolean(KEY_IS_LOGIN)) {
            // ログイン済ならログイン導線は消す
            binding.loginContainer.setVisibility(View.GONE);
        }

        binding.login.setOnClickListener(v -> {
            TreasureDataManager.getInstance().sendClickEvent(
                    solvolor,
                    "login",
                    "Z-2-0",
                    "G-2-2",
                    new HashMap<>()
            );
            RxBus.publish(new BottomSheetLoginEvent());
        });
        binding.billing.setOnClickListener(v -> {
            TreasureDataManager.getInstance().sendClickEvent(
                    solvolor,
                    "open_inapp_purchase",
                    "Z-2-0",
                    "",
                    new HashMap<>()
            );
            RxBus.publish(new AppBillingEvent());
        });
    }

    @Override
    public void onSuccess() {
        // Re-reads the price from the manager instead of receiving it from the callback; if the
        // manager still holds null, the empty string hides the price block.
        updatePriceView(getPlayStorePriceText());
    }

    @Override
    public void onFailed() {
        updatePriceView("");
    }

    /**
     * Handles three cases. "¥0" hides only the tax-included label and leaves the container's
     * visibility as it was. An empty string hides the whole price container. Any other text shows
     * both.
     */
    private void updatePriceView(String price) {
        binding.price.setText(price);
        if (price.equals("¥0")) {
            binding.planTaxIncluded.setVisibility(View.GONE);
        } else if (price.isEmpty()) {
            binding.priceContainer.setVisibility(View.GONE);
        } else {
            binding.priceContainer.setVisibility(View.VISIBLE);
            binding.planTaxIncluded.setVisibility(View.VISIBLE);
        }
    }

    private String getPlayStorePriceText() {
        String price = InAppBillingManager.getInstance(getContext()).getPrice();
        if (price == null) {
            price = "";
        }
        return price;
    }

    private String getWebPriceText() {
        // The config value is shown with a yen sign prepended, so "500" becomes "¥500"; a null or
        // empty value yields "" and the price block is hidden.
        String price = App1.ui_backend.area_auth.result.getConfig().get1("web_price_areafree");
        if (price == null || price.isEmpty()) {
            price = "";
        } else {
            price = "¥" + price;
        }
        return price;
    }

    @Override
    public int getTheme() {
        return R.style.CustomBottomSheetDialogTheme;
    }
}
