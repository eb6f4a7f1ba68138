/*
 * Checks the mail login form inside the `MainScreenRig` main screen against the rig's server. A
 * paid member is added first, then `open` adds the form and waits until it is resumed. `login`
 * fills both fields and taps the login button. A wrong password must bring up the refusal alert
 * and leave the user signed out. The right one must bring up a notice whose OK button completes
 * the sign-in and stores the member's key.
 */
package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.solvolor.LibClient.SolvolorPref;

/**
 * The mail-address login form (opened as the settings menu opens it): a wrong password is
 * refused with the server's message; the right one (a paid member the test adds), once the
 * area-free notice is accepted, signs the user in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class V6FragmentLoginFormTest {
    /**
     * A new rig for each test, stopped in `tearDown` so no server or activity carries over.
     */
    private MainScreenRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MainScreenRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /**
     * Adds the form the way the settings menu does; it waits for resumed rather than merely found,
     * so the view exists and taps reach it.
     */
    private V6FragmentLoginForm open() throws Exception {
        rig.act.addFragment(V6FragmentLoginForm.newInstance());
        MainScreenRig.waitFor("the login form", () -> rig.find(V6FragmentLoginForm.class) != null
                && rig.find(V6FragmentLoginForm.class).isResumed());
        return rig.find(V6FragmentLoginForm.class);
    }

    /**
     * `setText` replaces the earlier text, so a second call needs no clearing.
     */
    private void login(V6FragmentLoginForm form, String mail, String password) {
        ((EditText) form.requireView().findViewById(R.id.etMailAddress)).setText(mail);
        ((EditText) form.requireView().findViewById(R.id.etPassword)).setText(password);
        rig.tap(form.requireView().findViewById(R.id.btnLogin));
    }

    @Test
    public void refusesAWrongPasswordAndSignsInWithTheRightOne() throws Exception {
        rig.start();
        // The member is added before any login request, so the server can accept its password.
        MainScreenRig.addPaidMember(rig.server, "paid1", "paid-pass1");
        V6FragmentLoginForm form = open();

        login(form, "paid1@example.jp", "wrong");
        // A `ProgressDialog` is also an `AlertDialog` and shows while the request runs, so it is
        // skipped and only the refusal alert ends the wait.
        MainScreenRig.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("メールアドレスまたはパスワードが正しくありません。",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertFalse(rig.act.solvolor.getLoginState().isLogin());
        // Dismissed so the refusal is off screen before the second attempt.
        refusal.dismiss();

        login(form, "paid1@example.jp", "paid-pass1");
        // The notice is recognised by its `btnOk`, which neither the refusal nor a progress dialog
        // has.
        MainScreenRig.waitFor("the area-free notice", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        rig.tap(notice.findViewById(R.id.btnOk));
        // Sign-in only completes after OK is tapped on the notice.
        MainScreenRig.waitFor("the sign-in", () -> rig.act.solvolor.getLoginState().isLogin());
        assertTrue(rig.act.solvolor.getLoginState().isLogin());
        // The stored value is the member key "paid1", not the mail address typed in.
        assertEquals("paid1", SolvolorPref.getConfig(rig.app).getString("last_login_account_user_key", null));
    }
}
