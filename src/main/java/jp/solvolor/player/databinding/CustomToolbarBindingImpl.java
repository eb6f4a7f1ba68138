/*
 * Concrete binding for custom_toolbar. A static table gives each of the ten views with an id a
 * slot from 1 to 10 in the bindings array, and slot 0 is the root RelativeLayout. mapBindings
 * fills the eleven slots, and the private constructor casts them into the base-class fields. No
 * variables or expressions are bound, so a rebind only clears the dirty flag.
 */
package jp.solvolor.player.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.solvolor.player.R;

public class CustomToolbarBindingImpl extends CustomToolbarBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each slot number here must match the index cast in the private constructor, or views end
        // up in the wrong fields.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.location_picker_container, 1);
        sViewsWithIds.put(R.id.imv_location_mark, 2);
        sViewsWithIds.put(R.id.tv_location_free, 3);
        sViewsWithIds.put(R.id.tv_header_place, 4);
        sViewsWithIds.put(R.id.imv_collapse_header_place, 5);
        sViewsWithIds.put(R.id.header_container, 6);
        sViewsWithIds.put(R.id.tv_header_date_picker_title, 7);
        sViewsWithIds.put(R.id.imv_expand, 8);
        sViewsWithIds.put(R.id.img_solvolor_logo, 9);
        sViewsWithIds.put(R.id.badge_view, 10);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public CustomToolbarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root at 0 plus the ten views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private CustomToolbarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (jp.solvolor.player.view.NotificationBadgeView) bindings[10]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag before setRootTag marks the root as owned by this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One dirty bit is enough because this layout has no variables; requestRebind then
                // schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable ids exist for this layout, so nothing is stored and every call reports
        // success.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions are bound, so executing only clears the flags and makes
            // hasPendingBindings false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
