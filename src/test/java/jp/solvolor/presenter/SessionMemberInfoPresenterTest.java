/*
 * Checks SessionMemberInfoPresenter's SNS link and unlink calls. MemberInfo appends every callback
 * argument to one list in call order: a successful link adds the transaction code and then the
 * provider, and each error callback adds only its Throwable. The tests wait for the list to fill,
 * then check its first entries.
 */
package jp.solvolor.presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.ActCustomSchema;
import okhttp3.ResponseBody;
import retrofit2.HttpException;

import static jp.solvolor.player.MainScreenRig.waitFor;
import static jp.solvolor.presenter.ApiTestSupport.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionMemberInfoPresenterTest {

    /**
     * Logout success adds a string marker and unlink success adds only the provider, so tests tell
     * outcomes apart by the type of each entry.
     */
    static class MemberInfo implements SessionContract.MemberInfoSessionCallback {
        final List<Object> calls = new ArrayList<>();

        @Override
        public void onLogoutSuccess(ResponseBody responseBody) {
            calls.add("logout");
        }

        @Override
        public void onLogoutError(Throwable e) {
            calls.add(e);
        }

        @Override
        public void onLodgingSuccess(String prepared_transaction_code, ActCustomSchema.SNSProvider provider) {
            calls.add(prepared_transaction_code);
            calls.add(provider);
        }

        @Override
        public void onLodgingError(Throwable e) {
            calls.add(e);
        }

        @Override
        public void onUnLinkSNSSuccess(ActCustomSchema.SNSProvider provider) {
            calls.add(provider);
        }

        @Override
        public void onUnLinkSNSError(Throwable e) {
            calls.add(e);
        }
    }

    @Test
    public void linkingAnSnsGetsATransactionCodeForThatProvider() throws Exception {
        MemberInfo view = new MemberInfo();
        new SessionMemberInfoPresenter(view, repository()).getLodging("access-token", ActCustomSchema.SNSProvider.GOOGLE);
        waitFor("the answer", () -> !view.calls.isEmpty());

        // The message argument shows the actual first entry if the prefix check fails.
        assertTrue(String.valueOf(view.calls.get(0)), String.valueOf(view.calls.get(0)).startsWith("ptc-"));
        assertEquals(ActCustomSchema.SNSProvider.GOOGLE, view.calls.get(1));
    }

    @Test
    public void unlinkingWithoutATokenIsToldToTheView() throws Exception {
        MemberInfo view = new MemberInfo();
        // A null access token is passed on purpose. The resulting HTTP 401 reaches
        // onUnLinkSNSError instead of being thrown to the test.
        new SessionMemberInfoPresenter(view, repository()).unLinkSNS(null, ActCustomSchema.SNSProvider.EMAIL);
        waitFor("the answer", () -> !view.calls.isEmpty());

        assertEquals(401, ((HttpException) view.calls.get(0)).code());
    }
}
