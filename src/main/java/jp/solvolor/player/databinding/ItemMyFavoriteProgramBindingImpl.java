/*
 * Concrete binding for the layout that ItemMyFavoriteProgramBinding inflates. A static table
 * assigns slots 1 to 17 to view ids, mapBindings fills an eighteen-slot array whose slot 0 is the
 * root ConstraintLayout, and the constructor passes the slots to the base class. There are no
 * included layouts, observed fields or variables, so the single dirty flag only records that a
 * rebind was requested, and executeBindings just clears it.
 */
package jp.solvolor.player.databinding;

import androidx.databinding.ViewDataBinding;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.View;

import jp.solvolor.player.R;

public class ItemMyFavoriteProgramBindingImpl extends ItemMyFavoriteProgramBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // No includes, so every view in the array comes from the id table below or is the root.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tag_unhandled_key_listeners, 1);
        sViewsWithIds.put(R.id.cancel, 2);
        sViewsWithIds.put(R.id.ivRightArrow, 3);
        sViewsWithIds.put(R.id.tab_image, 4);
        sViewsWithIds.put(R.id.menu_city_info, 5);
        sViewsWithIds.put(R.id.collapseActionView, 6);
        sViewsWithIds.put(R.id.menu_offTimer, 7);
        sViewsWithIds.put(R.id.imageView_MyList, 8);
        sViewsWithIds.put(R.id.imageView_Logo, 9);
        sViewsWithIds.put(R.id.dummy_edit_text, 10);
        sViewsWithIds.put(R.id.button_Stop, 11);
        sViewsWithIds.put(R.id.location_picker_container, 12);
        sViewsWithIds.put(R.id.header_container, 13);
        sViewsWithIds.put(R.id.button_PremiumDetail, 14);
        sViewsWithIds.put(R.id.groups, 15);
        sViewsWithIds.put(R.id.showTitle, 16);
        sViewsWithIds.put(R.id.bold, 17);
    }

    private long mDirtyFlags = -1L;

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemMyFavoriteProgramBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eighteen slots: the root at index 0 plus the seventeen ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds
        ));
    }

    private ItemMyFavoriteProgramBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // A local field count of 0 means nothing is observed, which is why onFieldChange has no
        // cases. Arguments follow the base class field order, so each slot index must be the table
        // entry of the view meant for that field.
        super(bindingComponent, root, 0
        , (android.widget.Space) bindings[17]
        , (android.widget.LinearLayout) bindings[14]
        , (android.widget.LinearLayout) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.TextView) bindings[6]
        , (android.widget.LinearLayout) bindings[10]
        , (android.widget.ImageView) bindings[15]
        , (android.widget.ImageView) bindings[13]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.ImageView) bindings[8]
        , (android.widget.LinearLayout) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
        , (android.widget.TextView) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
        , (android.widget.TextView) bindings[16]
        , (android.widget.TextView) bindings[4]
        , (android.widget.Space) bindings[1]
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag that marked the root during mapping; setRootTag then records this binding
        // on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag. Setting it and requesting a rebind schedules a pass that
                // just clears it.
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flag and resets it under the lock; nothing further is bound.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, every change report returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and reports true for any variable id.
        boolean variableSet = true;
            return variableSet;
    }

}
