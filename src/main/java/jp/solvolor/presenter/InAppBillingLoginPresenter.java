/*
 * Logs in with a store purchase receipt, and fetches the product ids on sale.
 */
package jp.solvolor.presenter;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.repo.ApiRepository;

public class InAppBillingLoginPresenter extends BasePresenter<InAppBillingContract.InAppBillingView> implements InAppBillingContract.Presenter {

    public InAppBillingLoginPresenter(InAppBillingContract.InAppBillingView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void loginWithReceiptSession(String accessToken, Purchase purchase, boolean isRestore) {
        // The purchase's original JSON and signature go under the keys receipt and signature; the
        // purchase and isRestore return to the view with the reply.
        Map<String, String> receipt = new HashMap<>();
        receipt.put("receipt", purchase.getOriginalJson());
        receipt.put("signature", purchase.getSignature());
        call(repository.loginWithReceipt(accessToken, receipt),
                loginAPIResponse -> view.onLoginWithReceiptSuccess(loginAPIResponse, purchase, isRestore),
                view::onLoginWithReceiptError);
    }

    @Override
    public void getProductIds() {
        call(repository.getProductIds(), response -> {
            // Only the first product reaches the view; a null or empty list, or a failure, gives
            // the view no call.
            if (response.getProducts() != null && !response.getProducts().isEmpty()) {
                view.onGetProductIdsSuccess(response.getProducts().get(0));
            }
        }, Throwable::printStackTrace);
    }
}
