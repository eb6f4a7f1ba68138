/*
 * Connects the time-picker fragment to its inflated layout. The constructor assigns the hour and
 * minute pickers to the fragment's fields and sends clicks on the cancel and set buttons to the
 * fragment's onClick, and unbind undoes all of it. A missing view, or one of the wrong type, makes
 * the lookup throw, so the layout must contain all four ids.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class V6FragmentDialogTimePicker_ViewBinding implements Unbinder {
    private V6FragmentDialogTimePicker target;

    /**
     * Kept only so that unbind can detach the listeners; the buttons have no field on the
     * fragment.
     */
    private View btnCancelView;
    private View btnSetView;

    @UiThread
    public V6FragmentDialogTimePicker_ViewBinding(final V6FragmentDialogTimePicker target, View source) {
        this.target = target;

        View view;
        target.hourPicker = Utils.findRequiredViewAsType(source, R.id.hour_picker, "field 'hourPicker'", NumberPicker.class);
        target.minutePicker = Utils.findRequiredViewAsType(source, R.id.minute_picker, "field 'minutePicker'", NumberPicker.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        btnCancelView = view;
        // The debouncing listener drops further clicks until the first one has been handled, so a
        // fast double tap on Set reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_set, "method 'onClick'");
        btnSetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        V6FragmentDialogTimePicker target = this.target;
        // Clearing target marks the binding as spent, so a second call to unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.hourPicker = null;
        target.minutePicker = null;

        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btnSetView.setOnClickListener(null);
        btnSetView = null;
    }
}
