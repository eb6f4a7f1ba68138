/*
 * Connects the edit-favorite fragment to its layout. The constructor assigns seven view fields and
 * attaches click listeners to six views, and all six go to the fragment's single onClick, which
 * tells them apart by id. The title field and both notification time fields are assigned and
 * clickable, while save, remove and close are only clickable. unbind nulls the fields and detaches
 * every listener, and it can run only once.
 */
package jp.solvolor.player;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.solvolor.player.view.FavoriteProgramEditText;
import jp.solvolor.player.view.FavoriteProgramSpinner;
import jp.solvolor.player.view.FavoriteProgramTextView;

public class V6FragmentEditMyFavoriteProgram_ViewBinding implements Unbinder {
    private V6FragmentEditMyFavoriteProgram target;

    /**
     * Views that received a listener, kept so that unbind can remove the listener even from views
     * that have no fragment field.
     */
    private View edtEditTitleView;
    private View spNotificationTimeView;
    private View spNotificationTimeOfDayView;
    private View btnSaveView;
    private View btnRemoveView;
    private View imvIconCloseView;

    @UiThread
    public V6FragmentEditMyFavoriteProgram_ViewBinding(final V6FragmentEditMyFavoriteProgram target, View source) {
        this.target = target;

        View view;
        target.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tv_header_title, "field 'tvHeaderTitle'", TextView.class);
        // One lookup serves both the field and the listener; the description text names both uses
        // so that an error for a missing id covers each.
        view = Utils.findRequiredView(source, R.id.edt_edit_title, "field 'edtEditTitle' and method 'onClick'");
        // castView throws if the view with this id is not a FavoriteProgramEditText, so the layout
        // type and the field type must match.
        target.edtEditTitle = Utils.castView(view, R.id.edt_edit_title, "field 'edtEditTitle'", FavoriteProgramEditText.class);
        edtEditTitleView = view;
        // Debounced: further clicks are dropped until this one has been handled, which keeps a
        // fast double tap from reaching onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.sp_notification_time, "field 'spNotificationTime' and method 'onClick'");
        target.spNotificationTime = Utils.castView(view, R.id.sp_notification_time, "field 'spNotificationTime'", FavoriteProgramTextView.class);
        spNotificationTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.sp_notification_time_of_day, "field 'spNotificationTimeOfDay' and method 'onClick'");
        target.spNotificationTimeOfDay = Utils.castView(view, R.id.sp_notification_time_of_day, "field 'spNotificationTimeOfDay'", FavoriteProgramTextView.class);
        spNotificationTimeOfDayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Bound as fields only; no listener is added here, so clicks on these views do not reach
        // onClick through this class.
        target.spNotificationTiming = Utils.findRequiredViewAsType(source, R.id.sp_notification_timing, "field 'spNotificationTiming'", FavoriteProgramSpinner.class);
        // This view is also cast to FavoriteProgramSpinner, so the layout must declare it with
        // that type or the lookup throws.
        target.switchNotificationRepetition = Utils.findRequiredViewAsType(source, R.id.switch_notification_repetition, "field 'switchNotificationRepetition'", FavoriteProgramSpinner.class);
        target.tvBroadcaster = Utils.findRequiredViewAsType(source, R.id.tv_broadcaster, "field 'tvBroadcaster'", FavoriteProgramTextView.class);
        // Save, remove and close have no fragment field; only the view is kept, so that its
        // listener can be removed later.
        view = Utils.findRequiredView(source, R.id.btn_save, "method 'onClick'");
        btnSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_remove_my_favorite_item, "method 'onClick'");
        btnRemoveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.imv_icon_close, "method 'onClick'");
        imvIconCloseView = view;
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
        V6FragmentEditMyFavoriteProgram target = this.target;
        // A second call to unbind finds target already cleared and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the view tree, so nothing may use
        // them after unbind until a new binding is made.
        target.tvHeaderTitle = null;
        target.edtEditTitle = null;
        target.spNotificationTime = null;
        target.spNotificationTimeOfDay = null;
        target.spNotificationTiming = null;
        target.switchNotificationRepetition = null;
        target.tvBroadcaster = null;

        // Each stored view loses its listener, which also drops that listener's reference to the
        // fragment.
        edtEditTitleView.setOnClickListener(null);
        edtEditTitleView = null;
        spNotificationTimeView.setOnClickListener(null);
        spNotificationTimeView = null;
        spNotificationTimeOfDayView.setOnClickListener(null);
        spNotificationTimeOfDayView = null;
        btnSaveView.setOnClickListener(null);
        btnSaveView = null;
        btnRemoveView.setOnClickListener(null);
        btnRemoveView = null;
        imvIconCloseView.setOnClickListener(null);
        imvIconCloseView = null;
    }
}
