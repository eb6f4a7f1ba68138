/*
 * Tests the microphone refusal dialog by showing it in a bare FragmentActivity and recording each
 * button callback as a string in calls, then clicking its tick and buttons and comparing calls
 * with the expected sequence. The main looper is idled after each show and click, so the show and
 * dismiss transactions run before any assertion.
 */
package jp.solvolor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Why the microphone is needed (town info): the refusal dialog sends the user to the settings or
 * cancels, and keeps the ask-again tick. The explanation's submit and the refusal's settings from the
 * town-info page are SdkStartTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class V6FragmentDialogMicPermissionReasonTest {

    /**
     * Filled by the listener in show(); it outlives one dialog, so the test clears it before
     * showing the second one.
     */
    private final List<String> calls = new ArrayList<>();

    private V6FragmentDialogMicPermissionReason show(int layoutId) {
        // A new activity on each call, so the second dialog does not share a fragment manager with
        // the one already dismissed.
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        V6FragmentDialogMicPermissionReason dialog = V6FragmentDialogMicPermissionReason.newInstance(layoutId);
        dialog.setBtnListener(new V6FragmentDialogMicPermissionReason.DialogButtonListener() {
            @Override
            public void onClickClose() {
                calls.add("close");
            }

            @Override
            public void onClickSubmit(int id) {
                calls.add("submit:" + id);
            }

            @Override
            public void onClickGotoSetting() {
                calls.add("setting");
            }
        });
        dialog.show(act.getSupportFragmentManager(), "");
        // Without this idle the show transaction has not run and getView() would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theRefusalDialogOpensTheSettingsOrCancelsAndKeepsTheAskAgainTick() {
        V6FragmentDialogMicPermissionReason dialog = show(R.layout.dialog_city_info_ignor_permission);
        View view = dialog.getView();
        assertFalse(dialog.isAskAgain());

        view.findViewById(R.id.ckbAskAgain).performClick();
        assertTrue(dialog.isAskAgain());

        view.findViewById(R.id.micro_warning_dialog_btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings button reports only "setting", with no "close", and also dismisses the
        // dialog.
        assertEquals(List.of("setting"), calls);
        assertFalse(dialog.isAdded());

        calls.clear();
        // A fresh dialog, since the first one is already dismissed.
        V6FragmentDialogMicPermissionReason again = show(R.layout.dialog_city_info_ignor_permission);
        again.getView().findViewById(R.id.micro_warning_dialog_btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("close"), calls);
    }
}
