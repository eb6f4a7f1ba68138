/*
 * Base class that ties each fragment to a SolvolorFragmentEnv and to SolvolorManager state events.
 * The env gets the activity in onAttach and loses it in onDetach. The manager listener is
 * registered in onStart and removed in onStop, so events arrive only while the fragment is
 * started. Each event, and each onResume, goes through checkAbnormalState, which either handles
 * the state in place or defers a page dispatch to the activity. Keyboard and view-removal helpers
 * and a back-press hook for subclasses round it out.
 */
package jp.solvolor.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.solvolor.LibClient.KarteManager;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.SolvolorEventListener;
import jp.solvolor.LibService.Event.RxBus;
import jp.solvolor.LibUtil.LogCategory;
import jp.solvolor.player.model.event.FetchUserInfoFailedForbiddenEvent;
import jp.solvolor.player.model.event.RefreshTokenInvalidEvent;

/**
 * Base for fragments hosted by ActCustomSchema. It forwards SolvolorManager state events and
 * supplies a one-shot fallback animation.
 */
public abstract class SolvolorFragmentBase extends BaseFragment {
    protected final LogCategory log = new LogCategory("RRFrag");
    private static final boolean debug = true;

    @Override
    public String toString(){
        return getClass().getSimpleName();
    }

    public final SolvolorFragmentEnv env = new SolvolorFragmentEnv(this);


    /**
     * Returns true when the manager says this fragment's stack must be cleared for the state;
     * V6FragmentAreaCheck never takes that path. The dispatch is posted rather than run at once,
     * and it is skipped if the fragment is no longer resumed when it runs. States other than 503,
     * 504 and 505 fall through the switch and do nothing.
     */
    private boolean checkAbnormalState(int state){
        if(this instanceof V6FragmentAreaCheck || !env.getSolvolor().isStackClearRequired(toString(), state)){
            switch(state){
                case 503:
                    //解約/決済停止
                    if(env.getSolvolor().pollBackgroundUnpaid()){
                        // Skips the warning while another dialog is already showing, so repeated
                        // 503 events don't stack dialogs.
                        if(!env.act.isDialogShown()) {
                            LoginState loginState = env.getSolvolor().getLoginState();
                            UnpaidWarning.showUnpaidWarning(env.act, loginState.mail_address,
                                    loginState.account_data, new UnpaidWarning.Callback() {
                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                        }
                    }
                    break;
                case 504:
                    RxBus.publish(new RefreshTokenInvalidEvent());
                    break;
                case 505:
                    RxBus.publish(new FetchUserInfoFailedForbiddenEvent());
                    break;
            }
            return false;
        }else{
            env.handler.post(new Runnable() {
                @Override
                public void run() {
                    if(isResumed())
                        env.act.page_dispatch("checkAbnormalState(delayed)");
                }
            });
            return true;
        }
    }
    public void showKeyboard(EditText editText) {
        // キーボード表示
        editText.requestFocus();
        final InputMethodManager inputMethodManager = (InputMethodManager) env.context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard(EditText editText) {
        // キーボード非表示
        final InputMethodManager inputMethodManager =
                (InputMethodManager) env.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void removeViewFromParent(final View view){
        if(view == null)
            return;
        // Any failure, such as a parent that is not a ViewGroup, is printed and ignored.
        try {
            final ViewParent parent = view.getParent();
            if(parent == null)
                return;  // The parent view must not be null
            ((ViewGroup) parent).removeView(view);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The log tag is the concrete subclass name, so shared base code logs under each screen's
        // own name.
        log.tag = getClass().getSimpleName();
        super.onAttach(activity);
        // The cast requires the host to be an ActCustomSchema; any other activity throws
        // ClassCastException here.
        env.setActivity((ActCustomSchema)activity);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, env.act and env.context are null, so env helpers that rely on them must
        // not be called.
        env.setActivity(null);
    }



    public boolean has_view=false;
    /**
     * True until the first onDestroyView, so a view created again later can tell it is not the
     * first build.
     */
    public boolean is_first_initialize = true;
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        this.has_view = true;
        super.onViewCreated(view, savedInstanceState);
    }
    @Override public void onDestroyView() {
        this.is_first_initialize = false;
        this.has_view     = false;
        super.onDestroyView();
    }
    @Override
    public void onStart() {
        super.onStart();
        env.getSolvolor().addEventListener(solvolor_listener);
    }

    @Override
    public void onStop() {
        super.onStop();
        env.getSolvolor().removeEventListener(solvolor_listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // State 1 matches no case in checkAbnormalState; the call only checks whether the manager
        // requires the stack to be cleared.
        checkAbnormalState(1);
    }

    /**
     * A value of -1 means no pending animation.
     */
    int nextAnim = -1;
    public void setNextAnimation(final int nextAnim){
        this.nextAnim = nextAnim;
    }
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int animId){
        // The pending animation is used only when the transaction supplies none, and it is cleared
        // after one use; until then it stays pending across transitions.
        if(animId == 0){
            if(nextAnim != -1){
                log.d("supply next Anim: %s", nextAnim);
                animId = nextAnim;
                nextAnim = -1;
            }
        }
        // With no id the base class decides which animation, if any, to use.
        final Animation anim = animId != 0 ? AnimationUtils.loadAnimation(getActivity(), animId) : null;
        if(anim == null){
            return super.onCreateAnimation(transit, enter, animId);
        }
        return anim;
    }

    private SolvolorEventListener solvolor_listener = new SolvolorEventListener() {
        @Override
        public void onEvent(int state) {
            checkAbnormalState(state);
        }
    };

    public void popBackStack() {
        // Pops the child fragment manager's stack immediately, not the host's.
        getChildFragmentManager().popBackStackImmediate();
    }

    public void showAreafreeStateChangedDialog(){
        // Posted to the UI thread, so it may be called from any thread; the dialog cannot be
        // cancelled, and OK restarts area detection through env.
        env.act.runOnUiThread(() -> env.show_dialog(
                new AlertDialog.Builder(env.act)
                        .setMessage(R.string.areafree_state_changed_dialog)
                        .setPositiveButton("OK", (dialog, which) -> env.restartAreaCheck())
                        .setCancelable(false)
                        .create()
        ));
    }

    /**
     * By default the back press is left unhandled; subclasses return true to consume it.
     */
    public boolean handleBackPressed() {
        return false;
    }

	/**
	 * Reports that the user is on the named screen (the older screens' form of the screen view event).
	 */
	protected void trackState(String state) {
		KarteManager.getInstance().sendViewEvent(state, state);
	}
}
