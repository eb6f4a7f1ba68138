/*
 * Checks that InAppBillingLoginPresenter hands its server answers to an InAppBillingView. A
 * product id request ends in onGetProductIdsSuccess, and a receipt login the server refuses ends
 * in onLoginWithReceiptError carrying an HttpException instead of a login response. Each test
 * builds a fresh BillingView, starts one presenter call against the repository from
 * ApiTestSupport, and waits until a field of the view is set before asserting.
 */
package jp.solvolor.presenter;

import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.solvolor.LibBase.LoginAPIResponse;
import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.player.model.iap.ProductsId;
import retrofit2.HttpException;

import static jp.solvolor.player.MainScreenRig.waitFor;
import static jp.solvolor.presenter.ApiTestSupport.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingLoginPresenterTest {

    /**
     * Records the last value each callback received. The fields stay null until their callback
     * runs, and that is what the tests wait on. A successful login's Purchase and restore flag are
     * not kept.
     */
    static class BillingView implements InAppBillingContract.InAppBillingView {
        ProductsId product;
        LoginAPIResponse login;
        Throwable error;

        @Override
        public void onLoginWithReceiptSuccess(LoginAPIResponse loginAPIResponse, Purchase purchase, boolean isRestore) {
            login = loginAPIResponse;
        }

        @Override
        public void onLoginWithReceiptError(Throwable e) {
            error = e;
        }

        @Override
        public void onGetProductIdsSuccess(ProductsId productsId) {
            product = productsId;
        }
    }

    @Test
    public void theProductIdReachesTheActivity() throws Exception {
        BillingView view = new BillingView();
        new InAppBillingLoginPresenter(view, repository()).getProductIds();
        waitFor("the answer", () -> view.product != null);

        assertEquals("jp.solvolor.areafree.monthly", view.product.getId());
    }

    @Test
    public void aReceiptTheServerRefusesIsAnErrorForTheView() throws Exception {
        BillingView view = new BillingView();
        // The receipt JSON carries an order id, a purchase token and the same product id the first
        // test expects back.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"t\",\"productId\":\"jp.solvolor.areafree.monthly\"}", "sig");
        new InAppBillingLoginPresenter(view, repository()).loginWithReceiptSession("access-token", purchase, false);
        // Waits for either outcome, so a login that wrongly succeeds fails the assertions below
        // instead of leaving the wait to run out.
        waitFor("the answer", () -> view.error != null || view.login != null);

        assertNull(view.login);
        assertTrue(view.error instanceof HttpException);
        assertEquals(402, ((HttpException) view.error).code());
    }
}
