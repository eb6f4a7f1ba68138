/*
 * Binds a layout whose root is a LinearLayout and which includes a custom_toolbar layout. The
 * public constructor walks the view tree once with mapBindings, guided by the two static tables.
 * The private constructor then casts each slot of the resulting 22-slot array to the type the
 * parent constructor takes. The toolbar binding is the only observed field, id 0, so its changes
 * set bit 0 of mDirtyFlags. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings act on this binding and then on the toolbar, and every method touches
 * mDirtyFlags only inside synchronized(this).
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class FragmentMyPageBindingImpl extends FragmentMyPageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized for the same 22 slots as mapBindings. The include sits under the view in slot 0
        // and its binding fills slot 19, which is why the id table skips 19.
        sIncludes = new ViewDataBinding.IncludedLayouts(22);
        sIncludes.setIncludes(0, 
            new String[] {"custom_toolbar"},
            new int[] {19},
            new int[] {jp.solvolor.player.R.layout.custom_toolbar});
        // Each id maps to the slot the private constructor reads for it. For example, R.id.tvLogin
        // goes to slot 20, which is cast to TextView and passed right after the toolbar binding.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.current_buffer_time_value, 1);
        sViewsWithIds.put(R.id.current_off_timer_value, 2);
        sViewsWithIds.put(R.id.current_on_timer_value, 3);
        sViewsWithIds.put(R.id.listening_history, 4);
        sViewsWithIds.put(R.id.menu_app_detail, 5);
        sViewsWithIds.put(R.id.menu_buffer_time, 6);
        sViewsWithIds.put(R.id.menu_city_info, 7);
        sViewsWithIds.put(R.id.menu_enjoy, 8);
        sViewsWithIds.put(R.id.menu_help, 9);
        sViewsWithIds.put(R.id.menu_notification_settings, 10);
        sViewsWithIds.put(R.id.menu_off_timer, 11);
        sViewsWithIds.put(R.id.menu_on_timer, 12);
        sViewsWithIds.put(R.id.menu_privacy, 13);
        sViewsWithIds.put(R.id.menu_select_station, 14);
        sViewsWithIds.put(R.id.menu_sp_commercial, 15);
        sViewsWithIds.put(R.id.menu_term, 16);
        sViewsWithIds.put(R.id.purchased_restore, 17);
        sViewsWithIds.put(R.id.selected_genre, 18);
        sViewsWithIds.put(R.id.tvLogin, 20);
        sViewsWithIds.put(R.id.user_info, 21);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentMyPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 covers the root, the twenty mapped views and the included toolbar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private FragmentMyPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, which onFieldChange treats as the toolbar under id 0.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (jp.solvolor.player.databinding.CustomToolbarBinding) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[21]
            );
        // Slot 0 holds the root; clearing its tag drops the marker used while mapping.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Makes this binding the toolbar's container, so a rebind the toolbar requests is routed
        // through this one.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        // Must come after every field is set, since invalidateAll calls into toolbar. It replaces
        // the all-ones starting value of mDirtyFlags with 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 (0x2) is tied to no field. Assigning it rather than OR-ing also clears bit
                // 0 until the toolbar next reports a change.
                mDirtyFlags = 0x2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Consulted only when this binding's own flags are zero, and outside the lock.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id and keeps no value, so the result is true for every input.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any id other than 0 falls through to false, so nothing is marked for it.
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((jp.solvolor.player.databinding.CustomToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(jp.solvolor.player.databinding.CustomToolbarBinding Toolbar, int fieldId) {
        // Only fieldId 0 marks bit 0 and returns true; the Toolbar parameter itself is never read.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the toolbar runs, so a change reported during that run
            // leaves fresh bits pending rather than being lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolbar
        flag 1 (0x2L): null
    flag mapping end*/
}
