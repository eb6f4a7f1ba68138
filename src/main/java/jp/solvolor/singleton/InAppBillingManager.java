/*
 * Wraps a Google Play BillingClient for one subscription product and shows the two bottom sheets
 * that lead to a purchase. The client is built in the constructor and connected by
 * startBillingConnection, and a failed setup or a dropped connection reschedules that connection
 * with a doubling delay. setProductsId must be called before queryProductDetails, which fills the
 * shared product list and price that startBilling needs. Purchase results reach the listener
 * stored by the latest startBilling call through purchasesUpdatedListener, while
 * acknowledgePurchase and billingRestore answer their own listener directly.
 */
package jp.solvolor.singleton;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.LibClient.LoginState;
import jp.solvolor.player.FragmentAreaFreeBillingBottomSheet;
import jp.solvolor.player.FragmentAreaFreeRequireBottomSheet;

public class InAppBillingManager {
    /**
     * The reconnect delay starts at this value and doubles after each retry until it reaches
     * BILLING_RETRY_DELAY_MAX (900000 ms).
     */
    public static final long BILLING_RETRY_DELAY_DEFAULT = 1000;
    public static final long BILLING_RETRY_DELAY_MAX = 15 * 60 * 1000;

    /**
     * Created by the first getInstance call, so the Context from that call is the one the client
     * keeps.
     */
    private static InAppBillingManager instance;
    private Context context;
    private BillingClient billingClient;
    private String productsId;
    private String price;
    private BillingResultListener billingResultListener;
    /**
     * Rebuilt only by a successful queryProductDetails; while it is empty, startBilling reports an
     * error instead of launching.
     */
    private List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
    private FragmentAreaFreeRequireBottomSheet areaFreeRequireBottomSheet = null;
    private FragmentAreaFreeBillingBottomSheet billingBottomSheet = null;
    /**
     * Reset to the default once setup succeeds, so a later disconnect starts backing off from 1000
     * ms again.
     */
    private long billingRetryDelayMillis = BILLING_RETRY_DELAY_DEFAULT;

    public InAppBillingManager(Context context) {
        this.context = context;
        buildBillingClient();
    }

    public static InAppBillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new InAppBillingManager(context);
        }

        return instance;
    }

    public void startBillingConnection() {
        billingClient.startConnection(billingClientStateListener);
    }

    public void terminateBillingConnection() {
        billingClient.endConnection();
    }

    /**
     * The retry is posted with the current delay first, and the delay is raised afterwards. Traced
     * from 1000 ms, the posted delays are 1000, 2000, …, 512000, then 1024000, and 900000 from
     * then on, because a delay is only clamped after it has been used.
     */
    private void retryBillingConnection() {
        new Handler(Looper.getMainLooper()).postDelayed(this::startBillingConnection, billingRetryDelayMillis);
        if (billingRetryDelayMillis >= BILLING_RETRY_DELAY_MAX) {
            billingRetryDelayMillis = BILLING_RETRY_DELAY_MAX;
        } else {
            billingRetryDelayMillis *= 2;
        }
    }

    public void startBilling(@NonNull Activity activity, @NonNull BillingResultListener listener) {
        // Reports onResultError(null) synchronously when the client is not connected or product
        // details have not been loaded yet.
        if (!billingClient.isReady() || productDetailsParamsList == null || productDetailsParamsList.isEmpty()) {
            listener.onResultError(null);
            return;
        }

        // Stored so purchasesUpdatedListener can report the outcome of the flow; each call
        // replaces the listener from the call before.
        billingResultListener = listener;//一応保持
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public void acknowledgePurchase(@NonNull BillingResultListener listener, @NonNull Purchase purchase) {
        AcknowledgePurchaseParams purchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // On OK the listener receives the same Purchase that was passed in; any other response
        // code goes to onResultError with the result.
        billingClient.acknowledgePurchase(purchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                listener.onResultOk(billingResult, purchase);
            } else {
                listener.onResultError(billingResult);
            }
        });
    }

    /**
     * Looks up owned subscriptions and reports only the first purchase in the list. An OK result
     * with no purchases still goes to onResultError, and a client that is not ready gets
     * onResultError(null) without any query.
     */
    public void billingRestore(@NonNull BillingResultListener listener) {
        if (!billingClient.isReady()) {
            listener.onResultError(null);
            return;
        }

        QueryPurchasesParams queryParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();
        billingClient.queryPurchasesAsync(queryParams, (billingResult, purchaseList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchaseList.isEmpty()) {
                listener.onResultOk(billingResult, purchaseList.get(0));
            } else {
                listener.onResultError(billingResult);
            }
        });
    }

    public void queryProductDetails() {
        // Refreshes details without a callback, so a failure passes silently.
        queryProductDetails(null);
    }

    public void queryProductDetails(QueryProductDetailsListener queryProductDetailsListener) {
        // With no product ID set, onFailed runs at once and no query is sent.
        if (productsId == null) {
            if (queryProductDetailsListener != null) queryProductDetailsListener.onFailed();
            return;
        }

        QueryProductDetailsParams.Builder queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder();
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productsId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        queryProductDetailsParams.setProductList(products);

        billingClient.queryProductDetailsAsync(queryProductDetailsParams.build(), (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                if (queryProductDetailsListener != null) queryProductDetailsListener.onFailed();
                return;
            }
            if (productDetailsList.isEmpty()) {
                if (queryProductDetailsListener != null) queryProductDetailsListener.onFailed();
                return;
            }

            // Clearing happens only after an OK result with at least one product, so a failed
            // query keeps the previous list and price.
            productDetailsParamsList.clear();
            price = "";
            // For each product, the chosen offer is the one with the lowest positive pricing
            // phase, and free phases (0 micros) are skipped. Example: offers with phases [0,
            // 500000000] and [600000000] pick the first offer's token and the 500000000 phase's
            // formatted price. If no phase is positive, the offer token stays empty and price
            // stays "". Only one product is requested, so price belongs to that product.
            for (ProductDetails productDetail : productDetailsList) {
                List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetail.getSubscriptionOfferDetails();
                String offerToken = "";
                if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
                    long lowestPrice = Long.MAX_VALUE;
                    for (ProductDetails.SubscriptionOfferDetails offerDetail : offerDetailsList) {
                        for (ProductDetails.PricingPhase phase : offerDetail.getPricingPhases().getPricingPhaseList()) {
                            long priceAmountMicros = phase.getPriceAmountMicros();
                            if (0 < priceAmountMicros && priceAmountMicros < lowestPrice) {
                                offerToken = offerDetail.getOfferToken();
                                price = phase.getFormattedPrice();
                                lowestPrice = priceAmountMicros;
                            }
                        }
                    }
                }
                BillingFlowParams.ProductDetailsParams productDetailsParams
                        = BillingFlowParams.ProductDetailsParams
                        .newBuilder()
                        .setProductDetails(productDetail)
                        .setOfferToken(offerToken)
                        .build();
                productDetailsParamsList.add(productDetailsParams);
            }
            if (queryProductDetailsListener != null) queryProductDetailsListener.onSuccess();
        });
    }

    public void setProductsId(String productsId) {
        this.productsId = productsId;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Does nothing until startBilling has stored a listener.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
            if (billingResultListener == null) return;

            switch (billingResult.getResponseCode()) {
                case BillingResponseCode.OK:
                    // An OK result without purchases is still reported as an error, and only the
                    // first purchase of a non-empty list is passed on.
                    if (purchaseList == null || purchaseList.isEmpty()) {
                        billingResultListener.onResultError(billingResult);
                        return;
                    }
                    Purchase purchase = purchaseList.get(0);
                    billingResultListener.onResultOk(billingResult, purchase);
                    break;
                case BillingResponseCode.ITEM_ALREADY_OWNED:
                case BillingResponseCode.USER_CANCELED:
                case BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    billingResultListener.onResultError(billingResult);
                    break;
                // Any other response code delivers no callback, so the stored listener gets no
                // result for that flow.
                default:
                    break;
            }
        }
    };

    /**
     * An OK setup resets the backoff; any other setup result, or a disconnect, schedules another
     * connection attempt.
     */
    private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            Log.d("onPurchasesUpdated", "課金サービスセットアップ完了");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The BillingClient is ready.
                billingRetryDelayMillis = BILLING_RETRY_DELAY_DEFAULT;
                return;
            }
            retryBillingConnection();
        }

        @Override
        public void onBillingServiceDisconnected() {
            retryBillingConnection();
        }
    };

    /**
     * onResultError can receive null when the call failed before the client was asked anything.
     */
    public interface BillingResultListener {
        void onResultOk(BillingResult billingResult, Purchase purchase);

        void onResultError(BillingResult billingResult);
    }

    public interface QueryProductDetailsListener {
        void onSuccess();

        void onFailed();
    }

    public void showAreaFreeRequireBottomSheet(FragmentManager fragmentManager, LoginState loginState, String areaName) {
        // A visible sheet is left as is, so repeated calls do not stack copies.
        if (areaFreeRequireBottomSheet != null && areaFreeRequireBottomSheet.isVisible()) return;
        boolean isLogin = loginState.isLogin();
        boolean isUnpaid = loginState.isUnpaid();
        String paymentMethod = loginState.account_data.paymentMethod;
        areaFreeRequireBottomSheet = FragmentAreaFreeRequireBottomSheet.newInstance(isUnpaid, areaName);
        // Login state and payment method are captured when this sheet is shown, so the billing
        // sheet opened from it uses those values even if the login state changes later.
        areaFreeRequireBottomSheet.setOpenDetailListener(() -> showAreaFreeBillingBottomSheet(fragmentManager, isLogin, paymentMethod));
        areaFreeRequireBottomSheet.show(fragmentManager, areaFreeRequireBottomSheet.getTag());
    }

    /**
     * Dismisses any sheet created so far; the references are kept, and a later show call replaces
     * them.
     */
    public void dismissBillingBottomSheets() {
        if (areaFreeRequireBottomSheet != null) areaFreeRequireBottomSheet.dismiss();
        if (billingBottomSheet != null) billingBottomSheet.dismiss();
    }

    public void showAreaFreeBillingBottomSheet(FragmentManager fragmentManager, boolean isLogin, String paymentMethod) {
        if (billingBottomSheet != null && billingBottomSheet.isVisible()) return;
        billingBottomSheet = FragmentAreaFreeBillingBottomSheet.newInstance(isLogin, paymentMethod);
        billingBottomSheet.show(fragmentManager, billingBottomSheet.getTag());
    }

    /**
     * Field initializers run before the constructor body, so purchasesUpdatedListener already
     * exists when this is called from the constructor.
     */
    private void buildBillingClient() {
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
    }
}
