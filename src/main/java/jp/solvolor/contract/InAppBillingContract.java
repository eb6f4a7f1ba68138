/*
 * Contract for in-app purchases. The presenter logs in with an access token and a Play Billing
 * Purchase, flagged as a restore or not, and also fetches product ids. The view receives the login
 * response with a purchase and flag, an error, or the ids.
 */
package jp.solvolor.contract;

import com.android.billingclient.api.Purchase;

import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.player.model.iap.ProductsId;

public interface InAppBillingContract {

    interface InAppBillingView {
        void onLoginWithReceiptSuccess(LoginAPIResponse loginAPIResponse, Purchase purchase, boolean isRestore);

        void onLoginWithReceiptError(Throwable e);

        void onGetProductIdsSuccess(ProductsId productsId);
    }

    interface Presenter {
        void loginWithReceiptSession(String accessToken, Purchase purchase, boolean isRestore);

        void getProductIds();
    }
}
