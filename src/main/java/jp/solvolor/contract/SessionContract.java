/*
 * Declares two presenter-and-callback pairs for session work, each covering logout and lodging
 * with a success and an error callback. The ActCustomSchema pair takes the provider as a plain
 * string and reports a nonce, a registration flag and a state. The member-info pair takes
 * ActCustomSchema.SNSProvider, reports a prepared transaction code, and also unlinks a provider
 * and takes or clears a CompositeDisposable.
 */
package jp.solvolor.contract;

import io.reactivex.disposables.CompositeDisposable;
import jp.solvolor.player.ActCustomSchema;
import okhttp3.ResponseBody;

public interface SessionContract {

    interface ActCustomSchemaSessionCallback {
        void onLogoutSuccess(ResponseBody body, boolean isLoginAnonymous);

        void onLogoutError(Throwable error);

        void onLodgingSuccess(String nonce, boolean isRegistration, String state);

        void onLodgingError(Throwable error);
    }

    interface MemberInfoSessionCallback {
        void onLogoutSuccess(ResponseBody responseBody);

        void onLogoutError(Throwable e);

        void onLodgingSuccess(String prepared_transaction_code, ActCustomSchema.SNSProvider provider);

        void onLodgingError(Throwable e);

        void onUnLinkSNSSuccess(ActCustomSchema.SNSProvider provider);

        void onUnLinkSNSError(Throwable e);
    }

    interface ActPresenter {
        void postLogout(String accessToken, boolean isLoginAnonymous);

        /**
         * Unlike MemberInfoPresenter.getLodging, the provider here is a String, and the call
         * carries trial, registration and sender values besides the token.
         */
        void getLodging(String accessToken, String provider, boolean isInterimTrial, boolean isRegistration, String senderInfo);
    }

    interface MemberInfoPresenter {
        void postLogout(String accessToken);

        void getLodging(String accessToken, ActCustomSchema.SNSProvider provider);

        void unLinkSNS(String accessToken, ActCustomSchema.SNSProvider provider);

        void addDisposable(CompositeDisposable disposable);

        void clearDisposable();
    }
}
