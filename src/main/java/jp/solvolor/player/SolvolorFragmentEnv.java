/*
 * Per-fragment helper that holds the hosting ActCustomSchema, its context and its display metrics,
 * and routes common calls through them: manager access, strings, toasts, dialogs and unit
 * conversion. The fragment sets and clears the activity as it attaches and detaches. Several
 * getters catch the resulting NullPointerException and return null instead.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import java.util.Random;

import jp.solvolor.LibBase.AreaAuthError;
import jp.solvolor.LibBase.SolvolorRegion;
import jp.solvolor.LibClient.PlayStatusReceiver;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.player.common.SolvolorMeta1;

public class SolvolorFragmentEnv {
    SolvolorFragmentBase fragment;
    /**
     * Static, so one generator is shared by every env instance.
     */
    static final Random random = new Random();
    public Random getRandom(){
        return random;
    }

    public SolvolorFragmentBase getFragment() {
        return this.fragment;
    }
    public SolvolorFragmentEnv(SolvolorFragmentBase fragment) {
        this.fragment = fragment;
    }

    /**
     * Taken from App1 when the env is created; restartAreaCheck posts to it.
     */
    Handler handler = App1.getHandler();
    public ActCustomSchema act;
    public Context context;
    public DisplayMetrics metrics;

    /**
     * Passing null clears act and context but keeps the last metrics, so dp conversions still work
     * after detach once an activity has been set.
     */
    public void setActivity(ActCustomSchema activity){
        this.act     = activity;
        this.context = activity;
        if(activity != null)
            metrics = activity.getResources().getDisplayMetrics();
    }

    public void show_dialog(Dialog dialog){
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        act.show_dialog(dialog);
    }

    public boolean isActivityFinishing(){
        if(act == null)
            return true;
        // isDestroyed exists only from API 17, so older versions check finishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return act.isFinishing() || act.isDestroyed();
        else
            return act.isFinishing();

    }

    public SolvolorMeta1 getMeta(){return act.getMeta();}
    public SolvolorManager getSolvolor(){
        // Calls initSolvolorManager before reading the field; any failure, including a null act,
        // yields null.
        try { act.initSolvolorManager(); return act.solvolor; } catch (Throwable t) { t.printStackTrace();return null; }
    }
    public PlayStatusReceiver getPlayStatus(){
        try { return getSolvolor().getPlayStatus(); } catch (NullPointerException e) { e.getStackTrace();return null; }
    }
    public SolvolorRegion.List getRegionList(){
        try { return getSolvolor().getAreaAuthResult().getRegionList(); } catch (NullPointerException e) { return null; }
    }

    public LayoutInflater getLayoutInflater(){
        try { return act.getLayoutInflater(); } catch (NullPointerException e) { return null; }
    }
    /**
     * Strings come from the meta object rather than from the app resources.
     */
    public final String getString(final int resourceId){
        return getMeta().getText(resourceId);
    }

    public final String getString(final int resourceId, final Object... formatArgs){
        return getMeta().getText(resourceId, formatArgs);
    }
    public void show_toast(boolean show_long, String text){
        try {
            act.env.show_toast(show_long, text);
        } catch (NullPointerException e) {
            e.getStackTrace();
        }
    }

    public float dp2px(final float dp){
        return dp * metrics.density;
    }
    /**
     * Rounds to the nearest pixel: 1.5 dp at density 2.0 gives 3.0+0.5, truncated to 3; 1.3 dp at
     * density 3.0 gives 3.9+0.5=4.4, truncated to 4.
     */
    public int dp2px_int(final float dp){
        return (int)( dp * metrics.density + 0.5f );
    }


    /**
     * Area判定をやり直す
     */
    public void restartAreaCheck() {
        // Needs an attached activity and a manager. The activity's pending station, mode and
        // live-detail values are cleared and the area result is marked as a login-state error
        // before the area-check procedure is posted.
        act.isReboot = true;
        act.stationNew = null;
        act.aorNew = null;
        act.modeNew = -1;
        act.isWaitOpenLiveDetail = false;
        getSolvolor().getAreaAuthResult().setState_Error(AreaAuthError.LoginStateChanged, true);
        App1.ui_backend.area_auth.setReboot(true);
        handler.post(act.proc_openAreaCheck);
    }
}
